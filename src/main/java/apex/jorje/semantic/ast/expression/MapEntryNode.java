/*
 * Represents one key/value pair of a map literal, linked to the owning map expression whose
 * declared key and value types it checks and converts against. validate checks both children first
 * and stops if either is invalid. It then reports each side whose type cannot be assigned to the
 * map's declared type. emit expects the new map reference on the stack and leaves it there after
 * storing the pair.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.MapMethods;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

public class MapEntryNode implements AstNode {

    private final Expression key;
    private final Expression value;
    private final NewMapLiteralExpression map;

    public MapEntryNode(NewMapLiteralExpression map, Expression key, Expression value) {
        this.map = map;
        this.key = key;
        this.value = value;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            key.traverse(visitor, scope);
            value.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        key.validate(symbols, scope);
        value.validate(symbols, scope);
        // Assignability is not checked once a child is invalid, since an invalid child may have no
        // usable type.
        if (scope.isInvalid(key, value)) {
            scope.markInvalid(this);
            return;
        }

        // Key and value are checked independently, so a pair with both sides wrong reports two
        // errors.
        if (!Distance.get().canAssign(symbols, key.getType(), map.getKeyType())) {
            scope.markInvalid(key, I18nSupport.getLabel("invalid.initial.key.type", key.getType(), map.getKeyType()));
        }
        if (!Distance.get().canAssign(symbols, value.getType(), map.getValueType())) {
            scope.markInvalid(
                value, I18nSupport.getLabel("invalid.initial.value.type", value.getType(), map.getValueType())
            );
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The map is duplicated so that put consumes the copy. The final POP drops put's result,
        // which leaves the original map on the stack for the next entry.
        emitter.emit(map.getLoc(), Opcodes.DUP);
        key.emit(emitter);
        TypeConversion.emit(map.getLoc(), emitter, key.getType(), map.getKeyType());
        value.emit(emitter);
        TypeConversion.emit(map.getLoc(), emitter, value.getType(), map.getValueType());
        emitter.emit(map.getLoc(), MapMethods.put(map.getType()));
        emitter.emit(map.getLoc(), Opcodes.POP);
    }

    @Override
    public Loc getLoc() {
        // An entry has no location of its own and reports the map's.
        return map.getLoc();
    }
}
