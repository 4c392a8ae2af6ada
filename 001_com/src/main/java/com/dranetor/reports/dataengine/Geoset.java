/*
 * Reads and writes an object's settings as a fixed sequence of archive records. The sequence is a
 * header record (scale, origin, caption, tooltip, layer count, revision), one record per layer,
 * one record for the frame, then an empty closing record. load and save walk this sequence with
 * the same record and field order, so any change to one must be mirrored in the other or archives
 * written by save will not read back. The nested Offsets, Spacing and MapStyle2 types own no
 * record; they read and write their fields inside the record their caller has opened.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state filled by load and written by save; save dereferences origin, mapLayers and
 * frame, so they must be set (normally by a prior load) before saving, or a NullPointerException
 * results.
 */
public class Geoset
{
    String caption;
    String tooltip;
    double scale;
    /**
     * Kept in archive order; its size is stored as an unsigned 16-bit count in the header record,
     * and load presizes the list from that count.
     */
    List<MapLayerEntry> mapLayers;
    int revision;
    TwipPoint origin;
    Frame2 frame;
    
    /**
     * The header record is read and closed before any layer record, because the layer count n is
     * only known from the header and each layer then opens its own record.
     */
    public void load(final ITslvInputRecordArchive archive, final ReportDocument reportDocument) throws ArchiveException, SaveLoadException {
        archive.loadNextRecord(6414, 3072, 6001);
        this.scale = archive.loadDouble();
        // The origin is stored as two consecutive 32-bit ints, x first, matching save.
        final int int1 = archive.loadInt32();
        final int int2 = archive.loadInt32();
        this.origin = new TwipPoint(int1, int2);
        this.caption = archive.loadString();
        this.tooltip = archive.loadString();
        // The layer count is read before revision but used only after the header is closed; a
        // count of zero yields an empty list and no layer records are read.
        final int n = archive.loadInt16u();
        this.revision = archive.loadInt16u();
        // Skips any bytes of the header record not read above, so the next loadNextRecord starts
        // at the first layer record.
        archive.skipRestOfRecord();
        this.mapLayers = new ArrayList<>(n);
        for (int i = 0; i < n; ++i) {
            final MapLayerEntry mapLayerEntry = new MapLayerEntry();
            mapLayerEntry.load(archive, reportDocument);
            this.mapLayers.add(mapLayerEntry);
        }
        this.frame = new Frame2();
        this.frame.load(archive, reportDocument);
        // The closing record carries no fields; it is read and skipped so the archive ends up
        // positioned after this object.
        archive.loadNextRecord(6415, 3072, 6001);
        archive.skipRestOfRecord();
    }
    
    /**
     * Writes the same record sequence load reads; the count written here tells load how many layer
     * records to expect, so every element of mapLayers must be written in the loop below.
     */
    public void save(final ITslvOutputRecordArchive tslvOutputRecordArchive, final ReportDocument reportDocument) throws ArchiveException, SaveLoadException {
        tslvOutputRecordArchive.startRecord(6414, 3072, 4);
        tslvOutputRecordArchive.storeDouble(this.scale);
        tslvOutputRecordArchive.storeInt32(this.origin.x);
        tslvOutputRecordArchive.storeInt32(this.origin.y);
        tslvOutputRecordArchive.storeString(this.caption);
        tslvOutputRecordArchive.storeString(this.tooltip);
        tslvOutputRecordArchive.storeInt16u(this.mapLayers.size());
        tslvOutputRecordArchive.storeInt16u(this.revision);
        // The header must be ended before the layer records start, because each layer opens a
        // record of its own.
        tslvOutputRecordArchive.endRecord();
        for (final MapLayerEntry mapLayerEntry : this.mapLayers) {
            mapLayerEntry.save(tslvOutputRecordArchive);
        }
        this.frame.save(tslvOutputRecordArchive);
        // Closing record with no fields, matched by the read-and-skip at the end of load.
        tslvOutputRecordArchive.startRecord(6415, 3072, 0);
        tslvOutputRecordArchive.endRecord();
    }
    
    /**
     * Frame settings occupying one record; the fields are declared in a different order from the
     * stream order, and only the order of the load and save calls matters to the archive.
     */
    class Frame2
    {
        int sequence;
        Spacing spacing;
        int index;
        double marginLeft;
        double marginTop;
        double marginRight;
        double marginBottom;
        double timestamp;
        double padding;
        double offsetX;
        double offsetY;
        double scale;
        TwipRect area;
        Offsets offsets;
        
        public void load(final ITslvInputRecordArchive archive, final ReportDocument reportDocument) throws ArchiveException, SaveLoadException {
            // Opens the frame record; Offsets and Spacing read their fields inside this same
            // record rather than opening their own.
            archive.loadNextRecord(6420, 3072, 6001);
            (this.offsets = new Offsets()).load(archive);
            this.timestamp = archive.loadDouble();
            final int int1 = archive.loadInt32();
            final int int2 = archive.loadInt32();
            final int int3 = archive.loadInt32();
            final int int4 = archive.loadInt32();
            // save writes area.left, right, top, bottom in that order, so the four ints arrive in
            // that order and are passed to TwipRect as the first, third, second and fourth value
            // read.
            this.area = new TwipRect(int1, int3, int2, int4);
            (this.spacing = new Spacing()).load(archive);
            // The eight doubles follow the order offsetX, offsetY, marginTop, marginLeft, scale,
            // padding, marginRight, marginBottom, the same order save uses.
            this.offsetX = archive.loadDouble();
            this.offsetY = archive.loadDouble();
            this.marginTop = archive.loadDouble();
            this.marginLeft = archive.loadDouble();
            this.scale = archive.loadDouble();
            this.padding = archive.loadDouble();
            this.marginRight = archive.loadDouble();
            this.marginBottom = archive.loadDouble();
            this.sequence = archive.loadInt16s();
            this.index = archive.loadInt16s();
            // Skips unread trailing bytes so the caller's next loadNextRecord lands on the record
            // after the frame.
            archive.skipRestOfRecord();
        }
        
        /**
         * Must stay field-for-field in step with load; Offsets and Spacing are written inline
         * inside this record before it is ended.
         */
        public void save(final ITslvOutputRecordArchive tslvOutputRecordArchive) throws ArchiveException, SaveLoadException {
            tslvOutputRecordArchive.startRecord(6420, 3072, 4);
            this.offsets.save(tslvOutputRecordArchive);
            tslvOutputRecordArchive.storeDouble(this.timestamp);
            tslvOutputRecordArchive.storeInt32(this.area.left);
            tslvOutputRecordArchive.storeInt32(this.area.right);
            tslvOutputRecordArchive.storeInt32(this.area.top);
            tslvOutputRecordArchive.storeInt32(this.area.bottom);
            this.spacing.save(tslvOutputRecordArchive);
            tslvOutputRecordArchive.storeDouble(this.offsetX);
            tslvOutputRecordArchive.storeDouble(this.offsetY);
            tslvOutputRecordArchive.storeDouble(this.marginTop);
            tslvOutputRecordArchive.storeDouble(this.marginLeft);
            tslvOutputRecordArchive.storeDouble(this.scale);
            tslvOutputRecordArchive.storeDouble(this.padding);
            tslvOutputRecordArchive.storeDouble(this.marginRight);
            tslvOutputRecordArchive.storeDouble(this.marginBottom);
            tslvOutputRecordArchive.storeInt16s(this.sequence);
            tslvOutputRecordArchive.storeInt16s(this.index);
            tslvOutputRecordArchive.endRecord();
        }
    }
    
    /**
     * Six style values with no record of their own: three booleans, a signed 16-bit width and two
     * doubles, read and written inline at the end of the enclosing layer record.
     */
    private static class MapStyle2
    {
        boolean bold;
        boolean italic;
        boolean underline;
        int lineWidth;
        double dashLength;
        double gapLength;
        
        public void load(final ITslvInputRecordArchive tslvInputRecordArchive) throws ArchiveException {
            this.bold = tslvInputRecordArchive.loadBoolean();
            this.italic = tslvInputRecordArchive.loadBoolean();
            this.underline = tslvInputRecordArchive.loadBoolean();
            this.lineWidth = tslvInputRecordArchive.loadInt16s();
            this.dashLength = tslvInputRecordArchive.loadDouble();
            this.gapLength = tslvInputRecordArchive.loadDouble();
        }
        
        public void save(final ITslvOutputRecordArchive tslvOutputRecordArchive) throws ArchiveException {
            tslvOutputRecordArchive.storeBoolean(this.bold);
            tslvOutputRecordArchive.storeBoolean(this.italic);
            tslvOutputRecordArchive.storeBoolean(this.underline);
            tslvOutputRecordArchive.storeInt16s(this.lineWidth);
            tslvOutputRecordArchive.storeDouble(this.dashLength);
            tslvOutputRecordArchive.storeDouble(this.gapLength);
        }
    }
    
    /**
     * Six doubles followed by a signed 16-bit count, read and written inline at the start of the
     * frame record.
     */
    class Offsets
    {
        int count;
        double x;
        double y;
        double dx;
        double dy;
        double rx;
        double ry;
        
        public void load(final ITslvInputRecordArchive tslvInputRecordArchive) throws ArchiveException {
            this.x = tslvInputRecordArchive.loadDouble();
            this.y = tslvInputRecordArchive.loadDouble();
            this.dx = tslvInputRecordArchive.loadDouble();
            this.dy = tslvInputRecordArchive.loadDouble();
            this.rx = tslvInputRecordArchive.loadDouble();
            this.ry = tslvInputRecordArchive.loadDouble();
            this.count = tslvInputRecordArchive.loadInt16s();
        }
        
        public void save(final ITslvOutputRecordArchive tslvOutputRecordArchive) throws ArchiveException {
            tslvOutputRecordArchive.storeDouble(this.x);
            tslvOutputRecordArchive.storeDouble(this.y);
            tslvOutputRecordArchive.storeDouble(this.dx);
            tslvOutputRecordArchive.storeDouble(this.dy);
            tslvOutputRecordArchive.storeDouble(this.rx);
            tslvOutputRecordArchive.storeDouble(this.ry);
            tslvOutputRecordArchive.storeInt16s(this.count);
        }
    }
    
    /**
     * One layer, stored as its own record; Geoset.load creates and loads one per count read from
     * the header.
     */
    private static class MapLayerEntry
    {
        boolean visible;
        boolean locked;
        boolean printable;
        boolean selectable;
        boolean hidden;
        TwipRect bounds;
        String name;
        String source;
        int kind;
        int mode;
        MapStyle2 style;
        double opacity;
        double zoom;
        boolean enabled;
        
        public void load(final ITslvInputRecordArchive tslvInputRecordArchive, final ReportDocument reportDocument) throws ArchiveException, SaveLoadException {
            tslvInputRecordArchive.loadNextRecord(6419, 3072, 6001);
            this.visible = tslvInputRecordArchive.loadBoolean();
            final int int1 = tslvInputRecordArchive.loadInt32();
            final int int2 = tslvInputRecordArchive.loadInt32();
            final int int3 = tslvInputRecordArchive.loadInt32();
            final int int4 = tslvInputRecordArchive.loadInt32();
            // Same rectangle layout as the frame area: the stream holds left, right, top, bottom,
            // so the constructor receives the first, third, second and fourth int.
            this.bounds = new TwipRect(int1, int3, int2, int4);
            this.printable = tslvInputRecordArchive.loadBoolean();
            // kind and mode travel through the archive's enum calls as plain ints.
            this.kind = tslvInputRecordArchive.loadEnum();
            this.hidden = tslvInputRecordArchive.loadBoolean();
            this.mode = tslvInputRecordArchive.loadEnum();
            this.zoom = tslvInputRecordArchive.loadDouble();
            this.opacity = tslvInputRecordArchive.loadDouble();
            this.name = tslvInputRecordArchive.loadString();
            this.locked = tslvInputRecordArchive.loadBoolean();
            this.source = tslvInputRecordArchive.loadString();
            this.selectable = tslvInputRecordArchive.loadBoolean();
            (this.style = new MapStyle2()).load(tslvInputRecordArchive);
            tslvInputRecordArchive.skipRestOfRecord();
        }
        
        /**
         * Writes the fields in exactly the order load reads them, with the style at the end;
         * bounds and style must be non-null.
         */
        public void save(final ITslvOutputRecordArchive tslvOutputRecordArchive) throws ArchiveException, SaveLoadException {
            tslvOutputRecordArchive.startRecord(6419, 3072, 4);
            tslvOutputRecordArchive.storeBoolean(this.visible);
            tslvOutputRecordArchive.storeInt32(this.bounds.left);
            tslvOutputRecordArchive.storeInt32(this.bounds.right);
            tslvOutputRecordArchive.storeInt32(this.bounds.top);
            tslvOutputRecordArchive.storeInt32(this.bounds.bottom);
            tslvOutputRecordArchive.storeBoolean(this.printable);
            tslvOutputRecordArchive.storeEnum(this.kind);
            tslvOutputRecordArchive.storeBoolean(this.hidden);
            tslvOutputRecordArchive.storeEnum(this.mode);
            tslvOutputRecordArchive.storeDouble(this.zoom);
            tslvOutputRecordArchive.storeDouble(this.opacity);
            tslvOutputRecordArchive.storeString(this.name);
            tslvOutputRecordArchive.storeBoolean(this.locked);
            tslvOutputRecordArchive.storeString(this.source);
            tslvOutputRecordArchive.storeBoolean(this.selectable);
            this.style.save(tslvOutputRecordArchive);
            tslvOutputRecordArchive.endRecord();
        }
    }
    
    /**
     * Nine values read and written inline within the frame record, right after the frame's area: a
     * signed 16-bit index, then x1, y1, x2, y2, width, height, pad and gap as doubles.
     */
    class Spacing
    {
        int index;
        double height;
        double pad;
        double gap;
        double y1;
        double x2;
        double y2;
        double width;
        double x1;
        
        public void load(final ITslvInputRecordArchive tslvInputRecordArchive) throws ArchiveException {
            this.index = tslvInputRecordArchive.loadInt16s();
            this.x1 = tslvInputRecordArchive.loadDouble();
            this.y1 = tslvInputRecordArchive.loadDouble();
            this.x2 = tslvInputRecordArchive.loadDouble();
            this.y2 = tslvInputRecordArchive.loadDouble();
            this.width = tslvInputRecordArchive.loadDouble();
            this.height = tslvInputRecordArchive.loadDouble();
            this.pad = tslvInputRecordArchive.loadDouble();
            this.gap = tslvInputRecordArchive.loadDouble();
        }
        
        public void save(final ITslvOutputRecordArchive tslvOutputRecordArchive) throws ArchiveException {
            tslvOutputRecordArchive.storeInt16s(this.index);
            tslvOutputRecordArchive.storeDouble(this.x1);
            tslvOutputRecordArchive.storeDouble(this.y1);
            tslvOutputRecordArchive.storeDouble(this.x2);
            tslvOutputRecordArchive.storeDouble(this.y2);
            tslvOutputRecordArchive.storeDouble(this.width);
            tslvOutputRecordArchive.storeDouble(this.height);
            tslvOutputRecordArchive.storeDouble(this.pad);
            tslvOutputRecordArchive.storeDouble(this.gap);
        }
    }
}
