/*
 * Measures how deeply generic type arguments nest, so GenericTypeInfo can compare the result with
 * MAX_SIZE. Each argument counts one more than its level, generic arguments recurse into their own
 * arguments, and the maximum is returned; an empty list yields 0.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

public class GenericTypeInfoDepthCalculator {

    public static int calculate(TypeInfo type) {
        return calculate(type.getTypeArguments(), 0);
    }

    public static int calculate(List<TypeInfo> types) {
        return calculate(types, 0);
    }

    private static int calculate(List<TypeInfo> types, int startingValue) {
        // Once the level reaches MAX_SIZE the result is MAX_SIZE + 1 whatever lies deeper, which
        // is enough to exceed the limit and stops the recursion there.
        if (startingValue >= GenericTypeInfo.MAX_SIZE) {
            return startingValue + 1;
        }

        List<Integer> argDepths = Lists.transform(
            types,
            new Function<TypeInfo, Integer>() {
                @Override
                public Integer apply(TypeInfo type) {
                    return type.accept(new TypeInfoVisitor.Default<Integer>() {
                        @Override
                        protected Integer _default(TypeInfo type) {
                            return startingValue + 1;
                        }
                        @Override
                        public Integer visit(GenericTypeInfo type) {
                            return GenericTypeInfoDepthCalculator.calculate(type.getTypeArguments(), startingValue + 1);
                        }
                    });
                }
            }
        );
        // Lists.transform is lazy, so each argument is visited only when Collections.max reads it.
        return argDepths.isEmpty() ? 0 : Collections.max(argDepths);
    }
}
