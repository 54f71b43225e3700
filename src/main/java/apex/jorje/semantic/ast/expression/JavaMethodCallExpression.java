/*
 * Compiles a call to a static method of a JVM class named by a dotted path. validate runs only
 * when the current code unit's isTrusted() check passes. It then validates the arguments, splits
 * the names into a class path and a method name, loads the class, and resolves a static method
 * matching the argument types. emit pushes the arguments converted to the parameter types, invokes
 * the resolved method, and then balances the stack according to whether the call is top level.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.JavaTypeInfoUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.util.List;

public class JavaMethodCallExpression extends Expression {
    private final Expr.JavaMethodCallExpr expr;
    /**
     * Fresh print context, used only to turn the name parts into the class and method strings.
     */
    private final PrintContext ctx;
    private final List<Expression> parameters;
    /**
     * Null until validate resolves it, so emit needs a successful validate first.
     */
    private MethodInfo method;

    public JavaMethodCallExpression(Expr.JavaMethodCallExpr expr) {
        this.expr = expr;
        this.ctx = new PrintContext();
        this.parameters = AstNodeFactory.createExpressions(expr.inputParameters);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (Expression parameter : parameters) {
                parameter.traverse(visitor, scope);
            }
        }

        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        if (!symbols.types().currentCodeUnit().isTrusted()) {
            scope.markInvalid(this, I18nSupport.getLabel("illegal.java.expression"));
            return;
        }

        // Every argument is validated even after an earlier one fails, so all argument errors are
        // reported; the types are collected in order for the signature.
        ImmutableList.Builder<TypeInfo> builder = ImmutableList.builder();
        for (Expression expression : this.parameters) {
            expression.validate(symbols, scope);
            builder.add(expression.getType());
        }

        List<TypeInfo> parameters = builder.build();

        if (scope.isInvalid(this.parameters)) {
            scope.markInvalid(this);
            return;
        }

        // Needs at least a class part and a method part: for names a, b, m the class is printed
        // from [a, b] and the method is m, while a single name leaves no class.
        if (expr.names.size() <= 1) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.java.expression"));
            return;
        }

        String className = PrinterUtil.get().getFactory().dottedIdentifier().print(expr.names.subList(0, expr.names.size() - 1), ctx);
        String methodName = PrinterUtil.get().getFactory().identifierPrinter().print(expr.names.get(expr.names.size() - 1), ctx);

        Class clazz = JavaTypeInfoUtil.get().lookupClass(className);
        if (clazz == null) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.java.expression.class.not.found", className));
            return;
        }

        TypeInfo definingType = JavaTypeInfoUtil.get().createJava(clazz);
        // The return type passed is VOID; the real return type is taken afterwards from the
        // resolved MethodInfo.
        Signature signature = SignatureFactory.create(methodName, TypeInfos.VOID, parameters);

        method = symbols.lookupMethodInfo(IdentifierContext.STATIC, definingType, signature);
        if (method == null) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.java.expression.method.not.found", signature, className));
            return;
        }

        // The lookup can still return an instance method, which is rejected because emit pushes no
        // receiver before invoking.
        if (!method.getModifiers().has(ModifierTypeInfos.STATIC)) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.java.expression.method.not.static", methodName, className));
            return;
        }

        setType(method.getReturnType());
    }

    @Override
    public void emit(Emitter emitter) {
        // i walks the method's parameter types in step with the arguments, so each argument is
        // converted right after it is pushed.
        int i = 0;
        for (Expression expression : parameters) {
            expression.emit(emitter);
            TypeConversion.emit(expr.loc, emitter, expression.getType(), method.getParameterTypes().get(i++));
        }

        emitter.emit(expr.loc, method.getAsmMethod());

        // A top-level call that returns a value has it dropped with POP. A nested call to a void
        // method pushes null so the enclosing expression still finds a value. The other two
        // combinations already leave the stack as expected.
        if (isTopLevel() && method.hasReturnValue()) {
            emitter.emit(expr.loc, Opcodes.POP);
        }

        if (!isTopLevel() && !method.hasReturnValue()) {
            emitter.emit(expr.loc, Opcodes.ACONST_NULL);
        }
    }

    @Override
    public Loc getLoc() {
        return expr.loc;
    }

    public Expr.JavaMethodCallExpr getJadtJavaMethodCallExpr() {
        return expr;
    }
}
