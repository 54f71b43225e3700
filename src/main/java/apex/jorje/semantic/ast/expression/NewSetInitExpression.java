/*
 * Models an expression such as `new Set<T>(init)`, where the initializer is optional. The
 * constructor maps a missing initializer to the `Expression.NOOP` sentinel, and both `validate`
 * and `emit` compare against it by identity. `validate` checks the initializer first, then
 * requires exactly one type argument, checks the element type through the collection rules, and
 * accepts only a List or Set of an equivalent element type. `emit` calls a one-argument
 * constructor with either a boxed Integer 0 or the initializer value. It uses the set type stored
 * by `validate`, so `validate` must run first.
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
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Lists;

import org.objectweb.asm.Opcodes;

import java.util.List;

/**
 * Node that represents the initialization of a set:
 *
 * <pre>
 * new Set<Account>(new List<Account>());
 * </pre>
 */
public class NewSetInitExpression extends Expression {
    private final Loc loc;

    private final List<TypeRef> types;
    private final Expression init;
    /**
     * Set only when validation passes; `emit` reads it.
     */
    private TypeInfo type;

    public NewSetInitExpression(Expr.NewExpr expr, ObjectCreator.SetInitCreator x) {
        this.loc = expr.loc;

        this.types = x.types;

        init = x.expr.match(new Optional.MatchBlock<Expr, Expression>() {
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
     * Requires equivalence, not assignability. With element type Account, both `List<Account>` and
     * `Set<Account>` pass, while `List<Contact>` fails.
     */
    static boolean isValidInit(final TypeInfo initType, final TypeInfo elementType) {
        return TypeInfoEquivalence.isEquivalent(initType, GenericTypeInfoFactory.createList(elementType))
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
    public void validate(final SymbolResolver symbols, final ValidationScope scope) {
        // The initializer is validated first; if it is invalid, the type arguments are never
        // examined.
        init.validate(symbols, scope);
        if (scope.isInvalid(init)) {
            scope.markInvalid(this);
            return;
        }

        // For example, `Set<String, Integer>` has a count of 2, and the label reports Set, 1
        // expected and 2 found.
        if (types.size() != 1) {
            scope.markInvalid(this,
                              I18nSupport.getLabel("invalid.parameterized.type.count", "Set", 1, types.size()));
            return;
        }

        final TypeInfo elementType = symbols.lookupTypeInfo(types.get(0));

        // The helper reports its own errors; a false result only ends validation here.
        if (!CollectionExpressionUtils.validateCollection(symbols.types().currentType(),
                                                          Lists.newArrayList(elementType),
                                                          scope,
                                                          this)) {
            return;
        }

        // The NOOP sentinel is skipped because there is no initializer type to compare.
        if (init != Expression.NOOP && !isValidInit(init.getType(), elementType)) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.set.initializer", init.getType(), elementType));
            return;
        }

        type = GenericTypeInfoFactory.createSet(elementType);
        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        // Stack trace: NEW, DUP, then one argument (the initializer value or a boxed 0); the
        // constructor consumes the duplicate and the argument, leaving one set reference.
        emitter.emitType(loc, Opcodes.NEW, type);
        emitter.emit(loc, Opcodes.DUP);

        // Runs for the NOOP sentinel too; in that case the constructor's argument is the boxed 0
        // pushed below.
        init.emit(emitter);
        final AsmMethod constructor;
        if (init == Expression.NOOP) {
            // Set default size of 0.
            emitter.push(loc, 0);
            emitter.box(TypeInfos.INTEGER);
            constructor = ObjectMethods.constructor(type, TypeInfos.INTEGER);
        } else {
            // The initializer is passed as Object, so one constructor serves both List and Set
            // initializers.
            constructor = ObjectMethods.constructor(type, TypeInfos.OBJECT);
        }
        emitter.emit(loc, constructor);

        // A top-level expression statement leaves its result unused, so it is popped.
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
