/*
 * AST node for one method parameter. It holds the name, the declared type reference and modifiers
 * built once at construction. validate resolves the type, collects a visibility error in the
 * node's own ErrorCollector and passes those errors to the scope. emit produces nothing, and the
 * resolved type stays null until validate runs.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.FormalParameter;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;

/**
 * AST node representing a parameter within the declaration of a method
 * <p>
 * Example from the following snippet...
 * <code>
 * class Foo {
 *  public int Meth(int arg1, object arg2);
 * }
 * </code>
 * - arg1
 * - arg2
 * 
 */
public class FormalParameterNode implements ParameterDeclaration {

    private final Identifier identifier;
    private final Modifiers modifiers;
    private final TypeRef typeRef;
    
    /**
     * Created per node and filled by validate; getErrors exposes the same collector.
     */
    private final ErrorCollector errors;

    /**
     * Null until validate resolves typeRef.
     */
    private TypeInfo typeInfo;

    public FormalParameterNode(
            final FormalParameter jadtParameter
    ) {
        this.identifier = jadtParameter.name;
        this.typeRef = jadtParameter.type;
        // Modifiers always include EXPLICIT_STATEMENT_EXECUTED plus the source modifiers, and are
        // placed at the parameter name.
        this.modifiers = Modifiers.builder()
                .setLoc(identifier.loc)
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                .addAstModifiers(jadtParameter.modifiers)
                .build();

        this.errors = ErrorCollector.create();
    }
    
    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Only the modifiers are walked as children, and no end callback follows the visit.
        if (visitor.visit(this, scope)) {
            modifiers.traverse(visitor, scope);
        }
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        typeInfo = symbols.lookupTypeInfo(typeRef);

        // False is passed for the test-method flag, whereas variable expressions use the scope's
        // test-method state.
        if (!Visibility.isTypeVisible(symbols.types().currentType(), typeInfo, false)) {
            errors.add(new SemanticException(this, I18nSupport.getLabel("type.not.visible", typeInfo)));
        }

        // Any collected errors are handed to the scope, so a hidden parameter type invalidates
        // this node.
        scope.markInvalid(this, errors);
    }

    @Override
    public void emit(Emitter emitter) {
        // Do nothing
    }

    @Override
    public Loc getLoc() {
        // The node's location is that of the parameter name.
        return identifier.loc;
    }

    @Override
    public TypeInfo getTypeInfo() {
        return typeInfo;
    }

    @Override
    public Modifiers getModifiers() {
        return modifiers;
    }

    @Override
    public Identifier getName() {
        return identifier;
    }

    public TypeRef getTypeRef() {
        return typeRef;
    }

    public ErrorCollector getErrors() {
        return errors;
    }
}
