/*
 * Wraps a Java class as a type info whose every property is derived by reflection when
 * Builder.build() runs. create() is the shortcut for builder().setClass(c).build(). Parents and
 * the enclosing type are turned into type infos through the JavaTypeInfoUtil in use. The method
 * table is left to a memoized JavaTypeMethodTableInitializer rather than being built eagerly.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.common.JavaTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.collect.ImmutableSet;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Set;

/** Describes a java class. */
public class JavaTypeInfo extends AbstractTypeInfo {

    /**
     * Names are stored in dotted Class.getName() form, so the slash-separated byte code names of
     * TIME, DATE, ID and CURRENCY are converted before comparison. Otherwise the lookup in build()
     * would never match them.
     */
    private static final Set<String> MAPPED_TYPES = ImmutableSet.of( Boolean.class.getName(),
            TypeInfos.TIME.getByteCodeName().replace( "/", "." ),
            TypeInfos.DATE.getByteCodeName().replace( "/", "." ),
            Calendar.class.getName(),
            BigDecimal.class.getName(),
            Double.class.getName(),
            Long.class.getName(),
            Integer.class.getName(),
            String.class.getName(),
            TypeInfos.ID.getByteCodeName().replace( "/", "." ),
            TypeInfos.CURRENCY.getByteCodeName().replace( "/", "." ) );

    private final Class<?> clazz;

    private JavaTypeInfo(Builder builder) {
        super( builder );
        clazz = builder.clazz;
    }

    /** Creates a type info from the given class. */
    public static JavaTypeInfo create(Class<?> clazz) {
        return builder().setClass( clazz ).build();
    }

    public static JavaTypeInfo.Builder builder() {
        return new Builder();
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit( this );
    }

    public Class getJavaType() {
        return clazz;
    }

    @Override
    public String toString() {
        // The "java:" prefix keeps these apart from other type infos in debug output.
        return "java:" + getApexName();
    }

    public static class Builder extends AbstractTypeInfo.Builder<JavaTypeInfo.Builder, JavaTypeInfo> {

        /**
         * Defaults to JavaTypeInfoUtil.get(). setUtil must be called before build(), which reads
         * it for modifiers, parents, the enclosing type and the method initializer.
         */
        private JavaTypeInfoUtil util = JavaTypeInfoUtil.get();
        private Class<?> clazz;

        private Builder() {
        }

        public JavaTypeInfo.Builder setClass(Class<?> clazz) {
            this.clazz = clazz;
            return this;
        }

        public JavaTypeInfo.Builder setUtil(JavaTypeInfoUtil util) {
            this.util = util;
            return this;
        }

        @Override
        public JavaTypeInfo build() {
            // The assertion only runs with assertions enabled. Without it, a null class fails with
            // a NullPointerException at clazz.getName() and void is not rejected.
            assert clazz != null && !void.class.equals( clazz );

            // Mapped types keep their own byte code name, all others live under the interop package.
            String byteCodeName = MAPPED_TYPES.contains( clazz.getName() ) ?
                    clazz.getName().replace( ".", "/" ) :
                    "com/salesforce/api/interop/" + clazz.getName().replace( ".", "/" );

            // The Apex name is the full dotted Java name and the namespace is empty. For example,
            // java.lang.String gets byte code name java/lang/String because it is mapped, whereas
            // java.util.List gets the interop prefix followed by java/util/List.
            setApexName( clazz.getName() );
            setByteCodeName( byteCodeName );
            setNamespace( Namespace.EMPTY );
            setUnitType( createUnitType() );

            setModifiers( util.createModifiers( clazz.getModifiers() ) );

            setFields( FieldTable.EMPTY );
            // The superclass and interfaces come from reflection. Class.getSuperclass() returns
            // null for interfaces, primitives and Object, and that value is passed on as is.
            setParents( util.createJava( clazz.getSuperclass() ), util.createJava( clazz.getInterfaces() ) );
            setEnclosingType( util.createJava( clazz.getEnclosingClass() ) );
            setBasicType( BasicType.JAVA );

            // No reflection over methods happens here. The initializer is wrapped in
            // Initializers.memoize and runs only when the method table is requested.
            setMethods( Initializers.memoize( new JavaTypeMethodTableInitializer( clazz, util ) ) );

            return new JavaTypeInfo( this );
        }

        /**
         * Annotation must be tested before interface because Class.isInterface() is also true for
         * annotation types. Arrays and primitives fall through to CLASS.
         */
        private UnitType createUnitType() {
            if( clazz.isAnnotation() ) {
                return UnitType.ANNOTATION;
            } else  if( clazz.isInterface() ) {
                return UnitType.INTERFACE;
            } else if( clazz.isEnum() ) {
                return UnitType.ENUM;
            } else {
                return UnitType.CLASS;
            }
        }
    }
}
