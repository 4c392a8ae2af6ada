/*
 * Changes the current values of one named parameter in a report document's saved view state, as an
 * undoable command. The static create method rejects bad arguments, logs the request and builds
 * the command. prepare then finds the parameter field, makes sure the view state holds a value set
 * for it, and copies the existing values aside. execute checks the requested values against the
 * field's rules, writes them into that value set, flags the main document's parameter manager as
 * pending and drops this field's entry from it. undo writes the copied values back; prepare must
 * run first, since execute and undo both use the field it finds.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.common.value.RangeValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.CommandLogHelper;
import com.jalrolor.reports.reportdefinition.ParameterException;
import com.jalrolor.reports.reportdefinition.ParameterFieldDefinition;
import com.jalrolor.reports.reportdefinition.ParameterValueFilterInfo;
import com.jalrolor.reports.reportdefinition.ParameterValues;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ModifyParameterCurrentValueCommand extends DataEngineCommand
{
    private static String commandName = "ModifyParameterCurrentValueCommand";
    /**
     * The logger name joins className with commandName, so the isEnabled checks below follow the
     * level set for this command's name.
     */
    private static Logger logger = LogManager.getLogger(className + "." + commandName);

    /**
     * Stays null until prepare runs, so execute and undo depend on prepare having run first.
     */
    private ParameterFieldDefinition fieldDefinition = null;
    private final String parameterName;
    /**
     * Held by reference exactly as passed to create; a list that contains null stands for one null
     * value.
     */
    private final List requestedValues;
    /**
     * Filled by prepare from the view state and used only by undo to restore the values held
     * before the change.
     */
    private List currentValues = new ArrayList();

    static public Command create(final ReportDocument document, final String parameterName, final List parameterValues) throws CrystalException
    {
        // Null arguments fail with InvalidArgumentException before any logging or construction
        // takes place.
        if ((document == null) || (parameterName == null) || (parameterValues == null))
        {
            throw new InvalidArgumentException();
        }
        // An empty list is refused here with its own message, although applyValues and
        // validateValues still treat an empty list as "no change".
        if (parameterValues.size() == 0)
        {
            throw new ParameterException(DataEngineResources.getFactory(), "NoParameterValuesProvided");
        }

        if (logger.isEnabled(logLevel))
        {
            String[] params = null;
            StringBuilder buffer = null;

            // If any value is null, only the name and one null entry are logged, matching
            // applyValues, which stores a single null value in that case.
            if (parameterValues.contains(null))
            {
                params = new String[2];
                params[0] = "parameterName=" + parameterName;
                params[1] = "parameter value #1=null";
            }
            else
            {
                // One slot holds the name and one slot holds each value, so three values give an
                // array of four with entries "parameter value #1=" to "parameter value #3=".
                params = new String[1 + parameterValues.size()];
                params[0] = "parameterName=" + parameterName;

                buffer = new StringBuilder();
                for (int i = 0; i < parameterValues.size(); i++)
                {
                    CrystalValue value = (CrystalValue) parameterValues.get(i);
                    // The builder is reused, so it is reset before each entry is built.
                    buffer.setLength(0);
                    buffer.append("parameter value #");
                    buffer.append(i + 1);
                    buffer.append("=");
                    buffer.append(value.toString());
                    params[i + 1] = buffer.toString();
                }
            }
            // Logged twice: once before construction with the arguments, and once after with the
            // new command and no parameters.
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, document, params);
        }
        ModifyParameterCurrentValueCommand command = new ModifyParameterCurrentValueCommand(document, parameterName, parameterValues);
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, command, false, document, null);
        }
        return command;
    }

    private ModifyParameterCurrentValueCommand(final ReportDocument document, final String parameterName, final List parameterValues)
    {
        super(document, commandName);
        this.parameterName = parameterName;
        // The list is not copied, so later changes the caller makes to it show up in
        // validateValues and applyValues.
        this.requestedValues = parameterValues;
    }

    @Override
    protected void prepare() throws CrystalException
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, true, this.document);
        }

        // The lookup goes by name through the report definition's field manager; an unknown name
        // throws InvalidParameterName before the view state is touched.
        fieldDefinition = this.document.getReportDefinition().getFieldManager().findParameterField(this.parameterName);
        if (fieldDefinition == null)
        {
            final String[] params = new String[] { this.parameterName };
            throw new ParameterException(DataEngineResources.getFactory(), "InvalidParameterName", params);
        }
        ParameterViewState viewState = getViewState();

        // Create a saved state for this parameter if there is none yet
        ParameterValues originalValues = viewState.findParameterValues(fieldDefinition);
        // A new set added here starts with no values, so undo will later restore an empty set.
        if (originalValues == null)
        {
            originalValues = new ParameterValues(fieldDefinition);
            viewState.addParameterValues(originalValues);
        }
        // Save the old values
        int valueCount = originalValues.getValueCount();
        // The values are copied one by one because applyValues clears this same set in place, and
        // undo needs the old entries after that.
        for (int i = 0; i < valueCount; i++)
        {
            currentValues.add(originalValues.getValueAt(i));
        }

        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, false, this.document);
        }
    }

    @Override
    protected void execute() throws CrystalException
    {
        // Validation runs first, so a rejected list throws before the stored values are cleared.
        validateValues();

        // Save the new values
        applyValues(getViewState().findParameterValues(fieldDefinition), false);

        // The main document's parameter manager is cast to ParameterFieldState; it is marked
        // pending and this field's entry is removed only after the new values are stored.
        ParameterFieldState summaryStore = (ParameterFieldState) ((DataSourceManagerImpl)(this.document.getMainReportDocument().
                getDataSourceManager())).getParameterManager();
        summaryStore.setPending(true);
        summaryStore.removeParameter(fieldDefinition);
    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }

    @Override
    protected void undo()
    {
        // Restore the original values
        applyValues(getViewState().findParameterValues(fieldDefinition), true);
    }

    /**
     * Gets or creates the view state held for the main document, then returns the entry kept there
     * for this command's document.
     */
    private ParameterViewState getViewState()
    {
        // Obtain the saved view state for this document
        DataSourceManagerImpl dsManager = (DataSourceManagerImpl) this.document.
                getMainReportDocument().getDataSourceManager();
        DataEngineContext mainSession = null;
        try
        {
            // Both flags are passed as true; a DataEngineException is logged and turned into an
            // assertion failure instead of being thrown.
            mainSession = dsManager.getViewStates().getOrCreate(this.document.getMainReportDocument(), true,
                    true);
        }
        catch (DataEngineException ex1)
        {
            // ViewState or parameters for this report should not be null
            logger.error("ViewState could not be created");
            CrystalAssert.assertTrue(false);
        }
        if (mainSession == null)
        {
            // ViewState or parameters for this report should not be null
            CrystalAssert.assertTrue(false);
        }

        return mainSession.getState().findEntry(this.document);
    }

    private void applyValues(final ParameterValues parameterValues, boolean isOriginalValue)
    {
        // true selects the values saved by prepare (for undo), and false selects the values
        // requested by the caller (for execute).
        List list = isOriginalValue ? currentValues: requestedValues;
        // The set is cleared in place, so it always ends up holding only the chosen list.
        parameterValues.clear();
        // An empty list leaves the set cleared.
        if (0 == list.size())
        {
            return; // no change
        }
        // A list that holds null is stored as one null value whatever else it contains, so [a,
        // null] becomes a single null.
        if (list.contains(null))
        {
            parameterValues.addValue(null, null);
        }
        else
        {
            for (Iterator iter = list.iterator(); iter.hasNext();)
            {
                CrystalValue v = (CrystalValue) iter.next();
                // Each value is added in list order, with null as the second argument.
                parameterValues.addValue(v, null);
            }
        }
    }

    private void validateValues() throws ParameterException
    {
        // An empty list passes; applyValues then only clears the stored set.
        if (0 == requestedValues.size())
        {
            return; // no change
        }

        // Null is checked before count and type, so a list that holds null needs only allowsNull
        // and skips every later check.
        if (requestedValues.contains(null))
        {
            if (!fieldDefinition.allowsNull())
            {
                String[] params = new String[] { fieldDefinition.getName() };
                throw new ParameterException(DataEngineResources.getFactory(), "CannotAssignNullParameterValue", params);
            }
            return; // no change
        }

        // Two or more values need allowsMultipleValues; for example, two numbers sent to a
        // single-value field throw here.
        if ((requestedValues.size() > 1) && (!fieldDefinition.allowsMultipleValues()))
        {
            String[] params = new String[] { fieldDefinition.getName() };
            throw new ParameterException(DataEngineResources.getFactory(), "MultipleParameterValuesNotAllowed", params);
        }

        // Each value's base type must equal the result of getNumericType on the field's base value
        // type; the first value that differs throws, naming the field and its type.
        ValueType type = fieldDefinition.getBaseValueType().getNumericType();
        for (Iterator iterator = requestedValues.iterator(); iterator.hasNext();)
        {
            CrystalValue v = (CrystalValue) iterator.next();

            if (v.getValueType().getBaseType() != type)
            {
                String[] params = new String[] { this.fieldDefinition.getName(), this.fieldDefinition.getBaseValueType().toString() };
                throw new ParameterException(DataEngineResources.getFactory(), "ParameterValueTypeMismatch", params);
            }

            if (v.getValueType().isArray())
            {
                throw new ParameterException(DataEngineResources.getFactory(), "ArrayParameterValuesNotAllowed");
            }

            // A range passes this step if the field allows either ranges or mixed values; each end
            // is then checked alone, and a null end is skipped.
            if (v instanceof RangeValue)
            {
                if ((!fieldDefinition.allowsRangeValues()) && (!fieldDefinition.allowsMixedRangeValues()))
                {
                    String[] params = new String[] { fieldDefinition.getName() };
                    throw new ParameterException(DataEngineResources.getFactory(), "RangeParameterValuesNotAllowed", params);
                }
                RangeValue range = (RangeValue) v;

                // validate start of range
                validateValue(fieldDefinition, range.getStartValue());

                // validate end of range
                validateValue(fieldDefinition, range.getEndValue());
            }
            else
            {
                // A discrete value likewise needs the field to allow either discrete or mixed
                // values.
                if ((!fieldDefinition.allowsDiscreteValues()) && (!fieldDefinition.allowsMixedRangeValues()))
                {
                    String[] params = new String[] { fieldDefinition.getName() };
                    throw new ParameterException(DataEngineResources.getFactory(), "DiscreteParameterValuesNotAllowed", params);
                }

                // validate the discrete value
                validateValue(fieldDefinition, v);
            }
        }
    }

    /**
     * Validates a parameter value. 
     * <p>Based on the parameter value type, different editing attributes (such
     * as min, max, etc.) are validated.
     * @throws ParameterException if the value is not allowed
     */
    private void validateValue(ParameterFieldDefinition field, CrystalValue value) throws ParameterException
    {
        try
        {
            // A null value, such as a missing range end, passes unchecked.
            if (null == value)
            {
                // nothing to validate
                return;
            }

            // check editing masks, min/max values etc.
            if (field.isCustomValueDisallowed())
            {
                // the value must be one of the listed values
                boolean valueValid = false;
                // A linear search compares the value with each pick value using equals; if the
                // pick list is empty, every value is rejected.
                for (int i = 0; i < field.getPickRowCount(); i++)
                {
                    if (value.equals(field.getPickValue(i)))
                    {
                        valueValid = true;
                        break;
                    }
                }

                if (!valueValid)
                {
                    String[] params = new String[] { field.getName() };
                    throw new ParameterException(DataEngineResources.getFactory(), "ParameterCustomValuesNotAllowed", params);
                }
            }
            else
            {
                // When custom values are allowed, the checks depend on the value's class; values
                // of classes not tested below pass.
                if (value instanceof NumericValue)
                {
                    if (field.hasRangeLimit())
                    {
                        // cast min and max values to the same (number/currency)
                        NumericValue minValue = field.getMinNumeric(), maxValue = field.getMaxNumeric();
                        ParameterValueFilterInfo pvfi = null;
                        // If either bound is a NumberValue, both bounds go to a number range;
                        // otherwise both go to a currency range.
                        if ((minValue instanceof NumberValue) || (maxValue instanceof NumberValue))
                        {
                            pvfi = ParameterValueFilterInfo.forNumberRange((NumberValue) minValue, (NumberValue) maxValue);
                        }
                        else
                        {
                            pvfi = ParameterValueFilterInfo.forCurrencyRange((CurrencyValue) minValue, (CurrencyValue) maxValue);
                        }
                        
                        if (!pvfi.matches(value))
                        {
                            String[] params = new String[] { field.getName(), String.valueOf(minValue), String.valueOf(maxValue) };
                            throw new ParameterException(DataEngineResources.getFactory(), "ValueMustBeInRange", params);
                        }
                    }
                }
                else if (value instanceof StringValue)
                {
                    // A non-empty edit mask takes precedence, so the length limit is checked only
                    // when no mask is set.
                    String editMask = field.getEditMask();
                    if ((editMask != null) && (editMask.length() > 0))
                    {
                        if (!ParameterValueFilterInfo.forPattern(editMask).matches(value))
                        {
                            String[] params = new String[] { field.getName() };
                            throw new ParameterException(DataEngineResources.getFactory(), "ParameterValueFailedEditMask", params);
                        }
                    }
                    else if (field.hasRangeLimit())
                    {
                        // For strings, the min and max numerics act as length bounds and are
                        // tested through an integer range filter.
                        NumericValue minLength = field.getMinNumeric(), maxLength = field.getMaxNumeric();
                        if (!ParameterValueFilterInfo.forIntegerRange((NumberValue) minLength, (NumberValue) maxLength).matches(value))
                        {
                            String[] params = new String[] { field.getName(), String.valueOf(minLength), String.valueOf(maxLength) };
                            throw new ParameterException(DataEngineResources.getFactory(), "MinMaxLengthOnField", params);
                        }
                    }
                }
                else if (value instanceof DateValue)
                {
                    if (field.hasRangeLimit())
                    {
                        // Date, time and date-time values are each tested against the matching min
                        // and max from the field, and only when hasRangeLimit is true.
                        DateValue minDate = field.getMinDate(), maxDate = field.getMaxDate();
                        if (!ParameterValueFilterInfo.forDateRange(minDate, maxDate).matches(value))
                        {
                            String[] params = new String[] { field.getName(), minDate.toString(), maxDate.toString() };
                            throw new ParameterException(DataEngineResources.getFactory(), "ValueMustBeInRange", params);
                        }
                    }
                }
                else if (value instanceof TimeValue)
                {
                    if (field.hasRangeLimit())
                    {
                        TimeValue minTime = field.getMinTime(), maxTime = field.getMaxTime();
                        if (!ParameterValueFilterInfo.forTimeRange(minTime, maxTime).matches(value))
                        {
                            String[] params = new String[] { field.getName(), minTime.toString(), maxTime.toString() };
                            throw new ParameterException(DataEngineResources.getFactory(), "ValueMustBeInRange", params);
                        }
                    }
                }
                else if ((value instanceof DateTimeValue) && (field.hasRangeLimit()))
                {
                    DateTimeValue minDateTime = field.getMinDateTime(), maxDateTime = field.getMaxDateTime();
                    if (!ParameterValueFilterInfo.forDateTimeRange(minDateTime, maxDateTime).matches(value))
                    {
                        String[] params = new String[] { field.getName(), minDateTime.toString(), maxDateTime.toString() };
                        throw new ParameterException(DataEngineResources.getFactory(), "ValueMustBeInRange", params);
                    }
                }
            }
        }
        catch (InvalidArgumentException ex)
        {
            // wrap in "ParameterException"
            throw new ParameterException(ex);
        }
    }
}
