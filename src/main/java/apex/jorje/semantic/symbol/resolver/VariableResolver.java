/*
 * Resolves a name or a dotted chain of names to variables: locals, fields of a type or its
 * supertypes, static fields of an enclosing type, or a field read from an SObject list. In a
 * chain, the first name uses a mode chosen from the identifier context and every later name is
 * looked up on the previous variable's type. The chain stops at the first name that does not
 * resolve. lookupStatic tries ever longer prefixes as a type name and resolves the rest as a
 * static chain on that type.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.common.iterable.SuperTypeIterable;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.member.variable.SObjectListPeelInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

public class VariableResolver {
    private final SymbolResolver symbols;
    private final TypeInfo label;

    public VariableResolver(SymbolResolver symbols) {
        this.symbols = symbols;
        // Resolved once in the empty namespace; lookupStatic rejects any prefix whose type is
        // equivalent to it.
        this.label = symbols.getLabelTypeInfo(Namespace.EMPTY);
    }

    private VariableLookupMode getMode(IdentifierContext context, TypeInfo type) {
        switch (context) {
            case STATIC:
                return VariableLookupMode.STATICS_FIRST;
            case OBJECT:
                return VariableLookupMode.INSTANCE_FIRST;
            default:
                // Without an explicit context, locals are allowed; statics come first only in a
                // static context when type is the stack's current type, compared by identity.
                return symbols.staticContext().get() && type == symbols.types().currentType() ?
                        VariableLookupMode.STATICS_FIRST_LOCALS :
                        VariableLookupMode.INSTANCE_FIRST_LOCALS;
        }
    }

    public Variable lookup(IdentifierContext context, TypeInfo type, Identifier name) {
        List<Variable> variables = lookup(context, type, Lists.newArrayList(name));
        return variables.isEmpty() ? null : Iterables.getOnlyElement(variables);
    }

    public List<Variable> lookup(IdentifierContext context, TypeInfo type, List<Identifier> names) {
        TypeInfo currentType = type;
        List<Variable> variables = Lists.newArrayList();

        VariableLookupMode currentMode = getMode(context, type);
        for (Identifier name : names) {
            Variable variable = lookup(currentMode, currentType, name);
            variable = variable != null ?
                    variable :
                    attemptSpecialCaseVariableBinds(currentType, variables, name);

            // After the first name, each name is a member of the previous variable's type, so
            // locals are skipped and instance fields are tried first.
            currentMode = VariableLookupMode.INSTANCE_FIRST;
            if (variable == null) {
                break;
            }
            currentType = variable.getType();
            variables.add(variable);
        }

        return ImmutableList.copyOf(variables);
    }

    private Variable attemptSpecialCaseVariableBinds(TypeInfo currentType, List<Variable> variables, Identifier name) {
        assert variables.isEmpty() || Iterables.getLast(variables).getType().equals(currentType);

        // Once the chain reaches a list of SObjects, a field of the element type resolves to a
        // peel variable that wraps the list type and that field.
        if (SObjectTypeInfoUtil.isSObjectList(currentType)) {
            FieldInfo fieldInfo = CollectionTypeInfoUtil.getElementType(currentType).fields().get(symbols, false, name.value);
            if (fieldInfo != null) {
                return new SObjectListPeelInfo(currentType, fieldInfo);
            }
        }
        return null;
    }

    private Variable lookup(VariableLookupMode mode, TypeInfo type, Identifier name) {
        if (mode.areLocalsAllowed() && type == symbols.types().currentType()) {
            LocalInfo localInfo = symbols.variables().lookup(name.value, name.loc);

            if (localInfo != null) {
                return localInfo;
            }

            // An inner type sees an enclosing type's field directly only if the field is static or
            // the enclosing type is a trigger.
            if (type.getEnclosingType() != null) {
                FieldInfo enclosingField = type.getEnclosingType().fields().get(symbols, true, name.value);
                if (enclosingField != null &&
                        (enclosingField.getModifiers().has(ModifierTypeInfos.STATIC) || type.getEnclosingType().getUnitType() == UnitType.TRIGGER)) {
                    return enclosingField;
                }
            }

        }

        // Returns the first field found in the iteration order of SuperTypeIterable.
        for (TypeInfo current : new SuperTypeIterable(type)) {
            FieldInfo fieldInfo = current.fields().get(symbols, mode.areStaticsFirst(), name.value);
            if (fieldInfo != null) {
                return fieldInfo;
            }
        }

        return null;
    }

    public StaticResult lookupStatic(List<Identifier> names) {
        // The prefix length runs from 1 up to the number of resolution rules and always leaves at
        // least one name; for a.b.c it tries a, then a.b.
        for (int i = 1; i <= DefaultTypeNameResolutionOrder.RULES.size() && i < names.size(); i++) {
            TypeInfo staticType = symbols.lookupTypeInfoIdentifiers(names.subList(0, i));

            if (staticType.isResolved()) {
                List<Variable> variables = lookup(IdentifierContext.STATIC, staticType, names.subList(i, names.size()));

                if (!variables.isEmpty() && !TypeInfoEquivalence.isEquivalent(staticType, label)) {
                    return new StaticResult(i, variables);
                }
            }
        }

        // A position of -1 and an empty list mean no prefix produced a static variable.
        return new StaticResult(-1, Collections.<Variable>emptyList());
    }

    /**
     * position is the number of leading names used as the type name.
     */
    public static class StaticResult {
        public final int position;
        public final List<Variable> variables;

        public StaticResult(int position, List<Variable> variables) {
            this.position = position;
            this.variables = variables;
        }
    }
}
