/*
 * Created by the compiler with a resolver and an optional additional-pass visitor; the constructor
 * makes every other piece new, so two contexts share nothing but those two arguments. Its fields
 * are final, so fresh state for a separate run of the stages means a new context, not resetting
 * this one.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AdditionalPassScope;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.BridgeVisitor;
import apex.jorje.semantic.ast.visitor.LocalVisitor;
import apex.jorje.semantic.ast.visitor.ParentVisitor;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.symbol.member.variable.LocalVariableTable;
import apex.jorje.semantic.symbol.member.variable.LocalVariableTableImpl;
import apex.jorje.semantic.symbol.resolver.FieldContext;
import apex.jorje.semantic.symbol.resolver.StaticContext;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.resolver.TypeStack;

/**
 * The state one run of the stages shares across all its code units: the resolver and the scope
 * over it, the type, local, static and field state the resolver reads back from here, the
 * visitors that keep errors for other units' types, and the emitter.
 */
public class CompilerContext {
    private final SymbolResolver symbolResolver;
    private final SymbolScope symbolScope;
    private final TypeStack types;
    private final LocalVariableTable variables;
    private final StaticContext staticContext;
    private final FieldContext fieldContext;
    private final ParentVisitor parentVisitor;
    private final BridgeVisitor bridgeVisitor;
    private final LocalVisitor localVisitor;
    private final Emitter emitter;
    /**
     * Null when the caller gave no additional pass.
     */
    private final AstVisitor<AdditionalPassScope> additionalPassVisitor;

    public CompilerContext(SymbolResolver symbolResolver, AstVisitor<AdditionalPassScope> additionalPassVisitor) {
        this.symbolResolver = symbolResolver;
        // The scope is built over the resolver passed in, so it and getSymbolResolver refer to one
        // resolver.
        this.symbolScope = new SymbolScope(symbolResolver);
        // Type stack, local variable table and the static and field contexts are new per context,
        // so what one context records is not seen through another.
        this.types = new TypeStack();
        this.variables = new LocalVariableTableImpl();
        this.staticContext = new StaticContext();
        this.fieldContext = new FieldContext();
        // The parent, bridge and local visitors are also per context rather than shared across
        // contexts.
        this.parentVisitor = new ParentVisitor();
        this.bridgeVisitor = new BridgeVisitor();
        this.localVisitor = new LocalVisitor();
        this.emitter = new Emitter();
        this.additionalPassVisitor = additionalPassVisitor;
    }

    public SymbolResolver getSymbolResolver() {
        return symbolResolver;
    }

    public SymbolScope getSymbolScope() {
        return symbolScope;
    }

    /**
     * The state getters use short names and the collaborator getters use get-prefixed names; both
     * return the same instance on every call.
     */
    public TypeStack types() {
        return types;
    }

    public LocalVariableTable variables() {
        return variables;
    }

    public StaticContext staticContext() {
        return staticContext;
    }

    public FieldContext fieldContext() {
        return fieldContext;
    }

    public ParentVisitor getParentVisitor() {
        return parentVisitor;
    }

    public BridgeVisitor getBridgeVisitor() {
        return bridgeVisitor;
    }

    public LocalVisitor getLocalVisitor() {
        return localVisitor;
    }

    /**
     * One emitter serves every unit emitted through this context.
     */
    public Emitter getEmitter() {
        return emitter;
    }

    public AstVisitor<AdditionalPassScope> getAdditionalPassVisitor() {
        return additionalPassVisitor;
    }
}
