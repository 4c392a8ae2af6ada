package com.dranetor.client.helper;

/**
 * Helper class to provide some of the XML tags used in the propertybag for export format properties.
 */
public final class InternalExportPropertyBagHelper
{

    /**
     * Constants for the types of XML values for exportformat properties.
     * <b>DO NOT CHANGE</b> the strings, as they are coded into the XML.
     */
    public static final class ValueTypes
    {
        /** Enumeration */
        public static final String EXPORT_PROPERTY_VALUE_TYPE_ENUMERATION= "ENUMERATION";
        /** Integer number */
        public static final String EXPORT_PROPERTY_VALUE_TYPE_INTEGER    = "INTEGER";
        /** Decimal number */
        public static final String EXPORT_PROPERTY_VALUE_TYPE_DECIMAL    = "DECIMAL";
        /** Text */
        public static final String EXPORT_PROPERTY_VALUE_TYPE_TEXT       = "TEXT";
        /** Boolean */
        public static final String EXPORT_PROPERTY_VALUE_TYPE_BOOLEAN    = "BOOLEAN";
        /** Relation */
        public static final String EXPORT_PROPERTY_VALUE_TYPE_RELATION   = "RELATION";
        /** Page ranges */
        public static final String EXPORT_PROPERTY_VALUE_TYPE_PAGERANGE  = "PAGERANGE";
        /** Reportareas */
        public static final String EXPORT_PROPERTY_VALUE_TYPE_REPORTAREAS  = "REPORTAREAS";
        
    }
    
    /**
     * Constants for the types of XML values of relations for exportformat properties.
     * <b>DO NOT CHANGE</b> the strings, as they are coded into the XML.
     */
    public static final class RelationTypes
    {
        /** mutuallyexclusive relation */
        public static final String RELATION_TYPE_MUTUALLY_EXCLUSIVE = "mutuallyExclusive";
        /** visualgroup relation */
        public static final String RELATION_TYPE_VISUAL_GROUP = "visualGroup";
        
    }

    /** Value of the KEY_TYPE attribute root tag for the representation as an indexed key */
    public static final String EXPORT_FORMAT_PROPBAG_KEY_TYPE_INDEXED = "INDEXED_KEY";

    /** Value of the KEY_TYPE attribute root tag for the representation as a named key */
    public static final String EXPORT_FORMAT_PROPBAG_KEY_TYPE_NAMED = "NAMED_KEY";

    /** Name of the attribute holding the key type (indexed or named) */    
    public static final String EXPORT_FORMAT_PROPBAG_KEY_TYPE = "KEY_TYPE";

    
    /** ExportFormat element : DisplayLabel */
    public static final String EXPORT_FORMAT_DISPLAY_LABEL  = "DisplayLabel";

    /** ExportFormat element : Description */
    public static final String EXPORT_FORMAT_DESCRIPTION  = "Description";
    
    /** ExportFormat element : ID */
    public static final String EXPORT_FORMAT_ID           = "ExportFormatID";

    /** ExportFormat element : MIME type */
    public static final String EXPORT_FORMAT_MIME_TYPE    = "MIMEType";
    
    /** ExportFormat element : Extension */
    public static final String EXPORT_FORMAT_FILE_EXTENSION = "FileExtension";
    
    /** ExportFormat element : IsPageBased */
    public static final String EXPORT_FORMAT_IS_PAGE_BASED = "IsPageBased";
    
    /** ExportFormat element : DefaultPropertyValues */
    public static final String EXPORT_FORMAT_DEFAULT_PROPERTY_VALUES = "DefaultPropertyValues";
    
    /** ExportFormat element : PropertyDescriptions */
    public static final String EXPORT_FORMAT_PROPERTY_DESCRIPTIONS = "PropertyDescriptions";
    /** ExportProperty element : processing instructions */
    public static final String EXPORT_PROPERTY_PROCESSING_INSTRUCTIONS = "ProcessingInstructions";

    /** ExportProperty element : IsRelation */
    public static final String EXPORT_PROPERTY_IS_RELATION = "IsRelation";

    /** ExportProperty element : RelationType */
    public static final String EXPORT_PROPERTY_RELATION_TYPE = "RelationType";

    /** ExportProperty element : InitialChoice */
    public static final String EXPORT_PROPERTY_INITIAL_CHOICE = "InitialChoice";

    /** ExportProperty element : RelationElements */
    public static final String EXPORT_PROPERTY_RELATION_ELEMENTS = "RelationElements";

    /** ExportProperty element : PropertyID */
    public static final String EXPORT_PROPERTY_ID               = "PropertyID";

    /** ExportProperty element : IsPersistable */
    public static final String EXPORT_PROPERTY_IS_PERSISTABLE         = "IsPersistable";

    /** ExportProperty element : ValueType */
    public static final String EXPORT_PROPERTY_VALUE_TYPE            = "ValueType";

    /** ExportProperty element : DefaultValue */
    public static final String EXPORT_PROPERTY_DEFAULT_VALUE          = "DefaultValue";

    /** ExportProperty element : MinimumValue */
    public static final String EXPORT_PROPERTY_MINIMUM_VALUE          = "MinimumValue";

    /** ExportProperty element : MaximumValue */
    public static final String EXPORT_PROPERTY_MAXIMUM_VALUE          = "MaximumValue";
    
    /** ExportProperty element : AssociatedProperties */
    public static final String EXPORT_PROPERTY_ASSOCIATED_PROPERTIES = "AssociatedProperties";
    
    /** ExportProperty element : EnumerationValues */
    public static final String EXPORT_PROPERTY_ENUMERATION_VALUES = "EnumerationValues";
    
    /** ExportProperty element : EnumValue, the particular value out of an enumeration. */
    public static final String EXPORT_PROPERTY_ENUM_VALUE = "EnumValue";
    

    /**
     * Hidden ctor
     */
    private InternalExportPropertyBagHelper()
    {
    }
}
