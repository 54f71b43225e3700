package apex.jorje.semantic.ast.member;

import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.MethodStack;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodNameMangler;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.commons.GeneratorAdapter;

/**
 * Emits one method into the class on top of the type stack and runs the supplied body with this
 * method on the method stack.
 */
public class MethodEmit implements Emit {
    private final MethodInfo method;
    private final Emit body;

    public MethodEmit(MethodInfo method, Emit body) {
        this.method = method;
        this.body = body;
    }

    @Override
    public void emit(Emitter emitter) {
        // mangle method name if we are able to overload
        String name = MethodNameMangler.getMangledName(method, method.getCanonicalName());

        // if the mangleName is different than the canonical name, pass canonical name along in annotation
        String developerName = name.equals(method.getCanonicalName()) ? null : method.getCanonicalName();


        TypeStack.TypeContext context = emitter.getTypeStack().peek();

        // let asm visit the method and get us a method visitor
        MethodVisitor mv = context.getClassWriter().visitMethod(method.getModifiers().getJavaModifiers(), name,
            method.getEmitSignature().getValue(), null, null);

        // The adapter carries the canonical name and plain signature while the class writer got
        // the mangled name and emit signature.
        GeneratorAdapter adapter = new GeneratorAdapter(mv, method.getModifiers().getJavaModifiers(),
            method.getCanonicalName(), method.getSignature().getValue());

        // push current method onto the stack
        MethodStack.MethodContext methodContext = new MethodStack.MethodContext(method, adapter);
        emitter.getMethodStack().push(methodContext);
        adapter.visitCode();

        try {
            // hand off visitor to annotation emission after setting the method context
            emitter.getAnnotationVisitor().set(mv, developerName);
            method.getModifiers().emit(emitter);
            emitter.getAnnotationVisitor().unset();

            body.emit(emitter);
        } finally {
            // Frames and max stack are left to the class writer, hence zeros; visitEnd and the pop
            // run even if emission throws so the method stack stays balanced.
            adapter.visitMaxs(0, 0);
            adapter.visitEnd();

            emitter.getMethodStack().pop();
        }
    }
}
