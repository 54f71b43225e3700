/*
 * Collects the bridge methods a user-written method needs and runs them through the later passes.
 * create must be called first; validate then builds each bridge's tables and validates it, and
 * emit writes each one out. Methods not marked as user-written get an empty set, so a generated
 * bridge passed back in receives no further bridges.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.semantic.ast.context.EmitContext;
import apex.jorje.semantic.symbol.member.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Set;

public class MethodBridgeCreator {
    /**
     * Every bridge kind is tested against each user method, so one method can receive several
     * bridges, such as both an inheritance bridge and an interface bridge.
     */
    private static final Set<Bridge> BRIDGES =
            ImmutableSet.of(
                    HashCodeBridge.INSTANCE,
                    EqualsBridge.INSTANCE,
                    InheritanceBridge.INSTANCE,
                    InterfaceBridge.INSTANCE);

    // Cache
    private Set<Method> methods;

    public void create(MethodInfo methodInfo) {
        if (methodInfo.getGenerated() != MethodInfo.Generated.USER) {
            methods = Collections.emptySet();
            return;
        }

        final ImmutableSet.Builder<Method> builder = ImmutableSet.builder();
        for (Bridge bridge : BRIDGES) {
            if (bridge.required(methodInfo)) {
                builder.add(bridge.create(methodInfo));
            }
        }
        methods = builder.build();
    }

    public void validate(SymbolResolver symbols) {
        assert (methods != null);

        for (Method method : methods) {
            method.buildSymbolTable(symbols);
            method.buildMemberTable(symbols);
            method.validate(symbols);
        }
    }

    public void emit(EmitContext emitter) {
        assert (methods != null);

        for (Method method : methods) {
            method.emit(emitter);
        }
    }
}
