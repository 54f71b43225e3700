/*
 * Emits a body, optionally preceded by a setupTestLimits call. When the emit flag is set, the body
 * is wrapped in a sharing-mode scope. The wrapper pushes the sharing type's name, calls
 * pushSystemModeInherit and stores the result in a new local. The body then runs in a try block
 * whose finally reloads that local and calls popSystemModeInherit. The Builder decides the flag:
 * an explicit SharingType always wraps, while a TypeInfo wraps only when its resolved sharing type
 * is not INHERIT.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.SharingType;
import apex.jorje.semantic.ast.modifier.SharingTypeCalculator;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.type.TypeInfo;

import static apex.jorje.data.Loc._SyntheticLoc;
import static org.objectweb.asm.Opcodes.ALOAD;
import static org.objectweb.asm.Opcodes.ASTORE;

public class SystemModeEmit implements Emit {
    private final SharingType type;
    private final boolean emit;
    private final Emit body;
    private final boolean setupTestLimits;

    private SystemModeEmit(Builder builder) {
        this.type  = builder.type;
        this.emit  = builder.emit;
        this.body  = builder.body;
        this.setupTestLimits = builder.setupTestLimits;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void emit(final Emitter emitter) {
        if (setupTestLimits) {
            emitter.emit(_SyntheticLoc(), SystemMethods.setupTestLimits());
        }

        if (emit) {
            emitter.push(_SyntheticLoc(), type.name());
            emitter.emit(_SyntheticLoc(), SystemMethods.pushSystemModeInherit());

            // The reference left by pushSystemModeInherit is saved in a fresh local so the finally
            // code can hand it back to popSystemModeInherit.
            int temp = emitter.getMethodStack().peek().getLocalVariables().add();
            emitter.emitVar(_SyntheticLoc(), ASTORE, temp);

            // The finally emitter is registered before the try block starts, so every exit from
            // the body runs the pop.
            emitter.getTryCatchFinallyStack().push(getFinallyEmitter(temp));
            emitter.getTryCatchFinallyStack().startTryBlock();
        }

        body.emit(emitter);

        // Closes the try block opened above and removes its entry, so the stack stays balanced
        // with the push.
        if (emit) {
            emitter.getTryCatchFinallyStack().endBlock();
            emitter.getTryCatchFinallyStack().pop(NOOP);
        }
    }

    private Emit getFinallyEmitter(final int originalValuePosition) {
        return new Emit() {
            @Override
            public void emit(Emitter emitter) {
                emitter.emitVar(_SyntheticLoc(), ALOAD, originalValuePosition);
                emitter.emit(_SyntheticLoc(), SystemMethods.popSystemModeInherit());
            }
        };
    }

    public static class Builder {
        private SharingType type;
        private boolean emit;
        private Emit body;
        private boolean setupTestLimits = false;

        private Builder() {

        }

        /**
         * Both a sharing type and a body must be set first; setupTestLimits is optional and
         * defaults to false.
         */
        public SystemModeEmit build() {
            assert type != null;
            assert body != null;
            return new SystemModeEmit(this);
        }

        /**
         * Sets emit to true even for INHERIT. Either setType variant may be called only once.
         */
        public Builder setType(SharingType type) {
            assert this.type == null;
            this.emit = true;
            this.type = type;
            return this;
        }

        /**
         * Resolves the sharing type from the given type and turns on wrapping only when the result
         * is not INHERIT.
         */
        public Builder setType(TypeInfo type) {
            assert this.type == null;
            this.type = SharingTypeCalculator.get().resolve(type);
            this.emit = this.type != SharingType.INHERIT;
            return this;
        }

        public Builder setBody(Emit body) {
            assert this.body == null;
            this.body = body;
            return this;
        }

        /**
         * Adapts a Statement to Emit so it can be used as the body.
         */
        public Builder setBody(final Statement body) {
            return setBody(new Emit() {
                @Override
                public void emit(Emitter emitter) {
                    body.emit(emitter);
                }
            });
        }

        public Builder setSetupTestLimits(boolean setupTestLimits) {
            this.setupTestLimits = setupTestLimits;
            return this;
        }
    }
}
