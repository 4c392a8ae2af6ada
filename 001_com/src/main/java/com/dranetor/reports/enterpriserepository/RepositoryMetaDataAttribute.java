package com.dranetor.reports.enterpriserepository;

import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.properties.internal.PropertyIDs;

/**
 * Defines the info store property IDs used for repository metadata.
 *
 */
public final class RepositoryMetaDataAttribute
    extends CePropertyID
{
    /**
     * Most IDs are registered by name through PropertyIDs.define when the class initializes.
     * PROPERTIES, VERSIONS and HYPERLINK_INFO reuse IDs already defined in PropertyIDs. Because
     * the class extends CePropertyID, the inherited static IDs are also reachable through it.
     */
    public static final Integer
        AUTHOR                       = PropertyIDs.define("SI_METADATA_AUTHOR"),
        ATTRIBUTE_XML                = PropertyIDs.define("SI_METADATA_ATTRIBUTE_XML"),
        OBJECT_XML                   = PropertyIDs.define("SI_METADATA_OBJECT_XML"),
        PROPERTIES                   = PropertyIDs.SI_METADATA_PROPERTIES,
        VERSIONS                     = PropertyIDs.SI_VERSIONS,
        LOV_FIELD_DESC               = PropertyIDs.define("WP_SI_METADATA_LOV_FIELD_DESC"),
        LOV_FIELD_SORTS              = PropertyIDs.define("WP_SI_METADATA_LOV_FIELD_SORTS"),
        PARAMETER_PROMPT_GROUP_LOV_DS= PropertyIDs.define("WP_SI_METADATA_PARAMETER_PROMPTGROUPLOVDS"),
        PARAMETER_PROMPT_LIST        = PropertyIDs.define("WP_SI_METADATA_PARAMETER_PROMPTLIST"),
        
        BVCONN_ATTRIBUTES            = PropertyIDs.define("SI_METADATA_BVCONN_ATTRIBUTES"),
        BVCONN_KIND                  = PropertyIDs.define("SI_METADATA_BVCONN_KIND"),
        CHILDREN                     = PropertyIDs.define("SI_METADATA_CHILDREN"),
        HYPERLINK_INFO               = PropertyIDs.SI_HYPERLINK_INFO,
        CUSTOM_FUNCTION_DEPENDENTS   = PropertyIDs.define("SI_CUSTOMFUNCTION_DEPENDENTS"),
        CUSTOM_FUNCTION_DEPENDEES    = PropertyIDs.define("SI_CUSTOMFUNCTION_DEPENDEES"),
        TOTAL                        = PropertyIDs.define("SI_TOTAL"),
        NAME                         = CePropertyID.SI_NAME,
        FLAGS                        = CePropertyID.SI_FLAGS,
        RESERVED_PROPERTY_ID         = PropertyIDs.define("SI_METADATA_RESERVED"),
        INTERNAL_PROPERTY_ID         = PropertyIDs.define("SI_METADATA_INTERNAL"),

        // The content attributes the repository plug-ins store their objects under: a serialized
        // object in CONTENT (or as CONTENT_XML inside the CONTENT bag, or as DATA inside the OBJECT
        // bag), the connection a prompt group or list-of-values network belongs to, and the
        // repository info and data source of a business-view list of values.
        CONTENT                      = PropertyIDs.define("SI_METADATA_CONTENT"),
        CONTENT_XML                  = PropertyIDs.define("SI_METADATA_CONTENT_XML"),
        OBJECT                       = PropertyIDs.define("SI_METADATA_OBJECT"),
        DATA                         = PropertyIDs.define("SI_METADATA_DATA"),
        CONNECTION_CUID              = PropertyIDs.define("SI_METADATA_CONNECTION_CUID"),
        REPOSITORY_INFO              = PropertyIDs.define("SI_METADATA_REPOSITORY_INFO"),
        DATA_SOURCE                  = PropertyIDs.define("SI_METADATA_DATA_SOURCE");
}
