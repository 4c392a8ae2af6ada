/*
 * Pairs a ViewStateData, which holds one row layout per report, with a cached DataSource resolved
 * for the main report's layout through the report's DefaultReportDefinition. getDataSource and
 * fetchDataSource fill the cache on demand. The cache is dropped when the view data is replaced or
 * no longer matches the main layout; setViewData, setRecord and setRecordAttributes then resolve
 * it again at once. The resolving flag blocks re-entrant lookups. equals and hashCode use the
 * report, the view data and the resolved source, so calling them may trigger a lookup.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.IntPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.ReportDocument2;

import java.util.List;

import org.apache.log4j.Logger;

class ViewState2
{
    private static final Logger logger=Logger.getLogger("com.dranetor.reports.dataengine");
    /**
     * Cached lookup result; null means not yet resolved or invalidated.
     */
    DataSource dataSource=null;
    ViewStateData viewData=null;
    boolean resolving=false;// used to guard against recursion while resolving data sources.
    boolean ready=false;

    ViewState2(ViewStateData info) throws DataEngineException
    {
        CrystalAssert.assertTrue(info!=null);
        this.setViewData(info);
    }

    /**
     * The new state gets its own deep copy of the view data, so later record changes on one state
     * do not reach the other.
     */
    ViewState2(ViewState2 other) throws DataEngineException
    {
        ViewStateData otherInfo=other.getViewData();
        CrystalAssert.assertTrue(otherInfo!=null);
        this.setViewData(new ViewStateData(otherInfo));
    }

    static ViewState2 create(ReportDocument2 report) throws DataEngineException
    {
        ViewStateData newInfo=null;
        newInfo=ViewStateData.create(report);
        return new ViewState2(newInfo);
    }

    /**
     * The given data is copied, so the caller keeps newInfo and this state is unchanged.
     */
    ViewState2 withViewData(ViewStateData newInfo) throws DataEngineException
    {
        CrystalAssert.assertTrue(newInfo!=null);
        ViewStateData info=new ViewStateData(newInfo);
        return new ViewState2(info);
    }

    /**
     * Works on a copy of the given state's view data and leaves the original untouched. For
     * non-empty options, a data source for the current main layout supplies the GroupLayout at
     * those options; with empty options the layout's options become null. The updated layout then
     * selects a data source whose state replaces the main report's record.
     */
    static ViewState2 createWithOptions(ViewState2 state,IntPath newOptions) throws DataEngineException
    {
        CrystalAssert.assertTrue(state!=null);
        ReportDocument2 report=state.getReport();
        DefaultReportDefinition def=(DefaultReportDefinition)report.getSavedDataManager();
        ViewStateData newViewData=new ViewStateData(state.getViewData());
        RowLayout info=newViewData.findRecord(report);
        GroupLayout newDataSourceObject=null;
        if (newOptions.getLength()>0) {
            DataSource ds=def.findDataSource(info,true);
            newDataSourceObject=ds.getCellValue(newOptions);
        }
        info.setFormatValue(newOptions);
        info.setOptions(newDataSourceObject);
        DataSource ds=def.findDataSource(info,true);
        newViewData.addRecord(ds.getState());
        return new ViewState2(newViewData);
    }

    public boolean equals(Object object)
    {
        // Needs the exact same class, the same report and equal view data; the data sources must
        // be the same object. A lookup failure is logged and counts as unequal.
        if (object!=null && object.getClass().equals(this.getClass())) {
            ViewState2 other=(ViewState2)object;
            if (!this.getReport().equals(other.getReport())) {
                return false;
            }
            if (!this.getViewData().equals(other.getViewData())) {
                return false;
            }
            try {
                DataSource source1=this.getDataSource();
                DataSource source2=other.getDataSource();
                if (source1==source2) {
                    return true;
                } else {
                    return false;
                }
            } catch (DataEngineException e) {
                logger.error("Failed to compare two ViewState objects.  Assuming they are no equal.",e);
                return false;
            }
        }
        return false;
    }

    public int hashCode()
    {
        // Mixes the report and view data hashes, and the data source adds only whether it
        // resolved. Example: report hash 1 and view data hash 2 give 37, then 37+(37*17+2+37) =
        // 705; a resolved source makes it 705+705*17+37 = 12727.
        int result=37*this.getReport().hashCode();
        result=result+(result*17+this.getViewData().hashCode()+37);

        DataSource source=null;
        try {
            source=this.getDataSource();
        } catch (DataEngineException e) {
            logger.error("Failed to find a data source for the ViewState object.  Hashcode may be incorrect.",e);
        }
        if (source!=null) {
            result+=result*17+37;
        }
        return result;
    }

    void setReady(boolean value)
    {
        this.ready=value;
    }

    boolean isReady()
    {
        return this.ready;
    }

    boolean isNotReady()
    {
        return !this.isReady();
    }

    ReportDocument2 getReport()
    {
        ReportDocument2 result=null;
        if (this.viewData!=null) {
            result=this.viewData.getReport();
        }
        return result;
    }

    ViewStateData getViewData()
    {
        return this.viewData;
    }

    /**
     * @return true when the ViewState is not ready for fetching data...
     * since without a data source atached this is not possible.
     */
    boolean needsRefresh()
    {
        // True only when the main layout has no options, no record has sub-items, and a report is
        // present.
        if (!this.hasDataSource() && !this.hasAnyRecord() && this.getReport()!=null) {
            return true;
        }
        return false;
    }

    boolean hasDataSource()
    {
        boolean result=false;
        if (this.viewData!=null) {
            ReportDocument2 rdoc=this.getReport();
            RowLayout info=this.viewData.findRecord(rdoc);
            // Tests whether the main report's layout has options, not whether a source is cached.
            result=(info.getOptions()!=null);
        }
        return result;
    }

    boolean hasAnyRecord()
    {
        boolean result=false;
        if (this.viewData!=null) {
            result=this.viewData.hasAnyRecordFlag();
        }
        return result;
    }

    boolean isDataAvailable() throws DataEngineException
    {
        DataSource ds=this.getDataSource();
        // A resolved source counts only if it is an owner node.
        if (ds!=null && ds.isOwnerNode()) {
            return true;
        }
        return false;
    }

    void setViewData(ViewStateData info) throws DataEngineException
    {
        // Setting the same instance again keeps the cached data source.
        if (info==this.viewData) {
            return;
        }
        ReportDocument2 rdoc=this.getReport();
        if (this.viewData!=null) {
            this.setDataSource(null);
        }
        this.viewData=info;
        if (this.viewData!=null) {
            // Resolves eagerly so the cache fits the new data; getDataSource stores the result
            // itself.
            DataSource ds=this.getDataSource();
        }
    }

    void setDataSource(DataSource dataSource)
    {
        this.dataSource=dataSource;
    }

    DataSource getDataSource() throws DataEngineException
    {
        if (this.dataSource==null && this.viewData!=null) {
            // While a lookup is running, a nested call returns the current null instead of
            // recursing, and finally clears the flag even when the lookup throws. A null result
            // leaves the cache empty, so the next call tries again.
            if (!this.resolving) {
                this.resolving=true;
                try {
                    ReportDocument2 rdoc=this.viewData.getReport();
                    RowLayout info=this.viewData.findRecord(rdoc);
                    CrystalAssert.assertTrue(info!=null);
                    DefaultReportDefinition def=(DefaultReportDefinition)rdoc.getSavedDataManager();
                    DataSource ds=def.getDataSource(info);
                    if (ds!=null) {
                        this.setDataSource(ds);
                    }
                } finally {
                    this.resolving=false;
                }
            }
        }
        return this.dataSource;
    }

    /**
     * Ensures that a data source is associated with the view state and that is is 
     * the one specified by the view state info.
     * @return The <code>DataSource</code> object or null.
     */
    DataSource fetchDataSource() throws DataEngineException
    {
        if (this.viewData!=null && !this.resolving) {
            ReportDocument2 rdoc=this.viewData.getReport();
            RowLayout info=this.viewData.findRecord(rdoc);
            CrystalAssert.assertTrue(info!=null);
            if (this.dataSource==null) {
                this.resolving=true;
                try {
                    DefaultReportDefinition def=(DefaultReportDefinition)rdoc.getSavedDataManager();
                    // Unlike getDataSource, this resolves with findDataSource and true.
                    this.setDataSource(def.findDataSource(info,true));
                } finally {
                    this.resolving=false;
                }
            } else {
                // the cached data source no longer matches the record, so resolve it again
                if (!this.dataSource.getState().equals(info)) {
                    this.setDataSource(null);
                    // The recursive call finds the cache null and takes the first branch, so it
                    // recurses at most once.
                    return this.fetchDataSource();
                }
            }
        }
        return this.dataSource;
    }

    void refreshData()
    {
        if (this.viewData!=null) {
            this.viewData.synchronize();
        }
    }

    void setRecord(RowLayout data) throws DataEngineException
    {
        if (this.viewData!=null) {
            CrystalAssert.assertTrue(data!=null);
            this.viewData.addRecord(data);
            ReportDocument2 rdoc=this.viewData.getReport();
            // addRecord stores a copy, so the cached source is checked against the caller's
            // layout; only a record for the main report can invalidate it.
            if (data.getReportObject()==rdoc && this.dataSource!=null) {
                if (!this.dataSource.getState().equals(data)) {
                    this.setDataSource(null);
                }
            }
            DataSource ds=this.getDataSource();
        }
    }

    void setRecordAttributes(ReportDocument2 report,GroupLayout options) throws DataEngineException
    {
        if (this.viewData!=null) {
            RowLayout info=this.viewData.findRecord(report);
            // Changes the stored layout in place, because findRecord returns the held record
            // rather than a copy.
            info.setOptions(options);
            ReportDocument2 rdoc=this.viewData.getReport();
            if (rdoc==report && this.dataSource!=null) {
                if (!this.dataSource.getState().equals(info)) {
                    this.setDataSource(null);
                }
            }
            DataSource ds=this.getDataSource();
        }
    }

    /**
     * Notification that the data list has changed; no action is taken.
     */
    void onListChanged(List dataList)
    {
    }

    /**
     * Resets the associated data source.
     */
    void reset()
    {
        // The next getDataSource call looks the source up again.
        this.setDataSource(null);
    }
}
