/*
 * Walks the AST of one code unit and records, per referring type, the external types it depends
 * on, each as an ExternalDependency with its source location; SObject field accesses and DML also
 * carry the field, the DML operation and the access type. Each visit takes a referring type and a
 * referred type from its node and passes them to checkAndAddReferenceRelationship. That method
 * expands the referred type with ReferencedTypeVisitor, drops types belonging to the visited code
 * unit, and stores the rest in referenceDependencyMap, which getReferenceDependencyMap exposes
 * after the walk.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.expression.AssignmentExpression;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.NewObjectExpression;
import apex.jorje.semantic.ast.expression.ReferenceExpression;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.CatchBlockStatement;
import apex.jorje.semantic.ast.statement.DmlDeleteStatement;
import apex.jorje.semantic.ast.statement.DmlInsertStatement;
import apex.jorje.semantic.ast.statement.DmlMergeStatement;
import apex.jorje.semantic.ast.statement.DmlUndeleteStatement;
import apex.jorje.semantic.ast.statement.DmlUpdateStatement;
import apex.jorje.semantic.ast.statement.DmlUpsertStatement;
import apex.jorje.semantic.ast.statement.ExpressionStatement;
import apex.jorje.semantic.ast.statement.FieldDeclaration;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.statement.VariableDeclaration;
import apex.jorje.semantic.ast.statement.VariableDeclarationStatements;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.symbol.member.method.InvocationType;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Visitor used to compute references of a type/class.
 */
public class ReferenceVisitor extends AstVisitor<SymbolScope> {

    /**
     * Shared expander with no fields of its own that turns a type into the list of external types
     * it names; it serves both the referred and the referring side of each check.
     */
    private static final TypeInfoVisitor<List<TypeInfo>> GET_EXTERNAL_TYPE_VISITOR
            = new ReferencedTypeVisitor();

    /**
     * Dependencies keyed by the referring type; a key may hold several entries, and
     * findApexDependencies skips a dependency already stored under the same key.
     */
    private final ListMultimap<TypeInfo, ExternalDependency> referenceDependencyMap;

    /**
     * The code unit being analysed: the referring type for object creation, static calls, DML and
     * SObject field accesses, and the boundary isMyCodeUnit uses to drop self references.
     */
    private final TypeInfo type;

    public ReferenceVisitor(TypeInfo type) {
        this.type = type;
        this.referenceDependencyMap = ArrayListMultimap.create();
    }

    /**
     * Node types without their own override return true here, as every visit below does.
     */
    @Override
    public boolean defaultVisit() {
        return true;
    }

    /**
     * Records the superclass and each interface from immediateInterfaces as dependencies of the
     * class, all at the class declaration's location.
     */
    @Override
    public boolean visit(UserClass node, SymbolScope scope) {
        TypeInfo classTypeInfo = node.getType();
        TypeInfo superTypeInfo = classTypeInfo.parents().superType();
        checkAndAddReferenceRelationship(classTypeInfo, superTypeInfo, node.getLoc());
        for (TypeInfo interfaceTypeInfo : classTypeInfo.parents().immediateInterfaces()) {
            checkAndAddReferenceRelationship(classTypeInfo, interfaceTypeInfo, node.getLoc());
        }
        return true;
    }

    /**
     * A trigger depends on the type it is declared on, recorded at the trigger's location.
     */
    @Override
    public boolean visit(UserTrigger node, SymbolScope scope) {
        TypeInfo triggerTypeInfo = node.getType();
        TypeInfo sobjectTypeInfo = node.getTargetType();
        checkAndAddReferenceRelationship(triggerTypeInfo, sobjectTypeInfo, node.getLoc());
        return true;
    }

    @Override
    public boolean visit(AssignmentExpression node, SymbolScope scope) {
        return true;
    }

    /**
     * Only SObject field variables add anything: the anonymous visitor returns false for every
     * other kind, and its result is ignored. Each SObject field in the chain makes this code unit
     * depend on the SObject defining it, with the field info and the expression's access type
     * attached.
     */
    @Override
    public boolean visit(ReferenceExpression node, SymbolScope scope) {
        for (Variable var : node.getVariables()) {
            var.accept(new VariableVisitor.Default<Boolean>() {
                @Override
                public Boolean _default(Variable info, VariableVisitor.Context context) {
                    return false;
                }

                @Override
                public Boolean visit(SObjectFieldInfo info, VariableVisitor.Context context) {
                    TypeInfo varFieldType = var.getDefiningType();
                    checkAndAddReferenceRelationship(type, varFieldType, info, null,
                            node.getLoc(), node.getReference());
                    return true;
                }
            }, null);
        }
        return true;
    }

    /**
     * Static Database calls go to validateDatabaseMethods and may return early, skipping return
     * and parameter types. Otherwise the return type and each declared parameter type are recorded
     * against the method's defining type, not this code unit; only a static call also makes this
     * code unit depend on that defining type.
     */
    @Override
    public boolean visit(MethodCallExpression node, SymbolScope scope) {
        MethodInfo methodInfo = node.getMethod();
        TypeInfo definingType = methodInfo.getDefiningType();
        TypeInfo returnType = methodInfo.getReturnType();

        if (validateDatabaseMethods(methodInfo, node.getInputParameters(), node.getLoc())) {
            return true;
        }

        checkAndAddReferenceRelationship(definingType, returnType, node.getLoc());
        if (methodInfo.getInvocationType() == InvocationType.STATIC) {
            checkAndAddReferenceRelationship(type, methodInfo.getDefiningType(), node.getLoc());
        }
        for (Parameter parameter : methodInfo.getParameters()) {
            checkAndAddReferenceRelationship(definingType, parameter.getType(), node.getLoc());
        }
        return true;
    }

    /**
     * Creating an object makes this code unit depend on the created type; a LIST generic whose
     * argument is an SObject expands to that SObject.
     */
    @Override
    public boolean visit(NewObjectExpression node, SymbolScope scope) {
        TypeInfo varType = node.getType();
        checkAndAddReferenceRelationship(type, varType, node.getLoc());
        return true;
    }

    /**
     * Same rule as for a reference expression with one variable: only an SObject field adds a
     * dependency, from this code unit to the field's defining SObject, carrying this expression's
     * reference type.
     */
    @Override
    public boolean visit(VariableExpression node, SymbolScope scope) {
        Variable variable = node.getVariable();
        variable.accept(new VariableVisitor.Default<Boolean>() {
            @Override
            public Boolean _default(Variable info, VariableVisitor.Context context) {
                return false;
            }

            @Override
            public Boolean visit(SObjectFieldInfo info, VariableVisitor.Context context) {
                TypeInfo varSObjectType = variable.getDefiningType();
                checkAndAddReferenceRelationship(type, varSObjectType, info, null,
                        node.getLoc(), node.getReferenceType());
                return true;
            }
        }, null);
        return true;
    }

    @Override
    public boolean visit(BlockStatement node, SymbolScope scope) {
        return true;
    }

    /**
     * Each DML statement records its expression's type against this code unit with its operation
     * and a LOAD access type; only upsert can attach a field.
     */
    @Override
    public boolean visit(DmlDeleteStatement node, SymbolScope scope) {
        checkAndAddDmlStatementType(node.getExpression().getType(), DmlOperation.DELETE, null, node.getLoc());
        return true;
    }

    @Override
    public boolean visit(DmlInsertStatement node, SymbolScope scope) {
        checkAndAddDmlStatementType(node.getExpression().getType(), DmlOperation.INSERT, null, node.getLoc());
        return true;
    }

    @Override
    public boolean visit(DmlMergeStatement node, SymbolScope scope) {
        checkAndAddDmlStatementType(node.getExpression().getType(), DmlOperation.MERGE, null, node.getLoc());
        return true;
    }

    @Override
    public boolean visit(DmlUndeleteStatement node, SymbolScope scope) {
        checkAndAddDmlStatementType(node.getExpression().getType(), DmlOperation.UNDELETE, null, node.getLoc());
        return true;
    }

    @Override
    public boolean visit(DmlUpdateStatement node, SymbolScope scope) {
        checkAndAddDmlStatementType(node.getExpression().getType(), DmlOperation.UPDATE, null, node.getLoc());
        return true;
    }

    /**
     * When the upsert names a key field, a synthetic SObjectFieldInfo stands for it, with the
     * entity type as both defining type and type, the EXPLICIT_STATEMENT_EXECUTED modifier and the
     * field's name; without one the field info stays null.
     */
    @Override
    public boolean visit(DmlUpsertStatement node, SymbolScope scope) {
        TypeInfo entityType = node.getExpression().getType();
        FieldInfo fieldInfo = null;
        if (node.getFieldIdentifier() != null) {
            fieldInfo = SObjectFieldInfo.builder()
                    .setDefiningType(entityType)
                    .setType(entityType)
                    .setModifiers(
                            Modifiers.builder()
                                    .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                                    .build())
                    .setName(node.getFieldIdentifier().field.value)
                    .build();
        }
        checkAndAddDmlStatementType(node.getExpression().getType(), DmlOperation.UPSERT, fieldInfo, node.getLoc());
        return true;
    }

    @Override
    public boolean visit(ExpressionStatement node, SymbolScope scope) {
        return true;
    }

    @Override
    public boolean visit(FieldDeclaration node, SymbolScope scope) {
        return true;
    }

    @Override
    public boolean visit(FieldDeclarationStatements node, SymbolScope scope) {
        return true;
    }

    /**
     * A local variable makes its defining type depend on its declared type.
     */
    @Override
    public boolean visit(VariableDeclaration node, SymbolScope scope) {
        TypeInfo definingType = node.getLocalInfo().getDefiningType();
        TypeInfo varType = node.getLocalInfo().getType();
        checkAndAddReferenceRelationship(definingType, varType, node.getLoc());
        return true;
    }

    @Override
    public boolean visit(VariableDeclarationStatements node, SymbolScope scope) {
        return true;
    }

    /**
     * The caught exception's type becomes a dependency of the catch variable's defining type.
     */
    @Override
    public boolean visit(CatchBlockStatement node, SymbolScope scope) {
        TypeInfo definingType = node.getVariable().getDefiningType();
        TypeInfo varType = node.getVariable().getType();
        checkAndAddReferenceRelationship(definingType, varType, node.getLoc());
        return true;
    }

    /**
     * A field declaration records its type against the type defining the field.
     */
    @Override
    public boolean visit(Field node, SymbolScope scope) {
        TypeInfo definingType = node.getFieldInfo().getDefiningType();
        TypeInfo fieldType = node.getFieldInfo().getType();
        checkAndAddReferenceRelationship(definingType, fieldType, node.getLoc());
        return true;
    }

    /**
     * A method declaration records its return type and each parameter type against its defining
     * type, all at the method's location.
     */
    @Override
    public boolean visit(Method node, SymbolScope scope) {
        TypeInfo definingType = node.getMethodInfo().getDefiningType();
        TypeInfo returnType = node.getMethodInfo().getReturnType();
        checkAndAddReferenceRelationship(definingType, returnType, node.getLoc());
        for (Parameter parameter : node.getMethodInfo().getParameters()) {
            checkAndAddReferenceRelationship(definingType, parameter.getType(), node.getLoc());
        }
        return true;
    }

    /**
     * Returns the map itself, not a copy, so visits after this call still change what the caller
     * holds.
     */
    public ListMultimap<TypeInfo, ExternalDependency> getReferenceDependencyMap() {
        return referenceDependencyMap;
    }

    /**
     * DML targets are always recorded from this code unit with a LOAD access type, whether they
     * came from a statement or a Database call.
     */
    private void checkAndAddDmlStatementType(TypeInfo entityType, DmlOperation dmlOperation, FieldInfo fieldInfo, Loc loc) {
        checkAndAddReferenceRelationship(type, entityType, fieldInfo, dmlOperation, loc, ReferenceType.LOAD);
    }

    /**
     * Returns true for every static method on the Database type that gets at least one argument,
     * even a name matching no case, which makes the caller skip its general recording; with no
     * arguments it returns false and the call falls through. A list argument is unwrapped:
     * Database.update given a List of Account records Account with UPDATE, and a single Account
     * records Account too.
     */
    private boolean validateDatabaseMethods(MethodInfo methodInfo, List<Expression> inputParameters, Loc loc) {
        if (TypeInfoEquivalence.isEquivalent(methodInfo.getDefiningType(), InternalTypeInfos.DATABASE) &&
                methodInfo.getInvocationType() == InvocationType.STATIC) {
            if (inputParameters.isEmpty()) {
                return false;
            }
            TypeInfo paramType = inputParameters.get(0).getType();
            paramType = CollectionTypeInfoUtil.isList(paramType) ?
                    CollectionTypeInfoUtil.getElementType(paramType) : paramType;
            // The case is chosen by canonical name; names outside these five record nothing yet
            // still return true.
            switch (methodInfo.getCanonicalName()) {
                case "insert":
                    checkAndAddDmlStatementType(paramType, DmlOperation.INSERT, null, loc);
                    break;
                case "update":
                    checkAndAddDmlStatementType(paramType, DmlOperation.UPDATE, null, loc);
                    break;
                case "delete":
                    checkAndAddDmlStatementType(paramType, DmlOperation.DELETE, null, loc);
                    break;
                case "upsert":
                    Expression parameterExpression = inputParameters.get(0);
                    if (parameterExpression instanceof Variable) {
                        Variable variable = ((VariableExpression) parameterExpression).getVariable();
                        checkAndAddDmlStatementType(paramType, DmlOperation.UPSERT, (FieldInfo) variable, loc);
                    } else {
                        checkAndAddDmlStatementType(paramType, DmlOperation.UPSERT, null, loc);
                    }
                    break;
                case "undelete":
                    checkAndAddDmlStatementType(paramType, DmlOperation.UNDELETE, null, loc);
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * True when the referred type is this code unit or its enclosing type is; only one level of
     * enclosing type is checked.
     */
    private boolean isMyCodeUnit(TypeInfo referredType) {
        return TypeInfoEquivalence.isEquivalent(referredType, type) || referredType.getEnclosingType() != null
                && TypeInfoEquivalence.isEquivalent(referredType.getEnclosingType(), type);
    }

    /**
     * Variant that attaches field info, DML operation and access type; the first
     * ExternalDependency only drives the lookup, and each expanded type gets its own copy with the
     * same location and attributes.
     */
    private void checkAndAddReferenceRelationship(
            TypeInfo definingType,
            TypeInfo referredType,
            FieldInfo fieldInfo,
            DmlOperation dmlOperation,
            Loc loc,
            ReferenceType accessType) {

        ExternalDependency dependency = new ExternalDependency(referredType, loc);
        dependency.setFieldInfo(fieldInfo);
        dependency.setDmlOperation(dmlOperation);
        dependency.setReferenceType(accessType);
        List<TypeInfo> referredTypes = findApexDependencies(definingType, dependency);
        // The loop variable shadows the type field, so inside the loop type is the expanded type,
        // not this code unit.
        for (TypeInfo type : referredTypes) {
            ExternalDependency newDependency = new ExternalDependency(type, loc);
            newDependency.setFieldInfo(fieldInfo);
            newDependency.setDmlOperation(dmlOperation);
            newDependency.setReferenceType(accessType);
            referenceDependencyMap.put(definingType, newDependency);
        }
    }

    /**
     * Plain variant: the stored dependencies get only the expanded type and location, with no
     * field info, DML operation or access type set here.
     */
    private void checkAndAddReferenceRelationship(TypeInfo referringType, TypeInfo referredType, Loc loc) {
        ExternalDependency dependency = new ExternalDependency(referredType, loc);
        List<TypeInfo> typeInfos = findApexDependencies(referringType, dependency);
        for (TypeInfo typeInfo : typeInfos) {
            ExternalDependency newDependency = new ExternalDependency(typeInfo, loc);
            referenceDependencyMap.put(referringType, newDependency);
        }
    }

    /**
     * Returns the external types the referred type expands to, or an empty list when the referred
     * type belongs to this code unit, when an equal dependency is already stored under the
     * referring type, or when the referring type expands to nothing. The referring side is
     * expanded only to test emptiness: a standard referring type with null code unit details
     * records nothing.
     */
    private List<TypeInfo> findApexDependencies(TypeInfo referringType, ExternalDependency dependency) {
        if (!isMyCodeUnit(dependency.getTypeInfo()) &&
                !referenceDependencyMap.containsEntry(referringType, dependency)) {
            // The expanded types are checked too, so List<ThisType> adds no dependency on this
            // type either.
            List<TypeInfo> referredTypes = new ArrayList<>();
            for (TypeInfo referredType : dependency.getTypeInfo().accept(GET_EXTERNAL_TYPE_VISITOR)) {
                if (!isMyCodeUnit(referredType)) {
                    referredTypes.add(referredType);
                }
            }
            List<TypeInfo> referringTypes = referringType.accept(GET_EXTERNAL_TYPE_VISITOR);
            if (!referringTypes.isEmpty()) {
                return referredTypes;
            }
        }
        return Collections.emptyList();
    }
}
