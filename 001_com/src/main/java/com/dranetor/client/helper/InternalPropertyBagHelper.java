/*
 * Defines the string keys under which values are stored in and read from PropertyBag objects, plus
 * two int codes and three static helper methods. fromObject accepts either a bare document path
 * string or an existing PropertyBag, ensures a bag carries the path, and then always calls
 * updateIsRemoteDocFlag, which derives the "isremotedoc" entry from the path's prefix.
 * getBooleanFromString stands alone and maps a few textual spellings to a three-state Boolean.
 * Many constants hold identical string values, so different names can address one and the same bag
 * entry.
 */
package com.dranetor.client.helper;

import com.dranetor.sdk.occa.report.lib.PropertyBag;

/**
 * Final holder of static members only: constants plus three static methods, none of which keep
 * state between calls.
 */
public final class InternalPropertyBagHelper
{
	/**
	 * fromObject stores a String argument under this key, and updateIsRemoteDocFlag reads it back
	 * with getStringValue, so the entry must hold the path text for the flag to be derived.
	 */
	public static final String DOCUMENT_PATH = "path";
	
	public static final String TEMP_DOCUMENT_PATH = "temppath";

	public static final String DOCUMENT_OPEN_READONLY = "openreadonly";

	/**
	 * Rewritten by updateIsRemoteDocFlag on every fromObject call, so a value a caller put here
	 * beforehand does not survive; it is replaced by one derived from the path.
	 */
	public static final String DOCUMENT_IS_REMOTE = "isremotedoc";  

	public static final String DOCUMENT_ENTERPRISE_SESSION_STRING = "enterprisesessionstring";

	/**
	 * No method here sets or reads this key, so unlike DOCUMENT_IS_REMOTE it keeps whatever a
	 * caller stores.
	 */
	public static final String TEMP_DOCUMENT_IS_REMOTE = "tempisremotedoc";
	
	public static final String FILE_NAME = "name";

	public static final String PROG_ID = "progid";
	
	/**
	 * Same string as GETPROMPTCONNINFOS_PARAM_ALL, so either name addresses the same entry.
	 */
	public static final String FETCHPROMPTVARS_PARAM_ALL = "All";
	
	/**
	 * Same string as GETPROMPTCONNINFOS_PARAM_INCLUDEONDEMANDSUBREPORT.
	 */
	public static final String FETCHPROMPTVARS_PARAM_INCLUDEONDEMANDSUBREPORT = "IncludeOndemandSubreport";
	
    /**
     * "ReportName" is shared by several constants, among them
     * FETCHPROMPTVARS_RESULT_PARAMETERINFOS_PARAM_REPORTNAME, GETPROMPTCONNINFOS_PARAM_REPORTNAME,
     * SETTABLELOCATION_PARAM_REPORTNAME, FETCHSUBREPORTDATABASE_PARAM_REPORTNAME and the
     * AddDataSource, SetDataSource and FetchSubreportContents report-name keys; changing one value
     * would split it from the rest.
     */
    public static final String FETCHPROMPTVARS_PARAM_REPORTNAME = "ReportName";

	public static final String FETCHPROMPTVARS_PARAM_DYNAMIC = "IncludeDynamicOnly";
	
	public static final String FETCHPROMPTVARS_PARAM_SHOWONPANELONLY = "ShowOnPanelOnly";
	
	public static final String FETCHPROMPTVARS_PARAM_WITHOUTCURRENTVALUEONLY = "WithoutCurrentValueOnly";
	
	public static final String PROMPT_PROPERTYOPTIONS = "Options";
	
	public static final String FETCHPROMPTVARS_RESULT_PARAMETERINFOS = "ParameterInfos";
	
	public static final String FETCHPROMPTVARS_RESULT_PARAMETERINFOS_PARAM_REPORTNAME = "ReportName";
	
	/**
	 * "ParameterFields" is also the value of FETCHSIMPLETOTALLERNODE_PARAM_PARAMETERFIELDS,
	 * FETCHSQLSTATEMENT_PARAM_PARAMETERFIELDS and REPLACECONNECTION_PARAM_PARAMETERFIELDS.
	 */
	public static final String FETCHPROMPTVARS_RESULT_PARAMETERINFOS_PARAM_PARAMETERFILEDS = "ParameterFields";
	
	public static final String FETCHPROMPTVARS_RESULT_PARAMETERINFOS_PARAM_ISONDEMANDSUBREPORT = "IsOnDemandSubreport";
	
	public static final String FETCHPROMPTVARS_RESULT_PARAMETERINFOS_PARAM_PARAMETERFILEDS_DYNAMIC = "IncludeDynamicOnlyResult";
	
	/**
	 * "GroupPath" is shared with FETCHSQLSTATEMENT_PARAM_GROUPPATH and Group_Path further down.
	 */
	public static final String FETCHSIMPLETOTALLERNODE_PARAM_GROUPPATH = "GroupPath";

    public static final String FETCHSIMPLETOTALLERNODE_PARAM_PARAMETERFIELDS = "ParameterFields";

	public static final String FETCHSQLSTATEMENT_PARAM_GROUPPATH = "GroupPath";

    public static final String FETCHSQLSTATEMENT_PARAM_PARAMETERFIELDS = "ParameterFields";
	
	public static final String FETCHPROMPTVARS_RESULT_FIELDS = "Tields";

	public static final String CLOSEDATADOCUMENTREQUEST_PARAM_REMOTEID = "RemoteID";
	
	public static final String DOCUMENT_TYPE = "ext";
	
	public static final String HASSAVEDDATA_RESULT_CONNINFOS = "HasSaveData";

	public static final String SAVEATTACHEDDOCUMENT_RESULT_SERIALIZEDDOCUMENT = "SerializedDocument";

	public static final String SAVEATTACHEDDOCUMENT_RESULT_DOCMAJORVERSION = "MajorVersion";

	public static final String SAVEATTACHEDDOCUMENT_RESULT_DOCMINORVERSION = "MinorVersion";

	public static final String SAVEATTACHEDDOCUMENT_RESULT_DISPLAYNAME = "DisplayName";

	public static final String SAVEATTACHEDDOCUMENT_RESULT_DOCUMENTUID = "DocumentUID";
	
	public static final String GETPROMPTCONNINFOS_PARAM_SUBREPORTONLY = "SubreportOnly";
	
	public static final String GETPROMPTCONNINFOS_PARAM_ALL = "All";
	
	public static final String GETPROMPTCONNINFOS_PARAM_INCLUDEONDEMANDSUBREPORT = "IncludeOndemandSubreport";
	
	public static final String GETPROMPTCONNINFOS_PARAM_REPORTNAME = "ReportName";
	
	public static final String GETPROMPTCONNINFOS_PARAM_INCLUDEMETADATASUBCONNECTIONINFOS = "IncludeMetaDataSubConnectionInfos";
	
	public static final String GETPROMPTCONNINFOS_RESULT_CONNINFOS = "ConnInfos";
	
	public static final String GETPROMPTCONNINFOS_RESULT_METADATASUBCONNECTIONINFOS = "MetaDataSubConnectionInfos";
	
	public static final String GETPROMPTCONNINFOS_PARAM_INCLUDEOLAPCONNECTIONINFOS = "IncludeOlapConnections";
	
	public static final String GETPROMPTCONNINFOS_RESULT_OLAPCONNECTIONINFOS = "OlapConnectionInfos";
	
	public static final String SETTABLELOCATION_PARAM_REPORTNAME = "ReportName";
	
	public static final String SETTABLELOCATION_PARAM_CURTABLE = "CurrentTable";
	
	public static final String SETTABLELOCATION_PARAM_NEWTABLE = "NewTable";
	
	public static final String SETTABLELOCATION_PARAM_MERGECONNECTION = "MergeConnection";
	
	public static final String SETTABLELOCATION_PARAM_FIELDMAPPINGINFOS = "FieldMappingInfos";
	
	public static final String MAPFIELDS_RESULT_DOC = "MapFieldsResultDoc";

	public static final String MAPFIELDS_RESULT_SQLEXPRESSIONS = "MapFieldsResultSQLExpressions";

	public static final String MAPFIELDS_RESULT_UNMAPPEDFIELDS = "MapFieldsResultUnmappedFields";

	public static final String FETCHSUBREPORTDATABASE_PARAM_REPORTNAME = "ReportName";

	public static final String VERIFYDATABASE_PARAM_UPDATEONLY = "UpdateOnly";

	public static final String VERIFYDATABASE_PARAM_REFRESHREPOSITORY = "RefreshRepository";

	public static final String VERIFYDATABASE_PARAM_FETCHREPORTDEFINITION = "FetchReportDefinition";
    
	public static final String VERIFYDATABASE_PARAM_VERIFYCHANGEDDATASOURCEONLY = "VerifyChangedDataSourceOnly";

	public static final String CHECKDB_PARAM_CHECKCHANGEDDATASOURCEONLY = "CheckChangedDataSourceOnly";

	/**
	 * This host-name string is reused by INSDEL_RESULTFIELDOBJECT_PARAM_SECTIONNAME and
	 * ImportSubreport_Param_Section, so all three names refer to one key.
	 */
	public static final String INSDEL_GENERICOBJECT_PARAM_HOSTNAME = "InsDelGeneric_HostName";

	/**
	 * "InsDelGeneric_Index" is also the value of INSDEL_RESULTFIELDOBJECT_PARAM_OBJECTINDEX,
	 * MOVE_GENERICOBJECT_PARAM_OBJECTINDEX and ImportSubreport_Index.
	 */
	public static final String INSDEL_GENERICOBJECT_PARAM_INDEX = "InsDelGeneric_Index";

	/**
	 * Shared with INSDEL_RESULTFIELDOBJECT_PARAM_OBJECT.
	 */
	public static final String INSDEL_GENERICOBJECT_PARAM_OBJECT = "InsDelGeneric_Object";

	public static final String MODIFY_GENERICOBJECT_PARAM_HOSTNAME = "ModifyGeneric_HostName";

	public static final String MODIFY_GENERICOBJECT_PARAM_OLDNAME = "ModifyGeneric_OldName";

	public static final String MODIFY_GENERICOBJECT_PARAM_NEWNAME = "ModifyGeneric_NewName";

	public static final String MODIFY_GENERICOBJECT_PARAM_OLDINDEX = "ModifyGeneric_OldIndex";

	public static final String MODIFY_GENERICOBJECT_PARAM_NEWOBJECT = "ModifyGeneric_NewObject";

	public static final String MODIFY_CLIENTOBJECT_PARAM_OLDFIELD = "ModifyClient_OldField";

	public static final String MODIFY_CLIENTOBJECT_PARAM_NEWFIELD = "ModifyClient_NewField";

	public static final String MODIFY_CLIENTOBJECT_PARAM_INSERTFIELDINDEX = "ModifyClient_InsertFieldIndex";

	public static final String MODIFY_CHARTOBJECT_PARAM_UPDATEGRAPHICINSTANCE = "ModifyChart_UpdateGraphicInstance";

	/**
	 * The first three result-field keys repeat the generic insert/delete strings, so a bag holding
	 * a section name, index and object under the generic keys already holds them under these
	 * names; only "FieldIndex" and "Field" are new.
	 */
	public static final String INSDEL_RESULTFIELDOBJECT_PARAM_SECTIONNAME = "InsDelGeneric_HostName";

	public static final String INSDEL_RESULTFIELDOBJECT_PARAM_OBJECTINDEX = "InsDelGeneric_Index";

	public static final String INSDEL_RESULTFIELDOBJECT_PARAM_OBJECT = "InsDelGeneric_Object";

	public static final String INSDEL_RESULTFIELDOBJECT_PARAM_FIELDINDEX = "FieldIndex";

	/**
	 * "Field" is also the value of BrowseData_Field.
	 */
	public static final String INSDEL_RESULTFIELDOBJECT_PARAM_FIELD = "Field";
 
 	/**
 	 * Move keys use the "MoveGeneric_" prefix, except the object index, which reuses
 	 * "InsDelGeneric_Index".
 	 */
 	public static final String MOVE_GENERICOBJECT_PARAM_OBJECTNAME = "MoveGeneric_ObjectName";
 
 	public static final String MOVE_GENERICOBJECT_PARAM_NEWSECTIONNAME = "MoveGeneric_NewSectionName";
 
 	public static final String MOVE_GENERICOBJECT_PARAM_TOP = "MoveGeneric_Top";
 
 	public static final String MOVE_GENERICOBJECT_PARAM_LEFT = "MoveGeneric_Left";
 
 	public static final String MOVE_GENERICOBJECT_PARAM_OBJECTINDEX = "InsDelGeneric_Index";
 
 	/**
 	 * The drawing-object move adds an end section, bottom and right edge to the generic move's
 	 * name, section, top and left keys; all seven strings are distinct, so they can sit in one bag
 	 * together.
 	 */
 	public static final String MOVE_DRAWINGOBJECT_PARAM_ENDSECTIONNAME = "MoveGeneric_EndSectionName";
 
 	public static final String MOVE_DRAWINGOBJECT_PARAM_BOTTOM = "MoveGeneric_Bottom";
 
 	public static final String MOVE_DRAWINGOBJECT_PARAM_RIGHT = "MoveGeneric_Right";
 
 	public static final String Is_Row = "IsRow";
 
 	public static final String Was_Row = "WasRow";
 
 	public static final String Swap = "Swap";

	public static final String AddGroupAreaPair_Param_Group = "Group";

	public static final String AddGroupAreaPair_Param_GroupIndex = "GroupIndex";

	public static final String AddGroupAreaPair_Param_AreaPair = "AreaPair";

	public static final String MoveGroupAreaPair_Param_SourceGroupIndex = "From";

	public static final String MoveGroupAreaPair_Param_TargetGroupIndex = "To";

	public static final String MoveGroupAreaPair_Param_PercentageSummaryList = "PercentageSummaryList";

	/**
	 * These two strings differ from "PercentageSummaryList" used by
	 * MoveGroupAreaPair_Param_PercentageSummaryList, so old, new and moved lists can coexist in
	 * one bag.
	 */
	public static final String AddGroupAreaPair_Old_PercentageSummaryList = "OldPercentageSummaryList";

	public static final String AddGroupAreaPair_New_PercentageSummaryList = "NewPercentageSummaryList";

    public static final String PAGE_WIDTH = "PageWidth";

    public static final String PAGE_HEIGHT = "PageHeight";

	public static final String DOCUMENT_TIMESTAMP = "timestamp";

 	public static final String OLDTABLEALIAS = "OldTableAlias";

 	public static final String NEWTABLEALIAS = "NewTableAlias";

 	public static final String DATASOURCEOBJ = "DataSourceObj";
   
	public static final String Object_Name = "ObjectName";
    
    public static final String Data_Context = "DataContext";
    
    public static final String Page_Number = "PageNumber";
    
    public static final String Section_Number = "SectionNumber";
    
    public static final String Group_Name = "GroupName";
    
    public static final String Group_Path = "GroupPath";
    
    public static final String Group_Name_Path = "GroupNamePath";
    
    /**
     * Same string as FETCHDATADOCUMENT_SECURITYCONTEXT.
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
    
    /**
     * "Document" is also held by FetchSubreportContents_Document and ImportSubreport_Document.
     */
    public static final String FETCHDATADOCUMENT_DOCUMENT = "Document";
    
    public static final String FETCHDATADOCUMENT_SECURITYCONTEXT = "SecurityContext";

    public static final String TABLE_ALIAS = "TableAlias";

    public static final String TABLE_CONNECTED = "Connected";
    
    /**
     * The AddDataSource and SetDataSource keys for business view, report name and subreport
     * dataset have identical values, so one bag can serve either set of names.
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

	/**
	 * Same string as ImportSubreport_Param_QueryNames.
	 */
	public static final String FetchSubreportContents_Param_QueryNames = "QueryNames";
	
	public static final String FetchSubreportContents_Document = "Document";
	
	/**
	 * "Names" is shared with ImportSubreport_SubreportNames and QuerySubreport_Param_Names.
	 */
	public static final String FetchSubreportContents_Names = "Names";

	public static final String SubreportDelegateRequest_Param_Name = "sdr_name";

	public static final String SubreportDelegateRequest_Param_Object = "sdr_object";

	/**
	 * "ByteArray", "Left" and "Top" are also the values of the matching ImportSubreport keys.
	 */
	public static final String ImportPicture_Param_PictureType = "PictureType";

	public static final String ImportPicture_Param_ByteArray = "ByteArray";

	public static final String ImportPicture_Param_Left = "Left";

	public static final String ImportPicture_Param_Top = "Top";

	public static final String ImportPicture_PictureObject = "PictureObject";
	
	public static final String ImportFlash_FlashObject = "FlashObject";
    
	
	/**
	 * Reuses the generic insert/delete host-name string, as ImportSubreport_Index below reuses the
	 * generic index string.
	 */
	public static final String ImportSubreport_Param_Section = "InsDelGeneric_HostName";

	/**
	 * "Name" differs from FILE_NAME ("name") only in letter case.
	 */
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
	 * Unlike the String keys around them, these two are int codes with distinct values 0 and 1, so
	 * a comparison against them can tell the two cases apart.
	 */
	public static final int QuerySubreport_Param_UseByteArray = 0;

	public static final int QuerySubreport_Param_UseSubreportDocReference = 1;

	/**
	 * Same string as PROMPT_PROPERTYOPTIONS.
	 */
	public static final String QuerySubreport_Param_Options = "Options";

	public static final String QuerySubreport_Param_Names = "Names";

	public static final String ImportSubreport_SubreportDocReference = "SubreportDocReference";
       
   	public static final String GetParameterPromptingInfo_Param_FieldList  = "Fields";
   
   	public static final String GetParameterPromptingInfo_Param_ReturnFormat  = "Format";
   
   	/**
   	 * "Units" is the value of four prompting constants and "InfoProvider" of three, so these names
   	 * address the same two entries wherever they are used together.
   	 */
   	public static final String GetParameterPromptingInfo_Prompts_Units = "Units";
   	
   	public static final String GetParameterPromptingInfo_Prompts_InfoProvider = "InfoProvider";
   
   	public static final String GetParameterPromptingInfo_Units = "Units";

   	public static final String GetParameterPromptingInfo_InfoProvider = "InfoProvider";

   	public static final String GetParameterPromptingInfo_PromptingData = "PromptingData";
        
   	public static final String ResolveParameterPromptingResult_Param_Units = "Units";

   	public static final String ResolveParameterPromptingResult_Parameters = "Parameters";

   	public static final String ResolveParameterPromptingResult_DBConns = "DBConns";

   	/**
   	 * "Feedback" is shared with ProcessPrompting_Param_Feedback, and "Result" below is shared with
   	 * ProcessPrompting_Result.
   	 */
   	public static final String ResolveParameterPromptingResult_Feedback = "Feedback";
  
   	public static final String StartPrompting_Param_Units = "Units";

   	public static final String StartPrompting_Param_InfoProvider = "InfoProvider";

   	public static final String StartPrompting_Param_Option = "Option";

   	public static final String StartPrompting_Result = "Result";

   	public static final String ProcessPrompting_Param_Feedback = "Feedback";
   
   	public static final String ProcessPrompting_Result = "Result";
   
   	public static final String REPLACECONNECTION_PARAM_OLDCONNECTION = "OldConnection";
    	
   	public static final String REPLACECONNECTION_PARAM_NEWCONNECTION = "NewConnection";
    	
   	public static final String REPLACECONNECTION_PARAM_DBOPTIONS = "DBOptions";
   	
   	public static final String REPLACECONNECTION_PARAM_PARAMETERFIELDS = "ParameterFields";
    	
   	public static final String REPLACECONNECTION_CONNECTION = "ReplaceConnection";
    	
    public static final String SavedExportOptions_ExportFormat = "ExportFormat";
    
    public static final String SavedExportOptions_ExportFormatID = "ExportFormatID";
    
    public static final String SavedExportOptions_ExportOptions = "ExportOptions";
    
    public static final String SavedExportOptions_ReturnInCanonicalForm = "ReturnInCanoncialForm";    

    public static final String UpdateSubreportLinkRecordFormula_NewFormulaText = "NewFormulaText";
    
    /**
     * Same string as SETTABLELOCATION_PARAM_FIELDMAPPINGINFOS.
     */
    public static final String FIELDMAPPING_PARAM_FIELDMAPPINGINFOS = "FieldMappingInfos";
    
    public static final String MODIFY_PRINTOPTIONS_PARAM_PRINTOPTIONS = "PrintOptions";
    
    public static final String MODIFY_PRINTOPTIONS_PARAM_PAGEMARGINS = "PageMargins";
    
    public static final String MODIFY_PRINTOPTIONS_PARAM_CUSTOMPAPERHEIGHT = "CustomPaperHeight";
    
    public static final String MODIFY_PRINTOPTIONS_PARAM_CUSTOMPAPERWIDTH = "CustomPaperWidth";

    public static final String MODIFY_PRINTOPTIONS_PARAM_PRINTERNAME = "PrinterName";    
    
    public static final String MODIFY_PRINTOPTIONS_PARAM_PAPERORIENTATION = "PaperOrientation";
      
    public static final String MODIFY_PRINTOPTIONS_PARAM_DISSOCIATEPAGESIEANDWITHPRINTER = "DissociatePageSizeAndPrinterPaperSize";      
    
    /**
     * "ConnectionInfo" is also held by GET_TABLE_NAMES_CONNECTIONINFO and
     * ConnectionExplorer_ConnectionInfo.
     */
    public static final String SET_JNDIOPTIONALNAME_PARAM_CONNECTIONINFO = "ConnectionInfo";
    
    public static final String SET_JNDIOPTIONALNAME_PARAM_NEWNAME = "newOptionalName";
    
    public static final String GET_TABLE_NAMES_CONNECTIONINFO = "ConnectionInfo";
    
    public static final String GET_TABLE_SCHEMA_TABLENAMES = "TableNames";
    
    public static final String GET_PROCEDURE_SCHEMA_PROCEDUREINFOS = "ProcedureInfos";
    
    
    public static final String DESIGNER_PROPERTIES_LINKING_EDITOR_LAYOUT = "LinkingEditorLayout";

	public static final String DATASOURCE_TYPE_POJO = "POJO";

	public static final String RequestContext_ClientCapability_ImageFormat = "ImageFormat";
	
	public static final String RequestContext_ClientCapability_IncludeFieldValues = "IncludeFieldValues";
	
	public static final String CheckFormulaResult_NewFormulaField = "NewFormulaField";
	
	public static final String CheckFormulaResult_DependeeList = "DependeeList";
	
	public static final String FetchCustomFunctionRelation_FunctionName = "FunctionName";
    
	public static final String ALERT_NUM_INSTANCES="AlertInstanceN";
    public static final String ALERT_NAMES="AlertNames";
   
    public static final String ALERT_INCLUDE_SUBREPORTS="AlertIncludeSubreports";
    
    public static final String Repository_Refresh_ObjectType = "RepositoryRefreshObjectType";

	public static final String Repository_Refresh_ObjectNames = "RepositoryRefreshObjectNames";

	public static final String Repository_Refresh_ResultObjects = "RepositoryRefreshResultObjects";

    public static final String Repository_Report_Package_ID = "RepositoryReportPackageID";

    /**
     * These report-version strings differ from the "MajorVersion" and "MinorVersion" values of the
     * SAVEATTACHEDDOCUMENT keys, so the two pairs are separate entries.
     */
    public static final String Report_VersionMajor = "ReportVersionMajor";

    public static final String Report_VersionMinor = "ReportVersionMinor";

    public static final String Report_VersionLetter = "ReportVersionLetter";

    public static final String Report_LastSavedBy = "ReportLastSavedBy";
    
    public static final String Report_RevisionNumber = "ReportRevisionNumber";
    
    public static final String Report_ToalEditingTime = "ReportTotalEditingTime";
    
    public static final String Report_LastPrintedDate = "ReportLastPrintedDate";
    
    public static final String Report_CreatedDate = "ReportCreatedDate";
    
    public static final String Report_LastSavedDate = "ReportLastSavedDate";
    
    public static final String Report_DataFetchDate = "ReportDataFetchDate";
	
	public static final String RequestContext_ClientCapability_IncludeEmbeddedHTML = "IncludeEmbeddedHTML";
	
	public static final String QueryInfoStore_UserRights = "UserRights";
	
	public static final String QueryInfoStore_Title = "Title";
    
	public static final String ExportFormats_DisplayLanguage = "ExportFormatsDisplayLanguage";
	
	public static final String ExportFormats_IncludeProperties = "ExportFormatsIncludeProperties";
  
	public static final String RetrieveConnectionType_DriverName = "ConnectionTypeDriverName"; 

	public static final String RetrieveConnectionType_ServerType = "ConnectionTypeServerType"; 	
    
	public static final String NewConnection_ConnectionType = "ConnectionType";
	
    /**
     * Same string as ConnectionExplorer_Connection.
     */
    public static final String AttachConnection_Connection="Connection";
    
    public static final String ProcessConnection_UIProperties="UIProperties";
    
    public static final String RetrieveCatalogItems_CatalogItemName = "CatalogItemName";
    
	public static final String getCatalogItemChildren_ParentPath = "ParentPath";
	
	public static final String ConnectionExplorer_Connection="Connection";
    
    public static final String ConnectionExplorer_ConnectionInfo="ConnectionInfo";

    public static final String CheckConnection_isConnectionOpen="IsOpen";
    
    public static final String ModifyConnection_NewName="NewName";
    
    public static final String ModifyConnection_NewDescription="NewDescription";
        
    public static final String ModifyConnection_NewConnectionInfo="NewConnectionInfo";

	public static final String ModifyConnection_NewParameters="NewParameters";    
	
	public static final String BrowseData_Field = "Field";
	
	/**
	 * "Table" is shared with GetTableFields_Table.
	 */
	public static final String BrowseData_Table = "Table";
	
	public static final String BrowseData_Data = "Data";
	
	public static final String BrowseData_RecordNumber = "RecordNumber";
	
	public static final String GetTableFields_Table = "Table";

	/**
	 * "Fields" is also the value of GetParameterPromptingInfo_Param_FieldList.
	 */
	public static final String GetTableFields_Fields = "Fields";
    
	public static final String SetSQLExpressionFieldName = "SQLExpressionFieldName";
	
	public static final String SetSQLExpressionFieldType = "SQLExpressionFieldType";
	
	public static final String SetSQLExpressionFieldSize = "SQLExpressionFieldSize";
		
	public static final String PageMargin_ConditionFormula = "PageMarginConditionFormula";
	
	public static final String PageMargin_ConditionFormula_Type = "PageMarginConditionFormulaType";

	public static final String PageMargin_ConditionFormula_Bag = "PageMarginConditionFormulaBag";
	
	public static final String PageMargin_Values_Initialized = "IsPageMarginValuesInitialized";
	
	public static final String PageMargin_ConditionFormulas_Initialized = "IsPageMarginConditionFormulasInitialized";
	
	public static final String ParameterField_Attr_IsDCP = "IsDCP";
	
	public static final String ParameterField_Attr_PGURI = "PGURI";
	
	public static final String Parameterfield_Attr_OriginalName = "OriginalName";	
	
    public static final String PromptingRequestInfo_RequestOptions_MaxDefaultValues="MaxDefaultValues";
    
    public static final String GetExportInfo_ExportInfo="ExportInfo";   
    
	public static final String IsJRCPromptingSDK = "IsJRCPromptingSDK";
	
	public static final String SubreportDelegateName = "SubreportDelegateName";  

    // A path opened through the rassdk:// protocol is not a remote document
    private static void updateIsRemoteDocFlag(PropertyBag pb)
	{
		boolean isLocalDoc = pb.getStringValue(DOCUMENT_PATH).toLowerCase().startsWith("rassdk://");
		// The flag stored is the negation of the local test, so the two examples above store false
		// and true respectively.
		pb.putBooleanValue(DOCUMENT_IS_REMOTE, !isLocalDoc);
	}
    
    /**
     * Converts the caller's options into a PropertyBag whose remote flag matches its path. A
     * String becomes the path of a new bag; a PropertyBag is used as is and also gets its flag
     * rewritten. Any other type, including null, fails with an IllegalArgumentException that
     * carries no message.
     */
    public static PropertyBag fromObject(Object objOpts)
	{
		// Stays null only until a branch assigns it; every path either assigns it or throws, so
		// the return below never yields null.
		PropertyBag pb = null;
		// A null argument fails this test and the next, so it falls through to the exception
		// branch.
		if(objOpts instanceof String)
		{
			pb = new PropertyBag();
			// The path is stored under DOCUMENT_PATH before the flag update, which reads that key
			// and so depends on this order.
			pb.put(DOCUMENT_PATH, objOpts);
			updateIsRemoteDocFlag(pb);
		}
		else if(objOpts instanceof PropertyBag)
		{
			// Only a cast, so the returned bag is the caller's own object and the flag update
			// below changes it in place.
			pb = (PropertyBag)objOpts;
			// The caller's bag is expected to already hold the path under DOCUMENT_PATH, because
			// the flag is derived from it.
			updateIsRemoteDocFlag(pb);
		}
		else
		{
			// Reached for every argument that is neither a String nor a PropertyBag.
			throw new IllegalArgumentException();
		}
		return pb;
	}
    
    /**
     * Returns Boolean.TRUE, Boolean.FALSE or null, so callers must check for null before unboxing.
     * A null argument throws NullPointerException from the first equalsIgnoreCase call.
     */
    public static Boolean getBooleanFromString(String aValue)
    {
        // Matching ignores case but not surrounding spaces: "TRUE", "Yes" and "1" give TRUE, while
        // " true" or "y" match neither test and give null.
        if (aValue.equalsIgnoreCase("true") || aValue.equalsIgnoreCase("1") || aValue.equalsIgnoreCase("yes") )
            return Boolean.TRUE;
        // Checked only after the true spellings fail; "false", "0" and "no" in any case give
        // FALSE, and anything else falls to null.
        if (aValue.equalsIgnoreCase("false") || aValue.equalsIgnoreCase("0") || aValue.equalsIgnoreCase("no") )
            return Boolean.FALSE;
        else
            return null;
    }    
}
