/*
 * Represents an Apex insert statement as a semantic tree node that is built from the parsed
 * statement, walked by visitors, type-checked and then compiled to bytecode. The constructor turns
 * the parsed expression into an Expression node. validate must run before emit, because emit reads
 * the expression's resolved type to choose between the list call and the single-record database
 * call. Validation accepts a single SObject, or a list of SObjects whose type allows insert. emit
 * pushes the value, records a profiling event, calls the database method and discards its result.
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
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;

import static apex.jorje.semantic.symbol.type.BasicType.SOBJECT;
import static apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil.getElementType;
import static apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil.isList;
import static apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil.isSObjectList;
import static apex.jorje.services.I18nSupport.getLabel;
import static org.objectweb.asm.Opcodes.POP;

public class DmlInsertStatement extends Statement {
    private static final DmlOperation OP = DmlOperation.INSERT;

    // Required fields
    private final Loc loc;
    private final Expression expression;

    public DmlInsertStatement(Stmnt.DmlInsertStmnt x) {
        this.loc = x.loc;
        this.expression = AstNodeFactory.create(x.expr);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The child expression is visited only when the visitor accepts this node, but visitEnd
        // runs either way, so every visit is paired with an end.
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);

        // An invalid operand has no reliable type, so the statement is marked invalid without a
        // message of its own and no further checks run.
        if (scope.isInvalid(expression)) {
            scope.markInvalid(this);
            return;
        }
        TypeInfo typeToCheck = expression.getType();
        // For a list of SObjects the element type is checked instead, so both T and List<T> reach
        // the SObject and permission checks as T.
        if (isSObjectList(typeToCheck)) {
            typeToCheck = getElementType(typeToCheck);
        }
        // Any other type fails here, including a list of non-SObjects. The message shows the
        // original expression type, not the element type.
        if (typeToCheck.getBasicType() != SOBJECT) {
            scope.markInvalid(
                    this,
                    getLabel("invalid.dml.type", expression.getType())
            );
        } else if (!SObjectTypeInfoUtil.isDmlOperationAllowedStatically(symbols, DmlOperation.INSERT, typeToCheck)) {
            scope.markInvalid(
                    this,
                    getLabel("dml.operation.not.allowed", DmlOperation.INSERT.getApexName(), expression.getType())
            );
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitStatementExecuted(loc, true, false);
        expression.emit(emitter);
        // Records a DML profiling event named from the operation and the expression type before
        // the database call is made.
        ProfilingType.DML.emit(emitter, loc, OP.getName(expression.getType()));
        // A list operand uses the list form of the insert call, and anything else uses the
        // single-record form.
        emitter.emit(loc, isList(expression.getType()) ? DatabaseMethods.dmlList(OP) : DatabaseMethods.dml(OP));
        // The database call leaves a result on the operand stack, and a statement yields no value,
        // so the result is popped.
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
