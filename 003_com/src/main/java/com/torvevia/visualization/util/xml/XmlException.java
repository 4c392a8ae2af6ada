package com.torvevia.visualization.util.xml;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Signals that an error has occurred while processing or generating an xml stream.   
 */
public class XmlException extends Exception {
	/**
	 * Line and column are -1 when unknown; toString omits the position in that case.
	 */
	private final int line;
	private final int column;

	/**
	 * Creates an empty <code>XmlException</code>.
	 */
	public XmlException() {
		this.line = -1;
		this.column = -1;
	}

	/**
	 * Creates a new <code>XmlException</code> with the given detail message.
	 * 
	 * @param m
	 *            detail message
	 */
	public XmlException(String m) {
		super(m);
		this.line = -1;
		this.column = -1;
	}

	/**
	 * Creates a new <code>XmlException</code> with the given detail exception. 
	 * 
	 * @param e
	 *            detail exception
	 */
	public XmlException(Throwable e) {
		super(e);
		this.line = -1;
		this.column = -1;
	}

	/**
	 * Creates a new <code>XmlException</code> with the given detail message
	 * and detail exception.
	 * 
	 * @param m
	 *            detail message
	 * @param e
	 *            detail exception
	 */
	public XmlException(String m, Throwable e) {
		super(m, e);
		this.line = -1;
		this.column = -1;
	}

	/**
	 * Records the reader's current position; a null reader leaves both as -1.
	 */
	public XmlException(String m, XmlReader r, Throwable e) {
		super(m, e);
		if (r != null) {
			this.line = r.getLineNumber();
			this.column = r.getColumnNumber();
		} else {
			this.line = -1;
			this.column = -1;
		}
	}
    
    private XmlException(String m, Throwable e, int l, int c) {
        super(m, e);
        this.line = l;
        this.column = c;
    }
    
    /**
     * Keeps the parser's reported position and uses its detail throwable as the cause.
     */
    static XmlException createXmlException(XmlPullParserException e) {
        return new XmlException(e.getMessage(), e.getDetail(), e.getLineNumber(), e.getColumnNumber());
    }

	/**
	 * Returns the line number at which the error occurred.
	 * 
	 * @return line number
	 */
	public final int getLineNumber() {
		return line;
	}

	/**
	 * Returns the column number at which the error occurred.
	 * 
	 * @return column number
	 */
	public final int getColumnNumber() {
		return column;
	}

	/**
	 * Returns a string representation of this exception which contains the
	 * error message, if any, the line number and column number at which the
	 * error occurred.
	 * 
	 * @return a string representation
	 */
	public final String toString() {
		String s = super.toString();
		// Nine extra characters leave room for the "line:column: " prefix in the common case; the
		// buffer grows if needed.
		StringBuffer sb = new StringBuffer(s.length() + 9);
		// Only the line is checked; the column is printed alongside whatever its value.
		if (line >= 0) {
			sb.append(line).append(':').append(column).append(": ");
		}
		sb.append(s);
		return sb.toString();
	}
}
