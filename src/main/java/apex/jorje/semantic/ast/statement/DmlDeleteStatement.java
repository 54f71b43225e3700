/*
 * Models a DML delete statement over one expression. validate accepts only an SObject, or a list
 * of SObjects, whose type allows delete, and stops at the first failure. emit evaluates the
 * expression, records a DML profiling entry, calls the list or single-record delete helper and
 * discards its result.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.DatabaseMethods;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.services.I18nSupport;

public class DmlDeleteStatement extends Statement {
    /**
     * Fixed to DELETE; emit derives the profiler name and the database call from it.
     */
    private static final DmlOperation OP = DmlOperation.DELETE;
    private final Loc loc;
    private final Expression expression;

    public DmlDeleteStatement(Stmnt.DmlDeleteStmnt x) {
        this.loc = x.loc;
        this.expression = AstNodeFactory.create(x.expr);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);

        // Returns early so the type checks run only on a valid expression.
        if (scope.isInvalid(expression)) {
            scope.markInvalid(this);
            return;
        }

        TypeInfo typeToCheck = expression.getType();

        // A list is checked by its element type: for List<Account>, typeToCheck becomes Account; a
        // list of non-SObjects stays as is and fails the next check.
        if (SObjectTypeInfoUtil.isSObjectList(typeToCheck)) {
            typeToCheck = CollectionTypeInfoUtil.getElementType(typeToCheck);
        }

        // Only SObjects and SObject lists are valid DML types
        if (typeToCheck.getBasicType() != BasicType.SOBJECT) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.dml.type", expression.getType()));
            return;
        }

        // Is delete allowed on this type
        if (!SObjectTypeInfoUtil.isDmlOperationAllowedStatically(symbols, DmlOperation.DELETE, typeToCheck)) {
            scope.markInvalid(this, I18nSupport.getLabel("dml.operation.not.allowed", DmlOperation.DELETE.getApexName(), expression.getType()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitStatementExecuted(loc, true, false);
        expression.emit(emitter);

        // Emit the profiler
        ProfilingType.DML.emit(emitter, loc, OP.getName(expression.getType()));

        // Picks the list or single-record helper from the expression's original type, not the
        // unwrapped one.
        emitter.emit(loc,
                CollectionTypeInfoUtil.isList(expression.getType())
                        ? DatabaseMethods.dmlList(OP) : DatabaseMethods.dml(OP));

        // The result is not used, so pop it off (POP)
        emitter.emit(loc, 87);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public Expression getExpression() {
        return expression;
    }
}
