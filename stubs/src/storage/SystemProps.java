package storage;

/**
 * STAND-IN for an Alipay security-SDK internal: reads a named property. a_2 clears the same name
 * with System.clearProperty, so this reads the JVM's system properties.
 */
public class SystemProps {

    public static String get(String name) {
        return System.getProperty(name);
    }
}
