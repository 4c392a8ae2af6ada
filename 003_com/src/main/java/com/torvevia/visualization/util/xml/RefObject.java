package com.torvevia.visualization.util.xml;

/**
 * A reference attribute of the xml bindings: the id read from or written to the document, and
 * the object it resolves to once the document is read.
 */
public class RefObject
{
	public String id;
	public Object ref;
}
