/*
 * Fills static lookup tables once, during class initialization, by reflectively reading the
 * TypeInfo constants declared in TypeInfos, WrapperTypeInfos, AnnotationTypeInfos and
 * ModifierTypeInfos. General types are indexed both by byte code name and by Apex name. Wrappers
 * are keyed by byte code name, annotations by Apex name, and modifiers are gathered into a set.
 * Every map is a CaseInsensitiveMap, so lookups ignore case. A failure to read any field is
 * rethrown unchecked, which makes class initialization fail.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.common.iterable.CaseInsensitiveMap;
import apex.jorje.services.exception.UnhandledException;

import com.google.common.collect.ImmutableSet;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

public class TypeInfoTables {
    /*
     * ---------------------------------------------------------------------------------------
     * Tables
     * ---------------------------------------------------------------------------------------
     */

    public static final Map<String, TypeInfo> TYPES_BY_BYTE_CODE_NAME;

    /**
     * The apexName could be keyword (e.g. String) or a fully qualified name (e.g. test.Foo.Bar).
     */
    public static final Map<String, TypeInfo> TYPES_BY_APEX_NAME;

    /**
     * Annotation types keyed by apexName. These are meta-types that describe annotations and
     * are not types in their own right.
     */
    public static final Map<String, ModifierOrAnnotationTypeInfo> ANNOTATION_TYPES;

    /**
     * These type infos are for modifiers found in Apex source.
     */
    public static final Set<ModifierTypeInfo> MODIFIER_TYPES;

    /**
     * Wrapper types keyed by byte code name.
     */
    public static final Map<String, TypeInfo> WRAPPER_TYPES;

    /*
     * ---------------------------------------------------------------------------------------
     * Initialization
     * ---------------------------------------------------------------------------------------
     */

    static {
        // getFields returns public fields, including inherited ones. Interface constants are
        // implicitly public static, so field.get(null) can read them without an instance.
        Field[] fields = TypeInfos.class.getFields();
        CaseInsensitiveMap.Builder<TypeInfo> byteCodeNameBuilder = CaseInsensitiveMap.builder();
        CaseInsensitiveMap.Builder<TypeInfo> apexNameBuilder = CaseInsensitiveMap.builder();
        for (Field field : fields) {
            // Keeps fields whose declared type is TypeInfo or a subtype of it, such as
            // ScalarTypeInfo or GenericTypeInfo, and skips other constants.
            if (TypeInfo.class.isAssignableFrom(field.getType())) {
                try {
                    TypeInfo type = (TypeInfo) field.get(null);
                    // Keys ignore case, so a lookup of "string" or "STRING" reaches the same
                    // entry.
                    byteCodeNameBuilder.put(type.getByteCodeName(), type);
                    apexNameBuilder.put(type.getApexName(), type);
                } catch (Exception x) {
                    // An unchecked exception thrown from a static initializer reaches callers as
                    // an ExceptionInInitializerError, and the class stays unusable afterwards.
                    throw new UnhandledException("Error in table initialization", x);
                }
            }
        }

        // void's byte code name is "V", so also register it under "void"
        byteCodeNameBuilder.put("void", TypeInfos.VOID);

        // Built only after the extra void key is added, so that alias is part of the finished
        // table.
        TYPES_BY_BYTE_CODE_NAME = byteCodeNameBuilder.build();
        TYPES_BY_APEX_NAME = apexNameBuilder.build();

        // Wrapper types get their own table, keyed only by byte code name and kept apart from the
        // general tables above.
        Field[] wrapperFields = WrapperTypeInfos.class.getFields();
        CaseInsensitiveMap.Builder<TypeInfo> wrapperTypesBuilder = CaseInsensitiveMap.builder();

        for (Field field : wrapperFields) {
            if (TypeInfo.class.isAssignableFrom(field.getType())) {
                try {
                    TypeInfo type = (TypeInfo) field.get(null);
                    wrapperTypesBuilder.put(type.getByteCodeName(), type);
                } catch (Exception x) {
                    throw new UnhandledException("Error in table initialization", x);
                }
            }
        }
        WRAPPER_TYPES = wrapperTypesBuilder.build();

        Field[] annotationFields = AnnotationTypeInfos.class.getFields();
        CaseInsensitiveMap.Builder<ModifierOrAnnotationTypeInfo> annotationTypesBuilder = CaseInsensitiveMap.builder();
        for (Field field : annotationFields) {
            // The declared type must be ModifierOrAnnotationTypeInfo or a subtype of it. Matching
            // fields are keyed by Apex name.
            if (ModifierOrAnnotationTypeInfo.class.isAssignableFrom(field.getType())) {
                try {
                    ModifierOrAnnotationTypeInfo type = (ModifierOrAnnotationTypeInfo) field.get(null);
                    annotationTypesBuilder.put(type.getApexName(), type);
                } catch (Exception x) {
                    throw new UnhandledException("Error in table initialization", x);
                }
            }
        }
        ANNOTATION_TYPES = annotationTypesBuilder.build();

        Field[] modifierFields = ModifierTypeInfos.class.getFields();
        // ImmutableSet drops duplicates by equals and keeps insertion order, so modifiers iterate
        // in field order.
        ImmutableSet.Builder<ModifierTypeInfo> modifierTypesBuilder = ImmutableSet.builder();
        for (Field field : modifierFields) {
            if (ModifierTypeInfo.class.isAssignableFrom(field.getType())) {
                try {
                    ModifierTypeInfo type = (ModifierTypeInfo) field.get(null);
                    modifierTypesBuilder.add(type);
                } catch (Exception x) {
                    throw new UnhandledException("Error in table initialization", x);
                }
            }
        }
        MODIFIER_TYPES = modifierTypesBuilder.build();
    }
}
