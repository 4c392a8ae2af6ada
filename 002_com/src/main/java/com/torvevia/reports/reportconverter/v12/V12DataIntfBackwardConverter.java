/*
 * Converts a report's data foundation (its tables, their connections and parameters, and the field
 * links between tables) into elements of a Document12 data interface. convert() walks every table
 * in the report and converts each distinct connection once into a QueryContext. It builds a
 * DatabaseTable descriptor for the table and adds a TableReference element to the document. Each
 * source table is recorded against its descriptor in an identity map, and convertLinks reads that
 * map to resolve join endpoints, so links can only be converted after every table has been.
 * Connections take one of two paths: Connection instances copy their own image attributes, and any
 * other connection gets fixed placeholder attributes.
 */
package com.torvevia.reports.reportconverter.v12;

import com.torvevia.reports.datamodel.DFConnectionType;
import com.torvevia.reports.datamodel.DFParameterDirection;
import com.torvevia.reports.datamodel.DFTableType;
import com.torvevia.reports.datamodel.DataConnectionProperty;
import com.torvevia.reports.datamodel.IDFConnection;
import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.datamodel.IDFFieldLink;
import com.torvevia.reports.datamodel.IDFMTable;
import com.torvevia.reports.datamodel.IDFMTableJoin;
import com.torvevia.reports.datamodel.IDFParameter;
import com.torvevia.reports.datamodel.IDFParameterizedTable;
import com.torvevia.reports.datamodel.IDFProperty;
import com.torvevia.reports.datamodel.IDFSQLCommandTable;
import com.torvevia.reports.datamodel.IDFTable;
import com.torvevia.reports.datamodel.IDFTableJoin;
import com.torvevia.reports.reportconverter.Message;
import com.torvevia.reports.reportconverter.ReportConverterResources;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.MemberValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.Connection;
import com.dranetor.reports.queryengine.DatabaseField;
import com.dranetor.reports.queryengine.ITable;
import com.dranetor.reports.queryengine.Parameter;
import com.dranetor.reports.reportdefinition.IReportDataFoundation;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.crosstab.data.ConnectionBuilder;
import com.jalrolor.reports.crosstab.data.DataInterface;
import com.jalrolor.reports.crosstab.data.LinkEditorProperties;
import com.jalrolor.reports.crosstab.data.PropertyNames;
import com.jalrolor.reports.crosstab.data.PropertyFactory;
import com.jalrolor.reports.crosstab.data.TableReference;
import com.jalrolor.reports.crosstab.data.LinkFactory;
import com.jalrolor.reports.crosstab.DocumentElement;
import com.jalrolor.reports.crosstab.Document12;
import com.jalrolor.reports.queryengine.collections.FieldCollection;
import com.jalrolor.reports.queryengine.collections.ColumnDefinitionList;
import com.jalrolor.reports.queryengine.JoinKind;
import com.jalrolor.reports.queryengine.DataBinding;
import com.jalrolor.reports.queryengine.ColumnDefinition;
import com.jalrolor.reports.queryengine.FieldLink;
import com.jalrolor.reports.queryengine.DatabaseTable;
import com.jalrolor.reports.queryengine.ProcedureMeta;
import com.jalrolor.reports.queryengine.ColumnType;
import com.jalrolor.reports.queryengine.TableKind;
import com.jalrolor.reports.queryengine.ConnectionBase;
import com.jalrolor.reports.queryengine.ColumnInfo2;
import com.jalrolor.reports.queryengine.ColumnKind;
import com.jalrolor.reports.queryengine.ConnectionParameter;
import com.jalrolor.reports.queryengine.ConnectionOptions;
import com.jalrolor.reports.queryengine.QueryContext;
import com.jalrolor.reports.queryengine.TableDescriptor;
import com.jalrolor.reports.queryengine.JoinLink;
import com.jalrolor.reports.queryengine.LinkOperator;
import com.jalrolor.reports.queryengine.JoinEnforceKind;
import com.jalrolor.reports.queryengine.FieldOrigin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Holds the source report and the target document for one conversion; convert() is the single
 * entry point and is meant to be called once per instance, because the table map is never cleared.
 */
public class V12DataIntfBackwardConverter {
  /**
   * Used for debug start and end markers and for logging a dropped link.
   */
  private static final Logger logger = Logger.getLogger("com.torvevia.reports.reportconverter.v12.V12DataIntfBackwardConverter");
  final V12Converter conv;
  final Document12 doc12;
  final DataInterface dataIntf12;
  final ReportDocument doc;
  final IReportDataFoundation rptDataFoundation;
  final IReportDefinition repDef;
  /**
   * Identity-keyed, so two distinct table objects that are equal still get separate entries;
   * filled by convert() and read by convertLink to find each join's source and destination
   * descriptors.
   */
  private Map<IDFTable, TableDescriptor> v13TableTov12TableMap;
  
  /**
   * Resolves the data interface, report definition and data foundation once; every later method
   * reads these final fields instead of going back to the documents.
   */
  V12DataIntfBackwardConverter(V12Converter conv, Document12 doc12, ReportDocument doc) {
    this.conv = conv;
    this.doc12 = doc12;
    this.dataIntf12 = doc12.getDataDefinition().getDataInterface();
    this.doc = doc;
    this.repDef = doc.getReportDefinition();
    this.rptDataFoundation = doc.getDataSourceManager().getReportDataFoundation();
    
    this.v13TableTov12TableMap = new IdentityHashMap();
  }
  
  /**
   * Builds a query context for a connection that is not a Connection instance, using fixed
   * attributes in place of an image. It also rewrites the driver name when the DLL resolves to the
   * DSL connection type.
   */
  private ConnectionBase convertNonV12CompatibleConnection(IDFConnection database13Connection, IDFTable database13Table) throws Exception {
    IDFProperty dllProperty = database13Connection.getLogonProperty(DataConnectionProperty.databaseDLL.toString());
    // A missing DLL property gives an empty string; a present one must hold a StringValue, or the
    // cast throws ClassCastException.
    String databaseDllString = dllProperty == null ? "" : ((StringValue) dllProperty.getValue()).getString();
    String originalDllName = databaseDllString;
    // The original name is kept in originalDllName so that logon values equal to it can be
    // rewritten after the logon properties are copied.
    if (DFConnectionType.lookupConnectionTypeByDll(databaseDllString) == DFConnectionType.DSL) {
      databaseDllString = "V12_DSL_DRIVER";
    }
    
    String serverName = database13Connection.getServerName();
    // After this, serverName is never null or empty, so the SERVER_NAME property below is always
    // added on this path.
    if ((serverName == null) || (serverName.length() == 0)) {
      serverName = "unknown";
    }
    // The builder element is added to the document before its connection is configured; the
    // QueryContext is obtained from the builder and filled in afterwards.
    ConnectionBuilder connectionBuilder = ConnectionBuilder.create(this.doc12);
    this.doc12.addElement(connectionBuilder);
    
    QueryContext queryContext = (QueryContext)connectionBuilder.getConnection();
    queryContext.setDatabaseDll(databaseDllString);
    DocumentElement docElem = PropertyFactory.create(this.doc12, queryContext, PropertyNames.DATABASE_DLL, StringValue.fromString(databaseDllString));
    
    this.doc12.addElement(docElem);
    
    // Placeholder image attributes: the connection is marked offline with empty binary logon data,
    // and the context gets the connection's name and the possibly substituted driver name.
    Map imageAttr = new HashMap();
    imageAttr.put("serverName", serverName);
    imageAttr.put("databaseDriverName", databaseDllString);
    imageAttr.put("databaseType", "Unsupported DB Type");
    imageAttr.put("binaryLogonData", new byte[0]);
    imageAttr.put("currentDirectory", "unknown");
    imageAttr.put("offline", Boolean.valueOf(true));
    imageAttr.put("name", database13Connection.getName());
    queryContext.setAttributes(imageAttr, true);
    if ((serverName != null) && (serverName.length() > 0)) {
      docElem = PropertyFactory.create(this.doc12, queryContext, PropertyNames.SERVER_NAME, StringValue.fromString(serverName));
      
      this.doc12.addElement(docElem);
    }
    queryContext.setServerName(serverName);
    
    Collection logonProperties = database13Connection.getLogonProperties();
    FieldCollection logonBindings = queryContext.getLogonProperties();
    
    convertProperties(logonProperties, logonBindings);
    // Logon string values still naming the original driver get the substituted driver name.
    if (!databaseDllString.equals(originalDllName)) {
      int numVals = logonBindings.size();
      for (int i = 0; i < numVals; i++) {
        ConnectionParameter tmpVal = (ConnectionParameter)logonBindings.get(i);
        // Null and non-string bindings are skipped, so the StringValue cast below only ever sees
        // string values.
        if ((tmpVal.getValueType().equals(ValueType.string)) && (!tmpVal.isNull())) {
          String tmpString = ((StringValue) tmpVal.getValue()).getString();
          if (tmpString.equals(originalDllName)) {
            tmpVal.setValue(StringValue.fromString(databaseDllString));
          }
        }
      }
    }
    Collection dbProperties = database13Connection.getProperties();
    FieldCollection connectionBindings = queryContext.getProperties();
    convertProperties(dbProperties, connectionBindings);
    
    String connectName = database13Connection.getName();
    // This runs after the properties are copied, so the connection's own name always overrides any
    // imported Connection Name value; if no binding exists, a string binding is created.
    ConnectionParameter cp = (ConnectionParameter)connectionBindings.findByName("Connection Name");
    if (cp != null) {
      cp.setValue(StringValue.fromString(connectName));
    } else {
      DataBinding db = createProperty("Connection Name", connectName);
      connectionBindings.add(db);
    }
    // Parameters are built against this context and the table that triggered the connection's
    // conversion.
    ColumnDefinitionList parameters = convertParameters(database13Connection.getParameters(), queryContext, database13Table);
    
    queryContext.setParameters(parameters);
    
    return queryContext;
  }
  
  /**
   * Converts every table, caching connections so that tables sharing one connection also share one
   * QueryContext, and then converts the links. Each table always gets its own new DatabaseTable
   * descriptor.
   */
  void convert() throws Exception {
    logger.debug("Converting data interface started");
    // Keyed by the connections' equals/hashCode. Two tables whose connections are equal reuse the
    // first converted context, including the parameters it was built with for the first table.
    Map<IDFConnection, ConnectionBase> v13ConnTov12ConnMap = new HashMap();
    Iterator tableIt = this.rptDataFoundation.getTablesInReport().iterator();
    while (tableIt.hasNext()) {
      TableReference tr = null;
      // Each element of getTablesInReport must be an IDFMTable, or the cast throws.
      IDFTable database13Table = (IDFMTable)tableIt.next();
      
      IDFConnection v13Conn = database13Table.getConnection();
      ConnectionBase v12ConBase = null;
      if (v13ConnTov12ConnMap.containsKey(v13Conn))
      {
        v12ConBase = (ConnectionBase)v13ConnTov12ConnMap.get(v13Conn);
      }
      else
      {
        v12ConBase = convertConnection(v13Conn, database13Table);
        v13ConnTov12ConnMap.put(v13Conn, v12ConBase);
      }
      TableDescriptor v12TableDesc = convertTable(database13Table, v12ConBase);
      
      tr = TableReference.create(this.doc12, v12TableDesc, -1, null, false);
      this.doc12.addElement(tr);
      
      // Recorded by identity, so convertLink must look tables up with the very objects iterated
      // here.
      this.v13TableTov12TableMap.put(database13Table, v12TableDesc);
    }
    // Runs after the loop because link conversion needs the descriptors of both join tables.
    convertLinks();
    logger.debug("Converting data interface finished");
  }
  
  /**
   * Builds a query context from a Connection instance and copies its image attributes directly.
   * Any other connection type is delegated to convertNonV12CompatibleConnection.
   */
  private ConnectionBase convertConnection(IDFConnection database13Connection, IDFTable database13Table) throws Exception
  {
    if (!(database13Connection instanceof Connection)) {
      return convertNonV12CompatibleConnection(database13Connection, database13Table);
    }
    IDFProperty dllProperty = database13Connection.getLogonProperty(DataConnectionProperty.databaseDLL.toString());
    
    String databaseDllString = dllProperty == null ? "" : ((StringValue) dllProperty.getValue()).getString();
    // Unlike the other path, the server name is used as it is, so it must be non-null for length()
    // below.
    String serverName = database13Connection.getServerName();
    ConnectionBuilder connectionBuilder = ConnectionBuilder.create(this.doc12);
    this.doc12.addElement(connectionBuilder);
    
    QueryContext queryContext = (QueryContext)connectionBuilder.getConnection();
    queryContext.setDatabaseDll(databaseDllString);
    DocumentElement docElem = PropertyFactory.create(this.doc12, queryContext, PropertyNames.DATABASE_DLL, StringValue.fromString(databaseDllString));
    
    this.doc12.addElement(docElem);
    
    // The source connection's image map is handed to the context as its attributes, and no
    // placeholder values are added.
    Map imageAttr = ((Connection) database13Connection)._image();
    queryContext.setAttributes(imageAttr, true);
    // An empty server name skips the SERVER_NAME element but is still set on the context.
    if (serverName.length() > 0) {
      docElem = PropertyFactory.create(this.doc12, queryContext, PropertyNames.SERVER_NAME, StringValue.fromString(serverName));
      
      this.doc12.addElement(docElem);
    }
    queryContext.setServerName(serverName);
    
    Collection logonProperties = database13Connection.getLogonProperties();
    FieldCollection logonBindings = queryContext.getLogonProperties();
    
    convertProperties(logonProperties, logonBindings);
    
    Collection dbProperties = database13Connection.getProperties();
    FieldCollection connectionBindings = queryContext.getProperties();
    convertProperties(dbProperties, connectionBindings);
    
    String connectName = database13Connection.getName();
    ConnectionParameter cp = (ConnectionParameter)connectionBindings.findByName("Connection Name");
    if (cp != null) {
      cp.setValue(StringValue.fromString(connectName));
    } else {
      DataBinding db = createProperty("Connection Name", connectName);
      connectionBindings.add(db);
    }
    ColumnDefinitionList parameters = convertParameters(database13Connection.getParameters(), queryContext, database13Table);
    
    queryContext.setParameters(parameters);
    
    return queryContext;
  }
  
  /**
   * Builds one ColumnDefinition per connection parameter, each with new ConnectionOptions and a
   * freshly converted copy of the given table. A connection with three parameters therefore
   * converts the table three more times. Any exception is wrapped in a RuntimeException, which
   * stops the whole loop.
   */
  private ColumnDefinitionList convertParameters(Collection<? extends IDFParameter> parameters, QueryContext cb, IDFTable database13Table)
  {
    ColumnDefinitionList columnDefs = new ColumnDefinitionList();
    for (IDFParameter dfParameter : parameters) {
      ColumnDefinition columnDef = null;
      try
      {
        ConnectionOptions connectionOptions = new ConnectionOptions();
        
        TableDescriptor nestedTd = convertTable(database13Table, cb);
        columnDef = new ColumnDefinition(connectionOptions, nestedTd);
        
        columnDef.setName(dfParameter.getName());
        columnDef.setDescription(dfParameter.getDescription());
        columnDef.setFieldSize(dfParameter.getFieldSize());
        columnDef.setAllowMultipleValues(dfParameter.getAllowMultipleValues());
        columnDef.setAllowRanges(dfParameter.getAllowRanges());
        // The value type is carried across by the integer value of the parameter's base type.
        columnDef.setValueType(ValueType.fromInt(dfParameter.getBaseValueType().value()));
        columnDef.setDirection(convertParameterDirection(dfParameter.getDirection()));
        
        List defaultValues = dfParameter.getDefaultValues();
        // Only the first default value is used; a null or empty list leaves the default unset.
        if ((defaultValues != null) && (defaultValues.size() > 0)) {
          columnDef.setDefaultValue((CrystalValue)defaultValues.get(0));
        }
      }
      catch (Exception ex) {
        throw new RuntimeException(ex);
      }
      columnDefs.add(columnDef);
    }
    return columnDefs;
  }
  
  /**
   * Maps each of the five known directions to the ColumnKind of the same meaning; anything else,
   * including null, becomes NONE.
   */
  private ColumnKind convertParameterDirection(DFParameterDirection direction)
  {
    if (direction == DFParameterDirection.input) {
      return ColumnKind.INPUT;
    }
    if (direction == DFParameterDirection.inputOutput) {
      return ColumnKind.INPUT_OUTPUT;
    }
    if (direction == DFParameterDirection.output) {
      return ColumnKind.OUTPUT;
    }
    if (direction == DFParameterDirection.returnColumn) {
      return ColumnKind.RETURN_COLUMN;
    }
    if (direction == DFParameterDirection.returnValue) {
      return ColumnKind.RETURN_VALUE;
    }
    return ColumnKind.NONE;
  }
  
  /**
   * Builds a DatabaseTable bound to the given connection, copying the table's identity, its fields
   * with their metadata, and its parameters with member-typed values turned into strings.
   */
  private TableDescriptor convertTable(IDFTable database13Table, ConnectionBase cb)
    throws Exception
  {
    Object v12Table = null;
    
    // The connection must be a QueryContext whose options are ConnectionOptions, or the casts
    // throw.
    DatabaseTable table = new DatabaseTable((ConnectionOptions)cb.getOptions(), (QueryContext)cb);
    
    table.setAlias(database13Table.getAlias());
    table.setDescription(database13Table.getDescription());
    table.setName(database13Table.getName());
    table.setTableType(convertTableType(database13Table.getType()));
    table.setFullyQualifiedName(database13Table.getFullyQualifiedName());
    // For ITable sources this value is set again from the extended interface below.
    table.setLinkable(database13Table.getIsLinkable());
    if ((database13Table instanceof ITable)) {
      ITable database13ExtendedTable = (ITable)database13Table;
      table.setQualifiers(database13ExtendedTable.getQualifiers());
      
      table.setExternalIndexes(database13ExtendedTable.getExternalIndexes());
      table.setOverriddenQualifiedTableName(database13ExtendedTable.getOverriddenQualifiedTableName());
      table.setLinkable(database13ExtendedTable.getIsLinkable());
      table.setFlat(database13ExtendedTable.getIsFlat());
    }
    // Command text is copied only when the table is a rowset table and also an SQL command table;
    // either condition alone is not enough.
    if ((database13Table.getType() == DFTableType.rowsetTable) && ((database13Table instanceof IDFSQLCommandTable)))
    {
      IDFSQLCommandTable sqlCommandTable = (IDFSQLCommandTable)database13Table;
      table.setCommandText(sqlCommandTable.getText());
    }
    // Every field gets its value type and size. Only DatabaseField instances also get the DATABASE
    // origin, attributes, precision and server-aggregatable flag; other fields keep the
    // ProcedureMeta defaults.
    for (Object obj : database13Table.getFields()) {
      IDFField column = (IDFField)obj;
      ProcedureMeta meta = new ProcedureMeta();
      meta.valueType = column.getFullValueType();
      meta.fieldSize = column.getFieldSize();
      if ((column instanceof DatabaseField)) {
        meta.origin = FieldOrigin.DATABASE;
        DatabaseField dbField = (DatabaseField)column;
        meta.attributes = dbField.getAttributes();
        meta.precision = dbField.getPrecision();
        meta.serverAggregatable = dbField.isServerAggregatable();
      }
      table.addField(column.getName(), column.getDescription(), meta);
    }
    Collection<IDFParameter> combinedParams = new ArrayList();
    // Parameters come only from parameterized tables, and a null list is skipped, leaving
    // combinedParams empty.
    if (((database13Table instanceof IDFParameterizedTable)) && 
      (((IDFParameterizedTable)database13Table).getParameters() != null)) {
      combinedParams.addAll(((IDFParameterizedTable)database13Table).getParameters());
    }
    // initParameters comes before any addParameter call, and initLinks comes only after all
    // parameters have been added.
    table.initParameters();
    for (IDFParameter dfParameter : combinedParams) {
      ProcedureMeta procedureMeta = new ProcedureMeta();
      ValueType dfValueType = dfParameter.getFullValueType();
      // Member-typed parameters are converted to the matching string type.
      if (dfValueType.getBaseValueType() == ValueType.member) {
        if (dfValueType.isRangeArray())
          dfValueType = ValueType.stringRangeArray;
        else if (dfValueType.isRange())
          dfValueType = ValueType.stringRange;
        else if (dfValueType.isArray()) {
          dfValueType = ValueType.stringArray;
        } else
          dfValueType = ValueType.string;
      }
      procedureMeta.valueType = dfValueType;
      procedureMeta.fieldSize = dfParameter.getFieldSize();
      List defaultValues = dfParameter.getDefaultValues();
      CrystalValue defaultValue = null;
      if ((defaultValues != null) && (defaultValues.size() > 0)) {
        defaultValue = (CrystalValue)defaultValues.get(0);
        // A single member default is replaced by its unique value. A range whose ends are members
        // is rebuilt end by end: null ends stay null, and the include-start and include-end flags
        // are kept. Range ends must be MemberValue or null, or the casts throw.
        if ((defaultValue != null) && (defaultValue.getValueType().getBaseValueType() == ValueType.member))
        {
          if ((defaultValue instanceof MemberValue)) {
            MemberValue defaultMemberValue = (MemberValue)defaultValue;
            defaultValue = defaultMemberValue.getUniqueValue();
          } else if ((defaultValue instanceof RangeValue)) {
            RangeValue defaultRange = (RangeValue)defaultValue;
            MemberValue startValue = (MemberValue)defaultRange.getStartValue();
            MemberValue endValue = (MemberValue)defaultRange.getEndValue();
            boolean bIncludeStart = defaultRange.getIncludeStart();
            boolean bIncludeEnd = defaultRange.getIncludeEnd();
            
            defaultValue = RangeValue.fromStartAndEndValues(startValue == null ? null : startValue.getUniqueValue(), endValue == null ? null : endValue.getUniqueValue(), bIncludeStart, bIncludeEnd);
          }
        }
      }
      ColumnType parameter = table.addParameter(dfParameter.getName(), dfParameter.getDescription(), convertParameterDirection(dfParameter.getDirection()), procedureMeta, dfParameter.getIsNullable(), dfParameter.getAllowMultipleValues(), dfParameter.getAllowRanges(), defaultValue);
       // The extra attributes, precision and offline flag are copied only when the source is a
       // Parameter implementation and the created column is a ColumnDefinition.
       if ((dfParameter instanceof Parameter) && ((parameter instanceof ColumnDefinition))){
        Parameter dfpImpl = (Parameter)dfParameter;
        ColumnDefinition v12Parameter = (ColumnDefinition)parameter;
        
        v12Parameter.setAttributes(dfpImpl.getAttributes());
        v12Parameter.setPrecision(dfpImpl.getPrecision());
        v12Parameter.setOffline(dfpImpl.getIsOffline());
      }
    }
    table.initLinks();
    
    return table;
  }
  
  /**
   * Converts each field link of every join, then adds link elements in the report's ordered-link
   * sequence. Afterwards it copies the link editor properties and the ordering-enforced flag.
   */
  private void convertLinks() throws Exception {
    Collection joins = this.rptDataFoundation.getJoinsInReport();
    
    Collection links = this.rptDataFoundation.getOrderedLinks();
    
    // Maps each source link to its converted link. A link whose converted form equals one already
    // stored gets no entry.
    Map v13LinkTo12LinkMap = new HashMap();
    
    Iterator joinIterator = joins.iterator();
    while (joinIterator.hasNext())
    {
      IDFTableJoin join = (IDFMTableJoin)joinIterator.next();
      
      Collection<? extends IDFFieldLink> tableLinks = join.getFieldLinks();
      for (IDFFieldLink link : tableLinks) {
        FieldLink v12Link = convertLink(link, join);
        // convertLink returns null when a field or a join table is missing; the link is then
        // logged and reported as a converter warning, not thrown.
        if (v12Link == null)
        {
          logger.error("A join/link was dropped from the report during conversion.");
          this.conv.addMessage(new Message(Message.Type.WARNING, ReportConverterResources.getFactory(), "linkDropped"));
        } else if (!v13LinkTo12LinkMap.containsValue(v12Link))
        {
          v13LinkTo12LinkMap.put(link, v12Link);
        }
      }
    }
    // Elements are emitted in getOrderedLinks order, not join order; for an ordered link with no
    // map entry the lookup yields null.
    for (IDFFieldLink orderedLink : (Collection<IDFFieldLink>) links) {
      DocumentElement linkElement = LinkFactory.create(this.doc12, (FieldLink)v13LinkTo12LinkMap.get(orderedLink));
      this.doc12.addElement(linkElement);
    }
    // These are copied after the link elements are added, from the report definition to the
    // document and the data interface.
    String linkProperties = this.repDef.getLinkEditorProperties();
    
    DocumentElement leEle = LinkEditorProperties.create(this.doc12, linkProperties);
    this.doc12.addElement(leEle);
    
    this.dataIntf12.setLinkOrderingEnforced(this.repDef.getLinkOrderingEnforced());
  }
  
  /**
   * Creates a JoinLink only when both fields exist and both join tables were converted; otherwise
   * it returns null. Columns are found by name in the converted tables. A name that is not found
   * yields a null column, which is still set on the link.
   */
  private FieldLink convertLink(IDFFieldLink v13Link, IDFTableJoin v13Join) throws Exception
  {
    FieldLink v12Link = null;
    
    IDFField sourceFieldRef = v13Link.getSrcField();
    IDFField destFieldRef = v13Link.getDestField();
    
    // The lookup uses the identity map filled by convert(), so a join table that is not the same
    // object yields null.
    DatabaseTable srcTable12 = (DatabaseTable)this.v13TableTov12TableMap.get(v13Join.getSrcTable());
    
    DatabaseTable destTable12 = (DatabaseTable)this.v13TableTov12TableMap.get(v13Join.getDestTable());
    
    ColumnInfo2 srcCol = ((srcTable12 == null) || (sourceFieldRef == null)) ? null : (ColumnInfo2)srcTable12.getFields().findByName(sourceFieldRef.getName());
    
    ColumnInfo2 destCol = ((destTable12 == null) || (destFieldRef == null)) ? null : (ColumnInfo2)destTable12.getFields().findByName(destFieldRef.getName());
    if ((sourceFieldRef != null) && (destFieldRef != null) && (srcTable12 != null) && (destTable12 != null)) {
      v12Link = new JoinLink((ConnectionOptions)this.dataIntf12.getOptions());
      
      v12Link.setSourceField(srcCol);
      v12Link.setDestinationField(destCol);
      
      v12Link.setJoinType((JoinKind) convertJoinType(v13Join.getJoinType()));
      
      v12Link.setEnforceType((JoinEnforceKind) convertJoinEnforceType(v13Join.getEnforceType()));
      
      // The join type and enforce type come from the join, and the operator comes from the
      // individual field link.
      v12Link.setLinkOperator(convertLinkOperator(v13Link.getLinkType()));
    }
    return v12Link;
  }
  
  /**
   * Maps each of the twelve named link types to its operator; an unknown type or null gives NONE.
   */
  private LinkOperator convertLinkOperator(IDFFieldLink.LinkType linkType) {
    if (linkType == IDFFieldLink.LinkType.And)
      return LinkOperator.AND;
    if (linkType == IDFFieldLink.LinkType.Divide)
      return LinkOperator.DIVIDE;
    if (linkType == IDFFieldLink.LinkType.Equal)
      return LinkOperator.EQUAL;
    if (linkType == IDFFieldLink.LinkType.GreaterOrEqual)
      return LinkOperator.GREATER_OR_EQUAL;
    if (linkType == IDFFieldLink.LinkType.GreaterThan)
      return LinkOperator.GREATER_THAN;
    if (linkType == IDFFieldLink.LinkType.LessOrEqual)
      return LinkOperator.LESS_OR_EQUAL;
    if (linkType == IDFFieldLink.LinkType.LessThan)
      return LinkOperator.LESS_THAN;
    if (linkType == IDFFieldLink.LinkType.Minus)
      return LinkOperator.MINUS;
    if (linkType == IDFFieldLink.LinkType.Multiply)
      return LinkOperator.MULTIPLY;
    if (linkType == IDFFieldLink.LinkType.NotEqual)
      return LinkOperator.NOT_EQUAL;
    if (linkType == IDFFieldLink.LinkType.Or)
      return LinkOperator.OR;
    if (linkType == IDFFieldLink.LinkType.Plus) {
      return LinkOperator.PLUS;
    }
    return LinkOperator.NONE;
  }
  
  /**
   * Maps each named join type to its JoinKind; UnionJoin and any unmatched value, including null,
   * both give UNION.
   */
  private JoinKind convertJoinType(IDFTableJoin.JoinType v13JoinType) {
    if (v13JoinType == IDFTableJoin.JoinType.CrossJoin)
      return JoinKind.CROSS;
    if (v13JoinType == IDFTableJoin.JoinType.FullOuterJoin)
      return JoinKind.FULL_OUTER;
    if (v13JoinType == IDFTableJoin.JoinType.InnerJoin)
      return JoinKind.INNER;
    if (v13JoinType == IDFTableJoin.JoinType.LeftOuterJoin)
      return JoinKind.LEFT_OUTER;
    if (v13JoinType == IDFTableJoin.JoinType.ParalleleJoin)
      return JoinKind.PARALLEL;
    if (v13JoinType == IDFTableJoin.JoinType.ProductJoin)
      return JoinKind.PRODUCT;
    if (v13JoinType == IDFTableJoin.JoinType.RightOuterJoin)
      return JoinKind.RIGHT_OUTER;
    if (v13JoinType == IDFTableJoin.JoinType.SeriesJoin)
      return JoinKind.SERIES;
    if (v13JoinType == IDFTableJoin.JoinType.TableRelationJoin)
      return JoinKind.TABLE_RELATION;
    if (v13JoinType == IDFTableJoin.JoinType.UnionJoin)
      return JoinKind.UNION;
    return JoinKind.UNION;
  }
  
  /**
   * NotEnforced and any unmatched value, including null, both give NOT_ENFORCED.
   */
  private JoinEnforceKind convertJoinEnforceType(IDFTableJoin.EnforceType enforceType) {
    if (enforceType == IDFTableJoin.EnforceType.EnforcedBoth)
      return JoinEnforceKind.ENFORCED_BOTH;
    if (enforceType == IDFTableJoin.EnforceType.EnforcedFrom)
      return JoinEnforceKind.ENFORCED_FROM;
    if (enforceType == IDFTableJoin.EnforceType.EnforcedTo)
      return JoinEnforceKind.ENFORCED_TO;
    if (enforceType == IDFTableJoin.EnforceType.NotEnforced) {
      return JoinEnforceKind.NOT_ENFORCED;
    }
    return JoinEnforceKind.NOT_ENFORCED;
  }
  
  /**
   * Maps by integer value, for example value 3 gives TYPE_3; any value outside 0 to 7 throws
   * CrystalIllegalArgumentException.
   */
  private TableKind convertTableType(DFTableType type)
  {
    switch (type.value()) {
    case 0: 
      return TableKind.TYPE_0;
    case 1: 
      return TableKind.TYPE_1;
    case 2: 
      return TableKind.TYPE_2;
    case 3: 
      return TableKind.TYPE_3;
    case 4: 
      return TableKind.TYPE_4;
    case 5: 
      return TableKind.TYPE_5;
    case 6: 
      return TableKind.TYPE_6;
    case 7: 
      return TableKind.TYPE_7;
    }
    throw new CrystalIllegalArgumentException("JRC00004790");
  }
  
  /**
   * Each property replaces any binding with the same name, so an imported property overrides an
   * existing binding, and when two properties share a name the later one wins.
   */
  private void convertProperties(Collection<? extends IDFProperty> dbProps, FieldCollection db12Bindings)
    throws Exception
  {
    for (IDFProperty prop : dbProps) {
      DataBinding dataBindingToAdd = convertProperty(prop);
      DataBinding dataBindingToRemove = (DataBinding)db12Bindings.findByName(dataBindingToAdd.getName());
      if (dataBindingToRemove != null) {
        db12Bindings.remove(dataBindingToRemove);
      }
      db12Bindings.add(dataBindingToAdd);
    }
  }
  
  /**
   * Builds a plain string-valued ConnectionParameter with none of the flags that convertProperty
   * can set.
   */
  private DataBinding createProperty(String propertyName, String propertyValue) throws Exception
  {
    ConnectionParameter param = new ConnectionParameter((ConnectionOptions)this.dataIntf12.getOptions());
    param.setName(propertyName);
    param.setValueType(ValueType.string);
    param.setValue(StringValue.fromString(propertyValue));
    return param;
  }
  
  /**
   * Copies a property's type, names, description, value and flags onto a new ConnectionParameter
   * that uses the data interface's options.
   */
  private DataBinding convertProperty(IDFProperty prop) throws Exception {
    ConnectionParameter binding = new ConnectionParameter((ConnectionOptions)this.dataIntf12.getOptions());
    binding.setValueType(prop.getDataType());
    binding.setName(prop.getName());
    binding.setLocalizedName(prop.getLocalizedName());
    binding.setDescription(prop.getDescription());
    // A null converted value leaves the binding's value unset instead of setting null.
    CrystalValue v = prop.convertValue();
    if (v != null)
      binding.setValue(v);
    // Each boolean on the property maps to one mark call, and properties with the flag unset are
    // left unmarked.
    if (prop.getHasReadOnlyMembers())
      binding.markReadOnlyMembers();
    if (prop.getHasReadOnlyValue())
      binding.markReadOnlyValue();
    if (!prop.getShouldPersist())
      binding.markNotPersisted();
    if (prop.isPassword())
      binding.markPassword();
    if (prop.isSystemProperty())
      binding.markSystemProperty();
    if (prop.isMandatory())
      binding.markMandatory();
    if (prop.isDefault()) {
      binding.markDefault();
    }
    return binding;
  }
}
