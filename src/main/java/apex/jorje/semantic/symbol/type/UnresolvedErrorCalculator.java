/*
 * Turns unresolved TypeInfo objects into user-facing error messages. The list form skips resolved
 * types and concatenates the messages for the rest. The single-type form dispatches through a
 * visitor: a non-generic type gets one unresolved-type label. A generic type is walked to find
 * which part is wrong: an unknown base type, missing or miscounted type arguments, excessive
 * nesting depth, or unresolved arguments, which are reported by recursion.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

public class UnresolvedErrorCalculator {
    public static List<String> getErrors(List<TypeInfo> types) {
        List<String> errors = Lists.newArrayList();
        for (TypeInfo type : types) {
            if (!type.isResolved()) {
                errors.addAll(getErrors(type));
            }
        }
        return errors;
    }

    public static List<String> getErrors(final TypeInfo type) {
        // Precondition: only unresolved types may be passed in, as the list overload ensures by
        // filtering first.
        assert !type.isResolved() : "asking for unresolved errors on a resolved type";
        return type.accept(new TypeInfoVisitor.Default<List<String>>() {
            @Override
            protected List<String> _default(TypeInfo type) {
                return Collections.singletonList(I18nSupport.getLabel("invalid.unresolved.type", type));
            }

            @Override
            public List<String> visit(GenericTypeInfo type) {
                TypeInfo unreifiedType = type.getUnreifiedType();
                // With no base type, a name that still holds placeholders is reported whole as
                // unresolved; otherwise it is reported under the label for type arguments on a
                // non-parameterized type.
                if (unreifiedType == null) {
                    return Collections.singletonList(
                            TypeInfoUtil.containsPlaceholders(type)
                                    ? I18nSupport.getLabel("invalid.unresolved.type", type.getApexName())
                                    : I18nSupport.getLabel("type.arguments.for.non.parameterized.type", TypeNameUtil.nonGenericApexName(type)));
                }
                // at this point we know it is malformed:
                List<String> errors = Lists.newArrayList();
                // An unresolved base type is reported on its own, without also checking the
                // arguments.
                if (!unreifiedType.isResolved()) {
                    return UnresolvedErrorCalculator.getErrors(unreifiedType);
                }
                // No arguments on a type whose base exists means a parameterized type was used
                // bare; the assert expects that base to declare parameters.
                if (type.getTypeArguments().isEmpty()) {
                    // no type arguments
                    assert !unreifiedType.getTypeArguments().isEmpty() : "we created an unresolved type that was resolved";
                    errors.add(I18nSupport.getLabel("no.type.arguments.for.parameterized.type", type));
                } else {
                    // check the number of type arguments and also the depth
                    int argumentCount = unreifiedType.getTypeArguments().size();
                    // Example: a base with no parameters used as Foo<Integer> takes this branch; a
                    // two-parameter base used with three arguments takes the next one, whose
                    // message carries 2 and 3.
                    if (argumentCount == 0) {
                        errors.add(I18nSupport.getLabel("type.arguments.for.non.parameterized.type", TypeNameUtil.nonGenericApexName(type)));
                    } else if (argumentCount != type.getTypeArguments().size()) {
                        errors.add(I18nSupport.getLabel("invalid.parameterized.type.count", TypeNameUtil.nonGenericApexName(type), argumentCount, type.getTypeArguments().size()));
                    } else {
                        // Depth is checked only once the argument count matches, and a depth over
                        // GenericTypeInfo.MAX_SIZE returns that single message instead of any
                        // argument errors.
                        int depth = GenericTypeInfoDepthCalculator.calculate(type);
                        if (depth > GenericTypeInfo.MAX_SIZE) {
                            return Collections.singletonList(I18nSupport.getLabel("parameterized.type.too.deep", type, depth));
                        }
                        // Each unresolved argument adds its own messages through recursion, so a
                        // failure several levels down is still reported, in argument order.
                        for (TypeInfo argumentType : type.getTypeArguments()) {
                            if (!argumentType.isResolved()) {
                                errors.addAll(UnresolvedErrorCalculator.getErrors(argumentType));
                            }
                        }
                    }
                }
                assert !errors.isEmpty() : "we are not resolved but there were no errors";
                return errors;
            }
        });
    }
}
