/*
 * Abstract field that belongs to a report or group area pair and to an owning FieldFormula, and
 * writes itself to record archives. attachToSection takes the section's value grid as the
 * containing pair, and setContainingAreaPair moves listener registration and passes the new pair
 * to the owner page's setLineWidth. onContainerChanged keeps that link current when the pair is
 * deleted or modified. Serialization nests records: writeObject opens an outer record around
 * writeBody's inner record, which holds the base object data, and readElement and readBody read
 * the same layout back.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportSerializable;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.ReservedRecord;
import java.util.Set;

public abstract class FieldDefinition extends ConnectionTarget implements ReportSerializable
{
    /**
     * Area pair this field listens to; set only through setContainingAreaPair so the listener
     * registration stays in step with it.
     */
    protected AreaPair containingAreaPair;
    /**
     * Owning formula part; getOwnerFormat, getOwnerPage and hasSubordinates dereference it, so
     * they need it set.
     */
    protected FieldFormula ownerPart;
    
    FieldDefinition(Formatting _section) {
    	super(_section);
    }
    
    FieldDefinition(Formatting _section, FieldFormula _part) {
        super(_section);
        this.setOwnerPart(_part);
    }
    
    /**
     * Sends a format-change notice first, then detaches from the area pair (dropping the listener)
     * and from the owner part before the base reset runs.
     */
    @Override
	public void reset() {
        this.notifyFormatChange(false);
        this.setContainingAreaPair(null);
        this.setOwnerPart(null);
        super.reset();
    }
    
    @Override
	public ObjectProperties getFontColourProperties() {
        return null;
	}

    @Override
	public boolean isInterpolated() {
		return true;
	}
	
    public FieldFormula getOwnerPart() {
        return this.ownerPart;
    }
    
    void setOwnerPart(final FieldFormula _part) {
        this.ownerPart = _part;
    }
    
    @Override
	public FieldSourceKind getOwnerFormat() {
        return this.getOwnerPart().getChartSettings();
    }
    
    @Override
	public ReportPartBase getOwnerPage() {
        return this.getOwnerPart().getChartData();
    }
    
    @Override
	void attachToSection(final Formatting _section) {
        this.setContainingAreaPair(_section.getValueGrid());
        super.attachToSection(_section);
    }
    
    /**
     * Returns the pair's group level, or -1 after a failed assertion when the field is not
     * attached to any pair.
     */
    public int getContainingAreaIndex() {
        if (this.containingAreaPair == null) {
            Assertions.checkWithMessage(false, "containingAreaPair == null");
            return -1;
        }
        return this.containingAreaPair.getGroupLevel();
    }
    
    void setContainingAreaPair(final AreaPair _pair) {
        // only report and group area pairs may contain the field
        Assertions.checkWithMessage(_pair == null || _pair.isSecondaryFlagSet() || _pair.isFlagThree(), "Failed Assert: pair == null || pair.isReportArea() || pair.isGroupArea()");
        // A pair that fails the check is ignored after the assertion, so the current pair and its
        // listener stay as they were.
        if (_pair != null && !_pair.isSecondaryFlagSet() && !_pair.isFlagThree()) {
            return;
        }
        // Re-setting the same pair does nothing, which avoids a duplicate listener and a needless
        // line-width update.
        if (this.containingAreaPair != _pair) {
            // The old pair loses its listener before the new one gains it, so the field listens to
            // at most one pair.
            if (this.containingAreaPair != null) {
                this.containingAreaPair.removeListener(this);
            }
            this.containingAreaPair = _pair;
            if (this.containingAreaPair != null) {
                this.containingAreaPair.addListener(this);
            }
            // The owner page learns the new pair, which may be null after a detach.
            final ReportPartBase part = this.getOwnerPage();
            if (part != null) {
                part.setLineWidth(_pair);
            }
        }
    }
    
    boolean isCollapsible() {
        return true;
    }
    
    public boolean hasSubordinates() {
        return this.getOwnerPart().hasDataTypes();
    }
    
    /**
     * Adds the owner part's chart fields to the base dependencies; with no owner part only the
     * base ones are collected.
     */
    @Override
	public void collectDependencies(final Set _set, final DependencyCollector _collector) {
        super.collectDependencies(_set, _collector);
        if (this.ownerPart != null) {
            this.ownerPart.addChartFields(_set, _collector);
        }
    }
    
    /**
     * Only events from the current containing pair matter: DELETED detaches the field, MODIFIED
     * passes the same pair to the owner page again, and REFRESHED is ignored.
     */
    @Override
	public void onContainerChanged(final Object _container, final ObjectKey _key, final Object _value) {
        if (_container == this.containingAreaPair) {
            if (_key == ObjectKey.DELETED) {
                this.setContainingAreaPair(null);
            }
            else if (_key == ObjectKey.MODIFIED) {
                final ReportPartBase part = this.getOwnerPage();
                if (part != null) {
                    part.setLineWidth(this.containingAreaPair);
                }
            }
            else if (_key == ObjectKey.REFRESHED) {}
        }
    }
    
    /**
     * Reads the reserved record that writeFormatData writes after the base format data, so the two
     * must keep the same order.
     */
    @Override
	void readFormatData(final ITslvInputRecordArchive _reader, final ReportDocument2 _reportDocument, final Formatting _section) throws ReportException, ArchiveException {
        super.readFormatData(_reader, _reportDocument, _section);
        ReservedRecord.read(_reader);
    }
    
    @Override
	void readBody(final ITslvInputRecordArchive _reader, final ReportDocument2 _reportDocument, final Formatting _section) throws ReportException, ArchiveException {
        _reader.loadRecord(174, 1792, 101);
        super.readObject(_reader, _reportDocument);
        // Bytes the base read left unread are skipped, such as the single zero byte writeBody
        // stores after the base object.
        if (_reader.getNBytesLeftInRecord() > 0) {
            _reader.skipRemaining();
        }
        _reader.skipRestOfRecord();
    }
    
    /**
     * Outer record wrapping the body record; mirrors writeObject.
     */
    @Override
	void readElement(final ITslvInputRecordArchive _reader, final ReportDocument2 _reportDocument, final Formatting _section) throws ReportException, ArchiveException {
        _reader.loadRecord(179, 1792, 101);
        this.readBody(_reader, _reportDocument, _section);
        _reader.skipRestOfRecord();
    }
    
    @Override
	void writeFormatData(final ITslvOutputRecordArchive _writer, final ReportDocument2 _reportDocument) throws ReportException, ArchiveException {
        super.writeFormatData(_writer, _reportDocument);
        final ReservedRecord slot57Holder = new ReservedRecord();
        slot57Holder.write(_writer);
    }
    
    /**
     * super.writeObject here calls the base class version, not this class's override, so the
     * nested writes do not recurse.
     */
    @Override
	void writeBody(final ITslvOutputRecordArchive _writer, final ReportDocument2 _reportDocument) throws ReportException, ArchiveException {
        _writer.startRecord(174, 1792, 1);
        super.writeObject(_writer, _reportDocument);
        _writer.storeInt8u(0);
        _writer.endRecord();
    }
    
    /**
     * Overrides the base writer so that base data ends up two records deep: outer record, then
     * writeBody's record, then the base object.
     */
    @Override
	void writeObject(final ITslvOutputRecordArchive _writer, final ReportDocument2 _document) throws ReportException, ArchiveException {
        _writer.startRecord(179, 1792, 1);
        this.writeBody(_writer, _document);
        _writer.endRecord();
    }
    
    /**
     * Does nothing when the report root has no document handler; otherwise it marks the format
     * change and then invalidates this field.
     */
    @Override
	public void notifyFormatChange(final boolean _notChange) {
        final ReportDocumentHandler handler = this.getReport().getReportRoot().getDocumentHandler();
        if (handler != null) {
            handler.markFormatChanged(this, _notChange);
            handler.invalidate(this);
        }
    }

}
