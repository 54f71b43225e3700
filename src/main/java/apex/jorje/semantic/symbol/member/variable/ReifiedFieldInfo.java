/*
 * Wraps a field so that getType and getDefiningType return the reified types given to the
 * constructor. All other methods delegate to the wrapped field.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.MemberVisitor;
import apex.jorje.semantic.symbol.type.TypeInfo;

public class ReifiedFieldInfo implements FieldInfo {

	private final FieldInfo field;
	private final TypeInfo reifiedDefiningType;
	private final TypeInfo reifiedType;

	public ReifiedFieldInfo(final TypeInfo reifiedDefiningType, final TypeInfo reifiedType, final FieldInfo field) {
		this.field = field;
		this.reifiedDefiningType = reifiedDefiningType;
		this.reifiedType = reifiedType;
	}

	@Override
	public TypeInfo getType() {
		return reifiedType;
	}

	@Override
	public <T> T accept(final VariableVisitor<T> visitor, final VariableVisitor.Context context) {
		// Passes the wrapped field, not this wrapper, to the visitor. The visitor therefore sees
		// the unreified type and defining type.
		return field.accept(visitor, context);
	}

	@Override
	public String getName() {
		return field.getName();
	}

	@Override
	public Loc getLoc() {
		return field.getLoc();
	}

	@Override
	public TypeInfo getDefiningType() {
		return reifiedDefiningType;
	}

	@Override
	public Member.Type getMemberType() {
		return field.getMemberType();
	}

	@Override
	public Modifiers getModifiers() {
		return field.getModifiers();
	}

	@Override
	public <T> T accept(final MemberVisitor<T> visitor) {
		return field.accept(visitor);
	}

	@Override
	public TypeInfo getEmitType() {
		return field.getEmitType();
	}

	@Override
	public String getByteCodeName() {
		return field.getByteCodeName();
	}

	@Override
	public Object getValue() {
		return field.getValue();
	}
}
