/*
 * Defines the base visitor over the semantic AST. For each node class it offers a visit hook that
 * returns a boolean and a visitEnd hook that returns nothing, and both receive the node and a
 * scope of the visitor's chosen Scope subtype. Every visit hook except the one for
 * NestedExpression answers with defaultVisit(), which is false here, and every visitEnd does
 * nothing. A subclass therefore overrides only the hooks it cares about, and it can change the
 * answer of all the others at once by overriding defaultVisit. The class holds no state of its
 * own, so anything a visitor tracks lives in a subclass or in the scope object passed along.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.AnonymousClass;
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
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.member.bridge.BridgeMethodCreator;
import apex.jorje.semantic.ast.modifier.Annotation;
import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.modifier.Modifiers;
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
 * T is the scope type handed unchanged to every hook. Binding it in the subclass's extends clause,
 * as BridgeVisitor does with SymbolScope, lets hooks call scope-specific methods such as
 * getSymbols() without a cast.
 */
public class AstVisitor<T extends Scope> {

    /**
     * Fallback answer for every visit hook that does not return its own value. With false here, a
     * plain AstVisitor answers false for every node kind except NestedExpression. Java lets an
     * override widen this from protected to public, as BridgeVisitor does.
     */
    protected boolean defaultVisit() {
        return false;
    }

    public boolean visit(AnonymousClass node, T scope) {
        return defaultVisit();
    }

    /**
     * Every visitEnd body is empty and returns void, so overriding one adds behaviour without
     * affecting any visit answer, and a subclass gains nothing by calling super.
     */
    public void visitEnd(AnonymousClass node, T scope) {
    }

    /**
     * Type-declaration hooks cover AnonymousClass, UserClass, UserEnum, UserInterface and
     * UserTrigger as separate overloads. Handling every kind of declaration means overriding each
     * one, as BridgeVisitor does for all of these except UserEnum.
     */
    public boolean visit(UserClass node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(UserClass node, T scope) {
    }

    public boolean visit(UserEnum node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(UserEnum node, T scope) {
    }

    public boolean visit(UserInterface node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(UserInterface node, T scope) {
    }

    public boolean visit(UserTrigger node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(UserTrigger node, T scope) {
    }

    /**
     * From here the expression hooks follow the same pattern, one visit/visitEnd pair per
     * expression class. No overload takes a shared expression supertype, so there is no single
     * hook that catches every expression.
     */
    public boolean visit(ArrayLoadExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ArrayLoadExpression node, T scope) {
    }

    public boolean visit(ArrayStoreExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ArrayStoreExpression node, T scope) {
    }

    public boolean visit(AssignmentExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(AssignmentExpression node, T scope) {
    }

    public boolean visit(BinaryExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(BinaryExpression node, T scope) {
    }

    public boolean visit(BooleanExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(BooleanExpression node, T scope) {
    }

    public boolean visit(ClassRefExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ClassRefExpression node, T scope) {
    }

    public boolean visit(InstanceOfExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(InstanceOfExpression node, T scope) {
    }

    /**
     * Java-backed calls and variables have their own overloads, separate from MethodCallExpression
     * and VariableExpression further down. A visitor tracking every call or variable read must
     * override both families.
     */
    public boolean visit(JavaMethodCallExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(JavaMethodCallExpression node, T scope) {
    }

    public boolean visit(JavaVariableExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(JavaVariableExpression node, T scope) {
    }

    public boolean visit(LiteralExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(LiteralExpression node, T scope) {
    }

    /**
     * Unlike the other hooks, a parenthesised expression passes through to its content whatever
     * defaultVisit says, so only a visitor that overrides this sees the parentheses.
     */
    public boolean visit(NestedExpression node, T scope) {
        return true;
    }

    /**
     * The NestedExpression visitEnd stays a no-op like the rest; only its visit answer departs
     * from defaultVisit.
     */
    public void visitEnd(NestedExpression node, T scope) {
    }

    public boolean visit(ReferenceExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ReferenceExpression node, T scope) {
    }

    public boolean visit(MethodCallExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(MethodCallExpression node, T scope) {
    }

    public boolean visit(NewListInitExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NewListInitExpression node, T scope) {
    }

    public boolean visit(NewMapInitExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NewMapInitExpression node, T scope) {
    }

    public boolean visit(NewSetInitExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NewSetInitExpression node, T scope) {
    }

    public boolean visit(NewListLiteralExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NewListLiteralExpression node, T scope) {
    }

    public boolean visit(NewObjectExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NewObjectExpression node, T scope) {
    }

    public boolean visit(NewSetLiteralExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NewSetLiteralExpression node, T scope) {
    }

    public boolean visit(NewNameValueObjectExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NewNameValueObjectExpression node, T scope) {
    }

    public boolean visit(PackageVersionExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(PackageVersionExpression node, T scope) {
    }

    public boolean visit(PostfixExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(PostfixExpression node, T scope) {
    }

    public boolean visit(PrefixExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(PrefixExpression node, T scope) {
    }

    public boolean visit(TernaryExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(TernaryExpression node, T scope) {
    }

    /**
     * ConditionImpl, from the condition package, sits among the expression hooks but is a distinct
     * overload. Overriding BooleanExpression or BinaryExpression does not cover it.
     */
    public boolean visit(ConditionImpl node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ConditionImpl node, T scope) {
    }

    public boolean visit(TriggerVariableExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(TriggerVariableExpression node, T scope) {
    }

    public boolean visit(DottedExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(DottedExpression node, T scope) {
    }

    public boolean visit(VariableExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(VariableExpression node, T scope) {
    }

    /**
     * The statement hooks start here, again one pair per statement class with no shared
     * statement-level hook.
     */
    public boolean visit(BlockStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(BlockStatement node, T scope) {
    }

    public boolean visit(BreakStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(BreakStatement node, T scope) {
    }

    public boolean visit(ContinueStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ContinueStatement node, T scope) {
    }

    /**
     * Each DML kind (delete, insert, merge, undelete, update, upsert) has its own pair with no
     * common hook. A visitor reacting to all DML must override all six visit methods.
     */
    public boolean visit(DmlDeleteStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(DmlDeleteStatement node, T scope) {
    }

    public boolean visit(DmlInsertStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(DmlInsertStatement node, T scope) {
    }

    public boolean visit(DmlMergeStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(DmlMergeStatement node, T scope) {
    }

    public boolean visit(DmlUndeleteStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(DmlUndeleteStatement node, T scope) {
    }

    public boolean visit(DmlUpdateStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(DmlUpdateStatement node, T scope) {
    }

    public boolean visit(DmlUpsertStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(DmlUpsertStatement node, T scope) {
    }

    /**
     * The loop kinds (do, for-each, for, while) are separate overloads. Treating every loop alike
     * needs four overrides.
     */
    public boolean visit(DoLoopStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(DoLoopStatement node, T scope) {
    }

    public boolean visit(ExpressionStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ExpressionStatement node, T scope) {
    }

    public boolean visit(ForEachStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ForEachStatement node, T scope) {
    }

    public boolean visit(ForLoopStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ForLoopStatement node, T scope) {
    }

    /**
     * FieldDeclaration and FieldDeclarationStatements are separate overloads, and so are
     * VariableDeclaration and VariableDeclarationStatements further down. Overriding one of a pair
     * leaves the other at defaultVisit.
     */
    public boolean visit(FieldDeclaration node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(FieldDeclaration node, T scope) {
    }

    public boolean visit(FieldDeclarationStatements node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(FieldDeclarationStatements node, T scope) {
    }

    /**
     * IfBlockStatement and IfElseBlockStatement each get their own hook. Logic meant for any
     * conditional branch must be placed in both if it is needed at both levels.
     */
    public boolean visit(IfBlockStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(IfBlockStatement node, T scope) {
    }

    public boolean visit(IfElseBlockStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(IfElseBlockStatement node, T scope) {
    }

    public boolean visit(ReturnStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ReturnStatement node, T scope) {
    }

    public boolean visit(RunAsBlockStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(RunAsBlockStatement node, T scope) {
    }

    public boolean visit(ThrowStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ThrowStatement node, T scope) {
    }

    public boolean visit(VariableDeclaration node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(VariableDeclaration node, T scope) {
    }

    public boolean visit(VariableDeclarationStatements node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(VariableDeclarationStatements node, T scope) {
    }

    public boolean visit(WhileLoopStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(WhileLoopStatement node, T scope) {
    }

    /**
     * These hooks cover query-related nodes: the bind-expression holder, SOQL and SOSL
     * expressions. Map literals and their entries follow, then catch and try blocks.
     */
    public boolean visit(BindExpressionsNode node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(BindExpressionsNode node, T scope) {
    }

    public boolean visit(SoqlExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(SoqlExpression node, T scope) {
    }

    public boolean visit(SoslExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(SoslExpression node, T scope) {
    }

    public boolean visit(NewMapLiteralExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NewMapLiteralExpression node, T scope) {
    }

    public boolean visit(MapEntryNode node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(MapEntryNode node, T scope) {
    }

    /**
     * CatchBlockStatement and TryCatchFinallyBlockStatement are distinct overloads, so a visitor
     * can act on the whole try construct, on each catch clause, or on both.
     */
    public boolean visit(CatchBlockStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(CatchBlockStatement node, T scope) {
    }

    public boolean visit(TryCatchFinallyBlockStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(TryCatchFinallyBlockStatement node, T scope) {
    }

    /**
     * The member hooks cover Property, Field, Parameter and Method. Field here is a member node,
     * distinct from the FieldDeclaration statement hooks above.
     */
    public boolean visit(Property node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(Property node, T scope) {
    }

    public boolean visit(Field node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(Field node, T scope) {
    }

    public boolean visit(Parameter node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(Parameter node, T scope) {
    }

    public boolean visit(Method node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(Method node, T scope) {
    }

    /**
     * BridgeMethodCreator is a hook like any other. BridgeVisitor overrides it to call
     * createMethods with the scope's symbols, and every other visitor inherits the defaultVisit
     * answer.
     */
    public boolean visit(BridgeMethodCreator node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(BridgeMethodCreator node, T scope) {
    }

    /**
     * UserClassMethods and UserExceptionMethods are separate overloads. Overriding one does not
     * cover the other.
     */
    public boolean visit(UserClassMethods node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(UserClassMethods node, T scope) {
    }

    public boolean visit(UserExceptionMethods node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(UserExceptionMethods node, T scope) {
    }

    /**
     * Annotation, AnnotationParameter and Modifiers each have their own hook, so a visitor
     * inspecting declaration modifiers and annotations needs up to three overrides.
     */
    public boolean visit(Annotation node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(Annotation node, T scope) {
    }

    public boolean visit(AnnotationParameter node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(AnnotationParameter node, T scope) {
    }

    public boolean visit(Modifiers node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(Modifiers node, T scope) {
    }

    /**
     * Super and this calls and variable references have dedicated overloads. When the node's
     * static type is one of these classes, Java picks the more specific overload, so overriding
     * only visit(MethodCallExpression) or visit(VariableExpression) does not handle them.
     */
    public boolean visit(SuperMethodCallExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(SuperMethodCallExpression node, T scope) {
    }

    public boolean visit(ThisMethodCallExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ThisMethodCallExpression node, T scope) {
    }

    public boolean visit(SuperVariableExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(SuperVariableExpression node, T scope) {
    }

    public boolean visit(ThisVariableExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ThisVariableExpression node, T scope) {
    }

}
