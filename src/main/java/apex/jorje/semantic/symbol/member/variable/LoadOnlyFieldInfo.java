/*
 * Describes a field with no member type whose value is loaded by a callback supplied through the
 * builder. It is used by LabelFieldTable to emit the external-label lookup for a label. The
 * callback is given the emitter, this field and the visitor context, and writes the code that
 * loads the value.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.symbol.member.Member;

public class LoadOnlyFieldInfo extends AbstractFieldInfo {
    /**
     * Stays null if setEmitter was never called on the builder.
     */
    private final VariableLoadEmitter emitter;

    LoadOnlyFieldInfo(Builder builder) {
        super(builder);
        emitter = builder.emitter;
    }

    public static Builder builder() {
        return new Builder();
    }

    public final VariableLoadEmitter getEmitter() {
        return emitter;
    }

    @Override
    public <T> T accept(VariableVisitor<T> visitor,
                        VariableVisitor.Context context) {
        return visitor.visit(this, context);
    }

    @Override
    public Member.Type getMemberType() {
        // NONE sets these fields apart from the PROPERTY members built by the other subclasses.
        return Member.Type.NONE;
    }

    public static class Builder extends AbstractFieldInfo.Builder<Builder, LoadOnlyFieldInfo> {
        private VariableLoadEmitter emitter;

        private Builder() {}

        @Override
        public LoadOnlyFieldInfo creator() {
            return new LoadOnlyFieldInfo(this);
        }

        public Builder setEmitter(VariableLoadEmitter emitter) {
            this.emitter = emitter;
            return this;
        }
    }

    /**
     * Called with the code emitter, the field being loaded and the visitor context, whose location
     * marks the emitted instructions.
     */
    public interface VariableLoadEmitter {
        void emit(Emitter emitter, LoadOnlyFieldInfo info, VariableVisitor.Context context);
    }
}
