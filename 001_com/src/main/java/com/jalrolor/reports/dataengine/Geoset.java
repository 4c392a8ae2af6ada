/*
 * Reads and writes a geoset's layout through a tagged record archive. The sequence is a header
 * record 72 (scale, origin, name, description, object count, flags), then one record 74 per object
 * layout, then one page-layout record 75, then an empty record 73 that ends the geoset.
 * Geoset.load and save drive that sequence, and each nested class handles its own part. Spacing,
 * Dimensions and Margins2 open no record of their own and are read inline inside the enclosing
 * record. Every save writes fields in exactly the order its load reads them, which often differs
 * from declaration order, so the two must always be changed together.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import java.util.ArrayList;

public class Geoset
{
    String name;
    String description;
    double scale;
    /**
     * Raw list filled only with ObjectLayout by load; save casts each element to ObjectLayout, so
     * any other element type raises ClassCastException there.
     */
    ArrayList objects;
    int flags;
    /**
     * Held in whole twips; the archive stores each coordinate as a 16-bit value.
     */
    TwipPoint origin;
    PageLayout pageLayout;
    
    public void load(final ITslvInputRecordArchive ar, final ReportDocument reportdocument) throws ArchiveException, SaveLoadException {
        // The archive calls here must pair with those in save: tag 72 opens the header, and the
        // empty tag 73 record read at the end closes the whole geoset.
        ar.startRecord(72, 1793, 2);
        this.scale = ar.loadDouble();
        // The 16-bit value is widened to double and cast back to int, so it arrives unchanged,
        // e.g. -150 becomes -150.0 and then -150.
        final double originX = ar.loadInt16();
        final double originY = ar.loadInt16();
        this.origin = new TwipPoint((int)originX, (int)originY);
        this.name = ar.loadString();
        this.description = ar.loadString();
        // The object count sits in the header, but the object records follow only after this
        // header record is closed by endRecord below.
        final int objectCount = ar.loadInt32();
        this.flags = ar.loadInt32();
        ar.endRecord();
        // A count of 0 gives an empty list, and the loop then goes straight to the page layout; a
        // negative count makes the ArrayList constructor throw IllegalArgumentException.
        this.objects = new ArrayList(objectCount);
        for (int i = 0; i < objectCount; ++i) {
            final ObjectLayout objectLayout = new ObjectLayout();
            objectLayout.load(ar, reportdocument);
            this.objects.add(objectLayout);
        }
        (this.pageLayout = new PageLayout()).load(ar, reportdocument);
        // The page layout must be followed by this empty tag 73 record, matching what save writes
        // last.
        ar.startRecord(73, 1793, 2);
        ar.endRecord();
    }
    
    public void save(final ITslvOutputRecordArchive ar, final ReportDocument reportdocument) throws ArchiveException, SaveLoadException {
        ar.startRecord(72, 1793, 4);
        ar.storeDouble(this.scale);
        // Throws NullPointerException if origin, objects or pageLayout were never set, so load or
        // the caller must fill them first.
        ar.storeInt16(this.origin.x);
        ar.storeInt16(this.origin.y);
        ar.storeString(this.name);
        ar.storeString(this.description);
        // The count comes from the list size, so the header always agrees with the number of
        // object records written by the loop below.
        ar.storeInt32(this.objects.size());
        ar.storeInt32(this.flags);
        ar.endRecord();
        for (final ObjectLayout objectLayout : (ArrayList<ObjectLayout>)this.objects) {
            objectLayout.save(ar);
        }
        this.pageLayout.save(ar);
        ar.startRecord(73, 1793, 0);
        ar.endRecord();
    }
    
    /**
     * Inner class holding the tag 75 record; its spacing (a Margins2) and dimensions (a
     * Dimensions) are read inline inside that same record.
     */
    class PageLayout
    {
        TwipRect bounds;
        int columnCount;
        int rowCount;
        double marginTop;
        double marginLeft;
        double marginRight;
        double marginBottom;
        double padding;
        double pitch;
        double offsetX;
        double offsetY;
        double scale;
        Geoset.Margins2 spacing;
        Geoset.Dimensions dimensions;
        
        public void load(final ITslvInputRecordArchive ar, final ReportDocument reportdocument) throws ArchiveException, SaveLoadException {
            ar.startRecord(75, 1793, 2);
            (this.spacing = new Geoset.Margins2()).load(ar);
            this.padding = ar.loadDouble();
            // The archive holds the edges as left, right, top, bottom, e.g. 10, 200, 20, 300 read
            // here gives left 10, right 200, top 20, bottom 300.
            final int left = ar.loadInt16();
            final int right = ar.loadInt16();
            final int top = ar.loadInt16();
            final int bottom = ar.loadInt16();
            // The constructor gets them reordered as left, top, right, bottom, so the example
            // above becomes new TwipRect(10, 20, 200, 300).
            this.bounds = new TwipRect(left, top, right, bottom);
            (this.dimensions = new Geoset.Dimensions()).load(ar);
            this.offsetX = ar.loadDouble();
            this.offsetY = ar.loadDouble();
            this.marginLeft = ar.loadDouble();
            this.marginTop = ar.loadDouble();
            this.scale = ar.loadDouble();
            this.pitch = ar.loadDouble();
            this.marginRight = ar.loadDouble();
            this.marginBottom = ar.loadDouble();
            // Column and row counts are 16-bit values, read last after all the doubles.
            this.columnCount = ar.loadInt16();
            this.rowCount = ar.loadInt16();
            ar.endRecord();
        }
        
        /**
         * Writes the same field order as load, including the left, right, top, bottom edge
         * sequence; spacing, bounds and dimensions must be non-null or this throws
         * NullPointerException.
         */
        public void save(final ITslvOutputRecordArchive ar) throws ArchiveException, SaveLoadException {
            ar.startRecord(75, 1793, 4);
            this.spacing.save(ar);
            ar.storeDouble(this.padding);
            ar.storeInt16(this.bounds.left);
            ar.storeInt16(this.bounds.right);
            ar.storeInt16(this.bounds.top);
            ar.storeInt16(this.bounds.bottom);
            this.dimensions.save(ar);
            ar.storeDouble(this.offsetX);
            ar.storeDouble(this.offsetY);
            ar.storeDouble(this.marginLeft);
            ar.storeDouble(this.marginTop);
            ar.storeDouble(this.scale);
            ar.storeDouble(this.pitch);
            ar.storeDouble(this.marginRight);
            ar.storeDouble(this.marginBottom);
            ar.storeInt16(this.columnCount);
            ar.storeInt16(this.rowCount);
            ar.endRecord();
        }
    }
    
    /**
     * One instance per object, each stored as its own tag 74 record; load creates a fresh instance
     * per record and appends it to the geoset's list.
     */
    class ObjectLayout
    {
        boolean hidden;
        boolean suppressed;
        boolean keepTogether;
        boolean canGrow;
        boolean canShrink;
        TwipRect bounds;
        String name;
        String tooltip;
        int sectionIndex;
        int zOrder;
        Geoset.Spacing border;
        double x;
        double y;
        boolean shadow;
        
        public void load(final ITslvInputRecordArchive ar, final ReportDocument reportdocument) throws ArchiveException, SaveLoadException {
            ar.startRecord(74, 1793, 2);
            this.hidden = ar.loadBoolean();
            // Edges use the same left, right, top, bottom archive order as the page layout,
            // reordered for the TwipRect constructor.
            final int left = ar.loadInt16();
            final int right = ar.loadInt16();
            final int top = ar.loadInt16();
            final int bottom = ar.loadInt16();
            this.bounds = new TwipRect(left, top, right, bottom);
            this.keepTogether = ar.loadBoolean();
            // sectionIndex and zOrder are read as unsigned 16-bit values, unlike the signed edge
            // values above.
            this.sectionIndex = ar.loadUInt16();
            this.canShrink = ar.loadBoolean();
            this.zOrder = ar.loadUInt16();
            // y comes before x in the archive, and save keeps that same order.
            this.y = ar.loadDouble();
            this.x = ar.loadDouble();
            this.name = ar.loadString();
            this.suppressed = ar.loadBoolean();
            this.tooltip = ar.loadString();
            this.canGrow = ar.loadBoolean();
            (this.border = new Geoset.Spacing()).load(ar);
            // The border values are read inside this record, so the record is closed only after
            // them.
            ar.endRecord();
        }
        
        public void save(final ITslvOutputRecordArchive ar) throws ArchiveException, SaveLoadException {
            ar.startRecord(74, 1793, 4);
            ar.storeBoolean(this.hidden);
            ar.storeInt16(this.bounds.left);
            ar.storeInt16(this.bounds.right);
            ar.storeInt16(this.bounds.top);
            ar.storeInt16(this.bounds.bottom);
            ar.storeBoolean(this.keepTogether);
            ar.storeUInt16(this.sectionIndex);
            ar.storeBoolean(this.canShrink);
            ar.storeUInt16(this.zOrder);
            ar.storeDouble(this.y);
            ar.storeDouble(this.x);
            ar.storeString(this.name);
            ar.storeBoolean(this.suppressed);
            ar.storeString(this.tooltip);
            ar.storeBoolean(this.canGrow);
            this.border.save(ar);
            ar.endRecord();
        }
    }
    
    /**
     * Six values written inline into the enclosing object record: three booleans, one 16-bit
     * style, then two doubles.
     */
    class Spacing
    {
        boolean visible;
        boolean locked;
        boolean printable;
        int style;
        double thickness;
        double opacity;
        
        public void load(final ITslvInputRecordArchive ar) throws ArchiveException {
            this.visible = ar.loadBoolean();
            this.locked = ar.loadBoolean();
            this.printable = ar.loadBoolean();
            this.style = ar.loadInt16();
            this.thickness = ar.loadDouble();
            this.opacity = ar.loadDouble();
        }
        
        public void save(final ITslvOutputRecordArchive ar) throws ArchiveException {
            ar.storeBoolean(this.visible);
            ar.storeBoolean(this.locked);
            ar.storeBoolean(this.printable);
            ar.storeInt16(this.style);
            ar.storeDouble(this.thickness);
            ar.storeDouble(this.opacity);
        }
    }
    
    class Dimensions
    {
        int index;
        double width;
        double height;
        double xOffset;
        double yOffset;
        double scaleX;
        double scaleY;
        double rotation;
        double alpha;
        
        /**
         * Archive order differs from declaration order, with index first, then alpha, yOffset,
         * scaleX, scaleY, rotation, width, height, and xOffset last; save mirrors it exactly.
         */
        public void load(final ITslvInputRecordArchive ar) throws ArchiveException {
            this.index = ar.loadInt16();
            this.alpha = ar.loadDouble();
            this.yOffset = ar.loadDouble();
            this.scaleX = ar.loadDouble();
            this.scaleY = ar.loadDouble();
            this.rotation = ar.loadDouble();
            this.width = ar.loadDouble();
            this.height = ar.loadDouble();
            this.xOffset = ar.loadDouble();
        }
        
        public void save(final ITslvOutputRecordArchive ar) throws ArchiveException {
            ar.storeInt16(this.index);
            ar.storeDouble(this.alpha);
            ar.storeDouble(this.yOffset);
            ar.storeDouble(this.scaleX);
            ar.storeDouble(this.scaleY);
            ar.storeDouble(this.rotation);
            ar.storeDouble(this.width);
            ar.storeDouble(this.height);
            ar.storeDouble(this.xOffset);
        }
    }
    
    class Margins2
    {
        int kind;
        double left;
        double top;
        double right;
        double bottom;
        double gap;
        double spacing;
        
        /**
         * The five side and gap doubles and spacing come first, and kind is read last even though
         * it is declared first; save uses the same order.
         */
        public void load(final ITslvInputRecordArchive ar) throws ArchiveException {
            this.left = ar.loadDouble();
            this.top = ar.loadDouble();
            this.right = ar.loadDouble();
            this.bottom = ar.loadDouble();
            this.gap = ar.loadDouble();
            this.spacing = ar.loadDouble();
            this.kind = ar.loadInt16();
        }
        
        public void save(final ITslvOutputRecordArchive ar) throws ArchiveException {
            ar.storeDouble(this.left);
            ar.storeDouble(this.top);
            ar.storeDouble(this.right);
            ar.storeDouble(this.bottom);
            ar.storeDouble(this.gap);
            ar.storeDouble(this.spacing);
            ar.storeInt16(this.kind);
        }
    }
}
