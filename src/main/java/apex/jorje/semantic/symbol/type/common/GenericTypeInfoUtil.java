/*
 * Small visitor-based helpers that classify and unwrap GenericTypeInfo values. Each helper sends
 * the type through a TypeInfoVisitor.Default whose default case covers every non-generic type, so
 * only the GenericTypeInfo branch does type-specific work. typeParametersAllowed stands apart and
 * decides, from a flag and a code unit, whether type parameters may be declared.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.Version;

public class GenericTypeInfoUtil {
    private GenericTypeInfoUtil() {
    }

    public static GenericTypeInfo asGenericType(TypeInfo type) {
        return type.accept(new TypeInfoVisitor.Default<GenericTypeInfo>() {
            @Override
            protected GenericTypeInfo _default(TypeInfo type) {
                // Callers must check first, for example with isGenericType; any non-generic type
                // reaching here throws.
                throw new UnexpectedCodePathException();
            }

            @Override
            public GenericTypeInfo visit(GenericTypeInfo type) {
                return type;
            }
        });
    }

    public static TypeInfo getRootType(TypeInfo type) {
        return type.accept(new TypeInfoVisitor.Default<TypeInfo>() {
            @Override
            protected TypeInfo _default(TypeInfo type) {
                return type;
            }

            @Override
            public TypeInfo visit(GenericTypeInfo type) {
                // A generic type maps to its root unreified type, while any other type is already
                // its own root.
                return type.getRootUnreifiedType();
            }
        });
    }

    public static boolean isUserGenericInterface(TypeInfo type) {
        return type.accept(new TypeInfoVisitor.Default<Boolean>() {
            @Override
            protected Boolean _default(TypeInfo type) {
                return false;
            }

            @Override
            public Boolean visit(GenericTypeInfo type) {
                // Needs both code unit details behind the root type and an interface unit kind; a
                // generic type with no code unit details yields false.
                return type.getRootUnreifiedType().getCodeUnitDetails() != null && type.getUnitType() == UnitType.INTERFACE;
            }
        });
    }

    public static boolean isGenericType(TypeInfo type) {
        return type.accept(new TypeInfoVisitor.Default<Boolean>() {
            @Override
            protected Boolean _default(TypeInfo type) {
                return false;
            }

            @Override
            public Boolean visit(GenericTypeInfo type) {
                return true;
            }
        });
    }

    public static boolean typeParametersAllowed(boolean hasApexParameterizedTypes, CodeUnitDetails codeUnit) {
        // Allowed whenever the flag is set; otherwise only for interfaces whose code unit's
        // isTrusted() returns true or whose applicable version is V178 or earlier.
        return hasApexParameterizedTypes
                || (codeUnit.getType().getUnitType() == UnitType.INTERFACE
                    && (codeUnit.isTrusted()
                        || codeUnit.getApplicableVersion().isLessThanOrEqual(Version.V178)));
    }
}
