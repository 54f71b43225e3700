/*
 * Compiles Counter.cls and CounterUser.cls to the REFERENCES stage and flattens CounterUser's
 * references into strings, then checks that the class it uses and the SObject field it reads
 * appear and that CounterUser itself does not.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.ast.visitor.ExternalDependency;

import org.junit.Test;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The references of a class list the class it uses and the SObject field it reads, not itself.
 */
public class ReferencesTest {
    @Test
    public void listsUsedClassAndField() throws IOException {
        List<CodeUnit> units = TestCompiler.compile(CompilerStage.REFERENCES,
            "compiler/references/Counter.cls", "compiler/references/CounterUser.cls");
        TestCompiler.assertNoErrors(units);

        Set<String> used = new HashSet<>();
        // Index 1 is CounterUser, because units come back in the order the resources were passed.
        for (ExternalDependency dependency : units.get(1).getReferences().values()) {
            // A type-only dependency gives its Apex name, such as "Counter". A field dependency
            // appends "." and the field name, such as "Account.Name".
            used.add(dependency.getTypeInfo().getApexName()
                + (dependency.getFieldInfo() == null ? "" : "." + dependency.getFieldInfo().getName()));
        }
        assertTrue(used.toString(), used.contains("Counter"));
        assertTrue(used.toString(), used.contains("Account.Name"));
        assertFalse(used.toString(), used.contains("CounterUser"));
    }
}
