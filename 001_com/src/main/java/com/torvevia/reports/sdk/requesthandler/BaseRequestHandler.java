package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.reports.sdk.JRCAdapterResources;
import com.torvevia.reports.sdk.JRCAdapterSDKException;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.Document;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.reportdefinition.FormatFormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaDescription;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.definition.IConditionFormula;

import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Base Request handler.
 * Provides initialization and base class services
 */
abstract class BaseRequestHandler
{
    /**
     * Constructor. Sets up report document
     * @param mainDocument base document
     */
    BaseRequestHandler(ReportDocument mainDocument)
    {
        // A null document is refused with a GeneralException; a document whose getParent() is
        // non-null is refused with IllegalArgumentException.
        if (mainDocument == null)
        {
            throw new GeneralException("JRC00001884", "",
                                       JRCAdapterResources.getFactory(),
                                       "NullReportDocument");
        }
        else if (mainDocument.getParent() != null)
        {
            throw new IllegalArgumentException("Request handler should not " +
                                               "be instatiated using a subreport document");
        }
        this.mainDocument = mainDocument;
        // Work targets the main document until selectSubreport picks another.
        this.currentDocument = mainDocument;
        this.locale = mainDocument.getLocale();
    }
    /**
     * Finds reportDocument for the subreport by name
     * @param name reportDocument name
     * @return ReportDocument for the subreport
     */
    protected ReportDocument findSubreport(String name)
    {
        // Names match case-insensitively and the first match wins. Returns null when nothing
        // matches; a null name throws NullPointerException.
        ReportDocument subdoc = null;
        for (Document document : this.mainDocument.getSubDocuments())
        {
            ReportDocument doc = (ReportDocument) document;
            if (name.equalsIgnoreCase(doc.getReportName()))
            {
                subdoc = doc;
                break;
            }
        }
        return subdoc;
    }
    // --------------------------------------------------------------------------------------------
    /**
     * Selects the subreport as the current document.
     * A null or empty name selects the main document.
     * @see #findSubreport(String)
     * @param subreportName name for the subreport.
     * @throws JRCAdapterSDKException if subreport with given name is not found
     */
    public void selectSubreport(String subreportName)
    {
        // Reset first, so every call starts from the main document and an empty name returns to
        // it.
        this.currentDocument = mainDocument;
        if (subreportName != null && subreportName.length() > 0)
            {
                ReportDocument subdoc = findSubreport(subreportName);
                if (subdoc == null)
                {
                    String[] params = {subreportName};
                    throw new JRCAdapterSDKException("JRC00001885", "",
                                                     JRCAdapterResources.getFactory(),
                                                     "SubreportNotFound",
                                                     params,
                                                     -2147213275);
                }
                this.currentDocument = subdoc;
            }
    }
    /**
     * Forms FormulaDescription instance based on Formula objects.
     * Function returns null in case no formula was passed or both sources
     * are identical. In all other cases function returns instance of FormulaDescription
     * which contains the user's formula text; syntax and null treatment come from the
     * definition when no condition formula is given.
     * @param conditionFormula condition formula originaly entered by the user
     * @param def field definition which contains processed version of the formula
     * @return FormulaDescription instance, or null
     */
    protected static FormulaDescription createFormulaDescription(IConditionFormula conditionFormula,
            FormatFormulaFieldDefinition def)
    {
        // checks whether each formula text is missing
        boolean cfNull = conditionFormula == null || conditionFormula.getText() == null ||
                         conditionFormula.getText().length() == 0;
        // Both sources count as missing when null or empty. If both are missing, or the texts are
        // exactly equal (case-sensitive), no description is made.
        boolean ffNull = def == null || def.getFormulaText() == null
                         || def.getFormulaText().length() == 0;

        // chosen values (empty when missing)
        String cfS = cfNull ? "" : conditionFormula.getText();
        String ffS = ffNull ? "" : def.getFormulaText();
        if (cfNull && ffNull) return null;
        if (ffS.equals(cfS)) return null;

        // only Crystal and Basic syntax are accepted
        if (conditionFormula != null && conditionFormula.getSyntax() != FormulaSyntax.crystal &&
            conditionFormula.getSyntax() != FormulaSyntax.basic)
        {
            log.error("Unsupported formula syntax for condition formula");
            throw new IllegalArgumentException();
        }

        // sets settings for the formula
        FormulaInfo.Syntax syntax;
        if (conditionFormula == null)
        {
            // Reached only when the definition holds text, so def is non-null here and below.
            syntax = def.getFormulaSyntax();
        }
        else
        {
            syntax = conditionFormula.getSyntax() == FormulaSyntax.crystal ?
                     FormulaInfo.Syntax.crystalSyntax : FormulaInfo.Syntax.basicSyntax;
        }
        FormulaInfo.NullTreatment ntr;
        if (conditionFormula == null)
            ntr = def.getNullTreatment();
        else
            ntr = EROMToJRCTypeUtility.convertFormulaNullTreatment(conditionFormula.getFormulaNullTreatment());

        // When only the definition holds text, cfS is empty, so the description carries an empty
        // formula text.
        return new FormulaDescription("", cfS, syntax, ntr);
    }

    /**
     * Executes a command on the current document.
     * @param cmd The command to execute.
     */
    protected void executeCommand(Command cmd)
    {
        // Always targets currentDocument, not necessarily the main document.
        this.currentDocument.addCommand(cmd);
    }

    // --------------------------------------------------------------------------------------------
    /**
     * main document
     */
    protected final ReportDocument mainDocument;
    /**
     * current document, usually main document unless subdocument is specified by the user
     */
    protected ReportDocument currentDocument = null;
    /**
     * Locale associated with a base report document
     */
    protected Locale locale = null;
    /**
     * Logger
     */
    protected static Logger log = Logger.getLogger("com.torvevia.reports.sdk.JRCCommunicationAdapter");
}
