/*
 * Loads messages.properties once, when the class initializes, and formats the stored pattern with
 * the given arguments on each lookup. getString is a second name for getLabel.
 */
package apex.jorje.services;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;

/**
 * The user messages, read from messages.properties on the classpath. Each message is a
 * MessageFormat pattern whose {0}, {1} ... are the arguments. A key the file lacks throws.
 */
public final class I18nSupport {
    private static final String RESOURCE = "messages.properties";
    /**
     * If the resource is missing or unreadable, load throws during class initialization, so the
     * first use fails with an ExceptionInInitializerError.
     */
    private static final Properties MESSAGES = load();

    private I18nSupport() {
    }

    public static String getLabel(String key, Object... args) {
        String pattern = MESSAGES.getProperty(key);
        if (pattern == null) {
            throw new MissingResourceException("No message for key: " + key, RESOURCE, key);
        }
        // Locale.ROOT keeps number formatting independent of the machine's default locale. A new
        // MessageFormat is built on every call.
        return new MessageFormat(pattern, Locale.ROOT).format(args);
    }

    public static String getString(String key, Object... args) {
        return getLabel(key, args);
    }

    private static Properties load() {
        Properties properties = new Properties();
        try (InputStream in = I18nSupport.class.getClassLoader().getResourceAsStream(RESOURCE)) {
            if (in == null) {
                throw new MissingResourceException("Missing " + RESOURCE, RESOURCE, "");
            }
            // An explicit UTF-8 reader is used because Properties.load on a raw stream reads
            // ISO-8859-1.
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + RESOURCE, e);
        }
        return properties;
    }
}
