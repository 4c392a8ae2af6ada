/*
 * Holds a report document's summary metadata (five nullable strings and a save-with-preview flag)
 * and moves it between objects and XML. Copying has one path: the copy constructor and clone both
 * end in copyTo, which pushes each value through the target's setters. Writing also has one path:
 * both save overloads wrap the same saveContents output and differ only in the enclosing element.
 * readElement reads those child elements back by the same names and assigns the fields directly.
 * hasContent compares all six values with another summary.
 */
package com.jalrolor.sdk.occa.report.document;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class SummaryInfo implements ISummaryInfo, IClone, IXMLSerializable {
    /**
     * The five strings start null and stay null until set or read from XML; copyTo and
     * saveContents pass a null through unchanged.
     */
    private String title = null;
    private String subject = null;
    private String author = null;
    private String keywords = null;
    private String comments = null;
    private boolean isSavingWithPreview = false;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getAuthor() {
        return this.author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getKeywords() {
        return this.keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getComments() {
        return this.comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public boolean getIsSavingWithPreview() {
        return this.isSavingWithPreview;
    }

    public void setIsSavingWithPreview(boolean isSavingWithPreview) {
        this.isSavingWithPreview = isSavingWithPreview;
    }

    /**
     * The source object does the copying into this instance, so the source's own copyTo decides
     * which values arrive; a null argument throws a NullPointerException at the call.
     */
    public SummaryInfo(ISummaryInfo info) {
        info.copyTo(this, true);
    }

    public SummaryInfo() {
    }

    /**
     * Builds an empty instance and fills it through copyTo, so any field added later must also go
     * into copyTo or clones will lose it.
     */
    public Object clone(boolean deep) {
        SummaryInfo info = new SummaryInfo();
        this.copyTo(info, deep);
        return info;
    }

    /**
     * The target may be any ISummaryInfo implementation, since every value goes through its
     * setters. A null target throws NullPointerException, and an object of another type throws
     * ClassCastException. Strings are handed over as the same references.
     */
    public void copyTo(Object target, boolean deep) {
        if (target == null) {
            throw new NullPointerException();
        } else if (!(target instanceof ISummaryInfo)) {
            throw new ClassCastException();
        } else {
            ISummaryInfo info = (ISummaryInfo)target;
            info.setIsSavingWithPreview(this.isSavingWithPreview);
            info.setTitle(this.title);
            info.setSubject(this.subject);
            info.setAuthor(this.author);
            info.setKeywords(this.keywords);
            info.setComments(this.comments);
        }
    }

    /**
     * Returns false rather than throwing for null or a foreign type. Otherwise it checks the flag
     * first and then each string through CloneUtil.equalStringsIgnoreCase, stopping at the first
     * mismatch. For example, two summaries that differ only in author fail at the author check.
     */
    public boolean hasContent(Object other) {
        if (other == null) {
            return false;
        } else if (!(other instanceof ISummaryInfo)) {
            return false;
        } else {
            ISummaryInfo info = (ISummaryInfo)other;
            if (this.isSavingWithPreview != info.getIsSavingWithPreview()) {
                return false;
            } else if (!CloneUtil.equalStringsIgnoreCase(this.title, info.getTitle())) {
                return false;
            } else if (!CloneUtil.equalStringsIgnoreCase(this.subject, info.getSubject())) {
                return false;
            } else if (!CloneUtil.equalStringsIgnoreCase(this.author, info.getAuthor())) {
                return false;
            } else if (!CloneUtil.equalStringsIgnoreCase(this.keywords, info.getKeywords())) {
                return false;
            } else {
                return CloneUtil.equalStringsIgnoreCase(this.comments, info.getComments());
            }
        }
    }

    /**
     * Every member is a flat text or boolean element handled in readElement, so the start, end and
     * member-creation callbacks have nothing to do.
     */
    public void startElement(String name, Map objects, Attributes attributes) {
    }

    /**
     * Element names must match those written by saveContents, or a saved value is silently dropped
     * on reading. Unknown names are ignored, and the order of elements does not matter.
     */
    public void readElement(String name, String value, Attributes attributes, Map objects) {
        if (name.equals("Title")) {
            this.title = value;
        } else if (name.equals("Subject")) {
            this.subject = value;
        } else if (name.equals("Author")) {
            this.author = value;
        } else if (name.equals("Keywords")) {
            this.keywords = value;
        } else if (name.equals("Comments")) {
            this.comments = value;
        } else if (name.equals("IsSavingWithPreview")) {
            this.isSavingWithPreview = XMLConverter.getBooleanValue(value);
        }

    }

    public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map objects, boolean[] createdByThis) {
        return null;
    }

    public void endElement(String name, Map objects) {
    }

    /**
     * Writes a top-level element under a fixed name, with header attributes derived from the
     * runtime class name.
     */
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        String elementName = "PriteRio.SummaryInfo";
        writer.writeStartElement(elementName, XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(writer, context);
        writer.writeEndElement(elementName);
    }

    /**
     * Writes under a name the caller chooses, passing version "2" and this object to
     * writeStartObjectElement before the shared contents.
     */
    public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
        String version = "2";
        writer.writeStartObjectElement(elementName, version, this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(elementName);
    }

    /**
     * Writes one child element per field in a fixed order: five text elements, then the boolean
     * flag.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        writer.writeTextElement("Title", this.title, null);
        writer.writeTextElement("Subject", this.subject, null);
        writer.writeTextElement("Author", this.author, null);
        writer.writeTextElement("Keywords", this.keywords, null);
        writer.writeTextElement("Comments", this.comments, null);
        writer.writeBooleanElement("IsSavingWithPreview", this.isSavingWithPreview, null);
    }
}
