/*
 * Single shared scope adding no fields; the private constructor keeps it the only instance.
 */
package apex.jorje.semantic.ast.visitor;

public class NoopScope extends Scope {

    public static final NoopScope INSTANCE = new NoopScope();

    private NoopScope() {
        // singleton
    }

}
