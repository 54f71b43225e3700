/*
 * Compiles small sources from test resources up to the additional-validation stage with a
 * package-validator visitor set as the extra pass. It then checks which compiled units hold that
 * visitor's errors, with their localized labels and positions. Units are indexed in the order
 * their sources were given.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.visitor.PackageValidatorAdditionalCompilationVerificationVisitor;
import apex.jorje.semantic.compiler.parser.ApexParser;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.exception.CompilationException;

import org.junit.Test;

import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The errors of a caller's additional pass land in the unit's errors.
 */
public class AdditionalPassTest {
    @Test
    public void packageValidatorReportsExplicitNamespace() throws IOException {
        // Both sources are built in the acme namespace, and the validator is given that same
        // namespace.
        Namespace acme = NamespaceFactory.create("acme");
        CompilationInput input = TestCompiler.input()
            .addSource(inNamespace("compiler/additionalpass/Helper.cls", acme), ApexParser.Type.NAMED)
            .addSource(inNamespace("compiler/additionalpass/Gadget.cls", acme), ApexParser.Type.NAMED)
            .setAdditionalPassVisitor(new PackageValidatorAdditionalCompilationVerificationVisitor(acme, false))
            .build();
        // Index 0 below is Helper and index 1 is Gadget, matching the order in which the sources
        // were added.
        List<CodeUnit> units = new ApexCompiler(input).compile(CompilerStage.ADDITIONAL_VALIDATE);

        // The errors helper's text is the failure message, so a failing assertion shows what the
        // unit reported.
        assertTrue(TestCompiler.errors(units.get(0)), units.get(0).getErrors().isEmpty());
        CodeUnit gadget = units.get(1);
        assertEquals(TestCompiler.errors(gadget), 1, gadget.getErrors().get().size());
        SemanticException error = (SemanticException) gadget.getErrors().get().get(0);
        assertEquals(I18nSupport.getLabel("explicit.unmanaged"), error.getError());
        assertEquals(3, ((Loc.RealLoc) error.getLoc()).line);
        assertEquals(9, ((Loc.RealLoc) error.getLoc()).column);
    }

    @Test
    public void dataCategoryCallsReportedInAnyCase() throws IOException {
        CompilationInput input = TestCompiler.input("compiler/additionalpass/Schema.cls", "compiler/additionalpass/Categories.cls")
            .setAdditionalPassVisitor(new PackageValidatorAdditionalCompilationVerificationVisitor(Namespace.EMPTY, true))
            .build();
        // Schema is listed first, so index 1 is Categories.
        CodeUnit categories = new ApexCompiler(input).compile(CompilerStage.ADDITIONAL_VALIDATE).get(1);
        // Both data-category calls in Categories are reported, and each error carries the same
        // export.data.category label.
        assertEquals(TestCompiler.errors(categories), 2, categories.getErrors().get().size());
        for (CompilationException error : categories.getErrors().get()) {
            assertEquals(I18nSupport.getLabel("export.data.category"), ((SemanticException) error).getError());
        }
    }

    /**
     * Rebuilds the loaded resource's source file with the given namespace set.
     */
    private static SourceFile inNamespace(String resource, Namespace namespace) {
        return TestCompiler.source(resource).copy().setNamespace(namespace).build();
    }
}
