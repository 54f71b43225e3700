/*
 * Builds the two generated methods that stand behind a property, a setter and a getter, and the
 * default bodies they get when the declaration supplies none. Both accessors share the property's
 * modifiers and a prefixed name, and are flagged as generated property accessors. A default body
 * is an anonymous Statement with a fixed call order: validate runs first and looks up the backing
 * field in the current type, then stores it; emit runs later and writes JVM bytecode through the
 * Emitter to store or load that field. Trigger units take separate emit paths that reach the field
 * through the trigger instance instead of local slot 0.
 */
package apex.jorje.semantic.ast.member;

import static org.objectweb.asm.Opcodes.ALOAD;
import static org.objectweb.asm.Opcodes.ARETURN;
import static org.objectweb.asm.Opcodes.GETFIELD;
import static org.objectweb.asm.Opcodes.GETSTATIC;
import static org.objectweb.asm.Opcodes.PUTFIELD;
import static org.objectweb.asm.Opcodes.PUTSTATIC;
import static org.objectweb.asm.Opcodes.RETURN;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.FormalParameter;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.bcl.TriggerMethods;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableValidateLoadVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableValidateStoreVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.I18nSupport;

import java.util.Collections;

class AccessorFactory {

    /**
     * Prepended to the property name so the accessor's name differs from the backing field's name;
     * for a property "count" both accessors are named "__sfdc_count" and are told apart by their
     * parameter lists.
     */
    private static final String PROPERTY_PREFIX = "__sfdc_";
    /**
     * Name of the setter's only parameter; in an instance setter the JVM places it in local slot
     * 1, behind `this` in slot 0.
     */
    private static final String PARAM_NAME = "value";

    public static String name(String name) {
        return PROPERTY_PREFIX + name;
    }

    /**
     * Properties are delegated through generated setters and getters.
     *
     * The generated methods take on the modifiers passed in for the property.
     */
    public static Method createSetter(
        TypeInfo definingType,
        PropertyDecl body,
        Modifiers modifiers,
        Optional<Stmnt> stmnt
    ) {
        // The parameter has the property's declared type and no modifiers, and takes a synthetic
        // location because no source text declares it.
        FormalParameter formalParameter =
            FormalParameter._FormalParameter(
                Collections.emptyList(),
                body.type,
                Identifier._Identifier(Loc._SyntheticLoc(), PARAM_NAME)
            );
        // Trigger units store property fields on a trigger instance, so the default body must be
        // built for a different emit path.
        boolean isTrigger = definingType.getUnitType() == UnitType.TRIGGER;
        Statement setter = defaultSetter(body, isTrigger);
        // The name keeps the property name's location so diagnostics on the accessor point at the
        // property; the setter always returns void.
        StandardMethodInfoBuilder builder = StandardMethodInfo
            .builder()
            .setDefiningType(definingType)
            .setName(Identifier._Identifier(body.name.loc, name(body.name.value)))
            .setFormalParameters(Collections.singletonList(formalParameter))
            .setReturnType(TypeInfos.VOID)
            .setModifiers(modifiers)
            .setGenerated(Generated.ANONYMOUS_PROXIED)
            .setPropertyAccessor();
        // createRoot uses the body written in source if there is one, otherwise the default setter
        // built above.
        return MethodFactory.create(
            builder,
            createRoot(
                stmnt,
                setter
            )
        );
    }

    /**
     * Same shape as createSetter, but with no parameters and the property's type as the return
     * type.
     */
    public static Method createGetter(
        TypeInfo definingType,
        PropertyDecl body,
        Modifiers modifiers,
        Optional<Stmnt> stmnt
    ) {
        boolean isTrigger = definingType.getUnitType() == UnitType.TRIGGER;
        Statement getter = defaultGetter(body, isTrigger);
        StandardMethodInfoBuilder builder = StandardMethodInfo
            .builder()
            .setDefiningType(definingType)
            .setName(Identifier._Identifier(body.name.loc, name(body.name.value)))
            .setReturnType(Optional._Some(body.type))
            .setModifiers(modifiers)
            .setGenerated(Generated.ANONYMOUS_PROXIED)
            .setPropertyAccessor();
        return MethodFactory.create(
            builder,
            createRoot(
                stmnt,
                getter
            )
        );
    }

    /**
     * Chooses the method body: a Some statement from the parse tree is turned into a semantic node
     * by AstNodeFactory, while None falls back to the supplied default.
     */
    private static Statement createRoot(
        Optional<Stmnt> stmnt,
        final Statement defaultStatement
    ) {
        return stmnt.match(new Optional.MatchBlock<Stmnt, Statement>() {
            @Override
            public Statement _case(Optional.Some<Stmnt> x) {
                return AstNodeFactory.create(x.value);
            }

            @Override
            public Statement _case(Optional.None<Stmnt> x) {
                return defaultStatement;
            }
        });
    }

    /**
     * Builds the default setter body, which stores the parameter into the property's backing field.
     */
    private static Statement defaultSetter(final PropertyDecl body, final boolean isTrigger) {
        final Loc loc = body.name.loc;
        // The default setter has no child nodes, so traverse does nothing and only validate and
        // emit carry behavior.
        return new Statement() {

            // Written by validate and read by emit; it stays null when the backing field lookup
            // fails.
            public FieldInfo fieldInfo;

            @Override
            public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
            }

            @Override
            public void validate(SymbolResolver symbols, ValidationScope scope) {
                setReturnable(true);

                // Look up the backing field of the property
                Variable variable = symbols.lookupVariableInfo(
                    IdentifierContext.OBJECT,
                    symbols.types().currentType(),
                    body.name
                );
                // A missing backing field is reported on this statement and validation stops,
                // leaving fieldInfo unset.
                if (variable == null) {
                    scope.markInvalid(
                        this,
                        I18nSupport.getLabel(
                            "variable.does.not.exist",
                            body.name.value
                        )
                    );
                    return;
                }
                // The store-checking visitor judges whether the field may be assigned from inside
                // an accessor; it reports through the same scope.
                VariableValidateStoreVisitor vv = VariableValidateStoreVisitor.createForAccessor(
                    symbols,
                    scope,
                    this
                );
                variable.accept(vv, new VariableVisitor.Context());

                // The emit helpers need the field's modifiers and descriptor, so the looked-up
                // variable is kept as a FieldInfo.
                fieldInfo = (FieldInfo)variable;
            }

            @Override
            public void emit(Emitter emitter) {
                if (isTrigger) {
                    emitDefaultTriggerSetter(
                        emitter,
                        fieldInfo,
                        loc
                    );
                } else {
                    emitDefaultSetter(
                        emitter,
                        fieldInfo,
                        loc
                    );
                }
            }

            @Override
            public Loc getLoc() {
                return loc;
            }
        };
    }

    /**
     * Emits the non-trigger setter body. For an instance field the stack is built as this, value
     * before PUTFIELD. For a static field slot 0 is read as the value, because the JVM puts the
     * first parameter of a static method in slot 0, and PUTSTATIC takes it from there.
     */
    private static void emitDefaultSetter(
        Emitter emitter,
        FieldInfo fieldInfo,
        Loc loc
    ) {
        // For a final field the field's current value is pushed and handed to
        // SystemMethods.checkFinal before any store is written.
        if (fieldInfo.getModifiers().has(ModifierTypeInfos.FINAL)) {
            if (fieldInfo.getModifiers().has(ModifierTypeInfos.STATIC)) {
                emitter.emitField(Loc._SyntheticLoc(), GETSTATIC, fieldInfo);
            } else {
                // GETFIELD needs the owning object on the stack, so `this` from slot 0 is pushed
                // first.
                emitter.emitVar(Loc._SyntheticLoc(), ALOAD, 0);
                emitter.emitField(Loc._SyntheticLoc(), GETFIELD, fieldInfo);
            }
            emitter.emit(Loc._SyntheticLoc(), SystemMethods.checkFinal());
        }

        emitter.emitVar(loc, ALOAD, 0);
        if (!fieldInfo.getModifiers().has(ModifierTypeInfos.STATIC)) {
            emitter.emitVar(loc, ALOAD, 1);
            emitter.emitField(loc, PUTFIELD, fieldInfo);
        } else {
            emitter.emitField(loc, PUTSTATIC, fieldInfo);
        }
        // The setter is void, so a plain RETURN ends it with an empty stack.
        emitter.emit(loc, RETURN);
    }

    /**
     * Trigger variant: the field is always reached with PUTFIELD on the object from
     * TriggerMethods.getTriggerInstance, since Field.emit strips STATIC from trigger fields and so
     * declares them as instance fields.
     */
    private static void emitDefaultTriggerSetter(
        Emitter emitter,
        FieldInfo fieldInfo,
        Loc loc
    ) {
        if (fieldInfo.getModifiers().has(ModifierTypeInfos.FINAL)) {
            // The final check mirrors emitDefaultSetter: fetch the current value through the
            // trigger instance and pass it to checkFinal.
            emitter.emit(Loc._SyntheticLoc(), TriggerMethods.getTriggerInstance());
            emitter.emitField(Loc._SyntheticLoc(), GETFIELD, fieldInfo);
            emitter.emit(Loc._SyntheticLoc(), SystemMethods.checkFinal());
        }

        // Stack order for PUTFIELD: trigger instance first, then the new value from slot 1.
        emitter.emit(Loc._SyntheticLoc(), TriggerMethods.getTriggerInstance());
        emitter.emitVar(loc, ALOAD, 1);
        emitter.emitField(loc, PUTFIELD, fieldInfo);
        emitter.emit(loc, RETURN);
    }

    /**
     * Builds the default getter body, which loads and returns the property's backing field.
     */
    private static Statement defaultGetter(final PropertyDecl body, final boolean isTrigger) {
        final Loc loc = body.name.loc;
        // Default getter body, parallel to defaultSetter except that it checks a load instead of a
        // store and emits a field read.
        return new Statement() {

            public FieldInfo fieldInfo;

            @Override
            public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
            }

            @Override
            public void validate(SymbolResolver symbols, ValidationScope scope) {
                setReturnable(true);

                // Look up the backing field of the property
                Variable variable = symbols.lookupVariableInfo(
                    IdentifierContext.OBJECT,
                    symbols.types().currentType(),
                    body.name
                );
                if (variable == null) {
                    scope.markInvalid(
                        this,
                        I18nSupport.getLabel(
                            "variable.does.not.exist",
                            body.name.value
                        )
                    );
                    return;
                }

                // The load-checking visitor judges whether the field may be read from inside an
                // accessor.
                VariableValidateLoadVisitor vv = VariableValidateLoadVisitor.createForAccessor(
                    symbols,
                    scope,
                    this
                );
                variable.accept(vv, new VariableVisitor.Context());

                fieldInfo = (FieldInfo)variable;
            }

            @Override
            public void emit(Emitter emitter) {
                if (isTrigger) {
                    emitDefaultTriggerGetter(
                        emitter,
                        fieldInfo,
                        loc
                    );
                } else {
                    emitDefaultGetter(
                        emitter,
                        fieldInfo,
                        loc
                    );
                }
            }

            @Override
            public Loc getLoc() {
                return loc;
            }
        };
    }

    /**
     * Reads the field from the trigger instance, as the trigger setter writes it, and returns it
     * as an object reference.
     */
    private static void emitDefaultTriggerGetter(Emitter emitter, FieldInfo fieldInfo, Loc loc) {
        emitter.emit(Loc._SyntheticLoc(), TriggerMethods.getTriggerInstance());
        emitter.emitField(loc, GETFIELD, fieldInfo);
        emitter.emit(loc, ARETURN);
    }

    /**
     * Static fields are read with GETSTATIC and need no receiver; instance fields first push
     * `this` from slot 0, then GETFIELD, and either way ARETURN returns the value.
     */
    private static void emitDefaultGetter(Emitter emitter, FieldInfo fieldInfo, Loc loc) {
        if (fieldInfo.getModifiers().has(ModifierTypeInfos.STATIC)) {
            emitter.emitField(loc, GETSTATIC, fieldInfo);
        } else {
            emitter.emitVar(loc, ALOAD, 0);
            emitter.emitField(loc, GETFIELD, fieldInfo);
        }
        emitter.emit(loc, ARETURN);
    }
}
