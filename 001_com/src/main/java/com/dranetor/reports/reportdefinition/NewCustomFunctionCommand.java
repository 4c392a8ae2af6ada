package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formulas.FormulaInfo;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import java.util.Objects;

/**
 * Adds an <CODE>CustomFunction</CODE> to the model.
 */
public class NewCustomFunctionCommand extends ReportCommand
{
    
    /**
     * The name for this command.
     */
    private static String COMMAND_NAME = "NewCustomFunctionCommand";
    
    /**
     * The logger used by this class. The name of this logger begins with
     * "com.dranetor.reports.reportdefinition.ReportCommand." so that it
     * can take advantage of categories set for ReportCommand.
     */
    private static Logger LOG = LogManager
    .getLogger ("com.dranetor.reports.reportdefinition.ReportCommand."
            + COMMAND_NAME);
    
    private final String functionName;
    private final String text;
    private final FormulaInfo.Syntax syntax;
    private final String repositoryURI;
    private final boolean registerWithDocument;
    
    /**
     * Creates the <CODE>NewCustomFunctionCommand</CODE> and registers the
     * name of the new custom function with the document's field manager.
     * 
     * 
     * @param doc the document doc cannot be <CODE>null</CODE>
     * @param formulaName The new name for this function. cannot be
     *            <CODE>null</CODE>
     * @param formulaText The new formula text to set.
     * @param formulaSyntax The new formula syntax to set. cannot be
     *            <CODE>null</CODE>
     * @see #create(ReportDocument, String, String, FormulaInfo.Syntax, String)
     */
    public static Command createAndRegister (final ReportDocument doc,
            final String formulaName,
            final String formulaText,
            final FormulaInfo.Syntax formulaSyntax,
            final String repositoryURI)
    {
        // Logging
        if (LOG.isEnabled (LOG_LEVEL))
        {
            // repositoryURI is logged as a label element followed by the value as a separate
            // element, unlike the other parameters.
            final Object[] params = new Object[] {
                    "name=" + formulaName,
                    "text=" + CommandLogHelper.quote (formulaText),
                    "syntax=" + formulaSyntax,
                    "repositoryURI=",
                    repositoryURI };
            CommandLogHelper.logCommand (
                    LOG,
                    LOG_LEVEL,
                    COMMAND_NAME,
                    null,
                    true,
                    doc,
                    params);
        }
        
        // The assertions run after the first log entry, so a null argument is still logged. They
        // are checked only when assertions are enabled.
        assert doc != null && formulaName != null
                && formulaSyntax != null;
        final NewCustomFunctionCommand result = new NewCustomFunctionCommand (
                doc,
                formulaName,
                formulaText,
                formulaSyntax,
                repositoryURI,
                true);
        
        // The name is registered at creation, before execute. A registration failure reaches the
        // caller as IllegalArgumentException, and no command is returned.
        result.registerFunction ();
        
        // Logging
        if (LOG.isEnabled (LOG_LEVEL))
        {
            CommandLogHelper
            .logCommand (LOG, LOG_LEVEL, COMMAND_NAME, result, false, doc, null);
        }
        
        return result;
    }
    
    /**
     * Creates the <CODE>NewCustomFunctionCommand</CODE> without registering
     * the name of the new custom function.
     * 
     * 
     * @param doc the document doc cannot be <CODE>null</CODE>
     * @param formulaName The new name for this function. cannot be
     *            <CODE>null</CODE>
     * @param formulaText The new formula text to set.
     * @param formulaSyntax The new formula syntax to set. cannot be
     *            <CODE>null</CODE>
     * @see #createAndRegister(ReportDocument, String, String, FormulaInfo.Syntax, String)
     */
    public static Command create (final ReportDocument doc,
            final String formulaName,
            final String formulaText,
            final FormulaInfo.Syntax formulaSyntax,
            final String repositoryURI)
    {
        // Logging
        if (LOG.isEnabled (LOG_LEVEL))
        {
            final Object[] params = new Object[] {
                    "name=" + formulaName,
                    "text=" + CommandLogHelper.quote (formulaText),
                    "syntax=" + formulaSyntax,
                    "repositoryURI=",
                    repositoryURI };
            CommandLogHelper.logCommand (
                    LOG,
                    LOG_LEVEL,
                    COMMAND_NAME,
                    null,
                    true,
                    doc,
                    params);
        }
        
        assert doc != null && formulaName != null
                && formulaSyntax != null;
        
        final NewCustomFunctionCommand result = new NewCustomFunctionCommand (
                doc,
                formulaName,
                formulaText,
                formulaSyntax,
                repositoryURI,
                false);
        // With registerWithDocument false this call returns at once, and nothing is registered.
        result.registerFunction ();
        
        // Logging
        if (LOG.isEnabled (LOG_LEVEL))
        {
            CommandLogHelper
            .logCommand (LOG, LOG_LEVEL, COMMAND_NAME, result, false, doc, null);
        }
        
        return result;
    }
    
    /**
     * Constructor with the parameters necessary to construct an
     * <CODE>CustomFunction</CODE>.
     */
    private NewCustomFunctionCommand (final ReportDocument doc,
            final String formulaName,
            final String formulaText,
            final FormulaInfo.Syntax formulaSyntax,
            final String repositoryURI,
            final boolean registerWithDocument)
    {
        super (doc, COMMAND_NAME);
        functionName = formulaName;
        text = formulaText;
        syntax = formulaSyntax;
        this.repositoryURI = repositoryURI;
        // The same flag is passed to createCustomFunction in execute.
        this.registerWithDocument = registerWithDocument;
    }
    
    /**
     * Register the name of the generated custom function.
     */
    private void registerFunction ()
    {
        if (!registerWithDocument)
        {
            return;
        }
        // The field manager must be a FieldDefinitionArchiver. Any other implementation makes this cast
        // throw ClassCastException.
        final FieldDefinitionArchiver context = ((FieldDefinitionArchiver)getModel ()
                .getFieldManager ());
        try
        {
            // A ReportModificationException from registration is rethrown as
            // IllegalArgumentException, with the original as its cause.
            context.createCustomFunctionField (functionName, true);
        }
        catch (final ReportModificationException e)
        {
            // Rethrow as illegal argument.
            throw new IllegalArgumentException (e);
        }
    }
    
    /**
     * Adds the custom function to the model.
     */
    @Override
    protected void execute ()
    {
        try
        {
            // Logging
            if (LOG.isEnabled (LOG_LEVEL))
            {
                CommandLogHelper
                .logPerform (LOG, LOG_LEVEL, COMMAND_NAME, this, true, getDocument ());
            }
            
            // Do the actual work.
            getModel ().addNewCustomFunction (
                    functionName,
                    text,
                    syntax,
                    repositoryURI,
                    registerWithDocument);
            
            // Logging
            if (LOG.isEnabled (LOG_LEVEL))
            {
                CommandLogHelper
                .logPerform (LOG, LOG_LEVEL, COMMAND_NAME, this, false, getDocument ());
            }
        }
        catch (final ReportModificationException e)
        {
            // A failure in addNewCustomFunction ends execute with a GeneralException that carries
            // the original exception. The closing log entry is skipped in that case.
            throw new GeneralException (
                    "JRC99999999",
                    "",
                    e);
        }
    }
    
    /**
     * This command is undoable by removing the newly added custom function.
     */
    @Override
    public boolean isUndoable ()
    {
        return true;
    }
    
    /**
     * Removes the function from the model.
     */
    @Override
    protected void undo ()
    {
        // Logging
        if (LOG.isEnabled (LOG_LEVEL))
        {
            CommandLogHelper
            .logUndo (LOG, LOG_LEVEL, COMMAND_NAME, this, true, getDocument ());
        }
        
        // A null result, where nothing was removed under this name, passes the check. Otherwise
        // the removed function must have the same text and syntax this command created it with.
        final CustomFunctionFieldDefinition definition = getModel ()
        .removeCustomFunction (functionName);
        CrystalAssert
        .ASSERT (definition == null || (Objects.equals (text, definition.getFormulaText ()) && syntax == definition
                .getFormulaSyntax ()));
        
        // Logging
        if (LOG.isEnabled (LOG_LEVEL))
        {
            CommandLogHelper.logUndo (
                    LOG,
                    LOG_LEVEL,
                    COMMAND_NAME,
                    this,
                    false,
                    getDocument ());
        }
    }
    
}
