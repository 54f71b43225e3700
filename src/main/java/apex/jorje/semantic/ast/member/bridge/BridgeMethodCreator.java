/*
 * Walks a list of methods and asks each of a set of bridge strategies whether the method needs a
 * generated bridge. Every bridge that is built is resolved and kept. createMethods must run before
 * validate and emit, which iterate the built list without a null check. traverse tolerates the
 * list still being null. The node has no source location of its own and contributes only the
 * bridges it built.
 */
package apex.jorje.semantic.ast.member.bridge;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;

/**
 * The purpose of this class is to create methods to emulate the inheritance behavior of apex (things like interface and
 * superclass overrides).
 */
public class BridgeMethodCreator implements AstNode {
    /**
     * These are the default strategies. One method may match several of them and then gets one
     * bridge from each.
     */
    private static final Set<Bridge> BRIDGES = ImmutableSet.of(
            HashCodeBridge.INSTANCE,
            EqualsBridge.INSTANCE,
            InheritanceBridge.INSTANCE,
            InterfaceBridge.INSTANCE,
            InterfaceErasedBridge.INSTANCE);

    private final List<Method> methods;
    private final Set<Bridge> bridges;
    /**
     * Null until createMethods runs; afterwards an immutable list, empty when no method needed a
     * bridge.
     */
    private List<Method> bridgeMethods;

    public BridgeMethodCreator(List<Method> methods) {
        this(methods, BRIDGES);
    }

    /**
     * Lets the caller supply its own strategy set in place of the default one.
     */
    BridgeMethodCreator(List<Method> methods, Set<Bridge> bridges) {
        this.methods = methods;
        this.bridges = bridges;
    }

    public void createMethods(SymbolResolver symbols) {
        ImmutableList.Builder<Method> builder = ImmutableList.builder();

        for (Method method : methods) {
            // Only user-defined methods are considered; any other generated method is skipped
            // without being offered to the strategies.
            if (!method.getMethodInfo().getGenerated().isUserDefined) {
                continue;
            }

            for (Bridge bridge : bridges) {
                if (bridge.required(symbols, method.getMethodInfo())) {
                    Method bridgeMethod = bridge.create(method.getMethodInfo());
                    // Each bridge is resolved against the symbols as soon as it is built, so later
                    // validation and emission work on resolved methods.
                    bridgeMethod.resolve(symbols);
                    builder.add(bridgeMethod);
                }
            }
        }

        bridgeMethods = builder.build();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Children are visited only when the visitor accepts this node, but visitEnd is called in
        // either case.
        if (visitor.visit(this, scope)) {
            if (bridgeMethods != null) {
                for (Method method : bridgeMethods) {
                    method.traverse(visitor, scope);
                }
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        for (Method method : bridgeMethods) {
            method.validate(symbols, scope);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        assert bridgeMethods != null;
        for (Method method : bridgeMethods) {
            method.emit(emitter);
        }
    }

    @Override
    public Loc getLoc() {
        return Loc._SyntheticLoc();
    }

    List<Method> getMethods() {
        return bridgeMethods;
    }
}
