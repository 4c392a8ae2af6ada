/*
 * Answers every controller request of the EROM interface by delegating to one wrapped client
 * document. Top-level controllers come straight from the document; the others are reached through
 * its data-definition controller or its report-definition controller. Nothing is cached: each call
 * goes back to the document, so callers see whatever controllers it returns at that moment. The
 * document itself is handed out as the report document controller.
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

class ReportControllerFacade
extends AbstractControllerInterface
implements IEROMControllerInterface {
    /**
     * Set once by the constructor; a null document makes every getter fail with a
     * NullPointerException on first use.
     */
    private IReportClientDocument document = null;

    ReportControllerFacade(IReportClientDocument document) {
        this.document = document;
    }

    @Override
    public Locale getLocale() {
        // The locale is the document's, not one held by this facade.
        return this.document.getLocale();
    }

    @Override
    public ICustomFunctionController getCustomFunctionController() throws ReportSDKException {
        return this.document.getCustomFunctionController();
    }

    @Override
    public IDataDefController getDataDefController() throws ReportSDKException {
        return this.document.getDataDefController();
    }

    @Override
    public IDatabaseController getDatabaseController() throws ReportSDKException {
        return this.document.getDatabaseController();
    }

    /**
     * Formula, group, filter, parameter, result, running-total, sort, summary and alert
     * controllers all hang off the data-definition controller.
     */
    @Override
    public IFormulaFieldController getFormulaFieldController() throws ReportSDKException {
        return this.document.getDataDefController().getFormulaFieldController();
    }

    @Override
    public IGroupController getGroupController() throws ReportSDKException {
        return this.document.getDataDefController().getGroupController();
    }

    @Override
    public IFilterController getGroupFilterController() throws ReportSDKException {
        // Group and record filters share the IFilterController type but come from two separate
        // getters on the data-definition controller.
        return this.document.getDataDefController().getGroupFilterController();
    }

    @Override
    public IParameterFieldController getParameterFieldController() throws ReportSDKException {
        return this.document.getDataDefController().getParameterFieldController();
    }

    @Override
    public IFilterController getRecordFilterController() throws ReportSDKException {
        return this.document.getDataDefController().getRecordFilterController();
    }

    @Override
    public IReportDefController getReportDefController() throws ReportSDKException {
        return this.document.getReportDefController();
    }

    @Override
    public IResultFieldController getResultFieldController() throws ReportSDKException {
        return this.document.getDataDefController().getResultFieldController();
    }

    @Override
    public IRunningTotalFieldController getRunningTotalFieldController() throws ReportSDKException {
        return this.document.getDataDefController().getRunningTotalFieldController();
    }

    @Override
    public IGroupSortController getGroupSortController() throws ReportSDKException {
        return this.document.getDataDefController().getGroupSortController();
    }

    @Override
    public IRecordSortController getRecordSortController() throws ReportSDKException {
        return this.document.getDataDefController().getRecordSortController();
    }

    @Override
    public ISummaryFieldController getSummaryFieldController() throws ReportSDKException {
        return this.document.getDataDefController().getSummaryFieldController();
    }

    /**
     * Area, section and report-object controllers hang off the report-definition controller.
     */
    @Override
    public IReportAreaController getReportAreaController() throws ReportSDKException {
        return this.document.getReportDefController().getReportAreaController();
    }

    @Override
    public IReportObjectController getReportObjectController() throws ReportSDKException {
        return this.document.getReportDefController().getReportObjectController();
    }

    @Override
    public IReportSectionController getReportSectionController() throws ReportSDKException {
        return this.document.getReportDefController().getReportSectionController();
    }

    @Override
    public ICrossTabObjectController getCrossTabObjectController() throws ReportSDKException {
        // Cross-tab and chart controllers sit two levels down, under the report-object controller.
        return this.document.getReportDefController().getReportObjectController().getCrossTabObjectController();
    }

    @Override
    public IReportDocumentController getReportDocumentController() throws ReportSDKException {
        // Returns the wrapped document itself.
        return this.document;
    }

    @Override
    public IAlertController getAlertController() throws ReportSDKException {
        return this.document.getDataDefController().getAlertController();
    }

    @Override
    public IRepositoryService getRepositoryService() {
        // Unlike the other getters, this one declares no ReportSDKException.
        return this.document.getRepositoryService();
    }

    @Override
    public IChartObjectController getChartObjectController() throws ReportSDKException {
        return this.document.getReportDefController().getReportObjectController().getChartObjectController();
    }
}
