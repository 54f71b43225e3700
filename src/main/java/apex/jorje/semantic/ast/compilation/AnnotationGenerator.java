/*
 * Builds one runtime-visible class-file annotation that carries a declaration's visible modifiers,
 * its annotations and its source position. The constructor decides once whether anything would be
 * written. Each public visit overload, for a class, method or field writer, then either opens the
 * annotation and fills it or does nothing. Filling writes each visible modifier as a true boolean
 * element named after the enum constant. Next, each annotation is dispatched on its type kind
 * through AnnotationTypeInfoVisitor. Last come line and column values for a real location, and
 * then the annotation is closed.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.member.Annotation;
import apex.jorje.semantic.exception.TodoException;
import apex.jorje.semantic.symbol.modifier.Modifiers;
import apex.jorje.semantic.symbol.modifier.SfdcModifier;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.UserAnnotationTypeInfo;

import java.util.Set;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;

public class AnnotationGenerator {

    /**
     * Type descriptor of the annotation that all three visit overloads open.
     */
    private static final String SFDC_MODIFIER_TYPE = "Lcom/salesforce/spi/SFDCModifers;";
    private final Modifiers modifiers;

    private final boolean annotationNeeded;

    public AnnotationGenerator(final Modifiers modifiers) {
        this.modifiers = modifiers;
        // Computed once from the modifiers, so later changes to them are not reflected. It is
        // false only when no modifier is visible, there are no annotations and the location is
        // synthetic.
        annotationNeeded = needsEmitting(modifiers.getSfdcModifiers()) || !modifiers.getAnnotations().isEmpty() || modifiers.getLoc().match(new Loc.MatchBlock<Boolean>() {
            @Override
            public Boolean _case(final Loc.RealLoc x) {
                // A real location always needs its line info emitted.
                return true;
            }

            @Override
            public Boolean _case(final Loc.SyntheticLoc x) {
                return false;
            }
        });
    }

    /**
     * Returns on the first visible modifier; an empty set yields false.
     */
    private static boolean needsEmitting(final Set<SfdcModifier> modifiers) {
        for (final SfdcModifier modifier : modifiers) {
            if (modifier.isVisible()) return true;
        }
        return false;
    }

    public void visit(final ClassWriter classWriter) {
        if (annotationNeeded) {
            // The true argument marks the annotation runtime-visible in the class file.
            final AnnotationVisitor annotationVisitor = classWriter.visitAnnotation(SFDC_MODIFIER_TYPE, true);
            visit(annotationVisitor);
        }
    }

    public void visit(final MethodVisitor methodWriter) {
        if (annotationNeeded) {
            final AnnotationVisitor annotationVisitor = methodWriter.visitAnnotation(SFDC_MODIFIER_TYPE, true);
            visit(annotationVisitor);
        }
    }

    public void visit(final FieldVisitor fieldWriter) {
        if (annotationNeeded) {
            final AnnotationVisitor annotationVisitor = fieldWriter.visitAnnotation(SFDC_MODIFIER_TYPE, true);
            visit(annotationVisitor);
        }
    }

    /**
     * The order is modifiers, then annotations, then position. visitEnd must come last, because
     * ASM rejects values added after it.
     */
    private void visit(final AnnotationVisitor annotationVisitor) {
        for (SfdcModifier modifier : modifiers.getSfdcModifiers()) {
            // We do not emit invisible modifiers.
            if (modifier.isVisible()) {
                annotationVisitor.visit(modifier.name(), true);
            }
        }
        if (modifiers.getAnnotations().size() != 0) {
            for (final Annotation annotation : modifiers.getAnnotations()) {
                final AnnotationTypeInfoVisitor typeVisitor = new
                    AnnotationTypeInfoVisitor(annotation, annotationVisitor);
                annotation.getType().accept(typeVisitor);
            }
        }

        modifiers.getLoc()._switch(new Loc.SwitchBlock() {
            @Override
            public void _case(final Loc.RealLoc x) {
                annotationVisitor.visit("line", x.line);
                annotationVisitor.visit("column", x.column);
            }

            @Override
            public void _case(final Loc.SyntheticLoc x) { }
        });
        annotationVisitor.visitEnd();
    }

    /**
     * Dispatches on the annotation's type kind. A standard type writes its own element values into
     * the same annotation visitor that holds the modifiers.
     */
    private static class AnnotationTypeInfoVisitor implements AnnotationTypeInfo.Visitor<Object> {

        private final Annotation annotation;
        private final AnnotationVisitor annotationVisitor;

        AnnotationTypeInfoVisitor(final Annotation annotation, final AnnotationVisitor annotationVisitor) {
            this.annotation = annotation;
            this.annotationVisitor = annotationVisitor;
        }

        @Override
        public Object visit(final StandardAnnotationTypeInfo typeInfo) {
            typeInfo.emit(annotationVisitor, annotation.getAstAnnotation());
            return null;
        }

        @Override
        public Object visit(final UserAnnotationTypeInfo typeInfo) {
            throw new TodoException("User defined annotations would be really cool.");
        }
    }
}
