/*
 * Builds the method table of a Java type by reflection when get() is called. The table holds each
 * public, non-bridge method that lacks the ignore annotation, plus every declared constructor as
 * "<init>". Five runtime class names are looked up once in the constructor through
 * util.lookupClass. Any that resolve to null simply disable the filter or parameter stripping that
 * depends on them. JavaTypeInfo.Builder installs this behind Initializers.memoize.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.type.common.JavaTypeInfoUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Resolve methods on a java type.
 */
public class JavaTypeMethodTableInitializer implements Initializer<MethodTable, TypeInfo> {

    /**
     * Kept as strings and resolved through util.lookupClass, not as class literals. Every use
     * below checks for a null result.
     */
    static final String CALLING_FRAME_PROVIDER_CLASS_NAME = "apex.bytecodeinterpreter.ExceptionProvider$CallingFrameProvider";
    static final String EXECUTION_CONTEXT_CLASS_NAME = "apex.bytecodeinterpreter.ExecutionContext";
    static final String POSITION_PROVIDER_CLASS_NAME = "apex.ast.PositionProvider";
    static final String APEX_EXECUTION_CONTEXT_CLASS_NAME = "common.apex.runtime.ApexExecutionContext";
    static final String IGNORE_ANNOTATION_CLASS_NAME = "common.apex.runtime.ApexJavaBindingIgnore";

    private final Class<?> clazz;
    private final JavaTypeInfoUtil util;
    private final Class<Annotation> ignoreAnnotation;
    private final Class<?> apexExecutionContext;
    private final Class<?> positionProvider;
    private final Class<?> executionContext;
    private final Class<?> callingFrameProvider;

    public JavaTypeMethodTableInitializer( Class<?> clazz,
            JavaTypeInfoUtil util ) {

        this.clazz = clazz;
        this.util = util;
        this.ignoreAnnotation = util.lookupClass( IGNORE_ANNOTATION_CLASS_NAME );
        this.apexExecutionContext = util.lookupClass( APEX_EXECUTION_CONTEXT_CLASS_NAME );
        this.positionProvider = util.lookupClass( POSITION_PROVIDER_CLASS_NAME );
        this.executionContext = util.lookupClass( EXECUTION_CONTEXT_CLASS_NAME );
        this.callingFrameProvider = util.lookupClass( CALLING_FRAME_PROVIDER_CLASS_NAME );
    }

    // Drops the two leading runtime context parameters, which are not visible to callers.
    private List<Class<?>> getParameters( List<Class<?>> parameters ) {
        // Stripping needs both leading parameters to match the same pair, either the
        // ApexExecutionContext and PositionProvider pair or the ExecutionContext and
        // CallingFrameProvider pair. For example, (ApexExecutionContext subtype, PositionProvider
        // subtype, String) becomes [String]. A single match or a mixed pair leaves the list
        // unchanged. The result is a subList view of the given list.
        if( parameters.size() >= 2 &&
                apexExecutionContext != null && apexExecutionContext.isAssignableFrom(
                    parameters.get(0) ) &&
                    positionProvider != null && positionProvider.isAssignableFrom( parameters.get(1) ) ) {
            return parameters.subList( 2, parameters.size() );
        } else if( parameters.size() >= 2 &&
                    executionContext != null && executionContext.isAssignableFrom( parameters.get(0) ) &&
                    callingFrameProvider != null && callingFrameProvider.isAssignableFrom( parameters.get(1) ) ) {
            return parameters.subList( 2, parameters.size() );
        }
        return parameters;
    }

    @Override
    public MethodTable get(TypeInfo type) {
        List<MethodInfo> methods = new ArrayList<>();

        // Class.getMethods() yields public methods, including inherited ones, so superclass
        // methods appear with this type as their defining type.
        for(Method javaMethod : clazz.getMethods()) {
            Modifiers modifiers = util.createModifiers( javaMethod.getModifiers() );

            // Ignore non-public, bridge methods and methods marked with the ignore annotation
            boolean isBridgeOrPrivate = javaMethod.isBridge() || modifiers.none( ModifierTypeInfos.PUBLIC );
            // When the annotation class cannot be looked up, no method is excluded by annotation.
            if( !isBridgeOrPrivate && ( ignoreAnnotation == null || javaMethod.getAnnotation( ignoreAnnotation ) == null ) ) {
                StandardMethodInfoBuilder method = StandardMethodInfo.builder()
                        .setDefiningType( type )
                        .setName( javaMethod.getName() )
                        .setReturnType( util.mapType( javaMethod.getReturnType(), false) )
                        .setNamedParameterTypes( util.mapTypes( getParameters( Arrays.asList( javaMethod.getParameterTypes() ) ) ))
                        .setModifiers( modifiers )
                        .setGenerated( Generated.BUILT_IN );

                methods.add( method.build() );
            }
        }

        // Unlike the loop above, getDeclaredConstructors() includes non-public constructors and no
        // filter is applied. Their own modifiers are carried into the table, and "<init>" is the
        // JVM constructor name.
        for(Constructor<?> javaMethod : clazz.getDeclaredConstructors()) {
            Modifiers modifiers = util.createModifiers( javaMethod.getModifiers() );

            StandardMethodInfoBuilder method = StandardMethodInfo.builder()
                    .setDefiningType( type )
                    .setName( "<init>" )
                    .setNamedParameterTypes( util.mapTypes( getParameters(Arrays.asList( javaMethod.getParameterTypes() ) ) ) )
                    .setModifiers( modifiers )
                    .setGenerated( Generated.BUILT_IN )
                    .setConstructor();

            methods.add( method.build() );
        }

        // Each call builds a new table from the collected list. Caching is left to the memoizing
        // wrapper set up by JavaTypeInfo.
        return MethodTableFactory.create( methods, true );
    }

}
