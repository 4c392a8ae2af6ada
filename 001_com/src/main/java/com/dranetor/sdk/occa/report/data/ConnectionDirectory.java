package com.dranetor.sdk.occa.report.data;

import java.util.Properties;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/** A named directory of items, identified by a remote ID. */
public class ConnectionDirectory implements IConnectionDirectory, IClone, IXMLSerializable {
	/**
	 * All three fields start as null; unlike Connection, name stays null until set.
	 */
	private String remoteID = null;
	private String name = null;
	private DirectoryItems roots = null;
	/**
	 * Copy constructor.
	 * 
	 * @param connectionDirectory
	 *            The connectionDirectory to copy
	 */
	public ConnectionDirectory(IConnectionDirectory connectionDirectory) {
		connectionDirectory.copyTo(this, true);
	}
	/**
	 * No argument constructor
	 */
	public ConnectionDirectory() {
	}
	/*
	 * IClone
	 * @see com.dranetor.sdk.occa.report.lib.IClone#clone(boolean)
	 */
	public Object clone(boolean deep) {
		ConnectionDirectory c = new ConnectionDirectory();
		copyTo(c, deep);
		return c;
	}
	/*
	 * IClone
	 * @see com.dranetor.sdk.occa.report.lib.IClone#copyTo(Object,
	 *      boolean)
	 */
	public void copyTo(Object oTarget, boolean deep) {
		if (oTarget == null)
			throw new NullPointerException();
		if (!(oTarget instanceof IConnectionDirectory))
			throw new ClassCastException();
		// Any IConnectionDirectory is accepted as a target, not only this class.
		IConnectionDirectory enigma = (IConnectionDirectory) oTarget;
		// IConnectionDirectory
		enigma.setRemoteID(this.remoteID);
		enigma.setName(this.name);
		// DirectoryItems
		if ((roots != null) && (deep == true))
			enigma.setRoots((DirectoryItems) roots.clone(deep));
		else {
			enigma.setRoots(this.roots);
		}
	}
	/**
	 * Compares the representative "content" of this object with another object.
	 * hasContent is different from .equals() - equals looks for identicality -
	 * when the same object is compared or when the references "point to" the
	 * same object, equals returns true. hasContent does a more expensive but
	 * more useful comparison to determine if objects represent the same
	 * "state". Note that by convention .equals() won't return true for objects
	 * of different types, although hasContent() may.
	 * 
	 * @return true if the the object state represents the same "type" and
	 *         content, otherwise false.
	 */
	/* IClone Interface Method */
	public boolean hasContent(Object oSource) {
		if (oSource == null)
			return false;
		if (!(oSource instanceof IConnectionDirectory))
			return false;
		IConnectionDirectory c = (IConnectionDirectory) oSource;
		// Name and remote ID match without regard to case, so "A" and "a" count as the same
		// content.
		if ( !(CloneUtil.equalStringsIgnoreCase( this.name, c.getName())) )
			return false;
		if ( !(CloneUtil.equalStringsIgnoreCase( this.remoteID, c.getRemoteID() )) )
			return false;
		// getRoots creates empty roots on this object when none are set, so null roots compare as
		// an empty collection.
		if (!CloneUtil.hasContent(this.getRoots(), c.getRoots()))
			return false;
		return true;
	}
	/* IXMLSerializable */
	public Object createMember(String tag, Attributes attrs, XMLSerializationContext lctx, Map nameMap, boolean[] _swizzleSan) {
		Object next = ClassFactory.createObject(attrs, lctx, _swizzleSan);
		// A null object from the factory leaves existing roots in place rather than clearing them.
		if (tag.equals("RootItems"))
			if (next == null)
				;
			else
				this.roots = (DirectoryItems) next;
		return next;
	}
	/* IXMLSerializable */
	public void endElement(String tag, Map nameMap) {
	}
	/* IXMLSerializable */
	public void startElement(String tag, Map nameMap, Attributes attrs) {
	}
	/* IXMLSerializable */
	public void readElement(String tag, String value, Attributes attrs, Map nameMap) {
		if (tag.equals("Name"))
			setName(value);
		else if (tag.equals("RemoteID"))
			setRemoteID(value);
	}
	/*
	 * @see com.dranetor.xml.serialization.IXMLSerializable#save(com.dranetor.xml.serialization.XMLWriter,
	 *      com.dranetor.xml.serialization.XMLSerializationContext)
	 */
	public void save(XMLWriter writer, XMLSerializationContext maser) throws IOException {
		/** add the header info */
		String translatedTag = XMLConverter.getXMLFromClassName(this.getClass().getName());
		Properties headerAttrs = XMLSerializationHelper.getHeaderAttributes(translatedTag);
		String writeTag = "PriteRio.ConnectionDirectory";
		writer.writeStartElement(writeTag, headerAttrs);
		saveContents(writer, maser);
		writer.writeEndElement(writeTag);
	}
	/*
	 * @see com.dranetor.xml.serialization.IXMLSerializable#save(com.dranetor.xml.serialization.XMLWriter,
	 *      java.lang.String,
	 *      com.dranetor.xml.serialization.XMLSerializationContext)
	 */
	public void save(XMLWriter writer, String writeTag, XMLSerializationContext maser) throws IOException {
		writer.writeStartObjectElement(writeTag, "2", this,
				maser);
		saveContents(writer, maser);
		writer.writeEndElement(writeTag);
	}
	public void saveContents(XMLWriter writer, XMLSerializationContext maser) throws IOException {
		/** add the contents of the object */
		String X_RTAG = "RootItems";
		String X_DSNT = "Name";
		String X_RIDT = "RemoteID";
		// Getters return raw fields here, so name and remote ID may be written as null.
		String name = this.getName();
		String remid = this.getRemoteID();
		writer.writeTextElement(X_DSNT, name, null);
		writer.writeTextElement(X_RIDT, remid, null);
		// Roots are written from the field, not getRoots, so null roots are not replaced by an
		// empty collection on save.
		writer.writeObjectElement(roots, X_RTAG, maser);
	}
	/* accessors */
	public String getName() {
		return this.name;
	}
	public String getRemoteID() {
		return this.remoteID;
	}
	public DirectoryItems getRoots() {
		if (this.roots == null)
			this.roots = new DirectoryItems();
		return this.roots;
	}
	/* mutators */
	public void setName(String name) {
		this.name = name;
	}
	public void setRemoteID(String rid) {
		this.remoteID = rid;
	}
	public void setRoots(DirectoryItems root) {
		this.roots = root;
	}
}
