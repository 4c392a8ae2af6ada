/*
 * Defines the string keys under which values are stored in and read from a PropertyBag, plus two
 * conversion helpers. fromObject accepts either a document path or an existing bag and returns a
 * bag whose DOCUMENT_IS_REMOTE entry has been set from that path by checkIfPathIsLocalDoc.
 * getBooleanFromString maps a small set of words and digits to a Boolean and returns null for
 * anything else. Many keys share the same text as keys for other requests, and some are defined
 * directly as other constants, so editing one constant's value can change several keys at once.
 */
package com.jalrolor.client.helper;

import com.jalrolor.sdk.occa.report.lib.PropertyBag;

import java.util.Locale;

/**
 * This is a helper class for PropertyBag interface.
 */
public final class InternalPropertyBagHelper
{
    /**
     * Keys for the document being opened. The methods below read DOCUMENT_PATH and write
     * DOCUMENT_IS_REMOTE; the other keys in this group are only declared here.
     */
    public static final String  DOCUMENT_PATH           = "path";
    public static final String  TEMP_DOCUMENT_PATH      = "temppath";
    public static final String  DOCUMENT_OPEN_READONLY  = "openreadonly";
    /**
     * DOCUMENT_IS_REMOTE holds the boolean written by checkIfPathIsLocalDoc.
     * TEMP_DOCUMENT_IS_REMOTE is a separate key that nothing in this class sets.
     */
    public static final String  DOCUMENT_IS_REMOTE      = "isremotedoc";
    public static final String  TEMP_DOCUMENT_IS_REMOTE = "tempisremotedoc";
    public static final String  FILE_NAME               = "name";
    public static final String  PROG_ID                 = "progid";

    /**
     * This is used for all the params for FetchPromptVariablesRequest.
     */
    public static final String  FETCHPROMPTVARS_PARAM_ALL                                = "All";
    /**
     * FETCHPROMPTVARS_PARAM_REPORTNAME has the same text, "ReportName", as several later keys,
     * including GETPROMPTCONNINFOS_PARAM_REPORTNAME and SETTABLELOCATION_PARAM_REPORTNAME. Inside
     * one bag, all of these name the same entry.
     */
    public static final String  FETCHPROMPTVARS_PARAM_INCLUDEONDEMANDSUBREPORT           = "IncludeOndemandSubreport";
    public static final String  FETCHPROMPTVARS_PARAM_REPORTNAME                         = "ReportName";
    public static final String  PROMPT_PROPERTYOPTIONS                                   = "Options";
    /**
     * ParameterInfos is a result key. The three constants after it carry sub-keys with the
     * FETCHPROMPTVARS_RESULT_PARAMETERINFOS_ prefix, and the first of them repeats the
     * "ReportName" text.
     */
    public static final String  FETCHPROMPTVARS_RESULT_PARAMETERINFOS                    = "ParameterInfos";
    public static final String  FETCHPROMPTVARS_RESULT_PARAMETERINFOS_PARAM_REPORTNAME   = "ReportName";
    public static final String  FETCHPROMPTVARS_RESULT_PARAMETERINFOS_PARAM_PARAMETERFILEDS = "ParameterFields";
    public static final String  FETCHPROMPTVARS_RESULT_PARAMETERINFOS_PARAM_ISONDEMANDSUBREPORT = "IsOnDemandSubreport";
    /**
     * The group-path and parameter-field keys for FETCHSIMPLETOTALLERNODE and FETCHSQLSTATEMENT
     * have identical texts. A bag filled with one pair also answers lookups made with the other
     * pair.
     */
    public static final String  FETCHSIMPLETOTALLERNODE_PARAM_GROUPPATH                  = "GroupPath";
    public static final String  FETCHSIMPLETOTALLERNODE_PARAM_PARAMETERFIELDS            = "ParameterFields";
    public static final String  FETCHSQLSTATEMENT_PARAM_GROUPPATH                        = "GroupPath";
    public static final String  FETCHSQLSTATEMENT_PARAM_PARAMETERFIELDS                  = "ParameterFields";
    public static final String  FETCHPROMPTVARS_RESULT_FIELDS                            = "Tields";
    public static final String  CLOSEDATADOCUMENTREQUEST_PARAM_REMOTEID                  = "RemoteID";
    public static final String  DOCUMENT_TYPE                                            = "ext";
    public static final String  HASSAVEDDATA_RESULT_CONNINFOS                            = "HasSaveData";

    /**
     * Result keys under which a saved document is returned: its serialized form, its major and
     * minor version numbers, its display name and its UID.
     */
    public static final String  SAVEATTACHEDDOCUMENT_RESULT_SERIALIZEDDOCUMENT           = "SerializedDocument";
    public static final String  SAVEATTACHEDDOCUMENT_RESULT_DOCMAJORVERSION              = "MajorVersion";
    public static final String  SAVEATTACHEDDOCUMENT_RESULT_DOCMINORVERSION              = "MinorVersion";
    public static final String  SAVEATTACHEDDOCUMENT_RESULT_DISPLAYNAME                  = "DisplayName";
    public static final String  SAVEATTACHEDDOCUMENT_RESULT_DOCUMENTUID                  = "DocumentUID";
    /**
     * GETPROMPTCONNINFOS_PARAM_ALL, INCLUDEONDEMANDSUBREPORT and REPORTNAME repeat the texts
     * "All", "IncludeOndemandSubreport" and "ReportName" from the FETCHPROMPTVARS keys above. Each
     * pair reads and writes the same entry.
     */
    public static final String  GETPROMPTCONNINFOS_PARAM_SUBREPORTONLY                   = "SubreportOnly";
    public static final String  GETPROMPTCONNINFOS_PARAM_ALL                             = "All";
    public static final String  GETPROMPTCONNINFOS_PARAM_INCLUDEONDEMANDSUBREPORT        = "IncludeOndemandSubreport";
    public static final String  GETPROMPTCONNINFOS_PARAM_REPORTNAME                      = "ReportName";
    public static final String  GETPROMPTCONNINFOS_PARAM_INCLUDEMETADATASUBCONNECTIONINFOS = "IncludeMetaDataSubConnectionInfos";
    public static final String  GETPROMPTCONNINFOS_RESULT_CONNINFOS                      = "ConnInfos";
    public static final String  GETPROMPTCONNINFOS_RESULT_METADATASUBCONNECTIONINFOS     = "MetaDataSubConnectionInfos";
    /**
     * The OLAP flag and its result key sit beside the metadata sub-connection keys. All of them
     * are distinct texts, so each request and result key occupies its own entry.
     */
    public static final String  GETPROMPTCONNINFOS_PARAM_INCLUDEOLAPCONNECTIONINFOS     = "IncludeOlapConnections";
    public static final String  GETPROMPTCONNINFOS_RESULT_OLAPCONNECTIONINFOS           = "OlapConnectionInfos";
    public static final String  SETTABLELOCATION_PARAM_REPORTNAME                       = "ReportName";
    public static final String  SETTABLELOCATION_PARAM_CURTABLE                         = "CurrentTable";
    public static final String  SETTABLELOCATION_PARAM_NEWTABLE                         = "NewTable";
    public static final String  SETTABLELOCATION_PARAM_MERGECONNECTION                  = "MergeConnection";
    public static final String  FETCHSUBREPORTDATABASE_PARAM_REPORTNAME                 = "ReportName";
    /**
     * Three separate boolean-style keys for the database check. They are independent entries, so a
     * bag may carry any combination of them.
     */
    public static final String  VERIFYDATABASE_PARAM_UPDATEONLY                         = "UpdateOnly";
    public static final String  VERIFYDATABASE_PARAM_FETCHREPORTDEFINITION              = "FetchReportDefinition";
    public static final String  VERIFYDATABASE_PARAM_VERIFYCHANGEDDATASOURCEONLY        = "VerifyChangedDataSourceOnly";
    /**
     * The InsDel generic keys use an "InsDelGeneric_" prefix. Other groups below reuse these exact
     * texts.
     */
    public static final String  INSDEL_GENERICOBJECT_PARAM_HOSTNAME                     = "InsDelGeneric_HostName";
    public static final String  INSDEL_GENERICOBJECT_PARAM_INDEX                        = "InsDelGeneric_Index";
    public static final String  INSDEL_GENERICOBJECT_PARAM_OBJECT                       = "InsDelGeneric_Object";
    /**
     * The ModifyGeneric and ModifyClient keys each carry their own prefix, so none of them
     * collides with the InsDel or Move texts.
     */
    public static final String  MODIFY_GENERICOBJECT_PARAM_HOSTNAME                     = "ModifyGeneric_HostName";
    public static final String  MODIFY_GENERICOBJECT_PARAM_OLDNAME                      = "ModifyGeneric_OldName";
    public static final String  MODIFY_GENERICOBJECT_PARAM_NEWNAME                      = "ModifyGeneric_NewName";
    public static final String  MODIFY_GENERICOBJECT_PARAM_OLDINDEX                     = "ModifyGeneric_OldIndex";
    public static final String  MODIFY_GENERICOBJECT_PARAM_NEWOBJECT                    = "ModifyGeneric_NewObject";
    public static final String  MODIFY_CLIENTOBJECT_PARAM_OLDFIELD                      = "ModifyClient_OldField";
    public static final String  MODIFY_CLIENTOBJECT_PARAM_NEWFIELD                      = "ModifyClient_NewField";
    public static final String  MODIFY_CLIENTOBJECT_PARAM_INSERTFIELDINDEX              = "ModifyClient_InsertFieldIndex";
    /**
     * SECTIONNAME, OBJECTINDEX and OBJECT in this result-field group equal
     * INSDEL_GENERICOBJECT_PARAM_HOSTNAME, INDEX and OBJECT character for character. Only
     * "FieldIndex" and "Field" are new entries.
     */
    public static final String  INSDEL_RESULTFIELDOBJECT_PARAM_SECTIONNAME              = "InsDelGeneric_HostName";
    public static final String  INSDEL_RESULTFIELDOBJECT_PARAM_OBJECTINDEX              = "InsDelGeneric_Index";
    public static final String  INSDEL_RESULTFIELDOBJECT_PARAM_OBJECT                   = "InsDelGeneric_Object";
    public static final String  INSDEL_RESULTFIELDOBJECT_PARAM_FIELDINDEX               = "FieldIndex";
    public static final String  INSDEL_RESULTFIELDOBJECT_PARAM_FIELD                    = "Field";
    public static final String  MOVE_GENERICOBJECT_PARAM_OBJECTNAME                     = "MoveGeneric_ObjectName";
    public static final String  MOVE_GENERICOBJECT_PARAM_NEWSECTIONNAME                 = "MoveGeneric_NewSectionName";
    public static final String  MOVE_GENERICOBJECT_PARAM_TOP                            = "MoveGeneric_Top";
    public static final String  MOVE_GENERICOBJECT_PARAM_LEFT                           = "MoveGeneric_Left";
    /**
     * MOVE_GENERICOBJECT_PARAM_OBJECTINDEX has the text "InsDelGeneric_Index". It therefore
     * addresses the same entry as INSDEL_GENERICOBJECT_PARAM_INDEX, not a MoveGeneric_ entry.
     */
    public static final String  MOVE_GENERICOBJECT_PARAM_OBJECTINDEX                    = "InsDelGeneric_Index";
    /**
     * The drawing-object keys add an end section, bottom and right. Together with
     * MOVE_GENERICOBJECT_PARAM_NEWSECTIONNAME, TOP and LEFT they describe both corners.
     */
    public static final String  MOVE_DRAWINGOBJECT_PARAM_ENDSECTIONNAME                 = "MoveGeneric_EndSectionName";
    public static final String  MOVE_DRAWINGOBJECT_PARAM_BOTTOM                         = "MoveGeneric_Bottom";
    public static final String  MOVE_DRAWINGOBJECT_PARAM_RIGHT                          = "MoveGeneric_Right";
    public static final String  Is_Row                                                  = "IsRow";
    public static final String  Was_Row                                                 = "WasRow";
    public static final String  Swap                                                    = "Swap";
    /**
     * The AddGroupAreaPair and MoveGroupAreaPair keys. The source and target indexes use the short
     * texts "From" and "To".
     */
    public static final String  AddGroupAreaPair_Param_Group                             = "Group";
    public static final String  AddGroupAreaPair_Param_GroupIndex                        = "GroupIndex";
    public static final String  AddGroupAreaPair_Param_AreaPair                          = "AreaPair";
    public static final String  MoveGroupAreaPair_Param_SourceGroupIndex                 = "From";
    public static final String  MoveGroupAreaPair_Param_TargetGroupIndex                 = "To";
    public static final String  MoveGroupAreaPair_Param_PercentageSummaryList            = "PercentageSummaryList";
    public static final String  AddGroupAreaPair_Old_PercentageSummaryList               = "OldPercentageSummaryList";
    public static final String  AddGroupAreaPair_New_PercentageSummaryList               = "NewPercentageSummaryList";
    /**
     * Page size keys and the document timestamp key, followed by the table-alias and data-source
     * object keys.
     */
    public static final String  PAGE_WIDTH                                              = "PageWidth";
    public static final String  PAGE_HEIGHT                                             = "PageHeight";
    public static final String  DOCUMENT_TIMESTAMP                                      = "timestamp";
    public static final String  OLDTABLEALIAS                                           = "OldTableAlias";
    public static final String  NEWTABLEALIAS                                           = "NewTableAlias";
    public static final String  DATASOURCEOBJ                                           = "DataSourceObj";
    /**
     * Keys that locate an object by name, data context, page, section and group. Group_Path has
     * the same "GroupPath" text as FETCHSQLSTATEMENT_PARAM_GROUPPATH.
     */
    public static final String  Object_Name                                             = "ObjectName";
    public static final String  Data_Context                                            = "DataContext";
    public static final String  Page_Number                                             = "PageNumber";
    public static final String  Section_Number                                          = "SectionNumber";
    public static final String  Group_Name                                             = "GroupName";
    public static final String  Group_Path                                              = "GroupPath";
    public static final String  Group_Name_Path                                         = "GroupNamePath";
    /**
     * SECURITY_CONTEXT and FETCHDATADOCUMENT_SECURITYCONTEXT share the text "SecurityContext".
     */
    public static final String  SECURITY_CONTEXT                                        = "SecurityContext";
    public static final String  SERVER_AGENT_INFO                                       = "ServerAgentInfo";
    public static final String  AgentInfo_JobID                                         = "JobID";
    public static final String  AgentInfo_JobUseCount                                   = "JobUseCount";
    /**
     * URI scheme names without the "://" separator. checkIfPathIsLocalDoc uses URIPROTOCAL_RASSDK,
     * appending "://" itself; the other three are not read in this class.
     */
    public static final String  URIPROTOCAL_RAS                                         = "ras";
    public static final String  URIPROTOCAL_RASSDK                                      = "rassdk";
    public static final String  URIPROTOCAL_CEIS                                        = "ceis";
    public static final String  URIPROTOCAL_CECUID                                      = "cecuid";
    /**
     * These values are only the key names under which security entries are stored. They hold no
     * credentials themselves.
     */
    public static final String  SECURITY_APS_NAME                                       = "APS";
    public static final String  SECURITY_USER_ID                                        = "UserID";
    public static final String  SECURITY_PASSWORD                                       = "Password";
    public static final String  SECURITY_LOGON_TOKEN                                    = "LogonToken";
    public static final String  SECURITY_AUTHENTICATION_METHOD                          = "AuthenticationMethod";
    /**
     * FETCHDATADOCUMENT_DOCUMENT, FetchSubreportContents_Document and ImportSubreport_Document all
     * use the text "Document".
     */
    public static final String  FETCHDATADOCUMENT_DOCUMENT                              = "Document";
    public static final String  FETCHDATADOCUMENT_SECURITYCONTEXT                        = "SecurityContext";
    public static final String  TABLE_INDEX                                             = "TableIndex";
    public static final String  TABLE_CONNECTED                                         = "Connected";
    /**
     * The AddDataSource and SetDataSource keys share the texts "BusinessViewCuid", "ReportName"
     * and "SubreportDataset". Only the AddDataSource group has the database, connection-parameter
     * and restriction keys.
     */
    public static final String  AddDataSource_Param_BusinessViewCuid                    = "BusinessViewCuid";
    public static final String  AddDataSource_Param_ReportName                          = "ReportName";
    public static final String  AddDataSource_Param_Subreport_Dataset                   = "SubreportDataset";
    public static final String  AddDataSource_Database                     				 = "Database";
    public static final String  AddDataSource_ConnectionParameterFields                 = "ConnectionParameterFields";
    public static final String  AddDataSource_HasRowRestriction                         = "HasRowRestriction";
    public static final String  AddDataSource_HasColumnRestriction                      = "HasColumnRestriction";
    public static final String  SetDataSource_Param_BusinessViewCuid                    = "BusinessViewCuid";
    public static final String  SetDataSource_Param_ReportName                          = "ReportName";
    public static final String  SetDataSource_Param_Subreport_Dataset                   = "SubreportDataset";
    public static final String  FetchSubreportContents_Param_ReportName                 = "ReportName";
    public static final String  FetchSubreportContents_Param_QueryNames                 = "QueryNames";
    public static final String  FetchSubreportContents_Document                         = "Document";
    public static final String  FetchSubreportContents_Names                            = "Names";

    /**
     * The subreport delegate keys use a lowercase "sdr_" prefix, so they cannot collide with the
     * capitalised keys elsewhere in the class.
     */
    public static final String  SubreportDelegateRequest_Param_Name                     = "sdr_name";
    public static final String  SubreportDelegateRequest_Param_Object                   = "sdr_object";

    /**
     * ImportPicture_Param_ByteArray, Left and Top share their texts with the ImportSubreport keys
     * of the same names below.
     */
    public static final String  ImportPicture_Param_PictureType                         = "PictureType";
    public static final String  ImportPicture_Param_ByteArray                           = "ByteArray";
    public static final String  ImportPicture_Param_Left                                = "Left";
    public static final String  ImportPicture_Param_Top                                 = "Top";
    public static final String  ImportPicture_PictureObject                             = "PictureObject";

    /**
     * ImportSubreport_Param_Section is defined as INSDEL_GENERICOBJECT_PARAM_HOSTNAME rather than
     * as its own literal. Changing that constant changes this key too.
     */
    public static final String  ImportSubreport_Param_Section                            = INSDEL_GENERICOBJECT_PARAM_HOSTNAME;
    public static final String  ImportSubreport_Param_ReportName                         = "Name";
    public static final String  ImportSubreport_Param_ReportURI                          = "ReportURI";
    public static final String  ImportSubreport_Param_ByteArray                          = "ByteArray";
    public static final String  ImportSubreport_Param_Left                               = "Left";
    public static final String  ImportSubreport_Param_Top                                = "Top";
    public static final String  ImportSubreport_Param_Width                              = "Width";
    public static final String  ImportSubreport_Param_Height                             = "Height";
    public static final String  ImportSubreport_Param_QueryNames                         = "QueryNames";
    public static final String  ImportSubreport_Document                                 = "Document";
    public static final String  ImportSubreport_SubreportObject                          = "SubreportObj";
    public static final String  ImportSubreport_SubreportNames                           = "Names";
    /**
     * ImportSubreport_Index takes its value from INSDEL_GENERICOBJECT_PARAM_INDEX, making it
     * "InsDelGeneric_Index", the same text as MOVE_GENERICOBJECT_PARAM_OBJECTINDEX.
     */
    public static final String  ImportSubreport_Index                                    = INSDEL_GENERICOBJECT_PARAM_INDEX;
    /**
     * Unlike the surrounding keys, these two are int values, 0 and 1, not strings. They must stay
     * distinct from each other for the two choices to be told apart.
     */
    public static final int     QuerySubreport_Param_UseByteArray                        = 0;
    public static final int     QuerySubreport_Param_UseSubreportDocReference            = 1;
    public static final String  ImportSubreport_SubreportDocReference                    = "SubreportDocReference";

    public static final String  GetParameterPromptingInfo_Param_Fields                   = "Fields";
    public static final String  GetParameterPromptingInfo_Param_IsExcludeList            = "IsExcludeList";
    public static final String  GetParameterPromptingInfo_Param_Target                   = "Target";
    public static final String  GetParameterPromptingInfo_Param_ResultFormat             = "ResultFormat";

    /**
     * "Units" and "InfoProvider" appear under several prompting keys: GetParameterPromptingInfo,
     * ResolveParameterPromptingResult and StartPrompting. Any of these constants reads the same
     * entry.
     */
    public static final String  GetParameterPromptingInfo_Prompts_Units                  = "Units";
    public static final String  GetParameterPromptingInfo_Prompts_InfoProvider           = "InfoProvider";
    public static final String  GetParameterPromptingInfo_Fields_ParamFields             = "ParamFields";
    public static final String  GetParameterPromptingInfo_Units                          = "Units";
    public static final String  GetParameterPromptingInfo_InfoProvider                   = "InfoProvider";
    public static final String  ResolveParameterPromptingResult_Param_Units              = "Units";
    public static final String  ResolveParameterPromptingResult_Parameters               = "Parameters";
    public static final String  ResolveParameterPromptingResult_DBConns                  = "DBConns";
    public static final String  StartPrompting_Param_Units                               = "Units";
    public static final String  StartPrompting_Param_InfoProvider                        = "InfoProvider";
    public static final String  StartPrompting_Param_Option                              = "Option";
    /**
     * StartPrompting_Result and ProcessPrompting_Result both use the text "Result", so a bag holds
     * only one such entry.
     */
    public static final String  StartPrompting_Result                                    = "Result";
    public static final String  ProcessPrompting_Param_Feedback                          = "Feedback";
    public static final String  ProcessPrompting_Result                                  = "Result";

    /**
     * Keys for replacing a connection. REPLACECONNECTION_PARAM_PARAMETERFIELDS has the
     * "ParameterFields" text also used by several other requests.
     */
    public static final String  REPLACECONNECTION_PARAM_OLDCONNECTION                   = "OldConnection";
    public static final String  REPLACECONNECTION_PARAM_NEWCONNECTION                   = "NewConnection";
    public static final String  REPLACECONNECTION_PARAM_DBOPTIONS                       = "DBOptions";
    public static final String  REPLACECONNECTION_PARAM_PARAMETERFIELDS                 = "ParameterFields";
    public static final String  REPLACECONNECTION_CONNECTION                             = "ReplaceConnection";

    public static final String  SavedExportOptions_ExportFormat                          = "ExportFormat";
    public static final String  SavedExportOptions_ExportOptions                         = "ExportOptions";

    public static final String  UpdateSubreportLinkRecordFormula_NewFormulaText          = "NewFormulaText";


    /**
     * Field-mapping keys, one for the mapping list and one for a subreport flag.
     */
    public static final String  FIELDMAPPING_PARAM_FIELDMAPPINGINFOS                      = "FieldMappingInfos";
    public static final String  FIELDMAPPING_PARAM_INCLUDESUBREPORTS                      = "IncludeSubreports";

    // For ModifyPrintOptions
    public static final String  MODIFY_PRINTOPTIONS_PARAM_PRINTOPTIONS                  = "PrintOptions";
    /**
     * The remaining print-option keys cover margins, custom paper size, printer name and
     * orientation.
     */
    public static final String  MODIFY_PRINTOPTIONS_PARAM_PAGEMARGINS                   = "PageMargins";
    public static final String  MODIFY_PRINTOPTIONS_PARAM_CUSTOMPAPERHEIGHT             = "CustomPaperHeight";
    public static final String  MODIFY_PRINTOPTIONS_PARAM_CUSTOMPAPERWIDTH              = "CustomPaperWidth";
    public static final String  MODIFY_PRINTOPTIONS_PARAM_PRINTERNAME                   = "PrinterName";
    public static final String  MODIFY_PRINTOPTIONS_PARAM_PAPERORIENTATION              = "PaperOrientation";


    /**
     * The new name is stored under "newOptionalName", which, unlike most keys here, begins in
     * lowercase. Lookups must match that case exactly.
     */
    public static final String  SET_JNDIOPTIONALNAME_PARAM_CONNECTIONINFO               = "ConnectionInfo";
    public static final String  SET_JNDIOPTIONALNAME_PARAM_NEWNAME                      = "newOptionalName";


    // For SerializedDocument
    public static final String DESIGNER_PROPERTIES_LINKING_EDITOR_LAYOUT = "LinkingEditorLayout";

    /**
     * A value rather than a key in form, written in uppercase as "POJO".
     */
    public static final String DATASOURCE_TYPE_POJO                      = "POJO";

    /**
     * Client capability keys, followed by the keys for the two parts of a formula check result.
     */
    public static final String RequestContext_ClientCapability_ImageFormat        = "ImageFormat";
    public static final String RequestContext_ClientCapability_IncludeFieldValues = "IncludeFieldValues";

    public static final String CheckFormulaResult_NewFormulaField = "NewFormulaField";
    public static final String CheckFormulaResult_DependeeList    = "DependeeList";

    /**
     * This function checks a path whether it is a local document or a remote document,
     * and it also adds a property "isremotedoc" into the propertybag of OpenDocument params.
     * @param propertyBag the propertybag for the document.
     */
    private static void checkIfPathIsLocalDoc(final PropertyBag propertyBag)
    {
        // The flag starts as true and is cleared only when the path uses the rassdk scheme.
        boolean isLocalRemoteDoc = true;
        String rasSDKProtocalStr = URIPROTOCAL_RASSDK + "://";
        rasSDKProtocalStr = rasSDKProtocalStr.toLowerCase(Locale.ENGLISH);

        // The bag must already hold a path under DOCUMENT_PATH. A null path makes the next line
        // throw a NullPointerException.
        String path = propertyBag.getStringValue(DOCUMENT_PATH);
        String lowerPath = path.toLowerCase(Locale.ENGLISH);
        if (lowerPath.startsWith(rasSDKProtocalStr))
        {
            isLocalRemoteDoc = false;
        }
        // The flag is written into the bag the caller passed, so the caller's bag is changed in
        // place.
        propertyBag.putBooleanValue(DOCUMENT_IS_REMOTE, isLocalRemoteDoc);
    }

    /**
     * Create or given PropertyBag from given object
     * @param o Could be String or PropertyBag
     * @return the PropertyBag with the "isremotedoc" property set
     */
    public static PropertyBag fromObject(Object o)
    {
        // The result is one of two things: a new bag holding only the path plus the flag, or the
        // caller's own bag after the flag has been set.
        PropertyBag propertyBag = null;

        // A String argument is taken as the document path and stored under DOCUMENT_PATH before
        // the remote check runs, since that check reads the path back from the bag.
        if (o instanceof String)
        {
            propertyBag = new PropertyBag();
            propertyBag.put(DOCUMENT_PATH, o);

            // Check the path, whether it is a local document or a remote document.
            checkIfPathIsLocalDoc(propertyBag);
        }
        else if (o instanceof PropertyBag)
        {
            // The same instance is returned, not a copy. Any earlier DOCUMENT_IS_REMOTE value in
            // it is recomputed from its path.
            propertyBag = (PropertyBag) o;
            // (Re)set the "isremotedoc" property from the path.
            checkIfPathIsLocalDoc(propertyBag);
        }
        else
        {
            // Any other type, and also null (for which instanceof is false), is rejected with an
            // IllegalArgumentException that carries no message.
            throw new IllegalArgumentException();
        }

        return propertyBag;
    }

    /**
     * a static method which will get a Boolean vaule from a String.
     */
    public static Boolean getBooleanFromString(String str)
    {
        // The result stays null for any text outside the six accepted words.
        Boolean retval = null;
        // The comparison ignores case but does not trim. For example, "YES" and "True" give TRUE,
        // " true" with a leading space gives null, and a null argument throws here.
        if (str.equalsIgnoreCase("true") || str.equalsIgnoreCase("1") || str.equalsIgnoreCase("yes"))
        {
            retval = Boolean.TRUE;
        }
        else if (str.equalsIgnoreCase("false") || str.equalsIgnoreCase("0") || str.equalsIgnoreCase("no"))
        {
            // "false", "0" and "no", in any case, give FALSE. Other numbers such as "2" fall
            // through and return null.
            retval = Boolean.FALSE;
        }
        return retval;
    }

}
