/*
 * Represents an Apex update statement over one expression, built from the parsed statement and
 * then walked, validated and emitted. validate must run before emit, because emit depends on the
 * expression's resolved type. Validation unwraps a list of SObjects to its element type and then
 * requires an SObject type that allows update. emit pushes the value, records a profiling event,
 * calls the list or single-record database method and pops the result.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.DatabaseMethods;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;

import static apex.jorje.semantic.ast.AstNodeFactory.create;
import static apex.jorje.semantic.symbol.type.BasicType.SOBJECT;
import static apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil.getElementType;
import static apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil.isList;
import static apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil.isSObjectList;
import static apex.jorje.services.I18nSupport.getLabel;
import static org.objectweb.asm.Opcodes.POP;

public class DmlUpdateStatement extends Statement {
    private static final DmlOperation OP = DmlOperation.UPDATE;

    // Required fields
    private final Loc loc;
    private final Expression expression;

    public DmlUpdateStatement(Stmnt.DmlUpdateStmnt x) {
        this.loc = x.loc;
        this.expression = create(x.expr);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Children are visited only if the visitor accepts this node, while visitEnd always runs.
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);

        // If the operand failed validation, its type cannot be trusted for the checks below, so
        // the statement is marked invalid and validation stops.
        if (scope.isInvalid(expression)) {
            scope.markInvalid(this);
            return;
        }

        TypeInfo typeToCheck = expression.getType();
        // A List<T> of SObjects is checked as T, so single records and lists share the same checks
        // below.
        if (isSObjectList(typeToCheck)) {
            typeToCheck = getElementType(typeToCheck);
        }
        // Non-SObject values and lists of non-SObjects fail here. The message reports the type as
        // written, not the unwrapped element.
        if (typeToCheck.getBasicType() != SOBJECT) {
            scope.markInvalid(
                this,
                getLabel("invalid.dml.type", expression.getType())
            );
        } else if (!SObjectTypeInfoUtil.isDmlOperationAllowedStatically(symbols, DmlOperation.UPDATE, typeToCheck)) {
            // The permission check uses the unwrapped element type, while the message still shows
            // the original expression type.
            scope.markInvalid(
                this,
                getLabel("dml.operation.not.allowed", DmlOperation.UPDATE.getApexName(), expression.getType())
            );
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitStatementExecuted(loc, true, false);
        expression.emit(emitter);
        ProfilingType.DML.emit(emitter, loc, OP.getName(expression.getType()));
        // The list form of the update call is chosen from the expression type, and any other type
        // gets the single-record form.
        emitter.emit(loc, isList(expression.getType()) ? DatabaseMethods.dmlList(OP) : DatabaseMethods.dml(OP));
        // The database call's result is discarded, because the statement produces no value.
        emitter.emit(loc, POP);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public Expression getExpression() {
        return expression;
    }

}
