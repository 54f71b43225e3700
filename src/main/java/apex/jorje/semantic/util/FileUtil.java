/*
 * Resolves files relative to the classpath root and turns them into SourceFile values whose
 * namespace comes from the file's relative path. One shared instance is built when the class
 * loads; its constructor resolves the empty resource name to find the root directory and keeps it
 * as basePath. Relative names such as ns/Foo.apex are treated as class names whose first path
 * segment is the namespace.
 */
package apex.jorje.semantic.util;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.NamespaceFactory;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.services.exception.UnhandledException;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Pattern;

/**
 * Utility to read files from the file system, turning physical files into the
 * strings that are compiled.
 */
public class FileUtil {

    private static final Pattern APEX_CLASS = Pattern.compile(".+\\.apex$");

    public static final FileUtil INSTANCE = new FileUtil();

    private final String basePath;

    private FileUtil() {
        File base = loadFile("");
        // The trailing slash lets relative names be appended directly, e.g. the root followed by
        // ns/Foo.apex.
        this.basePath = base.getAbsolutePath() + '/';
    }

    public String createName(String name) {
        return INSTANCE.basePath + name;
    }

    public String getClassName(File file, String dirPath) {
        return file.getPath().replace(dirPath, "");
    }

    public boolean isClassNameValid(String className) {
        // Allows at most one slash, since the first and last slash positions agree only when there
        // are none or one, and needs a .apex suffix after at least one character: Foo.apex and
        // ns/Foo.apex pass, a/b/Foo.apex does not.
        return !Strings.isNullOrEmpty(className) &&
            className.lastIndexOf('/') == className.indexOf('/') &&
            APEX_CLASS.matcher(className).matches();
    }

    public Namespace getNamespace(String className) {
        if (Strings.isNullOrEmpty(className)) {
            throw new IllegalArgumentException("invalid class name: " + className);
        }

        int index = className.indexOf('/');
        // Text before the first slash names the namespace, e.g. ns/Foo.apex gives ns; a name
        // without a slash gets the empty namespace.
        return index != -1
            ? NamespaceFactory.create(className.substring(0, index), null)
            : Namespace.EMPTY;
    }

    public SourceFile getSourceFile(File file, String className) {
        String source = readFile(file);
        Namespace namespace = getNamespace(className);
        return SourceFile.builder()
            .setSource(source)
            .setNamespace(namespace)
            .build();
    }

    public SourceFile getSourceFile(String fileName, String dirPath) {
        File file = loadFile(dirPath + fileName);
        // Removing the absolute base plus dirPath leaves the path below dirPath, e.g. dirPath dir/
        // and file ns/Foo.apex give class name ns/Foo.apex and namespace ns.
        String className = getClassName(file, basePath + dirPath);
        return getSourceFile(file, className);
    }

    /*
     * Note: the file indicated is assumed to already be present. In other words, this method
     * can only be used to load a resource that is already present on the classpath.
     */
    public File loadFile(String fileName) {
        try {
            URL url = getClass().getClassLoader().getResource(fileName);
            // A missing resource fails the assertion; with assertions off the method returns null
            // instead.
            assert url != null : fileName + " could not be loaded";
            return url == null ? null : new File(url.toURI());
        } catch (URISyntaxException x) {
            throw new UnhandledException("Unable to load: " + fileName, x);
        }
    }

    public String readFile(File file) {
        assert (file != null);
        try {
            // Lines are rejoined with \n, so every original line ending becomes \n and a final
            // line break is dropped.
            return Joiner.on("\n").join(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
        } catch (IOException x) {
            throw new UnhandledException("Unable to read: " + file.getAbsolutePath(), x);
        }
    }

    public String readFile(String fileName) {
        return readFile(loadFile(fileName));
    }

    public boolean deleteFile(String fileName) {
        return deleteFile(loadFile(fileName));
    }

    boolean deleteFile(File file) {
        try {
            // A null file or a failed delete gives false; only exceptions thrown by delete are
            // wrapped.
            return file != null && file.delete();
        } catch (Exception x) {
            throw new UnhandledException("Unable to delete: " + file.getAbsolutePath(), x);
        }
    }

    public String getBasePath() {
        return basePath;
    }
}
