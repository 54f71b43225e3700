/*
 * Models one statement that declares several variables sharing a type and modifiers, and builds a
 * VariableDeclaration for each declarator that passes the factory filter. validate resolves the
 * shared type first and stops at the first failure before it checks the modifiers and each
 * declaration. traverse and emit hand off to the same declarations in source order. getType relies
 * on validate or resolveType having set the type already, so it must not be called before one of
 * them.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.List;

/**
 * For a statement of multiple declarations sharing one type and modifiers: foo x, y, z;
 * <p>
 * Each declared variable becomes a {@link VariableDeclaration}.
 */
public class VariableDeclarationStatements extends Statement implements DeclarationStatement {
    private final Stmnt.VariableDeclStmnt stmnt;

    private final Loc loc;
    private final List<VariableDeclaration> declarations;
    private final Modifiers modifiers;
    private TypeInfo type;

    public VariableDeclarationStatements(Stmnt.VariableDeclStmnt stmnt) {
        this.stmnt = stmnt;
        this.loc = Location.from(stmnt);
        // Combines a fixed statement modifier with the modifiers written in source, so the set is
        // never empty even when the source has none.
        this.modifiers =
                Modifiers.builder()
                        .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                        .addAstModifiers(stmnt.variableDecls.modifiers)
                        .build();
        ImmutableList.Builder<VariableDeclaration> builder = ImmutableList.builder();
        // Declarators rejected by VARIABLE_DECLS_FILTER get no node, so the list can be shorter
        // than the source's declarator list, or even empty.
        for (VariableDecl d :
                Iterables.filter(stmnt.variableDecls.decls, AstNodeFactory.VARIABLE_DECLS_FILTER)) {
            builder.add(new VariableDeclaration(this, d));
        }
        this.declarations = builder.build();
    }

    public TypeRef getTypeName() {
        return stmnt.variableDecls.type;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Children are visited only when visit returns true, but visitEnd runs in both cases.
        if (visitor.visit(this, scope)) {
            modifiers.traverse(visitor, scope);
            for (VariableDeclaration decl : declarations) {
                decl.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The field is set even when the type is unresolved, so getType afterwards returns the
        // unresolved info rather than null.
        type = symbols.lookupTypeInfo(stmnt.variableDecls.type);
        if (!type.isResolved()) {
            scope.markInvalid(this, UnresolvedErrorCalculator.getErrors(type));
            return;
        }

        /*
         * Void local variables are only rejected from version 168 on.
         */
        if (type.equals(TypeInfos.VOID) && Version.V168.isLessThanOrEqual(VersionUtil.get(symbols))) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.void.variable"));
            return;
        }

        // Rejected if either check fails; the second check depends on the current type and on
        // whether the scope is a test method.
        if (!Visibility.isTypeSfdcOnlyVisibleFromCurrentType(symbols, type)
                || !Visibility.isTypeVisible(
                symbols.types().currentType(), type, scope.isTestMethod())) {
            scope.markInvalid(this, I18nSupport.getLabel("type.not.visible", type));
            return;
        }

        // Reached only when the type passed every check; each earlier failure marks just this
        // statement invalid and returns, leaving its declarations unvalidated.
        modifiers.validate(symbols, scope);

        for (VariableDeclaration decl : declarations) {
            decl.validate(symbols, scope);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The statement emits nothing of its own, so one with no declarations produces no code.
        for (VariableDeclaration decl : declarations) {
            decl.emit(emitter);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    @Override
    public TypeInfo getType() {
        // With assertions disabled, this returns null if neither validate nor resolveType has run.
        assert type != null;
        return type;
    }

    @Override
    public Modifiers getModifiers() {
        return modifiers;
    }

    /**
     * Unlike validate, this marks nothing invalid, so callers get whatever the lookup returns,
     * whether resolved or not.
     */
    public void resolveType(SymbolResolver symbols) {
        /*
         * Resolves the declared type without running the rest of validation.
         */
        type = symbols.lookupTypeInfo(stmnt.variableDecls.type);
    }
}
