package apex.jorje.semantic.symbol.type;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JavaTypeInfoUtil {
    /**
     * Single shared instance; classToJavaType is a plain HashMap filled lazily, so concurrent
     * createJava calls are not synchronized.
     */
    private static final JavaTypeInfoUtil INSTANCE = new JavaTypeInfoUtil();

    // Our mapping of java classes to Apex types for normal types.
    private final Map<String, TypeInfo> javaToApex;

    // Our mapping of java classes to Apex types for parameter types.
    private final Map<String, TypeInfo> javaToApexParam;

    // Our mapping of java classes to Apex types for return types.
    private final Map<String, TypeInfo> javaToApexNotParam;

    // Internal mapping of internal classes to specific java types.
    private final Map<Class<?>, TypeInfo> classToJavaType;

    private JavaTypeInfoUtil()  {
        classToJavaType = Maps.newHashMap();
        // Entries here apply to both parameter and return positions and take priority over the
        // position-specific maps below.
        javaToApex = ImmutableMap.<String, TypeInfo>builder()
            // Types to directly be used by both the parameters and return values of java calls
            .put(String.class.getName(), ApexTypeInfo.STRING)
            .put(Integer.class.getName(), ApexTypeInfo.INTEGER)
            .put(Long.class.getName(), ApexTypeInfo.LONG)
            .put(Double.class.getName(), ApexTypeInfo.DOUBLE)
            .put(BigDecimal.class.getName(), ApexTypeInfo.DECIMAL)
            .put(Boolean.class.getName(), ApexTypeInfo.BOOLEAN)
            .put(Object.class.getName(), ApexTypeInfo.OBJECT)
            .put("common.apex.runtime.ApexObject", ApexTypeInfo.OBJECT)
            .put(Void.class.getName(), ApexTypeInfo.VOID)
            // Internal Java system classes we support directly.
            .put(Pattern.class.getName(), InternalTypeInfo.PATTERN)
            .put(Matcher.class.getName(), InternalTypeInfo.MATCHER)
            .put(GregorianCalendar.class.getName(), ApexTypeInfo.DATE_TIME)
            .put(Date.class.getName(), ApexTypeInfo.DATE)
            .put(ApexTypeInfo.TIME.getByteCodeName().replace("/","."), ApexTypeInfo.TIME)
            .put(ApexTypeInfo.DATE.getByteCodeName().replace("/","."), ApexTypeInfo.DATE)
            .put(ApexTypeInfo.DATE_TIME.getByteCodeName().replace("/","."), ApexTypeInfo.DATE_TIME)
            .put(ApexTypeInfo.ID.getByteCodeName().replace("/","."), ApexTypeInfo.ID)
            .put("core.filemanager.ByteBlobValue", ApexTypeInfo.BLOB)
            .put(ApexTypeInfo.BLOB.getByteCodeName().replace("/","."), ApexTypeInfo.BLOB)
            .put("common.apex.runtime.SObjectRow", ApexTypeInfo.SOBJECT)
            // Visualforce components
            .put("common.apex.visualforce.Component", InternalTypeInfo.APEX_PAGES_COMPONENT)
        .build();

        // Types that are converted to if they appear as return types
        javaToApexNotParam = ImmutableMap.<String, TypeInfo>builder()
            .put("common.apex.runtime.impl.MapValue", MapTypeInfo.STRING_TO_STRING)
        .build();

        // Types that are converted to if they appear as parameters
        javaToApexParam = ImmutableMap.<String, TypeInfo>builder()
            .put("common.apex.runtime.ListValue", ApexTypeInfo.LIST)
            .put("common.apex.runtime.impl.SetValue", ApexTypeInfo.SET)
            .put("common.apex.runtime.impl.MapValue", MapTypeInfo.STRING_TO_OBJECT)
        .build();
    }

    public static JavaTypeInfoUtil get() {
        return INSTANCE;
    }

    public TypeInfo fromJavaType(Class<?> clazz, boolean forParamType) {
        // Objects (that do not have specific mappings written for them) are only allowed to be used for parameters.
        TypeInfo type = javaToApex.get(getClassName(clazz));
        // Returns null when no table has the class; callers fall back to other rules.
        return type != null ? type : (forParamType ? javaToApexParam.get(getClassName(clazz)) : javaToApexNotParam.get(getClassName(clazz)));
    }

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
        } else {
            return clazz;
        }
    }

    // Returns the mapping of java type to apex type if present, otherwise it creates the mapping from the class
    public TypeInfo getOrCreate(Class<?> clazz) {
        TypeInfo type = fromJavaType(clazz, true);

        // Unlike mapType, this skips boxing and the collection rules before falling back to a Java
        // type.
        return type == null ? JavaTypeInfoUtil.get().createJava(clazz) : type;
    }

    /** Convert a Java class, representing a type that exists in Apex, into the valid type. */
    public TypeInfo mapType(Class<?> clazz) {
        return mapType(clazz, true);
    }

    public TypeInfo mapType(Class<?> clazz, boolean forParamType) {
        // Handle special cases first.
        if (Pattern.class.equals(clazz) || Matcher.class.equals(clazz) || "common.apex.visualforce.Component".equals(clazz.getName())) {
            return createJava(clazz);
        }

        // Boxed first so primitive parameters match the wrapper-keyed tables, e.g. int finds
        // Integer.
        clazz = getBoxedType(clazz);

        // Check our various types.
        TypeInfo type = fromJavaType(clazz, forParamType);
        if (type != null) {
            return type;
        }

        // Any Map implementation counts, not just the keys in the tables.
        if (Map.class.isAssignableFrom(clazz)) {
            return forParamType ? MapTypeInfo.STRING_TO_OBJECT : MapTypeInfo.STRING_TO_STRING;
        }

        // Lists and sets are only recognized as parameters; as return types they fall through to a
        // Java type.
        if (forParamType && List.class.isAssignableFrom(clazz)) {
            return TypeInfoFactory.createList(ApexTypeInfo.OBJECT);
        }

        if (forParamType && Set.class.isAssignableFrom(clazz)) {
            return TypeInfoFactory.createSet(ApexTypeInfo.OBJECT);
        }

        // Object instances are treated as object.
        if ("apex.bytecodeinterpreter.ObjectInstance".equals(getClassName(clazz))) {
            return ApexTypeInfo.OBJECT;
        }

        // ApexObject maps to its internal type.
        if ("common.apex.runtime.ApexObject".equals(getClassName(clazz))) {
            return InternalTypeInfo.APEX_OBJECT;
        }

        // This allows a user to specific types that we don't explicitly support.
        return createJava(clazz);
    }

    /** Maps each class to its Apex type. */
    public List<TypeInfo> mapTypes(List<Class<?>> clazzes) {
        ImmutableList.Builder<TypeInfo> builder = ImmutableList.builder();
        for (Class<?> clazz : clazzes) {
            builder.add(mapType(clazz));
        }

        return builder.build();
    }

    /**
     * Create an unregistered java type info object from a clazz, boxing primitives first.
     */
    public TypeInfo createJava(Class<?> clazz) {
        // Null in, null out, so the varargs overload may contain null entries.
        if (clazz == null) {
            return null;
        }
        Class bigClass = getBoxedType(clazz);

        // Checked after boxing, so both void and Void map to VOID.
        if (Void.class.equals(bigClass)) {
            return ApexTypeInfo.VOID;
        }

        // ApexObject is treated as object.
        if ("common.apex.runtime.ApexObject".equals(getClassName(clazz))) {
            return ApexTypeInfo.OBJECT;
        }

        // Cached per boxed class so repeated calls return the same TypeInfo instance.
        TypeInfo type = classToJavaType.get(bigClass);
        if (type == null) {
            type = new JavaTypeInfo(bigClass);
            classToJavaType.put(bigClass, type);
        }
        return type;
    }

    public String getClassName(Class clazz) {
        return clazz.getName();
    }

    public List<TypeInfo> createJava(Class<?>... clazzes) {
        ImmutableList.Builder<TypeInfo> builder = ImmutableList.builder();
        for (Class<?> clazz : clazzes) {
            builder.add(createJava(clazz));
        }
        return builder.build();
    }

    /**
     * Look up the Java class without actually doing a TypeInfo lookup. Returns null if the class is not found.
     */
    public Class lookupClass(String className) {
        try {
            // Uses Class.forName, which initializes the class when it is found.
            return Class.forName(className);
        } catch (ClassNotFoundException x) {
            return null;
        }
    }
}
