/*
 * Records the results of semantic validation while a tree walk moves through classes, methods,
 * blocks and loops. The markInvalid overloads turn messages or exceptions into errors in the
 * shared collector and add the node to invalidNodes, and isInvalid later checks that set. The push
 * and pop overrides keep walk state: a stack of statement lists for classes, a stack of statement
 * counters for blocks, a loop depth and the current method. Each push calls super first and each
 * pop undoes local state before super, so every push must be paired with its pop in reverse order.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.DoLoopStatement;
import apex.jorje.semantic.ast.statement.ForEachStatement;
import apex.jorje.semantic.ast.statement.ForLoopStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.statement.WhileLoopStatement;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.exception.CompilationException;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Queues;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.Set;

import javax.xml.ws.Holder;

public class ValidationScope extends SymbolScope {
    private final ErrorCollector errors;
    private final Set<AstNode> invalidNodes;
    private final Deque<Holder<Integer>> blocks; // use holder since Integer increment doesn't work
    /**
     * Top entry is the statement list of the innermost class pushed; push(UserClass) and
     * pop(UserClass) keep it in step with class nesting.
     */
    private final Deque<List<Statement>> classStatements;
    /**
     * Number of enclosing for-each, for, do and while loops; zero outside any loop. Inside a while
     * that is inside a for it is 2, and it drops back to 0 after both pops.
     */
    private Integer looping;
    /**
     * Set by push(Method) and set to null by pop(Method), so after any method is popped
     * isOutsideMethod reports true.
     */
    private MethodInfo method;

    public ValidationScope(SymbolResolver symbols, ErrorCollector errors) {
        super(symbols);
        this.errors = errors;
        invalidNodes = Sets.newHashSet();

        looping = 0;

        blocks = Queues.newArrayDeque();
        classStatements = Queues.newArrayDeque();
    }

    public boolean hasErrors() {
        // Checks the whole collector, so it also counts errors added through getErrors() or by
        // other users of the same collector.
        return errors.isEmpty() == false;
    }

    // Using this vs markInvalid(AstNode) requires the last error in errors to correspond to `node`
    public boolean markInvalid(AstNode node) {
        // Returns true every time and adds no error of its own.
        invalidNodes.add(node);
        return true;
    }

    public boolean markInvalid(AstNode node, String... messages) {
        return markInvalid(node, Arrays.asList(messages));
    }

    public boolean markInvalid(AstNode node, List<String> messages) {
        return markInvalid(node, node.getLoc(), messages);
    }

    public boolean markInvalid(AstNode node, Loc loc, String... messages) {
        return markInvalid(node, loc, Arrays.asList(messages));
    }

    /**
     * Builds one SemanticException per message, all at loc. An empty message list records nothing,
     * leaves the node unmarked and returns false.
     */
    public boolean markInvalid(AstNode node, Loc loc, List<String> messages) {
        ImmutableList.Builder<SemanticException> errors = ImmutableList.builder();
        for (String message : messages) {
            errors.add(new SemanticException(loc, message));
        }

        return markInvalidInternal(node, errors.build());
    }

    public boolean markInvalid(AstNode node, Optional<SemanticException> error) {
        // An absent error leaves the node unmarked and returns false.
        if (error.isPresent()) {
            errors.add((CompilationException) error.get());
            invalidNodes.add(node);
            return true;
        }
        return false;
    }

    public boolean markInvalid(AstNode node, SemanticException... errors) {
        return markInvalidInternal(node, Arrays.asList(errors));
    }

    /**
     * Shared path for the list-based overloads: the node is marked only when at least one error is
     * added, and the return value says whether that happened.
     */
    private boolean markInvalidInternal(AstNode node, List<SemanticException> errors) {
        if (!errors.isEmpty()) {
            this.errors.add(errors);
            invalidNodes.add(node);
            return true;
        }
        return false;
    }

    public boolean markInvalid(AstNode node, ErrorCollector errors) {
        // Takes the other collector's errors only when it holds some; an empty collector leaves
        // the node unmarked.
        if (!errors.get().isEmpty()) {
            this.errors.add(errors);
            invalidNodes.add(node);
            return true;
        }
        return false;
    }

    public <T extends AstNode> boolean isInvalid(Collection<T> nodes, AstNode... moreNodes) {
        // The collection is checked first and the array only if nothing in it is invalid.
        return isInvalid(nodes) || isInvalid(moreNodes);
    }

    public boolean isInvalid(AstNode node) {
        return invalidNodes.contains(node);
    }

    public boolean isInvalid(AstNode... nodes) {
        return isInvalid(Arrays.asList(nodes));
    }

    public <T extends AstNode> boolean isInvalid(Collection<T> nodes) {
        // True as soon as one node is in the invalid set; an empty collection gives false.
        for (AstNode node : nodes) {
            if (invalidNodes.contains(node)) return true;
        }

        return false;
    }

    @Override
    public void push(UserClass node) {
        super.push(node);
        // Pushed after super so that pop can remove it before super.pop, keeping both stacks in
        // step.
        classStatements.push(node.getStatements());
    }

    @Override
    public void pop(UserClass node) {
        classStatements.pop();
        super.pop(node);
    }

    @Override
    public void push(BlockStatement node) {
        super.push(node);
        // Each block starts a new counter at zero, which isFirstStatementInBlock reads and
        // incrementBlock raises.
        blocks.push(new Holder<>(0));
    }

    @Override
    public void pop(BlockStatement node) {
        blocks.pop();
        super.pop(node);
    }

    @Override
    public void push(ForEachStatement node) {
        super.push(node);
        // Each loop kind raises the depth on push and lowers it on pop, so isLooping sees any loop
        // kind.
        looping++;
    }

    @Override
    public void pop(ForEachStatement node) {
        looping--;
        super.pop(node);
    }

    @Override
    public void push(ForLoopStatement node) {
        super.push(node);
        looping++;
    }

    @Override
    public void pop(ForLoopStatement node) {
        looping--;
        super.pop(node);
    }

    @Override
    public void push(Method node) {
        super.push(node);
        // Only one method is held; a later push replaces the earlier value.
        method = node.getMethodInfo();
    }

    @Override
    public void pop(Method node) {
        method = null;
        super.pop(node);
    }

    /**
     * Adds a statement counter with no BlockStatement node, so block queries work the same; it
     * must be matched by popAnonymousPseudoBlock.
     */
    public void pushAnonymousPseudoBlock() {
        blocks.push(new Holder<>(0));
    }

    public void popAnonymousPseudoBlock() {
        blocks.pop();
    }

    @Override
    public void push(DoLoopStatement node) {
        super.push(node);
        looping++;
    }

    @Override
    public void pop(DoLoopStatement node) {
        looping--;
        super.pop(node);
    }

    @Override
    public void push(WhileLoopStatement node) {
        super.push(node);
        looping++;
    }

    @Override
    public void pop(WhileLoopStatement node) {
        looping--;
        super.pop(node);
    }

    public MethodInfo getMethod() {
        return method;
    }

    public boolean isTestMethod() {
        // The null check comes first, so outside a method this gives false instead of reading
        // modifiers.
        return getMethod() != null && getMethod().getModifiers().isTest();
    }

    public boolean isLooping() {
        return looping > 0;
    }

    public void incrementBlock() {
        // Needs a pushed block: peek on an empty ArrayDeque returns null and the next line would
        // throw. With a stack [0], one call gives [1] and isFirstStatementInBlock becomes false.
        Holder<Integer> holder = blocks.peek();
        holder.value++;
    }

    public boolean isTopLevelBlock() {
        // True only when exactly one counter is on the stack: one block gives true, and a nested
        // block or pseudo-block makes the size 2 and gives false.
        return blocks.size() == 1;
    }

    public boolean isFirstStatementInBlock() {
        return blocks.peek().value == 0;
    }

    public ErrorCollector getErrors() {
        return errors;
    }

    public boolean isOutsideMethod() {
        return method == null;
    }

    public List<Statement> getClassStatements() {
        // Returns null when no class has been pushed, since ArrayDeque.peek returns null on an
        // empty deque.
        return classStatements.peek();
    }
}
