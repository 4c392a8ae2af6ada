/*
 * Wraps a data-foundation query description as an executable composite query: the constructor
 * copies the query options, builds a filter tree from the filter info and turns the data
 * foundation's table joins into a list of links in join order. A query with no required fields is
 * marked empty once, and most public methods then short-circuit to empty or null results.
 * Execution opens the connections of the required tables, builds a fresh CompositeQueryInfo, lets
 * its root query node build the rowset and wraps that rowset in a CompositeRowset when it has
 * child rowsets. Required tables are computed once and cached; connections and parameters are
 * derived from them on each call.
 */
package com.dranetor.reports.datafoundation;

import com.torvevia.reports.datainterface.IHierarchyValueStore;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datamodel.DFException;
import com.torvevia.reports.datamodel.DFParameterDirection;
import com.torvevia.reports.datamodel.DFQueryInfo;
import com.torvevia.reports.datamodel.IDFConnection;
import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.datamodel.IDFFieldLink;
import com.torvevia.reports.datamodel.IDFMTableJoin;
import com.torvevia.reports.datamodel.IDFParameter;
import com.torvevia.reports.datamodel.IDFParameterizedTable;
import com.torvevia.reports.datamodel.IDFQuery;
import com.torvevia.reports.datamodel.IDFSQLExpressionField;
import com.torvevia.reports.datamodel.IDFSort;
import com.torvevia.reports.datamodel.IDFTable;
import com.torvevia.reports.datamodel.IDFTableJoin;
import com.torvevia.reports.datamodel.IParameterValueProvider;
import com.torvevia.reports.datamodel.QueryExecutionResult;
import com.torvevia.reports.datamodel.QueryStatus;
import com.torvevia.reports.jdbinterface.common.JoinType;
import com.torvevia.reports.jdbinterface.common.LinkOperator;
import com.torvevia.reports.jdbinterface.common.RangeNodeType;
import com.torvevia.reports.jdbinterface.common.RangeOperator;
import com.torvevia.reports.jdbinterface.common.SideOfNode;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.MissingDBDriverException;
import com.dranetor.reports.common.QueryEngineException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.engine.ConfigurationManager;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.BinaryOperatorNode;
import com.dranetor.reports.formulas.ExpressionNode;
import com.dranetor.reports.formulas.ExpressionNodeType;
import com.dranetor.reports.formulas.FieldValueNode;
import com.dranetor.reports.formulas.OperatorNode;
import com.dranetor.reports.formulas.UnaryOperatorNode;
import com.dranetor.reports.formulas.ValueNode;
import com.dranetor.reports.queryengine.Connection;
import com.dranetor.reports.queryengine.DatabaseInfoType;
import com.dranetor.reports.queryengine.IParameter;
import com.dranetor.reports.queryengine.IParameterValue;
import com.dranetor.reports.queryengine.IRangeInfoNodeFactory;
import com.dranetor.reports.queryengine.IRowset;
import com.dranetor.reports.queryengine.QueryOptions;
import com.dranetor.reports.queryengine.RangeInfoBuilder;
import com.dranetor.reports.queryengine.TableJoinEnforcedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

public class CompositeQuery implements IDFQuery
{
	/** Factory class to create range info nodes and field values */
	static class RangeInfoNodeFactory implements IRangeInfoNodeFactory<IField, RangeInfoNode>
	{
		public RangeInfoNode createRangeInfoNode()
		{
			return new RangeInfoNode();
		}
		/**
		 * Wraps the field itself in a FieldValue, so the filter tree built by RangeInfoBuilder
		 * refers to the field rather than to a value read from it.
		 */
		public CrystalValue createFieldValue(IField field)
		{
			return new FieldValue(field);
		}
	}

	/**
	 * One stateless factory instance, created when the class loads, is shared by every query's
	 * range info builder.
	 */
	private static IRangeInfoNodeFactory<IField, RangeInfoNode> rangeInfoNodeFactory;

	static
	{
		rangeInfoNodeFactory = new RangeInfoNodeFactory();
	}

	private final CompositeRuntime runtime;
	private final DFQueryInfo queryInfo;
	private QueryOptions queryOptions;
	/**
	 * Set once in the constructor; execute, getRequiredTables, getConnections, getParameters,
	 * getQueryText and getRequiredFields all check it first.
	 */
	private boolean isEmpty;
	/**
	 * Root of the filter tree built from the query's filter info in initRangeInfo; getQueryFields
	 * reads fields from it.
	 */
	private RangeInfoNode rangeInfo;
	private RangeInfoNode groupRangeInfo;
	/**
	 * Links in the data foundation's join order, filled by initLinks.
	 */
	private Collection<Link> links;
	/**
	 * Cache for getRequiredTables; null until its first non-empty call, after which it is returned
	 * unchanged.
	 */
	private Collection<IDFTable> tables;
	private JoinNode joinInfo;

	private RangeInfoBuilder<com.dranetor.reports.queryengine.IField, com.dranetor.reports.queryengine.RangeInfoNode> qeRangeInfoBuilder;

	protected CompositeQuery(CompositeRuntime runtime, DFQueryInfo queryInfo)
	{
		// Both arguments are required because the constructor reads from them at once, and every
		// later method reads them too.
		if (runtime == null || queryInfo == null)
		{
			throw new CrystalIllegalArgumentException("JRC00004167");
		}

		this.runtime = runtime;
		this.queryInfo = queryInfo;

		// The raw map's values are cast to BooleanValue or NumberValue by key, so a present key
		// holding another value type throws ClassCastException here.
		Map queryOptions = queryInfo.getQueryOptions();

		// Each option not found in the map keeps the default that new QueryOptions(null) gave it.
		this.queryOptions = new QueryOptions(null);
		this.queryOptions.asyncExecution = queryOptions.containsKey("asyncExecution") ? ((BooleanValue) queryOptions.get("asyncExecution")).getBoolean() : this.queryOptions.asyncExecution;
		this.queryOptions.caseSensitiveStringData = queryOptions.containsKey("caseSensitiveStringData") ? ((BooleanValue) queryOptions.get("caseSensitiveStringData")).getBoolean() : this.queryOptions.caseSensitiveStringData;
		// Composite rowset creation is forced on regardless of the map.
		this.queryOptions.createCompositeRowset = true;
		this.queryOptions.maxRecordsToRead = queryOptions.containsKey("maxRecordsToRead") ? ((NumberValue) queryOptions.get("maxRecordsToRead")).getInt() : this.queryOptions.maxRecordsToRead;
		this.queryOptions.selectDistinctRecords = queryOptions.containsKey("selectDistinctRecords") ? ((BooleanValue) queryOptions.get("selectDistinctRecords")).getBoolean() : this.queryOptions.selectDistinctRecords;
		this.queryOptions.useIndexForSpeed = queryOptions.containsKey("useIndexForSpeed") ? ((BooleanValue) queryOptions.get("useIndexForSpeed")).getBoolean() : this.queryOptions.useIndexForSpeed;

		// The query is empty when no fields are required.
		isEmpty = (queryInfo.getRequiredFields() == null) || queryInfo.getRequiredFields().isEmpty();

		// Both steps read queryInfo and runtime, so they run only after those fields are assigned.
		initRangeInfo();
		initLinks();
	}

	private void initRangeInfo()
	{
		RangeInfoBuilder<IField, RangeInfoNode> rangeInfoBuilder = new RangeInfoBuilder<IField, RangeInfoNode>(runtime, rangeInfoNodeFactory);
		// The cast holds because the shared factory creates only RangeInfoNode instances.
		rangeInfo = (RangeInfoNode) rangeInfoBuilder.buildRangeInfo(queryInfo.getFilterInfo());

		qeRangeInfoBuilder = new RangeInfoBuilder<com.dranetor.reports.queryengine.IField, com.dranetor.reports.queryengine.RangeInfoNode>(runtime, runtime.session);
	}

	private void initLinks()
	{
		// Place the links in the order given by the join order.
		List orderedLinks = runtime.df.getOrderedLinks();
		// One slot per ordered link; each field link is stored at its own position in that list,
		// so the result follows join order whatever order the joins are iterated in. For example,
		// with ordered links [B, A] and A visited first, A goes to slot 1 and B to slot 0, giving
		// [B, A].
		Link[] links = new Link[orderedLinks.size()];

		for (Iterator iterator = runtime.df.getTableJoins().iterator(); iterator.hasNext();)
		{
			IDFTableJoin join = (IDFMTableJoin) iterator.next();

			for (Iterator innerIter = join.getFieldLinks().iterator(); innerIter.hasNext();)
			{
				IDFFieldLink fieldLink = (IDFFieldLink) innerIter.next();
				// A field link missing from the ordered list yields index -1, and the store below
				// then throws ArrayIndexOutOfBoundsException.
				int linkIndex = orderedLinks.indexOf(fieldLink);
				Link link = new Link();
				link.setFromField(fieldLink.getSrcField());
				link.setToField(fieldLink.getDestField());

				// Convert from DF join type to iDB join type.
				JoinType jdvJoinType = null;
				// Each data-foundation join type maps one-to-one onto a JoinType; any other value
				// throws DFException and aborts construction.
				switch (join.getJoinType())
				{
					case CrossJoin:
						jdvJoinType = JoinType.crossJoin;
						break;
					case FullOuterJoin:
						jdvJoinType = JoinType.fullOuterJoin;
						break;
					case InnerJoin:
						jdvJoinType = JoinType.innerJoin;
						break;
					case LeftOuterJoin:
						jdvJoinType = JoinType.leftOuterJoin;
						break;
					case ParalleleJoin:
						jdvJoinType = JoinType.parallelJoin;
						break;
					case RightOuterJoin:
						jdvJoinType = JoinType.rightOuterJoin;
						break;
					case SeriesJoin:
						jdvJoinType = JoinType.seriesJoin;
						break;
					case TableRelationJoin:
						jdvJoinType = JoinType.tableRelationJoin;
						break;
					case UnionJoin:
						jdvJoinType = JoinType.unionJoin;
						break;
					case ProductJoin:
						jdvJoinType = JoinType.productJoin;
						break;
					default:
						throw new DFException("JRC00003764", null, DFResources.getFactory(), "UnknownJoinType");
				}
				link.setJoinType(jdvJoinType);

				// Convert from DF link type to iDB link type.
				LinkOperator jdvLinkOperator = null;
				// Link types map one-to-one onto LinkOperator values; an unmapped type throws
				// DFException.
				switch (fieldLink.getLinkType())
				{
					case And:
						jdvLinkOperator = LinkOperator.and;
						break;
					case Divide:
						jdvLinkOperator = LinkOperator.divide;
						break;
					case Equal:
						jdvLinkOperator = LinkOperator.equal;
						break;
					case GreaterOrEqual:
						jdvLinkOperator = LinkOperator.greaterThanOrEqual;
						break;
					case GreaterThan:
						jdvLinkOperator = LinkOperator.greaterThan;
						break;
					case LessOrEqual:
						jdvLinkOperator = LinkOperator.lessThanOrEqual;
						break;
					case LessThan:
						jdvLinkOperator = LinkOperator.lessThan;
						break;
					case Minus:
						jdvLinkOperator = LinkOperator.minus;
						break;
					case Multiply:
						jdvLinkOperator = LinkOperator.multiply;
						break;
					case NotEqual:
						jdvLinkOperator = LinkOperator.notEqual;
						break;
					case Or:
						jdvLinkOperator = LinkOperator.or;
						break;
					case Plus:
						jdvLinkOperator = LinkOperator.plus;
						break;
					default:
						throw new DFException("JRC00003765", null, DFResources.getFactory(), "UnknownLinkOperator");
				}
				link.setLinkOperator(jdvLinkOperator);

				TableJoinEnforcedType jdvTableJoinEnforcedType = null;
				// Enforcement settings map the same way; an unmapped setting throws DFException.
				switch (join.getEnforceType())
				{
					case EnforcedBoth:
						jdvTableJoinEnforcedType = TableJoinEnforcedType.enforcedBoth;
						break;
					case EnforcedFrom:
						jdvTableJoinEnforcedType = TableJoinEnforcedType.enforcedFrom;
						break;
					case EnforcedTo:
						jdvTableJoinEnforcedType = TableJoinEnforcedType.enforcedTo;
						break;
					case NotEnforced:
						jdvTableJoinEnforcedType = TableJoinEnforcedType.notEnforced;
						break;
					default:
						throw new DFException("JRC00003766", null, DFResources.getFactory(), "UnknownTableJoinEnforcedType");
				}
				link.setTableJoinEnforcedType(jdvTableJoinEnforcedType);

				links[linkIndex] = link;
			}
		}

		// Copies the array into a list in slot order, so getLinks returns the links in join order.
		this.links = new ArrayList<Link>();

		for (int i = 0; i < links.length; i++)
		{
			this.links.add(links[i]);
		}
	}

	public CompositeRuntime getRuntime()
	{
		return runtime;
	}

	public DFQueryInfo getQueryInfo()
	{
		return queryInfo;
	}

	public QueryOptions getQueryOptions()
	{
		return queryOptions;
	}

	public RangeInfoNode getRangeInfo()
	{
		return rangeInfo;
	}

	public RangeInfoNode getGroupRangeInfo()
	{
		return groupRangeInfo;
	}

	public Collection<Link> getLinks()
	{
		return links;
	}

	public JoinNode getJoinInfo()
	{
		return joinInfo;
	}

	private Collection<IField> getDetailFields()
	{
		return new ArrayList<IField>();
	}

	private Collection<IField> getGroupFields()
	{
		return new ArrayList<IField>();
	}

	private Collection<IParameterValue> getParameterInputValues()
	{
		return new ArrayList<IParameterValue>();
	}

	public QueryExecutionResult<IRowset> execute() throws LogonFailureException
	{
		if (isEmpty)
		{
			// No fields means nothing to read, so a null rowset with the default status is
			// returned instead of opening connections.
			return new QueryExecutionResult<IRowset>(null, QueryStatus.DefaultQueryStatus);
		}

		try
		{
			// Every connection behind the required tables is opened before the rowset is built.
			openRequiredConnections();
			return new QueryExecutionResult<IRowset>(openRowset(), QueryStatus.DefaultQueryStatus);
		}
		catch (QueryEngineException e)
		{
			// Query engine failures surface as DFException; a LogonFailureException from opening a
			// connection passes through unwrapped.
			throw new DFException(null, e);
		}
	}

	/**
	 * Generates a composite rowset
	 * 
	 * @return
	 * @throws QueryEngineException
	 */
	private IRowset openRowset() throws QueryEngineException
	{
		// A new CompositeQueryInfo is built on each call; this local shadows the queryInfo field.
		CompositeQueryInfo queryInfo = new CompositeQueryInfo(this);
		queryInfo.build(false, false);

		if (queryInfo.isEmpty())
		{
			// Unlike buildCommands, which returns no commands for an empty plan, rowset generation
			// treats an empty plan as an error.
			throw new DFException("QueryDoesNotProduceRowset", null);
		}

		IRowset rowset = queryInfo.getRootQueryNode().buildRowset();
		CrystalAssert.ASSERT(rowset != null);
		// A rowset with no child rowsets is returned as is; only one with children is wrapped in a
		// CompositeRowset.
		if (!rowset.getChildRowsets().isEmpty())
		{
			rowset = new CompositeRowset(this, rowset, queryOptions.caseSensitiveStringData);
		}
		// Positions the cursor before the first row, so the caller's first advance lands on row
		// one.
		rowset.beforeFirst();
		return rowset;
	}

	/**
	 * Returns the required tables.
	 * 
	 * @return
	 */
	public Collection<IDFTable> getRequiredTables()
	{
		if (isEmpty)
		{
			// An empty query needs no tables, and calculateUsedTables is not run.
			return Collections.emptyList();
		}

		try
		{
			// Tables are calculated only on the first call; later changes to the underlying query
			// are not seen.
			if (tables == null)
			{
				tables = new ArrayList<IDFTable>();

				for (IDFTable table : calculateUsedTables())
				{
					tables.add(table);
				}
			}
		}
		catch (QueryEngineException e)
		{
			throw new DFException(null, e);
		}

		return tables;
	}

	/**
	 * Returns a List of IDFTables.
	 * 
	 * @return
	 * @throws QueryEngineException
	 */
	public synchronized List<IDFTable> calculateUsedTables() throws QueryEngineException
	{
		// Synchronized like buildCommands; it builds its own query info with the first build flag
		// set, as here only the tables of the plan are needed.
		CompositeQueryInfo queryInfo = new CompositeQueryInfo(this);
		queryInfo.build(true, false);
		QueryNode qryNode = queryInfo.getRootQueryNode();
		// A HashSet drops tables reached through several query nodes, so the returned list has no
		// duplicates and no defined order.
		Set<IDFTable> usedTables = new HashSet<IDFTable>();
		qryNode.getAllTables(usedTables);

		return new ArrayList<IDFTable>(usedTables);
	}

	/**
	 * @return the connections for all required tables.
	 */
	public Collection<IDFConnection> getConnections()
	{
		if (isEmpty)
		{
			return Collections.emptyList();
		}

		// A set, so a connection shared by several tables appears once; this call may trigger the
		// table calculation.
		Set<IDFConnection> connections = new HashSet<IDFConnection>();

		for (IDFTable table : getRequiredTables())
		{
			connections.add(table.getConnection());
		}

		return connections;
	}

	/**
	 * Get all required parameters. This retrieves all parameters of type Input and InputOutput, from all connections that
	 * participate in the query, as well as from all required tables.
	 * 
	 * @return the parameters
	 */
	public Collection<? extends IDFParameter> getParameters()
	{
		if (isEmpty)
		{
			return Collections.emptyList();
		}

		// Connection parameters come first, then table parameters; both are filtered to the INPUT
		// and INPUT_OUTPUT directions.
		List<IDFParameter> parameters = new ArrayList<IDFParameter>();

		for (IDFConnection connection : getConnections())
		{
			for (IDFParameter parameter : connection.getParameters())
			{
				if (parameter.getDirection() == DFParameterDirection.INPUT || parameter.getDirection() == DFParameterDirection.INPUT_OUTPUT)
				{
					parameters.add(parameter);
				}
			}
		}

		for (IDFTable table : getRequiredTables())
		{
			// Only parameterized tables contribute parameters; other tables are skipped.
			if (table instanceof IDFParameterizedTable)
			{
				for (IDFParameter parameter : ((IDFParameterizedTable) table).getParameters())
				{
					if (parameter.getDirection() == DFParameterDirection.INPUT || parameter.getDirection() == DFParameterDirection.INPUT_OUTPUT)
					{
						parameters.add(parameter);
					}
				}
			}
		}

		return parameters;
	}

	public Collection<String> getQueryText() throws LogonFailureException
	{
		if (isEmpty)
		{
			return Collections.emptyList();
		}

		List<String> queryText = new ArrayList<String>();

		try
		{
			// Connections are opened before the commands are built, as in execute.
			openRequiredConnections();

			// Passing true asks the root query node for command text.
			String[] commands = buildCommands(true);
			for (String command : commands)
			{
				queryText.add(command);
			}
		}
		catch (QueryEngineException e)
		{
			throw new DFException(null, e);
		}

		return queryText;
	}

	/**
	 * Returns an array of commands for a query and all it subqueries.
	 * 
	 * @param getText
	 * @return
	 * @throws QueryEngineException
	 */
	public synchronized String[] buildCommands(boolean getText) throws QueryEngineException
	{
		CompositeQueryInfo queryInfo = new CompositeQueryInfo(this);
		// The legacy show-SQL setting is inverted: with it on, summaryLevel is false and the
		// commands are built in the older form.
		final boolean summaryLevel = ! Engine.getDefault().getConfigurationManager().getValue(ConfigurationManager.CONFIG_USE_LEGACY_SHOW_SQL);
		queryInfo.build(false, summaryLevel);

		List<String> commands = new ArrayList<String>();

		// An empty plan gives an empty array rather than an error.
		if (!queryInfo.isEmpty())
		{
			queryInfo.getRootQueryNode().buildCommands(getText, commands, summaryLevel);
		}

		return (String[])commands.toArray(new String[]{});
	}

	/**
	 * Sets one of the server query's parameter values
	 * 
	 * @param param
	 *            the parameter whose value is to be set
	 * @param value
	 *            a parameter cannot be set to a range of values - so the value must be a single-ton
	 */
	public void setParameterValue(IDFParameter param, CrystalValue value)
	{
		// For an empty query the assertion fires only when assertions are enabled; otherwise the
		// call returns and is ignored.
		if (isEmpty)
		{
			assert false : "Why are you setting param values if no fields are required?";
			return;
		}

		throw new NotImplementedException();
	}

	public void setParameterValue(IDFParameter parameter, IParameterValueProvider.IParameterValues values)
	{
		throw new NotImplementedException();
	}

	/*
	 * Returns the list of query components used as query objects. Typically this will be a list of field qualified names.
	 */
	public Collection<String> getQueryObjects()
	{
		Set<String> querySet = new HashSet<String>();

		for (IField field : getRequiredFields())
		{
			querySet.add(field.getFullName());
		}

		return querySet;
	}

	public Collection<? extends IField> getRequiredFields()
	{
		if (isEmpty)
		{
			return Collections.emptyList();
		}
		else
		{
			return queryInfo.getRequiredFields();
		}
	}

	private void openRequiredConnections() throws LogonFailureException, MissingDBDriverException
	{
		// Only closed connections are opened; the first one that fails stops the loop, and
		// connections after it are left as they were.
		for (IDFConnection connection : getConnections())
		{
			if (!connection.isOpen())
			{
				connection.open();
			}
		}
	}

	public Map<String, IHierarchyValueStore> getHierarchyValueStores()
	{
		return null;
	}

	public void setHierarchyValueStores(Map<String, IHierarchyValueStore> dataStores)
	{
	}

	public void validateQuerySpecCompatibility() throws LogonFailureException
	{
	}

	public IDFQuery merge(IDFQuery otherQuery)
	{
		return null;
	}

	public IRowProcessor getRowConverter()
	{
		return null;
	}

	/**
	 * Collects the tables behind every query field in first-seen order, without duplicates, and
	 * optionally the tables reached through the join tree.
	 */
	public List<IDFTable> getQueryTables(boolean addJoins)
	{
		ArrayList<IDFTable> coll = new ArrayList<IDFTable>();

		if (queryInfo == null)
		{
			return coll;
		}

		// These feed getQueryFields' two flags: detail fields are included, while parameter fields
		// are left out and range-info fields are gathered with that flag off.
		boolean addExpressionTables = true;
		boolean includeParameters = false;

		List<IField> queryFields = getQueryFields(addExpressionTables, includeParameters);
		for (IField field : queryFields)
		{
			// A null field asserts and is skipped, so the rest still contribute tables.
			if (field == null)
			{
				CrystalAssert.ASSERT(false);
				continue;
			}
			addTablesForField(field, coll);
		}

		if (addJoins)
		{
			JoinNode joinInfo = getJoinInfo();
			if (joinInfo != null)
			{
				// Tables on both sides of each join node are appended to the same list.
				joinInfo.addTables(SideOfNode.bothSides, coll);
			}
		}

		return coll;
	}

	/**
	 * Returns a list of the query components.
	 */
	private List<IField> getQueryFields(boolean addQueryDetailsFields, boolean addArchiveFields)
	{
		List<IField> queryComponents = new ArrayList<IField>();

		// Reads the required fields directly rather than through getRequiredFields, so the empty
		// check is not applied here.
		for (IField field : queryInfo.getRequiredFields())
		{
			if (field != null && !queryComponents.contains(field))
			{
				queryComponents.add(field);
			}
		}

		// add sort fields
		{
			for (IDFSort sort : queryInfo.getSortingInfo())
			{
				// A null sort entry asserts and is skipped rather than stopping the collection.
				if (sort == null)
				{
					CrystalAssert.ASSERT(false);
					continue;
				}
				IField field = sort.getField();

				if (field != null && !queryComponents.contains(field))
				{
					queryComponents.add(field);
				}
			}
		}

		// add group fields
		{
			for (IField field : getGroupFields())
			{
				if (field != null && !queryComponents.contains(field))
				{
					queryComponents.add(field);
				}
			}
		}

		// add the fields used in the range info
		RangeInfoNode.GetRangeInfoFields(rangeInfo, queryComponents, addArchiveFields);

		// are we adding detail fields?
		if (addQueryDetailsFields)
		{
			for (IField field : getDetailFields())
			{
				if (field != null && !queryComponents.contains(field))
				{
					queryComponents.add(field);
				}
			}
		}

		// are we adding parameters?
		if (addArchiveFields)
		{
			for (IParameterValue parameter : getParameterInputValues())
			{
				if (parameter == null)
				{
					CrystalAssert.ASSERT(false);
					continue;
				}

				// A parameter value contributes its IParameter as a query field; entries without
				// one add nothing.
				IParameter param = parameter.getParameter();

				if (param != null)
				{
					if (!queryComponents.contains(param))
					{
						queryComponents.add(param);
					}
				}
			}
		}

		return queryComponents;
	}

	/**
	 * A database field contributes its one table and a SQL expression field contributes each table
	 * it uses; any other field kind contributes none.
	 */
	private void addTablesForField(IField field, List<IDFTable> coll)
	{
		if (field == null)
		{
			return;
		}
		if (field instanceof IDFField)
		{
			IDFField dbField = (IDFField) field;
			IDFTable table = dbField.getTable();
			addTable(table, coll);
		}
		else if (field instanceof IDFSQLExpressionField)
		{
			IDFSQLExpressionField sqlField = (IDFSQLExpressionField) field;

			for (Iterator<?> iterator = sqlField.getTables().iterator(); iterator.hasNext();)
			{
				IDFTable table = (IDFTable) iterator.next();

				addTable(table, coll);
			}
		}
	}

	private void addTable(IDFTable table, List<IDFTable> coll)
	{
		// Null tables are ignored, and a table already in the list is not added again, so
		// first-seen order is kept.
		if (table != null && !coll.contains(table))
		{
			coll.add(table);
		}
	}


	/**
	 * Same check with the options left unchecked.
	 */
	static boolean isCapabilitySupported(IDFConnection connection, DatabaseInfoType type)
	{
		return isCapabilitySupported(connection, type, false);
	}

	static boolean isCapabilitySupported(IDFConnection connection, DatabaseInfoType type, boolean checkOptions)
	{
		if (connection instanceof Connection)
		{
			return ((Connection)connection).isCapabilitySupported(type, checkOptions);
		}
		// connections of other kinds are assumed to support the capability
		return true;
	}

	/**
	 * 
	 * @param rangeNode
	 * @return Returns an ExpressionNode model for a RangeInfoNode model.
	 * @throws QueryEngineException
	 */
	private static ExpressionNode getExpressionFromRangeInfoNode(RangeInfoNode rangeNode) throws QueryEngineException
	{
		if (rangeNode == null)
		{
			return null;
		}

		ExpressionNode expressionNode;

		RangeNodeType nodeType = rangeNode.getNodeType();
		if (nodeType == RangeNodeType.fieldRange)
		{
			OperatorNode operatorNode = getExpressionFromOperator(rangeNode.getOperator());
			operatorNode.add(new FieldValueNode(rangeNode.getField()));

			if (operatorNode instanceof BinaryOperatorNode)
			{
				// The range value is cast to FormulaValue, so a value of another type throws
				// ClassCastException here.
				operatorNode.add(new ValueNode((FormulaValue) rangeNode.getValue()));
			}

			return operatorNode;
		}

		OperatorNode operatorNode = getExpressionFromNodeType(nodeType);

		for (RangeInfoNode childNode : rangeNode.getChildNodes())
		{
			expressionNode = getExpressionFromRangeInfoNode(childNode);

			operatorNode.add(expressionNode);
		}

		return operatorNode;
	}

	/**
	 * @param op
	 * @return Returns the operator node for a RangeOperator, or null for an unknown operator.
	 */
	private static OperatorNode getExpressionFromOperator(RangeOperator op)
	{
		// Switches on the operator's numeric value: 1 to 10 build two-operand comparison nodes and
		// 11 and 12 build one-operand null tests, which take only the field.
		switch (op.value())
		{
			case 1:
				return new BinaryOperatorNode(ExpressionNodeType.Equal);
			case 2:
				return new BinaryOperatorNode(ExpressionNodeType.NotEqual);
			case 3:
				return new BinaryOperatorNode(ExpressionNodeType.LessThan);
			case 4:
				return new BinaryOperatorNode(ExpressionNodeType.NotLessThan);
			case 5:
				return new BinaryOperatorNode(ExpressionNodeType.GreaterThan);
			case 6:
				return new BinaryOperatorNode(ExpressionNodeType.NotGreaterThan);
			case 7:
				return new BinaryOperatorNode(ExpressionNodeType.Like);
			case 8:
				return new BinaryOperatorNode(ExpressionNodeType.NotLike);
			case 9:
				return new BinaryOperatorNode(ExpressionNodeType.StartsWith);
			case 10:
				return new BinaryOperatorNode(ExpressionNodeType.NotStartsWith);
			case 11:
				return new UnaryOperatorNode(ExpressionNodeType.IsNull);
			case 12:
				return new UnaryOperatorNode(ExpressionNodeType.NotIsNull);
		}

		assert false : "Unknown RangeOperator encountered";
		return null;
	}
}
