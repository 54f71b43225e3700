/*
 * Builds the semantic node for one declared property from its parsed declaration. It works out the
 * property's modifiers, a private hidden backing field, getter and setter methods with their own
 * modifiers, a field-info builder picked by unit type, and a PropertyInfo summary. Later passes
 * call traverse, validate, resolve and emit, and each of these hands off to the backing field,
 * setter and getter. resolve must run exactly once before getFieldInfo, because fieldInfo is null
 * until then. Errors found while reconciling accessor modifiers go into the node's own collector;
 * if it holds any, validate skips checking the children.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.Optional.MatchBlock;
import apex.jorje.data.Optional.None;
import apex.jorje.data.Optional.Some;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.PropertyGetter;
import apex.jorje.data.ast.PropertySetter;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.ModifiersBuilder;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.IdentifierValidator.Type;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.AbstractFieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.StandardPropertyInfo;
import apex.jorje.semantic.symbol.member.variable.TriggerPropertyInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;

import static apex.jorje.semantic.ast.modifier.ModifiersConstants.DEFAULT;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.FINAL;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.GLOBAL;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.HIDDEN;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.PRIVATE;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.PROTECTED;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.PUBLIC;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.STATIC;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.TRANSIENT;

/**
 * Mainly this is acting as a proxy for Fields and Methods to the outside
 * world.
 */
public class Property implements AstNode, PropertyDescriptor {
    /**
     * Taken from the property name's location and reused as the location of the property
     * modifiers.
     */
    private final Loc loc;
    private final Modifiers modifiers;
    private final Method setter;
    private final Method getter;

    /**
     * Kept until resolve, because building the field info needs a SymbolResolver that the
     * constructor does not have.
     */
    private final AbstractFieldInfo.Builder<? extends AbstractFieldInfo.Builder, ? extends FieldInfo> builder;
    private final Field underlyingField;
    private final PropertyInfo info;

    private final ErrorCollector errors;

    /**
     * Null until resolve runs; traverse visits its modifiers only once it is set.
     */
    private FieldInfo fieldInfo;

    public Property(final TypeInfo definingType, PropertyDecl body) {
        this.loc = body.name.loc;

        final ModifiersBuilder modifiersBuilder = Modifiers.builder()
                .setLoc(loc)
                .addModifiers(EXPLICIT_STATEMENT_EXECUTED)
                .addAstModifiers(body.modifiers);

        // Trigger properties never carry STATIC. Anonymous units remove STATIC and then add it
        // back, so the result has STATIC whether or not the declaration wrote it.
        if (definingType.getUnitType() == UnitType.TRIGGER) {
            modifiersBuilder.removeModifiers(STATIC);
        } else if (definingType.getUnitType() == UnitType.ANONYMOUS) {
            modifiersBuilder.removeModifiers(STATIC);
            modifiersBuilder.addModifiers(STATIC);
        }
        this.modifiers = modifiersBuilder.build();
        this.errors = ErrorCollector.create();

        // The backing field is always PRIVATE and HIDDEN and copies only STATIC, TRANSIENT or
        // FINAL from the property. For example, a public static property gets a private hidden
        // static field.
        final Modifiers fieldModifiers = Modifiers.builder()
                .addModifiers(ModifierTypeInfos.PRIVATE, HIDDEN)
                .addIntersectionOfModifiers(modifiers, STATIC, TRANSIENT, FINAL)
                .build();
        this.underlyingField = FieldFactory.createAccessorField(definingType, body.type, fieldModifiers, body.name);

        // Trigger units get a TriggerPropertyInfo builder and every other unit gets a
        // StandardPropertyInfo builder; both receive the same name, type, modifiers, defining
        // type, property and field.
        switch (definingType.getUnitType()) {
            case TRIGGER:
                builder = TriggerPropertyInfo.builder()
                        .setName(body.name)
                        .setTypeRef(body.type)
                        .setModifiers(modifiers)
                        .setDefiningType(definingType)
                        .setProperty(this)
                        .setUnderlyingField(underlyingField);
                break;
            default:
                builder = StandardPropertyInfo.builder()
                        .setName(body.name)
                        .setTypeRef(body.type)
                        .setModifiers(modifiers)
                        .setDefiningType(definingType)
                        .setProperty(this)
                        .setUnderlyingField(underlyingField);
                break;
        }

        // A declared setter reconciles its own modifier with the property's through
        // checkModifiers. An absent setter inherits the property modifiers with the visibility
        // removed and HIDDEN added.
        final Modifiers setterModifiers = body.setter.match(new MatchBlock<PropertySetter, Modifiers>() {
            @Override
            public Modifiers _case(Some<PropertySetter> x) {
                return checkModifiers(modifiers, createModifiers(x.value.loc, x.value.modifier));
            }

            @Override
            public Modifiers _case(None<PropertySetter> x) {
                return removeVisibilityModifiers(modifiers);
            }
        });

        final Modifiers getterModifiers = body.getter.match(new MatchBlock<PropertyGetter, Modifiers>() {
            @Override
            public Modifiers _case(Some<PropertyGetter> x) {
                return checkModifiers(modifiers, createModifiers(x.value.loc, x.value.modifier));
            }

            @Override
            public Modifiers _case(None<PropertyGetter> x) {
                return removeVisibilityModifiers(modifiers);
            }
        });

        // A setter method is created even when the declaration omits one, with None passed as its
        // body.
        this.setter = body.setter.match(new MatchBlock<PropertySetter, Method>() {
            @Override
            public Method _case(Some<PropertySetter> x) {
                return AccessorFactory.createSetter(definingType, body, setterModifiers, x.value.stmnt);
            }

            @Override
            public Method _case(None<PropertySetter> x) {
                return AccessorFactory.createSetter(definingType, body, setterModifiers, Optional._None());
            }
        });

        // The getter follows the same rule: it is always created, with None as the body when no
        // getter is declared.
        this.getter = body.getter.match(new MatchBlock<PropertyGetter, Method>() {
            @Override
            public Method _case(Some<PropertyGetter> x) {
                return AccessorFactory.createGetter(definingType, body, getterModifiers, x.value.stmnt);
            }

            @Override
            public Method _case(None<PropertyGetter> x) {
                return AccessorFactory.createGetter(definingType, body, getterModifiers, Optional._None());
            }
        });

        // Built last, because PropertyInfo needs both accessor modifier sets computed above.
        info = new PropertyInfo(definingType, underlyingField, body, modifiers, getterModifiers, setterModifiers);
    }

    /**
     * Returns the shared DEFAULT modifiers when the accessor has no explicit modifier. Otherwise
     * it builds modifiers at the accessor's location and adds EXPLICIT_STATEMENT_EXECUTED, as the
     * property modifiers do.
     */
    private static Modifiers createModifiers(final Loc loc, Optional<Modifier> modifier) {
        return modifier.match(new MatchBlock<Modifier, Modifiers>() {
            @Override
            public Modifiers _case(Some<Modifier> x) {
                return Modifiers.builder()
                        .setLoc(loc)
                        .addModifiers(EXPLICIT_STATEMENT_EXECUTED)
                        .addAstModifiers(x.value)
                        .build();
            }

            @Override
            public Modifiers _case(None<Modifier> x) {
                return DEFAULT;
            }
        });
    }

    /**
     * Works on a copy at a synthetic location. For example, "public static" becomes "static" plus
     * HIDDEN, and any other modifiers stay as they are.
     */
    private static Modifiers removeVisibilityModifiers(Modifiers propertyModifiers) {
        return propertyModifiers.copy()
                .setLoc(Loc._SyntheticLoc())
                .removeModifiers(GLOBAL, PUBLIC, PROTECTED, PRIVATE)
                .addModifiers(HIDDEN)
                .build();
    }

    /**
     * Starts from a copy of the property modifiers and puts exactly one visibility in place, the
     * one AccessorModifier.get chooses, which may add to errors. LEGACY_DEFAULT is treated as
     * PUBLIC. For example, if get returns PRIVATE for a global property, the result has PRIVATE
     * and none of GLOBAL, PUBLIC or PROTECTED. The method is not static because it writes to this
     * node's errors.
     */
    private Modifiers checkModifiers(Modifiers propertyModifiers, Modifiers accessorModifiers) {
        final ModifiersBuilder modifiers = propertyModifiers.copy().setLoc(Loc._SyntheticLoc());
        switch (AccessorModifier.get(errors, propertyModifiers, accessorModifiers)) {
            case GLOBAL:
                modifiers.addModifiers(GLOBAL).removeModifiers(PUBLIC, PROTECTED, PRIVATE);
                break;
            case LEGACY_DEFAULT:
            case PUBLIC:
                modifiers.addModifiers(PUBLIC).removeModifiers(GLOBAL, PROTECTED, PRIVATE);
                break;
            case PROTECTED:
                modifiers.addModifiers(PROTECTED).removeModifiers(GLOBAL, PUBLIC, PRIVATE);
                break;
            case PRIVATE:
                modifiers.addModifiers(PRIVATE).removeModifiers(GLOBAL, PUBLIC, PROTECTED);
                break;
        }
        return modifiers.build();
    }

    public Modifiers getModifiers() {
        return modifiers;
    }

    public ErrorCollector getErrors() {
        return errors;
    }

    /**
     * Children are visited only when visit returns true, in the order field, setter, getter, then
     * the resolved field modifiers; visitEnd is called in every case.
     */
    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            underlyingField.traverse(visitor, scope);
            setter.traverse(visitor, scope);
            getter.traverse(visitor, scope);

            if (fieldInfo != null) {
                fieldInfo.getModifiers().traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    /**
     * Any construction errors are recorded through markInvalid, and the scope pop sits in finally
     * so the push stays balanced if validation throws. After that, the property is also marked
     * invalid if its field, setter or getter was.
     */
    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            if (errors.isEmpty()) {
                IdentifierValidator.get().validate(symbols, errors, info.getName(), Type.VARIABLE);
                underlyingField.validate(symbols, scope);
                getter.validate(symbols, scope);
                setter.validate(symbols, scope);
            }

            scope.markInvalid(this, errors);
        } finally {
            scope.pop(this);
        }

        if (scope.isInvalid(underlyingField, setter, getter)) {
            scope.markInvalid(this);
        }
    }

    /**
     * Valid only after resolve; the assert catches a call made too early only when assertions are
     * enabled.
     */
    public FieldInfo getFieldInfo() {
        assert fieldInfo != null;
        return fieldInfo;
    }

    /**
     * Must be called once; with assertions enabled, a second call fails.
     */
    public void resolve(SymbolResolver symbols) {
        assert fieldInfo == null;
        fieldInfo = builder.build(symbols);
    }

    /**
     * The raw-property flag stays on only while the backing field and both accessors are emitted,
     * and is cleared afterwards.
     */
    @Override
    public void emit(Emitter emitter) {
        emitter.setEmitRawProperty(true);
        underlyingField.emit(emitter);
        setter.emit(emitter);
        getter.emit(emitter);
        emitter.setEmitRawProperty(false);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public PropertyInfo getInfo() {
        return info;
    }

    /**
     * Both accessor getters return the MethodInfo of the generated method, so they also work for
     * accessors the declaration left out.
     */
    @Override
    public MethodInfo getGetter() {
        return getter.getMethodInfo();
    }

    @Override
    public MethodInfo getSetter() {
        return setter.getMethodInfo();
    }
}
