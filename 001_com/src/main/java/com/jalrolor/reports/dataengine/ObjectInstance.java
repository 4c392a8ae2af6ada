/*
 * Base for analysis-object instances loaded from an archive: it holds the AnalysisObjectLoader
 * state, a cached definition, a ready flag and a cached record count. load reads a record type and
 * hands off to the map loader for type 70 or the chart loader for type 76, and throws for any
 * other type. The list, data-source and report-object accessors and computeRecordCount read
 * through state, so state must be set before they are used.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.AnalysisObjectDefinition;
import com.jalrolor.reports.reportdefinition.IDataSource;
import com.jalrolor.reports.reportdefinition.IObjectInstance;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.ReportObject;

import java.util.ArrayList;

abstract class ObjectInstance
    implements IObjectInstance
{

    ObjectInstance()
    {
    }

    AnalysisObjectLoader getState()
    {
        return state;
    }

    void setState(AnalysisObjectLoader objectinstancestate)
    {
        state = objectinstancestate;
    }

    /**
     * Falls back to the state's report object, which must be an AnalysisObject, and caches the
     * result so later calls skip the lookup.
     */
    AnalysisObjectDefinition getDefinition()
    {
        if(definition != null)
        {
            return definition;
        } else
        {
            AnalysisObjectDefinition analysisobjectdefinition = ((AnalysisObject)getState().getReportObject()).getDefinition();
            setDefinition(analysisobjectdefinition);
            return analysisobjectdefinition;
        }
    }

    void setDefinition(AnalysisObjectDefinition analysisobjectdefinition)
    {
        definition = analysisobjectdefinition;
    }

    int getOffset()
    {
        return 0;
    }

    void clearCache()
    {
    }

    abstract boolean hasStyle();

    void setReady(boolean flag)
    {
        ready = flag;
    }

    boolean isReady()
    {
        return ready;
    }

    /**
     * Assumes the state's data source is an AbstractDataSource.
     */
    int computeRecordCount()
    {
        AbstractDataSource reportcontext = (AbstractDataSource)state.getDataSource();
        return reportcontext.getRecordCount();
    }

    /**
     * Returns the value cached by updateRecordCount, which is 0 until that is first called.
     */
    int getRecordCount()
    {
        return recordCount;
    }

    void updateRecordCount()
    {
        recordCount = computeRecordCount();
    }

    static ObjectInstance load(ITslvInputRecordArchive itslvinputrecordarchive, ReportDocument reportdocument)
        throws SaveLoadException
    {
        // Only the record type is read here; the subclass loader reads the rest of the record.
        switch(itslvinputrecordarchive.readRecordType(new RecordInfo()).typeId)
        {
        case 70: // 'F'
            return MapInstance.loadMap(itslvinputrecordarchive, reportdocument);

        case 76: // 'L'
            return ChartInstance.loadChart(itslvinputrecordarchive, reportdocument);
        }
        throw new SaveLoadException(DataEngineResources.getFactory(), "InvalidInstanceType");
    }

    /**
     * Subclasses that are saved override this; the base version only asserts.
     */
    protected void save(ITslvOutputRecordArchive itslvoutputrecordarchive, ReportDocument reportdocument)
        throws SaveLoadException
    {
        CrystalAssert.check(false);
    }

    /**
     * The three lists are the state's group fields, fields and extras, in that order.
     */
    public ArrayList getFirstList()
    {
        return state.getGroupFields();
    }

    public IDataSource getDataSource()
    {
        return state.getDataSource();
    }

    public ArrayList getSecondList()
    {
        return state.getFields();
    }

    public ArrayList getThirdList()
    {
        return state.getExtras();
    }

    public ReportObject getReportObject()
    {
        return state.getReportObject();
    }

    private AnalysisObjectLoader state;
    private AnalysisObjectDefinition definition;
    private boolean ready;
    private int recordCount;
}
