/*
 * Keeps one in-memory serialized snapshot of a FormatProperties object and rebuilds a new object
 * from it on demand. storeProperties writes a type id tag followed by the object's own save output
 * into a memory file and keeps the result as an InputStream. loadProperties rewinds that stream,
 * reads the id back, and has the nested FormatPropertiesType make an empty instance of the
 * matching subclass. It then calls load on that instance. FormatPropertiesType ties each numeric
 * id to a constant, to the subclass check used when writing, and to the factory used when reading.
 * Because the load needs a stored stream, storeProperties must come before loadProperties, and
 * clear drops the snapshot.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.FontManager;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.TslvInputRecordArchive;
import com.jalrolor.reports.common.archive.TslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.RandomAccessMemoryFile;

import java.io.IOException;
import java.io.InputStream;

public class FormatPropertiesStore
{
    /**
     * The snapshot from the last successful storeProperties. It is null at start and after clear.
     */
    private InputStream m_storedStream = null;

    public void clear()
    {
        m_storedStream = null;
    }

    public void storeProperties(FormatProperties formatProperties, String string) throws ReportModificationException, SaveLoadException, ArchiveException
    {
        // The same 1792 value is passed to TslvInputRecordArchive in readProperties, so the writer
        // and reader use matching settings.
        RandomAccessMemoryFile armf = new RandomAccessMemoryFile();
        IOutputArchive outarc = new TslvOutputRecordArchive(armf, 1792);
        FormatPropertiesType formatPropertiesType = FormatPropertiesType.fromProperties(formatProperties);
        // fromProperties returns NONE for any class not in its chain, so this assertion rejects
        // properties that have no id.
        CrystalAssert.assertTrue(formatPropertiesType != FormatPropertiesType.NONE);

        try
        {
            // The type id goes first so that readProperties can build the right subclass before
            // handing the archive to load.
            outarc.writeTag(formatPropertiesType.getTypeId());
            formatProperties.save(outarc);
            // The stream is assigned only after save returns. If save throws, the previously
            // stored snapshot stays in place.
            m_storedStream = armf.toInputStream();
        }
        catch(IOException ioe)
        {
            // An IOException becomes a ReportModificationException carrying the caller's string
            // and the operation name "storeProperties".
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", new String[]
            { string, "storeProperties" });
        }
        finally
        {
            // This cleanup runs on both success and failure. An IOException thrown here replaces
            // any exception that was already leaving the try block.
            try
            {
                if(outarc != null)
                {
                    outarc.reset();
                }
                if(armf != null)
                {
                    armf.close();
                }
            }
            catch(IOException ioe)
            {
                throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", new String[]
                { string, "storeProperties" });
            }
        }
    }

    /**
     * Shared load path. It rewinds the stream, reads the id, creates the instance, checks its
     * type, loads it, and then resets the archive and closes the stream in every case.
     */
    private FormatProperties readProperties(InputStream inputStream, IReportDefinition reportDefinition, String string) throws ReportModificationException, SaveLoadException,
                                                                                                                               ArchiveException
    {
        FormatProperties formatProperties = null;

        try
        {
            // Rewinds to the stream's mark so the id tag is read from where storeProperties began
            // writing, not from where an earlier read stopped.
            inputStream.reset();
        }
        catch(IOException ioe)
        {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", new String[]
            { string, "loadProperties" });
        }

        IInputArchive inarc = new TslvInputRecordArchive(inputStream, 1792);

        try
        {
            // The first value in the stream is the id written by storeProperties. fromId maps it
            // back to its shared constant.
            FormatPropertiesType formatPropertiesType = FormatPropertiesType.fromId(inarc.readLength());
            formatProperties = FormatPropertiesType.createProperties(formatPropertiesType, reportDefinition);

            // Checks that the factory's instance maps back to the same constant.
            // FormatPropertiesType does not override equals, so this compares by identity.
            CrystalAssert.assertTrue(FormatPropertiesType.fromProperties(formatProperties).equals(formatPropertiesType));

            // Besides the archive, load receives the report definition's field manager.
            formatProperties.load(inarc, reportDefinition.getFieldManager());
        }
        finally
        {
            try
            {
                if(inarc != null)
                {
                    inarc.reset();
                }
                if(inputStream != null)
                {
                    // When called from loadProperties, this closes the store's own m_storedStream.
                    inputStream.close();
                }
            }
            catch(IOException ioe)
            {
                throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", new String[]
                { string, "loadProperties" });
            }
        }
        // If the id was unknown, this is the null that createProperties returned.
        return formatProperties;
    }

    public FormatProperties loadProperties(IReportDefinition reportDefinition, String string) throws ReportModificationException, SaveLoadException, ArchiveException
    {
        // Preconditions: a report definition must be given, and storeProperties must have run
        // since the last clear.
        CrystalAssert.assertTrue(reportDefinition != null && m_storedStream != null);
        return readProperties(m_storedStream, reportDefinition, string);
    }

    /**
     * A fixed set of shared instances, one per id from -1 to 13. Because they are shared, matching
     * by == or by the inherited equals works for any value that comes from fromId or
     * fromProperties.
     */
    static final class FormatPropertiesType
    {
        static final int NONE_ID = -1;
        static final int ADORNMENT_ID = 0;
        static final int BOOLEAN_FIELD_ID = 1;
        static final int DATE_FIELD_ID = 2;
        static final int FIELD_ID = 3;
        static final int FONT_COLOUR_ID = 4;
        static final int NUMERIC_FIELD_ID = 5;
        static final int REPORT_OBJECT_ID = 6;
        static final int RESERVED_7_ID = 7;
        static final int SECTION_ID = 8;
        static final int STRING_FIELD_ID = 9;
        static final int SUBREPORT_ID = 10;
        static final int TIME_FIELD_ID = 11;
        static final int DATE_TIME_FIELD_ID = 12;
        static final int GROUP_AREA_PAIR_ID = 13;
        static final FormatPropertiesType NONE = new FormatPropertiesType(-1);
        static final FormatPropertiesType ADORNMENT = new FormatPropertiesType(0);
        static final FormatPropertiesType BOOLEAN_FIELD = new FormatPropertiesType(1);
        static final FormatPropertiesType DATE_FIELD = new FormatPropertiesType(2);
        static final FormatPropertiesType FIELD = new FormatPropertiesType(3);
        static final FormatPropertiesType FONT_COLOUR = new FormatPropertiesType(4);
        static final FormatPropertiesType NUMERIC_FIELD = new FormatPropertiesType(5);
        static final FormatPropertiesType REPORT_OBJECT = new FormatPropertiesType(6);
        static final FormatPropertiesType RESERVED_7 = new FormatPropertiesType(7);
        static final FormatPropertiesType SECTION = new FormatPropertiesType(8);
        static final FormatPropertiesType STRING_FIELD = new FormatPropertiesType(9);
        static final FormatPropertiesType SUBREPORT = new FormatPropertiesType(10);
        static final FormatPropertiesType TIME_FIELD = new FormatPropertiesType(11);
        static final FormatPropertiesType DATE_TIME_FIELD = new FormatPropertiesType(12);
        static final FormatPropertiesType GROUP_AREA_PAIR = new FormatPropertiesType(13);
        /**
         * The -1 initializer is always replaced by the private constructor's argument.
         */
        private int m_typeId = -1;

        private FormatPropertiesType(int i)
        {
            this.m_typeId = i;
        }

        /**
         * Maps a stored id to its shared constant. For example, 12 gives DATE_TIME_FIELD.
         */
        static final FormatPropertiesType fromId(int i)
        {
            switch(i)
            {
                case -1:
                    return NONE;
                case 0:
                    return ADORNMENT;
                case 1:
                    return BOOLEAN_FIELD;
                case 2:
                    return DATE_FIELD;
                case 3:
                    return FIELD;
                case 4:
                    return FONT_COLOUR;
                case 5:
                    return NUMERIC_FIELD;
                case 6:
                    return REPORT_OBJECT;
                case 7:
                    return RESERVED_7;
                case 8:
                    return SECTION;
                case 9:
                    return STRING_FIELD;
                case 10:
                    return SUBREPORT;
                case 11:
                    return TIME_FIELD;
                case 12:
                    return DATE_TIME_FIELD;
                case 13:
                    return GROUP_AREA_PAIR;
                default:
                    CrystalAssert.assertTrue(false);
                    // An unknown id fails the assertion and then gets a fresh instance. That
                    // instance equals no constant, and createProperties falls to its default
                    // branch for it.
                    return new FormatPropertiesType(i);
            }
        }

        /**
         * Maps a properties object to its type constant. For example, a TimeFieldProperties
         * instance gives TIME_FIELD.
         */
        static final FormatPropertiesType fromProperties(FormatProperties formatProperties)
        {
            // The instanceof tests run in this order and the first match wins. A class that
            // extends another listed class must therefore be tested before its parent, or it would
            // get the parent's id.
            if(formatProperties instanceof AdornmentProperties)
            {
                return ADORNMENT;
            }
            else if(formatProperties instanceof BooleanFieldProperties)
            {
                return BOOLEAN_FIELD;
            }
            else if(formatProperties instanceof DateFieldProperties)
            {
                return DATE_FIELD;
            }
            else if(formatProperties instanceof DateTimeFieldProperties)
            {
                return DATE_TIME_FIELD;
            }
            else if(formatProperties instanceof FieldProperties)
            {
                return FIELD;
            }
            else if(formatProperties instanceof FontColourProperties)
            {
                return FONT_COLOUR;
            }
            else if(formatProperties instanceof NumericFieldProperties)
            {
                return NUMERIC_FIELD;
            }
            else if(formatProperties instanceof ReportObjectProperties)
            {
                return REPORT_OBJECT;
            }
            else if(formatProperties instanceof SectionProperties)
            {
                return SECTION;
            }
            else if(formatProperties instanceof StringFieldProperties)
            {
                return STRING_FIELD;
            }
            else if(formatProperties instanceof SubreportProperties)
            {
                return SUBREPORT;
            }
            else if(formatProperties instanceof TimeFieldProperties)
            {
                return TIME_FIELD;
            }
            else if(formatProperties instanceof GroupAreaPairProperties)
            {
                return GROUP_AREA_PAIR;
            }
            else
            {
                // Unlisted classes, and null, end here with NONE, which storeProperties rejects.
                CrystalAssert.assertWithMessage(false, "format properties not handled");
                return NONE;
            }
        }

        /**
         * Builds an empty instance for a type. It is filled afterwards by FormatProperties.load.
         */
        static final FormatProperties createProperties(FormatPropertiesType formatPropertiesType, IReportDefinition reportDefinition)
        {
            switch(formatPropertiesType.getTypeId())
            {
                case 0:
                    return new AdornmentProperties();
                case 1:
                    return new BooleanFieldProperties();
                case 2:
                    return new DateFieldProperties();
                case 3:
                    return new FieldProperties();
                case 4:
                    // FONT_COLOUR is the only case that uses the report definition, which supplies
                    // its font manager.
                    FontManager fontManager = reportDefinition.getFontManager();
                    return new FontColourProperties(fontManager);
                case 5:
                    return new NumericFieldProperties();
                case 6:
                    return new ReportObjectProperties();
                case 8:
                    return new SectionProperties();
                case 9:
                    return new StringFieldProperties();
                case 10:
                    return new SubreportProperties();
                case 11:
                    return new TimeFieldProperties();
                case 12:
                    return new DateTimeFieldProperties();
                case 13:
                    return new GroupAreaPairProperties();
                // RESERVED_7, NONE and unknown ids have no class to create. After the assertion,
                // the result is null.
                case 7:
                default:
                    CrystalAssert.assertTrue(false);
                    return null;
            }
        }

        int getTypeId()
        {
            return this.m_typeId;
        }
    }
}
