package apex.jorje.semantic.util;

import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.PostfixOp;
import apex.jorje.data.ast.PrefixOp;
import apex.jorje.semantic.ast.expression.AssignmentExpression;
import apex.jorje.semantic.ast.expression.LiteralExpression;
import apex.jorje.semantic.ast.expression.PostfixExpression;
import apex.jorje.semantic.ast.expression.PrefixExpression;
import apex.jorje.semantic.ast.expression.ReferenceExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.statement.BreakStatement;
import apex.jorje.semantic.ast.statement.ContinueStatement;
import apex.jorje.semantic.ast.statement.ExpressionStatement;
import apex.jorje.semantic.ast.statement.ReturnStatement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.StackScope;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Collections2;

import java.util.Collection;
import java.util.List;

/**
 * A context-aware printer.
 * Useful for printing expressions intermixed in code.
 */
public class PrintVisitor extends AstVisitor<StackScope<String>> {

    /**
     * Shared by every printer call made by this visitor.
     */
    PrintContext context = new PrintContext();

    /**
     * Every other node type visits its children, whose pushed text the visitEnd methods then
     * combine.
     */
    @Override
    protected boolean defaultVisit() {
        return true;
    }

    /**
     * Children are not visited here; the whole statement is printed at once from its syntax node
     * in visitEnd, so nothing from children lands on the stack.
     */
    @Override
    public boolean visit(ReturnStatement node, StackScope<String> scope) {
        return false;
    }

    @Override
    public void visitEnd(ReturnStatement node, StackScope<String> scope) {
        scope.push(PrinterUtil.get().getFactory().stmntPrinter().print(node.getJadtReturnStmnt(), context) + "\n");
    }

    /**
     * Like return statements, literals are printed whole from their syntax node, so children are
     * skipped.
     */
    @Override
    public boolean visit(LiteralExpression node, StackScope<String> scope) {
        return false;
    }

    @Override
    public void visitEnd(LiteralExpression node, StackScope<String> scope) {
        scope.push(PrinterUtil.get().getFactory().literalPrinter().print(node.getJadtLiteralExpr().literal, context));
    }

    @Override
    public void visitEnd(BreakStatement node, StackScope<String> scope) {
        scope.push("break;\n");
    }

    @Override
    public void visitEnd(ContinueStatement node, StackScope<String> scope) {
        scope.push("continue;\n");
    }

    @Override
    public void visitEnd(PostfixExpression node, StackScope<String> scope) {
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

        // Postfix operators follow their operand, so the operand text pushed by the child visit is
        // popped and re-pushed with the operator appended, e.g. "i" becomes "i++".
        scope.push(scope.pop() + postfixExpr);
    }

    @Override
    public void visitEnd(PrefixExpression node, StackScope<String> scope) {
        // Read before matching so the Cast case can print it; the other operators ignore it.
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

        // Prefix operators, including casts, go before the operand text popped from the scope,
        // e.g. "x" becomes "(Integer)x" when the type's Apex name is Integer.
        scope.push(prefixExpr + scope.pop());
    }

    @Override
    public void visitEnd(ReferenceExpression node, StackScope<String> scope) {
        final List<Identifier> jadtIdentifiers = node.getJadtIdentifiers();
        String reference = "";
        // With no identifiers the reference prints as an empty string, which is still pushed so
        // the stack stays balanced for the parent.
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
        // Children are pushed left to right, so the right-hand side is on top and must be popped
        // first; swapping these pops would print "b = a" for "a = b".
        final String rhs = scope.pop();
        final String lhs = scope.pop();
        scope.push(lhs + " = " + rhs);
    }

    @Override
    public void visitEnd(ExpressionStatement node, StackScope<String> scope) {
        // Statements end with a semicolon and a newline, matching break and continue.
        scope.push(scope.pop() + ";\n");
    }
}
