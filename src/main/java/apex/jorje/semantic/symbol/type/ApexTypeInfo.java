/*
 * Defines the built-in Apex types (List, Set, Map, SObject, Exception, Object, void and the scalar
 * values) as shared constants, each built by one fluent Builder chain that fills names, basic
 * type, member tables and modifiers. A chain ends in one of four build methods, which pick the
 * concrete subclass whose constructor copies the builder's state into this immutable base. Two
 * immutable maps index the named constants, one by lowercase Apex name and one by bytecode name.
 * Instances hash and compare by bytecode name alone. Fields, methods and parents are held in
 * LazyInitializer wrappers and are read through get() on each access.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.bcl.BlobMethods;
import apex.jorje.semantic.bcl.BooleanMethods;
import apex.jorje.semantic.bcl.CurrencyMethods;
import apex.jorje.semantic.bcl.DateMethods;
import apex.jorje.semantic.bcl.DateTimeMethods;
import apex.jorje.semantic.bcl.DecimalMethods;
import apex.jorje.semantic.bcl.DoubleMethods;
import apex.jorje.semantic.bcl.ExceptionMethods;
import apex.jorje.semantic.bcl.IdMethods;
import apex.jorje.semantic.bcl.IntegerMethods;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.LongMethods;
import apex.jorje.semantic.bcl.MapMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SObjectFields;
import apex.jorje.semantic.bcl.SObjectMethods;
import apex.jorje.semantic.bcl.SetMethods;
import apex.jorje.semantic.bcl.StringMethods;
import apex.jorje.semantic.bcl.TimeMethods;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableImpl;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.FieldTableImpl;
import apex.jorje.semantic.symbol.type.common.TypeName;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;
import apex.jorje.semantic.symbol.type.parent.ParentTableImpl;
import apex.jorje.semantic.util.LazyInitializer;
import apex.jorje.semantic.util.LazyInitializerFactory;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableMap;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public abstract class ApexTypeInfo implements TypeInfo {
  /**
   * Static fields initialize in textual order, and the Builder's field defaults read NO_PARENTS
   * and NO_FIELDS, so these two must stay above the first builder() call or every constant would
   * get null defaults.
   */
  private static final ParentTable NO_PARENTS =
      new ParentTableImpl().resolve(null, Collections.emptySet());
  /**
   * Shared empty, already resolved field table, used as the default for every type that never
   * calls setFields.
   */
  private static final FieldTable NO_FIELDS = new FieldTableImpl().resolve();

  /**
   * The collection bases and the other scalars built with setByteCodeName must set both names by
   * hand, because buildScalar asserts that each one is non-null.
   */
  public static final ApexTypeInfo MAP =
      builder()
          .setByteCodeName("com/salesforce/api/fast/Map")
          .setApexName("Map")
          .setBasicType(BasicType.MAP)
          .setMethods(MapMethods.METHODS)
          .buildScalar();

  public static final ApexTypeInfo SET =
      builder()
          .setByteCodeName("com/salesforce/api/fast/Set")
          .setApexName("Set")
          .setBasicType(BasicType.SET)
          .setMethods(SetMethods.METHODS)
          .buildScalar();

  public static final ApexTypeInfo LIST =
      builder()
          .setByteCodeName("com/salesforce/api/fast/List")
          .setApexName("List")
          .setBasicType(BasicType.LIST)
          .setMethods(ListMethods.METHODS)
          .buildScalar();

  /**
   * SObject is the only constant here given a field table; the others keep the empty NO_FIELDS
   * default.
   */
  public static final ApexTypeInfo SOBJECT =
      builder()
          .setByteCodeName("com/salesforce/api/entity/SObject")
          .setByteCodeMethodName("com/salesforce/api/interop/common/apex/runtime/bytecode/SObjectMethods")
          .setApexName("SObject")
          .setBasicType(BasicType.SOBJECT)
          .setFields(SObjectFields.get())
          .setMethods(SObjectMethods.get())
          .buildScalar();

  /**
   * setClass(Exception.class) yields bytecode name "java/lang/Exception" and Apex name
   * "Exception". buildStandard is the one build method that does not assert that placeholder is
   * null.
   */
  public static final ApexTypeInfo EXCEPTION =
      builder()
          .setClass(Exception.class)
          .setBasicType(BasicType.EXCEPTION)
          .setMethods(ExceptionMethods.METHODS)
          .setModifiers(ModifiersConstants.GLOBAL_VIRTUAL)
          .buildStandard();

  /**
   * setClass(Object.class) gives "java/lang/Object" and "Object"; this is the one constant built
   * with buildRoot.
   */
  public static final ApexTypeInfo OBJECT =
      builder()
          .setClass(Object.class)
          .setBasicType(BasicType.OBJECT)
          .setMethods(ObjectMethods.METHODS)
          .setModifiers(ModifiersConstants.GLOBAL_VIRTUAL)
          .buildRoot();

  public static final ApexTypeInfo BLOB =
      builder()
          .setByteCodeName("core/filemanager/BlobValue")
          .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/BlobMethods")
          .setApexName("Blob")
          .setBasicType(BasicType.BLOB)
          .setMethods(BlobMethods.METHODS)
          .buildScalar();

  public static final ApexTypeInfo CURRENCY =
          builder()
                  .setByteCodeName("common/config/currency/CurrencyData")
                  .setByteCodeMethodName("com/salesforce/api/interop/common/apex/runtime/bytecode/CurrencyMethods")
                  .setApexName("Currency")
                  .setBasicType(BasicType.CURRENCY)
                  .setMethods(CurrencyMethods.METHODS)
                  .buildScalar();

  public static final ApexTypeInfo ID =
      builder()
          .setByteCodeName("lib/id/ID")
          .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/IdMethods")
          .setApexName("Id")
          .setBasicType(BasicType.ID)
          .setMethods(IdMethods.METHODS)
          .buildScalar();

  /**
   * "V" is the JVM descriptor letter for void. TYPES_BY_FULL_NAME also maps the literal "void" to
   * this constant, so both spellings resolve to it.
   */
  public static final ApexTypeInfo VOID =
      builder().setByteCodeName("V").setApexName("void").setBasicType(BasicType.VOID).buildScalar();

  /**
   * setClass first sets the Apex name to "BigDecimal", and the later setApexName overwrites it
   * with "Decimal". Reversing the two calls would leave "BigDecimal".
   */
  public static final ApexTypeInfo DECIMAL =
      builder()
          .setClass(BigDecimal.class)
          .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/DecimalMethods")
          .setApexName("Decimal")
          .setBasicType(BasicType.DECIMAL)
          .setMethods(DecimalMethods.METHODS)
          .buildScalar();

  /**
   * With no setApexName call, the Apex name stays the simple class name "Double" and the bytecode
   * name is "java/lang/Double".
   */
  public static final ApexTypeInfo DOUBLE =
          builder()
                  .setClass(Double.class)
                  .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/DoubleMethods")
                  .setBasicType(BasicType.DOUBLE)
                  .setMethods(DoubleMethods.METHODS)
                  .buildScalar();

  public static final ApexTypeInfo LONG =
          builder()
                  .setClass(Long.class)
                  .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/LongMethods")
                  .setBasicType(BasicType.LONG)
                  .setMethods(LongMethods.METHODS)
                  .buildScalar();

  /**
   * Only the method holder differs from the class; getByteCodeMethodName returns the
   * IntegerMethods path, while getByteCodeName stays "java/lang/Integer".
   */
  public static final ApexTypeInfo INTEGER =
          builder()
                  .setClass(Integer.class)
                  .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/IntegerMethods")
                  .setBasicType(BasicType.INTEGER)
                  .setMethods(IntegerMethods.METHODS)
                  .buildScalar();

  public static final ApexTypeInfo BOOLEAN =
          builder()
                  .setClass(Boolean.class)
                  .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/BooleanMethods")
                  .setBasicType(BasicType.BOOLEAN)
                  .setMethods(BooleanMethods.METHODS)
                  .buildScalar();

  /**
   * Setter order is free here because setByteCodeMethodName touches a field that setClass leaves
   * alone.
   */
  public static final ApexTypeInfo STRING =
      builder()
          .setClass(String.class)
          .setBasicType(BasicType.STRING)
          .setMethods(StringMethods.METHODS)
          .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/StringMethods")
          .buildScalar();

  /**
   * TIME is the only constant given a minimum version; on every other constant getMinVersion
   * returns null.
   */
  public static final ApexTypeInfo TIME =
      builder()
          .setByteCodeName("shared/xml/soap/Time")
          .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/TimeMethods")
          .setApexName("Time")
          .setBasicType(BasicType.TIME)
          .setMinVersion(Version.V154)
          .setMethods(TimeMethods.METHODS)
          .buildScalar();

  /**
   * Calendar supplies bytecode name "java/util/Calendar", and the Apex name "Calendar" is then
   * replaced by "Datetime", so its key below becomes "datetime".
   */
  public static final ApexTypeInfo DATE_TIME =
      builder()
          .setClass(Calendar.class)
          .setApexName("Datetime")
          .setBasicType(BasicType.DATE_TIME)
          .setMethods(DateTimeMethods.METHODS)
          .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/DatetimeMethods")
          .buildScalar();

  public static final ApexTypeInfo DATE =
      builder()
          .setByteCodeName("shared/xml/soap/DateOnlyWrapper")
          .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/DateMethods")
          .setApexName("Date")
          .setBasicType(BasicType.DATE)
          .setMethods(DateMethods.METHODS)
          .buildScalar();

  /**
   * Keys are lowercased Apex names, so a lookup must lowercase its input first: "String" only
   * matches as "string". ImmutableMap's builder throws on a duplicate key, so each constant listed
   * needs a distinct Apex name. This initializer reads the constants above, so it must stay below
   * them.
   */
  public static final Map<String, ApexTypeInfo> NAMED_SCALAR_OR_VOID =
      ImmutableMap.<String, ApexTypeInfo>builder()
          .put(ID.getApexName().toLowerCase(), ID)
          .put(BLOB.getApexName().toLowerCase(), BLOB)
          .put(OBJECT.getApexName().toLowerCase(), OBJECT)
          .put(EXCEPTION.getApexName().toLowerCase(), EXCEPTION)
          .put(SOBJECT.getApexName().toLowerCase(), SOBJECT)
          .put(STRING.getApexName().toLowerCase(), STRING)
          .put(INTEGER.getApexName().toLowerCase(), INTEGER)
          .put(BOOLEAN.getApexName().toLowerCase(), BOOLEAN)
          .put(DOUBLE.getApexName().toLowerCase(), DOUBLE)
          .put(LONG.getApexName().toLowerCase(), LONG)
          .put(VOID.getApexName().toLowerCase(), VOID)
          .put(CURRENCY.getApexName().toLowerCase(), CURRENCY)
          .put(DECIMAL.getApexName().toLowerCase(), DECIMAL)
          .put(DATE.getApexName().toLowerCase(), DATE)
          .put(DATE_TIME.getApexName().toLowerCase(), DATE_TIME)
          .put(TIME.getApexName().toLowerCase(), TIME)
          .put(LIST.getApexName().toLowerCase(), LIST)
          .put(SET.getApexName().toLowerCase(), SET)
          .put(MAP.getApexName().toLowerCase(), MAP)
          .build();

  /**
   * Keys are bytecode names, e.g. "java/lang/String" for STRING, "V" for VOID and "lib/id/ID" for
   * ID. A duplicate key would make build() throw during class initialization.
   */
  public static final Map<String, ApexTypeInfo> TYPES_BY_FULL_NAME =
      ImmutableMap.<String, ApexTypeInfo>builder()
          .put(ID.getByteCodeName(), ID)
          .put(BLOB.getByteCodeName(), BLOB)
          .put(OBJECT.getByteCodeName(), OBJECT)
          .put(EXCEPTION.getByteCodeName(), EXCEPTION)
          .put(SOBJECT.getByteCodeName(), SOBJECT)
          .put(STRING.getByteCodeName(), STRING)
          .put(INTEGER.getByteCodeName(), INTEGER)
          .put(BOOLEAN.getByteCodeName(), BOOLEAN)
          .put(DOUBLE.getByteCodeName(), DOUBLE)
          .put(LONG.getByteCodeName(), LONG)
          .put(VOID.getByteCodeName(), VOID)
          .put("void", VOID)
          .put(CURRENCY.getByteCodeName(), CURRENCY)
          .put(DECIMAL.getByteCodeName(), DECIMAL)
          .put(DATE.getByteCodeName(), DATE)
          .put(DATE_TIME.getByteCodeName(), DATE_TIME)
          .put(TIME.getByteCodeName(), TIME)
          .put(LIST.getByteCodeName(), LIST)
          .put(SET.getByteCodeName(), SET)
          .put(MAP.getByteCodeName(), MAP)
          .build();

  private final String byteCodeName;
  private final String byteCodeMethodName;
  private final String apexName;
  /**
   * Derived once in the constructor from byteCodeName through TypeName.createTypeSignature, never
   * from the Apex name.
   */
  private final String typeSignature;

  private final BasicType basicType;
  private final Version minVersion;

  /**
   * Wrapped so the table is obtained through get(). The Builder defaults wrap fixed empty tables
   * with noop.
   */
  private final LazyInitializer<FieldTable> fields;
  private final LazyInitializer<MethodTable> methods;

  private final Namespace namespace;
  private final LazyInitializer<ParentTable> parents;
  private final UnitType unitType;

  private final Modifiers modifiers;

  /**
   * Copies every builder value. The basicType assert runs only with assertions enabled; the
   * Builder defaults it to APEX_OBJECT, so it is null only if setBasicType(null) was called.
   */
  protected ApexTypeInfo(Builder builder) {
    this.byteCodeName = builder.byteCodeName;
    this.byteCodeMethodName = builder.byteCodeMethodName;
    this.apexName = builder.apexName;
    this.basicType = builder.basicType;
    assert basicType != null;
    this.fields = builder.fields;
    this.methods = builder.methods;
    this.minVersion = builder.minVersion;
    this.typeSignature = TypeName.createTypeSignature(byteCodeName);
    this.namespace = builder.namespace;
    this.parents = builder.parents;
    this.unitType = builder.unitType;
    this.modifiers = builder.modifiers;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public int hashCode() {
    // Hashes the same value that equals compares, and 0 for a null bytecode name, so equal objects
    // get equal hash codes.
    return getByteCodeName() != null ? getByteCodeName().hashCode() : 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Accepts any TypeInfo, not only ApexTypeInfo, so a wrapper such as CollectionTypeInfoProxy
    // with the same bytecode name is equal from this side.
    if (o instanceof TypeInfo == false) {
      return false;
    }

    TypeInfo that = (TypeInfo) o;
    return getByteCodeName() != null
        ? getByteCodeName().equals(that.getByteCodeName())
        : that.getByteCodeName() == null;
  }

  @Override
  public String toString() {
    return getApexName();
  }

  @Override
  public boolean isResolved() {
    return true;
  }

  @Override
  public BasicType getBasicType() {
    return basicType;
  }

  @Override
  public String getApexName() {
    return apexName;
  }

  @Override
  public String getByteCodeName() {
    return byteCodeName;
  }

  @Override
  public String getByteCodeMethodName() {
    // Falls back to the bytecode name when no separate method holder was set. For MAP both getters
    // return "com/salesforce/api/fast/Map", and for STRING this returns the StringMethods path
    // instead.
    return byteCodeMethodName == null ? byteCodeName : byteCodeMethodName;
  }

  @Override
  public String getTypeSignature() {
    return typeSignature;
  }

  @Override
  public Namespace getNamespace() {
    return namespace;
  }

  @Override
  public UnitType getUnitType() {
    return unitType;
  }

  @Override
  public MethodTable methods() {
    // Delegates to the LazyInitializer; for a type built without setMethods this is
    // MethodTableImpl.EMPTY.
    return methods.get();
  }

  @Override
  public FieldTable fields() {
    return fields.get();
  }

  @Override
  public ParentTable parents() {
    return parents.get();
  }

  @Override
  public Modifiers getModifiers() {
    return modifiers;
  }

  @Override
  public TypeInfo getEnclosingType() {
    // Types built by this class carry no outer type, so this is always null.
    return null;
  }

  public Version getMinVersion() {
    return minVersion;
  }

  /**
   * Its private constructor means instances come only from builder(). Each setter returns this for
   * chaining, and nothing checks the settings until one of the build methods asserts the required
   * names.
   */
  public static class Builder {

    private String byteCodeName;
    private String byteCodeMethodName;
    /**
     * apexName and placeholder are package-visible, unlike the other fields, so code in this
     * package can read them directly.
     */
    String apexName;
    private BasicType basicType;

    /**
     * Defaults give an unconfigured type empty fields and methods, no parents, an empty namespace,
     * unit type CLASS and GLOBAL modifiers.
     */
    private LazyInitializer<FieldTable> fields = LazyInitializerFactory.noop(ApexTypeInfo.NO_FIELDS);
    private LazyInitializer<MethodTable> methods = LazyInitializerFactory.noop(MethodTableImpl.EMPTY);
    private Version minVersion;

    private Namespace namespace = Namespace.EMPTY;
    /**
     * Only buildStandard tolerates a non-null placeholder; buildScalar, buildRoot and
     * buildInternal each assert that it is still null.
     */
    InternalTypeInfo placeholder = null;
    private LazyInitializer<ParentTable> parents = LazyInitializerFactory.noop(NO_PARENTS);
    private UnitType unitType = UnitType.CLASS;

    private Modifiers modifiers = ModifiersConstants.GLOBAL;

    private Builder() {
      // A builder that never calls setBasicType yields APEX_OBJECT.
      basicType = BasicType.APEX_OBJECT;
    }

    /**
     * These asserts run only when the JVM enables assertions; otherwise a missing name reaches the
     * constructor unchecked.
     */
    public ScalarTypeInfo.ScalarTypeInfoImpl buildScalar() {
      assert placeholder == null : "scalar can't have a placeholder";
      assert byteCodeName != null : "byteCodeName not set";
      assert apexName != null : "apexName not set";
      return new ScalarTypeInfo.ScalarTypeInfoImpl(this);
    }

    public RootTypeInfo.RootTypeInfoImpl buildRoot() {
      assert placeholder == null : "root can't have a placeholder";
      assert byteCodeName != null : "byteCodeName not set";
      assert apexName != null : "apexName not set";
      return new RootTypeInfo.RootTypeInfoImpl(this);
    }

    public StandardTypeInfo.StandardApexTypeInfo buildStandard() {
      assert byteCodeName != null : "byteCodeName not set";
      assert apexName != null : "apexName not set";
      return new StandardTypeInfo.StandardApexTypeInfo(this);
    }

    public InternalTypeInfo.InternalTypeInfoImpl buildInternal() {
      assert placeholder == null : "internal can't have a placeholder";
      assert byteCodeName != null : "byteCodeName not set";
      assert apexName != null : "apexName not set";
      return new InternalTypeInfo.InternalTypeInfoImpl(this);
    }

    public Builder setClass(Class<?> clazz) {
      // Dots become slashes: java.math.BigDecimal gives "java/math/BigDecimal" and Apex name
      // "BigDecimal". A local or anonymous class has a null canonical name, so this call throws
      // NullPointerException for one.
      this.byteCodeName = clazz.getCanonicalName().replace(".", "/");
      this.apexName = clazz.getSimpleName();
      return this;
    }

    public Builder setByteCodeName(String byteCodeName) {
      this.byteCodeName = byteCodeName;
      return this;
    }

    public Builder setByteCodeMethodName(String byteCodeMethodName) {
      this.byteCodeMethodName = byteCodeMethodName;
      return this;
    }

    public Builder setApexName(String apexName) {
      this.apexName = apexName;
      return this;
    }

    public Builder setBasicType(BasicType basicType) {
      this.basicType = basicType;
      return this;
    }

    public Builder setFields(LazyInitializer<FieldTable> fields) {
      this.fields = fields;
      return this;
    }

    public Builder setMethods(LazyInitializer<MethodTable> methods) {
      this.methods = methods;
      return this;
    }

    public Builder setMinVersion(Version version) {
      this.minVersion = version;
      return this;
    }

    public Builder setNamespace(Namespace namespace) {
      this.namespace = namespace;
      return this;
    }

    public Builder setPlaceholder(InternalTypeInfo placeholder) {
      this.placeholder = placeholder;
      return this;
    }

    public Builder setParents(LazyInitializer<ParentTable> parents) {
      this.parents = parents;
      return this;
    }

    /**
     * ParentTableFactory.create runs inside the initializer's init, not at this call, using the
     * captured superType and interfaces.
     */
    public Builder setParents(final TypeInfo superType, final Set<TypeInfo> interfaces) {
      return setParents(
          LazyInitializerFactory.create(
              new LazyInitializer.Initializer<ParentTable>() {
                @Override
                public ParentTable init() {
                  return ParentTableFactory.create(superType, interfaces);
                }
              }));
    }

    public Builder setUnitType(UnitType unitType) {
      this.unitType = unitType;
      return this;
    }

    public Builder setModifiers(Modifiers modifiers) {
      this.modifiers = modifiers;
      return this;
    }
  }
}
