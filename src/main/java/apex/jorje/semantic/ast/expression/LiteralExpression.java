/*
 * Turns a parsed literal (string, integer, long, double, decimal, null, true or false) into a
 * typed expression node. The constructor marks every literal except null as not nullable. validate
 * maps the literal kind to its static type, and marks the node invalid when no literal was parsed.
 * emit pushes the value onto the operand stack and boxes primitive kinds using the type that
 * validate set, so emit relies on a successful validate having run first. getLiteral exposes the
 * raw Java value to callers that inspect constants.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Literal;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.DecimalMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.Location;

import org.objectweb.asm.Opcodes;

public class LiteralExpression extends Expression {
    private final Expr.LiteralExpr expr;
    /**
     * Computed once from the parsed expression in the constructor and returned unchanged by
     * getLoc.
     */
    private final Loc loc;

    public LiteralExpression(Expr.LiteralExpr expr) {
        this.expr = expr;
        this.loc = Location.from(expr);
        // A missing literal leaves the node nullable; validate later marks such a node invalid.
        if (expr.literal != null) {
            expr.literal._switch(new Literal.SwitchBlockWithDefault() {

                // A null literal keeps the default nullability; only the other kinds reach the
                // default branch and become not nullable.
                @Override
                public void _case(Literal.NullLiteral x) {
                }

                @Override
                protected void _default(Literal x) {
                    setNotNullable();
                }

            });
        }
    }

    /**
     * Returns the parsed value object for the string and numeric kinds and a Boolean for true and
     * false. It returns null both for a null literal and when no literal was parsed, so the result
     * alone cannot tell those two cases apart.
     */
    public static Object getLiteral(Expr.LiteralExpr expr) {
        return expr.literal == null ? null : expr.literal.match(new Literal.MatchBlock<Object>() {

            @Override
            public Object _case(Literal.StringLiteral x) {
                return x.literal;
            }

            @Override
            public Object _case(Literal.IntegerLiteral x) {
                return x.literal;
            }

            @Override
            public Object _case(Literal.LongLiteral x) {
                return x.literal;
            }

            @Override
            public Object _case(Literal.DoubleLiteral x) {
                return x.literal;
            }

            @Override
            public Object _case(Literal.DecimalLiteral x) {
                return x.literal;
            }

            @Override
            public Object _case(Literal.NullLiteral x) {
                return null;
            }

            @Override
            public Object _case(Literal.TrueLiteral x) {
                return true;
            }

            @Override
            public Object _case(Literal.FalseLiteral x) {
                return false;
            }

        });
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Without a literal there is no type to assign, so the node is marked invalid and setType
        // is never reached.
        if (expr.literal == null) {
            scope.markInvalid(this);
            return;
        }
        final TypeInfo type = expr.literal.match(new Literal.MatchBlock<TypeInfo>() {

            @Override
            public TypeInfo _case(Literal.StringLiteral x) {
                return TypeInfos.STRING;
            }

            @Override
            public TypeInfo _case(Literal.IntegerLiteral x) {
                return TypeInfos.INTEGER;

            }

            @Override
            public TypeInfo _case(Literal.LongLiteral x) {
                return TypeInfos.LONG;
            }

            @Override
            public TypeInfo _case(Literal.DoubleLiteral x) {
                return TypeInfos.DOUBLE;
            }

            @Override
            public TypeInfo _case(Literal.DecimalLiteral x) {
                return TypeInfos.DECIMAL;
            }

            @Override
            public TypeInfo _case(Literal.NullLiteral x) {
                // The null literal gets an internal type rather than one of the public TypeInfos.
                return InternalTypeInfos.NULL;
            }

            @Override
            public TypeInfo _case(Literal.TrueLiteral x) {
                // Both boolean literals share one type; only emit distinguishes them by the value
                // pushed.
                return TypeInfos.BOOLEAN;
            }

            @Override
            public TypeInfo _case(Literal.FalseLiteral x) {
                return TypeInfos.BOOLEAN;
            }
        });
        setType(type);
    }

    @Override
    public void emit(final Emitter emitter) {
        // The switch has no default, so every literal kind needs a case. It dereferences
        // expr.literal without a null check, which holds only when validate found a literal.
        expr.literal._switch(new Literal.SwitchBlock() {

            @Override
            public void _case(Literal.StringLiteral x) {
                // Strings go through the concatenation helper instead of a plain push.
                StringConcatenation.emitLiteral(emitter, x.loc, x.literal);
            }

            @Override
            public void _case(Literal.IntegerLiteral x) {
                // The primitive is pushed and then boxed to the type set in validate, so the stack
                // holds an object reference, as in the decimal and null cases.
                emitter.push(x.loc, x.literal.intValue());
                emitter.box(getType());
            }

            @Override
            public void _case(Literal.LongLiteral x) {
                emitter.push(x.loc, x.literal.longValue());
                emitter.box(getType());
            }

            @Override
            public void _case(Literal.DoubleLiteral x) {
                emitter.push(x.loc, x.literal.doubleValue());
                emitter.box(getType());
            }

            @Override
            public void _case(Literal.DecimalLiteral x) {
                // Decimals are pushed as their string form and turned into a value by the decimal
                // valueOf bytecode, so no floating-point push is involved.
                emitter.push(x.loc, x.literal.toString());
                emitter.emit(x.loc, DecimalMethods.valueOfByteCode());
            }

            @Override
            public void _case(Literal.NullLiteral x) {
                // No boxing is needed here because ACONST_NULL already pushes a reference.
                emitter.emit(x.loc, Opcodes.ACONST_NULL);
            }

            @Override
            public void _case(Literal.TrueLiteral x) {
                emitter.push(x.loc, true);
                emitter.box(getType());
            }

            @Override
            public void _case(Literal.FalseLiteral x) {
                emitter.push(x.loc, false);
                emitter.box(getType());
            }

        });
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    /**
     * Delegates to the static getLiteral with this node's parsed expression, so the same null
     * rules apply.
     */
    public Object getLiteral() {
        return getLiteral(expr);
    }

    public Expr.LiteralExpr getJadtLiteralExpr() {
        return expr;
    }
}
