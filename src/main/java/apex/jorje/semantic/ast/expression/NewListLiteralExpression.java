/*
 * Builds a List from a brace list of element expressions. validate resolves the single type
 * argument, checks that each element can be assigned to it and records the list type that emit
 * reads. emit constructs an empty list, then adds the elements in source order, converting or
 * casting each one to the element type first.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ObjectCreator;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import java.util.List;

import org.objectweb.asm.Opcodes;

public class NewListLiteralExpression extends Expression {
    private final Loc loc;
    private final List<TypeRef> types;
    private final List<Expression> elements;

    private GenericTypeInfo type;

    public NewListLiteralExpression(Expr.NewExpr expr, final ObjectCreator.ListLiteralCreator x) {
        this.loc = expr.loc;
        this.types = x.types;
        this.elements = AstNodeFactory.createExpressions(x.values);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (Expression element : elements) {
                element.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Unlike the init form, a wrong type-argument count produces one fixed message that does
        // not include the counts.
        if (types.size() != 1) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.list.init"));
            return;
        }
        TypeInfo elementType = symbols.lookupTypeInfo(types.get(0));

        if (!CollectionExpressionUtils.validateList(symbols.types().currentType(), elementType, scope, this)) {
            return;
        }

        // Every element is validated even after an earlier one fails, so several element errors
        // can be reported in one pass. The assignability check runs only for elements that are
        // themselves valid.
        for (Expression element : elements) {
            element.validate(symbols, scope);
            if (scope.isInvalid(element)) {
                scope.markInvalid(this);
                continue;
            }

            if (!Distance.get().canAssign(symbols, element.getType(), elementType)) {
                scope.markInvalid(this, I18nSupport.getLabel("invalid.list.initial.expression.type"
                        , elementType, element.getType()));
            }
        }

        // The list type is set even when some elements were invalid, as long as the type argument
        // itself passed.
        type = GenericTypeInfoFactory.createList(elementType);
        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitType(loc, Opcodes.NEW, type);
        emitter.emit(loc, Opcodes.DUP);
        emitter.emit(loc, ObjectMethods.constructor(type));
        // The DUP before each add keeps one list reference beneath the call, so once the loop ends
        // only the list is left on the stack.
        for (Expression element : elements) {
            emitter.emit(loc, Opcodes.DUP);
            element.emit(emitter);
            TypeConversion.emitOrCheckCast(loc, emitter, element.getType(), CollectionTypeInfoUtil.getElementType(type));
            emitter.emit(loc, ListMethods.addNoReturn(type));
        }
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

    public List<Expression> getElements() {
        return elements;
    }
}
