/*
 * Builds the loop-variable pieces for an enhanced for loop. When the loop names a type, it
 * synthesises a declaration statement for the variable. It always builds a store expression aimed
 * at the variable's name. Both are returned together in a `ForEachVariable` holder.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.JadtFactory;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.expression.Expression;

import com.google.common.collect.Lists;

import java.util.Collections;

public class ForEachInitFactory {
    /**
     * Pairs the declaration with the store expression. `declaration` is `Statement.NOOP` when the
     * loop gave no type.
     */
    public static class ForEachVariable {
        public final Expression expression;
        public final Statement declaration;

        public ForEachVariable(Statement decl, Expression expression) {
            this.expression = expression;
            this.declaration = decl;
        }
    }

    public static ForEachVariable create(final ForControl.EnhancedForControl forControl) {
        final Statement declaration = forControl.type.match(new Optional.MatchBlock<TypeRef, Statement>() {
            @Override
            public Statement _case(Optional.Some<TypeRef> x) {
                // Synthesises a variable-declaration statement with no modifiers, the loop's type
                // and one variable without an initializer, then builds it through `AstNodeFactory`
                // like a parsed one. For example, `for (String s : names)` yields the equivalent
                // of `String s;`.
                return AstNodeFactory.create(
                        Stmnt._VariableDeclStmnt(
                                VariableDecls._VariableDecls(Collections.emptyList(),
                                x.value,
                                Lists.newArrayList(
                                        VariableDecl._VariableDecl(forControl.init.name, Optional._None()))))
                );
            }

            @Override
            public Statement _case(Optional.None<TypeRef> x) {
                // Without a type no declaration is created, and `Statement.NOOP` takes its place.
                return Statement.NOOP;
            }
        });

        // The store is built whether or not a declaration exists, using the same unqualified
        // variable-expression form that field declarations use.
        final Expression expression = AstNodeFactory.createStore(
                JadtFactory.variableExpr(Optional._None(), new Identifier[]{forControl.init.name}));

        return new ForEachVariable(declaration, expression);
    }

}
