/*
 * Renders semantic AST nodes back into Apex source text by building the text bottom-up on a string
 * stack during traversal. Children are visited before their parent's visitEnd, and each handled
 * child leaves one string on the stack. The parent's visitEnd pops those strings in reverse order
 * and pushes its own combined text, so the final result is on top of the stack. Some nodes return
 * false from visit: their children are skipped and the whole node is printed from the syntax node
 * it keeps, using the shared printer factory and the shared context.
 */
package apex.jorje.semantic.util;

import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.PostfixOp;
import apex.jorje.data.ast.PrefixOp;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.expression.ArrayLoadExpression;
import apex.jorje.semantic.ast.expression.ArrayStoreExpression;
import apex.jorje.semantic.ast.expression.AssignmentExpression;
import apex.jorje.semantic.ast.expression.BinaryExpression;
import apex.jorje.semantic.ast.expression.BooleanExpression;
import apex.jorje.semantic.ast.expression.ClassRefExpression;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.InstanceOfExpression;
import apex.jorje.semantic.ast.expression.JavaMethodCallExpression;
import apex.jorje.semantic.ast.expression.JavaVariableExpression;
import apex.jorje.semantic.ast.expression.LiteralExpression;
import apex.jorje.semantic.ast.expression.MapEntryNode;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.NestedExpression;
import apex.jorje.semantic.ast.expression.NewListInitExpression;
import apex.jorje.semantic.ast.expression.NewListLiteralExpression;
import apex.jorje.semantic.ast.expression.NewMapInitExpression;
import apex.jorje.semantic.ast.expression.NewMapLiteralExpression;
import apex.jorje.semantic.ast.expression.NewNameValueObjectExpression;
import apex.jorje.semantic.ast.expression.NewObjectExpression;
import apex.jorje.semantic.ast.expression.NewSetInitExpression;
import apex.jorje.semantic.ast.expression.NewSetLiteralExpression;
import apex.jorje.semantic.ast.expression.PackageVersionExpression;
import apex.jorje.semantic.ast.expression.PostfixExpression;
import apex.jorje.semantic.ast.expression.PrefixExpression;
import apex.jorje.semantic.ast.expression.ReferenceExpression;
import apex.jorje.semantic.ast.expression.SoqlExpression;
import apex.jorje.semantic.ast.expression.SoslExpression;
import apex.jorje.semantic.ast.expression.SuperMethodCallExpression;
import apex.jorje.semantic.ast.expression.SuperVariableExpression;
import apex.jorje.semantic.ast.expression.TernaryExpression;
import apex.jorje.semantic.ast.expression.ThisMethodCallExpression;
import apex.jorje.semantic.ast.expression.ThisVariableExpression;
import apex.jorje.semantic.ast.expression.TriggerVariableExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.statement.BreakStatement;
import apex.jorje.semantic.ast.statement.ContinueStatement;
import apex.jorje.semantic.ast.statement.ExpressionStatement;
import apex.jorje.semantic.ast.statement.ReturnStatement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.StackScope;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterFactory;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

/**
 * A context-aware printer.
 * Useful for printing expressions intermixed in code.
 */
public class PrintVisitor extends AstVisitor<StackScope<String>> {

    /**
     * The same print context is passed to every factory printer call made by this visitor
     * instance.
     */
    PrintContext context = new PrintContext();

    @Override
    protected boolean defaultVisit() {
        // Children are traversed unless a visit override below returns false.
        return true;
    }

    @Override
    public boolean visit(ReturnStatement node, StackScope<String> scope) {
        // The statement is printed whole from its syntax node, so its children must not push texts
        // that visitEnd would never pop.
        return false;
    }

    @Override
    public void visitEnd(ReturnStatement node, StackScope<String> scope) {
        // Statements end with a newline so that consecutive statements popped by an enclosing node
        // stay on separate lines.
        scope.push(PrinterUtil.get().getFactory().stmntPrinter().print(node.getJadtReturnStmnt(), context) + "\n");
    }

    @Override
    public boolean visit(LiteralExpression node, StackScope<String> scope) {
        // Skipped for the same reason as return: the literal is printed from its stored syntax
        // value.
        return false;
    }

    @Override
    public void visitEnd(LiteralExpression node, StackScope<String> scope) {
        scope.push(PrinterUtil.get().getFactory().literalPrinter().print(node.getJadtLiteralExpr().literal, context));
    }

    @Override
    public void visitEnd(BreakStatement node, StackScope<String> scope) {
        // Break has no children, so it pushes fixed text and pops nothing.
        scope.push("break;\n");
    }

    @Override
    public void visitEnd(ContinueStatement node, StackScope<String> scope) {
        // Continue has no children, so nothing is popped.
        scope.push("continue;\n");
    }

    @Override
    public void visitEnd(PostfixExpression node, StackScope<String> scope) {
        // The operator comes from the syntax node's op, not from the semantic node, and has only
        // the increment and decrement cases.
        final String postfixExpr = node.getExpr().op.match(new PostfixOp.MatchBlock<String>() {
            @Override
            public String _case(PostfixOp.PostfixInc x) {
                return "++";
            }

            @Override
            public String _case(PostfixOp.PostfixDec x) {
                return "--";
            }
        });

        // The operand text is on top of the stack, so i and ++ give "i++".
        scope.push(scope.pop() + postfixExpr);
    }

    @Override
    public void visitEnd(PrefixExpression node, StackScope<String> scope) {
        // The expression's type is read before the match because only the Cast case uses it, as
        // the parenthesised type name before the operand.
        final Object castType = node.getType().getApexName();

        final Object prefixExpr = node.getExpr().op.match(new PrefixOp.MatchBlock<Object>() {
            @Override
            public Object _case(PrefixOp.Positive x) {
                return "+";
            }

            @Override
            public Object _case(PrefixOp.Negative x) {
                return "-";
            }

            @Override
            public Object _case(PrefixOp.Not x) {
                return "!";
            }

            @Override
            public Object _case(PrefixOp.BitwiseComplement x) {
                return "~";
            }

            @Override
            public Object _case(PrefixOp.PrefixInc x) {
                return "++";
            }

            @Override
            public Object _case(PrefixOp.PrefixDec x) {
                return "--";
            }

            @Override
            public Object _case(PrefixOp.Cast x) {
                return "(" + castType + ")";
            }
        });

        // The operator goes before the operand, so a cast to Integer of x gives "(Integer)x".
        scope.push(prefixExpr + scope.pop());
    }

    @Override
    public void visitEnd(ReferenceExpression node, StackScope<String> scope) {
        final List<Identifier> jadtIdentifiers = node.getJadtIdentifiers();
        String reference = "";
        // With no identifiers the reference stays empty, and only the receiver text is pushed
        // below.
        if (jadtIdentifiers.size() > 0) {
            Collection<String> names = Collections2.transform(jadtIdentifiers, new Function<Identifier, String>() {
                @Override
                public String apply(Identifier identifier) {
                    return identifier.value;
                }
            });
            //TODO - do we have a streaming interface?
            reference = Joiner.on(".").join(names);
        }
        // A receiver expression in front of the names, such as this or a call, pushed its text
        // first.
        if (!node.getDottedExpression().isNoop()) {
            // The receiver is popped only when the dotted expression is real; a no-op receiver
            // pushed nothing. For example, target "foo()" with names a and b gives "foo().a.b".
            final String target = scope.pop();
            reference = reference.isEmpty() ? target : target + "." + reference;
        }

        scope.push(reference);
    }

    @Override
    public void visitEnd(VariableExpression node, StackScope<String> scope) {
        // Appends the stored field name to the target text already on the stack, e.g. "this" and
        // "count" give "this.count"; a name with no target prints alone.
        final String target = scope.pop();
        scope.push(target.isEmpty() ? node.getIdentifier().value : target + "." + node.getIdentifier().value);
    }

    @Override
    public void visitEnd(AssignmentExpression node, StackScope<String> scope) {
        // The right side was visited last, so it is popped first and the left side is beneath it;
        // "a" then "b" gives "a = b".
        final String rhs = scope.pop();
        final String lhs = scope.pop();
        // For x op= y the right side has printed itself as "op= y".
        scope.push(lhs + (node.getLeft().getOptions().isSpecialAssignment ? " " : " = ") + rhs);
    }

    /**
     * The expression's text is wrapped into a statement with a semicolon and a newline.
     */
    @Override
    public void visitEnd(ExpressionStatement node, StackScope<String> scope) {
        scope.push(scope.pop() + ";\n");
    }

    @Override
    public void visitEnd(BinaryExpression node, StackScope<String> scope) {
        // For x += 1 the left is "x", the right is "1" and op is "+", so "+= 1" is pushed and the
        // assignment joins "x" and "+= 1" into "x += 1".
        final String rhs = scope.pop();
        final String lhs = scope.pop();
        final String op = factory().binaryOpPrinter().print(node.getOp(), context);
        // The right side of x op= y is x op y with the target read again; the assignment prints
        // the target itself.
        scope.push(node.getLeft().getOptions().isSpecialAssignment ? op + "= " + rhs : lhs + " " + op + " " + rhs);
    }

    @Override
    public void visitEnd(BooleanExpression node, StackScope<String> scope) {
        // Like binary expressions, the right operand is on top and the operator text comes from
        // the factory printer.
        final String rhs = scope.pop();
        final String lhs = scope.pop();
        scope.push(lhs + " " + factory().booleanOpPrinter().print(node.getOp(), context) + " " + rhs);
    }

    @Override
    public void visitEnd(TernaryExpression node, StackScope<String> scope) {
        // The three children were pushed in order: condition, then true branch, then false branch,
        // so they are popped in reverse and the condition is taken last.
        final String falseText = scope.pop();
        final String trueText = scope.pop();
        scope.push(scope.pop() + " ? " + trueText + " : " + falseText);
    }

    @Override
    public void visitEnd(NestedExpression node, StackScope<String> scope) {
        // The parentheses are restored around the inner expression's text.
        scope.push("(" + scope.pop() + ")");
    }

    @Override
    public void visitEnd(ArrayLoadExpression node, StackScope<String> scope) {
        // The index expression was visited after the array, so it is popped first; "arr" and "i"
        // give "arr[i]".
        final String index = scope.pop();
        scope.push(scope.pop() + "[" + index + "]");
    }

    @Override
    public void visitEnd(ArrayStoreExpression node, StackScope<String> scope) {
        // A store prints like a load; the assigned value is added by the enclosing assignment.
        final String index = scope.pop();
        scope.push(scope.pop() + "[" + index + "]");
    }

    @Override
    public void visitEnd(MethodCallExpression node, StackScope<String> scope) {
        // Arguments were pushed after the target, so they are popped first; target "acc", name put
        // and arguments "k" and "v" give "acc.put(k, v)", and an empty target leaves just "put(k,
        // v)".
        final String arguments = pop(scope, node.getInputParameters().size());
        final String target = scope.pop();
        scope.push((target.isEmpty() ? "" : target + ".") + node.getNameUsed().value + "(" + arguments + ")");
    }

    @Override
    public void visitEnd(ThisMethodCallExpression node, StackScope<String> scope) {
        // Constructor chaining: only the arguments were pushed, so no target is popped.
        scope.push("this(" + pop(scope, node.getNumParameters()) + ")");
    }

    @Override
    public void visitEnd(SuperMethodCallExpression node, StackScope<String> scope) {
        // Like this(...) but for the superclass constructor; the argument count comes from the
        // node.
        scope.push("super(" + pop(scope, node.getNumParameters()) + ")");
    }

    @Override
    public void visitEnd(ThisVariableExpression node, StackScope<String> scope) {
        scope.push("this");
    }

    @Override
    public void visitEnd(SuperVariableExpression node, StackScope<String> scope) {
        scope.push("super");
    }

    @Override
    public void visitEnd(NewObjectExpression node, StackScope<String> scope) {
        // The type comes from the node's type reference, not from the stack, so only the
        // constructor arguments are popped.
        scope.push("new " + PrinterUtil.print(node.getTypeRef()) + "(" + pop(scope, node.getNumParameters()) + ")");
    }

    @Override
    public void visitEnd(NewNameValueObjectExpression node, StackScope<String> scope) {
        final List<Identifier> names = node.getParameterNames();
        final List<String> pairs = Lists.newArrayList();
        // Values sit on the stack in reverse order, so the loop walks names backwards and inserts
        // at the front. Names a, b with values "1", "2" on the stack give "a = 1, b = 2".
        for (int i = names.size() - 1; i >= 0; i--) {
            pairs.add(0, names.get(i).value + " = " + scope.pop());
        }
        scope.push("new " + PrinterUtil.print(node.getTypeRef()) + "(" + Joiner.on(", ").join(pairs) + ")");
    }

    @Override
    public void visitEnd(NewListInitExpression node, StackScope<String> scope) {
        // Init creators use parentheses with at most one initializer, e.g. "new
        // List<String>(other)" or "new List<String>()".
        scope.push("new List" + typeArguments(node.getTypes()) + "(" + popInit(scope, node.getInit()) + ")");
    }

    @Override
    public void visitEnd(NewSetInitExpression node, StackScope<String> scope) {
        scope.push("new Set" + typeArguments(node.getTypes()) + "(" + popInit(scope, node.getInit()) + ")");
    }

    @Override
    public void visitEnd(NewMapInitExpression node, StackScope<String> scope) {
        scope.push("new Map" + typeArguments(node.getTypes()) + "(" + popInit(scope, node.getInit()) + ")");
    }

    @Override
    public void visitEnd(NewListLiteralExpression node, StackScope<String> scope) {
        // Literal creators use braces, with one popped text per element, e.g. "new
        // List<Integer>{1, 2}".
        scope.push("new List" + typeArguments(node.getTypes()) + "{" + pop(scope, node.getElements().size()) + "}");
    }

    @Override
    public void visitEnd(NewSetLiteralExpression node, StackScope<String> scope) {
        scope.push("new Set" + typeArguments(node.getTypes()) + "{" + pop(scope, node.getElements().size()) + "}");
    }

    @Override
    public void visitEnd(MapEntryNode node, StackScope<String> scope) {
        // The key was visited first and lies beneath the value, giving "k => v".
        final String value = scope.pop();
        scope.push(scope.pop() + " => " + value);
    }

    @Override
    public void visitEnd(NewMapLiteralExpression node, StackScope<String> scope) {
        // Each entry has already been combined by the MapEntryNode handler into a single "k => v"
        // text, so one pop is needed for each entry.
        scope.push("new Map" + typeArguments(node.getTypes()) + "{" + pop(scope, node.getEntries().size()) + "}");
    }

    @Override
    public void visitEnd(ClassRefExpression node, StackScope<String> scope) {
        // Only the type reference is printed; nothing is popped.
        scope.push(PrinterUtil.print(node.getTypeRef()) + ".class");
    }

    @Override
    public void visitEnd(TriggerVariableExpression node, StackScope<String> scope) {
        // The node's name follows a fixed prefix, so no child text is used.
        scope.push("Trigger." + node.getName());
    }

    @Override
    public void visitEnd(PackageVersionExpression node, StackScope<String> scope) {
        // The version part is printed by the factory's version printer after a fixed prefix.
        scope.push("Package.Version." + factory().versionRefPrinter().print(node.getVersion(), context));
    }

    /**
     * Queries print as written, binds included, so their bind expressions are skipped.
     */
    @Override
    public boolean visit(SoqlExpression node, StackScope<String> scope) {
        return false;
    }

    @Override
    public void visitEnd(SoqlExpression node, StackScope<String> scope) {
        // The stored query text is pushed as it stands.
        scope.push(node.getQuery());
    }

    @Override
    public boolean visit(SoslExpression node, StackScope<String> scope) {
        // Like SOQL, the search is printed from its stored text and its children are skipped.
        return false;
    }

    @Override
    public void visitEnd(SoslExpression node, StackScope<String> scope) {
        scope.push(node.getQuery());
    }

    /**
     * Like literals, these are printed whole from the syntax node they keep.
     */
    @Override
    public boolean visit(InstanceOfExpression node, StackScope<String> scope) {
        return false;
    }

    @Override
    public void visitEnd(InstanceOfExpression node, StackScope<String> scope) {
        // The whole expression is printed by the factory's expression printer from the syntax
        // node.
        scope.push(factory().exprPrinter().print(node.getJadtInstanceOf(), context));
    }

    @Override
    public boolean visit(JavaMethodCallExpression node, StackScope<String> scope) {
        // Children are skipped because visitEnd prints the call whole from its syntax node.
        return false;
    }

    @Override
    public void visitEnd(JavaMethodCallExpression node, StackScope<String> scope) {
        scope.push(factory().exprPrinter().print(node.getJadtJavaMethodCallExpr(), context));
    }

    @Override
    public void visitEnd(JavaVariableExpression node, StackScope<String> scope) {
        // Printed from the syntax node through the expression printer; unlike the call above,
        // visit is not overridden here.
        scope.push(factory().exprPrinter().print(node.getJadtJavaVariableExpr(), context));
    }

    /**
     * Every call to it goes through the shared PrinterUtil instance.
     */
    private static PrinterFactory factory() {
        return PrinterUtil.get().getFactory();
    }

    /**
     * The texts of the last count children, in their order, joined with ", ".
     */
    private static String pop(StackScope<String> scope, int count) {
        // The array is filled from the end so the first child lands at index 0; count 0 yields an
        // empty string. With "a", "b", "c" on the stack and count 3, the result is "a, b, c".
        final String[] texts = new String[count];
        for (int i = count - 1; i >= 0; i--) {
            texts[i] = scope.pop();
        }
        return Joiner.on(", ").join(texts);
    }

    /**
     * A creator with no initializer has NOOP there, which pushes nothing.
     */
    private static String popInit(StackScope<String> scope, Expression init) {
        // This is an identity comparison with the shared NOOP instance; any other initializer
        // pushed exactly one text.
        return init == Expression.NOOP ? "" : scope.pop();
    }

    private static String typeArguments(List<TypeRef> types) {
        // Each type reference is printed and joined inside angle brackets, so String and Integer
        // give "<String, Integer>", and an empty list gives "<>".
        return "<" + Joiner.on(", ").join(Lists.transform(types, PrinterUtil::print)) + ">";
    }
}
