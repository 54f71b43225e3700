/*
 * Creates a new List from one type argument and an optional initializer, which may be an Integer
 * capacity or a List or Set of the same element type. validate checks the initializer first, then
 * the type-argument count, the element type and the initializer's type, and only on success stores
 * the list type that emit reads. emit constructs the list in one of three ways: with no argument,
 * with the Integer constructor, or empty followed by addAll with the other collection. In that
 * last case the addAll call is skipped when the collection is null at run time.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ObjectCreator;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import java.util.List;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class NewListInitExpression extends Expression {
    private final Loc loc;
    private final List<TypeRef> types;
    private final Expression init;

    private TypeInfo type;

    public NewListInitExpression(Expr.NewExpr expr, final ObjectCreator.ListInitCreator x) {
        this.loc = expr.loc;
        this.types = x.types;
        // An absent initializer becomes Expression.NOOP, and later steps compare against it by
        // identity to choose the no-argument path.
        this.init = x.expr.match(new Optional.MatchBlock<Expr, Expression>() {
            @Override
            public Expression _case(Optional.Some<Expr> x) {
                return AstNodeFactory.create(x.value);
            }

            @Override
            public Expression _case(Optional.None<Expr> x) {
                return Expression.NOOP;
            }
        });
    }

    /**
     * Types are compared by equivalence, not assignability. For example, the element type String
     * accepts Integer, List<String> or Set<String>.
     */
    static boolean isValidInit(TypeInfo initType, TypeInfo elementType) {
        return TypeInfoEquivalence.isEquivalent(initType, TypeInfos.INTEGER)
                || TypeInfoEquivalence.isEquivalent(initType, GenericTypeInfoFactory.createList(elementType))
                || TypeInfoEquivalence.isEquivalent(initType, GenericTypeInfoFactory.createSet(elementType));
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            init.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The initializer is validated first so that its type is known, and an invalid one marks
        // this node invalid without adding a message.
        init.validate(symbols, scope);
        if (scope.isInvalid(init)) {
            scope.markInvalid(this);
            return;
        }

        // Exactly one type argument is allowed; for example, two arguments give the count message
        // with "List", 1 and 2.
        if (types.size() != 1) {
            scope.markInvalid(this, I18nSupport.getLabel(
                    "invalid.parameterized.type.count", "List", 1, types.size()));
            return;
        }
        TypeInfo elementType = symbols.lookupTypeInfo(types.get(0));

        if (!CollectionExpressionUtils.validateList(symbols.types().currentType(), elementType, scope, this)) {
            return;
        }

        // NOOP skips the check, because leaving out the initializer is always allowed.
        if (init != Expression.NOOP && !isValidInit(init.getType(), elementType)) {
            scope.markInvalid(this, I18nSupport.getLabel(
                    "invalid.list.initializer"
                            , init.getType(), elementType));
            return;
        }

        type = GenericTypeInfoFactory.createList(elementType);
        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        // NEW then DUP leaves two references: the constructor call consumes one, and the other
        // remains as the value of the expression.
        emitter.emitType(loc, Opcodes.NEW, type);
        emitter.emit(loc, Opcodes.DUP);
        if (init == Expression.NOOP) {
            emitter.emit(loc, ObjectMethods.constructor(type));
        } else if (TypeInfoEquivalence.isEquivalent(init.getType(), TypeInfos.INTEGER)) {
            init.emit(emitter);
            emitter.emit(loc, ObjectMethods.constructor(type, TypeInfos.INTEGER));
        } else {
            // The list is built empty, then DUP gives addAll its receiver, and a second DUP after
            // the initializer gives IFNULL a copy to test and consume.
            emitter.emit(loc, ObjectMethods.constructor(type));
            emitter.emit(loc, Opcodes.DUP);
            init.emit(emitter);
            emitter.emit(loc, Opcodes.DUP);
            Label ifNull = new Label();
            emitter.emitJump(loc, Opcodes.IFNULL, ifNull);
            emitter.emit(loc, ListMethods.addAll(type));
            Label ifNonNull = new Label();
            emitter.emitJump(loc, Opcodes.GOTO, ifNonNull);
            emitter.emit(ifNull);
            // A null initializer leaves list, list, null here; POP2 drops the null and the copy
            // addAll would have taken, so both branches leave the list alone on the stack.
            emitter.emit(loc, Opcodes.POP2);
            emitter.emit(ifNonNull);
        }
        // When the expression stands alone as a statement, the list left on the stack is
        // discarded.
        if (isTopLevel()) {
            emitter.emit(loc, Opcodes.POP);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public List<TypeRef> getTypes() {
        return types;
    }

    public Expression getInit() {
        return init;
    }
}
