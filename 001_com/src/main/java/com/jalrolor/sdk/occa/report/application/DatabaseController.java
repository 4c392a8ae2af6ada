/*
 * Keeps a client-side copy of a report's database model (its tables, table links, table joins and
 * connection infos) and turns each edit into an undo unit or a request to the remote agent. Public
 * methods check rights and reject invalid edits, then build an action and pass it to submitAction,
 * which binds the remote agent and runs the action against the undo manager. Package-level helpers
 * such as insertTableAt, replaceTableLinkAt and removeTableAt change the shared database object
 * directly. Listeners hear about additions, data source changes and replacements through fireEvent
 * as MappingEvent objects. Connection infos fetched from the server are cached in three lists that
 * later logon and credential calls update in place, and clearCachedConnectionInfos drops them.
 * Option bits read from the report document, together with each table's connection info, decide
 * whether the report counts as built on a business view, which blocks most link and table edits.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.FieldHelper;
import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.proxy.remoteagent.IRemoteAgent;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.proxy.remoteagent.ResultInfo;
import com.jalrolor.proxy.remoteagent.UndoUnitBase;
import com.jalrolor.sdk.occa.report.application.internal.POJOResultSet;
import com.jalrolor.sdk.occa.report.application.internal.POJOResultSetHelper;
import com.jalrolor.sdk.occa.report.data.BlobFieldImageAttributes;
import com.jalrolor.sdk.occa.report.data.CommandTable;
import com.jalrolor.sdk.occa.report.data.ConnectionInfo;
import com.jalrolor.sdk.occa.report.data.ConnectionInfoKind;
import com.jalrolor.sdk.occa.report.data.ConnectionInfos;
import com.jalrolor.sdk.occa.report.data.CursorType;
import com.jalrolor.sdk.occa.report.data.DBField;
import com.jalrolor.sdk.occa.report.data.DataSet;
import com.jalrolor.sdk.occa.report.data.Database;
import com.jalrolor.sdk.occa.report.data.FieldDisplayNameType;
import com.jalrolor.sdk.occa.report.data.FieldLinks;
import com.jalrolor.sdk.occa.report.data.FieldMappingInfos;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.data.ICommandTable;
import com.jalrolor.sdk.occa.report.data.IConnectionInfo;
import com.jalrolor.sdk.occa.report.data.ICursor;
import com.jalrolor.sdk.occa.report.data.IDBField;
import com.jalrolor.sdk.occa.report.data.IDataSet;
import com.jalrolor.sdk.occa.report.data.IDatabase;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.IFieldLink;
import com.jalrolor.sdk.occa.report.data.IFieldMappingInfo;
import com.jalrolor.sdk.occa.report.data.IParameterField;
import com.jalrolor.sdk.occa.report.data.IProcedure;
import com.jalrolor.sdk.occa.report.data.IRowset;
import com.jalrolor.sdk.occa.report.data.IRowsetMetaData;
import com.jalrolor.sdk.occa.report.data.ITable;
import com.jalrolor.sdk.occa.report.data.ITableJoin;
import com.jalrolor.sdk.occa.report.data.ITableLink;
import com.jalrolor.sdk.occa.report.data.IXMLDataSet;
import com.jalrolor.sdk.occa.report.data.Procedure;
import com.jalrolor.sdk.occa.report.data.Record;
import com.jalrolor.sdk.occa.report.data.RecordBatch;
import com.jalrolor.sdk.occa.report.data.RecordBatches;
import com.jalrolor.sdk.occa.report.data.Rowset;
import com.jalrolor.sdk.occa.report.data.RowsetMetaData;
import com.jalrolor.sdk.occa.report.data.Rowsets;
import com.jalrolor.sdk.occa.report.data.Table;
import com.jalrolor.sdk.occa.report.data.TableJoinEnforced;
import com.jalrolor.sdk.occa.report.data.TableJoinOperator;
import com.jalrolor.sdk.occa.report.data.TableJoinType;
import com.jalrolor.sdk.occa.report.data.TableJoins;
import com.jalrolor.sdk.occa.report.data.TableLink;
import com.jalrolor.sdk.occa.report.data.TableLinks;
import com.jalrolor.sdk.occa.report.data.Tables;
import com.jalrolor.sdk.occa.report.document.IReportDocument;
import com.jalrolor.sdk.occa.report.lib.ByteArray;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.IStrings;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKServerException;
import com.jalrolor.sdk.occa.report.lib.Strings;
import com.jalrolor.undomanager.IUndoManager;
import com.jalrolor.xml.serialization.IXMLSerializable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Collection;
import java.util.EventObject;
import java.util.Locale;

public class DatabaseController extends ControllerBase
{
   /**
    * Characters that modifyTableAlias rejects in a table alias; that method tests the same set
    * written as a literal, so a space, dot, hyphen, slash or backslash anywhere in an alias makes
    * it invalid.
    */
   private static final String invalidAliasChars = ".:{}()@&$#^!*~|%\", \t\r\n-+></\\`";
   /**
    * Name given to the table built from a JDBC result set when no table name is supplied;
    * createDataSetFromResultSet uses the same text as a literal.
    */
   private static final String defaultTableName = "Reports";
   /**
    * Database DLL attribute values that mark a connection as a business view or an OLAP source in
    * isBusinessViewConnection and isOlapConnection, compared case-insensitively.
    */
   protected static final String businessViewDll = "crdb_businessview.dll";
   protected static final String olapDll = "crdb_olap.dll";
   /**
    * Key that hasRepositoryLogon looks for inside the QE_LogonProperties bag of a connection info.
    */
   protected static final String repositoryUriKey = "Repository URI";
   /**
    * Resource keys passed to SDKResourceManager to produce localized error messages; the methods
    * below pass the same keys as literals.
    */
   private static final String errNullDatabase = "Error_AddDataSourceReturnsNullDatabase";
   private static final String errTableExists = "Error_TableAlreadyExists";
   private static final String errAddBusinessElement = "Error_AddBusinessElement";
   private static final String errMixBvAndOtherDs = "Error_MixBVAndOtherDS";
   private static final String errMix2Bv = "Error_Mix2BV";
   private static final String errChangeBv2Ds = "Error_ChangeBV2DS";
   private static final String errAddTableLinksToMdReport = "Error_AddTableLinksToMDReport";
   private static final String errRemoveTableLinksFromMdReport = "Error_RemoveTableLinksFromMDReport";
   private static final String errChangeTableLinksFromMdReport = "Error_ChangeTableLinksFromMDReport";
   private static final String errNeedsEnterprisePlugin = "Error_NeedsEnterprisePlugin";
   private static final String errNoTableForSetDataSrc = "Error_NoTable_For_SetDataSrc";
   private static final String errSetTableLocationBusinessElement = "Error_SetTableLocation_BusinessElement";
   private static final String errAddRepositoryObject = "Error_AddRepositoryObject";
   private static final String errInvalidJdbcConnectionInfo = "Error_InvalidJDBCConnectionInfo";
   /**
    * The controller's working model; every method reads and changes tables, links and joins
    * through it, and setDatabase swaps the whole object.
    */
   private IDatabase database = new Database();
   /**
    * Connection infos fetched from the server by getConnectionInfos and reused until
    * clearCachedConnectionInfos runs. logonEx changes their entries in place, setConnectionInfos
    * matches against them, and syncCredentials copies credentials out of them.
    */
   private ConnectionInfos cachedConnectionInfos = null;
   private ConnectionInfos cachedMetaDataConnectionInfos = null;
   private ConnectionInfos cachedOlapConnectionInfos = null;
   /**
    * Source of the report option bits. getReportOptions dereferences it without a null check, so
    * it must be set before any method that reads the options, such as getConnectionInfos, logonEx
    * or setConnectionInfos.
    */
   private IReportDocument reportDocument = null;
   /**
    * Needed to turn an arbitrary data source object into a business view CUID; getBusinessViewCuid
    * reports the NeedsEnterprisePlugin error while it is null.
    */
   private IEnterprisePlugin enterprisePlugin = null;
   /**
    * Field names reported by the last mapping; mapFields clears it before its action runs and
    * returns whatever it holds afterwards.
    */
   private String[] mappedFieldNames = new String[0];

   /**
    * The document argument is not kept; reportDocument and enterprisePlugin stay null until
    * setReportDocument and setEnterprisePlugin are called.
    */
   DatabaseController(IReportClientDocument rptClientDoc) {
   }

   /**
    * Reads every row of the result set into an in-memory data set whose single table is named
    * Reports, since no table name is passed, and then adds it like any other IDataSet.
    */
   public void addDataSource(ResultSet resultSet) throws ReportSDKException {
      this.checkDesignRights();
      this.addDataSourceInternal(this.createDataSetFromResultSet(resultSet, (String)null));
   }

   public void addDataSource(IDataSet dataSet) throws ReportSDKException {
      this.checkDesignRights();
      this.addDataSourceInternal(dataSet);
   }

   /**
    * An argument that is not an IDataSet or IXMLDataSet at run time is treated as a business view
    * object, so the enterprise plugin must produce a CUID for it.
    */
   public void addDataSource(Object obj) throws ReportSDKException {
      this.checkDesignRights();
      this.addDataSourceInternal(obj);
   }

   public void addDataSource(IXMLDataSet xmlDataSet) throws ReportSDKException {
      this.checkDesignRights();
      this.addDataSourceInternal(xmlDataSet);
   }

   /**
    * True when every table is a business view table whose logon properties carry an InfoID equal
    * to infoId, compared case-sensitively; an empty table list gives true. A table without
    * QE_LogonProperties or without InfoID makes the answer false.
    */
   protected boolean allTablesHaveInfoId(String infoId) {
      Tables tables = this.database.getTables();
      int n = tables.size();

      for(int i = 0; i < n; ++i) {
         Table t = (Table)tables.get(i);
         IConnectionInfo connInfo = t.getConnectionInfo();
         if (!isBusinessViewConnection(connInfo)) {
            return false;
         }

         PropertyBag logonProps = (PropertyBag)connInfo.getAttributes().get("QE_LogonProperties");
         if (logonProps == null) {
            return false;
         }

         String otherInfoId = logonProps.getStringValue("InfoID");
         if (otherInfoId == null || otherInfoId.compareTo(infoId) != 0) {
            return false;
         }
      }

      return true;
   }

   /**
    * Delegates to the plugin with the controller's locale; with no plugin the missing-plugin error
    * is reported before the call.
    */
   protected String getBusinessViewCuid(Object bv) throws ReportSDKException {
      if (this.enterprisePlugin == null) {
         ReportSDKException.throwReportSDKException(-2147213270, SDKResourceManager.getString("Error_NeedsEnterprisePlugin", this.getLocale()));
      }

      return this.enterprisePlugin.getBusinessViewCuid(bv, this.getLocale());
   }

   /**
    * Sends the new source to the remote agent, then copies the returned tables, links and joins
    * into the local database and announces each one. A data set is refused once business view
    * tables exist, while an XML data set is sent without that check. Any other object must map to
    * a business view CUID, and a null CUID is reported as a null-database error.
    */
   private void addDataSourceInternal(Object dataSource) throws ReportSDKException {
      ResultInfo resultInfo = null;
      if (dataSource instanceof IDataSet) {
         if (this.hasBusinessViewTables()) {
            ReportSDKException.throwReportSDKException(-2147213272, SDKResourceManager.getString("Error_MixBVAndOtherDS", this.getLocale()));
         }

         resultInfo = this.sendRequest(200, 0, (IXMLSerializable)dataSource);
      } else if (dataSource instanceof IXMLDataSet) {
         resultInfo = this.sendRequest(200, 0, (IXMLSerializable)dataSource);
      } else {
         String businessViewCUID = this.getBusinessViewCuid(dataSource);
         if (businessViewCUID != null) {
            // With tables already present, a business view is accepted only if every table is a
            // business view element carrying this CUID as its InfoID; tables from any other source
            // cause the mix error.
            Tables tables = this.database.getTables();
            if (tables != null && tables.size() > 0) {
               if (this.hasBusinessViewTables()) {
                  if (!this.allTablesHaveInfoId(businessViewCUID)) {
                     ReportSDKException.throwReportSDKException(-2147213272, SDKResourceManager.getString("Error_Mix2BV", this.getLocale()));
                  }
               } else {
                  ReportSDKException.throwReportSDKException(-2147213272, SDKResourceManager.getString("Error_MixBVAndOtherDS", this.getLocale()));
               }
            }

            PropertyBag bag = new PropertyBag();
            bag.put("BusinessViewCuid", businessViewCUID);
            resultInfo = this.sendRequest(200, 0, bag);
         } else {
            ReportSDKException.throwReportSDKException(-2147213272, SDKResourceManager.getString("Error_AddDataSourceReturnsNullDatabase", this.getLocale()));
         }
      }

      // The agent answers either with a bare IDatabase or with a bag holding the database, the
      // connection parameter fields and two restriction flags.
      IXMLSerializable resultObj = resultInfo.getResultObj();
      IDatabase db = null;
      Fields obj = null;
      if (resultObj instanceof IDatabase) {
         db = (IDatabase)resultObj;
      } else if (resultObj instanceof PropertyBag) {
         PropertyBag tempBag = (PropertyBag)resultObj;
         db = (IDatabase)tempBag.get("Database");
         obj = (Fields)tempBag.get("ConnectionParameterFields");
         boolean bHasRowRestriction = false;
         boolean bHasColumnRestriction = false;
         if (tempBag.containsKey("HasRowRestriction")) {
            bHasRowRestriction = tempBag.getBooleanValue("HasRowRestriction");
         }

         if (tempBag.containsKey("HasColumnRestriction")) {
            bHasColumnRestriction = tempBag.getBooleanValue("HasColumnRestriction");
         }

         // Bits 8 and 16 of the report options are set or cleared to mirror the two restriction
         // flags. Worked example: options 13 with no row restriction and a column restriction
         // become 13 & -9 = 5, then 5 | 16 = 21.
         if (this.reportDocument != null) {
            int optRowLevel = this.reportDocument.getOptions();
            int newOptRowLevel;
            if (bHasRowRestriction) {
               newOptRowLevel = optRowLevel | 8;
            } else {
               newOptRowLevel = optRowLevel & -9;
            }

            int newOptColumnLevel;
            if (bHasColumnRestriction) {
               newOptColumnLevel = newOptRowLevel | 16;
            } else {
               newOptColumnLevel = newOptRowLevel & -17;
            }

            this.reportDocument.setOptions(newOptColumnLevel);
         }
      }

      if (db == null) {
         ReportSDKException.throwReportSDKException(-2147467259, SDKResourceManager.getString("Error_AddDataSourceReturnsNullDatabase", this.getLocale()));
      }

      // The local table, link and join lists are replaced by the returned ones rather than merged,
      // so the model afterwards holds exactly what the agent returned.
      this.database.setTables(db.getTables());
      this.database.setTableLinks(db.getTableLinks());
      this.database.setTableJoins(db.getTableJoins());
      int n = this.database.getTables().size();

      // Listeners receive one ADDED event per table, of kind GROUP with the table's index, then
      // one per link of kind SECTION, in list order.
      for(int i = 0; i < n; ++i) {
         ITable table = this.database.getTables().getTable(i);
         MappingEvent event = new MappingEvent(this, MappingKind.GROUP, i, table);
         this.fireEvent(MappingEventType.ADDED, event);
      }

      int linkN = this.database.getTableLinks().size();

      for(int i = 0; i < linkN; ++i) {
         ITableLink tl = this.database.getTableLinks().getTableLink(i);
         MappingEvent ev = new MappingEvent(this, MappingKind.SECTION, i, tl);
         this.fireEvent(MappingEventType.ADDED, ev);
      }

      int joinN = this.database.getTableJoins().size();

      for(int i = 0; i < joinN; ++i) {
         ITableJoin tj = this.database.getTableJoins().getTableJoin(i);
         // Joins are announced with MappingKind.SECTION, the same change type used for table links.
         // Listeners tell them apart by the object they carry.
         MappingEvent ev = new MappingEvent(this, MappingKind.SECTION, i, tj);
         this.fireEvent(MappingEventType.ADDED, ev);
      }

      // Connection parameter fields, when the bag supplied them, are announced last as a DETAIL
      // event with index -1.
      if (obj != null) {
         MappingEvent event = new MappingEvent(this, MappingKind.DETAIL, -1, obj);
         this.fireEvent(MappingEventType.ADDED, event);
      }

   }

   /**
    * Adds the table through addTableChecked, then keeps only the links that touch the new table at
    * one end, matched case-insensitively by alias, and whose other end is already in the database.
    * Each kept link passes through addTableLink with all of its checks. Links between two other
    * tables, links with a null alias and links to an unknown table are skipped without error.
    */
   public void addTable(ITable newTable, TableLinks tableLinks) throws ReportSDKException {
      this.addTableChecked(newTable);
      if (tableLinks != null) {
         String newTableAlias = newTable.getAlias();

         for(int i = 0; i < tableLinks.size(); ++i) {
            ITableLink tl = tableLinks.getTableLink(i);
            ITable srcTable = null;
            ITable targetTable = null;
            String srcTableAlias = tl.getSourceTableAlias();
            String targetTableAlias = tl.getTargetTableAlias();
            if (srcTableAlias != null && targetTableAlias != null) {
               if (srcTableAlias.equalsIgnoreCase(newTableAlias)) {
                  srcTable = newTable;
                  int idx = this.database.getTables().findByAlias(targetTableAlias);
                  if (idx >= 0) {
                     targetTable = this.database.getTables().getTable(idx);
                  }
               } else if (targetTableAlias.equalsIgnoreCase(newTableAlias)) {
                  targetTable = newTable;
                  int idx = this.database.getTables().findByAlias(srcTableAlias);
                  if (idx >= 0) {
                     srcTable = this.database.getTables().getTable(idx);
                  }
               }

               if (srcTable != null && targetTable != null) {
                  this.addTableLink(tl);
               }
            }
         }

      }
   }

   /**
    * Applies the same filtering as addTable to joins, passing each kept join to addTableJoin.
    */
   public void addTableWithJoins(ITable newTable, TableJoins tableJoins) throws ReportSDKException {
      this.addTableChecked(newTable);
      if (tableJoins != null) {
         String newTableAlias = newTable.getAlias();

         for(int i = 0; i < tableJoins.size(); ++i) {
            ITableJoin tj = tableJoins.getTableJoin(i);
            ITable srcTable = null;
            ITable targetTable = null;
            String srcTableAlias = tj.getSourceTableAlias();
            String targetTableAlias = tj.getTargetTableAlias();
            if (srcTableAlias != null && targetTableAlias != null) {
               if (srcTableAlias.equalsIgnoreCase(newTableAlias)) {
                  srcTable = newTable;
                  int idx = this.database.getTables().findByAlias(targetTableAlias);
                  if (idx >= 0) {
                     targetTable = this.database.getTables().getTable(idx);
                  }
               } else if (targetTableAlias.equalsIgnoreCase(newTableAlias)) {
                  targetTable = newTable;
                  int idx = this.database.getTables().findByAlias(srcTableAlias);
                  if (idx >= 0) {
                     srcTable = this.database.getTables().getTable(idx);
                  }
               }

               if (srcTable != null && targetTable != null) {
                  this.addTableJoin(tj);
               }
            }
         }

      }
   }

   /**
    * Checks run in this order: design rights, a non-empty table name, an alias not yet in use, the
    * table itself not being a business view element, no business view tables already in the
    * report, and no repository logon. The table is then added through a DatabaseTableUpdater at
    * index -1, submitted as undoable.
    */
   private void addTableChecked(ITable newTable) throws ReportSDKException {
      this.checkDesignRights();
      this.validateTableName(newTable);
      Tables tables = this.database.getTables();
      String alias = newTable.getAlias();
      if (tables.findByAlias(alias) >= 0) {
         ReportSDKException.throwReportSDKException(-2147213291, alias + " " + SDKResourceManager.getString("Error_TableAlreadyExists", this.getLocale()));
      }

      if (isBusinessViewTable(newTable)) {
         ReportSDKException.throwReportSDKException(-2147213288, SDKResourceManager.getString("Error_AddBusinessElement", this.getLocale()));
      }

      if (this.hasBusinessViewTables()) {
         ReportSDKException.throwReportSDKException(-2147213288, SDKResourceManager.getString("Error_MixBVAndOtherDS", this.getLocale()));
      }

      if (hasRepositoryLogon(newTable)) {
         ReportSDKException.throwReportSDKException(-2147213288, SDKResourceManager.getString("Error_AddRepositoryObject", this.getLocale()));
      }

      DatabaseTableUpdater addTableAction = new DatabaseTableUpdater();
      addTableAction.setController(this);
      addTableAction.setItem(-1, newTable);
      this.submitAction(addTableAction, true);
   }

   /**
    * Inserts the result of oldTable.clone(true) rather than oldTable itself and returns the index
    * actually used; a null table is rejected with IllegalArgumentException.
    */
   int insertTableCopy(int targetIndex, ITable oldTable) {
      if (oldTable == null) {
         throw new IllegalArgumentException();
      } else {
         ITable newTable = (ITable)oldTable.clone(true);
         return this.insertTableAt(this.database.getTables(), targetIndex, newTable);
      }
   }

   /**
    * Any index outside 0..size appends at the end. Worked example: with three tables, 7 and -1
    * both become 3, while 1 inserts before the current second table and returns 1.
    */
   int insertTableAt(Tables tables, int targetIndex, ITable newTable) {
      int n = tables.size();
      if (targetIndex < 0 || targetIndex > n) {
         targetIndex = n;
      }

      tables.add(targetIndex, newTable);
      return targetIndex;
   }

   /**
    * Merges into an existing link between the same two tables or adds a new validated link.
    * Business view reports are rejected before the null check. Both aliases must name existing
    * tables, otherwise getTableByAlias fails, and two elements of the same business view cannot be
    * linked.
    */
   public void addTableLink(ITableLink link) throws ReportSDKException {
      this.checkDesignRights();
      if (this.hasBusinessViewTables()) {
         ReportSDKException.throwReportSDKException(-2147213293, SDKResourceManager.getString("Error_AddTableLinksToMDReport", this.getLocale()));
      }

      if (link == null) {
         throw new NullPointerException();
      } else {
         String srcTable = link.getSourceTableAlias();
         String dstTable = link.getTargetTableAlias();
         ITable srcTab = this.getTableByAlias(srcTable);
         ITable dstTab = this.getTableByAlias(dstTable);
         if (isSameBusinessView(srcTab.getConnectionInfo(), dstTab.getConnectionInfo())) {
            ReportSDKException.throwReportSDKException(-2147213293, SDKResourceManager.getString("Error_LinkBusinessElementsFromSameBusinessView", this.getLocale()));
         }

         // The lookup passes findAlsoSwitched true. For an existing link, the clone takes the new
         // join type and any field pairs it lacks, compared case-insensitively as pairs. Worked
         // example: an existing A.id=B.id link given pairs A.id=B.id and A.code=B.code gains only
         // code=code. The link is replaced only when something changed.
         ITableLink tl = this.findTableLinkByAliases(srcTable, dstTable, true);
         if (tl != null) {
            ITableLink newTl = (ITableLink)tl.clone(true);
            IStrings newSrcFields = link.getSourceFieldNames();
            IStrings newTgtFields = link.getTargetFieldNames();
            IStrings srcFields = newTl.getSourceFieldNames();
            IStrings tgtFields = newTl.getTargetFieldNames();
            boolean bUpdated = false;
            TableJoinType newJoinType = link.getJoinType();
            if (newTl.getJoinType().value() != newJoinType.value()) {
               newTl.setJoinType(newJoinType);
               bUpdated = true;
            }

            // Source and target name lists are walked with the same index, so the incoming link is
            // expected to hold as many target names as source names.
            for(int i = 0; i < newSrcFields.size(); ++i) {
               String srcField = newSrcFields.getString(i);
               String tgtField = newTgtFields.getString(i);
               boolean bFound = false;

               for(int j = 0; j < srcFields.size(); ++j) {
                  String oldSrcField = srcFields.getString(j);
                  String oldTgtField = tgtFields.getString(j);
                  if (srcField.equalsIgnoreCase(oldSrcField) && tgtField.equalsIgnoreCase(oldTgtField)) {
                     bFound = true;
                     break;
                  }
               }

               if (!bFound) {
                  srcFields.add(srcField);
                  tgtFields.add(tgtField);
                  bUpdated = true;
               }
            }

            if (bUpdated) {
               this.replaceTableLink(tl, newTl);
            }
         } else {
            // A link with no existing counterpart is validated in full and submitted through a
            // TableLinkAction that is not marked undoable.
            this.validateTableLink(link);
            TableLinkAction addLinkAction = new TableLinkAction();
            addLinkAction.setController(this);
            addLinkAction.restoreItem(-1, link);
            this.submitAction(addLinkAction, false);
         }

      }
   }

   /**
    * Same cloning and index handling as insertTableCopy, applied to table links.
    */
   int insertTableLinkCopy(int targetIndex, ITableLink oldTableLink) {
      if (oldTableLink == null) {
         throw new IllegalArgumentException();
      } else {
         ITableLink newTableLink = (ITableLink)oldTableLink.clone(true);
         return this.insertTableLinkAt(this.database.getTableLinks(), targetIndex, newTableLink);
      }
   }

   int insertTableLinkAt(TableLinks tls, int targetIndex, ITableLink newTableLink) {
      int n = tls.size();
      if (targetIndex < 0 || targetIndex > n) {
         targetIndex = n;
      }

      tls.add(targetIndex, newTableLink);
      return targetIndex;
   }

   /**
    * Mirrors addTableLink for joins. An existing join between the two tables, looked up with
    * findAlsoSwitched true, has its operator, enforcement and field links updated on a clone; a
    * new join is validated and submitted through a TableJoinUndoUnit that is not marked undoable.
    */
   public void addTableJoin(ITableJoin join) throws ReportSDKException {
      this.checkDesignRights();
      if (this.hasBusinessViewTables()) {
         ReportSDKException.throwReportSDKException(-2147213293, SDKResourceManager.getString("Error_AddTableLinksToMDReport", this.getLocale()));
      }

      if (join == null) {
         throw new NullPointerException();
      } else {
         String srcTable = join.getSourceTableAlias();
         String dstTable = join.getTargetTableAlias();
         ITable srcTab = this.getTableByAlias(srcTable);
         ITable dstTab = this.getTableByAlias(dstTable);
         if (isSameBusinessView(srcTab.getConnectionInfo(), dstTab.getConnectionInfo())) {
            ReportSDKException.throwReportSDKException(-2147213293, SDKResourceManager.getString("Error_LinkBusinessElementsFromSameBusinessView", this.getLocale()));
         }

         ITableJoin tj = this.findTableJoinByAliases(srcTable, dstTable, true);
         if (tj != null) {
            ITableJoin newTj = (ITableJoin)tj.clone(true);
            boolean bUpdated = false;
            TableJoinOperator newJoinOperator = join.getJoinOperator();
            if (newTj.getJoinOperator().value() != newJoinOperator.value()) {
               newTj.setJoinOperator(newJoinOperator);
               bUpdated = true;
            }

            TableJoinEnforced newEnforceJoin = join.getEnforceJoin();
            if (newTj.getEnforceJoin().value() != newEnforceJoin.value()) {
               newTj.setEnforceJoin(newEnforceJoin);
               bUpdated = true;
            }

            // Field links are matched by their from and to field names. A match with a different
            // link operator is changed on the clone, and an unmatched link is appended. Nothing is
            // merged when either side has no field link list.
            FieldLinks newFieldLinks = join.getFieldLinks();
            FieldLinks existingFieldLinks = newTj.getFieldLinks();
            if (newFieldLinks != null && existingFieldLinks != null) {
               for(int i = 0; i < newFieldLinks.size(); ++i) {
                  IFieldLink fl = newFieldLinks.getFieldLink(i);
                  String fieldFrom = fl.getFromField().getName();
                  String fieldTo = fl.getToField().getName();
                  int idx = existingFieldLinks.find(fieldFrom, fieldTo);
                  if (idx != -1) {
                     IFieldLink existingFl = existingFieldLinks.getFieldLink(idx);
                     if (existingFl.getLinkOperator().value() != fl.getLinkOperator().value()) {
                        bUpdated = true;
                        existingFl.setLinkOperator(fl.getLinkOperator());
                     }
                  } else {
                     existingFieldLinks.add(fl);
                     bUpdated = true;
                  }
               }
            }

            if (bUpdated) {
               this.replaceTableJoin(tj, newTj);
            }
         } else {
            this.validateTableJoin(join);
            TableJoinUndoUnit tju = new TableJoinUndoUnit();
            tju.setController(this);
            tju.setItem(-1, join);
            this.submitAction(tju, false);
         }

      }
   }

   /**
    * Clones the join and inserts the clone through insertTableJoinAt, which also rebinds its field
    * links.
    */
   int insertTableJoinCopy(int targetIndex, ITableJoin oldTableJoin) {
      if (oldTableJoin == null) {
         throw new IllegalArgumentException();
      } else {
         ITableJoin newTableJoin = (ITableJoin)oldTableJoin.clone(true);
         return this.insertTableJoinAt(this.database.getTableJoins(), targetIndex, newTableJoin);
      }
   }

   /**
    * Rebinds the join's fields before inserting so that its field links point at field objects
    * found in the current tables; index handling is the same as in insertTableAt.
    */
   int insertTableJoinAt(TableJoins tjs, int targetIndex, ITableJoin newTableJoin) {
      this.resolveJoinFields(newTableJoin);
      int n = tjs.size();
      if (targetIndex < 0 || targetIndex > n) {
         targetIndex = n;
      }

      tjs.add(targetIndex, newTableJoin);
      return targetIndex;
   }

   /**
    * Each from and to field is replaced by the field in the current tables whose formula name
    * matches, searched table by table through findFieldByFormula. A field with no match, or a null
    * field, ends up null.
    */
   void resolveJoinFields(ITableJoin join) {
      if (join == null) {
         return;
      } else {
         FieldLinks fieldLinks = join.getFieldLinks();

         for(int i = 0; i < fieldLinks.size(); ++i) {
            IFieldLink fl = fieldLinks.getFieldLink(i);
            IField fromField = fl.getFromField();
            IField toField = fl.getToField();
            IField fromField2 = fromField == null ? null : this.findFieldByFormula(fromField.getFormulaForm());
            IField toField2 = toField == null ? null : this.findFieldByFormula(toField.getFormulaForm());
            fl.setFromField(fromField2);
            fl.setToField(toField2);
         }

      }
   }

   /**
    * True only when at least one table exists and every non-null table has a connection info of
    * kind 1, 2 or 3, or of kind 5 with QE_SQLDB true. A null database or table list, a table
    * without connection info, kind 4, any other kind, or a failure reading QE_SQLDB gives false.
    * Worked example: tables of kinds 1 and 5, where the kind 5 table lacks QE_SQLDB, give false.
    */
   public boolean canExecuteSQL() {
      if (this.database == null) {
         return false;
      } else {
         Tables tables = this.database.getTables();
         if (tables == null) {
            return false;
         } else {
            boolean bFound = false;
            int n = tables.size();

            for(int i = 0; i < n; ++i) {
               ITable t = tables.getTable(i);
               if (t != null) {
                  IConnectionInfo connInfo = t.getConnectionInfo();
                  if (connInfo == null) {
                     return false;
                  }

                  switch (connInfo.getKind().value()) {
                     case 1:
                     case 2:
                     case 3:
                        bFound = true;
                        break;
                     case 4:
                     default:
                        return false;
                     case 5:
                        try {
                           if (connInfo.getAttributes().getBooleanValue("QE_SQLDB")) {
                              bFound = true;
                              break;
                           }

                           return false;
                        } catch (Exception e) {
                           return false;
                        }
                  }
               }
            }

            return bFound;
         }
      }
   }

   /**
    * Both aliases must name tables in the model. There must be at least one source field and the
    * same number of target fields. Each named field must exist under its short name in its own
    * table, and both fields of every pair must have primitive value types.
    */
   private void validateTableLink(ITableLink tl) throws ReportSDKException {
      String srcAlias = tl.getSourceTableAlias();
      String tgtAlias = tl.getTargetTableAlias();
      Tables tables = this.database.getTables();
      ITable srcTab = null;
      ITable tgtTab = null;
      int idx = tables.findByAlias(srcAlias);
      if (idx >= 0) {
         srcTab = tables.getTable(idx);
      }

      idx = tables.findByAlias(tgtAlias);
      if (idx >= 0) {
         tgtTab = tables.getTable(idx);
      }

      if (srcTab == null || tgtTab == null) {
         ReportSDKException.throwReportSDKException(-2147213292, SDKResourceManager.getString("Error_TableLinkNotFound", this.getLocale()));
      }

      IStrings srcFieldNames = tl.getSourceFieldNames();
      IStrings tgtFieldNames = tl.getTargetFieldNames();
      int n = srcFieldNames.size();
      if (n <= 0) {
         ReportSDKException.throwReportSDKException(-2147213293, SDKResourceManager.getString("Error_InvalidTableLink_NoSrcFieldName", this.getLocale()));
      }

      if (n != tgtFieldNames.size()) {
         ReportSDKException.throwReportSDKException(-2147213293, SDKResourceManager.getString("Error_InvalidTableLink_WrongNumFields", this.getLocale()));
      }

      for(int i = 0; i < n; ++i) {
         String fieldName = srcFieldNames.getString(i);
         Fields fields = srcTab.getDataFields();
         idx = fields.find(fieldName, FieldDisplayNameType.shortName, this.getLocale());
         if (idx < 0) {
            Object[] fillParms = new Object[]{fieldName};
            ReportSDKException.throwReportSDKException(-2147213293, SDKResourceManager.getStringWithParams("Error_InvalidTableLink_SrcFieldName", this.getLocale(), fillParms));
         }

         IField srcField = fields.getField(idx);
         fieldName = tgtFieldNames.getString(i);
         fields = tgtTab.getDataFields();
         idx = fields.find(fieldName, FieldDisplayNameType.shortName, this.getLocale());
         if (idx < 0) {
            ReportSDKException.throwReportSDKException(-2147213293, SDKResourceManager.getString("Error_InvalidTableLink_TgtFieldName", this.getLocale()));
         }

         IField tgtField = fields.getField(idx);
         if (!FieldValueType.isPrimitiveType(srcField.getType()) || !FieldValueType.isPrimitiveType(tgtField.getType())) {
            ReportSDKException.throwReportSDKException(-2147213293, SDKResourceManager.getString("Error_InvalidTableLink_FieldNotIndexed", this.getLocale()));
         }
      }

      // Join type values 0 to 8 pass, 9 gets its own advanced-join message, and any other value is
      // rejected as an invalid join type.
      switch (tl.getJoinType().value()) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
            return;
         case 9:
            ReportSDKException.throwReportSDKException(-2147213293, SDKResourceManager.getString("Error_AdvanceJoinType", this.getLocale()));
            return;
         default:
            ReportSDKException.throwReportSDKException(-2147213293, SDKResourceManager.getString("Error_InvalidTableLink_InvalidJoinType", this.getLocale()));
      }
   }

   /**
    * Applies the same alias, field-existence and primitive-type checks to each field link of a
    * join, using the from and to field names; an empty field link list is rejected.
    */
   private void validateTableJoin(ITableJoin tl) throws ReportSDKException {
      String srcAlias = tl.getSourceTableAlias();
      String tgtAlias = tl.getTargetTableAlias();
      Tables tables = this.database.getTables();
      ITable srcTab = null;
      ITable tgtTab = null;
      int idx = tables.findByAlias(srcAlias);
      if (idx >= 0) {
         srcTab = tables.getTable(idx);
      }

      idx = tables.findByAlias(tgtAlias);
      if (idx >= 0) {
         tgtTab = tables.getTable(idx);
      }

      if (srcTab == null || tgtTab == null) {
         ReportSDKException.throwReportSDKException(-2147213292, SDKResourceManager.getString("Error_TableLinkNotFound", this.getLocale()));
      }

      FieldLinks fieldLinks = tl.getFieldLinks();
      int n = fieldLinks.size();
      if (n <= 0) {
         ReportSDKException.throwReportSDKException(-2147213293, SDKResourceManager.getString("Error_InvalidTableJoin_NoFieldLink", this.getLocale()));
      }

      for(int i = 0; i < n; ++i) {
         IFieldLink fl = fieldLinks.getFieldLink(i);
         Fields fields = srcTab.getDataFields();
         idx = fields.find(fl.getFromField().getName(), FieldDisplayNameType.shortName, this.getLocale());
         if (idx < 0) {
            Object[] fillParms = new Object[]{fl.getFromField().getName()};
            ReportSDKException.throwReportSDKException(-2147213293, SDKResourceManager.getStringWithParams("Error_InvalidTableJoin_SrcFieldName", this.getLocale(), fillParms));
         }

         IField srcField = fields.getField(idx);
         fields = tgtTab.getDataFields();
         idx = fields.find(fl.getToField().getName(), FieldDisplayNameType.shortName, this.getLocale());
         if (idx < 0) {
            ReportSDKException.throwReportSDKException(-2147213293, SDKResourceManager.getString("Error_InvalidTableLink_TgtFieldName", this.getLocale()));
         }

         IField tgtField = fields.getField(idx);
         if (!FieldValueType.isPrimitiveType(srcField.getType()) || !FieldValueType.isPrimitiveType(tgtField.getType())) {
            ReportSDKException.throwReportSDKException(-2147213293, SDKResourceManager.getString("Error_InvalidTableLink_FieldNotIndexed", this.getLocale()));
         }
      }

   }

   /**
    * Finds the stored link's position and submits a TableLinkProperty that sets that slot to
    * newTl, not marked undoable; an old link that findIndexOf does not locate raises
    * IllegalArgumentException.
    */
   private void replaceTableLink(ITableLink oldTl, ITableLink newTl) throws ReportSDKException {
      TableLinkProperty updateAction = new TableLinkProperty();
      updateAction.setController(this);
      int tli = this.database.getTableLinks().findIndexOf(oldTl);
      if (tli < 0) {
         throw new IllegalArgumentException();
      } else {
         updateAction.setTarget(tli, newTl);
         this.submitAction(updateAction, false);
      }
   }

   /**
    * Same as replaceTableLink, for joins, through a TableJoinCommand.
    */
   private void replaceTableJoin(ITableJoin oldTj, ITableJoin newTj) throws ReportSDKException {
      TableJoinCommand updateAction = new TableJoinCommand();
      updateAction.setController(this);
      int tji = this.database.getTableJoins().findIndexOf(oldTj);
      if (tji < 0) {
         throw new IllegalArgumentException();
      } else {
         updateAction.setTarget(tji, newTj);
         this.submitAction(updateAction, false);
      }
   }

   /**
    * Does nothing in a business view report. Otherwise every current link is removed, starting
    * from the last. Candidates are built from matching field names, and chains of candidate links
    * are added until no working tables or no candidates remain. Tables joined by an added link
    * leave the working copy, so later rounds pick chains among the rest.
    */
   public void doSmartLinking() throws ReportSDKException {
      this.checkDesignRights();
      if (!this.hasBusinessViewTables()) {
         TableLinks oldLinks = this.database.getTableLinks();

         for(int i = oldLinks.size() - 1; i >= 0; --i) {
            ITableLink link = oldLinks.getTableLink(i);
            this.removeTableLink(link);
         }

         TableLinks newLinks = this.buildCandidateTableLinks();
         Tables tables = (Tables)this.database.getTables().clone(true);

         while(newLinks.size() > 0 && tables.size() > 0) {
            ITable startingTable = new Table();
            TableLinks newLinksUsed = new TableLinks();
            if (!this.pickSmartLinkStart(tables, newLinks, startingTable, newLinksUsed)) {
               break;
            }

            int n = newLinksUsed.size();

            for(int i = 0; i < n; ++i) {
               ITableLink newLink = newLinksUsed.getTableLink(i);
               this.addTableLink(newLink);
               int idx = tables.findByAlias(newLink.getSourceTableAlias());
               if (idx >= 0) {
                  tables.remove(idx);
               }

               idx = tables.findByAlias(newLink.getTargetTableAlias());
               if (idx >= 0) {
                  tables.remove(idx);
               }
            }
         }

      }
   }

   /**
    * Runs collectLinkedTables from each table in turn, on fresh clones of the tables and candidate
    * links, and copies the longest chain into bestTableLinks; ties keep the chain found first. A
    * table that reaches no other table is removed from the caller's list, and the index stays put.
    * Worked example: with links A-B and B-C and an isolated D, each of A, B and C finds two links,
    * so A's chain is kept, and D is dropped.
    */
   private boolean pickSmartLinkStart(Tables tables, TableLinks newLinks, ITable bestStartingTable, TableLinks bestTableLinks) {
      int i = 0;

      while(i < tables.size()) {
         TableLinks newLinksUsed = (TableLinks)newLinks.clone(true);
         Tables temp = (Tables)tables.clone(true);
         TableLinks newLinksFound = new TableLinks();
         ITable startingTable = tables.getTable(i);
         this.collectLinkedTables(startingTable.getAlias(), temp, newLinksUsed, newLinksFound);
         if (newLinksFound.size() == 0) {
            // the table links to nothing; the next table moves into this index
            tables.remove(i);
            continue;
         }

         if (newLinksFound.size() > bestTableLinks.size()) {
            newLinksFound.copyTo(bestTableLinks, false);
            bestStartingTable = (ITable)startingTable.clone(true);
         }

         ++i;
      }

      return bestStartingTable != null;
   }

   /**
    * Depth-first walk. It removes the start table from remainingTables, then orients each link
    * touching that table so the start table is the source, cloning and swapping sides when it was
    * the target. When the far table is still unvisited, the link is recorded and the walk
    * continues from there with a copy of the link list lacking that link. Worked example: links
    * A-B and B-C, starting from A, yield A to B and then B to C.
    */
   private boolean collectLinkedTables(String startingTableAlias, Tables remainingTables, TableLinks remainingTableLinks, TableLinks tableLinksFound) {
      int index = remainingTables.findByAlias(startingTableAlias);
      if (index >= 0) {
         remainingTables.remove(index);
      }

      for(int i = 0; i < remainingTableLinks.size(); ++i) {
         ITableLink link = remainingTableLinks.getTableLink(i);
         ITableLink selectedLink = null;
         String otherTableAlias = "";
         if (startingTableAlias.equalsIgnoreCase(link.getSourceTableAlias())) {
            selectedLink = link;
            otherTableAlias = link.getTargetTableAlias();
         } else if (startingTableAlias.equalsIgnoreCase(link.getTargetTableAlias())) {
            selectedLink = (ITableLink)link.clone(true);
            IStrings sourceFields = selectedLink.getSourceFieldNames();
            otherTableAlias = selectedLink.getSourceTableAlias();
            selectedLink.setSourceFieldNames(selectedLink.getTargetFieldNames());
            selectedLink.setSourceTableAlias(selectedLink.getTargetTableAlias());
            selectedLink.setTargetFieldNames(sourceFields);
            selectedLink.setTargetTableAlias(otherTableAlias);
         }

         if (remainingTables.findByAlias(otherTableAlias) >= 0) {
            TableLinks links = (TableLinks)remainingTableLinks.clone(true);
            links.remove(i);
            tableLinksFound.add(selectedLink);
            this.collectLinkedTables(otherTableAlias, remainingTables, links, tableLinksFound);
         }
      }

      return tableLinksFound.size() > 0;
   }

   /**
    * Only MappingEvent is accepted. Kinds 6 and 7, and any value not listed, reach no
    * listener.
    */
   @Override
   void fireEvent(MappingEventType event, EventObject eventObject) throws ReportSDKException {
      if (!(eventObject instanceof MappingEvent)) {
         throw new IllegalArgumentException();
      } else {
         MappingEvent dbEvent = (MappingEvent)eventObject;

         // Listeners are called in list order, and each one receives the same MappingEvent object.
         for(int i = 0; i < this.getListeners().size(); ++i) {
            IDatabaseControllerEventListener l = (IDatabaseControllerEventListener)this.getListeners().elementAt(i);
            switch (event.getValue()) {
               case 0:
                  l.onAdded(dbEvent);
                  break;
               case 1:
                  l.onAdding(dbEvent);
                  break;
               case 2:
                  l.onAliasChanged(dbEvent);
                  break;
               case 3:
                  l.onChanged(dbEvent);
                  break;
               case 4:
                  l.onChanging(dbEvent);
                  break;
               case 5:
                  l.onDataSourceChanged(dbEvent);
                  break;
               case 6:
               case 7:
               default:
                  break;
               case 8:
                  l.onRemoved(dbEvent);
                  break;
               case 9:
                  l.onRemoving(dbEvent);
                  break;
               case 10:
                  l.onDataSourceChanging(dbEvent);
            }
         }

      }
   }

   /**
    * Converts column n of the current row into the object stored in a record, chosen by the
    * column's java.sql.Types code. Numeric getters return 0 for SQL NULL, so wasNull is checked
    * after them to store null instead; getString, getDate, getTime and getTimestamp already return
    * null. TINYINT, SMALLINT and INTEGER become Integer; FLOAT, REAL, DOUBLE, NUMERIC and DECIMAL
    * become Double; codes not handled give null.
    */
   private static Object getResultSetValue(int jdbcTypeCode, ResultSet rs, int n) throws ReportSDKException {
      try {
         switch (jdbcTypeCode) {
            case -10:
            case -9:
            case -8:
            case -1:
            case 1:
            case 12:
               return rs.getString(n);
            // BIT is read without a wasNull check, so SQL NULL comes back as false.
            case -7:
               return new Boolean(rs.getBoolean(n));
            case -6: {
               byte b = rs.getByte(n);
               return rs.wasNull() ? null : new Integer(b);
            }
            // BIGINT is read as a long and stored as an Integer, matching the int32s field type
            // that toFieldValueType picks for the same code.
            case -5: {
               int i = (int)rs.getLong(n);
               return rs.wasNull() ? null : new Integer(i);
            }
            // Binary and BLOB columns are copied byte by byte from the stream into a ByteArray,
            // and a null stream stands for SQL NULL. An IOException while reading becomes a
            // ReportSDKException.
            case -4:
            case -3:
            case -2:
            case 2004: {
               ByteArray array = null;

               try {
                  InputStream is = rs.getBinaryStream(n);
                  if (is == null) {
                     return null;
                  }

                  ByteArrayOutputStream baos = new ByteArrayOutputStream();

                  int ch;
                  while((ch = is.read()) != -1) {
                     baos.write(ch);
                  }

                  is.close();
                  array = new ByteArray(baos.toByteArray());
               } catch (IOException e) {
                  throw new ReportSDKException(-2147467259, "Error when converting InputStream to ByteArray", e);
               }

               return array;
            }
            case 0:
            case 1111:
            case 2001:
            case 2002:
            case 2003:
            case 2005:
            case 2006:
               return null;
            case 2:
            case 3:
            case 6:
            case 8: {
               double d = rs.getDouble(n);
               return rs.wasNull() ? null : new Double(d);
            }
            case 4: {
               int i = rs.getInt(n);
               return rs.wasNull() ? null : new Integer(i);
            }
            case 5: {
               short s = rs.getShort(n);
               return rs.wasNull() ? null : new Integer(s);
            }
            case 7: {
               float f = rs.getFloat(n);
               return rs.wasNull() ? null : new Double((double)f);
            }
            case 91:
               return rs.getDate(n);
            case 92:
               return rs.getTime(n);
            case 93:
               return rs.getTimestamp(n);
            case 2000:
               return null;
            default:
               return null;
         }
      } catch (SQLException e) {
         // SQL errors keep the driver's vendor error code and message in the ReportSDKException.
         throw new ReportSDKException(e.getErrorCode(), e.getMessage());
      }
   }

   /**
    * Appends info when it passes the filter (a null filter accepts everything) and no entry
    * already in connInfos matches it under isMatch with false. The list therefore keeps the first
    * of each matching group, and the info object itself is added.
    */
   void addMatchingConnectionInfo(IConnectionInfo info, ConnectionInfos connInfos, IConnectionInfoFilter filter) {
      if (filter == null || filter.accept(info)) {
         boolean bFound = false;

         for(int i = 0; i < connInfos.size(); ++i) {
            IConnectionInfo connInfo = (IConnectionInfo)connInfos.get(i);
            if (connInfo.isMatch(info, false)) {
               bFound = true;
               break;
            }
         }

         if (!bFound) {
            connInfos.add(info);
         }

      }
   }

   /**
    * Applies addMatchingConnectionInfo to each entry of otherConnInfos in order.
    */
   void addAllMatchingConnectionInfos(ConnectionInfos otherConnInfos, ConnectionInfos connInfos, IConnectionInfoFilter filter) {
      int n = otherConnInfos.size();

      for(int i = 0; i < n; ++i) {
         IConnectionInfo connInfo = (IConnectionInfo)otherConnInfos.get(i);
         this.addMatchingConnectionInfo(connInfo, connInfos, filter);
      }

   }

   /**
    * Either source is enough. Worked example: options 16 give 16 & 24 = 16, so the answer is true
    * before any table is examined; with options 4 the tables decide, and any table whose Database
    * DLL is the business view DLL makes it true.
    */
   boolean hasBusinessViewTables() {
      boolean bFound = false;
      // option bits 8 and 16 mark row and column restrictions coming from a business view
      if (this.reportDocument != null && 0 != (this.reportDocument.getOptions() & 24)) {
         bFound = true;
      }

      if (!bFound) {
         Tables tables = this.database.getTables();
         int n = tables.size();

         for(int i = 0; i < n; ++i) {
            ITable t = (ITable)tables.get(i);
            if (isBusinessViewTable(t)) {
               bFound = true;
               break;
            }
         }
      }

      return bFound;
   }

   /**
    * True when any table is OLAP by kind or by DLL; a null database gives false, and a table
    * without connection info raises IllegalArgumentException through isOlapTable.
    */
   boolean hasOlapTables() {
      if (this.database != null) {
         Tables tables = this.database.getTables();
         int n = tables.size();

         for(int i = 0; i < n; ++i) {
            ITable t = (ITable)tables.get(i);
            if (isOlapTable(t)) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Option keys and their defaults are: All true, IncludeOndemandSubreport false,
    * IncludeMetaDataSubConnections true, IncludeOlapConnections true and ReportName empty; a null
    * bag keeps every default. Both paths add entries only through CPhysicalConnectionInfoFilter,
    * so kind 4 and business view infos never appear in the result.
    */
   public ConnectionInfos getConnectionInfos(PropertyBag options) throws ReportSDKException {
      boolean bIncludeMetaDataSubConnectionInfos = true;
      boolean bIncludeOndemand = false;
      boolean bAll = true;
      boolean bIncludeOlapConnections = true;
      String reportName = "";
      if (options != null) {
         Boolean tempAll = (Boolean)options.get("All");
         if (tempAll != null) {
            bAll = tempAll;
         }

         Boolean temp = (Boolean)options.get("IncludeOndemandSubreport");
         if (temp != null) {
            bIncludeOndemand = temp;
         }

         temp = (Boolean)options.get("IncludeMetaDataSubConnections");
         if (temp != null) {
            bIncludeMetaDataSubConnectionInfos = temp;
         }

         temp = (Boolean)options.get("IncludeOlapConnections");
         if (temp != null) {
            bIncludeOlapConnections = temp;
         }

         String s = (String)options.get("ReportName");
         if (s != null) {
            reportName = s;
         }
      }

      ConnectionInfos connInfos = new ConnectionInfos();
      // Worked example for the branch below: with the defaults the local path is taken. With All
      // false, or with bit 2 set and either IncludeOndemandSubreport true or a ReportName given,
      // the request goes to the server.
      boolean mainReportOnDemand = (this.getReportOptions() & 2) != 0;
      // a partial or on-demand request is answered by the server; otherwise local tables and cached infos are used
      if (!(bAll && (!mainReportOnDemand || !bIncludeOndemand) && (!mainReportOnDemand || reportName.length() <= 0))) {
         // The server path asks for exactly the requested scope and merges the three returned
         // lists with duplicates dropped. It then copies user names and passwords from local
         // tables and cached infos onto the results through syncCredentials.
         PropertyBag p = new PropertyBag();
         p.putBooleanValue("SubreportOnly", false);
         p.putBooleanValue("All", bAll);
         p.putBooleanValue("IncludeOndemandSubreport", bIncludeOndemand);
         p.put("ReportName", reportName);
         p.putBooleanValue("IncludeMetaDataSubConnectionInfos", bIncludeMetaDataSubConnectionInfos);
         p.putBooleanValue("IncludeOlapConnections", bIncludeOlapConnections);
         ResultInfo result = this.sendRequest(212, 0, p);
         PropertyBag resultObject = (PropertyBag)result.getResultObj();
         ConnectionInfos ci = (ConnectionInfos)resultObject.get("ConnInfos");
         ConnectionInfos metaDataSubCi = (ConnectionInfos)resultObject.get("MetaDataSubConnectionInfos");
         ConnectionInfos olapControl = (ConnectionInfos)resultObject.get("OlapConnectionInfos");
         CPhysicalConnectionInfoFilter filter = new CPhysicalConnectionInfoFilter();
         if (ci != null) {
            this.addAllMatchingConnectionInfos(ci, connInfos, filter);
         }

         if (bIncludeMetaDataSubConnectionInfos && metaDataSubCi != null) {
            this.addAllMatchingConnectionInfos(metaDataSubCi, connInfos, filter);
         }

         if (bIncludeOlapConnections && olapControl != null) {
            this.addAllMatchingConnectionInfos(olapControl, connInfos, filter);
         }

         this.syncCredentials(connInfos);
      } else {
         // The caches are filled at most while any of them is null, and only when bit 2 is set or
         // the report uses business view or OLAP tables; the request then asks for all infos,
         // including the meta data and OLAP lists.
         if (this.cachedConnectionInfos == null || this.cachedMetaDataConnectionInfos == null || this.cachedOlapConnectionInfos == null) {
            boolean bNeedInfosFromProcess = false;
            if (mainReportOnDemand) {
               bNeedInfosFromProcess = true;
            } else if (this.hasBusinessViewTables() || this.hasOlapTables()) {
               bNeedInfosFromProcess = true;
            }

            if (bNeedInfosFromProcess) {
               PropertyBag p = new PropertyBag();
               p.putBooleanValue("SubreportOnly", true);
               p.putBooleanValue("All", true);
               p.putBooleanValue("IncludeOndemandSubreport", false);
               p.put("ReportName", "");
               p.putBooleanValue("IncludeMetaDataSubConnectionInfos", true);
               p.putBooleanValue("IncludeOlapConnections", true);
               ResultInfo result = this.sendRequest(212, 0, p);
               PropertyBag po = (PropertyBag)result.getResultObj();
               this.cachedConnectionInfos = (ConnectionInfos)po.get("ConnInfos");
               this.cachedMetaDataConnectionInfos = (ConnectionInfos)po.get("MetaDataSubConnectionInfos");
               this.cachedOlapConnectionInfos = (ConnectionInfos)po.get("OlapConnectionInfos");
            }
         }

         CPhysicalConnectionInfoFilter filter = new CPhysicalConnectionInfoFilter();
         // Local tables are added first, so when a cached info matches a table's info, the table's
         // own object is the one kept.
         IDatabase db = this.database;
         if (db != null) {
            Tables tables = db.getTables();
            if (tables != null) {
               for(int i = 0; i < tables.size(); ++i) {
                  ITable table = (ITable)tables.get(i);
                  IConnectionInfo connInfo = table.getConnectionInfo();
                  this.addMatchingConnectionInfo(connInfo, connInfos, filter);
               }
            }
         }

         if (this.cachedConnectionInfos != null) {
            this.addAllMatchingConnectionInfos(this.cachedConnectionInfos, connInfos, filter);
         }

         if (bIncludeMetaDataSubConnectionInfos && this.cachedMetaDataConnectionInfos != null) {
            this.addAllMatchingConnectionInfos(this.cachedMetaDataConnectionInfos, connInfos, filter);
         }

         if (bIncludeOlapConnections && this.cachedOlapConnectionInfos != null) {
            this.addAllMatchingConnectionInfos(this.cachedOlapConnectionInfos, connInfos, filter);
         }

         // The collected list holds the tables' and caches' own connection info objects, so
         // callers receive connInfos.clone(true) instead.
         connInfos = (ConnectionInfos)connInfos.clone(true);
      }

      return connInfos;
   }

   public IDatabase getDatabase() {
      return this.database;
   }

   /**
    * Maps a java.sql.Types code to the report field type, in line with the objects
    * getResultSetValue produces: DATE and TIMESTAMP both become dateTimeField and REAL becomes
    * numberField. createDataSetFromResultSet overrides the result with currencyField for currency
    * columns.
    */
   private static FieldValueType toFieldValueType(int jdbcTypeCode) {
      switch (jdbcTypeCode) {
         case -10:
         case -9:
         case -8:
         case -1:
         case 1:
         case 12:
            return FieldValueType.stringField;
         case -7:
            return FieldValueType.booleanField;
         case -6:
            return FieldValueType.int8sField;
         case -5:
         case 4:
            return FieldValueType.int32sField;
         case -4:
         case -3:
         case -2:
         case 2004:
            return FieldValueType.blobField;
         case 0:
         case 1111:
         case 2001:
         case 2002:
         case 2003:
         case 2005:
         case 2006:
            return FieldValueType.unknownField;
         case 2:
         case 3:
         case 6:
         case 7:
         case 8:
            return FieldValueType.numberField;
         case 5:
            return FieldValueType.int16sField;
         case 91:
         case 93:
            return FieldValueType.dateTimeField;
         case 92:
            return FieldValueType.timeField;
         case 2000:
            return FieldValueType.oleField;
         default:
            return FieldValueType.unknownField;
      }
   }

   /**
    * Reads reportDocument without a null check; bit 2 of this value is what getConnectionInfos,
    * logonEx and setConnectionInfos test for on-demand handling.
    */
   int getReportOptions() {
      return this.reportDocument.getOptions();
   }

   /**
    * Asks the agent for the image attributes of a blob field and reports any answer that is not a
    * BlobFieldImageAttributes as an error. The argument is cast to DBField, so another IDBField
    * implementation fails with ClassCastException.
    */
   public BlobFieldImageAttributes getBlobFieldImageAttributes(IDBField field) throws ReportSDKException {
      if (field == null) {
         throw new IllegalArgumentException();
      } else {
         ResultInfo ri = this.sendRequest(326, 0, (DBField)field);
         if (!(ri.getResultObj() instanceof BlobFieldImageAttributes)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
         }

         return (BlobFieldImageAttributes)ri.getResultObj();
      }
   }

   ITable getTableAt(int idx) {
      return (ITable)this.database.getTables().get(idx);
   }

   ITableLink getTableLinkAt(int i) {
      return (ITableLink)this.database.getTableLinks().get(i);
   }

   ITableJoin getTableJoinAt(int i) {
      return (ITableJoin)this.database.getTableJoins().get(i);
   }

   /**
    * Puts a different object into slot i, whereas replaceTableLinkAt copies into the object
    * already stored there.
    */
   void modifyTableLinkAt(int i, ITableLink tableLink) {
      this.database.getTableLinks().set(i, tableLink);
   }

   void setTableJoin(int i, ITableJoin tableJoin) {
      this.database.getTableJoins().set(i, tableJoin);
   }

   /**
    * The flag is passed to TableLinks.find. The add, modify and remove paths pass true; the public
    * findTableLink overloads pass false.
    */
   private ITableLink findTableLinkByAliases(String sourceTable, String targetTable, boolean findAlsoSwitched) {
      TableLinks tableLinks = this.database.getTableLinks();
      int offset = tableLinks.find(sourceTable, targetTable, findAlsoSwitched);
      return offset >= 0 ? (ITableLink)tableLinks.get(offset) : null;
   }

   private ITableJoin findTableJoinByAliases(String sourceTable, String targetTable, boolean findAlsoSwitched) {
      TableJoins tableJoins = this.database.getTableJoins();
      int offset = tableJoins.find(sourceTable, targetTable, findAlsoSwitched);
      return offset >= 0 ? (ITableJoin)tableJoins.get(offset) : null;
   }

   /**
    * Copies the user name and password onto the first server-returned info that matches each
    * table's info, skipping tables of kind 4, then does the same from the three caches in turn.
    * Later sources overwrite earlier ones, so the OLAP cache wins when several sources match the
    * same returned info.
    */
   private void syncCredentials(ConnectionInfos newConnectionInfos) {
      IDatabase db = this.database;
      if (db != null) {
         Tables tables = db.getTables();
         if (tables != null) {
            for(int i = 0; i < tables.size(); ++i) {
               ITable table = (ITable)tables.get(i);
               IConnectionInfo dbInfo = table.getConnectionInfo();
               if (dbInfo.getKind().value() != 4) {
                  for(int j = 0; j < newConnectionInfos.size(); ++j) {
                     IConnectionInfo connInfo = newConnectionInfos.getConnectionInfo(j);
                     if (connInfo.isMatch(dbInfo, false)) {
                        connInfo.setUserName(dbInfo.getUserName());
                        connInfo.setPassword(dbInfo.getPassword());
                        break;
                     }
                  }
               }
            }
         }
      }

      this.syncCredentialsWith(newConnectionInfos, this.cachedConnectionInfos);
      this.syncCredentialsWith(newConnectionInfos, this.cachedMetaDataConnectionInfos);
      this.syncCredentialsWith(newConnectionInfos, this.cachedOlapConnectionInfos);
   }

   /**
    * Uses isMatch with false and stops at the first matching new info for each old entry; a null
    * list on either side does nothing.
    */
   private void syncCredentialsWith(ConnectionInfos newConnectionInfos, ConnectionInfos oldConnectionInfos) {
      if (oldConnectionInfos != null && newConnectionInfos != null) {
         for(int j = 0; j < oldConnectionInfos.size(); ++j) {
            IConnectionInfo connInfo = oldConnectionInfos.getConnectionInfo(j);
            if (connInfo.getKind().value() != 4) {
               for(int i = 0; i < newConnectionInfos.size(); ++i) {
                  IConnectionInfo tempConnInfo = newConnectionInfos.getConnectionInfo(i);
                  if (tempConnInfo.isMatch(connInfo, false)) {
                     tempConnInfo.setUserName(connInfo.getUserName());
                     tempConnInfo.setPassword(connInfo.getPassword());
                     break;
                  }
               }
            }
         }
      }

   }

   /**
    * Both names are null, so every table and, for an on-demand report, every server-side and
    * cached info receives the credentials.
    */
   public void logon(String userName, String password) throws ReportSDKException {
      this.logonEx((String)null, (String)null, userName, password);
   }

   /**
    * Sets the credentials on connInfo.clone(true) rather than on connInfo, then passes that single
    * info to setConnectionInfos.
    */
   public void logon(IConnectionInfo connInfo, String userName, String password) throws ReportSDKException {
      if (connInfo == null) {
         throw new IllegalArgumentException();
      } else {
         IConnectionInfo newConnInfo = (IConnectionInfo)connInfo.clone(true);
         newConnInfo.setUserName(userName);
         newConnInfo.setPassword(password);
         ConnectionInfos connInfos = new ConnectionInfos();
         connInfos.add(newConnInfo);
         this.setConnectionInfos(connInfos);
      }
   }

   /**
    * Needs refresh rights. Each table whose info matches both given names, where a null or empty
    * name matches anything, gets a clone carrying the new credentials through
    * setTableConnectionInfo, which submits only when the content differs.
    */
   public void logonEx(String serverName, String databaseName, String userName, String password) throws ReportSDKException {
      this.checkRefreshRights();
      Tables tables = this.database.getTables();
      int n = tables.size();

      for(int i = 0; i < n; ++i) {
         ITable t = tables.getTable(i);
         IConnectionInfo tempConnInfo = t.getConnectionInfo();
         IConnectionInfo ci = (IConnectionInfo)tempConnInfo.clone(true);
         if ((this.isEmpty(serverName) || this.matchesServerName(serverName, tempConnInfo)) && (this.isEmpty(databaseName) || this.matchesDatabaseName(databaseName, tempConnInfo))) {
            ci.setUserName(userName);
            ci.setPassword(password);
            this.setTableConnectionInfo(t, ci);
         }
      }

      // For an on-demand report, the server's infos and all cached infos are updated too, but
      // there a match on either name is enough. Worked example: server S1 and database D2 leave a
      // table on S1 with D9 unchanged, yet an on-demand info on S1 with D9 gets the credentials.
      boolean isOnDemand = (this.getReportOptions() & 2) != 0;
      if (isOnDemand) {
         PropertyBag p = new PropertyBag();
         p.putBooleanValue("SubreportOnly", true);
         p.putBooleanValue("All", false);
         p.putBooleanValue("IncludeOndemandSubreport", true);
         p.put("ReportName", "");
         ResultInfo result = this.sendRequest(212, 0, p);
         PropertyBag po = (PropertyBag)result.getResultObj();
         ConnectionInfos connInfos = (ConnectionInfos)po.get("ConnInfos");
         if (connInfos != null) {
            for(int i = 0; i < connInfos.size(); ++i) {
               IConnectionInfo tempConnInfo = connInfos.getConnectionInfo(i);
               IConnectionInfo clonedInfo = (IConnectionInfo)tempConnInfo.clone(true);
               if (!this.isEmpty(serverName) && this.matchesServerName(serverName, tempConnInfo) || !this.isEmpty(databaseName) && this.matchesDatabaseName(databaseName, tempConnInfo) || this.isEmpty(serverName) && this.isEmpty(databaseName)) {
                  clonedInfo.setUserName(userName);
                  clonedInfo.setPassword(password);
               }

               // A SqlLogonInfoAction is submitted for every returned info, pairing the original
               // with its clone whether or not the credentials were changed.
               SqlLogonInfoAction action = new SqlLogonInfoAction();
               action.setController(this);
               action.setConnectionInfos(tempConnInfo, clonedInfo);
               this.submitAction(action, false);
            }
         }

         // Cached entries are changed directly, without any action, so later getConnectionInfos
         // calls on the local path see the new credentials.
         if (this.cachedConnectionInfos != null) {
            int cachedN = this.cachedConnectionInfos.size();

            for(int i = 0; i < cachedN; ++i) {
               IConnectionInfo tempConnInfo = this.cachedConnectionInfos.getConnectionInfo(i);
               if (!this.isEmpty(serverName) && this.matchesServerName(serverName, tempConnInfo) || !this.isEmpty(databaseName) && this.matchesDatabaseName(databaseName, tempConnInfo) || this.isEmpty(serverName) && this.isEmpty(databaseName)) {
                  tempConnInfo.setUserName(userName);
                  tempConnInfo.setPassword(password);
               }
            }
         }

         if (this.cachedMetaDataConnectionInfos != null) {
            int cachedN = this.cachedMetaDataConnectionInfos.size();

            for(int i = 0; i < cachedN; ++i) {
               IConnectionInfo tempConnInfo = this.cachedMetaDataConnectionInfos.getConnectionInfo(i);
               if (!this.isEmpty(serverName) && this.matchesServerName(serverName, tempConnInfo) || !this.isEmpty(databaseName) && this.matchesDatabaseName(databaseName, tempConnInfo) || this.isEmpty(serverName) && this.isEmpty(databaseName)) {
                  tempConnInfo.setUserName(userName);
                  tempConnInfo.setPassword(password);
               }
            }
         }

         if (this.cachedOlapConnectionInfos != null) {
            int cachedN = this.cachedOlapConnectionInfos.size();

            for(int i = 0; i < cachedN; ++i) {
               IConnectionInfo tempConnInfo = this.cachedOlapConnectionInfos.getConnectionInfo(i);
               if (!this.isEmpty(serverName) && this.matchesServerName(serverName, tempConnInfo) || !this.isEmpty(databaseName) && this.matchesDatabaseName(databaseName, tempConnInfo) || this.isEmpty(serverName) && this.isEmpty(databaseName)) {
                  tempConnInfo.setUserName(userName);
                  tempConnInfo.setPassword(password);
               }
            }
         }
      }

   }

   private boolean isEmpty(String s) {
      if (s == null) {
         return true;
      } else {
         return s.length() == 0;
      }
   }

   /**
    * Compares case-insensitively against the name that getServerNameOf picks for the info's kind;
    * a null info never matches.
    */
   private boolean matchesServerName(String serverName, IConnectionInfo connInfo) {
      if (connInfo == null) {
         return false;
      } else {
         return CloneUtil.equalStringsIgnoreCase(serverName, this.getServerNameOf(connInfo));
      }
   }

   /**
    * Uses QE_DatabaseName when present and falls back to Database Name; an info with neither never
    * matches.
    */
   private boolean matchesDatabaseName(String databaseName, IConnectionInfo connInfo) {
      if (connInfo == null) {
         return false;
      } else {
         PropertyBag props = connInfo.getAttributes();
         String tmpDbName = props.getStringValue("QE_DatabaseName");
         if (tmpDbName == null) {
            tmpDbName = props.getStringValue("Database Name");
         }

         if (tmpDbName == null) {
            return false;
         } else {
            return CloneUtil.equalStringsIgnoreCase(databaseName, tmpDbName);
         }
      }
   }

   /**
    * Proposes at most one link per pair of tables, with the earlier table as source, and skips
    * pairs from the same business view. The link joins the first field of the earlier table that
    * has a field of equal type and case-insensitively equal name in the later table. Worked
    * example: Orders(id, custId) and Customers(custId, name), where both custId fields share a
    * type, give Orders.custId to Customers.custId.
    */
   private TableLinks buildCandidateTableLinks() {
      TableLinks newLinks = new TableLinks();
      int n = this.database.getTables().size();

      for(int i = 0; i < n; ++i) {
         ITable t0 = this.database.getTables().getTable(i);
         IConnectionInfo connInfo0 = t0.getConnectionInfo();

         for(int j = i + 1; j < n; ++j) {
            ITable t1 = this.database.getTables().getTable(j);
            IConnectionInfo connInfo1 = t1.getConnectionInfo();
            if (!isSameBusinessView(connInfo0, connInfo1)) {
               ITableLink newLink = null;
               Fields fields0 = t0.getDataFields();
               Fields fields1 = t1.getDataFields();

               // the first pair of fields with equal name and type becomes the link
               search:
               for(int f0Idx = 0; f0Idx < fields0.size(); ++f0Idx) {
                  IField f0 = fields0.getField(f0Idx);

                  for(int f1Idx = 0; f1Idx < fields1.size(); ++f1Idx) {
                     IField f1 = fields1.getField(f1Idx);
                     if (f0.getType().value() == f1.getType().value() && f0.getName().equalsIgnoreCase(f1.getName())) {
                        newLink = new TableLink();
                        newLink.getSourceFieldNames().add(f0.getName());
                        newLink.getTargetFieldNames().add(f1.getName());
                        newLink.setSourceTableAlias(t0.getAlias());
                        newLink.setTargetTableAlias(t1.getAlias());
                        break search;
                     }
                  }
               }

               if (newLink != null) {
                  newLinks.add(newLink);
               }
            }
         }
      }

      return newLinks;
   }

   /**
    * Finds the table by the field's alias and the stored field by long name, then submits a
    * ModifyAliasAction, not marked undoable, carrying both indexes and the old and new headings. A
    * null field or heading raises NullPointerException after the edit-rights check.
    */
   public void modifyFieldHeading(IDBField newField, String heading) throws ReportSDKException {
      this.checkEditRights();
      if (newField != null && heading != null) {
         IDBField fld = newField;
         ITable table = this.getTableByAlias(newField.getTableAlias());
         int idx = table.getDataFields().find(fld.getLongName(this.getLocale()), FieldDisplayNameType.longName, this.getLocale());
         if (idx < 0) {
            ReportSDKException.throwReportSDKException(-2147213310, SDKResourceManager.getString("Error_FieldNotFound", this.getLocale()));
         }

         IDBField oldField = (IDBField)table.getDataFields().getField(idx);
         String oldHeading = oldField.getHeadingText();
         ModifyAliasAction action = new ModifyAliasAction();
         action.setController(this);
         action.initFieldAlias(table, this.database.getTables().findIndexOf(table), oldField, table.getDataFields().findIndexOf(oldField), heading, oldHeading);
         this.submitAction(action, false);
      } else {
         throw new NullPointerException();
      }
   }

   /**
    * Sets the heading on the given field object only; index is not used, and table only takes part
    * in the null check.
    */
   void setFieldHeadingInternal(ITable table, IDBField field, int index, String heading) {
      if (this.database != null && table != null && field != null) {
         field.setHeadingText(heading);
      }

   }

   /**
    * An empty alias, an alias already used by a table, or one containing any character from the
    * invalid set is rejected. Worked example: Sales 2 fails on the space and Sales-2 on the
    * hyphen, while Sales_2 passes. A null alias fails with NullPointerException at the length
    * check.
    */
   public void modifyTableAlias(ITable table, String alias) throws ReportSDKException {
      this.checkEditRights();
      if (alias.length() == 0 || this.database.getTables().findByAlias(alias) >= 0) {
         ReportSDKException.throwReportSDKException(-2147213311, SDKResourceManager.getString("Error_InvalidTableAlias", this.getLocale()));
      }

      for(int i = 0; i < alias.length(); ++i) {
         if (".:{}()@&$#^!*~|%\", \t\r\n-+></\\`".indexOf(alias.charAt(i)) != -1) {
            ReportSDKException.throwReportSDKException(-2147213311, SDKResourceManager.getString("Error_InvalidTableAlias", this.getLocale()));
         }
      }

      String oldAlias = table.getAlias();
      ModifyAliasAction action = new ModifyAliasAction();
      action.setController(this);
      // A table that findIndexOf does not locate in the model is rejected, with its current alias
      // in the message.
      int tableIndex = this.database.getTables().findIndexOf(table);
      if (tableIndex < 0) {
         Object[] fillParms = new Object[]{oldAlias};
         ReportSDKException.throwReportSDKException(-2147213290, SDKResourceManager.getStringWithParams("Error_TableNotExistWithName", this.getLocale(), fillParms));
      }

      action.initTableAlias(table, tableIndex, alias, oldAlias);
      this.submitAction(action, true);
   }

   /**
    * Writes the new alias everywhere it is stored: on the table, on each field's table alias, and
    * on each link and join end whose alias equals the old one case-insensitively. These must stay
    * in step because links, joins and lookups all find tables by alias.
    */
   void renameTableAlias(int tableIndex, String newAlias) {
      if (newAlias != null && this.database != null) {
         ITable t = this.database.getTables().getTable(tableIndex);
         String oldAlias = t.getAlias();
         t.setAlias(newAlias);
         Fields fields = t.getDataFields();
         int n = fields.size();

         for(int i = 0; i < n; ++i) {
            IDBField fld = (IDBField)fields.getField(i);
            if (fld != null) {
               fld.setTableAlias(newAlias);
            }
         }

         TableLinks tableLinks = this.database.getTableLinks();
         int tableLinkN = tableLinks.size();

         for(int i = 0; i < tableLinkN; ++i) {
            ITableLink tl = tableLinks.getTableLink(i);
            if (tl.getSourceTableAlias().equalsIgnoreCase(oldAlias)) {
               tl.setSourceTableAlias(newAlias);
            } else if (tl.getTargetTableAlias().equalsIgnoreCase(oldAlias)) {
               tl.setTargetTableAlias(newAlias);
            }
         }

         TableJoins tableJoins = this.database.getTableJoins();
         int tableJoinN = tableJoins.size();

         for(int i = 0; i < tableJoinN; ++i) {
            ITableJoin tj = tableJoins.getTableJoin(i);
            if (tj.getSourceTableAlias().equalsIgnoreCase(oldAlias)) {
               tj.setSourceTableAlias(newAlias);
            } else if (tj.getTargetTableAlias().equalsIgnoreCase(oldAlias)) {
               tj.setTargetTableAlias(newAlias);
            }
         }
      }

   }

   /**
    * Submits a SetSQLLogonInfoAction, not marked undoable, only when the table has no info or its
    * info differs in content from ci.
    */
   private void setTableConnectionInfo(ITable table, IConnectionInfo ci) throws ReportSDKException {
      IClone connInfo = table.getConnectionInfo();
      if (connInfo == null || !connInfo.hasContent(ci)) {
         SetSQLLogonInfoAction action = new SetSQLLogonInfoAction();
         action.setController(this);
         action.initialize(table, ci);
         this.submitAction(action, false);
      }

   }

   /**
    * Looks the table up by alias, so an unknown alias fails before any action is built.
    */
   public void modifyTableConnectionInfo(String tableAlias, IConnectionInfo ci) throws ReportSDKException {
      this.checkRefreshRights();
      ITable t = this.getTableByAlias(tableAlias);
      this.setTableConnectionInfo(t, ci);
   }

   /**
    * The old link must be found, with findAlsoSwitched true, and have the same content as the
    * stored one. The new link must keep the same source and target aliases in the same order,
    * compared case-insensitively. It is then validated in full before the replacement.
    */
   public void modifyTableLink(ITableLink oldTl, ITableLink newTl) throws ReportSDKException {
      this.checkEditRights();
      if (this.hasBusinessViewTables()) {
         ReportSDKException.throwReportSDKException(-2147213293, SDKResourceManager.getString("Error_ChangeTableLinksFromMDReport", this.getLocale()));
      }

      String srcTable = oldTl.getSourceTableAlias();
      String dstTable = oldTl.getTargetTableAlias();
      ITableLink oldTl2 = this.findTableLinkByAliases(srcTable, dstTable, true);
      if (oldTl2 == null) {
         ReportSDKException.throwReportSDKException(-2147213292, SDKResourceManager.getString("Error_TableLinkNotFound", this.getLocale()));
      }

      if (!oldTl.hasContent(oldTl2)) {
         ReportSDKException.throwReportSDKException(-2147213293, SDKResourceManager.getString("Error_InvalidTableLink_OldLink", this.getLocale()));
      }

      String srcTable2 = newTl.getSourceTableAlias();
      String dstTable2 = newTl.getTargetTableAlias();
      if (!srcTable.equalsIgnoreCase(srcTable2) || !dstTable.equalsIgnoreCase(dstTable2)) {
         ReportSDKException.throwReportSDKException(-2147213293, SDKResourceManager.getString("Error_InvalidTableLink_Mismatch", this.getLocale()));
      }

      this.validateTableLink(newTl);
      this.replaceTableLink(oldTl, newTl);
   }

   /**
    * Copies newTableLink's content into the object already in the list, so anything holding that
    * object sees the change; an index outside the list raises IllegalArgumentException.
    */
   void replaceTableLinkAt(int index, ITableLink newTableLink) {
      TableLinks tableLinks = this.database.getTableLinks();
      if (index >= 0 && index < tableLinks.size()) {
         ITableLink tl = (ITableLink)tableLinks.get(index);
         newTableLink.copyTo(tl, true);
      } else {
         throw new IllegalArgumentException();
      }
   }

   /**
    * Same rules as modifyTableLink, applied to joins.
    */
   public void modifyTableJoin(ITableJoin oldTj, ITableJoin newTj) throws ReportSDKException {
      this.checkEditRights();
      if (this.hasBusinessViewTables()) {
         ReportSDKException.throwReportSDKException(-2147213293, SDKResourceManager.getString("Error_ChangeTableLinksFromMDReport", this.getLocale()));
      }

      String srcTable = oldTj.getSourceTableAlias();
      String dstTable = oldTj.getTargetTableAlias();
      ITableJoin oldTj2 = this.findTableJoinByAliases(srcTable, dstTable, true);
      if (oldTj2 == null) {
         ReportSDKException.throwReportSDKException(-2147213292, SDKResourceManager.getString("Error_TableLinkNotFound", this.getLocale()));
      }

      if (!oldTj.hasContent(oldTj2)) {
         ReportSDKException.throwReportSDKException(-2147213293, SDKResourceManager.getString("Error_InvalidTableLink_OldLink", this.getLocale()));
      }

      String srcTable2 = newTj.getSourceTableAlias();
      String dstTable2 = newTj.getTargetTableAlias();
      if (!srcTable.equalsIgnoreCase(srcTable2) || !dstTable.equalsIgnoreCase(dstTable2)) {
         ReportSDKException.throwReportSDKException(-2147213293, SDKResourceManager.getString("Error_InvalidTableLink_Mismatch", this.getLocale()));
      }

      this.validateTableJoin(newTj);
      this.replaceTableJoin(oldTj, newTj);
   }

   /**
    * Copies into the stored join and then rebinds its field links to the current tables' fields.
    */
   void replaceTableJoinAt(int index, ITableJoin newTableJoin) {
      TableJoins tableJoins = this.database.getTableJoins();
      if (index >= 0 && index < tableJoins.size()) {
         ITableJoin tj = (ITableJoin)tableJoins.get(index);
         newTableJoin.copyTo(tj, true);
         this.resolveJoinFields(tj);
      } else {
         throw new IllegalArgumentException();
      }
   }

   /**
    * Every edit goes through here. The action receives the remote agent and the undoable flag,
    * which is passed to setCreated as given, and then runs against the undo manager.
    */
   void submitAction(UndoUnitBase action, boolean undoable) throws ReportSDKException {
      IRemoteAgent remoteAgent = this.getRemoteAgent();
      action.setRemoteAgent(remoteAgent);
      action.setCreated(undoable);
      action.execute(this.getUndoManager());
   }

   /**
    * Removes every link and join touching the table, then the table itself. All of this happens
    * inside one undo unit and, when the agent's batch level is 0, one agent batch. Lists are
    * scanned from the end because each removal shifts later entries down.
    */
   public void removeTable(String alias) throws ReportSDKException {
      this.checkEditRights();
      int tableIndex = this.getTableIndex(alias);
      if (isBusinessViewTable((ITable)this.database.getTables().get(tableIndex))) {
         ReportSDKException.throwReportSDKException(-2147213288, SDKResourceManager.getString("Error_RemoveBusinessElement", this.getLocale()));
      }

      IRemoteAgent agent = this.getRemoteAgent();
      int result = agent.getBatchLevel();
      IUndoManager undoManager = this.getUndoManager();
      // Passed to endUndoUnit. It turns false only when a ReportSDKException escapes; any other
      // exception still ends the unit with true.
      boolean bEvenOdd = true;
      if (result == 0) {
         agent.beginBatch();
      }

      if (undoManager != null) {
         undoManager.beginUndoUnit((String)null);
      }

      try {
         TableLinks topLinks = this.database.getTableLinks();

         for(int i = topLinks.size() - 1; i >= 0; --i) {
            ITableLink tl = topLinks.getTableLink(i);
            if (alias.equalsIgnoreCase(tl.getSourceTableAlias()) || alias.equalsIgnoreCase(tl.getTargetTableAlias())) {
               this.removeTableLink(tl);
            }
         }

         TableJoins tjs = this.database.getTableJoins();

         for(int i = tjs.size() - 1; i >= 0; --i) {
            ITableJoin tj = tjs.getTableJoin(i);
            if (alias.equalsIgnoreCase(tj.getSourceTableAlias()) || alias.equalsIgnoreCase(tj.getTargetTableAlias())) {
               this.removeTableJoin(tj);
            }
         }

         RemoveTableAction action = new RemoveTableAction();
         action.setController(this);
         action.loadItem(tableIndex);
         this.submitAction(action, true);
      } catch (ReportSDKException e) {
         bEvenOdd = false;
         throw e;
      } finally {
         if (undoManager != null) {
            undoManager.endUndoUnit(bEvenOdd);
         }

         // Only the call that opened the batch closes it, so a removal made inside a caller's
         // batch leaves that batch open.
         if (result == 0) {
            agent.endBatch();
         }

      }

   }

   void removeTableAt(int index) {
      this.database.getTables().remove(index);
   }

   /**
    * The link is first looked up by aliases, with findAlsoSwitched true, to confirm it exists. Its
    * index, however, comes from findIndexOf on the argument itself, and an argument not located
    * that way raises IllegalArgumentException.
    */
   public void removeTableLink(ITableLink topLink) throws ReportSDKException {
      this.checkEditRights();
      if (this.hasBusinessViewTables()) {
         ReportSDKException.throwReportSDKException(-2147213293, SDKResourceManager.getString("Error_RemoveTableLinksFromMDReport", this.getLocale()));
      }

      ITableLink tl = this.findTableLinkByAliases(topLink.getSourceTableAlias(), topLink.getTargetTableAlias(), true);
      if (tl == null) {
         ReportSDKException.throwReportSDKException(-2147213292, SDKResourceManager.getString("Error_TableLinkNotFound", this.getLocale()));
      }

      RemoveTableLinkAction action = new RemoveTableLinkAction();
      action.setController(this);
      int tableLinkIndex = this.database.getTableLinks().findIndexOf(topLink);
      if (tableLinkIndex < 0) {
         throw new IllegalArgumentException();
      } else {
         action.loadItem(tableLinkIndex);
         this.submitAction(action, false);
      }
   }

   void removeTableLinkAt(int index) {
      this.database.getTableLinks().remove(index);
   }

   /**
    * Same checks and index lookup as removeTableLink, for joins.
    */
   public void removeTableJoin(ITableJoin tj) throws ReportSDKException {
      this.checkEditRights();
      if (this.hasBusinessViewTables()) {
         ReportSDKException.throwReportSDKException(-2147213293, SDKResourceManager.getString("Error_RemoveTableLinksFromMDReport", this.getLocale()));
      }

      ITableJoin existingTj = this.findTableJoinByAliases(tj.getSourceTableAlias(), tj.getTargetTableAlias(), true);
      if (existingTj == null) {
         ReportSDKException.throwReportSDKException(-2147213292, SDKResourceManager.getString("Error_TableLinkNotFound", this.getLocale()));
      }

      RemoveTableJoinAction action = new RemoveTableJoinAction();
      action.setController(this);
      int tableIndex = this.database.getTableJoins().findIndexOf(tj);
      if (tableIndex < 0) {
         throw new IllegalArgumentException();
      } else {
         action.loadItem(tableIndex);
         this.submitAction(action, false);
      }
   }

   void removeTableJoinAt(int index) {
      this.database.getTableJoins().remove(index);
   }

   /**
    * Makes the next getConnectionInfos call that needs server infos ask the agent again.
    */
   void clearCachedConnectionInfos() {
      this.cachedConnectionInfos = null;
      this.cachedMetaDataConnectionInfos = null;
      this.cachedOlapConnectionInfos = null;
   }

   /**
    * For each given info, every table whose info matches under isMatch with false and differs in
    * content gets a clone of its own info carrying the new user name, password and SSO flag. The
    * cached lists are then checked with isMatch with true. If nothing matched, or the report is on
    * demand or uses business view or OLAP tables, the info is also sent alone through a
    * SqlLogonInfoAction with no old info. A null list does nothing beyond the rights check.
    */
   public void setConnectionInfos(ConnectionInfos connInfos) throws ReportSDKException {
      this.checkRefreshRights();
      if (connInfos == null) {
         return;
      }

      int n = connInfos.size();

      for(int j = 0; j < n; ++j) {
         IConnectionInfo newConnInfo = connInfos.getConnectionInfo(j);
         boolean bFound = false;
         String userName = newConnInfo.getUserName();
         String passwd = newConnInfo.getPassword();
         boolean isSSO = false;
         PropertyBag propbag = newConnInfo.getAttributes();
         if (propbag.containsKey("SSO Enabled")) {
            isSSO = propbag.getBooleanValue("SSO Enabled");
         }

         IDatabase db = this.database;
         if (db != null) {
            Tables tables = db.getTables();
            if (tables != null) {
               for(int i = 0; i < tables.size(); ++i) {
                  ITable t = tables.getTable(i);
                  IConnectionInfo oldConnInfo = t.getConnectionInfo();
                  if (newConnInfo.isMatch(oldConnInfo, false)) {
                     if (!newConnInfo.hasContent(oldConnInfo)) {
                        IConnectionInfo ci = (IConnectionInfo)oldConnInfo.clone(true);
                        ci.setUserName(userName);
                        ci.setPassword(passwd);
                        ci.getAttributes().putBooleanValue("SSO Enabled", isSSO);
                        SetSQLLogonInfoAction action = new SetSQLLogonInfoAction();
                        action.setController(this);
                        action.initialize(t, ci);
                        // bFound is passed as the undoable flag, so an action for the first
                        // matching table gets false and actions for later matches get true.
                        this.submitAction(action, bFound);
                     }

                     bFound = true;
                  }
               }
            }
         }

         bFound = this.applyToConnectionInfos(bFound, this.cachedConnectionInfos, newConnInfo);
         bFound = this.applyToConnectionInfos(bFound, this.cachedMetaDataConnectionInfos, newConnInfo);
         bFound = this.applyToConnectionInfos(bFound, this.cachedOlapConnectionInfos, newConnInfo);
         int reportOptions = this.getReportOptions();
         boolean isOnDemand = (reportOptions & 2) != 0;
         if (!bFound || isOnDemand || this.hasBusinessViewTables() || this.hasOlapTables()) {
            SqlLogonInfoAction action = new SqlLogonInfoAction();
            action.setController(this);
            action.setConnectionInfos((IConnectionInfo)null, newConnInfo);
            this.submitAction(action, false);
         }
      }

   }

   /**
    * Returns true when bFound was already true or any entry matches newConnInfo under isMatch with
    * true. Each matching entry whose content differs gets a SqlLogonInfoAction pairing old and
    * new, with bFound as its undoable flag.
    */
   private boolean applyToConnectionInfos(boolean bFound, ConnectionInfos connInfos, IConnectionInfo newConnInfo) throws ReportSDKException {
      if (connInfos != null && newConnInfo != null) {
         for(int i = 0; i < connInfos.size(); ++i) {
            IConnectionInfo oldConnInfo = connInfos.getConnectionInfo(i);
            if (newConnInfo.isMatch(oldConnInfo, true)) {
               if (!newConnInfo.hasContent(oldConnInfo)) {
                  SqlLogonInfoAction action = new SqlLogonInfoAction();
                  action.setController(this);
                  action.setConnectionInfos(oldConnInfo, newConnInfo);
                  this.submitAction(action, bFound);
               }

               bFound = true;
            }
         }
      }

      return bFound;
   }

   void setDatabase(IDatabase newDb) {
      this.database = newDb;
   }

   /**
    * The result set is passed twice: once as the source that may be converted, and once as the
    * original object reported in the change events.
    */
   public void setDataSource(ResultSet resultSet, String oldTableName, String newTableName) throws ReportSDKException {
      this.setDataSourceInternal(resultSet, oldTableName, newTableName, resultSet);
   }

   /**
    * Wraps the collection in a POJOResultSet built by POJOResultSetHelper, applying the options
    * when given, and passes it to setDataSourceInternal as both the source and the original
    * object.
    */
   private void setPojoDataSourceInternal(Collection pojoCollection, Class pojoClass, POJODataSourceOptions pojoOptions, String oldTableName, String newTableName) throws ReportSDKException {
      POJOResultSetHelper helper = new POJOResultSetHelper(pojoClass, this.getLocale());
      if (pojoOptions != null) {
         helper.setOptions(pojoOptions);
      }

      POJOResultSet rs = helper.createResultSet(pojoCollection);
      this.setDataSourceInternal(rs, oldTableName, newTableName, rs);
   }

   public void setDataSource(Collection pojoCollection, Class pojoClass, String oldTableName, String newTableName) throws ReportSDKException {
      this.setPojoDataSourceInternal(pojoCollection, pojoClass, (POJODataSourceOptions)null, oldTableName, newTableName);
   }

   public void setDataSource(IDataSet dataSet, String oldTableName, String newTableName) throws ReportSDKException {
      this.setDataSourceInternal(dataSet, oldTableName, newTableName, dataSet);
   }

   public void setDataSource(IXMLDataSet xmlDataSet, String oldTableName, String newTableName) throws ReportSDKException {
      this.setDataSourceInternal(xmlDataSet, oldTableName, newTableName, xmlDataSet);
   }

   public void setDataSource(Object newDataSource) throws ReportSDKException {
      this.setDataSourceInternal(newDataSource, (String)null, (String)null, newDataSource);
   }

   /**
    * Sends the new source, with the old and new table aliases, to the agent. Empty names are
    * treated as null, the report must already have a table, a given old name must be an existing
    * alias, and a missing new name defaults to that table's name. Listeners get
    * DATA_SOURCE_CHANGING before the request and DATA_SOURCE_CHANGED after it, both carrying the
    * original object.
    */
   private void setDataSourceInternal(Object dataSourceObj, String oldTableName, String newTableName, Object origObj) throws ReportSDKException {
      this.checkRefreshRights();
      if (dataSourceObj == null) {
         throw new IllegalArgumentException();
      }

      if (oldTableName != null && oldTableName.length() == 0) {
         oldTableName = null;
      }

      if (newTableName != null && newTableName.length() == 0) {
         newTableName = null;
      }

      if (this.database.getTables().size() == 0) {
         ReportSDKServerException.throwReportSDKServerException(-2147467259, SDKResourceManager.getString("Error_NoTable_For_SetDataSrc", this.getLocale()));
      }

      ITable matchingTable = null;
      if (oldTableName != null) {
         ITable t = this.database.getTables().findTableByAlias(oldTableName);
         if (t == null) {
            Object[] params = new Object[]{oldTableName};
            ReportSDKException.throwReportSDKException(-2147213290, SDKResourceManager.getStringWithParams("Error_TableNotExistWithName", this.getLocale(), params));
         }

         if (newTableName == null) {
            newTableName = t.getName();
         }
      }

      this.fireEvent(MappingEventType.DATA_SOURCE_CHANGING, new MappingEvent(this, MappingKind.SUMMARY, -1, origObj, oldTableName, newTableName));
      boolean isInProcess = this.getRemoteAgent().getCommunicationChannel().getAdapter().isInSameProcess();
      // a JDBC result set can only be handed over directly when the server runs in this process
      if (dataSourceObj instanceof ResultSet && !isInProcess) {
         // The table is named newTableName here, so when a new name is given the IDataSet branch
         // below finds a table with that name; with no name it is called Reports.
         dataSourceObj = this.createDataSetFromResultSet((ResultSet)dataSourceObj, newTableName);
      }

      PropertyBag p;
      if (dataSourceObj instanceof ResultSet && isInProcess) {
         if (oldTableName == null) {
            oldTableName = "";
         }

         if (newTableName == null) {
            newTableName = "";
         }

         p = new PropertyBag();
         p.put("OldTableAlias", oldTableName);
         p.put("NewTableAlias", newTableName);
         p.put("DataSourceObj", dataSourceObj);
         this.sendRequest(272, 0, p);
      } else if (dataSourceObj instanceof IDataSet) {
         // A data set cannot replace a business view source, and when a new name is given the data
         // set must hold a table with that name, matched case-insensitively.
         if (this.hasBusinessViewTables()) {
            ReportSDKServerException.throwReportSDKServerException(-2147213272, SDKResourceManager.getString("Error_ChangeBV2DS", this.getLocale()));
         }

         IDataSet dataSet = (IDataSet)dataSourceObj;
         if (newTableName != null) {
            Tables tables = dataSet.getTables();
            int n = tables.size();

            for(int i = 0; i < n; ++i) {
               ITable oldTable = tables.getTable(i);
               String name = oldTable.getName();
               if (name != null && name.equalsIgnoreCase(newTableName)) {
                  matchingTable = oldTable;
                  break;
               }
            }

            if (matchingTable == null) {
               Object[] params = new Object[]{newTableName};
               ReportSDKException.throwReportSDKException(-2147213290, SDKResourceManager.getStringWithParams("Error_TableNotExist_In_DataSrc", this.getLocale(), params));
            }
         }

         // Null names are sent as empty strings in every branch, so the changed event carries
         // empty strings where the changing event may have carried null.
         if (oldTableName == null) {
            oldTableName = "";
         }

         if (newTableName == null) {
            newTableName = "";
         }

         p = new PropertyBag();
         p.put("OldTableAlias", oldTableName);
         p.put("NewTableAlias", newTableName);
         p.put("DataSourceObj", dataSet);
         this.sendRequest(272, 0, p);
      } else if (dataSourceObj instanceof IXMLDataSet) {
         p = new PropertyBag();
         if (oldTableName == null) {
            oldTableName = "";
         }

         if (newTableName == null) {
            newTableName = "";
         }

         p.put("OldTableAlias", oldTableName);
         p.put("NewTableAlias", newTableName);
         p.put("DataSourceObj", dataSourceObj);
         this.sendRequest(272, 0, p);
      } else {
         // Any other object must resolve to a business view CUID through the enterprise plugin,
         // and the CUID is sent in place of the object.
         String newCuid = this.getBusinessViewCuid(dataSourceObj);
         if (newCuid != null) {
            p = new PropertyBag();
            p.put("BusinessViewCuid", newCuid);
            if (oldTableName == null) {
               oldTableName = "";
            }

            if (newTableName == null) {
               newTableName = "";
            }

            p.put("OldTableAlias", oldTableName);
            p.put("NewTableAlias", newTableName);
            this.sendRequest(272, 0, p);
         } else {
            ReportSDKException.throwReportSDKException(-2147213272, SDKResourceManager.getString("Error_AddDataSourceReturnsNullDatabase", this.getLocale()));
         }
      }

      this.fireEvent(MappingEventType.DATA_SOURCE_CHANGED, new MappingEvent(this, MappingKind.SUMMARY, -1, origObj, oldTableName, newTableName));
   }

   void setReportDocument(IReportDocument reportDocument) {
      this.reportDocument = reportDocument;
   }

   IReportDocument getReportDocument() {
      return this.reportDocument;
   }

   /**
    * Neither the current table, found by the given table's alias, nor the new table may be a
    * business view element. The change goes through an undoable TableAliasAction that captures
    * both tables.
    */
   public void setTableLocation(ITable oldTable, ITable newTable) throws ReportSDKException {
      this.checkRefreshRights();
      ITable t = this.getTableByAlias(oldTable.getAlias());
      if (isBusinessViewTable(t)) {
         ReportSDKException.throwReportSDKException(-2147213288, SDKResourceManager.getString("Error_SetTableLocation_BusinessElement", this.getLocale()));
      }

      if (isBusinessViewTable(newTable)) {
         ReportSDKException.throwReportSDKException(-2147213288, SDKResourceManager.getString("Error_SetTableLocation_ToBusinessElement", this.getLocale()));
      }

      TableAliasAction action = new TableAliasAction();
      action.setController(this);
      action.captureTables(t, newTable);
      this.submitAction(action, true);
   }

   /**
    * Builds a fresh SQL connection info that carries only the old Database DLL, the server and
    * database names and the given credentials. Empty names fall back to the old info, read from
    * QE_ServerDescription and QE_DatabaseName for a CRQE connection and from Server Name and
    * Database Name otherwise. Other old attributes are not carried over.
    */
   public void setTableLocationByServerDatabaseName(String tableAlias, String serverName, String databaseName, String userName, String password) throws ReportSDKException {
      this.checkRefreshRights();
      ITable t = this.getTableByAlias(tableAlias);
      if (isBusinessViewTable(t)) {
         ReportSDKException.throwReportSDKException(-2147213288, SDKResourceManager.getString("Error_SetTableLocation_BusinessElement", this.getLocale()));
      }

      IConnectionInfo connInfo = new ConnectionInfo();
      connInfo.setKind(ConnectionInfoKind.SQL);
      PropertyBag p = connInfo.getAttributes();
      PropertyBag oldConnInfoPb = t.getConnectionInfo().getAttributes();
      p.putStringValue("Database DLL", oldConnInfoPb.getStringValue("Database DLL"));
      if (serverName == null || serverName.length() == 0) {
         if (t.getConnectionInfo().getKind() == ConnectionInfoKind.CRQE) {
            serverName = oldConnInfoPb.getStringValue("QE_ServerDescription");
         } else {
            serverName = oldConnInfoPb.getStringValue("Server Name");
         }
      }

      if (databaseName == null || databaseName.length() == 0) {
         if (t.getConnectionInfo().getKind() == ConnectionInfoKind.CRQE) {
            databaseName = oldConnInfoPb.getStringValue("QE_DatabaseName");
         } else {
            databaseName = oldConnInfoPb.getStringValue("Database Name");
         }
      }

      p.putStringValue("Server Name", serverName);
      p.putStringValue("Database Name", databaseName);
      connInfo.setUserName(userName);
      connInfo.setPassword(password);
      TableConnectionRequest action = new TableConnectionRequest();
      action.setController(this);
      action.changeConnectionInfo(t, connInfo);
      this.submitAction(action, true);
   }

   /**
    * Reads the whole result set, moving its cursor to the end, into a data set with one table and
    * one rowset. Each column becomes a DBField named after the column, headed by its label and
    * typed by toFieldValueType, or currencyField when the driver flags the column as currency.
    */
   private IDataSet createDataSetFromResultSet(ResultSet resultSet, String tableName) throws ReportSDKException {
      String myName = "Reports";
      if (tableName != null && tableName.length() > 0) {
         myName = tableName;
      }

      try {
         Table table = new Table();
         table.setName(myName);
         table.setAlias(myName);
         Fields fields = table.getDataFields();
         ResultSetMetaData rsmd = resultSet.getMetaData();
         int n = rsmd.getColumnCount();
         fields.ensureCapacity(n);

         for(int i = 1; i <= n; ++i) {
            DBField field = new DBField();
            int jdbcTypeCode = rsmd.getColumnType(i);
            FieldValueType fieldValueType = toFieldValueType(jdbcTypeCode);
            field.setHeadingText(rsmd.getColumnLabel(i));
            field.setName(rsmd.getColumnName(i));
            field.setTableAlias(myName);
            int maxLength = rsmd.getColumnDisplaySize(i);
            // String lengths are 4 * (display size + 1), so a display size of 10 gives 44; other
            // types keep the display size.
            if (fieldValueType == FieldValueType.stringField) {
               field.setLength(4 * (maxLength + 1));
            } else {
               field.setLength(maxLength);
            }

            if (rsmd.isCurrency(i)) {
               field.setType(FieldValueType.currencyField);
            } else {
               field.setType(fieldValueType);
            }

            fields.add(field);
         }

         IRowset rowset = new Rowset();
         rowset.setIsRecordKeyConsecutive(true);
         IRowsetMetaData metaData = new RowsetMetaData();
         metaData.setDataFields(fields);
         rowset.setMetaData(metaData);
         RecordBatches recordBatches = rowset.getRecordBatches();
         int batchSize = rowset.getBatchSize();
         RecordBatch batchRead = null;
         ICursor writeCursor = null;
         int recordCount = 0;

         // Each batch records the key of its first record. Worked example: with a batch size of
         // 100, rows 0 to 99 fill the first batch and row 250 lands in the third, whose first key
         // is 200.
         while(resultSet.next()) {
            // start a new batch every batchSize records
            if (recordCount % batchSize == 0) {
               batchRead = new RecordBatch();
               batchRead.setFirstRecordKey(recordCount);
               batchRead.ensureCapacity(batchSize);
               recordBatches.add(batchRead);
               writeCursor = batchRead.createCursor(CursorType.readAndWrite, 0);
            }

            // addNew appends an empty record through the batch's write cursor; that record is then
            // fetched as the batch's last one and filled column by column.
            writeCursor.addNew();
            Record r = batchRead.getRecord(batchRead.getRecordCount() - 1);
            r.ensureCapacity(n);

            for(int c = 1; c <= n; ++c) {
               r.add(getResultSetValue(rsmd.getColumnType(c), resultSet, c));
            }

            ++recordCount;
         }

         rowset.setTotalRecordCount(recordCount);
         IDataSet data = new DataSet();
         Tables tables = new Tables();
         tables.add(table);
         Rowsets rowsets = new Rowsets();
         rowsets.add(rowset);
         data.setTables(tables);
         data.setRowsets(rowsets);
         return data;
      } catch (SQLException e) {
         throw new ReportSDKException(e.getErrorCode(), e.getMessage());
      }
   }

   /**
    * A null or empty name is rejected; addTableChecked runs this right after the rights check.
    */
   private void validateTableName(ITable table) throws ReportSDKException {
      if (table.getName() == null || table.getName().length() == 0) {
         ReportSDKException.throwReportSDKException(-2147213288, SDKResourceManager.getString("Error_TableHasNoName", this.getLocale()));
      }

   }

   /**
    * Resolves an alias to its position, reporting a null or empty alias and an alias not in the
    * model with different errors; getTableByAlias and removeTable rely on it.
    */
   private int getTableIndex(String alias) throws ReportSDKException {
      if (alias == null || alias.length() == 0) {
         ReportSDKException.throwReportSDKException(-2147213311, SDKResourceManager.getString("Error_InvalidTableAlias", this.getLocale()));
      }

      int index = this.database.getTables().findByAlias(alias);
      if (index < 0) {
         Object[] fillParams = new Object[]{alias};
         ReportSDKException.throwReportSDKException(-2147213290, SDKResourceManager.getStringWithParams("Error_TableNotExistWithName", this.getLocale(), fillParams));
      }

      return index;
   }

   private ITable getTableByAlias(String alias) throws ReportSDKException {
      int index = this.getTableIndex(alias);
      return this.database.getTables().getTable(index);
   }

   /**
    * The index must lie in 0..size-1. The agent is asked about the table at that index, and its
    * Connected flag is returned.
    */
   public boolean verifyTableConnectivity(int tableIndex) throws ReportSDKException {
      if (tableIndex < 0 || tableIndex > this.getDatabase().getTables().size() - 1) {
         ReportSDKException.throwReportSDKException(-2147352565, SDKResourceManager.getString("Error_InvalidIndex", this.getLocale()));
      }

      PropertyBag p = new PropertyBag();
      p.putIntValue("TableIndex", tableIndex);
      ResultInfo result = this.sendRequest(280, 0, p);
      PropertyBag po = (PropertyBag)result.getResultObj();
      return po.getBooleanValue("Connected");
   }

   private boolean verifyTableConnectivityByAlias(String tableAlias) throws ReportSDKException {
      int tableIndex = -1;
      tableIndex = this.getDatabase().getTables().findByAlias(tableAlias);
      if (tableIndex < 0) {
         ReportSDKException.throwReportSDKException(-2147213311, SDKResourceManager.getString("Error_InvalidTableAlias", this.getLocale()));
      }

      return this.verifyTableConnectivity(tableIndex);
   }

   /**
    * The table is matched by alias, so any object with the same alias as a model table is
    * accepted.
    */
   private boolean verifyTableObjectConnectivity(ITable table) throws ReportSDKException {
      int tableIndex = -1;
      tableIndex = this.getDatabase().getTables().findByAlias(table.getAlias());
      if (tableIndex < 0) {
         ReportSDKException.throwReportSDKException(-2147213290, SDKResourceManager.getString("Error_TableNotExist", this.getLocale()));
      }

      return this.verifyTableConnectivity(tableIndex);
   }

   /**
    * Dispatches on the runtime type: an Integer is used as an index, an ITable by its alias and a
    * String as an alias. Anything else, null included, raises IllegalArgumentException.
    */
   public boolean verifyTableConnectivity(Object input) throws ReportSDKException {
      if (input instanceof Integer) {
         return this.verifyTableConnectivity(((Integer)input).intValue());
      } else if (input instanceof ITable) {
         return this.verifyTableObjectConnectivity((ITable)input);
      } else if (input instanceof String) {
         return this.verifyTableConnectivityByAlias((String)input);
      } else {
         throw new IllegalArgumentException();
      }
   }

   /**
    * Asks with All and IncludeOndemandSubreport true, so for a report with bit 2 set,
    * getConnectionInfos goes to the server.
    */
   private ConnectionInfos getAllConnectionInfos() throws ReportSDKException {
      PropertyBag p = new PropertyBag();
      p.putBooleanValue("All", true);
      p.putBooleanValue("IncludeOndemandSubreport", true);
      return this.getConnectionInfos(p);
   }

   /**
    * Collects the server name of each connection info and skips infos whose kind yields none; two
    * infos on the same server both add the name.
    */
   public IStrings getServerNames() throws ReportSDKException {
      IStrings serverNames = new Strings();
      ConnectionInfos connInfos = this.getAllConnectionInfos();
      int n = connInfos.size();

      for(int i = 0; i < n; ++i) {
         IConnectionInfo connInfo = connInfos.getConnectionInfo(i);
         String serverName = this.getServerNameOf(connInfo);
         if (serverName != null) {
            serverNames.add(serverName);
         }
      }

      return serverNames;
   }

   /**
    * Returns the first info whose server name matches case-insensitively, or null.
    */
   public IConnectionInfo findConnectionInfoByDBServerName(String serverName) throws ReportSDKException {
      ConnectionInfos connInfos = this.getAllConnectionInfos();
      int n = connInfos.size();

      for(int i = 0; i < n; ++i) {
         IConnectionInfo connInfo = connInfos.getConnectionInfo(i);
         if (this.matchesServerName(serverName, connInfo)) {
            return connInfo;
         }
      }

      return null;
   }

   /**
    * Passes false for findAlsoSwitched, unlike the add, modify and remove paths.
    */
   public ITableLink findTableLink(int sourceTableIndex, int targetTableIndex) throws ReportSDKException {
      ITable srcTab = this.getTableChecked(sourceTableIndex);
      ITable tgtTab = this.getTableChecked(targetTableIndex);
      return this.findTableLinkByAliases(srcTab.getAlias(), tgtTab.getAlias(), false);
   }

   public ITableJoin findTableJoin(int sourceTableIndex, int targetTableIndex) throws ReportSDKException {
      ITable srcTab = this.getTableChecked(sourceTableIndex);
      ITable tgtTab = this.getTableChecked(targetTableIndex);
      return this.findTableJoinByAliases(srcTab.getAlias(), tgtTab.getAlias(), false);
   }

   public ITableLink findTableLink(Object sourceTable, Object targetTable) throws ReportSDKException {
      ITable srcTab = this.resolveTable(sourceTable);
      ITable tgtTab = this.resolveTable(targetTable);
      return this.findTableLinkByAliases(srcTab.getAlias(), tgtTab.getAlias(), false);
   }

   public ITableJoin findTableJoin(Object sourceTable, Object targetTable) throws ReportSDKException {
      ITable srcTab = this.resolveTable(sourceTable);
      ITable tgtTab = this.resolveTable(targetTable);
      return this.findTableJoinByAliases(srcTab.getAlias(), tgtTab.getAlias(), false);
   }

   /**
    * Rejects indexes outside 0..size-1 with the invalid-index error.
    */
   private ITable getTableChecked(int tableIndex) throws ReportSDKException {
      Tables tables = this.database.getTables();
      int n = tables.size();
      if (tableIndex < 0 || tableIndex >= n) {
         ReportSDKException.throwReportSDKException(-2147352565, SDKResourceManager.getString("Error_InvalidIndex", this.getLocale()));
      }

      return tables.getTable(tableIndex);
   }

   /**
    * An Integer is checked as an index and a String is resolved as an alias. An ITable is returned
    * as given, without checking that it belongs to the model.
    */
   private ITable resolveTable(Object object) throws ReportSDKException {
      if (object instanceof Integer) {
         return this.getTableChecked((Integer)object);
      } else if (object instanceof ITable) {
         return (ITable)object;
      } else if (object instanceof String) {
         return this.getTableByAlias((String)object);
      } else {
         throw new IllegalArgumentException();
      }
   }

   /**
    * Picks the attribute by kind value: Server Name for 1 and 6, URI for 2, 3 and 4, and
    * QE_ServerDescription for 5. Other kinds and a null info give null.
    */
   private String getServerNameOf(IConnectionInfo connInfo) {
      if (connInfo == null) {
         return null;
      } else {
         ConnectionInfoKind kind = connInfo.getKind();
         PropertyBag props = connInfo.getAttributes();
         switch (kind.value()) {
            case 1:
            case 6:
               return props.getStringValue("Server Name");
            case 2:
            case 3:
            case 4:
               return props.getStringValue("URI");
            case 5:
               return props.getStringValue("QE_ServerDescription");
            default:
               return null;
         }
      }
   }

   /**
    * A table argument goes straight to setTableLocation. A connection info is wrapped in a new
    * table of the same sort as the old one: a command table keeps its command text, name, alias,
    * description and qualified name, a procedure gets a new Fields built from its parameters, and
    * a plain table gets only the connection info. Any other object does nothing.
    */
   private void setTableLocationTo(ITable table, Object tableOrConnInfo) throws ReportSDKException {
      if (tableOrConnInfo == null) {
         throw new IllegalArgumentException();
      } else {
         if (tableOrConnInfo instanceof ITable) {
            this.setTableLocation(table, (ITable)tableOrConnInfo);
         } else if (tableOrConnInfo instanceof IConnectionInfo) {
            IConnectionInfo connInfo = (IConnectionInfo)tableOrConnInfo;
            ITable newTable = null;
            if (table instanceof ICommandTable) {
               ICommandTable sct = (ICommandTable)table;
               CommandTable sct2 = new CommandTable();
               sct2.setCommandText(sct.getCommandText());
               sct2.setName(sct.getName());
               sct2.setAlias(sct.getAlias());
               sct2.setDescription(sct.getDescription());
               sct2.setQualifiedName(sct.getQualifiedName());
               newTable = sct2;
            } else if (table instanceof IProcedure) {
               newTable = new Procedure();
            } else {
               newTable = new Table();
            }

            newTable.setConnectionInfo(connInfo);
            if (newTable instanceof IProcedure) {
               Fields sourceParams = ((IProcedure)table).getParameters();
               if (sourceParams != null && sourceParams.size() > 0) {
                  ((IProcedure)newTable).setParameters(new Fields(sourceParams));
               }
            }

            this.setTableLocation(table, newTable);
         }

      }
   }

   /**
    * The original table may be given as an index, a table or an alias; null is rejected before
    * resolving.
    */
   public void setTableLocationEx(Object originalTable, Object tableOrConnInfo) throws ReportSDKException {
      if (originalTable == null) {
         throw new IllegalArgumentException();
      } else {
         ITable table = this.resolveTable(originalTable);
         this.setTableLocationTo(table, tableOrConnInfo);
      }
   }

   public void setTableLocationEx(int originalTableIndex, Object tableOrConnInfo) throws ReportSDKException {
      ITable table = this.getTableChecked(originalTableIndex);
      this.setTableLocationTo(table, tableOrConnInfo);
   }

   /**
    * Business view status rests only on the Database DLL attribute. Null attributes raise
    * IllegalArgumentException, and a missing or null DLL gives false.
    */
   protected static boolean isBusinessViewConnection(IConnectionInfo connInfo) {
      PropertyBag props = connInfo.getAttributes();
      if (props == null) {
         throw new IllegalArgumentException();
      } else {
         if (props.containsKey("Database DLL")) {
            String dbDll = props.getStringValue("Database DLL");
            if (dbDll != null) {
               return dbDll.equalsIgnoreCase("crdb_businessview.dll");
            }
         }

         return false;
      }
   }

   protected static boolean isBusinessViewTable(ITable table) {
      IConnectionInfo connInfo = table.getConnectionInfo();
      if (connInfo == null) {
         throw new IllegalArgumentException();
      } else {
         return isBusinessViewConnection(connInfo);
      }
   }

   /**
    * True when the logon properties bag holds a Repository URI key, whatever its value;
    * addTableChecked refuses tables with such a logon.
    */
   protected static boolean hasRepositoryLogon(ITable table) {
      IConnectionInfo connInfo = table.getConnectionInfo();
      if (connInfo == null) {
         throw new IllegalArgumentException();
      } else {
         PropertyBag p = connInfo.getAttributes();
         if (p == null) {
            throw new IllegalArgumentException();
         } else {
            if (p.containsKey("QE_LogonProperties")) {
               PropertyBag logonProps = (PropertyBag)p.get("QE_LogonProperties");
               if (logonProps != null && logonProps.containsKey("Repository URI")) {
                  return true;
               }
            }

            return false;
         }
      }
   }

   /**
    * The OLAP kind decides at once; otherwise the Database DLL attribute is compared with the OLAP
    * DLL name.
    */
   protected static boolean isOlapConnection(IConnectionInfo connInfo) {
      if (connInfo == null) {
         throw new IllegalArgumentException();
      } else if (connInfo.getKind() == ConnectionInfoKind.OLAP) {
         return true;
      } else {
         PropertyBag props = connInfo.getAttributes();
         if (props == null) {
            throw new IllegalArgumentException();
         } else {
            if (props.containsKey("Database DLL")) {
               String dbDll = props.getStringValue("Database DLL");
               if (dbDll != null) {
                  return dbDll.equalsIgnoreCase("crdb_olap.dll");
               }
            }

            return false;
         }
      }
   }

   protected static boolean isOlapTable(ITable table) {
      IConnectionInfo connInfo = table.getConnectionInfo();
      if (connInfo == null) {
         throw new IllegalArgumentException();
      } else {
         return isOlapConnection(connInfo);
      }
   }

   /**
    * False unless both infos are business view connections that match under isMatch with true. It
    * is used to forbid linking two elements of one business view and to skip such pairs in smart
    * linking.
    */
   protected static boolean isSameBusinessView(IConnectionInfo connInfo1, IConnectionInfo connInfo2) {
      boolean bTablesFromSameBV = false;
      if (isBusinessViewConnection(connInfo1) && isBusinessViewConnection(connInfo2)) {
         bTablesFromSameBV = connInfo1.isMatch(connInfo2, true);
      }

      return bTablesFromSameBV;
   }

   void setEnterprisePlugin(IEnterprisePlugin ep) {
      this.enterprisePlugin = ep;
   }

   /**
    * Every parameter definition must be an IParameterField, checked before the null checks on the
    * connections. The agent receives the old and new connections, the parameters and DBOptions
    * clamped to at least 0, and must answer with a bag whose ReplaceConnection entry is an
    * IDatabase. Listeners then get REPLACED with kind RECORD and the new database; the local
    * database field is not changed here.
    */
   public void replaceConnection(IConnectionInfo oldConnection, IConnectionInfo newConnection, Fields parameterFieldDefs, int dbOpt) throws ReportSDKException {
      if (parameterFieldDefs != null) {
         int size = parameterFieldDefs.size();

         for(int i = 0; i < size; ++i) {
            IField param = parameterFieldDefs.getField(i);
            if (!(param instanceof IParameterField)) {
               throw new IllegalArgumentException();
            }
         }
      }

      if (oldConnection != null && newConnection != null) {
         PropertyBag p = new PropertyBag();
         p.put("OldConnection", oldConnection);
         p.put("NewConnection", newConnection);
         if (parameterFieldDefs != null) {
            p.put("ParameterFields", parameterFieldDefs);
         }

         if (dbOpt < 0) {
            dbOpt = 0;
         }

         p.putIntValue("DBOptions", dbOpt);
         ResultInfo result = this.sendRequest(289, 0, p);
         PropertyBag po = (PropertyBag)result.getResultObj();
         if (po == null) {
            ReportSDKServerException.throwReportSDKServerException(-2147217405, SDKResourceManager.getString("Error_NullResultInfo", Locale.getDefault()));
         }

         if (!(po.get("ReplaceConnection") instanceof IDatabase)) {
            ReportSDKException.throwReportSDKException(-2147215357, "Programming Error");
         }

         IDatabase newDatabase = (IDatabase)po.get("ReplaceConnection");
         if (newDatabase != null) {
            MappingEvent e = new MappingEvent(this, MappingKind.RECORD, -1, newDatabase);
            this.fireEvent(MappingEventType.REPLACED, e);
         }

      } else {
         throw new IllegalArgumentException();
      }
   }

   /**
    * If any entry cannot be mapped, its source names are returned and nothing is changed or
    * announced. Otherwise MAPPING_CHANGING is fired, the mapped names are reset and an undoable
    * MapFieldsAction runs. The return value is whatever mappedFieldNames holds afterwards, which
    * stays empty unless applyMappingResult received a String[] in between.
    */
   public String[] mapFields(FieldMappingInfos mapFieldList) throws ReportSDKException {
      if (mapFieldList == null) {
         throw new IllegalArgumentException();
      } else {
         Strings unmappableSources = this.findUnmappableSources(mapFieldList);
         if (unmappableSources.size() > 0) {
            return unmappableSources.toStringArray();
         } else {
            MappingEvent e = new MappingEvent(this, MappingKind.SUMMARY, -1, mapFieldList);
            this.fireEvent(MappingEventType.MAPPING_CHANGING, e);
            MapFieldsAction action = new MapFieldsAction();
            action.setController(this);
            action.setFieldMappingInfos(mapFieldList);
            this.setMappedFieldNames(new String[0]);
            this.submitAction(action, true);
            return this.getMappedFieldNames();
         }
      }
   }

   /**
    * A returned report document triggers DATA_SOURCE_CHANGING with the document and then REPLACED
    * with the mapping list. A String[] becomes the mapped field names, and a null result does
    * nothing.
    */
   void applyMappingResult(Object result, FieldMappingInfos mapFieldList) throws ReportSDKException {
      if (result != null) {
         if (result instanceof IReportDocument) {
            MappingEvent e = new MappingEvent(this, MappingKind.SUMMARY, -1, result);
            this.fireEvent(MappingEventType.DATA_SOURCE_CHANGING, e);
            e = new MappingEvent(this, MappingKind.SUMMARY, -1, mapFieldList);
            this.fireEvent(MappingEventType.REPLACED, e);
         }

         if (result instanceof String[]) {
            String[] fieldNames = (String[])result;
            this.setMappedFieldNames(fieldNames);
         }

      }
   }

   private void setMappedFieldNames(String[] fieldNames) {
      this.mappedFieldNames = fieldNames;
   }

   private String[] getMappedFieldNames() {
      return this.mappedFieldNames;
   }

   /**
    * Entries with a null or empty target are skipped. An entry is unmappable when its source or
    * target formula names no field in the current tables, or when the two types are not mappable.
    */
   private Strings findUnmappableSources(FieldMappingInfos mapFieldList) {
      Strings newSources = new Strings();

      for(int idx = 0; idx < mapFieldList.size(); ++idx) {
         IFieldMappingInfo entry = mapFieldList.getFieldMappingInfo(idx);
         String tgtField = entry.getTargetField();
         if (tgtField != null && !tgtField.equals("")) {
            IField sourceField = this.findFieldByFormula(entry.getSourceField());
            IField targetField = this.findFieldByFormula(tgtField);
            if (sourceField == null || targetField == null || !this.isFieldTypeMappable(sourceField.getType(), targetField.getType())) {
               newSources.add(entry.getSourceField());
            }
         }
      }

      return newSources;
   }

   /**
    * Besides FieldHelper's compatibility rule, a memo source may go to a string target and a
    * boolean source to a numeric target. Worked example: a transientMemoField source with a
    * stringField target passes the second test even when FieldHelper rejects the pair.
    */
   private boolean isFieldTypeMappable(FieldValueType srcType, FieldValueType tgtType) {
      if (FieldHelper.isValueTypeCompatible(srcType, tgtType)) {
         return true;
      } else if (tgtType == FieldValueType.stringField && (srcType == FieldValueType.persistentMemoField || srcType == FieldValueType.transientMemoField)) {
         return true;
      } else {
         return FieldHelper.isNumericType(tgtType) && srcType == FieldValueType.booleanField;
      }
   }

   /**
    * Compatible when both types are the same one of currency, string, date, time, date-time or
    * boolean, or when both are among int8s, int8u, int16s, int16u, int32s, int32u and numberField.
    * Worked example: int8s with numberField gives true, and currency with numberField gives false.
    */
   boolean areFieldTypesCompatible(FieldValueType type1, FieldValueType type2) {
      boolean bCompatible = false;
      if (type1 == type2 && (type1 == FieldValueType.currencyField || type1 == FieldValueType.stringField || type1 == FieldValueType.dateField || type1 == FieldValueType.timeField || type1 == FieldValueType.dateTimeField || type1 == FieldValueType.booleanField)) {
         bCompatible = true;
      } else if ((type1 == FieldValueType.int8sField || type1 == FieldValueType.int8uField || type1 == FieldValueType.int16sField || type1 == FieldValueType.int16uField || type1 == FieldValueType.int32sField || type1 == FieldValueType.int32uField || type1 == FieldValueType.numberField) && (type2 == FieldValueType.int8sField || type2 == FieldValueType.int8uField || type2 == FieldValueType.int16sField || type2 == FieldValueType.int16uField || type2 == FieldValueType.int32sField || type2 == FieldValueType.int32uField || type2 == FieldValueType.numberField)) {
         bCompatible = true;
      }

      return bCompatible;
   }

   /**
    * Searches tables in list order and returns the first field whose formula name matches, or
    * null.
    */
   IField findFieldByFormula(String formula) {
      Tables tables = this.database.getTables();
      int tableN = tables.size();

      for(int tableNum = 0; tableNum < tableN; ++tableNum) {
         ITable table = tables.getTable(tableNum);
         Fields fields = table.getDataFields();
         int fldNum = fields.find(formula, FieldDisplayNameType.formulaName, this.getLocale());
         if (fldNum >= 0) {
            return fields.getField(fldNum);
         }
      }

      return null;
   }

   /**
    * Strips the field from every link and join, starting from the last entry. A link pair is
    * dropped when the field's alias and name match the side it sits on, and a join field link is
    * dropped when either end has the field's formula form. A link or join left empty is removed,
    * and one that only lost entries is replaced through modifyTableLink or modifyTableJoin, which
    * validate the rest.
    */
   void removeFieldFromLinks(IField field) throws ReportSDKException {
      // The cast below needs an IDBField; the assert checks this only when assertions are enabled.
      assert field instanceof IDBField;

      String targetFormula = field.getFormulaForm();
      String targetName = field.getName();
      String targetAlias = ((IDBField)field).getTableAlias();
      TableLinks tls = this.database.getTableLinks();

      for(int i = tls.size() - 1; i >= 0; --i) {
         boolean bNeedChange = false;
         ITableLink tl = tls.getTableLink(i);
         ITableLink newTl = (ITableLink)tl.clone(true);
         IStrings sourceFields = newTl.getSourceFieldNames();
         IStrings targetFields = newTl.getTargetFieldNames();

         for(int j = sourceFields.size() - 1; j >= 0; --j) {
            if (targetAlias.equalsIgnoreCase(newTl.getSourceTableAlias()) && targetName.equalsIgnoreCase(sourceFields.getString(j)) || targetAlias.equalsIgnoreCase(newTl.getTargetTableAlias()) && targetName.equalsIgnoreCase(targetFields.getString(j))) {
               bNeedChange = true;
               sourceFields.remove(j);
               targetFields.remove(j);
            }
         }

         if (sourceFields.size() == 0) {
            this.removeTableLink(tl);
         } else if (bNeedChange) {
            this.modifyTableLink(tl, newTl);
         }
      }

      TableJoins tjs = this.database.getTableJoins();

      for(int i2 = tjs.size() - 1; i2 >= 0; --i2) {
         boolean bNeedChange = false;
         ITableJoin tj = tjs.getTableJoin(i2);
         ITableJoin newTj = (ITableJoin)tj.clone(true);
         FieldLinks fieldLinks = newTj.getFieldLinks();

         for(int j = fieldLinks.size() - 1; j >= 0; --j) {
            if (targetFormula.equalsIgnoreCase(fieldLinks.getFieldLink(j).getFromField().getFormulaForm()) || targetFormula.equalsIgnoreCase(fieldLinks.getFieldLink(j).getToField().getFormulaForm())) {
               bNeedChange = true;
               fieldLinks.remove(j);
            }
         }

         if (fieldLinks.size() == 0) {
            this.removeTableJoin(tj);
         } else if (bNeedChange) {
            this.modifyTableJoin(tj, newTj);
         }
      }

   }

   /**
    * Accepts only a JDBC connection: a Server Type starting with JDBC or a Database DLL equal to
    * crdb_jdbc.dll. The action receives two bags: one pairs the given info with the new name, the
    * other pairs a clone that already holds the new name with the previous name. It is submitted
    * without undo.
    */
   public void setJNDIOptionalName(IConnectionInfo connInfo, String optionalName) throws ReportSDKException {
      if (connInfo == null) {
         throw new IllegalArgumentException();
      } else {
         PropertyBag props = connInfo.getAttributes();
         if (props == null) {
            ReportSDKException.throwReportSDKException(-2147467259, SDKResourceManager.getString("Error_InvalidJDBCConnectionInfo", this.getLocale()));
         }

         String dllName = props.getStringValue("Database DLL");
         String serverType = props.getStringValue("Server Type");
         if ((serverType == null || !serverType.startsWith("JDBC")) && (dllName == null || !dllName.equalsIgnoreCase("crdb_jdbc.dll"))) {
            ReportSDKException.throwReportSDKException(-2147467259, SDKResourceManager.getString("Error_InvalidJDBCConnectionInfo", this.getLocale()));
         }

         ModifyJNDIOptionalNameAction modJNDIAction = new ModifyJNDIOptionalNameAction();
         modJNDIAction.setController(this);
         modJNDIAction.type = 1;
         modJNDIAction.requestId = RequestID.modifyJNDIOptionalName;
         PropertyBag oldState = new PropertyBag();
         oldState.put("ConnectionInfo", connInfo);
         oldState.put("newOptionalName", optionalName);
         String oldOptionalName = props.getStringValue("JNDI Datasource Name");
         IConnectionInfo newConnInfo = (IConnectionInfo)connInfo.clone(true);
         PropertyBag newProps = newConnInfo.getAttributes();
         newProps.putStringValue("JNDI Datasource Name", optionalName);
         PropertyBag newState = new PropertyBag();
         newState.put("ConnectionInfo", newConnInfo);
         newState.put("newOptionalName", oldOptionalName);
         modJNDIAction.setBags(oldState, newState);
         this.submitAction(modJNDIAction, false);
      }
   }

   /**
    * Sets the JNDI name on every table whose info matches the bag's pattern under isMatch with
    * true; a null or empty name removes the key instead.
    */
   void applyJndiOptionalName(PropertyBag p) throws ReportSDKException {
      IConnectionInfo pattern = (IConnectionInfo)p.get("ConnectionInfo");
      String optionalName = p.getStringValue("newOptionalName");
      Tables tables = this.database.getTables();

      for(int i = 0; i < tables.size(); ++i) {
         ITable t = tables.getTable(i);
         IConnectionInfo connInfo = t.getConnectionInfo();
         if (pattern.isMatch(connInfo, true)) {
            PropertyBag props = connInfo.getAttributes();
            if (optionalName != null && optionalName.length() != 0) {
               props.putStringValue("JNDI Datasource Name", optionalName);
            } else if (props.containsKey("JNDI Datasource Name")) {
               props.remove("JNDI Datasource Name");
            }
         }
      }

   }

   /**
    * Decides which connection infos addMatchingConnectionInfo may add; passing null instead
    * accepts all of them.
    */
   protected interface IConnectionInfoFilter {
      boolean accept(IConnectionInfo info);
   }

   /**
    * Rejects kind 4 infos and business view infos and accepts every other info for the connection
    * info lists.
    */
   protected class CPhysicalConnectionInfoFilter implements IConnectionInfoFilter {
      public boolean accept(IConnectionInfo ci) {
         if (ci.getKind().value() == 4) {
            return false;
         } else {
            return !DatabaseController.isBusinessViewConnection(ci);
         }
      }
   }
}
