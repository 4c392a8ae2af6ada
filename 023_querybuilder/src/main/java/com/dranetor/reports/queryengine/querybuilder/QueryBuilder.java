/*
 * Builds database-specific SQL from a report query definition, choosing each part of the SQL
 * generator from a driver and dialect string pair. The constructor runs init methods that map the
 * pair to a builder-type enum and switch on its integer value. The name and value builders are
 * created first and handed to every later builder, so all parts quote names and format literals
 * the same way. GenerateQuery either passes a stored-procedure table to the stored-procedure
 * builder, or fills the shared Query object clause by clause and then applies prefix, suffix or
 * override text from the query options. ConvertValueToString and ExtractTableQualifiers expose the
 * value builder and the name builder directly.
 */
package com.dranetor.reports.queryengine.querybuilder;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.IParameters;
import com.torvevia.reports.jdbinterface.common.TableInfo;
import com.torvevia.reports.jdbinterface.common.TableType;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryDefinition;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryGroups;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryJoins;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryRecordFilters;
import com.torvevia.reports.jdbinterface.querydefinition.IQuerySorts;
import com.torvevia.reports.jdbinterface.querydefinition.QueryOptions;
import com.torvevia.reports.jdbinterface.querydefinition.SQLModifications;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.querybuilder.groupbyclausebuilder.GroupByClauseBuilder;
import com.dranetor.reports.queryengine.querybuilder.groupbyclausebuilder.IGroupByClauseBuilder;
import com.dranetor.reports.queryengine.querybuilder.joinbuilder.IJoinBuilder;
import com.dranetor.reports.queryengine.querybuilder.joinbuilder.InformixJoinBuilder;
import com.dranetor.reports.queryengine.querybuilder.joinbuilder.JoinBuilderType;
import com.dranetor.reports.queryengine.querybuilder.joinbuilder.LotusNotesJoinBuilder;
import com.dranetor.reports.queryengine.querybuilder.joinbuilder.Oracle9JoinBuilder;
import com.dranetor.reports.queryengine.querybuilder.joinbuilder.OracleJoinBuilder;
import com.dranetor.reports.queryengine.querybuilder.joinbuilder.OuterJoinEscSeqType;
import com.dranetor.reports.queryengine.querybuilder.joinbuilder.SQLServerJoinBuilder;
import com.dranetor.reports.queryengine.querybuilder.joinbuilder.StarEqualJoinBuilder;
import com.dranetor.reports.queryengine.querybuilder.joinbuilder.SybaseJoinBuilder;
import com.dranetor.reports.queryengine.querybuilder.joinbuilder.VerifyJoinTreeOptionType;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.AccessNameBuilder;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.DB2NameBuilder;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.FullyQualifiedNameOptionType;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.InformixNameBuilder;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.NameBuilderType;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.OracleNameBuilder;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.QualifierSeparatorCharType;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.QuoteCharType;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.SQLServerNameBuilder;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.SybaseNameBuilder;
import com.dranetor.reports.queryengine.querybuilder.optionclausebuilder.IOptionClauseBuilder;
import com.dranetor.reports.queryengine.querybuilder.optionclausebuilder.OptionClauseBuilder;
import com.dranetor.reports.queryengine.querybuilder.optionclausebuilder.OptionClauseBuilderType;
import com.dranetor.reports.queryengine.querybuilder.optionclausebuilder.SQLServerOptionClauseBuilder;
import com.dranetor.reports.queryengine.querybuilder.orderbyclausebuilder.IOrderByClauseBuilder;
import com.dranetor.reports.queryengine.querybuilder.orderbyclausebuilder.OrderByClauseBuilder;
import com.dranetor.reports.queryengine.querybuilder.selectclausebuilder.ISelectClauseBuilder;
import com.dranetor.reports.queryengine.querybuilder.selectclausebuilder.SelectClauseBuilder;
import com.dranetor.reports.queryengine.querybuilder.storedprocedureclausebuilder.IStoredProcedureClauseBuilder;
import com.dranetor.reports.queryengine.querybuilder.storedprocedureclausebuilder.InformixStoredProcedureClauseBuilder;
import com.dranetor.reports.queryengine.querybuilder.storedprocedureclausebuilder.OracleStoredProcedureClauseBuilder;
import com.dranetor.reports.queryengine.querybuilder.storedprocedureclausebuilder.SQLServerStoredProcedureClauseBuilder;
import com.dranetor.reports.queryengine.querybuilder.storedprocedureclausebuilder.StoredProcedureClauseBuilder;
import com.dranetor.reports.queryengine.querybuilder.storedprocedureclausebuilder.StoredProcedureClauseBuilderType;
import com.dranetor.reports.queryengine.querybuilder.storedprocedureclausebuilder.SybaseStoredProcedureClauseBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.AccessValueBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.DAOAccessValueBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.DB2ValueBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.DateTimeEscSeqType;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.InformixValueBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.OracleValueBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.SQLServer65ValueBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.SQLServerValueBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.SybaseValueBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.UnicodeConversionOptionType;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.ValueBuilderType;
import com.dranetor.reports.queryengine.querybuilder.whereclausebuilder.IWhereClauseBuilder;
import com.dranetor.reports.queryengine.querybuilder.whereclausebuilder.SybaseWhereClauseBuilder;
import com.dranetor.reports.queryengine.querybuilder.whereclausebuilder.WhereClauseBuilder;
import com.dranetor.reports.queryengine.querybuilder.whereclausebuilder.WhereClauseBuilderType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Holds one builder per SQL part, all chosen for the driver and dialect given to the constructor;
 * ExtractTableQualifiers can later replace the name builder with one for a different pair.
 */
public class QueryBuilder implements IQueryBuilder
{
    /**
     * Looks up the quote character, the catalog and schema separators and the fully-qualified-name
     * option for the pair, then picks the name builder class from the NameBuilderType value;
     * values 1 to 6 each map to one class, and any other value leaves the field null.
     */
    protected void initNameBuilder( String driver, String dialect, ExtendableOptions commonSQLOptionsParam )
    {
        QuoteCharType quoteCharType =
                QuoteCharType.getQuoteCharType( driver, dialect );
        // Catalog and schema separators are looked up separately, so each qualifier level can use
        // its own character.
        QualifierSeparatorCharType catalogSeparatorCharType;
        catalogSeparatorCharType = QualifierSeparatorCharType.getCatalogSeparatorCharType( driver, dialect );
        QualifierSeparatorCharType schemaSeparatorCharType;
        schemaSeparatorCharType = QualifierSeparatorCharType.getSchemaSeparatorCharType( driver, dialect );
        FullyQualifiedNameOptionType fullyQualifiedNameOptionType =
                FullyQualifiedNameOptionType.getFullyQualifiedNameOptionType( driver, dialect );
        NameBuilderType nameBuilderType = NameBuilderType.getNameBuilderType( driver, dialect );
        int nativeNameBuilderType = nameBuilderType.value();
        // The switch is on the enum's integer value, so these case numbers must match what
        // NameBuilderType.value() returns; a new name builder type needs its own case here or it
        // falls to null.
        switch (nativeNameBuilderType)
        {
        case 1:
            nameBuilder = new SQLServerNameBuilder( quoteCharType,
                                                    catalogSeparatorCharType,
                                                    schemaSeparatorCharType,
                                                    fullyQualifiedNameOptionType,
                                                    commonSQLOptionsParam );
            break;

        case 2:
            nameBuilder = new InformixNameBuilder( quoteCharType,
                                                   catalogSeparatorCharType,
                                                   schemaSeparatorCharType,
                                                   fullyQualifiedNameOptionType,
                                                   commonSQLOptionsParam );
            break;

        case 3:
            nameBuilder = new OracleNameBuilder( quoteCharType,
                                                 catalogSeparatorCharType,
                                                 schemaSeparatorCharType,
                                                 fullyQualifiedNameOptionType,
                                                 commonSQLOptionsParam );
            break;

        case 4:
            nameBuilder = new SybaseNameBuilder( quoteCharType,
                                                 catalogSeparatorCharType,
                                                 schemaSeparatorCharType,
                                                 fullyQualifiedNameOptionType,
                                                 commonSQLOptionsParam );
            break;

        case 5:
            nameBuilder = new AccessNameBuilder( quoteCharType,
                                                 catalogSeparatorCharType,
                                                 schemaSeparatorCharType,
                                                 fullyQualifiedNameOptionType,
                                                 commonSQLOptionsParam );
            break;

        case 6:
            nameBuilder = new DB2NameBuilder( quoteCharType,
                                              catalogSeparatorCharType,
                                              schemaSeparatorCharType,
                                              fullyQualifiedNameOptionType,
                                              commonSQLOptionsParam );
            break;

        default:
            // With a null name builder, the select, where, group-by, order-by and join builders
            // are still constructed but receive null, and ExtractTableQualifiers would fail on the
            // call through this field.
            nameBuilder = null;
        }
    }

    /**
     * Chooses the value builder, which turns values into SQL literals, from the ValueBuilderType
     * value; the date-time escape and Unicode conversion settings come from the same driver and
     * dialect pair.
     */
    protected void initValueBuilder( String driver, String dialect, ExtendableOptions commonSQLOptionsParam )
    {
        DateTimeEscSeqType dateTimeEscSeqType = DateTimeEscSeqType.getDateTimeEscSeqType( driver, dialect );
        UnicodeConversionOptionType unicodeConversionOptionType =
                UnicodeConversionOptionType.getUnicodeConversionOptionType( driver, dialect );
        ValueBuilderType valueBuilderType = ValueBuilderType.getValueBuilderType( driver, dialect );
        int nativeValueBuilderType = valueBuilderType.value();

        // Every value builder created here gets extendedStringHandling set to false, since nothing
        // in this method changes it.
        boolean extendedStringHandling = false;

        // Values 1 to 8 each pick one class; for example, value 2 gives SQLServer65ValueBuilder
        // rather than SQLServerValueBuilder. Any other value leaves the field null, and
        // ConvertValueToString then throws instead of converting.
        switch (nativeValueBuilderType)
        {
        case 1:
            valueBuilder = new SQLServerValueBuilder( dateTimeEscSeqType,
                                                      unicodeConversionOptionType,
                                                      extendedStringHandling );
            break;

        case 2:
            valueBuilder = new SQLServer65ValueBuilder( dateTimeEscSeqType,
                                                        unicodeConversionOptionType,
                                                        extendedStringHandling );
            break;

        case 3:
            valueBuilder = new InformixValueBuilder( dateTimeEscSeqType,
                                                     unicodeConversionOptionType,
                                                     extendedStringHandling );
            break;

        case 4:
            valueBuilder = new OracleValueBuilder( dateTimeEscSeqType,
                                                   unicodeConversionOptionType,
                                                   extendedStringHandling );
            break;

        case 5:
            valueBuilder = new SybaseValueBuilder( dateTimeEscSeqType,
                                                   unicodeConversionOptionType,
                                                   extendedStringHandling );
            break;

        case 6:
            valueBuilder = new AccessValueBuilder( dateTimeEscSeqType,
                                                   unicodeConversionOptionType,
                                                   extendedStringHandling );
            break;

        case 7:
            valueBuilder = new DAOAccessValueBuilder( dateTimeEscSeqType,
                                                   unicodeConversionOptionType,
                                                   extendedStringHandling );
            break;

        case 8:
            valueBuilder = new DB2ValueBuilder( dateTimeEscSeqType,
                                                unicodeConversionOptionType,
                                                extendedStringHandling );
            break;

        default:
            valueBuilder = null;
        }
    }

    /**
     * Must run after initNameBuilder and initValueBuilder, because every join builder takes both
     * as constructor arguments and would otherwise receive null.
     */
    protected void initJoinBuilder( String driver, String dialect, ExtendableOptions commonSQLOptionsParam )
    {
        OuterJoinEscSeqType outerJoinEscSeqType = OuterJoinEscSeqType.getOuterJoinEscSeqType( driver, dialect );
        VerifyJoinTreeOptionType verifyJoinTreeOptionType =
                VerifyJoinTreeOptionType.getVerifyJoinTreeOptionType( driver, dialect );
        JoinBuilderType joinBuilderType = JoinBuilderType.getJoinBuilderType( driver, dialect );
        int nativeJoinBuilderType = joinBuilderType.value();
        // The default case assigns nothing, so in a new instance joinBuilder stays null.
        // GenerateQuery then throws for any query that does not take the stored-procedure path.
        switch (nativeJoinBuilderType)
        {
        case 1:
            joinBuilder = new SQLServerJoinBuilder( nameBuilder,
                                                    valueBuilder,
                                                    outerJoinEscSeqType,
                                                    verifyJoinTreeOptionType,
                                                    commonSQLOptionsParam );
            break;

        case 2:
            joinBuilder = new InformixJoinBuilder( nameBuilder,
                                                   valueBuilder,
                                                   outerJoinEscSeqType,
                                                   verifyJoinTreeOptionType,
                                                   commonSQLOptionsParam );
            break;

        case 3:
            joinBuilder = new OracleJoinBuilder( nameBuilder,
                                                 valueBuilder,
                                                 outerJoinEscSeqType,
                                                 verifyJoinTreeOptionType,
                                                 commonSQLOptionsParam );
            break;

        case 4:
            joinBuilder = new Oracle9JoinBuilder( nameBuilder,
                                                  valueBuilder,
                                                  outerJoinEscSeqType,
                                                  verifyJoinTreeOptionType,
                                                  commonSQLOptionsParam );
            break;

        case 5:
            joinBuilder = new SybaseJoinBuilder( nameBuilder,
                                                 valueBuilder,
                                                 outerJoinEscSeqType,
                                                 verifyJoinTreeOptionType,
                                                 commonSQLOptionsParam );
            break;

        case 6:
            /* SQL Server style joins without cross join support */
            SQLServerJoinBuilder sybaseServerJoinBuilder;
            // Uses the same class as case 1, but cross join support is switched off before the
            // builder is stored in the field.
            sybaseServerJoinBuilder = new SQLServerJoinBuilder( nameBuilder,
                                                                valueBuilder,
                                                                outerJoinEscSeqType,
                                                                verifyJoinTreeOptionType,
                                                                commonSQLOptionsParam );
            sybaseServerJoinBuilder.setCrossJoinSupported(false);
            joinBuilder = sybaseServerJoinBuilder;
            break;

        case 7:
            joinBuilder = new LotusNotesJoinBuilder( nameBuilder,
                                                     valueBuilder,
                                                     outerJoinEscSeqType,
                                                     verifyJoinTreeOptionType,
                                                     commonSQLOptionsParam );
            break;

        case 8:
            joinBuilder = new StarEqualJoinBuilder( nameBuilder,
                                                    valueBuilder,
                                                    outerJoinEscSeqType,
                                                    verifyJoinTreeOptionType,
                                                    commonSQLOptionsParam );
            break;

        default:
            break;
        }
    }

    /**
     * The same select builder class serves every dialect; only the name and value builders passed
     * in differ.
     */
    protected void initSelectClauseBuilder( String driver, String dialect, ExtendableOptions commonSQLOptionsParam )
    {
        selectClauseBuilder = new SelectClauseBuilder( nameBuilder, valueBuilder );
    }

    /**
     * Only the Sybase where-clause type gets its own class. The enum is compared by reference, so
     * every other type, including unknown ones, uses the generic WhereClauseBuilder.
     */
    protected void initWhereClauseBuilder( String driver, String dialect, ExtendableOptions commonSQLOptionsParam )
    {
        WhereClauseBuilderType whereClauseBuilderType = WhereClauseBuilderType.getWhereClauseBuilderType( driver,
                                                                                                          dialect );
        if (WhereClauseBuilderType.sybaseWhereClauseBuilder == whereClauseBuilderType)
        {
            whereClauseBuilder = new SybaseWhereClauseBuilder( nameBuilder, valueBuilder );
        }
        else
        {
            whereClauseBuilder = new WhereClauseBuilder( nameBuilder, valueBuilder );
        }
    }

    /**
     * The group-by builder, like the select builder, does not depend on the driver or dialect
     * except through the shared name and value builders.
     */
    protected void initGroupByClauseBuilder( String driver, String dialect, ExtendableOptions commonSQLOptionsParam )
    {
        groupByClauseBuilder = new GroupByClauseBuilder( nameBuilder, valueBuilder );
    }

    /**
     * The order-by builder is always created, so this field is never null after construction.
     */
    protected void initOrderByClauseBuilder( String driver, String dialect, ExtendableOptions commonSQLOptionsParam )
    {
        orderByClauseBuilder = new OrderByClauseBuilder( nameBuilder, valueBuilder );
    }

    protected void initOptionClauseBuilder( String driver, String dialect, ExtendableOptions commonSQLOptionsParam )
    {
        OptionClauseBuilderType optionClauseBuilderType;
        optionClauseBuilderType = OptionClauseBuilderType.getOptionClauseBuilderType( driver, dialect );
        int nativeOptionClauseBuilderType = optionClauseBuilderType.value();
        switch (nativeOptionClauseBuilderType)
        {
        case 1:
            optionClauseBuilder = new SQLServerOptionClauseBuilder();
            break;

        case 2:
        default:
            break;
        }
        optionClauseBuilder = new OptionClauseBuilder();
    }

    /**
     * Values 1, 6 and 7 share the generic stored-procedure builder, and 2 to 5 each get a
     * dialect-specific one. Any other value leaves the field null, and GenerateQuery then throws
     * when the first required table is a stored procedure.
     */
    protected void initStoredProcedureClauseBuilder( String driver,
                                                     String dialect,
                                                     ExtendableOptions commonSQLOptionsParam )
    {
        StoredProcedureClauseBuilderType storedProcedureClauseBuilderType;
        storedProcedureClauseBuilderType = StoredProcedureClauseBuilderType.getStoredProcedureClauseBuilderType( driver,
                                                                                                                 dialect );
        int nativeStoredProcedureClauseBuilderType =
                storedProcedureClauseBuilderType.value();
        switch (nativeStoredProcedureClauseBuilderType)
        {
        case 1:
        case 6: // FALLTHROUGH
        case 7: // FALLTHROUGH
            storedProcedureClauseBuilder = new StoredProcedureClauseBuilder( nameBuilder, valueBuilder );
            break;

        case 2:
            storedProcedureClauseBuilder = new SQLServerStoredProcedureClauseBuilder( nameBuilder, valueBuilder );
            break;

        case 3:
            storedProcedureClauseBuilder = new InformixStoredProcedureClauseBuilder( nameBuilder, valueBuilder );
            break;

        case 4:
            storedProcedureClauseBuilder = new OracleStoredProcedureClauseBuilder( nameBuilder, valueBuilder );
            break;

        case 5:
            storedProcedureClauseBuilder = new SybaseStoredProcedureClauseBuilder( nameBuilder, valueBuilder );
            break;

        default:
            storedProcedureClauseBuilder = null;
        }
    }

    /**
     * Name and value builders come first because each later init passes them to a constructor;
     * moving them down would hand null to the join and clause builders. The option clause builder
     * is not set here.
     */
    public QueryBuilder( String nativeDriver, String nativeDialect, ExtendableOptions commonSQLOptionsParam )
    {
        /* ORDER DEPENDENT: these must be initialized in an order */

        initNameBuilder( nativeDriver, nativeDialect, commonSQLOptionsParam );
        initValueBuilder( nativeDriver, nativeDialect, commonSQLOptionsParam );
        initJoinBuilder( nativeDriver, nativeDialect, commonSQLOptionsParam );
        initSelectClauseBuilder( nativeDriver, nativeDialect, commonSQLOptionsParam );
        initWhereClauseBuilder( nativeDriver, nativeDialect, commonSQLOptionsParam );
        initGroupByClauseBuilder( nativeDriver, nativeDialect, commonSQLOptionsParam );
        initOrderByClauseBuilder( nativeDriver, nativeDialect, commonSQLOptionsParam );
        initStoredProcedureClauseBuilder( nativeDriver, nativeDialect, commonSQLOptionsParam );
    }

    /**
     * Writes the SQL for queryDefinition into outputQuery. The stored-procedure path is only
     * possible when the definition also implements IParameters; otherwise the select, from and
     * optional clauses are built in a fixed order.
     */
    public void GenerateQuery( IQueryDefinition queryDefinition,
                               ExtendableOptions commonSQLOptionsParam,
                               Query outputQuery ) throws QueryBuilderException
    {
        QueryOptions queryOptions = queryDefinition.GetQueryOptions();

        if ( queryDefinition instanceof IParameters )
        {
            IParameters params = (IParameters)queryDefinition;

            // Only the first required table decides the path. For example, with required tables
            // [stored procedure P, table T], the stored-procedure clause is built for P and T is
            // ignored.
            TableInfo requiredTableToBuildFor = null;
            Iterator iterator = queryDefinition.GetRequiredTables().iterator();
            if (iterator.hasNext())
            {
                requiredTableToBuildFor = (TableInfo)iterator.next();
            }

            if ((null != requiredTableToBuildFor) &&
                (requiredTableToBuildFor.m_Type == TableType.storedProc))
            {
                // A stored-procedure table with no matching builder for this dialect is rejected
                // before the parameters are read.
                if (null == this.storedProcedureClauseBuilder)
                {
                    throw new QueryBuilderException( "RCICRC99999999",
                                                     "", QueryBuilderResources.getFactory(),
                                                     "UnknownQueryTarget" );
                }
                // Reading the parameters can throw DBException, which is wrapped so callers only
                // have to handle QueryBuilderException.
                List parameters;
                try
                {
                    parameters = params.getParameters();
                }
                catch (DBException dbe)
                {
                    throw new QueryBuilderException( "RCICRC99999999",
                                                     "",
                                                     dbe );
                }
                this.storedProcedureClauseBuilder.buildStoredProcedureClause( requiredTableToBuildFor,
                                                                              parameters,
                                                                              commonSQLOptionsParam,
                                                                              outputQuery );
                // Returning here skips the select and from clauses, the SQL modifications and the
                // info log, so a stored-procedure query gets none of them.
                return;
            }
        }

        // With the init methods in this class, the select, where, group-by and order-by builders
        // are always set, so in practice a null joinBuilder (an unknown join type) is what sends a
        // query to the exception below.
        if ((null != this.selectClauseBuilder) && (null != this.joinBuilder) &&
                 (null != this.whereClauseBuilder) && (null != this.groupByClauseBuilder) &&
                 (null != this.orderByClauseBuilder))
        {
            // The select clause is built first, then the from clause; both write into the same
            // outputQuery, which later steps add to.
            selectClauseBuilder.buildSelectClause( queryDefinition,
                                                   queryOptions,
                                                   commonSQLOptionsParam,
                                                   outputQuery );
            // required table(s) (joins)
            joinBuilder.buildFromClause( queryDefinition, queryOptions, commonSQLOptionsParam, outputQuery );

            // Each of the following parts is optional and runs only when the definition implements
            // the matching interface, so a definition with no joins, filters, sorts or groups
            // produces just select and from.
            if (queryDefinition instanceof IQueryJoins)
            {
                this.joinBuilder.buildWhereClause( (IQueryJoins)queryDefinition,
                                                             queryOptions,
                                                             commonSQLOptionsParam,
                                                             outputQuery );
            }
            // record filters
            if (queryDefinition instanceof IQueryRecordFilters)
            {
                // Record filters go through the where clause builder, separately from the join
                // conditions that the join builder writes just above.
                this.whereClauseBuilder.buildWhereClause( (IQueryRecordFilters)queryDefinition,
                                                commonSQLOptionsParam,
                                                outputQuery );
            }

            // sort fields
            if (queryDefinition instanceof IQuerySorts)
            {
                // The sort fields are built before the group-by clause.
                this.orderByClauseBuilder.buildOrderByClause( (IQuerySorts)queryDefinition,
                                                   commonSQLOptionsParam,
                                                   outputQuery );
            }
            // group by
            if (queryDefinition instanceof IQueryGroups)
            {
                this.groupByClauseBuilder.buildGroupByClause( (IQueryGroups)queryDefinition,
                                                   commonSQLOptionsParam,
                                                   outputQuery );

            }

            // sql modifications.
            SQLModifications mods = queryDefinition.GetQueryOptions().sqlModifications;
            // A null sqlModifications leaves the generated from, where and order-by clauses as
            // built.
            if (mods != null)
            {
                applySqlModifications(mods, outputQuery);
            }
            // The check keeps the full query string from being assembled when info logging is off.
            if (logger.isInfoEnabled())
            {
                logger.info("Query: " + outputQuery.getQuery(true));
            }
        }
        else
        {
            // Raised with the same code and resource key as a missing stored-procedure builder, so
            // both cases look the same to callers.
            throw new QueryBuilderException( "RCICRC99999999",
                                             "", QueryBuilderResources.getFactory(),
                                             "UnknownQueryTarget" );
        }
    }

    /**
     * Applies the same rule to the from, where and order-by clauses in turn; the select and
     * group-by clauses are not touched.
     */
    void applySqlModifications(SQLModifications mods, Query outputQuery)
    {
       // With override set, the prefix field alone becomes the whole clause, and the generated
       // clause and the suffix are both discarded.
       if (mods.overrideFrom)
       {
          outputQuery.setFromClause(mods.fromPrefix);
       }
       else
       {
          // Without override, the result is prefix + generated clause + suffix, and a null prefix
          // or suffix is skipped. For example, prefix "A ", generated "T" and suffix " B" give "A
          // T B".
          StringBuffer sb = new StringBuffer();
          if (mods.fromPrefix != null)
          {
             sb.append(mods.fromPrefix);
          }
          // The current clause is read through an out-parameter buffer before the combined text
          // replaces it.
          StringBuffer oldClause = new StringBuffer();
          outputQuery.getFromClause(oldClause);
          sb.append(oldClause);
          if (mods.fromSuffix != null)
          {
             sb.append(mods.fromSuffix);
          }
          outputQuery.setFromClause(sb.toString());
       }

       // Same rule as the from clause: an override replaces the where clause with wherePrefix, and
       // whereSuffix is ignored.
       if (mods.overrideWhere)
       {
          outputQuery.setWhereClause(mods.wherePrefix);
       }
       else
       {
          // Prefix and suffix wrap the where clause built from the join conditions and record
          // filters.
          StringBuffer sb = new StringBuffer();
          if (mods.wherePrefix != null)
          {
             sb.append(mods.wherePrefix);
          }
          StringBuffer oldClause = new StringBuffer();
          outputQuery.getWhereClause(oldClause);
          sb.append(oldClause);
          if (mods.whereSuffix != null)
          {
             sb.append(mods.whereSuffix);
          }
          outputQuery.setWhereClause(sb.toString());
       }

       // Same rule again: an override makes orderByPrefix the whole order-by clause.
       if (mods.overrideOrderBy)
       {
          outputQuery.setOrderByClause(mods.orderByPrefix);
       }
       else
       {
          // Prefix and suffix wrap the order-by clause built from the sort fields.
          StringBuffer sb = new StringBuffer();
          if (mods.orderByPrefix != null)
          {
             sb.append(mods.orderByPrefix);
          }
          StringBuffer oldClause = new StringBuffer();
          outputQuery.getOrderByClause(oldClause);
          sb.append(oldClause);
          if (mods.orderBySuffix != null)
          {
             sb.append(mods.orderBySuffix);
          }
          outputQuery.setOrderByClause(sb.toString());
       }
    }

    /**
     * Formats one value as a SQL literal through the value builder chosen at construction.
     * fallbackCheck is passed through, and the two flags before it are always false here. It
     * throws when no value builder matched the driver and dialect.
     */
    public void ConvertValueToString( ValueType valueType,
                                      int subType,
                                      CrystalValue value,
                                      boolean fallbackCheck,
                                      ExtendableOptions commonSQLOptionsParam,
                                      StringBuffer result ) throws QueryBuilderException
    {
        if (null != this.valueBuilder)
        {
            this.valueBuilder.convertFieldValueToString( valueType,
                                                         subType,
                                                         value,
                                                         false,
                                                         false,
                                                         fallbackCheck,
                                                         commonSQLOptionsParam,
                                                         result );
        }
        else
        {
            throw new QueryBuilderException( "RCICRC99999999",
                                             "", QueryBuilderResources.getFactory(),
                                             "UnknownQueryTarget" );
        }
    }

    /**
     * Re-runs initNameBuilder for the given driver and dialect, which replaces this instance's
     * nameBuilder field, then splits tableName into qualifier, name and schema. Schema is written
     * into the caller's buffer.
     */
    public void ExtractTableQualifiers( String driver,
        String dialect,
        String tableName,
        ExtendableOptions commonSQLOptionsParam,
        StringBuffer schema,
        ArrayList<StringBuffer> qualifiersArray )
    {
        // The pair must map to a known name builder type, because a null field from the default
        // case would make the next call fail.
        initNameBuilder( driver, dialect, commonSQLOptionsParam );
        StringBuffer name = new StringBuffer();
        StringBuffer qualifier = new StringBuffer();
        this.nameBuilder.extractTableQualifiers( tableName, qualifier, name, schema );
        // A qualifier gives two entries, [qualifier, name]; only a name gives one; if both are
        // empty, nothing is added. For example, a qualifier "db" with the name "orders" adds
        // ["db", "orders"].
        if (qualifier.length() > 0)
        {
            qualifiersArray.add( qualifier );
            qualifiersArray.add( name );
        }
        else if (name.length() > 0)
        {
            qualifiersArray.add( name );
        }
    }

    /**
     * Logger to be used for logging information.
     */
    private static final Logger logger =
            Logger.getLogger( "com.dranetor.reports.queryengine.querybuilder" );

    /**
     * Set by initNameBuilder and shared with the other builders when they are constructed;
     * ExtractTableQualifiers can later replace it.
     */
    protected INameBuilder nameBuilder;
    /**
     * Null when the value builder type is unknown, in which case ConvertValueToString throws.
     */
    protected IValueBuilder valueBuilder;
    protected ISelectClauseBuilder selectClauseBuilder;
    /**
     * Left null when the join builder type is unknown, which makes GenerateQuery throw for
     * non-stored-procedure queries.
     */
    protected IJoinBuilder joinBuilder;
    protected IWhereClauseBuilder whereClauseBuilder;
    protected IGroupByClauseBuilder groupByClauseBuilder;
    protected IOrderByClauseBuilder orderByClauseBuilder;
    /**
     * Only used when the first required table is a stored procedure; null for unknown types.
     */
    protected IStoredProcedureClauseBuilder storedProcedureClauseBuilder;
    protected IOptionClauseBuilder optionClauseBuilder;
}
