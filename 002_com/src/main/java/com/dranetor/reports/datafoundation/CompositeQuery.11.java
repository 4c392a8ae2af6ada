/*
 * Models a report query as a tree of QueryNode objects and turns that tree into command text, live
 * rowsets or query-engine request objects. Each node holds its tables, connection, child nodes,
 * fields, ranges and join tree. It classifies itself with determineQueryType, writes command text
 * for itself and then each descendant, and builds a parent rowset with child rowsets attached
 * through their parent links. getQueryInfo copies the node's state into a QueryInfo, and range
 * conversion goes through the owning CompositeQuery's qeRangeInfoBuilder. The record readers
 * expose an IRowSet or a plain row list through the RecordReader interface, and FakeRowSet
 * generates rows from the current row index.
 */
package com.dranetor.reports.datafoundation;
import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.dataset.IRowSet;
import com.torvevia.reports.datainterface.dataset.ListRowSet;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datamodel.IDFConnection;
import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.datamodel.IDFQuery;
import com.torvevia.reports.datamodel.IDFSQLCommandTable;
import com.torvevia.reports.datamodel.IDFTable;
import com.torvevia.reports.jdbinterface.common.FieldBindingInfo;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.dranetor.reports.common.QueryEngineException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.queryengine.ChildLookupOrder;
import com.dranetor.reports.queryengine.Connection;
import com.dranetor.reports.queryengine.IDatabaseField;
import com.dranetor.reports.queryengine.IJoinNode;
import com.dranetor.reports.queryengine.ILinkNode;
import com.dranetor.reports.queryengine.IParameterValue;
import com.dranetor.reports.queryengine.IRowset;
import com.dranetor.reports.queryengine.ITable;
import com.dranetor.reports.queryengine.QueryEngineResources;
import com.dranetor.reports.queryengine.QueryInfo;
import com.dranetor.reports.queryengine.QueryOptions;
import com.dranetor.reports.queryengine.QueryType;
import com.dranetor.reports.queryengine.RangeInfoBuilder;
import com.dranetor.reports.queryengine.RecordReader;
import com.dranetor.reports.queryengine.RowsetException;
import com.dranetor.reports.queryengine.Session;
import com.dranetor.reports.queryengine.collections.RowsetColumns;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CompositeQuery implements IDFQuery
{
	private QueryOptions queryOptions;
	private RangeInfoNode rangeInfo;
	private RangeInfoNode groupRangeInfo;
	/**
	 * Read by QueryNode.buildQERangeInfo through its compositeQuery reference, so it must be set
	 * before any node converts range info.
	 */
	private RangeInfoBuilder<com.dranetor.reports.queryengine.IField, com.dranetor.reports.queryengine.RangeInfoNode> qeRangeInfoBuilder;

	/**
	 * Query tree node. determineQueryType must run before getQueryType returns anything other than
	 * unknown, and children reach this node's rowset through the links returned by
	 * getParentRowsetLinks.
	 */
	static class QueryNode
	{
		public void determineQueryType()
		{
			// The type is reset first, so an empty table list or an unmatched table type leaves it
			// unknown rather than keeping an older value.
			queryType = QueryType.unknown;
			boolean canConstruct = supportsPushingDownQuery();
			if( tableList.size() == 0 )
			{
				CrystalAssert.ASSERT(false);
			}
			else if( tableList.size() == 1 )
			{
				// With exactly one table, the table's type value picks the query type. For
				// example, a value 7 table whose command text is "" becomes attachToRowset, while
				// one with non-empty text becomes customCommand.
				IDFTable dfTable = tableList.get( 0 );
				switch( dfTable.getType().value() )
				{
					case 1:
					case 2:
					case 3:
					case 4:
					case 6:
						// Whether the query can be pushed down decides between building a command
						// and opening the table directly.
						queryType = (canConstruct ? QueryType.constructedCommand : QueryType.openTable);
					break;
					case 5:
						queryType = QueryType.storedProcedure;
					break;
					case 7:
					{
						// The cast relies on value 7 always belonging to an IDFSQLCommandTable.
						String s = ((IDFSQLCommandTable)dfTable).getText();
						if( s != null && s.length() != 0 )
							queryType = QueryType.customCommand;
						else
							queryType = QueryType.attachToRowset;
					}
					break;
					default:
					{
						// unknown dfTable type
						assert(false);
					break;
					}
				}
			}
			else
			{
				// Several tables can only be queried together through a constructed command.
				assert(canConstruct);
				queryType = QueryType.constructedCommand;
			}
		}

		public QueryType getQueryType()
		{
			return queryType;
		}

		/**
		 * Gives "" when there is no connection or no text. Otherwise it strips CR/LF from both
		 * ends and returns "" if nothing remains. The result is an optional server-name line, the
		 * text, and an optional external-join line, each ending in "\n". For example, "\r\nSELECT
		 * 1\n" with joins [x, y] and no children gives "SELECT 1\n EXTERNAL JOIN x AND y\n".
		 */
		private String formatSQLText( String strSQL, boolean alwaysIncludeServerName )
			throws QueryEngineException
		{
			if( connection == null || strSQL == null )
				return "";
			String serverName = connection.getServerName();
			String joins = "";
			if( externalJoins.size() > 0 )
			{
				joins = " EXTERNAL JOIN ";
				boolean firstJoin = true;
				// The first join follows the " EXTERNAL JOIN " prefix directly, and each later one
				// is preceded by " AND ".
				for (String join : externalJoins)
				{
					if( !firstJoin )
						joins += " AND ";
					joins += join;
					firstJoin = false;
				}
			}

			while( strSQL.startsWith("\r") || strSQL.startsWith("\n") )
				strSQL = strSQL.substring(1);
			while( strSQL.endsWith("\r") || strSQL.endsWith("\n") )
				strSQL = strSQL.substring(0,strSQL.length() - 1);
			// Empty text skips the server name and joins, so blank commands stay blank.
			if( strSQL.length() == 0 )
				return strSQL;

			StringBuffer sb = new StringBuffer();
			// A node with children always names its server, so each block of the combined output
			// shows which connection it targets.
			if( childNodes.size() > 0 || alwaysIncludeServerName )
			{
				sb.append(serverName);
				sb.append("\n");
			}
			sb.append(strSQL);
			sb.append("\n");

			if( joins.length() > 0 )
			{
				sb.append(joins);
				sb.append("\n");
			}

			return sb.toString();
		}

		/**
		 * Appends this node's command text to out and then recurses depth-first, so out holds the
		 * commands in pre-order.
		 */
		void buildCommands( boolean forDataRetrieval, List<String> out, boolean format, boolean alwaysIncludeServerName )
			throws QueryEngineException
		{
			if( usingRowsetTable() )
			{
				// The rowset-table path expects exactly one table.
				CrystalAssert.ASSERT(tableList.size() == 1);
				IDFTable dfTable = tableList.get(0);
				CrystalAssert.ASSERT(dfTable != null);
				String sqlText = null;
				if( dfTable instanceof IDFSQLCommandTable )
					sqlText = ((IDFSQLCommandTable)dfTable).getText();
				if( sqlText == null )
					sqlText = "";
				if( format )
					out.add(formatSQLText(sqlText,alwaysIncludeServerName));
				else
					out.add(sqlText);
			}
			else
			{
				// Without a connection there is nothing to build a command against, so this fails
				// rather than adding a blank entry.
				if( connection == null )
					throw new QueryEngineException( "JRC00000796", "", QueryEngineResources.getFactory(),
						"UnexpectedQueryEngineError" );
				String sqlText = null;
				if( connection instanceof com.dranetor.reports.queryengine.Connection )
				{
					Object oSQL = null;
					if( oSQL instanceof String )
						sqlText = (String)oSQL;
				}
				// A missing command falls back to "", which keeps one entry per node in out.
				if( sqlText == null )
					sqlText = "";
				if( format )
					out.add(formatSQLText(sqlText,alwaysIncludeServerName));
				else
					out.add(sqlText);
			}
			for (QueryNode queryNode : childNodes)
			{
				// Children always get true, so each child command carries its own server-name
				// line.
				queryNode.buildCommands(forDataRetrieval, out, format, true);
			}
		}

		/**
		 * Top-level form, which adds the server name only when this node has children.
		 */
		void buildCommands( boolean forDataRetrieval, List<String> out, boolean format )
			throws QueryEngineException
		{
			buildCommands(forDataRetrieval,out,format,false);
		}

		/**
		 * Builds this node's rowset from its table or its connection, then recurses into each
		 * child and attaches the child with that child's parent links.
		 */
		IRowset buildRowset() throws QueryEngineException
		{
			IRowset topRowset = null;

			// create the top-level rowset
			if( usingRowsetTable() )
				topRowset = getRowsetFromTable();
			else if( connection != null )
				topRowset = new Rowset(this);
			else
				throw new QueryEngineException( "JRC00000797", "", QueryEngineResources.getFactory(),
					"UnexpectedQueryEngineError" );
			// Only a Rowset takes the lookup order and outer-join flag. Other rowset kinds keep
			// their own behaviour.
			if( topRowset instanceof Rowset )
			{
				((Rowset)topRowset).setChildLookupOrder(childLookupOrder);
				((Rowset)topRowset).setDoOuterJoinWithParent(doOuterJoinWithParent);
			}

			// recursively create the descendant rowsets
			for (QueryNode cnl : childNodes)
			{
				// Children are built before they are attached, so the whole subtree is built from
				// the bottom up.
				IRowset rowset = cnl.buildRowset();
				CrystalAssert.ASSERT(rowset != null);
				LinkNode childLinks = cnl.getParentRowsetLinks();
				// A top rowset that is not a Rowset can only stand alone. The first child it meets
				// raises a RowsetException.
				if( topRowset instanceof Rowset )
					((Rowset)topRowset).attachChildRowset(rowset,childLinks);
				else
					throw new RowsetException( "JRC00000798", "", QueryEngineResources.getFactory(),
						"ChildRowsetsNotSupported" );
			}
			return topRowset;
		}

		void addExternalJoin( String join )
		{
			externalJoins.add(join);
		}

		List<String> getExternalJoins()
		{
			// Returns the node's own list, so changes made through it show up in later
			// formatSQLText output.
			return externalJoins;
		}

		void setParentNode( QueryNode queryNode )
		{
			parentNode = queryNode;
		}

		// Gives clients access to the QE's query info object
		public QueryInfo getQueryInfo() throws QueryEngineException
		{
			// Only query-engine connections have a session from which to create the QueryInfo.
			if( !(connection instanceof Connection) )
			{
			    assert(false) : "this method shold only be called for QE Connections";
				return null;
			}

			Session session = (Session)((Connection)connection).getSession();
			QueryInfo qi = new QueryInfo(session);

			// set the query options
			qi.getQueryOptions().setFrom(queryOptions);

			// set the required fields
			Collection qiRequiredFields = qi.getRequiredFields();
			// Fields that are not query-engine fields are skipped without error, and the assertion
			// requires every kept field to share this node's session.
			for( IField field : requiredFields )
			{
				if( field instanceof com.dranetor.reports.queryengine.IField )
				{
				    assert(session == ((com.dranetor.reports.queryengine.IField)field).getSession())
					: "Severe Error: Invalid session for field "+field.getFullName();
					qiRequiredFields.add((com.dranetor.reports.queryengine.IField)field);
				}
			}

			// set the sort fields
			Collection qiSortFields = qi.getSortFields();
			// Each sort field is cast with no type check, so every entry must hold a query-engine
			// field.
			for( SortField sortField : sortFields )
			{
				com.dranetor.reports.queryengine.SortField qiSortField =
					new com.dranetor.reports.queryengine.SortField(session,
						(com.dranetor.reports.queryengine.IField)sortField.getField(),
						sortField.getAscending());
				qiSortFields.add(qiSortField);
			}

			// set the group fields
			Collection qiGroupFields = qi.getGroupFields();
			for( IField field : groupFields )
			{
				if( field instanceof com.dranetor.reports.queryengine.IField )
				{
				    assert(session == ((com.dranetor.reports.queryengine.IField)field).getSession())
					: "Severe Error: Invalid session for field "+field.getFullName();
					qiGroupFields.add((com.dranetor.reports.queryengine.IField)field);
				}
			}

			// set the detail group fields
			Collection qiDetailGroupFields = qi.getGroupFields();
			for( IField field : detailFields )
			{
				if( field instanceof com.dranetor.reports.queryengine.IField )
				{
				    assert(session == ((com.dranetor.reports.queryengine.IField)field).getSession())
					: "Severe Error: Invalid session for field "+field.getFullName();
					qiDetailGroupFields.add((com.dranetor.reports.queryengine.IField)field);
				}
			}

			// set the parameter values
			Collection qiParameterValues = qi.getParameterInputValues();
			// Parameter values are copied in their collection order.
			for( IParameterValue prm : parameterValues )
			{
				qiParameterValues.add(prm);
			}

			// set the range info
			qi.setRangeInfo( buildQERangeInfo(rangeInfo) );

			// set the group range info
			qi.setGroupRangeInfo( buildQERangeInfo(groupRangeInfo) );

			// set the join info (uses the join type, the tables, and the link tree)
			qi.setJoinInfo( buildQEJoinInfo(session,joinTree) );

			return qi;
		}

		/**
		 * Turns the range tree into an expression, then has the owner's builder produce the
		 * query-engine node.
		 */
		private com.dranetor.reports.queryengine.RangeInfoNode
			buildQERangeInfo( RangeInfoNode dfNode ) throws QueryEngineException
		{
			com.dranetor.reports.queryengine.RangeInfoNode qeNode =
				(com.dranetor.reports.queryengine.RangeInfoNode)compositeQuery.
					qeRangeInfoBuilder.buildRangeInfo(CompositeQuery.getExpressionFromRangeInfoNode(dfNode));
			return qeNode;
		}

		/**
		 * Copies the join tree recursively, node by node. A null subtree yields null, so the
		 * leaves end the recursion.
		 */
		private static IJoinNode
			buildQEJoinInfo( Session session, JoinNode dfNode )
		{
			if( dfNode == null )
				return null;
			com.dranetor.reports.queryengine.JoinNode qeNode =
				(com.dranetor.reports.queryengine.JoinNode)session.createJoinNode();
			qeNode.setJoinType(dfNode.getJoinType());
			qeNode.setFromTable(buildQETable(dfNode.getFromTable()));
			qeNode.setToTable(buildQETable(dfNode.getToTable()));
			qeNode.setFromSubtree(buildQEJoinInfo(session,dfNode.getFromSubtree()));
			qeNode.setToSubtree(buildQEJoinInfo(session,dfNode.getToSubtree()));
			qeNode.setLinks(buildQELinkTree(session,dfNode.getLinks()));
			qeNode.setTableJoinEnforcedType(dfNode.getTableJoinEnforcedType());
			return qeNode;
		}

		/**
		 * Returns null for any table that is not already a query-engine ITable, so no conversion
		 * is attempted.
		 */
		private static ITable
			buildQETable( IDFTable dfNode )
		{
			ITable tNode = null;
			if( dfNode instanceof ITable )
				tNode = (ITable)dfNode;
			return tNode;
		}

		/**
		 * Mirrors the link tree recursively with nodes created by the session, carrying over
		 * operator, fields, values and both subtrees.
		 */
		private static ILinkNode
			buildQELinkTree( Session session, LinkNode dfNode )
		{
			if( dfNode == null )
				return null;
			ILinkNode qeNode = session.createLinkNode();
			qeNode.setLinkOperator(dfNode.getLinkOperator());
			qeNode.setFromField(buildQEField(dfNode.getFromField()));
			qeNode.setToField(buildQEField(dfNode.getToField()));
			qeNode.setFromValue(dfNode.getFromValue());
			qeNode.setToValue(dfNode.getToValue());
			qeNode.setFromSubtree(buildQELinkTree(session,dfNode.getFromSubtree()));
			qeNode.setToSubtree(buildQELinkTree(session,dfNode.getToSubtree()));
			return qeNode;
		}

		/**
		 * Returns null for any field that is not already an IDatabaseField.
		 */
		private static IDatabaseField
			buildQEField( IDFField dfNode )
		{
			IDatabaseField dbNode = null;
			if( dfNode instanceof IDatabaseField )
				dbNode = (IDatabaseField)dfNode;
			return dbNode;
		}

		private final List<IDFTable> tableList = new ArrayList<IDFTable>();
		private IDFConnection connection = null;
		/**
		 * By default every combination of child rows is looked up, and each child is outer-joined
		 * to its parent.
		 */
		private ChildLookupOrder childLookupOrder = ChildLookupOrder.allCombinations;
		private boolean doOuterJoinWithParent = true;
		private final List<QueryNode> childNodes = new ArrayList<QueryNode>();
		private final List<String> externalJoins = new ArrayList<String>();
		private QueryNode parentNode = null;
		private Collection<IParameterValue> parameterValues = new ArrayList<IParameterValue>();
		private Collection<IField> requiredFields = new ArrayList<IField>();
		private Collection<SortField> sortFields = new ArrayList<SortField>();
		private Collection<IField> groupFields = new ArrayList<IField>();
		private Collection<IField> detailFields = new ArrayList<IField>();
		private RangeInfoNode rangeInfo;
		private RangeInfoNode groupRangeInfo;
		private JoinNode joinTree;
		/**
		 * Built with a null argument. getQueryInfo copies these options into each QueryInfo it
		 * creates.
		 */
		private final QueryOptions queryOptions = new QueryOptions(null);
		/**
		 * Stays unknown until determineQueryType runs.
		 */
		private QueryType queryType = QueryType.unknown;
		private CompositeQuery compositeQuery;
	}

	/**
	 * One sort key. A default-built instance has no field and sorts ascending.
	 */
	static class SortField
	{
		public SortField() {}

		public SortField( IField field, boolean ascending )
		{
			this.field = field;
			this.ascending = ascending;
		}

		public IField getField()
		{
			return field;
		}

		public void setField( IField field ) throws QueryEngineException
		{
			this.field = field;
		}

		public boolean getAscending()
		{
			return ascending;
		}

		public void setAscending( boolean ascending )
		{
			this.ascending = ascending;
		}

		protected IField field = null;
		protected boolean ascending = true;
	}

	/**
	 * Feeds an IRowSet to the query engine one row at a time, moving forward only.
	 */
	static class RowsetRecordReader extends RecordReader
	{
		public RowsetRecordReader( IRowSet rowset, RowsetColumns rowsetColumns )
		{
			this.rowset = rowset;
			this.rowsetColumns = rowsetColumns;
		}


		/**
		 * The handle returned for a bound column is the column's field, which ReadColumnValue
		 * later casts back to read the current row.
		 */
		public Object BindField( FieldBindingInfo fieldBindingInfo ) throws QueryEngineException {
			return rowsetColumns.get(fieldBindingInfo.fieldInfo.m_Name).getField();
		}
		public void Close() {
			rowset.close();
		}
		public List<FieldInfo> FetchRowsetFields() throws QueryEngineException {
			return null;
		}
		public boolean Next() throws QueryEngineException {
			return rowset.next();
		}
		/**
		 * The underlying rowset cannot be rewound, so a restart is always refused.
		 */
		public boolean ReStart() {
			return false;
		}
		/**
		 * Reads from whatever row the last Next call moved to.
		 */
		public CrystalValue ReadColumnValue(Object columnHandle) throws QueryEngineException {
			IRow row = rowset.getRow();
			return row.getValue((IField)columnHandle);
		}

		public void SetOrder(Object[] bindings) {
		}

		private final IRowSet rowset;
		private final RowsetColumns rowsetColumns;
	}

	static final private List<IRow> emptyRowList = new ArrayList<IRow>();

	/**
	 * Walks a list of rows by index. position starts at -1, before the first row.
	 */
	static class RowListRecordReader extends RecordReader
	{
		public RowListRecordReader( List<IRow> rowList, RowsetColumns rowsetColumns, boolean canRestart )
		{
			// A null list is replaced by the shared empty list, so the first Next returns false.
			this.rowList = (rowList == null ? emptyRowList : rowList);
			this.rowsetColumns = rowsetColumns;
			restartable = canRestart;
		}

		public Object BindField( FieldBindingInfo fieldBindingInfo ) throws QueryEngineException {
			return rowsetColumns.get(fieldBindingInfo.fieldInfo.m_Name).getField();
		}
		public void Close() {
			position = -1;
		}
		public List<FieldInfo> FetchRowsetFields() throws QueryEngineException {
			return null;
		}
		/**
		 * Advances, then checks the bound. With two rows, Next gives true at 0, true at 1 and
		 * false at 2.
		 */
		public boolean Next() throws QueryEngineException {
			position++;
			return position < rowList.size();
		}
		/**
		 * Restarting puts position back before the first row only when canRestart was set, and it
		 * reports whether that happened.
		 */
		public boolean ReStart() {
			if( restartable )
				position = -1;
			return restartable;
		}
		public CrystalValue ReadColumnValue(Object columnHandle) throws QueryEngineException {
			// Valid only after a Next call that returned true, since position must index an
			// existing row.
			CrystalValue rv = rowList.get(position).getValue((IField)columnHandle);
			return rv;
		}

		public void SetOrder(Object[] fieldHandles) {
		}

		private final boolean restartable;
		private final List<IRow> rowList;
		private final RowsetColumns rowsetColumns;
		private int position = -1;
	}

	// Rowset that reports a fixed number of rows, each made of the row index as a string and as a number
	private static class FakeRowSet extends ListRowSet
	{
		/**
		 * The column list is expected to describe two columns, a string one followed by a number
		 * one, to match getRow.
		 */
		public FakeRowSet( List<IField> columnList )
		{
			super(columnList);
		}

		public int getNRows()
		{
			return 100000;
		}

		/**
		 * Makes a new row on each call from the inherited currentRowIndex: first the number
		 * value's string form, then the number value itself.
		 */
		public IRow getRow()
		{
			List columnList = new ArrayList();
			FormulaValue rowValue = NumberValue.fromLong(currentRowIndex);
			columnList.add(StringValue.fromString(rowValue.toString()));
			columnList.add(rowValue);
			return makeRow(columnList);
		}
	}

}
