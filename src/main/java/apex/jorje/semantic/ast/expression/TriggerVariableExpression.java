/*
 * Resolves a trigger context variable by name against the object type its trigger is declared on.
 * validate first derives that target type from the enclosing compilation unit, then asks the
 * symbol resolver for the named trigger variable and takes its type. emit then emits the function
 * of the variable it found. The variable field is set only by a successful validate, so emission
 * depends on validation having run and succeeded.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.TriggerVariable;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.services.I18nSupport;

public class TriggerVariableExpression extends Expression {
  private final Loc loc;
  private final String name;

  /**
   * Null until validate finds the variable; it stays null when the target type is unresolved or
   * the name is unknown.
   */
  private TriggerVariable variable;

  public TriggerVariableExpression(Expr.TriggerVariableExpr x) {
    this.loc = x.loc;
    this.name = x.variable.value;
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    visitor.visit(this, scope);
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    TypeInfo targetType = symbols.types().enclosingCodeUnit().getCompilationUnit().match(
        new CompilationUnit.MatchBlockWithDefault<TypeInfo>() {
          @Override
          public TypeInfo _case(CompilationUnit.TriggerDeclUnit x) {
            // An unresolved target is reported here with the resolver's error details. The
            // unresolved type is still returned so the check after the match can stop further
            // work.
            TypeInfo type = symbols.lookupTypeInfo(x.target.value);
            if (!type.isResolved()) {
              scope.markInvalid(TriggerVariableExpression.this,
                  UnresolvedErrorCalculator.getErrors(type));
            }
            return type;
          }

            @Override
            protected TypeInfo _default(CompilationUnit x) {
              // Outside a trigger there is no meaningful target, so default it to SObject.
              return TypeInfos.SOBJECT;
            }
        });

    // Stops without adding a second error, because an unresolved trigger target was already
    // reported inside the match. The SObject default is used when the unit is not a trigger.
    if (!targetType.isResolved()) {
      return;
    }

    variable = symbols.getTriggerVariable(targetType, name);
    // An unknown name is reported with the name as written, and the node is left without a type.
    if (variable == null) {
      scope.markInvalid(this, I18nSupport.getLabel("variable.does.not.exist", name));
      return;
    }

    setType(variable.getType());
  }

  @Override
  public void emit(Emitter emitter) {
    // No parent var, so tell emit to just use it
    emitter.emit(Loc._SyntheticLoc(), variable.getFunction());
  }

  @Override
  public Loc getLoc() {
    return loc;
  }

  public String getName() {
    return name;
  }
}
