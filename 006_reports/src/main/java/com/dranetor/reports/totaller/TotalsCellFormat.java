/*
 * Holds the display data for one running-total entry: the summary values, a label text and an
 * optional highlight color. load fills these in three steps from a RunningTotalField's grid source
 * and chart settings, reading each field's value through the given ChangeContext. The getters
 * return the last loaded state. Before the first load the text is empty, the color is null and the
 * value list is null.
 */
package com.dranetor.reports.totaller;

import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.ChartStyle;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.ChangeException;
import com.jalrolor.reports.reportdefinition.ChartHighlightingItem;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.jalrolor.reports.reportdefinition.FieldProperties;
import com.jalrolor.reports.reportdefinition.DetailValueGridDefinition;
import com.jalrolor.reports.reportdefinition.ChartObject;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.ValueFormatter;
import com.dranetor.reports.totaller.summaries.RunningTotalField;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TotalsCellFormat
{
    /**
     * Empty until formatText sets it, and kept as it was when the field's value is null.
     */
    private String text = "";
    private ArrayList values = null;
    private Color color = null;

    public String getText()
    {
        return this.text;
    }

    /**
     * Returns null both for an area with no summary field and for an index at or past the count,
     * while a negative index makes the list throw. Before load, values is null, so this throws.
     */
    public Value getValueAt(int i)
    {
        if (i < this.values.size()) {
            return ((Value)this.values.get(i));
        }
        return null;
    }

    public int getCount()
    {
        return this.values.size();
    }

    public Color getColor()
    {
        return this.color;
    }

    public void load(RunningTotalField rtf, FieldProperties fs, Locale locale, ChangeContext rs, int entryNumber)
            throws ChangeException
    {
        // Values load first, then the text, then the color; no step reads another step's results,
        // and a ChangeException from any step leaves the later fields at their previous values.
        this.loadValues(rtf, rs, entryNumber);

        this.formatText(rtf, fs, locale, rs, entryNumber);

        this.loadColor(rtf, rs, entryNumber);
    }

    private void loadValues(RunningTotalField rtf, ChangeContext rs, int entryNumber)
            throws ChangeException
    {
        DetailValueGridDefinition gridSource = rtf.getGridSource();

        int summaryCount = gridSource.getSummaryCount();
        // Capacity is the area count. Areas that are null hold a null value.
        this.values = new ArrayList(summaryCount);
        for (int i = 0; i < summaryCount; ++i) {
            SummaryFieldDefinition summaryField = gridSource.getArea(i);
            if (summaryField == null) {
                // Inserts at position i, which always equals the current size here, so each list
                // index matches its area number. Example: areas 0 and 2 defined and area 1 null
                // give [v0, null, v2].
                this.values.add(i, null);
                continue;
            }

            Value summaryValue = rs.getValue(summaryField.getField());

            this.values.add(i, summaryValue);
        }
    }

    /**
     * The label is the entry number when the grid source has no each-record field. Otherwise it is
     * that field's value, used as-is when the default format is STRING and otherwise formatted
     * with the properties current for rs and the given locale. Example: with no field and
     * entryNumber 3 the text is "3".
     */
    void formatText(RunningTotalField rtf, FieldProperties fs, Locale locale, ChangeContext rs, int entryNumber)
            throws ChangeException
    {
        Value fv = null;

        FieldDefinition2 fieldDefinition = rtf.getGridSource().getEachRecordField();
        if (fieldDefinition == null) {
            this.text = String.valueOf(entryNumber);
        } else {
            fv = null;
            fv = rs.getValue(fieldDefinition);
            // A null value leaves the previous text in place.
            if (fv != null) {
                ValueType valueType = fieldDefinition.getDefaultFormat();
                if (valueType == ValueType.STRING)
                    this.text = ((StringValue)fv).getString();
                else {
                    this.text = ValueFormatter.create(fv, valueType, fs.getCurrentProperties(rs), locale, true).getText();
                }
            }
        }
    }

    private void loadColor(RunningTotalField rtf, ChangeContext rs, int entryNumber)
            throws ChangeException
    {
        // Only chart objects carry highlighting conditions, so for any other definition the color
        // stays as it was.
        AnalysisObject fd = rtf.getFieldDefinition();
        ChartObject lo = null;
        if (fd instanceof ChartObject) {
            lo = (ChartObject)fd;
        }
        if (lo == null)
        {
            return;
        }

        ChartStyle graphSetting = lo.getChartStyle();
        List colorlist = null;
        if (graphSetting != null) {
            colorlist = graphSetting.getGridDefinitions();
        }
        if (colorlist == null) {
            return;
        }

        Color color = null;
        ChartHighlightingItem condColor = null;
        int colorlistSize = colorlist.size();
        // Walks the conditions in list order and stops at the first one that yields a color, so
        // earlier entries take priority; a condition whose value is null is skipped.
        for (int i = 0; i < colorlistSize; ++i) {
            condColor = (ChartHighlightingItem)colorlist.get(i);
            FieldDefinition2 condition = condColor.getCondition();
            Value fv = rs.getValue(condition);
            if (fv != null)
            {
                color = condColor.getColorFor(condition, fv);
                if (color != null) {
                    break;
                }
            }
        }

        // With no matching condition the previous color is kept rather than cleared.
        if (color != null)
            this.color = color;
    }
}
