/*
 * Describes one local variable, including the synthetic "this", with a fixed type, name, modifiers
 * and defining type set once through the Builder. It also keeps mutable slot state that is filled
 * in lazily during code emission. getPosition ties the variable to a slot in the emitter's current
 * method context and registers it with the emitter. Scope lookups can set a flag when the variable
 * is referenced before its declaration.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.MethodStack;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.common.util.StringUtil;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.MemberVisitor;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;

import com.google.common.base.MoreObjects;

public class LocalInfo implements Variable {
	private final TypeInfo type;
	private final Identifier name;
	private final Modifiers modifiers;
	private final TypeInfo definingType;

	/**
	 * Set to -1 until a slot is allocated; any value above -1 is a slot in the method context
	 * stored in context.
	 */
	private int position;
	/**
	 * The method context that position belongs to; it is compared by identity to decide whether
	 * the slot is still valid.
	 */
	private MethodStack.MethodContext context;
	/**
	 * Set by LocalVariableScope.lookup when a use precedes the declaration while lazy declaration
	 * is allowed.
	 */
	private boolean isUsedBeforeDefined;

	private LocalInfo(final Builder builder) {
		this.type = builder.type;
		this.name = builder.name;
		this.modifiers = builder.modifiers;
		this.definingType = builder.definingType;

		this.position = -1;
		this.isUsedBeforeDefined = false;
		this.context = null;
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Makes "this" final, with the class as both its type and its defining type; its location is
	 * synthetic because the name is given as a String.
	 */
	public static LocalInfo buildThis(TypeInfo classType) {
		final Modifiers modifiers = Modifiers.builder().addModifiers(ModifierTypeInfos.FINAL).build();

		return LocalInfo.builder()
				.setDefiningType(classType)
				.setType(classType)
				.setName("this")
				.setModifiers(modifiers)
				.build();
	}

	@Override
	public String getName() {
		return name.value;
	}

	@Override
	public Loc getLoc() {
		return name.loc;
	}

	@Override
	public TypeInfo getDefiningType() {
		return definingType;
	}

	@Override
	public Member.Type getMemberType() {
		return Member.Type.LOCAL;
	}

	@Override
	public Modifiers getModifiers() {
		return modifiers;
	}

	@Override
	public <T> T accept(final MemberVisitor<T> visitor) {
		return visitor.visit(this);
	}

	@Override
	public TypeInfo getType() {
		return type;
	}

	@Override
	public <T> T accept(final VariableVisitor<T> visitor, final VariableVisitor.Context context) {
		return visitor.visit(this, context);
	}

	/**
	 * Returns the cached slot only while the emitter is still in the same method context.
	 * Otherwise it allocates a new slot, rebinds the context and emits a local-variable entry. For
	 * example, two calls in method A return the same slot; a call in method B then allocates a
	 * fresh slot, and a later call back in A allocates yet another.
	 */
	public int getPosition(final Emitter emitter) {
		if (position > -1) {
			if (emitter.getMethodStack().peek() == context) {
				return position;
			}
		}

		context = emitter.getMethodStack().peek();
		position = emitter.getMethodStack().peek().getLocalVariables().add();

		// "this" must be the first local given a slot in its context, so that add() returns 0.
		assert (!StringUtil.isThis(getName()) || position == 0) : "'this' variable must be position 0";

		emitter.emitLocalVariable(getName(), TypeInfoUtil.getEmitType(type), position);
		return position;
	}

	public void setUsedBeforeDefined() {
		isUsedBeforeDefined = true;
	}

	public boolean isUsedBeforeDefined() {
		return isUsedBeforeDefined;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("name", name)
				.add("type", type)
				.add("modifiers", modifiers)
				.add("position", position)
				.toString();
	}

	public static class Builder {
		private Identifier name;
		private TypeInfo definingType;
		private TypeInfo type;
		private Modifiers modifiers;

		public Builder setName(final String name) {
			// Wraps the plain name with a synthetic location, so getLoc on the built local returns
			// no source position.
			return setName(Identifier._Identifier(Loc._SyntheticLoc(), name));
		}

		public Builder setName(final Identifier name) {
			this.name = name;
			return this;
		}

		public Builder setType(final TypeInfo type) {
			this.type = type;
			return this;
		}

		public Builder setDefiningType(final TypeInfo definingType) {
			this.definingType = definingType;
			return this;
		}

		public Builder setModifiers(final Modifiers modifiers) {
			this.modifiers = modifiers;
			return this;
		}

		/**
		 * These checks run only when assertions are enabled; otherwise a missing value is passed
		 * into the instance as null.
		 */
		public LocalInfo build() {
			assert name != null : "name not set";
			assert type != null : "type not set";
			assert modifiers != null : "modifiers not set";
			assert definingType != null : "definingType not set";
			return new LocalInfo(this);
		}
	}
}
