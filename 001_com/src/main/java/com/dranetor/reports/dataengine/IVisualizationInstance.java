package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.VisualizationDataMapper;
import com.torvevia.visualization.GraphicInstance;

import java.awt.Rectangle;
import java.util.Map;

/**
 * The instance of a visualization object made for one data position; it is saved with the
 * report's instance data.
 */
public interface IVisualizationInstance
{
    void save(ITslvOutputRecordArchive archive, ReportDocument document) throws SaveLoadException;

    /** The graphic of this instance, or null when none is set. */
    GraphicInstance getGraphicInstance();

    /** The properties of this instance, by name. */
    Map<String, String> getProperties();

    /** The data mapper used by this instance. */
    VisualizationDataMapper getDataMapper();

    /** The bounds of this instance, or null when bounds are not enabled. */
    Rectangle getBounds();
}
