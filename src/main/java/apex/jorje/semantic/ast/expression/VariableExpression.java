/*
 * Resolves and emits a variable reference that may be dotted, as either a read (load) or a write
 * (store). The names before the last become a ReferenceExpression for the qualifier. validate
 * resolves that qualifier first, looks the variable up on the qualifier's context and type, then
 * builds a visitor context and runs a validate visitor chosen by the load or store strategy. emit
 * emits the qualifier and then runs an emit visitor over the same variable and context, so it
 * relies on validate having set both fields.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableEmitLoadVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableEmitStoreVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableValidateLoadVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableValidateStoreVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.visibility.VisibleApiVersionUtil;

import com.google.common.collect.Iterables;

// Manages state of variables and their loading/storing
public class VariableExpression extends Expression {
  private final ReferenceExpression referenceExpression;
  private final Identifier name;
  /**
   * Load or store strategy, chosen once by the factory methods and fixed for the life of the node.
   */
  private final Type type;

  // Initialized during validate
  private VariableVisitor.Context context;
  private Variable variable;

  public VariableExpression(Expr.VariableExpr expr, Type type) {
    this.type = type;
    // For names a, b and c, the reference receives [a, b] and is told the same load or store kind
    // as this node; for a single name x it receives an empty list.
    this.referenceExpression =
      new ReferenceExpression(this, type.getReferenceType(), expr.dottedExpr, expr.names
          .subList(0, expr.names.size() - 1));
    // The last name is the variable itself; the ones before it form the reference
    this.name = Iterables.getLast(expr.names);
  }

  public static VariableExpression createStore(Expr.VariableExpr expr) {
    return new VariableExpression(expr, new Store());
  }

  public static VariableExpression createLoad(Expr.VariableExpr expr) {
    return new VariableExpression(expr, new Load());
  }

  @Override
  public final <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    // Child nodes are traversed only when visit returns true, but visitEnd is called in either
    // case.
    if (visitor.visit(this, scope)) {
      referenceExpression.traverse(visitor, scope);
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    referenceExpression.validate(symbols, scope);
    if (scope.isInvalid(referenceExpression)) {
      // if things have already gone poorly, bail early
      scope.markInvalid(this);
      return;
    }

    variable =
        symbols.lookupVariableInfo(referenceExpression.getContext(),
            referenceExpression.getType(), name);

    // Let the error message know exactly what we were trying to find
    // This also avoids getting a context with a null variable to deal with whenever
    // we don't find something
    if (variable == null) {
      scope.markInvalid(this, VariableErrorMessageOverride.get(symbols,
          referenceExpression.getType(), name.value));
      return;
    }

    // Visibility at the current API version is checked only for variables whose type resolved, and
    // its result is passed to markInvalid. The type is set below either way.
    if (variable.getType().isResolved()) {
      scope.markInvalid(this,
          VisibleApiVersionUtil.checkApiVisible(symbols, getLoc(), variable.getModifiers(),
              variable.getMemberType()));
    }

    setType(variable.getType());

    // The context links back to the qualifier's context through previous and is flagged as last,
    // because this name ends the dotted chain. The strategy then adds its own flags before the
    // validate visitor runs over the variable.
    context = new VariableVisitor.Context(name.loc);
    context.previous = referenceExpression.getContext();
    context.isLast = true;
    type.additionalContextSetup(this, context);
    VariableVisitor visitor = type.createValidateVisitor(symbols, scope, this);
    variable.accept(visitor, context);
  }

  @Override
  public final void emit(Emitter emitter) {
    // The load visitor is cleared afterward only when setVariableVisitor returned true. The
    // finally block does this even if emitting the qualifier or the variable throws.
    boolean shouldReset = false;
    try {
      shouldReset = emitter.setVariableVisitor(new VariableEmitLoadVisitor(this, emitter));

      // Emit the resolve (hopefully putting a dotted type on the stack with duplicates if needed)
      referenceExpression.emit(emitter);

      // Emit our variable, using the last type on the stack
      VariableVisitor visitor = type.createEmitVisitor(emitter);
      // A load reuses the visitor installed on the emitter above, while a store builds a new store
      // visitor over the same emitter.
      variable.accept(visitor, context);
    } finally {
      if (shouldReset) {
        emitter.setVariableVisitor(null);
      }
    }
  }

  @Override
  public final Loc getLoc() {
    return name.loc;
  }

  public final Variable getVariable() {
    return variable;
  }

  @SuppressWarnings("unused")
  public final ReferenceExpression getReferenceExpression() {
    return referenceExpression;
  }

  @SuppressWarnings("unused")
  public final Identifier getIdentifier() {
    return name;
  }

  public ReferenceType getReferenceType() {
    return type.getReferenceType();
  }

  /**
   * Strategy that separates reads from writes. Each implementation supplies the validate and emit
   * visitors, any extra context flags, and the reference type passed to the qualifier.
   */
  private interface Type {
    VariableVisitor createValidateVisitor(SymbolResolver symbols, ValidationScope scope,
        VariableExpression node);

    VariableVisitor createEmitVisitor(Emitter emitter);

    void additionalContextSetup(VariableExpression expression, VariableVisitor.Context context);

    ReferenceType getReferenceType();
  }

  /**
   * Read strategy: it validates with the load visitor, emits through whatever visitor the emitter
   * currently holds, and sets emitLast on the context.
   */
  private static class Load implements Type {
    @Override
    public VariableVisitor createValidateVisitor(SymbolResolver symbols, ValidationScope scope,
        VariableExpression node) {
      return VariableValidateLoadVisitor.create(symbols, scope, node);
    }

    @Override
    public VariableVisitor createEmitVisitor(Emitter emitter) {
      return emitter.getVariableVisitor();
    }

    @Override
    public void additionalContextSetup(VariableExpression expression, VariableVisitor.Context context) {
      context.emitLast = true;
    }

    @Override
    public ReferenceType getReferenceType() {
      return ReferenceType.LOAD;
    }
  }

  /**
   * Write strategy: it validates with the store visitor, emits with a new store visitor, and
   * copies isInitialStore from the expression's options into the context.
   */
  private static class Store implements Type {
    @Override
    public VariableVisitor createValidateVisitor(SymbolResolver symbols, ValidationScope scope,
        VariableExpression node) {
      return VariableValidateStoreVisitor.create(symbols, scope, node);
    }

    @Override
    public VariableVisitor createEmitVisitor(Emitter emitter) {
      return new VariableEmitStoreVisitor(emitter);
    }

    @Override
    public void additionalContextSetup(VariableExpression expression, VariableVisitor.Context context) {
      context.isInitialStore = expression.getOptions().isInitialStore;
    }

    @Override
    public ReferenceType getReferenceType() {
      return ReferenceType.STORE;
    }
  }
}
