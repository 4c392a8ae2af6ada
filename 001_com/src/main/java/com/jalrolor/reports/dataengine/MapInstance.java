/*
 * Holds a saved map object's state and moves it to and from a record archive. loadMap builds an
 * instance, and loadFields then reads in order the zoom, the location, a style flag, optional
 * category and series names, and optional minimum and maximum values. After those it reads a
 * geoset, the style when flagged, and the analysis object loader whose report object gives the
 * definition. save writes the same sequence under its own record header and ends with a short
 * trailing record that loadFields consumes.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.IMapKey;
import com.jalrolor.reports.reportdefinition.MapStyle;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import java.util.ArrayList;

public class MapInstance extends ObjectInstance implements IMapKey {
    TwipPoint location;
    Boolean hasBorder;
    Boolean showTitle;
    TwipSize size;
    TwipRect bounds;
    String title;
    Boolean showLegend;
    Geoset geoset;
    boolean dirty;
    ArrayList layers = new ArrayList();
    ArrayList columnNames = new ArrayList();
    ArrayList ranges = new ArrayList();
    ArrayList categoryNames = new ArrayList();
    ArrayList seriesNames = new ArrayList();
    ArrayList pointFields = new ArrayList();
    double latitude;
    double longitude;
    double rotation;
    double zoom;
    double minValue;
    double maxValue;
    /**
     * Null unless a style was loaded; hasStyle reports this, and save writes the style only when
     * one is present.
     */
    MapStyle style = null;

    @Override
    boolean hasStyle() {
        return this.style != null;
    }

    static MapInstance loadMap(ITslvInputRecordArchive iTslvInputRecordArchive, ReportDocument reportDocument) throws SaveLoadException {
        MapInstance mapInstance = new MapInstance();
        mapInstance.loadFields(iTslvInputRecordArchive, reportDocument);
        return mapInstance;
    }

    /**
     * Starts right after the record header and does not read that header itself, though save
     * writes it first.
     */
    void loadFields(ITslvInputRecordArchive iTslvInputRecordArchive, ReportDocument reportDocument) throws SaveLoadException {
        this.zoom = iTslvInputRecordArchive.readDouble();
        int iReadLength = iTslvInputRecordArchive.readLength();
        int iReadLength2 = iTslvInputRecordArchive.readLength();
        this.location = new TwipPoint(iReadLength, iReadLength2);
        boolean hasStyle = iTslvInputRecordArchive.readBoolean();
        // Each optional block is read only when the archive reports data left in the record;
        // without it the lists stay empty and minValue and maxValue stay 0.0.
        if (iTslvInputRecordArchive.readRecordSize() > 0) {
            int unsignedByte = iTslvInputRecordArchive.readByte();
            this.categoryNames = new ArrayList(unsignedByte);
            for (int i = 0; i < unsignedByte; i++) {
                this.categoryNames.add(iTslvInputRecordArchive.readString());
            }
            int unsignedByte2 = iTslvInputRecordArchive.readByte();
            this.seriesNames = new ArrayList(unsignedByte2);
            for (int i2 = 0; i2 < unsignedByte2; i2++) {
                this.seriesNames.add(iTslvInputRecordArchive.readString());
            }
        }
        if (iTslvInputRecordArchive.readRecordSize() > 0) {
            this.minValue = iTslvInputRecordArchive.readDouble();
            this.maxValue = iTslvInputRecordArchive.readDouble();
        }
        // Closes the main record before the nested geoset, style and loader records are read.
        iTslvInputRecordArchive.endRecord();
        this.geoset = new Geoset();
        this.geoset.load(iTslvInputRecordArchive, reportDocument);
        if (hasStyle) {
            this.style = MapStyle.load(iTslvInputRecordArchive, reportDocument.getReportDefinition());
        }
        AnalysisObjectLoader key = AnalysisObjectLoader.load(iTslvInputRecordArchive, reportDocument);
        // The loader becomes the state and the instance is marked ready; the loader's report
        // object must be an AnalysisObject for the definition cast.
        setState(key);
        setReady(true);
        setDefinition(((AnalysisObject) key.getReportObject()).getDefinition());
        // Consumes the trailing record that save writes last.
        iTslvInputRecordArchive.readRecordInfoAt(71, 1793, 2);
        iTslvInputRecordArchive.endRecord();
    }

    @Override
    protected void save(ITslvOutputRecordArchive iTslvOutputRecordArchive, ReportDocument reportDocument) throws SaveLoadException {
        // Both name lists and the value bounds are always written, while loadFields reads each
        // block only when data remains in the record.
        iTslvOutputRecordArchive.writeRecordInfo(70, 1793, 4);
        iTslvOutputRecordArchive.writeDouble(this.zoom);
        iTslvOutputRecordArchive.writeTag(this.location.x);
        iTslvOutputRecordArchive.writeTag(this.location.y);
        // Captured once so the written flag and the later style write always agree.
        boolean zHasNext = hasStyle();
        iTslvOutputRecordArchive.writeBoolean(zHasNext);
        int size = this.categoryNames.size();
        iTslvOutputRecordArchive.writeInt(size);
        for (int i = 0; i < size; i++) {
            iTslvOutputRecordArchive.writeString((String) this.categoryNames.get(i));
        }
        int size2 = this.seriesNames.size();
        iTslvOutputRecordArchive.writeInt(size2);
        for (int i2 = 0; i2 < size2; i2++) {
            iTslvOutputRecordArchive.writeString((String) this.seriesNames.get(i2));
        }
        iTslvOutputRecordArchive.writeDouble(this.minValue);
        iTslvOutputRecordArchive.writeDouble(this.maxValue);
        iTslvOutputRecordArchive.endRecord();
        this.geoset.save(iTslvOutputRecordArchive, reportDocument);
        if (zHasNext) {
            this.style.writeFields(iTslvOutputRecordArchive, reportDocument.getReportDefinition());
        }
        // Writes the state that loadFields restores through AnalysisObjectLoader.load and
        // setState.
        getState().save(iTslvOutputRecordArchive, reportDocument);
        iTslvOutputRecordArchive.writeRecordInfo(71, 1793, 0);
        iTslvOutputRecordArchive.endRecord();
    }
}
