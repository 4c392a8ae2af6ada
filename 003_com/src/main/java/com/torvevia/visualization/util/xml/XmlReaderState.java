package com.torvevia.visualization.util.xml;

/**
 * Walks the content of the element the reader stands on: each call to next moves the reader one
 * event on and tells whether it is still inside that element. It returns false once the element's
 * end tag (or the end of the document) is reached.
 */
public class XmlReaderState {
    private final XmlReader reader;
    private final int depth;
    private boolean done;

    public XmlReaderState(XmlReader reader) {
        this.reader = reader;
        this.depth = reader.getDepth();
        this.done = reader.getEventType() != XmlEventType.START_ELEMENT;
    }

    public boolean next() throws XmlException {
        if (done) {
            return false;
        }
        XmlEventType event = reader.next();
        if (event == XmlEventType.END_DOCUMENT
                || (event == XmlEventType.END_ELEMENT && reader.getDepth() <= depth)) {
            done = true;
        }
        return !done;
    }
}
