/*
 * Holds one chart's instance state on top of ObjectInstance: an optional style that overrides the
 * definition's style, and optional placement bounds. save writes a fixed-layout record of type 76
 * with placeholder flags and counts, then the style if one is set, then the loader state, then an
 * empty closing record of type 77. loadFields reads the same sequence in the same order, so the
 * two methods must change together. Bounds are reported only when the effective style is a
 * vertical type and bounds were set, and getLabel builds a subtitle from the state's field list.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.encryption.EncryptionInfo;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.AnalysisObjectDefinition;
import com.jalrolor.reports.reportdefinition.ChartDefinition;
import com.jalrolor.reports.reportdefinition.ChartStyle;
import com.jalrolor.reports.reportdefinition.IChartKey;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import java.awt.Rectangle;
import java.util.ArrayList;

class ChartInstance extends ObjectInstance
    implements IChartKey
{
    /**
     * Four ints forming a placement rectangle; write and read both use x, y, width, height order,
     * and the archive layout depends on that order.
     */
    class Bounds
    {

        private void write(ITslvOutputRecordArchive itslvoutputrecordarchive)
            throws SaveLoadException
        {
            itslvoutputrecordarchive.writeInt(x);
            itslvoutputrecordarchive.writeInt(y);
            itslvoutputrecordarchive.writeInt(width);
            itslvoutputrecordarchive.writeInt(height);
        }

        private void read(ITslvInputRecordArchive itslvinputrecordarchive)
            throws SaveLoadException
        {
            x = itslvinputrecordarchive.readInt();
            y = itslvinputrecordarchive.readInt();
            width = itslvinputrecordarchive.readInt();
            height = itslvinputrecordarchive.readInt();
        }

        private int x;
        private int y;
        private int width;
        private int height;

        /**
         * Leaves all four values at zero until read or setBounds fills them.
         */
        Bounds()
        {
        }

        Bounds(int i, int j, int k, int l)
        {
            x = i;
            y = j;
            width = k;
            height = l;
        }
    }


    /**
     * Used by loadChart; the definition is set later in loadFields from the loaded state.
     */
    ChartInstance()
    {
        hasBounds = false;
        bounds = new Bounds();
    }

    ChartInstance(AnalysisObjectDefinition analysisobjectdefinition)
    {
        hasBounds = false;
        bounds = new Bounds();
        setDefinition(analysisobjectdefinition);
    }

    @Override
    public boolean hasStyle()
    {
        return style != null;
    }

    void setStyle(ChartStyle chartstyle)
    {
        style = chartstyle;
    }

    /**
     * The instance style wins; otherwise the definition's style is used, which requires
     * getDefinition to return a ChartDefinition or the cast fails.
     */
    public ChartStyle getStyle()
    {
        if(style != null)
            return style;
        else
            return ((ChartDefinition)getDefinition()).getStyle();
    }

    @Override
    public void save(ITslvOutputRecordArchive itslvoutputrecordarchive, ReportDocument reportdocument)
        throws SaveLoadException
    {
        // Every value written before endRecord must be matched by a read in loadFields in the same
        // order.
        itslvoutputrecordarchive.startRecord(76, 1793, 4);
        // Three false placeholder flags and then five zero ints; loadFields reads each of them and
        // discards it.
        boolean flag = false;
        itslvoutputrecordarchive.writeBoolean(flag);
        itslvoutputrecordarchive.writeBoolean(flag);
        itslvoutputrecordarchive.writeBoolean(flag);
        int i = 0;
        itslvoutputrecordarchive.writeInt(i);
        itslvoutputrecordarchive.writeInt(i);
        itslvoutputrecordarchive.writeInt(i);
        itslvoutputrecordarchive.writeInt(i);
        itslvoutputrecordarchive.writeInt(i);
        // j and k are written as list counts of zero, so no entries follow them; loadFields still
        // loops over whatever counts it reads.
        int j = 0;
        CrystalAssert.check(j == 0);
        itslvoutputrecordarchive.writeInt(j);
        int k = 0;
        CrystalAssert.check(k == 0);
        itslvoutputrecordarchive.writeInt(k);
        // Only the flag goes inside the record; the style itself is written after endRecord, which
        // is why loadFields reads it after ending the record.
        boolean hasStyle = hasStyle();
        itslvoutputrecordarchive.writeBoolean(hasStyle);
        // One more zero int, which loadFields reads only when the record has bytes left.
        itslvoutputrecordarchive.writeInt(i);
        // The flag is written even when false; the four bound ints follow only when it is true.
        itslvoutputrecordarchive.writeBoolean(hasBounds);
        if(hasBounds)
            bounds.write(itslvoutputrecordarchive);
        itslvoutputrecordarchive.endRecord();
        if(hasStyle)
        {
            // The style is written with the key from the document's data-source encryption info,
            // the same source loadFields uses to read it back.
            EncryptionInfo encryptioninfo = reportdocument.getDataSourceManager().getEncryptionInfo();
            style.writeTo(itslvoutputrecordarchive, reportdocument.getReportDefinition(), encryptioninfo.key);
        }
        // The state follows the style; loadFields reads it next and takes the definition from its
        // report object.
        AnalysisObjectLoader state = getState();
        state.save(itslvoutputrecordarchive, reportdocument);
        // Empty closing record, consumed by the startRecord and endRecord pair at the end of
        // loadFields.
        itslvoutputrecordarchive.startRecord(77, 1793, 0);
        itslvoutputrecordarchive.endRecord();
    }

    /**
     * ObjectInstance.load reads the record type before calling this, so reading starts at the
     * record's first field.
     */
    static ChartInstance loadChart(ITslvInputRecordArchive itslvinputrecordarchive, ReportDocument reportdocument)
        throws SaveLoadException
    {
        ChartInstance chartinstance = new ChartInstance();
        chartinstance.loadFields(itslvinputrecordarchive, reportdocument);
        return chartinstance;
    }

    void loadFields(ITslvInputRecordArchive itslvinputrecordarchive, ReportDocument reportdocument)
        throws SaveLoadException
    {
        // The placeholder flags and ints that save writes are read and ignored.
        boolean flag = itslvinputrecordarchive.readBoolean();
        flag = itslvinputrecordarchive.readBoolean();
        flag = itslvinputrecordarchive.readBoolean();
        itslvinputrecordarchive.readInt();
        itslvinputrecordarchive.readInt();
        itslvinputrecordarchive.readInt();
        itslvinputrecordarchive.readInt();
        itslvinputrecordarchive.readInt();
        // Two counted lists are skipped, each entry being three ints and a string; save writes
        // both counts as zero.
        int i = itslvinputrecordarchive.readInt();
        for(int j = 0; j < i; j++)
        {
            itslvinputrecordarchive.readInt();
            itslvinputrecordarchive.readInt();
            itslvinputrecordarchive.readInt();
            itslvinputrecordarchive.readString();
        }

        int k = itslvinputrecordarchive.readInt();
        for(int l = 0; l < k; l++)
        {
            itslvinputrecordarchive.readInt();
            itslvinputrecordarchive.readInt();
            itslvinputrecordarchive.readInt();
            itslvinputrecordarchive.readString();
        }

        // Read inside the record, but the style it announces is read after endRecord.
        boolean hasStyle = itslvinputrecordarchive.readBoolean();
        // Older records end before these optional fields
        if(itslvinputrecordarchive.getRemainingRecordLength() > 0)
            itslvinputrecordarchive.readInt();
        if(itslvinputrecordarchive.getRemainingRecordLength() > 0)
        {
            // For a record without these fields, hasBounds keeps the false value set by the
            // constructor.
            hasBounds = itslvinputrecordarchive.readBoolean();
            if(hasBounds)
                bounds.read(itslvinputrecordarchive);
        }
        itslvinputrecordarchive.endRecord();
        if(hasStyle)
        {
            EncryptionInfo encryptioninfo = reportdocument.getDataSourceManager().getEncryptionInfo();
            // With the flag false, style stays null and getStyle falls back to the definition.
            setStyle(ChartStyle.load(itslvinputrecordarchive, reportdocument.getReportDefinition(), encryptioninfo.key, null));
        }
        // The state is set before the definition because the definition is taken from the state's
        // report object, which must be an AnalysisObject.
        AnalysisObjectLoader state = AnalysisObjectLoader.load(itslvinputrecordarchive, reportdocument);
        setState(state);
        setReady(true);
        setDefinition(((AnalysisObject)state.getReportObject()).getDefinition());
        // Consumes the empty closing record that save writes.
        itslvinputrecordarchive.startRecord(77, 1793, 2);
        itslvinputrecordarchive.endRecord();
    }

    /**
     * A chart whose effective style is not a vertical type reports no bounds, even when hasBounds
     * is true.
     */
    boolean isBoundsSet()
    {
        if(isVisible())
            return hasBounds;
        else
            return false;
    }

    /**
     * Depends on getStyle, so a style must exist on the instance or on its definition.
     */
    public boolean isVisible()
    {
        ChartStyle chartstyle = getStyle();
        return chartstyle.isVerticalType();
    }

    /**
     * For a percent subtitle, the definition's record count (1-based) picks the text; 2 reads list entry 1. A
     * missing list, an index out of range or an empty string gives an empty subtitle.
     */
    public String getLabel()
    {
        ChartStyle chartstyle = getStyle();
        String subtitle = chartstyle.getSubtitle();
        if(chartstyle.isSubtitlePercent())
        {
            // For a non-percent subtitle, or a record count of zero or less, the style's subtitle
            // is returned unchanged.
            int i = getDefinition().getRecordCount();
            if(i > 0)
            {
                ArrayList arraylist = getState().getFields();
                // The prefix comes from locale resources and is followed by one space; prefix P
                // and group value East give "P East".
                String subtitlePrefix = DataEngineResources.loadString(getDefinition().getReportDefinition().getLocale(), "CHARTSUBTITLE_PREFIX") + " ";
                if(arraylist == null)
                    subtitle = "";
                else
                if(i > arraylist.size())
                    subtitle = "";
                else
                {
                    CrystalValue crystalvalue = (CrystalValue)arraylist.get(i - 1);
                    if(crystalvalue instanceof StringValue)
                    {
                        String groupValue = ((StringValue)crystalvalue).getString();
                        if(groupValue.equals(""))
                            subtitle = "";
                        else
                            subtitle = subtitlePrefix + groupValue;
                    } else
                    {
                        // A value that is not a StringValue trips the assertion and, if execution
                        // goes on, gives an empty subtitle.
                        CrystalAssert.check(false);
                        subtitle = "";
                    }
                }
            }
        }
        return subtitle;
    }

    /**
     * Returns a new Rectangle on each call, so callers changing it do not touch the stored bounds.
     */
    public Rectangle getBounds()
    {
        if(!isBoundsSet())
            return null;
        else
            return new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    /**
     * A null rectangle only clears the flag; the old numbers remain but are neither returned nor
     * saved until new bounds are set.
     */
    public void setBounds(Rectangle rectangle)
    {
        if(null == rectangle)
        {
            hasBounds = false;
        } else
        {
            bounds.x = rectangle.x;
            bounds.y = rectangle.y;
            bounds.width = rectangle.width;
            bounds.height = rectangle.height;
            hasBounds = true;
        }
    }

    /**
     * Null means the definition's style is used.
     */
    private ChartStyle style;
    private boolean hasBounds;
    private Bounds bounds;
}
