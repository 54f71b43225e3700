/*
 * Declares each language modifier as a shared ModifierTypeInfo constant, configured through
 * ModifierTypeInfo.builder(). Each constant sets a byte code name and, depending on the modifier,
 * an opcode and byte code visibility. Most constants also attach a Rules supplier listing the
 * elements the modifier may appear on (as hard rules) and the other modifiers or annotations it
 * requires, forbids, duplicates or makes redundant. Rules are built lazily inside anonymous
 * Supplier classes because many of them name constants declared further down, or the constant
 * being defined. Those fields are not yet assigned while the interface initializes, so they are
 * read only when getRules is first called.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.rule.Element;
import apex.jorje.semantic.ast.modifier.rule.GlobalContextRule;
import apex.jorje.semantic.ast.modifier.rule.Rules;
import apex.jorje.semantic.ast.modifier.rule.TestContextRule;
import apex.jorje.semantic.ast.modifier.rule.WebServiceContextRule;
import apex.jorje.services.Version;

import com.google.common.base.Supplier;

import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.allowedElements;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.definingType;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.definingTypeCondition;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.disallowedModifiers;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.elementSpecific;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.enclosingType;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.enclosingUnitTypeSpecific;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.equivalentModifier;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.minVersioned;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.noNewProtectedMethod;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.redundantModifier;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.requiredDefiningType;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.requiredModifiers;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.requiredTopLevel;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.unitTypeSpecific;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfo.builder;

public interface ModifierTypeInfos {
    /**
     * Allowed only on classes, and disallowed together with WITH_SHARING. That field is declared
     * below and is still unassigned while this initializer runs, which is why the Rules sit behind
     * a supplier.
     */
    ModifierTypeInfo WITHOUT_SHARING = builder()
            .setByteCodeName("withoutSharing")
            .setRules(new Supplier<Rules>() {
                @Override
                public Rules get() {
                    return Rules.builder()
                            .setModifier(WITHOUT_SHARING)
                            .addHardRules(allowedElements(Element.CLASS))
                            .addRules(disallowedModifiers(WITH_SHARING))
                            .build();
                }
            })
            .build();

    /**
     * Mirrors WITHOUT_SHARING: it is limited to classes and disallows the opposite sharing
     * modifier.
     */
    ModifierTypeInfo WITH_SHARING = builder()
            .setByteCodeName("withSharing")
            .setRules(new Supplier<Rules>() {
                @Override
                public Rules get() {
                    return Rules.builder()
                            .setModifier(WITH_SHARING)
                            .addHardRules(allowedElements(Element.CLASS))
                            .addRules(disallowedModifiers(WITHOUT_SHARING))
                            .build();
                }
            })
            .build();

    /**
     * Byte code visible and allowed only on methods, with no further rules.
     */
    ModifierTypeInfo OVERRIDE = builder()
            .setByteCodeName("override")
            .setByteCodeVisible(true)
            .setRules(new Supplier<Rules>() {
                @Override
                public Rules get() {
                    return Rules.builder()
                            .setModifier(OVERRIDE)
                            .addHardRules(allowedElements(Element.METHOD))
                            .build();
                }
            })
            .build();

    /**
     * Allowed on methods, classes, fields, properties, constructors, enums and interfaces. It also
     * applies requiredModifiers(GLOBAL) through both definingType and enclosingType, and attaches
     * GlobalContextRule as its context rule.
     */
    ModifierTypeInfo GLOBAL = builder().setByteCodeName("global").setByteCodeVisible(true)
            .setRules(new Supplier<Rules>() {
                @Override
                public Rules get() {
                    return Rules.builder()
                        .setModifier(GLOBAL)
                        .addHardRules(allowedElements(Element.METHOD, Element.CLASS, Element.FIELD, Element.PROPERTY, Element.CONSTRUCTOR, Element.ENUM, Element.INTERFACE))
                        .addRules(definingType(requiredModifiers(GLOBAL)),
                                enclosingType(requiredModifiers(GLOBAL))
                        )
                        .setContextRule(GlobalContextRule.INSTANCE)
                        .build();
                }
            })
            .build();

    /**
     * Takes Rules.EMPTY through the plain Rules overload, because its rules name no other constant
     * and need no deferral. ModifiersMatchBlock adds it to trigger, enum, class and interface
     * units.
     */
    ModifierTypeInfo EXPLICIT_STATEMENT_EXECUTED = builder()
            .setByteCodeName("explicitStatementExecuted")
            .setByteCodeVisible(true)
            .setRules(Rules.EMPTY)
            .build();

    /**
     * PUBLIC and PRIVATE share the same list of allowed elements and differ only in byte code name
     * and opcode.
     */
    ModifierTypeInfo PUBLIC = builder()
        .setByteCodeName("public")
        .setOpcode(1)
        .setRules(new Supplier<Rules>() {
            @Override
            public Rules get() {
                return Rules.builder()
                    .setModifier(PUBLIC)
                    .addHardRules(allowedElements(Element.METHOD, Element.CLASS, Element.FIELD, Element.PROPERTY, Element.CONSTRUCTOR, Element.ENUM, Element.INTERFACE))
                    .build();
            }
        })
        .build();

    ModifierTypeInfo PRIVATE = builder()
        .setByteCodeName("private")
        .setOpcode(2)
        .setRules(new Supplier<Rules>() {
            @Override
            public Rules get() {
                return Rules.builder()
                    .setModifier(PRIVATE)
                    .addHardRules(allowedElements(Element.METHOD, Element.CLASS, Element.FIELD, Element.PROPERTY, Element.CONSTRUCTOR, Element.ENUM, Element.INTERFACE))
                    .build();
            }
        })
        .build();

    /**
     * Passing false repeats the builder default. It is allowed on methods and fields, and
     * requiredDefiningType limits it to class, trigger and anonymous units.
     */
    ModifierTypeInfo HIDDEN = builder()
        .setByteCodeVisible(false)
        .setByteCodeName("hidden")
        .setRules(new Supplier<Rules>() {
            @Override
            public Rules get() {
                return Rules.builder()
                    .setModifier(HIDDEN)
                    .addHardRules(allowedElements(Element.METHOD, Element.FIELD), requiredDefiningType(UnitType.CLASS, UnitType.TRIGGER, UnitType.ANONYMOUS))
                    .build();
            }
        })
        .build();

    /**
     * Limited to methods, fields, properties and constructors in class units. It disallows STATIC
     * and adds noNewProtectedMethod for methods and constructors. STATIC is declared further down,
     * so the lazy supplier is needed here.
     */
    ModifierTypeInfo PROTECTED = builder()
        .setByteCodeName("protected")
        .setOpcode(4)
        .setRules(new Supplier<Rules>() {
            @Override
            public Rules get() {
                return Rules.builder()
                    .setModifier(PROTECTED)
                    .addHardRules(allowedElements(Element.METHOD, Element.FIELD, Element.PROPERTY, Element.CONSTRUCTOR), requiredDefiningType(UnitType.CLASS))
                    .addRules(disallowedModifiers(STATIC),
                            elementSpecific(noNewProtectedMethod(), Element.METHOD, Element.CONSTRUCTOR))
                    .build();
            }
        })
        .build();

    /**
     * Allowed on methods, classes and interfaces defined in class or interface units, and
     * disallows STATIC. On a class whose enclosing unit type is ANONYMOUS, it is checked with
     * redundantModifier(VIRTUAL).
     */
    ModifierTypeInfo VIRTUAL = builder()
        .setByteCodeName("virtual")
        .setByteCodeVisible(true)
        .setRules(new Supplier<Rules>() {
            @Override
            public Rules get() {
                return Rules.builder()
                    .setModifier(VIRTUAL)
                    .addHardRules(allowedElements(Element.METHOD, Element.CLASS, Element.INTERFACE), requiredDefiningType(UnitType.CLASS, UnitType.INTERFACE))
                    .addRules(disallowedModifiers(STATIC),
                            elementSpecific(enclosingUnitTypeSpecific(redundantModifier(VIRTUAL), UnitType.ANONYMOUS), Element.CLASS))
                    .build();
            }
        })
        .build();

    /**
     * Allowed on classes and methods, and declared equivalent to VIRTUAL. On methods it disallows
     * the DEPRECATED annotation. Its GLOBAL requirement is both version-gated by minVersioned and
     * conditioned on GLOBAL through definingTypeCondition. In class units it also requires
     * ABSTRACT on the defining type.
     */
    ModifierTypeInfo ABSTRACT = builder()
        .setByteCodeName("abstract")
        .setOpcode(1024)
        .setRules(new Supplier<Rules>() {
            @Override
            public Rules get() {
                return Rules.builder()
                    .setModifier(ABSTRACT)
                    .addHardRules(allowedElements(Element.CLASS, Element.METHOD))
                    .addRules(equivalentModifier(VIRTUAL),
                            elementSpecific(disallowedModifiers(AnnotationTypeInfos.DEPRECATED), Element.METHOD),
                            definingTypeCondition(minVersioned(requiredModifiers(GLOBAL), Version.V156), GLOBAL),
                            unitTypeSpecific(definingType(requiredModifiers(ABSTRACT)), UnitType.CLASS))
                    .build();
            }
        })
        .build();

    /**
     * Allowed on fields, properties and methods, and requires a top-level position only in class
     * units. It disallows ABSTRACT, VIRTUAL and OVERRIDE, and the first two disallow STATIC in
     * turn.
     */
    ModifierTypeInfo STATIC = builder()
        .setByteCodeName("static")
        .setOpcode(8)
        .setRules(new Supplier<Rules>() {
            @Override
            public Rules get() {
                return Rules.builder()
                    .setModifier(STATIC)
                    .addHardRules(allowedElements(Element.FIELD, Element.PROPERTY, Element.METHOD),
                            unitTypeSpecific(requiredTopLevel(), UnitType.CLASS))
                    .addRules(disallowedModifiers(ABSTRACT, VIRTUAL, OVERRIDE))
                    .build();
            }
        })
        .build();

    /**
     * Limited to top-level methods. It requires STATIC, is equivalent to the IS_TEST annotation
     * and, through minVersioned, requires IS_TEST on the defining type. The constants it reads
     * from AnnotationTypeInfos are also resolved only when getRules runs, and TestContextRule
     * supplies the context check.
     */
    ModifierTypeInfo TEST_METHOD = builder()
        .setByteCodeName("testMethod")
        .setByteCodeVisible(true)
        .setRules(new Supplier<Rules>() {
            @Override
            public Rules get() {
                return Rules.builder()
                    .setModifier(TEST_METHOD)
                    .addHardRules(allowedElements(Element.METHOD), requiredTopLevel())
                    .addRules(requiredModifiers(STATIC),
                            equivalentModifier(AnnotationTypeInfos.IS_TEST),
                            minVersioned(definingType(requiredModifiers(AnnotationTypeInfos.IS_TEST)), Version.V184))
                    .setContextRule(TestContextRule.INSTANCE)
                    .build();
            }
        })
        .build();

    /**
     * Allowed on fields, properties and methods, and requires STATIC on methods only. It rejects
     * the DEPRECATED annotation both on the element and on its defining type, requires GLOBAL on
     * the defining type, and uses WebServiceContextRule.
     */
    ModifierTypeInfo WEB_SERVICE = builder()
        .setByteCodeName("webService")
        .setByteCodeVisible(true)
        .setRules(new Supplier<Rules>() {
            @Override
            public Rules get() {
                return Rules.builder()
                    .setModifier(WEB_SERVICE)
                    .addHardRules(allowedElements(Element.FIELD, Element.PROPERTY, Element.METHOD))
                    .addRules(elementSpecific(requiredModifiers(STATIC), Element.METHOD),
                            disallowedModifiers(AnnotationTypeInfos.DEPRECATED),
                            definingType(requiredModifiers(GLOBAL)),
                            definingType(disallowedModifiers(AnnotationTypeInfos.DEPRECATED)))
                    .setContextRule(WebServiceContextRule.INSTANCE)
                    .build();
            }
        })
        .build();

    /**
     * Allowed on methods, parameters, fields, properties, locals and classes. On methods and
     * classes it is checked with redundantModifier(FINAL).
     */
    ModifierTypeInfo FINAL = builder()
        .setByteCodeName("final")
        .setOpcode(16)
        .setRules(new Supplier<Rules>() {
            @Override
            public Rules get() {
                return Rules.builder()
                    .setModifier(FINAL)
                        .addHardRules(allowedElements(Element.METHOD, Element.PARAMETER, Element.FIELD, Element.PROPERTY, Element.LOCAL, Element.CLASS))
                        .addRules(elementSpecific(redundantModifier(FINAL), Element.METHOD, Element.CLASS))
                    .build();
            }
        })
        .build();

    /**
     * Allowed only on fields and properties.
     */
    ModifierTypeInfo TRANSIENT = builder()
        .setByteCodeName("transient")
        .setOpcode(128)
        .setRules(new Supplier<Rules>() {
            @Override
            public Rules get() {
                return Rules.builder()
                    .setModifier(TRANSIENT)
                    .addHardRules(allowedElements(Element.FIELD, Element.PROPERTY))
                    .build();
            }
        })
        .build();

    /**
     * Allowed only on methods, and carries an opcode but no byte code visibility.
     */
    ModifierTypeInfo BRIDGE = builder()
        .setByteCodeName("bridge")
        .setOpcode(64)
        .setRules(new Supplier<Rules>() {
            @Override
            public Rules get() {
                return Rules.builder()
                    .setModifier(BRIDGE)
                    .addHardRules(allowedElements(Element.METHOD))
                    .build();
            }
        })
        .build();

    /**
     * Its byte code name is "interface" and it is allowed only on interfaces. ModifiersMatchBlock
     * adds it to every interface unit alongside EXPLICIT_STATEMENT_EXECUTED.
     */
    ModifierTypeInfo ACC_INTERFACE = builder()
        .setByteCodeName("interface")
        .setOpcode(512)
        .setRules(new Supplier<Rules>() {
            @Override
            public Rules get() {
                return Rules.builder()
                    .setModifier(ACC_INTERFACE)
                    .addHardRules(allowedElements(Element.INTERFACE))
                    .build();
            }
        })
        .build();
}
