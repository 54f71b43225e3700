package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.rule.Context;
import apex.jorje.semantic.ast.modifier.rule.LocalContext;
import apex.jorje.semantic.ast.statement.CatchBlockStatement;
import apex.jorje.semantic.ast.statement.VariableDeclaration;
import apex.jorje.semantic.ast.statement.VariableDeclarationStatements;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.Maps;

import java.util.Map;

public class LocalVisitor extends AstVisitor<SymbolScope> {

    /**
     * One this-local per defining type, so every instance method of a type shares the same
     * LocalInfo object.
     */
    private final Map<TypeInfo, LocalInfo> typeToThis = Maps.newHashMap();

    @Override
    public boolean defaultVisit() {
        return true;
    }

    @Override
    public boolean visit(VariableDeclaration node, SymbolScope scope) {
        //crete local info
        node.createLocal(scope.getSymbols());
        return true;
    }

    @Override
    public void visitEnd(VariableDeclaration node, SymbolScope scope) {
        //at end, all modifiers should be resolved, so finish checking
        //each modifier has its special local checking rules, like for
        //static check.
        Context context =
                new LocalContext(scope.getSymbols().types().currentCodeUnit(), node.getErrors(), node.getLocalInfo());
        for (ModifierOrAnnotationTypeInfo modifier : node.getLocalInfo().getModifiers().all()) {
            modifier.getRules().validate(context);
        }

    }

    @Override
    public boolean visit(VariableDeclarationStatements node, SymbolScope scope) {
        //resolve local's type
        node.resolveType(scope.getSymbols());
        return true;
    }

    @Override
    public boolean visit(CatchBlockStatement node, SymbolScope scope) {
        //create local info for catch block declartion
        node.createLocal(scope.getSymbols());
        return true;
    }


    @Override
    public boolean visit(Method node, SymbolScope scope) {
        //for each parameter, define it as local variable, this is because the paramter variable will be used
        // in the method body, it is the same as local variables
        if (!node.getMethodInfo().getModifiers().has(ModifierTypeInfos.STATIC)) {
            LocalInfo variable;
            // Reusing the cached this keeps identity stable across methods of the same type.
            if (typeToThis.containsKey(node.getMethodInfo().getDefiningType())) {
                variable = typeToThis.get(node.getMethodInfo().getDefiningType());
            } else {
                variable = LocalInfo.buildThis(node.getMethodInfo().getDefiningType());
                typeToThis.put(node.getMethodInfo().getDefiningType(), variable);
            }
            scope.getSymbols().variables().add(node.getErrors(), variable);
        }
        for (Parameter parameter : node.getMethodInfo().getParameters()) {
            scope.getSymbols().variables().add(node.getErrors(), parameter.getVariable());
        }
        return true;
    }

    @Override
    public boolean visit(Modifiers node, SymbolScope scope) {
        //skip modifier since it should not define variable.
        return false;
    }
}
