/*
 * Reads, validates and stores parameter values for the fields named in a report document, reached
 * through the main document's parameter view state. putList finds the field's definition by name
 * and checks the list against that definition's rules. It then finds or creates the matching
 * ReportField, replaces its values and marks the registry dirty. A separate list of pending field
 * links loses each field that putList writes and is emptied, with the dirty flag reset, by
 * clearPendingChanges. setPendingChanges and getAll exchange copies of that list, never the list
 * itself.
 */
package com.dranetor.reports.dataengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.reportdefinition.FieldCollection;
import com.dranetor.reports.reportdefinition.FormulaContext2;
import com.dranetor.reports.reportdefinition.NamedListRegistry;
import com.dranetor.reports.reportdefinition.ReportDefinitionException4;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.SubreportLink;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

class FieldRegistry
    implements NamedListRegistry
{

    public FieldRegistry(ReportDocument reportDefinition)
    {
        this.reportDefinition = null;
        pendingChanges = new ArrayList();
        dirty = false;
        this.reportDefinition = reportDefinition;
    }

    /**
     * Returns true only when the field's ReportField exists in the current view state and has a
     * value set. An unknown name throws InvalidParameterName, and a data engine failure while
     * building the view state is rethrown wrapped.
     */
    public boolean containsKey(String fieldName)
        throws ReportDefinitionException4
    {
        FieldCollection fieldCollection = (FieldCollection)reportDefinition.getReportDefinition();
        SubreportLink subreportLink = fieldCollection.getDefinitionRoot().findDefinition(fieldName);
        if(subreportLink == null)
        {
            String args[] = {
                fieldName
            };
            throw new ReportDefinitionException4(DataEngineResources.getFactory(), "InvalidParameterName");
        }
        try
        {
            DataSourceManager dataSource = (DataSourceManager)reportDefinition.getMainDocument().getDataStorage();
            // The view state is requested from the main document's parameter view states on each
            // call, and its source supplies the field set for this report.
            ViewState viewState = dataSource.getParameterViewStates().createViewState(reportDefinition.getMainDocument(), true, true);
            ReportFieldSet fieldSet = viewState.getSource().getFieldSet(reportDefinition);
            ReportField reportField = fieldSet.getFieldFor(subreportLink);
            return reportField != null && reportField.isValueSet();
        }
        catch(DataEngineException ex)
        {
            throw new ReportDefinitionException4(ex);
        }
    }

    /**
     * Collects what the definition root returns for each index from 0 up to its definition count,
     * in index order, into a new list; an empty root gives an empty list.
     */
    public List getNames()
    {
        FormulaContext2 defRoot = ((FieldCollection)reportDefinition.getReportDefinition()).getDefinitionRoot();
        List allNames = new ArrayList();
        int count = defRoot.getDefinitionCount();
        for(int i = 0; i < count; i++)
            allNames.add(defRoot.getDefinition(i));

        return allNames;
    }

    public void putList(String fieldName, List values)
        throws ReportDefinitionException4
    {
        // A null list trips the assertion and returns without touching any state, as does a
        // definition that the collection does not contain.
        if(values == null)
        {
            CrystalAssert.check(false);
            return;
        }
        FieldCollection fieldCollection = reportDefinition.getReportDefinition();
        SubreportLink subreportLink = fieldCollection.getDefinitionRoot().findDefinition(fieldName);
        if(subreportLink == null)
        {
            String args[] = {
                fieldName
            };
            throw new ReportDefinitionException4(DataEngineResources.getFactory(), "InvalidParameterName");
        }
        if(!fieldCollection.containsObject(subreportLink))
        {
            CrystalAssert.check(false);
            return;
        }
        // Validation runs before any lookup or change, so a rejected list throws and leaves the
        // stored values and the dirty flag as they were.
        validateValues(subreportLink, values);
        DataSourceManager dataSource = (DataSourceManager)reportDefinition.getMainDocument().getDataStorage();
        ViewState viewState;
        try
        {
            viewState = dataSource.getParameterViewStates().createViewState(reportDefinition.getMainDocument(), true, true);
        }
        catch(DataEngineException e)
        {
            // If the view state cannot be created, the failure is logged and the call returns
            // quietly, with nothing stored and dirty unchanged.
            LOG.error("ViewState could not be created");
            CrystalAssert.check(false);
            return;
        }
        if(viewState == null)
        {
            CrystalAssert.check(false);
            return;
        }
        ReportFieldSet fieldSet = viewState.getSource().getFieldSet(reportDefinition);
        ReportField reportField = fieldSet.getFieldFor(subreportLink);
        // A field without a ReportField in this view state gets one created and added, so the
        // values always have somewhere to go.
        if(reportField == null)
        {
            reportField = new ReportField(subreportLink);
            fieldSet.addField(reportField);
        }
        reportField.clearValues();
        // An empty list, or one holding any null, stores exactly one null value; for example [a,
        // null] stores only null, and validateValues has already required getAllowNullValue for
        // that case. Otherwise each value is added in list order.
        if(values.size() == 0 || values.contains(null))
        {
            reportField.addValue(null);
        } else
        {
            for(int i = 0; i < values.size(); i++)
            {
                Value value = (Value)values.get(i);
                reportField.addValue(value);
            }

        }
        dirty = true;
        // Writing a field takes it off the pending list; remove drops the first entry equal to it.
        removePending(subreportLink);
    }

    void removePending(SubreportLink field)
    {
        pendingChanges.remove(field);
    }

    public boolean isEmpty()
    {
        return pendingChanges.size() > 0;
    }

    public List getAll()
    {
        // Returns a shallow copy, so callers can change the returned list without changing the
        // pending list.
        return (List)pendingChanges.clone();
    }

    void setPendingChanges(ArrayList pendingChanges)
    {
        // Stores a shallow copy of the caller's list, so later changes to the argument do not
        // reach the registry.
        this.pendingChanges = (ArrayList)pendingChanges.clone();
    }

    void clearPendingChanges()
    {
        pendingChanges.clear();
        dirty = false;
    }

    boolean isDirty()
    {
        return dirty;
    }

    private void validateValues(SubreportLink field, List values)
        throws ReportDefinitionException4
    {
        // A list with at least one value and no null takes the value-checking path; anything else
        // is a null assignment, handled after the loop.
        if(values.size() != 0 && !values.contains(null))
        {
            // More than one value needs getAllowRange. For example, two values on a field where it
            // is false throw MultipleParameterValuesNotAllowed before any single value is checked.
            if(values.size() > 1 && !field.getAllowRange())
            {
                String args[] = {
                    field.getFieldName()
                };
                throw new ReportDefinitionException4(DataEngineResources.getFactory(), "MultipleParameterValuesNotAllowed", args);
            }
            for(int i = 0; i < values.size(); i++)
            {
                Value value = (Value)values.get(i);
                // Each value's type kind must equal the field's value type, and array-typed values
                // are refused; the first failing value ends the loop with an exception.
                if(value.getValueType().getKind() != field.getValueType())
                {
                    String args[] = {
                        field.getFieldName(), field.getValueType().toString()
                    };
                    throw new ReportDefinitionException4(DataEngineResources.getFactory(), "ParameterValueTypeMismatch", args);
                }
                if(value.getValueType().isArray())
                    throw new ReportDefinitionException4(DataEngineResources.getFactory(), "ArrayParameterValuesNotAllowed");
                // A RangeValue needs getIncludeNull or getAllowDiscrete on the field, and then its
                // start and end values are each checked with validateValue.
                if(value instanceof RangeValue)
                {
                    if(!field.getIncludeNull() && !field.getAllowDiscrete())
                    {
                        String args[] = {
                            field.getFieldName()
                        };
                        throw new ReportDefinitionException4(DataEngineResources.getFactory(), "RangeParameterValuesNotAllowed", args);
                    }
                    RangeValue rangeValue = (RangeValue)value;
                    validateValue(field, rangeValue.getStartValue());
                    validateValue(field, rangeValue.getEndValue());
                } else
                if(field.getEditable() || field.getAllowDiscrete())
                {
                    validateValue(field, value);
                } else
                {
                    String args[] = {
                        field.getFieldName()
                    };
                    throw new ReportDefinitionException4(DataEngineResources.getFactory(), "DiscreteParameterValuesNotAllowed", args);
                }
            }

            return;
        }
        // an empty list or one holding null assigns the null value
        if(!field.getAllowNullValue())
        {
            String args[] = {
                field.getFieldName()
            };
            throw new ReportDefinitionException4(DataEngineResources.getFactory(), "CannotAssignNullParameterValue", args);
        }
    }

    /**
     * Bounds are checked only when getSuppressBlank is true, and every check is inclusive at both
     * ends; value types not listed here pass unchecked.
     */
    private void validateValue(SubreportLink field, Value value)
        throws ReportDefinitionException4
    {
        if(value instanceof NumericValue)
        {
            if(field.getSuppressBlank())
            {
                double minimum = field.getLowerBound();
                double maximum = field.getUpperBound();
                NumericValue numberValue = (NumericValue)value;
                // Numbers are compared as doubles against getLowerBound and getUpperBound; with
                // bounds 1 and 10, 10.0 passes and 10.5 throws ValueMustBeInRange.
                if(numberValue.getDouble() < minimum || numberValue.getDouble() > maximum)
                {
                    String args[] = {
                        field.getFieldName(), String.valueOf(minimum), String.valueOf(maximum)
                    };
                    throw new ReportDefinitionException4(DataEngineResources.getFactory(), "ValueMustBeInRange", args);
                }
            }
        } else
        if(value instanceof StringValue)
        {
            if(field.getSuppressBlank())
            {
                double minimum = field.getLowerBound();
                double maximum = field.getUpperBound();
                StringValue stringValue = (StringValue)value;
                // Strings reuse the same numeric bounds but test their length; with bounds 2 and
                // 5, "abcdef" of length 6 throws MinMaxLengthOnField.
                if(stringValue.getLength() < minimum || stringValue.getLength() > maximum)
                {
                    String args[] = {
                        field.getFieldName(), String.valueOf(minimum), String.valueOf(maximum)
                    };
                    throw new ReportDefinitionException4(DataEngineResources.getFactory(), "MinMaxLengthOnField", args);
                }
            }
        } else
        if(value instanceof DateValue)
        {
            if(field.getSuppressBlank())
            {
                DateValue minimum = field.getStartDate();
                DateValue maximum = field.getEndDate();
                DateValue dateValue = (DateValue)value;
                // Dates, times and date-times are compared with compareTo against the field's
                // start and end values of the matching type, so a value equal to either end
                // passes.
                if(dateValue.compareTo(minimum) < 0 || dateValue.compareTo(maximum) > 0)
                {
                    String args[] = {
                        field.getFieldName(), minimum.toString(), maximum.toString()
                    };
                    throw new ReportDefinitionException4(DataEngineResources.getFactory(), "ValueMustBeInRange", args);
                }
            }
        } else
        if(value instanceof TimeValue)
        {
            if(field.getSuppressBlank())
            {
                TimeValue minimum = field.getStartTime();
                TimeValue maximum = field.getEndTime();
                TimeValue timeValue = (TimeValue)value;
                if(timeValue.compareTo(minimum) < 0 || timeValue.compareTo(maximum) > 0)
                {
                    String args[] = {
                        field.getFieldName(), minimum.toString(), maximum.toString()
                    };
                    throw new ReportDefinitionException4(DataEngineResources.getFactory(), "ValueMustBeInRange", args);
                }
            }
        } else
        if((value instanceof DateTimeValue) && field.getSuppressBlank())
        {
            DateTimeValue minimum = field.getStartDateTime();
            DateTimeValue maximum = field.getEndDateTime();
            DateTimeValue dateTimeValue = (DateTimeValue)value;
            if(dateTimeValue.compareTo(minimum) < 0 || dateTimeValue.compareTo(maximum) > 0)
            {
                String args[] = {
                    field.getFieldName(), minimum.toString(), maximum.toString()
                };
                throw new ReportDefinitionException4(DataEngineResources.getFactory(), "ValueMustBeInRange", args);
            }
        }
    }

    private ReportDocument reportDefinition;
    private ArrayList pendingChanges;
    private boolean dirty;
    private static final Logger LOG;

    static 
    {
        LOG = Logger.getLogger("com.dranetor.reports.dataengine");
    }
}
