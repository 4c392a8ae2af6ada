package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
import java.util.HashMap;
import java.util.Map;

/** Named properties of a profile, dictionary or job; a value is a string or an object set by the server. */
public class PropertySet {
    /** What a database can be used for. */
    public enum SupportLevel {
        Query, Repository, StoredProcedure
    }

    private final Map<String, Object> properties = new HashMap<String, Object>();

    public boolean isPropertyDefined(String name) {
        return properties.containsKey(name);
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    /**
     * A Boolean value is read as it is. Of strings, "Y", "YES", "TRUE" and "1" are true, in any
     * case; anything else, or no value, is false.
     */
    public boolean getBooleanProperty(String name) {
        Object property = properties.get(name);
        if (property instanceof Boolean) {
            return ((Boolean) property).booleanValue();
        }
        if (property == null) {
            return false;
        }
        String value = property.toString().trim();
        return value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("YES")
                || value.equalsIgnoreCase("TRUE") || value.equals("1");
    }

    public void setStringProperty(String name, String value) {
        properties.put(name, value);
    }

    public void setIntProperty(String name, int value) {
        properties.put(name, Integer.toString(value));
    }

    /** A property set stays open as long as its owner does. */
    public boolean isClosed() {
        return false;
    }
}
