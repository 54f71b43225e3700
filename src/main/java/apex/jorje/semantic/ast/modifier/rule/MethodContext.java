/*
 * Adapts a MethodInfo to the rule context, reading the defining type and modifiers from it and
 * exposing it to rules through getMethodInfo.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.TypeInfo;

public class MethodContext extends Context {
    private final MethodInfo method;

    public MethodContext(CodeUnitDetails enclosingTypeInfo, ErrorCollector errors, MethodInfo method) {
        super(enclosingTypeInfo, errors);
        this.method = method;
    }

    @Override
    public TypeInfo getDefiningType() {
        return method.getDefiningType();
    }

    @Override
    public Element getElement() {
        // Constructors and ordinary methods share this context but report different elements, so
        // element-based rules can tell them apart.
        return method.isConstructor() ? Element.CONSTRUCTOR : Element.METHOD;
    }

    @Override
    public Modifiers getModifiers() {
        return method.getModifiers();
    }

    @Override
    public void accept(ContextRule visitor) {
        // Double dispatch: selects the ContextRule overload for methods.
        visitor.validate(this);
    }

    public MethodInfo getMethodInfo() {
        return method;
    }
}
