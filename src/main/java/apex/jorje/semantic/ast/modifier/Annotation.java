/*
 * Turns a parsed annotation into a semantic node that can be resolved, validated and written out
 * through the emitter. The constructor gathers the written parameters into a map keyed by name. A
 * bare string parameter is stored under "value" and makes the annotation ignorable when invalid.
 * resolve() must run before validate or emit, because both read getType(). It picks the standard
 * annotation type or an unresolved placeholder, queues an error in errors, and adds default
 * parameters. validate() hands those queued errors to the scope and then checks each parameter and
 * the required properties; emit() writes the annotation and its parameters in name order.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.AnnotationValue;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.iterable.CaseInsensitiveMap;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationProperty;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Collections2;
import com.google.common.collect.Ordering;

import java.util.Map;

public class Annotation extends ModifierOrAnnotation {
    public static final String VALUE = "value";

    private final apex.jorje.data.ast.Modifier.Annotation astAnnotation;
    private final Map<String, AnnotationParameter> parameters;
    /**
     * Filled by resolve() when the name is unknown and reported only later, when validate() passes
     * it to scope.markInvalid.
     */
    private final ErrorCollector errors;
    /**
     * True when any written parameter is a bare string; such an annotation skips validation,
     * emission and the unresolved-name error.
     */
    private final boolean canIgnoreIfInvalid;

    public Annotation(apex.jorje.data.ast.Modifier.Annotation astAnnotation) {
        this.astAnnotation = astAnnotation;
        Map<String, AnnotationParameter> parameters = new CaseInsensitiveMap<>();
        boolean canIgnoreIfInvalid = false;

        for (apex.jorje.data.ast.AnnotationParameter parameter : AstNodeFactory.filterNotNull(astAnnotation.parameters)) {
            canIgnoreIfInvalid |= parameter.match(new apex.jorje.data.ast.AnnotationParameter.MatchBlock<Boolean>() {
                @Override
                public Boolean _case(apex.jorje.data.ast.AnnotationParameter.AnnotationString x) {
                    // A bare string parameter is expected to be the only parameter of the
                    // annotation.
                    assert (astAnnotation.parameters.size() == 1);
                    parameters.put(VALUE, new AnnotationParameter(Annotation.this, x.loc, VALUE, AnnotationValue._StringAnnotationValue(x.loc, x.value)));
                    return true;
                }

                @Override
                public Boolean _case(apex.jorje.data.ast.AnnotationParameter.AnnotationKeyValue x) {
                    // A repeated key replaces the earlier entry, so only the last one is kept.
                    parameters.put(x.key.value, new AnnotationParameter(Annotation.this, x.loc, x.key.value, x.value));
                    return false;
                }
            });
        }

        this.canIgnoreIfInvalid = canIgnoreIfInvalid;
        this.parameters = parameters;
        this.errors = ErrorCollector.create();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Children are visited only when visit() returns true, but visitEnd() always runs.
        if (visitor.visit(this, scope)) {
            for (AnnotationParameter parameter : parameters.values()) {
                parameter.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Passes on the errors queued by resolve(); when this reports true, or the annotation is
        // ignorable, no parameter or property checks run.
        boolean markedInvalid = scope.markInvalid(this, errors);

        if (markedInvalid || canIgnoreIfInvalid) {
            return;
        }

        for (AnnotationParameter parameter : parameters.values()) {
            parameter.validate(symbols, scope);
        }

        // Each required property of the resolved type that has no matching parameter adds its own
        // error, so two missing properties give two errors.
        for (AnnotationProperty property : Collections2.filter(getType().getProperties().values(), AnnotationProperty.IS_REQUIRED)) {
            if (!parameters.containsKey(property.getName())) {
                scope.markInvalid(this, I18nSupport.getLabel("annotation.property.missing", property.getName()));
            }
        }

        // An invalid parameter makes the whole annotation invalid.
        if (scope.isInvalid(parameters.values())) {
            scope.markInvalid(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        if (getType().isByteCodeVisible() && !canIgnoreIfInvalid) {
            // The annotation itself is recorded as a true flag under its bytecode name; its
            // parameters follow as separate entries.
            emitter.getAnnotationVisitor().get().getAnnotationVisitor()
                .visit(getType().getByteCodeName(), true);

            // Sorting gives a fixed output order regardless of map iteration order; the comparator
            // reads each parameter's resolved property, so every parameter must have been
            // resolved.
            for (AnnotationParameter parameter : Ordering.from(AnnotationParameter.NAME_COMPARATOR).sortedCopy(parameters.values())) {
                parameter.emit(emitter);
            }
        }
    }

    @Override
    public Loc getLoc() {
        return astAnnotation.loc;
    }

    public void resolve() {
        // A second call does nothing, so defaults are added only once.
        if (getType() != null) {
            return;
        }

        ModifierOrAnnotationTypeInfo standardTypeInfo = TypeInfoTables.ANNOTATION_TYPES.get(astAnnotation.name.value);
        if (standardTypeInfo != null) {
            setType(standardTypeInfo);
        } else {
            // The placeholder type keeps later getType() calls non-null even for unknown names.
            setType(UnresolvedTypeInfoFactory.getAnnotation());
            if (!canIgnoreIfInvalid) {
                errors.add(new SemanticException(this, I18nSupport.getLabel("invalid.unresolved.annotation", astAnnotation.name.value)));
            }
        }

        // add default properties
        for (AnnotationProperty property : Collections2.filter(getType().getProperties().values(), AnnotationProperty.HAS_DEFAULT)) {
            // A default is added only when no parameter of that name was written. It is stored as
            // the string of the default value with a synthetic location, so a default of false
            // becomes the string "false", which IS_TRUE later parses.
            if (!parameters.containsKey(property.getName())) {
                AnnotationParameter parameter = new AnnotationParameter(this, Loc._SyntheticLoc(), property.getName(), AnnotationValue._StringAnnotationValue(Loc._SyntheticLoc(), property.getDefaultValue().toString()));
                parameters.put(property.getName(), parameter);
            }
        }
    }

    @Override
    public String toString() {
        return astAnnotation.toString();
    }

    @Override
    public AnnotationParameter getParameter(String name) {
        // Returns null when no parameter of that name exists; after resolve() this includes the
        // added defaults.
        return parameters.get(name);
    }
}
