/*
 * Singleton descriptors for the built-in Apex types, each pairing a slash-separated JVM internal
 * name with an Apex name and a BasicType. NAMED_SCALAR_OR_VOID maps lowercased Apex names to these
 * singletons for case-insensitive lookup. The three nested subclasses differ only in which marker
 * interface they implement and which visitor overload accept reaches. Equality depends only on the
 * internal name, and member queries such as methods or fields throw UnsupportedOperationException.
 */
package apex.jorje.semantic.symbol;

import apex.jorje.data.ast.TypeRef;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableMap;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public abstract class ApexTypeInfo implements TypeInfo {

    public static final ApexTypeInfo TYPE = new ScalarApexTypeInfo("system/Type", "Type", BasicType.TYPE);
    public static final ApexTypeInfo DATE = new ScalarApexTypeInfo("shared/xml/soap/DateOnlyWrapper", "Date", BasicType.DATE);
    /**
     * Backed by java/util/Calendar but named "Datetime" in Apex.
     */
    public static final ApexTypeInfo DATETIME = new ScalarApexTypeInfo(Calendar.class, "Datetime", BasicType.DATETIME);
    public static final ApexTypeInfo TIME = new ScalarApexTypeInfo("shared/xml/soap/Time", "Time", BasicType.TIME);

    /**
     * Built from Exception.class, giving the internal name "java/lang/Exception" and the Apex name
     * "Exception".
     */
    public static final ApexTypeInfo EXCEPTION = new StandardApexTypeInfo(Exception.class, BasicType.EXCEPTION);
    public static final ApexTypeInfo OBJECT = new RootApexTypeInfo(Object.class, BasicType.OBJECT);
    public static final ApexTypeInfo APEX_OBJECT = new StandardApexTypeInfo("system/ApexBaseClass", "ApexObject", BasicType.APEX_OBJECT);

    /**
     * Internal name "java/lang/String"; the Apex name comes from the simple class name, "String".
     */
    public static final ApexTypeInfo STRING = new ScalarApexTypeInfo(String.class, BasicType.STRING);
    public static final ApexTypeInfo BOOLEAN = new ScalarApexTypeInfo(Boolean.class, BasicType.BOOLEAN);
    public static final ApexTypeInfo INTEGER = new ScalarApexTypeInfo(Integer.class, BasicType.INTEGER);
    public static final ApexTypeInfo LONG = new ScalarApexTypeInfo(Long.class, BasicType.LONG);
    /**
     * Backed by BigDecimal but named "Decimal".
     */
    public static final ApexTypeInfo DECIMAL = new ScalarApexTypeInfo(BigDecimal.class, "Decimal", BasicType.DECIMAL);
    public static final ApexTypeInfo DOUBLE = new ScalarApexTypeInfo(Double.class, BasicType.DOUBLE);
    /**
     * "V" is the JVM descriptor for void; getTypeSignature returns it unwrapped for this constant.
     */
    public static final ApexTypeInfo VOID = new ScalarApexTypeInfo("V", Void.class.getSimpleName(), BasicType.VOID);
    public static final ApexTypeInfo ID = new ScalarApexTypeInfo("lib/id/Id", "Id", BasicType.ID);

    /**
     * Uses "null" for both the internal name and the Apex name.
     */
    public static final ApexTypeInfo NULL = new ScalarApexTypeInfo("null", "null", BasicType.NULL);
    public static final ApexTypeInfo LIST = new ScalarApexTypeInfo("com/salesforce/api/fast/List", "List", BasicType.LIST);
    public static final ApexTypeInfo SET = new ScalarApexTypeInfo("com/salesforce/api/fast/Set", "Set", BasicType.SET);
    public static final ApexTypeInfo MAP = new ScalarApexTypeInfo("com/salesforce/api/fast/Map", "Map", BasicType.MAP);

    /**
     * Keys are lowercased Apex names, for example "datetime" maps to DATETIME and "decimal" to
     * DECIMAL. NULL, EXCEPTION and APEX_OBJECT are absent. Static fields initialize in textual
     * order, so this map must stay below the constants it reads, or it would meet null values.
     * ImmutableMap's builder also throws on a duplicate key.
     */
    public static final Map<String, ApexTypeInfo> NAMED_SCALAR_OR_VOID = ImmutableMap.<String, ApexTypeInfo>builder()
            .put(ApexTypeInfo.ID.apexName.toLowerCase(), ApexTypeInfo.ID)
            .put(ApexTypeInfo.OBJECT.apexName.toLowerCase(), ApexTypeInfo.OBJECT)
            .put(ApexTypeInfo.STRING.apexName.toLowerCase(), ApexTypeInfo.STRING)
            .put(ApexTypeInfo.INTEGER.apexName.toLowerCase(), ApexTypeInfo.INTEGER)
            .put(ApexTypeInfo.BOOLEAN.apexName.toLowerCase(), ApexTypeInfo.BOOLEAN)
            .put(ApexTypeInfo.DOUBLE.apexName.toLowerCase(), ApexTypeInfo.DOUBLE)
            .put(ApexTypeInfo.LONG.apexName.toLowerCase(), ApexTypeInfo.LONG)
            .put(ApexTypeInfo.VOID.apexName.toLowerCase(), ApexTypeInfo.VOID)
            .put(ApexTypeInfo.DECIMAL.apexName.toLowerCase(), ApexTypeInfo.DECIMAL)
            .put(ApexTypeInfo.DATE.apexName.toLowerCase(), ApexTypeInfo.DATE)
            .put(ApexTypeInfo.DATETIME.apexName.toLowerCase(), ApexTypeInfo.DATETIME)
            .put(ApexTypeInfo.TIME.apexName.toLowerCase(), ApexTypeInfo.TIME)
            .put(ApexTypeInfo.TYPE.apexName.toLowerCase(), ApexTypeInfo.TYPE)
            .put(ApexTypeInfo.LIST.apexName.toLowerCase(), ApexTypeInfo.LIST)
            .put(ApexTypeInfo.SET.apexName.toLowerCase(), ApexTypeInfo.SET)
            .put(ApexTypeInfo.MAP.apexName.toLowerCase(), ApexTypeInfo.MAP)
            .build();

    /**
     * These three have a null BasicType, so getBasicType returns null for them and callers
     * switching on it must handle that case.
     */
    public static final TypeInfo CLASS = new RootApexTypeInfo(java.lang.Class.class, null);
    public static final TypeInfo ENUM = new RootApexTypeInfo(java.lang.Enum.class, null);
    public static final TypeInfo TRIGGER = new RootApexTypeInfo("com/salesforce/spi/Trigger", "Trigger", null);

    /**
     * JVM internal form with slashes, for example "java/lang/Integer"; both the type signature and
     * equality use it.
     */
    private final String byteCodeName;
    private final String apexName;
    private final BasicType basicType;

    protected ApexTypeInfo(String byteCodeName, String apexName, BasicType basicType) {
        this.byteCodeName = byteCodeName;
        this.apexName = apexName;
        this.basicType = basicType;
    }

    // ===============
    // <Interface>
    // ===============


    @Override
    public BasicType getBasicType() {
        return basicType;
    }

    @Override
    public String getApexName() {
        return apexName;
    }

    @Override
    public String getClassName() {
        // Returns the Apex name, the same value as getApexName.
        return apexName;
    }

    @Override
    public String getByteCodeName()  {
        return byteCodeName;
    }

    @Override
    public String getTypeSignature() {
        // Identity check against the singleton, because wrapping would produce "LV;" instead of
        // the void descriptor.
        if (this == VOID) {
            return "V";
        }

        // Wraps the internal name as an object descriptor: for STRING this gives
        // "Ljava/lang/String;".
        return "L" + getByteCodeName() + ";";
    }

    @Override
    public boolean isClass() {
        // Every ApexTypeInfo reports itself as a class and never as an interface.
        return true;
    }

    @Override
    public boolean isInterface() {
        return false;
    }

    @Override
    public boolean isAssignableFrom(TypeInfo other) {
        throw new RuntimeException("FIXME");
    }

    @Override
    public List<MethodInfo> methods() {
        throw new UnsupportedOperationException();
    }

    @Override
    public FieldTable fields() {
        throw new UnsupportedOperationException();
    }

    @Override
    public TypeRef getSuperName() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<String> interfaces() {
        throw new UnsupportedOperationException();
    }


    @Override
    public boolean equals(Object other) {
        // Apex name, BasicType and subclass are ignored, so a RootApexTypeInfo and a
        // ScalarApexTypeInfo that share an internal name compare equal.
        return (other instanceof ApexTypeInfo &&
                ((ApexTypeInfo)other).byteCodeName.equals(byteCodeName));
    }

    @Override
    public String toString() {
        // Prints the class name and type signature, for example
        // ScalarApexTypeInfo{type=Ljava/lang/Integer;}.
        return Objects.toStringHelper(this).add("type", getTypeSignature()).toString();
    }

    // ========================================================================
    // <Internal classes>
    // ========================================================================

    static class RootApexTypeInfo extends ApexTypeInfo implements RootTypeInfo {
        /**
         * Converts the canonical name by replacing dots with slashes, so java.lang.Object becomes
         * java/lang/Object; the Apex name is the simple name.
         */
        RootApexTypeInfo(Class<?> clazz, BasicType basicType) {
            super(clazz.getCanonicalName().replace(".", "/"), clazz.getSimpleName(), basicType);
        }

        RootApexTypeInfo(String byteCodeName, String apexName, BasicType basicType) {
            super(byteCodeName, apexName, basicType);
        }

        @Override
        public <T> T accept(TypeInfoVisitor<T> visitor) {
            // The static type of this selects the RootTypeInfo overload of visit.
            return visitor.visit(this);
        }
    }

    /**
     * Scalar kinds cover value types, the List, Set and Map bases, void and null; accept picks the
     * ScalarTypeInfo overload.
     */
    static class ScalarApexTypeInfo extends ApexTypeInfo implements ScalarTypeInfo {
        ScalarApexTypeInfo(Class<?> clazz, BasicType basicType) {
            this(clazz, clazz.getSimpleName(), basicType);
        }

        ScalarApexTypeInfo(Class<?> clazz, String apexName, BasicType basicType) {
            super(clazz.getCanonicalName().replace(".", "/"), apexName, basicType);
        }

        ScalarApexTypeInfo(String byteCodeName, String apexName, BasicType basicType) {
            super(byteCodeName, apexName, basicType);
        }

        @Override
        public <T> T accept(TypeInfoVisitor<T> visitor) {
            return visitor.visit(this);
        }
    }

    /**
     * Used for EXCEPTION and APEX_OBJECT; accept picks the StandardTypeInfo overload.
     */
    static class StandardApexTypeInfo extends ApexTypeInfo implements StandardTypeInfo {
        StandardApexTypeInfo(Class<?> clazz, BasicType basicType) {
            this(clazz, clazz.getSimpleName(), basicType);
        }

        StandardApexTypeInfo(Class<?> clazz, String apexName, BasicType basicType) {
            super(clazz.getCanonicalName().replace(".", "/"), apexName, basicType);
        }

        StandardApexTypeInfo(String byteCodeName, String apexName, BasicType basicType) {
            super(byteCodeName, apexName, basicType);
        }

        @Override
        public <T> T accept(TypeInfoVisitor<T> visitor) {
            return visitor.visit(this);
        }
    }
}
