/*
 * Immutable node pairing a trigger's timing with its action and its source location; the static
 * factory only calls the constructor, so both ways build the same value.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;

public final class TriggerUsage {
    public final Loc loc;
    public final TriggerWhen when;
    public final TriggerAction action;

    public TriggerUsage(Loc loc, TriggerWhen when, TriggerAction action) {
        this.loc = loc;
        this.when = when;
        this.action = action;
    }

    public static final TriggerUsage _TriggerUsage(Loc loc, TriggerWhen when, TriggerAction action) {
        return new TriggerUsage(loc, when, action);
    }
}
