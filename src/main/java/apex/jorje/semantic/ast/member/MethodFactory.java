/*
 * Turns parsed method declarations into `Method` nodes and adjusts their modifiers on the way. The
 * body becomes a statement, or `Statement.NOOP` when there is none. Trigger and anonymous code is
 * forced static, and web-service methods are forced global. Methods of the built-in exception and
 * object types are marked as system-generated, and all others as user-defined.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.MethodDecl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.ModifiersBuilder;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.UnitType;

public class MethodFactory {
    private MethodFactory() {
    }

    /**
     * The modifiers are placed at the method name's location. `EXPLICIT_STATEMENT_EXECUTED` is
     * added alongside the declared ones.
     */
    public static Method createUserMethod(TypeInfo classType, MethodDecl method) {
        return createUserMethod(classType, Modifiers.builder()
            .setLoc(method.name.loc)
            .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
            .addAstModifiers(method.modifiers)
            .build(),
            method);
    }

    public static Method createUserMethod(TypeInfo definingType, Modifiers modifiers, MethodDecl method) {
        // A declaration without a body, such as an abstract method, gets `Statement.NOOP` as its
        // root.
        Statement root = method.stmnt.match(new Optional.MatchBlock<Stmnt, Statement>() {
            public Statement _case(Optional.Some<Stmnt> x) {
                return AstNodeFactory.create(x.value);
            }

            public Statement _case(Optional.None<Stmnt> x) {
                return Statement.NOOP;
            }
        });

        // The checks below read the incoming modifiers. Only the copied builder receives the added
        // ones.
        ModifiersBuilder newModifiersBuilder = modifiers.copy();

        // triggers and code from anonymous apex blocks only allow statics
        if ((definingType.getUnitType() == UnitType.TRIGGER || definingType.getUnitType() == UnitType.ANONYMOUS)
            && modifiers.none(ModifierTypeInfos.STATIC)) {
            // For example, a non-static method in a trigger is built with `STATIC` added. A method
            // already marked static is left unchanged.
            newModifiersBuilder.addModifiers(ModifierTypeInfos.STATIC);
        }

        // methods with webservice modifier need to be global
        if (modifiers.has(ModifierTypeInfos.WEB_SERVICE) && modifiers.none(ModifierTypeInfos.GLOBAL)) {
            // `GLOBAL` is added only when it is missing, so a method never gets it twice.
            newModifiersBuilder.addModifiers(ModifierTypeInfos.GLOBAL);
        }

        Modifiers newModifiers = newModifiersBuilder.build();

        // methods of the built-in exception and object types are system generated
        Generated generated = TypeInfoEquivalence.isEquivalent(InternalTypeInfos.APEX_EXCEPTION, definingType)
            || TypeInfoEquivalence.isEquivalent(InternalTypeInfos.APEX_OBJECT, definingType) ? Generated.SYSTEM : Generated.USER;

        return new Method(
            StandardMethodInfo.builder()
                .setDefiningType(definingType)
                .setName(method.name)
                .setFormalParameters(method.formalParameters.values)
                .setReturnType(method.type)
                .setModifiers(newModifiers)
                .setGenerated(generated),
            root);
    }

    /**
     * Wraps an already prepared builder without adjusting any modifiers.
     */
    public static Method create(StandardMethodInfoBuilder builder, Statement root) {
        return new Method(builder, root);
    }
}
