package com.dranetor.reports.reportdefinition;

import java.util.Set;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * An abstract report element. Concrete classes derived from this in this package
 * implement the individual kinds of elements.
 */
public abstract class ReportElementBase {

    /**
     * Instantiate a new ReportElementBase
     */
    ReportElementBase() {
    }

    /**
     * Get the element source that doesn't go through the format
     * engine.
     * @return the source cell value
     */
    public abstract CellValue getPrimarySource();

    /**
     * Get the element source that goes through the format
     * engine.
     * @return the source cell value
     */
    public abstract CellValue getSecondarySource();

    /**
     * Write the contents of this ReportElementBase to the report file.
     * this method is implemented by the derived class.
     * @param ream the ITslvOutputRecordArchive to write to
     * @param formatMgr the formatter providing the field manager
     * @exception ReportException
     * @exception ArchiveException
     */
    abstract void writeContents(ITslvOutputRecordArchive ream, ObjectSectionFormatter formatMgr) throws ReportException, ArchiveException;


    /**
     * Read the contents of this ReportElementBase from the report file.
     * This method is implemented by the derived class
     * @param ream the ITslvInputRecordArchive to read from
     * @param doc the report which contains this element
     * @param owner the group area pair which contains this element
     * @exception ReportException
     * @exception ArchiveException
     */
    abstract void readContents(ITslvInputRecordArchive ream, ReportDefinition doc, AreaPair.GroupAreaPair
                                 owner) throws ReportException, ArchiveException;


    /**
     * Is the contents of this ReportElementBase suppressed?
     * @return false in the base implementation
     */
    public boolean isSuppressed() {
        // Base default; subclasses may override it.
        return false;
    }


    /**
     * Is the contents of this ReportElementBase hidden?
     * @return false in the base implementation
     */
    public boolean isHidden() {
        // Base default; subclasses may override it.
        return false;
    }

    /**
     * Give a layout element its contents: the secondary source of this element.
     * @param o the LayoutElement to provide with contents
     * @see LayoutElement#setFieldDefinition
     */
    void applySource(LayoutElement o) {
        // The layout element must not be null.
        CrystalAssert.assertTrue(o != null);
        // The layout element gets the secondary source, the one that goes through the format
        // engine, not the primary source.
        o.setFieldDefinition( getSecondarySource());
    }


    /**
     * @return false in the base implementation
     */
    public boolean isInteractive() {
        // Base default; subclasses may override it.
        return false;
    }

    /**
     * Apply the formatting properties of this ReportElementBase to the GridHeader.
     * @param o the grid header. Doesn't do anything with it.
     */
    void applyFormat(GridHeader o) {
    }

    /**
     * Collect items referenced by this element, if any. The default
     * implementation does nothing.
     * @param connectionItems set to collect into
     * @param fullyResolve
     */
    void collectReferences(Set connectionItems, boolean fullyResolve) {
    }
}
