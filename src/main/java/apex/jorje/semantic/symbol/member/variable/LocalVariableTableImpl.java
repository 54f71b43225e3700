/*
 * Keeps scopes in an ArrayDeque, where push adds to the front. Iteration therefore visits the
 * innermost scope first, and both get and lookup return the nearest match. The single
 * lazy-declaration flag is passed into every scope lookup, so setting it affects all scopes until
 * it is cleared.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Loc;
import apex.jorje.semantic.common.util.StringUtil;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.services.I18nSupport;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Queues;

import java.util.Deque;

public class LocalVariableTableImpl implements LocalVariableTable {

	private final Deque<LocalVariableScope> scopes = Queues.newArrayDeque();

	private boolean allowLazyDeclaration = false;

	/**
	 * Ignores declaration order and the lazy flag; it finds a name in any scope that is currently
	 * pushed.
	 */
	public LocalInfo get(final String name) {
		if (name == null) {
			return null;
		}

		for (LocalVariableScope scope : scopes) {
			LocalInfo localVariable = scope.get(name);
			if (localVariable != null) {
				return localVariable;
			}
		}

		return null;
	}

	public LocalInfo lookup(final String name, Loc loc) {
		if (name == null) {
			return null;
		}

		for (LocalVariableScope scope : scopes) {
			LocalInfo tmp = scope.lookup(name, loc, allowLazyDeclaration);
			if (tmp != null) {
				return tmp;
			}
		}

		return null;
	}

	public void push(final LocalVariableScope localVariables) {
		scopes.push(localVariables);
	}

	public void pop()  {
		assert (!scopes.isEmpty()) : "Can't pop local variables because you haven't pushed a scope.";
		scopes.pop();
	}

	public int numberOfScopes() {
		return scopes.size();
	}

	/**
	 * The duplicate search covers all pushed scopes, not only the innermost one. A local that
	 * shadows an outer one is therefore reported as an error and is not added.
	 */
	public void add(final ErrorCollector errors, final LocalInfo variable) {
		final LocalInfo oldLocalInfo = get(variable.getName());

		assert (!scopes.isEmpty()) : "Can't add local variable because you haven't pushed a scope.";
		// "this" may only be added to the sole outermost scope while that scope is still empty,
		// which matches the slot-0 rule in LocalInfo.getPosition.
		assert (!StringUtil.isThis(variable.getName()) || scopes.size() == 1) : "Can't add 'this' because you are not at the lowest scope: " + scopes.size();
		assert (!StringUtil.isThis(variable.getName()) || scopes.peek().size() == 0) : "'this' must always be in the 0 position: " + scopes.peek().size();

		if (oldLocalInfo != null) {
			errors.add(new SemanticException(variable.getLoc(), I18nSupport.getLabel("duplicate.variable", variable.getName())));
		} else {
			scopes.peek().add(variable);
		}
	}

	public LocalVariableScope peek() {
		return scopes.peek();
	}

	public void setAllowLazyDeclaration(boolean allowLazyDeclaration) {
		this.allowLazyDeclaration = allowLazyDeclaration;
	}

	public void clearAllowLazyDeclaration() {
		allowLazyDeclaration = false;
	}

	public boolean allowLazyDeclaration() {
		return allowLazyDeclaration;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
                .add("scopes", scopes)
				.add("allowLazyDeclaration", allowLazyDeclaration)
                .toString();
	}
}
