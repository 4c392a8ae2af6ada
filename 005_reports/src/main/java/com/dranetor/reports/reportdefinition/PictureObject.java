/*
 * Models a picture element of a report section whose content is an embedded object held in a
 * directory entry of the report's root storage. readObject builds the picture and calls
 * readContent. readContent reads the base content, the optional stream size, the shared state and
 * the embedding record, and writeContent stores the same records in the same order. The embedded
 * object itself is only read, never written; the embedding record carries just its index.
 */
package com.dranetor.reports.reportdefinition;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.EmbeddedObject;
import com.dranetor.reports.common.EmbeddedObjectReader;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;

import java.io.FileNotFoundException;

public class PictureObject extends FormattedElement {
    private static final String TYPE_NAME = "Picture";
    private int streamSize = 0;
    private int embeddingIndex = 0;
    private EmbeddedObject embeddedObject = null;

    /**
     * Defaults are initialized only when a section is given.
     */
    private PictureObject(Section section) {
        super(section);
        if (section != null) {
            this.initializeDefaults();
        }
    }

    protected String getTypeName() {
        return "Picture";
    }

    protected int getTypeCode() {
        return 6;
    }

    boolean isOleObject() {
        return true;
    }

    public TwipSize createDefaultRecord() {
        TwipSize size = this.getSize();
        return this.getFormatState().applyTo(size);
    }

    public EmbeddedObject getEmbeddedObject() {
        return this.embeddedObject;
    }

    /**
     * Record order is: an opening record holding the base content plus the stream size, then the
     * state, then the embedding record, then an empty closing record.
     */
    void writeContent(ITslvOutputRecordArchive output, ReportDocument reportDocument) throws ReportException, ReadException {
        output.startRecord(175, 1792, 1);
        super.writeContent(output, reportDocument);
        output.storeInt16u(this.streamSize);
        output.endRecord();
        super.writeState(output, reportDocument);
        this.writeEmbedding(output);
        output.startRecord(176, 1792, 0);
        output.endRecord();
    }

    static Range readObject(ITslvInputRecordArchive input, ReportDocument reportDocument, Section section) throws ReportException, ReadException {
        PictureObject pictureObject = new PictureObject(section);
        pictureObject.readContent(input, reportDocument);
        return pictureObject;
    }

    void readContent(ITslvInputRecordArchive input, ReportDocument reportDocument) throws ReportException, ReadException {
        super.readContent(input, reportDocument);
        // The stream size is optional, and keeps 0 when the record has no bytes left.
        if (input.getNBytesLeftInRecord() > 0) {
            this.streamSize = input.loadInt16u();
        }

        input.skipRestOfRecord();
        super.readState(input, reportDocument, this.getSectionRef());
        this.readEmbedding(input);
        input.loadRecord(176, 1792, 101);
        input.skipRestOfRecord();
    }

    /**
     * Stores the index, then a false flag and a count of 1. A reload of this record therefore
     * passes 1 to the embedded object reader.
     */
    void writeEmbedding(ITslvOutputRecordArchive output) throws ReportException, ReadException {
        output.startRecord(189, 1792, 1);
        output.storeInt16u(this.embeddingIndex);
        int unusedFlag = 0;
        output.storeBoolean(false);
        int unusedCount = 1;
        output.storeInt16u(1);
        String entryName = "Embedding " + this.embeddingIndex;
        output.endRecord();
    }

    void readEmbedding(ITslvInputRecordArchive input) throws ReportException, ReadException {
        input.loadRecord(189, 1792, 101);
        this.embeddingIndex = input.loadInt16u();
        input.loadBoolean();
        // This count is handed to EmbeddedObjectReader.read below.
        int n = input.loadInt16u();
        // The embedded object lives in a directory entry named after its index.
        String entryName = "Embedding " + this.embeddingIndex;
        DirectoryEntry directoryEntry = this.getLocaleContext().getRootDirectory();

        try {
            // POI's getEntry throws FileNotFoundException for a missing name. That case is caught,
            // so embeddedObject stays null and reading continues with the rest of the record.
            DirectoryEntry embeddingEntry = (DirectoryEntry)directoryEntry.getEntry(entryName);
            if (embeddingEntry != null) {
                this.embeddedObject = (new EmbeddedObjectReader(embeddingEntry)).read(n);
            }
        } catch (FileNotFoundException fileNotFoundException) {
        }

        input.skipRestOfRecord();
    }

    public boolean isSelectable() {
        return false;
    }

    public String getObjectName() {
        String name = super.getObjectName();
        // An empty or null name falls back to the localized "OLECAPITAL" string, which is also
        // stored as the alternate name.
        if (name == null || name.length() <= 0) {
            String localizedName = this.getLocalizedString("OLECAPITAL");
            this.setAlternateName(localizedName);
            return localizedName;
        } else {
            return name;
        }
    }
}
