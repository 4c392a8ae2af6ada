package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.IFormula;
import com.dranetor.sdk.occa.report.document.IReportOptions;
import com.dranetor.sdk.occa.report.document.IReportStatistics;
import com.dranetor.sdk.occa.report.formulaservice.FormulaErrors;
import com.dranetor.sdk.occa.report.formulaservice.FormulaLanguageService;
import com.dranetor.sdk.occa.report.lib.IReportDocumentController;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.undomanager.IUndoManager;

import java.util.Locale;

/**
 * IReportClientDocument interface class. Provides general functionality
 * required by main report clientDocument and subreport clientDocuments.
 */
public interface IReportClientDocument extends IReportDocumentController
{
    /**
     * { OCX } { SpecialInfo: IDatabaseController DatabaseController}
     * @return The DatabaseController of the report.
     * @exception ReportSDKException
     */
    public DatabaseController getDatabaseController() throws ReportSDKException;

    /**
     * Get the DataDefController for a ClientDocument
     * @return The DataDefController of the report.
     */
    public DataDefController getDataDefController() throws ReportSDKException;

    /**
     * { OCX } { SpecialInfo: IReportDefController ReportDefController}
     * @return The ReportDefController of the report.
     * @exception ReportSDKException
     */
    public ReportDefController getReportDefController() throws ReportSDKException;

    /**
     * { OCX } { SpecialInfo: IRowsetController RowsetController}
     * @return The RowsetController of the report.
     * @exception ReportSDKException
     */
    public RowsetController getRowsetController() throws ReportSDKException;

    /**
     * { OCX } { SpecialInfo: ISearchController SearchController}
     * @return The SearchController of the report.
     * @exception ReportSDKException
     */
    public SearchController getSearchController() throws ReportSDKException;

    /**
     * { OCX } { SpecialInfo: ICustomFunctionController CustomFunctionController}
     * @return Custom Function Controller
     */
    public CustomFunctionController getCustomFunctionController() throws ReportSDKException;

    /**
     * { OCX } { SpecialInfo: IUndoManager UndoManager}
     * @return Undo Manager
     */
    public IUndoManager getUndoManager();

    /**
     * This call returns the ReportOptions for the specified report.
     * @return IReportOptions representing your ReportOptions
     */
    public IReportOptions getReportOptions();

    /**
     * This call sets the ReportOptions for the ReportDocument.
     * @param reportOptions Options to set.
     * @exception ReportSDKException
     */
    @Override
    public void modifyReportOptions(IReportOptions reportOptions) throws ReportSDKException;

    /**
     * { OCX } { SpecialInfo: IVerifyDatabase VerifyDatabase()}
     * { VBHelpText:
     * Checks whether the report currently has access to the tables in the
     * report document. }
     * @exception ReportSDKException Thrown if the report has database problems.
     */
    public void verifyDatabase() throws ReportSDKException;

    /**
     * { OCX } { SpecialInfo: ICheckDatabaseAndUpdate CheckDatabaseAndUpdate()}
     * @exception ReportSDKException
     */
    public void checkDatabaseAndUpdate() throws ReportSDKException;

    /**
     * This method returns the default Locale for formulas in this ReportDocument.
     * @return the current Locale
     */
    public Locale getLocale();

    /**
     * Checks the syntax of a formula from the document.
     * @param pFormula The formula
     * @return The object containing the information of error
     * @throws ReportSDKException 
     */
    public FormulaErrors checkFormula(com.dranetor.sdk.occa.report.data.IFormula pFormula) 
           throws ReportSDKException;
    
    /**
     * Checks the syntax of a formula from the document.
     * @param pFormula The formula
     */
    public FormulaErrors checkFormula(IFormula pFormula, String sectionName)
            throws ReportSDKException;

    /**
     * Checks the syntax of a formula from the document.
     * @param pFormula The formula
     * @return The object containing the information of error
     * @throws ReportSDKException 
     */
    public FormulaErrors checkFormula(IFormula pFormula, String detailLevel, String sectionName)
            throws ReportSDKException;

    /**
     * Return the FormulaLanguageService object.
     * @return the FormulaLanguageService object.
     */
    public FormulaLanguageService getFormulaLanguageService();

    /**
     * { OCX } { SpecialInfo: String RecordSelectionFormula}
     *
     * { VBHelpText:
     * Returns the record selection formula in the report. }
     * @exception ReportSDKException Thrown when the method failed
     */
    public String getRecordSelectionFormula() throws ReportSDKException;

    /**
     * { VBHelpText:
     * Changes the record selection formula of a report. }
     * @param nRecordSelectionFormula record selection formula string
     * @exception ReportSDKException
     */
    public void setRecordSelectionFormula(String nRecordSelectionFormula)
            throws ReportSDKException;

    /**
     * The call returns a statistics object about the report document.
     * @return IReportStatistics object containing the statistics.
     * @exception ReportSDKException
     */
    public IReportStatistics getReportStatistics() throws ReportSDKException;

    /**
     * This method is used to return the reference of main report.
     * @return main report clientDocument
     */
    public ReportClientDocument getMainReport();

    /**
     * This method gets the RepositoryService.
     * @return RepositoryService
     */
    public RepositoryService getRepositoryService();
}
