/*
 * Links a report object to a guideline as a kind of Connection. The public create method and the
 * constructor both register the new connection with the object first and then with the guideline,
 * through their addConnection methods, so both sides can see it. Loading uses the private
 * no-argument constructor and loadFields: the guideline is set, the superclass fields are read
 * inside record type 274, and then the same two registrations happen. detach undoes the guideline
 * side before the superclass runs. saveConnection wraps the superclass output in the same record
 * type that loadFields reads.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

public class GuidelineConnection extends Connection
{
    /**
     * The owning guideline. It is null after detach() or when the connection was built without
     * one.
     */
    private Guideline guideline;
    
    /**
     * Used only by load(...). Every field is then filled by loadFields.
     */
    private GuidelineConnection() {
        this.guideline = null;
    }
    
    /**
     * A null object or a null guideline skips that side's registration, so the connection may be
     * known to only one side or to neither.
     */
    GuidelineConnection(final ReportObject reportObject, final ConnectionPoint connectionPoint, final Guideline guideline, final int startOffset, final int endOffset) {
        super(reportObject, connectionPoint, startOffset, endOffset);
        this.guideline = guideline;
        if (reportObject != null) {
            reportObject.addConnection(this);
        }
        if (guideline != null) {
            guideline.addConnection(this);
        }
    }
    
    @Override
    void detach() {
        // Remove from the guideline before the superclass releases the object side. Setting guideline
        // to null makes a second call skip the removal.
        if (this.guideline != null) {
            this.guideline.removeConnection((Connection)this);
            this.guideline = null;
        }
        super.detach();
    }
    
    @Override
    public boolean isGuidelineConnection() {
        return true;
    }
    
    Guideline getGuideline() {
        return this.guideline;
    }
    
    @Override
    void saveConnection(final ITslvOutputRecordArchive tslvOutputRecordArchive, final ReportDefinition context) throws SaveLoadException, ArchiveException {
        // The write call passes 1 as the third argument and loadFields passes 101 for the same
        // record type 274. Guideline's own header records use the same pairing.
        tslvOutputRecordArchive.startRecord(274, 1792, 1);
        super.saveConnection(tslvOutputRecordArchive, context);
        tslvOutputRecordArchive.endRecord();
    }
    
    /**
     * The connection that is returned is already in guideline's connections list.
     * Guideline.readConnections depends on this to rebuild its list after clearing the
     * placeholders.
     */
    static GuidelineConnection load(final ITslvInputRecordArchive tslvInputRecordArchive, final ReportDefinition context, final Guideline guideline, final Section section) throws SaveLoadException, ArchiveException {
        final GuidelineConnection guidelineConnection = new GuidelineConnection();
        guidelineConnection.loadFields(tslvInputRecordArchive, context, guideline, section);
        return guidelineConnection;
    }
    
    private void loadFields(final ITslvInputRecordArchive tslvInputRecordArchive, final ReportDefinition context, final Guideline guideline, final Section section) throws SaveLoadException, ArchiveException {
        // The guideline is set before the record is read. If loadConnection throws, the connection
        // keeps the guideline but is registered with neither side.
        this.guideline = guideline;
        tslvInputRecordArchive.startRecord(274, 1792, 101);
        super.loadConnection(tslvInputRecordArchive, context, section);
        tslvInputRecordArchive.endRecord();
        // object is the field filled by loadConnection. If it is still null after loading, only
        // the guideline side registers the connection.
        if (this.object != null) {
            this.object.addConnection(this);
        }
        if (guideline != null) {
            guideline.addConnection(this);
        }
    }
    
    /**
     * Behaves exactly like the constructor, registration included.
     */
    public static GuidelineConnection create(final ReportObject reportObject, final ConnectionPoint connectionPoint, final Guideline guideline, final int startOffset, final int endOffset) {
        return new GuidelineConnection(reportObject, connectionPoint, guideline, startOffset, endOffset);
    }
}
