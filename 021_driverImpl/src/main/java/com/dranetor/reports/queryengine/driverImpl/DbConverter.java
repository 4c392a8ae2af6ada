/*
 * Translates values, enum codes and descriptor records between the query engine's types and the
 * driver's OCAdbdll structures, in both directions, through static methods only. Small enum
 * mappers for value type, table kind, field kind, query type, parameter direction, range node and
 * range operator are reused by the larger record converters. A change to one mapping therefore
 * reaches every table, field, parameter and query definition built here. Values cross the boundary
 * inside CORBA Any objects or datum_value unions, with dates and times carried as timestamp
 * strings. No state is shared between calls, and most methods return null or return early when
 * their main input is null.
 */
package com.dranetor.reports.queryengine.driverImpl;

import OCA.OCAdbdll.DbFetchTableOptions;
import OCA.OCAdbdll.DbFieldInfo;
import OCA.OCAdbdll.DbFieldKind;
import OCA.OCAdbdll.DbFieldRangeNode;
import OCA.OCAdbdll.DbFieldRangeNodeType;
import OCA.OCAdbdll.DbForeignKeyInfo;
import OCA.OCAdbdll.DbGroupFieldInfo;
import OCA.OCAdbdll.DbIndexInfo;
import OCA.OCAdbdll.DbLogonInfo;
import OCA.OCAdbdll.DbMatchLogonInfoOptions;
import OCA.OCAdbdll.DbParameterDirection;
import OCA.OCAdbdll.DbParameterInfo;
import OCA.OCAdbdll.DbQueryDefinition1;
import OCA.OCAdbdll.DbQueryDefinition2;
import OCA.OCAdbdll.DbQueryModifications;
import OCA.OCAdbdll.DbQueryOptions;
import OCA.OCAdbdll.DbQueryType;
import OCA.OCAdbdll.DbRangeInfo;
import OCA.OCAdbdll.DbRangeOperator;
import OCA.OCAdbdll.DbSortFieldInfo;
import OCA.OCAdbdll.DbTableInfo;
import OCA.OCAdbdll.DbTableType;
import OCA.OCAdbdll.DbValue;
import OCA.OCAdbdll.DbValueKind;
import OCA.OCAdbdll.DbValueType;
import OCA.OCAdbdll.datetime_value;
import OCA.OCAdbdll.datum_value;

import com.dranetor.reports.common.collection.ICollectionBase;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.ValueFactory;
import com.dranetor.reports.queryengine.FieldKind;
import com.dranetor.reports.queryengine.ParameterSlot;
import com.dranetor.reports.queryengine.Parameter;
import com.dranetor.reports.queryengine.QueryType;
import com.dranetor.reports.queryengine.FieldInfo;
import com.dranetor.reports.queryengine.StoredProcedure;
import com.dranetor.reports.queryengine.QueryOptions;
import com.dranetor.reports.queryengine.RangeNodeType;
import com.dranetor.reports.queryengine.TableFetchOptions;
import com.dranetor.reports.queryengine.ColumnInfo;
import com.dranetor.reports.queryengine.DataSourceContext;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.SortField;
import com.dranetor.reports.queryengine.QueryDefinition;
import com.dranetor.reports.queryengine.backend.QueryCallback;
import com.dranetor.reports.queryengine.backend.PropertyList;
import com.dranetor.reports.queryengine.RangeOperator;
import com.dranetor.reports.queryengine.Table;
import com.dranetor.reports.queryengine.ParameterDefinition;
import com.dranetor.reports.queryengine.TableKind;
import com.dranetor.reports.queryengine.FieldRangeNode;
import com.dranetor.reports.queryengine.GroupField;
import com.dranetor.reports.queryengine.QueryModifications;
import com.dranetor.reports.queryengine.ForeignKeyWriter;
import com.dranetor.reports.queryengine.ParameterDirection;
import com.dranetor.reports.queryengine.TableCollector;
import com.dranetor.reports.queryengine.connection.ConnectionRequest;
import com.dranetor.reports.queryengine.TableInfo;
import com.dranetor.reports.queryengine.IndexWriter;
import com.dranetor.thirdparty.org.omg.CORBA.Any;
import com.dranetor.thirdparty.org.omg.CORBA.ORB;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

/**
 * Converts between the database driver data structures and the
 * Query Engine data structures.
 */
public class DbConverter
{

	// static helpers only, no instances.
	private DbConverter() {
	}


	/**
	 * Joins a table name and a field name in toDbFieldInfo, giving qualified names such as
	 * ORDERS.ID.
	 */
	private static final String nameSeparator = ".";


	/**
	 * Convert from DbValueType to Value type.
	 */
	public static ValueType toValueType( final DbValueType dbType, final DbValueKind dbKind)
	{
		// A null type yields null, but a null kind on its own is allowed and is treated as a
		// single value.
		if (dbType == null) return null;

		int valueType;

		// Driver codes 0 to 18 keep their number. Code 12 has no case and falls to the default.
		// Codes 19, 20 and 21 are renumbered to 100, 101 and 250, which toDbValueType maps to
		// pointer, interface pointer and same-as-input. Any other code becomes 255, which
		// toDbValueType turns into unknownValue.
		switch (dbType.value())
		{
			case 0:
				valueType = 0;
				break;
			case 1:
				valueType = 1;
				break;
			case 2:
				valueType = 2;
				break;
			case 3:
				valueType = 3;
				break;
			case 4:
				valueType = 4;
				break;
			case 5:
				valueType = 5;
				break;
			case 6:
				valueType = 6;
				break;
			case 7:
				valueType = 7;
				break;
			case 8:
				valueType = 8;
				break;
			case 9:
				valueType = 9;
				break;
			case 10:
				valueType = 10;
				break;
			case 11:
				valueType = 11;
				break;
            case 13:
                valueType = 13;
                break;
			case 14:
				valueType = 14;
				break;
			case 15:
				valueType = 15;
				break;
			case 16:
				valueType = 16;
				break;
			case 17:
				valueType = 17;
				break;
			case 18:
				valueType = 18;
				break;
			case 19:
				valueType = 100;
				break;
			case 20:
				valueType = 101;
				break;
			case 21:
				valueType = 250;
				break;
			default:
				valueType = 255;
				break;
		}

		// The kind sits above the low 12 bits so it can be ORed onto the type without overlap.
		// Driver kind 2 adds 4096, kind 3 adds 8192, and every other kind adds nothing.
		int valueKind;
		if (dbKind == null)
			valueKind = 0;
		else
        {
            switch (dbKind.value())
            {
                case 2:
                    valueKind = 4096;
                    break;
                case 3:
                    valueKind = 8192;
                    break;
                default:
                    valueKind = 0;
                    break;
            }
        }

		// Example: a string type with driver kind 3 gives 11 | 8192 = 8203. toDbValueType and
		// toDbValueKind split this back into stringValue and DbMultipleValuesKind.
		return ValueType.fromInt(valueType | valueKind);
	}

	/**
	 * Convert from Value type to DbValueType.
	 */
	public static DbValueType toDbValueType( final ValueType valueType)
	{
		// Null passes through as null, so callers can convert optional types without a check of
		// their own.
		if (valueType == null)
			return null;

		DbValueType returnValueType;
		// the low 12 bits hold the value type
		switch (valueType.value() & 0xfff)
		{
			// Only the low bits decide the driver type, so a range or multi-value form of a type
			// maps to the same driver constant as its single form.
			case 0	: returnValueType = DbValueType.int8sValue;	break;
			case 1	: returnValueType = DbValueType.int8uValue;	break;
			case 2	: returnValueType = DbValueType.int16sValue;	break;
			case 3	: returnValueType = DbValueType.int16uValue;	break;
			case 4	: returnValueType = DbValueType.int32sValue;	break;
			case 5	: returnValueType = DbValueType.int32uValue;	break;
			case 6	: returnValueType = DbValueType.numberValue;	break;
			case 7	: returnValueType = DbValueType.currencyValue;	break;
			case 8	: returnValueType = DbValueType.booleanValue;	break;
			case 9	: returnValueType = DbValueType.dateValue;	break;
			case 10	: returnValueType = DbValueType.timeValue;	break;
			case 11	: returnValueType = DbValueType.stringValue;	break;
            case 13	: returnValueType = DbValueType.memoValue;	break;
			case 14	: returnValueType = DbValueType.blobValue;	break;
			case 15	: returnValueType = DbValueType.datetimeValue;	break;
			case 16	: returnValueType = DbValueType.decimalValue;	break;
			case 17	: returnValueType = DbValueType.int64sValue;	break;
			case 18	: returnValueType = DbValueType.int64uValue;	break;
			case 100	: returnValueType = DbValueType.pointerValue;	break;
			case 101	: returnValueType = DbValueType.interfacePtrValue;	break;
			case 250	: returnValueType = DbValueType.sameAsInputValue;	break;

			// Any unlisted low-bit code, including 12 and 255, becomes unknownValue rather than
			// failing.
			default: returnValueType = DbValueType.unknownValue;	break;
		}
		return returnValueType;
	}

	/**
	 * Convert from Value type to DbValueKind.
	 */
	public static DbValueKind toDbValueKind( final ValueType valueType) {

		if (valueType == null) {
			return null;
		}

		DbValueKind valueKind;

		// the bits above the low 12 hold the value kind
		switch (valueType.value() & ~0xfff)
		{
			// 4096 alone marks a range and 8192 alone marks multiple values. 12288 has both bits
			// set and is reported as multiple values, so the multiple-values bit wins.
			case 4096 :	valueKind = DbValueKind.DbRangeValueKind;		break;
			case 8192 :	valueKind = DbValueKind.DbMultipleValuesKind;	break;
			case 12288:      valueKind = DbValueKind.DbMultipleValuesKind;   break;
			// Zero, and any other combination of high bits, gives a single value.
			default: valueKind = DbValueKind.DbSingleValueKind;
		}

		return valueKind;
	}


	/**
	 * Convert from DbTableType to TableKind
	 * @param internalTableType the driver table type
	 * @return TableKind type
	 */
	public static TableKind toDbTableType( final DbTableType internalTableType) {

		// Null passes through as null, so a missing table type stays missing instead of becoming
		// UNKNOWN.
		if (internalTableType == null) {
			return null;
		}

		TableKind tableType;

		// Codes 1 to 7 each map to one TableKind. Zero and anything unlisted become UNKNOWN rather
		// than throwing.
		switch (internalTableType.value())
		{
			case 1  :  tableType = TableKind.BASE_TABLE;   break;
			case 2  :  tableType = TableKind.VIEW;   break;
			case 3  :  tableType = TableKind.SYSTEM_TABLE;   break;
			case 4  :  tableType = TableKind.SYNONYM;   break;
			case 5  :  tableType = TableKind.STORED_PROCEDURE;   break;
			case 6  :  tableType = TableKind.ALIAS;   break;
			case 7  :  tableType = TableKind.CUSTOM_COMMAND;   break;
			default: tableType = TableKind.UNKNOWN;   break;
		}

		return tableType;
	}


	/**
	 * Convert from TableKind to DbTableType
	 */
	public static DbTableType toInternalTableType(final TableKind tableType) {

		// null check.
		if (tableType == null)
			return null;

		DbTableType internalTableType;

		// Keyed on the TableKind code, with cases 1 to 7 in the same order as toDbTableType. Every
		// other code goes to TableType_Unknown.
		switch (tableType.getCode())
		{
			case 1       :  internalTableType = DbTableType.TableType_BaseTable;      break;
			case 2       :  internalTableType = DbTableType.TableType_View;           break;
			case 3       :  internalTableType = DbTableType.TableType_SystemTable;    break;
			case 4       :  internalTableType = DbTableType.TableType_Synonym;        break;
			case 5       :  internalTableType = DbTableType.TableType_StoredProc;     break;
			case 6       :  internalTableType = DbTableType.TableType_Alias;          break;
			case 7       :  internalTableType = DbTableType.TableType_CustomCommand;  break;
			default      :  internalTableType = DbTableType.TableType_Unknown;        break;

		}

		return internalTableType;
	}

	/**
	 * Convert from DbFieldType kind to FieldKind.
	 */
	public static FieldKind toDbFieldKind( final DbFieldKind fieldKind)
	{
		if (fieldKind == null)
			return null;

		FieldKind returnFieldKind;
		// Only driver codes 1 and 2 are recognised; all other driver kinds collapse to UNKNOWN.
		switch (fieldKind.value())
		{
			case 1:	returnFieldKind = FieldKind.DATABASE;			break;
			case 2:	returnFieldKind = FieldKind.SQL_EXPRESSION;	break;
			default:returnFieldKind = FieldKind.UNKNOWN;
		}
		return returnFieldKind;

	}

	/**
	 * Convert from FieldKind to DbFieldType kind.
	 */
	public static DbFieldKind toInternalFieldKind( final FieldKind fieldKind) {

		// null check.
		if (fieldKind == null)
			return null;

		DbFieldKind internalFieldKind;

		// Reverse of toDbFieldKind, keyed on the FieldKind code. Codes other than 1 and 2 become
		// DbFieldKind_Unknown.
		switch (fieldKind.getCode())
		{
			case 1  :  internalFieldKind = DbFieldKind.DbFieldKind_Database;      break;
			case 2  :  internalFieldKind = DbFieldKind.DbFieldKind_SqlExpression;  break;
			default: internalFieldKind = DbFieldKind.DbFieldKind_Unknown;         break;

		}

		return internalFieldKind;
	}

	/**
	 * Convert from DbQueryType QueryType
	 * @param dbQueryType the driver query type
	 * @return QueryType type
	 */
	public static QueryType toDbQueryType( final DbQueryType dbQueryType) {

		if (dbQueryType == null) {
			return null;
		}

		QueryType queryType;

		// Codes 1 to 7 map to query types; anything else, including 0, yields UNKNOWN.
		switch (dbQueryType.value())
		{
			case 1  :  queryType = QueryType.COMPOSITE_QUERY;   break;
			case 2  :  queryType = QueryType.CONSTRUCTED_COMMAND;   break;
			case 3  :  queryType = QueryType.CUSTOM_COMMAND;   break;
			case 4  :  queryType = QueryType.STORED_PROCEDURE;   break;
			case 5  :  queryType = QueryType.OPEN_TABLE;   break;
			case 6  :  queryType = QueryType.ATTACH_TO_ROWSET;   break;
			case 7  :  queryType = QueryType.OPEN_CHILD_ROWSET;   break;
			default :  queryType = QueryType.UNKNOWN;   break;

		}

		return queryType;
	}

	/**
	* Convert from QueryType to DbQueryType
	*/
	public static DbQueryType toInternalQueryType(final QueryType queryType) {

		// null check.
		if (queryType == null)
			return null;

		DbQueryType internalQueryType;

		// Mirror of toDbQueryType, keyed on the QueryType code, with the same seven cases and an
		// unknown fallback.
		switch (queryType.getCode())
		{
			case 1   :  internalQueryType = DbQueryType.QueryType_CompositeQuery;        break;
			case 2   :  internalQueryType = DbQueryType.QueryType_ConstructedCommand;    break;
			case 3   :  internalQueryType = DbQueryType.QueryType_CustomCommand;         break;
			case 4   :  internalQueryType = DbQueryType.QueryType_StoredProcedure;       break;
			case 5   :  internalQueryType = DbQueryType.QueryType_OpenTable;             break;
			case 6   :  internalQueryType = DbQueryType.QueryType_AttachToRowset;        break;
			case 7   :  internalQueryType = DbQueryType.QueryType_OpenChildRowset;       break;
			default  :  internalQueryType = DbQueryType.QueryType_Unknown;               break;
		}

		return internalQueryType;
	}


   /**
    * Convert from dbParameterDirection  to ParameterDirection.
    */
    public static ParameterDirection toDbParameterDirection( final DbParameterDirection direction ) {

        if (direction == null)
            return null;

        ParameterDirection returnDirection;
        // Directions 1 to 5 are mapped; other driver values become UNKNOWN instead of null.
        switch (direction.value())
        {
            case 1: returnDirection = ParameterDirection.INPUT; break;
            case 2: returnDirection = ParameterDirection.OUTPUT; break;
            case 3: returnDirection = ParameterDirection.INPUT_OUTPUT; break;
            case 4: returnDirection = ParameterDirection.RETURN_VALUE; break;
            case 5: returnDirection = ParameterDirection.RETURN_COLUMN; break;
            default:returnDirection = ParameterDirection.UNKNOWN; break;
        }

        return returnDirection;
    }

    /**
     * Reverse of toDbParameterDirection, keyed on the ParameterDirection code. Null in gives null
     * out, and unlisted codes give UnknownParameterDirection.
     */
    public static DbParameterDirection toInternalParameterDirection( final ParameterDirection direction ) {

        if (direction == null)
            return null;

        DbParameterDirection returnDirection;
        switch (direction.getCode())
        {
            case 1 : returnDirection = DbParameterDirection.InputParameter; break;
            case 2 : returnDirection = DbParameterDirection.OutputParameter; break;
            case 3 : returnDirection = DbParameterDirection.InputOutputParameter; break;
            case 4 : returnDirection = DbParameterDirection.ReturnValueParameter; break;
            case 5 : returnDirection = DbParameterDirection.ReturnColumnParameter; break;
            default:returnDirection = DbParameterDirection.UnknownParameterDirection; break;
        }

        return returnDirection;
    }

	/*
	convert from DbFieldRangeNodeType to RangeNodeType
	*/
	public static RangeNodeType toDbRangeNodeType(final DbFieldRangeNodeType internalType) {

		// null check.
		if (internalType == null)
			return null;

		RangeNodeType returnType;

		// Unlike most mappers here, an unrecognised driver node type returns null instead of an
		// unknown constant, so callers must handle a null node type.
		switch (internalType.value())
		{
			case 1  :   returnType = RangeNodeType.AND; break;
			case 2  :   returnType = RangeNodeType.OR; break;
			case 3  :   returnType = RangeNodeType.INVALID; break;
			case 4  :   returnType = RangeNodeType.RANGE_INFO; break;
			default : returnType = null; break;
		}
		return returnType;
	}

	/*
	convert from RangeNodeType value  to DbFieldRangeNodeType value
	*/
	public static DbFieldRangeNodeType toInternalRangeNodeType(final RangeNodeType nodeType) {

		// null check.
		if (nodeType == null)
			return null;

		DbFieldRangeNodeType returnNodeType;
		// In this direction an unlisted code does not return null; it returns
		// DbFieldRange_UnknownNode.
		switch (nodeType.getCode())
		{
			case 1  :   returnNodeType = DbFieldRangeNodeType.DbFieldRange_AndNode; break;
			case 2  :   returnNodeType = DbFieldRangeNodeType.DbFieldRange_OrNode; break;
			case 3  :   returnNodeType = DbFieldRangeNodeType.DbFieldRange_InvalidNode; break;
			case 4  :   returnNodeType = DbFieldRangeNodeType.DbFieldRange_RangeInfoNode; break;
			default : returnNodeType = DbFieldRangeNodeType.DbFieldRange_UnknownNode; break;
		}
		return returnNodeType;
	}


	/*
	convert from DbRangeOperator  to RangeOperator
	*/
	public static RangeOperator toDbRangeOperator(final DbRangeOperator dbRangeOperator) {

		// null check.
		if (dbRangeOperator == null)
			return null;

		RangeOperator returnrangeOperator;
		// Driver operator values are read from 0 up to 11. An unlisted value returns null rather
		// than a default operator.
		switch (dbRangeOperator.value())
		{
			case 0  : returnrangeOperator = RangeOperator.EQUAL;  break;
			case 1  : returnrangeOperator = RangeOperator.NOT_EQUAL; break;
			case 2  : returnrangeOperator = RangeOperator.LESS_THAN;  break;
			case 3  : returnrangeOperator = RangeOperator.NOT_LESS_THAN;  break;
			case 4  : returnrangeOperator = RangeOperator.GREATER_THAN;  break;
			case 5  : returnrangeOperator = RangeOperator.NOT_GREATER_THAN; break;
			case 6  : returnrangeOperator = RangeOperator.LIKE; break;
			case 7  : returnrangeOperator = RangeOperator.NOT_LIKE; break;
			case 8  : returnrangeOperator = RangeOperator.STARTS_WITH;  break;
			case 9  : returnrangeOperator = RangeOperator.NOT_STARTS_WITH; break;
			case 10 : returnrangeOperator = RangeOperator.IS_NULL; break;
			case 11 : returnrangeOperator = RangeOperator.NOT_IS_NULL;  break;
			default : returnrangeOperator = null; break;
		}
		return returnrangeOperator;
	}


	/*
	convert from RangeOperator to DbRangeOperator
	*/
	public static DbRangeOperator toInternalRangeOperator(final RangeOperator rangeOperator) {

		// null check.
		if (rangeOperator == null)
			return null;

		DbRangeOperator returnrangeOperator;
		// Keyed on the RangeOperator code, with cases 1 to 12 listed in the same operator order as
		// cases 0 to 11 of toDbRangeOperator. An unlisted code returns null.
		switch (rangeOperator.getCode())
		{
			case 1  : returnrangeOperator = DbRangeOperator.dbSelectIfEqual;  break;
			case 2  : returnrangeOperator = DbRangeOperator.dbSelectIfNotEqual; break;
			case 3  : returnrangeOperator = DbRangeOperator.dbSelectIfLessThan;  break;
			case 4  : returnrangeOperator = DbRangeOperator.dbSelectIfNotLessThan;  break;
			case 5  : returnrangeOperator = DbRangeOperator.dbSelectIfGreaterThan;  break;
			case 6  : returnrangeOperator = DbRangeOperator.dbSelectIfNotGreaterThan; break;
			case 7  : returnrangeOperator = DbRangeOperator.dbSelectIfLike; break;
			case 8  : returnrangeOperator = DbRangeOperator.dbSelectIfNotLike; break;
			case 9  : returnrangeOperator = DbRangeOperator.dbSelectIfStartWith;  break;
			case 10 : returnrangeOperator = DbRangeOperator.dbSelectIfNotStartWith; break;
			case 11 : returnrangeOperator = DbRangeOperator.dbSelectIfIsNull; break;
			case 12 : returnrangeOperator = DbRangeOperator.dbSelectIfNotIsNull;  break;
			default : returnrangeOperator = null; break;
		}
		return returnrangeOperator;
	}


	/**
	 * Construct a query engine value from a DbValue
	 *
	 * @param dbValue is the value.
	 * @return the Value Object.
	 */
	public static Value toDataValue(final DbValue dbValue)
	{
		// Null in gives null out. Otherwise the data type must be set, because its number selects
		// the branch below.
		if (dbValue == null)
			return null;

		final DbValueType dbtype = dbValue.dataType;
		// The combined type, kind included, is used only for the null case. Non-null values are
		// built from the driver type number alone.
		final ValueType datatype = toValueType( dbtype, dbValue.valueKind);

		final Any theData = dbValue.value;

		// A missing Any becomes a typed null, so the caller still learns which type the column
		// has.
		if (theData == null)
			return Value.createNull(datatype);

		Value aValue = null;

		switch (dbtype.value())
		{
			case 8 :
			{
				aValue = BooleanValue.fromBoolean(theData.extract_boolean());
				break;
			}
			// Both 8-bit types are read with extract_char. Its 16-bit Java char widens to a
			// non-negative long.
			case 0 :
			case 1 :
			{
				aValue = NumberValue.fromLong(theData.extract_char());
				break;
			}
			case 2 :
			{
				aValue = NumberValue.fromLong(theData.extract_short());
				break;
			}
            case 3 :
			{
				// The short is widened to int before the shift, so adding 65536 cannot overflow;
				// for example, -32768 becomes 32768.
				int value = theData.extract_ushort();
				// handle the out of range values for the unsigned values.
				// eg, -1 means 65535.
				if (value < 0)
					value += 0x0001 << 16;
				aValue = NumberValue.fromLong(value);
				break;
			}
            case 4 :
			{
				aValue = NumberValue.fromLong(theData.extract_long());
				break;
			}
            case 5 :
			{
				// extract_ulong yields a signed int that is widened to long, so adding 2^32 fits;
				// for example, -2 becomes 4294967294.
				long value = theData.extract_ulong();
				// handle the out of range values for the unsigned values.
				// eg, -1 means 4294967295.
				if (value < 0)
					value += 0x0001L << 32;
				aValue = NumberValue.fromLong(value);
				break;
			}
            case 6 :
			{
				aValue = NumberValue.fromDouble(theData.extract_double());
				break;
			}
			case 16 :
			{
				// Decimal values arrive as a CORBA float, so only float precision reaches the
				// NumberValue even though it is built from a double.
				aValue = NumberValue.fromDouble(theData.extract_float());
				break;
			}

            case 7 :
			{
				// Currency is carried as a double, like plain numbers, and only the type code
				// makes it a CurrencyValue.
				aValue = CurrencyValue.fromDouble(theData.extract_double());
				break;
			}

            case 9 :
			{
				// Timestamp.valueOf needs the yyyy-[m]m-[d]d hh:mm:ss[.f...] form and throws
				// IllegalArgumentException otherwise, so even a date must arrive with a time part.
				String dateString = theData.extract_wstring();
				Timestamp d = Timestamp.valueOf(dateString);
				// The instant is read back into a calendar in the JVM default time zone, the same
				// zone valueOf used to interpret the text.
				Calendar c = new GregorianCalendar();
				c.setTimeInMillis(d.getTime());
				aValue = DateValue.fromCalendar(c);
				break;
			}
            case 10 :
			{
				// Time values are parsed from a full timestamp string as well, so the text must
				// include a date part.
				String timeString = theData.extract_wstring();
				Timestamp d = Timestamp.valueOf(timeString);
				Calendar c = new GregorianCalendar();
				c.setTimeInMillis(d.getTime());
				aValue = TimeValue.fromCalendar(c);
				break;
			}
            case 15 :
			{
				// Same parsing as the date and time cases, with the result wrapped as a combined
				// date and time.
				String timeString = theData.extract_wstring();
				Timestamp d = Timestamp.valueOf(timeString);
				Calendar c = new GregorianCalendar();
				c.setTimeInMillis(d.getTime());
				aValue = DateTimeValue.fromCalendar(c);
				break;
			}
            case 17 :
			{
				// Signed 64-bit values fit a Java long directly and need no adjustment.
				aValue = NumberValue.fromLong(theData.extract_longlong());
				break;
			}
            case 18 :
			{
				// Values at or above 2^63 become a double, losing precision; for example, -1 turns
				// into 1.8446744073709552E19 rather than exactly 18446744073709551615.
				long value = theData.extract_ulonglong();
				// negative means the unsigned value is above Long.MAX_VALUE; add 2^64
				if (value < 0)
					aValue = NumberValue.fromDouble(value + 1.8446744073709552E19);
				else
					aValue = NumberValue.fromLong(value);
				break;
			}
            // String, memo and blob codes are all read as wide strings, so the blob case expects
            // text inside the Any.
            case 11:
			case 13:
			case 14 :
			{
				String value = theData.extract_wstring();
				aValue = StringValue.fromString(value);
				break;
			}

			// Type codes with no branch, such as the pointer codes, come back as a StringValue
			// built from an empty string, not as null.
			default :
			{
				aValue = StringValue.fromString("");
				break;
			}
		}
		return aValue;
	}

	/**
	 * Construct a DbValue from a query engine value
	 *
	 * @param value is the query engine value.
	 * @return DbValue is the driver value encapsulated.
	 */
	public static DbValue toDbValue(Value value)
	{
		if (value == null)
			return null;

		DbValue dbValue = new DbValue();
		// The value's own type decides everything below, so it must match the concrete class of
		// value.
		final ValueType valueType = value.getValueType();

		// Type and kind both come from the one ValueType: the low bits give the driver type and
		// the high bits give the kind.
		dbValue.dataType = toDbValueType(valueType);
		dbValue.valueKind = toDbValueKind( valueType );

		// ORB.init() with no arguments returns the singleton ORB, used here only as a factory for
		// an empty Any that the switch then fills.
		dbValue.value = ORB.init().create_any();

		final Any theData = dbValue.value;

		// The switch uses the low 12 bits, so a range or multi-value type is filled exactly like
		// its single form. Each branch casts value to the class its type implies and throws
		// ClassCastException for any other class.
		switch (valueType.value() & 0xfff)
		{
			case 0 :
			{
				// The int is cast to a 16-bit char before insert_char, so only its low 16 bits are
				// kept; the unsigned 8-bit case does the same.
				char date = (char) ((NumericValue) value).getInt();
				theData.insert_char(date);
				break;
			}
			case 2 :
			{
				short date = (short) ((NumericValue) value).getInt();
				theData.insert_short(date);
				break;
			}
			case 4 :
			{
				int date = ((NumericValue) value).getInt();
				theData.insert_long(date);
				break;
			}
			case 1 :
			{
				char date = (char) ((NumericValue) value).getInt();
				theData.insert_char(date);
				break;
			}
			case 3 :
			{
				// The int is narrowed to short, so 65535 goes in as the bit pattern of -1, which
				// toDataValue later shifts back by 65536.
				int date = ((NumericValue) value).getInt();
				theData.insert_ushort((short)date);
				break;
			}
			case 5 :
			{
				// The int is inserted unchanged, so its bit pattern stands for the unsigned value
				// that toDataValue rebuilds by adding 2^32 when it is negative.
				int date = ((NumericValue) value).getInt();
				theData.insert_ulong(date);
				break;
			}
			case 17 :
			{
				long date = ((NumericValue) value).getLong();
				theData.insert_longlong(date);
				break;
			}
            case 18 :
            // unsigned 64-bit values are sent with their signed bit pattern.
            {
                long date = ((NumericValue) value).getLong();
                theData.insert_ulonglong(date);
                break;
            }
			case 16 :
			{
				// Narrowed to float to match the decimal case in toDataValue, which reads a float.
				float date = (float) ((NumericValue) value).getDouble();
				theData.insert_float(date);
				break;
			}
			// Currency and number both go out as doubles; only the type code set above tells them
			// apart.
			case 7 :
			case 6 :
			{
				double date = ((NumericValue) value).getDouble();
				theData.insert_double(date);
				break;
			}
            case 8 :
			{
				boolean date = ((BooleanValue) value).getBoolean();
				theData.insert_boolean(date);
				break;
			}
            case 9:
            {
				// DateValue months are taken as 1-based while Calendar months are 0-based, hence
				// month - 1; for example, month 3 becomes Calendar index 2.
				int year = ((DateValue) value).getYear();
				int month = ((DateValue) value).getMonth();
				int day = ((DateValue) value).getDay();

				Calendar c = new GregorianCalendar(year, month - 1, day);
				Timestamp d = new Timestamp(c.getTimeInMillis());
				// Timestamp.toString gives yyyy-mm-dd hh:mm:ss.fffffffff, here with a midnight
				// time, which is the shape Timestamp.valueOf parses on the way back.
				theData.insert_string(d.toString());
                break;
            }
			case 10 :
			{
				// The calendar starts at the current instant, so its date and milliseconds come
				// from the clock and only the hour, minute and second come from the value.
				Calendar c = new GregorianCalendar();
				c.set(Calendar.HOUR_OF_DAY, ((TimeValue) value).getHours());
				c.set(Calendar.MINUTE, ((TimeValue) value).getMinutes());
				c.set(Calendar.SECOND, ((TimeValue) value).getWholeSeconds());
				Timestamp d = new Timestamp(c.getTimeInMillis());
				theData.insert_string(d.toString());
                break;
			}
			case 15 :
			{
				int year = ((DateTimeValue) value).getDateValue().getYear();
				int month = ((DateTimeValue) value).getDateValue().getMonth();
				int day = ((DateTimeValue) value).getDateValue().getDay();
				int hours = ((DateTimeValue) value).getTimeValue().getHours();
				int minutes = ((DateTimeValue) value).getTimeValue().getMinutes();
				int seconds = ((DateTimeValue) value).getTimeValue().getWholeSeconds();

				// This constructor sets milliseconds to zero, and only whole seconds are read, so
				// fractional seconds of the value are not sent.
				Calendar c = new GregorianCalendar(year, month - 1, day, hours, minutes,
											seconds);
				Timestamp d = new Timestamp(c.getTimeInMillis());
				theData.insert_string(d.toString());
                break;
			}
            case 13 :
            case 14 :
			case 11 :
			{
				// Text, memo and blob all go out as wide strings, the form in which toDataValue
				// reads them.
				String date = ((StringValue) value).getString();
				theData.insert_wstring(date);
				break;
			}

			// Any other type is sent as a string. A value that is not a StringValue makes this
			// cast throw.
			default :
			{
				String date = ((StringValue) value).getString();
				theData.insert_wstring(date);
				break;
			}
		}
		return dbValue;
	}

	/**
	 * Builds a driver table record from a TableInfo; fillTableInfo performs the reverse into a
	 * Table.
	 */
	public static DbTableInfo toDbTableInfo(final TableInfo tableInfo)
	{
		if (tableInfo == null)
			return null;

		DbTableInfo dbTableInfo = new DbTableInfo();

		dbTableInfo.tableName = tableInfo.getName();
		dbTableInfo.description = tableInfo.getDescription();
		dbTableInfo.fullyQualifiedName = tableInfo.getFullyQualifiedName();
		dbTableInfo.qualifiers = tableInfo.getQualifiers();
		dbTableInfo.alias = tableInfo.getAlias();
		dbTableInfo.isFlat = tableInfo.isFlat();
		dbTableInfo.isLinkable = tableInfo.isLinkable();
		dbTableInfo.externalIndexes = tableInfo.getExternalIndexes();
		// Convert to type in external interface
		dbTableInfo.tableType = toInternalTableType(tableInfo.getTableKind());

		// The count is derived from the array so the two cannot disagree; a null array counts as
		// zero qualifiers.
		dbTableInfo.nQualifiers = (dbTableInfo.qualifiers == null) ? 0 : dbTableInfo.qualifiers.length;

		return dbTableInfo;
	}


	/**
	 * Fill Table from external table info
	 *
	 * @param dbTableInfo - external representation
	 * @param tableInfo - internal representation
	 * @throws QueryEngineException
	 */
	public static void fillTableInfo( final DbTableInfo dbTableInfo, final Table tableInfo) throws QueryEngineException
	{
		// Returns quietly if either side is null, leaving the Table untouched.
		if (dbTableInfo == null || tableInfo == null)
			return;

		tableInfo.setName(dbTableInfo.tableName);
		tableInfo.setFullyQualifiedName(dbTableInfo.fullyQualifiedName);
		tableInfo.setQualifiers(dbTableInfo.qualifiers);
		tableInfo.setDescription(dbTableInfo.description);
		// Every other field is overwritten from the driver record, including with null, before the
		// two optional fields below are considered.
		tableInfo.setTableKind(toDbTableType(dbTableInfo.tableType));
		tableInfo.setLinkable(dbTableInfo.isLinkable);
		tableInfo.setFlat(dbTableInfo.isFlat);
		// External indexes and alias are set only when non-empty, so an empty or null value from
		// the driver never overwrites what the Table already holds.
		if (dbTableInfo.externalIndexes != null && dbTableInfo.externalIndexes.length()>0)
			tableInfo.setExternalIndexes(dbTableInfo.externalIndexes);

		if (dbTableInfo.alias != null && dbTableInfo.alias.length()>0)
			tableInfo.setAlias(dbTableInfo.alias);
	}


	/**
	 * Convert a logon info from engine to external representation.
	 * @param properties - logon properties
	 * @param authenticationProperties - authentication properties
	 * @param currentUserKey - current user key
	 */
	public static DbLogonInfo  createLogonInfo(String properties,
											   byte[] authenticationProperties,
											   byte[] currentUserKey)
	{
		// Without logon properties no record is built and the caller gets null, even if binary
		// data was supplied.
		if (properties == null)
			return null;

		DbLogonInfo dbLogonInfo = new DbLogonInfo();
		dbLogonInfo.logonProperties = properties;
		// The binary block is built when either array is present; a missing array counts as length
		// zero.
		if (authenticationProperties != null || currentUserKey != null)
		{
			int propsLen = 0;
			int keyLen = 0;
			int len = 0;
			int i, index = 0;

			if (authenticationProperties != null)
				propsLen = authenticationProperties.length;
			if (currentUserKey != null)
				keyLen = currentUserKey.length;

			// Two four-byte length words precede the data. With 3 property bytes and no key, len =
			// 3 + 0 + 8 = 11, and the block starts 03 00 00 00 00 00 00 00.
			len = propsLen + keyLen + 2*4;
			dbLogonInfo.binaryData = new byte[len];
			dbLogonInfo.binaryDataLength = len;

			// first comes properties length
			byte[] data = intToBytes(propsLen);
			for (i = 0; i < data.length; i++)
				dbLogonInfo.binaryData[index++] = data[i];

			// second comes key length
			data = intToBytes(keyLen);
			for (i = 0; i < data.length; i++)
				dbLogonInfo.binaryData[index++] = data[i];

			// third authentication properties
			for (i = 0; i < propsLen; i++)
				dbLogonInfo.binaryData[index++] = authenticationProperties[i];

			// fourth - key
			for (i = 0; i < keyLen; i++)
				dbLogonInfo.binaryData[index++] = currentUserKey[i];
		}
		else
		{
			// With neither array, the block is just the two length words, both zero.
			// binaryDataLength is not assigned on this path.
			dbLogonInfo.binaryData = new byte[2*4];
			// Set the binary data to zero; this is what "empty" means
			for (int i= 0; i < dbLogonInfo.binaryData.length; i++)
				dbLogonInfo.binaryData[i] = 0;
		}

		return dbLogonInfo;
	}

	// little-endian encoding of an int in four bytes
	private static byte[] intToBytes( int value)
	{
		byte[] data = new byte[4];

		for (int i = 0; i < data.length && i < 4; i++)
		{
			// Byte i takes bits 8i to 8i+7, lowest first; for example, 300 (0x12C) gives 2C 01 00
			// 00.
			int b = (value >> (i*8)) & 0xFF;
			data[i] = (byte)b;
		}
		return data;
	}

	/**
	 * Initialize from internal logon info.
	 * @param dbLogonInfo
	 * @param builder
	 */
	public static void applyLogonInfo(DbLogonInfo dbLogonInfo,
									  ConnectionRequest builder)
	{
		if (dbLogonInfo == null)
			return;
		if (builder == null)
			builder = new ConnectionRequest();
		// The array reference is assigned, not copied, so the request and the DbLogonInfo share
		// the same bytes.
		builder.binaryData = dbLogonInfo.binaryData;
		// A fresh PropertyList replaces any list the request already had before the property
		// string is parsed into it.
		builder.properties = new PropertyList(false);
		builder.properties.parse(dbLogonInfo.logonProperties);
	}

	/**
	 * Create catalog fetching options
	 * @param options - query options to convert
	 */
	public static DbFetchTableOptions toDbFetchTableOptions(TableFetchOptions options)
	{
		if (options == null)
			return null;
		// Field-by-field copy, except that the engine's maxTables becomes maxNTables on the driver
		// side.
		DbFetchTableOptions dbOpt = new DbFetchTableOptions();
		dbOpt.includeBaseTable = options.includeBaseTable;
		dbOpt.includeView = options.includeView;
		dbOpt.includeSystemTable = options.includeSystemTable;
		dbOpt.includeSynonym = options.includeSynonym;
		dbOpt.includeStoredProcedure = options.includeStoredProcedure;
		dbOpt.includeAlias = options.includeAlias;
		dbOpt.maxNTables = options.maxTables;
		dbOpt.matchTableName = options.matchTableName;
		dbOpt.matchOwnerName = options.matchOwnerName;

		return dbOpt;
	}


	/**
	 * Builds the driver parameter record from a definition; fillParameter reads the same fields
	 * back into a Parameter.
	 */
	public static DbParameterInfo toDbParameterInfo(
								   ParameterDefinition parameterDef)
	{
		if (parameterDef == null)
			return null;

		DbParameterInfo dbParameterInfo = new DbParameterInfo();

		// An unmapped direction code becomes UnknownParameterDirection, and a null direction stays
		// null.
		dbParameterInfo.paramDirection = toInternalParameterDirection (parameterDef.getDirection());
		dbParameterInfo.nullable = parameterDef.isNullable();
		dbParameterInfo.allowRanges = parameterDef.allowsRanges ();
		// The default goes through toDbValue, so a null default stays null, and a default whose
		// class does not match its type throws ClassCastException.
		dbParameterInfo.defaultValue = toDbValue(parameterDef.getDefaultValue());
		dbParameterInfo.name  = parameterDef.getName();
		// toDbValueType drops any kind bits. Whether ranges or multiple values are allowed travels
		// only in the two flags.
		dbParameterInfo.dataType = toDbValueType (parameterDef.getValueType());
		dbParameterInfo.nBytesInField  = parameterDef.getLength();
		dbParameterInfo.attributes = parameterDef.getAttributes();
		dbParameterInfo.precision  = parameterDef.getPrecision();
		dbParameterInfo.description   = parameterDef.getDescription ();
		dbParameterInfo.allowMultipleValues = parameterDef.allowsMultipleValues();

		return dbParameterInfo;
	}


   /**
	* Initialize from external representation of parameter info.
	* @param dbParameterInfo - external representation
	* @param parameter - internal representation
	*/
   public static void fillParameter( DbParameterInfo dbParameterInfo,
		   Parameter parameter) {

	   // Returns early if either side is null. Otherwise every property of the Parameter is
	   // overwritten from the driver record.
	   if ((dbParameterInfo == null) || (parameter == null))
		   return;

	   parameter.setName(dbParameterInfo.name);
	   parameter.setDescription(dbParameterInfo.description);
	   // Passing null as the kind gives a plain single-value type, whatever the driver value kind
	   // would have been.
	   parameter.setValueType(toValueType(dbParameterInfo.dataType, null ));
	   parameter.setLength(dbParameterInfo.nBytesInField );
	   parameter.setAttributes(dbParameterInfo.attributes );
	   parameter.setNullable( dbParameterInfo.nullable );
	   parameter.setDirection(toDbParameterDirection(dbParameterInfo.paramDirection ) );
	   parameter.setAllowMultipleValues( dbParameterInfo.allowMultipleValues );
	   parameter.setAllowRanges( dbParameterInfo.allowRanges);
	   // The default value keeps the kind stored in its own DbValue, unlike the parameter type
	   // above.
	   parameter.setDefaultValue(toDataValue(dbParameterInfo.defaultValue));
	   parameter.setPrecision(dbParameterInfo.precision);
   }

	/**
	 * Initialize from external representation of field info.
	 * @param dbField - external representation
	 * @param columnInfo - internal representation
	 */
	public static void fillField(DbFieldInfo dbField,
								 FieldInfo columnInfo)
	{
		// Either side being null leaves the column untouched.
		if (dbField == null || columnInfo == null)
			return;

		columnInfo.setName(dbField.name);
		columnInfo.setAttributes(dbField.attributes);
		columnInfo.setDescription(dbField.description);
		columnInfo.setPrecision(dbField.precision);
		// A null kind is passed, so the field type carries no range or multi-value bits. For
		// example, a string field of 10 bytes is then given length (10 + 1) * 2 = 22.
		columnInfo.setValueType(toValueType(dbField.fieldType, null ));

		// string fields get room for a terminator, two bytes per character.
		if (columnInfo.getValueType() == ValueType.string)
			columnInfo.setLength((dbField.nBytesInField+1)*2);
		else
			columnInfo.setLength(dbField.nBytesInField);
	}


	/**
	 * Construct a table part of a column
	 * @param field - internal representation of a column
	 * @return the field
	 */
	public static DbFieldInfo toDbFieldInfo( final ColumnInfo field)
	{
		if (field == null)
			return null;

		DbFieldInfo dbField = new DbFieldInfo();
		dbField.nBytesInField = field.getLength();
		dbField.attributes = field.getAttributes();
		dbField.description = field.getDescription();
		dbField.precision = field.getPrecision();
		dbField.fieldType = toDbValueType (field.getValueType());
		// The field kind maps through toInternalFieldKind, so codes other than database and SQL
		// expression arrive as DbFieldKind_Unknown.
		dbField.fieldKind = toInternalFieldKind(field.getFieldKind());

		// The table record must be non-null, because its name is read next to build the qualified
		// field name.
		dbField.table = toDbTableInfo(field.getTable());

		// Build a field name by concatenating the table name with the field name
		StringBuffer fname = new StringBuffer();
		// For example, table ORDERS and field ID give ORDERS.ID.
		fname.append(dbField.table.tableName);
		fname.append(nameSeparator);
		fname.append(field.getName());
		dbField.name = fname.toString();

		return dbField;
	}

	/**
	 * Convert IDL DbFieldInfo to StoredProcedure.
	 * @param dbField - external representation.
	 * @return the catalog field.
	 */
	public static  StoredProcedure toFieldDefinition(DbFieldInfo dbField)
	{
		if (dbField == null)
			return null;

		StoredProcedure fieldDef = new StoredProcedure();

		// Only kind, type, length, attributes and precision are copied into the StoredProcedure.
		// Type conversion uses a null kind, giving a single-value type.
		fieldDef.fieldKind = toDbFieldKind(dbField.fieldKind);
		fieldDef.valueType = toValueType(dbField.fieldType, null);
		fieldDef.length = dbField.nBytesInField;
		fieldDef.attributes = dbField.attributes;
		fieldDef.precision = dbField.precision;

		return fieldDef;
	}



	/**
	 * Initialize from external representation of foreign key info.
	 * @param dbForeignKeyInfo - external representation
	 * @param foreignKey - internal representation
	 * @param callback - resolves table names to tables
     * @throws QueryEngineException if problem
	 */
	public static void fillForeignKey(DbForeignKeyInfo dbForeignKeyInfo,
									  ForeignKeyWriter foreignKey,
									  QueryCallback callback) throws QueryEngineException
	{
		if (dbForeignKeyInfo == null || foreignKey == null)
			return;

		// Key names are set first. The callback and linkInfo are then used without a null check,
		// so both must be present.
		foreignKey.setPrimaryKeyName(dbForeignKeyInfo.primaryKeyName);
		foreignKey.setForeignKeyName(dbForeignKeyInfo.foreignKeyName);
		// Table names are resolved through the callback and cast to TableInfo, so the callback
		// must return TableInfo objects or the cast throws.
		foreignKey.setFromTable((TableInfo) callback.findTable(dbForeignKeyInfo.linkInfo.fromTableName));
		foreignKey.setToTable((TableInfo) callback.findTable(dbForeignKeyInfo.linkInfo.toTableName));
		foreignKey.setFromFieldNames(dbForeignKeyInfo.linkInfo.fromFieldNames);
		foreignKey.setToFieldNames(dbForeignKeyInfo.linkInfo.toFieldNames);
	}


	/**
	 * Initialize from external representation of index info.
	 * @param dbIndexInfo - external representation
	 * @param index - internal representation
	 */
	public static void fillIndex(DbIndexInfo dbIndexInfo,
								 IndexWriter index)
	{
		if (dbIndexInfo == null || index == null)
			return;

		// Field-by-field copy onto the writer; the column names array is passed on as received.
		index.setName(dbIndexInfo.name);
		index.setPrimaryKey(dbIndexInfo.primaryKey);
		index.setUniqueValues(dbIndexInfo.uniqueValues);
		index.setColumnNames(dbIndexInfo.columnNames);
	}



	/**
	 * Converts the sort column through toDbFieldInfo, so the column's table must be set, and
	 * copies the ascending flag.
	 */
	public static DbSortFieldInfo toDbSortFieldInfo(SortField field )
	{
		if (field == null)
			return null;

		DbSortFieldInfo dbSortField = new DbSortFieldInfo();
		dbSortField.field = toDbFieldInfo( field.getField());
		dbSortField.ascending = field.isAscending();
		return dbSortField;

	}


	/**
	 * Get an external representation of a group field.
	 * @param field - internal representation
	 * @return the external representation
	 */
	public static DbFieldInfo groupFieldToDbField(GroupField field)
	{
		if (field == null)
			return null;

		DbFieldInfo dbField = new DbFieldInfo();

		// Unlike toDbFieldInfo, the name is used as given, with no table prefix, and no table
		// record is attached.
		dbField.name = field.getName();
		dbField.description = field.getDescription();
		dbField.nBytesInField = field.getLength();
		dbField.attributes = field.getAttributes();
		dbField.precision = field.getPrecision();
		dbField.fieldKind = DbConverter.toInternalFieldKind(field.getFieldKind());

		dbField.fieldType = DbConverter.toDbValueType (field.getValueType());
		return dbField;
	}

	/**
	 * Get an external representation of a range node.
	 * @param field - internal representation
	 * @return the external representation
	 */
	public static DbFieldRangeNode toDbFieldRangeNode (FieldRangeNode field) throws QueryEngineException
	{
		if (field == null)
			return null;
		DbFieldRangeNode dbField = new DbFieldRangeNode();

		// The node's own type, field, value and operator are converted, and a rangeInfo record is
		// created for every node type, AND and OR included.
		dbField.nodeKind = toInternalRangeNodeType(field.getNodeType());

		dbField.rangeInfo = new DbRangeInfo();
		// A null field or value converts to null in the record, but a field with no table fails
		// inside toDbFieldInfo.
		dbField.rangeInfo.field =  toDbFieldInfo(field.getField());
		dbField.rangeInfo.value = toDbValue(field.getValue());
		dbField.rangeInfo.selectionOperator = toInternalRangeOperator(field.getOperator());

		return dbField;
	}

	/**
	 * Get an external representation of a query modification.
	 * @param modifications - internal representation
	 * @return DbQueryModifications an external representation
	 */
	public static DbQueryModifications toDbQueryModifications(QueryModifications modifications ){
		if (modifications == null)
			return null;


		DbQueryModifications dbMods = new DbQueryModifications();

		// FROM, WHERE and ORDER BY each have an override plus a prefix and a suffix, and all are
		// copied unchanged.
		dbMods.overrideFrom = modifications.overrideFrom;
		dbMods.fromPrefix = modifications.fromPrefix;
		dbMods.fromSuffix = modifications.fromSuffix;
		dbMods.overrideWhere = modifications.overrideWhere;
		dbMods.wherePrefix = modifications.wherePrefix;
		dbMods.whereSuffix = modifications.whereSuffix;
		dbMods.overrideOrderBy = modifications.overrideOrderBy;
		dbMods.orderByPrefix = modifications.orderByPrefix;
		dbMods.orderBySuffix = modifications.orderBySuffix;

		return dbMods;
	}

	/**
	 * Get an external representation of a query options.
	 * @param queryOptions - internal representation
	 * @return an external representation
	 */
	public static DbQueryOptions toDbQueryOptions(QueryOptions queryOptions ){
		if (queryOptions == null)
			return null;

		DbQueryOptions dbOptions = new DbQueryOptions();

		dbOptions.maxRecordsToRead = queryOptions.maxRecordsToRead;
		dbOptions.asyncExecution = queryOptions.asyncExecution;
		dbOptions.scrollableCursorRequired = queryOptions.scrollableCursorRequired;
		dbOptions.bookmarksRequired = queryOptions.bookmarksRequired;
		dbOptions.rangeInfoAddedFromLinkInfo = queryOptions.rangeInfoAddedFromLinkInfo;
		// Nested modifications go through toDbQueryModifications, so null modifications give a
		// null queryMods.
		dbOptions.queryMods = toDbQueryModifications(queryOptions.getQueryModifications());
		dbOptions.useRobustPlan = queryOptions.useRobustPlan;
		return dbOptions;
	}


   /**
    * Throws QueryEngineException from table collection or range conversion; a null definition
    * gives null.
    */
   public static  DbQueryDefinition1 toDbQueryDefinition1(QueryDefinition definition) throws QueryEngineException{

        if (definition == null)
            return null;

        DbQueryDefinition1 def = new DbQueryDefinition1();
        // The tables come from TableCollector rather than being read from the definition directly.
        List tables = TableCollector.collectTables(definition, false);

        // Counts are set from the collection sizes before conversion, and arrays are allocated
        // only when the count is positive, so an empty definition leaves the arrays null.
        def.nTables = ((tables == null) ? 0 : tables.size() );
        if (def.nTables > 0)
        {
            def.tables = new DbTableInfo[def.nTables];
            int i = 0;
            for (Iterator it = tables.iterator(); it.hasNext(); )
            {
                 TableInfo tbl = (TableInfo) it.next();
                 // A null entry fails the assertion and is skipped without advancing i, so a
                 // trailing slot stays null while nTables still counts it.
                 if ( tbl == null ){
                     Assertions.check(false);
                     continue;
                 }
                 def.tables[i++] = toDbTableInfo(tbl);
            }
        }

        ICollectionBase fields =definition.getRequiredFields();

        def.nRequiredFields = (( fields == null ) ? 0 : fields.size());
        if (def.nRequiredFields > 0)
        {
            def.requiredFields= new DbFieldInfo[def.nRequiredFields];
            int i = 0;
            for (Iterator it = fields.iterator(); it.hasNext(); )
            {
                ColumnInfo fld = (ColumnInfo) it.next();
                // Same handling as for tables: a skipped entry leaves a null at the end of
                // requiredFields.
                if ( fld == null ){
                    Assertions.check(false);
                    continue;
                }
                def.requiredFields[i++] = toDbFieldInfo(fld);
            }
        }
        // Each tree is passed through toDbFieldRangeNode, and a null tree leaves the driver field
        // null.
        def.rangeInfoTree = toDbFieldRangeNode(definition.getRangeInfoTree());
        def.groupRangeInfoTree = toDbFieldRangeNode(definition.getGroupRangeInfoTree());

        return def;
    }


    public static  DbQueryDefinition2 toDbQueryDefinition2(QueryDefinition definition) throws QueryEngineException
    {
        if ( definition == null )
        {
            return null;
        }

        DbQueryDefinition2 def = new DbQueryDefinition2();

        ICollectionBase collection = definition.getSortFields();
        // nSortFields gets the full collection size, while sortFields holds one record converted
        // from the first element.
        def.nSortFields = (collection == null ? 0 : collection.size());
        if (def.nSortFields > 0)
        {
           def.sortFields = toDbSortFieldInfo((SortField)collection.get(0));
        }

        collection = definition.getGroupFields();
        def.nGroupFields = (collection == null ? 0 : collection.size());
        // The group fields follow the same pattern: the count is the full size, and one group
        // record is built from the first element.
        if (def.nGroupFields > 0) {
            def.groupFields = new DbGroupFieldInfo();
			def.groupFields.field = DbConverter.groupFieldToDbField ((GroupField)collection.get(0));

        }

        collection = definition.getParameters();
        def.nParameters = (collection == null ? 0 : collection.size());
        if (def.nParameters > 0)
        {
			// Parameter definitions and input values are parallel arrays indexed by the same i, so
			// a skipped null slot leaves both trailing entries null.
			def.parameters = new DbParameterInfo[def.nParameters];
            def.parameterInputValues = new DbValue[def.nParameters];
            int i = 0;
           for (Iterator it = collection.iterator(); it.hasNext(); ) {
                ParameterSlot parm  = (ParameterSlot)it.next();
                if ( parm == null )
                {
                     Assertions.check(false);
                     continue;
                }
                def.parameters[i] = toDbParameterInfo(parm.getDefinition());
                Value inputValue = parm.getValue();
                if (inputValue == null){
                    // no input value: send an empty string value
                    DbValue dbInput = new DbValue();
                    // The Any is created but nothing is inserted into it. Only the string type and
                    // single kind describe this placeholder input.
                    dbInput.dataType = DbValueType.stringValue;
                    dbInput.valueKind = DbValueKind.DbSingleValueKind;
                    dbInput.value = ORB.init().create_any();
                    def.parameterInputValues[i++] = dbInput;
                }
                else
                    def.parameterInputValues[i++] = toDbValue(inputValue);

            }
        }

        // getQuerySettings must return a non-null object, because its flag is read without a
        // check.
        def.selectDistinctRecords = definition.getQuerySettings().selectDistinctRecords;

        return def;
    }

	/*
     * convert the authentication from internal to external for connection
     */
	public static DbMatchLogonInfoOptions[] toMatchLogonInfoOptions (DataSourceContext dataSourceContext) {

     	if (dataSourceContext == null )
     		return null;
		// Always a one-element array; only the authentication match flag is carried over.
		DbMatchLogonInfoOptions[] dbOptions = new DbMatchLogonInfoOptions[1];
		dbOptions[0] = new DbMatchLogonInfoOptions();

		dbOptions[0].matchAuthenticationProps = dataSourceContext.matchAuthenticationProps;
		return dbOptions;
	}

	/**
	 * Builds an engine value straight from a datum_value union, switching on its discriminator
	 * instead of reading a CORBA Any as toDataValue does.
	 */
	public static Value toDataValueFromDatum( datum_value theData)
	{
		if ( theData == null )
			return null;


		// Each discriminator selects one union member to read; unlisted discriminators return
		// null.
		switch( theData.discriminator().value())
		{
			case 8 :
			{
				return BooleanValue.fromBoolean(theData.bool());
			}
			case 15:
			{
				datetime_value dtVal = theData.datetime();

				// The month is raised by one before fromYMD, so 0 becomes 1. The time is
				// multiplied by 1,000,000 before being passed as nanoseconds, so 1500 becomes
				// 1,500,000,000.
				return DateTimeValue.fromDateAndTimeValues(
							DateValue.fromYMD(dtVal.year, (dtVal.month+1), dtVal.day ),
							TimeValue.fromTimeInNs( dtVal.time*1000000L));
			}
			case 9 :
			{
				datetime_value dtVal = theData.date();
				return DateValue.fromYMD(dtVal.year, (dtVal.month+1), dtVal.day );
			}
			case 10:
			{
				// Same time scaling as the date-time case: the stored time is multiplied by
				// 1,000,000 into nanoseconds.
				return TimeValue.fromTimeInNs(theData.time().time*1000000L);
			}
			case 7:
			{
				return CurrencyValue.fromDouble(theData.currency());

			}
			case 0:
			{
				return  NumberValue.fromLong(theData.s8());
			}
			case 1:
			{
				return NumberValue.fromLong(theData.u8() );
			}
			case 2:
			{
				return NumberValue.fromLong( theData.s16() ) ;
			}
			case 3:
			{
				// u16 comes back in a signed Java short, so values above 32767 read as negative
				// and are shifted back exactly as in toDataValue.
				int value = theData.u16();
				// handle the out of range values for the unsigned values.	// eg, -1 means 65535.
				if (value < 0)
					value += 0x0001 << 16;
				return NumberValue.fromLong( value );
			}
			case 4:
			{
				return  NumberValue.fromLong(theData.s32());
			}
			case 5:
			{
				// u32 comes back in a signed Java int, widened to long here so adding 2^32 cannot
				// overflow.
				long value = theData.u32() ;
				// handle the out of range values for the unsigned values.	// eg, -1 means 4294967295.
				if (value < 0)
					value += 0x0001L << 32;
				return NumberValue.fromLong( value);
			}
			case 6:
			{
				return NumberValue.fromDouble(theData.number());
			}
			case 11:
			{
				// The text member and both memo members become plain string values.
				return StringValue.fromString(theData.text());
			}
			case 13:
			{
				return StringValue.fromString(theData.p_memo());
			}
			case 12:
			{
				return StringValue.fromString(theData.t_memo());
			}
			case 14:
			{
				// The blob, bitmap, icon, picture, OLE and chart members all become binary values
				// through ValueFactory.fromBinary.
				return ValueFactory.fromBinary( theData.blob());
			}
			case 16:
			{
				return ValueFactory.fromBinary( theData.bitmap());
			}
			case 17:
			{
				return ValueFactory.fromBinary( theData.icon());
			}
			case 18:
			{
				return ValueFactory.fromBinary( theData.picture());
			}
			case 19:
			{
				return ValueFactory.fromBinary( theData.ole());
			}
			case 20:
			{
				return ValueFactory.fromBinary( theData.chart());
			}
			case 21:
			{
				// The unknown member is read and wrapped as a long number value.
				return NumberValue.fromLong( theData.unknown() );
			}
			default:
			{
				return null;
			}
		}
	}
}
