/*
 * A paragraph element with no text of its own that carries a linked FieldDefinition2 and its
 * FormatSettings, on top of the font and colour properties from ParagraphElement. Links go through
 * attachLinkedObject, which hands the old and new field to FieldDefinition2.replaceField.
 * notifyLinkedObject then passes the field to the font-colour properties and the format settings.
 * There are two serial forms. writeRecord/readRecord store the base data, format settings, field
 * and flags. writeElement/readContent write a field record, the base font-colour content, the
 * format settings and an empty closing record. Report events arriving at handleEvent are passed on
 * to processEvent.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportListener;
import com.dranetor.reports.common.FontManager;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

import java.awt.Color;
import java.util.Set;

import org.apache.log4j.Logger;

public class ReportObjectDefinition extends ParagraphElement implements ReportListener {
    private static final Logger LOGGER = Logger.getLogger("com.dranetor.reports.reportdefinition");
    /**
     * Set only through attachLinkedObject, so replaceField always sees the previous value.
     */
    private FieldDefinition2 linkedObject = null;
    private FormatSettings formatSettings = null;

    /**
     * Used by createElement before readContent fills the fields. linkedObject starts as null,
     * which readContent asserts.
     */
    ReportObjectDefinition() {
    }

    ReportObjectDefinition(FieldDefinition2 fieldDef, FontManager ro, LogicalFont rc, Color fontColour) {
        super(ro, rc, fontColour, 0);
        this.formatSettings = new FormatSettings();
        attachLinkedObject(fieldDef);
        CrystalAssert.check(this.formatSettings != null);
        CrystalAssert.check(fieldDef != null);
    }

    ReportObjectDefinition(FieldDefinition2 fieldDef, FontColourProperties objProps, FormatSettings formatSettings) {
        super(objProps);
        CrystalAssert.check(fieldDef != null);
        // Builds its own FormatSettings from the one given, rather than storing the caller's
        // object.
        this.formatSettings = new FormatSettings(formatSettings);
        attachLinkedObject(fieldDef);
    }

    static ReportObjectDefinition copy(ReportObjectDefinition rod) {
        return copyWith(rod, null, null);
    }

    /**
     * A null argument means that part is copied from rod. The linked field object is passed
     * through as is, and the flags are carried over.
     */
    static ReportObjectDefinition copyWith(ReportObjectDefinition rod, FontColourProperties newOP, FormatSettings newFS) {
        if (newOP == null) {
            newOP = new FontColourProperties(rod.getFontColourProperties());
        }
        if (newFS == null) {
            newFS = new FormatSettings(rod.getFormatSettings());
        }
        ReportObjectDefinition newObjectDef = new ReportObjectDefinition(rod.getLinkedObject(), newOP, newFS);
        newObjectDef.setFlags(rod.getFlags());
        return newObjectDef;
    }

    public FieldDefinition2 getLinkedObject() {
        return this.linkedObject;
    }

    /**
     * replaceField receives the old field, the new one and this element as owner. Its return value
     * becomes the new link.
     */
    void attachLinkedObject(FieldDefinition2 linkedObject) {
        this.linkedObject = FieldDefinition2.replaceField(this.linkedObject, linkedObject, this);
    }

    public FormatSettings getFormatSettings() {
        return this.formatSettings;
    }

    void setFormatSettings(FormatSettings fs) {
        this.formatSettings = fs;
    }

    @Override
    void notifyLinkedObject(FieldDefinition2 fieldDefinition) {
        // Either part may still be null, for example on the no-argument construction path, so each
        // is checked.
        if (getFontColourProperties() != null) {
            getFontColourProperties().linkField(fieldDefinition);
        }
        if (this.formatSettings != null) {
            this.formatSettings.linkField(fieldDefinition);
        }
    }

    @Override
    String getText() {
        return "";
    }

    @Override
    public int getLength() {
        // A fixed length of 2, whatever the empty text returns.
        return 2;
    }

    @Override
    void collectElements(Set deps, DependencyCollector dc) {
        super.collectElements(deps, dc);
        // Collects from the base first, then the format settings, then the linked field.
        // formatSettings must be non-null here.
        this.formatSettings.collectDependencies(deps, dc);
        FieldDefinition2.collectField(this.linkedObject, deps, dc);
    }

    @Override
    void writeRecord(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException {
        super.writeRecord(writer);
        this.formatSettings.writeRecord(writer);
        this.linkedObject.writeType(writer);
        writer.storeInt32(getFlags());
    }

    @Override
    void readRecord(ITslvInputRecordArchive reader, ReadContext context) throws ReportException, ArchiveException {
        super.readRecord(reader, context);
        ReportDocument2 rd = context.getDocument();
        AttributeCodec codec = (AttributeCodec) rd.getCodec();
        boolean flushPropFields = true;
        // Change notification is suspended while the format settings are read.
        rd.beginChange();
        this.formatSettings = new FormatSettings();
        // endChange runs in finally, so the change bracket closes even when reading fails. A
        // CrystalException from reading is rethrown as ArchiveException.
        try {
            this.formatSettings.readRecord(reader, codec);
        } catch (CrystalException e2) {
            throw new ArchiveException(e2);
        } finally {
            try {
                // A failure in endChange is logged rather than thrown, so it cannot replace an
                // exception already on its way out of the read.
                rd.endChange(flushPropFields);
            } catch (ReportDefinitionException2 e) {
                LOGGER.error("Failed to notify report definition that we have finished changing", e);
            }
        }
        // The field and then the flags are read after the change bracket closes, in the order
        // writeRecord stored them.
        FieldDefinition2 fieldDef = codec.readFieldRecord(reader, context);
        attachLinkedObject(fieldDef);
        setFlags(reader.loadInt32());
    }

    @Override
    protected void writeElement(ITslvOutputRecordArchive writer, ReportDocument2 rd) throws ReportException, ArchiveException {
        writer.startRecord(196, 1792, 1);
        // The codec comes from the linked field, so linkedObject must be non-null when writing.
        AttributeCodec codec = (AttributeCodec) this.linkedObject.getCodec();
        codec.writeField(this.linkedObject, writer);
        // An int 0 is stored in this slot; readContent loads it and ignores it.
        writer.storeInt32(0);
        writer.storeInt32(getFlags());
        // The flag, index and kind let readContent look the field up again by kind and index when
        // the flag is true.
        boolean doNotUse = codec.isIndexed(this.linkedObject);
        int ordinal = codec.getFieldIndex(this.linkedObject);
        CommandKind go = this.linkedObject.getFieldKind();
        writer.storeBoolean(doNotUse);
        writer.storeInt16s(ordinal);
        writer.storeEnum(go.getValue());
        writer.endRecord();
        // After the field record come the base font-colour content, the format settings and then
        // an empty record 197, which readContent consumes last.
        super.writeContent(writer, rd);
        this.formatSettings.writeContent(writer, rd);
        writer.startRecord(197, 1792, 0);
        writer.endRecord();
    }

    static ParagraphElement createElement(ITslvInputRecordArchive reader, Paragraph paragraph, ReportDocument2 rd) throws ReportException, ArchiveException {
        ReportObjectDefinition objectElement = new ReportObjectDefinition();
        objectElement.readContent(reader, paragraph, rd);
        return objectElement;
    }

    @Override
    protected void readContent(ITslvInputRecordArchive reader, Paragraph paragraph, ReportDocument2 rd) throws ReportException, ArchiveException {
        // Must run on a fresh element, such as the one createElement builds.
        CrystalAssert.check(this.linkedObject == null);
        CrystalAssert.check(rd != null);
        AttributeCodec codec = (AttributeCodec) rd.getCodec();
        FieldDefinition2 fieldDef = codec.readField(reader);
        attachLinkedObject(fieldDef);
        // Discards the int slot that writeElement fills with 0.
        reader.loadInt32();
        // Older records may end before the optional fields below.
        if (reader.getNBytesLeftInRecord() > 0) {
            setFlags(reader.loadInt32());
        }
        if (reader.getNBytesLeftInRecord() > 0) {
            boolean doNotUse = reader.loadBoolean();
            int dbIndex = reader.loadInt16s();
            int go = reader.loadEnum();
            // When the flag is set, the field found by kind and index replaces the one read above.
            // If none is found, the read field stays linked.
            if (doNotUse) {
                FieldDefinition2 linkedField = codec.findField(CommandKind.fromValue(go), dbIndex);
                if (linkedField != null) {
                    attachLinkedObject(linkedField);
                }
            }
        }
        reader.skipRestOfRecord();
        // Font-colour data follows the field record, matching the writeContent call in
        // writeElement.
        super.readFontColour(reader, rd);
        // The linked field's default format is passed to the loader, so linkedObject must be
        // non-null here.
        this.formatSettings = FormatSettings.load(reader, rd, this.linkedObject.getDefaultFormat());
        CrystalAssert.check(this.formatSettings != null);
        // Settings that need conversion are rebuilt from the document's format options and the
        // field's default format, but only when a field was read.
        if (this.formatSettings.needsConversion() && fieldDef != null) {
            this.formatSettings = ChangeFormatter.convert(rd.getFormatOptions(), this.linkedObject.getDefaultFormat(), this.formatSettings);
        }
        // Links the field into the font-colour properties and format settings, because both were
        // loaded after attachLinkedObject ran.
        notifyLinkedObject(this.linkedObject);
        // Consumes the empty closing record written at the end of writeElement.
        reader.loadRecord(197, 1792, 101);
        reader.skipRestOfRecord();
    }

    @Override
    public void handleEvent(Object source, ObjectKey key, Object key2) {
        processEvent(key, key2);
    }

    @Override
    void rejectRead(ReadContext readContext) {
        CrystalAssert.check(false);
    }

    @Override
    void onObject(Object keyobject) {
        applyObject(keyobject);
    }

    @Override
    void onValue(Object keyvalue) {
        applyValue(keyvalue);
    }
}
