/*
 * Converts a legacy report's data foundation (its tables, their connections, fields and
 * parameters, and the joins between tables) into commands queued on the newer report document's
 * data interface. convertDataInterface walks the legacy tables, creates one new connection per
 * distinct legacy connection, builds a new table for each legacy table, queues an add-table
 * command, and records the legacy-to-new table pair in tableMap. Only after every table is mapped
 * does convertLinks run, because createLink resolves both ends of each join through tableMap. A
 * join whose tables or fields cannot be resolved is dropped with a warning message. The remaining
 * private methods translate enums, properties and parameters one value at a time.
 */
package com.torvevia.reports.reportconverter.v12;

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
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.queryengine.DatabaseField;
import com.dranetor.reports.reportdefinition.IReportDataFoundation;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.Connection;
import com.jalrolor.reports.queryengine.FieldInfo;
import com.jalrolor.reports.queryengine.FieldKind;
import com.jalrolor.reports.queryengine.IConnection;
import com.jalrolor.reports.queryengine.IDatabaseField;
import com.jalrolor.reports.queryengine.ILink;
import com.jalrolor.reports.queryengine.IParameter;
import com.jalrolor.reports.queryengine.IProperty;
import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.JoinType;
import com.jalrolor.reports.queryengine.Link;
import com.jalrolor.reports.queryengine.LinkOperator;
import com.jalrolor.reports.queryengine.Parameter;
import com.jalrolor.reports.queryengine.ParameterDirection;
import com.jalrolor.reports.queryengine.Property;
import com.jalrolor.reports.queryengine.Session;
import com.jalrolor.reports.queryengine.Table;
import com.jalrolor.reports.queryengine.TableJoinEnforcedType;
import com.jalrolor.reports.queryengine.TableType;
import com.jalrolor.reports.queryengine.collections.IProperties;
import com.jalrolor.reports.queryengine.collections.Parameters;
import com.jalrolor.reports.reportdefinition.ReportCommand;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.datainterface.AddDatabaseTableCommand;
import com.jalrolor.reports.reportdefinition.datainterface.AddTableLinkCommand;
import com.jalrolor.reports.reportdefinition.datainterface.ChangeLinkEditorPropertiesCommand;
import com.jalrolor.reports.reportdefinition.datainterface.CreateDataConnectionCommand;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterface;
import com.jalrolor.reports.reportdefinition.datainterface.SetDataConnectionPropertyCommand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class V12DataIntfBackwardConverter
{
	/**
	 * The logger name is the package name plus ".V12DataInterfaceConverter", not this class's own
	 * name, so logging configuration must target that name to control these debug and error lines.
	 */
	private static final Logger logger
		= Logger.getLogger(V12DataIntfBackwardConverter.class.getPackage().getName() +
			".V12DataInterfaceConverter");

	final V12Converter reportConverter;
	final ReportDocument reportDocument;
	final DataInterface dataInterface;
	/**
	 * The source document; the data foundation and report definition below are both read from it
	 * once in the constructor.
	 */
	final com.dranetor.reports.reportdefinition.ReportDocument legacyReportDocument;
	final IReportDataFoundation dataFoundation;
	final IReportDefinition reportDefinition;
	
	/**
	 * Identity-keyed, so createLink finds a new table only for the exact legacy table instances
	 * iterated in convertDataInterface, not for equal copies. Filled by convertDataInterface and
	 * read only by createLink.
	 */
	private Map<IDFTable, ITable> tableMap;
	
	/**
	 * Everything is derived eagerly here, so a null document or a document without a data source
	 * manager fails at construction rather than during conversion.
	 */
	V12DataIntfBackwardConverter(V12Converter reportConverter, ReportDocument reportDocument, 
		com.dranetor.reports.reportdefinition.ReportDocument legacyReportDocument)
	{
		this.reportConverter = reportConverter; 
		this.reportDocument = reportDocument;
		dataInterface = reportDocument.getReportDefinition().getDataInterface();
		this.legacyReportDocument = legacyReportDocument;
		reportDefinition = legacyReportDocument.getReportDefinition();
		dataFoundation = legacyReportDocument.getDataSourceManager().getReportDataFoundation();
		this.tableMap = new IdentityHashMap<IDFTable, ITable>();
	}
	
	/**
	 * Converts the legacy data foundation into the
	 * Reports12 data interface.
	 *
	 */
	void convertDataInterface() throws Exception
	{
		logger.debug("Converting data interface started");
	
		// Keyed with equals/hashCode, so tables that share a legacy connection reuse one new
		// connection, and the create-connection command and its property commands are queued only
		// once per connection.
		Map<IDFConnection, IConnection> connectionHT = new HashMap<IDFConnection, IConnection>();
				
		// Map connections from hashtable.
		IDFMTable table = null;
		// Tables must all be processed before convertLinks below, since links look up both of
		// their tables in tableMap.
		Iterator<? extends IDFMTable> iterator= dataFoundation.getTables().iterator();
		while (iterator.hasNext())
		{
			IConnection connection = null;
			table = iterator.next();
			IDFConnection dfConnection = table.getConnection();
		
			if (connectionHT.containsKey(dfConnection))
				connection = connectionHT.get(dfConnection);
			else
			{
				// The first table seen with a given connection is passed along and used when that
				// connection's parameters are converted; later tables sharing the connection never
				// reach createConnection. The cast assumes every foundation table is also an
				// IDFTable, otherwise it throws ClassCastException.
				connection = createConnection(dfConnection, (IDFTable)table);
				connectionHT.put(dfConnection, connection);
			}

			//build Table
			ITable backwardTable = createTable((IDFTable)table, connection);
			// The connection's own commands were queued inside createConnection, so in the
			// document's command order they always precede this add-table command.
			AddDatabaseTableCommand command2 =	AddDatabaseTableCommand.createForTable(
				reportDocument, backwardTable, -1, null, false);
			reportDocument.addCommand(command2);
			
			// add to the table map so the links can see the table objects
			this.tableMap.put(table, backwardTable);
		}	
	
		// Map the links.
		convertLinks();
		logger.debug("Converting data interface finished");
	}
	
	/**
	 * Creates a connection from DFconnection to Reports12 connection.
	 */
	private IConnection createConnection(IDFConnection dfConnection, IDFTable table) throws Exception 
	{
		Connection connection = null;
		// Stays empty when the legacy connection has no database-DLL property; it is still passed
		// to changeDatabaseDriver and to the property command below.
		String connectionString = "";
						
		IDFProperty dfConnectionProp = dfConnection.getConnectionProperty(DataConnectionProperty.DATABASE_DLL.toString());
		if (dfConnectionProp != null)  
		{
			// The property value is cast to StringValue, so a property of any other value type
			// throws ClassCastException and aborts the conversion.
			connectionString = ((StringValue) dfConnectionProp.getValue()).getString();
		}
					
		// Taken from the legacy server name; it feeds both the optional server-name property
		// command and setServerName below.
		String userName = dfConnection.getServerName();	
			
		// create the connection through a command
		CreateDataConnectionCommand cDCCommand = CreateDataConnectionCommand.create(this.reportDocument);					
		// The connection is read from the command after the command is queued, and every later
		// command in this method targets that same object.
		this.reportDocument.addCommand(cDCCommand);
		connection = (Connection) cDCCommand.getConnection();
		
		// set the connection string
		connection.changeDatabaseDriver(connectionString);							
		ReportCommand cmd = SetDataConnectionPropertyCommand.createWithValue(
			this.reportDocument, connection,
			com.jalrolor.reports.reportdefinition.datainterface.DataConnectionProperty.DATABASE_DLL,
			com.jalrolor.reports.common.value.StringValue.fromString(connectionString));				
		this.reportDocument.addCommand(cmd);
		
		// Assumes the legacy connection is the concrete query-engine class; any other
		// IDFConnection implementation throws ClassCastException here.
		com.dranetor.reports.queryengine.Connection legacyConnection = (
			com.dranetor.reports.queryengine.Connection) dfConnection;
			
		// set the backward configured
		Map<String, Object> connectionMap = legacyConnection.getPropertiesMap();
		connection.setProperties(connectionMap, true);
				
		// set the userid				
		if (userName.length() > 0)
		{
			// The server-name property command is queued only for a non-empty name, while
			// setServerName below runs in every case.
			cmd = SetDataConnectionPropertyCommand.createWithValue(this.reportDocument, 
				connection,
				com.jalrolor.reports.reportdefinition.datainterface.DataConnectionProperty.PRE_QE_SERVER_NAME,
				com.jalrolor.reports.common.value.StringValue.fromString(userName));					
			this.reportDocument.addCommand(cmd);
		}
		connection.setServerName(userName);			
				
		// The first call copies the properties of dfConnection.getProperties() into connection.getLogonProperties(); the
		// second copies the database options into the connection's options.
		convertProperties(dfConnection.getProperties(), connection.getLogonProperties());						
		// A raw Collection is passed on to the generic convertProperties, so the element type is
		// not checked until each element is used as an IDFProperty.
		Collection dbOptions = dfConnection.getConnectionProperties();	
		IProperties newDbOptions = connection.getProperties();
		convertProperties(dbOptions, newDbOptions);
		
		// Set the connection name in the database options collection.
		String name = dfConnection.getName();
		// Runs after convertProperties, so this value overrides any "Connection Name" option
		// copied from the legacy options. An existing entry is updated in place; otherwise a new
		// string property is added. Example: a legacy connection named "Sales" ends with the
		// option "Connection Name" = "Sales".
		Property newProperty = (Property) newDbOptions.getByName("Connection Name");
		if (newProperty != null)
		{
			newProperty.setValue(com.jalrolor.reports.common.value.StringValue.fromString(name));
		}
		else
		{
			newDbOptions.add(createProperty("Connection Name", name));
		}	
		
		// copy the parameters
		Collection c = dfConnection.getParameters();
		// Parameters are converted with the table that first brought this connection in as their
		// owner.
		connection.setParameters(convertParameters(c, connection, table));
		
		return connection;				
	}
	
	/**
	 * Converts a Collections object to a Parameters object
	 */
	private Parameters convertParameters(Collection<? extends IDFParameter> incomingParameters, Connection ownerConnection, IDFTable table)
	{
		// create a Paramters object and populate its values
		Parameters parameters = new Parameters();
		// Each legacy parameter yields one Parameter, in the same order; an empty collection
		// yields an empty Parameters object.
		for (IDFParameter incomingParameter : incomingParameters) 
		{
			Parameter parameter = null;
			try
			{				
				// create the parameter object
				Session session = new Session();
				com.jalrolor.reports.queryengine.ITable
					owner = this.createTable(table, ownerConnection);
				parameter = new Parameter(session, owner);

				parameter.setName(incomingParameter.getName());
				parameter.setDescription(incomingParameter.getDescription());
				parameter.setSize(incomingParameter.getLength());
				parameter.setAllowsMultipleValues(incomingParameter.allowsMultipleValues());
				parameter.setAllowsRanges(incomingParameter.isRangeValue());
				// The value type is looked up by the numeric code of the legacy base value type,
				// not by the parameter value type used in createTable.
				ValueType vt = ValueType.forCode(incomingParameter.getBaseValueType().value());
				parameter.setValueType(vt);
				parameter.setDirection(convertParameterDirection(incomingParameter.getDirection()));
				// Only the first default value is carried over. Example: defaults [5, 7] give the
				// value 5, and a null or empty list leaves no value set.
				List<CrystalValue> incomingDefaultValues = incomingParameter.getDefaultValues();
				if (incomingDefaultValues != null && incomingDefaultValues.size() > 0)
				{
					parameter.setValue(V12PrimitivesBackward.convertCrystalValue(incomingDefaultValues.get(0)));
				}
			}
			catch (Exception exception)
			{
				// Any failure is wrapped unchecked, and no method in this class catches it, so one
				// bad parameter aborts the whole conversion.
				throw new RuntimeException(exception);
			}

			// add the parameter to the parameters object
			parameters.add(parameter);
		}
		
		return parameters;
	}
	
	/**
	 * Converts a DFParameter direction into a Crystl12 direction
	 */
	private ParameterDirection convertParameterDirection(DFParameterDirection direction)
	{
		if (direction == DFParameterDirection.INPUT)
		{
			return ParameterDirection.input;
		}
		else if (direction == DFParameterDirection.INPUT_OUTPUT)
		{
			return ParameterDirection.inputOutput;
		}
		else if (direction == DFParameterDirection.OUTPUT)
		{
			return ParameterDirection.output;
		}
		else if (direction == DFParameterDirection.UNSPECIFIED)
		{
			return ParameterDirection.returnColumn;
		}
		else if (direction == DFParameterDirection.RETURN_VALUE)
		{
			return ParameterDirection.returnValue;
		}
		else
		{
			return ParameterDirection.unknown;
		}	
	}

	/**
	 * Creates a Reports12 table from the given data foundation table
	 */
	private ITable createTable(IDFTable table, IConnection connection) throws Exception
	{
		// Requires the connection to be the concrete Connection class with a Session, which holds
		// for connections built by createConnection.
		Table newTable = new Table((Session) connection.getSession(), (Connection) connection);
		newTable.setAlias(table.getAlias());
		newTable.setDescription(table.getDescription());
		// Prefers the legacy query-engine table's own table name and falls back to the generic
		// name for other table implementations.
		newTable.setTableName(table instanceof com.dranetor.reports.queryengine.ITable ? ((com.dranetor.reports.queryengine.ITable)table).getTableName() : table.getName());
		newTable.setTableType(convertTableType(table.getTableType()));
		newTable.setQualifiedName(table.getQualifiedName());
		
		// Qualifiers, indexes, the overridden qualified name and the two flags are copied only for
		// legacy query-engine tables; other tables keep the new table's defaults.
		if (table instanceof com.dranetor.reports.queryengine.ITable)
		{
			com.dranetor.reports.queryengine.ITable legacyTable = (
				com.dranetor.reports.queryengine.ITable)table;
			newTable.setQualifiers(legacyTable.getPrimaryKeyNames());
			newTable.setExternalIndexes(legacyTable.getName());
			newTable.setOverriddenQualifiedTableName(legacyTable.getOverriddenQualifiedTableName());
			newTable.setLinkable(legacyTable.isSelectable());
			newTable.setFlat(legacyTable.isUpdatable());
		}
	   
		// Command text is set only when the table type is DFTableType.ROWSET_TABLE and the table is also
		// an IDFSQLCommandTable.
		if (table.getTableType() == DFTableType.ROWSET_TABLE)
		{
			//For SQL table get the command text and set it appropriately.
			if (table instanceof IDFSQLCommandTable)
			{				
				String sqlCommandTxt = ((IDFSQLCommandTable) table).getCommandText();	
				newTable.setCommandText(sqlCommandTxt);
			}
		}
		// add the fields
		Iterator<? extends IDFField> iterator = table.getFields().iterator();
		IDFField field = null;

		while (iterator.hasNext())
		{					
			field = iterator.next();
			FieldInfo fieldInfo = new FieldInfo();
			fieldInfo.valueType = V12PrimitivesBackward.convertValueType(field.getValueType());
			fieldInfo.size = field.getFieldSize();
			
			if (field instanceof DatabaseField)
			{
				// database fields also carry their attributes and precision
				fieldInfo.kind = FieldKind.simpleKind;
				DatabaseField databaseField =  (DatabaseField) field;
				fieldInfo.attributes = databaseField.getPrecision();
				fieldInfo.precision = databaseField.getScale();
			}
			newTable.addField(field.getName(), field.getDescription(), fieldInfo);
		}  

		// Stays empty unless the table is parameterized and returns a non-null collection, in
		// which case the loop below adds nothing.
		Collection<IDFParameter> parameters = new ArrayList<IDFParameter>();
		if (table instanceof IDFParameterizedTable)
		{
			if (((IDFParameterizedTable)table).getParameters() != null)
			{
				parameters.addAll(((IDFParameterizedTable)table).getParameters());
			}
		}

		// Paired with ensureIndexes() below; parameters are added between the two calls.
		newTable.ensureParameters();
	   
		// add parameters if table is parameterized.
		
		for (IDFParameter incomingParameter : parameters)
		{
			FieldInfo fi = new FieldInfo();
			// Uses the parameter value type, whereas convertParameters uses the base value type
			// code.
			fi.valueType = V12PrimitivesBackward.convertValueType(incomingParameter.getParameterValueType());
			fi.size = incomingParameter.getLength();
			// Remains null when the defaults list is null or empty, and that null is then passed
			// to convertCrystalValue; otherwise only the first default is used.
			CrystalValue defaultValue = null;
			List<CrystalValue> incomingDefaultValues = incomingParameter.getDefaultValues();
			if (incomingDefaultValues != null && incomingDefaultValues.size() > 0)
			{
				defaultValue = incomingDefaultValues.get(0);
			}
			IParameter newParameter = newTable.addParameter(incomingParameter.getName(), 
				incomingParameter.getDescription(), 
				convertParameterDirection(incomingParameter.getDirection()), 
				fi, incomingParameter.allowsNullValue(), incomingParameter.allowsMultipleValues(), 
				incomingParameter.isRangeValue(), V12PrimitivesBackward.convertCrystalValue(defaultValue));
			
			// set the remaining properties of the parameter
			if (incomingParameter instanceof com.dranetor.reports.queryengine.Parameter)
			{
				if (newParameter instanceof Parameter)
				{
					com.dranetor.reports.queryengine.Parameter legParameter = 
						(com.dranetor.reports.queryengine.Parameter) incomingParameter;
					Parameter parameter = (Parameter) newParameter;
					parameter.setAttributes(legParameter.getAttributes());
					parameter.setPrecision(legParameter.getPrecision());
					parameter.setOffline(legParameter.isOffline());
				}
			}
		}
		
		// Called after all fields and parameters are added, closing the pair opened by
		// ensureParameters above.
		newTable.ensureIndexes();		
		return newTable;
	}

	/**
	 * Converts an IDFTableJoins collection to an ILinks collection.
	 */
	private void convertLinks() throws Exception
	{
		// for each ITableJoin in the joins collection, turn
		// each IFieldLink into an ILink and add it to the				
		// data interface.	
		IDFFieldLink dfField = null;
		IDFTableJoin dfTableJoin = null;
		// Each field link of each join becomes its own link, so a join with three field links can
		// yield up to three links that share that join's join type and enforce type.
		Collection<IDFMTableJoin> dfTableJoins = dataFoundation.getTableJoins();
		Iterator<IDFMTableJoin> dfTableJoinsEnum = dfTableJoins.iterator();
		while (dfTableJoinsEnum.hasNext())
		{						
			dfTableJoin = dfTableJoinsEnum.next();		

			Collection<? extends IDFFieldLink> fieldLinks = dfTableJoin.getFieldLinks();
			Iterator<? extends IDFFieldLink> fieldLinksEnum = fieldLinks.iterator();
			
			while (fieldLinksEnum.hasNext())
			{
				dfField = fieldLinksEnum.next();
				// Returns null when either table is missing from tableMap or either field of the
				// field link is null.
				ILink newLink2 = createLink(dfField, dfTableJoin);
				
				// If link is dropped log the message in the wizard.
				if (newLink2 == null)
				{
					logger.error("A join/link was dropped from the report during conversion.");
					// One warning message is added per dropped field link, so a join whose tables
					// are missing produces one warning for each of its field links.
					reportConverter.addMessage(new Message(Message.Type.WARNING, ReportConverterResources.getFactory(), "linkDropped"));
				}
				else 
				{
					// if link exists, don't add it again
					if (!dataInterface.getLinks().contains(newLink2))
					{
						// add the link to the data interface object
						ReportCommand command = AddTableLinkCommand.createLink(this.reportDocument, newLink2);
						// The duplicate screen uses contains on the data interface's current
						// links, so whether a link counts as present depends on Link equality.
						this.reportDocument.addCommand(command);
					}
				}
			}
		}		

		// Read after all link commands are queued; the link editor properties go through a
		// command, while the connection-match flag below is set directly on the data interface.
		String connectionName = this.reportDefinition.getLinkEditorProperties();
		ReportCommand command2 = ChangeLinkEditorPropertiesCommand.create(reportDocument, connectionName);
		reportDocument.addCommand(command2);				
		dataInterface.setConnectionMatch(reportDefinition.getLinkOrderingEnforced());
	}	
	
	/**
	 * Create a link from IDFFieldLink and IDFTableJoin
	 */
	private ILink createLink(IDFFieldLink dfField, IDFTableJoin dfTableJoin) throws Exception
	{
		Link newLink = null;
			
		// Both link ends are resolved from the join's tables through tableMap, which is populated
		// only in convertDataInterface, so calling this method earlier would drop every link.
		IDFField rightField  = dfField.getLeftField();
		IDFField leftField = dfField.getRightField();
		
		// Note the naming: leftDbField is looked up by the link's getLeftField() field and rightDbField by
		// its getRightField() field, while leftField/rightField are assigned the other way round.
		Table leftTable = (Table) this.tableMap.get(dfTableJoin.getLeftTable());
		Table rightTable = (Table) this.tableMap.get(dfTableJoin.getRightTable());
		// A missing field or table skips its lookup, so the link is dropped below.
		IDatabaseField leftDbField = ((leftTable == null) || (rightField == null)) ? null : (IDatabaseField) leftTable.getFields().getByName(dfField.getLeftField().getName());
		IDatabaseField rightDbField = ((rightTable == null) || (leftField == null)) ? null : (IDatabaseField) rightTable.getFields().getByName(dfField.getRightField().getName());

		
		if ((rightField != null)&&(leftField!=null)&&(leftTable != null)&&(rightTable != null))
		{
			// The link is created in the data interface's session. Example: a LeftOuterJoin with
			// EnforcedFrom on an Equal link becomes leftOuter, enforcedFromLeft and OP_EQUAL.
			newLink = new Link((Session)dataInterface.getSession());
				
			newLink.setLeftField(leftDbField);
			newLink.setRightField(rightDbField);
			newLink.setJoinType(convertJoinType(dfTableJoin.getJoinType()));
			newLink.setEnforcedType(convertEnforceType(dfTableJoin.getEnforceType()));
			newLink.setOperator(convertLinkType(dfField.getLinkType()));
			return newLink;
		}
		else
		{
			return null;
		}		
	}

	/**
	 * Converts the field link type to a DataInterface form.
	 */
	private LinkOperator convertLinkType(IDFFieldLink.LinkType linkType)
	{
		if (linkType == IDFFieldLink.LinkType.And)
		{
			return LinkOperator.AND;
		}
		else if (linkType == IDFFieldLink.LinkType.Divide)
		{
			return LinkOperator.OP_DIVIDE;
		}
		else if (linkType == IDFFieldLink.LinkType.Equal)
		{
			return LinkOperator.OP_EQUAL;
		}
		else if (linkType == IDFFieldLink.LinkType.GreaterOrEqual)
		{
			return LinkOperator.OP_GREATER_THAN_OR_EQUAL;
		}
		else if (linkType == IDFFieldLink.LinkType.GreaterThan)
		{
			return LinkOperator.OP_GREATER_THAN;
		}
		else if (linkType == IDFFieldLink.LinkType.LessOrEqual)
		{
			return LinkOperator.OP_LESS_THAN_OR_EQUAL;
		}
		else if (linkType == IDFFieldLink.LinkType.LessThan)
		{
			return LinkOperator.OP_LESS_THAN;
		}
		else if (linkType == IDFFieldLink.LinkType.Minus)
		{
			return LinkOperator.OP_MINUS;
		}
		else if (linkType == IDFFieldLink.LinkType.Multiply)
		{
			return LinkOperator.OP_MULTIPLY;
		}
		else if (linkType == IDFFieldLink.LinkType.NotEqual)
		{
			return LinkOperator.OP_NOT_EQUAL;
		}
		else if (linkType == IDFFieldLink.LinkType.Or)
		{
			return LinkOperator.OP_OR;
		}
		else if (linkType == IDFFieldLink.LinkType.Plus)
		{
			return LinkOperator.OP_PLUS;
		}
		else
		{
			return LinkOperator.none;
		}	
	}	
	
	/**
	 * Converts an IDFTableJoin's join type to a Reports12
	 * join type
	 */
	private JoinType convertJoinType(IDFTableJoin.JoinType joinType)
	{
		if (joinType == IDFTableJoin.JoinType.CrossJoin)
		{
			return JoinType.cross;
		}
		else if (joinType == IDFTableJoin.JoinType.FullOuterJoin)
		{
			return JoinType.fullOuter;
		}
		else if (joinType == IDFTableJoin.JoinType.InnerJoin)
		{
			return JoinType.inner;
		}
		else if (joinType == IDFTableJoin.JoinType.LeftOuterJoin)
		{
			return JoinType.leftOuter;
		}
		else if (joinType == IDFTableJoin.JoinType.ParalleleJoin)
		{
			return JoinType.anti;
		}
		else if (joinType == IDFTableJoin.JoinType.ProductJoin)
		{
			return JoinType.self;
		}
		else if (joinType == IDFTableJoin.JoinType.RightOuterJoin)
		{
			return JoinType.rightOuter;
		}
		else if (joinType == IDFTableJoin.JoinType.SeriesJoin)
		{
			return JoinType.natural;
		}
		else if (joinType == IDFTableJoin.JoinType.TableRelationJoin)
		{
			return JoinType.unknown;
		}
		else if (joinType == IDFTableJoin.JoinType.UnionJoin)
		{
			return JoinType.cross;
		}
		else 
		{
			return JoinType.cross;
		}
	}

	/**
	 * Converts an IDFTableJoin's enforce type to a Reports12
	 * enforce type
	 */
	private TableJoinEnforcedType convertEnforceType(IDFTableJoin.EnforceType enforceType)
	{
		if (enforceType == IDFTableJoin.EnforceType.EnforcedBoth)
		{
			return TableJoinEnforcedType.enforcedBoth;
		}
		else if (enforceType == IDFTableJoin.EnforceType.EnforcedFrom)
		{
			return TableJoinEnforcedType.enforcedFromLeft;
		}
		else if (enforceType == IDFTableJoin.EnforceType.EnforcedTo)
		{
			return TableJoinEnforcedType.enforcedFromRight;
		}
		else if (enforceType == IDFTableJoin.EnforceType.NotEnforced)
		{
			return TableJoinEnforcedType.notEnforced;
		}
		else 
		{
			return TableJoinEnforcedType.notEnforced;
		}
	}
		
	/**
	 * Gets the v12 table type that relates to the legacy
	 * input value.
	 */
	private TableType convertTableType(DFTableType incomingType)
	{
		switch (incomingType.getCode())
		{
		case 0:
			return TableType.UNKNOWN;
		case 1:
			return TableType.BASE_TABLE;
		case 2:
			return TableType.VIEW;
		case 3:
			return TableType.SYSTEM_TABLE;
		case 4:
			return TableType.SYNONYM;
		case 5:
			return TableType.STORED_PROC;
		case 6:
			return TableType.ALIAS;
		case 7:
			return TableType.ROWSET_TABLE;
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Adds the IDFProperties from the collecction to the target
	 * properties collection
	 */		
	private void convertProperties(Collection<? extends IDFProperty> incomingProperties, IProperties targetProperties) throws Exception
	{
		for (IDFProperty incomingProperty : incomingProperties)
		{
			// get the incoming property
			IProperty newProperty = convertProperty(incomingProperty);
			
			// if a property with the same name
			// exists we'll remove the existing one.
			IProperty existingProperty = (IProperty) targetProperties.getByName(newProperty.getName());
			if (existingProperty != null)
			{
				targetProperties.remove(existingProperty);
			}
			
			// add the property to the collection
			targetProperties.add(newProperty);
		}
	}
	
	/**
	 * Create a property with the given name and value
	 */
	private IProperty createProperty(String name, String value) throws Exception
	{
		Session session = (Session) this.dataInterface.getSession();
		Property property = new Property(session);
		property.setName(name);
		property.setValueType(ValueType.stringType);
		property.setValue(com.jalrolor.reports.common.value.StringValue.fromString(value));
		return property;
	}
	/**
	 * Converts a DFProperty object into an IProperty object.
	 */		
	private IProperty convertProperty(IDFProperty incomingProperty) throws Exception
	{		
		Session session = (Session) this.dataInterface.getSession();
		// create the property
		Property newProperty = new Property(session);
		// set the values
		newProperty.setValueType(V12PrimitivesBackward.convertValueType(incomingProperty.getValueType()));
		newProperty.setName(incomingProperty.getName());
		newProperty.setLocalizedName(incomingProperty.getDisplayName());
		newProperty.setDescription(incomingProperty.getDescription());
		CrystalValue defaultValue = incomingProperty.getDefaultValue();
		if (defaultValue != null)
		{
			newProperty.setValue( V12PrimitivesBackward.convertCrystalValue(defaultValue));
		}
		if (incomingProperty.getHasReadOnlyMembers())
			newProperty.markReadOnlyMembers();
		if (incomingProperty.getHasReadOnlyValue())
			newProperty.markReadOnlyValue();
		if (incomingProperty.getShouldPersist() == false)
			newProperty.markNotPersisted();
		if (incomingProperty.isSecret())
			newProperty.markSecret();
		if (incomingProperty.isSystemProperty())
			newProperty.markSystemProperty();
		if (incomingProperty.isRequired())
			newProperty.markRequired();
		if (incomingProperty.isDefault())
			newProperty.markDefault();
		return newProperty;
	}
}
