/*
 * Takes a snapshot of a FormatProperties object as bytes and later rebuilds a fresh object of the
 * same concrete class from them. save writes the kind id as a 32-bit integer, followed by the
 * object's own data, into an in-memory file through a record archive, then keeps the result as an
 * InputStream. load reads the id back, uses PropertiesKind to create an empty object of the
 * matching class, and fills it from the rest of the stream. save must run before load, because
 * load asserts that a snapshot exists, and clear discards it again.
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

class SectionPropertiesSnapshot {
    /**
     * Works as a fixed set of kind constants whose ids are the numbers written at the start of
     * each snapshot. Because the constructor is private, the only instances are these constants
     * and the extra one fromId makes for an unknown id.
     */
    static final class PropertiesKind {
        static final int ID_NONE = -1;
        static final int ID_ADORNMENT = 0;
        static final int ID_BOOLEAN = 1;
        static final int ID_DATE = 2;
        static final int ID_FIELD = 3;
        static final int ID_FONT_COLOUR = 4;
        static final int ID_NUMERIC = 5;
        static final int ID_REPORT_OBJECT = 6;
        static final int ID_RESERVED = 7;
        static final int ID_SECTION = 8;
        static final int ID_STRING_FIELD = 9;
        static final int ID_SUBREPORT = 10;
        static final int ID_TIME_FIELD = 11;
        static final int ID_DATE_TIME = 12;
        static final int ID_GROUP_AREA_PAIR = 13;
        
        static final PropertiesKind NONE = new PropertiesKind(ID_NONE);
        static final PropertiesKind ADORNMENT = new PropertiesKind(ID_ADORNMENT);
        static final PropertiesKind BOOLEAN = new PropertiesKind(ID_BOOLEAN);
        static final PropertiesKind DATE = new PropertiesKind(ID_DATE);
        static final PropertiesKind FIELD = new PropertiesKind(ID_FIELD);
        static final PropertiesKind FONT_COLOUR = new PropertiesKind(ID_FONT_COLOUR);
        static final PropertiesKind NUMERIC = new PropertiesKind(ID_NUMERIC);
        static final PropertiesKind REPORT_OBJECT = new PropertiesKind(ID_REPORT_OBJECT);
        static final PropertiesKind RESERVED = new PropertiesKind(ID_RESERVED);
        static final PropertiesKind SECTION = new PropertiesKind(ID_SECTION);
        static final PropertiesKind STRING_FIELD = new PropertiesKind(ID_STRING_FIELD);
        static final PropertiesKind SUBREPORT = new PropertiesKind(ID_SUBREPORT);
        static final PropertiesKind TIME_FIELD = new PropertiesKind(ID_TIME_FIELD);
        static final PropertiesKind DATE_TIME = new PropertiesKind(ID_DATE_TIME);
        static final PropertiesKind GROUP_AREA_PAIR = new PropertiesKind(ID_GROUP_AREA_PAIR);
        
        private int id = ID_NONE;
        
        private PropertiesKind(int id) {
            this.id = id;
        }
        
        /**
         * Maps a stored id back to its shared constant, so the kind comparison in readProperties
         * matches for every known id. An unknown id fails the assertion and then gets a new
         * instance that equals none of the constants.
         */
        static final PropertiesKind fromId(int id) {
            switch (id) {
            case ID_NONE:
                return NONE;
            case ID_ADORNMENT:
                return ADORNMENT;
            case ID_BOOLEAN:
                return BOOLEAN;
            case ID_DATE:
                return DATE;
            case ID_FIELD:
                return FIELD;
            case ID_FONT_COLOUR:
                return FONT_COLOUR;
            case ID_NUMERIC:
                return NUMERIC;
            case ID_REPORT_OBJECT:
                return REPORT_OBJECT;
            case ID_RESERVED:
                return RESERVED;
            case ID_SECTION:
                return SECTION;
            case ID_STRING_FIELD:
                return STRING_FIELD;
            case ID_SUBREPORT:
                return SUBREPORT;
            case ID_TIME_FIELD:
                return TIME_FIELD;
            case ID_DATE_TIME:
                return DATE_TIME;
            case ID_GROUP_AREA_PAIR:
                return GROUP_AREA_PAIR;
            default:
                CrystalAssert.assertTrue(false);
                return new PropertiesKind(id);
            }
        }
        
        /**
         * The first matching instanceof test decides the kind, so a subtype placed after its
         * supertype would be reported as the supertype. A null argument or an unlisted class fails
         * the assertion and gives NONE.
         */
        static final PropertiesKind kindOf(FormatProperties props) {
            if (props instanceof AdornmentProperties) {
                return ADORNMENT;
            }
            else if (props instanceof BooleanFieldProperties) {
                return BOOLEAN;
            }
            else if (props instanceof DateFieldProperties) {
                return DATE;
            }
            else if (props instanceof DateTimeFieldProperties) {
                return DATE_TIME;
            }
            else if (props instanceof FieldProperties) {
                return FIELD;
            }
            else if (props instanceof FontColourProperties) {
                return FONT_COLOUR;
            }
            else if (props instanceof NumericFieldProperties) {
                return NUMERIC;
            }
            else if (props instanceof ReportObjectProperties) {
                return REPORT_OBJECT;
            }
            else if (props instanceof SectionProperties) {
                return SECTION;
            }
            else if (props instanceof StringFieldProperties) {
                return STRING_FIELD;
            }
            else if (props instanceof SubreportProperties) {
                return SUBREPORT;
            }
            else if (props instanceof TimeFieldProperties) {
                return TIME_FIELD;
            }
            else if (props instanceof GroupAreaPairProperties) {
                return GROUP_AREA_PAIR;
            }
            else {
                CrystalAssert.assertTrue(false, "format properties not handled");
                return NONE;
            }
        }
        
        /**
         * FONT_COLOUR is the only kind that needs the report definition, because its constructor
         * takes the font manager. NONE, RESERVED and unknown ids fall through to the default
         * branch, which asserts and returns null.
         */
        static final FormatProperties createProperties(PropertiesKind kind, IReportDefinition rd) {
            switch (kind.getId()) {
            case ID_ADORNMENT:
                return new AdornmentProperties();
            case ID_BOOLEAN:
                return new BooleanFieldProperties();
            case ID_DATE:
                return new DateFieldProperties();
            case ID_FIELD:
                return new FieldProperties();
            case ID_FONT_COLOUR: {
                final FontManager fm = rd.getFontManager();
                return new FontColourProperties(fm);
            }
            case ID_NUMERIC:
                return new NumericFieldProperties();
            case ID_REPORT_OBJECT:
                return new ReportObjectProperties();
            case ID_SECTION:
                return new SectionProperties();
            case ID_STRING_FIELD:
                return new StringFieldProperties();
            case ID_SUBREPORT:
                return new SubreportProperties();
            case ID_TIME_FIELD:
                return new TimeFieldProperties();
            case ID_DATE_TIME:
                return new DateTimeFieldProperties();
            case ID_GROUP_AREA_PAIR:
                return new GroupAreaPairProperties();
            default:
                CrystalAssert.assertTrue(false);
                return null;
            }
        }
        
        int getId() {
            return id;
        }
    }
    
    /**
     * Holds the bytes from the most recent successful save; it is null before the first save and
     * after clear.
     */
    private InputStream storedStream = null;

    /**
     * After this call, load fails its assertion until save runs again.
     */
    public void clear() {
        storedStream = null;
    }

    void save(FormatProperties props, String secName) 
    throws ReportModificationException, SaveLoadException, ArchiveException {
        // create the output stream
        final RandomAccessMemoryFile raf = new RandomAccessMemoryFile();
        final IOutputArchive a = new TslvOutputRecordArchive(raf, 0x700);
        
        // The kind is worked out before any data is written, so an unhandled properties class
        // trips the assertion here.
        final PropertiesKind kind = PropertiesKind.kindOf(props);
        CrystalAssert.assertTrue(kind != PropertiesKind.NONE);
        
        try {
            // store the object type id
            a.storeInt32(kind.getId());
            // store properties
            props.save(a);
            // The snapshot is replaced only after both writes succeed, so a failed save keeps the
            // previous snapshot.
            storedStream = raf.toInputStream();
        }
        catch (IOException e) {
            // Only IOException is turned into a ReportModificationException that names the section
            // and the store step; SaveLoadException and ArchiveException pass through unchanged.
            throw new ReportModificationException(
                ReportDefinitionResources.getFactory(), 
                "ReportModificationError2",
                new Object[] { secName, "storeProperties"});  // $NON-NLS-1$//$NON-NLS-2$
        }
        finally {
            // Resetting the archive and closing the memory file happen on every path. A close
            // failure raises its own ReportModificationException, which replaces any exception
            // already on its way out.
            if (a != null) a.reset();
            try {
                if (raf != null) raf.close();
            }
            catch (IOException e) {
                throw new ReportModificationException(
                    ReportDefinitionResources.getFactory(), 
                    "ReportModificationError2",
                    new Object[] { secName, "storeProperties"});  // $NON-NLS-1$//$NON-NLS-2$
            }
        }
    }
    
    private FormatProperties readProperties(InputStream formatStream, IReportDefinition rd, String secName)
    throws ReportModificationException, SaveLoadException, ArchiveException {
        FormatProperties formatProps = null;
        try {
            // The stream is repositioned before reading so the archive does not start wherever an
            // earlier read stopped; a failure here is reported as a load error for the section.
            formatStream.reset();
        }
        catch (IOException e) {
            throw new ReportModificationException(
                ReportDefinitionResources.getFactory(), 
                "ReportModificationError2",
                new Object[] { secName, "loadProperties"});  // $NON-NLS-1$//$NON-NLS-2$
        }
        
        // Uses the same 0x700 argument that save passes to its output archive.
        IInputArchive a = new TslvInputRecordArchive(formatStream, 0x700);
        try {
            final PropertiesKind kind = PropertiesKind.fromId(a.loadInt32());
            formatProps = PropertiesKind.createProperties(kind, rd);
            // Checks the round trip: the object created for the stored kind must map back to that
            // same kind.
            CrystalAssert.assertTrue(PropertiesKind.kindOf(formatProps).equals(kind));
            // Loading the properties needs the field manager from the report definition, as well
            // as the archive.
            formatProps.load(a, rd.getFieldManager());
        }
        finally {
            // The archive is reset and the stream closed even after a successful read, and a close
            // failure is reported as a load error.
            if (a != null) a.reset();
            try {
                if (formatStream != null) formatStream.close();
            }
            catch (IOException e) {
                throw new ReportModificationException(
                        ReportDefinitionResources.getFactory(), 
                        "ReportModificationError2",
                        new Object[] { secName, "loadProperties"});  // $NON-NLS-1$//$NON-NLS-2$
            }
        }
        return formatProps;
    }
    
    /**
     * Requires a non-null report definition and a prior save. It returns a newly built object each
     * time, not the instance that was passed to save.
     */
    FormatProperties load(IReportDefinition rd, String secName) 
    throws ReportModificationException, SaveLoadException, ArchiveException {
        FormatProperties p = null;
        {
            CrystalAssert.assertTrue(rd != null && storedStream != null);
            p = readProperties(storedStream, rd, secName);
        }
        return p;
    }
}
