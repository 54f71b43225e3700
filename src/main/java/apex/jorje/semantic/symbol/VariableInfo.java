/*
 * Local variable record, built through Builder, whose slot is assigned lazily the first time code
 * generation asks for its position. Every instance reports false for isInstance, which
 * VariableTableImpl.add requires.
 */
package apex.jorje.semantic.symbol;

import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.context.EmitContext;

import com.google.common.base.Objects;

import java.lang.reflect.Modifier;

public class VariableInfo implements Variable {

  private final TypeInfo type;
  private final String name;
  private final Modifiers modifiers;
  /**
   * Stays -1 until getPosition first runs; after that it holds the assigned slot index.
   */
  private int position;

  public VariableInfo(Builder builder) {
    this.type = builder.type;
    this.name = builder.name;
    this.modifiers = builder.modifiers;
    this.position = -1;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds the implicit this as a final local of the class type; VariableTableImpl accepts it only
   * as the first entry of the single outermost scope.
   */
  public static VariableInfo buildThis(TypeInfo classType) {
    Modifiers modifiers = Modifiers.builder().setJavaModifiers(Modifier.FINAL).build();
    return VariableInfo.builder().setType(classType).setName("this").setModifiers(modifiers).build();
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public TypeInfo getType() {
    return type;
  }

  @Override
  public Modifiers getModifiers() {
    return modifiers;
  }

  @Override
  public boolean isInstance() {
    return false;
  }

  @Override
  public boolean hasAccessor() {
    return false;
  }

  @Override
  public int getPosition(EmitContext emitter) {
    // The slot is cached, so later calls return the same index without emitting the local variable
    // again.
    if (position > -1) {
      return position;
    }

    // Takes the next free slot from the method on top of the emitter's method stack, so this must
    // run while that method is being emitted.
    position = emitter.getMethodStack().peek().getLocalVariables().add();
    emitter.emitLocalVariable(name, type.getTypeSignature(), position);
    return position;
  }

  @Override
  public String toString() {
    return Objects
        .toStringHelper(this)
        .add("name", name)
        .add("type", type)
        .add("modifiers", modifiers)
        .add("position", position)
        .toString();
  }

  public static class Builder {
    private String name;
    private TypeInfo type;
    private Modifiers modifiers;

    public Builder setName(String name) {
      this.name = name;
      return this;
    }

    public Builder setName(Identifier name) {
      return setName(name.value);
    }

    public Builder setType(TypeInfo type) {
      this.type = type;
      return this;
    }

    public Builder setModifiers(Modifiers modifiers) {
      this.modifiers = modifiers;
      return this;
    }

    /**
     * These are plain asserts, so they are checked only when assertions are enabled.
     */
    public VariableInfo build() {
      assert this.name != null;
      assert this.type != null;
      assert this.modifiers != null;

      return new VariableInfo(this);
    }
  }
}
