package com.dranetor.reports.reportdefinition;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.BinaryReader;
import com.dranetor.reports.common.archive.BinaryWriter;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.util.FormatOptions;
import com.dranetor.reports.common.value.Value;

/**
 * Contract for reading, writing and holding a report document's format data and objects. A handler
 * is bound to a document through attach.
 */
public interface ReportDocumentHandler 
{ 
    public abstract void attach(ReportDocument reportdefinition);
    
    /**
     * Returns a separate handler. Nothing here makes the copy attached.
     */
    public abstract ReportDocumentHandler copy();
    
    public abstract void readAreaFormat(BinaryReader reader, ReportDocument reportdefinition) throws ReportException ;

    public abstract void readFormatFlags(BinaryReader reader, ReportDocument reportdefinition) throws ReportException ;

    public abstract void readFormatBody(BinaryReader reader, ReportDocument reportdefinition) throws ReportException ;

    public abstract void readFormat(BinaryReader reader) throws ReportException ;

    public abstract void readObjectData(BinaryReader reader, ReportDocument reportdefinition) throws ReportException ;

    public abstract void writeFormat(BinaryWriter writer) throws ReportException ;

    public abstract void writeAreaFormat(BinaryWriter writer, ReportDocument reportdefinition) throws ReportException ;

    public abstract void writeFormatBody(BinaryWriter writer) throws ReportException ;

    public abstract void writeObjects(BinaryWriter writer) throws ReportException ;

    public abstract void writeHeader(BinaryWriter writer) throws ReportException ;

    public abstract void clearFormat();

    public abstract void ensureLoaded() throws ReportException ;

    public abstract void refresh();

    public abstract FormatOptions getFormatOptions();

    /**
     * indexOfItem, getItem and removeItemAt share one index space of ReportElementMarker items.
     */
    public abstract int indexOfItem(ReportElementMarker ficonstant) ;

    public abstract ReportElementMarker getItem(int i) ;

    public abstract void removeItemAt(int i) throws ReportException ;

    public abstract boolean isEmpty() ;

    public abstract void apply() throws DocumentUpdateException ;

    /**
     * Unlike apply, this variant reports a boolean result.
     */
    public abstract boolean applyFlag(boolean flag) throws DocumentUpdateException ;

    public abstract void load() throws ChangeException ;

    public abstract DirectoryEntry getStorage();

    public abstract void flush();

    public abstract boolean isDirty() ;

    public abstract boolean isValid() ;

    /**
     * setState and setSnapshot both take a FieldDefinition. setState also carries a flag.
     */
    public abstract void setState(FieldDefinition rpobject, boolean flag);

    public abstract void setSnapshot(FieldDefinition rpobject);

    public abstract void setSource(ReportGridBase layoutsource);

    public abstract Value getValueByName(String s) throws ReportException ;

    public abstract EncryptionInfo getEncryption();

    public abstract NamedListRegistry getNamedLists();

    public abstract void close();
}
