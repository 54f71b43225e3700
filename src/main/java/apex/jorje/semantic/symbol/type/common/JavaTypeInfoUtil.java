/*
 * Maps Java classes to the compiler's TypeInfo descriptors and converts reflection modifier bits
 * into Modifiers. A single shared instance holds three immutable name-keyed tables and a mutable
 * per-class cache. mapType first sends Pattern, Matcher and Component to createJava, then boxes
 * primitives and asks fromJavaType. If the tables have no match, it falls back on Map/List/Set
 * assignability and two runtime class names. Anything else goes to createJava, which builds and
 * caches one JavaTypeInfo per boxed class. The param/non-param flag threads through these steps
 * and decides which map and collection types come back.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.ModifiersBuilder;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.JavaTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JavaTypeInfoUtil {
    /**
     * The one instance shared by every caller, so the classToJavaType cache and the types it
     * creates are shared too.
     */
    private static final JavaTypeInfoUtil INSTANCE = new JavaTypeInfoUtil();

    /**
     * Keys are Class.getName() strings; entries built from getByteCodeName swap slashes for dots
     * to match that form, e.g. "a/b/C" becomes "a.b.C". Several keys lead to the same TypeInfo,
     * but ImmutableMap's build() throws on a repeated key, so a new key must not equal an existing
     * one.
     */
    private final Map<String, TypeInfo> javaToApex = ImmutableMap.<String, TypeInfo>builder()
            .put(String.class.getName(), TypeInfos.STRING)
            .put(Integer.class.getName(), TypeInfos.INTEGER)
            .put(Long.class.getName(), TypeInfos.LONG)
            .put(Double.class.getName(), TypeInfos.DOUBLE)
            .put(BigDecimal.class.getName(), TypeInfos.DECIMAL)
            .put(Boolean.class.getName(), TypeInfos.BOOLEAN)
            .put(Object.class.getName(), TypeInfos.OBJECT)
            .put("common.apex.runtime.ApexObject", TypeInfos.OBJECT)
            .put(Void.class.getName(), TypeInfos.VOID)

            .put(Pattern.class.getName(), InternalTypeInfos.SYSTEM_PATTERN)
            .put(Matcher.class.getName(), InternalTypeInfos.SYSTEM_MATCHER)
            .put(GregorianCalendar.class.getName(), TypeInfos.DATE_TIME)
            .put(Date.class.getName(), TypeInfos.DATE)
            .put(TypeInfos.TIME.getByteCodeName().replace("/", "."), TypeInfos.TIME)
            .put(TypeInfos.DATE.getByteCodeName().replace("/", "."), TypeInfos.DATE)
            .put(TypeInfos.DATE_TIME.getByteCodeName().replace("/", "."), TypeInfos.DATE_TIME)
            .put(TypeInfos.ID.getByteCodeName().replace("/", "."), TypeInfos.ID)
            .put("core.filemanager.ByteBlobValue", TypeInfos.BLOB)
            .put(TypeInfos.BLOB.getByteCodeName().replace("/", "."), TypeInfos.BLOB)
            .put("common.apex.runtime.SObjectRow", TypeInfos.SOBJECT)
            .put("common.apex.visualforce.Component", InternalTypeInfos.APEX_PAGES_COMPONENT)
            .build();

    /**
     * Consulted only when forParamType is false and javaToApex misses; here MapValue becomes a
     * String-to-String map.
     */
    private final Map<String, TypeInfo> javaToApexNotParam = ImmutableMap.<String, TypeInfo>builder()
            .put("common.apex.runtime.impl.MapValue", ReifiedTypeInfos.STRING_TO_STRING_MAP)
            .build();

    /**
     * The param counterpart: the same MapValue name yields a String-to-Object map, and the runtime
     * list/set values yield the raw LIST and SET types.
     */
    private final Map<String, TypeInfo> javaToApexParam = ImmutableMap.<String, TypeInfo>builder()
            .put("common.apex.runtime.ListValue", TypeInfos.LIST)
            .put("common.apex.runtime.impl.SetValue", TypeInfos.SET)
            .put("common.apex.runtime.impl.MapValue", ReifiedTypeInfos.STRING_TO_OBJECT_MAP)
            .build();

    /**
     * Filled lazily by createJava and keyed by the boxed class, so int.class and Integer.class
     * share one entry.
     */
    private final Map<Class<?>, TypeInfo> classToJavaType = Maps.newHashMap();

    private JavaTypeInfoUtil() {}

    public static JavaTypeInfoUtil get() {
        return INSTANCE;
    }

    // Assumes a boxed (not primitive) type
    public TypeInfo fromJavaType(Class<?> clazz, boolean forParamType) {
        // The general table wins over both variants, and forParamType picks which fallback table
        // to try; null comes back when no table knows the name. For example, MapValue with
        // forParamType true gives STRING_TO_OBJECT_MAP. A primitive such as int has the name
        // "int", which no table holds, so it would miss.
        TypeInfo type = javaToApex.get(getClassName(clazz));
        return type != null ? type : forParamType
                                 ? javaToApexParam.get(getClassName(clazz))
                                 : javaToApexNotParam.get(getClassName(clazz));
    }

    /**
     * Maps each of the nine primitive classes, void included, to its wrapper; every other class,
     * including wrappers and arrays, is returned as given.
     */
    public Class<?> getBoxedType(Class<?> clazz) {
        if (clazz == byte.class) {
            return Byte.class;
        } else if (clazz == short.class) {
            return Short.class;
        } else if (clazz == char.class) {
            return Character.class;
        } else if (clazz == int.class) {
            return Integer.class;
        } else if (clazz == long.class) {
            return Long.class;
        } else if (clazz == float.class) {
            return Float.class;
        } else if (clazz == double.class) {
            return Double.class;
        } else if (clazz == boolean.class) {
            return Boolean.class;
        } else if (clazz == void.class) {
            return Void.class;
        }

        return clazz;
    }

    // First attempts to look up the type, then will create it as a Java type if not found
    public TypeInfo getOrCreate(Class<?> clazz) {
        // Prefer using Apex type for params
        TypeInfo type = fromJavaType(clazz, true);
        // Unlike mapType, there is no boxing before the lookup and no Map/List/Set fallback. For
        // example, int.class misses the tables, and createJava then boxes it into a JavaTypeInfo
        // for Integer, not TypeInfos.INTEGER.
        if (type == null) {
            return get().createJava(clazz);
        }
        return type;
    }

    public TypeInfo mapType(Class<?> clazz) {
        // Defaults to the param mapping, which is also what mapTypes uses.
        return mapType(clazz, true);
    }

    public TypeInfo mapType(Class<?> clazz, boolean forParamType) {
        // Pattern, Matcher and Component are always kept as Java types
        if (Pattern.class.equals(clazz) || Matcher.class.equals(clazz)
                || "common.apex.visualforce.Component".equals(clazz.getName())) {
            // Checked before the table lookup because javaToApex would otherwise turn Pattern and
            // Matcher into their internal System types.
            return createJava(clazz);
        }

        // Boxing first lets primitives hit the tables, e.g. int.class becomes Integer and then
        // TypeInfos.INTEGER.
        TypeInfo apexType = fromJavaType(getBoxedType(clazz), forParamType);
        if (apexType != null) {
            return apexType;
        }

        // Maps get fully generified types (<String, String> and <String, Object>)
        if (Map.class.isAssignableFrom(clazz)) {
            // Reached for Map implementations not named in the tables, e.g. java.util.HashMap
            // gives String-to-Object as a param and String-to-String otherwise.
            return forParamType
                    ? ReifiedTypeInfos.STRING_TO_OBJECT_MAP
                    : ReifiedTypeInfos.STRING_TO_STRING_MAP;
        }

        // Lists and sets used as params get System.Object as their element type
        if (forParamType && List.class.isAssignableFrom(clazz)) {
            // A new list type over Object is built on each call; a List that is not a param falls
            // through to createJava.
            return GenericTypeInfoFactory.createList(TypeInfos.OBJECT);
        }
        if (forParamType && Set.class.isAssignableFrom(clazz)) {
            return GenericTypeInfoFactory.createSet(TypeInfos.OBJECT);
        }

        // Compared by name, so the class need not be loadable here.
        if ("apex.bytecodeinterpreter.ObjectInstance".equals(getClassName(clazz))) {
            return TypeInfos.OBJECT;
        }

        if ("common.apex.runtime.ApexObject".equals(getClassName(clazz))) {
            return InternalTypeInfos.APEX_OBJECT;
        }

        return createJava(clazz);
    }

    public List<TypeInfo> mapTypes(final List<Class<?>> clazzes) {
        // Keeps input order and maps every class as a param type; the returned list is immutable.
        ImmutableList.Builder<TypeInfo> builder = ImmutableList.builder();
        for (Class<?> clazz : clazzes) {
            builder.add(mapType(clazz));
        }
        return builder.build();
    }

    public TypeInfo createJava(Class<?> clazz) {
        if (clazz == null) {
            // A null class gives a null type rather than an exception.
            return null;
        }
        Class<?> boxedClass = getBoxedType(clazz);

        if (Void.class.equals(boxedClass)) {
            // void.class and Void.class both reach this branch through boxing.
            return TypeInfos.VOID;
        } else if ("common.apex.runtime.ApexObject".equals(getClassName(clazz))) {
            // Answered without touching the cache.
            return TypeInfos.OBJECT;
        }

        TypeInfo type = classToJavaType.get(boxedClass);
        // On a miss, the new JavaTypeInfo is stored, so later calls for the same boxed class get
        // the same instance.
        if (type == null) {
            type = JavaTypeInfo.create(boxedClass);
            classToJavaType.put(boxedClass, type);
        }
        return type;
    }

    public String getClassName(final Class clazz) {
        // Array classes give JVM descriptor names such as "[Ljava.lang.String;", which none of the
        // table keys match.
        return clazz.getName();
    }

    public Set<TypeInfo> createJava(Class<?>... clazzes) {
        // Results go into a set, so classes that map to the same type collapse into one entry, and
        // a null class adds a null entry.
        Set<TypeInfo> retValue = new HashSet<>();
        for (Class<?> clazz : clazzes) {
            retValue.add(createJava(clazz));
        }
        return retValue;
    }

    public Class lookupClass(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException x) {
            // Only a missing class turns into null; other errors from Class.forName, such as
            // linkage failures, still propagate.
            return null;
        }
    }

    public Modifiers createModifiers(final int modifiers) {
        ModifiersBuilder builder = Modifiers.builder();
        for (ModifierTypeInfo modifier : TypeInfoTables.MODIFIER_TYPES) {
            // An entry is added when its opcode shares any bit with the flags. For example, flags
            // 0b0101 against opcode 0b0001 gives 1 and the entry is added, while opcode 0b0010
            // gives 0 and it is skipped.
            if ((modifier.getOpcode() & modifiers) > 0) {
                builder.addModifiers(modifier);
            }
        }

        // Always mark as global
        builder.addModifiers(ModifierTypeInfos.GLOBAL);
        return builder.build();
    }
}
