/*
 * Declares the client-side view of one report document: getters for the controllers that edit its
 * database, data definition, report definition, rowsets, searches and custom functions, plus its
 * undo manager, options, locale and formula services. Callers get a controller here and make their
 * edits through it. The document-level methods cover options, database verification, formula
 * checking and the record selection formula.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.data.FieldMappingInfos;
import com.jalrolor.sdk.occa.report.data.IFormula;
import com.jalrolor.sdk.occa.report.data.VerifyDatabaseFeedbacks;
import com.jalrolor.sdk.occa.report.document.IReportOptions;
import com.jalrolor.sdk.occa.report.formulaservice.FormulaErrors;
import com.jalrolor.sdk.occa.report.formulaservice.FormulaLanguageService;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.undomanager.IUndoManager;

import java.util.Locale;

public interface IReportClientDocument
{
    DatabaseController getDatabaseController() throws ReportSDKException;
    DataDefController getDataDefController() throws ReportSDKException;
    ReportDefController getReportDefController() throws ReportSDKException;
    RowsetController getRowsetController() throws ReportSDKException;
    SearchController getSearchController() throws ReportSDKException;
    CustomFunctionController getCustomFunctionController() throws ReportSDKException;
    IUndoManager getUndoManager();
    IReportOptions getReportOptions();
    void modifyReportOptions(IReportOptions options) throws ReportSDKException;
    void verifyDatabase() throws ReportSDKException;
    /**
     * Unlike the no-argument form, this overload takes field mappings and a stopIfError flag and
     * returns the verification feedback.
     */
    VerifyDatabaseFeedbacks verifyDatabase(FieldMappingInfos maps, boolean stopIfError) throws ReportSDKException;
    Locale getLocale() throws ReportSDKException;
    FormulaErrors checkFormula(IFormula input) throws ReportSDKException;
    /**
     * The checkFormula overloads differ only in how much of the syntax is named: none, a syntax
     * name, or a name plus a version.
     */
    FormulaErrors checkFormula(IFormula input, String syntaxName) throws ReportSDKException;
    FormulaErrors checkFormula(IFormula input, String syntaxName, String syntaxVersion) throws ReportSDKException;
    FormulaLanguageService getFormulaLanguageService();
    String getRecordSelectionFormula() throws ReportSDKException;
    void setRecordSelectionFormula(String s) throws ReportSDKException;
}
