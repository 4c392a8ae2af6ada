/*
 * Keeps a serialized snapshot of one FormatProperties object and rebuilds a fresh instance from it
 * on demand. store writes an integer kind code followed by the object's own archive data into an
 * InputStream through StoreHelper. getProperties reads the code back, creates an empty instance of
 * the matching class and loads the rest of the data into it through RestoreHelper. store must run
 * before getProperties, and clearStream drops the snapshot. FormatKind maps codes, property
 * classes and new instances, so fromCode, kindOf and createProperties must all change together
 * when a kind is added.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalRuntimeException;
import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;

import java.io.InputStream;

 class FormatPropertiesStore {

    // type code stored ahead of the archived format properties
    static final class FormatKind {
        
        /**
         * -1 is also the initial value of the code field of every FormatKind.
         */
        static final int UNKNOWN_CODE   = -1;
        static final int ADORNMENT_CODE = 0;
        static final int BOOLEAN_CODE   = 1;
        static final int DATE_CODE      = 2;
        static final int FIELD_CODE     = 3;
        static final int FONT_COLOUR_CODE = 4;
        static final int NUMERIC_CODE   = 5;
        static final int REPORT_OBJECT_CODE = 6;
        /**
         * kindOf never returns this kind, and createProperties has no case for code 7.
         */
        static final int RESERVED_7_CODE    = 7;
        static final int SECTION_CODE   = 8;
        static final int STRING_CODE    = 9;
        static final int SUBREPORT_CODE = 10;
        static final int TIME_CODE      = 11;
        static final int DATE_TIME_CODE = 12;
        static final int GROUP_AREA_PAIR_CODE = 13;
        
        /**
         * These shared constants are the instances that fromCode returns. FormatKind does not
         * override equals, so the check in restore compares identity and relies on both sides
         * being these same objects.
         */
        static final FormatKind UNKNOWN_KIND =
            new FormatKind(UNKNOWN_CODE);
        static final FormatKind ADORNMENT_KIND =
            new FormatKind(ADORNMENT_CODE);
        static final FormatKind BOOLEAN_KIND =
            new FormatKind(BOOLEAN_CODE);
        static final FormatKind DATE_KIND =
            new FormatKind(DATE_CODE);
        static final FormatKind FIELD_KIND =
            new FormatKind(FIELD_CODE);
        static final FormatKind FONT_COLOUR_KIND =
            new FormatKind(FONT_COLOUR_CODE);
        static final FormatKind NUMERIC_KIND =
            new FormatKind(NUMERIC_CODE);
        static final FormatKind REPORT_OBJECT_KIND =
            new FormatKind(REPORT_OBJECT_CODE);
        static final FormatKind RESERVED_7_KIND =
            new FormatKind(RESERVED_7_CODE);
        static final FormatKind SECTION_KIND =
            new FormatKind(SECTION_CODE);
        static final FormatKind STRING_KIND =
            new FormatKind(STRING_CODE);
        static final FormatKind SUBREPORT_KIND =
            new FormatKind(SUBREPORT_CODE);
        static final FormatKind TIME_KIND =
            new FormatKind(TIME_CODE);
        static final FormatKind DATE_TIME_KIND =
            new FormatKind(DATE_TIME_CODE);
        static final FormatKind GROUP_AREA_PAIR_KIND =
            new FormatKind(GROUP_AREA_PAIR_CODE);
        
        /**
         * Maps a stored code back to its constant. An unlisted code fails the assertion and
         * otherwise yields a new instance that is not identical to any constant.
         */
        static final FormatKind fromCode(int code) {
            switch (code) {
                case UNKNOWN_CODE:
                    return UNKNOWN_KIND;
                case ADORNMENT_CODE:
                    return ADORNMENT_KIND;
                case BOOLEAN_CODE:
                    return BOOLEAN_KIND;
                case DATE_CODE:
                    return DATE_KIND;
                case FIELD_CODE:
                    return FIELD_KIND;
                case FONT_COLOUR_CODE:
                    return FONT_COLOUR_KIND;
                case NUMERIC_CODE:
                    return NUMERIC_KIND;
                case REPORT_OBJECT_CODE:
                    return REPORT_OBJECT_KIND;
                case RESERVED_7_CODE:
                    return RESERVED_7_KIND;
                case SECTION_CODE:
                    return SECTION_KIND;
                case STRING_CODE:
                    return STRING_KIND;
                case SUBREPORT_CODE:
                    return SUBREPORT_KIND;
                case TIME_CODE:
                    return TIME_KIND;
                case DATE_TIME_CODE:
                    return DATE_TIME_KIND;
                case GROUP_AREA_PAIR_CODE:
                    return GROUP_AREA_PAIR_KIND;
                default:
                    assert false;
                    return new FormatKind(code);
            }
        }

        /**
         * The first matching instanceof wins, so if one listed class extends another, the subclass
         * test must sit above its parent's. A null argument matches nothing and falls through to
         * UNKNOWN_KIND.
         */
        static final FormatKind kindOf(FormatProperties props) {
            if (props instanceof AdornmentProperties) return ADORNMENT_KIND;
            if (props instanceof BooleanFieldProperties) return BOOLEAN_KIND;
            if (props instanceof DateFieldProperties) return DATE_KIND;
            if (props instanceof DateTimeFieldProperties) return DATE_TIME_KIND;
            if (props instanceof FieldProperties) return FIELD_KIND;
            if (props instanceof FontColourProperties) return FONT_COLOUR_KIND;
            if (props instanceof NumericFieldProperties) return NUMERIC_KIND;
            if (props instanceof ReportObjectProperties) return REPORT_OBJECT_KIND;
            if (props instanceof SectionProperties) return SECTION_KIND;
            if (props instanceof StringFieldProperties) return STRING_KIND;
            if (props instanceof SubreportProperties) return SUBREPORT_KIND;
            if (props instanceof TimeFieldProperties) return TIME_KIND;
            if (props instanceof GroupAreaPairProperties) return GROUP_AREA_PAIR_KIND;
             assert false : "format properties not handled";
            return UNKNOWN_KIND;
        }
        
        /**
         * Returns an empty instance for the kind, to be filled by loadFromArchive. Only the font
         * and colour kind uses reportDef, for its font manager; sections start from
         * createWithDefaults.
         */
        static final FormatProperties createProperties(
                FormatKind kind,
                IReportDefinition reportDef) 
            {
            switch (kind.getCode()) {
                case ADORNMENT_CODE:
                    return new AdornmentProperties();
                case BOOLEAN_CODE:
                    return new BooleanFieldProperties();
                case DATE_CODE:
                    return new DateFieldProperties();
                case FIELD_CODE:
                    return new FieldProperties();
                case FONT_COLOUR_CODE:
                    FontManager fontManager = reportDef.getFontManager();
                    return new FontColourProperties(fontManager);
                case NUMERIC_CODE:
                    return new NumericFieldProperties();
                case REPORT_OBJECT_CODE:
                    return new ReportObjectProperties();
                case SECTION_CODE:
                    return SectionProperties.createWithDefaults();
                case STRING_CODE:
                    return new StringFieldProperties();
                case SUBREPORT_CODE:
                    return new SubreportProperties();
                case TIME_CODE:
                    return new TimeFieldProperties();
                case DATE_TIME_CODE:
                    return new DateTimeFieldProperties();
                case GROUP_AREA_PAIR_CODE:
                    return new GroupAreaPairProperties();
                default:
                    assert false;
            }
            // Reached for any code without a case, such as UNKNOWN_CODE or RESERVED_7_CODE, once
            // the assertion is disabled.
            return null;
        }

        int getCode() { return code; }
        private FormatKind(int i) {
            code = i;
        }
        
        /**
         * The initializer is always overwritten by the constructor.
         */
        private int code = UNKNOWN_CODE;
    }
    
    /**
     * Archived copy of the stored format properties.
     */
    private InputStream archiveStream = null;

    /**
     * After this, getProperties fails its assertion until store runs again.
     */
    public void clearStream(){
        archiveStream = null;
    }
    
    void store(
            final FormatProperties props,
            final String operation) {
        // Archive layout is an int32 kind code followed by the properties' own data; restore reads
        // them back in the same order.
        archiveStream = StoreHelper.toStream(
                new StoreHelper.StoreDelegate() {
                    @Override
                    public void writeTo(IOutputArchive archive)
                    throws SaveLoadException {
                        FormatKind kind = FormatKind.kindOf(props);
                        // An unmapped properties class would otherwise be saved with code -1,
                        // which createProperties cannot rebuild.
                        assert kind != FormatKind.UNKNOWN_KIND;
                        archive.storeInt32(kind.getCode());
                        props.saveToArchive(archive);
                    }
                    
                    @Override
                    public CrystalRuntimeException createError() {
                        // The operation name and the failing step are passed as message arguments
                        // to the error.
                        String[] args = {operation, "storeProperties"};
                        return new CrystalRuntimeException(
                                "JRC00001147",
                                "",
                                ReportDefinitionResources.getFactory(),
                                "ReportModificationError2",
                                args);
                    }
                });        
    }
    
    private FormatProperties restore(
            InputStream stream,
            final IReportDefinition reportDef,
            final String operation) {
        return RestoreHelper.restoreFromStream(stream, 
                new RestoreHelper.RestoreDelegate<FormatProperties>() {

                    @Override
                    public FormatProperties readFrom(IInputArchive archive) throws SaveLoadException {
                        // The kind code must be read first, because it decides which class is
                        // created to read the remaining data.
                        FormatKind kind = FormatKind.fromCode(archive.loadInt32());
                        FormatProperties props = FormatKind.createProperties(kind, reportDef);
                        // Round-trip check: the created object's class must map back to the same
                        // constant that was read.
                        assert FormatKind.kindOf(props).equals(kind);
                        // Loading takes the field manager from the report definition.
                        props.loadFromArchive(archive, reportDef.getFieldManager());
                        return props;
                    }

                    @Override
                    public CrystalRuntimeException createRestoreError() {
                        String[] args = {operation, "loadProperties"};
                        return new CrystalRuntimeException(
                                "JRC00001149",
                                "",
                                ReportDefinitionResources.getFactory(),
                                "ReportModificationError2",
                                args);
                    }
                });
    }
    
    /**
     * Precondition: store has run since the last clearStream. Each call builds a new
     * FormatProperties from the stored stream.
     */
    FormatProperties getProperties(IReportDefinition reportDef, String operation) {
        assert reportDef != null && archiveStream != null;
        return restore(archiveStream, reportDef, operation);
    }
}
