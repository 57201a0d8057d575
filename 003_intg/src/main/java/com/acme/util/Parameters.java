/*
 * Loads the properties once, when the class is initialized; getSProperty returns null for a name
 * the file lacks.
 */
package com.acme.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings of parameters.properties, read once from the class path.
 */
public class Parameters {
    private static final Properties properties = new Properties();

    static {
        try (InputStream in = Parameters.class.getResourceAsStream("/parameters.properties")) {
            properties.load(in);
        } catch (IOException e) {
            // A read failure makes the first use of Parameters fail, with the cause attached.
            throw new ExceptionInInitializerError(e);
        }
    }

    public static String getSProperty(String name) {
        return properties.getProperty(name);
    }
}
