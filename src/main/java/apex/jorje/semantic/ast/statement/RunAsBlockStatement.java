/*
 * Represents a runAs block that takes one argument and a body statement, checks the argument
 * during validation and wraps the body between a setup call and a cleanup call when bytecode is
 * generated. validate records the argument's type in paramType, and emit reads it back to choose
 * between the user pair and the version pair of SystemMethods calls, so emit relies on validate
 * having accepted the node first. The cleanup is registered on the emitter's TryCatchFinallyStack
 * as the finally action of a try region around the body. That cleanup and the code emitted right
 * after setup share one local slot reserved at the start of emit.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.MethodStack;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.services.I18nSupport;

import java.util.List;

public class RunAsBlockStatement extends Statement {
    private final List<Expression> parameters;
    private final Statement statement;

    /**
     * Set only by validate, and only when there is exactly one argument and every child is valid;
     * otherwise it keeps its previous value, initially null.
     */
    private TypeInfo paramType;
    private final Loc loc;

    public RunAsBlockStatement(Stmnt.RunAsBlock node) {
        this.loc = node.loc;

        this.parameters = AstNodeFactory.createExpressions(node.inputParameters);
        this.statement = AstNodeFactory.create(node.stmnt);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (Expression parameter : parameters) {
                parameter.traverse(visitor, scope);
            }
            statement.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        for (Expression parameter : parameters) {
            parameter.validate(symbols, scope);
        }

        statement.validate(symbols, scope);

        // The count check runs after the children are validated, so with zero or two arguments
        // each argument still reports its own problems before the block is marked with
        // invalid.runas.
        if (parameters.size() != 1) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.runas"));
        } else if (scope.isInvalid(parameters, statement)) {
            scope.markInvalid(this);
        } else {
            paramType = parameters.get(0).getType();

            // Only a system version, package version or user argument is accepted; an argument of
            // any other type is rejected with the same invalid.runas label as a wrong argument
            // count.
            if (!TypeInfoEquivalence.isEquivalent(paramType, InternalTypeInfos.SYSTEM_VERSION) &&
                    !TypeInfoEquivalence.isEquivalent(paramType, InternalTypeInfos.PACKAGE_VERSION) &&
                    !TypeInfoEquivalence.isEquivalent(paramType, InternalTypeInfos.SOBJECT_USER)) {
                scope.markInvalid(this, I18nSupport.getLabel("invalid.runas"));
            }
        }
    }

    @Override
    public void emit(final Emitter emitter) {
        MethodStack.MethodContext method = emitter.getMethodStack().peek();
        // Reserves a fresh local slot before anything is emitted; its index is captured by the
        // cleanup emitter, so the setup side and the cleanup side refer to the same variable.
        final int index = method.getLocalVariables().add();

        for (Expression parameter : parameters) {
            parameter.emit(emitter);
        }

        Emit finallyEmit;
        if (TypeInfoEquivalence.isEquivalent(paramType, InternalTypeInfos.SOBJECT_USER)) {
            emitter.emit(Loc._SyntheticLoc(), SystemMethods.runAsUserSetup());
            finallyEmit = getFinallyEmitter(index, SystemMethods.runAsUserCleanup());
        } else if (TypeInfoEquivalence.isEquivalent(paramType, InternalTypeInfos.SYSTEM_VERSION) ||
                TypeInfoEquivalence.isEquivalent(paramType, InternalTypeInfos.PACKAGE_VERSION)) {
            emitter.emit(Loc._SyntheticLoc(), SystemMethods.runAsVersionSetup());
            finallyEmit = getFinallyEmitter(index, SystemMethods.runAsVersionCleanup());
        } else {
            // Reached only when paramType matches none of the three types that validate accepts.
            throw new UnexpectedCodePathException();
        }

        emitter.emitVar(Loc._SyntheticLoc(), 58, index);

        // Registers the cleanup as the finally action of a try region around the body, using the
        // same push, startTryBlock, endBlock and pop sequence as TryCatchFinallyBlockStatement,
        // but pop receives Emit.NOOP instead of the uncatchable-exception check.
        emitter.getTryCatchFinallyStack().push(finallyEmit);
        emitter.getTryCatchFinallyStack().startTryBlock();

        statement.emit(emitter);

        emitter.getTryCatchFinallyStack().endBlock();
        emitter.getTryCatchFinallyStack().pop(Emit.NOOP);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    /**
     * Builds the finally action: each time it is emitted, it first emits a variable instruction on
     * the slot reserved in emit and then calls the given cleanup method.
     */
    private Emit getFinallyEmitter(final int index, final AsmMethod cleanup) {
        return new Emit() {
            @Override
            public void emit(Emitter emitter) {
                emitter.emitVar(Loc._SyntheticLoc(), 25, index);
                emitter.emit(Loc._SyntheticLoc(), cleanup);
            }
        };
    }
}
