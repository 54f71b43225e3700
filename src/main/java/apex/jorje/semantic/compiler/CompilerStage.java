/*
 * Pairs each compilation step with the operation that performs it on one code unit, drawing the
 * symbol scope, resolver, visitors and emitter from the shared compiler context. Most stages walk
 * the unit's tree with a visitor; PARSE and REPARSE build or refresh that tree, and VALIDATE and
 * EMIT pass the unit to the resolver or the emitter. WAITING carries no operation, so it is a
 * resting state that is never invoked.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.ast.visitor.MemberVisitor;
import apex.jorje.semantic.ast.visitor.ReferenceVisitor;
import apex.jorje.semantic.ast.visitor.SymbolVisitor;
import apex.jorje.semantic.ast.visitor.TypeResolveVisitor;

/**
 * The stages of compilation, in the order they run.
 * Each code unit is moved from one stage to the next by ordinal;
 * {@link #getNext()} returns null after the last stage.
 */
public enum CompilerStage {
    /**
     * Built with the no-argument constructor, so its operation is null; with ordinal 0 it is also
     * the first stage.
     */
    WAITING,
    PARSE(new CompilerOperation() {
        @Override
        public void invoke(CompilerContext context, CodeUnit codeUnit) {
            codeUnit.parse();
        }
    }),
    REPARSE(new CompilerOperation() {
        @Override
        public void invoke(CompilerContext context, CodeUnit codeUnit) {
            // Reparses only when updateVersion reports true, but the symbol provider is told the
            // unit is parsed either way.
            if (codeUnit.updateVersion()) {
                codeUnit.reparse();
            }
            context.getSymbolResolver().getSymbolProvider().reportParsed(codeUnit);
        }
    }),
    SYMBOLS(new CompilerOperation() {
        // Created once with the enum constant, so this one visitor is shared by every code unit
        // this stage handles.
        private final SymbolVisitor symbolVisitor = new SymbolVisitor();

        @Override
        public void invoke(CompilerContext context, CodeUnit codeUnit) {
            codeUnit.traverse(symbolVisitor, context.getSymbolScope());
        }
    }),
    /**
     * Unlike SYMBOLS, TYPE_RESOLVE and MEMBER, this stage, BRIDGE and LOCAL fetch their visitor
     * from the context on each call.
     */
    PARENT(new CompilerOperation() {
        @Override
        public void invoke(CompilerContext context, CodeUnit codeUnit) {
            codeUnit.traverse(context.getParentVisitor(), context.getSymbolScope());
        }
    }),
    TYPE_RESOLVE(new CompilerOperation() {
        private final TypeResolveVisitor typeResolveVisitor = new TypeResolveVisitor();

        @Override
        public void invoke(CompilerContext context, CodeUnit codeUnit) {
            codeUnit.traverse(typeResolveVisitor, context.getSymbolScope());
        }
    }),
    MEMBER(new CompilerOperation() {
        private final MemberVisitor memberVisitor = new MemberVisitor();

        @Override
        public void invoke(CompilerContext context, CodeUnit codeUnit) {
            codeUnit.traverse(memberVisitor, context.getSymbolScope());
        }
    }),
    BRIDGE(new CompilerOperation() {
        @Override
        public void invoke(CompilerContext context, CodeUnit codeUnit) {
            codeUnit.traverse(context.getBridgeVisitor(), context.getSymbolScope());
        }
    }),
    LOCAL(new CompilerOperation() {
        @Override
        public void invoke(CompilerContext context, CodeUnit codeUnit) {
            codeUnit.traverse(context.getLocalVisitor(), context.getSymbolScope());
        }
    }),
    VALIDATE(new CompilerOperation() {
        @Override
        public void invoke(CompilerContext context, CodeUnit codeUnit) {
            codeUnit.validate(context.getSymbolResolver());
        }
    }),
    ADDITIONAL_VALIDATE(new CompilerOperation() {
        @Override
        public void invoke(CompilerContext context, CodeUnit codeUnit) {
            // The additional pass is optional; when the context has no visitor for it, the stage
            // does nothing.
            if (context.getAdditionalPassVisitor() != null) {
                codeUnit.additionalValidate(context.getAdditionalPassVisitor());
            }
        }
    }),
    REFERENCES(new CompilerOperation() {
        @Override
        public void invoke(CompilerContext context, CodeUnit codeUnit) {
            // Units that already have errors get no references set. A fresh ReferenceVisitor is
            // made for each unit because it gathers that unit's own dependency map.
            if (codeUnit.getErrors().isEmpty()) {
                ReferenceVisitor referenceVisitor = new ReferenceVisitor(codeUnit.getType());
                codeUnit.traverse(referenceVisitor, context.getSymbolScope());
                codeUnit.setReferences(referenceVisitor.getReferenceDependencyMap());
            }
        }
    }),
    EMIT(new CompilerOperation() {
        @Override
        public void invoke(CompilerContext context, CodeUnit codeUnit) {
            codeUnit.emit(context.getEmitter());
        }
    });

    private final CompilerOperation operation;

    CompilerStage() {
        operation = null;
    }

    CompilerStage(CompilerOperation operation) {
        this.operation = operation;
    }

    CompilerOperation getOperation() {
        // Only WAITING has a null operation, so this assertion trips if WAITING is asked for one.
        assert operation != null;
        return operation;
    }

    CompilerStage getPrevious() {
        int target = ordinal() - 1;
        // WAITING has ordinal 0, so asking it for a previous stage gives target -1 and trips this
        // assertion.
        assert target >= 0;
        return CompilerStage.values()[target];
    }

    CompilerStage getNext() {
        int target = ordinal() + 1;
        // There are 13 stages, so for EMIT the target is 12 + 1 = 13, equal to the length, and
        // null is returned.
        if (target >= CompilerStage.values().length) {
            return null;
        }
        return CompilerStage.values()[target];
    }
}
