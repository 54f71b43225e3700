/*
 * Represents one name and value pair of an annotation and converts the value to the type its
 * property expects. resolve() looks up the property by name in the owning annotation's type, so
 * the annotation must be resolved first. validate() then rejects unknown names and null values,
 * type-checks the value with the IS_* match blocks, and stores the converted result in rawValue.
 * emit() writes rawValue under "<annotation bytecode name>@<property name>". The three value forms
 * are true, false and string, and every match block handles each of them.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.AnnotationValue;
import apex.jorje.data.ast.AnnotationValue.FalseAnnotationValue;
import apex.jorje.data.ast.AnnotationValue.MatchBlock;
import apex.jorje.data.ast.AnnotationValue.MatchBlockWithDefault;
import apex.jorje.data.ast.AnnotationValue.StringAnnotationValue;
import apex.jorje.data.ast.AnnotationValue.TrueAnnotationValue;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationProperty;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import java.util.Comparator;

public class AnnotationParameter implements AstNode {
    /**
     * A string counts as false unless Boolean.parseBoolean accepts it, so "yes" or "1" both give
     * true here.
     */
    public static final MatchBlock<Boolean> IS_FALSE = new MatchBlock<Boolean>() {
        @Override
        public Boolean _case(TrueAnnotationValue x) {
            return false;
        }

        @Override
        public Boolean _case(FalseAnnotationValue x) {
            return true;
        }

        @Override
        public Boolean _case(StringAnnotationValue x) {
            return !Boolean.parseBoolean(x.value);
        }
    };

    /**
     * A string is true only when it equals "true" ignoring case; for example "TRUE" gives true and
     * "1" gives false.
     */
    public static final MatchBlock<Boolean> IS_TRUE = new MatchBlock<Boolean>() {
        @Override
        public Boolean _case(TrueAnnotationValue x) {
            return true;
        }

        @Override
        public Boolean _case(FalseAnnotationValue x) {
            return false;
        }

        @Override
        public Boolean _case(StringAnnotationValue x) {
            return Boolean.parseBoolean(x.value);
        }
    };

    /**
     * Renders any value form as text; the true and false forms become "true" and "false".
     */
    public static final MatchBlock<String> GET_VALUE = new MatchBlock<String>() {
        @Override
        public String _case(TrueAnnotationValue x) {
            return "true";
        }

        @Override
        public String _case(FalseAnnotationValue x) {
            return "false";
        }

        @Override
        public String _case(StringAnnotationValue x) {
            return x.value;
        }
    };

    /**
     * Accepts each of the three forms; IS_TRUE then decides what a string's text means.
     */
    private static final MatchBlock<Boolean> IS_BOOLEAN = new MatchBlock<Boolean>() {
        @Override
        public Boolean _case(TrueAnnotationValue x) {
            return true;
        }

        @Override
        public Boolean _case(FalseAnnotationValue x) {
            return true;
        }

        @Override
        public Boolean _case(StringAnnotationValue x) {
            return true; // TODO actually check if legit boolean
        }
    };

    /**
     * Only string forms that Integer.parseInt accepts pass; "42" passes, while "4.2" and
     * "3000000000" (beyond int range) fail.
     */
    private static final MatchBlock<Boolean> IS_INTEGER = new MatchBlock<Boolean>() {
        @Override
        public Boolean _case(TrueAnnotationValue x) {
            return false;
        }

        @Override
        public Boolean _case(FalseAnnotationValue x) {
            return false;
        }

        @Override
        public Boolean _case(StringAnnotationValue x) {
            try {
                Integer.parseInt(x.value);
                return true;
            } catch (NumberFormatException ex) {
                return false;
            }
        }
    };

    /**
     * Only the string form with non-null text passes.
     */
    private static final MatchBlock<Boolean> IS_VALID_STRING = new MatchBlock<Boolean>() {
        @Override
        public Boolean _case(TrueAnnotationValue x) {
            return false;
        }

        @Override
        public Boolean _case(FalseAnnotationValue x) {
            return false;
        }

        @Override
        public Boolean _case(StringAnnotationValue x) {
            return x.value != null;
        }
    };

    /**
     * Only the string form converts; any other form throws, so callers check IS_INTEGER first.
     */
    private static final MatchBlock<Integer> GET_INTEGER = new MatchBlockWithDefault<Integer>() {
        @Override
        public Integer _case(StringAnnotationValue x) {
            return Integer.parseInt(x.value);
        }

        @Override
        protected Integer _default(AnnotationValue x) {
            throw new UnexpectedCodePathException();
        }
    };

    /**
     * Only the string form converts; any other form throws, so callers check IS_VALID_STRING
     * first.
     */
    private static final MatchBlock<String> GET_STRING = new MatchBlockWithDefault<String>() {
        @Override
        public String _case(StringAnnotationValue x) {
            return x.value;
        }

        @Override
        protected String _default(AnnotationValue x) {
            throw new UnexpectedCodePathException();
        }
    };

    private final Annotation annotation;
    private final Loc loc;
    private final String name;
    private final AnnotationValue value;
    /**
     * Set only by a successful validate(); it stays null otherwise and is what emit() writes.
     */
    private Object rawValue;
    /**
     * Null until resolve(), and still null afterwards when the annotation type has no property by
     * this name.
     */
    private AnnotationProperty property;

    /**
     * Compares resolved property names rather than the written names, so both parameters need a
     * non-null property.
     */
    public static final Comparator<AnnotationParameter> NAME_COMPARATOR = new Comparator<AnnotationParameter>() {
        @Override
        public int compare(AnnotationParameter left, AnnotationParameter right) {
            return left.property.getName().compareTo(right.property.getName());
        }
    };

    public AnnotationParameter(Annotation annotation, Loc loc, String name, AnnotationValue value) {
        this.annotation = annotation;
        this.loc = loc;
        this.name = name;
        this.value = value;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Checks run in order: unknown name first, then missing value, then type, and each failure
        // marks this parameter and stops.
        if (property == null) {
            scope.markInvalid(this, I18nSupport.getLabel("annotation.no.such.property", name));
            return;
        }

        if (value == null) {
            scope.markInvalid(this, I18nSupport.getLabel("annotation.property.invalid.value", name, property.getType()));
            return;
        }

        switch (property.getType()) {
            case BOOLEAN: {
                if (!value.match(IS_BOOLEAN)) {
                    scope.markInvalid(this, I18nSupport.getLabel("annotation.property.invalid.value", name, TypeInfos.BOOLEAN));
                    return;
                }
                // Stores a Boolean; for example, the string "false" gives Boolean.FALSE.
                this.rawValue = value.match(IS_TRUE);
                break;
            }

            case INTEGER: {
                if (!value.match(IS_INTEGER)) {
                    scope.markInvalid(this, I18nSupport.getLabel("annotation.property.invalid.value", name, TypeInfos.INTEGER));
                    return;
                }
                // Stores an Integer parsed from the string, which IS_INTEGER has just shown to be
                // parseable.
                this.rawValue = value.match(GET_INTEGER);
                break;
            }

            case STRING: {
                if (!value.match(IS_VALID_STRING)) {
                    scope.markInvalid(this, I18nSupport.getLabel("annotation.property.invalid.value", name, TypeInfos.STRING));
                    return;
                }

                this.rawValue = value.match(GET_STRING);
                break;
            }
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // For an annotation with bytecode name "X" and property "y" the key is "X@y".
        String name = annotation.getType().getByteCodeName() + "@" + property.getName();
        emitter.getAnnotationVisitor().get().getAnnotationVisitor().visit(name, rawValue);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public AnnotationValue getValue() {
        return value;
    }

    /**
     * Recomputes the result from value rather than rawValue, so it does not rely on validate()
     * having stored anything.
     */
    public Boolean getBooleanValue() {
        assert (property.getType() == AnnotationProperty.Type.BOOLEAN);
        return value.match(IS_TRUE);
    }

    public Integer getIntegerValue() {
        assert (property.getType() == AnnotationProperty.Type.INTEGER);
        return value.match(GET_INTEGER);
    }

    @SfdcCalled
    public String getStringValue() {
        assert (property.getType() == AnnotationProperty.Type.STRING);
        return value.match(GET_STRING);
    }

    public void resolve() {
        // Requires the owning annotation's type to be set, which Annotation.resolve() does.
        this.property = annotation.getType().getProperties().get(name);
    }
}
