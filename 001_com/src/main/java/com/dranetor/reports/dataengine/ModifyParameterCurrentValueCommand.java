package com.dranetor.reports.dataengine;

import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.torvevia.prompting.objectmodel.common.PromptValueList;
import com.torvevia.reports.crprompting.CRPromptValue;
import com.torvevia.reports.crprompting.PromptingUtils;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.reportdefinition.CommandLogHelper;
import com.dranetor.reports.reportdefinition.ParameterException;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ParameterValues;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ModifyParameterCurrentValueCommand extends DataEngineCommand
{
    
    
    /**
     * this holds the reference to the parameter field in the reportClientDoc
     * corresponding to the parameter field to which we are adding a value.
     **/
    private ParameterFieldDefinition parameterField = null;

    /**
     * Name of the parameter field on which to set a value.
     */
    private final String parameterName;

    /**
     * The values requested by the client. If this list is empty
     * we will clear all values.
     */
    private final List<CrystalValue> requestedValues;

    /**
     * The values previously set to the parameter.
     * This list is modified at execute() time to contain the values of the parameter.
     */
    private List<CrystalValue> originalValues = new ArrayList<CrystalValue>();

    /**
     * Holds prompt information. It is needed if we want to restore a prompted parameter.
     */
    private boolean wasPrompted = false;

    /**
     * Holds whether the parameter had default values before the requested values were applied.
     */
    private boolean hadDefaultValues = false;
    
    // command name and trace.
    private static String commandName = "ModifyParameterCurrentValueCommand";
    private static Logger logger = LogManager.getLogger(className + "." + commandName);

    /**
     * Creates the command and traces its arguments.
     * newValues is NOT allowed to be null. It may contain a null element to set the
     * parameter to null.
     * @throws ParameterException
     */
    public static Command create(ReportDocument reportClientDoc, String parameterName, List<CrystalValue> newValues) throws ParameterException
    {
        // This is checked only when assertions are enabled. Otherwise a null list fails later,
        // when it is first used.
        assert reportClientDoc != null && parameterName != null && newValues != null;
        
        // trace input arguments
        if (logger.isEnabled(debugLevel))
        {
            String[] params;

            // newValues is allowed to contain a null. if it does, only
            // the null value is traced.
            if (newValues.contains(null))
            {
                params = new String[2];
                params[0] = "parameterName=" + parameterName;
                params[1] = "parameter value #1=null";
            }
            else
            {
                // Slot 0 holds the name and the values follow it. Three values give an array of 4,
                // traced as #1 to #3.
                params = new String[1 + newValues.size()];
                params[0] = "parameterName=" + parameterName;
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < newValues.size(); ++i)
                {
                    CrystalValue value = newValues.get(i);
                    // One builder is reused for every value, so it is reset before each entry.
                    sb.setLength(0);
                    sb.append("parameter value #");
                    sb.append(i + 1);
                    sb.append("=");
                    sb.append(value.toString());
                    params[i + 1] = sb.toString();
                }
            }

            CommandLogHelper.logCommand(logger, debugLevel, commandName, null, true, reportClientDoc, params);
        }

        // create the command
        ModifyParameterCurrentValueCommand cmd = new ModifyParameterCurrentValueCommand(reportClientDoc, parameterName, newValues);
        
        // trace output arguments
        if (logger.isEnabled(debugLevel))
        {
            CommandLogHelper.logCommand(logger, debugLevel, commandName, cmd, false, reportClientDoc, null);
        }

        return cmd;
    }

    private ModifyParameterCurrentValueCommand(ReportDocument reportApp, String parameterName, List<CrystalValue> currentValues)
    {
        super(reportApp, commandName);
        this.parameterName = parameterName;
        // The caller's list is kept by reference, so changes the caller makes after create() are
        // seen when the values are applied.
        this.requestedValues = currentValues;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setup()
    {
        if (logger.isEnabled(debugLevel))
        {
            CommandLogHelper.logSetup(logger, debugLevel, commandName, this, true, reportDocument);
        }

        // use parameterName to lookup parameterField
        parameterField = reportDocument.getReportDefinition().getFieldManager().findParameterField(this.parameterName);

        // if we didn't find the parameter field, that means the name is no
        // good. throw an exception.
        if (parameterField == null)
        {
            String[] params = { parameterName };
            // The unknown name is passed as the message argument.
            throw new GeneralException("JRC00000203", "", DataEngineResources.getFactory(), "InvalidParameterName", params);
        }

        // get the value state for the report
        DataSourceParameters currentState = getValuesState();

        // get parameter values for this parameter definition
        ParameterValues values = currentState.findParameterValue(parameterField);

        // If no ParameterValues found, create them and add them to the current state
        if (null == values)
        {
            // execute() changes no values. It only makes sure a ParameterValues entry exists in
            // the view state, because applyValues() fetches it from there and uses it without a
            // null check.
            values = new ParameterValues(parameterField);
            // Add the new ParameterValues to current state
            currentState.addParameterValue(values);
        }

        // save off the original values.
        int count = values.getValueCount();
        // This records the current values before any change, so the restoring path can put them
        // back. A second execute() appends to the earlier snapshot instead of replacing it.
        for (int i = 0; i < count; ++i)
        {
            this.originalValues.add(values.getValue(i));
        }

        if (logger.isEnabled(debugLevel))
        {
            CommandLogHelper.logSetup(logger, debugLevel, commandName, this, false, reportDocument);
        }
    }

    /**
     * Sets the requested values on the parameter.
     */
    @Override
    protected void perform()
    {
        try
        {
            // set current values of paramField to the requested values
            parameterField.setValues(this.requestedValues);

            // The definition's current values are set first, then the view-state values and prompt
            // state are brought in line. A ParameterException surfaces as a GeneralException.
            applyValues(false);
        }
        catch (ParameterException e)
        {
            throw new GeneralException("JRC99999999", "", e);
        }
    }

    /**
     * This command is undoable.
     */
    @Override
    public boolean isUndoable()
    {
        return true;
    }

    /**
     * Reset a parameter value to its original value.
     */
    @Override
    protected void undo()
    {
        // set previous values
        applyValues(true);
    }

    /**
     * Gets the state of the report for the given data context.
     * 
     * @return the view state for the report.
     */
    private DataSourceParameters getValuesState()
    {
        DataSourceManager dataSourceManager = (DataSourceManager) this.reportDocument.getMainDocument().getDataSourceManager();
        ReportDataSource viewState;

        try
        {
            // Get the view state according to the data context.
            viewState = dataSourceManager.getViewManager().getOrCreateDocumentView(this.reportDocument.getMainDocument(), true, true);
        }
        catch (DataEngineException dee)
        {
            logger.error("ViewState could not be created");
            throw new GeneralException("JRC99999999", "", dee);
        }

        // The parameter store is read for this command's data context, not the main context used
        // to obtain the view state.
        return viewState.getViewDefinition().getDataSourceFor(this.reportDocument);
    }

    /**
     * Sets all of the passed in values to the parameter.
     * 
     * @param restorePrevious If true we will restore the command's previous state. If false, we
     *        will set the values sent in the original request.
     */
    private void applyValues(boolean restorePrevious)
    {
        // Chooses the snapshot taken in execute() when restoring, or the client's list otherwise.
        // The snapshot is only filled by execute(), so restoring before execute() applies an empty
        // list, which clears all values.
        List<CrystalValue> valuesToRestore = restorePrevious ? this.originalValues : this.requestedValues;

        // Get ParameterValues object which points to current value list for parameter field
        ParameterValues values = getValuesState().findParameterValue(parameterField);

        DataSourceManager dataSourceManager = (DataSourceManager) reportDocument.getDataSourceManager();

        // discard the cached rowsets
        dataSourceManager.getViewManager().clearCache();

        // Get ParameterFields object which contains parameter fields and manages them
        // at Data Engine level (i.e. for subreports)
        ParameterFieldManager parameterFields = (ParameterFieldManager) dataSourceManager.getParameterManager();

        // The prompt state is captured only on the path that applies the requested values. The
        // restoring path then reads the flags from the last such apply. If no apply has happened
        // yet, both flags keep their false defaults.
        if (this.parameterField.promptToUsers() && !restorePrevious)
        {
            // remember the prompt state so that it can be restored later
            wasPrompted = parameterFields.getParameterFields().contains(parameterField);
            hadDefaultValues = values.getDefinition().hasDefaultValues();
        }

        // Purge temporaries (this is necessary in order to force a reflush of
        // read data).
        // (the temporaries are the data sources no longer in use)
        ((DataSourceManager) this.reportDocument.getMainDocument().getDataSourceManager()).removeStaleDataSources();

        // Remove all current values if a parameter has them
        values.clearValues();

        // If we were asked to remove parameter values.
        if (valuesToRestore.size() == 0)
        {
            // Update the prompt parameter with the removed values.
            parameterField.getPrompt().getValues().clear();
        }
        // If we received the NULL CrystalValue to denote null, we need to consider that a case needing further work.
        else if (valuesToRestore.contains(null))
        {
            // Do regular work, to set an empty but not removed value
            values.addValue(null);

            // Update the prompt parameter with the null prompt value
            IPromptValue.IPromptValueList newValues = new PromptValueList();
            newValues.add(CRPromptValue.NULL);
            parameterField.getPrompt().setValues(newValues);
        }
        else
        {
            for (CrystalValue srcValue : valuesToRestore)
            {
                // Regular path where we simply add a value
                values.addValue(srcValue);
            }

            // Update the prompt parameter with the new values.
            parameterField.getPrompt().setValues(PromptingUtils.getIPromptValuesFromCrystalValues(valuesToRestore));
        }

        // Parameter fields are being modified.
        parameterFields.setModified(true);

        // For promptable parameters, the path that applies the requested values always restores
        // defaults and marks the parameter as prompted.
        if (this.parameterField.promptToUsers())
        {
            if (!restorePrevious)
            {
                values.restoreDefaultValues();

                parameterFields.addParameterField(parameterField);
            }
            else
            {
                // If the parameter had default values, put them back again
                if (hadDefaultValues)
                {
                    values.restoreDefaultValues();
                }

                if (!wasPrompted)
                {
                    parameterFields.removeParameterField(parameterField);
                }
                else
                {
                    parameterFields.addParameterField(parameterField);
                }
            }
        }
        else if (valuesToRestore.size() > 0)
        {
            parameterFields.addParameterField(parameterField);
        }
        // If the parameter is not promptable and has no values,
        // remove it from the prompted parameters
        else
        {
            parameterFields.removeParameterField(parameterField);
        }
    }
}
