package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.collection.NamedList;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.queryengine.IParameterValue;
import com.dranetor.reports.queryengine.ILink;
import com.dranetor.reports.queryengine.IRowset;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.queryengine.Session;
import com.dranetor.reports.queryengine.IQueryInfo;
import com.dranetor.reports.queryengine.IParameter;
import com.dranetor.reports.queryengine.IRangeInfoNode;
import com.dranetor.reports.queryengine.IDatabaseField;
import com.dranetor.reports.queryengine.ParameterValue;
import com.dranetor.reports.queryengine.QueryOptions;
import com.dranetor.reports.queryengine.ISessionSaver;
import com.dranetor.reports.reportdefinition.ExceptionLog;
import com.dranetor.reports.reportdefinition.SubreportLink;
import com.dranetor.reports.reportdefinition.FieldDefinition2;

import java.util.ArrayList;
import java.util.List;

/**
 *          <p>
 *          A wrapper over the query engine's Query class. Use this class to build up a query.
 *          </p>
 */
public class QueryBuilder {

	/**
	 * The data interface that supplies the query engine, settings and query fields for this
	 * builder; the constructor guarantees it is never null.
	 */
	private final DataInterface source;

	/**
	 * Stays null until initialize runs, and every method other than the constructor and disable
	 * dereferences it, so initialize must be called first.
	 */
	private IQueryInfo query=null;

	/**
	 * Set only by disable and read only by isEmpty2; the wrapped query keeps its fields when
	 * disabled.
	 */
	boolean closed=false;

	/**
	 * Constructor.
	 * 
	 * @param source the DataInterface object associated with this query
	 */
	public QueryBuilder(final DataInterface source) {
		// Rejects a null source at construction instead of at its first use.
		if (source == null)
			throw new NullPointerException();

		this.source = source;
	}

	/**
	 * Initialize the wrapped query. 
	 * 
	 * @param allowDuplicateAttributes pass true to allow duplicate fields in the
	 *            query.
	 * @throws DataInterfaceException2 
	 */
	public void initialize(boolean allowDuplicateAttributes)
			throws DataInterfaceException2 {
		try {
			// The duplicate-attribute flag is stored on the shared source, not on the query, so it
			// stays in effect for other users of the same data interface.
			source.setAllowDuplicateAttributes(allowDuplicateAttributes);
			query = source.getQueryEngine().getQueryInfo();
			// The new query starts from the source's current query settings; settings changed on
			// the source afterwards are not picked up by this query.
			query.getOptions().getModifications().copyFrom(source.getQuerySettings());
		} catch (QueryEngineException e) {
			// Every wrapper here logs the engine exception before wrapping it, so callers catching
			// DataInterfaceException2 need not log it again.
			ExceptionLog.logError(e);
			throw new DataInterfaceException2(e);
		}

	}

	/**
	 * Add a field to the query.
	 * 
	 * @param field the field to add
	 * 
	 * @throws DataInterfaceException2
	 */
	public void addField(final FieldDefinition2 field)
			throws DataInterfaceException2 {
		try {
			final IDatabaseField queryField = source.getQueryField(field);
			query.getSelectFields().add(queryField);
		}

		catch (QueryEngineException e) {
			ExceptionLog.logError(e);
			throw new DataInterfaceException2(e);
		}
	}

	/**
	 * Add a field to be ordered by in the query.
	 * 
	 * @param field the field whose order list to add to
	 * @param ascending true when to use ascending order, false for descending
	 *            order
	 * @throws DataInterfaceException2
	 */
	public void addOrderField(final FieldDefinition2 field,
			final boolean ascending) throws DataInterfaceException2 {
		try {
			final IDatabaseField queryField = source.getQueryField(field);
			// Each call appends, so the order of the addOrderField calls is the order of the sort
			// list.
			query.getSortFields().add(
					source.getQueryEngine().createSortField(queryField,
							ascending));

		} catch (QueryEngineException e) {
			ExceptionLog.logError(e);
			throw new DataInterfaceException2(e);
		}
	}

	/**
	 * Add a group field.
	 * 
	 * @param field the field to group by
	 * 
	 * @throws DataInterfaceException2
	 */	
	public void addGroupField(FieldDefinition2 field)
			throws DataInterfaceException2 {
		try {
			IDatabaseField queryField = source.getQueryField(field);
			query.getGroupFields().add(queryField);
		} catch (QueryEngineException e) {
			ExceptionLog.logError(e);
			throw new DataInterfaceException2(e);
		}
	}

	/**
	 * Add a selection formula.
	 * 
	 * @param filter the selection formula
	 * 
	 * @throws DataInterfaceException2
	 */
	public void addSelectionFormula(final IRangeInfoNode filter)
			throws DataInterfaceException2 {
		try {
			query.setRangeNode(filter);

		} catch (QueryEngineException e) {
			ExceptionLog.logError(e);
			throw new DataInterfaceException2(e);
		}
	}

	/**
	 * Add a SQL join.
	 * 
	 * @param join the join
	 * 
	 * @throws DataInterfaceException2
	 */
	public void addJoin(final ILink join)
			throws DataInterfaceException2 {
		try {
			query.getLinks().add(join);
		} catch (QueryEngineException e) {
			ExceptionLog.logError(e);
			throw new DataInterfaceException2(e);
		}
	}

	/**
	 * Add a SQL join.
	 * 
	 * @param tableRef the join
	 * 
	 * @throws DataInterfaceException2
	 */
	public void addJoin(TableReference tableRef)
			throws DataInterfaceException2 {
			// Delegates to the ILink overload; a null tableRef throws NullPointerException
			// here, outside any try.
			addJoin(tableRef.getTable());
	}

	/**
	 * Fill a gridfield with values for the subreport
	 * 
	 * @param  subreportLink  the subreportLink
	 * 
	 * @param  holder  the values to be used.
	 * 
	 * 
	 */
	public void addFieldValues(SubreportLink subreportLink, Value holder) throws QueryEngineException {
	    // Rows are only appended to the query's parameter list and nothing is cleared, so calling
	    // this twice for the same link adds the rows twice.
	    NamedList store = query.getParameterValues();
	  Session conInfo= (Session)source.getQueryEngine();
	  List parameters=new ArrayList();
	  // collect the query parameters for the link's field
	  source.collectParameters(subreportLink.getFieldName(),parameters,true);
	  
	  // One ParameterGridRow per collected parameter, all bound to the same holder; no parameters
	  // collected means nothing is added.
	  for ( int i=0; i<parameters.size(); i++)
	  {
	      IParameter parameter=(IParameter)parameters.get(i);
	      IParameterValue paramValue= new ParameterValue(conInfo);
	      paramValue.setParameter(parameter);
	      paramValue.setValue(holder);
	      store.add(paramValue);
	  }
	}

	/**
	 * Add a summary field.
	 * 
	 * @param field to summarize on
	 * 
	 * @throws DataInterfaceException2
	 */
	public void addSummaryField(final FieldDefinition2 field)
			throws DataInterfaceException2 {
		try {
			IDatabaseField queryField = source.getQueryField(field);
			query.getSummaryFields().add(queryField);
		} catch (QueryEngineException e) {
			ExceptionLog.logError(e);
			throw new DataInterfaceException2(e);
		}

	}

	/**
	 * Set whether the query should be distinct.
	 * 
	 * @param distinct pass true to remove duplicate rows, false to preserve them in
	 *            the query
	 * 
	 * @throws DataInterfaceException2
	 */
	public void setDistinct(final boolean distinct)
			throws DataInterfaceException2 {
		try {
			query.getOptions().selectDistinctRecords = distinct;
		} catch (QueryEngineException e) {
			ExceptionLog.logError(e);
			throw new DataInterfaceException2(e);
		}
	}

	/**
	 * Check to see if the query is empty. Queries are empty when they don't
	 * contain any fields to select or when they have been disabled.
	 * 
	 * @return true when the query is empty
	 * 
	 * @throws DataInterfaceException2
	 */
	public boolean isEmpty2() throws DataInterfaceException2 {
		try {

			// A disabled builder reports empty even when fields were added, without consulting the
			// query.
			if (closed)
				return true;
			return query.getSelectFields().isEmpty();
		} catch (QueryEngineException e) {
			ExceptionLog.logError(e);
			throw new DataInterfaceException2(e);
		}
	}

	/**
	 * Return the query as a rowset object.
	 * 
	 * @param groupData pass true to have this rowset group.
	 * 
	 * @param includeDataDefSortGroupFields this flag isn't in use
	 * 
	 * @return a rowset for the built up query
	 * 
	 * @throws DataInterfaceException2
	 */
	public DataRowset createRowset(boolean groupData,
			boolean includeDataDefSortGroupFields)
			throws DataInterfaceException2 {
		try {
			// When autoMatch is set the query is written to a temporary XML file before the rowset
			// is created; a failure there is only logged.
			if (DataInterface.autoMatch) {
				saveQueryInfo();
			}

			QueryOptions options = query.getOptions();
			// These options are set on the query itself, so they persist into any later
			// createRowset call on this builder.
			options.rowsetRequested = true;
			options.groupData = groupData;

			IRowset wrappedRowset = query.getRowset();

			// When ignoreErrors is set the rowset is dumped to a temporary XML file and then
			// rewound, so the caller still reads it from the first row; any failure is only logged
			// as a warning.
			if (DataInterface.ignoreErrors) {
				try {
					java.io.File f = java.io.File.createTempFile("rowset",
							".xml");
					java.io.FileOutputStream out = new java.io.FileOutputStream(f);
					try {
						wrappedRowset.writeTo(out, 0, 0);
					} finally {
						out.close();
					}
					wrappedRowset.rewind();
				} catch (Exception e) {
					ExceptionLog.logWarningWithMessage(
							"Exception while writing rowset XML.", e);
				}
			}

			return new DataRowset(source, wrappedRowset);

		} catch (QueryEngineException e) {
			ExceptionLog.logError(e);
			throw new DataInterfaceException2(e);
		}
	}

	/**
	 * Return an array of the column names in the query's result.
	 * 
	 * @return array of the column names in the query's result
	 * 
	 * @throws DataInterfaceException2
	 */
	public String[] getColumnNames() throws DataInterfaceException2 {
		try {
			// Column names are qualified with their table name.
			final boolean includeTableName = true;
			return query.getColumnNames(includeTableName);
		} catch (QueryEngineException e) {
			ExceptionLog.logError(e);
			throw new DataInterfaceException2(e);
		}
	}

	/**
	 * Disable the query so that it reports itself as empty.
	 */
	public void disable() {
		this.closed=true;
	}
	
	/**
	 * Write the query info to a temporary XML file.
	 */
	private void saveQueryInfo() {
		try {
			ISessionSaver client = source.getQueryEngine().getSaver();
			java.io.File f = java.io.File.createTempFile("queryinfo", ".xml");
			Object[] objects = new Object[1];
			objects[0] = query;

			java.io.FileOutputStream out = new java.io.FileOutputStream(f);
			try {
				client.begin(out);
				client.writeObjects(objects, 2, 0);
				client.finish();
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// Any failure while saving is logged as a warning and never reaches createRowset.
			ExceptionLog.logWarningWithMessage("Exception in saveToXml().", e);
		}
	}

}
