/*
 * Represents one field declaration statement, whose variables share a single declared type and one
 * set of modifiers. The constructor creates one `FieldDeclaration` per variable that passes the
 * factory filter; each keeps a back-reference to this statement for the type name and modifiers.
 * `validate` resolves the shared type and rejects unresolved, void or invisible types before it
 * validates the modifiers and then each declaration. `emit` delegates to the declarations in
 * source order. `getType` is meaningful only after `validate` has resolved the type.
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
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.List;

public class FieldDeclarationStatements extends Statement implements DeclarationStatement {
    private final Stmnt.VariableDeclStmnt stmnt;
    private final Loc loc;
    private final List<FieldDeclaration> declarations;
    private final Modifiers modifiers;
    /**
     * Assigned by `validate`; `getType` asserts that it is non-null.
     */
    private TypeInfo type;

    public FieldDeclarationStatements(Stmnt.VariableDeclStmnt stmnt) {
        this.stmnt = stmnt;
        // The location is computed once from the parsed statement and reused by `getLoc`.
        this.loc = Location.from(stmnt);

        final ImmutableList.Builder<FieldDeclaration> builder = ImmutableList.builder();
        // Declarations rejected by `VARIABLE_DECLS_FILTER` get no node, so they are never
        // traversed, validated or emitted.
        for (final VariableDecl variable : Iterables.filter(stmnt.variableDecls.decls, AstNodeFactory.VARIABLE_DECLS_FILTER)) {
            builder.add(new FieldDeclaration(this, variable));
        }
        // The Guava builder keeps insertion order, so traversal, validation and emission follow
        // source order.
        this.declarations = builder.build();

        // The explicit-statement-executed modifier is always added alongside whatever modifiers
        // appear in the source.
        this.modifiers = Modifiers.builder()
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                .addAstModifiers(stmnt.variableDecls.modifiers)
                .build();
    }

    public TypeRef getTypeName() {
        return stmnt.variableDecls.type;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T data) {
        if (visitor.visit(this, data)) {
            // Modifiers are visited before any of the declarations.
            modifiers.traverse(visitor, data);

            for (final FieldDeclaration declaration : declarations) {
                declaration.traverse(visitor, data);
            }
        }
        visitor.visitEnd(this, data);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        type = symbols.lookupTypeInfo(stmnt.variableDecls.type);
        // On an unresolved type the method returns before validating any declaration, so each
        // declaration's `fieldInfo` stays null.
        if (!type.isResolved()) {
            scope.markInvalid(this, UnresolvedErrorCalculator.getErrors(type));
            return;
        }

        // A void type is rejected only when the version from `symbols` is `Version.V168` or later.
        // Earlier versions go on to the visibility check.
        if (TypeInfoEquivalence.isEquivalent(type, TypeInfos.VOID)
                && Version.V168.isLessThanOrEqual(VersionUtil.get(symbols))) {
            scope.markInvalid(this, I18nSupport.getLabel("invalid.void.variable"));
            return;
        }

        final boolean isTypeSfdcOnlyVisibleFromCurrentType =
                Visibility.isTypeSfdcOnlyVisibleFromCurrentType(symbols, type);

        // Both visibility tests must pass. Otherwise a `type.not.visible` error is recorded and
        // neither the modifiers nor the declarations are validated.
        if (isTypeSfdcOnlyVisibleFromCurrentType
                && Visibility.isTypeVisible(symbols.types().currentType(), type, false)) {
            modifiers.validate(symbols, scope);

            for (final FieldDeclaration declaration : declarations) {
                declaration.validate(symbols, scope);
            }
        } else {
            scope.markInvalid(this, I18nSupport.getLabel("type.not.visible", type));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Each declaration decides for itself whether to emit code, so some may emit nothing.
        for (final FieldDeclaration declaration : declarations) {
            declaration.emit(emitter);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    @Override
    public TypeInfo getType() {
        // Precondition: `validate` has resolved the type. The assert fires only when assertions
        // are enabled; otherwise null is returned.
        assert type != null;
        return type;
    }

    @Override
    public Modifiers getModifiers() {
        return modifiers;
    }
}
