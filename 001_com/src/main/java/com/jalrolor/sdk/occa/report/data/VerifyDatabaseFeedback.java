/*
 * Holds the result of checking a report against its database: a report name, the names of missing
 * tables and feedback on unmapped fields. The two collection fields may stay null; their getters
 * then return a new empty collection, so code reading them never sees null. The two collections
 * are the only state that XML saving writes, createMember restores, copyTo transfers and
 * hasContent compares.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.Strings;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class VerifyDatabaseFeedback implements IVerifyDatabaseFeedback, IXMLSerializable, IClone {
    /**
     * Starts as an empty string and is changed only through setReportName.
     */
    private String reportName;
    /**
     * May be null; saveContents passes it as is, and getMissingTables replaces null with a new
     * empty Strings.
     */
    private Strings missingTables;
    private FieldMappingFeedbacks unmappedFieldInfos;
    private static final String missingTablesElement = "MissingTalbes";
    private static final String unmappedFieldInfosElement = "UnmappedFieldInfos";

    public VerifyDatabaseFeedback() {
        this.reportName = "";
        this.missingTables = null;
        this.unmappedFieldInfos = null;
    }

    public String getReportName() {
        return this.reportName;
    }

    public void setReportName(final String reportName_in) {
        this.reportName = reportName_in;
    }

    /**
     * When the field is null, the returned empty collection is not stored, so items added to it
     * are lost; use setMissingTables to keep them.
     */
    public Strings getMissingTables() {
        if (this.missingTables == null) {
            return new Strings();
        }
        return this.missingTables;
    }

    public void setMissingTables(final Strings missingTables_in) {
        this.missingTables = missingTables_in;
    }

    /**
     * Same rule as getMissingTables: a null field yields a new, unstored, empty collection.
     */
    public FieldMappingFeedbacks getUnmappedFieldInfos() {
        if (this.unmappedFieldInfos == null) {
            return new FieldMappingFeedbacks();
        }
        return this.unmappedFieldInfos;
    }

    public void setUnmappedFieldInfos(final FieldMappingFeedbacks unmappedFieldInfos_in) {
        this.unmappedFieldInfos = unmappedFieldInfos_in;
    }

    /**
     * The element name and the header attributes both come from the runtime class name.
     */
    public void save(final XMLWriter writer_inout, final XMLSerializationContext serializationContext_in) throws IOException {
        final String className = XMLConverter.getXMLFromClassName(this.getClass().getName());
        writer_inout.writeStartElement(className, XMLSerializationHelper.getHeaderAttributes(className));
        this.saveContents(writer_inout, serializationContext_in);
        writer_inout.writeEndElement(className);
    }

    public void save(final XMLWriter writer_inout, final String name_in, final XMLSerializationContext serializationContext_in) throws IOException {
        writer_inout.writeStartObjectElement(name_in, "2", this, serializationContext_in);
        this.saveContents(writer_inout, serializationContext_in);
        writer_inout.writeEndElement(name_in);
    }

    public void saveContents(final XMLWriter writer_inout, final XMLSerializationContext serializationContext_in) throws IOException {
        // The element names written here must match the tag names that createMember tests when
        // reading.
        writer_inout.writeObjectElement(this.missingTables, "MissingTalbes", serializationContext_in);
        writer_inout.writeObjectElement(this.unmappedFieldInfos, "UnmappedFieldInfos", serializationContext_in);
    }

    public void readElement(final String tagName_in, final String value_in, final Attributes amap_in, final Map context_in) {
    }

    public Object createMember(final String tagName_in, final Attributes amap_in, final XMLSerializationContext serializationContext_in, final Map context_in, final boolean[] attr_in) {
        // Whatever the tag, the created object is returned to the parser; it is stored only for
        // the two known tags, and a member of the wrong type fails the cast with
        // ClassCastException.
        final Object member = ClassFactory.createObject(amap_in, serializationContext_in, attr_in);
        if (tagName_in.equals("MissingTalbes")) {
            this.missingTables = (Strings) member;
        } else if (tagName_in.equals("UnmappedFieldInfos")) {
            this.unmappedFieldInfos = (FieldMappingFeedbacks) member;
        }
        return member;
    }

    public void startElement(final String tagName_in, final Map attroutbuffer_in, final Attributes amap_in) {
    }

    public Object clone(final boolean deep) {
        final VerifyDatabaseFeedback clone = new VerifyDatabaseFeedback();
        this.copyTo(clone, deep);
        return clone;
    }

    /**
     * Any target that is not a VerifyDatabaseFeedback is rejected with IllegalArgumentException.
     */
    public void copyTo(final Object to_in, final boolean deep) {
        if (!(to_in instanceof VerifyDatabaseFeedback)) {
            throw new IllegalArgumentException();
        }
        final VerifyDatabaseFeedback report = (VerifyDatabaseFeedback) to_in;
        // A shallow copy, or a null field, shares the same reference with the target, so later
        // changes show in both objects; a deep copy gives the target its own clone.
        if (this.missingTables == null || !deep) {
            report.setMissingTables(this.missingTables);
        } else {
            report.setMissingTables((Strings) this.missingTables.clone(deep));
        }
        if (this.unmappedFieldInfos == null || !deep) {
            report.setUnmappedFieldInfos(this.unmappedFieldInfos);
        } else {
            report.setUnmappedFieldInfos((FieldMappingFeedbacks) this.unmappedFieldInfos.clone());
        }
    }

    public void endElement(final String tagName_in, final Map context_in) {
    }

    /**
     * Compares through the getters, so a null field on either side takes part as an empty
     * collection rather than as null.
     */
    public boolean hasContent(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IVerifyDatabaseFeedback)) {
            return false;
        }
        final IVerifyDatabaseFeedback verifyFeedback = (IVerifyDatabaseFeedback) o;
        if (!CloneUtil.hasContent(this.getMissingTables(), verifyFeedback.getMissingTables())) {
            return false;
        }
        if (!CloneUtil.hasContent(this.getUnmappedFieldInfos(), verifyFeedback.getUnmappedFieldInfos())) {
            return false;
        }
        return true;
    }
}
