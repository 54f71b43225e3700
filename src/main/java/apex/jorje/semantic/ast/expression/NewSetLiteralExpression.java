/*
 * Builds, checks and compiles a set literal such as new Set<T>{a, b}. The constructor turns the
 * parser's values into child expressions. validate checks the single type argument and the
 * elements, then stores the set type in the type field. emit reads that field to construct the set
 * and add each element, so validate must run first.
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
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SetMethods;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Lists;

import org.objectweb.asm.Opcodes;

import java.util.List;

public class NewSetLiteralExpression extends Expression {

    private final Loc loc;
    private final List<TypeRef> types;
    private final List<Expression> elements;
    /**
     * Stays null if validate returns early on a bad type-argument count or a failed collection
     * check; an invalid element does not stop it from being set.
     */
    private GenericTypeInfo type;

    public NewSetLiteralExpression(Expr.NewExpr newExpr, ObjectCreator.SetLiteralCreator setLiteral) {
        this.loc = newExpr.loc;
        this.types = setLiteral.types;
        this.elements = AstNodeFactory.createExpressions(setLiteral.values);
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
    public void validate(SymbolResolver resolver, ValidationScope scope) {

        // Exactly one type argument is allowed: new Set<String, Integer>{} has two, so it is
        // reported as expecting 1 and finding 2, with no further checks.
        if (types.size() != 1) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.parameterized.type.count", "Set", 1,
                    types.size()));
            return;
        }

        TypeInfo elementType = resolver.lookupTypeInfo(types.get(0));

        if (!CollectionExpressionUtils.validateCollection(resolver.types().currentType(),
                Lists.newArrayList(elementType), scope, this)) {
            return;
        }

        for (Expression element : elements) {
            element.validate(resolver, scope);

            // An element that failed its own validation already has its error, so this node is
            // marked without a new message and the assignability check is skipped for that element
            // only.
            if (scope.isInvalid(element)) {
                scope.markInvalid(this);
                continue;
            }

            // A mismatch is reported but the loop goes on, so every element that cannot be
            // assigned gets its own message.
            if (!Distance.get().canAssign(resolver, element.getType(), elementType)) {
                scope.markInvalid(this, I18nSupport.getLabel("invalid.set.initial.expression.type", elementType, element.getType()));
            }
        }

        type = GenericTypeInfoFactory.createSet(elementType);

        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        // The element count goes to the constructor as a boxed Integer, so three elements push 3.
        // DUP keeps a set reference on the stack after the constructor call uses one.
        emitter.emitType(loc, Opcodes.NEW, type);
        emitter.emit(loc, Opcodes.DUP);
        emitter.push(loc, elements.size());
        emitter.box(TypeInfos.INTEGER);
        emitter.emit(loc, ObjectMethods.constructor(type, TypeInfos.INTEGER));
        for (Expression element : elements) {
            // For each element the set reference is duplicated, the element is pushed and
            // converted to the set's element type, add is called and its result popped, so only
            // the set is left when the loop ends.
            emitter.emit(loc, Opcodes.DUP);
            element.emit(emitter);
            TypeConversion.emit(loc, emitter, element.getType(),
                    CollectionTypeInfoUtil.getElementType(type));
            emitter.emit(loc, SetMethods.add(type));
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
