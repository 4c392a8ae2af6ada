/*
 * Adds two parameters to a report, builds two DataSourceParameters holding the same two values
 * added in opposite orders, and checks that they are equal. It then checks that the data source
 * the manager creates for one is the one returned for the other. The lookup is checked by
 * identity, so it shows the manager hands back the existing context rather than an equal new one.
 */
package com.dranetor.reports.dataengine;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.NewParameterCommand;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ParameterValues;
import com.dranetor.reports.reportdefinition.ReportDocument;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** A report with two parameters: the data source made for its parameter values is found again by the data source
 * manager when the same values come in the other order (as a view whose values were set one by one holds them). */
class DataSourceLookupJobTest
{
    /**
     * Wraps a single value in a ParameterValues for the given field, the form addParameterValue
     * takes.
     */
    private static ParameterValues value(ParameterFieldDefinition field, CrystalValue value)
    {
        ParameterValues values = new ParameterValues(field);
        values.addValue(value);
        return values;
    }

    @Test
    void theSameParameterValuesInAnotherOrderFindTheSameDataSource() throws Exception
    {
        ReportDocument doc = ReportDocument.create(DataSourceManagerFactory.createDataSourceManager(), Locale.US, new Progress());
        doc.addCommand(NewParameterCommand.createValueTypeParameter(doc, "first", "First", ValueType.string));
        doc.addCommand(NewParameterCommand.createValueTypeParameter(doc, "second", "Second", ValueType.number));
        // Each field is found by the name passed first to its creating command above.
        ParameterFieldDefinition first = doc.getReportDefinition().getFieldManager().findParameterField("first");
        ParameterFieldDefinition second = doc.getReportDefinition().getFieldManager().findParameterField("second");
        DataSourceParameters inOrder = new DataSourceParameters(doc, null);
        inOrder.addParameterValue(value(first, StringValue.fromString("west")));
        inOrder.addParameterValue(value(second, NumberValue.fromLong(7)));
        DataSourceParameters reversed = new DataSourceParameters(doc, null);
        reversed.addParameterValue(value(second, NumberValue.fromLong(7)));
        reversed.addParameterValue(value(first, StringValue.fromString("west")));
        // Equality must not depend on the order of the addParameterValue calls, or the lookup
        // below could miss.
        assertEquals(inOrder, reversed);

        // The cast relies on the factory-made manager being a DataSourceManager.
        DataSourceManager manager = (DataSourceManager) doc.getDataSourceManager();
        ReportDataContext made = manager.createDataSource(inOrder);
        // assertSame, not assertEquals: the reversed parameters must reach the very context made
        // for the ordered ones.
        assertSame(made, manager.getDataSource(reversed));
    }
}
