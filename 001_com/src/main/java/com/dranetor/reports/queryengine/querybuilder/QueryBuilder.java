/*
 * Builds the SQL for one data-source target by choosing, in the constructor, one concrete builder
 * per query part from the query type and driver name, then driving those builders over a query
 * definition to fill a Query object. The name and value builders are created first and handed to
 * the join, select, where, group-by, order-by and stored-procedure builders, so those builders
 * receive the same two objects. GenerateQuery either writes only a stored-procedure call, when the
 * first required table is a stored procedure, or runs the clause builders in a fixed order. In
 * that second case it then wraps the FROM, WHERE and ORDER BY clauses with the definition's SQL
 * modifications. ConvertValueToString and ExtractTableQualifiers let callers use the value and
 * name builders directly. An instance keeps its builders as fields and is meant to fill one Query;
 * it never clears the Query it is given.
 */
package com.dranetor.reports.queryengine.querybuilder;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.IParameters;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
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
import com.dranetor.reports.queryengine.querybuilder.joinbuilder.BestJoinBuilder;
import com.dranetor.reports.queryengine.querybuilder.joinbuilder.IJoinBuilder;
import com.dranetor.reports.queryengine.querybuilder.joinbuilder.InformixJoinBuilder;
import com.dranetor.reports.queryengine.querybuilder.joinbuilder.JoinBuilderType;
import com.dranetor.reports.queryengine.querybuilder.joinbuilder.LotusNotesJoinBuilder;
import com.dranetor.reports.queryengine.querybuilder.joinbuilder.Oracle9JoinBuilder;
import com.dranetor.reports.queryengine.querybuilder.joinbuilder.OracleJoinBuilder;
import com.dranetor.reports.queryengine.querybuilder.joinbuilder.OuterJoinEscSeqType;
import com.dranetor.reports.queryengine.querybuilder.joinbuilder.SForceJoinBuilder;
import com.dranetor.reports.queryengine.querybuilder.joinbuilder.SQLServerJoinBuilder;
import com.dranetor.reports.queryengine.querybuilder.joinbuilder.StarEqualJoinBuilder;
import com.dranetor.reports.queryengine.querybuilder.joinbuilder.SybaseJoinBuilder;
import com.dranetor.reports.queryengine.querybuilder.joinbuilder.VerifyJoinTreeOptionType;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.AccessNameBuilder;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.DB2NameBuilder;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.DB2ZOSNameBuilder;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.DbisamNameBuilder;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.ExcelNameBuilder;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.FullyQualifiedNameOptionType;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.HANANameBuilder;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.InformixNameBuilder;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.IngresNameBuilder;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.NameBuilderType;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.OracleNameBuilder;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.QualifierLocation;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.QualifierSeparatorCharType;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.QuoteCharType;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.SForceNameBuilder;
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
import com.dranetor.reports.queryengine.querybuilder.storedprocedureclausebuilder.JDBCOracleStoredProcedureClauseBuilder;
import com.dranetor.reports.queryengine.querybuilder.storedprocedureclausebuilder.OracleStoredProcedureClauseBuilder;
import com.dranetor.reports.queryengine.querybuilder.storedprocedureclausebuilder.PostgreSQLStoredProcedureClauseBuilder;
import com.dranetor.reports.queryengine.querybuilder.storedprocedureclausebuilder.SQLServerStoredProcedureClauseBuilder;
import com.dranetor.reports.queryengine.querybuilder.storedprocedureclausebuilder.StoredProcedureClauseBuilder;
import com.dranetor.reports.queryengine.querybuilder.storedprocedureclausebuilder.StoredProcedureClauseBuilderType;
import com.dranetor.reports.queryengine.querybuilder.storedprocedureclausebuilder.SybaseStoredProcedureClauseBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.ADODOTNETValueBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.AccessValueBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.DAOAccessValueBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.DB2ValueBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.DateTimeEscSeqType;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.InformixValueBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.IngresValueBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.OracleValueBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.PSFTValueBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.PervasiveValueBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.PostgreSQLValueBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.SForceValueBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.SQLServer65ValueBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.SQLServerValueBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.SybaseValueBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.UnicodeConversionOptionType;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.VFoxProValueBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.ValueBuilderType;
import com.dranetor.reports.queryengine.querybuilder.whereclausebuilder.ADODOTNETWhereClauseBuilder;
import com.dranetor.reports.queryengine.querybuilder.whereclausebuilder.IWhereClauseBuilder;
import com.dranetor.reports.queryengine.querybuilder.whereclausebuilder.SForceWhereClauseBuilder;
import com.dranetor.reports.queryengine.querybuilder.whereclausebuilder.SybaseWhereClauseBuilder;
import com.dranetor.reports.queryengine.querybuilder.whereclausebuilder.WhereClauseBuilder;
import com.dranetor.reports.queryengine.querybuilder.whereclausebuilder.WhereClauseBuilderType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <p>
 * The Query Builder transforms a QueryDefinition into a Query object
 * from which a SQL string can be generated.
 * </p>
 * <p>
 * The Query Builder assumes that when two different Query objects are to be built up, 
 * a new instantiation of the Query Builder will be created. No precaution is taken
 * to insure that a new Query object will start off with an empty Query object.
 * </p>
 */
public class QueryBuilder implements IQueryBuilder {
    /**
     * The logger is keyed by the package name rather than the class, so info logging here is
     * switched on and off together with the rest of the package; GenerateQuery uses it to log each
     * finished SELECT-style query.
     */
    private static final Logger logger = Logger.getLogger(
            "com.dranetor.reports.queryengine.querybuilder");

    /**
     * Set by SetNameBuilder and null when the target maps to no known name builder type. The
     * constructor passes it to every clause builder created afterwards, which is why
     * SetNameBuilder must run before them.
     */
    protected INameBuilder nameBuilder;
    /**
     * Null when the target's value builder type is not one of the fifteen handled kinds;
     * ConvertValueToString then throws instead of converting, and the clause builders are handed a
     * null value builder.
     */
    protected IValueBuilder valueBuilder;
    /**
     * The select, where, group-by and order-by builders are always assigned a new object by this
     * class's Set methods, each given the nameBuilder and valueBuilder current at the time of
     * creation.
     */
    protected ISelectClauseBuilder selectClauseBuilder;
    /**
     * On a fresh instance this stays null when the join builder type is not recognised, and
     * GenerateQuery then rejects every query that does not take the stored-procedure path.
     */
    protected IJoinBuilder joinBuilder;
    protected IWhereClauseBuilder whereClauseBuilder;
    protected IGroupByClauseBuilder groupByClauseBuilder;
    protected IOrderByClauseBuilder orderByClauseBuilder;
    /**
     * Null when the target has no stored-procedure builder; GenerateQuery then throws for a
     * stored-procedure table instead of falling back to a SELECT.
     */
    protected IStoredProcedureClauseBuilder storedProcedureClauseBuilder;
    protected IOptionClauseBuilder optionClauseBuilder;

    /**
     * Creates an INameBuilder implementation for the specified query target.
     * @param queryType The query target
     * @param driverName The default query target
     * @param extendableOptions An unstructured class for general options.
     */
    protected void SetNameBuilder(String queryType,
                                  String driverName,
                                  ExtendableOptions extendableOptions) {
        // All five naming settings and the builder type are looked up from the same queryType and
        // driverName pair, then passed together to whichever builder the switch picks.
        QuoteCharType quoteCharType =
            QuoteCharType.getQuoteCharType(queryType, driverName);
        QualifierSeparatorCharType catalogSeparatorCharType =
            QualifierSeparatorCharType.getCatalogSeparatorCharType(queryType,
                                                                   driverName);
        QualifierSeparatorCharType schemaSeparatorCharType =
            QualifierSeparatorCharType.getSchemaSeparatorCharType(queryType,
                                                                  driverName);
        FullyQualifiedNameOptionType fullyQualifiedNameOptionType =
            FullyQualifiedNameOptionType.getFullyQualifiedNameOptionType(queryType,
                                                                         driverName);
        QualifierLocation qualifierLocationType =
            QualifierLocation.getQualifierLocation(queryType, driverName);
        // The builder type only decides the class; the other settings are separate lookups, so two
        // targets that share a class can still differ in quoting, separators or qualifier
        // placement.
        NameBuilderType nameBuilderType =
            NameBuilderType.getNameBuilderType(queryType, driverName);

        // Maps the numeric type to a class, for example a value() of 3 yields an OracleNameBuilder
        // and 12 yields a DB2ZOSNameBuilder. Any value outside 1 to 12 falls to default.
        switch (nameBuilderType.value()) {
        case 1:
            // Every case passes the same six arguments, including extendableOptions, so the name
            // builders can read target-specific extra options that the value builders below never
            // receive.
            nameBuilder =
                    new SQLServerNameBuilder(quoteCharType, catalogSeparatorCharType,
                                             schemaSeparatorCharType,
                                             fullyQualifiedNameOptionType, qualifierLocationType,
                                             extendableOptions);
            break;
        case 2:
            nameBuilder =
                    new InformixNameBuilder(quoteCharType, catalogSeparatorCharType,
                                            schemaSeparatorCharType,
                                            fullyQualifiedNameOptionType, qualifierLocationType,
                                            extendableOptions);
            break;
        case 3:
            nameBuilder =
                    new OracleNameBuilder(quoteCharType, catalogSeparatorCharType,
                                          schemaSeparatorCharType,
                                          fullyQualifiedNameOptionType, qualifierLocationType,
                                          extendableOptions);
            break;
        case 4:
            nameBuilder =
                    new SybaseNameBuilder(quoteCharType, catalogSeparatorCharType,
                                          schemaSeparatorCharType,
                                          fullyQualifiedNameOptionType, qualifierLocationType,
                                          extendableOptions);
            break;
        case 5:
            nameBuilder =
                    new AccessNameBuilder(quoteCharType, catalogSeparatorCharType,
                                          schemaSeparatorCharType,
                                          fullyQualifiedNameOptionType, qualifierLocationType,
                                          extendableOptions);
            break;
        case 6:
            nameBuilder =
                    new DB2NameBuilder(quoteCharType, catalogSeparatorCharType, schemaSeparatorCharType,
                                       fullyQualifiedNameOptionType, qualifierLocationType, extendableOptions);
            break;
        case 7:
            nameBuilder =
                    new SForceNameBuilder(quoteCharType, catalogSeparatorCharType,
                                          schemaSeparatorCharType,
                                          fullyQualifiedNameOptionType, qualifierLocationType,
                                          extendableOptions);
            break;
        case 8:
            nameBuilder =
                    new DbisamNameBuilder(quoteCharType, catalogSeparatorCharType, schemaSeparatorCharType,
                                          fullyQualifiedNameOptionType, qualifierLocationType, extendableOptions);
            break;
        case 9:
            nameBuilder =
                    new IngresNameBuilder(quoteCharType, catalogSeparatorCharType, schemaSeparatorCharType,
                                          fullyQualifiedNameOptionType, qualifierLocationType, extendableOptions);
            break;
        case 10:
            nameBuilder =
                    new ExcelNameBuilder(quoteCharType, catalogSeparatorCharType, schemaSeparatorCharType,
                                          fullyQualifiedNameOptionType, qualifierLocationType, extendableOptions);
            break;
        case 11:
        	nameBuilder = 
        			new HANANameBuilder(quoteCharType, catalogSeparatorCharType, schemaSeparatorCharType,
        					  fullyQualifiedNameOptionType, qualifierLocationType, extendableOptions);
        	break;
        case 12:
        	nameBuilder =
        			new DB2ZOSNameBuilder(quoteCharType, catalogSeparatorCharType, schemaSeparatorCharType,
                    fullyQualifiedNameOptionType, qualifierLocationType, extendableOptions);
        	break;
        default:
            // Null is assigned explicitly, so a repeated call, as ExtractTableQualifiers makes,
            // also clears a builder left from an earlier target when the new target maps to none.
            nameBuilder = null;
            break;
        }
    }

    /**
     * Chooses the value builder that turns field values into SQL literals. It must run before the
     * join and clause builders are created, because they are given this field's current value.
     */
    protected void SetValueBuilder(String queryType,
                                   String driverName,
                                   ExtendableOptions extendableOptions) {
        // Only the date-time escape style and the Unicode conversion option vary per target here;
        // every value builder below also receives a literal false as its third argument.
        DateTimeEscSeqType dateTimeEscSeqType =
            DateTimeEscSeqType.getDateTimeEscSeqType(queryType, driverName);
        UnicodeConversionOptionType unicodeConversionOptionType =
            UnicodeConversionOptionType.getUnicodeConversionOptionType(queryType,
                                                                       driverName);
        ValueBuilderType valueBuilderType =
            ValueBuilderType.getValueBuilderType(queryType, driverName);

        // Maps value() 1 to 15 to a class, for example 2 gives SQLServer65ValueBuilder and 14
        // gives PostgreSQLValueBuilder; any other value sets the field to null through default.
        switch (valueBuilderType.value()) {
        case 1:
            valueBuilder =
                    new SQLServerValueBuilder(dateTimeEscSeqType, unicodeConversionOptionType,
                                      false);
            break;
        case 2:
            valueBuilder =
                    new SQLServer65ValueBuilder(dateTimeEscSeqType,
                                            unicodeConversionOptionType, false);
            break;
        case 3:
            valueBuilder =
                    new InformixValueBuilder(dateTimeEscSeqType, unicodeConversionOptionType,
                                              false);
            break;
        case 4:
            valueBuilder =
                    new OracleValueBuilder(dateTimeEscSeqType, unicodeConversionOptionType,
                                           false);
            break;
        case 5:
            valueBuilder =
                    new SybaseValueBuilder(dateTimeEscSeqType, unicodeConversionOptionType,
                                           false);
            break;
        case 6:
            valueBuilder =
                    new AccessValueBuilder(dateTimeEscSeqType, unicodeConversionOptionType,
                                           false);
            break;
        case 7:
            valueBuilder =
                    new DAOAccessValueBuilder(dateTimeEscSeqType, unicodeConversionOptionType,
                                              false);
            break;
        case 8:
            valueBuilder =
                    new DB2ValueBuilder(dateTimeEscSeqType, unicodeConversionOptionType, false);
            break;
        case 9:
            valueBuilder =
                    new PSFTValueBuilder(dateTimeEscSeqType, unicodeConversionOptionType, false);
            break;
        case 10:
            valueBuilder =
                    new PervasiveValueBuilder(dateTimeEscSeqType, unicodeConversionOptionType,
                                              false);
            break;
        case 11:
            valueBuilder =
                    new VFoxProValueBuilder(dateTimeEscSeqType, unicodeConversionOptionType,
                                            false);
            break;
        case 12:
            valueBuilder =
                    new SForceValueBuilder(dateTimeEscSeqType, unicodeConversionOptionType,
                                            false);
            break;
        case 13:
            valueBuilder =
                    new ADODOTNETValueBuilder(dateTimeEscSeqType, unicodeConversionOptionType,
                                              false);
            break;
        case 14:
            valueBuilder =
                    new PostgreSQLValueBuilder(dateTimeEscSeqType, unicodeConversionOptionType,
                                              false);
            break;
        case 15:
            valueBuilder =
                    new IngresValueBuilder(dateTimeEscSeqType, unicodeConversionOptionType,
                                              false);
            break;
        default:
            valueBuilder = null;
            break;
        }
    }

    /**
     * Chooses the builder that GenerateQuery uses for both the FROM clause and the join
     * conditions. It reads nameBuilder and valueBuilder, so it has to run after SetNameBuilder and
     * SetValueBuilder.
     */
    protected void SetJoinBuilder(String queryType,
                                  String driverName,
                                  ExtendableOptions extendableOptions) {
        // The outer-join escape style and the join-tree verification option are target settings
        // passed unchanged to whichever join builder is picked.
        OuterJoinEscSeqType outerJoinEscSeqType =
            OuterJoinEscSeqType.getOuterJoinEscSeqType(queryType, driverName);
        VerifyJoinTreeOptionType verifyJoinTreeOptionType =
            VerifyJoinTreeOptionType.getVerifyJoinTreeOptionType(queryType,
                                                                 driverName);
        JoinBuilderType joinBuilderType =
            JoinBuilderType.getJoinBuilderType(queryType, driverName);
        // Each join builder receives the name and value builders already created; a null in either
        // field is handed on as it is, since nothing here checks them.
        switch (joinBuilderType.value()) {
        case 1:
            joinBuilder =
                    new SQLServerJoinBuilder(nameBuilder, valueBuilder, outerJoinEscSeqType,
                                     verifyJoinTreeOptionType, extendableOptions);
            break;
        case 2:
            joinBuilder =
                    new InformixJoinBuilder(nameBuilder, valueBuilder, outerJoinEscSeqType,
                                    verifyJoinTreeOptionType, extendableOptions);
            break;
        case 3:
            joinBuilder =
                    new OracleJoinBuilder(nameBuilder, valueBuilder, outerJoinEscSeqType,
                                  verifyJoinTreeOptionType, extendableOptions);
            break;

        case 4:
            joinBuilder =
                    new Oracle9JoinBuilder(nameBuilder, valueBuilder, outerJoinEscSeqType,
                                   verifyJoinTreeOptionType, extendableOptions);
            break;
        case 5:
            joinBuilder =
                    new SybaseJoinBuilder(nameBuilder, valueBuilder, outerJoinEscSeqType,
                                  verifyJoinTreeOptionType, extendableOptions);
            break;
        // Type 6 uses the SQL Server join builder but turns cross join support off before storing
        // it, so the field never holds that instance with its default cross-join setting. The
        // braces keep the local variable scoped to this case.
        case 6: {
                SQLServerJoinBuilder db2JoinBuilder =
                    new SQLServerJoinBuilder(nameBuilder, valueBuilder, outerJoinEscSeqType,
                                     verifyJoinTreeOptionType, extendableOptions);
                db2JoinBuilder.setCrossJoinSupported(false);
                joinBuilder = db2JoinBuilder;
            }
            break;
        case 7:
            joinBuilder =
                    new LotusNotesJoinBuilder(nameBuilder, valueBuilder, outerJoinEscSeqType,
                                      verifyJoinTreeOptionType, extendableOptions);
            break;
        case 8:
            joinBuilder =
                    new StarEqualJoinBuilder(nameBuilder, valueBuilder, outerJoinEscSeqType,
                                     verifyJoinTreeOptionType, extendableOptions);
            break;
        case 9:
            joinBuilder =
                    new BestJoinBuilder(nameBuilder, valueBuilder, outerJoinEscSeqType,
                                verifyJoinTreeOptionType, extendableOptions);
            break;
        case 10:
            joinBuilder =
                    new SForceJoinBuilder(nameBuilder, valueBuilder, outerJoinEscSeqType,
                                verifyJoinTreeOptionType, extendableOptions);
            break;
        // Unlike the name and value setters, nothing is assigned here, so a fresh instance keeps
        // its initial null and GenerateQuery later throws UnknownQueryTarget for
        // non-stored-procedure queries.
        default:
            // just leave the reference to IJoinBuilder as it is.
            break;
        }

    }

    /**
     * The select builder class is the same for every target; target differences reach it only
     * through the name and value builders it is given, and the three parameters are not read.
     */
    protected void SetSelectClauseBuilder(String queryType,
                                          String driverName,
                                          ExtendableOptions extendableOptions) {
        selectClauseBuilder =
                (ISelectClauseBuilder)new SelectClauseBuilder(nameBuilder,
                                                              valueBuilder);
    }

    /**
     * Chooses the builder for record-filter conditions in the WHERE clause. All branches assign a
     * new object, so this field is never null after the method runs.
     */
    protected void SetWhereClauseBuilder(String queryType,
                                         String driverName,
                                         ExtendableOptions extendableOptions) {
        // The builder type and the option name are derived separately from the same target, and
        // the option name is passed to whichever where builder is picked.
        WhereClauseBuilderType whereClauseBuilderType =
            WhereClauseBuilderType.getWhereClauseBuilderType(queryType,
                                                             driverName);
        String whereClauseOptionName =
            WhereClauseBuilderType.getWhereClauseOptionName(queryType,
                                                            driverName);
        // The type is compared by reference against three constants; every other type, including
        // an unknown target, gets the general WhereClauseBuilder.
        if (whereClauseBuilderType == WhereClauseBuilderType.sybaseWhereClauseBuilder) {
            whereClauseBuilder =
                    new SybaseWhereClauseBuilder(nameBuilder, valueBuilder, whereClauseOptionName);
        } else if (whereClauseBuilderType == WhereClauseBuilderType.sforceWhereClauseBuilder) {
            whereClauseBuilder =
                    new SForceWhereClauseBuilder(nameBuilder, valueBuilder, whereClauseOptionName);
        } else if (whereClauseBuilderType == WhereClauseBuilderType.adodotnetWhereClauseBuilder) {
            whereClauseBuilder =
                    new ADODOTNETWhereClauseBuilder(nameBuilder, valueBuilder, whereClauseOptionName);
        } else {
            whereClauseBuilder =
                    new WhereClauseBuilder(nameBuilder, valueBuilder,
                                           whereClauseOptionName);
        }
    }

    /**
     * Like the select builder, the group-by builder is one class for every target and depends on
     * the target only through the shared name and value builders.
     */
    protected void SetGroupByClauseBuilder(String queryType,
                                           String driverName,
                                           ExtendableOptions extendableOptions) {
        groupByClauseBuilder =
                (IGroupByClauseBuilder)new GroupByClauseBuilder(nameBuilder,
                                                                valueBuilder);
    }

    /**
     * The order-by builder follows the same pattern: one class, varied only by the name and value
     * builders passed in.
     */
    protected void SetOrderByClauseBuilder(String queryType,
                                           String driverName,
                                           ExtendableOptions extendableOptions) {
        orderByClauseBuilder =
                (IOrderByClauseBuilder)new OrderByClauseBuilder(nameBuilder,
                                                                valueBuilder);
    }

    protected void SetOptionClauseBuilder(String queryType,
                                          String driverName,
                                          ExtendableOptions extendableOptions) {
        OptionClauseBuilderType optionClauseBuilderType =
            OptionClauseBuilderType.getOptionClauseBuilderType(queryType,
                                                               driverName);

        switch (optionClauseBuilderType.value()) {
        case 1:
            optionClauseBuilder = new SQLServerOptionClauseBuilder();
            break;
        default:
            break;
        }
        optionClauseBuilder = new OptionClauseBuilder();
    }

    /**
     * Chooses the builder that writes a stored-procedure call, used by GenerateQuery instead of
     * the clause builders when the first required table is a stored procedure.
     */
    protected void SetStoredProcedureClauseBuilder(String queryType,
                                                   String driverName,
                                                   ExtendableOptions
                                                   extendableOptions) {
        StoredProcedureClauseBuilderType storedProcedureClauseBuilderType =
            StoredProcedureClauseBuilderType.getStoredProcedureClauseBuilderType(queryType,
                driverName);

        // The case labels are not in numeric order; a switch matches on value, not position.
        // Values 1, 6 and 7 share the generic builder, while 8 and any unlisted value leave the
        // field null, for example 9 gives JDBCOracleStoredProcedureClauseBuilder and 8 gives null.
        switch (storedProcedureClauseBuilderType.value()) {
        case 2:
            storedProcedureClauseBuilder =
                    new SQLServerStoredProcedureClauseBuilder(nameBuilder, valueBuilder);
            break;
        case 3:
            storedProcedureClauseBuilder =
                    new InformixStoredProcedureClauseBuilder(nameBuilder, valueBuilder);
            break;
        case 4:
            storedProcedureClauseBuilder =
                    new OracleStoredProcedureClauseBuilder(nameBuilder, valueBuilder);
            break;
        case 9:
            storedProcedureClauseBuilder =
                    new JDBCOracleStoredProcedureClauseBuilder(nameBuilder, valueBuilder);
            break;
        case 5:
            storedProcedureClauseBuilder =
                    new SybaseStoredProcedureClauseBuilder(nameBuilder, valueBuilder);
            break;
        case 10:
            storedProcedureClauseBuilder =
                    new PostgreSQLStoredProcedureClauseBuilder(nameBuilder, valueBuilder);
            break;
        case 1:
        case 6:
        case 7:
            storedProcedureClauseBuilder =
                    new StoredProcedureClauseBuilder(nameBuilder, valueBuilder);
            break;
        default:
            storedProcedureClauseBuilder = null;
            break;
        }
    }

    /**
     * Creates the builders for the given query target.
     * @param queryType is the query target
     * @param driverName is the default query target
     * @param extendableOptions is a generic data structure used for "new" options
     */
    public QueryBuilder(String queryType, String driverName,
                        ExtendableOptions extendableOptions) {
        // Order matters: name and value builders come first because every later Set call passes
        // them into the builder it creates. Moving either call down would hand null to the
        // builders created before it.
        SetNameBuilder(queryType, driverName, extendableOptions);
        SetValueBuilder(queryType, driverName, extendableOptions);
        SetJoinBuilder(queryType, driverName, extendableOptions);
        SetSelectClauseBuilder(queryType, driverName, extendableOptions);
        SetWhereClauseBuilder(queryType, driverName, extendableOptions);
        SetGroupByClauseBuilder(queryType, driverName, extendableOptions);
        SetOrderByClauseBuilder(queryType, driverName, extendableOptions);
        SetStoredProcedureClauseBuilder(queryType, driverName,
                                        extendableOptions);
    }

    /**
     * GenerateQuery populates the given Query object with the information contained
     * in the QueryDefinition structure, including its SQLModifications.
     * For a stored procedure only the stored procedure call is generated.
     * @param queryDefinition Passed in Query Definition that is the structure we want to transform
     * @param extendableOptions An unstructured class for general options.
     * @param query The Query object that will be changed by GenerateQuery to contain the results of the transformation.
     * @throws QueryBuilderException
     */
    public void GenerateQuery(IQueryDefinition queryDefinition,
                              ExtendableOptions extendableOptions,
                              Query query) throws QueryBuilderException {
        // build the query based on Table Name, requested Fields, sorts, groups, etc.
        QueryOptions queryOptions = queryDefinition.GetQueryOptions();
        // Only definitions that implement IParameters can take the stored-procedure path; all
        // other definitions go straight to SELECT generation.
        if (queryDefinition instanceof IParameters) {
            //Find the first required table - that's the table we're interested in
            List<TableInfo> requiredTables = queryDefinition.GetRequiredTables();
            // Only the first required table is examined. An empty list leaves table null, and the
            // method falls through to normal clause generation.
            Iterator<TableInfo> tableIter = requiredTables.iterator();
            TableInfo table = null;
            if (tableIter.hasNext()) {
                table = tableIter.next();
            }
            // For a stored-procedure table, the call is the whole query: no SELECT, joins,
            // filters, sorts, groups or SQL modifications are applied, and nothing is logged.
            if ((table != null) && (table.m_Type == TableType.storedProc)) {
                // In the case of Stored Procedures, we only want
                // to generate a Stored Procedure call.
                if (storedProcedureClauseBuilder == null) {
                    // A target with no stored-procedure builder is reported with the
                    // UnknownQueryTarget key, the same key used when clause builders are missing.
                    throw new QueryBuilderException("CRC00000174", "",
                                                    QueryBuilderResources.
                                                    getFactory(),
                                                    "UnknownQueryTarget");
                } else {
                    List<ParameterInfo> queryParameters = null;
                    try {
                        // getParameters can throw DBException; it is wrapped as a
                        // QueryBuilderException with the original as its cause, so callers handle
                        // a single exception type.
                        queryParameters = ((IParameters)queryDefinition).getParameters();
                    } catch (DBException dbException) {
                        throw new QueryBuilderException("CRC00000175",
                                                        "",
                                                        QueryBuilderResources.
                                                        getFactory(),
                                                        "UnexpectedQueryBuilderError",
                                                        dbException);
                    }
                    storedProcedureClauseBuilder.buildStoredProcedureClause(table,
                            queryParameters,
                            extendableOptions,
                            query);
                    // Returning here also skips the clause-builder null check below, so a
                    // stored-procedure query succeeds even when the target has no join builder.
                    return;
                }
            }
        }

        // nameBuilder and valueBuilder are not part of this check, only the five clause builders.
        // With this class's own Set methods, joinBuilder is the only one of the five that can
        // still be null here.
        if ((selectClauseBuilder == null) || (joinBuilder == null) ||
            (whereClauseBuilder == null) || (groupByClauseBuilder == null) ||
            (orderByClauseBuilder == null)) {
            throw new QueryBuilderException("CRC00000176", "",
                                            QueryBuilderResources.
                                            getFactory(),
                                            "UnknownQueryTarget");
        } else {
            // The clauses are built in a fixed order: select, from, join conditions, record
            // filters, order by, then group by, each builder writing into the same query.
            this.selectClauseBuilder.buildSelectClause(queryDefinition,
                    queryOptions,
                    extendableOptions,
                    query);
            // The join builder produces the FROM clause for every definition, but join conditions
            // only when the definition also implements IQueryJoins.
            this.joinBuilder.buildFromClause(queryDefinition, queryOptions,
                                             extendableOptions, query);
            if (queryDefinition instanceof IQueryJoins) {
                // Join conditions are produced by the join builder before the record-filter
                // builder runs, so both contribute where-clause content in that order.
                this.joinBuilder.buildWhereClause((IQueryJoins)
                                                  queryDefinition,
                                                  queryOptions,
                                                  extendableOptions, query);
            }
            // Each optional part below runs only when the definition implements its interface; a
            // definition that implements none of them gets just the select and from clauses.
            if (queryDefinition instanceof IQueryRecordFilters) {
                this.whereClauseBuilder.buildWhereClause((IQueryRecordFilters)
                                                         queryDefinition,
                                                         extendableOptions,
                                                         query);
            }
            if (queryDefinition instanceof IQuerySorts) {
                this.orderByClauseBuilder.buildOrderByClause((IQuerySorts)
                                                             queryDefinition,
                                                             extendableOptions,
                                                             query);
            }
            if (queryDefinition instanceof IQueryGroups) {
                this.groupByClauseBuilder.buildGroupByClause((IQueryGroups)
                                                             queryDefinition,
                                                             extendableOptions,
                                                             query);
            }
            // SQL modifications are applied after every builder has run, so their prefixes and
            // suffixes wrap the generated clauses instead of being replaced by them; null leaves
            // the clauses as built.
            SQLModifications sqlModifications =
                queryDefinition.GetQueryOptions().sqlModifications;
            if (sqlModifications != null) {
                this.AddSQLModifications(sqlModifications, query);
            }

            // Checking isInfoEnabled first avoids assembling the full query string when info
            // logging is off.
            if (logger.isInfoEnabled()) {
                logger.info("Query: " + query.getQuery(true));
            }
        }
    }

    /**
     * AddSQLModifications applies the SQLModifications structure to the query.
     * @param sqlModifications is a reference to the SQLModifications structure
     * @param query is a reference to the query
     */
    void AddSQLModifications(SQLModifications sqlModifications, Query query) {
        // FROM
        if (sqlModifications.overrideFrom) {
            // With an override, the FROM clause becomes fromPrefix alone and fromSuffix is
            // ignored.
            query.setFromClause(sqlModifications.fromPrefix);
        } else {
            // Otherwise the result is prefix, existing clause, then suffix, joined with no
            // separator and skipping a null prefix or suffix. For example prefix "A, ", old "T1"
            // and a null suffix give "A, T1", so the supplied text must carry its own spaces or
            // commas.
            StringBuffer theNewFromClause = new StringBuffer();
            if (sqlModifications.fromPrefix != null) {
                theNewFromClause.append(sqlModifications.fromPrefix);
            }
            StringBuffer theOldFromClause = new StringBuffer();
            // The getter writes the current clause into the supplied buffer, which is then
            // appended after the prefix.
            query.getFromClause(theOldFromClause);
            theNewFromClause.append(theOldFromClause);
            if (sqlModifications.fromSuffix != null) {
                theNewFromClause.append(sqlModifications.fromSuffix);
            }
            query.setFromClause(theNewFromClause.toString());
        }

        // WHERE
        if (sqlModifications.overrideWhere) {
            // WHERE follows the same rule: an override keeps only wherePrefix and drops
            // whereSuffix.
            query.setWhereClause(sqlModifications.wherePrefix);
        } else {
            // For example wherePrefix "(", existing "A = 1" and whereSuffix ") AND B = 2" produce
            // "(A = 1) AND B = 2".
            StringBuffer theNewWhereClause = new StringBuffer();
            if (sqlModifications.wherePrefix != null) {
                theNewWhereClause.append(sqlModifications.wherePrefix);
            }
            StringBuffer theOldWhereClause = new StringBuffer();
            query.getWhereClause(theOldWhereClause);
            theNewWhereClause.append(theOldWhereClause);
            if (sqlModifications.whereSuffix != null) {
                theNewWhereClause.append(sqlModifications.whereSuffix);
            }
            query.setWhereClause(theNewWhereClause.toString());
        }

        // ORDER BY
        if (sqlModifications.overrideOrderBy) {
            // ORDER BY follows the same rule; the select and group-by clauses are never changed by
            // SQL modifications.
            query.setOrderByClause(sqlModifications.orderByPrefix);
        } else {
            StringBuffer theNewOrderByClause = new StringBuffer();
            if (sqlModifications.orderByPrefix != null) {
                theNewOrderByClause.append(sqlModifications.orderByPrefix);
            }
            StringBuffer theOldOrderByClause = new StringBuffer();
            query.getOrderByClause(theOldOrderByClause);
            theNewOrderByClause.append(theOldOrderByClause);
            if (sqlModifications.orderBySuffix != null) {
                theNewOrderByClause.append(sqlModifications.orderBySuffix);
            }
            query.setOrderByClause(theNewOrderByClause.toString());
        }
    }

    /**
     * Converts a value into a string that is ready to be appended to a where clause statement.
     * @param type is the datatype of the value
     * @param flags is an integer that represents all flags defined for this type
     * @param value holds the data for the type
     * @param quoteStringValues flags whether or not the string should be quoted if it is a string value
     * @param extendableOptions is custom data that can be used on an as-needed basis
     * @param result returns a reference to a StringBuffer object
     */
    public void ConvertValueToString(ValueType type, int flags,
                                     CrystalValue value,
                                     boolean quoteStringValues,
                                     ExtendableOptions extendableOptions,
                                     StringBuffer result) throws
            QueryBuilderException {
        // The field is null when the target has no value builder, and that case is reported as an
        // unknown target rather than as a null dereference.
        if (valueBuilder == null) {
            throw new QueryBuilderException("CRC00000177", "",
                                            QueryBuilderResources.
                                            getFactory(),
                                            "UnknownQueryTarget");
        }
        // The two literal false arguments are fixed for this entry point; only quoteStringValues
        // and the options come from the caller.
        this.valueBuilder.convertFieldValueToString(type, flags, value, false,
                false, quoteStringValues,
                extendableOptions, result);

    }

    /**
     * ExtractTableQualifiers extracts the qualifiers from a fully qualified table name and returns the
     * table name and the qualifiers. The qualifiers are stored in the order: catalog, schema.
     * @param queryType is the query target 
     * @param driverName is the default query target
     * @param fullyQualifiedTableName is a complex table name
     * @param extendableOptions is custom data that can be used on an as-needed basis
     * @param tableName is set to the unqualified table name when this method returns
     * @param qualifiers is a list in which all extracted qualifiers, if any, are stored 
     *                  when this method returns
     */
    public void ExtractTableQualifiers(String queryType, String driverName,
                                   String fullyQualifiedTableName,
                                   ExtendableOptions extendableOptions,
                                   StringBuffer tableName,
                                   ArrayList<StringBuffer> qualifiers) {
        // Rebuilds nameBuilder from the given queryType and driverName, so names can be parsed for
        // a target other than the one this instance was built for. This replaces the field, while
        // clause builders created earlier were handed the previous object.
        SetNameBuilder(queryType, driverName, extendableOptions);
        // The buffers start empty so that the length checks below show whether the name builder
        // found each qualifier.
        StringBuffer catalog = new StringBuffer(), schema = new StringBuffer();
        
        this.nameBuilder.extractTableQualifiers(fullyQualifiedTableName, catalog,
                                                schema, tableName);
        // With a catalog, both catalog and schema are added, even an empty schema, keeping catalog
        // at index 0 and schema at 1; catalog "Sales" with schema "" gives ["Sales", ""]. With
        // only a schema the list gets one entry, and with neither it is unchanged. So a size of 2
        // means catalog first, and 1 means schema only. The list is appended to, not cleared.
        if (catalog.length() > 0) {
            qualifiers.add(catalog);
            qualifiers.add(schema);
        } else if (schema.length() > 0) {
            qualifiers.add(schema);
        }
    }
}
