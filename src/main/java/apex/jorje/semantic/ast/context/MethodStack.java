/*
 * Keeps a last-in-first-out stack of per-method code-generation state while bytecode is written.
 * Each MethodContext bundles the method's symbol info, a fresh LocalVariables allocator, the ASM
 * GeneratorAdapter that receives its instructions, and two mutable box/unbox types. Callers push a
 * context when a method starts and pop it when done, and peek yields the innermost method being
 * written. Each context decides once, at construction, whether coverage code locations are
 * suppressed for that method.
 */
package apex.jorje.semantic.ast.context;

import apex.jorje.semantic.common.iterable.EnclosingTypeIterable;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Queues;

import java.util.Deque;

import org.objectweb.asm.commons.GeneratorAdapter;

public class MethodStack {
    /**
     * Deque push, pop and peek all act on the head, so peek sees the most recently pushed context.
     */
    private final Deque<MethodContext> quack = Queues.newArrayDeque();

    public void push(final MethodContext method) {
        quack.push(method);
    }

    public MethodContext pop() {
        // Deque.pop throws NoSuchElementException on an empty stack, while peek below returns null
        // instead.
        return quack.pop();
    }

    public MethodContext peek() {
        return quack.peek();
    }

    public boolean isEmpty() {
        return quack.isEmpty();
    }

    public static class MethodContext {
        private final MethodInfo methodInfo;
        private final LocalVariables localVariables;
        private final GeneratorAdapter generatorAdapter;
        private final boolean suppressCodeLocations;
        /**
         * Both start null and change only through the setters below.
         */
        private TypeInfo pendingBox;
        private TypeInfo pendingUnbox;

        public MethodContext(final MethodInfo methodInfo, final GeneratorAdapter generatorAdapter) {
            this.methodInfo = methodInfo;
            this.generatorAdapter = generatorAdapter;
            this.localVariables = new LocalVariables();
            this.pendingBox = null;
            this.pendingUnbox = null;

            // Computed once here, so the flag reflects the method's modifiers and defining type as
            // they were when the context was built.
            this.suppressCodeLocations = new SuppressCodeLocationsCalculator(methodInfo).shouldSuppressCodeLocations();
        }

        public LocalVariables getLocalVariables() {
            return localVariables;
        }

        public MethodInfo getMethodInfo() {
            return methodInfo;
        }

        public boolean shouldSuppressCodeLocations() {
            return this.suppressCodeLocations;
        }

        public GeneratorAdapter getGeneratorAdapter() {
            return generatorAdapter;
        }

        public TypeInfo getPendingBox() {
            return pendingBox;
        }

        public void setPendingBox(final TypeInfo boxType) {
            pendingBox = boxType;
        }

        public TypeInfo getPendingUnbox() {
            return pendingUnbox;
        }

        public void setPendingUnbox(final TypeInfo unboxType) {
            pendingUnbox = unboxType;
        }
    }

    public static class SuppressCodeLocationsCalculator {
        private final MethodInfo methodInfo;

        public SuppressCodeLocationsCalculator(MethodInfo methodInfo) {
            this.methodInfo = methodInfo;
        }

        /**
         * The three tests are joined with short-circuit OR. The first matches test methods by
         * modifier or annotation. The second matches when any type produced by
         * EnclosingTypeIterable from the defining type has TEST_SETUP. The third matches only in
         * anonymous units. For example, "__sfdc__proxy_0" in a non-anonymous type does not match,
         * while "Execute" in an anonymous unit does, because that name check ignores case.
         */
        public boolean shouldSuppressCodeLocations() {
            // These method types should suppress coverage
            return methodInfo.getModifiers().some(ModifierTypeInfos.TEST_METHOD, AnnotationTypeInfos.IS_TEST)
                    // These methods are in classes that shouldn't affect coverage
                    || Iterables.tryFind(new EnclosingTypeIterable(methodInfo.getDefiningType()), HAS_TEST_SETUP_ANNOTATION).isPresent()
                    // This should only be true for __sfdc__proxy_N methods and execute.
                    || (methodInfo.getDefiningType().getUnitType() == UnitType.ANONYMOUS &&
                    (methodInfo.getName().startsWith(ProxyMethodTable.NAME_PREFIX) || methodInfo.getName().equalsIgnoreCase("execute")));
        }
    }

    /**
     * tryFind stops at the first type this predicate accepts, and only presence is checked.
     */
    public static final Predicate<TypeInfo> HAS_TEST_SETUP_ANNOTATION = new Predicate<TypeInfo>() {
        @Override
        public boolean apply(final TypeInfo t) {
            return t.getModifiers().has(AnnotationTypeInfos.TEST_SETUP);
        }
    };
}
