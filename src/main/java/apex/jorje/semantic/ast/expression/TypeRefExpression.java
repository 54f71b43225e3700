/*
 * An expression that names a type, built from a variable expression whose last name segment is the
 * type name and whose optional dotted prefix is converted into a separate expression. Validation
 * resolves only that last segment through the symbol resolver and records the result as the
 * expression's type. It reports a CompilationException "Type does not exist" when the lookup
 * returns null. The symbol-table and member-table phases do nothing.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.DottedExpr;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.parser.impl.Location;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.EmitContext;
import apex.jorje.semantic.exception.CompilationException;
import apex.jorje.semantic.symbol.SymbolResolver;
import apex.jorje.semantic.symbol.TypeInfo;

public class TypeRefExpression extends Expression {
    private final Expression dottedExpression;
    private final Identifier name;
    private final Loc loc;

    public TypeRefExpression(Expr.VariableExpr expr) {
        // An absent dotted prefix becomes Expression.NOOP, not null.
        dottedExpression = expr.dottedExpr.match(new Optional.MatchBlock<DottedExpr, Expression>() {
            @Override
            public Expression _case(Optional.Some<DottedExpr> x) {
                return AstNodeFactory.create(x.value.expr);
            }

            @Override
            public Expression _case(Optional.None<DottedExpr> x) {
                return Expression.NOOP;
            }
        });

        // Takes the last name; for names [a, b, C] it is C. The list must be non-empty, or get(-1)
        // throws.
        name = expr.names.get(expr.names.size() - 1);
        loc = Location.from(expr);
    }


    /**
     * Returns null for any Expr other than a VariableExpr, so callers must null-check the result.
     */
    public static TypeRefExpression optionallyCreate(Expr expr) {
        return expr.match(new Expr.MatchBlockWithDefault<TypeRefExpression>() {
            @Override
            public TypeRefExpression _case(Expr.VariableExpr x) {
                return new TypeRefExpression(x);
            }

            @Override
            public TypeRefExpression _default(Expr x) {
                return null;
            }
        });
    }


    @Override
    public void buildSymbolTable(SymbolResolver symbols) {
    }

    @Override
    public void buildMemberTable(SymbolResolver symbols) {
    }


    @Override
    public void validate(SymbolResolver symbols) {
        // Only the last name segment is looked up; the dotted prefix plays no part in the lookup.
        TypeInfo typeInfo = symbols.lookupTypeInfo(name);
        if (typeInfo == null) {
            throw new CompilationException(this, "Type does not exist");
        }

        setType(typeInfo);
    }

    @Override
    public void emit(EmitContext emitter) {
        throw new UnsupportedOperationException("FIXME");
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
