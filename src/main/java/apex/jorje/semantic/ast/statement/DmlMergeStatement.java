/*
 * Represents an Apex merge statement that holds a target expression and a duplicate expression.
 * Both children are traversed, validated and emitted in the same order, target first, so at run
 * time the target value sits below the duplicates on the operand stack when the merge call runs.
 * Validation requires a concrete SObject target whose type allows merge. It also requires that the
 * duplicates, whether a single value or a list, can be assigned to the target's type. emit then
 * picks the list or the single merge call from the duplicates' type.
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
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;

import static apex.jorje.semantic.ast.AstNodeFactory.create;
import static apex.jorje.semantic.symbol.type.BasicType.SOBJECT;
import static apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil.getElementType;
import static apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil.isList;
import static apex.jorje.services.I18nSupport.getLabel;
import static org.objectweb.asm.Opcodes.POP;

public class DmlMergeStatement extends Statement {
    private static final DmlOperation OP = DmlOperation.MERGE;

    // Required fields
    private final Loc loc;
    /**
     * The target's type drives every validation check and also the profiling name.
     */
    private final Expression expression;
    /**
     * May be a single value or a list. Only the list checks in validate and emit tell the two
     * apart.
     */
    private final Expression duplicateExpression;

    public DmlMergeStatement(Stmnt.DmlMergeStmnt x) {
        this.loc = x.loc;
        expression = create(x.expr1);
        duplicateExpression = create(x.expr2);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
            duplicateExpression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);
        duplicateExpression.validate(symbols, scope);

        // Both children are validated before this check, so errors in each are reported. If either
        // one is invalid, the statement is marked invalid with no extra message.
        if (scope.isInvalid(expression, duplicateExpression)){
            scope.markInvalid(this);
            return;
        }

        // Rejects types that are not SObjects, and also the generic SObject type itself, so only a
        // concrete SObject type passes.
        if (expression.getType().getBasicType() != SOBJECT || expression.getType().equals(TypeInfos.SOBJECT)) {
            scope.markInvalid(
                    this,
                    getLabel("merge.requires.concrete.type", expression.getType())
            );
        } else if (!SObjectTypeInfoUtil.isDmlOperationAllowedStatically(symbols, DmlOperation.MERGE, expression.getType())) {
            // Reached only for a concrete SObject type whose merge permission check fails.
            scope.markInvalid(
                    this,
                    getLabel("merge.not.supported", expression.getType())
            );
        } else {
            // For a list the duplicates' element type is used, so a List<T> and a single T are
            // checked the same way against a target of type T.
            TypeInfo duplicateType = CollectionTypeInfoUtil.isList(duplicateExpression.getType()) ?
                getElementType(duplicateExpression.getType()) : duplicateExpression.getType();

            // Runs only after the target type has passed both checks above. Duplicates whose type
            // cannot be assigned to the target's type fail here.
            if(!Distance.get().canAssign(symbols, duplicateType, expression.getType())) {
                scope.markInvalid(
                    this,
                    getLabel("invalid.merge.duplicate.records")
                );
            }
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitStatementExecuted(loc, true, false);
        expression.emit(emitter);
        // Pushed after the target, so the merge call receives the target and then the duplicates.
        duplicateExpression.emit(emitter);
        ProfilingType.DML.emit(emitter, loc, OP.getName(expression.getType()));
        // Unlike the other DML statements, the choice between list and single form follows the
        // duplicates' type, not the target's.
        emitter.emit(loc, isList(duplicateExpression.getType()) ? DatabaseMethods.dmlMergeList() : DatabaseMethods.dmlMerge());
        // Discards the result the merge call leaves on the stack.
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
