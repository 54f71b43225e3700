/*
 * Scans every .java file under src/main/java for getLabel or getString calls whose first argument
 * is a string literal, collects those keys and checks that each resolves to a message. The other
 * tests check argument substitution and that an unknown key throws MissingResourceException.
 */
package apex.jorje.services;

import org.junit.Test;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MessagesTest {
    /**
     * Only a literal first argument is caught, so a key built at runtime or passed in a variable
     * is never checked.
     */
    private static final Pattern LITERAL_KEY =
            Pattern.compile("\\b(?:getLabel|getString)\\s*\\(\\s*\"([^\"]+)\"");

    @Test
    public void everyLiteralKeyHasAMessage() throws IOException {
        TreeSet<String> keys = new TreeSet<>();
        List<Path> sources;
        // The relative path means this test must run with the project folder as the working
        // directory.
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            sources = files.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
        }
        for (Path source : sources) {
            Matcher matcher = LITERAL_KEY.matcher(new String(Files.readAllBytes(source), StandardCharsets.UTF_8));
            while (matcher.find()) {
                keys.add(matcher.group(1));
            }
        }
        // The key count must exceed 100, so a wrong working directory or a broken pattern fails
        // here instead of passing with nothing checked.
        assertTrue(keys.size() > 100);
        List<String> missing = new ArrayList<>();
        for (String key : keys) {
            try {
                // Three spare arguments let keys with placeholders format. Only
                // MissingResourceException counts as missing.
                I18nSupport.getLabel(key, "a", "b", "c");
            } catch (MissingResourceException e) {
                missing.add(key);
            }
        }
        // Comparing against an empty list makes a failure print every missing key.
        assertEquals("keys without a message", new ArrayList<String>(), missing);
    }

    @Test
    public void formatsArguments() {
        // Arguments fill placeholders in order: "illegal.assignment" with String and Integer gives
        // "from String to Integer".
        assertEquals("Duplicate variable: x", I18nSupport.getLabel("duplicate.variable", "x"));
        assertEquals("Illegal assignment from String to Integer",
                I18nSupport.getString("illegal.assignment", "String", "Integer"));
    }

    @Test(expected = MissingResourceException.class)
    public void missingKeyThrows() {
        I18nSupport.getLabel("no.such.key");
    }
}
