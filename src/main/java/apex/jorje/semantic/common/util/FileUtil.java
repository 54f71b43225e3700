/*
 * Reads, names and deletes files under the class loader's root resource directory, and derives
 * Apex namespaces from relative class paths. A single shared instance resolves that root once when
 * the class initializes and keeps its absolute path with a trailing slash. Class names take the
 * form name.apex or namespace/name.apex, and getSourceFile combines a file's contents with the
 * namespace taken from its class name into a SourceFile.
 */
package apex.jorje.semantic.common.util;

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

public class FileUtil {
    private static final Pattern APEX_CLASS = Pattern.compile(".+\\.apex$");

    public static final FileUtil INSTANCE = new FileUtil();

    private final String basePath;

    private FileUtil() {
        File base = loadFile("");
        // If the root resource cannot be found, loadFile returns null (or fails its assert), and
        // this line then throws NullPointerException during class initialization.
        basePath = base.getAbsolutePath() + "/";
    }

    public String createName(String name) {
        return INSTANCE.basePath + name;
    }

    public String getClassName(File file, String dirPath) {
        // String.replace removes every occurrence of dirPath, not only a leading prefix.
        return file.getPath().replace(dirPath, "");
    }

    public boolean isClassNameValid(String className) {
        // lastIndexOf equals indexOf only with zero or one slash, so ns/Foo.apex passes while
        // a/b/Foo.apex fails; the pattern also needs at least one character before .apex.
        return !Strings.isNullOrEmpty(className)
                && className.lastIndexOf('/') == className.indexOf('/')
                && APEX_CLASS.matcher(className).matches();
    }

    public Namespace getNamespace(String className) {
        if (Strings.isNullOrEmpty(className)) {
            throw new IllegalArgumentException("invalid class name: " + className);
        }
        // The text before the first slash names the namespace, e.g. ns/Foo.apex gives ns; without
        // a slash the empty namespace is used.
        int index = className.indexOf('/');
        return index != -1
                ? NamespaceFactory.create(className.substring(0, index), null)
                : Namespace.EMPTY;
    }

    public SourceFile getSourceFile(File file, String className) {
        String source = readFile(file);
        Namespace namespace = getNamespace(className);
        return SourceFile.builder().setBody(source).setNamespace(namespace).build();
    }

    public File loadFile(String fileName) {
        try {
            URL url = getClass().getClassLoader().getResource(fileName);
            assert url != null : fileName + " could not be loaded";
            // new File(URI) accepts only file: URIs, so a resource found inside a jar throws
            // IllegalArgumentException rather than returning null.
            return url == null ? null : new File(url.toURI());
        } catch (URISyntaxException x) {
            throw new UnhandledException("Unable to load: " + fileName, x);
        }
    }

    public String readFile(File file) {
        assert file != null;
        try {
            // Line terminators become \n, and the join drops any trailing newline.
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
            // A null file or a file that cannot be deleted yields false rather than an exception.
            return file != null && file.delete();
        } catch (Exception x) {
            throw new UnhandledException("Unable to delete: " + file.getAbsolutePath(), x);
        }
    }

    public String getBasePath() {
        return basePath;
    }
}
