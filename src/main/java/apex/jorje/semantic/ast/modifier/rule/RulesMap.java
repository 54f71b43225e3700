/*
 * Builds and serves a table that says, for each modifier or annotation, which checks apply when it
 * is written on a declaration. The only entry point is get. Its first call fills a static
 * immutable map from RuleFactory calls, and later calls read that same map. Each value is a Rules
 * object whose builder records its own modifier, a group passed to addHardRules, a group passed to
 * addRules and, for some keys, a context rule. A modifier without an entry is answered with
 * Rules.EMPTY, so get never hands back null.
 */
package apex.jorje.semantic.ast.modifier.rule;

import static apex.jorje.semantic.ast.modifier.rule.Element.CLASS;
import static apex.jorje.semantic.ast.modifier.rule.Element.CONSTRUCTOR;
import static apex.jorje.semantic.ast.modifier.rule.Element.ENUM;
import static apex.jorje.semantic.ast.modifier.rule.Element.FIELD;
import static apex.jorje.semantic.ast.modifier.rule.Element.INTERFACE;
import static apex.jorje.semantic.ast.modifier.rule.Element.LOCAL;
import static apex.jorje.semantic.ast.modifier.rule.Element.METHOD;
import static apex.jorje.semantic.ast.modifier.rule.Element.PARAMETER;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.allowedElements;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.definingType;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.definingTypeCondition;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.disallowedModifiers;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.elementSpecific;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.enclosingType;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.enclosingUnitTypeSpecific;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.equivalentModifier;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.internalVisible;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.noNewProtectedMethod;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.redundantModifier;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.requiredAnyModifier;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.requiredDefiningType;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.requiredModifiers;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.requiredTopLevel;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.unitTypeSpecific;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.versioned;
import static apex.jorje.semantic.ast.modifier.rule.RuleFactory.versioning;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfo.ABSTRACT;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfo.FINAL;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfo.GLOBAL;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfo.OVERRIDE;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfo.PROTECTED;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfo.PUBLIC;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfo.STATIC;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfo.TEST_METHOD;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfo.TRANSIENT;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfo.VIRTUAL;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfo.WEB_SERVICE;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfo.WITHOUT_SHARING;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfo.WITH_SHARING;
import static apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo.AURA_ENABLED;
import static apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo.DEPRECATED;
import static apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo.FUTURE;
import static apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo.HTTP_DELETE;
import static apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo.HTTP_GET;
import static apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo.HTTP_PATCH;
import static apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo.HTTP_POST;
import static apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo.HTTP_PUT;
import static apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo.IS_TEST;
import static apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo.READ_ONLY;
import static apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo.REMOTE_ACTION;
import static apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo.REST_RESOURCE;
import static apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo.SFDC_ONLY;
import static apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo.USE_CONNECT_DESERIALIZER;
import static apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo.USE_CONNECT_SERIALIZER;
import static apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo.VISIBLE_API_VERSION;

import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * Has no instance state, so callers use only the static get. Several entries mirror each other and
 * must be edited together. WITH_SHARING and WITHOUT_SHARING each disallow the other. The five HTTP
 * entries have identical rule groups and differ only in their key and in the argument given to
 * HttpRequestContextRule.
 */
public class RulesMap {

    /**
     * Stays null until the first call to get, then holds the 27-entry immutable map for the rest
     * of the run. It is not final because get assigns it lazily instead of a static initializer.
     * Once built, the map cannot be changed, so adding or altering a rule means editing the
     * builder chain in get.
     */
    private static Map<ModifierOrAnnotationTypeInfo, Rules> RULES;

    /**
     * Returns the rule set registered for the given modifier or annotation, building the table
     * first if needed. The result is never null: a key with an entry yields that entry's Rules,
     * and any other key yields Rules.EMPTY. For example, PUBLIC and DEPRECATED appear only as
     * arguments inside other entries and have no entry of their own, so get(PUBLIC) yields
     * Rules.EMPTY.
     */
    public static Rules get(ModifierOrAnnotationTypeInfo modifier) {
        // The null test confines construction to the first lookup. After that, every call returns
        // the same map, so each Rules instance, including each HttpRequestContextRule created in
        // the chain below, is built once and shared.
        if (RULES == null) {
            // Each put pairs a key with a Rules whose setModifier receives that same key, and the
            // two must stay in step because the Rules carries its own modifier.
            // ImmutableMap.Builder.build throws IllegalArgumentException on a repeated key, so a
            // second put for an existing constant would make the first lookup fail. Factory rules
            // nest: the first argument of elementSpecific, unitTypeSpecific, definingType,
            // definingTypeCondition, enclosingUnitTypeSpecific and versioned is itself a rule, and
            // the remaining arguments narrow where it applies. For example, ABSTRACT wraps
            // requiredModifiers(GLOBAL) in versioned with V156 to MAX, then in
            // definingTypeCondition keyed on GLOBAL.
            RULES =
                    ImmutableMap.<ModifierOrAnnotationTypeInfo, Rules>builder()
                            .put(
                                    STATIC,
                                    Rules.builder()
                                            .setModifier(STATIC)
                                            .addHardRules(
                                                    allowedElements(FIELD, METHOD),
                                                    unitTypeSpecific(
                                                            requiredTopLevel(), UnitType.CLASS))
                                            .addRules(
                                                    disallowedModifiers(
                                                            ABSTRACT, VIRTUAL, OVERRIDE))
                                            .build())
                            .put(
                                    OVERRIDE,
                                    Rules.builder()
                                            .setModifier(OVERRIDE)
                                            .addHardRules(allowedElements(METHOD))
                                            .build())
                            .put(
                                    AURA_ENABLED,
                                    Rules.builder()
                                            .setModifier(AURA_ENABLED)
                                            .addHardRules(allowedElements(METHOD, FIELD))
                                            .addRules(
                                                    requiredAnyModifier(GLOBAL, PUBLIC),
                                                    elementSpecific(
                                                            disallowedModifiers(STATIC), FIELD))
                                            .setContextRule(AuraEnabledContextRule.INSTANCE)
                                            .build())
                            .put(
                                    USE_CONNECT_DESERIALIZER,
                                    Rules.builder()
                                            .setModifier(USE_CONNECT_DESERIALIZER)
                                            .addHardRules(internalVisible(), allowedElements(CLASS))
                                            .build())
                            .put(
                                    USE_CONNECT_SERIALIZER,
                                    Rules.builder()
                                            .setModifier(USE_CONNECT_SERIALIZER)
                                            .addHardRules(internalVisible(), allowedElements(CLASS))
                                            .build())
                            .put(
                                    VISIBLE_API_VERSION,
                                    Rules.builder()
                                            .setModifier(VISIBLE_API_VERSION)
                                            .addHardRules(
                                                    internalVisible(),
                                                    allowedElements(FIELD, METHOD, CONSTRUCTOR))
                                            .build())
                            .put(
                                    WITH_SHARING,
                                    Rules.builder()
                                            .setModifier(WITH_SHARING)
                                            .addHardRules(allowedElements(CLASS))
                                            .addRules(disallowedModifiers(WITHOUT_SHARING))
                                            .build())
                            .put(
                                    WITHOUT_SHARING,
                                    Rules.builder()
                                            .setModifier(WITHOUT_SHARING)
                                            .addHardRules(allowedElements(CLASS))
                                            .addRules(disallowedModifiers(WITH_SHARING))
                                            .build())
                            .put(
                                    HTTP_DELETE,
                                    Rules.builder()
                                            .setModifier(HTTP_DELETE)
                                            .addHardRules(allowedElements(METHOD))
                                            .addRules(
                                                    disallowedModifiers(TEST_METHOD, IS_TEST, FUTURE),
                                                    requiredModifiers(GLOBAL, STATIC),
                                                    definingType(
                                                            requiredModifiers(REST_RESOURCE)))
                                            .setContextRule(
                                                    new HttpRequestContextRule(HTTP_DELETE))
                                            .build())
                            .put(
                                    HTTP_GET,
                                    Rules.builder()
                                            .setModifier(HTTP_GET)
                                            .addHardRules(allowedElements(METHOD))
                                            .addRules(
                                                    disallowedModifiers(TEST_METHOD, IS_TEST, FUTURE),
                                                    requiredModifiers(GLOBAL, STATIC),
                                                    definingType(
                                                            requiredModifiers(REST_RESOURCE)))
                                            .setContextRule(new HttpRequestContextRule(HTTP_GET))
                                            .build())
                            .put(
                                    HTTP_PATCH,
                                    Rules.builder()
                                            .setModifier(HTTP_PATCH)
                                            .addHardRules(allowedElements(METHOD))
                                            .addRules(
                                                    disallowedModifiers(TEST_METHOD, IS_TEST, FUTURE),
                                                    requiredModifiers(GLOBAL, STATIC),
                                                    definingType(
                                                            requiredModifiers(REST_RESOURCE)))
                                            .setContextRule(new HttpRequestContextRule(HTTP_PATCH))
                                            .build())
                            .put(
                                    HTTP_POST,
                                    Rules.builder()
                                            .setModifier(HTTP_POST)
                                            .addHardRules(allowedElements(METHOD))
                                            .addRules(
                                                    disallowedModifiers(TEST_METHOD, IS_TEST, FUTURE),
                                                    requiredModifiers(GLOBAL, STATIC),
                                                    definingType(
                                                            requiredModifiers(REST_RESOURCE)))
                                            .setContextRule(new HttpRequestContextRule(HTTP_POST))
                                            .build())
                            .put(
                                    HTTP_PUT,
                                    Rules.builder()
                                            .setModifier(HTTP_PUT)
                                            .addHardRules(allowedElements(METHOD))
                                            .addRules(
                                                    disallowedModifiers(TEST_METHOD, IS_TEST, FUTURE),
                                                    requiredModifiers(GLOBAL, STATIC),
                                                    definingType(
                                                            requiredModifiers(REST_RESOURCE)))
                                            .setContextRule(new HttpRequestContextRule(HTTP_PUT))
                                            .build())
                            .put(
                                    WEB_SERVICE,
                                    Rules.builder()
                                            .setModifier(WEB_SERVICE)
                                            .addHardRules(allowedElements(FIELD, METHOD))
                                            .addRules(
                                                    elementSpecific(
                                                            requiredModifiers(STATIC), METHOD),
                                                    disallowedModifiers(DEPRECATED),
                                                    definingType(requiredModifiers(GLOBAL)),
                                                    definingType(disallowedModifiers(DEPRECATED)))
                                            .setContextRule(WebServiceContextRule.INSTANCE)
                                            .build())
                            .put(
                                    VIRTUAL,
                                    Rules.builder()
                                            .setModifier(VIRTUAL)
                                            .addHardRules(
                                                    allowedElements(METHOD, CLASS, INTERFACE),
                                                    requiredDefiningType(
                                                            UnitType.CLASS, UnitType.INTERFACE))
                                            .addRules(
                                                    disallowedModifiers(STATIC),
                                                    elementSpecific(
                                                            enclosingUnitTypeSpecific(
                                                                    redundantModifier(VIRTUAL),
                                                                    UnitType.ANONYMOUS),
                                                            CLASS))
                                            .build())
                            .put(
                                    GLOBAL,
                                    Rules.builder()
                                            .setModifier(GLOBAL)
                                            .addHardRules(
                                                    allowedElements(
                                                            METHOD,
                                                            CLASS,
                                                            FIELD,
                                                            CONSTRUCTOR,
                                                            ENUM,
                                                            INTERFACE))
                                            .addRules(
                                                    definingType(requiredModifiers(GLOBAL)),
                                                    elementSpecific(
                                                            definingTypeCondition(
                                                                    disallowedModifiers(GLOBAL),
                                                                    SFDC_ONLY),
                                                            FIELD),
                                                    enclosingType(requiredModifiers(GLOBAL)))
                                            .setContextRule(GlobalContextRule.INSTANCE)
                                            .build())
                            .put(
                                    PROTECTED,
                                    Rules.builder()
                                            .setModifier(PROTECTED)
                                            .addHardRules(
                                                    allowedElements(METHOD, FIELD, CONSTRUCTOR),
                                                    requiredDefiningType(UnitType.CLASS))
                                            .addRules(
                                                    disallowedModifiers(STATIC),
                                                    elementSpecific(
                                                            noNewProtectedMethod(),
                                                            METHOD,
                                                            CONSTRUCTOR))
                                            .build())
                            .put(
                                    FINAL,
                                    Rules.builder()
                                            .setModifier(FINAL)
                                            .addHardRules(
                                                    allowedElements(
                                                            METHOD, PARAMETER, FIELD, LOCAL, CLASS))
                                            .addRules(
                                                    elementSpecific(
                                                            redundantModifier(FINAL), METHOD, CLASS))
                                            .build())
                            .put(
                                    TRANSIENT,
                                    Rules.builder()
                                            .setModifier(TRANSIENT)
                                            .addHardRules(allowedElements(FIELD))
                                            .build())
                            .put(
                                    ABSTRACT,
                                    Rules.builder()
                                            .setModifier(ABSTRACT)
                                            .addHardRules(allowedElements(CLASS, METHOD))
                                            .addRules(
                                                    equivalentModifier(VIRTUAL),
                                                    elementSpecific(
                                                            disallowedModifiers(DEPRECATED), METHOD),
                                                    definingTypeCondition(
                                                            versioned(
                                                                    requiredModifiers(GLOBAL),
                                                                    Version.V156,
                                                                    Version.MAX),
                                                            GLOBAL),
                                                    unitTypeSpecific(
                                                            definingType(requiredModifiers(ABSTRACT)),
                                                            UnitType.CLASS))
                                            .build())
                            .put(
                                    REMOTE_ACTION,
                                    Rules.builder()
                                            .setModifier(REMOTE_ACTION)
                                            .addHardRules(allowedElements(METHOD))
                                            .addRules(
                                                    requiredModifiers(STATIC),
                                                    requiredAnyModifier(PUBLIC, GLOBAL),
                                                    versioning(Version.V170, Version.MAX))
                                            .setContextRule(RemoteActionContextRule.INSTANCE)
                                            .build())
                            .put(
                                    TEST_METHOD,
                                    Rules.builder()
                                            .setModifier(TEST_METHOD)
                                            .addHardRules(allowedElements(METHOD), requiredTopLevel())
                                            .addRules(
                                                    requiredModifiers(STATIC),
                                                    equivalentModifier(IS_TEST),
                                                    versioned(
                                                            definingType(
                                                                    requiredModifiers(IS_TEST)),
                                                            Version.V184,
                                                            Version.MAX))
                                            .setContextRule(TestContextRule.INSTANCE)
                                            .build())
                            .put(
                                    IS_TEST,
                                    Rules.builder()
                                            .setModifier(IS_TEST)
                                            .addHardRules(
                                                    allowedElements(CLASS, METHOD), requiredTopLevel())
                                            .addRules(disallowedModifiers(VIRTUAL, ABSTRACT))
                                            .build())
                            .put(
                                    FUTURE,
                                    Rules.builder()
                                            .setModifier(FUTURE)
                                            .addHardRules(allowedElements(METHOD))
                                            .addRules(
                                                    requiredModifiers(STATIC),
                                                    disallowedModifiers(TEST_METHOD, IS_TEST))
                                            .setContextRule(FutureContextRule.INSTANCE)
                                            .build())
                            .put(
                                    READ_ONLY,
                                    Rules.builder()
                                            .setModifier(READ_ONLY)
                                            .addHardRules(allowedElements(METHOD))
                                            .build())
                            .put(
                                    REST_RESOURCE,
                                    Rules.builder()
                                            .setModifier(REST_RESOURCE)
                                            .addHardRules(allowedElements(CLASS, ENUM, INTERFACE))
                                            .addRules(requiredModifiers(GLOBAL))
                                            .build())
                            .put(
                                    SFDC_ONLY,
                                    Rules.builder()
                                            .setModifier(SFDC_ONLY)
                                            .addHardRules(
                                                    allowedElements(
                                                            CLASS,
                                                            METHOD,
                                                            FIELD,
                                                            CONSTRUCTOR,
                                                            INTERFACE,
                                                            ENUM))
                                            .build())
                            .build();
        }

        // The containsKey guard makes a key without an entry fall back to Rules.EMPTY instead of
        // null. Guava's ImmutableMap answers containsKey(null) with false, so a null modifier also
        // receives Rules.EMPTY.
        return RULES.containsKey(modifier) ? RULES.get(modifier) : Rules.EMPTY;
    }
}
