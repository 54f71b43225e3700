/*
 * Holds the single current target (a method, class or field) that modifier annotation values are
 * written to, so emission code can reach it without passing the ASM visitor around. Each set
 * overload asserts that no target is active and wraps the given ASM visitor in a VisitorContext,
 * so unset must be called before the next set. The annotation is opened on the first
 * getAnnotationVisitor call and reused after that, so a target that never asks for it gets no
 * annotation.
 */
package apex.jorje.semantic.ast.context;

import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;

public class AnnotationVisitor {
    public static final String SFDC_MODIFIER_TYPE = TypeNameUtil.createTypeSignature("com/salesforce/spi/SFDCModifiers");

    /**
     * Current target context, or null between unset and the next set.
     */
    private VisitorContext visitor;

    /**
     * Method targets also carry a developer name; class and field contexts return null for it.
     */
    public void set(final MethodVisitor visitor, final String developerName) {
        assert this.visitor == null;
        this.visitor = new VisitorContext() {
            public org.objectweb.asm.AnnotationVisitor av;

            @Override
            public org.objectweb.asm.AnnotationVisitor getAnnotationVisitor() {
                org.objectweb.asm.AnnotationVisitor result;
                // Opening the annotation once keeps all later values in one annotation on the
                // member, rather than adding a new annotation on every call.
                if (av == null) {
                    av = result = visitor.visitAnnotation(SFDC_MODIFIER_TYPE, true);
                } else {
                    result = av;
                }
                return result;
            }

            @Override
            public String getDeveloperName() {
                return developerName;
            }
        };
    }

    public void set(final ClassVisitor visitor) {
        assert this.visitor == null;
        this.visitor = new VisitorContext() {
            public org.objectweb.asm.AnnotationVisitor av;

            @Override
            public org.objectweb.asm.AnnotationVisitor getAnnotationVisitor() {
                org.objectweb.asm.AnnotationVisitor result;
                if (av == null) {
                    av = result = visitor.visitAnnotation(SFDC_MODIFIER_TYPE, true);
                } else {
                    result = av;
                }
                return result;
            }

            @Override
            public String getDeveloperName() {
                return null;
            }
        };
    }

    public void set(final FieldVisitor visitor) {
        assert this.visitor == null;
        this.visitor = new VisitorContext() {
            public org.objectweb.asm.AnnotationVisitor av;

            @Override
            public org.objectweb.asm.AnnotationVisitor getAnnotationVisitor() {
                org.objectweb.asm.AnnotationVisitor result;
                if (av == null) {
                    av = result = visitor.visitAnnotation(SFDC_MODIFIER_TYPE, true);
                } else {
                    result = av;
                }
                return result;
            }

            @Override
            public String getDeveloperName() {
                return null;
            }
        };
    }

    /**
     * Relies on an earlier set; with assertions disabled it returns null when no target is active.
     */
    public VisitorContext get() {
        assert visitor != null;
        return visitor;
    }

    /**
     * Only drops the reference: any ASM annotation visitor already opened is not ended here.
     */
    public void unset() {
        visitor = null;
    }

    public interface VisitorContext {
        org.objectweb.asm.AnnotationVisitor getAnnotationVisitor();
        String getDeveloperName();
    }
}
