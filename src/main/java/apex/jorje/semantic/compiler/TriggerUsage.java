/*
 * Seven trigger timings, each a before or after phase paired with a data operation.
 */
package apex.jorje.semantic.compiler;

public enum TriggerUsage {
    BEFORE_INSERT,
    BEFORE_UPDATE,
    BEFORE_DELETE,
    AFTER_INSERT,
    AFTER_UPDATE,
    AFTER_DELETE,
    AFTER_UNDELETE
}
