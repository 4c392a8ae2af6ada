/*
 * Builds a list-of-values network for one string prompt with PromptingUtils, fills its data source
 * with three static rows of value and description, and checks the rows, an EQUAL_TO filter on the
 * value field and an XML save and load of the data source. Every check goes through the same
 * prompt and data source, so the three rows added at the start carry through the whole test. The
 * test treats the first field that getLOVFields returns as the value column and the second as the
 * description column.
 */
package com.torvevia.reports.crlov;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.reports.common.value.ValueType;
import com.dranetor.xml.serialization.XMLObjectSerializer;
import com.torvevia.lov.ILOVContext;
import com.torvevia.lov.ILOVDataSource;
import com.torvevia.lov.ILOVField;
import com.torvevia.lov.ILOVRowset;
import com.torvevia.lov.LOVContext;
import com.torvevia.prompting.objectmodel.common.ILOVNetwork;
import com.torvevia.prompting.objectmodel.common.IPrompt;
import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.torvevia.prompting.objectmodel.common.PromptValueList;
import com.torvevia.prompting.objectmodel.common.PromptValueType;
import com.torvevia.reports.crprompting.PromptingUtils;
import com.torvevia.reports.crprompting.ValueConverter;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class StaticLOVTest
{
    /**
     * Builds one static row as a prompt value list whose first entry is the value and second the
     * description, matching the field order the test reads back.
     */
    private static IPromptValue.IPromptValueList row(String value, String description)
    {
        IPromptValue.IPromptValueList row = new PromptValueList();
        row.add(ValueConverter.getPromptValue(PromptValueType.string, value));
        row.add(ValueConverter.getPromptValue(PromptValueType.string, description));
        return row;
    }

    @Test
    void aPromptsStaticListKeepsItsRowsAndFiltersThemOnTheValueField() throws Exception
    {
        ILOVNetwork network = PromptingUtils.createLOVNetwork("Region", "Pick a region", ValueType.string,
            false, true, true, false, false, true, null, null, null, null);
        // The network is made for a single prompt, so the first of getAllPrompts is that prompt.
        IPrompt prompt = network.getAllPrompts().get(0);
        ILOVDataSource lov = network.getLOVDataSource();
        PromptingUtils.addStaticLOVRow(prompt, lov, row("North", "Northern region"));
        PromptingUtils.addStaticLOVRow(prompt, lov, row("South", "Southern region"));
        PromptingUtils.addStaticLOVRow(prompt, lov, row("East", "Eastern region"));

        assertEquals(3, PromptingUtils.getStaticLOVRows(prompt, lov).size());
        // Each row has a non-empty second column, so the static list counts as having
        // descriptions.
        assertTrue(PromptingUtils.hasStaticLOVDescription(prompt, lov));

        List<ILOVField> fields = PromptingUtils.getLOVFields(prompt, lov);
        IPromptValue.IPromptValueList wanted = new PromptValueList();
        wanted.add(ValueConverter.getPromptValue(PromptValueType.string, "South"));
        wanted.add(ValueConverter.getPromptValue(PromptValueType.string, "East"));
        // The filter compares the value field against both wanted values, so North is left out and
        // two rows remain, South then East.
        LOVContext context = new LOVContext(prompt, network,
            new LOVContext.LOVFilter(ILOVContext.FilterType.EQUAL_TO, fields.get(0), wanted), false);

        ILOVRowset rowset = lov.getLOVRowset(context);
        List<String> descriptions = new ArrayList<>();
        // next advances the rowset before each getRow, and the loop stops when it returns false.
        while (rowset.next())
            descriptions.add(ValueConverter.getIValueString(rowset.getRow().getValue(fields.get(1))));
        assertEquals(List.of("Southern region", "Eastern region"), descriptions);

        // Saved and loaded back through the XML serializer with the class mappings ReportDocument registers.
        Class.forName("com.dranetor.reports.reportdefinition.ReportDocument");
        StringWriter xml = new StringWriter();
        new XMLObjectSerializer().save(lov, xml);
        ILOVDataSource loaded = (ILOVDataSource) new XMLObjectSerializer().load(new StringReader(xml.toString()));
        assertEquals(3, PromptingUtils.getStaticLOVRows(prompt, loaded).size());
        // The loaded data source is a new object, so hasContent compares it with the original by
        // content rather than identity.
        assertTrue(lov.hasContent(loaded));
    }
}
