/*
 * AST node for one declared field, built around a FieldInfo builder. Calls must come in order:
 * resolve builds the FieldInfo once, and only then may traverse look at its modifiers, or validate
 * and emit run, since both use fieldInfo directly. Errors found elsewhere are gathered through
 * getErrors and raised on this node during validate. emit declares the JVM field on the current
 * class writer and emits its modifiers as annotations on that field.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.member.variable.AbstractFieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;

import org.objectweb.asm.FieldVisitor;

public class Field implements AstNode {
    private final AbstractFieldInfo.Builder<
        ? extends AbstractFieldInfo.Builder,
        ? extends FieldInfo
    > builder;
    /**
     * Filled by other code through getErrors and reported on this node in validate.
     */
    private final ErrorCollector errors;
    private final Modifiers modifiers;
    /**
     * Null until resolve runs; getFieldInfo asserts it is set.
     */
    private FieldInfo fieldInfo;

    public Field(
        AbstractFieldInfo.Builder<? extends AbstractFieldInfo.Builder, ? extends FieldInfo> builder
    ) {
        this.builder = builder;
        // Taken from the builder at construction, so getModifiers works before resolve.
        this.modifiers = builder.getModifiers();
        this.errors = ErrorCollector.create();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        scope.push(this);
        try {
            // Modifiers are visited only when the visitor asks to descend and the field has been
            // resolved.
            if (visitor.visit(this, scope) && fieldInfo != null) {
                fieldInfo.getModifiers().traverse(visitor, scope);
            }
            visitor.visitEnd(this, scope);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            fieldInfo.getModifiers().validate(symbols, scope);
            scope.markInvalid(this, errors);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        TypeStack.TypeContext context = emitter.getTypeStack().peek();
        // In a trigger unit STATIC is removed from a copy, so the field is declared as an instance
        // field; the trigger accessors in AccessorFactory depend on this when they use PUTFIELD
        // and GETFIELD on the trigger instance.
        Modifiers modifiers = context.getType().getType().getUnitType() == UnitType.TRIGGER
            ? fieldInfo.getModifiers().copy().removeModifiers(ModifierTypeInfos.STATIC).build()
            : fieldInfo.getModifiers();

        // Only a field that is both static and final gets its value as a class-file constant; ASM
        // treats null as having no constant value.
        Object constantValue = modifiers.all(ModifierTypeInfos.STATIC, ModifierTypeInfos.FINAL)
            ? fieldInfo.getValue()
            : null;

        FieldVisitor fieldVisitor = context.getClassWriter().visitField(
            modifiers.getJavaModifiers(),
            fieldInfo.getByteCodeName(),
            fieldInfo.getEmitType().getTypeSignature(),
            null,
            constantValue
        );

        // The annotation visitor points at this field while its modifiers emit, so the annotations
        // attach to it, and is cleared afterwards.
        emitter.getAnnotationVisitor().set(fieldVisitor);
        modifiers.emit(emitter);
        emitter.getAnnotationVisitor().unset();
    }

    @Override
    public Loc getLoc() {
        return builder.getLoc();
    }

    public FieldInfo getFieldInfo() {
        assert fieldInfo != null;
        return fieldInfo;
    }

    public void resolve(SymbolResolver symbols) {
        // resolve may run only once per field.
        assert fieldInfo == null;
        fieldInfo = builder.build(symbols);
    }

    public ErrorCollector getErrors() {
        return errors;
    }

    public Modifiers getModifiers() {
        return modifiers;
    }
}
