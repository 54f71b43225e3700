/*
 * Defines an entry hook and an exit hook for each kind of syntax-tree node, and a scope object is
 * carried through a traversal of that tree. A subclass tracks context by overriding only the pairs
 * it needs. SymbolScope shows how this works: the type-declaration pairs keep a stack of enclosing
 * types, the block, loop and catch pairs keep a stack of local-variable sets, and the field,
 * method and constructor-preamble pairs set whether code is static. The hooks are overloads rather
 * than one method taking a general node, so Java picks the hook from the compile-time type of the
 * argument at the call site. Whatever a subclass pushes in one hook must be undone in the matching
 * hook, or later nodes see stale state.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.ConstructorPreamble;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserClassMethods;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserExceptionMethods;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.condition.ConditionImpl;
import apex.jorje.semantic.ast.expression.ArrayLoadExpression;
import apex.jorje.semantic.ast.expression.ArrayStoreExpression;
import apex.jorje.semantic.ast.expression.AssignmentExpression;
import apex.jorje.semantic.ast.expression.BinaryExpression;
import apex.jorje.semantic.ast.expression.BindExpressionsNode;
import apex.jorje.semantic.ast.expression.BooleanExpression;
import apex.jorje.semantic.ast.expression.ClassRefExpression;
import apex.jorje.semantic.ast.expression.DottedExpression;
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
import apex.jorje.semantic.ast.expression.SoqlExpression;
import apex.jorje.semantic.ast.expression.SoslExpression;
import apex.jorje.semantic.ast.expression.TernaryExpression;
import apex.jorje.semantic.ast.expression.TriggerVariableExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.member.bridge.BridgeMethodCreator;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.BreakStatement;
import apex.jorje.semantic.ast.statement.CatchBlockStatement;
import apex.jorje.semantic.ast.statement.ContinueStatement;
import apex.jorje.semantic.ast.statement.DmlDeleteStatement;
import apex.jorje.semantic.ast.statement.DmlInsertStatement;
import apex.jorje.semantic.ast.statement.DmlMergeStatement;
import apex.jorje.semantic.ast.statement.DmlUndeleteStatement;
import apex.jorje.semantic.ast.statement.DmlUpdateStatement;
import apex.jorje.semantic.ast.statement.DmlUpsertStatement;
import apex.jorje.semantic.ast.statement.DoLoopStatement;
import apex.jorje.semantic.ast.statement.ExpressionStatement;
import apex.jorje.semantic.ast.statement.FieldDeclaration;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.statement.ForEachStatement;
import apex.jorje.semantic.ast.statement.ForLoopStatement;
import apex.jorje.semantic.ast.statement.IfBlockStatement;
import apex.jorje.semantic.ast.statement.IfElseBlockStatement;
import apex.jorje.semantic.ast.statement.ReturnStatement;
import apex.jorje.semantic.ast.statement.RunAsBlockStatement;
import apex.jorje.semantic.ast.statement.ThrowStatement;
import apex.jorje.semantic.ast.statement.TryCatchFinallyBlockStatement;
import apex.jorje.semantic.ast.statement.VariableDeclaration;
import apex.jorje.semantic.ast.statement.VariableDeclarationStatements;
import apex.jorje.semantic.ast.statement.WhileLoopStatement;

/**
 * Abstract even though every method has a body, so it cannot be instantiated directly; StackScope
 * and SymbolScope are the shown subclasses that give it behaviour.
 */
public abstract class Scope {

    // push is called on entering a node, pop on leaving it; all defaults do nothing

    public void push(AnonymousClass node) {}
    /**
     * An anonymous class has its own pair instead of reusing the UserClass one, so a subclass that
     * tracks enclosing types must override both, as SymbolScope does.
     */
    public void pop(AnonymousClass node) {}

    // classes
    public void push(UserClass node) {}
    /**
     * Overriding only one half of a pair leaves the other half a no-op, so what was pushed on
     * entry is never removed on exit.
     */
    public void pop(UserClass node) {}

    // enums
    public void push(UserEnum node) {}
    public void pop(UserEnum node) {}

    // interfaces
    public void push(UserInterface node) {}
    public void pop(UserInterface node) {}

    // triggers
    public void push(UserTrigger node) {}
    /**
     * Triggers count as type declarations alongside classes, enums and interfaces, and SymbolScope
     * pushes a trigger's type here exactly as it does for a class.
     */
    public void pop(UserTrigger node) {}

    /* EXPRESSIONS */
    public void push(ArrayLoadExpression node) {}
    /**
     * SymbolScope overrides none of the expression hooks, so symbol tracking stays fixed inside an
     * expression; only type, member and some statement nodes open or close symbol scopes.
     */
    public void pop(ArrayLoadExpression node) {}

    public void push(ArrayStoreExpression node) {}
    public void pop(ArrayStoreExpression node) {}

    public void push(AssignmentExpression node) {}
    public void pop(AssignmentExpression node) {}

    public void push(BinaryExpression node) {}
    public void pop(BinaryExpression node) {}

    public void push(BooleanExpression node) {}
    public void pop(BooleanExpression node) {}

    public void push(ClassRefExpression node) {}
    public void pop(ClassRefExpression node) {}

    public void push(InstanceOfExpression node) {}
    public void pop(InstanceOfExpression node) {}

    public void push(JavaMethodCallExpression node) {}
    public void pop(JavaMethodCallExpression node) {}

    public void push(JavaVariableExpression node) {}
    public void pop(JavaVariableExpression node) {}

    public void push(LiteralExpression node) {}
    public void pop(LiteralExpression node) {}

    /**
     * MethodCallExpression and JavaMethodCallExpression are separate node types with separate
     * pairs, so a subclass that wants to see every call must override both.
     */
    public void push(MethodCallExpression node) {}
    public void pop(MethodCallExpression node) {}

    public void push(NestedExpression node) {}
    public void pop(NestedExpression node) {}

    /**
     * List, map and set creation each come in an init form and a literal form, each with its own
     * pair; the map-literal pair and its MapEntryNode children sit further down, among the
     * statements.
     */
    public void push(NewListInitExpression node) {}
    public void pop(NewListInitExpression node) {}

    public void push(NewMapInitExpression node) {}
    public void pop(NewMapInitExpression node) {}

    public void push(NewSetInitExpression node) {}
    public void pop(NewSetInitExpression node) {}

    public void push(NewListLiteralExpression node) {}
    public void pop(NewListLiteralExpression node) {}

    public void push(NewObjectExpression node) {}
    public void pop(NewObjectExpression node) {}

    public void push(NewSetLiteralExpression node) {}
    public void pop(NewSetLiteralExpression node) {}

    public void push(NewNameValueObjectExpression node) {}
    public void pop(NewNameValueObjectExpression node) {}

    public void push(PackageVersionExpression node) {}
    public void pop(PackageVersionExpression node) {}

    public void push(PostfixExpression node) {}
    public void pop(PostfixExpression node) {}

    public void push(PrefixExpression node) {}
    public void pop(PrefixExpression node) {}

    public void push(TernaryExpression node) {}
    public void pop(TernaryExpression node) {}

    /**
     * ConditionImpl comes from the condition package but is grouped with the expressions here.
     */
    public void push(ConditionImpl node) {}
    public void pop(ConditionImpl node) {}

    public void push(TriggerVariableExpression node) {}
    public void pop(TriggerVariableExpression node) {}

    public void push(DottedExpression node) {}
    public void pop(DottedExpression node) {}

    public void push(VariableExpression node) {}

    /* STATEMENTS */

    public void push(BlockStatement node) {}
    /**
     * BlockStatement is one of four statement kinds, with ForEachStatement, ForLoopStatement and
     * CatchBlockStatement, that SymbolScope uses to open and close a set of locals; while, do and
     * if statements open no variable scope there.
     */
    public void pop(BlockStatement node) {}

    public void push(BreakStatement node) {}
    public void pop(BreakStatement node) {}

    public void push(ContinueStatement node) {}
    public void pop(ContinueStatement node) {}

    /**
     * Each of the six DML statements has its own pair, so reacting to every DML operation takes
     * six overrides.
     */
    public void push(DmlDeleteStatement node) {}
    public void pop(DmlDeleteStatement node) {}

    public void push(DmlInsertStatement node) {}
    public void pop(DmlInsertStatement node) {}

    public void push(DmlMergeStatement node) {}
    public void pop(DmlMergeStatement node) {}

    public void push(DmlUndeleteStatement node) {}
    public void pop(DmlUndeleteStatement node) {}

    public void push(DmlUpdateStatement node) {}
    public void pop(DmlUpdateStatement node) {}

    public void push(DmlUpsertStatement node) {}
    public void pop(DmlUpsertStatement node) {}

    public void push(DoLoopStatement node) {}
    public void pop(DoLoopStatement node) {}

    public void push(ExpressionStatement node) {}
    public void pop(ExpressionStatement node) {}

    public void push(ForEachStatement node) {}
    public void pop(ForEachStatement node) {}

    public void push(ForLoopStatement node) {}
    public void pop(ForLoopStatement node) {}

    public void push(FieldDeclaration node) {}
    public void pop(FieldDeclaration node) {}

    /**
     * FieldDeclaration and FieldDeclarationStatements are statement-level nodes, distinct from the
     * Field member hook further down; SymbolScope sets the static context only from the Field
     * hook.
     */
    public void push(FieldDeclarationStatements node) {}
    public void pop(FieldDeclarationStatements node) {}

    public void push(IfBlockStatement node) {}
    public void pop(IfBlockStatement node) {}

    public void push(IfElseBlockStatement node) {}
    public void pop(IfElseBlockStatement node) {}

    public void push(ReturnStatement node) {}
    public void pop(ReturnStatement node) {}

    public void push(RunAsBlockStatement node) {}
    public void pop(RunAsBlockStatement node) {}

    public void push(ThrowStatement node) {}
    public void pop(ThrowStatement node) {}

    public void push(VariableDeclaration node) {}
    public void pop(VariableDeclaration node) {}

    public void push(VariableDeclarationStatements node) {}
    public void pop(VariableDeclarationStatements node) {}

    public void push(WhileLoopStatement node) {}
    public void pop(WhileLoopStatement node) {}

    public void push(BindExpressionsNode node) {}
    public void pop(BindExpressionsNode node) {}

    public void push(SoqlExpression node) {}
    /**
     * BindExpressionsNode has a pair separate from the SOQL and SOSL expressions, so a subclass
     * can react to the bind expressions without overriding the query hooks.
     */
    public void pop(SoqlExpression node) {}

    public void push(SoslExpression node) {}
    public void pop(SoslExpression node) {}

    public void push(NewMapLiteralExpression node) {}
    public void pop(NewMapLiteralExpression node) {}

    public void push(MapEntryNode node) {}
    public void pop(MapEntryNode node) {}

    public void push(CatchBlockStatement node) {}
    /**
     * A catch clause has its own pair, separate from the enclosing try statement, which lets
     * SymbolScope give each catch clause its own locals while the try statement opens nothing.
     */
    public void pop(CatchBlockStatement node) {}

    public void push(TryCatchFinallyBlockStatement node) {}
    public void pop(TryCatchFinallyBlockStatement node) {}

    // class property
    public void push(Property node) {}
    public void pop(Property node) {}

    // class field
    public void push(Field node) {}
    /**
     * Field, Method and ConstructorPreamble are the hooks SymbolScope uses to set the static
     * context; it does not override Property, so entering a property leaves that context
     * unchanged.
     */
    public void pop(Field node) {}

    // class method
    public void push(Method node) {}
    /**
     * SymbolScope expects no variable scopes to be open when a Method hook starts, so the method
     * pair has to enclose the block pairs of its body.
     */
    public void pop(Method node) {}

    public void push(BridgeMethodCreator node) {}
    public void pop(BridgeMethodCreator node) {}

    public void push(UserClassMethods userClassMethods) {}
    public void pop(UserClassMethods userClassMethods) {}

    public void push(UserExceptionMethods userClassMethods) {}
    /**
     * UserExceptionMethods is its own overload, distinct from the UserClassMethods pair above,
     * even though the parameter name is the same.
     */
    public void pop(UserExceptionMethods userClassMethods) {}

    public void push(ConstructorPreamble node) {}
    /**
     * SymbolScope treats a constructor preamble as instance code and sets the static context to
     * false while it is open.
     */
    public void pop(ConstructorPreamble node) {}
}
