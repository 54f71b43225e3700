/*
 * Models a reference to a variable in which the last name is the variable and the names before it
 * form a reference expression that is resolved first. Validation resolves that reference and looks
 * the variable up in its context and type. It then checks read or write visibility, type
 * visibility and API version, marking the node invalid and stopping at the first failure. On
 * success the node takes the variable's type and builds the visitor context that emission reuses,
 * so validate must run before emit. Subclasses choose load or store behaviour through the abstract
 * hooks.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.StackScope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.member.variable.AbstractVariableValidationVisitor;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableEmitLoadVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.visibility.LegacyVisibility;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.semantic.symbol.visibility.VisibleApiVersionUtil;
import apex.jorje.semantic.util.PrintVisitor;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Iterables;

/**
 * Class representing a variable expression reference.
 * <p>
 * The last name is the variable; the names before it form the reference
 * expression that is resolved first.
 * 
 */
public abstract class AbstractVariableExpression extends Expression implements VariableExpression {

    /**
     * Built from every name except the last, so for the names a.b.c it covers a.b and the name
     * field holds c.
     */
    protected final ReferenceExpression referenceExpression;
	protected final Identifier name;
	/**
	 * Stays null until validate gets past all its checks; emit hands it to the variable visitor.
	 */
	protected VariableVisitor.Context context;
	
	/**
	 * Set by the lookup in validate; it is still null after a failed lookup.
	 */
	private Variable variable;
	private final VariableAccessType variableAccessType;

	public AbstractVariableExpression(final Expr.VariableExpr jadtVariableExpr) {
	    // The names list needs at least one entry. For [a, b, c] the sublist is [a, b]; for the
	    // single name [c] it is empty.
	    this.referenceExpression = new ReferenceExpression(this, jadtVariableExpr.dottedExpr, jadtVariableExpr.names.subList(0, jadtVariableExpr.names.size() - 1));
		this.name = Iterables.getLast(jadtVariableExpr.names);

		// The access type is fixed by the runtime class: any subclass other than
		// VariableLoadExpression counts as a store.
		if(this instanceof VariableLoadExpression) {
		    variableAccessType = VariableAccessType.VARIABLE_LOAD;
        } else {
		    variableAccessType = VariableAccessType.VARIABLE_STORE;
        }
	}

	@Override
	public final <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
		// Children are walked only when the subclass's visit callback returns true, but the end
		// callback always runs.
		if (subtypeVisit(visitor, scope)) {
			referenceExpression.traverse(visitor, scope);
		}
		subtypeVisitEnd(visitor, scope);
	}

	protected abstract <T extends Scope> boolean subtypeVisit(AstVisitor<T> visitor, T scope);

	protected abstract <T extends Scope> void subtypeVisitEnd(AstVisitor<T> visitor, T scope);

	protected abstract void additionalContextSetup();

	protected abstract AbstractVariableValidationVisitor createVariableValidateVisitor(
            SymbolResolver symbols,
            ValidationScope scope
    );

	protected abstract VariableVisitor<Void> getOrCreateVariableEmitVisitor(Emitter emitter);

    @Override
	public final void validate(SymbolResolver symbols, ValidationScope scope) {
        // The reference has to be validated first, because the lookup below needs its context and
        // type.
        referenceExpression.validate(symbols, scope);

        // Check previous is not invalid or undefined
        if (scope.isInvalid(referenceExpression)) {
            // No message is given here, since the reference expression has already been marked for
            // its own failure.
            scope.markInvalid(this);
            return;
        }

        // Find the variable in the context of the reference expression
        variable = symbols.lookupVariableInfo(referenceExpression.getContext(), referenceExpression.getType(), name);

		// A null lookup result means no variable with this name exists in the reference's context
		// and type.
		if (variable == null) {
			scope.markInvalid(this, I18nSupport.getLabel("variable.does.not.exist", name.value));
			return;
		}
		
		// Loads are checked for read access and stores for write access.
		final Visibility.CheckType checkType = variableAccessType == VariableAccessType.VARIABLE_LOAD
                ? Visibility.CheckType.CALLER_READ
                : Visibility.CheckType.CALLER_WRITE;

		// The node fails only when the member is not visible and the legacy exemption does not
		// apply. That exemption covers only writes to properties that LegacyVisibility allows, so
		// an invisible property can still be stored to but never loaded.
		if (!Visibility.isMemberVisible(symbols.types().currentType(), variable, scope.isTestMethod(), checkType)
				&& (!Visibility.isProperty(variable)
					|| variableAccessType == VariableAccessType.VARIABLE_LOAD
					|| !LegacyVisibility.isLegacyVisibleForPropertyWrites(symbols.types().currentType(), variable))) {
			// The message names the variable, prefixed by its qualifier when it is static, for
			// example Foo.x.
			scope.markInvalid(this, I18nSupport.getLabel("variable.not.visible", referenceToString() + variable.getName()));
			return;
		}
		
		if(!Visibility.isTypeVisible(symbols.types().currentType(), variable.getType(), scope.isTestMethod())) {
            scope.markInvalid(this, I18nSupport.getLabel("type.not.visible", variable.getType().getApexName()));
            return;
		}

        // A non-null result means the variable is not visible at the current API version.
        final SemanticException versionIssue = VisibleApiVersionUtil.checkVisible(symbols, getLoc(), variable.getModifiers(), variable);
		if (versionIssue != null) {
			scope.markInvalid(this, versionIssue);
			return;
		}

		// Take the type from the Variable
		setType(variable.getType());

		// The context is placed at the variable name, chained to the reference's context, and
		// flagged as the end of the chain.
		context = new VariableVisitor.Context(name.loc);
        context.previous = referenceExpression.getContext();
		context.isLast = true;

		// Subclass flags are added after the base fields are set and before the validation visitor
		// reads the context.
		additionalContextSetup();
		
		AbstractVariableValidationVisitor variableValidateVisitor = createVariableValidateVisitor(symbols, scope);
		variable.accept(variableValidateVisitor, context);
		scope.markInvalid(this, variableValidateVisitor.getErrors());
	}

	/**
	 * Returns the printed reference plus a dot for a static variable, for example "Foo." for
	 * Foo.x. For an instance variable the print scope stays empty and the result is "".
	 */
	private String referenceToString() {
		StackScope.StringStackScope printScope = new StackScope.StringStackScope();

		if (variable.getModifiers().some(ModifierTypeInfos.STATIC)) {
			referenceExpression.traverse(new PrintVisitor(), printScope);
		}

		final String string = printScope.asString();
		return string.isEmpty() ? "" : string + '.';
	}

	@Override
	public final void emit(Emitter emitter) {
		// Only a visitor that this call installed is cleared in the finally block, even when
		// emission throws.
		boolean visitorChanged = false;
		try {
			visitorChanged = emitter.setVariableVisitor(new VariableEmitLoadVisitor(this, emitter));
            // The reference is emitted before the variable is visited with the subclass's emit
            // visitor.
            referenceExpression.emit(emitter);
			variable.accept(getOrCreateVariableEmitVisitor(emitter), context);
		} finally {
			if(visitorChanged) {
				emitter.setVariableVisitor(null);
			}
		}
	}

	@Override
	public final Loc getLoc() {
		// Reports the location of the final name, not the start of the dotted chain.
		return name.loc;
	}

	@Override
	public final Variable getVariable() {
		return variable;
	}

	@Override
	public final ReferenceExpression getReferenceExpression() {
		return referenceExpression;
	}

    public final Identifier getJadtIdentifier() {
        return name;
    }

	protected enum VariableAccessType {
        VARIABLE_LOAD,
        VARIABLE_STORE
    }
}
