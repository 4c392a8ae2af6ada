package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalRuntimeException;
import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;

import java.io.InputStream;

/**
 * The following class is used to store Format Properties as a saved stream.
 */
class FormatPropertiesStore
{
    /**
     * Class used during loading/saving to store/restore the format properties in the report.
     */
    static final class PropertiesType
    {
        /**
         * Reserved property type, meaning no format properties.
         */
        static final int CODE_NONE = -1;

        /**
         * Adornment Properties.
         */
        static final int CODE_ADORNMENT = 0;

        /**
         * Boolean Field Properties.
         */
        static final int CODE_BOOLEAN_FIELD = 1;

        /**
         * Date Field Properties.
         */
        static final int CODE_DATE_FIELD = 2;

        /**
         * Field Properties.
         */
        static final int CODE_FIELD = 3;

        /**
         * Font Colour Properties.
         */
        static final int CODE_FONT_COLOUR = 4;

        /**
         * Numeric Field Properties.
         */
        static final int CODE_NUMERIC_FIELD = 5;

        /**
         * Report Object Properties.
         */
        static final int CODE_REPORT_OBJECT = 6;

        /**
         * Spare code, not mapped to any properties.
         */
        static final int CODE_SPARE = 7;

        /**
         * SectionProperties.
         */
        static final int CODE_SECTION = 8;

        /**
         * String Field Properties.
         */
        static final int CODE_STRING_FIELD = 9;

        /**
         * SubreportProperties.
         */
        static final int CODE_SUBREPORT = 10;

        /**
         * Time Field Properties.
         */
        static final int CODE_TIME_FIELD = 11;

        /**
         * DateTime Field Properties.
         */
        static final int CODE_DATE_TIME_FIELD = 12;

        /**
         * GroupAreaPairProperties.
         */
        static final int CODE_GROUP_AREA_PAIR = 13;

        // ============== static stuff ==============

        /**
         * Instance that represents no format properties.
         */
        static final PropertiesType NONE = new PropertiesType(CODE_NONE);

        /**
         * Instance that represents AdornmentProperties type.
         */
        static final PropertiesType ADORNMENT = new PropertiesType(CODE_ADORNMENT);

        /**
         * Instance that represents BooleanFieldProperties type.
         */
        static final PropertiesType BOOLEAN_FIELD = new PropertiesType(CODE_BOOLEAN_FIELD);

        /**
         * Instance that represents DateFieldProperties type.
         */
        static final PropertiesType DATE_FIELD = new PropertiesType(CODE_DATE_FIELD);

        /**
         * Instance that represents FieldProperties type.
         */
        static final PropertiesType FIELD = new PropertiesType(CODE_FIELD);

        /**
         * Instance that represents FontColourProperties type.
         */
        static final PropertiesType FONT_COLOUR = new PropertiesType(CODE_FONT_COLOUR);

        /**
         * Instance that represents NumericFieldProperties type.
         */
        static final PropertiesType NUMERIC_FIELD = new PropertiesType(CODE_NUMERIC_FIELD);

        /**
         * Instance that represents ReportObjectProperties type.
         */
        static final PropertiesType REPORT_OBJECT = new PropertiesType(CODE_REPORT_OBJECT);

        /**
         * Instance that represents the spare code.
         */
        static final PropertiesType SPARE = new PropertiesType(CODE_SPARE);

        /**
         * Instance that represents SectionProperties type.
         */
        static final PropertiesType SECTION = new PropertiesType(CODE_SECTION);

        /**
         * Instance that represents StringFieldProperties type.
         */
        static final PropertiesType STRING_FIELD = new PropertiesType(CODE_STRING_FIELD);

        /**
         * Instance that represents SubreportProperties type.
         */
        static final PropertiesType SUBREPORT = new PropertiesType(CODE_SUBREPORT);

        /**
         * Instance that represents TimeFieldProperties type.
         */
        static final PropertiesType TIME_FIELD = new PropertiesType(CODE_TIME_FIELD);

        /**
         * Instance that represents DateTimeFieldProperties type.
         */
        static final PropertiesType DATE_TIME_FIELD = new PropertiesType(CODE_DATE_TIME_FIELD);

        /**
         * Instance that represents GroupAreaPairProperties type.
         */
        static final PropertiesType GROUP_AREA_PAIR = new PropertiesType(CODE_GROUP_AREA_PAIR);

        // ============== instances ================

        /**
         * Which properties type we're talking about.
         */
        private int code = CODE_NONE;

        /**
         * Private constructor.
         *
         * @param code which properties type we're talking about.
         */
        private PropertiesType(final int code)
        {
            // The code is written to and read from saved streams, so the numeric value of every
            // CODE_ constant must stay fixed once any report has been stored with it.
            this.code = code;
        }

        // ============== methods ==================

        /**
         * Retrieve the PropertiesType code.
         *
         * @return the integer code representing the properties type.
         */
        int getCode()
        {
            return this.code;
        }

        /**
         * Create a PropertiesType object based on the code supplied.
         *
         * @param code the PropertiesType code.
         * @return the type of the properties.
         */
        static final PropertiesType fromCode(final int code)
        {
            // Every known code maps back to its shared constant, so callers can compare types by
            // identity; equals is not overridden here, so the check in readProperties depends on
            // this. CODE_SPARE has no case and falls to the default.
            switch(code)
            {
                case CODE_NONE:
                    return NONE;
                case CODE_ADORNMENT:
                    return ADORNMENT;
                case CODE_BOOLEAN_FIELD:
                    return BOOLEAN_FIELD;
                case CODE_DATE_FIELD:
                    return DATE_FIELD;
                case CODE_FIELD:
                    return FIELD;
                case CODE_FONT_COLOUR:
                    return FONT_COLOUR;
                case CODE_NUMERIC_FIELD:
                    return NUMERIC_FIELD;
                case CODE_REPORT_OBJECT:
                    return REPORT_OBJECT;
                case CODE_SECTION:
                    return SECTION;
                case CODE_STRING_FIELD:
                    return STRING_FIELD;
                case CODE_SUBREPORT:
                    return SUBREPORT;
                case CODE_TIME_FIELD:
                    return TIME_FIELD;
                case CODE_DATE_TIME_FIELD:
                    return DATE_TIME_FIELD;
                case CODE_GROUP_AREA_PAIR:
                    return GROUP_AREA_PAIR;
                default:
                    // not handled.
                    assert false;
                    // With assertions disabled, an unknown code such as 7 or 99 gets a fresh
                    // instance. It matches none of the constants, and createProperties returns
                    // null for it.
                    return new PropertiesType(code);
            }
        }

        /**
         * Retrieve the properties type relating to the instance passed in.
         *
         * @param properties the instance that we want the type for.
         * @return the type for the properties.
         */
        static final PropertiesType fromProperties(final FormatProperties properties)
        {
            // The first matching instanceof wins. A class that extends another listed class must
            // be tested before its parent, or it would be stored under the parent's code and
            // reloaded as the wrong class. A null argument matches nothing and ends in the final
            // branch.
            if(properties instanceof AdornmentProperties)
            {
                return ADORNMENT;
            }
            else if(properties instanceof BooleanFieldProperties)
            {
                return BOOLEAN_FIELD;
            }
            else if(properties instanceof DateFieldProperties)
            {
                return DATE_FIELD;
            }
            else if(properties instanceof DateTimeFieldProperties)
            {
                return DATE_TIME_FIELD;
            }
            else if(properties instanceof FieldProperties)
            {
                return FIELD;
            }
            else if(properties instanceof FontColourProperties)
            {
                return FONT_COLOUR;
            }
            else if(properties instanceof NumericFieldProperties)
            {
                return NUMERIC_FIELD;
            }
            else if(properties instanceof ReportObjectProperties)
            {
                return REPORT_OBJECT;
            }
            else if(properties instanceof SectionProperties)
            {
                return SECTION;
            }
            else if(properties instanceof StringFieldProperties)
            {
                return STRING_FIELD;
            }
            else if(properties instanceof SubreportProperties)
            {
                return SUBREPORT;
            }
            else if(properties instanceof TimeFieldProperties)
            {
                return TIME_FIELD;
            }
            else if(properties instanceof GroupAreaPairProperties)
            {
                return GROUP_AREA_PAIR;
            }
            else
            {
                // Reached for null or for a FormatProperties subclass with no code. With
                // assertions disabled, NONE is returned, and storeProperties would write -1.
                assert false : "format properties not handled";
                return NONE;
            }
        }

        /**
         * Given a PropertiesType, use it to create an appropriate instance
         * of FormatProperties.
         *
         * @param type the properties type read in from the archive.
         * @param definition needed in order to pass in the font manager to FontColourProperties
         * @return a new instance setup appropriately, or null if the type is not handled.
         */
        static final FormatProperties createProperties(final PropertiesType type, final IReportDefinition definition)
        {
            // Stays null for CODE_NONE, CODE_SPARE and unknown codes, so callers get null rather
            // than an exception when assertions are disabled.
            FormatProperties retVal = null;
            switch(type.getCode())
            {
                case CODE_ADORNMENT:
                    retVal = new AdornmentProperties();
                    break;
                case CODE_BOOLEAN_FIELD:
                    retVal = new BooleanFieldProperties();
                    break;
                case CODE_DATE_FIELD:
                    retVal = new DateFieldProperties();
                    break;
                case CODE_FIELD:
                    retVal = new FieldProperties();
                    break;
                case CODE_FONT_COLOUR:
                    // The definition is only dereferenced for font colour properties, which need
                    // the report's font manager when they are built.
                    final FontManager fontManager = definition.getFontManager();
                    retVal = new FontColourProperties(fontManager);
                    break;
                case CODE_NUMERIC_FIELD:
                    retVal = new NumericFieldProperties();
                    break;
                case CODE_REPORT_OBJECT:
                    retVal = new ReportObjectProperties();
                    break;
                case CODE_SECTION:
                    retVal = SectionProperties.createInstance();
                    break;
                case CODE_STRING_FIELD:
                    retVal = new StringFieldProperties();
                    break;
                case CODE_SUBREPORT:
                    retVal = new SubreportProperties();
                    break;
                case CODE_TIME_FIELD:
                    retVal = new TimeFieldProperties();
                    break;
                case CODE_DATE_TIME_FIELD:
                    retVal = new DateTimeFieldProperties();
                    break;
                case CODE_GROUP_AREA_PAIR:
                    retVal = new GroupAreaPairProperties();
                    break;
                // Codes -1 and 7 are deliberately grouped with the default, because neither has a
                // FormatProperties class.
                case CODE_NONE:
                    // no properties for this code.
                case CODE_SPARE:
                    // fall through.
                default:
                    // not handled.
                    assert false;
                    break;
            }
            return retVal;
        }
    }

    // ============== instances ==============

    /**
     * The stream containing the properties.
     */
    private InputStream savedStream = null;

    // ============== public stuff ============

    /**
     * Reset the saved stream.
     */
    public void clear()
    {
        // After this, loadProperties must not be called until storeProperties has stored a new
        // stream. Its assertion requires a non-null stream.
        savedStream = null;
    }

    // ============== package stuff ============

    /**
     * Store the format properties for retrieval later when the format
     * attributes are asked for.
     *
     * @param properties the format properties to store.
     * @param name the name of the report object.
     */
    void storeProperties(final FormatProperties properties, final String name)
    {
        // The stream replaces any earlier one. Only the most recently stored properties can be
        // loaded.
        this.savedStream = StoreHelper.store(new StoreHelper.StoreDelegate()
        {
            public void store(final IOutputArchive archive) throws SaveLoadException
            {
                // The type code is looked up from the runtime class of the properties.
                final PropertiesType type = PropertiesType.fromProperties(properties);
                assert type != PropertiesType.NONE;
                // The layout is a 32-bit type code followed by the properties' own saved data.
                // readProperties reads in the same order, so the code must come first for the
                // reader to know which class to build before loading the body.
                archive.storeInt32(type.getCode());
                properties.save(archive);
            }
            public CrystalRuntimeException createException()
            {
                // The error names the report object and the operation that failed.
                return new GeneralException("JRC00001147", "", ReportDefinitionResources.getFactory(), "ReportModificationError2", new String[] {name, "storeProperties"});
            }
        });
    }

    /**
     * Read out some format properties from the stream specified.
     *
     * @param stream the stream to read from.
     * @param definition needed in order to pass the font manager into the font colour properties.
     * @param name the name of the report object.
     * @return the format properties read.
     */
    private FormatProperties readProperties(final InputStream stream, final IReportDefinition definition, final String name)
    {
        return RestoreHelper.restore(stream, new RestoreHelper.RestoreDelegate<FormatProperties>()
        {
            public FormatProperties restore(final IInputArchive archive) throws SaveLoadException
            {
                // This reads the 32-bit code written first by storeProperties.
                final PropertiesType type = PropertiesType.fromCode(archive.loadInt32());
                final FormatProperties properties = PropertiesType.createProperties(type, definition);
                // make sure the properties aren't broken.
                assert PropertiesType.fromProperties(properties).equals(type);
                // The body is loaded into the freshly built instance with the definition's load
                // context. This runs after construction, so font colour properties already hold
                // their font manager.
                properties.load(archive, definition.getLoadContext());
                return properties;
            }

            public CrystalRuntimeException createException()
            {
                // This uses the same error as storing, with "loadProperties" as the operation
                // name.
                return new GeneralException("JRC00001149", "", ReportDefinitionResources.getFactory(), "ReportModificationError2", new String[] {name, "loadProperties"});
            }
        });
    }

    /**
     * Read the format properties back from the saved stream.
     *
     * @param definition needed in order to pass the font manager into the font colour properties.
     * @param name the name of the report object.
     * @return the format properties read.
     */
    FormatProperties loadProperties(final IReportDefinition definition, final String name)
    {
        // A stream must have been stored since construction or the last clear. The definition is
        // needed both to build font colour properties and to supply the load context.
        assert definition != null && savedStream != null;
        return readProperties(savedStream, definition, name);
    }
}
