package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
import java.util.HashMap;
import java.util.Map;

/** The profile a dictionary of one network layer and database is made from. */
public class DictionaryDescriptor {
    private final DictionaryPropertySet properties = new DictionaryPropertySet();
    private final Map<String, DictionaryPropertySet> sections = new HashMap<String, DictionaryPropertySet>();

    public DictionaryPropertySet Properties() {
        return properties;
    }

    /** The properties of one section of the profile; a section not set yet starts empty. */
    public DictionaryPropertySet Properties(String section) {
        DictionaryPropertySet props = sections.get(section);
        if (props == null) {
            props = new DictionaryPropertySet();
            sections.put(section, props);
        }
        return props;
    }
}
