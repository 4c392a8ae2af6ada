/*
 * Defines a chart that takes its groups, series and data field from a cross-tab. It stores the
 * cross-tab's name, an orientation that maps cross-tab row and column groups onto chart groups and
 * series, and the index of the summary field that supplies the data. syncWithCrossTab rebuilds the
 * chart's groups, series and data fields from a given cross-tab, calling adjustOrientation first
 * so that the stored orientation only refers to groups that exist. pivot swaps the roles of rows
 * and columns in the orientation, and updateSummary keeps the stored summary index pointing at the
 * same summary when summaries are inserted or deleted. All three fields also go through copyTo,
 * hasContent and XML reading and writing alongside the base chart data.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class CrossTabChartDefinition extends ChartDefinition
{

    
    /**
     * Null until set. It is copied and saved as it stands, and saveContents passes it to
     * writeTextElement even when null.
     */
    private String crossTabName = null;
    /**
     * Defaults to firstRow, so a new chart uses the cross-tab's first row group as its group.
     */
    private CrossTabChartOrientation chartOrientation = CrossTabChartOrientation.firstRow;
    /**
     * Index into the cross-tab's summary fields. The value -1 means no summary, and
     * syncWithCrossTab then adds no data field.
     */
    private int summaryFieldIndex = 0;


    
    /**
     * These are the same strings that readElement and saveContents use as literal element names.
     */
    private static final String CROSS_TAB_OBJECT_NAME_KEY = "CrossTabObjectName";
    private static final String CHART_ORIENTATION_KEY = "ChartOrientation";
    private static final String SUMMARY_FIELD_INDEX_KEY = "SummaryFieldIndex";

    /**
     * Forces the chart type to crossTab for a new chart.
     */
    public CrossTabChartDefinition()
    {
        setChartType(ChartType.crossTab);
    }


    /**
     * Sets the chart type after the base constructor runs, so crossTab overrides whatever that
     * constructor set from cdef.
     */
    public CrossTabChartDefinition(IChartDefinition cdef)
    {
        super(cdef);
        setChartType(ChartType.crossTab);
    }

    
    /**
     * The target type is checked before the superclass copies anything, so a target of the wrong
     * type is left untouched. The target must be a CrossTabChartDefinition, not just any
     * IChartDefinition.
     */
    public void copyTo(Object obj, boolean flag)
    {
        if(obj == null)
            throw new NullPointerException();
        if(!(obj instanceof CrossTabChartDefinition))
        {
            throw new ClassCastException();
        } else
        {
            super.copyTo(obj, flag);
            CrossTabChartDefinition ctcd = (CrossTabChartDefinition)obj;
            ctcd.setCrossTabObjectName(getCrossTabName());
            ctcd.setChartOrientation(getChartOrientation());
            ctcd.setSummaryFieldIndex(getSummaryFieldIndex());
            return;
        }
    }

    /**
     * Builds a fresh instance and copies into it, passing flag on unchanged.
     */
    public Object clone(boolean flag)
    {
        CrossTabChartDefinition ctcd = new CrossTabChartDefinition();
        copyTo(ctcd, flag);
        return ctcd;
    }

    /**
     * Returns true only when obj is a CrossTabChartDefinition with equal base content, a cross-tab
     * name equal under CloneUtil.equalStrings, the same orientation and the same summary index.
     */
    public boolean hasContent(Object obj)
    {
        if(obj == null)
            return false;
        if(!(obj instanceof CrossTabChartDefinition))
            return false;
        if(!super.hasContent(obj))
            return false;
        CrossTabChartDefinition ctcd = (CrossTabChartDefinition)obj;
        if(!CloneUtil.equalStrings(ctcd.getCrossTabName(), getCrossTabName()))
            return false;
        // Orientation can be compared by reference because CrossTabChartOrientation has a private
        // constructor and only its seven constant instances.
        if(ctcd.getChartOrientation() != getChartOrientation())
            return false;
        return ctcd.getSummaryFieldIndex() == getSummaryFieldIndex();
    }

    /**
     * Unknown orientation text makes from_string throw IndexOutOfBoundsException, and non-numeric
     * SummaryFieldIndex text makes Integer.parseInt throw NumberFormatException. Neither exception
     * is caught here.
     */
    public void readElement(String s, String s1, Attributes _attributes, Map _map)
    {
        super.readElement(s, s1, _attributes, _map);
        if(s.equals("CrossTabObjectName"))
            setCrossTabObjectName(s1);
        else
        if(s.equals("ChartOrientation"))
            setChartOrientation(CrossTabChartOrientation.from_string(s1));
        else
        if(s.equals("SummaryFieldIndex"))
            setSummaryFieldIndex(Integer.parseInt(s1));
    }

    /**
     * Writes the base contents first, then the name, orientation and summary index in that order,
     * under the element names that readElement matches.
     */
    public void saveContents(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
        throws IOException
    {
        super.saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeTextElement("CrossTabObjectName", getCrossTabName(), null);
        xmlwriter.writeEnumElement("ChartOrientation", getChartOrientation(), null);
        xmlwriter.writeIntElement("SummaryFieldIndex", getSummaryFieldIndex(), null);
    }

    /**
     * Wraps the contents in an element named from the runtime class, so a subclass instance is
     * saved under its own name.
     */
    public void save(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
        throws IOException
    {
        String s = XMLConverter.getXMLFromClassName(getClass().getName());
        xmlwriter.writeStartElement(s, XMLSerializationHelper.getHeaderAttributes(s));
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement(s);
    }

    /**
     * The setter's name differs from the getter getCrossTabName, but both use the same field.
     */
    public void setCrossTabObjectName(String string)
    {
        crossTabName = string;
    }

    public String getCrossTabName()
    {
        return crossTabName;
    }

    public void setChartOrientation(CrossTabChartOrientation ctorientation)
    {
        chartOrientation = ctorientation;
    }

    public CrossTabChartOrientation getChartOrientation()
    {
        return chartOrientation;
    }


    public int getSummaryFieldIndex()
    {
        return summaryFieldIndex;
    }

   
    public void setSummaryFieldIndex(int i)
    {
        summaryFieldIndex = i;
    }

 
    /**
     * Swaps the row and column roles; for example, bothRows becomes bothColumns and mixedRowColumn
     * becomes mixedColumnRow, so calling it twice restores the original. noData has no case and
     * stays as it is. Groups and series are not rebuilt here; syncWithCrossTab does that.
     */
    public void pivot()
    {
        CrossTabChartOrientation orientation = getChartOrientation();
        switch (orientation.value())
        {
            case CrossTabChartOrientation._firstRow :
                setChartOrientation(CrossTabChartOrientation.firstColumn);
                break;
            case CrossTabChartOrientation._bothRows :
                setChartOrientation(CrossTabChartOrientation.bothColumns);
                break;
            case CrossTabChartOrientation._firstColumn :
                setChartOrientation(CrossTabChartOrientation.firstRow);
                break;
            case CrossTabChartOrientation._bothColumns :
                setChartOrientation(CrossTabChartOrientation.bothRows);
                break;
            case CrossTabChartOrientation._mixedRowColumn :
                setChartOrientation(CrossTabChartOrientation.mixedColumnRow);
                break;
            case CrossTabChartOrientation._mixedColumnRow :
                setChartOrientation(CrossTabChartOrientation.mixedRowColumn);
                break;
        }
    }


    /**
     * Downgrades the orientation to one the current group counts can fill. Returns true exactly
     * when it replaces the value. noData becomes firstRow or firstColumn once such a group
     * exists, and an orientation whose groups all exist is kept. Example: bothRows with 1 row
     * group and 2 column groups becomes mixedRowColumn, which is row group 0 as the group and
     * column group 0 as the series.
     */
    private boolean adjustOrientation(int rowGroupCount, int columnGroupCount)
    {
        CrossTabChartOrientation orientation = getChartOrientation();
        switch (orientation.value())
        {
            case CrossTabChartOrientation._firstRow :
            {
                // firstRow needs one row group. Without one, it falls back to the first column
                // group if there is one.
                if (rowGroupCount == 0)
                {
                    if (columnGroupCount >= 1)
                        setChartOrientation(CrossTabChartOrientation.firstColumn);
                    else
                        setChartOrientation(CrossTabChartOrientation.noData);
                    return true;
                }
                break;
            }

            case CrossTabChartOrientation._bothRows :
            {
                // bothRows needs two row groups. With only one, a column group takes over as the
                // series when one exists.
                if (rowGroupCount == 1)
                {
                    if (columnGroupCount >= 1)
                        setChartOrientation(CrossTabChartOrientation.mixedRowColumn);
                    else
                        setChartOrientation(CrossTabChartOrientation.firstRow);
                    return true;
                }
                // With no row groups, the orientation is chosen from the column count alone; for
                // example, 0 rows and 3 columns gives bothColumns.
                if (rowGroupCount == 0)
                {
                    if (columnGroupCount >= 2)
                        setChartOrientation(CrossTabChartOrientation.bothColumns);
                    else if (columnGroupCount == 1)
                        setChartOrientation(CrossTabChartOrientation.firstColumn);
                    else
                        setChartOrientation(CrossTabChartOrientation.noData);
                    return true;
                }
                break;
            }

            case CrossTabChartOrientation._firstColumn :
            {
                // firstColumn needs one column group. Without one, it falls back to the first row
                // group if there is one.
                if (columnGroupCount == 0)
                {
                    if (rowGroupCount >= 1)
                        setChartOrientation(CrossTabChartOrientation.firstRow);
                    else
                        setChartOrientation(CrossTabChartOrientation.noData);
                    return true;
                }
                break;
            }

            case CrossTabChartOrientation._bothColumns :
            {
                // Mirror of bothRows: with one column group, that group is kept and a row group is
                // borrowed as the series. For example, 2 rows and 1 column gives mixedColumnRow.
                if (columnGroupCount == 1)
                {
                    if (rowGroupCount >= 1)
                        setChartOrientation(CrossTabChartOrientation.mixedColumnRow);
                    else
                        setChartOrientation(CrossTabChartOrientation.firstColumn);
                    return true;
                }
                if (columnGroupCount == 0)
                {
                    if (rowGroupCount >= 2)
                        setChartOrientation(CrossTabChartOrientation.bothRows);
                    else if (rowGroupCount == 1)
                        setChartOrientation(CrossTabChartOrientation.firstRow);
                    else
                        setChartOrientation(CrossTabChartOrientation.noData);
                    return true;
                }
                break;
            }

            case CrossTabChartOrientation._mixedRowColumn :
            {
                // mixedRowColumn needs at least one group of each kind. Rows without columns
                // become bothRows or firstRow; for example, 3 rows and 0 columns gives bothRows.
                if (rowGroupCount >= 1 && columnGroupCount == 0)
                {
                    if (rowGroupCount >= 2)
                        setChartOrientation(CrossTabChartOrientation.bothRows);
                    else
                        setChartOrientation(CrossTabChartOrientation.firstRow);
                    return true;
                }
                // With no row groups, the column count alone picks bothColumns, firstColumn or
                // noData.
                if (rowGroupCount == 0)
                {
                    if (columnGroupCount >= 2)
                        setChartOrientation(CrossTabChartOrientation.bothColumns);
                    else if (columnGroupCount == 1)
                        setChartOrientation(CrossTabChartOrientation.firstColumn);
                    else
                        setChartOrientation(CrossTabChartOrientation.noData);
                    return true;
                }
                break;
            }

            case CrossTabChartOrientation._mixedColumnRow :
            {
                // Mirror of mixedRowColumn with the roles swapped; for example, 0 rows and 1
                // column gives firstColumn.
                if (columnGroupCount >= 1 && rowGroupCount == 0)
                {
                    if (columnGroupCount >= 2)
                        setChartOrientation(CrossTabChartOrientation.bothColumns);
                    else
                        setChartOrientation(CrossTabChartOrientation.firstColumn);
                    return true;
                }
                if (columnGroupCount == 0)
                {
                    if (rowGroupCount >= 2)
                        setChartOrientation(CrossTabChartOrientation.bothRows);
                    else if (rowGroupCount == 1)
                        setChartOrientation(CrossTabChartOrientation.firstRow);
                    else
                        setChartOrientation(CrossTabChartOrientation.noData);
                    return true;
                }
                break;
            }

            // Rows are preferred over columns when leaving noData. With neither, the break skips
            // return true and the method reports no change.
            case CrossTabChartOrientation._noData :
            {
                if (rowGroupCount >= 1)
                    setChartOrientation(CrossTabChartOrientation.firstRow);
                else if (columnGroupCount >= 1)
                    setChartOrientation(CrossTabChartOrientation.firstColumn);
                else
                    break;
                return true;
            }
        }

        // Reached only when the current orientation already fits the counts, or when it stays
        // noData because there are no groups.
        return false;
    }

    /**
     * Discards the current groups, series and data fields and rebuilds them from crossTab. The
     * orientation change made by adjustOrientation is kept on this object, so later saves write
     * the adjusted value. For example, firstRow on a cross-tab with 0 row groups and 2 column
     * groups becomes firstColumn, and the only chart group is column group 0.
     */
    public void syncWithCrossTab(ICrossTabDefinition crossTab)
    {
        // Sync groups
        getGroups().removeAllElements();
        getSeries().removeAllElements();

        int rowGroupCount = crossTab.getRowGroups().size();
        int colGroupCount = crossTab.getColumnGroups().size();

        // getChartOrientation() may be changed by adjustOrientation()
        adjustOrientation(rowGroupCount, colGroupCount);

        // After adjustOrientation, every orientation left here has enough groups for the getCondition
        // indices it reads. For example, bothRows stays only with at least 2 row groups. noData
        // adds no group or series.
        switch (getChartOrientation().value())
        {
            case CrossTabChartOrientation._firstRow :
            {
                getGroups().add(crossTab.getRowGroups().getCondition(0));
                break;
            }

            case CrossTabChartOrientation._bothRows :
            {
                getGroups().add(crossTab.getRowGroups().getCondition(0));
                getSeries().add(crossTab.getRowGroups().getCondition(1));
                break;
            }

            case CrossTabChartOrientation._firstColumn :
            {
                getGroups().add(crossTab.getColumnGroups().getCondition(0));
                break;
            }

            case CrossTabChartOrientation._bothColumns :
            {
                getGroups().add(crossTab.getColumnGroups().getCondition(0));
                getSeries().add(crossTab.getColumnGroups().getCondition(1));
                break;
            }

            case CrossTabChartOrientation._mixedRowColumn :
            {
                getGroups().add(crossTab.getRowGroups().getCondition(0));
                getSeries().add(crossTab.getColumnGroups().getCondition(0));
                break;
            }

            case CrossTabChartOrientation._mixedColumnRow :
            {
                getGroups().add(crossTab.getColumnGroups().getCondition(0));
                getSeries().add(crossTab.getRowGroups().getCondition(0));
                break;
            }
        }

        // Sync summaries
        getDataFields().removeAllElements();
        // A negative index, which updateSummary sets when this chart's summary is deleted, leaves
        // the chart with no data field.
        int summaryIndex = getSummaryFieldIndex();
        if (summaryIndex >= 0)
        {
            // Only one data field is added, taken from the chosen summary.
            getDataFields().add(crossTab.getSummaryFields().getSummary(summaryIndex).getSummaryField());
        }
    }


    /**
     * Shifts the stored summary index after a summary is inserted or deleted at position index.
     * Returns false when the stored index lies before that position and so is unaffected, and true
     * otherwise. For example, an insert at 2 with stored 2 gives 3, a delete at 2 with stored 5
     * gives 4, and a delete at 2 with stored 2 gives -1.
     */
    public boolean updateSummary(int index, boolean isInsert)
    {
        // Update summary index

        int fieldIndex = getSummaryFieldIndex();
        // A stored -1 is below any non-negative index, so a chart with no summary is reported as
        // unaffected.
        if (fieldIndex < index)
        {
            return false;
        }
        else if (isInsert)
        {
            setSummaryFieldIndex(fieldIndex + 1);
        }
        else
        {
            // Delete case
            if (fieldIndex > index)
            {
                setSummaryFieldIndex(fieldIndex - 1);
            }
            else if (fieldIndex == index)
            {
                // This chart's own summary was removed, and -1 makes syncWithCrossTab add no data
                // field.
                setSummaryFieldIndex(-1);
            }
        }
        return true;
    }


}
