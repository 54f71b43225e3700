/*
 * Creates a new Map from exactly two type arguments and an optional initializer. The initializer
 * may be an equivalent map or, when the value type is an SObject type, a list of SObjects.
 * validate checks the initializer, then the count, the key and value types and the initializer's
 * shape, and stores mapType for emit. emit pushes the initializer and picks the no-argument,
 * Map-taking or List-taking constructor according to the initializer's type.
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
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import java.util.List;

import org.objectweb.asm.Opcodes;

public class NewMapInitExpression extends Expression {
    private final Loc loc;
    private final List<TypeRef> types;
    private final Expression init;

    private GenericTypeInfo mapType;

    public NewMapInitExpression(Expr.NewExpr expr, final ObjectCreator.MapInitCreator x) {
        this.loc = expr.loc;
        this.types = x.types;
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
     * Returns false, meaning the initializer is acceptable, in four cases: there is no
     * initializer; it is a map equivalent to the target; the value type is SObject itself and the
     * initializer is any SObject list; or it is a concrete SObject list whose element type equals
     * the value type. In the last two cases the key type must also pass the canAssign check
     * against Id. For example, Map<String, Integer> accepts only an equivalent map.
     */
    static boolean isInvalidInit(SymbolResolver symbols, Expression init, TypeInfo type) {
        if (init == NOOP) {
            return false;
        }
        if (CollectionTypeInfoUtil.isMap(init.getType()) && TypeInfoEquivalence.isEquivalent(init.getType(), type)) {
            return false;
        }
        // A list initializer is considered only when the value type is an SObject type; every
        // other non-map initializer is rejected.
        if (CollectionTypeInfoUtil.getValueType(type).getBasicType() == BasicType.SOBJECT) {
            if (TypeInfoEquivalence.isEquivalent(CollectionTypeInfoUtil.getValueType(type), TypeInfos.SOBJECT) && SObjectTypeInfoUtil.isSObjectList(init.getType()) && Distance.get().canAssign(symbols, CollectionTypeInfoUtil.getKeyType(type), TypeInfos.ID)) {
                return false;
            }
            if (SObjectTypeInfoUtil.isConcreteSObjectList(init.getType()) && TypeInfoEquivalence.isEquivalent(CollectionTypeInfoUtil.getValueType(type), CollectionTypeInfoUtil.getElementType(init.getType()))
                    && Distance.get().canAssign(symbols, CollectionTypeInfoUtil.getKeyType(type), TypeInfos.ID)) {
                // Constructor with concrete List<SObject>
                return false;
            }
        }
        return true;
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
        // An invalid initializer invalidates this node with no extra message and stops before any
        // type lookup.
        init.validate(symbols, scope);
        if (scope.isInvalid(init)) {
            scope.markInvalid(this);
            return;
        }

        // Exactly two type arguments are required; for example, one argument gives the count
        // message with "Map", 2 and 1.
        if (types.size() != 2) {
            scope.markInvalid(this, I18nSupport.getLabel(
                    "invalid.parameterized.type.count", "Map", 2, types.size()));
            return;
        }
        TypeInfo keyType = symbols.lookupTypeInfo(types.get(0));
        TypeInfo valueType = symbols.lookupTypeInfo(types.get(1));

        if (!CollectionExpressionUtils.validateMap(symbols.types().currentType(), keyType, valueType, scope, this)) {
            return;
        }

        // mapType is built before isInvalidInit because that check compares the initializer
        // against it, so mapType stays set even when the initializer is rejected.
        mapType = GenericTypeInfoFactory.createMap(keyType, valueType);

        if (isInvalidInit(symbols, init, mapType)) {
            scope.markInvalid(this, I18nSupport.getLabel(
                    "invalid.map.initializer", init.getType(), keyType, valueType));
            return;
        }

        setType(mapType);
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitType(loc, Opcodes.NEW, mapType);
        emitter.emit(loc, Opcodes.DUP);
        // The initializer value is pushed as the constructor argument before the constructor is
        // chosen, so the choice below must match the value that was pushed.
        init.emit(emitter);
        AsmMethod constructor;

        if (init == Expression.NOOP) {
            constructor = ObjectMethods.constructor(mapType);
        } else if (init.getType().getBasicType() == BasicType.MAP) {
            constructor = ObjectMethods.constructor(mapType, TypeInfos.MAP);
        } else if (CollectionTypeInfoUtil.isList(init.getType())) {
            constructor = ObjectMethods.constructor(mapType, TypeInfos.LIST);
        } else {
            // Only reachable for an initializer that is neither a map nor a list;
            // refuse to emit bytecode for it.
            throw new UnexpectedCodePathException();
        }

        emitter.emit(loc, constructor);
        // A map used as a statement on its own is popped so the stack stays balanced.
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
