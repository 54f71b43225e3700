/*
 * Compiles a prefix operator applied to one operand: unary plus and minus, logical not, bitwise
 * complement, pre-increment, pre-decrement and casts. The constructor builds the operand as a load
 * node. For increment and decrement only, it also builds a second store node for the same operand;
 * every other operator gets Expression.NOOP as its store. validate must run before emit, since it
 * sets the result type and the special-assignment flag that emit and dupOpcode read. emit pushes
 * the operand and applies the operator with JVM instructions or library calls. For increment and
 * decrement it then writes the result back through the store node.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.PrefixOp;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.DecimalMethods;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;
import apex.jorje.services.Version;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import org.objectweb.asm.Label;

public class PrefixExpression extends Expression {
    /**
     * Parsed node this expression wraps; its op is matched again in validate and emit to pick the
     * behavior for each operator.
     */
    private final Expr.PrefixExpr expr;
    private final Loc loc;
    /**
     * Operand read as a value; all three constructor branches build it the same way, so it does
     * not depend on the operator.
     */
    private final Expression expression;
    /**
     * Write-back target for increment and decrement, and Expression.NOOP for every other operator.
     */
    private final Expression store;

    public PrefixExpression(Expr.PrefixExpr expr) {
        this.expr = expr;
        this.loc = Location.from(expr);
        this.expression = expr.op.match(new PrefixOp.MatchBlockWithDefault<Expression>() {
            public Expression _case(PrefixOp.PrefixInc x) {
                return AstNodeFactory.create(expr.expr);
            }

            public Expression _case(PrefixOp.PrefixDec x) {
                return AstNodeFactory.create(expr.expr);
            }

            protected Expression _default(PrefixOp x) {
                return AstNodeFactory.create(expr.expr);
            }
        });
        // Only increment and decrement write back, so only they get a store node, built from the
        // same parsed operand as the load.
        this.store = expr.op.match(new PrefixOp.MatchBlockWithDefault<Expression>() {
            public Expression _case(PrefixOp.PrefixInc x) {
                return AstNodeFactory.createStore(expr.expr);
            }

            public Expression _case(PrefixOp.PrefixDec x) {
                return AstNodeFactory.createStore(expr.expr);
            }

            protected Expression _default(PrefixOp x) {
                return Expression.NOOP;
            }
        });
    }

    public Expr.PrefixExpr getExpr() {
        return this.expr;
    }

    /**
     * Only the operand is visited; the store node, which comes from the same parsed operand, is
     * not traversed.
     */
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            this.expression.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
    }

    public void validate(final SymbolResolver symbols, final ValidationScope scope) {
        // True when the compiling version is V192 or later. The flag is copied onto both operand
        // and store before either is validated, so their own validation and the later dupOpcode
        // call see it.
        final boolean isSpecialAssignment = Version.V192.isLessThanOrEqual(VersionUtil.get(symbols));
        this.expr.op._switch(new PrefixOp.SwitchBlockWithDefault() {
            public void _case(PrefixOp.PrefixInc x) {
                PrefixExpression.this.expression.getOptions().isSpecialAssignment = isSpecialAssignment;
                PrefixExpression.this.store.getOptions().isSpecialAssignment = isSpecialAssignment;
            }

            public void _case(PrefixOp.PrefixDec x) {
                PrefixExpression.this.expression.getOptions().isSpecialAssignment = isSpecialAssignment;
                PrefixExpression.this.store.getOptions().isSpecialAssignment = isSpecialAssignment;
            }

            protected void _default(PrefixOp x) {
            }
        });
        // The operand is validated before the store. An invalid operand skips the store and all
        // operator checks, and the result type is set only after both pass.
        this.expression.validate(symbols, scope);
        if (scope.isInvalid(this.expression)) {
            scope.markInvalid(this);
        } else {
            this.store.validate(symbols, scope);
            if (scope.isInvalid(this.store)) {
                scope.markInvalid(this);
            } else {
                // Every operator but Cast keeps the operand's type, e.g. negating an Integer
                // yields an Integer; the Cast case overwrites it below.
                this.setType(this.expression.getType());
                this.expr.op._switch(new PrefixOp.SwitchBlockWithDefault() {
                    // Unary plus accepts any operand type, and emit passes the value through
                    // unchanged.
                    public void _case(PrefixOp.Positive x) {
                    }

                    public void _case(PrefixOp.Negative x) {
                        if (!PrefixExpression.this.getType().getBasicType().isNumber()) {
                            scope.markInvalid(PrefixExpression.this, I18nSupport.getLabel("invalid.negate.prefix.operand", new Object[0]));
                        }

                    }

                    public void _case(final PrefixOp.Not x) {
                        // Not accepts any type assignable to Boolean; the error message names the
                        // operator as the printer renders it.
                        if (!Distance.get().canAssign(symbols, PrefixExpression.this.getType(), TypeInfos.BOOLEAN)) {
                            scope.markInvalid(PrefixExpression.this, I18nSupport.getLabel("invalid.boolean.prefix.operand", new Object[]{PrinterUtil.get().getFactory().prefixOpPrinter().print(x, new PrintContext())}));
                        }

                    }

                    public void _case(PrefixOp.BitwiseComplement x) {
                        // Complement is limited to Integer and Long, the only two basic types emit
                        // handles for it.
                        if (!PrefixExpression.this.getType().getBasicType().isIntegerOrLong()) {
                            scope.markInvalid(PrefixExpression.this, I18nSupport.getLabel("invalid.type.bitwise.negate", new Object[]{PrefixExpression.this.getType()}));
                        }

                    }

                    public void _case(PrefixOp.PrefixInc x) {
                        // Increment needs a numeric operand; emit has cases for Decimal, Double,
                        // Long and Integer only and throws for anything else.
                        if (!PrefixExpression.this.getType().getBasicType().isNumber()) {
                            scope.markInvalid(PrefixExpression.this, I18nSupport.getLabel("invalid.numeric.prefix.increment", new Object[]{PrefixExpression.this.getType()}));
                        }

                    }

                    public void _case(PrefixOp.PrefixDec x) {
                        if (!PrefixExpression.this.getType().getBasicType().isNumber()) {
                            scope.markInvalid(PrefixExpression.this, I18nSupport.getLabel("invalid.numeric.prefix.decrement", new Object[]{PrefixExpression.this.getType()}));
                        }

                    }

                    public void _case(PrefixOp.Cast x) {
                        // Checks run in order: resolution of the target type name, then visibility
                        // (which also depends on whether the scope is a test method), then
                        // convertibility.
                        TypeInfo type = symbols.lookupTypeInfo(x.type);
                        if (!type.isResolved()) {
                            // An unresolved target reports the resolver's own errors and leaves
                            // the node typed as its operand.
                            scope.markInvalid(PrefixExpression.this, UnresolvedErrorCalculator.getErrors(type));
                        } else if (!Visibility.isTypeVisible(symbols.types().currentType(), type, scope.isTestMethod())) {
                            scope.markInvalid(PrefixExpression.this, I18nSupport.getLabel("type.not.visible", new Object[]{type}));
                        } else {
                            // The cast is rejected when Distance finds no common type for the
                            // operand type and the target.
                            TypeInfo commonType = Distance.get().getCommonType(symbols, PrefixExpression.this.expression.getType(), type);
                            if(commonType == null) {
                                scope.markInvalid(PrefixExpression.this, I18nSupport.getLabel("incompatible.cast.types", new Object[]{PrefixExpression.this.expression.getType(), type}));
                            }

                            // The target type is set even after an incompatible-cast error, so the
                            // node still reports the type it was cast to.
                            PrefixExpression.this.setType(type);
                        }

                    }

                    // Any operator not matched above must have a numeric operand.
                    protected void _default(PrefixOp x) {
                        if (!PrefixExpression.this.getType().getBasicType().isNumber()) {
                            scope.markInvalid(PrefixExpression.this, I18nSupport.getLabel("invalid.numeric.prefix.operand", new Object[]{PrinterUtil.get().getFactory().prefixOpPrinter().print(x, new PrintContext())}));
                        }

                    }
                });
            }
        }
    }

    public void emit(final Emitter emitter) {
        // Uses SwitchBlock with no default, so every operator needs its own case here.
        this.expr.op._switch(new PrefixOp.SwitchBlock() {
            public void _case(PrefixOp.Positive x) {
                PrefixExpression.this.expression.emit(emitter);
            }

            public void _case(PrefixOp.Negative x) {
                PrefixExpression.this.expression.emit(emitter);
                // Negation works on primitives. The value is unboxed and negated with DNEG, LNEG
                // or INEG; Decimal calls DecimalMethods.negate instead. It is then boxed back, and
                // any other basic type reaches UnexpectedCodePathException.
                emitter.unbox(PrefixExpression.this.getType());
                switch(PrefixExpression.this.getType().getBasicType()) {
                    case DECIMAL:
                        emitter.emit(PrefixExpression.this.loc, DecimalMethods.negate());
                        break;
                    case DOUBLE:
                        emitter.emit(PrefixExpression.this.loc, 119);
                        break;
                    case LONG:
                        emitter.emit(PrefixExpression.this.loc, 117);
                        break;
                    case INTEGER:
                        emitter.emit(PrefixExpression.this.loc, 116);
                        break;
                    default:
                        throw new UnexpectedCodePathException();
                }

                emitter.box(PrefixExpression.this.getType());
            }

            public void _case(PrefixOp.Not x) {
                Label trueLabel = new Label();
                Label exit = new Label();
                PrefixExpression.this.expression.emit(emitter);
                emitter.unbox(PrefixExpression.this.getType());
                // IFNE jumps when the unboxed value is nonzero. True therefore leads to pushing
                // false, and false falls through to push true. Each path boxes its own result, and
                // GOTO skips the other path. Example: !true branches to trueLabel and leaves
                // Boolean false.
                emitter.emitJump(PrefixExpression.this.loc, 154, trueLabel);
                emitter.push(PrefixExpression.this.loc, true);
                emitter.box(TypeInfos.BOOLEAN);
                emitter.emitJump(PrefixExpression.this.loc, 167, exit);
                emitter.emit(trueLabel);
                emitter.push(PrefixExpression.this.loc, false);
                emitter.box(TypeInfos.BOOLEAN);
                emitter.emit(exit);
            }

            public void _case(PrefixOp.BitwiseComplement x) {
                PrefixExpression.this.expression.emit(emitter);
                // Complement is computed as XOR with all ones: Long pushes -1L and uses LXOR,
                // Integer pushes ICONST_M1 and uses IXOR. Example: 5 ^ -1 gives -6, which equals
                // ~5.
                emitter.unbox(PrefixExpression.this.getType());
                switch(PrefixExpression.this.getType().getBasicType()) {
                    case LONG:
                        emitter.push(PrefixExpression.this.loc, -1L);
                        emitter.emit(PrefixExpression.this.loc, 131);
                        break;
                    case INTEGER:
                        emitter.emit(PrefixExpression.this.loc, 2);
                        emitter.emit(PrefixExpression.this.loc, 130);
                        break;
                    default:
                        throw new UnexpectedCodePathException();
                }

                emitter.box(PrefixExpression.this.getType());
            }

            public void _case(PrefixOp.PrefixInc x) {
                PrefixExpression.this.expression.emit(emitter);
                // Decimal stays boxed: the constant 1 (ICONST_1) is boxed to Integer, converted to
                // the decimal type and added with DecimalMethods.add. The primitive types unbox,
                // push a 1 of their width (DCONST_1, LCONST_1, ICONST_1), add with DADD, LADD or
                // IADD and rebox. Example: x = 3 leaves 4.
                switch(PrefixExpression.this.getType().getBasicType()) {
                    case DECIMAL:
                        emitter.emit(PrefixExpression.this.loc, 4);
                        emitter.box(TypeInfos.INTEGER);
                        TypeConversion.emit(PrefixExpression.this.loc, emitter, TypeInfos.INTEGER, PrefixExpression.this.getType());
                        emitter.emit(PrefixExpression.this.loc, DecimalMethods.add());
                        break;
                    case DOUBLE:
                        emitter.unbox(PrefixExpression.this.getType());
                        emitter.emit(PrefixExpression.this.loc, 15);
                        emitter.emit(PrefixExpression.this.loc, 99);
                        emitter.box(PrefixExpression.this.getType());
                        break;
                    case LONG:
                        emitter.unbox(PrefixExpression.this.getType());
                        emitter.emit(PrefixExpression.this.loc, 10);
                        emitter.emit(PrefixExpression.this.loc, 97);
                        emitter.box(PrefixExpression.this.getType());
                        break;
                    case INTEGER:
                        emitter.unbox(PrefixExpression.this.getType());
                        emitter.emit(PrefixExpression.this.loc, 4);
                        emitter.emit(PrefixExpression.this.loc, 96);
                        emitter.box(PrefixExpression.this.getType());
                        break;
                    default:
                        throw new UnexpectedCodePathException();
                }

                // When the result is used as a value, 89 (DUP) keeps a copy on the stack after the
                // store consumes the other. For example, y = ++x leaves x+1 both stored and on the
                // stack. A list element's store has its list and index beneath the value, so there
                // 91 (DUP_X2) puts the copy under them.
                if (!PrefixExpression.this.isTopLevel()) {
                    emitter.emit(PrefixExpression.this.loc, PrefixExpression.this.dupOpcode());
                }

                // The store pops the new value and writes it back to the operand, leaving only the
                // duplicate, if any.
                PrefixExpression.this.store.emit(emitter);
            }

            public void _case(PrefixOp.PrefixDec x) {
                PrefixExpression.this.expression.emit(emitter);
                // Mirrors increment but subtracts 1 with DecimalMethods.subtract, DSUB, LSUB or
                // ISUB; e.g. x = 3 leaves 2.
                switch(PrefixExpression.this.getType().getBasicType()) {
                    case DECIMAL:
                        emitter.emit(PrefixExpression.this.loc, 4);
                        emitter.box(TypeInfos.INTEGER);
                        TypeConversion.emit(PrefixExpression.this.loc, emitter, TypeInfos.INTEGER, PrefixExpression.this.getType());
                        emitter.emit(PrefixExpression.this.loc, DecimalMethods.subtract());
                        break;
                    case DOUBLE:
                        emitter.unbox(PrefixExpression.this.getType());
                        emitter.emit(PrefixExpression.this.loc, 15);
                        emitter.emit(PrefixExpression.this.loc, 103);
                        emitter.box(PrefixExpression.this.getType());
                        break;
                    case LONG:
                        emitter.unbox(PrefixExpression.this.getType());
                        emitter.emit(PrefixExpression.this.loc, 10);
                        emitter.emit(PrefixExpression.this.loc, 101);
                        emitter.box(PrefixExpression.this.getType());
                        break;
                    case INTEGER:
                        emitter.unbox(PrefixExpression.this.getType());
                        emitter.emit(PrefixExpression.this.loc, 4);
                        emitter.emit(PrefixExpression.this.loc, 100);
                        emitter.box(PrefixExpression.this.getType());
                        break;
                    default:
                        throw new UnexpectedCodePathException();
                }

                // Same duplication as in increment, so the decremented value stays available after
                // the store.
                if (!PrefixExpression.this.isTopLevel()) {
                    emitter.emit(PrefixExpression.this.loc, PrefixExpression.this.dupOpcode());
                }

                PrefixExpression.this.store.emit(emitter);
            }

            public void _case(PrefixOp.Cast x) {
                PrefixExpression.this.expression.emit(emitter);
                // TypeConversion emits any conversion from the operand type to the cast type and
                // reports whether a CHECKCAST (192) to the target is still required.
                if (TypeConversion.emit(PrefixExpression.this.loc, emitter, PrefixExpression.this.expression.getType(), PrefixExpression.this.getType()).emitCheckCast()) {
                    emitter.emitType(PrefixExpression.this.loc, 192, PrefixExpression.this.getType());
                }

            }
        });
    }

    /**
     * DUP_X2 is chosen only for a list element store that validate flagged as a special
     * assignment. Every other store gets plain DUP, including list stores compiled below V192,
     * where the flag stays false.
     */
    private int dupOpcode() {
        return this.store instanceof ArrayStoreExpression && this.store.getOptions().isSpecialAssignment ? 91 : 89;
    }

    public Loc getLoc() {
        return this.loc;
    }
}
