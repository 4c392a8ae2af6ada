package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.reports.datamodel.DFBrowseDBOptions;
import com.torvevia.reports.datamodel.DFException;
import com.torvevia.reports.datamodel.DataConnectionProperty;
import com.torvevia.reports.datamodel.IDFCatalogItem;
import com.torvevia.reports.datamodel.IDFConnection;
import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.datamodel.IDFFieldLink;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.datamodel.IDFMProperty;
import com.torvevia.reports.datamodel.IDFMTable;
import com.torvevia.reports.datamodel.IDFMTableJoin;
import com.torvevia.reports.datamodel.IDFProperty;
import com.torvevia.reports.datamodel.IDFTable;
import com.torvevia.reports.datamodel.IDFTableJoin;
import com.torvevia.reports.sdk.JRCAdapterResources;
import com.torvevia.reports.sdk.JRCAdapterSDKException;
import com.torvevia.reports.sdk.builder.ConnectionDatabaseBuilder;
import com.torvevia.reports.sdk.builder.DFBuilder;
import com.torvevia.reports.sdk.builder.EROMDatabaseBuilder;
import com.torvevia.reports.sdk.builder.EROMReportDocumentBuilder;
import com.torvevia.reports.sdk.builder.JRCToEROMTypeUtility;
import com.torvevia.reports.sdk.builder.TypeConverter;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.proxy.remoteagent.AddObjectRequest;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.proxy.remoteagent.ModifyAliasRequest;
import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.proxy.remoteagent.RemoveObjectRequest;
import com.dranetor.proxy.remoteagent.RowsetRequest;
import com.dranetor.proxy.remoteagent.SQLLogonInfoRequest;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalImage;
import com.dranetor.reports.common.Document;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.data.CrystalResultSets;
import com.dranetor.reports.common.data.JDBXMLDataSet;
import com.dranetor.reports.common.enums.AreaPairKind;
import com.dranetor.reports.common.enums.ImageFormat;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.dataengine.DataBrowser;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.dataengine.DataProcessor2;
import com.dranetor.reports.dataengine.IDataBrowser;
import com.dranetor.reports.dataengine.IDataProcessor;
import com.dranetor.reports.dataengine.ISectionValues;
import com.dranetor.reports.dataengine.ISectionValuesProcessor;
import com.dranetor.reports.dataengine.ModifyParameterCurrentValueCommand;
import com.dranetor.reports.dataengine.ReplaceDataConnectionCommand;
import com.dranetor.reports.dataengine.SectionValuesProcessor2;
import com.dranetor.reports.dataengine.VerifyDatabaseCommand;
import com.dranetor.reports.dataengine.ViewContext;
import com.dranetor.reports.dataengine.datafoundation.AddDatabaseTableCommand;
import com.dranetor.reports.dataengine.datafoundation.AddFieldLinkCommand;
import com.dranetor.reports.dataengine.datafoundation.AddTableJoinCommand;
import com.dranetor.reports.dataengine.datafoundation.ChangeTableAliasCommand;
import com.dranetor.reports.dataengine.datafoundation.CheckDatabaseCommand;
import com.dranetor.reports.dataengine.datafoundation.CreateDataConnectionCommand;
import com.dranetor.reports.dataengine.datafoundation.DeleteDatabaseTableCommand;
import com.dranetor.reports.dataengine.datafoundation.DeleteTableJoinCommand;
import com.dranetor.reports.dataengine.datafoundation.MapFieldsCommand;
import com.dranetor.reports.dataengine.datafoundation.ModifyTableJoinCommand;
import com.dranetor.reports.dataengine.datafoundation.SetDataConnectionPropertyCommand;
import com.dranetor.reports.reportdefinition.ChangeFormulaTextCommand;
import com.dranetor.reports.reportdefinition.DSParameterFormulaDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IReportDataFoundation;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ParameterException;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.fieldmapping.FieldMapping;
import com.dranetor.reports.reportdefinition.fieldmapping.FieldRef;
import com.dranetor.reports.reportdefinition.fieldmapping.TargetFieldRef;
import com.dranetor.reports.reportdefinition.ReportDefinitionModel;
import com.dranetor.sdk.occa.report.data.BlobFieldImageAttributes;
import com.dranetor.sdk.occa.report.data.CommandTable;
import com.dranetor.sdk.occa.report.data.ConnectionInfos;
import com.dranetor.sdk.occa.report.data.CursorType;
import com.dranetor.sdk.occa.report.data.DBField;
import com.dranetor.sdk.occa.report.data.Database;
import com.dranetor.sdk.occa.report.data.Field;
import com.dranetor.sdk.occa.report.data.FieldKind;
import com.dranetor.sdk.occa.report.data.FieldLink;
import com.dranetor.sdk.occa.report.data.FieldMappingInfo;
import com.dranetor.sdk.occa.report.data.FieldMappingInfos;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IConnectionInfo;
import com.dranetor.sdk.occa.report.data.ICursor;
import com.dranetor.sdk.occa.report.data.IDBField;
import com.dranetor.sdk.occa.report.data.IDataSourceParameterFormula;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IFieldMappingInfo;
import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.data.IRowset;
import com.dranetor.sdk.occa.report.data.ITable;
import com.dranetor.sdk.occa.report.data.ITableJoin;
import com.dranetor.sdk.occa.report.data.IXMLDataSet;
import com.dranetor.sdk.occa.report.data.Procedure;
import com.dranetor.sdk.occa.report.data.Record;
import com.dranetor.sdk.occa.report.data.RecordBatch;
import com.dranetor.sdk.occa.report.data.RecordBatches;
import com.dranetor.sdk.occa.report.data.Rowset;
import com.dranetor.sdk.occa.report.data.SummaryField;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.data.TableChangeFeedback;
import com.dranetor.sdk.occa.report.data.TableChangeFeedbacks;
import com.dranetor.sdk.occa.report.data.VerifyDatabaseFeedback;
import com.dranetor.sdk.occa.report.data.VerifyDatabaseFeedbacks;
import com.dranetor.sdk.occa.report.definition.PictureType;
import com.dranetor.sdk.occa.report.document.IReportDocument;
import com.dranetor.sdk.occa.report.lib.ByteArray;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.Strings;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Applies database-related requests (connections, logon, tables, joins, field mapping, rowsets) to
 * the report document. Most calls act on currentDocument, and some always act on mainDocument.
 */
public class DatabaseRequestHandler extends BaseRequestHandler
{

   /**
    * Call to create the Handler
    */
   public static DatabaseRequestHandler create( ReportDocument rd )
   {
      return new DatabaseRequestHandler( rd );
   }


   /**
    * Construct the handler with a connected ReportDocument
    *
    * @param engine
    */
   DatabaseRequestHandler( ReportDocument engine )
   {
      super( engine );
      // The builder shares the document's connection registry, the same registry
      // createConnectionFromInfo searches for existing connections.
      m_dfBuilder = new DFBuilder( engine.getDataSourceManager().getSession() );
   }


   /**
    * Collect all connection info's from main and subreports
    */
   public PropertyBag collectConnectionInfos( PropertyBag args ) throws CrystalException
   {

      // Create the connection infos collection
      ConnectionInfos connectionInfos = new ConnectionInfos();

      // Determine if all (with or without image connection) should be
      // collected
      boolean collectAll = args.getBooleanValue( "All" );
      // On-demand subreports are skipped unless this flag is set, and the filter applies only when
      // all subreports are collected.
      boolean includeImageConnection = args.getBooleanValue( "IncludeOndemandSubreport" );

      // SubreportOnly matters only when no ReportName is given. With a name, just that subreport
      // is collected.
      boolean isSubreportOnly = args.getBooleanValue( "SubreportOnly" );
      // See if this request is for a subreport
      String subreportName = args.getStringValue( "ReportName" );
      if ( subreportName == null )
      {
         // A missing name is treated as empty, meaning no particular subreport was requested.
         subreportName = "";
      }

      // Make a temporary connection list to catch duplicated subreport
      // connection
      ArrayList tempConnList = new ArrayList();

      // If an subreport name was given then get the
      // Subreport and collect the connection infos for it
      if ( subreportName.length() > 0 )
      {
         // Get the subreport requested
         ReportDocument subreport = findSubreport( subreportName );
         if ( subreport == null )
         {
            // Subreport with the name was not found. Throw an error
            // since a name was given but no subreport exists
            String[] args2 = new String[ 1 ];
            args2[ 0 ] = subreportName;
            throw new JRCAdapterSDKException( "JRC00001780", "", JRCAdapterResources.getFactory(), "SubreportNotFound", args2, -2147213275 );
         }

         // Collect the connection infos for the subreport. NOTE: Subreport
         // connection's prompt
         // user and password values won't match those of the main report.
         // These will have to be set
         // within each sub report when you logon to these connections.
         addConnectionInfos( subreport.getEngine(), connectionInfos, tempConnList, collectAll );
      }
      else
      {
         // Collect the connection infos for all the subreports
         ReportDefinitionModel mainReport = mainDocument.getEngine();

         // tempConnList is shared by every report visited, so a connection used by several reports
         // is listed once, under the first report that uses it. Subreports are visited before the
         // main report.
         for ( SubreportObject subreportObject : ReportHelper.getSubreportObjects( mainReport ) )
         {
            // determine if this subreport was requested
            if ( subreportObject.isOnDemand() && !includeImageConnection )
               continue;

            // Collect the connection infos for the subreport. NOTE: Subreport
            // connection's
            // prompt user and password values won't match those of the main
            // report. These
            // will have to be set within each sub report when you logon to
            // these connections.
            addConnectionInfos( subreportObject.getSubreportDefinition(), connectionInfos, tempConnList, collectAll );
         }

         // Now add the connection info's for the main report if requested
         if ( !isSubreportOnly )
         {
            // Collect the main report's connection infos
            addConnectionInfos( mainReport, connectionInfos, tempConnList, collectAll );
         }
      }

      // Place the connection infos into a propertybag
      PropertyBag connInfos = new PropertyBag();
      connInfos.put( "ConnInfos", connectionInfos );

      // Return the infos
      return connInfos;
   }


   /**
    * Extracts and adds the connection infos for the given report definition
    *
    * @param reportDef
    *       - the report to get the IDFMConnection collection from
    * @param connectionInfos
    *       - a collection of IConnectionInfo's to add to
    * @param connetionList
    *       - a locally maintained list of IDFConnections retrieved
    * @param addPromptedInfo
    *       - whether to include connections that don't need a logon
    * @throws CrystalException
    */
   private void addConnectionInfos( IReportDefinition reportDef, ConnectionInfos connectionInfos, List<IDFConnection> connetionList, boolean addPromptedInfo ) throws CrystalException
   {
      IReportDataFoundation reportDataFoundation = reportDef.getDataFoundation();
      // We need to loop though the tables to get the connection info's
      Iterator tableIter = reportDataFoundation.getTables().iterator();
      while ( tableIter.hasNext() )
      {
         // The cast requires every table in the data foundation to be an IDFMTable.
         IDFTable tempTable = ( IDFMTable ) tableIter.next();

         // First test to see if prompted connections should be added
         boolean addThisInfo = addPromptedInfo;
         // Without All, a table is included only when checkTableLogon throws
         // LogonFailureException. A table whose logon check succeeds is left out.
         if ( !addThisInfo )
         {
            // We need to test to see if the user needs to be prompted for
            // connection info.
            // If he does then we need to add it but if not then we don't unless
            // the 'All' parameter
            // says to add it anyways.
            try
            {
               reportDataFoundation.connectTableByAlias( tempTable.getAlias(), false );
            }
            catch ( LogonFailureException le )
            {
               addThisInfo = true;
            }
         }

         // add any none duplicated connection that require logon
         if ( addThisInfo && !containsConnection( connetionList, tempTable.getConnection() ) )
         {
            // Get the connection
            IDFConnection curConn = tempTable.getConnection();
            // add it to the list so the next one dups
            connetionList.add( curConn );

            // NOTE: The table sdk object is creating a connection info for
            // every table. We really don't want to have
            // each connection info represent the same connection. We only want
            // unique connection infos.

            // Create the translation layer for the connection
            IConnectionInfo connInfo;

            // Get the report name
            String reportName = "";

            // If this is not a main then get the report name
            if ( !reportDef.getReportDocument().isRoot() )
            {
               reportName = reportDef.getReportDocument().getReportName();
            }

            connInfo = ConnectionDatabaseBuilder.toConnectionInfo( curConn );

            // Set the report name or empty string
            PropertyBag attrs = connInfo.getAttributes();
            // ReportName is empty for the main report and holds the subreport's name otherwise.
            attrs.put( "ReportName", reportName );

            // Add the connection information to the collection
            connectionInfos.add( connInfo );
         }
      }
   }


   /**
    * Verify all databases by indicating which connections require logon
    */
   public void verifyAllDatabases( boolean checkOnly ) throws CrystalException
   {
      // Make sure that the current document object is set to the
      // main document since we are searching connections to all
      // sub reports. This is needed because most commands use
      // currentDocument object to get to the DF for creation of
      // fields and stuff
      selectSubreport( "" );

      // False means every data source is verified, not only the changed one.
      boolean verifyChangeDSOnly = false;

      // Verify the dsn of the current report
      verifyDocument( currentDocument, verifyChangeDSOnly, checkOnly );

      // The subreports are the main document's subdocuments, taken by index 0 to count - 1
      // (getDocumentIndex is a subdocument's own number and asserts on the main document).
      int intNumSubreports = mainDocument.getSubDocuments().size();

      // Verify the dsn of all subreports
      for ( int subIndex = 0; subIndex < intNumSubreports; subIndex++ )
      {
         // Get the subreport
         ReportDocument subreport = mainDocument.getSubDocumentByIndex( subIndex );

         verifyDocument( subreport, verifyChangeDSOnly, checkOnly );
      }
   }


   /**
    * Runs the verification for one document only, without touching its subreports.
    */
   private void verifyDocument( ReportDocument doc, boolean verifyChangeDSOnly, boolean checkOnly )
   {
      Command cmd = VerifyDatabaseCommand.create( doc, verifyChangeDSOnly, checkOnly );
      executeCommand( cmd );
   }


   /**
    * Collect verification feedbacks and return in VerifyDatabaseFeedbacks
    */
   public VerifyDatabaseFeedbacks collectVerifyFeedbacks( PropertyBag args )
   {
      // Get the bool value of whether to verify only the details of the change
      // data source or all data sources
      boolean verifyChangeDSOnly = args.getBooleanValue( "CheckChangedDataSourceOnly" );

      // Make sure that the current document object is set to the
      // main document since we are searching connections to all
      // sub reports. This is needed because most commands use
      // currentDocument object to get to the DF for creation of
      // fields and stuff
      selectSubreport( "" );

      // Create a new verification feedbacks collection
      VerifyDatabaseFeedbacks verifyFeedbacks = new VerifyDatabaseFeedbacks();


      // Verify the dsn of the current report
      addVerifyFeedback( currentDocument, verifyChangeDSOnly, verifyFeedbacks );

      // As in verifyAllDatabases, the subreports are taken by index 0 to count - 1.
      int intNumSubreports = mainDocument.getSubDocuments().size();

      // verify the dsn of all subreports
      for ( int i = 0; i < intNumSubreports; i++ )
      {
         // Get the subreport
         ReportDocument subreport = mainDocument.getSubDocumentByIndex( i );

         addVerifyFeedback( subreport, verifyChangeDSOnly, verifyFeedbacks );
      }

      return verifyFeedbacks;
   }


   private void addVerifyFeedback( ReportDocument doc, boolean verifyChangeDSOnly, VerifyDatabaseFeedbacks verifyFeedbacks )
   {
      CheckDatabaseCommand cmd = ( CheckDatabaseCommand ) CheckDatabaseCommand.create( doc, verifyChangeDSOnly );

      executeCommand( cmd );

      TableChangeFeedbacks tableChFeedbacks = new TableChangeFeedbacks();

      EROMDatabaseBuilder dbBuilder = EROMDatabaseBuilder.create( doc );

      // add a TableChangeFeedback from each table that is changed if any
      for ( String tableAlias: cmd.getTableNames() )
      {
         IDFTable table = cmd.getTable( tableAlias );

         FieldMapping recommendedFieldMappings = cmd.getFieldMapping( tableAlias );
         FieldMappingInfos fieldMappingInfos = toMappingInfos( recommendedFieldMappings );
         ITable sourceTable = dbBuilder.convertTable( table );
         // Each changed table contributes its alias, its recommended field mapping with braced
         // names, and its converted table.
         tableChFeedbacks.add( new TableChangeFeedback( tableAlias, fieldMappingInfos, sourceTable ) );
      }

      String reportName = "";
      if ( doc.isRoot() == false )
         reportName = doc.getReportName();

      // One feedback is added per document even when no table changed. The report name is empty
      // for the main report.
      verifyFeedbacks.add( new VerifyDatabaseFeedback( reportName, toStrings( cmd.getFieldNames() ), tableChFeedbacks ) );
   }


   private Strings toStrings( List<String> list )
   {
      Strings strings = new Strings();

      // Null or empty input gives an empty Strings, never null.
      if ( list == null || list.size() == 0 )
      {
         return strings;
      }

      for ( Iterator iter = list.iterator(); iter.hasNext(); )
      {
         strings.add( ( String ) iter.next() );
      }

      return strings;
   }


   /**
    * Check to see if one table has access to its connection signon. true - table
    * has access to its connection signon false - table does not have access to
    * its connection signon
    */
   public boolean canAccessTable( PropertyBag args )
   {
      // Get the table alias we are checking access for
      String tableAlias = args.getStringValue( "TableAlias" );
      boolean ret = false;

      // Assert for table alias
      assert tableAlias.length() > 0;

      // Get document
      ReportDefinitionModel doc = currentDocument.getEngine();
      IReportDataFoundation df = doc.getDataFoundation();

      // Check to see if they have connection to this table
      try
      {
         df.connectTableByAlias( tableAlias, false );

         // If we get this far then the database connection is ok.
         ret = true;
      }
      catch ( DFException df_ex )
      {
         // A DFException leaves ret false; with assertions enabled, it also trips the assert.
         assert false;
      }
      catch ( LogonFailureException lfe )
      {
         // Do nothing since ret default to false;
      }

      return ret;
   }


   /**
    * Set the logon info on the connections of the current document. If no
    * table alias is given then set logon information for all matching
    * connections in the document and its sub reports. Otherwise only set the
    * logon information on the connection for the given table.
    */
   public void setLogonInfo( SQLLogonInfoRequest request ) throws CrystalException
   {
      // Get the connection and table alias from the request
      IConnectionInfo newConnAttr = request.getConnectionInfo();
      String tableAlias = request.getTableAlias();

      // If an alias was provided then just get the table and
      // set the login information on this tables connection
      if ( tableAlias.length() > 0 )
      {
         // Get the document
         ReportDefinitionModel doc = currentDocument.getEngine();

		 IReportDataFoundation df = doc.getDataFoundation ();

		 // Get the table that needs the connection set.
		 IDFMTable targetTable = df.findTable (tableAlias);

		 // This implementation makes sure a valid table is provided
		 if (targetTable == null) {

			// Table was not found so throw a table not found error
			String[] args = new String[1];
			args[0] = tableAlias;
			throw new JRCAdapterSDKException("JRC00001781",
				"", JRCAdapterResources.getFactory(), "TableNotFound", args, -2147213290);
		 }

		 // Now set this connections login information.
		 PropertyBag attrs = newConnAttr.getAttributes();
		 // A missing server or database name is written as an empty string by
		 // setConnectionProperty, so it overwrites the existing value rather than keeping it.
		 String sServerName = (String)attrs.get("Server Name");
		 String sDatabaseName = (String)attrs.get("Database Name");
		 String sUserName = newConnAttr.getUserName();
		 String sPassword = newConnAttr.getPassword();

		 // Get the connection
		 IDFMConnection conn = targetTable.getConnection();

		 // Set the server name, database name, user name and password
		 setConnectionProperty(conn, DataConnectionProperty.PRE_QE_SERVER_NAME, sServerName);
		 setConnectionProperty(conn, DataConnectionProperty.DATABASE, sDatabaseName);
		 setConnectionProperty(conn, DataConnectionProperty.USER_ID, sUserName);
		 setConnectionProperty(conn, DataConnectionProperty.PASSWORD, sPassword);
	  }
	  else {
		 // table alias is not provided so we set the logon information
		 // on all matching tables in the reportdocument
		 setLogonInfoRecursive(request, currentDocument);
	  }

   }


   // convert a map (maps source field name --> target field name)
   // to a collection of FieldMappingInfo's.
   private FieldMappingInfos toMappingInfos( FieldMapping fm )
   {

      FieldMappingInfos fieldMappingInfos = new FieldMappingInfos();

      for ( FieldRef srcFieldRef : fm.getSourceFieldRefs() )
      {
         TargetFieldRef targetFieldRef = fm.findTarget( srcFieldRef );
         // An unmapped target becomes null, and addBraces keeps null, so unmapped fields carry a
         // null target. Mapped names gain braces, e.g. Orders.ID becomes {Orders.ID}.
         String targetFieldName = addBraces( targetFieldRef == TargetFieldRef.ROOT ? null : targetFieldRef.getFullName() );

         fieldMappingInfos.add( new FieldMappingInfo( addBraces( srcFieldRef.getFullName() ), targetFieldName ) );
      }

      return fieldMappingInfos;
   }


   // converts the supplied FieldMapping Infos to a map of report
   // name --> field mapping.
   protected Map<String, FieldMapping> toFieldMappings( FieldMappingInfos fmi )
   {
      // Null input gives null, not an empty map.
      if ( fmi == null )
      {
         return null;
      }

      // One FieldMapping per report name. Mappings are added in the order the infos are iterated.
      Map<String, FieldMapping> td = new HashMap<String, FieldMapping>();

      for ( IFieldMappingInfo fInfo : fmi )
      {
         String sourceFieldName = stripBraces( fInfo.getSourceField() );
         // Sources that are null, empty or "." are dropped entirely.
         if ( sourceFieldName == null || "".equals( sourceFieldName ) || ".".equals( sourceFieldName ) )
         {
            continue;
         }
         FieldRef srcFieldRef = new FieldRef( sourceFieldName );

         String targetFieldName = stripBraces( fInfo.getTargetField() );

         TargetFieldRef targetFieldRef;
         // Targets that are null, empty or "." become Unmapped rather than being dropped.
         if ( targetFieldName != null && !"".equals( targetFieldName ) && !".".equals( targetFieldName ) )
         { // also check for "."
            targetFieldRef = new TargetFieldRef( targetFieldName );
         }
         else
         {
            targetFieldRef = TargetFieldRef.ROOT;
         }

         // A null report name is filed under "", the key used for the main report.
         String reportName = fInfo.getReportName();
         if ( reportName == null )
         {
            reportName = "";
         }

         FieldMapping fm = td.get( reportName );
         if ( fm == null )
         {
            fm = new FieldMapping();
            td.put( reportName, fm );
         }

         fm.addMapping( srcFieldRef, targetFieldRef );
      }

      return td;
   }


   public IXMLSerializable mapFields( GenericRequest genericRequest ) throws CrystalException
   {
      // Get the Property Bag for the request
      PropertyBag propertyBagRequest = ( PropertyBag ) genericRequest.getObject();
      PropertyBag pbSubstitute = new PropertyBag();

      // Get the field mapping infos from the property bag
      FieldMappingInfos infos = ( FieldMappingInfos ) propertyBagRequest.get( "FieldMappingInfos" );

      Strings strs = null;
      IReportDocument iRepDoc = null;
      // Without FieldMappingInfos the returned bag is empty.
      if ( infos != null )
      {
         Map<String, FieldMapping> map = toFieldMappings( infos );

         // Only the mapping of the main report is applied
         FieldMapping mapping = map.get( "" );

         // When there is no main-report mapping, mappedFields stays null. The SQL expression list
         // is then empty, but the document is still rebuilt and returned.
         List mappedFields = null;
         if ( mapping != null )
         {
            // Use the data foundation to map the fields
            MapFieldsCommand cmd = ( MapFieldsCommand ) MapFieldsCommand.create( currentDocument, mapping );
            executeCommand( cmd );

            mappedFields = cmd.getMappedFields();
         }

         // Convert main report document to IReportDocument
         EROMReportDocumentBuilder repDBuillder = EROMReportDocumentBuilder.create( currentDocument, 0 );
         iRepDoc = repDBuillder.buildReportDocument();
         strs = toStrings( mappedFields );

         pbSubstitute.put( "MapFieldsResultDoc", iRepDoc );
         pbSubstitute.put( "MapFieldsResultSQLExpressions", strs );
      }
      // Return the PropertyBag
      return pbSubstitute;
   }


   // convenience method to strip braces from fields
   private static String stripBraces( String fieldName )
   {
      if ( fieldName == null )
      {
         return null;
      }
      // Only one outer pair is removed, and only when both ends are braces. "{Orders.ID}" becomes
      // "Orders.ID", "{}" becomes "", and a lone "{" is returned unchanged.
      if ( fieldName.length() > 1 && fieldName.charAt( 0 ) == '{' && fieldName.charAt( fieldName.length() - 1 ) == '}' )
      {
         fieldName = fieldName.substring( 1, fieldName.length() - 1 );
      }
      return fieldName;
   }


   // convenience method to add braces to fields
   private static String addBraces( String fieldName )
   {
      if ( fieldName == null )
      {
         return null;
      }
      // Braces are added even if the name already has them.
      fieldName = "{" + fieldName + "}";
      return fieldName;
   }


   /**
    * What we have in the request involves two tables. The one in the request has
    * the info on the data source. The other table is the current one in the
    * report. The data source on the new table is migrated onto the current table.
    * This means that the current table has nothing but the connection info.
    * 
    * @param genericRequest
    *       the database in this object contains the table we want to copy from
    * @return -- the table that was just created
    * @exception CrystalException
    */
   public ITable replaceTable( GenericRequest genericRequest ) throws CrystalException
   {
      // Get the table that contains the connection information
      PropertyBag pbReq = ( PropertyBag ) genericRequest.getObject();
      ITable curTable = ( ITable ) pbReq.get( "CurrentTable" );
      ITable connTable = ( ITable ) pbReq.get( "NewTable" );

      // Get connection info
      IConnectionInfo overrideConnInfo = connTable.getConnectionInfo();
      if ( overrideConnInfo == null )
      {
         // Throw an exception indicating that a table did not have enough
         // information
         // to perform the requested operation
         throw new JRCAdapterSDKException( "JRC00001782",
              "", JRCAdapterResources.getFactory(), "InvalidTable", -2147213288 );
      }
      // Create the actual connection
      IDFMConnection newConn = createConnectionFromInfo( connTable.getConnection().getName(), overrideConnInfo );

      // Space for collecting params
      Collection paramInfos = null;
      Map defaultVals = null;

      // Double check that we are not working with a procedure since it has
      // columns and sp
      if ( connTable instanceof Procedure )
      {
         // The procedure's parameters and current values are captured before the replace, since
         // the replace drops the current values.
         paramInfos = m_dfBuilder.toParameters( ( ( Procedure ) connTable ).getParameters() );
         defaultVals = getParameterValues( ( ( Procedure ) connTable ).getParameters() );
      }

      String sqlCommand = null;

      // Check to see if it is a SQLCommandTable
      if ( connTable instanceof CommandTable )
      {
         // Only a CommandTable passes SQL text. For any other table sqlCommand stays null.
         CommandTable queryTable = ( CommandTable ) connTable;
         sqlCommand = queryTable.getCommandText();
      }

      // Use the data foundation to set the data connection
      Command command = ReplaceDataConnectionCommand.createWithParameters( currentDocument, curTable.getAlias(), connTable.getQualifiedName(), paramInfos, defaultVals, sqlCommand,
         newConn );
      executeCommand( command );

      // If the table is a procedure we need to reset the values since
      // We will loose these parameter current values
      if ( defaultVals != null )
      {
         // Current values are reapplied by parameter name after the replace.
         setParameterValues( defaultVals );
      }

      // Get the clone table from the EROM DataFoundation
      IReportDataFoundation repDF = currentDocument.getEngine().getDataFoundation();
      // The replaced table is looked up by the old table's alias, which the replace keeps.
      IDFMTable replacedTable = repDF.findTable( curTable.getAlias() );
      if ( replacedTable == null )
      {
         String[] args = new String[ 1 ];
         // The error reports the new table's qualified name, not the alias that was searched for.
         args[ 0 ] = connTable.getQualifiedName();

         // Table was not found so throw a table not found error
         throw new JRCAdapterSDKException( "JRC00001784",
              "", JRCAdapterResources.getFactory(), "TableNotFound", args, -2147213290 );
      }

      // Now convert the IDFTable and return it
      EROMDatabaseBuilder erb = EROMDatabaseBuilder.create( currentDocument );
      return erb.convertTable( replacedTable );
   }


   /**
    * Replace all data sources where the table alias or owner name matches the one
    * in the request. If the string is null then it is a wildcard.
    */
   public void replaceDataSource( PropertyBag pbReq ) throws CrystalException
   {
      String tableAlias = pbReq.getStringValue( "OldTableAlias" );
      String newAlias = pbReq.getStringValue( "NewTableAlias" );
      boolean replaceAll = false;
      Object dsObj = pbReq.get( "DataSourceObj" );

      // If the old alias is null then use an empty string
      if ( tableAlias == null )
      {
         tableAlias = "";
      }

      // If the new alias is null then use an empty string
      if ( newAlias == null )
      {
         newAlias = "";
      }

      // See if we are doing a replace on all tables
      if ( tableAlias.length() == 0 )
      {
         // replace on a single table replaces all occurrences so
         // if no old or new alias the user wants to replace for all
         if ( newAlias.length() > 0 )
         {
            // An empty old alias means replace all, which keeps every alias, so a new alias can't
            // be applied and the request is rejected.
            String[] args = new String[ 1 ];
            args[ 0 ] = tableAlias;

            // Table was not found so throw a table not found error
            throw new JRCAdapterSDKException( "JRC00001785",
                 "", JRCAdapterResources.getFactory(), "TableNotFound", args, -2147213275 );
         }

         assert newAlias.length() == 0;

         replaceAll = true;
      }
      else if ( tableAlias.length() > 0 )
      {
         // If no newAlias name is provided then use the table's owner name
         if ( newAlias.length() == 0 )
         {
            // The current alias is valid so get the
            // owner name of this table and use it as the new
            // table owner
            IDFTable oldTable = currentDocument.getEngine().getDataFoundation().findTable( tableAlias );

            // Validate the current table name
            if ( oldTable != null )
            {
               // Without a new alias, the old table's owner name is passed to the replace as the
               // new name.
               newAlias = oldTable.getOwner();
            }
            else
            {
               assert false;
               String[] args = new String[ 1 ];
               args[ 0 ] = tableAlias;

               // Table was not found so throw a table not found error
               throw new JRCAdapterSDKException( "JRC00001786",
                    "", JRCAdapterResources.getFactory(), "TableNotFound", args, -2147213275 );
            }
         }
         else
         {
            assert newAlias.length() > 0;
         }
      }


      // Now do the replaces
      if ( !replaceAll )
      {
         // Do the replace since the old and new names were found
         replaceConnection( dsObj, tableAlias, newAlias );
      }
      else
      {
         assert newAlias.length() == 0 && tableAlias.length() == 0;

         // Replace the data sources for all the tables even though
         // This won't change the aliases
         ReportDefinitionModel doc = currentDocument.getEngine();
         IReportDataFoundation df = doc.getDataFoundation();
         Iterator curTables = df.getTables().iterator();
         while ( curTables.hasNext() )
         {
            // Each table is replaced under its own alias with a null new name, so no alias
            // changes.
            IDFMTable table = ( IDFMTable ) curTables.next();

            // Replace each table using the current alias name
            replaceConnection( dsObj, table.getAlias(), null );
         }
      }
   }


   /**
    * Create an EROM database from a given data source object abstracted via
    * IXMLSerializable
    */
   public IXMLSerializable createDatabaseFromSource( IXMLSerializable pbRequest ) throws CrystalException
   {

      // Declare variables
      String tableAlias = null;
      Object dataSourceObj = null;

      // Check if a property bag was sent and an alias was provided
      if ( pbRequest instanceof PropertyBag )
      {
         // Add the table alias
         PropertyBag pbReq = ( PropertyBag ) pbRequest;

         // Get the data required for the create
         tableAlias = pbReq.getStringValue( "TableAlias" );
         // TableAlias is honoured only for result-set sources (see buildDatabase). A raw data
         // source object carries no alias.
         dataSourceObj = pbReq.get( "DataSourceObj" );
      }
      else
      {
         // This is a direct data source Object
         dataSourceObj = pbRequest;
      }

      return buildDatabase( dataSourceObj, tableAlias );
   }


   private void setConnectionProperty( IDFMConnection conn, DataConnectionProperty prop, String value ) throws CrystalException
   {
      // Null is written as an empty string, so a null value clears the property rather than
      // leaving it untouched.
      setConnectionPropertyValue( conn, prop, StringValue.fromString( value == null ? "" : value ) );
   }


   /**
    * Set the value for a connection property
    */
   private void setConnectionPropertyValue( IDFMConnection conn, DataConnectionProperty prop, Object value ) throws CrystalException
   {
      Command command = SetDataConnectionPropertyCommand.createCommandForObject( currentDocument, conn, prop, value );

      if ( command == null )
      {
         // couldn't create a command so error
         throw new JRCAdapterSDKException( "JRC00001801",
              "", null, "", -2147217395 );
      }

      // Execute the command
      executeCommand( command );
   }


   private IXMLSerializable buildDatabase( Object dataSourceObj, String alias ) throws CrystalException
   {
      // Create the connection info
      IDFMConnection connection = createConnection( null, dataSourceObj );
      connection.connect();

      // Get the data foundation object
      IReportDataFoundation df = currentDocument.getEngine().getDataFoundation();

      // Initialize the alias setting
      boolean setAlias = false;

      // Determine if the users alias should be set
      if ( alias != null && alias.length() > 0 )
      {
         // The alias is used only when it is non-empty and the source is a result set. It is then
         // applied to every table added in this call.
         if ( CrystalResultSets.isResultSet( dataSourceObj ) )
         {
            setAlias = true;
         }
      }

      // Call the data foundation to get the database
      List catalogs = connection.browse( null, false, new DFBrowseDBOptions() );

      // If there were no tables (empty DB)
      if ( catalogs == null )
      {
         // A null catalog list returns an empty Database without adding any table.
         return new Database();
      }

      // Make sure to put the users table alias onto the created table
      // we are doing this since we don't know the table name
      IDFTable prevTable = null;
      // Consecutive tables are chained with a not-enforced relation join that links their first
      // fields by equality. For example, tables A, B and C give joins A-B and B-C.
      for ( Iterator catalogsIter = catalogs.iterator(); catalogsIter.hasNext(); )
      {
         // Get the curent item
         IDFCatalogItem item = ( IDFCatalogItem ) catalogsIter.next();

         // If the current item was a table then add it to the data foundation
         if ( item instanceof IDFTable )
         {
            // Create the table and place it into the data foundation
            df.addTable( ( IDFTable ) item );

            // Get the table that is currently being added
            List tableCollection = df.getTables();
            // Relies on addTable appending to the end of getTables, so the last element is the
            // table just added.
            IDFTable curAddedTable = ( IDFTable ) tableCollection.get( tableCollection.size() - 1 );

            // If we had a resultset then set the alias
            if ( setAlias )
            {
               Command command = ChangeTableAliasCommand.createForTable( currentDocument, curAddedTable, alias );

               // Change the alias
               executeCommand( command );
            }

            // Attempt to link all the tables
            if ( prevTable != null )
            {
               // Create the join between the table
               // prevTable and curAddedTable
               IDFTable table1 = prevTable;
               IDFTable table2 = curAddedTable;

               // Make sure the tables contain fields
               Collection table1Cols = table1.getFields();
               Collection table2Cols = table2.getFields();

               // Initilize the previous table and continue processing
               // the next table if the previous table had no fields
               if ( table1Cols.size() <= 0 )
               {
                  // If the previous table has no fields it is not joined, and the current table
                  // becomes the anchor for the next one.
                  prevTable = curAddedTable;
                  continue;
               }

               // Validate that the current table has fields before
               // creating the table join
               if ( table2Cols.size() > 0 )
               {
                  IDFField table1Field = ( IDFField ) table1Cols.toArray()[ 0 ];
                  IDFField table2Field = ( IDFField ) table2Cols.toArray()[ 0 ];

                  // Create the join and a field link between the first fields
                  df.createTableJoin( table1, table2, IDFTableJoin.EnforceType.NotEnforced, IDFTableJoin.JoinType.TableRelationJoin ).createFieldLink( table1Field, table2Field, IDFFieldLink.LinkType.Equal );

                  // If the current table has no fields, the previous table stays as the anchor and
                  // no join is made.
                  prevTable = curAddedTable;
               }
            }
            else
            {
               prevTable = curAddedTable;
            }
         }
      }


      // Convert the data foundation to an EROM Database
      EROMDatabaseBuilder erb = EROMDatabaseBuilder.create( currentDocument );
      // The result is built from the current document's data foundation, not from the catalog
      // list.
      return ( Database ) erb.buildDatabase();
   }


   /**
    * Swaps the connection of the table named oldName for one built from dsObj. The table's
    * connection is passed as a template, so for result-set sources its non-internal properties
    * carry over.
    */
   private void replaceConnection( Object dsObj, String oldName, String newName ) throws CrystalException
   {
      // get the table used for the data source at oldName
      ReportDefinitionModel doc = currentDocument.getEngine();
      IReportDataFoundation df = doc.getDataFoundation();
      IDFMTable table = df.findTable( oldName );

      if ( table == null )
      {
         // Throw an exception
         String args[] = new String[ 1 ];
         args[ 0 ] = oldName;
         throw new JRCAdapterSDKException( "JRC99999999",
              "", JRCAdapterResources.getFactory(), "TableNotFound", args, -2147213290 );
      }

      // Get the connection from the table
      IDFMConnection conn = table.getConnection();

      // The replace command binds the new connection to this table alone
      // (IReportDataFoundation.setTableConnection), so other tables that share
      // conn keep it; conn itself is only read as a template.

      // create the new connection
      IDFMConnection newConn = createConnection( conn, dsObj );
      // Create the replace command (the built command takes the new table name, then the alias of
      // the table to rebind; a null name keeps the table's names)
      Command command = ReplaceDataConnectionCommand.create( currentDocument, newName, oldName, newConn );

      // Replace the data connection in the report
      currentDocument.addCommand( command );
   }


   /**
    * Add a table to the report
    */
   public ITable addTable( AddObjectRequest addTableReq ) throws CrystalException
   {

      // Get a handle to the table and position at which table
      // Is to be inserted
      Table table = ( Table ) addTableReq.getReqObject();
      int position = addTableReq.getPosition();

      // Get the connection info
      IConnectionInfo connAttr = table.getConnectionInfo();
      if ( connAttr == null )
      {

         // Throw an exception indicating that a database did not have enough
         // information
         // To perform the requested operation
         throw new JRCAdapterSDKException( "JRC00001787",
              "", JRCAdapterResources.getFactory(), "InvalidTable", -2147213288 );
      }

      // First get everthing that we need to do an add table
      IReportDataFoundation repDF = currentDocument.getEngine().getDataFoundation();
      IDFMConnection connection = createConnectionFromInfo( table.getConnection().getName(), connAttr );

      // Default is to read the df
      boolean dontreaddf = false;

      // If the table has fields then the user is adding
      // This one manually and we don't want the DF to read it
      if ( table.getDataFields().size() > 0 )
      {
         // When the request supplies fields, the table is not read from the database. Those fields
         // are added by hand after the command runs.
         dontreaddf = true;
      }

      // Space for collecting params
      Collection paramInfos = null;
      Map paramValues = null;
      AddDatabaseTableCommand command;

      // Double check that we are not working with a procedure since it has
      // columns and sp
      if ( table instanceof Procedure )
      {
         paramInfos = m_dfBuilder.toParameters( ( ( Procedure ) table ).getParameters() );
         paramValues = getParameterValues( ( ( Procedure ) table ).getParameters() );

         // If we have a sql command table then create it
         if ( table instanceof CommandTable )
         {
            // SQL text is passed only on this path, for a CommandTable that is also a Procedure.
            CommandTable queryTable = ( CommandTable ) table;

            command = AddDatabaseTableCommand.createWithNamedParameter( currentDocument, // ReportDocument
                 connection, // IDFMConnection
                 table.getName(), // String - name
                 table.getDescription(), // String - description
                 table.getQualifiedName(), // String - qualifiedName
                 table.getAlias(), // String - alias
                 queryTable.getCommandText(), // String - sql
                 paramInfos, // List or Parameters
                 paramValues, // Map - initial values
                 position, // integer - position
                 !dontreaddf, // boolean - doReadDF
                 false // boolean - isCustomSQLField
               );
         }
         else
         {
            command = AddDatabaseTableCommand.createWithParameters( currentDocument, // ReportDocument
                 connection, // IDFMConnection
                 table.getName(), // String - name
                 table.getDescription(), // String - description
                 table.getQualifiedName(), // String - qualifiedName
                 table.getAlias(), // String - alias
                 paramInfos, // List or Parameters
                 paramValues, // Map - initial values
                 position, // integer - position
                 !dontreaddf, // boolean - doReadDF
                 false // boolean - isCustomSQLField
               );
         }
      }
      else
      {
         command = AddDatabaseTableCommand.create( currentDocument, // ReportDocument
              connection, // IDFMConnection
              table.getName(), // String - name
              table.getDescription(), // String - description
              table.getQualifiedName(), // String - qualifiedName
              table.getAlias(), // String - alias
              position, // integer - positon
              !dontreaddf, // boolean - doReadDF
              false // boolean - isCustomFieldCreated
            );
      }

      // Validate that we were able to create the command
      assert ( command != null );

      // Place the table into the data foundation
      executeCommand( command );

      // Get the table that was just added so we can add the various fields to
      // it
      IDFMTable addTmptable = repDF.findTable( table.getAlias() );

      // Assert that the table was found
      if ( addTmptable == null )
      {
         // Throw the table not found exception
         String[] args = new String[ 1 ];
         args[ 0 ] = table.getAlias();
         throw new JRCAdapterSDKException( "JRC00001788",
              "", JRCAdapterResources.getFactory(), "TableNotFound", args, -2147213290 );
      }
      else if ( dontreaddf )
      {
         // We need to add any fields that the table handle has
         Fields fields = table.getDataFields();
         for ( Iterator iter = fields.iterator(); iter.hasNext(); )
         {
            Field field = ( Field ) iter.next();

            // Field types are converted to engine value types, and the requested length is used as
            // given.
            ValueType type = EROMToJRCTypeUtility.convertFieldValueType( field.getType() );

            addTmptable.createField( field.getName(), field.getDescription(), type, field.getLength() );
         }
      }

      // Reassign default parameter values if we are adding a procedure table
      if ( paramValues != null && paramValues.size() > 0 )
      {
         // Parameter current values are reapplied after the table is added, keyed by parameter
         // name.
         setParameterValues( paramValues );
      }

      // Get the clone table from the EROM DataFoundation
      EROMDatabaseBuilder erb = EROMDatabaseBuilder.create( currentDocument );
      ITable myTable = erb.convertTable( addTmptable );

      // we need to reset the connection name and
      // description
      myTable.getConnection().setName( table.getConnection().getName() );
      myTable.getConnection().setDescription( table.getConnection().getDescription() );

      return myTable;
   }


   /**
    * Remove a table from the report file
    */
   public void removeTable( RemoveObjectRequest removeTableReq ) throws CrystalException
   {
      // Get a reference to the table that needs to be removed
      ITable table = ( ITable ) removeTableReq.getReqObject();

      // Get the current document's data foundation
      IReportDataFoundation repDF = currentDocument.getEngine().getDataFoundation();

      // Get the table that we are removed from the DF object
      IDFMTable removeTable = repDF.findTable( table.getAlias() );

      // Remove the table or throw the table not found exception
      if ( removeTable != null )
      {
         // Delete the table from the data foundation
         Command command = DeleteDatabaseTableCommand.create( currentDocument, removeTable );
         executeCommand( command );
      }
      else
      {
         // Throw the table not found exception
         throw new JRCAdapterSDKException( "JRC00001789",
              "", JRCAdapterResources.getFactory(), "TableNotFound", -2147213290 );
      }
   }


   /**
    * Rename the old table to new one
    */
   public void renameTableAlias( ModifyAliasRequest changeTableAliasReq ) throws CrystalException
   {
      // Requests whose object is an IDBField are refused as not implemented.
      if ( changeTableAliasReq.getReqObject() instanceof IDBField )
      {
         throw new JRCAdapterSDKException( "JRC00001790",
              "", JRCAdapterResources.getFactory(), "NotImplementedInJRC", -2147217395 );
      }

      // Get the tables alias values
      String oldAlias = changeTableAliasReq.getOldAlias();
      String newAlias = changeTableAliasReq.getNewAlias();

      // Get the datafoundation and the table to change the alias for
      IReportDataFoundation repDF = currentDocument.getEngine().getDataFoundation();
      IDFMTable changeObject = repDF.findTable( oldAlias );

      // If the table was not found then throw a table not found exception
      if ( changeObject == null )
      {
         throw new JRCAdapterSDKException( "JRC00001791",
              "", JRCAdapterResources.getFactory(), "TableNotFound", -2147213290 );
      }

      // Change the table alias
      Command command = ChangeTableAliasCommand.createForTable( currentDocument, changeObject, newAlias );

      // Change the alias
      executeCommand( command );
   }


   /**
    * Add a join to the table
    */
   public void addTableJoin( AddObjectRequest addTableJoinReq ) throws CrystalException
   {

      // Get the handle to the ITableJoin object
      ITableJoin joinObj = ( ITableJoin ) addTableJoinReq.getReqObject();

      // Get the data foundation object
      // and the source and the target tables
      IReportDataFoundation repDF = currentDocument.getEngine().getDataFoundation();
      IDFMTable sourceTable = repDF.findTable( joinObj.getSourceTableAlias() );
      IDFMTable targetTable = repDF.findTable( joinObj.getTargetTableAlias() );

      IDFTableJoin.EnforceType enforce = TypeConverter.toEnforceType( joinObj.getEnforceJoin() );
      IDFTableJoin.JoinType join = TypeConverter.toJoinType( joinObj.getJoinOperator() );

      // Create and add the table join to the datafoundation
      Command command = AddTableJoinCommand.create( currentDocument, sourceTable, targetTable, enforce, join );
      // The join must exist before addFieldLinks runs, since that method finds it through
      // findTableJoin.
      executeCommand( command );

      // Hook up the field links between the table
      addFieldLinks( joinObj, sourceTable, targetTable );
   }


   /**
    * Remove the join from the table
    */
   public void removeTableJoin( RemoveObjectRequest removeTableJoinReq ) throws CrystalException
   {

      // Get the ITableJoin handle
      ITableJoin joinObj = ( ITableJoin ) removeTableJoinReq.getReqObject();

      // Get the actual IDF objects handles from the data foundation
      IReportDataFoundation repDF = currentDocument.getEngine().getDataFoundation();
      IDFMTable sourceTable = repDF.findTable( joinObj.getSourceTableAlias() );
      IDFMTable targetTable = repDF.findTable( joinObj.getTargetTableAlias() );

      // Use datafoundation to delete table join
      Command command = DeleteTableJoinCommand.create( currentDocument, sourceTable, targetTable );
      executeCommand( command );
   }


   /**
    * Modify an existing table join
    */
   public void modifyTableJoin( ModifyObjectRequest modifyTableJoinReq ) throws CrystalException
   {

      // Get the handle to the ITableJoin object
      ITableJoin joinObj = ( ITableJoin ) modifyTableJoinReq.getReqObject();

      // Get the data foundation object
      // and the source and the target tables
      IReportDataFoundation repDF = currentDocument.getEngine().getDataFoundation();
      IDFMTable sourceTable = repDF.findTable( joinObj.getSourceTableAlias() );
      IDFMTable targetTable = repDF.findTable( joinObj.getTargetTableAlias() );

      IDFTableJoin.EnforceType enforce = TypeConverter.toEnforceType( joinObj.getEnforceJoin() );
      IDFTableJoin.JoinType join = TypeConverter.toJoinType( joinObj.getJoinOperator() );

      // Create and modify the table join to the datafoundation
      Command command = ModifyTableJoinCommand.create( currentDocument, sourceTable, targetTable, enforce, join );
      executeCommand( command );

      // Hook up the field links between the table
      addFieldLinks( joinObj, sourceTable, targetTable );
   }


   /**
    * Add the field links to the data foundation
    */
   private void addFieldLinks( ITableJoin joinObj, IDFTable sourceTable, IDFTable targetTable ) throws CrystalException
   {

      // Get the data link information between the joins
      IReportDataFoundation repDF = currentDocument.getEngine().getDataFoundation();
      // Looks up the join between the two tables, which the caller must have created or modified
      // already.
      IDFMTableJoin dataJoin = repDF.getTableJoin( sourceTable, targetTable );

      // loop through and create all field links
      for ( FieldLink curLink: ( Iterable < FieldLink > ) ( Iterable ) joinObj.getFieldLinks() )
      {
         // Get the database fields
         IDFField fromField = sourceTable.getField( curLink.getFromField().getName() );
         // Fields are resolved by name on each table, and one link command runs per FieldLink in
         // link order.
         IDFField toField = targetTable.getField( curLink.getToField().getName() );

         // Convert the field linkType
         IDFFieldLink.LinkType linkType = TypeConverter.toLinkType( curLink.getLinkOperator() );

         // Create the field link using the data foundation
         Command command = AddFieldLinkCommand.create( currentDocument, dataJoin, fromField, toField, linkType );
         executeCommand( command );
      }
   }


   /**
    * Gets the sql of the current report from the report engine.
    * 
    * @return string -- the sql
    * @throws CrystalException
    */
   public String getSql() throws CrystalException
   {
      IDataProcessor dp = createProcessor();
      return dp.getDataSource().getName();
   }


   // get the data processor
   private IDataProcessor createProcessor() throws CrystalException
   {
      // Processing always starts from the main report. For a subreport, a child processor is
      // derived from it below.
      IDataProcessor processor = DataProcessor2.newDataProcessor( ViewContext.ROOT_CONTEXT, mainDocument.getEngine(), false, false, false );

      if ( mainDocument != currentDocument )
      {
         // dig down to current subreport
         SubreportObject subreportObject = mainDocument.getEngine().findSubreportByDocument( currentDocument );
         assert ( subreportObject != null );

         if ( processor.firstSection() )
         {
            while ( !ReportHelper.getSectionSubreportObjects( processor.getCurrentSection() ).contains(
                 subreportObject ) && processor.nextSection() ); // all subreports are in such groups
         }
         processor = processor.createSubreportProcessor( subreportObject, false );
      }
      return processor;
   }


   private IDataBrowser createDataBrowser( RowsetRequest rowsetReq ) throws CrystalException
   {

      // Get a list of fields that needs to be retrieved
      Fields dataFields = rowsetReq.getMetaData().getDataFields();
      // The batch size from the request is passed to the browser unchanged.
      int ibatchSize = rowsetReq.getBatchSize();

      // Create the data browser
      DataBrowser browser = DataBrowser.create( currentDocument, ibatchSize );

      // The browser always reads through its row set cursor (DataBrowser.next/getFieldValue), so
      // there is no cursor switch to turn on.

      // Add the section browser fields
      IFieldManager fieldMgr = currentDocument.getEngine().getFieldManager();

      // Add all columns to the data browser
      Iterator fieldIter = dataFields.iterator();
      while ( fieldIter.hasNext() )
      {

         // Get the field attributes
         IField curField = ( IField ) fieldIter.next();

         // Convert the field to a field definition
         FieldDefinition fieldDef = fieldMgr.getFieldByFormulaForm( curField.getFormulaForm() );
         // Skipping unknown fields makes the browser's field list shorter than the requested
         // metadata.
         if ( fieldDef == null )
         {
            // Fields that are not found in the report are skipped
            continue;
         }
         browser.addField( fieldDef );

      }

      // Invalidate and find the records needed
      browser.open();

      // Return the section browser
      return browser;
   }


   private IRowset buildRowset( IDataBrowser isb, RowsetRequest rowsetReq ) throws CrystalException, ReportSDKException
   {
      
      IRowset rowset = new Rowset();

      // Copy the meta data into the row set
      rowset.setMetaData( rowsetReq.getMetaData() );

      // Create the initial batch of records
      Record curRecord = null;
      RecordBatches batches = rowset.getRecordBatches();
      int batchSize = rowset.getBatchSize();
      RecordBatch curBatch = null;
      ICursor curCursor = null;
      int recordIndex = 0;


      // Copy each of the fields into a recordset
      List columns = isb.getFields();
      int numExpectedCols = columns.size();
      ArrayList<CrystalValue> resultList = new ArrayList<CrystalValue>( numExpectedCols );


      // Copy the row set to some place
      while ( isb.moveNext() )
      {

         // Assume all records hold values for the proper number of columns. if
         // not, skip them.
         resultList.clear();
         // A row is kept only if every column yields a non-null value. A skipped row doesn't
         // advance recordIndex, so record keys and batch boundaries count kept rows only.
         boolean foundError = false;
         Iterator colIter = columns.iterator();
         while ( colIter.hasNext() )
         {
            FieldDefinition fd = ( FieldDefinition ) colIter.next();
            CrystalValue value = isb.getFieldValue( fd );
            if ( value == null )
            {
               foundError = true;
               break;
            }
            resultList.add( value );
         }
         if ( foundError || resultList.size() < numExpectedCols )
         {
            // Skip the incomplete record without adding it to a batch
            continue;
         }


         // If current batch size is equal to batch size start a new batch
         if ( ( recordIndex % batchSize ) == 0 )
         {

            // Close the previous batch
            if ( curBatch != null )
            {
               curBatch = null;
            }

            // Create the new batch
            curBatch = new RecordBatch();

            // Determine the first row in the batch
            curBatch.setFirstRecordKey( recordIndex );

            // The batch's first record key is the running count of kept rows. With a batch size of
            // 100, the batches start at keys 0, 100, 200 and so on.
            curBatch.ensureCapacity( batchSize );

            // Add the batch to the collection
            batches.add( curBatch );

            // Create the cursor for the current batch
            curCursor = curBatch.createCursor( CursorType.readAndWrite, 0 );
         }


         // Create the record and add the new item
         curCursor.addNew();

         // Get the current record
         curRecord = curBatch.getRecord( curBatch.getRecordCount() - 1 );
         // The record fetched just above is the last one in the batch. That relies on addNew
         // appending the new record at the end.
         curRecord.ensureCapacity( numExpectedCols );

         // Add column values to the record

         Iterator itResultList = resultList.iterator();
         Iterator itColumns = columns.iterator();
         while ( itResultList.hasNext() )
         {
            CrystalValue value = ( CrystalValue ) itResultList.next();
            FieldDefinition column = ( FieldDefinition ) itColumns.next();
            // Each value is converted to its column's value type using the main report's time
            // zone, also when the current document is a subreport.
            curRecord.add( JRCToEROMTypeUtility.convertCrystalValue( value, column.getValueType(), this.mainDocument.getReportTimeZone() ) );
         }


         // Increment the record count
         ++recordIndex;
      }

      // Set the total records
      rowset.setTotalRecordCount( recordIndex );


      
      return rowset;
   }
   
	public BlobFieldImageAttributes getBlobImageAttributes(DBField dbField)
		throws CrystalException {


		ICrystalImage img = CrystalImage.createImage(this.currentDocument.getDataSourceManager().getFieldBinaryValue(this.currentDocument.getEngine().getFieldManager().getFieldByFormulaForm(dbField.getFormulaForm())).getAllBytes());

		// Get the height and width
		TwipSize tsSize = img.getSize();

		PictureType pictType = null;
		ByteArray byArray = null;
	    
        // Formats are tried in order: metafile (EMF if available, else WMF), then DIB, then PNG,
        // then JPEG.
        if(img.canFetchAsMetafile())
        {
            pictType = img.canFetchAs(ImageFormat.EMF) ? PictureType.emf : PictureType.wmf;
            byArray = new ByteArray (img.getMetafileData());
        }
        else if (img.canFetchAs(ImageFormat.DIB))
        {
            pictType = PictureType.dib;
            ByteArrayOutputStream baos = new ByteArrayOutputStream ();
            try {
                img.saveAsDIBFile(baos);
                byArray = new ByteArray (baos.toByteArray());
            } catch (IOException ex) {
                // A write failure while producing the DIB is reported as a SaveLoadException.
                throw new SaveLoadException ("JRC00001795", "", ex);
            }

        }
        else if (img.canFetchAs(ImageFormat.PNG))
        {
            Dimension size = img.getPixelSize();
            // PNG and JPEG data are rendered at the image's full pixel size.
            Rectangle destRect = new Rectangle(0,0,(int)size.getWidth(), (int)size.getHeight());
            pictType = PictureType.png;
            byArray = new ByteArray (img.getPngData(destRect));
        }
        else if (img.canFetchAs(ImageFormat.JPEG))
        {
            Dimension size = img.getPixelSize();
            Rectangle destRect = new Rectangle(0,0,(int)size.getWidth(), (int)size.getHeight());
            pictType = PictureType.jpg;
            // JPEG data is encoded with a quality of 75.
            byArray = new ByteArray (img.getJpegData(destRect, 75));
        }


		// If no format applies, picture type and data stay null while height and width are still
		// set.
		BlobFieldImageAttributes attr = new BlobFieldImageAttributes();
		// Height and width come from getSize, in twips, not from the pixel size.
		attr.setHeight(tsSize.getHeight());
		attr.setWidth(tsSize.getWidth());
		attr.setPictureType(pictType);
		attr.setPictureData(byArray);

		return attr;

	}


   /**
    * Get the rowset and load it with the meta data
    * 
    * @param rowsetReq
    * @return the rowset containing the data for the meta data specified
    * @throws CrystalException
    * @throws ReportSDKException
    */
   public IRowset getRowset( RowsetRequest rowsetReq ) throws CrystalException, ReportSDKException
   {

      // Get a list of fields that needs to be retrieved
      IDataBrowser browser = null;

      IRowset rowset = null;


         try
         {

            // Create the Data Browser
            browser = createDataBrowser( rowsetReq );

            // Build out the rowset
            rowset = buildRowset( browser, rowsetReq );
         }
         finally
         {

            // The browser is closed even when building the rowset throws.
            if ( browser != null )
            {
               browser.close();
            }

         }


      return rowset;
   }


   /**
    * Applies the request's logon values to every matching connection in this document, then
    * recurses into subdocuments at any depth.
    */
   private void setLogonInfoRecursive( SQLLogonInfoRequest request, ReportDocument reportdoc ) throws CrystalException
   {
      
      assert reportdoc != null && request != null;

      // Get the connection information
      IConnectionInfo connInfo = request.getConnectionInfo();
      PropertyBag connInfoAttrs = connInfo.getAttributes();

      // Get the report definitions data foundation
      ReportDefinitionModel doc = reportdoc.getEngine();
      IReportDataFoundation df = doc.getDataFoundation();

      // Get an iterator
      Iterator curTableIter = df.getTables().iterator();

      // If this table has the same login info then set the login
      // information on the table's conection / provider
      while ( curTableIter.hasNext() )
      {

         // Get the current table from the collection
         IDFMTable table = ( IDFMTable ) curTableIter.next();
         // Only connections accepted by matchesConnection are changed. Null values are written as
         // empty strings.
         IDFMConnection conn = table.getConnection();

         // Validate if the tables connection matches the connection info
         // passed in
         if ( matchesConnection( connInfo, conn ) )
         {
            // Set the server name
            String sServerName = ( String ) connInfoAttrs.get( "Server Name" );
            setConnectionProperty( conn, DataConnectionProperty.PRE_QE_SERVER_NAME, sServerName );

            // Set the database name
            String sDatabaseName = ( String ) connInfoAttrs.get( "Database Name" );
            setConnectionProperty( conn, DataConnectionProperty.DATABASE, sDatabaseName );

            // Set the user name
            String sUserName = connInfo.getUserName();
            setConnectionProperty( conn, DataConnectionProperty.USER_ID, sUserName );

            // Set the Password
            String sPassword = connInfo.getPassword();
            setConnectionProperty( conn, DataConnectionProperty.PASSWORD, sPassword );
         }
      }

      // Call the subreports if any
      for ( Document doc2 : reportdoc.getSubDocuments() )
      {
         ReportDocument subDoc = ( ReportDocument ) doc2;
         setLogonInfoRecursive( request, subDoc );
      }

   }


   private boolean containsConnection( List<IDFConnection> conns, IDFConnection checkConn )
   {

      // Create iterator for the connection list
      Iterator iter = conns.iterator();

      // Compare the connection keys
      while ( iter.hasNext() )
      {
         IDFConnection curConn = ( IDFConnection ) iter.next();
         // Connections are compared by connection key, not by identity.
         if ( EqualsUtil.areEqual( checkConn.getName(), curConn.getName() ) )
         {
            return true;
         }
      }

      return false;
   }


   private boolean matchesConnection( IConnectionInfo connInfo, IDFConnection conn )
   {
      PropertyBag attrs = connInfo.getAttributes();
      // Get the connection information from the connInfo object.
      String newCIdllName = ( String ) attrs.get( "Database DLL" );
      String newCIServerName = ( String ) attrs.get( "Server Name" );
      String newCIDatabaseName = ( String ) attrs.get( "Database Name" );
      String newCIConnectURL = ( String ) attrs.get( "Connection URL" );

      // Validate that this is a connection to the same server and/or database
      if ( newCIServerName == null || newCIServerName.length() == 0 )
      {
         // Without a server name in the request, no connection ever matches.
         return false;
      }

      // Get the connections dll, server and database names
      String dbDLL = conn.getDatabaseDriverName();
      String serverName = conn.getServerName();
      String databaseName = conn.getDatabaseName();
      String connURL = getConnectionPropertyString( conn, "Connection URL" );

      // Now compare each field to see if it matches (case-insensitive)
      if ( !newCIServerName.equalsIgnoreCase( serverName ) )
         return false;
      // The DLL, database name and connection URL are compared only when the request gives them,
      // ignoring case. For example, a request with server name and DLL only matches any database
      // on that server using that DLL.
      if ( newCIdllName != null && newCIdllName.length() > 0 )
         if ( !newCIdllName.equalsIgnoreCase( dbDLL ) )
            return false;
      if ( newCIDatabaseName != null && newCIDatabaseName.length() > 0 )
         if ( !newCIDatabaseName.equalsIgnoreCase( databaseName ) )
            return false;
      if ( newCIConnectURL != null && newCIConnectURL.length() > 0 )
         if ( !newCIConnectURL.equalsIgnoreCase( connURL ) )
            return false;

      return true;
   }


   private String getConnectionPropertyString( IDFConnection conn, String propertyName )
   {
      // find the connection string
      IDFProperty prop = conn.getProperty( propertyName );
      // Returns null when the property is absent, so a requested Connection URL never matches a
      // connection lacking one.
      if ( prop == null )
         return null;

      assert ( prop.getValue().getValueType() == ValueType.string );
      return StringValue.getAsString( prop.getValue(), "" );
   }


   private void applyConnectionAttributes( IDFMConnection conn, PropertyBag connAttr, String sUserName, String sPassword ) throws CrystalException
   {
      // build up a map of properties keyed by the property names
      Collection props = conn.getProperties();
      // Keys are exact property names, so this lookup is case-sensitive while the known-name
      // checks below ignore case.
      Map propertyMap = new HashMap();
      for ( Iterator iter = props.iterator(); iter.hasNext(); )
      {
         IDFMProperty prop = ( IDFMProperty ) iter.next();
         propertyMap.put( prop.getName(), prop );
      }

      // apply all properties in the bag
      for ( Iterator keyIter = connAttr.keySet().iterator(); keyIter.hasNext(); )
      {
         String key = ( String ) keyIter.next();
         Object value = connAttr.get( key );

         // convert value to an FormulaValue
         FormulaValue fValue = null;
         if ( value instanceof String )
         {
            fValue = StringValue.fromString( ( String ) value );
         }
         else if ( value instanceof Boolean )
         {
            fValue = ( ( Boolean ) value ).booleanValue() ? BooleanValue.TRUE : BooleanValue.FALSE;
         }
         else if ( value instanceof Number )
         {
            fValue = NumberValue.fromDouble( ( ( Number ) value ).doubleValue() );
         }

         // Null and any unhandled value type become an empty string.
         if ( fValue == null )
         {
            fValue = StringValue.empty;
         }

         // retrieve the VM property associate with this name or create a new
         // one
         IDFMProperty prop = ( IDFMProperty ) propertyMap.get( key );
         if ( prop != null )
         {
            // An existing property is updated in place, not through a command.
            prop.setValue( fValue );
         }
         else
         {
            // No property in connection for it, we must create one: We use the
            // 'Custom' or a specific "connection string" property with the given
            // name
            DataConnectionProperty propertyType = null;
            // Known names are set as their typed property. Every unmatched key is also stored as a
            // custom property under its own name.
            if ( key.compareToIgnoreCase( "Database DLL" ) == 0 )
            {
               propertyType = DataConnectionProperty.DATABASE_DLL;
            }
            else if ( key.compareToIgnoreCase( "Database Name" ) == 0 )
            {
               propertyType = DataConnectionProperty.DATABASE;
            }
            else if ( key.compareToIgnoreCase( "Server Name" ) == 0 )
            {
               propertyType = DataConnectionProperty.PRE_QE_SERVER_NAME;
            }
            else if ( key.compareToIgnoreCase( "Server Type" ) == 0 )
            {
               propertyType = DataConnectionProperty.PRE_QE_SERVER_TYPE;
            }
            else if ( key.compareToIgnoreCase( "URI" ) == 0 )
            {
               propertyType = DataConnectionProperty.JDBC_CONNECTION_STRING;
            }
            else if ( key.compareToIgnoreCase( "Connection String" ) == 0 )
            {
               propertyType = DataConnectionProperty.CONNECTION_STRING;
            }

            // Known properties are set as their specific type and also
            // as a custom property below
            if ( propertyType != null )
            {
               ReportCommand command = SetDataConnectionPropertyCommand.createCommand( currentDocument, conn, propertyType, fValue );

               if ( command == null )
               {
                  // couldn't create a command so error
                  throw new JRCAdapterSDKException( "JRC00001801",
                       "", null, "", -2147217395 );
               }

               // Set the property using the SetDataConnectionPropertyCommand
               currentDocument.addCommand( command );
            }

            DataConnectionProperty propCustom = DataConnectionProperty.CUSTOM;
            // The Custom constant's name is set to this key just before each use.
            propCustom.setCustomName( key );
            setConnectionPropertyValue( conn, propCustom, fValue );
         }
      }


      // Default user and password to an empty string
      if ( sUserName == null )
      {
         // User name and password are applied after all bag entries, with null written as an empty
         // string.
         sUserName = "";
      }
      if ( sPassword == null )
      {
         sPassword = "";
      }

      // Set the user name and password
      setConnectionPropertyValue( conn, DataConnectionProperty.USER_ID, StringValue.fromString( sUserName ) );
      setConnectionPropertyValue( conn, DataConnectionProperty.PASSWORD, StringValue.fromString( sPassword ) );
   }


   /**
    * Create a IDFMConnection based on a resultSet value or an XML data set.
    * use connAttr to fill in possible null or empty valued attributes
    * 
    * @param connAttr
    *       the connection attribute to get connection info from
    * @return the new connection
    * @throws CrystalException
    */
   private IDFMConnection createConnection( IDFConnection connAttr, Object dataSourceObj ) throws CrystalException
   {

      // Declare local variables
      DataConnectionProperty setID = null;
      String dllName = null;


      String pluginName = null;

      // The source type selects both the DLL name and the property that holds the source object.
      // Anything other than a result set or an IXMLDataSet is rejected.
      if ( CrystalResultSets.isResultSet( dataSourceObj ) )
      {
         dllName = "crdb_javabeans.dll";
         setID = DataConnectionProperty.JAVA_RESULT_SET;
         pluginName = "Java Connection";
      }
      else if ( dataSourceObj instanceof IXMLDataSet )
      {
         dllName = "crdb_xml.dll";
         setID = DataConnectionProperty.XML_DATASET_OBJECT;
         pluginName = "XML Connection";
      }
      else
      {
         // Throw unsupported connection string.
         log.error( "An unsupported data source object was provided" );
         throw new GeneralException( "JRC00003424",
              "", JRCAdapterResources.getFactory(), "UnsupportedDatabaseDriver" );
      }

      // Create a java connection
      CreateDataConnectionCommand command = CreateDataConnectionCommand.create( currentDocument, pluginName, true );

      currentDocument.addCommand( command );

      // Get the connection from the command
      IDFMConnection conn = command.getConnection();

      // Validate that the connection is not null
      if ( connAttr != null )
      {

         // If the setID indicates we went this route then see if we need to use
         // old data
         if ( setID == DataConnectionProperty.JAVA_RESULT_SET )
         {
            // Non-internal properties of the template connection are copied only for result-set
            // sources.
            Collection props = connAttr.getProperties();

            // Iterate through the collection and set the properties
            Iterator propertyIter = props.iterator();
            while ( propertyIter.hasNext() )
            {
               // Get the current property
               IDFProperty fromProp = ( IDFProperty ) propertyIter.next();
               // A hidden (not displayable) property is the connection's own, internal one.
               if ( !fromProp.isHidden() )
               {
                  // Try to set this property on the new connection since not
                  // caller's logic
                  CrystalValue fromValue = fromProp.getValue();

                  conn.addProperty( fromProp.getName(), fromValue, fromProp.getValueType() );
               }
            }
         }
      }


      // Set the database DLL name
      setConnectionProperty( conn, DataConnectionProperty.DATABASE_DLL, dllName );

      // XML data and schema are passed as bytes from String.getBytes, which uses the platform
      // default charset. A null data or schema gives null bytes.
      if ( dataSourceObj instanceof IXMLDataSet )
      {
         final IXMLDataSet curDataSource = ( IXMLDataSet ) dataSourceObj;
         setConnectionPropertyValue( conn, setID, new JDBXMLDataSet()
         {
           public byte[] getXMLDataBytes()
           {
              return curDataSource.getXMLData() != null ? curDataSource.getXMLData().getBytes() : null;
           }


           public byte[] getXMLSchemaBytes()
           {
              return curDataSource.getXMLSchema() != null ? curDataSource.getXMLSchema().getBytes() : null;
           }
         //CSOFF: JRC_AnonInnerClassLength
         } );
         //CSON: JRC_AnonInnerClassLength
      }
      else
      {
         // Set the datasource object
         setConnectionPropertyValue( conn, setID, dataSourceObj );
      }
      // Return the connection
      return conn;
   }


   /**
    * Create a IDFMConnection based on an IConnectionInfo
    * 
    * @param connAttr
    *       the connection attribute to get connection info from
    * @return the IDFMConnection created and added to the current report's data
    *       foundation. If the connection already exists then the one in the data
    *       foundation is returned instead. If there is any error, an exception is
    *       thrown.
    * @throws CrystalException
    */
   private IDFMConnection createConnectionFromInfo( String connectionName, IConnectionInfo connAttr ) throws CrystalException
   {

      // Get the connection properties
      PropertyBag attrs = connAttr.getAttributes();

      // Get the dll name
      String dllName = ( String ) attrs.get( "Database DLL" );

      // Fail if the DLL was not provided
      if ( dllName == null )
      {
         // A missing DLL fails with the text "null" as the message argument.
         String dllArg = "null";
         String[] args = new String[ 1 ];
         args[ 0 ] = dllArg;

         throw new JRCAdapterSDKException( "JRC00001783",
              "", JRCAdapterResources.getFactory(), "UnsupportedDatabaseDriver", args, -2147213275 );
      }

      // Get the server name
      String svrName = ( String ) attrs.get( "Server Name" );
      if ( svrName == null )
      {
         svrName = "";
      }

      // Check to see if an Java ResultSet exists
      Object javaResultSet = attrs.get( "Java ResultSet" );
      // Anything under "Java ResultSet" that is not a result set is dropped.
      if ( !CrystalResultSets.isResultSet( javaResultSet ) )
      {
         // Ignore the Java ResultSet if it is not of right type.
         javaResultSet = null;
      }

      // Create the connection to the database using the connection name
      // provided
      CreateDataConnectionCommand cmd = CreateDataConnectionCommand.create( currentDocument, connectionName, true );
      currentDocument.addCommand( cmd );

      // Get the connection from the command
      IDFMConnection conn = cmd.getConnection();

      // Set the database DLL name
      setConnectionProperty( conn, DataConnectionProperty.DATABASE_DLL, dllName );

      // set the server name property if it exists.
      if ( svrName.length() > 0 )
      {
         // The server name is set only when non-empty.
         setConnectionProperty( conn, DataConnectionProperty.PRE_QE_SERVER_NAME, svrName );
      }

      if ( javaResultSet != null )
      {
         Object lastDataSourceObject = null;

         if ( CrystalResultSets.isResultSet( javaResultSet ) )
         {
            setConnectionPropertyValue( conn, DataConnectionProperty.JAVA_RESULT_SET, javaResultSet );
         }
         else if ( javaResultSet instanceof IXMLDataSet )
         {
            final IXMLDataSet curDataSource = ( IXMLDataSet ) javaResultSet;
            setConnectionPropertyValue( conn, DataConnectionProperty.XML_DATASET_OBJECT, new JDBXMLDataSet()
            {
              public byte[] getXMLDataBytes()
              {
                 return curDataSource.getXMLData() != null ? curDataSource.getXMLData().getBytes() : null;
              }


              public byte[] getXMLSchemaBytes()
              {
                 return curDataSource.getXMLSchema() != null ? curDataSource.getXMLSchema().getBytes() : null;
              }
            //CSOFF: JRC_AnonInnerClassLength
            } );
            //CSON: JRC_AnonInnerClassLength
         }
         else
         {
            // Throw unsupported connection string.
            log.error( "An unsupported data source object was provided" );
            throw new GeneralException( "JRC00001806",
                 "", JRCAdapterResources.getFactory(), "UnsupportedDatabaseDriver" );
         }
      }

      // set all of the other properties.
      applyConnectionAttributes( conn, attrs, connAttr.getUserName(), connAttr.getPassword() );


      // check to see if the connection already exists
      IDFMConnection oldConn = currentDocument.getDataSourceManager().getSession().getConnection( conn );
      // If the registry already holds an equivalent connection, that one is returned and the
      // connection built here is not used.
      if ( oldConn != null )
      {
         return oldConn;
      }
      else
      {
         return conn;
      }

   }


   private void setParameterValues( Map parameterValuesMap ) throws CrystalException
   {
      Iterator parameterNameIterator = parameterValuesMap.keySet().iterator();
      while ( parameterNameIterator.hasNext() )
      {
         String parameterName = ( String ) parameterNameIterator.next();
         List parameterValues = new ArrayList();
         // Each parameter receives a one-element list holding its single value.
         parameterValues.add( parameterValuesMap.get( parameterName ) );
         Command cmd = ModifyParameterCurrentValueCommand.create( currentDocument, parameterName, parameterValues );
         executeCommand( cmd );
      }
   }


   public void setJndiDataSource( Object connectionInfo, String jndiName ) throws CrystalException
   {

      if ( ( IConnectionInfo ) connectionInfo == null )
      {
         throw new IllegalArgumentException();
      }
      IDFMConnection conn = null;
      ReportDefinitionModel doc = mainDocument.getEngine();
      IReportDataFoundation df = doc.getDataFoundation();
      Iterator curTables = df.getTables().iterator();
      while ( curTables.hasNext() )
      {
         IDFMTable table = ( IDFMTable ) curTables.next();
         // conn ends as the connection of the last table in the main report. Without any table it
         // stays null and the method throws.
         conn = table.getConnection();
      }

      if ( conn == null )
      {
         throw new GeneralException( "JRC00003426", "", JRCAdapterResources.getFactory(), "ConnectionNotFound" );
      }

      StringValue value = StringValue.fromString( jndiName );
      DataConnectionProperty prop = DataConnectionProperty.CUSTOM;
      prop.setCustomName( "JNDI Datasource Name" );

      setConnectionPropertyValue( conn, prop, value );
   }



   public void modifyFormula( GenericRequest request ) throws CrystalException
   {

      // Get the Property Bag for the request
      PropertyBag pbReq = ( PropertyBag ) request.getObject();

      // Get a handle to the current formula
      String dsName = pbReq.getStringValue( "ModifyGeneric_HostName" );
      IDataSourceParameterFormula parameterFormula = ( IDataSourceParameterFormula ) pbReq.get( "ModifyGeneric_NewObject" );
      // The formula is found by a qualified name built from the data source name and the parameter
      // name.
      String formulaName = DSParameterFormulaDefinition.qualifiedName( parameterFormula.getParameterName(), dsName );

      // Get the report manager
      IFieldManager fieldManager = currentDocument.getEngine().getFieldManager();

      // Get the existing formula filed and call the command
      FormulaFieldDefinition modFormulaField = fieldManager.findFormula( formulaName );

      if ( modFormulaField == null )
      {
         log.error( "FormulaField was not found" );
         String args[] = new String[ 1 ];
         args[ 0 ] = formulaName;
         throw new GeneralException( "JRC00003427", "", JRCAdapterResources.getFactory(), "FieldNotFound", args );
      }

      // Get the properties of the formula field
      String newFormulaText = parameterFormula.getText();

      // Create the modification command
      Command command = ChangeFormulaTextCommand.create( currentDocument, modFormulaField, newFormulaText,
           EROMToJRCTypeUtility.convertFormulaSyntax( parameterFormula.getSyntax() ),
           EROMToJRCTypeUtility.convertFormulaNullTreatment( parameterFormula.getFormulaNullTreatment() ) );

      // execute the formula modification command
      executeCommand( command );
   }


	/**
	 * Reads the rows of the sections with data into a rowset.
	 *
	 * @param rowsetReq
	 *            the request describing the fields, batch size and record limit
	 */
	public IRowset readRowset(RowsetRequest rowsetReq)
		throws DataEngineException, ReportSDKException {

		// variables
		IRowset rowset =  new Rowset();


		RecordBatch curBatch = null;
		RecordBatches batches = new RecordBatches();
		ICursor curCursor = null;
		// index of the current record within its batch.
		int recIdx =0;
		// Keeps track of the total record count
		int totalRecCount =0;
		// Keeps track of how many records were kept
		int addedRecCount = 0;

		// get required information to build Iresultset
		int batchsize = rowsetReq.getBatchSize();

		// set the metadata info
		rowset.setMetaData(rowsetReq.getMetaData());
		// keep getting records as long as we need them and there are
		// some left
		int maxrecCount = rowsetReq.getRowsetMaxRecords();

		// Create the section processor that will navigate valid sections
		ISectionValuesProcessor isvp =createSectionProcessor(rowsetReq);

		// Determine the batch size for the rowset
		if ( batchsize == -1 )
		{
			// Set the batch size to the max value
			batchsize = Integer.MAX_VALUE;
		}
		else if ( batchsize <= 0 )
		{
			// Invalid batch size was provided so throw an error
			Object[] params = new Object[ 1 ];
			// A size of -1 asks for one unbounded batch. Zero and any other negative size are
			// rejected here.
			params[ 0 ] = String.valueOf( batchsize );

			ReportSDKException.throwReportSDKException( -2147467259, SDKResourceManager.getStringWithParams( "Error_InvalidBatchSize", this.mainDocument.getLocale(), params ) );
		}

		// If they set the value to negative means they want all records which is the max long value
		if ( maxrecCount < 0 )
		{
			maxrecCount = Integer.MAX_VALUE;
		}

		// Check to see if there is data to navigate
		if ( isvp.moveFirst() )
		{
			do
			{
				// Determine if the current batch is full by looking at the batch size; only a details
				// section adds a record, so only it starts a new batch
				if ( ( totalRecCount % batchsize ) == 0 && isvp.getCurrentSection().getAreaPairKind() == AreaPairKind.detail )
				{
					// Create a new record batch and cursor
					curBatch = new RecordBatch();
					if ( batchsize != Integer.MAX_VALUE )
					{
						curBatch.ensureCapacity( batchsize );
					}

					// Set additional batch properties
					curBatch.setFirstRecordKey( totalRecCount );

					// Add the batch to the collection
					batches.add( curBatch );

					// Get the curent cursor
					curCursor = curBatch.createCursor( CursorType.readAndWrite, 0 );

					// Reset the current batch record index
					recIdx = 0;
				}

				// Only read the section values of the matching sections
				if ( isvp.getCurrentSection().getAreaPairKind() == AreaPairKind.detail )
				{
					// Get the current section values
					ISectionValues isv = isvp.getSectionValues();

					// Add the record to the current batch cursor
					curCursor.addNew();

					// Get the current record
					Record curRec = curBatch.getRecord( recIdx );
					Object fieldVal = null;

					boolean foundRealField = false;

					// loop through fields iteration and build the record
					// we need to deal with the crystalsection value instead

					for ( int i = 0; i < rowset.getMetaData().getDataFields().size() - 1; i++ )
					{
						IField curfield = rowset.getMetaData().getDataFields().getField( i );

						// lookup this fields value
						fieldVal = findFieldValue( isv, curfield );

						// A value missing from this details section is searched for in the
						// sections that follow. The processor position is restored afterwards so
						// the outer walk resumes at this details section.
						if ( fieldVal == null )
						{
							// not found in this section value set.

							DataPosition prevPos = isvp.getPosition();

							// Go through each section value set until we can find the proper field value.
							// Then restore the position to wherever we were when we started.
							while ( isvp.moveNext() )
							{
								// Other details sections are passed over, so a record never takes
								// a value from another record's details section.
								if ( isvp.getCurrentSection().getAreaPairKind() == AreaPairKind.detail )
								{
									continue;
								}
								fieldVal = findFieldValue( isvp.getSectionValues(), curfield );
								if ( fieldVal != null )
								{
									// A value found further on is added here. The null check below
									// then adds the "NULL" placeholder only when the search found
									// nothing.
									curRec.add( fieldVal );
									break;
								}
							}

							// restore to beginning
							isvp.moveTo( prevPos );
						}
						else
						{
							curRec.add( fieldVal );
						}

						// either we got a valid value for this field or we put the real null value.
						if ( fieldVal == null )
						{
							// Set field to a text to avoid exception
							curRec.add( "NULL" );
						}
						else if ( !fieldVal.toString().equalsIgnoreCase( "null" ) )
						{
							// A record counts as real only if some field gives text other than
							// "null" in any case. The "NULL" placeholders from findFieldValue
							// therefore don't count.
							foundRealField = true;
						}



					}
					// End of inner for loop

					
					// Got bunch of fields for record. Do not us the unencessary ones
					if ( curRec.size() > 0 )
					{
						// A kept record gets the running details index appended as a trailing
						// element. A record holding only null placeholders is emptied instead,
						// unless it holds a single element.
						if ( foundRealField || curRec.size() == 1 )
						{
							// save this record number instead of just placing it here and now
							curRec.add( totalRecCount );
							// Keep track of how many records were added
							addedRecCount++;
						}
						else
						{
							// clear this record and we'll replace it
							curRec.removeAllElements();
						}
					}

					// Move to the next record of the batch
					recIdx++;

					// Increment the overall number of total records.
					totalRecCount++;

				}

				// The limit is checked after every section and counts details records, including
				// emptied ones. A negative maximum was turned into Integer.MAX_VALUE above.
				if ( totalRecCount >= maxrecCount )
				{

					// no more rows needed
					break;
				}

			}
			while ( isvp.moveNext() );
		}

		// Need to set the batch size to the actual total records read since we
		// set it to the max int value
		if ( batchsize == Integer.MAX_VALUE )
		{

			// Need to set the batch size to the actual total read
			rowset.setBatchSize( totalRecCount );
		}
		else
		{
			// The batches were built at the requested size, so the rowset carries that size
			rowset.setBatchSize( batchsize );
		}

		// Only attach the batches if any record was added
		if ( addedRecCount > 0 )
		{
			// With no kept record the rowset gets neither batches nor a total count. The batch
			// size may still have been set from totalRecCount above.
			rowset.setRecordBatches( batches );
			// Set the total number of records in the rowset
			rowset.setTotalRecordCount( totalRecCount );
		}


		return rowset;

	}


   // Go through the section values looking for the field and its
   // value. The value found may be null if the field is not in these section values.
   private Object findFieldValue( ISectionValues rs, IField field )
   {

      // Stays null only when no column matches. A matching column whose value is null or can't be
      // converted yields the text "NULL", which callers treat as a found value.
      Object value = null;
      // to get the field value :
      // 1.Match the IField formula name with the field definition's formula name
      // 2.Get the section value that has the field (1)
      // 3.Convert that section value
      for ( int col = 0; col < rs.getValueCount(); col++ )
      {
         boolean found = false;
         // Group filed def
         FieldDefinition fieldDefination = rs.getFieldDefinition( col );

         String fielddefNm;
         String formulaName;
         // Summary formula forms are compared only when both the column and the requested field
         // are summaries. Otherwise the plain formula forms of both are compared.
         if ( fieldDefination.isSummary() == true && field.getKind() == FieldKind.summaryField )
         {

            SummaryFieldDefinition summaryField = ( SummaryFieldDefinition ) fieldDefination;
            formulaName = ( ( SummaryField ) field ).getFormulaForm();
            // 2. Get the Field name from the summaryfieldDefinition
            fielddefNm = summaryField.getFormulaForm();

         }
         else
         {
            formulaName = field.getFormulaForm();
            fielddefNm = fieldDefination.getFormulaForm();
         }

         // The match ignores case, and the first matching column wins because of the break below.
         if ( formulaName.equalsIgnoreCase( fielddefNm ) )
         {
            found = true;
         }

         if ( found )
         {
            // Field found now Process the value
            TimeZone tz = this.mainDocument.getReportTimeZone();
            try
            {
               value = JRCToEROMTypeUtility.convertCrystalValue( rs.getValue( col ), tz );
            }
            catch ( IllegalArgumentException ex )
            {
               // the value found could not be converted, so "NULL" is used instead
               value = "NULL";
            }
            if ( value == null )
            {
               value = "NULL";
            }
            break;
         }
      }

      return value;

   }


   private ISectionValuesProcessor createSectionProcessor( RowsetRequest rowsetReq ) throws DataEngineException
   {


      GroupPath cookie = null;

      IGroupPath iGroupPathObject = rowsetReq.getGroupPath();

      // A null or empty group path leaves cookie null, so navigation starts from the beginning of
      // the report.
      if ( iGroupPathObject != null && !iGroupPathObject.isEmpty() )
      {
         cookie = new GroupPath( iGroupPathObject.toIntArray() );
      }

      ViewContext vc = ViewContext.ROOT_CONTEXT;
      // The group path is applied in one of two ways. For the main report it becomes the view
      // context. For a subreport it is applied later with moveTo, once the subreport processor
      // exists.
      if ( mainDocument == currentDocument && cookie != null )
      {
         // aka 'associataive' navigation
         // Note: this approach also assumes the client will navigate all the
         // values up and down, getting EVERYTHING.
         vc = new ViewContext( cookie );
      }

      // This processor will navigate only the valid sections with data
      ISectionValuesProcessor isvp = new SectionValuesProcessor2( vc, mainDocument.getEngine(), true, false, null, null );


      if ( mainDocument != currentDocument )
      {
         // dig down to current subreport
         SubreportObject subreportObject = mainDocument.getEngine().findSubreportByDocument( currentDocument );
         assert ( subreportObject != null );

         // Go through each sub report section processor until you encounter
         // the one for the current subreport
         if ( isvp.moveFirst() )
         {
            // Advances the main processor to the first section holding the subreport object. The
            // walk also ends when moveNext fails.
            while ( !ReportHelper.getSectionSubreportObjects( isvp.getCurrentSection() ).contains(
                 subreportObject ) && isvp.moveNext() );// all subreports are in such groups
         }

         // Create the subreport section processor
         // pass tru any df, engine exceptions
         try
         {

            isvp = isvp.createSubreportProcessor( subreportObject );
         }
         catch ( DataEngineException de )
         {
            // DataEngineException passes through unchanged. Any other CrystalException is wrapped,
            // so only the declared exception type leaves this method.
            throw de;
         }
         catch ( CrystalException ce )
         {
            // convert the CrystalException to a DataEngineException

            throw new DataEngineException( "JRC99999999",
                 "", ce );
         }

         // set to current cookie once processor is attached to report
         if ( cookie != null )
         {
            isvp.moveToGroup( cookie ); // skip positions from start to right current position
         }
      }

      return isvp;

   }




   public void clearCredentials() throws CrystalException
   {
      clearDocumentCredentials( mainDocument );
   }


   /**
    * Empties user name and password on every table connection of this document and of its
    * subdocuments at any depth.
    */
   private void clearDocumentCredentials( ReportDocument reportdoc ) throws CrystalException
   {

      assert ( reportdoc != null );

      // Get the report definitions data foundation
      ReportDefinitionModel doc = reportdoc.getEngine();
      IReportDataFoundation df = doc.getDataFoundation();

      // Get an iterator
      Iterator curTableIter = df.getTables().iterator();

      // Clear the credentials on each table's connection
      while ( curTableIter.hasNext() )
      {

         // Get the current table from the collection
         IDFMTable table = ( IDFMTable ) curTableIter.next();
         IDFMConnection conn = table.getConnection();

         // Clear the user name
         setConnectionProperty( conn, DataConnectionProperty.USER_ID, "" );

         // Clear the Password
         setConnectionProperty( conn, DataConnectionProperty.PASSWORD, "" );

      }

      // Call the subreports if any
      for ( Document doc2 : reportdoc.getSubDocuments() )
      {
         ReportDocument subDoc = ( ReportDocument ) doc2;
         clearDocumentCredentials( subDoc );
      }

   }


   private Map<String, CrystalValue> getParameterValues( Fields fields ) throws ParameterException
   {

      Map<String, CrystalValue> parameterMap = new HashMap<String, CrystalValue>();

      for ( Iterator iter = fields.iterator(); iter.hasNext(); )
      {
         Field field = ( Field ) iter.next();

         if ( field instanceof IParameterField )
         {
            IParameterField param = ( IParameterField ) field;

            // Parameters without current values are left out. Only the first value is used,
            // converted with the main report's time zone.
            if ( param.getCurrentValues().size() > 0 )
            {
               assert ( param.getCurrentValues().size() == 1 );

               CrystalValue cValue = ParameterRequestHandler.convertParameterValue( param.getType(), param.getCurrentValues().get( 0 ), mainDocument.getReportTimeZone() );

               parameterMap.put( param.getName(), cValue );
            }
         }
      }

      return parameterMap;
   }


   private final DFBuilder m_dfBuilder;

}
