/*
 * Defines each standard annotation as a constant carrying its Apex name, its optional typed
 * properties and a supplier of the Rules that check its use. Each Rules value points back to its
 * own constant through setModifier and limits the allowed elements through hard rules. It may add
 * modifier requirements and may attach a context rule object. The five Http* annotations share one
 * rule set from httpRequestRules, which in turn names REST_RESOURCE, IS_TEST and FUTURE.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.rule.AuraEnabledContextRule;
import apex.jorje.semantic.ast.modifier.rule.Element;
import apex.jorje.semantic.ast.modifier.rule.FutureContextRule;
import apex.jorje.semantic.ast.modifier.rule.HttpRequestContextRule;
import apex.jorje.semantic.ast.modifier.rule.InvocableContextRule;
import apex.jorje.semantic.ast.modifier.rule.RemoteActionContextRule;
import apex.jorje.semantic.ast.modifier.rule.Rules;
import apex.jorje.semantic.ast.modifier.rule.SfdcOnlyContextRule;
import apex.jorje.semantic.ast.modifier.rule.TestContextRule;
import apex.jorje.semantic.ast.modifier.rule.TestSetupContextRule;
import apex.jorje.services.Version;

import com.google.common.base.Supplier;

import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.allowedElements;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.definingType;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.disallowedModifiers;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.elementSpecific;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.internalVisible;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.minVersion;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.requiredAnyModifier;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.requiredModifiers;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.requiredTopLevel;
import static apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo.builder;

/**
 * The standard annotations. TypeInfoTables registers every constant here by Apex name, ignoring
 * case. As in ModifierTypeInfos, each rule set is built inside a supplier because it names
 * constants of this interface or of ModifierTypeInfos that may not be initialized yet.
 */
public interface AnnotationTypeInfos {
    /**
     * AuraEnabled may mark methods, fields and properties, and has one boolean property,
     * cacheable.
     */
    StandardAnnotationTypeInfo AURA_ENABLED = builder()
            .setApexName("AuraEnabled")
            .setProperties(AnnotationProperty.builder().setName("cacheable").setType(AnnotationProperty.Type.BOOLEAN).build())
            .setRules(new Supplier<Rules>() {
                @Override
                public Rules get() {
                    // Every call of this get builds a fresh Rules value. elementSpecific applies
                    // the static ban only to fields and properties, so a static method passes,
                    // while the global-or-public rule covers all three element kinds.
                    return Rules.builder()
                            .setModifier(AURA_ENABLED)
                            .addHardRules(allowedElements(Element.METHOD, Element.FIELD, Element.PROPERTY))
                            .addRules(requiredAnyModifier(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.PUBLIC),
                                    elementSpecific(disallowedModifiers(ModifierTypeInfos.STATIC), Element.FIELD, Element.PROPERTY))
                            .setContextRule(AuraEnabledContextRule.INSTANCE)
                            .build();
                }
            })
            .build();

    /**
     * Deprecated has no properties and no context rule; its only check is the element list.
     */
    StandardAnnotationTypeInfo DEPRECATED = builder()
            .setApexName("Deprecated")
            .setRules(new Supplier<Rules>() {
                @Override
                public Rules get() {
                    // Seven element kinds are allowed here, the same set that SfdcOnly and
                    // TestVisible accept.
                    return Rules.builder()
                            .setModifier(DEPRECATED)
                            .addHardRules(allowedElements(Element.METHOD, Element.CLASS, Element.FIELD, Element.PROPERTY,
                                    Element.CONSTRUCTOR, Element.ENUM, Element.INTERFACE))
                            .build();
                }
            })
            .build();

    /**
     * Future takes a boolean callout property and applies only to methods.
     */
    StandardAnnotationTypeInfo FUTURE = builder()
            .setApexName("Future")
            .setProperties(AnnotationProperty.builder().setName("callout").setType(AnnotationProperty.Type.BOOLEAN).build())
            .setRules(new Supplier<Rules>() {
                @Override
                public Rules get() {
                    // The static modifier is required. disallowedModifiers takes both the
                    // testMethod modifier and the IsTest annotation, so a test method cannot be
                    // future in either form.
                    return Rules.builder()
                            .setModifier(FUTURE)
                            .addHardRules(allowedElements(Element.METHOD))
                            .addRules(requiredModifiers(ModifierTypeInfos.STATIC),
                                    disallowedModifiers(ModifierTypeInfos.TEST_METHOD, IS_TEST))
                            .setContextRule(FutureContextRule.INSTANCE)
                            .build();
                }
            })
            .build();

    /**
     * Each Http* constant passes itself to httpRequestRules, so the shared rules and the
     * HttpRequestContextRule built there are bound to that annotation.
     */
    StandardAnnotationTypeInfo HTTP_DELETE = builder()
            .setApexName("HttpDelete")
            .setRules(new Supplier<Rules>() {
                @Override
                public Rules get() {
                    return httpRequestRules(HTTP_DELETE);
                }
            })
            .build();

    /**
     * Same shared rules as HTTP_DELETE, bound to HttpGet.
     */
    StandardAnnotationTypeInfo HTTP_GET = builder()
            .setApexName("HttpGet")
            .setRules(new Supplier<Rules>() {
                @Override
                public Rules get() {
                    return httpRequestRules(HTTP_GET);
                }
            })
            .build();

    /**
     * Same shared rules as HTTP_DELETE, bound to HttpPatch.
     */
    StandardAnnotationTypeInfo HTTP_PATCH = builder()
            .setApexName("HttpPatch")
            .setRules(new Supplier<Rules>() {
                @Override
                public Rules get() {
                    return httpRequestRules(HTTP_PATCH);
                }
            })
            .build();

    /**
     * Same shared rules as HTTP_DELETE, bound to HttpPost.
     */
    StandardAnnotationTypeInfo HTTP_POST = builder()
            .setApexName("HttpPost")
            .setRules(new Supplier<Rules>() {
                @Override
                public Rules get() {
                    return httpRequestRules(HTTP_POST);
                }
            })
            .build();

    /**
     * Same shared rules as HTTP_DELETE, bound to HttpPut.
     */
    StandardAnnotationTypeInfo HTTP_PUT = builder()
            .setApexName("HttpPut")
            .setRules(new Supplier<Rules>() {
                @Override
                public Rules get() {
                    return httpRequestRules(HTTP_PUT);
                }
            })
            .build();

    /**
     * InvocableContextRule checks the rest: a class as defining type, no other annotation, at most
     * one list parameter and one such method per class.
     */
    StandardAnnotationTypeInfo INVOCABLE_METHOD = builder()
            .setApexName("InvocableMethod")
            .setProperties(
                    AnnotationProperty.builder().setName("label").build(),
                    AnnotationProperty.builder().setName("description").build())
            .setRules(new Supplier<Rules>() {
                @Override
                public Rules get() {
                    // InvocableMethod requires static together with global or public. Its label
                    // and description properties are given no explicit type here.
                    return Rules.builder()
                            .setModifier(INVOCABLE_METHOD)
                            .addHardRules(allowedElements(Element.METHOD))
                            .addRules(requiredModifiers(ModifierTypeInfos.STATIC),
                                    requiredAnyModifier(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.PUBLIC))
                            .setContextRule(InvocableContextRule.INSTANCE)
                            .build();
                }
            })
            .build();

    /**
     * InvocableVariable is limited to fields and properties and has label, description and a
     * boolean required property.
     */
    StandardAnnotationTypeInfo INVOCABLE_VARIABLE = builder()
            .setApexName("InvocableVariable")
            .setProperties(
                    AnnotationProperty.builder().setName("label").build(),
                    AnnotationProperty.builder().setName("description").build(),
                    AnnotationProperty.builder().setName("required").setType(AnnotationProperty.Type.BOOLEAN).build())
            .setRules(new Supplier<Rules>() {
                @Override
                public Rules get() {
                    // The same InvocableContextRule instance is the context rule of both
                    // InvocableMethod and InvocableVariable.
                    return Rules.builder()
                            .setModifier(INVOCABLE_VARIABLE)
                            .addHardRules(allowedElements(Element.FIELD, Element.PROPERTY))
                            .setContextRule(InvocableContextRule.INSTANCE)
                            .build();
                }
            })
            .build();

    /**
     * Emitted under the byte code name of the testMethod modifier, and always with seeAllData and
     * onInstall, so that both forms carry the same keys.
     */
    StandardAnnotationTypeInfo IS_TEST = builder()
            .setApexName("IsTest")
            .setByteCodeName("testMethod")
            .setProperties(
                    AnnotationProperty.builder().setName("seeAllData").setType(AnnotationProperty.Type.BOOLEAN).defaultValue(false).build(),
                    AnnotationProperty.builder().setName("onInstall").setType(AnnotationProperty.Type.BOOLEAN).defaultValue(false).build())
            .setRules(new Supplier<Rules>() {
                @Override
                public Rules get() {
                    // IsTest may mark classes and methods, with requiredTopLevel as a further hard
                    // rule. It cannot be combined with virtual or abstract.
                    return Rules.builder()
                            .setModifier(IS_TEST)
                            .addHardRules(allowedElements(Element.CLASS, Element.METHOD), requiredTopLevel())
                            .addRules(disallowedModifiers(ModifierTypeInfos.VIRTUAL, ModifierTypeInfos.ABSTRACT))
                            .setContextRule(TestContextRule.INSTANCE)
                            .build();
                }
            })
            .build();

    /**
     * ReadOnly only limits its target to methods; no modifier rule or context rule applies.
     */
    StandardAnnotationTypeInfo READ_ONLY = builder()
            .setApexName("ReadOnly")
            .setRules(new Supplier<Rules>() {
                @Override
                public Rules get() {
                    return Rules.builder()
                            .setModifier(READ_ONLY)
                            .addHardRules(allowedElements(Element.METHOD))
                            .build();
                }
            })
            .build();

    StandardAnnotationTypeInfo REMOTE_ACTION = builder()
            .setApexName("RemoteAction")
            .setRules(new Supplier<Rules>() {
                @Override
                public Rules get() {
                    // RemoteAction needs static, one of public or global, and through minVersion a
                    // version of at least Version.V170.
                    return Rules.builder()
                            .setModifier(REMOTE_ACTION)
                            .addHardRules(allowedElements(Element.METHOD))
                            .addRules(requiredModifiers(ModifierTypeInfos.STATIC),
                                    requiredAnyModifier(ModifierTypeInfos.PUBLIC, ModifierTypeInfos.GLOBAL),
                                    minVersion(Version.V170))
                            .setContextRule(RemoteActionContextRule.INSTANCE)
                            .build();
                }
            })
            .build();

    /**
     * RestResource has one property, urlMapping, marked required. The Http* rules check that the
     * defining type carries this annotation.
     */
    StandardAnnotationTypeInfo REST_RESOURCE = builder()
            .setApexName("RestResource")
            .setProperties(AnnotationProperty.builder().setName("urlMapping").setRequired().build())
            .setRules(new Supplier<Rules>() {
                @Override
                public Rules get() {
                    // Only global classes, enums and interfaces may carry it. Unlike the Http*
                    // method annotations, no context rule is set.
                    return Rules.builder()
                            .setModifier(REST_RESOURCE)
                            .addHardRules(allowedElements(Element.CLASS, Element.ENUM, Element.INTERFACE))
                            .addRules(requiredModifiers(ModifierTypeInfos.GLOBAL))
                            .build();
                }
            })
            .build();

    /**
     * Without a value the annotation counts as set; @SfdcOnly(value=false) switches it off.
     */
    StandardAnnotationTypeInfo SFDC_ONLY = builder()
            .setApexName("SfdcOnly")
            .setProperties(AnnotationProperty.builder().setName("value").setType(AnnotationProperty.Type.BOOLEAN).build())
            .setRules(new Supplier<Rules>() {
                @Override
                public Rules get() {
                    // Accepts the same seven element kinds as Deprecated but adds
                    // SfdcOnlyContextRule.
                    return Rules.builder()
                            .setModifier(SFDC_ONLY)
                            .addHardRules(allowedElements(Element.CLASS, Element.METHOD, Element.FIELD, Element.PROPERTY,
                                    Element.CONSTRUCTOR, Element.INTERFACE, Element.ENUM))
                            .setContextRule(SfdcOnlyContextRule.INSTANCE)
                            .build();
                }
            })
            .build();

    StandardAnnotationTypeInfo TEST_SETUP = builder()
            .setApexName("TestSetup")
            .setRules(new Supplier<Rules>() {
                @Override
                public Rules get() {
                    // TestSetup is limited to methods, with the remaining checks in
                    // TestSetupContextRule.
                    return Rules.builder()
                            .setModifier(TEST_SETUP)
                            .addHardRules(allowedElements(Element.METHOD))
                            .setContextRule(TestSetupContextRule.INSTANCE)
                            .build();
                }
            })
            .build();

    StandardAnnotationTypeInfo TEST_VISIBLE = builder()
            .setApexName("TestVisible")
            .setRules(new Supplier<Rules>() {
                @Override
                public Rules get() {
                    // TestVisible allows the same seven element kinds as Deprecated, with no
                    // modifier rules and no context rule.
                    return Rules.builder()
                            .setModifier(TEST_VISIBLE)
                            .addHardRules(allowedElements(Element.METHOD, Element.FIELD, Element.PROPERTY,
                                    Element.CONSTRUCTOR, Element.CLASS, Element.ENUM, Element.INTERFACE))
                            .build();
                }
            })
            .build();

    StandardAnnotationTypeInfo USE_CONNECT_DESERIALIZER = builder()
            .setApexName("UseConnectDeserializer")
            .setRules(new Supplier<Rules>() {
                @Override
                public Rules get() {
                    // internalVisible is added as a hard rule together with the class-only element
                    // list.
                    return Rules.builder()
                            .setModifier(USE_CONNECT_DESERIALIZER)
                            .addHardRules(internalVisible(), allowedElements(Element.CLASS))
                            .build();
                }
            })
            .build();

    /**
     * Mirrors USE_CONNECT_DESERIALIZER: internal visibility and classes only.
     */
    StandardAnnotationTypeInfo USE_CONNECT_SERIALIZER = builder()
            .setApexName("UseConnectSerializer")
            .setRules(new Supplier<Rules>() {
                @Override
                public Rules get() {
                    return Rules.builder()
                            .setModifier(USE_CONNECT_SERIALIZER)
                            .addHardRules(internalVisible(), allowedElements(Element.CLASS))
                            .build();
                }
            })
            .build();

    /**
     * Members outside [minApiVersion, maxApiVersion] are not visible to code of other versions;
     * see VisibleApiVersionUtil.
     */
    StandardAnnotationTypeInfo VISIBLE_API_VERSION = builder()
            .setApexName("VisibleApiVersion")
            .setProperties(
                    AnnotationProperty.builder().setName("minApiVersion").setType(AnnotationProperty.Type.INTEGER).build(),
                    AnnotationProperty.builder().setName("maxApiVersion").setType(AnnotationProperty.Type.INTEGER).build())
            .setRules(new Supplier<Rules>() {
                @Override
                public Rules get() {
                    // Also restricted by internalVisible; it may mark fields, properties, methods
                    // and constructors. Neither integer property is marked required, unlike
                    // urlMapping.
                    return Rules.builder()
                            .setModifier(VISIBLE_API_VERSION)
                            .addHardRules(internalVisible(), allowedElements(Element.FIELD, Element.PROPERTY, Element.METHOD, Element.CONSTRUCTOR))
                            .build();
                }
            })
            .build();

    /**
     * The shared rules of the Http* annotations: global static methods of a RestResource class,
     * not tests and not future.
     */
    static Rules httpRequestRules(StandardAnnotationTypeInfo annotation) {
        // definingType wraps requiredModifiers so that REST_RESOURCE is required on the enclosing
        // type rather than on the method itself. The disallowed list also excludes Future. A new
        // HttpRequestContextRule is built for each annotation, unlike the shared INSTANCE rules of
        // the other constants.
        return Rules.builder()
                .setModifier(annotation)
                .addHardRules(allowedElements(Element.METHOD))
                .addRules(disallowedModifiers(ModifierTypeInfos.TEST_METHOD, IS_TEST, FUTURE),
                        requiredModifiers(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.STATIC),
                        definingType(requiredModifiers(REST_RESOURCE)))
                .setContextRule(new HttpRequestContextRule(annotation))
                .build();
    }
}
