/*
 * Adapter that answers each controller lookup by asking the wrapped report client document.
 * Top-level controllers come straight from the document. Field, filter, group, sort, parameter and
 * alert controllers are fetched through its data definition controller, while area, object,
 * section, crosstab and chart controllers are fetched through its report definition controller.
 * The document reference is the only state it keeps, so every call does a fresh lookup and
 * reflects whatever the document holds at that moment.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.lib.AbstractControllerInterface;
import com.dranetor.sdk.occa.report.lib.IAlertController;
import com.dranetor.sdk.occa.report.lib.IChartObjectController;
import com.dranetor.sdk.occa.report.lib.ICrossTabObjectController;
import com.dranetor.sdk.occa.report.lib.ICustomFunctionController;
import com.dranetor.sdk.occa.report.lib.IDataDefController;
import com.dranetor.sdk.occa.report.lib.IDatabaseController;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.IFilterController;
import com.dranetor.sdk.occa.report.lib.IFormulaFieldController;
import com.dranetor.sdk.occa.report.lib.IGroupController;
import com.dranetor.sdk.occa.report.lib.IGroupSortController;
import com.dranetor.sdk.occa.report.lib.IParameterFieldController;
import com.dranetor.sdk.occa.report.lib.IRecordSortController;
import com.dranetor.sdk.occa.report.lib.IReportAreaController;
import com.dranetor.sdk.occa.report.lib.IReportDefController;
import com.dranetor.sdk.occa.report.lib.IReportDocumentController;
import com.dranetor.sdk.occa.report.lib.IReportObjectController;
import com.dranetor.sdk.occa.report.lib.IReportSectionController;
import com.dranetor.sdk.occa.report.lib.IRepositoryService;
import com.dranetor.sdk.occa.report.lib.IResultFieldController;
import com.dranetor.sdk.occa.report.lib.IRunningTotalFieldController;
import com.dranetor.sdk.occa.report.lib.ISummaryFieldController;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.util.Locale;

/**
 * Controller interface that hands every controller lookup on to the report client document.
 */

class ControllerListener
    extends AbstractControllerInterface
    implements IEROMControllerInterface
{

    /**
     * Assigned only in the constructor and never replaced. Every getter dereferences it, so
     * constructing with a null document makes each lookup fail with NullPointerException.
     */
    private IReportClientDocument reportDocument ;

    ControllerListener( IReportClientDocument reportDocument )
    {
        this.reportDocument = reportDocument ;
    }

    /**
     * The locale and repository service lookups declare no ReportSDKException, unlike the
     * controller getters.
     */
    public Locale getLocale()
    {
        return this.reportDocument.getLocale() ;
    }

    public ICustomFunctionController getCustomFunctionController() throws ReportSDKException
    {
        return this.reportDocument.getCustomFunctionController() ;
    }

    /**
     * The data definition and database controllers come directly from the document, and neither is
     * cached here.
     */
    public IDataDefController getDataDefController()
        throws ReportSDKException
    {
        return this.reportDocument.getDataDefController() ;
    }

    public IDatabaseController getDatabaseController()
        throws ReportSDKException
    {
        return this.reportDocument.getDatabaseController() ;
    }
    /**
     * Goes through the data definition controller. The group, filter, parameter, result field,
     * running total, sort, summary and alert getters follow the same two-step path, so an
     * exception from getDataDefController surfaces from any of them.
     */
    public IFormulaFieldController getFormulaFieldController() throws ReportSDKException
    {
        return this.reportDocument.getDataDefController().getFormulaFieldController();
    }

    public IGroupController getGroupController()
        throws ReportSDKException
    {
        return this.reportDocument.getDataDefController().getGroupController() ;
    }

    /**
     * Group and record filters are two separate controllers, and both are obtained from the data
     * definition controller.
     */
    public IFilterController getGroupFilterController() throws ReportSDKException
    {
        return this.reportDocument.getDataDefController().getGroupFilterController();
    }

    public IParameterFieldController getParameterFieldController() throws ReportSDKException
    {
        return this.reportDocument.getDataDefController().getParameterFieldController();
    }

    public IFilterController getRecordFilterController() throws ReportSDKException
    {
        return this.reportDocument.getDataDefController().getRecordFilterController();
    }

    public IReportDefController getReportDefController()
        throws ReportSDKException
    {
        return this.reportDocument.getReportDefController() ;
    }
    public IResultFieldController getResultFieldController() throws ReportSDKException
    {
      return this.reportDocument.getDataDefController().getResultFieldController();
    }

    public IRunningTotalFieldController getRunningTotalFieldController() throws ReportSDKException
    {
        return this.reportDocument.getDataDefController().getRunningTotalFieldController() ;
    }

    public IGroupSortController getGroupSortController()
        throws ReportSDKException
    {
        return this.reportDocument.getDataDefController().getGroupSortController() ;
    }

    public IRecordSortController getRecordSortController()
        throws ReportSDKException
    {
        return this.reportDocument.getDataDefController().getRecordSortController() ;
    }

    public ISummaryFieldController getSummaryFieldController() throws ReportSDKException
    {
      return this.reportDocument.getDataDefController().getSummaryFieldController();
    }

    /**
     * Area, object and section controllers are reached one level down, through the report
     * definition controller.
     */
    public IReportAreaController getReportAreaController() throws ReportSDKException
    {
        return this.reportDocument.getReportDefController().getReportAreaController() ;
    }
    public IReportObjectController getReportObjectController()
        throws ReportSDKException
    {
        return this.reportDocument.getReportDefController().getReportObjectController() ;
    }
    public IReportSectionController getReportSectionController() throws ReportSDKException
    {
        return this.reportDocument.getReportDefController().getReportSectionController() ;
    }

    /**
     * Crosstab and chart controllers sit two levels down, under the report object controller, so
     * both the report definition lookup and the report object lookup must succeed first.
     */
    public ICrossTabObjectController getCrossTabObjectController() throws ReportSDKException
    {
        return this.reportDocument.getReportDefController().getReportObjectController().getCrossTabObjectController() ;
    }
    
    /**
     * Returns the wrapped document itself rather than a sub-controller, so the document also
     * serves as the report document controller.
     */
    public IReportDocumentController getReportDocumentController() throws ReportSDKException
    {
        return this.reportDocument ;
    }

    public IAlertController getAlertController() throws ReportSDKException {
        return this.reportDocument.getDataDefController().getAlertController() ;
    }
    
    /**
     * Passed straight through, so whatever the document returns, including null, reaches the
     * caller unchanged.
     */
    public IRepositoryService getRepositoryService()
    {
        return this.reportDocument.getRepositoryService();
    }
    
    public IChartObjectController getChartObjectController() throws ReportSDKException
    {
        return this.reportDocument.getReportDefController().getReportObjectController().getChartObjectController() ;
    }

}
