package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.reportdefinition.ReportDocument;

/**
 * The instance of a visualization object made for one data position; it is saved with the
 * report's instance data.
 */
public interface IVisualizationInstance
{
    void save(ITslvOutputRecordArchive archive, ReportDocument document) throws SaveLoadException;
}
