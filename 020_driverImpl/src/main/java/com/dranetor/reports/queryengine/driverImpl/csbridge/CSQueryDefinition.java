/*
 * Collects a report query's tables, fields, joins, filters, groups, sorts and parameters through
 * setter methods, then runs it through the connection-server job API. Execute either calls a
 * stored procedure directly, when the only required table is one, or asks the QueryBuilder to
 * generate SQL text from this same object's state, so the setters must be called before Execute or
 * BuildCommand. Both paths describe the result columns, cap oversized column sizes on some
 * database types, execute, and hand the job and result set to a CSRecordSet that reads the rows.
 * On failure the job and any result set are closed and the error is rethrown as a DBException.
 */
package com.dranetor.reports.queryengine.driverImpl.csbridge;

import com.torvevia.connectionserver.ColumnDescription;
import com.torvevia.connectionserver.DescriptionSet;
import com.torvevia.connectionserver.Dictionary;
import com.torvevia.connectionserver.Job;
import com.torvevia.connectionserver.Mode;
import com.torvevia.connectionserver.Parameter;
import com.torvevia.connectionserver.ParameterSet;
import com.torvevia.connectionserver.Procedure;
import com.torvevia.connectionserver.ProcedureJob;
import com.torvevia.connectionserver.ProcedureParamInfo;
import com.torvevia.connectionserver.ProcedureParamSet;
import com.torvevia.connectionserver.RDBMSDictionary;
import com.torvevia.connectionserver.RefCursor;
import com.torvevia.connectionserver.ResultSet;
import com.torvevia.connectionserver.SQLType;
import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.IParameters;
import com.torvevia.reports.jdbinterface.common.JDBInterfaceResources;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.common.SortFieldInfo;
import com.torvevia.reports.jdbinterface.common.TableInfo;
import com.torvevia.reports.jdbinterface.common.TableType;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryBuild;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryDefinition;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryExpressions;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryGroupFilters;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryJoins;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryRecordFilters;
import com.torvevia.reports.jdbinterface.querydefinition.IQuerySorts;
import com.torvevia.reports.jdbinterface.querydefinition.JoinNode;
import com.torvevia.reports.jdbinterface.querydefinition.QueryOptions;
import com.torvevia.reports.jdbinterface.querydefinition.QueryType;
import com.torvevia.reports.jdbinterface.querydefinition.RangeInfoNodeJDB;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.querybuilder.Query;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilder;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderException;
import com.sap.connectivity.foundation.api.CSException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * An implementation of IQueryDefinition and the related query interfaces.
 * 
 * 
 */
public final class CSQueryDefinition
        implements IQueryDefinition, IQueryJoins, IQueryRecordFilters, IQueryGroupFilters, IQuerySorts, IParameters,
        IQueryExpressions, IQueryBuild {
	private final static Logger logger = Logger
			.getLogger("com.dranetor.reports.queryengine.driverImpl.csbridge");

	/**
	 * @param connection
	 *            and its associated environment
	 */
	public CSQueryDefinition(CSConnection connection) {
		this.connection = connection;
		this.csEnv = connection.getEnvironment();
		// The builder is created once from the environment's query targets and options, and is
		// reused by BuildCommand and ConvertValueToString.
		this.queryBuilder = new QueryBuilder(csEnv.getQueryTargets(), csEnv.getDefaultQueryTargets(),
				csEnv.getExtendableOptions());
	}

	// //////////////////////////////////////////////////
	// / IQueryBuild
	// //////////////////////////////////////////////////

	@Override
	public CSRecordSet Execute() throws DBException {
		// A lone stored-procedure table is run as a procedure call with bound parameters. Any
		// other table set, including an empty one or several tables, goes through SQL generation
		// instead.
		if (this.requiredTables.size() == 1) {
			TableInfo tableInfo = this.requiredTables.get(0);
			if (tableInfo.m_Type == TableType.storedProc) {
				// The connection resolves the table description to its database object, and the
				// cast relies on a stored-procedure table resolving to a Procedure.
				Procedure proceduce = (Procedure) this.connection.getDBObject(tableInfo);
				return Execute(proceduce);
			}
		}

		return Execute(BuildCommand());
	}

	public CSRecordSet Execute(Object commandObj) throws DBException {
		// One blob or memo field among the required fields is enough to mark the whole job as a
		// LOB job, and that flag is passed to createJob.
		boolean hasLOB = false;
		for (FieldInfo field : this.requiredFields) {
			if (field.dataType.isBlob() || field.dataType.isMemo()) {
				hasLOB = true;
			}
		}

		Job job = this.connection.createJob(hasLOB);

		ResultSet resultSet = null;
		try {
			// Only String and Procedure commands are handled. The String path describes the SQL
			// first so the column descriptions can be adjusted before execution.
			if (commandObj instanceof String) {
				DescriptionSet descriptionSet = job.Describe((String) commandObj);
				// On these database types, each described column larger than LOB_MAX_SIZE is
				// shrunk to it: a column described at 2,147,483,647 is fetched with size
				// 16,777,216 (16*1024*1024), and smaller sizes are left as they are.
				if (csEnv.getIdentifier().isODBCSQLServer() || csEnv.getIdentifier().isOLEDBSQLServer()
						|| csEnv.getIdentifier().isNativeDB2() || csEnv.getIdentifier().isSybase()
						|| csEnv.getIdentifier().isInformix()) {
					@SuppressWarnings("unchecked")
					Iterator<ColumnDescription> it = descriptionSet.iterator();
					while (it.hasNext()) {
						ColumnDescription column = it.next();
						if (column.Size() > LOB_MAX_SIZE) {
							column.Size(LOB_MAX_SIZE);
						}
					}
				}

				// Execution uses the adjusted description, so the size cap takes effect on the
				// fetch.
				resultSet = job.Execute((String) commandObj, descriptionSet);
			} else if (commandObj instanceof Procedure) {
				Dictionary dictionary = this.connection.getDictionary();
				// The procedure's declared parameters are walked in declaration order to build the
				// list of execution parameters.
				ProcedureParamSet params = ((RDBMSDictionary) dictionary).ProcedureParams((Procedure) commandObj);
				ParameterSet exec_params = ParameterSet.getInstance();

				for (ProcedureParamInfo param : params) {
					// A ref-cursor parameter gets an empty RefCursor placeholder whatever its
					// mode.
					if (param.DataType() == SQLType.SQL_RefCursor) {
						exec_params.add(Parameter.getInstance(new RefCursor()));
					} else if (param.ParameterMode() == Mode.In || param.ParameterMode() == Mode.InOut) {
						ParameterInfo crParam = getParameter(param.Name());
						if (crParam != null) {
							exec_params.add(CSUtils.crParameterInfo2csParameter(crParam));
						}
					}
				}

				DescriptionSet description = null;
				// With no values collected, the procedure is described without a parameter set.
				if (exec_params.isEmpty()) {
					description = ((ProcedureJob) job).Describe((Procedure) commandObj);
				} else {
					description = ((ProcedureJob) job).Describe((Procedure) commandObj, exec_params);
				}
				// This applies the same size cap as the SQL path to the procedure's result
				// columns, on a list of database types that leaves out Informix.
				if (csEnv.getIdentifier().isODBCSQLServer() || csEnv.getIdentifier().isOLEDBSQLServer()
						|| csEnv.getIdentifier().isNativeDB2() || csEnv.getIdentifier().isSybase()) {
					@SuppressWarnings("unchecked")
					Iterator<ColumnDescription> it = description.iterator();
					while (it.hasNext()) {
						ColumnDescription column = it.next();
						if (column.Size() > LOB_MAX_SIZE) {
							column.Size(LOB_MAX_SIZE);
						}
					}
				}
				// Execution here takes only the description; the parameter set is not passed
				// again.
				resultSet = job.Execute(description);
			}
		} catch (CSException e) {
			logger.error("Error occurs when execute query.", e);
			// Cleanup runs before the rethrow so the job is not left open when the caller only
			// sees the DBException. A failure while closing the result set is only logged, so it
			// does not replace the original error.
			if (job != null && !job.isClosed()) {
				job.close();
			}
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (CSException ex) {
					logger.error("Error occurs when close a ResultSet.", ex);
				}
			}
			// Error ID 531 passes the server's own localized message through, while every other ID
			// is reported with the generic FailedToExecuteQuery resource text.
			if (e.ID().value() == 531) {
				throw new DBException("CrystalCommonRCI.RCI_REPLACEMENT_STRING", "", null, e.getLocalizedMessage(), e);
			} else {
				throw new DBException("CrystalCommonRCI.RCI_REPLACEMENT_STRING", "", JDBInterfaceResources
						.getFactory(), ("FailedToExecuteQuery"), e);
			}
		}

		// The record set takes over the job and the result set. Whether it also closes the job
		// when it is closed follows csEnv.isLocal().
		return new CSRecordSet(job, csEnv.isLocal(), resultSet);
	}

	@Override
	public QueryOptions GetQueryOptions() {
		return options;
	}

	@Override
	public void SetQueryOptions(QueryOptions queryOptions) {
		this.options = queryOptions;
	}

	// //////////////////////////////////////////////////
	// / IQueryDefinition
	// //////////////////////////////////////////////////
	@Override
	public List<FieldInfo> GetRequiredFields() {
		// This returns the held list itself, not a copy, so changes made by the caller alter what
		// Execute and the query builder see.
		return requiredFields;
	}

	@Override
	public List<TableInfo> GetRequiredTables() {
		return requiredTables;
	}

	public void SetQueryType(QueryType queryType) {
	}

	@Override
	public void SetRequiredFields(List<FieldInfo> fields) {
		// The held list is refilled element by element, so later changes to the caller's list are
		// not seen. A null argument just clears the fields.
		requiredFields.clear();
		if (fields != null) {
			Iterator<FieldInfo> it = fields.iterator();
			while (it.hasNext()) {
				FieldInfo fieldInfo = it.next();
				requiredFields.add(fieldInfo);
			}
		}
	}

	@Override
	public void SetRequiredTables(List<TableInfo> tables) {
		// This uses the same copy rule. A null or empty list leaves no required tables, which
		// sends Execute down the SQL-generation path.
		requiredTables.clear();
		if (tables != null && tables.size() != 0) {
			Iterator<TableInfo> it = tables.iterator();
			while (it.hasNext()) {
				TableInfo tableInfo = it.next();
				requiredTables.add(tableInfo);

			}
		}
	}

	// //////////////////////////////////////////////////
	// / IQueryJoins
	// //////////////////////////////////////////////////
	@Override
	public JoinNode GetJoins() {
		return joins;
	}

	@Override
	public void SetEnforceLinkOrder(boolean enforceLinkOrder) {
	}

	@Override
	public void SetJoins(JoinNode joinNode) {
		joins = joinNode;
	}

	// //////////////////////////////////////////////////
	// / IQueryRecordFilters
	// //////////////////////////////////////////////////
	@Override
	public RangeInfoNodeJDB GetUnsupportedRecordFilters() {
		return null;
	}

	@Override
	public void SetRecordFilters(RangeInfoNodeJDB filterTree) {
		recordFilters = filterTree;
	}

	@Override
	public RangeInfoNodeJDB GetRecordFilters() {
		return recordFilters;
	}

	// //////////////////////////////////////////////////
	// / IQueryGroupFilters
	// //////////////////////////////////////////////////
	@Override
	public void SetGroupFilters(RangeInfoNodeJDB filterTree) {
		groupFilters = filterTree;
	}

	@Override
	public RangeInfoNodeJDB GetGroupFilters() {
		return groupFilters;
	}

	@Override
	public RangeInfoNodeJDB GetUnsupportedGroupFilters() {
		return null;
	}

	@Override
	public void SetGroupFields(List<FieldInfo> fields) {
		// The held group list is refilled from the argument, and null clears it.
		groupFields.clear();
		if (fields != null) {
			Iterator<FieldInfo> it = fields.iterator();
			while (it.hasNext()) {
				FieldInfo fieldInfo = it.next();
				groupFields.add(fieldInfo);
			}
		}
	}

	@Override
	public List<FieldInfo> GetGroupFields() {
		return groupFields;
	}

	// //////////////////////////////////////////////////
	// / IQuerySorts
	// //////////////////////////////////////////////////
	@Override
	public void SetSortFields(List<SortFieldInfo> fields) {
		// The held sort list is refilled in the given order, and null clears it.
		sortFields.clear();
		if (fields != null) {
			Iterator<SortFieldInfo> it = fields.iterator();
			while (it.hasNext()) {
				SortFieldInfo fieldInfo = it.next();
				sortFields.add(fieldInfo);
			}
		}
	}

	@Override
	public List<SortFieldInfo> GetSortFields() {
		return sortFields;
	}

	// //////////////////////////////////////////////////
	// / IParameters
	// //////////////////////////////////////////////////
	@Override
	public void setParameters(List<ParameterInfo> queryParameters) {
		// The held parameter list is refilled in order. Duplicate names are kept, but only the
		// first one is found by getParameter.
		parameters.clear();
		if (queryParameters != null) {
			Iterator<ParameterInfo> it = queryParameters.iterator();
			while (it.hasNext()) {
				ParameterInfo parameterInfo = it.next();
				parameters.add(parameterInfo);
			}
		}
	}

	/**
	 * This is a linear search by exact, case-sensitive name, where the first match wins. A result
	 * of null means no report value was supplied for that name.
	 */
	public ParameterInfo getParameter(String name) {
		Iterator<ParameterInfo> it = parameters.iterator();
		while (it.hasNext()) {
			ParameterInfo info = it.next();
			if (info.m_Name.equals(name)) { return info; }
		}
		return null;
	}

	@Override
	public List<ParameterInfo> getParameters() {
		return parameters;
	}

	// //////////////////////////////////////////////////
	// / IQueryExpressions
	// //////////////////////////////////////////////////
	@Override
	public FieldInfo ParseExpression(String expressionText, List<TableInfo> tables) throws DBException {
		return null;
	}

	// //////////////////////////////////////////////////
	// / IQueryBuild
	// //////////////////////////////////////////////////
	@Override
	public String BuildCommand() throws DBException {
		// The builder reads the query parts from this object through its query interfaces, so the
		// setters must have run first. A builder failure becomes a FailedToBuildQuery DBException.
		Query query = new Query();
		try {
			queryBuilder.GenerateQuery(this, csEnv.getExtendableOptions(), query);
			return query.getQuery(false);
		} catch (QueryBuilderException queryBuilderException) {
			throw new DBException("CrystalCommonRCI.RCI_REPLACEMENT_STRING", "", JDBInterfaceResources.getFactory(),
					("FailedToBuildQuery"), queryBuilderException);
		}
	}

	@Override
	public String ConvertValueToString(CrystalValue value, ValueType type, int attributes, boolean quoteStringValues)
			throws DBException {
		StringBuffer valueString = new StringBuffer();
		try {
			// The builder appends the formatted literal into valueString, using the same
			// extendable options that BuildCommand uses.
			queryBuilder.ConvertValueToString(type, attributes, value, quoteStringValues, csEnv.getExtendableOptions(),
					valueString);
		} catch (QueryBuilderException queryBuilderException) {
			throw new DBException("CRC00000231", "", null, ("FailedToConvertValueToString"), queryBuilderException);
		}
		return valueString.toString();
	}

	// //////////////////////////////////////////////////
	// / Implementation details
	// //////////////////////////////////////////////////
	private final CSEnvironment csEnv;
	private final CSConnection connection;
	private final QueryBuilder queryBuilder;

	/**
	 * This list is filled only by SetRequiredFields. Execute reads it to decide whether the job
	 * needs LOB handling.
	 */
	private final ArrayList<FieldInfo> requiredFields = new ArrayList<FieldInfo>();
	/**
	 * This list is filled by SetRequiredTables. A size of exactly one, with a stored-procedure
	 * entry, selects the procedure path in Execute.
	 */
	private final ArrayList<TableInfo> requiredTables = new ArrayList<TableInfo>();

	private JoinNode joins = null;
	private RangeInfoNodeJDB recordFilters = null;
	private final List<FieldInfo> groupFields = new ArrayList<FieldInfo>();

	private RangeInfoNodeJDB groupFilters = null;
	private final List<SortFieldInfo> sortFields = new ArrayList<SortFieldInfo>();

	/**
	 * These are report parameter values, which Execute looks up by name when binding
	 * stored-procedure inputs.
	 */
	private final List<ParameterInfo> parameters = new ArrayList<ParameterInfo>();

	/**
	 * This starts as a default QueryOptions, so GetQueryOptions returns an object unless
	 * SetQueryOptions was given null.
	 */
	private QueryOptions options = new QueryOptions();

	// Max size of LOB data to be fetched for certain DBs.
	private final static int LOB_MAX_SIZE = 16*1024*1024;
}
