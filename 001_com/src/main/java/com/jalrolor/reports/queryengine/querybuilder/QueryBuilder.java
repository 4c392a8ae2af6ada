/*
 * Produces database-specific SQL by handing each part to a helper builder chosen from the client
 * name and version. The constructor picks the name and value builders first, then the clause
 * builders, which receive those two when they are created and so depend on that order. buildQuery
 * looks at the first collected table. A stored-procedure table goes to the stored-procedure clause
 * builder alone; anything else runs the select, join, where, order-by and group-by builders in
 * turn, all writing into the caller's Query. A helper left null for an unrecognised client shows
 * up as an UnknownQueryTarget QueryEngineException when it is needed.
 */
package com.jalrolor.reports.queryengine.querybuilder;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.IQueryInfo;
import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.QueryEngineResources;
import com.jalrolor.reports.queryengine.QueryInfo;
import com.jalrolor.reports.queryengine.QueryOptions;
import com.jalrolor.reports.queryengine.TableType;
import com.jalrolor.reports.queryengine.querybuilder.groupbyclausebuilder.GroupByClauseBuilder;
import com.jalrolor.reports.queryengine.querybuilder.groupbyclausebuilder.IGroupByClauseBuilder;
import com.jalrolor.reports.queryengine.querybuilder.joinbuilder.IJoinBuilder;
import com.jalrolor.reports.queryengine.querybuilder.joinbuilder.InformixJoinBuilder;
import com.jalrolor.reports.queryengine.querybuilder.joinbuilder.JoinBuilderType;
import com.jalrolor.reports.queryengine.querybuilder.joinbuilder.LotusNotesJoinBuilder;
import com.jalrolor.reports.queryengine.querybuilder.joinbuilder.Oracle9JoinBuilder;
import com.jalrolor.reports.queryengine.querybuilder.joinbuilder.OracleJoinBuilder;
import com.jalrolor.reports.queryengine.querybuilder.joinbuilder.OuterJoinEscSeqType;
import com.jalrolor.reports.queryengine.querybuilder.joinbuilder.SQLServerJoinBuilder;
import com.jalrolor.reports.queryengine.querybuilder.joinbuilder.StarEqualJoinBuilder;
import com.jalrolor.reports.queryengine.querybuilder.joinbuilder.SybaseJoinBuilder;
import com.jalrolor.reports.queryengine.querybuilder.joinbuilder.VerifyJoinTreeOptionType;
import com.jalrolor.reports.queryengine.querybuilder.namebuilder.AccessNameBuilder;
import com.jalrolor.reports.queryengine.querybuilder.namebuilder.DB2NameBuilder;
import com.jalrolor.reports.queryengine.querybuilder.namebuilder.FullyQualifiedNameOptionType;
import com.jalrolor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.jalrolor.reports.queryengine.querybuilder.namebuilder.InformixNameBuilder;
import com.jalrolor.reports.queryengine.querybuilder.namebuilder.NameBuilderType;
import com.jalrolor.reports.queryengine.querybuilder.namebuilder.OracleNameBuilder;
import com.jalrolor.reports.queryengine.querybuilder.namebuilder.QualifierSeparatorCharType;
import com.jalrolor.reports.queryengine.querybuilder.namebuilder.QuoteCharType;
import com.jalrolor.reports.queryengine.querybuilder.namebuilder.SQLServerNameBuilder;
import com.jalrolor.reports.queryengine.querybuilder.namebuilder.SybaseNameBuilder;
import com.jalrolor.reports.queryengine.querybuilder.optionclausebuilder.IOptionClauseBuilder;
import com.jalrolor.reports.queryengine.querybuilder.optionclausebuilder.OptionClauseBuilder;
import com.jalrolor.reports.queryengine.querybuilder.optionclausebuilder.OptionClauseBuilderType;
import com.jalrolor.reports.queryengine.querybuilder.optionclausebuilder.SQLServerOptionClauseBuilder;
import com.jalrolor.reports.queryengine.querybuilder.orderbyclausebuilder.IOrderByClauseBuilder;
import com.jalrolor.reports.queryengine.querybuilder.orderbyclausebuilder.OrderByClauseBuilder;
import com.jalrolor.reports.queryengine.querybuilder.selectclausebuilder.ISelectClauseBuilder;
import com.jalrolor.reports.queryengine.querybuilder.selectclausebuilder.SelectClauseBuilder;
import com.jalrolor.reports.queryengine.querybuilder.storedprocedureclausebuilder.IStoredProcedureClauseBuilder;
import com.jalrolor.reports.queryengine.querybuilder.storedprocedureclausebuilder.InformixStoredProcedureClauseBuilder;
import com.jalrolor.reports.queryengine.querybuilder.storedprocedureclausebuilder.OracleStoredProcedureClauseBuilder;
import com.jalrolor.reports.queryengine.querybuilder.storedprocedureclausebuilder.SQLServerStoredProcedureClauseBuilder;
import com.jalrolor.reports.queryengine.querybuilder.storedprocedureclausebuilder.StoredProcedureClauseBuilder;
import com.jalrolor.reports.queryengine.querybuilder.storedprocedureclausebuilder.StoredProcedureClauseBuilderType;
import com.jalrolor.reports.queryengine.querybuilder.storedprocedureclausebuilder.SybaseStoredProcedureClauseBuilder;
import com.jalrolor.reports.queryengine.querybuilder.valuebuilder.AccessValueBuilder;
import com.jalrolor.reports.queryengine.querybuilder.valuebuilder.DAOAccessValueBuilder;
import com.jalrolor.reports.queryengine.querybuilder.valuebuilder.DB2ValueBuilder;
import com.jalrolor.reports.queryengine.querybuilder.valuebuilder.DateTimeEscSeqType;
import com.jalrolor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;
import com.jalrolor.reports.queryengine.querybuilder.valuebuilder.InformixValueBuilder;
import com.jalrolor.reports.queryengine.querybuilder.valuebuilder.OracleValueBuilder;
import com.jalrolor.reports.queryengine.querybuilder.valuebuilder.SQLServer65ValueBuilder;
import com.jalrolor.reports.queryengine.querybuilder.valuebuilder.SQLServerValueBuilder;
import com.jalrolor.reports.queryengine.querybuilder.valuebuilder.SybaseValueBuilder;
import com.jalrolor.reports.queryengine.querybuilder.valuebuilder.UnicodeConversionOptionType;
import com.jalrolor.reports.queryengine.querybuilder.valuebuilder.ValueBuilderType;
import com.jalrolor.reports.queryengine.querybuilder.whereclausebuilder.IWhereClauseBuilder;
import com.jalrolor.reports.queryengine.querybuilder.whereclausebuilder.SybaseWhereClauseBuilder;
import com.jalrolor.reports.queryengine.querybuilder.whereclausebuilder.WhereClauseBuilder;
import com.jalrolor.reports.queryengine.querybuilder.whereclausebuilder.WhereClauseBuilderType;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class QueryBuilder implements IQueryBuilder
{
    private static final Logger logger;
    /**
     * A helper stays null when the selector code for the client matches no case. buildQuery and
     * buildValue check the helpers they call before using them.
     */
    protected INameBuilder nameBuilder;
    protected IValueBuilder valueBuilder;
    protected ISelectClauseBuilder selectClauseBuilder;
    protected IJoinBuilder joinBuilder;
    protected IWhereClauseBuilder whereClauseBuilder;
    protected IGroupByClauseBuilder groupByClauseBuilder;
    protected IOrderByClauseBuilder orderByClauseBuilder;
    /**
     * Public, unlike the other helpers. It is null when the stored-procedure selector code is
     * outside 1 to 7.
     */
    public IStoredProcedureClauseBuilder storedProcedureClauseBuilder;
    protected IOptionClauseBuilder optionClauseBuilder;
    
    /**
     * Derives the quote character, the schema and owner separators and the fully-qualified-name
     * option from the client name and version. It passes them, with the shared ExtendableOptions,
     * to the builder chosen by code 1 to 6; any other code sets nameBuilder to null. It runs from
     * the constructor and again from buildNames, and each call replaces the field.
     */
    protected void initNameBuilder(final String dbClientName, final String version, final ExtendableOptions extendableOptions) {
        final QuoteCharType quoteChar = QuoteCharType.fromDriver(dbClientName, version);
        final QualifierSeparatorCharType schemaQualifierSeparator = QualifierSeparatorCharType.fromDriver(dbClientName, version);
        final QualifierSeparatorCharType ownerQualifierSeparator = QualifierSeparatorCharType.fromSeparator(dbClientName, version);
        final FullyQualifiedNameOptionType fullyQualifiedNameOption = FullyQualifiedNameOptionType.parse(dbClientName, version);
        switch (NameBuilderType.fromDriver(dbClientName, version).getCode()) {
            case 1: {
                this.nameBuilder = new SQLServerNameBuilder(quoteChar, schemaQualifierSeparator, ownerQualifierSeparator, fullyQualifiedNameOption, extendableOptions);
                break;
            }
            case 2: {
                this.nameBuilder = new InformixNameBuilder(quoteChar, schemaQualifierSeparator, ownerQualifierSeparator, fullyQualifiedNameOption, extendableOptions);
                break;
            }
            case 3: {
                this.nameBuilder = new OracleNameBuilder(quoteChar, schemaQualifierSeparator, ownerQualifierSeparator, fullyQualifiedNameOption, extendableOptions);
                break;
            }
            case 4: {
                this.nameBuilder = new SybaseNameBuilder(quoteChar, schemaQualifierSeparator, ownerQualifierSeparator, fullyQualifiedNameOption, extendableOptions);
                break;
            }
            case 5: {
                this.nameBuilder = new AccessNameBuilder(quoteChar, schemaQualifierSeparator, ownerQualifierSeparator, fullyQualifiedNameOption, extendableOptions);
                break;
            }
            case 6: {
                this.nameBuilder = new DB2NameBuilder(quoteChar, schemaQualifierSeparator, ownerQualifierSeparator, fullyQualifiedNameOption, extendableOptions);
                break;
            }
            default: {
                this.nameBuilder = null;
                break;
            }
        }
    }
    
    /**
     * Codes 1 to 8 pick the value builder, each given this client's date-time escape type and
     * Unicode conversion option, with false as the third argument. Any other code sets
     * valueBuilder to null.
     */
    protected void initValueBuilder(final String dbClientName, final String version, final ExtendableOptions extendableOptions) {
        final DateTimeEscSeqType dateTimeEscSeqType = DateTimeEscSeqType.forClient(dbClientName, version);
        final UnicodeConversionOptionType unicodeConv = UnicodeConversionOptionType.forClient(dbClientName, version);
        switch (ValueBuilderType.fromNames(dbClientName, version).getId()) {
            case 1: {
                this.valueBuilder = new SQLServerValueBuilder(dateTimeEscSeqType, unicodeConv, false);
                break;
            }
            case 2: {
                this.valueBuilder = new SQLServer65ValueBuilder(dateTimeEscSeqType, unicodeConv, false);
                break;
            }
            case 3: {
                this.valueBuilder = new InformixValueBuilder(dateTimeEscSeqType, unicodeConv, false);
                break;
            }
            case 4: {
                this.valueBuilder = new OracleValueBuilder(dateTimeEscSeqType, unicodeConv, false);
                break;
            }
            case 5: {
                this.valueBuilder = new SybaseValueBuilder(dateTimeEscSeqType, unicodeConv, false);
                break;
            }
            case 6: {
                this.valueBuilder = new AccessValueBuilder(dateTimeEscSeqType, unicodeConv, false);
                break;
            }
            case 7: {
                this.valueBuilder = new DAOAccessValueBuilder(dateTimeEscSeqType, unicodeConv, false);
                break;
            }
            case 8: {
                this.valueBuilder = new DB2ValueBuilder(dateTimeEscSeqType, unicodeConv, false);
                break;
            }
            default: {
                this.valueBuilder = null;
                break;
            }
        }
    }
    
    /**
     * Join builders are given the nameBuilder and valueBuilder already chosen, so this must run
     * after initNameBuilder and initValueBuilder. Codes 1 and 6 share SQLServerJoinBuilder. The
     * default branch assigns nothing, so joinBuilder keeps its value (null on a new instance), and
     * buildQuery then throws for any query that is not a stored procedure.
     */
    protected void initJoinBuilder(final String dbClientName, final String version, final ExtendableOptions extendableOptions) {
        final OuterJoinEscSeqType outerJoinEscSeq = OuterJoinEscSeqType.fromDriver(dbClientName, version);
        final VerifyJoinTreeOptionType verifyJoinTree = VerifyJoinTreeOptionType.fromName(dbClientName, version);
        switch (JoinBuilderType.fromDriver(dbClientName, version).getId()) {
            case 1:
            case 6: {
                this.joinBuilder = new SQLServerJoinBuilder(this.nameBuilder, this.valueBuilder, outerJoinEscSeq, verifyJoinTree, extendableOptions);
                break;
            }
            case 2: {
                this.joinBuilder = new InformixJoinBuilder(this.nameBuilder, this.valueBuilder, outerJoinEscSeq, verifyJoinTree, extendableOptions);
                break;
            }
            case 3: {
                this.joinBuilder = new OracleJoinBuilder(this.nameBuilder, this.valueBuilder, outerJoinEscSeq, verifyJoinTree, extendableOptions);
                break;
            }
            case 4: {
                this.joinBuilder = new Oracle9JoinBuilder(this.nameBuilder, this.valueBuilder, outerJoinEscSeq, verifyJoinTree, extendableOptions);
                break;
            }
            case 5: {
                this.joinBuilder = new SybaseJoinBuilder(this.nameBuilder, this.valueBuilder, outerJoinEscSeq, verifyJoinTree, extendableOptions);
                break;
            }
            case 7: {
                this.joinBuilder = new LotusNotesJoinBuilder(this.nameBuilder, this.valueBuilder, outerJoinEscSeq, verifyJoinTree, extendableOptions);
                break;
            }
            case 8: {
                this.joinBuilder = new StarEqualJoinBuilder(this.nameBuilder, this.valueBuilder, outerJoinEscSeq, verifyJoinTree, extendableOptions);
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * One SelectClauseBuilder for every client, holding the name and value builders as they are at
     * this moment, null included.
     */
    protected void initSelectClauseBuilder(final String dbClientName, final String version, final ExtendableOptions extendableOptions) {
        this.selectClauseBuilder = new SelectClauseBuilder(this.nameBuilder, this.valueBuilder);
    }
    
    /**
     * Only the SYBASE where-clause type gets its own builder. Every other result, unrecognised
     * clients included, falls back to WhereClauseBuilder, so both branches assign the field.
     */
    protected void initWhereClauseBuilder(final String dbClientName, final String version, final ExtendableOptions extendableOptions) {
        if (WhereClauseBuilderType.fromNames(dbClientName, version) == WhereClauseBuilderType.SYBASE) {
            this.whereClauseBuilder = new SybaseWhereClauseBuilder(this.nameBuilder, this.valueBuilder);
        }
        else {
            this.whereClauseBuilder = new WhereClauseBuilder(this.nameBuilder, this.valueBuilder);
        }
    }
    
    /**
     * One GroupByClauseBuilder for every client, built over the current name and value builders.
     */
    protected void initGroupByClauseBuilder(final String dbClientName, final String version, final ExtendableOptions extendableOptions) {
        this.groupByClauseBuilder = new GroupByClauseBuilder(this.nameBuilder, this.valueBuilder);
    }
    
    /**
     * One OrderByClauseBuilder for every client, built over the current name and value builders.
     */
    protected void initOrderByClauseBuilder(final String dbClientName, final String version, final ExtendableOptions extendableOptions) {
        this.orderByClauseBuilder = new OrderByClauseBuilder(this.nameBuilder, this.valueBuilder);
    }
    
    protected void initOptionClauseBuilder(final String dbClientName, final String version, final ExtendableOptions extendableOptions) {
        switch (OptionClauseBuilderType.fromDriverName(dbClientName, version).getCode()) {
            case 1: {
                this.optionClauseBuilder = new SQLServerOptionClauseBuilder();
                break;
            }
            default: {
                break;
            }
        }
        // The generic option clause builder always replaces the one chosen above
        this.optionClauseBuilder = new OptionClauseBuilder();
    }
    
    /**
     * Codes 1, 6 and 7 share the generic StoredProcedureClauseBuilder, and codes 2 to 5 get
     * client-specific ones. Any other code sets the field to null, and buildQuery then rejects
     * stored-procedure tables with UnknownQueryTarget.
     */
    protected void initStoredProcedureClauseBuilder(final String dbClientName, final String version, final ExtendableOptions extendableOptions) {
        switch (StoredProcedureClauseBuilderType.fromDriverName(dbClientName, version).getCode()) {
            case 1:
            case 6:
            case 7: {
                this.storedProcedureClauseBuilder = new StoredProcedureClauseBuilder(this.nameBuilder, this.valueBuilder);
                break;
            }
            case 2: {
                this.storedProcedureClauseBuilder = new SQLServerStoredProcedureClauseBuilder(this.nameBuilder, this.valueBuilder);
                break;
            }
            case 3: {
                this.storedProcedureClauseBuilder = new InformixStoredProcedureClauseBuilder(this.nameBuilder, this.valueBuilder);
                break;
            }
            case 4: {
                this.storedProcedureClauseBuilder = new OracleStoredProcedureClauseBuilder(this.nameBuilder, this.valueBuilder);
                break;
            }
            case 5: {
                this.storedProcedureClauseBuilder = new SybaseStoredProcedureClauseBuilder(this.nameBuilder, this.valueBuilder);
                break;
            }
            default: {
                this.storedProcedureClauseBuilder = null;
                break;
            }
        }
    }
    
    /**
     * Order matters: the name and value builders must exist before the builders that capture them.
     * For an unrecognised client the constructor still succeeds, and the gaps appear only when
     * buildQuery or buildValue runs.
     */
    public QueryBuilder(final String dbClientName, final String version, final ExtendableOptions extendableOptions) {
        this.initNameBuilder(dbClientName, version, extendableOptions);
        this.initValueBuilder(dbClientName, version, extendableOptions);
        this.initJoinBuilder(dbClientName, version, extendableOptions);
        this.initSelectClauseBuilder(dbClientName, version, extendableOptions);
        this.initWhereClauseBuilder(dbClientName, version, extendableOptions);
        this.initGroupByClauseBuilder(dbClientName, version, extendableOptions);
        this.initOrderByClauseBuilder(dbClientName, version, extendableOptions);
        this.initStoredProcedureClauseBuilder(dbClientName, version, extendableOptions);
    }
    
    /**
     * Fills the caller's Query in place and returns nothing. This method does not reset the Query,
     * so any clause that none of the builders sets keeps whatever text it held before.
     */
    @Override
    public void buildQuery(final IQueryInfo queryInfo, final ExtendableOptions extendableOptions, final boolean nonVisualQuery, final Query query) throws QueryEngineException {
        final QueryOptions queryOptions = queryInfo.getQueryOptions();
        queryInfo.getJoinNode();
        // Only the first table that collectTables returns decides the path, so a stored-procedure
        // table must come first to reach the stored-procedure branch. With no tables, iTable stays
        // null and the ordinary clause path runs.
        final Iterator iterator = QueryInfo.collectTables(queryInfo, false).iterator();
        ITable iTable = null;
        if (iterator.hasNext()) {
            iTable = (ITable) iterator.next();
        }
        // The stored-procedure path hands the table, the summary fields and the options to a
        // single builder. It skips the select, join, where, order-by and group-by builders and the
        // info log.
        if (iTable != null && iTable.getTableType() == TableType.STORED_PROC) {
            if (this.storedProcedureClauseBuilder == null) {
                throw new QueryEngineException(QueryEngineResources.getFactory(), "UnknownQueryTarget");
            }
            this.storedProcedureClauseBuilder.appendStoredProcedureClause(iTable, queryInfo.getSummaryFields(), extendableOptions, query);
        }
        else {
            // All five clause builders are checked before any of them runs, so none writes into
            // query before a missing one is found.
            if (this.selectClauseBuilder == null || this.joinBuilder == null || this.whereClauseBuilder == null || this.groupByClauseBuilder == null || this.orderByClauseBuilder == null) {
                throw new QueryEngineException(QueryEngineResources.getFactory(), "UnknownQueryTarget");
            }
            // Call order is select, then buildJoinClause followed by appendJoinClause on the same
            // join builder, then where, order by and group by. Every step receives the same query
            // object.
            this.selectClauseBuilder.appendSelectClause(queryInfo, queryOptions, extendableOptions, query);
            this.joinBuilder.buildJoinClause(queryInfo, queryOptions, extendableOptions, query);
            this.joinBuilder.appendJoinClause(queryInfo, queryOptions, extendableOptions, query);
            this.whereClauseBuilder.build(queryInfo, extendableOptions, query);
            this.orderByClauseBuilder.appendOrderByClause(queryInfo, extendableOptions, query);
            this.groupByClauseBuilder.buildGroupByClause(queryInfo, extendableOptions, query);
            // The guard avoids building the SQL string when info logging is off. buildSql(true)
            // puts a CRLF before each clause, and it throws IllegalArgumentException if no full
            // text is set and the select clause is still empty.
            if (QueryBuilder.logger.isInfoEnabled()) {
                QueryBuilder.logger.info("Query: " + query.buildSql(true));
            }
        }
    }
    
    /**
     * Delegates to the value builder, passing two fixed false flags ahead of carriageReturnAllowed
     * and handing over the caller's StringBuilder unchanged. Throws UnknownQueryTarget when no
     * value builder was chosen for this client.
     */
    @Override
    public void buildValue(final ValueType crystalValueType, final int maxStringLengthAllowed, final CrystalValue value, final boolean carriageReturnAllowed, final ExtendableOptions extendableOptions, final StringBuilder valueBuilder) throws QueryEngineException {
        if (this.valueBuilder == null) {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnknownQueryTarget");
        }
        this.valueBuilder.appendValue(crystalValueType, maxStringLengthAllowed, value, false, false, carriageReturnAllowed, extendableOptions, valueBuilder);
    }
    
    /**
     * Rebuilds nameBuilder for the given client and version before splitting, which replaces the
     * field for later calls; the clause builders keep the references they were given at
     * construction. nameFragment is passed straight to splitFullName. The list gets [schema, name]
     * when a schema was found, just [name] when only a name was found, and nothing when both are
     * empty. For example, schema "sales" and name "Orders" add two entries in that order. The
     * entries are the StringBuilder objects themselves, not Strings.
     */
    public void buildNames(final String dbClientName, final String version, final String name, final ExtendableOptions extendableOptions, final StringBuilder nameFragment, final ArrayList qualifiedTableName) {
        this.initNameBuilder(dbClientName, version, extendableOptions);
        final StringBuilder schema = new StringBuilder();
        final StringBuilder unqualifiedTableName = new StringBuilder();
        this.nameBuilder.splitFullName(name, schema, unqualifiedTableName, nameFragment);
        if (schema.length() > 0) {
            qualifiedTableName.add(schema);
            qualifiedTableName.add(unqualifiedTableName);
        }
        else if (unqualifiedTableName.length() > 0) {
            qualifiedTableName.add(unqualifiedTableName);
        }
    }
    
    static {
        // One logger named after the package and shared by all instances. Its only use is the
        // info-level dump of the query in buildQuery.
        logger = LogManager.getLogger("com.jalrolor.reports.queryengine.querybuilder");
    }
}
