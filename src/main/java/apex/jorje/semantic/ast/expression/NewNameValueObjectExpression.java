/*
 * Models an expression such as `new T(name = value, ...)`. The constructor turns each name-value
 * pair into a Parameter that holds the written name and a child expression. `validate` resolves
 * the type and accepts only Aura component, VfComponentTypeInfo and SObject types. For concrete
 * SObject types it also binds each name to a field and type-checks the value against that field.
 * `emit` reads the type and the field bindings set by `validate`, so `validate` must run first.
 * Non-SObject types receive the values as a string-to-object map passed to a constructor. SObject
 * types are built with their no-argument constructor and then one setter call per field.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.NameValueParameter;
import apex.jorje.data.ast.ObjectCreator;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.MapMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SObjectMethods;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.member.variable.VariableValidateStoreVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AuraComponentTypeInfo;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.VfComponentTypeInfo;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Node that represents the creation of an object with a list of name-value pairs:
 *
 * <pre>
 * new Account(Name = 'test');
 * </pre>
 */
public class NewNameValueObjectExpression extends Expression {
    private final Loc loc;

    private final TypeRef typeRef;
    /**
     * Kept in source order, which is also the order values are traversed, validated and emitted.
     */
    private final List<Parameter> parameters;

    public NewNameValueObjectExpression(Expr.NewExpr expr, ObjectCreator.NameValueCreator x) {
        this.loc = expr.loc;

        typeRef = x.type;

        final ImmutableList.Builder<Parameter> builder = ImmutableList.builder();
        // Duplicate names are not rejected here; `validate` detects them once the names resolve to
        // fields.
        for (final NameValueParameter param : x.keyValues.values) {
            final Expression expr2 = AstNodeFactory.create(param.value);
            builder.add(new Parameter(param.name, expr2));
        }
        parameters = builder.build();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Children are visited only when `visit` returns true, but `visitEnd` is called either
        // way.
        if (visitor.visit(this, scope)) {
            for (final Parameter param : parameters) {
                param.expression.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(final SymbolResolver symbols, final ValidationScope scope) {
        final TypeInfo type = symbols.lookupTypeInfo(typeRef);

        // An unresolved type stops validation before any value is validated, and the node type is
        // never set.
        if (!type.isResolved()) {
            scope.markInvalid(this, UnresolvedErrorCalculator.getErrors(type));
            return;
        }

        // Yields true for every type except the three overridden ones. For example, `new Integer(x
        // = 1)` falls to `_default` and is reported as an invalid name-value constructor.
        Boolean isInvalidType = type.accept(new TypeInfoVisitor.Default<Boolean>() {
            @Override
            protected Boolean _default(TypeInfo type) {
                return true;
            }

            @Override
            public Boolean visit(AuraComponentTypeInfo type) {
                return false;
            }

            @Override
            public Boolean visit(VfComponentTypeInfo type) {
                return false;
            }

            @Override
            public Boolean visit(SObjectTypeInfo type) {
                return false;
            }
        });

        if (isInvalidType) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.name.value.pair.constructor", type));
            return;
        }

        // One visitor is shared by all parameters; it decides per field whether the field may be
        // stored to.
        final VariableValidateStoreVisitor visitor = VariableValidateStoreVisitor.create(symbols, scope, this);
        // Keyed by the resolved field's name rather than the written identifier. For example,
        // `Name = 'a', Name = 'b'` marks the second as a duplicate.
        final Set<String> hashOfParams = new HashSet<>();
        for (final Parameter parameter : parameters) {
            // Only concrete SObject types bind fields; for the other accepted types `fieldInfo`
            // stays null and the assignment check below is skipped.
            if (SObjectTypeInfoUtil.isConcreteSObject(type)) {
                parameter.fieldInfo = (SObjectFieldInfo) type.fields().get(symbols, false, parameter.name.value);
                if (parameter.fieldInfo == null) {
                    // An unknown field ends validation at once, so later parameters are not
                    // checked and `setType` is not reached.
                    scope.markInvalid(this, I18nSupport.getLabel("field.does.not.exist", parameter.name.value));
                    return;
                }
                parameter.context = new VariableVisitor.Context(loc);
                // When the visitor rejects the field, this parameter's duplicate check and value
                // validation are skipped.
                if (!parameter.fieldInfo.accept(visitor, parameter.context)) {
                    continue;
                }
                final String paramName = parameter.fieldInfo.getName();
                if (hashOfParams.contains(paramName)) {
                    // Continues rather than returning, so the remaining parameters still report
                    // their own errors.
                    scope.markInvalid(this, I18nSupport.getLabel("duplicate.field.init", paramName));
                    continue;
                }
                hashOfParams.add(paramName);
            }

            parameter.expression.validate(symbols, scope);
            // An invalid value invalidates the whole node, but the loop goes on to the next
            // parameter.
            if (scope.isInvalid(parameter.expression)) {
                scope.markInvalid(this);
                continue;
            }

            if (parameter.fieldInfo != null) {
                // Ensure field type matches up.
                if (!Distance.get().canAssign(symbols, parameter.expression.getType(), parameter.fieldInfo.getType())) {
                    // Incompatible parameter type.
                    scope.markInvalid(this,
                                      I18nSupport.getLabel("illegal.assignment",
                                                           parameter.expression.getType(),
                                                           parameter.fieldInfo.getType()));
                }
            }
        }
        // Reached even if the loop marked the node invalid through `continue`; only the early
        // returns skip it.
        setType(type);
    }

    @Override
    public void emit(final Emitter emitter) {
        // Dispatches on the type stored by `validate`.
        getType().accept(new TypeInfoVisitor.Default<Void>() {
            @Override
            protected Void _default(TypeInfo type) {
                // Stack trace: NEW T, DUP, NEW map, DUP, map constructor leaves [T, T, map]. Each
                // pair then runs DUP map, push key, push value, put, and POP of put's result,
                // which leaves [T, T, map]. The (T, map) constructor then consumes one T and the
                // map, leaving [T].
                emitter.emitType(loc, Opcodes.NEW, type);
                emitter.emit(loc, Opcodes.DUP);
                emitter.emitType(loc, Opcodes.NEW, ReifiedTypeInfos.STRING_TO_OBJECT_MAP);
                emitter.emit(loc, Opcodes.DUP);
                emitter.emit(loc, ObjectMethods.constructor(ReifiedTypeInfos.STRING_TO_OBJECT_MAP));

                for (final Parameter param : parameters) {
                    emitter.emit(loc, Opcodes.DUP);
                    // The key is the identifier as written, not a resolved field name.
                    emitter.push(loc, param.name.value);
                    param.expression.emit(emitter);
                    emitter.emit(loc, MapMethods.put(ReifiedTypeInfos.STRING_TO_OBJECT_MAP));
                    // remove the returned object
                    emitter.emit(loc, Opcodes.POP);
                }
                emitter.emit(loc, ObjectMethods.constructor(type, ReifiedTypeInfos.STRING_TO_OBJECT_MAP));
                return null;
            }

            @Override
            public Void visit(SObjectTypeInfo type) {
                // Create a simple object.
                emitter.emitType(loc, Opcodes.NEW, type);
                emitter.emit(loc, Opcodes.DUP);
                emitter.emit(loc, ObjectMethods.constructor(type));
                for (final Parameter param : parameters) {
                    emitter.emit(loc, Opcodes.DUP);

                    param.expression.emit(emitter);
                    // Converts the value to the field's type and relies on `fieldInfo`, which
                    // `validate` filled in.
                    TypeConversion.emit(loc, emitter, param.expression.getType(), param.fieldInfo.getType());
                    // Each iteration duplicates the object reference so that the setter can
                    // consume one copy and leave the original for the next field.
                    emitter.push(loc, param.fieldInfo.getByteCodeName());

                    final AsmMethod setValue = param.fieldInfo.getImpl().getMethodsForEmit().setValueMethod();
                    emitter.emit(loc, setValue);
                }
                // Emit initialization completed method so that this sobject type knows it has been instantiated fully
                emitter.emit(loc, Opcodes.DUP);
                emitter.emit(loc, SObjectMethods.initializationCompleted(type));
                return null;
            }
        });
        // Both branches leave the new object on the stack; a top-level expression statement must
        // drop it.
        if (isTopLevel()) {
            emitter.emit(loc, Opcodes.POP);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    /**
     * `name` and `expression` are fixed at parse time; `fieldInfo` and `context` are filled by
     * `validate`, and only for concrete SObject types.
     */
    private static class Parameter {
        final Identifier name;
        final Expression expression;

        SObjectFieldInfo fieldInfo;
        VariableVisitor.Context context;

        Parameter(Identifier name, Expression expression) {
            this.name = name;
            this.expression = expression;
        }
    }

    public TypeRef getTypeRef() {
        return typeRef;
    }

    /**
     * The field names, in the order their values are traversed.
     */
    public List<Identifier> getParameterNames() {
        // Builds a fresh immutable list on every call.
        final ImmutableList.Builder<Identifier> names = ImmutableList.builder();
        for (final Parameter param : parameters) {
            names.add(param.name);
        }
        return names.build();
    }
}
