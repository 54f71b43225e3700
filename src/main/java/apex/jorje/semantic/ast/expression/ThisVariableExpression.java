/*
 * Represents a reference to the current instance. Validation rejects it in a static context and
 * otherwise gives it the type being compiled, and emission loads the receiver from the first local
 * slot. Traversal only notifies the visitor, because the node has no children.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

public class ThisVariableExpression extends Expression {
  private final Loc loc;

  public ThisVariableExpression(Expr.ThisVariableExpr expr) {
    this.loc = expr.loc;
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    visitor.visit(this, scope);
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    // This check must run before the type is set: a static context has no current instance, so the
    // node is marked invalid and left without a type.
    if (symbols.staticContext().get()) {
      scope.markInvalid(this, I18nSupport.getLabel("invalid.this.static.context"));
      return;
    }

    setType(symbols.types().currentType());
  }

  @Override
  public void emit(Emitter emitter) {
    // Load local slot 0 (the "this" reference)
    emitter.emitVar(loc, 25, 0);
  }

  @Override
  public Loc getLoc() {
    return loc;
  }
}
