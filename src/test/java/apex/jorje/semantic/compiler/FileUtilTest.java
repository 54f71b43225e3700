package apex.jorje.semantic.compiler;

import apex.jorje.semantic.common.util.FileUtil;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A source on the classpath comes back as a SourceFile, its namespace taken from the name.
 */
public class FileUtilTest {
    @Test
    public void loadsSourceFromClasspath() {
        File file = FileUtil.INSTANCE.loadFile("compiler/classpath/Hello.cls");
        // The namespace comes from the name passed in, "acme/Hello.apex" giving "acme", not from
        // the file's own path.
        SourceFile source = FileUtil.INSTANCE.getSourceFile(file, "acme/Hello.apex");
        assertTrue(source.getBody(), source.getBody().startsWith("public class Hello {"));
        assertTrue(source.getBody(), source.getBody().contains("return 'hello';"));
        assertEquals("acme", source.getNamespace().toString());
    }
}
