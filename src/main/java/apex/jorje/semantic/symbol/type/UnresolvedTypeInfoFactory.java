/*
 * Builds placeholder TypeInfo objects that are marked unresolved. The name-based overloads all
 * funnel into create(String), which builds a StandardTypeInfoImpl flagged as not resolved. The
 * generic overloads wrap a base type and its arguments with the generic builder's unresolved
 * build. Two shared instances serve the general case and the annotation case.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.modifier.rule.Rules;
import apex.jorje.semantic.common.util.StringUtil;

import com.google.common.base.Joiner;
import com.google.common.collect.FluentIterable;

import java.util.Arrays;
import java.util.List;

/**
 * Factory for constructing unresolved type info's
 */
public class UnresolvedTypeInfoFactory {
    /**
     * Shared instance returned by get(); it comes from create(String), so it is an ordinary
     * unresolved standard type with a fixed name.
     */
    private static final TypeInfo UNRESOLVED = create("!Unresolved!");
    private static final ModifierOrAnnotationTypeInfo ANNOTATION_UNRESOLVED = StandardAnnotationTypeInfo.builder()
            .setApexByteCodeName("!Unresolved!")
            .setResolved(false)
            .setRules(Rules.EMPTY)
            .buildResolved();

    private UnresolvedTypeInfoFactory() {
    }

    public static GenericTypeInfo create(TypeInfo type, TypeInfo... typeArguments) {
        return create(type, Arrays.asList(typeArguments));
    }

    public static GenericTypeInfo create(TypeInfo type, List<TypeInfo> typeArguments) {
        return GenericTypeInfo.builder()
                .setUnreifiedType(type)
                .setTypeArguments(typeArguments)
                .buildUnresolved();
    }

    public static TypeInfo createFromIdentifiers(List<Identifier> className) {
        return create(FluentIterable.from(className).transform(StringUtil.IDENTIFIER_TO_NAME).toList());
    }

    public static TypeInfo create(String... names) {
        return create(Arrays.asList(names));
    }

    public static TypeInfo create(List<String> names) {
        // Example: the names System and Foo become the single name System.Foo before the type is
        // built.
        return create(Joiner.on(".").join(names));
    }

    public static TypeInfo create(String name) {
        // The unresolved flag set here is what marks the result; buildResolved is only the
        // finishing call on this builder.
        return ((StandardTypeInfoImpl.Builder) StandardTypeInfoImpl.builder()
                .setApexByteCodeName(name)
                .setResolved(false))
                .buildResolved();
    }

    public static TypeInfo get() {
        return UNRESOLVED;
    }

    public static ModifierOrAnnotationTypeInfo getAnnotation() {
        return ANNOTATION_UNRESOLVED;
    }
}
