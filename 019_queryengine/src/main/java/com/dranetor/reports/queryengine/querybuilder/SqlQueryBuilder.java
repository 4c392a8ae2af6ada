/*
 * Picks, from a driver name and version, one implementation for each part of SQL generation and
 * then drives them to write a query. The constructor runs the build methods in a fixed order: the
 * quoting renderer and the dialect come first because every later builder is given those two
 * objects. buildQuery then either hands a stored-procedure target to the procedure clause builder
 * or runs the select, join, order and list builders in sequence over one shared Query buffer.
 * appendValue writes a single literal through the dialect, and splitSql uses the quoting renderer
 * to break a procedure call into pieces.
 */
package com.dranetor.reports.queryengine.querybuilder;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.ColumnKind;
import com.dranetor.reports.queryengine.FieldRef;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.QueryEngineResources;
import com.dranetor.reports.queryengine.QueryOptions;
import com.dranetor.reports.queryengine.QueryContext;
import com.dranetor.reports.queryengine.SelectQuery;
import com.dranetor.reports.queryengine.querybuilder.dialect.AccessDialect;
import com.dranetor.reports.queryengine.querybuilder.dialect.AnsiDialect;
import com.dranetor.reports.queryengine.querybuilder.dialect.Db2Dialect;
import com.dranetor.reports.queryengine.querybuilder.dialect.DialectType;
import com.dranetor.reports.queryengine.querybuilder.dialect.FunctionStyle;
import com.dranetor.reports.queryengine.querybuilder.dialect.InformixDialect;
import com.dranetor.reports.queryengine.querybuilder.dialect.OracleDialect;
import com.dranetor.reports.queryengine.querybuilder.dialect.PsftDialect;
import com.dranetor.reports.queryengine.querybuilder.dialect.QueryDialect;
import com.dranetor.reports.queryengine.querybuilder.dialect.SqlFormat;
import com.dranetor.reports.queryengine.querybuilder.dialect.SqlServerDialect;
import com.dranetor.reports.queryengine.querybuilder.dialect.SybaseDialect;
import com.dranetor.reports.queryengine.querybuilder.fragment.CrossJoinBuilder;
import com.dranetor.reports.queryengine.querybuilder.fragment.InnerJoinBuilder;
import com.dranetor.reports.queryengine.querybuilder.fragment.JoinFragment;
import com.dranetor.reports.queryengine.querybuilder.fragment.JoinKind;
import com.dranetor.reports.queryengine.querybuilder.join.FullOuterJoinBuilder;
import com.dranetor.reports.queryengine.join.JoinBuilderType;
import com.dranetor.reports.queryengine.join.LeftOuterJoinBuilder;
import com.dranetor.reports.queryengine.querybuilder.join.NestedJoinBuilder;
import com.dranetor.reports.queryengine.join.OracleOuterJoinSqlBuilder;
import com.dranetor.reports.queryengine.join.OuterJoinBuilder;
import com.dranetor.reports.queryengine.join.OuterJoinSqlBuilder;
import com.dranetor.reports.queryengine.join.OuterJoinType;
import com.dranetor.reports.queryengine.querybuilder.join.RightOuterJoinBuilder;
import com.dranetor.reports.queryengine.join.SqlClauseWriter;
import com.dranetor.reports.queryengine.join.VerifyJoinTreeOption;
import com.dranetor.reports.queryengine.option.BaseClauseBuilder;
import com.dranetor.reports.queryengine.querybuilder.option.ClauseBuilder;
import com.dranetor.reports.queryengine.option.OptionClauseBuilder;
import com.dranetor.reports.queryengine.option.OptionClauseType;
import com.dranetor.reports.queryengine.orderby.OrderByBuilder;
import com.dranetor.reports.queryengine.orderby.OrderByClauseBuilder;
import com.dranetor.reports.queryengine.querybuilder.procedure.BraceProcedureClauseBuilder;
import com.dranetor.reports.queryengine.querybuilder.procedure.ExecProcedureClauseBuilder;
import com.dranetor.reports.queryengine.querybuilder.procedure.NoParamProcedureClauseBuilder;
import com.dranetor.reports.queryengine.querybuilder.procedure.OdbcProcedureClauseBuilder;
import com.dranetor.reports.queryengine.procedure.ProcedureCallClauseBuilder;
import com.dranetor.reports.queryengine.procedure.ProcedureClauseBuilder;
import com.dranetor.reports.queryengine.procedure.ProcedureClauseType;
import com.dranetor.reports.queryengine.querybuilder.quoting.BackQuoting;
import com.dranetor.reports.queryengine.querybuilder.quoting.CustomQuoting;
import com.dranetor.reports.queryengine.querybuilder.quoting.ExplicitQuoting;
import com.dranetor.reports.queryengine.quoting.ExpressionRenderer;
import com.dranetor.reports.queryengine.quoting.IdentifierQuotingStyle;
import com.dranetor.reports.queryengine.querybuilder.quoting.MixedQuoting;
import com.dranetor.reports.queryengine.querybuilder.quoting.NoQuoting;
import com.dranetor.reports.queryengine.querybuilder.quoting.QuoteDelimiters;
import com.dranetor.reports.queryengine.querybuilder.quoting.QuotingOptions;
import com.dranetor.reports.queryengine.querybuilder.quoting.QuotingType;
import com.dranetor.reports.queryengine.querybuilder.quoting.SquareQuoting;
import com.dranetor.reports.queryengine.selectlist.SelectListBuilder;
import com.dranetor.reports.queryengine.selectlist.SelectListClauseBuilder;
import com.dranetor.reports.queryengine.sql.SqlSelectListBuilder;
import com.dranetor.reports.queryengine.querybuilder.sql.SqlSelectionBuilder;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class SqlQueryBuilder implements QueryFragmentBuilder
{
   /**
    * Used only by buildQuery, which logs the finished query text at info level.
    */
   private static final Logger logger = Logger.getLogger("com.dranetor.reports.queryengine.querybuilder");
   
	/**
	 * Quoting renderer chosen by buildDataSource; it is passed into every other builder and used
	 * directly by splitSql.
	 */
	protected ExpressionRenderer dataSource;
   /**
    * Dialect chosen by buildComparison; passed to the other builders and used directly by
    * appendValue, which throws when it is null.
    */
   protected QueryDialect comparisonBuilder;
   protected SqlSelectionBuilder selectionBuilder;
   protected SqlClauseWriter groupingBuilder; 
   protected JoinFragment joinBuilder;
   protected SelectListBuilder unionBuilder;
   protected OrderByBuilder distinctBuilder;
   /**
    * Holds one of the procedure clause builders; buildQuery uses it only when the first collected
    * column is a stored procedure.
    */
   protected ProcedureClauseBuilder limitBuilder;
   protected ClauseBuilder sortBuilder;

   /**
    * All four settings are looked up from the same driver and version and handed unchanged to
    * whichever quoting class the QuotingType code selects.
    */
   protected void buildDataSource(String driver, String version, ExtendableOptions info) {
		IdentifierQuotingStyle defaultQuoting = IdentifierQuotingStyle.forDriver(driver,version);
		QuoteDelimiters odbcDriver = QuoteDelimiters.forDriver(driver, version);
		QuoteDelimiters nativeDriver= QuoteDelimiters.forDriverFallback(driver, version);
		QuotingOptions quotingOptions = QuotingOptions.forDriver(driver, version);
		switch(QuotingType.forDriver(driver, version).getCode()) {
			case 1:
				dataSource = new ExplicitQuoting(defaultQuoting, odbcDriver, nativeDriver, quotingOptions, info);
				break;
			case 2:
				dataSource = new CustomQuoting(defaultQuoting, odbcDriver, nativeDriver, quotingOptions, info);
				break;
			case 3:
				dataSource = new SquareQuoting(defaultQuoting, odbcDriver, nativeDriver, quotingOptions, info);
				break;
			case 4:
				dataSource = new MixedQuoting(defaultQuoting, odbcDriver, nativeDriver, quotingOptions, info);
				break;
			case 5:
				dataSource = new BackQuoting(defaultQuoting, odbcDriver, nativeDriver, quotingOptions, info);
				break;
			case 6:
				dataSource = new NoQuoting(defaultQuoting, odbcDriver, nativeDriver, quotingOptions, info);
				break;
			// Any unlisted code leaves the renderer null, and the builders created after this step
			// are then constructed with that null.
			default:
				dataSource = null;
				break;
		}
	}

   /**
    * Selects one of eight dialects by the DialectType code; each is built from the same format and
    * function style, with false as the third argument in every case.
    */
   protected void buildComparison(String driver, String version, ExtendableOptions info) {
      SqlFormat format = SqlFormat.forDriver(driver, version);
      FunctionStyle function = FunctionStyle.forDriver(driver, version);
      switch (DialectType.forDriver(driver, version).getCode()) {
         case 1:
            comparisonBuilder = new AnsiDialect(format, function, false);
            break;
         case 2:
            comparisonBuilder = new SqlServerDialect(format, function, false);
            break;
         case 3:
            comparisonBuilder = new OracleDialect(format, function, false);
            break;
         case 4:
            comparisonBuilder = new Db2Dialect(format, function, false);
            break;
         case 5:
            comparisonBuilder = new AccessDialect(format, function, false);
            break;
         case 6:
            comparisonBuilder = new SybaseDialect(format, function, false);
            break;
         case 7:
            comparisonBuilder = new InformixDialect(format, function, false);
            break;
         case 8:
            comparisonBuilder = new PsftDialect(format, function, false);
            break;
         // With no dialect, appendValue fails with UnknownQueryTarget.
         default:
            comparisonBuilder = null;
            break;
      }
   }

   /**
    * Codes 1 and 6 share the same builder. Since the switch has no default, an unlisted code
    * leaves groupingBuilder as it was, which is null right after construction, and buildQuery then
    * rejects any non-procedure query.
    */
   protected void buildGrouping(String driver, String version, ExtendableOptions info)
	{
		OuterJoinType joinStyle = OuterJoinType.fromDriverName(driver, version);
		VerifyJoinTreeOption verify = VerifyJoinTreeOption.fromName(driver, version);
		switch(JoinBuilderType.fromName(driver, version).getCode())
		{
			case 1:
			case 6:
				groupingBuilder = new OuterJoinSqlBuilder(dataSource, comparisonBuilder, joinStyle, verify, info);
				break;
			case 2:
				groupingBuilder = new OuterJoinBuilder(dataSource, comparisonBuilder, joinStyle, verify, info);
				break;
			case 3:
				groupingBuilder = new RightOuterJoinBuilder(dataSource, comparisonBuilder, joinStyle, verify, info);
				break;
			case 4:
				groupingBuilder = new OracleOuterJoinSqlBuilder(dataSource, comparisonBuilder, joinStyle, verify, info);
				break;
			case 5:
				groupingBuilder = new FullOuterJoinBuilder(dataSource, comparisonBuilder, joinStyle, verify, info);
				break;
			case 7:
				groupingBuilder = new LeftOuterJoinBuilder(dataSource, comparisonBuilder, joinStyle, verify, info);
				break;
			case 8:
				groupingBuilder = new NestedJoinBuilder(dataSource, comparisonBuilder, joinStyle, verify, info);
				break;
		}
	}
	
	/**
	 * Does not depend on the driver; the selection builder is always created once the constructor
	 * runs.
	 */
	protected void buildSelection(String driver, String version, ExtendableOptions info) {
		selectionBuilder = new SqlSelectListBuilder(dataSource, comparisonBuilder);
	}

   /**
    * Only JoinKind.INNER gives the inner join builder; every other kind falls back to the cross
    * join builder.
    */
   protected void buildJoin(String driver, String version, ExtendableOptions info) {
      if (JoinKind.forDriver(driver, version) == JoinKind.INNER)
         joinBuilder = new InnerJoinBuilder(dataSource, comparisonBuilder);
      else
         joinBuilder = new CrossJoinBuilder(dataSource, comparisonBuilder);
   }
    
   /**
    * Created for every driver, so this check in buildQuery never fails after construction.
    */
   protected void buildUnion(String driver, String version, ExtendableOptions info)
	{
		unionBuilder = new SelectListClauseBuilder(dataSource, comparisonBuilder);
	}
	
	protected void buildDistinct(String driver, String version, ExtendableOptions info)
   {
      distinctBuilder = new OrderByClauseBuilder(dataSource, comparisonBuilder);
	}

   protected void buildSortOrder(String driver, String version, ExtendableOptions info)
	{
		switch(OptionClauseType.forDriver(driver, version).getCode())
		{
			case 1:
				sortBuilder = new OptionClauseBuilder();
				break;
			default:
				break;
		}
		sortBuilder = new BaseClauseBuilder();
	}
	
	/**
	 * Codes 1, 6 and 7 share the procedure-call builder. An unlisted code leaves the field null,
	 * and buildQuery reports UnknownQueryTarget for stored-procedure targets in that case.
	 */
	protected void buildLimit(String driver, String version, ExtendableOptions info) {
		switch (ProcedureClauseType.forDriver(driver, version).getCode()) {
         case 1:
         case 6:
         case 7:
            limitBuilder = new ProcedureCallClauseBuilder(dataSource, comparisonBuilder);
            break;
         case 2:
            limitBuilder = new ExecProcedureClauseBuilder(dataSource, comparisonBuilder);
            break;
         case 3:
            limitBuilder = new OdbcProcedureClauseBuilder(dataSource, comparisonBuilder);
            break;
         case 4:
            limitBuilder = new BraceProcedureClauseBuilder(dataSource, comparisonBuilder);
            break;
         case 5:
            limitBuilder = new NoParamProcedureClauseBuilder(dataSource, comparisonBuilder);
            break;
         default:
            limitBuilder = null;
            break;
      }
   }

   /**
    * Order matters: the quoting renderer and the dialect are built first, and buildGrouping,
    * buildSelection, buildJoin, buildUnion, buildDistinct and buildLimit all read those two
    * fields.
    */
   public SqlQueryBuilder(String driver, String version, ExtendableOptions info)
   {   
      buildDataSource(driver, version, info);
      
      buildComparison(driver, version, info);

      buildGrouping(driver, version, info);
      
      buildSelection(driver, version, info);
      
      buildJoin(driver, version, info);
      
      buildUnion(driver, version, info);

		buildDistinct(driver, version, info);

      buildLimit(driver, version, info);
   }

	/**
	 * The kind of the first column from SelectQuery.collectColumns decides the path, so the query
	 * must yield at least one column. With none, it throws "Unexpected error" before any text is
	 * written.
	 */
	public void buildQuery(QueryContext aQuery, ExtendableOptions info, boolean distinct, Query buffer) throws QueryEngineException
	{
		QueryOptions queryOptions = aQuery.getLayout();
		aQuery.getSource();

		Iterator iterator = SelectQuery.collectColumns(aQuery, false).iterator();
		if(!iterator.hasNext())
		{
			throw new QueryEngineException(QueryEngineResources.getFactory(), "Unexpected error");
		}
		FieldRef fieldType = (FieldRef)iterator.next();
		// A stored-procedure target skips all select-style builders; only the procedure clause
		// builder writes into the buffer.
		if(fieldType.getFieldType() == ColumnKind.STORED_PROC)
		{
			if(limitBuilder == null)
			{
				throw new QueryEngineException(QueryEngineResources.getFactory(), "UnknownQueryTarget");
			}
         limitBuilder.writeClause(aQuery, info, buffer);
		} 
		else
		if(selectionBuilder == null || groupingBuilder == null || joinBuilder == null || unionBuilder == null || distinctBuilder == null)
		{
			throw new QueryEngineException(QueryEngineResources.getFactory(), "UnknownQueryTarget");
		} else
		{
			// Each builder appends to the same Query buffer, so this order fixes the clause order
			// in the SQL text. The grouping builder writes twice, first writeSql and then
			// writeQueryText, and the union builder's select list comes last.
			selectionBuilder.writeSelectList(aQuery, queryOptions, info, buffer);
         groupingBuilder.writeSql(aQuery, queryOptions, info, buffer);
         groupingBuilder.writeQueryText(aQuery, queryOptions, info, buffer);
         joinBuilder.writeJoins(aQuery, info, buffer);
			distinctBuilder.writeOrderBy(aQuery, info, buffer);
         unionBuilder.writeSelectList(aQuery, info, buffer);
         // Checking the level first avoids calling buffer.getQuery(true) and building the message
         // when info logging is off.
         if(logger.isInfoEnabled())
            logger.info((new StringBuffer()).append("Query: ").append(buffer.getQuery(true)).toString());
			return;
		}
	}

	/**
	 * Passes the caller's flag through and sets the two other boolean arguments of writeValue to
	 * false.
	 */
	public void appendValue(ValueType type, int driverType, CrystalValue param, boolean flag, ExtendableOptions info, StringBuffer buf) throws QueryEngineException
	{
		if(comparisonBuilder != null)
		{
			comparisonBuilder.writeValue(type, driverType, param, false, false, flag, info, buf);
		} else
		{
			throw new QueryEngineException(QueryEngineResources.getFactory(), "UnknownQueryTarget");
		}
	}

	/**
	 * Calls buildDataSource again for the given driver and version, which replaces the renderer
	 * field. The builders made in the constructor keep the renderer they were given. render fills
	 * the argument buffer and the procedure buffer, and also writes to output.
	 */
	public void splitSql(String driver, String version, String procedureCall, ExtendableOptions info, StringBuffer output, ArrayList expList)
	{
      buildDataSource(driver, version, info);
      StringBuffer argStringBuffer = new StringBuffer();
      StringBuffer procedure = new StringBuffer();

      dataSource.render(procedureCall, argStringBuffer, procedure, output);
		// When there are arguments, expList gets two StringBuffers, the arguments first and then
		// the procedure. Otherwise it gets only the procedure, if that is non-empty. When both are
		// empty, nothing is added.
		if(argStringBuffer.length() > 0)
      {
         expList.add(argStringBuffer);
         expList.add(procedure);
      } else
      if(procedure.length() > 0)
         expList.add(procedure);
	}
}
