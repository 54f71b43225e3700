/*
 * Compiles Client.cls through EMIT with a symbol provider that, on the first lookup of "extra",
 * reads Extra.cls and hands it to the compiler service's attachAdditionalSource, returning the
 * TypeInfo it produces. Every other lookup, and any later lookup of "extra", falls through to
 * StubSymbolProvider. The test then checks that no unit has errors, that a unit named Extra
 * follows the input's units and was emitted with byte-code name Extra, and that the input's own
 * unit also got output.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.common.util.FileUtil;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.stubs.StubSymbolProvider;

import org.junit.Test;

import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * A provider attaches the source of a type the compilation asks for; it resolves, and is
 * compiled and emitted with the rest (after the input's units, like the platform classes the
 * stand-in attaches).
 */
public class AttachSourceTest {
    @Test
    public void attachedSourceResolves() throws IOException {
        CompilationInput input = TestCompiler.input("compiler/attach/Client.cls")
            .setSymbolProvider(new StubSymbolProvider(StubSymbolProvider.SCHEMA) {
                // Set before attaching, so a second lookup of "extra" falls through to super.find
                // and does not attach the source again.
                private boolean attached;

                @Override
                public TypeInfo find(SymbolResolver tables, String qualifiedName) {
                    if (!attached && qualifiedName.equals("extra")) {
                        attached = true;
                        // The SourceFile is built with no setters called, unlike
                        // StubSymbolProvider's own attached sources, which set the System
                        // namespace and the trusted flag.
                        return tables.getCompilerService().attachAdditionalSource(tables,
                            SourceFile.builder().build(), FileUtil.INSTANCE.readFile("compiler/attach/Extra.cls"));
                    }
                    return super.find(tables, qualifiedName);
                }
            })
            .build();
        List<CodeUnit> units = new ApexCompiler(input).compile(CompilerStage.EMIT);

        TestCompiler.assertNoErrors(units);
        CodeUnit extra = null;
        // Index 0 is the Client unit from the input, so the search starts at 1, where attached
        // units follow.
        for (CodeUnit unit : units.subList(1, units.size())) {
            if (unit.getType().getApexName().equals("Extra")) {
                extra = unit;
            }
        }
        assertNotNull(extra);
        assertEquals("Extra", extra.getOutput().getType().getByteCodeName());
        assertNotNull(units.get(0).getOutput());
    }
}
