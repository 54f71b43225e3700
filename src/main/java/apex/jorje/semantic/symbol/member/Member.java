/*
 * Common view of a named member of a type: its name, location, defining type, kind and modifiers.
 * Double dispatch through accept lets a MemberVisitor handle each concrete member.
 */
package apex.jorje.semantic.symbol.member;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.symbol.type.TypeInfo;

// TODO: Maybe look at making this Expr to enforce a uniform getType
public interface Member {
    String getName();

    Loc getLoc();

    TypeInfo getDefiningType();

    Type getMemberType();

    Modifiers getModifiers();

    <T> T accept(MemberVisitor<T> visitor);

    /**
     * Kind of member; each constant carries the capitalized word used when the kind is named in a
     * message, for example "Local" for LOCAL.
     */
    enum Type {
        FIELD("Field"),
        METHOD("Method"),
        PROPERTY("Property"),
        LOCAL("Local"),
        NONE("None");

        final String nameForMessage;

        Type(String nameForMessage) {
            this.nameForMessage = nameForMessage;
        }

        public String getNameForMessage() {
            return this.nameForMessage;
        }
    }
}
