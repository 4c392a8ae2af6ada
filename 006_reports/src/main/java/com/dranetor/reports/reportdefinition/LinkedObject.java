/*
 * Defines a chart field whose owner part is a LinkOptions holding the chart settings, along with a
 * default size that is saved and loaded with the field. The static read factory builds an element
 * on the section and calls readElement. readElement consumes records in the same order that
 * writeObject produces them, then installs the loaded LinkOptions as the owner part. writeTo
 * always throws, so writeObject is the write path.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.NotSupportedException;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.chart.ChartType;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

public class LinkedObject extends FieldDefinition
{
    static final String TYPE_NAME = "Graph";

    private TwipSize defaultSize = TwipSize.DEFAULT;


    LinkedObject(Formatting ownerPart)
    {
        super(ownerPart);
    }



    LinkedObject(Formatting ownerPart, LinkOptions options)
    {
        super(ownerPart, options);

        // Only this constructor uses a 1440 by 1440 default size. The other one keeps
        // TwipSize.DEFAULT.
        defaultSize = new TwipSize(1440, 1440);

        if (ownerPart != null)
        {
            // initialize runs only when there is an owner part; the read path uses the
            // single-argument constructor instead.
            initialize();
        }
    }

    @Override
    public boolean isChart()
    {
        return true;
    }

    public LinkOptions getGraphOptions()
    {
        // This cast holds once readElement has installed the loaded LinkOptions through
        // applyGraph.
        return (LinkOptions) super.getOwnerPart();
    }


    public ChartFormat getGraphSettings()
    {
        return this.getGraphOptions().getChartOptions();
    }


    public boolean isDefaultPlacement()
    {
        return (getGraphOptions().getChartOptions().getChartType() == ChartType.DEFAULT);
    }


    @Override
    public void writeTo(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException, NotSupportedException
    {
        throw new NotSupportedException();
    }


    @Override
    void loadFields(ITslvInputRecordArchive reader, ReportObjectHolder holder) throws ArchiveException, ReportException
    {
        // Only a Formatting holder is accepted here.
        CrystalAssert.assertTrue(holder instanceof Formatting);

        super.loadFields(reader, holder);
    }


    static ConnectionTarget read(ITslvInputRecordArchive reader, ReportDocument2 context, Formatting section) throws ReportException, ArchiveException
    {
        LinkedObject element = new LinkedObject(section);
        element.readElement(reader, context, section);
        return element;
    }


    @Override
    void writeObject(ITslvOutputRecordArchive writer, ReportDocument2 context) throws ReportException, ArchiveException
    {
        // The object fields and the default size share one record. The format data and the chart
        // follow, and an empty record closes the element.
        writer.startRecord(180, 1792, 2);

        super.writeObject(writer, context);

        defaultSize.store(writer);
        writer.endRecord();

        super.writeFormatData(writer, context);
        getGraphOptions().writeChart(writer, context);

        writer.startRecord(181, 1792, 0);
        writer.endRecord();
    }


    @Override
    void readElement(ITslvInputRecordArchive reader, ReportDocument2 context, Formatting section) throws ReportException, ArchiveException
    {
        super.readElement(reader, context, section);

        // The default size is read right after the base fields, matching writeObject; the rest of
        // that record is skipped.
        defaultSize = TwipSize.Load(reader);
        reader.skipRestOfRecord();

        super.readFormatData(reader, context, section);

        // The chart record is loaded before LinkOptions.create reads the chart, and then the empty
        // closing record is consumed.
        reader.loadRecord(296, 1792, 181);
        LinkOptions options = LinkOptions.create(reader, context);
        reader.loadRecord(181, 1792, 101);
        reader.skipRestOfRecord();

        applyGraph(options);

        // The section must not be null here, because its area pair is read.
        setContainingAreaPair(section.getAreaPair());
    }

    void onFormatChanged()
    {
        // Keeps the containing area pair in step with the section after a format change;
        // getSection must not return null here.
        setContainingAreaPair(getSection().getAreaPair());

        if (getGraphOptions() != null)
        {
            getGraphOptions().prepare();
        }
    }


    private void applyGraph(LinkOptions options)
    {
        super.setOwnerPart(options);
    }


    @Override
    protected String getTypeName()
    {
        return LinkedObject.TYPE_NAME;
    }


    @Override
    protected int getNoIndex()
    {
        // The assertion fails whenever this is reached; -1 is the value returned after it.
        CrystalAssert.assertTrue(false);
        return -1;
    }
}
