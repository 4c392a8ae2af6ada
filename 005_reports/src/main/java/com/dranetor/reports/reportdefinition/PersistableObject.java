/*
 * Declares the contract for objects tied to a report document: attaching to a document,
 * duplicating, and saving and reading through an input record archive with or without a document.
 * It also covers resetting, flushing, and reporting sync state, dirtiness, encryption and the
 * owning list source. State against an area can be set with a flag or alone.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.encryption.Encryption;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.state.SyncState;

public interface PersistableObject
{
    void attach(final ReportDocument2 document);
    
    PersistableObject duplicate();
    
    void save(final ITslvInputRecordArchive input) throws ReadException;
    
    void saveWith(final ITslvInputRecordArchive input, final ReportDocument2 document) throws ReportException;
    
    void loadWith(final ITslvInputRecordArchive input, final ReportDocument2 document) throws ReportException;
    
    void readFrom(final ITslvInputRecordArchive input) throws ReportException, ReadException;
    
    void reset();
    
    void flush() throws ReportException, ReadException;
    
    SyncState getSyncState();
    
    boolean isDirty();
    
    void setState(final AbstractArea area, final boolean value);
    
    void setStateOnly(final AbstractArea area);
    
    Encryption getEncryption();
    
    NamedListSource getOwner();
}
