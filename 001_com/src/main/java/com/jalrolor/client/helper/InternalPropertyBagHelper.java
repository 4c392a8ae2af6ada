/*
 * Holds the string keys under which request parameters and results are stored in PropertyBag
 * objects, plus two static helpers. fromObject either wraps a path string in a new bag or takes an
 * existing bag as it is. In both cases setRemoteFlag then derives the "isremotedoc" flag from the
 * bag's "path" entry. getBooleanFromString maps common textual forms to a Boolean. Many constants
 * share one string value, so putting any two of them into the same bag addresses a single entry.
 */
package com.jalrolor.client.helper;

import com.jalrolor.sdk.occa.report.lib.PropertyBag;

public final class InternalPropertyBagHelper
{
    /**
     * Keys for opening a document: path and temp path, the read-only and remote flags, and the
     * file name. DOCUMENT_PATH and DOCUMENT_IS_REMOTE have the same values that setRemoteFlag uses
     * as literals. Changing either value here without changing that method makes fromObject write
     * a key that these constants no longer name.
     */
    public static final String DOCUMENT_PATH = "path";
    public static final String TEMP_DOCUMENT_PATH = "temppath";
    public static final String DOCUMENT_OPEN_READONLY = "openreadonly";
    public static final String DOCUMENT_IS_REMOTE = "isremotedoc";
    public static final String TEMP_DOCUMENT_IS_REMOTE = "tempisremotedoc";
    public static final String FILE_NAME = "name";
    public static final String PROG_ID = "progid";
    /**
     * Request keys for fetching prompt variables. "All" and "IncludeOndemandSubreport" are the
     * same strings as the GETPROMPTCONNINFOS parameters further down, and "ReportName" recurs in
     * many request groups below.
     */
    public static final String FETCHPROMPTVARS_PARAM_ALL = "All";
    public static final String FETCHPROMPTVARS_PARAM_INCLUDEONDEMANDSUBREPORT = "IncludeOndemandSubreport";
    public static final String FETCHPROMPTVARS_PARAM_REPORTNAME = "ReportName";
    public static final String PROMPT_PROPERTYOPTIONS = "Options";
    /**
     * Result keys for the prompt-variable fetch. The report-name key of the parameter infos has
     * the same value, "ReportName", as the request parameter just above, so both address one entry
     * when kept in one bag.
     */
    public static final String FETCHPROMPTVARS_RESULT_PARAMETERINFOS = "ParameterInfos";
    public static final String FETCHPROMPTVARS_RESULT_PARAMETERINFOS_PARAM_REPORTNAME = "ReportName";
    public static final String FETCHPROMPTVARS_RESULT_PARAMETERINFOS_PARAM_PARAMETERFILEDS = "ParameterFields";
    public static final String FETCHPROMPTVARS_RESULT_PARAMETERINFOS_PARAM_ISONDEMANDSUBREPORT = "IsOnDemandSubreport";
    /**
     * The simple-totaller and SQL-statement fetches use identical values, "GroupPath" and
     * "ParameterFields". Group_Path and REPLACECONNECTION_PARAM_PARAMETERFIELDS below carry the
     * same two strings.
     */
    public static final String FETCHSIMPLETOTALLERNODE_PARAM_GROUPPATH = "GroupPath";
    public static final String FETCHSIMPLETOTALLERNODE_PARAM_PARAMETERFIELDS = "ParameterFields";
    public static final String FETCHSQLSTATEMENT_PARAM_GROUPPATH = "GroupPath";
    public static final String FETCHSQLSTATEMENT_PARAM_PARAMETERFIELDS = "ParameterFields";
    public static final String FETCHPROMPTVARS_RESULT_FIELDS = "Tields";
    public static final String CLOSEDATADOCUMENTREQUEST_PARAM_REMOTEID = "RemoteID";
    public static final String DOCUMENT_TYPE = "ext";
    public static final String HASSAVEDDATA_RESULT_CONNINFOS = "HasSaveData";
    /**
     * Result keys describing a saved attached document: its serialized form, its major and minor
     * version, its display name and its unique id, each kept as a separate entry.
     */
    public static final String SAVEATTACHEDDOCUMENT_RESULT_SERIALIZEDDOCUMENT = "SerializedDocument";
    public static final String SAVEATTACHEDDOCUMENT_RESULT_DOCMAJORVERSION = "MajorVersion";
    public static final String SAVEATTACHEDDOCUMENT_RESULT_DOCMINORVERSION = "MinorVersion";
    public static final String SAVEATTACHEDDOCUMENT_RESULT_DISPLAYNAME = "DisplayName";
    public static final String SAVEATTACHEDDOCUMENT_RESULT_DOCUMENTUID = "DocumentUID";
    /**
     * Parameter and result keys for fetching connection infos. Each Include flag for metadata
     * sub-connections and OLAP connections has a matching result key, and "All",
     * "IncludeOndemandSubreport" and "ReportName" match the prompt-variable keys.
     */
    public static final String GETPROMPTCONNINFOS_PARAM_SUBREPORTONLY = "SubreportOnly";
    public static final String GETPROMPTCONNINFOS_PARAM_ALL = "All";
    public static final String GETPROMPTCONNINFOS_PARAM_INCLUDEONDEMANDSUBREPORT = "IncludeOndemandSubreport";
    public static final String GETPROMPTCONNINFOS_PARAM_REPORTNAME = "ReportName";
    public static final String GETPROMPTCONNINFOS_PARAM_INCLUDEMETADATASUBCONNECTIONINFOS = "IncludeMetaDataSubConnectionInfos";
    public static final String GETPROMPTCONNINFOS_RESULT_CONNINFOS = "ConnInfos";
    public static final String GETPROMPTCONNINFOS_RESULT_METADATASUBCONNECTIONINFOS = "MetaDataSubConnectionInfos";
    public static final String GETPROMPTCONNINFOS_PARAM_INCLUDEOLAPCONNECTIONINFOS = "IncludeOlapConnections";
    public static final String GETPROMPTCONNINFOS_RESULT_OLAPCONNECTIONINFOS = "OlapConnectionInfos";
    /**
     * Table-location keys naming the report, the current and new table, and whether connections
     * are merged; "ReportName" is shared with the other report-scoped requests.
     */
    public static final String SETTABLELOCATION_PARAM_REPORTNAME = "ReportName";
    public static final String SETTABLELOCATION_PARAM_CURTABLE = "CurrentTable";
    public static final String SETTABLELOCATION_PARAM_NEWTABLE = "NewTable";
    public static final String SETTABLELOCATION_PARAM_MERGECONNECTION = "MergeConnection";
    public static final String FETCHSUBREPORTDATABASE_PARAM_REPORTNAME = "ReportName";
    public static final String VERIFYDATABASE_PARAM_UPDATEONLY = "UpdateOnly";
    public static final String VERIFYDATABASE_PARAM_FETCHREPORTDEFINITION = "FetchReportDefinition";
    public static final String VERIFYDATABASE_PARAM_VERIFYCHANGEDDATASOURCEONLY = "VerifyChangedDataSourceOnly";
    /**
     * Generic insert/delete keys carry a host name, an index and an object. The prefixed values
     * keep these keys apart from plain names such as "ReportName", which many requests share.
     */
    public static final String INSDEL_GENERICOBJECT_PARAM_HOSTNAME = "InsDelGeneric_HostName";
    public static final String INSDEL_GENERICOBJECT_PARAM_INDEX = "InsDelGeneric_Index";
    public static final String INSDEL_GENERICOBJECT_PARAM_OBJECT = "InsDelGeneric_Object";
    public static final String MODIFY_GENERICOBJECT_PARAM_HOSTNAME = "ModifyGeneric_HostName";
    public static final String MODIFY_GENERICOBJECT_PARAM_OLDNAME = "ModifyGeneric_OldName";
    public static final String MODIFY_GENERICOBJECT_PARAM_NEWNAME = "ModifyGeneric_NewName";
    public static final String MODIFY_GENERICOBJECT_PARAM_OLDINDEX = "ModifyGeneric_OldIndex";
    public static final String MODIFY_GENERICOBJECT_PARAM_NEWOBJECT = "ModifyGeneric_NewObject";
    public static final String MODIFY_CLIENTOBJECT_PARAM_OLDFIELD = "ModifyClient_OldField";
    public static final String MODIFY_CLIENTOBJECT_PARAM_NEWFIELD = "ModifyClient_NewField";
    public static final String MODIFY_CLIENTOBJECT_PARAM_INSERTFIELDINDEX = "ModifyClient_InsertFieldIndex";
    /**
     * Result-field insert/delete reuses the generic insert/delete strings for section, index and
     * object and adds only "FieldIndex" and "Field". Both groups therefore address the same three
     * entries.
     */
    public static final String INSDEL_RESULTFIELDOBJECT_PARAM_SECTIONNAME = "InsDelGeneric_HostName";
    public static final String INSDEL_RESULTFIELDOBJECT_PARAM_OBJECTINDEX = "InsDelGeneric_Index";
    public static final String INSDEL_RESULTFIELDOBJECT_PARAM_OBJECT = "InsDelGeneric_Object";
    public static final String INSDEL_RESULTFIELDOBJECT_PARAM_FIELDINDEX = "FieldIndex";
    public static final String INSDEL_RESULTFIELDOBJECT_PARAM_FIELD = "Field";
    public static final String MOVE_GENERICOBJECT_PARAM_OBJECTNAME = "MoveGeneric_ObjectName";
    public static final String MOVE_GENERICOBJECT_PARAM_NEWSECTIONNAME = "MoveGeneric_NewSectionName";
    public static final String MOVE_GENERICOBJECT_PARAM_TOP = "MoveGeneric_Top";
    public static final String MOVE_GENERICOBJECT_PARAM_LEFT = "MoveGeneric_Left";
    /**
     * A move stores its object index under the insert/delete index key "InsDelGeneric_Index", not
     * under a MoveGeneric_ key, so moves share that entry with inserts. Drawing objects add end
     * section, bottom and right to the top and left keys.
     */
    public static final String MOVE_GENERICOBJECT_PARAM_OBJECTINDEX = "InsDelGeneric_Index";
    public static final String MOVE_DRAWINGOBJECT_PARAM_ENDSECTIONNAME = "MoveGeneric_EndSectionName";
    public static final String MOVE_DRAWINGOBJECT_PARAM_BOTTOM = "MoveGeneric_Bottom";
    public static final String MOVE_DRAWINGOBJECT_PARAM_RIGHT = "MoveGeneric_Right";
    public static final String Is_Row = "IsRow";
    public static final String Was_Row = "WasRow";
    public static final String Swap = "Swap";
    /**
     * Keys for adding and moving group area pairs. The move's source and target indexes are stored
     * under the bare strings "From" and "To". The old and new percentage-summary lists are kept as
     * separate entries.
     */
    public static final String AddGroupAreaPair_Param_Group = "Group";
    public static final String AddGroupAreaPair_Param_GroupIndex = "GroupIndex";
    public static final String AddGroupAreaPair_Param_AreaPair = "AreaPair";
    public static final String MoveGroupAreaPair_Param_SourceGroupIndex = "From";
    public static final String MoveGroupAreaPair_Param_TargetGroupIndex = "To";
    public static final String MoveGroupAreaPair_Param_PercentageSummaryList = "PercentageSummaryList";
    public static final String AddGroupAreaPair_Old_PercentageSummaryList = "OldPercentageSummaryList";
    public static final String AddGroupAreaPair_New_PercentageSummaryList = "NewPercentageSummaryList";
    public static final String PAGE_WIDTH = "PageWidth";
    public static final String PAGE_HEIGHT = "PageHeight";
    public static final String DOCUMENT_TIMESTAMP = "timestamp";
    public static final String OLDTABLEALIAS = "OldTableAlias";
    public static final String NEWTABLEALIAS = "NewTableAlias";
    public static final String DATASOURCEOBJ = "DataSourceObj";
    /**
     * Keys locating an object in report output by name, data context, page, section and group.
     * Group_Path has the same value as the GroupPath request parameters above.
     */
    public static final String Object_Name = "ObjectName";
    public static final String Data_Context = "DataContext";
    public static final String Page_Number = "PageNumber";
    public static final String Section_Number = "SectionNumber";
    public static final String Group_Name = "GroupName";
    public static final String Group_Path = "GroupPath";
    public static final String Group_Name_Path = "GroupNamePath";
    /**
     * SECURITY_CONTEXT and FETCHDATADOCUMENT_SECURITYCONTEXT are the same string. Likewise
     * FETCHDATADOCUMENT_DOCUMENT, FetchSubreportContents_Document and ImportSubreport_Document all
     * equal "Document".
     */
    public static final String SECURITY_CONTEXT = "SecurityContext";
    public static final String SERVER_AGENT_INFO = "ServerAgentInfo";
    public static final String AgentInfo_JobID = "JobID";
    public static final String AgentInfo_JobUseCount = "JobUseCount";
    public static final String URIPROTOCAL_RAS = "ras";
    public static final String URIPROTOCAL_RASSDK = "rassdk";
    public static final String URIPROTOCAL_CEIS = "ceis";
    public static final String URIPROTOCAL_CECUID = "cecuid";
    public static final String SECURITY_APS_NAME = "APS";
    public static final String SECURITY_USER_ID = "UserID";
    public static final String SECURITY_PASSWORD = "Password";
    public static final String SECURITY_LOGON_TOKEN = "LogonToken";
    public static final String SECURITY_AUTHENTICATION_METHOD = "AuthenticationMethod";
    public static final String FETCHDATADOCUMENT_DOCUMENT = "Document";
    public static final String FETCHDATADOCUMENT_SECURITYCONTEXT = "SecurityContext";
    public static final String TABLE_INDEX = "TableIndex";
    public static final String TABLE_CONNECTED = "Connected";
    /**
     * Add and set data source use the same three parameter strings, so one bag suits either
     * request. The add request also has keys for the database, the connection parameter fields and
     * the row and column restriction flags.
     */
    public static final String AddDataSource_Param_BusinessViewCuid = "BusinessViewCuid";
    public static final String AddDataSource_Param_ReportName = "ReportName";
    public static final String AddDataSource_Param_Subreport_Dataset = "SubreportDataset";
    public static final String AddDataSource_Database = "Database";
    public static final String AddDataSource_ConnectionParameterFields = "ConnectionParameterFields";
    public static final String AddDataSource_HasRowRestriction = "HasRowRestriction";
    public static final String AddDataSource_HasColumnRestriction = "HasColumnRestriction";
    public static final String SetDataSource_Param_BusinessViewCuid = "BusinessViewCuid";
    public static final String SetDataSource_Param_ReportName = "ReportName";
    public static final String SetDataSource_Param_Subreport_Dataset = "SubreportDataset";
    public static final String FetchSubreportContents_Param_ReportName = "ReportName";
    public static final String FetchSubreportContents_Param_QueryNames = "QueryNames";
    public static final String FetchSubreportContents_Document = "Document";
    public static final String FetchSubreportContents_Names = "Names";
    /**
     * Subreport delegate keys carry an "sdr_" prefix, which keeps them from colliding with the
     * plain "Name" used by ImportSubreport_Param_ReportName.
     */
    public static final String SubreportDelegateRequest_Param_Name = "sdr_name";
    public static final String SubreportDelegateRequest_Param_Object = "sdr_object";
    /**
     * Picture and subreport import both place position and content under "Left", "Top" and
     * "ByteArray". The subreport's section and index reuse the generic insert/delete strings, and
     * its report name is stored under "Name", not "ReportName".
     */
    public static final String ImportPicture_Param_PictureType = "PictureType";
    public static final String ImportPicture_Param_ByteArray = "ByteArray";
    public static final String ImportPicture_Param_Left = "Left";
    public static final String ImportPicture_Param_Top = "Top";
    public static final String ImportPicture_PictureObject = "PictureObject";
    public static final String ImportSubreport_Param_Section = "InsDelGeneric_HostName";
    public static final String ImportSubreport_Param_ReportName = "Name";
    public static final String ImportSubreport_Param_ReportURI = "ReportURI";
    public static final String ImportSubreport_Param_ByteArray = "ByteArray";
    public static final String ImportSubreport_Param_Left = "Left";
    public static final String ImportSubreport_Param_Top = "Top";
    public static final String ImportSubreport_Param_Width = "Width";
    public static final String ImportSubreport_Param_Height = "Height";
    public static final String ImportSubreport_Param_QueryNames = "QueryNames";
    public static final String ImportSubreport_Document = "Document";
    public static final String ImportSubreport_SubreportObject = "SubreportObj";
    public static final String ImportSubreport_SubreportNames = "Names";
    public static final String ImportSubreport_Index = "InsDelGeneric_Index";
    /**
     * Unlike the other members, these two are int selectors, not bag keys. 0 names the byte-array
     * form and 1 the subreport-document-reference form, whose key is declared just below.
     */
    public static final int QuerySubreport_Param_UseByteArray = 0;
    public static final int QuerySubreport_Param_UseSubreportDocReference = 1;
    public static final String ImportSubreport_SubreportDocReference = "SubreportDocReference";
    /**
     * Prompting keys: "Units" and "InfoProvider" each appear under several constant names, across
     * the info request, result resolution and the start of prompting. StartPrompting_Result and
     * ProcessPrompting_Result are both "Result".
     */
    public static final String GetParameterPromptingInfo_Param_Fields = "Fields";
    public static final String GetParameterPromptingInfo_Param_IsExcludeList = "IsExcludeList";
    public static final String GetParameterPromptingInfo_Param_Target = "Target";
    public static final String GetParameterPromptingInfo_Param_ResultFormat = "ResultFormat";
    public static final String GetParameterPromptingInfo_Prompts_Units = "Units";
    public static final String GetParameterPromptingInfo_Prompts_InfoProvider = "InfoProvider";
    public static final String GetParameterPromptingInfo_Fields_ParamFields = "ParamFields";
    public static final String GetParameterPromptingInfo_Units = "Units";
    public static final String GetParameterPromptingInfo_InfoProvider = "InfoProvider";
    public static final String ResolveParameterPromptingResult_Param_Units = "Units";
    public static final String ResolveParameterPromptingResult_Parameters = "Parameters";
    public static final String ResolveParameterPromptingResult_DBConns = "DBConns";
    public static final String StartPrompting_Param_Units = "Units";
    public static final String StartPrompting_Param_InfoProvider = "InfoProvider";
    public static final String StartPrompting_Param_Option = "Option";
    public static final String StartPrompting_Result = "Result";
    public static final String ProcessPrompting_Param_Feedback = "Feedback";
    public static final String ProcessPrompting_Result = "Result";
    /**
     * Keys for replacing a connection. The old and new connection, database options and parameter
     * fields go in, and the resulting connection is stored under "ReplaceConnection".
     */
    public static final String REPLACECONNECTION_PARAM_OLDCONNECTION = "OldConnection";
    public static final String REPLACECONNECTION_PARAM_NEWCONNECTION = "NewConnection";
    public static final String REPLACECONNECTION_PARAM_DBOPTIONS = "DBOptions";
    public static final String REPLACECONNECTION_PARAM_PARAMETERFIELDS = "ParameterFields";
    public static final String REPLACECONNECTION_CONNECTION = "ReplaceConnection";
    public static final String SavedExportOptions_ExportFormat = "ExportFormat";
    public static final String SavedExportOptions_ExportOptions = "ExportOptions";
    public static final String UpdateSubreportLinkRecordFormula_NewFormulaText = "NewFormulaText";
    public static final String FIELDMAPPING_PARAM_FIELDMAPPINGINFOS = "FieldMappingInfos";
    public static final String FIELDMAPPING_PARAM_INCLUDESUBREPORTS = "IncludeSubreports";
    public static final String MODIFY_PRINTOPTIONS_PARAM_PRINTOPTIONS = "PrintOptions";
    public static final String MODIFY_PRINTOPTIONS_PARAM_PAGEMARGINS = "PageMargins";
    public static final String MODIFY_PRINTOPTIONS_PARAM_CUSTOMPAPERHEIGHT = "CustomPaperHeight";
    public static final String MODIFY_PRINTOPTIONS_PARAM_CUSTOMPAPERWIDTH = "CustomPaperWidth";
    public static final String MODIFY_PRINTOPTIONS_PARAM_PRINTERNAME = "PrinterName";
    public static final String MODIFY_PRINTOPTIONS_PARAM_PAPERORIENTATION = "PaperOrientation";
    public static final String SET_JNDIOPTIONALNAME_PARAM_CONNECTIONINFO = "ConnectionInfo";
    public static final String SET_JNDIOPTIONALNAME_PARAM_NEWNAME = "newOptionalName";
    public static final String DESIGNER_PROPERTIES_LINKING_EDITOR_LAYOUT = "LinkingEditorLayout";
    public static final String DATASOURCE_TYPE_POJO = "POJO";
    public static final String RequestContext_ClientCapability_ImageFormat = "ImageFormat";
    public static final String RequestContext_ClientCapability_IncludeFieldValues = "IncludeFieldValues";
    public static final String CheckFormulaResult_NewFormulaField = "NewFormulaField";
    public static final String CheckFormulaResult_DependeeList = "DependeeList";

    private static void setRemoteFlag(PropertyBag bag)
    {
        String path = bag.getStringValue("path");
        boolean isRemote = true;
        if (path.toLowerCase().startsWith("rassdk://")) {
            isRemote = false;
        }
        bag.putBooleanValue("isremotedoc", isRemote);
    }

    /**
     * Accepts either a path string, which is put under "path" in a new bag, or an existing bag. An
     * existing bag is returned as the same instance after receiving the remote flag, so the
     * caller's bag is changed in place. Anything else raises IllegalArgumentException, including
     * null, since null fails both instanceof tests.
     */
    public static PropertyBag fromObject(Object source)
    {
        Object result = null;
        if ((source instanceof String))
        {
            result = new PropertyBag();
            ((PropertyBag)result).put("path", (Object)((String)source));
            setRemoteFlag((PropertyBag)result);
        }
        else if ((source instanceof PropertyBag))
        {
            result = (PropertyBag)source;
            setRemoteFlag((PropertyBag)result);
        }
        else
        {
            throw new IllegalArgumentException();
        }
        return (PropertyBag)result;
    }

    /**
     * Maps "true", "1" and "yes" to TRUE and "false", "0" and "no" to FALSE, ignoring case, so
     * "YES" gives TRUE. Any other text, such as "on" or "2", gives null rather than a default. A
     * null argument fails on the first equalsIgnoreCase call.
     */
    public static Boolean getBooleanFromString(String value)
    {
        if ((!value.equalsIgnoreCase("true")) && (!value.equalsIgnoreCase("1")) && (!value.equalsIgnoreCase("yes"))) {
            if ((!value.equalsIgnoreCase("false")) && (!value.equalsIgnoreCase("0")) && (!value.equalsIgnoreCase("no"))) {
                return null;
            }
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }
}
