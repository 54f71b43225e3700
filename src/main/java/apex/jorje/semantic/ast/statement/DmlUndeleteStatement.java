/*
 * Represents an Apex undelete statement over one expression, built from the parsed statement and
 * then validated and emitted. Validation accepts a single SObject or a list of SObjects, and it
 * checks the undelete permission against the expression type as written. emit pushes the value,
 * records a profiling event, and then chooses among three database calls: a list of IDs, a list of
 * other values, or a single value. The call's result is popped afterwards.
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
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;

import static apex.jorje.semantic.ast.AstNodeFactory.create;
import static apex.jorje.semantic.symbol.type.BasicType.ID;
import static apex.jorje.semantic.symbol.type.BasicType.SOBJECT;
import static apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil.getElementType;
import static apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil.isList;
import static apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil.isSObjectList;
import static apex.jorje.services.I18nSupport.getLabel;
import static org.objectweb.asm.Opcodes.POP;

public class DmlUndeleteStatement extends Statement {
    private static final DmlOperation OP = DmlOperation.UNDELETE;

    // Required fields
    private final Loc loc;
    private final Expression expression;

    public DmlUndeleteStatement(Stmnt.DmlUndeleteStmnt x) {
        this.loc = x.loc;
        this.expression = create(x.expr);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The child expression is visited only when the visitor accepts this node. visitEnd is
        // called in both cases.
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);

        // An invalid operand stops validation here, and the statement is marked invalid without a
        // separate message.
        if (scope.isInvalid(expression)) {
            scope.markInvalid(this);
            return;
        }

        // A value passes if its basic type is SObject or if it is an SObject list. Unlike insert
        // and update, the permission check below receives the list type itself rather than its
        // element type.
        if (expression.getType().getBasicType() != SOBJECT && !isSObjectList(expression.getType())) {
            scope.markInvalid(
                    this,
                    getLabel("invalid.dml.type", expression.getType())
            );
        } else if (!SObjectTypeInfoUtil.isDmlOperationAllowedStatically(symbols, DmlOperation.UNDELETE, expression.getType())) {
            scope.markInvalid(
                    this,
                    getLabel("dml.operation.not.allowed", DmlOperation.UNDELETE.getApexName(), expression.getType())
            );
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitStatementExecuted(loc, true, false);
        expression.emit(emitter);
        // The profiling name comes from the operation and the full expression type.
        ProfilingType.DML.emit(emitter, loc, OP.getName(expression.getType()));
        // A list whose elements have basic type ID goes to the ID-based undelete call. Any other
        // list goes to the list form of undelete, and a value that is not a list goes to the
        // single-record form.
        emitter.emit(loc, isList(expression.getType()) ?
            (getElementType(expression.getType()).getBasicType() == ID ? DatabaseMethods.dmlUndeleteId() : DatabaseMethods.dmlList(OP))
                : DatabaseMethods.dml(OP));
        // Pops the result left by the database call, because the statement yields nothing.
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
