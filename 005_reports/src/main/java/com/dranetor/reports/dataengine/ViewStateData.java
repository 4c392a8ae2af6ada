/*
 * Holds the view's row layouts for one report in a list keyed by report document, one RowLayout
 * per report, together with a flag and a numeric instance id. synchronize fits the list to the
 * report's current subreports and passes each layout's sub-items to that report's parameter data.
 * isValid checks that exactly those records exist. The copy constructor, copyFrom and addRecord
 * store copies, so callers keep their own layouts. write and readFrom share one fixed field order.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.collections.KeyedList;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument2;
import com.dranetor.reports.reportdefinition.SerializationLevel;

import java.util.ArrayList;
import java.util.Iterator;

class ViewStateData
{
    private ReportDocument2 report=null;
    private KeyedList records=new KeyedList();
    /**
     * Drawn from the shared counter at construction, so even a copy gets a new id; equals ignores
     * it.
     */
    private int instanceId=0;
    /**
     * Next id to hand out. It changes only under the class lock and is moved past any id that
     * readFrom loads.
     */
    static int nextInstanceId=0;
    private boolean flagged=false;

    private ViewStateData()
    {
        // Reading and incrementing under one lock gives concurrent constructions distinct ids.
        synchronized (this.getClass()) {
            this.instanceId=ViewStateData.nextInstanceId++;
        }
    }

    private ViewStateData(ReportDocument2 rdoc)
    {
        this();
        this.report=rdoc;
    }

    /**
     * Creates a "deep" copy of the object.
     */
    public ViewStateData(ViewStateData state)
    {
        this(state.report);
        this.flagged=state.flagged;
        for (Iterator iterator=state.records.iterator();iterator.hasNext();) {
            RowLayout info=(RowLayout)iterator.next();

            // add a deep copy of the RowLayout object
            RowLayout newInfo=new RowLayout(info);
            this.records.add(newInfo);
        }
    }

    public static ViewStateData create(ReportDocument2 report)
    {
        ViewStateData viewState=new ViewStateData(report);
        // A new instance has no records; synchronize adds a default layout for the report and for
        // each subreport.
        viewState.synchronize();
        return viewState;
    }

    public boolean equals(Object object)
    {
        if (object==null) {
            return false;
        }
        if (!(object instanceof ViewStateData)) {
            return false;
        }
        ViewStateData other=(ViewStateData)object;

        // compare "easy" properties
        if (this.flagged!=other.flagged) {
            return false;
        }
        if (this.report!=other.report) {
            return false;
        }
        int count=this.records.size();
        if (count!=other.records.size()) {
            return false;
        }

        // iterate over "complex" properties and compare values
        for (int index=0;index<count;index++) {
            RowLayout info1=(RowLayout)this.records.get(index);
            // Records are matched by report key rather than position, so the same records in a
            // different order still compare equal.
            RowLayout info2=other.findRecord(info1.getReportObject());
            if (info2==null) {
                return false;
            }
            if (!info1.equals(info2)) {
                return false;
            }
        }
        return true;
    }

    public int hashCode()
    {
        int result=17;
        result=37*result+this.report.hashCode();
        result=37*result+this.records.hashCode();
        // flagged adds 1 when false and 0 when true.
        result=37*result+(!this.flagged?1:0);
        return result;
    }

    void copyFrom(ViewStateData viewData)
    {
        // Records already present are kept, and the copies are appended after them.
        this.report=viewData.report;
        this.flagged=viewData.flagged;
        for (Iterator iterator=viewData.records.iterator();iterator.hasNext();) {
            RowLayout info=(RowLayout)iterator.next();

            // add a deep copy of the RowLayout object
            RowLayout newInfo=new RowLayout(info);
            this.records.add(newInfo);
        }
    }

    ReportDocument2 getReport()
    {
        return this.report;
    }

    RowLayout findRecord(ReportDocument2 report)
    {
        return(RowLayout)this.records.findByKey(report);
    }

    int getRecordCount()
    {
        return this.records.size();
    }

    RowLayout getRecord(int index)
    {
        return(RowLayout)this.records.get(index);
    }

    /**
     * At most one record per report: any record with the same report key is removed before the
     * copy is added.
     */
    void addRecord(RowLayout data)
    {
        // add a deep copy of the object
        RowLayout newData=new RowLayout(data);

        // override or add the RowLayout to the list
        this.removeRecord(data.getReportObject());
        this.records.add(newData);
    }

    void removeRecord(ReportDocument2 report)
    {
        RowLayout info=(RowLayout)this.records.findByKey(report);
        if (info!=null) {
            this.records.remove(info);
        }
    }

    /**
     * Check if the entire view state object is valid.  It is valid if it references
     * the container report and all the children subreports.
     *
     * @return True if the view state object is valid, false otherwise.
     */
    boolean isValid()
    {
        // check that we have exactly matching records
        int subreportCount=this.report.getSubreportCount();
        // Example: a report with two subreports needs exactly three records.
        if (this.getRecordCount()!=subreportCount+1) {
            return false;
        }

        // check the container report's record
        RowLayout info=this.findRecord(this.report);
        if (info==null) {
            return false;
        }
        boolean summaryPages=this.report.hasSummaryPages();
        if (!info.isValid(summaryPages)) {
            return false;
        }

        // check each expected subreport record
        for (int index=0;index<subreportCount;index++) {
            ReportDocument2 subreport=this.report.getSubreport(index);
            info=this.findRecord(subreport);
            if (info==null) {
                return false;
            }

            // check the subreport's record
            if (!info.isValid(summaryPages)) {
                return false;
            }
        }
        return true;
    }

    void synchronize()
    {
        // remove records for invalid areas
        for (int index=this.records.size()-1;index>=0;index--) {
            RowLayout info=(RowLayout)this.records.get(index);
            ReportDocument2 rdoc=info.getReportObject();
            // The main report's record is always kept, and any other survives only if its report
            // is a current subreport. The loop runs backwards so that removing by index does not
            // skip entries still to visit.
            if (rdoc!=this.report) {
                boolean found=false;
                int subreportCount=this.report.getSubreportCount();
                for (int subIndex=0;subIndex<subreportCount;subIndex++) {
                    ReportDocument2 subreport=this.report.getSubreport(subIndex);
                    if (rdoc==subreport) {
                        found=true;
                        break;
                    }
                }
                if (!found) {
                    this.records.remove(index);
                }
            }
        }

        // add a default RowLayout for the container report if it doesn't exist
        if (this.findRecord(this.report)==null) {
            RowLayout info=new RowLayout(this.report,null);
            this.records.add(info);
        }

        // add default RowLayout for each subreport if they don't exist
        int subreportCount=this.report.getSubreportCount();
        for (int index=0;index<subreportCount;index++) {
            ReportDocument2 subreport=this.report.getSubreport(index);
            if (this.findRecord(subreport)==null) {
                RowLayout info=new RowLayout(subreport,null);
                this.records.add(info);
            }
        }

        // refresh each report's RowLayout items
        boolean summaryPages=this.report.hasSummaryPages();
        ArrayList subItems=new ArrayList();
        int size=this.records.size();
        // Each layout refreshes into the shared subItems list, which goes to that layout's
        // report's parameter data and is cleared before the next record.
        for (int index=0;index<size;index++) {
            RowLayout info=(RowLayout)this.records.get(index);
            info.refreshItems(summaryPages,subItems,null);
            ((ParameterValues)info.getReportObject().getSavedDataManager().getParameterData()).setPending(subItems);
            subItems.clear();
        }
    }

    int getInstanceId()
    {
        return this.instanceId;
    }

    boolean isFlagged()
    {
        return this.flagged;
    }

    void setFlagged(boolean value)
    {
        this.flagged=value;
    }

    /**
     * Determine whether or not any one of the records has sub-items.
     * This includes subreport records as well.
     */
    boolean hasAnyRecordFlag()
    {
        // Needs at least one record; after create or synchronize the main report's record is
        // present.
        CrystalAssert.assertTrue(!this.records.isEmpty());
        for (Iterator iterator=this.records.iterator();iterator.hasNext();) {
            RowLayout info=(RowLayout)iterator.next();
            if (info.hasSubItems()) {
                return true;
            }
        }
        return false;
    }

    void markAllChanged()
    {
        CrystalAssert.assertTrue(this.hasAnyRecordFlag());
        // Only reports with summary pages mark the main record, through setFlagZ.
        if (this.report.hasSummaryPages()) {
            RowLayout info=this.findRecord(this.report);
            info.setFlagZ(true);
        }
    }

    void write(ITslvOutputRecordArchive listener,ReportDefinition reportDef) throws ReportException,ReadException
    {
        // Writes a header with the id, whether the data belongs to the main report, otherwise the
        // subreport number, the record count and the flag. Each record follows, then an empty
        // closing record, and readFrom expects exactly this order.
        listener.startRecord(59,SerializationLevel.CURRENT_ALIAS.getLevel(),1);
        listener.storeInt32(this.instanceId);
        ReportDocument2 main=reportDef.getLinks();
        boolean mainFlag=(this.report==main);
        listener.storeBoolean(mainFlag);
        if (!mainFlag) {
            listener.storeInt16s(this.report.getSubreportNumber());
        }
        listener.storeInt32(this.records.size());
        listener.storeBoolean(this.flagged);
        listener.endRecord();
        for (Iterator iterator=this.records.iterator();iterator.hasNext();) {
            RowLayout info=(RowLayout)iterator.next();
            info.writeTo(listener,reportDef);
        }
        listener.startRecord(60,SerializationLevel.CURRENT_ALIAS.getLevel(),0);
        listener.endRecord();
    }

    public static ViewStateData read(ITslvInputRecordArchive stream,ReportDefinition reportDef) throws ReportException,ReadException
    {
        // The private constructor still takes an id from the counter; readFrom then replaces it
        // with the stored one.
        ViewStateData viewState=new ViewStateData();
        viewState.readFrom(stream,reportDef);
        return viewState;
    }

    private void readFrom(ITslvInputRecordArchive stream,ReportDefinition reportDef) throws ReportException,ReadException
    {
        stream.loadRecord(59,SerializationLevel.CURRENT_ALIAS.getLevel(),59);
        this.instanceId=stream.loadInt32();
        synchronized (this.getClass()) {
            // Keeps later instances from reusing a loaded id: loading id 7 while the counter is 3
            // moves it to 8.
            if (ViewStateData.nextInstanceId<this.instanceId+1) {
                ViewStateData.nextInstanceId=this.instanceId+1;
            }
        }
        boolean mainFlag=stream.loadBoolean();
        ReportDocument2 main=reportDef.getLinks();
        if (mainFlag) {
            this.report=main;
        } else {
            int id=stream.loadInt16s();
            // The subreport is found by its stored number and must exist.
            this.report=main.getSubreportByNumber(id);
            CrystalAssert.assertTrue(this.report!=null);
        }
        int numReports=stream.loadInt32();
        // The flag is optional: a header that ends after the count leaves flagged false.
        if (stream.getNBytesLeftInRecord()>0) {
            this.flagged=stream.loadBoolean();
        }
        stream.skipRestOfRecord();
        for (int index=0;index<numReports;index++) {
            RowLayout info=RowLayout.readFrom(stream,reportDef);
            this.records.add(info);
        }
        // Loaded data with any sub-items is marked changed, which sets the main record's flag for
        // reports with summary pages.
        if (this.hasAnyRecordFlag()) {
            this.markAllChanged();
        }
        stream.loadRecord(60,SerializationLevel.CURRENT_ALIAS.getLevel(),60);
        stream.skipRestOfRecord();
    }
}
