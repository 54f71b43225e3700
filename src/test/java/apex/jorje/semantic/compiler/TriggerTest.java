/*
 * Compiles a single trigger resource to EMIT and inspects the first unit. A valid trigger's output
 * names its SObject target and lists its usages in order. A header that repeats a usage yields
 * exactly one located error and no output.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.data.Loc;
import apex.jorje.semantic.exception.SemanticException;

import com.google.common.collect.ImmutableList;

import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertEquals;

/**
 * A trigger on a stand-in SObject carries its usages into the output; a repeated usage is an
 * error.
 */
public class TriggerTest {
    @Test
    public void outputCarriesTargetAndUsages() throws IOException {
        CodeUnit unit = TestCompiler.compile(CompilerStage.EMIT, "compiler/trigger/WidgetTrigger.trigger").get(0);
        TestCompiler.assertNoErrors(ImmutableList.of(unit));
        assertEquals("Widget__c", unit.getOutput().getTriggerTarget().getApexName());
        // ImmutableList equality compares order as well, so the usages must come back as
        // BEFORE_INSERT then AFTER_UPDATE.
        assertEquals(ImmutableList.of(TriggerUsage.BEFORE_INSERT, TriggerUsage.AFTER_UPDATE),
            unit.getOutput().getTriggerUsages());
    }

    @Test
    public void repeatedUsageIsAnError() throws IOException {
        CodeUnit unit = TestCompiler.compile(CompilerStage.EMIT, "compiler/trigger/DuplicateUsage.trigger").get(0);
        // The error text is the assertion message, so a wrong count shows every error.
        assertEquals(TestCompiler.errors(unit), 1, unit.getErrors().get().size());
        SemanticException error = (SemanticException) unit.getErrors().get().get(0);
        assertEquals("duplicate: " + TriggerUsage.BEFORE_INSERT, error.getError());
        assertEquals(1, ((Loc.RealLoc) error.getLoc()).line);
        assertEquals(51, ((Loc.RealLoc) error.getLoc()).column);
        // A unit with an error gets no emitted output.
        assertEquals(null, unit.getOutput());
    }
}
