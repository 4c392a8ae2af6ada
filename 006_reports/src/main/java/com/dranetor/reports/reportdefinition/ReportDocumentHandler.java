/*
 * Declares what a report document handler offers. It attaches to a ReportDocument and reads and
 * writes format data through the record archive interfaces. It keeps an indexed list of
 * ReportElementMarker items and tracks dirty and valid state. It also exposes storage, encryption
 * info, named lists and values looked up by name. Only signatures appear here; implementations
 * decide the order of the read and write steps.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.value.Value;

public interface ReportDocumentHandler 
{ 
    public abstract void attach(ReportDocument reportdefinition);
    
    public abstract ReportDocumentHandler copy();
    
    /**
     * Of the readers, only readFormat takes no document argument; on the write side, only
     * writeAreaFormat takes one.
     */
    public abstract void readAreaFormat(ITslvInputRecordArchive reader, ReportDocument reportdefinition) throws ReportException ;

    public abstract void readFormatFlags(ITslvInputRecordArchive reader, ReportDocument reportdefinition) throws ReportException ;

    public abstract void readFormatBody(ITslvInputRecordArchive reader, ReportDocument reportdefinition) throws ReportException ;

    public abstract void readFormat(ITslvInputRecordArchive reader) throws ReportException ;

    public abstract void readObjectData(ITslvInputRecordArchive reader, ReportDocument reportdefinition) throws ReportException ;

    public abstract void writeFormat(ITslvOutputRecordArchive writer) throws ReportException ;

    public abstract void writeAreaFormat(ITslvOutputRecordArchive writer, ReportDocument reportdefinition) throws ReportException ;

    public abstract void writeFormatBody(ITslvOutputRecordArchive writer) throws ReportException ;

    public abstract void writeObjects(ITslvOutputRecordArchive writer) throws ReportException ;

    public abstract void writeHeader(ITslvOutputRecordArchive writer) throws ReportException ;

    public abstract void clearFormat();

    public abstract void ensureLoaded() throws ReportException ;

    public abstract void refresh();

    public abstract com.jalrolor.reports.reportdefinition.ReportObjectProperties getFormatOptions();

    /**
     * Items are addressed by int index; indexOfItem maps a marker back to the index that getItem
     * and removeItemAt use.
     */
    public abstract int indexOfItem(ReportElementMarker ficonstant) ;

    public abstract ReportElementMarker getItem(int i) ;

    public abstract void removeItemAt(int i) throws ReportException ;

    public abstract boolean isEmpty() ;

    /**
     * apply and applyFlag report failure through DocumentUpdateException, and load through
     * ChangeException, rather than ReportException.
     */
    public abstract void apply() throws DocumentUpdateException ;

    public abstract boolean applyFlag(boolean flag) throws DocumentUpdateException ;

    public abstract void load() throws ChangeException ;

    /**
     * Storage is exposed as an Apache POI file-system DirectoryEntry.
     */
    public abstract DirectoryEntry getStorage();

    public abstract void flush();

    public abstract boolean isDirty() ;

    public abstract boolean isValid() ;

    public abstract void setState(com.jalrolor.reports.reportdefinition.AnalysisObject rpobject, boolean flag);

    public abstract void setSnapshot(com.jalrolor.reports.reportdefinition.AnalysisObject rpobject);

    public abstract void setSource(com.jalrolor.reports.reportdefinition.GridObject layoutsource);

    public abstract Value getValueByName(String s) throws ReportException ;

    public abstract EncryptionInfo getEncryption();

    public abstract NamedListRegistry getNamedLists();

    public abstract void close();
}
