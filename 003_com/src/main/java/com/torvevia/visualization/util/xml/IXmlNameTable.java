package com.torvevia.visualization.util.xml;

/**
 * Interns the names an xml reader meets, so that names can be compared by reference.
 */
public interface IXmlNameTable {
    /**
     * Returns the shared instance for the text, adding the text if it is not held yet.
     */
    String add(String text);

    /**
     * Returns the shared instance for the text, or null if it was never added.
     */
    String get(String text);
}
