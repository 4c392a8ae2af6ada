package com.torvevia.visualization.util.xml;

/**
 * The xml read is well formed but not what the reader expects: a wrong element, namespace or a
 * missing required attribute.
 */
public class XmlValidationException extends XmlException {
    public XmlValidationException(String m, XmlReader r, Throwable e) {
        super(m, r, e);
    }
}
