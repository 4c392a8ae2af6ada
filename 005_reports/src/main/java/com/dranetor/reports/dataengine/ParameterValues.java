/*
 * Accepts values for a report's parameter fields and tracks which fields still need them.
 * setValues looks the field up by name and checks the values against the field's nullability and
 * bounds through validateValues and validateValue. It then writes them into the parameter state
 * reached through a newly created view state and drops the field from the pending list. setPending
 * replaces the pending list with a copy, clearPending empties it, and getItems hands out a copy,
 * so callers never hold the internal list.
 */
package com.dranetor.reports.dataengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.ReportDefinitionModel;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.NamedListSource;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ParameterException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

class ParameterValues implements NamedListSource
{
    /**
     * Supplies both the report definition used for lookup and the context used to create view
     * states.
     */
    private ReportDefinitionModel reportSource = null;
    
    /**
     * Parameter fields still waiting for values; setValues removes a field once its values are
     * stored.
     */
    private ArrayList pendingFields = new ArrayList();

    private static final Logger log = Logger.getLogger("com.dranetor.reports.dataengine");

    public ParameterValues( ReportDefinitionModel rs )
    {
        this.reportSource = rs;
    }

    /**
     * Replaces the values of the named parameter field with the given values. @throws ParameterException if the name
     * is not a parameter field of this report, if a null value is not allowed, or if a value is out of the range set
     * by the definition.
     */
    public void setValues( String name , List values )
        throws ParameterException
    {
        // check for errors here
        if ( values == null )
        {
            // assert
            CrystalAssert.assertTrue(false);
            // A null list is treated as a caller error and ignored, with no state changed.
            return;
        }

        ReportDefinition def = reportSource.getReportDefinition();
        ParameterFieldDefinition pfd = def.getParameterFields().findByName(name);
        if ( pfd == null )
        {
            // invalid parameter field name, abort
            String[] nameParameterL = new String[] {
                name
            };
            throw new ParameterException(DataEngineResources.getFactory(), "InvalidParameterName", nameParameterL);
        }

        if ( !def.containsParameter(pfd) )
        {
            // in finality, should never get here
            CrystalAssert.assertTrue(false);
            return;
        }

        // Validation runs before any state is touched, so a rejected list leaves the existing
        // values in place.
        validateValues(pfd, values);

        DefaultReportDefinition defs;
        defs = (DefaultReportDefinition) reportSource.getContext().getDataDefinition();
        ViewState vs = null;
        try
        {
            // The parameter state is reached only through a view state built from the report
            // context.
            vs = defs.getViewStateFactory().createViewState(reportSource.getContext(), true, true);
        }
        catch ( DataEngineException ex )
        {
            log.error("ViewState could not be created"); // assert
            CrystalAssert.assertTrue(false);
            return;
        }

        if ( vs == null )
        {
            // could not create a ViewState
            CrystalAssert.assertTrue(false);
            return;
        }

        // When the state table has no entry for the field, a fresh ParameterState is built and
        // filled instead.
        ParameterState ps = vs.getStateTable().getReportState(this.reportSource).getParameterState(pfd);
        if ( ps == null )
        {
            ps = new ParameterState(pfd);
        }
        // Old values are cleared first, so the call replaces the values rather than appending to
        // them.
        ps.clearValues();
        // An empty list, or one holding null anywhere, is stored as a single null value; for
        // example, [5, null] becomes [null]. validateValues has already rejected this case for
        // fields that are not nullable.
        if ( ( values.size() == 0 ) || ( values.contains(null) ) )
        {
            ps.addValue(null);
        }
        else
        {
            Iterator it = values.iterator();
            while ( it.hasNext() )
            {
                Value curValue = (Value) it.next();
                ps.addValue(curValue);
            }
        }

        // Done last, so the field stays pending if validation throws or the view state cannot be
        // created.
        removePending(pfd);
    }

    /**
     * @param pfd the parameter field to removed from the pending list
     */
    void removePending( ParameterFieldDefinition pfd )
    {
        // Removes the first matching entry; a field that is not in the list is ignored.
        this.pendingFields.remove(pfd);
    }

    /**
     * Returns true if any parameter fields still need values. @see ParameterValues#getItems()
     */
    public boolean isEmpty()
    {
        return ( this.pendingFields.size() > 0 );
    }

    /**
     * Returns a copy of the list of parameter fields that need to have values set.
     */
    public List getItems()
    {
        return (List) this.pendingFields.clone();
    }

    /**
     * Replaces the pending list with a copy of the given list.
     * @param favs the parameter fields that need values
     */
    void setPending( ArrayList favs )
    {
        this.pendingFields = (ArrayList) favs.clone();
    }

    /**
     * Empties the pending list.
     */
    void clearPending()
    {
        this.pendingFields.clear();
    }

    /**
     * Rejects null values for fields that are not nullable, then checks each value, or both ends
     * of each range, against the field's bounds.
     */
    private void validateValues( ParameterFieldDefinition pfd , List values )
        throws ParameterException
    {
        // Same empty-or-null rule that setValues uses when it stores a single null.
        if ( ( values.size() == 0 ) || ( values.contains(null) ) )
        {
            if ( pfd.isNullable() == false )
            {
                String[] paramArray = new String[] {
                    pfd.getName()
                };
                throw new ParameterException(DataEngineResources.getFactory(), "CannotAssignNullParameterValue", paramArray);
            }
        }

        Iterator it = values.iterator();
        while ( it.hasNext() )
        {
            // A null element in a nullable field reaches validateValue, where no type test
            // matches, so it is accepted.
            Value curValue = (Value) it.next();
            if ( curValue instanceof RangeValue )
            {
                // The two ends of a range are checked separately; their order relative to each
                // other is not checked.
                RangeValue rV = (RangeValue) curValue;
                Value v1 = rV.getStartValue();
                Value v2 = rV.getEndValue();
                validateValue(pfd, v1);
                validateValue(pfd, v2);
            }
            else
            {
                validateValue(pfd, curValue);
            }
        }
    }

    /**
     * The bound check is chosen by the value's type; values of any other type pass with no check.
     */
    private void validateValue( ParameterFieldDefinition pfd , Value value )
        throws ParameterException
    {
        if ( value instanceof NumberValue )
        {
            double min = pfd.getMinimum();
            double max = pfd.getMaximum();
            // 0 both min and max means not set
            if ( ( min != 0 ) || ( max != 0 ) )
            {
                NumberValue nV = (NumberValue) value;
                if ( nV.getNumber() < min || nV.getNumber() > max )
                {
                    String[] paramArray = new String[] {
                        pfd.getName(),
                        String.valueOf(min), String.valueOf(max)
                    };
                    throw new ParameterException(DataEngineResources.getFactory(), "ValueMustBeInRange", paramArray);
                }
            }
        }
        else if ( value instanceof StringValue )
        {
            double min = pfd.getMinimum();
            double max = pfd.getMaximum();
            // 0 both min and max means not set
            if ( ( min != 0 ) || ( max != 0 ) )
            {
                StringValue sV = (StringValue) value;
                if ( sV.getLength() < min || sV.getLength() > max )
                {
                    String[] paramArray = new String[] {
                        pfd.getName(),
                        String.valueOf(min), String.valueOf(max)
                    };
                    throw new ParameterException(DataEngineResources.getFactory(), "MinMaxLengthOnField", paramArray);
                }
            }
        }
        else if ( value instanceof DateValue )
        {
            DateValue min = pfd.getMinimumDate();
            DateValue max = pfd.getMaximumDate();
            // the range is only checked when both bounds are set
            if ( ( min != null ) && ( max != null ) )
            {
                DateValue dV = (DateValue) value;
                // Bounds are inclusive: a date equal to min or max is accepted.
                if ( dV.compareTo(min) < 0 || dV.compareTo(max) > 0 )
                {
                    String[] paramArray = new String[] {
                        pfd.getName(),
                        min.toString(), max.toString()
                    };
                    throw new ParameterException(DataEngineResources.getFactory(), "ValueMustBeInRange", paramArray);
                }
            }
        }
        else if ( value instanceof TimeValue )
        {
            TimeValue min = pfd.getMinimumTime();
            TimeValue max = pfd.getMaximumTime();
            // the range is only checked when both bounds are set
            if ( ( min != null ) && ( max != null ) )
            {
                TimeValue tV = (TimeValue) value;
                // Same inclusive check as for dates, using the field's time bounds.
                if ( tV.compareTo(min) < 0 || tV.compareTo(max) > 0 )
                {
                    String[] paramArray = new String[] {
                        pfd.getName(),
                        min.toString(), max.toString()
                    };
                    throw new ParameterException(DataEngineResources.getFactory(), "ValueMustBeInRange", paramArray);
                }
            }
        }
        else if ( value instanceof DateTimeValue )
        {
            DateTimeValue min = pfd.getMinimumDateTime();
            DateTimeValue max = pfd.getMaximumDateTime();
            // the range is only checked when both bounds are set
            if ( ( min != null ) && ( max != null ) )
            {
                DateTimeValue dtV = (DateTimeValue) value;
                // Same inclusive check, using the field's date-time bounds.
                if ( dtV.compareTo(min) < 0 || dtV.compareTo(max) > 0 )
                {
                    String[] paramArray = new String[] {
                        pfd.getName(),
                        min.toString(), max.toString()
                    };
                    throw new ParameterException(DataEngineResources.getFactory(), "ValueMustBeInRange", paramArray);
                }
            }
        }
    }

}
