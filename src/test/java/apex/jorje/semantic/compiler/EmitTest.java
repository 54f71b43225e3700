/*
 * Compiles Apex resources or inline source to the emit stage and inspects the produced class files
 * with ASM. classes gathers every output of the compiled units into a map keyed by byte code name,
 * with collect descending into inner outputs. code walks a single method, chosen by name and
 * descriptor, and records its calls and jumps as strings. Tests then match these strings against
 * expected call targets or jump opcodes. checkedBytes compiles one inline named source, requires
 * no errors and passes the bytes through ASM's CheckClassAdapter.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.compiler.parser.ApexParser;
import apex.jorje.services.Version;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import org.junit.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.util.CheckClassAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A class with an inner class, an interface, an enum, a trigger and an anonymous block each
 * give class files that ASM reads and checks.
 */
public class EmitTest {
    @Test
    public void everyKindGivesCheckedClassFiles() throws IOException {
        Map<String, byte[]> classes = classes(
            "compiler/emit/Container.cls", "compiler/emit/Greeting.cls", "compiler/emit/Level.cls",
            "compiler/emit/AccountAudit.trigger", "compiler/emit/Script.apex");
        // Besides these, the platform base class the stand-in attached.
        assertTrue(classes.keySet().toString(), classes.keySet().containsAll(ImmutableSet.of(
            "Container", "Container$Item", "Greeting", "Level", "__sfdc_trigger/AccountAudit", "anon")));
        // Each file's internal class name must equal its map key, and CheckClassAdapter with
        // data-flow checking enabled rejects malformed bytecode by throwing.
        for (Map.Entry<String, byte[]> file : classes.entrySet()) {
            ClassReader reader = new ClassReader(file.getValue());
            assertEquals(file.getKey(), reader.getClassName());
            reader.accept(new CheckClassAdapter(new ClassWriter(0), true), 0);
        }
    }

    @Test
    public void equalityJumpsToFalseWhenTheValuesDiffer() throws IOException {
        byte[] bytes = classes("compiler/emit/Compare.cls").get("Compare");
        // Each row gives the method name, its parameter type and the expected jump. After
        // compareObjects returns an int, IFNE branches when it is nonzero, meaning the values
        // differ, which is false for Eq. IFEQ branches when it is zero, which is false for Ne.
        String[][] cases = {{"objEq", "Object", "jump " + Opcodes.IFNE}, {"objNe", "Object", "jump " + Opcodes.IFEQ},
            {"dblEq", "Double", "jump " + Opcodes.IFNE}, {"dblNe", "Double", "jump " + Opcodes.IFEQ}};
        for (String[] c : cases) {
            List<String> code = code(bytes, c[0], "(Ljava/lang/" + c[1] + ";Ljava/lang/" + c[1] + ";)Ljava/lang/Boolean;");
            int call = code.indexOf("com/salesforce/api/fast/System.compareObjects "
                + "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Integer;");
            // compareObjects, intValue, then the jump to the false branch
            assertEquals(c[0] + " " + code, c[2], code.get(call + 2));
        }
    }

    @Test
    public void enumValueOfCallsTheBaseEnumValueOf() throws IOException {
        // The descriptor returns LLevel;, the enum's own type, while the base call returns Enum,
        // so the emitted method must call the base valueOf.
        List<String> code = code(classes("compiler/emit/Level.cls").get("Level"), "valueOf", "(Ljava/lang/String;)LLevel;");
        assertTrue(code.toString(), code.contains(
            "java/lang/Enum.valueOf (Ljava/lang/Class;Ljava/lang/String;)Ljava/lang/Enum;"));
    }

    @Test
    public void interfaceBridgesDispatchAndConvertTheResult() throws IOException {
        // BaseCounted's Count must be nothing more than a single call to count: the expected list
        // has exactly one entry, so any extra call or jump fails.
        List<String> base = code(classes("compiler/emit/Counted.cls", "compiler/emit/BaseCounted.cls",
            "compiler/emit/SubCounted.cls").get("BaseCounted"), "Count", "()Ljava/lang/Integer;");
        assertEquals("[BaseCounted.count ()Ljava/lang/Integer;]", base.toString());
        // IntAmount's value returns BigDecimal, so the Integer result has to be converted through
        // DecimalMethods.valueOfNullOk.
        List<String> amount = code(classes("compiler/emit/Amount.cls", "compiler/emit/IntAmount.cls").get("IntAmount"),
            "value", "()Ljava/math/BigDecimal;");
        assertTrue(amount.toString(), amount.contains(
            "com/salesforce/api/interop/apex/bcl/DecimalMethods.valueOfNullOk (Ljava/lang/Integer;)Ljava/math/BigDecimal;"));
    }

    @Test
    public void interfaceMethodOnAClassIsAVirtualCall() throws IOException {
        byte[] bytes = classes("compiler/emit/InterfaceCall.cls").get("InterfaceCall");
        // An owner string with no prefix means the opcode was neither invokespecial nor
        // invokeinterface, for both the base class and the middle class parameter.
        for (String owner : new String[] {"InterfaceCall$Base", "InterfaceCall$Middle"}) {
            List<String> code = code(bytes, "nameOf", "(L" + owner + ";)Ljava/lang/String;");
            assertTrue(code.toString(), code.contains(owner + ".name ()Ljava/lang/String;"));
        }
    }

    @Test
    public void sObjectBatchesOverAQueryAreReadInChunks() throws IOException {
        String code = code(classes("compiler/emit/SObjectBatches.cls").get("SObjectBatches"), "each", "()V").toString();
        // The joined list is searched by substring, so any call to chunkIterator on a QueryLocator
        // owner satisfies the check.
        assertTrue(code, code.contains("QueryLocator.chunkIterator"));
    }

    /**
     * The timeout fails the test if compiling and checking take longer than ten seconds.
     */
    @Test(timeout = 10000)
    public void literalLongerThanOneConstantChunkIsConcatenated() throws IOException {
        // A 25000-character literal followed by + n forces a string concatenation; the test passes
        // when the unit compiles without errors and passes the ASM check.
        String body = "public class LongLiteral {\n    public static String make(Integer n) { return '"
            + Strings.repeat("x", 25000) + "' + n; }\n}\n";
        checkedBytes(SourceFile.builder().setBody(body).build());
    }

    @Test
    public void doubleArithmeticGoesThroughDecimalUpToV168() throws IOException {
        String body = "public class Times {\n    public static Double times(Double a, Double b) { return a * b; }\n}\n";
        // Setting the source version to V168 selects the arithmetic path under test, where Double
        // multiplication must call DecimalMethods.multiply.
        byte[] bytes = checkedBytes(SourceFile.builder().setBody(body).setVersion(Version.V168).build());
        String code = code(bytes, "times", "(Ljava/lang/Double;Ljava/lang/Double;)Ljava/lang/Double;").toString();
        assertTrue(code, code.contains("DecimalMethods.multiply"));
    }

    /** The class file of one named unit, which compiles without errors and passes ASM's check. */
    private static byte[] checkedBytes(SourceFile source) throws IOException {
        // The source is parsed as a named unit and compiled to EMIT; the method returns the output
        // of the first unit only.
        List<CodeUnit> units = new ApexCompiler(TestCompiler.input().addSource(source, ApexParser.Type.NAMED).build())
            .compile(CompilerStage.EMIT);
        TestCompiler.assertNoErrors(units);
        byte[] bytes = units.get(0).getOutput().getBytes();
        new ClassReader(bytes).accept(new CheckClassAdapter(new ClassWriter(0), true), 0);
        return bytes;
    }

    /** Every class file that the resources emit, by byte code name; the resources compile without errors. */
    private static Map<String, byte[]> classes(String... resources) throws IOException {
        List<CodeUnit> units = TestCompiler.compile(CompilerStage.EMIT, resources);
        TestCompiler.assertNoErrors(units);
        // A TreeMap keeps the class names sorted, so the loop in the first test and its failure
        // messages follow a stable order.
        Map<String, byte[]> classes = new TreeMap<>();
        for (CodeUnit unit : units) {
            collect(unit.getOutput(), classes);
        }
        return classes;
    }

    /**
     * The calls ("[special |interface ]owner.name descriptor") and jumps ("jump opcode") of one
     * method, in order.
     */
    private static List<String> code(byte[] bytes, String method, String descriptor) {
        List<String> code = new ArrayList<>();
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                // Returning null tells ClassReader to skip a method's body, so instructions are
                // recorded only for the exact name and descriptor match.
                return !name.equals(method) || !desc.equals(descriptor) ? null : new MethodVisitor(Opcodes.ASM9) {
                    @Override
                    public void visitMethodInsn(int opcode, String owner, String called, String calledDesc, boolean isInterface) {
                        // invokevirtual and invokestatic both get no prefix, so the strings cannot
                        // tell these two apart.
                        String kind = opcode == Opcodes.INVOKESPECIAL ? "special " : opcode == Opcodes.INVOKEINTERFACE ? "interface " : "";
                        code.add(kind + owner + "." + called + " " + calledDesc);
                    }

                    @Override
                    public void visitJumpInsn(int opcode, Label label) {
                        // The jump is recorded as its numeric opcode, for example 154 for IFNE,
                        // which is why the expected strings are built from Opcodes constants.
                        code.add("jump " + opcode);
                    }
                };
            }
        }, 0);
        return code;
    }

    private static void collect(CompilationOutput output, Map<String, byte[]> classes) {
        // Inner outputs are added depth-first after their parent; if two outputs share a byte code
        // name, the later one replaces the earlier in the map.
        classes.put(output.getType().getByteCodeName(), output.getBytes());
        for (CompilationOutput inner : output.getInnerOutputs()) {
            collect(inner, classes);
        }
    }
}
