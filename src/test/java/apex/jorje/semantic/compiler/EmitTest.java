package apex.jorje.semantic.compiler;

import com.google.common.collect.ImmutableSet;

import org.junit.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.util.CheckClassAdapter;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J4: a class with an inner class, an interface, an enum, a trigger and an anonymous block each
 * give class files that ASM reads and checks.
 */
public class EmitTest {
    @Test
    public void everyKindGivesCheckedClassFiles() throws IOException {
        List<CodeUnit> units = TestCompiler.compile(CompilerStage.EMIT,
            "compiler/j4/Container.cls", "compiler/j4/Greeting.cls", "compiler/j4/Level.cls",
            "compiler/j4/AccountAudit.trigger", "compiler/j4/Script.apex");
        TestCompiler.assertNoErrors(units);

        Map<String, byte[]> classes = new TreeMap<>();
        for (CodeUnit unit : units) {
            collect(unit.getOutput(), classes);
        }
        // Besides these, the platform base class the stand-in attached.
        assertTrue(classes.keySet().toString(), classes.keySet().containsAll(ImmutableSet.of(
            "Container", "Container$Item", "Greeting", "Level", "__sfdc_trigger/AccountAudit", "anon")));
        for (Map.Entry<String, byte[]> file : classes.entrySet()) {
            ClassReader reader = new ClassReader(file.getValue());
            assertEquals(file.getKey(), reader.getClassName());
            reader.accept(new CheckClassAdapter(new ClassWriter(0), true), 0);
        }
    }

    private static void collect(CompilationOutput output, Map<String, byte[]> classes) {
        classes.put(output.getType().getByteCodeName(), output.getBytes());
        for (CompilationOutput inner : output.getInnerOutputs()) {
            collect(inner, classes);
        }
    }
}
