/*
 * Reads a static field of a JVM class named by a dotted path. validate uses the same isTrusted
 * check and name split as JavaMethodCallExpression, then finds the field reflectively and takes
 * the node type from the field's Java type. emit pushes the field name and calls a static
 * __sfdc_getStaticField helper on the declaring class. The node has no children, so traversal is
 * just visit followed by visitEnd.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.JavaTypeInfoUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import java.lang.reflect.Field;

public class JavaVariableExpression extends Expression {
    private final Expr.JavaVariableExpr expr;
    private final PrintContext ctx;
    /**
     * Null until validate finds the field; emit dereferences it, so it needs a successful validate
     * first.
     */
    private Field field;

    public JavaVariableExpression(Expr.JavaVariableExpr expr) {
        this.expr = expr;
        this.ctx = new PrintContext();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        if (!symbols.types().currentCodeUnit().isTrusted()) {
            scope.markInvalid(this, I18nSupport.getLabel("illegal.java.expression"));
            return;
        }

        // As with method calls, at least one class name part plus the field name is required.
        if (expr.names.size() <= 1) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.java.expression"));
            return;
        }

        String className = PrinterUtil.get().getFactory().dottedIdentifier().print(expr.names.subList(0, expr.names.size() - 1), ctx);
        String fieldName = PrinterUtil.get().getFactory().identifierPrinter().print(expr.names.get(expr.names.size() - 1), ctx);

        Class clazz = JavaTypeInfoUtil.get().lookupClass(className);
        if (clazz == null) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.java.expression.class.not.found", className));
            return;
        }

        try {
            // getDeclaredField finds fields at any access level, but only those declared on this
            // class itself, not inherited ones.
            field = clazz.getDeclaredField(fieldName);
        } catch(NoSuchFieldException x) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.java.expression.field.not.found", fieldName, className));
            return;
        }

        setType(JavaTypeInfoUtil.get().getOrCreate(field.getType()));
    }

    @Override
    public void emit(Emitter emitter) {
        // Because the field came from getDeclaredField on the looked-up class, its declaring class
        // is that same class.
        TypeInfo definingType = JavaTypeInfoUtil.get().getOrCreate(field.getDeclaringClass());

        emitter.push(expr.loc, field.getName());
        // The helper takes a String and returns Object; the field name pushed just before is its
        // only argument.
        AsmMethod asmMethod =
                AsmMethod.builder().setDefiningTypeAsByteCodeName(definingType)
                        .setSignature(TypeInfos.OBJECT, TypeInfos.STRING)
                        .setFunction("__sfdc_getStaticField")
                        .invokeStatic()
                        .build();
        emitter.emit(expr.loc, asmMethod);
    }

    @Override
    public Loc getLoc() {
        return expr.loc;
    }

    public Expr.JavaVariableExpr getJadtJavaVariableExpr() {
        return expr;
    }
}
