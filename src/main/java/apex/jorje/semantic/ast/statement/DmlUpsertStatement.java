/*
 * Represents an Apex upsert statement over one expression, with an optional field that names the
 * key used to match records. The constructor unwraps the parsed optional into a nullable field,
 * and validate and emit both test that field for null. Validation requires an SObject or an
 * SObject list whose type allows insert or update and also allows upsert. When a field is named,
 * the type must also be a concrete SObject in which the field passes the lookup-field check. emit
 * pushes the operand, then three key arguments, then makes the list or single upsert call and pops
 * its result.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.soql.FieldIdentifier;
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
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import static apex.jorje.semantic.symbol.type.BasicType.SOBJECT;
import static apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil.getElementType;
import static apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil.isList;
import static apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil.isSet;
import static apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil.isSObjectList;
import static apex.jorje.services.I18nSupport.getLabel;
import static org.objectweb.asm.Opcodes.ACONST_NULL;
import static org.objectweb.asm.Opcodes.POP;

public class DmlUpsertStatement extends Statement {
    private static final DmlOperation OP = DmlOperation.UPSERT;

    // Required fields
    private final Loc loc;
    private final Expression expression;
    // optional fields
    private final FieldIdentifier fieldIdentifier;

    public DmlUpsertStatement(Stmnt.DmlUpsertStmnt x) {
        this.loc = x.loc;
        this.expression = AstNodeFactory.create(x.expr);

        // A Some yields the field and a None yields null, so a null field means the statement
        // named no key field.
        this.fieldIdentifier = x.id.match(new Optional.MatchBlock<FieldIdentifier, FieldIdentifier>() {
            @Override
            public FieldIdentifier _case(Optional.Some<FieldIdentifier> x) {
                return x.value;
            }

            @Override
            public FieldIdentifier _case(Optional.None<FieldIdentifier> x) {
                return null;
            }
        });
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Only the expression is traversed. The key field is not a child node, so visitors never
        // reach it.
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);

        // An invalid operand ends validation here, with no message of its own.
        if (scope.isInvalid(expression)) {
            scope.markInvalid(this);
            return;
        }

        // A single non-SObject value, or a list that is not an SObject list, fails here.
        if (expression.getType().getBasicType() != SOBJECT && !isSObjectList(expression.getType())) {
            scope.markInvalid(
                    this,
                    getLabel("invalid.dml.type", expression.getType())
            );
        } else if (!SObjectTypeInfoUtil.isDmlOperationAllowedStatically(symbols, DmlOperation.INSERT, expression.getType()) &&
                !SObjectTypeInfoUtil.isDmlOperationAllowedStatically(symbols, DmlOperation.UPDATE, expression.getType())) {
            // Reached only when the type allows neither insert nor update. If either one is
            // allowed, validation moves on to the upsert check below.
            scope.markInvalid(
                    this,
                    getLabel("dml.not.allowed", expression.getType())
            );
        } else if (!SObjectTypeInfoUtil.isDmlOperationAllowedStatically(symbols, DmlOperation.UPSERT, expression.getType())) {
            // Reached when insert or update is allowed but upsert itself is not. The message names
            // the upsert operation.
            scope.markInvalid(
                this,
                getLabel("dml.operation.not.allowed", DmlOperation.UPSERT.getApexName(), expression.getType())
            );
        } else if (fieldIdentifier != null) {
            // The key field is checked only after every permission check has passed and only when
            // a field was named.
            TypeInfo typeToValidate = expression.getType();
            // Only a list of a concrete SObject is unwrapped. A list of the generic SObject type
            // stays a list, so the concreteness check below rejects it.
            if (SObjectTypeInfoUtil.isConcreteSObjectList(typeToValidate)) {
                typeToValidate = getElementType(typeToValidate);
            }
            // Both the generic SObject type and a generic list end up here, because a key field
            // can only be resolved on a concrete type.
            if (!SObjectTypeInfoUtil.isConcreteSObject(typeToValidate)) {
                scope.markInvalid(
                        this,
                        getLabel("upsert.requires.concrete.type")
                );
            } else {
                // Fails when the named field does not pass the lookup-field check on the concrete
                // type. The message prints the field as the source wrote it.
                if (!SObjectTypeInfoUtil.isLookupField(typeToValidate, fieldIdentifier.field.value)) {
                    scope.markInvalid(
                        this,
                        getLabel("upsert.invalid.field", PrinterUtil.get().getFactory().fieldIdentifierPrinter()
                            .print(fieldIdentifier, new PrintContext()))
                    );
                }
            }
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitStatementExecuted(loc, true, false);
        // The operand is pushed first, so the three key arguments sit above it on the stack when
        // the upsert call runs.
        expression.emit(emitter);
        // Without an external id field, nulls stand in for the type name, field name and the empty string
        if (fieldIdentifier == null) {
            emitter.emit(loc, ACONST_NULL);
            emitter.emit(loc, ACONST_NULL);
            emitter.emit(loc, ACONST_NULL);
        } else {
            // For a set or a list the type name comes from the element type, and otherwise from
            // the expression type. For example, a List<T> pushes T's Apex name.
            TypeInfo type = (isSet(expression.getType()) || isList(expression.getType())) ? getElementType(expression.getType()) : expression.getType();
            emitter.push(loc, type.getApexName());
            // The field's name is pushed as it appears in the field identifier.
            emitter.push(loc, fieldIdentifier.field.value);
            emitter.push(loc, "");
        }
        // Profiling is recorded after all arguments are pushed and just before the database call.
        ProfilingType.DML.emit(emitter, loc, OP.getName(expression.getType()));
        // The list form of upsert is chosen only for a list type, and every other type uses the
        // single form.
        emitter.emit(loc, isList(expression.getType()) ? DatabaseMethods.dmlUpsertList() : DatabaseMethods.dmlUpsert());
        // Pops the result the upsert call leaves on the stack, because the statement yields no
        // value.
        emitter.emit(loc, POP);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public Expression getExpression() {
        return expression;
    }

    /**
     * Returns null when the statement named no key field.
     */
    public FieldIdentifier getFieldIdentifier() {
        return fieldIdentifier;
    }

}
