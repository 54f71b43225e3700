/*
 * Turns a rewritten query string and its named bind expressions into one AST node whose emitted
 * bytecode leaves the query and a filled map from bind names to values on the operand stack. The
 * constructor converts each bind entry to a child expression once. Traverse and validate then pass
 * through to those children in order, and emit builds the map with one putBytecode call per
 * binding.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.printers.PrintContext;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import org.objectweb.asm.Opcodes;

import java.util.List;

public class BindExpressionsNode implements AstNode {
  private final Loc loc;
  private final String newQuery;
  private final List<BindExpression> bindExpressions;

  /**
   * Wraps each printed bind entry's expression in an AST node via AstNodeFactory and keeps its
   * name.
   */
  private static final Function<PrintContext.BindExpr, BindExpression> TO_BIND_EXPRESSION =
      new Function<PrintContext.BindExpr, BindExpression>() {
        @Override
        public BindExpression apply(PrintContext.BindExpr bindExpr) {
          return new BindExpression(bindExpr.name, AstNodeFactory.create(bindExpr.expr));
        }
      };

  public BindExpressionsNode(Loc loc, String newQuery, List<PrintContext.BindExpr> bindExprs) {
    this.loc = loc;
    this.newQuery = newQuery;
    // Lists.transform returns a lazy view, so copying it here runs the conversion exactly once per
    // entry; traversal, validation and emission then all see the same child nodes.
    this.bindExpressions = ImmutableList.copyOf(Lists.transform(bindExprs, TO_BIND_EXPRESSION));
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    // visitEnd is reached even when the visitor declines the children, so begin and end calls stay
    // paired.
    final boolean visitChildren = visitor.visit(this, scope);

    if (visitChildren) {
      for (BindExpression bindExpression : bindExpressions) {
        bindExpression.expression.traverse(visitor, scope);
      }
    }

    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    // Every child is validated even after one fails, so each child reports its own errors, and any
    // invalid child marks this whole node invalid.
    for (BindExpression bindExpression : bindExpressions) {
      bindExpression.expression.validate(symbols, scope);

      if (scope.isInvalid(bindExpression.expression)) {
        scope.markInvalid(this);
      }
    }
  }

  /**
   * Called once per binding in emit, and its returned value is discarded there.
   */
  private static final AsmMethod PUT_BYTE_CODE =
      AsmMethod.builder()
          .invokeVirtual()
          .setDefiningTypeAsByteCodeMethodName(ReifiedTypeInfos.STRING_TO_OBJECT_MAP)
          .setFunction("putBytecode")
          .setSignature(TypeInfos.OBJECT, TypeInfos.OBJECT, TypeInfos.OBJECT)
          .build();

  @Override
  public void emit(Emitter emitter) {
    // Push the query to return first, that way we can end the stack with the map without
    // having to do a swap
    emitter.push(loc, newQuery);
    // Create the map of bind names to values
    emitter.emitType(loc, Opcodes.NEW, ReifiedTypeInfos.STRING_TO_OBJECT_MAP);
    emitter.emit(loc, Opcodes.DUP);
    emitter.emit(loc, ObjectMethods.constructor(ReifiedTypeInfos.STRING_TO_OBJECT_MAP));

    for (BindExpression bindExpression : bindExpressions) {
      // Each pass starts with [query, map] on the stack. DUP gives [query, map, map], then the
      // name and value are pushed. putBytecode consumes map, name and value, and POP drops its
      // result, which restores [query, map]. With zero bindings the stack ends as [query, map].
      emitter.emit(loc, Opcodes.DUP);
      emitter.push(loc, bindExpression.name);
      bindExpression.expression.emit(emitter);
      emitter.emit(loc, PUT_BYTE_CODE);
      emitter.emit(loc, Opcodes.POP);
    }
  }

  /**
   * Pairs a bind name, read only during emit, with the child expression that supplies its value.
   */
  public static class BindExpression {
    private final String name;
    public final Expression expression;
    public BindExpression(String name, Expression expression) {
      this.name = name;
      this.expression = expression;
    }
  }

  @Override
  public Loc getLoc() {
    return null;
  }
}
