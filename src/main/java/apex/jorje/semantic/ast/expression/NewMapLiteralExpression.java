/*
 * Builds a Map from a brace list of key-value pairs, each held in a MapEntryNode that is given
 * this expression. validate resolves keyType and valueType, checks them and builds mapType before
 * any entry is validated, so these fields are set by the time entries are checked. emit constructs
 * an empty map and then lets each entry emit its own code with the map reference on the stack.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.MapLiteralKeyValue;
import apex.jorje.data.ast.ObjectCreator;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.objectweb.asm.Opcodes;

public class NewMapLiteralExpression extends Expression {
    private final Loc loc;
    private final List<TypeRef> types;
    private final List<MapEntryNode> entries;

    private GenericTypeInfo mapType;
    private TypeInfo keyType;
    private TypeInfo valueType;

    public NewMapLiteralExpression(Expr.NewExpr expr, final ObjectCreator.MapLiteralCreator x) {
        this.loc = expr.loc;
        this.types = x.types;

        // Entries keep their source order in an immutable list, and traverse, validate and emit
        // all walk them in that order.
        ImmutableList.Builder<MapEntryNode> builder = ImmutableList.builder();
        for (MapLiteralKeyValue entry : x.pairs.values) {
            builder.add(new MapEntryNode(this,
                    AstNodeFactory.create(entry.key), AstNodeFactory.create(entry.value)));
        }
        this.entries = builder.build();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (MapEntryNode entry : entries) {
                entry.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // A wrong type-argument count gives one fixed message and leaves keyType, valueType and
        // mapType unset.
        if (types.size() != 2) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.map.init"));
            return;
        }
        keyType = symbols.lookupTypeInfo(types.get(0));
        valueType = symbols.lookupTypeInfo(types.get(1));

        if (!CollectionExpressionUtils.validateMap(symbols.types().currentType(), keyType, valueType, scope, this)) {
            return;
        }

        mapType = GenericTypeInfoFactory.createMap(keyType, valueType);

        // Every entry is validated even after one fails, and the map type is still set when
        // entries are invalid.
        for (MapEntryNode entry : entries) {
            entry.validate(symbols, scope);
            if (scope.isInvalid(entry)) {
                scope.markInvalid(this);
            }
        }

        setType(mapType);
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitType(loc, Opcodes.NEW, mapType);
        emitter.emit(loc, Opcodes.DUP);
        // After NEW, DUP and the constructor, one map reference remains; entries are emitted on
        // top of it.
        emitter.emit(loc, ObjectMethods.constructor(mapType));
        for (MapEntryNode entry : entries) {
            entry.emit(emitter);
        }
        if (isTopLevel()) {
            emitter.emit(loc, Opcodes.POP);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public TypeInfo getKeyType() {
        // These getters are meant for use only after validate has resolved the types; with
        // assertions disabled, an earlier call returns null.
        assert keyType != null;
        return keyType;
    }

    public TypeInfo getValueType() {
        assert valueType != null;
        return valueType;
    }

    public List<TypeRef> getTypes() {
        return types;
    }

    public List<MapEntryNode> getEntries() {
        return entries;
    }
}
