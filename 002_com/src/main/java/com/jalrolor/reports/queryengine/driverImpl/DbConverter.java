/*
 * Translates between the query engine's own objects and the Db-prefixed driver structures in both
 * directions, covering value types, values, table and field descriptions, parameters, range
 * filters, query definitions and logon data. Every method is static and keeps no state. Small enum
 * converters map code numbers case by case, and the larger structure converters call them while
 * copying fields one by one. Values cross the boundary inside CORBA Any objects, with dates and
 * times carried as Timestamp strings, while incoming datum unions are unpacked separately by
 * toCrystalValueFromDatum. A null input makes the to- methods return null and the fill and write
 * methods return without changes.
 */
package com.jalrolor.reports.queryengine.driverImpl;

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

import com.dranetor.reports.common.value.BinaryValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.thirdparty.org.omg.CORBA.ORB;
import com.jalrolor.reports.util.collections.ColumnSelection;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.queryengine.common.ConnectionPropertyList;
import com.jalrolor.reports.queryengine.common.ObjectCatalog;
import com.jalrolor.reports.queryengine.logon.LogonInfo;
import com.jalrolor.reports.queryengine.IndexInfo;
import com.jalrolor.reports.queryengine.ParamColumnDefinition;
import com.jalrolor.reports.queryengine.TableInfo;
import com.jalrolor.reports.queryengine.ParamColumnInfo;
import com.jalrolor.reports.queryengine.TableKind;
import com.jalrolor.reports.queryengine.FieldRangeNode;
import com.jalrolor.reports.queryengine.QueryKind;
import com.jalrolor.reports.queryengine.FieldDefinition;
import com.jalrolor.reports.queryengine.Field;
import com.jalrolor.reports.queryengine.RangeNodeKind;
import com.jalrolor.reports.queryengine.QueryModifications;
import com.jalrolor.reports.queryengine.FetchTableOptions;
import com.jalrolor.reports.queryengine.DatabaseField;
import com.jalrolor.reports.queryengine.LinkDefinition;
import com.jalrolor.reports.queryengine.ParameterKind;
import com.jalrolor.reports.queryengine.MatchLogonInfoOptions;
import com.jalrolor.reports.queryengine.QueryUtilities;
import com.jalrolor.reports.queryengine.QueryEngineException2;
import com.jalrolor.reports.queryengine.SortField;
import com.jalrolor.reports.queryengine.RangeOperator;
import com.jalrolor.reports.queryengine.Query;
import com.jalrolor.reports.queryengine.TableDescriptor;
import com.jalrolor.reports.queryengine.QueryParameter;
import com.jalrolor.reports.queryengine.FieldInfo;
import com.jalrolor.reports.queryengine.QueryOptions;
import com.jalrolor.reports.queryengine.FieldKind;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

/**
 * Holds no instance state; callers use the static methods directly.
 */
public class DbConverter
{
    private static final String QUALIFIER_SEPARATOR = ".";
    /**
     * The private constructor keeps other classes from creating instances.
     */
    private DbConverter()
    {
    }
    /**
     * Builds an engine ValueType code by OR-ing a base type number with a value-kind flag. Most
     * driver type numbers carry over unchanged, 19, 20 and 21 become 100, 101 and 250, and any
     * number without a case, such as 12, stays at 255. For example a type of 11 with a kind of 2
     * gives 4096 | 11 = 4107.
     */
    public static ValueType toValueType(DbValueType datumType, DbValueKind valueKind)
    {
        // A null type yields null even when a value kind is given.
        if (datumType == null)
        {
            return null;
        }
        // 255 is the fallback code kept when no case below matches.
        int type = 255;
        switch (datumType.value())
        {
            case 0:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                type = 3;
                break;
            case 4:
                type = 4;
                break;
            case 5:
                type = 5;
                break;
            case 6:
                type = 6;
                break;
            case 7:
                type = 7;
                break;
            case 8:
                type = 8;
                break;
            case 9:
                type = 9;
                break;
            case 10:
                type = 10;
                break;
            case 15:
                type = 15;
                break;
            case 11:
                type = 11;
                break;
            case 13:
                type = 13;
                break;
            case 14:
                type = 14;
                break;
            case 18:
                type = 18;
                break;
            case 17:
                type = 17;
                break;
            case 16:
                type = 16;
                break;
            // Only these three codes are renumbered, and toDbValueType expects 100, 101 and 250
            // when mapping back.
            case 19:
                type = 100;
                break;
            case 20:
                type = 101;
                break;
            case 21:
                type = 250;
        }
        // Kind flags sit above the low 12 bits (4096 is 0x1000, 8192 is 0x2000), so they never
        // overlap a base type number; a null kind, kind 1 or any other kind leaves the flag at 0.
        int valueKindInt = 0;
        if (valueKind != null)
        {
            switch (valueKind.value())
            {
                case 1:
                    valueKindInt = 0;
                    break;
                case 2:
                    valueKindInt = 4096;
                    break;
                case 3:
                    valueKindInt = 8192;
            }
        }
        return ValueType.fromInt(valueKindInt | type);
    }
    /**
     * Masks with 0xFFF to drop the kind flag and keep the base type, so 4107 and 11 both map to
     * stringValue. Codes without a case, including the 255 fallback from toValueType, return
     * unknownValue rather than null.
     */
    public static DbValueType toDbValueType(ValueType type)
    {
        if (type == null)
        {
            return null;
        }
        switch (type.value() & 0xFFF)
        {
            case 8:
                return DbValueType.booleanValue;
            case 7:
                return DbValueType.currencyValue;
            case 9:
                return DbValueType.dateValue;
            case 15:
                return DbValueType.datetimeValue;
            case 16:
                return DbValueType.decimalValue;
            case 6:
                return DbValueType.numberValue;
            case 5:
                return DbValueType.int32uValue;
            case 4:
                return DbValueType.int32sValue;
            case 3:
                return DbValueType.int16uValue;
            case 2:
                return DbValueType.int16sValue;
            case 1:
                return DbValueType.int8uValue;
            case 0:
                return DbValueType.int8sValue;
            case 10:
                return DbValueType.timeValue;
            case 11:
                return DbValueType.stringValue;
            case 13:
                return DbValueType.memoValue;
            case 14:
                return DbValueType.blobValue;
            case 18:
                return DbValueType.int64uValue;
            case 17:
                return DbValueType.int64sValue;
            case 100:
                return DbValueType.pointerValue;
            case 101:
                return DbValueType.interfacePtrValue;
            case 250:
                return DbValueType.sameAsInputValue;
        }
        return DbValueType.unknownValue;
    }
    /**
     * Keeps only the bits above the low 12 to read the kind flag. 4096 means range, while 8192 and
     * 12288 (both flags set) both mean multiple values; 0 or any other combination falls back to
     * single value. For example 4107 & 0xFFFFF000 = 4096 gives DbRangeValueKind.
     */
    public static DbValueKind toDbValueKind(ValueType type)
    {
        if (type == null)
        {
            return null;
        }
        switch (type.value() & 0xFFFFF000)
        {
            case 4096:
                return DbValueKind.DbRangeValueKind;
            case 8192:
                return DbValueKind.DbMultipleValuesKind;
            case 12288:
                return DbValueKind.DbMultipleValuesKind;
        }
        return DbValueKind.DbSingleValueKind;
    }
    /**
     * Driver table-type numbers and TableKind numbers pair up one to one, and toDbTableType uses
     * the same pairs in reverse; unlisted numbers become UNKNOWN rather than null.
     */
    public static TableKind toTableKind(DbTableType dbTableType)
    {
        if (dbTableType == null)
        {
            return null;
        }
        switch (dbTableType.value())
        {
            case 5:
                return TableKind.STORED_PROCEDURE;
            case 2:
                return TableKind.VIEW;
            case 4:
                return TableKind.SYNONYM;
            case 3:
                return TableKind.SYSTEM_TABLE;
            case 1:
                return TableKind.BASE_TABLE;
            case 7:
                return TableKind.CUSTOM_COMMAND;
            case 6:
                return TableKind.ALIAS;
        }
        return TableKind.UNKNOWN;
    }
    /**
     * Mirror of toTableKind; an unlisted TableKind value yields TableType_Unknown.
     */
    public static DbTableType toDbTableType(TableKind tableKind)
    {
        if (tableKind == null)
        {
            return null;
        }
        switch (tableKind.getValue())
        {
            case 5:
                return DbTableType.TableType_StoredProc;
            case 7:
                return DbTableType.TableType_CustomCommand;
            case 2:
                return DbTableType.TableType_View;
            case 4:
                return DbTableType.TableType_Synonym;
            case 3:
                return DbTableType.TableType_SystemTable;
            case 6:
                return DbTableType.TableType_Alias;
            case 1:
                return DbTableType.TableType_BaseTable;
        }
        return DbTableType.TableType_Unknown;
    }
    /**
     * Only the database and SQL-expression kinds have counterparts; every other number maps to
     * UNKNOWN, and toDbFieldKind reverses the same two pairs.
     */
    public static FieldKind toFieldKind(DbFieldKind dbFieldKind)
    {
        if (dbFieldKind == null)
        {
            return null;
        }
        switch (dbFieldKind.value())
        {
            case 1:
                return FieldKind.DATABASE;
            case 2:
                return FieldKind.SQL_EXPRESSION;
        }
        return FieldKind.UNKNOWN;
    }
    public static DbFieldKind toDbFieldKind(FieldKind fieldKind)
    {
        if (fieldKind == null)
        {
            return null;
        }
        switch (fieldKind.getValue())
        {
            case 1:
                return DbFieldKind.DbFieldKind_Database;
            case 2:
                return DbFieldKind.DbFieldKind_SqlExpression;
        }
        return DbFieldKind.DbFieldKind_Unknown;
    }
    /**
     * Each of the seven query kinds uses the same number on both sides, so toDbQueryType reverses
     * this exactly; anything else becomes UNKNOWN.
     */
    public static QueryKind toQueryKind(DbQueryType dbQueryType)
    {
        if (dbQueryType == null)
        {
            return null;
        }
        switch (dbQueryType.value())
        {
            case 5:
                return QueryKind.OPEN_TABLE;
            case 6:
                return QueryKind.ATTACH_TO_ROWSET;
            case 7:
                return QueryKind.OPEN_CHILD_ROWSET;
            case 1:
                return QueryKind.COMPOSITE_QUERY;
            case 4:
                return QueryKind.STORED_PROCEDURE;
            case 3:
                return QueryKind.CUSTOM_COMMAND;
            case 2:
                return QueryKind.CONSTRUCTED_COMMAND;
        }
        return QueryKind.UNKNOWN;
    }
    public static DbQueryType toDbQueryType(QueryKind commandType)
    {
        if (commandType == null)
        {
            return null;
        }
        switch (commandType.getValue())
        {
            case 5:
                return DbQueryType.QueryType_OpenTable;
            case 6:
                return DbQueryType.QueryType_AttachToRowset;
            case 7:
                return DbQueryType.QueryType_OpenChildRowset;
            case 1:
                return DbQueryType.QueryType_CompositeQuery;
            case 4:
                return DbQueryType.QueryType_StoredProcedure;
            case 3:
                return DbQueryType.QueryType_CustomCommand;
            case 2:
                return DbQueryType.QueryType_ConstructedCommand;
        }
        return DbQueryType.QueryType_Unknown;
    }
    /**
     * Maps direction numbers 1 to 5 onto the ParameterKind with the same number;
     * toDbParameterDirection pairs them back, and unlisted numbers give UNKNOWN or
     * UnknownParameterDirection.
     */
    public static ParameterKind toParameterDirection(DbParameterDirection paramDirection)
    {
        if (paramDirection == null)
        {
            return null;
        }
        switch (paramDirection.value())
        {
            case 3:
                return ParameterKind.INPUT_OUTPUT;
            case 2:
                return ParameterKind.OUTPUT;
            case 1:
                return ParameterKind.INPUT;
            case 5:
                return ParameterKind.RETURN_COLUMN;
            case 4:
                return ParameterKind.RETURN_VALUE;
        }
        return ParameterKind.UNKNOWN;
    }
    public static DbParameterDirection toDbParameterDirection(ParameterKind parameterKind)
    {
        if (parameterKind == null)
        {
            return null;
        }
        switch (parameterKind.getValue())
        {
            case 3:
                return DbParameterDirection.InputOutputParameter;
            case 2:
                return DbParameterDirection.OutputParameter;
            case 1:
                return DbParameterDirection.InputParameter;
            case 5:
                return DbParameterDirection.ReturnColumnParameter;
            case 4:
                return DbParameterDirection.ReturnValueParameter;
        }
        return DbParameterDirection.UnknownParameterDirection;
    }
    /**
     * Unlike the other driver-to-engine converters, an unlisted node type returns null instead of
     * an unknown constant, so callers must handle null even for non-null input; the reverse method
     * falls back to DbFieldRange_UnknownNode.
     */
    public static RangeNodeKind toRangeNodeKind(DbFieldRangeNodeType nodeType)
    {
        if (nodeType == null)
        {
            return null;
        }
        switch (nodeType.value())
        {
            case 3:
                return RangeNodeKind.INVALID;
            case 2:
                return RangeNodeKind.OR;
            case 4:
                return RangeNodeKind.RANGE_INFO;
            case 1:
                return RangeNodeKind.AND;
        }
        return null;
    }
    public static DbFieldRangeNodeType toDbFieldRangeNodeType(RangeNodeKind kind)
    {
        if (kind == null)
        {
            return null;
        }
        switch (kind.getValue())
        {
            case 3:
                return DbFieldRangeNodeType.DbFieldRange_InvalidNode;
            case 2:
                return DbFieldRangeNodeType.DbFieldRange_OrNode;
            case 4:
                return DbFieldRangeNodeType.DbFieldRange_RangeInfoNode;
            case 1:
                return DbFieldRangeNodeType.DbFieldRange_AndNode;
        }
        return DbFieldRangeNodeType.DbFieldRange_UnknownNode;
    }
    /**
     * The two enums number the same operator one apart: driver value 0 becomes EQUAL here, and
     * toDbRangeOperator maps RangeOperator code 1 back to dbSelectIfEqual. Unlisted values return
     * null in both directions.
     */
    public static RangeOperator toRangeOperator(DbRangeOperator rangeOperator)
    {
        if (rangeOperator == null)
        {
            return null;
        }
        switch (rangeOperator.value())
        {
            case 9:
                return RangeOperator.NOT_STARTS_WITH;
            case 10:
                return RangeOperator.IS_NULL;
            case 11:
                return RangeOperator.NOT_IS_NULL;
            case 1:
                return RangeOperator.NOT_EQUAL;
            case 2:
                return RangeOperator.LESS_THAN;
            case 7:
                return RangeOperator.NOT_LIKE;
            case 3:
                return RangeOperator.NOT_LESS_THAN;
            case 4:
                return RangeOperator.GREATER_THAN;
            case 5:
                return RangeOperator.NOT_GREATER_THAN;
            case 6:
                return RangeOperator.LIKE;
            case 0:
                return RangeOperator.EQUAL;
            case 8:
                return RangeOperator.STARTS_WITH;
        }
        return null;
    }
    public static DbRangeOperator toDbRangeOperator(RangeOperator rangeOperator)
    {
        if (rangeOperator == null)
        {
            return null;
        }
        // Switches on getCode, and codes 1 to 12 each have a case.
        switch (rangeOperator.getCode())
        {
            case 12:
                return DbRangeOperator.dbSelectIfNotIsNull;
            case 11:
                return DbRangeOperator.dbSelectIfIsNull;
            case 9:
                return DbRangeOperator.dbSelectIfStartWith;
            case 10:
                return DbRangeOperator.dbSelectIfNotStartWith;
            case 8:
                return DbRangeOperator.dbSelectIfNotLike;
            case 7:
                return DbRangeOperator.dbSelectIfLike;
            case 1:
                return DbRangeOperator.dbSelectIfEqual;
            case 2:
                return DbRangeOperator.dbSelectIfNotEqual;
            case 3:
                return DbRangeOperator.dbSelectIfLessThan;
            case 4:
                return DbRangeOperator.dbSelectIfNotLessThan;
            case 5:
                return DbRangeOperator.dbSelectIfGreaterThan;
            case 6:
                return DbRangeOperator.dbSelectIfNotGreaterThan;
        }
        return null;
    }
    /**
     * Reads a driver value out of its CORBA Any with the extractor that matches its data type. The
     * ValueType is computed first for the empty-payload case, where a type-specific default comes
     * back instead of a value. Types without a case, such as pointer or same-as-input, yield an
     * empty StringValue.
     */
    public static CrystalValue toCrystalValue(DbValue dbValue)
    {
        if (dbValue == null)
        {
            return null;
        }
        DbValueType valueType = dbValue.dataType;
        ValueType boType = toValueType(valueType, dbValue.valueKind);
        if (dbValue.value == null)
        {
            return CrystalValue.GetDefaultValueForType(boType);
        }
        switch (valueType.value())
        {
            case 8:
                return BooleanValue.fromBoolean(dbValue.value.extract_boolean());
            case 7:
                return CurrencyValue.fromDouble(dbValue.value.extract_double());
            case 9:
                // Dates and times arrive as strings that Timestamp.valueOf must parse in
                // yyyy-mm-dd hh:mm:ss form; a string in any other form makes it throw
                // IllegalArgumentException.
                Timestamp timestamp = Timestamp.valueOf(dbValue.value.extract_wstring());
                // The parsed instant goes into a GregorianCalendar in the default time zone, which
                // is what DateValue.fromCalendar accepts.
                Calendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis(timestamp.getTime());
                return DateValue.fromCalendar(calendar);
            case 6:
                return NumberValue.fromDouble(dbValue.value.extract_double());
            // Decimal values are read as a float and widened to double, so digits beyond float
            // precision are not recovered.
            case 16:
                return NumberValue.fromDouble(dbValue.value.extract_float());
            case 17:
                return NumberValue.fromLong(dbValue.value.extract_longlong());
            case 18:
                // The unsigned 64-bit value comes back in a signed long, so a set top bit reads as
                // negative; adding 2^64 as a double restores the magnitude, e.g. -1 becomes about
                // 1.8446744073709552E19, without exact low digits.
                long lValue = dbValue.value.extract_ulonglong();
                if (lValue < 0L)
                {
                    return NumberValue.fromDouble(lValue + 18446744073709551616.0D);
                }
                return NumberValue.fromLong(lValue);
            case 5:
                // Unsigned 32-bit values come back in a signed int; a negative reading gets 2^32
                // added, so -1 becomes 4294967295, which a long holds exactly.
                long l = dbValue.value.extract_ulong();
                return NumberValue.fromLong((l < 0L) ? (l + 4294967296L) : l);
            case 4:
                return NumberValue.fromLong(dbValue.value.extract_long());
            case 3:
                // Same correction at 16 bits: -1 read from the short becomes 65535.
                long l2 = dbValue.value.extract_ushort();
                return NumberValue.fromLong((l2 < 0L) ? (l2 + 65536L) : l2);
            case 2:
                return NumberValue.fromLong(dbValue.value.extract_short());
            // Both 8-bit types use extract_char, whose char result is never negative when widened,
            // so no correction is applied.
            case 1:
            case 0:
                return NumberValue.fromLong(dbValue.value.extract_char());
            // Time values share the Timestamp string path, so the string must still contain a date
            // part for valueOf to parse it.
            case 10:
                timestamp = Timestamp.valueOf(dbValue.value.extract_wstring());
                calendar = new GregorianCalendar();
                calendar.setTimeInMillis(timestamp.getTime());
                return TimeValue.fromCalendar(calendar);
            case 15:
                timestamp = Timestamp.valueOf(dbValue.value.extract_wstring());
                calendar = new GregorianCalendar();
                calendar.setTimeInMillis(timestamp.getTime());
                return DateTimeValue.fromCalendar(calendar);
            // Memo and blob are read the same way as plain strings, through extract_wstring.
            case 13:
            case 14:
            case 11:
                return StringValue.fromString(dbValue.value.extract_wstring());
        }
        return StringValue.fromString("");
    }
    public static DbValue toDbValue(CrystalValue boValue)
    {
        if (boValue == null)
        {
            return null;
        }
        DbValue dbValue = new DbValue();
        ValueType boType = boValue.getValueType();
        dbValue.dataType = toDbValueType(boType);
        dbValue.valueKind = toDbValueKind(boType);
        // ORB.init() serves only as a factory for the empty Any that will hold the payload.
        dbValue.value = ORB.init().create_any();
        // Each case casts boValue to the class its base type implies, so a mismatch between
        // getValueType and the object's actual class throws ClassCastException.
        switch (boType.value() & 0xFFF)
        {
            case 8:
                boolean bValue = ((BooleanValue)boValue).getBoolean();
                dbValue.value.insert_boolean(bValue);
                break;
            // Currency and plain number both travel as a double.
            case 7:
            case 6:
                double val = ((NumericValue)boValue).getDouble();
                dbValue.value.insert_double(val);
                break;
            case 9:
                // The month from DateValue is reduced by one to fit GregorianCalendar's 0-based
                // months, so 3 becomes 2. The time of day is midnight in the default zone, and
                // Timestamp.toString produces the yyyy-mm-dd hh:mm:ss.f form that
                // Timestamp.valueOf parses back.
                Calendar calendar = new GregorianCalendar(((DateValue)boValue).getYear(), ((DateValue)boValue).getMonth() - 1, ((DateValue)boValue).getDay());
                Timestamp timestamp = new Timestamp(calendar.getTimeInMillis());
                dbValue.value.insert_string(timestamp.toString());
                break;
            case 16:
                float fVal = (float)((NumericValue)boValue).getDouble();
                dbValue.value.insert_float(fVal);
                break;
            case 17:
                long longVal = ((NumericValue)boValue).getLong();
                dbValue.value.insert_longlong(longVal);
                break;
            // The same long is stored for the unsigned variant; its bit pattern passes unchanged,
            // and toCrystalValue adds 2^64 back when it reads a negative.
            case 18:
                longVal = ((NumericValue)boValue).getLong();
                dbValue.value.insert_ulonglong(longVal);
                break;
            case 5:
                int intVal = ((NumericValue)boValue).getInt();
                dbValue.value.insert_ulong(intVal);
                break;
            case 4:
                int val2 = ((NumericValue)boValue).getInt();
                dbValue.value.insert_long(val2);
                break;
            case 3:
                // Narrowing to short keeps the low 16 bits, so 65535 becomes -1 here and is read
                // back as 65535 by the ushort correction in toCrystalValue.
                short sVal = (short)((NumericValue)boValue).getInt();
                dbValue.value.insert_ushort(sVal);
                break;
            case 2:
                sVal = (short)((NumericValue)boValue).getInt();
                dbValue.value.insert_short(sVal);
                break;
            case 1:
            case 0:
                // The int is narrowed to a char, keeping only its low 16 bits.
                char chVal = (char)((NumericValue)boValue).getInt();
                dbValue.value.insert_char(chVal);
                break;
            case 10:
                calendar = new GregorianCalendar();
                // The calendar starts at the current date and time; only HOUR_OF_DAY (Calendar
                // field 11), MINUTE (12) and SECOND (13) are overwritten, so the date part and the
                // milliseconds come from the moment of the call.
                calendar.set(11, ((TimeValue)boValue).getHours());
                calendar.set(12, ((TimeValue)boValue).getMinutes());
                calendar.set(13, ((TimeValue)boValue).getWholeSeconds());
                timestamp = new Timestamp(calendar.getTimeInMillis());
                dbValue.value.insert_string(timestamp.toString());
                break;
            case 15:
                // Date and time parts go into one calendar, again with the month reduced by one,
                // and getWholeSeconds leaves out any fraction of a second.
                calendar = new GregorianCalendar(((DateTimeValue)boValue).getDateValue().getYear(), ((DateTimeValue)boValue).getDateValue().getMonth() - 1, ((DateTimeValue)boValue).getDateValue().getDay(), ((DateTimeValue)boValue).getTimeValue().getHours(), ((DateTimeValue)boValue).getTimeValue().getMinutes(), ((DateTimeValue)boValue).getTimeValue().getWholeSeconds());
                timestamp = new Timestamp(calendar.getTimeInMillis());
                dbValue.value.insert_string(timestamp.toString());
                break;
            case 13:
                String strVal = ((StringValue)boValue).getString();
                dbValue.value.insert_wstring(strVal);
                break;
            case 14:
                strVal = ((StringValue)boValue).getString();
                dbValue.value.insert_wstring(strVal);
                break;
            case 11:
                strVal = ((StringValue)boValue).getString();
                dbValue.value.insert_wstring(strVal);
                break;
            // Any other base type also goes through the StringValue cast.
            default:
                strVal = ((StringValue)boValue).getString();
                dbValue.value.insert_wstring(strVal);
                break;
        }
        return dbValue;
    }
    /**
     * Copies a TableDescriptor into a new DbTableInfo; nQualifiers is derived from the qualifier
     * array, 0 when it is null, so two qualifiers give 2.
     */
    public static DbTableInfo toDbTableInfo(TableDescriptor bo_TableDescriptor)
    {
        if (bo_TableDescriptor == null)
        {
            return null;
        }
        DbTableInfo table = new DbTableInfo();
        table.tableName = bo_TableDescriptor.getTableName();
        table.description = bo_TableDescriptor.getDescription();
        table.fullyQualifiedName = bo_TableDescriptor.getQualifiedName();
        table.qualifiers = bo_TableDescriptor.getQualifiers();
        table.alias = bo_TableDescriptor.getAlias();
        table.isFlat = bo_TableDescriptor.isFlat();
        table.isLinkable = bo_TableDescriptor.isLinkable();
        table.externalIndexes = bo_TableDescriptor.getExternalIndexes();
        table.tableType = toDbTableType(bo_TableDescriptor.getTableType());
        table.nQualifiers = (table.qualifiers == null) ? 0 : table.qualifiers.length;
        return table;
    }
    /**
     * A null on either side leaves the target untouched.
     */
    public static void writeTableInfo(DbTableInfo dbTableInfo, TableInfo bo_TableInfo)
        throws QueryEngineException2
    {
        if (dbTableInfo == null || bo_TableInfo == null)
        {
            return;
        }
        bo_TableInfo.setTableName(dbTableInfo.tableName);
        bo_TableInfo.setQualifiedName(dbTableInfo.fullyQualifiedName);
        bo_TableInfo.setQualifiers(dbTableInfo.qualifiers);
        bo_TableInfo.setDescription(dbTableInfo.description);
        bo_TableInfo.setTableType(toTableKind(dbTableInfo.tableType));
        bo_TableInfo.setLinkable(dbTableInfo.isLinkable);
        bo_TableInfo.setFlat(dbTableInfo.isFlat);
        // External indexes and alias are written only when non-empty, so an empty or null driver
        // string leaves whatever the target already holds; the alias goes through setValidAlias
        // rather than a plain setter.
        if (dbTableInfo.externalIndexes != null && dbTableInfo.externalIndexes.length() > 0)
        {
            bo_TableInfo.setExternalIndexes(dbTableInfo.externalIndexes);
        }
        if (dbTableInfo.alias != null && dbTableInfo.alias.length() > 0)
        {
            bo_TableInfo.setValidAlias(dbTableInfo.alias);
        }
    }
    /**
     * Packs a logon property string and two optional binary arrays into a DbLogonInfo. Without a
     * property string it returns null, even when binary data is given. When both arrays are null
     * the binary data is eight zero bytes, the same bytes the layout below gives for two zero
     * lengths with nothing after them.
     */
    public static DbLogonInfo createLogonInfo(String logonProperties, byte[] bDbAuthenticationProperties, byte[] bSecurityInfo)
    {
        if (logonProperties == null)
        {
            return null;
        }
        DbLogonInfo dbLogonInfo = new DbLogonInfo();
        dbLogonInfo.logonProperties = logonProperties;
        if (bDbAuthenticationProperties == null && bSecurityInfo == null)
        {
            dbLogonInfo.binaryData = new byte[8];
            for (int i = 0; i < dbLogonInfo.binaryData.length; i++)
            {
                dbLogonInfo.binaryData[i] = 0;
            }
        }
        else
        {
            // Layout: both lengths as 4-byte little-endian ints, followed by both byte arrays
            int nBytesInDbAuthenticationProperties = 0;
            int nBytesInSecurityProperties = 0;
            int arrayPos = 0;
            if (bDbAuthenticationProperties != null)
            {
                nBytesInDbAuthenticationProperties = bDbAuthenticationProperties.length;
            }
            if (bSecurityInfo != null)
            {
                nBytesInSecurityProperties = bSecurityInfo.length;
            }
            // Example: a 3-byte authentication array and a null security array give 8 + 3 + 0 = 11
            // bytes: 03 00 00 00, then 00 00 00 00, then the three authentication bytes;
            // binaryDataLength records the same total.
            dbLogonInfo.binaryData = new byte[8 + nBytesInDbAuthenticationProperties + nBytesInSecurityProperties];
            dbLogonInfo.binaryDataLength = dbLogonInfo.binaryData.length;
            byte[] nBytesInDbAuthenticationPropertiesInBytes = intToBytes(nBytesInDbAuthenticationProperties);
            for (int j = 0; j < nBytesInDbAuthenticationPropertiesInBytes.length; j++)
            {
                dbLogonInfo.binaryData[arrayPos++] = nBytesInDbAuthenticationPropertiesInBytes[j];
            }
            byte[] nBytesInSecurityPropertiesInBytes = intToBytes(nBytesInSecurityProperties);
            for (int k = 0; k < nBytesInSecurityPropertiesInBytes.length; k++)
            {
                dbLogonInfo.binaryData[arrayPos++] = nBytesInSecurityPropertiesInBytes[k];
            }
            // arrayPos is 8 here; the authentication bytes must come before the security bytes to
            // match the order of the two length headers.
            for (int l = 0; l < nBytesInDbAuthenticationProperties; l++)
            {
                dbLogonInfo.binaryData[arrayPos++] = bDbAuthenticationProperties[l];
            }
            for (int m = 0; m < nBytesInSecurityProperties; m++)
            {
                dbLogonInfo.binaryData[arrayPos++] = bSecurityInfo[m];
            }

        }
        return dbLogonInfo;
    }
    /**
     * Splits an int into four bytes, least significant first, with byte i taken as (value >> 8*i)
     * & 0xFF; for 300 (0x12C) the result is 2C 01 00 00.
     */
    private static byte[] intToBytes(int value)
    {
        byte[] bytes = new byte[4];
        for (int i = 0; (i < bytes.length) && (i < 4); ++i)
        {
            bytes[i] = (byte)((value >> 8 * i) & 0xFF);
        }
        return bytes;
    }
    public static void fillLogonInfo(DbLogonInfo dbLogonInfo, LogonInfo boLogonInfo)
    {
        if (dbLogonInfo == null)
        {
            return;
        }
        if (boLogonInfo == null)
        {
            boLogonInfo = new LogonInfo();
        }
        // Assignment shares the same byte array, so later changes to its contents through either
        // object are seen by both.
        boLogonInfo.binaryData = dbLogonInfo.binaryData;
        // A fresh property list is built from the parsed string, replacing any list the target
        // already had.
        boLogonInfo.properties = new ConnectionPropertyList(false);
        boLogonInfo.properties.parse(dbLogonInfo.logonProperties);
    }
    /**
     * Field-for-field copy of the table filter options; maxTables lands in maxNTables, and the
     * match strings pass through unchanged, null included.
     */
    public static DbFetchTableOptions toFetchTableOptions(FetchTableOptions fetchOptions)
    {
        if (fetchOptions == null)
        {
            return null;
        }
        DbFetchTableOptions dbOptions = new DbFetchTableOptions();
        dbOptions.includeBaseTable = fetchOptions.includeBaseTable;
        dbOptions.includeView = fetchOptions.includeView;
        dbOptions.includeSystemTable = fetchOptions.includeSystemTable;
        dbOptions.includeSynonym = fetchOptions.includeSynonym;
        dbOptions.includeStoredProcedure = fetchOptions.includeStoredProcedure;
        dbOptions.includeAlias = fetchOptions.includeAlias;
        dbOptions.maxNTables = fetchOptions.maxTables;
        dbOptions.matchTableName = fetchOptions.matchTableName;
        dbOptions.matchOwnerName = fetchOptions.matchOwnerName;
        return dbOptions;
    }
    /**
     * Builds a driver parameter description. The default value goes through toDbValue, so a null
     * default stays null, and the data type loses any kind flag because toDbValueType keeps only
     * the low 12 bits.
     */
    public static DbParameterInfo toDbParameterInfo(ParamColumnInfo bo_ParamColumnInfo)
    {
        if (bo_ParamColumnInfo == null)
        {
            return null;
        }
        DbParameterInfo dbParamColumnInfo = new DbParameterInfo();
        dbParamColumnInfo.paramDirection = toDbParameterDirection(bo_ParamColumnInfo.getDirection());
        dbParamColumnInfo.nullable = bo_ParamColumnInfo.isNullable();
        dbParamColumnInfo.allowRanges = bo_ParamColumnInfo.allowsRanges();
        dbParamColumnInfo.defaultValue = toDbValue(bo_ParamColumnInfo.getDefaultValue());
        dbParamColumnInfo.name = bo_ParamColumnInfo.getName();
        dbParamColumnInfo.dataType = toDbValueType(bo_ParamColumnInfo.getValueType());
        dbParamColumnInfo.nBytesInField = bo_ParamColumnInfo.getLength();
        dbParamColumnInfo.attributes = bo_ParamColumnInfo.getAttributes();
        dbParamColumnInfo.precision = bo_ParamColumnInfo.getPrecision();
        dbParamColumnInfo.description = bo_ParamColumnInfo.getDescription();
        dbParamColumnInfo.allowMultipleValues = bo_ParamColumnInfo.allowsMultipleValues();
        return dbParamColumnInfo;
    }
    /**
     * Reverse of toDbParameterInfo into an existing definition. The value type is rebuilt with a
     * null kind, so its kind flag is always 0, and the default comes back through toCrystalValue,
     * which returns a type default when the DbValue holds no Any.
     */
    public static void fillParameterInfo(DbParameterInfo dbParamColumnInfo, ParamColumnDefinition bo_ParamColumnInfo)
    {
        if (dbParamColumnInfo == null || bo_ParamColumnInfo == null)
        {
            return;
        }
        bo_ParamColumnInfo.setName(dbParamColumnInfo.name);
        bo_ParamColumnInfo.setDescription(dbParamColumnInfo.description);
        bo_ParamColumnInfo.setValueType(toValueType(dbParamColumnInfo.dataType, null));
        bo_ParamColumnInfo.setLength(dbParamColumnInfo.nBytesInField);
        bo_ParamColumnInfo.setAttributes(dbParamColumnInfo.attributes);
        bo_ParamColumnInfo.setNullable(dbParamColumnInfo.nullable);
        bo_ParamColumnInfo.setDirection(toParameterDirection(dbParamColumnInfo.paramDirection));
        bo_ParamColumnInfo.setAllowMultipleValues(dbParamColumnInfo.allowMultipleValues);
        bo_ParamColumnInfo.setAllowRanges(dbParamColumnInfo.allowRanges);
        bo_ParamColumnInfo.setDefaultValue(toCrystalValue(dbParamColumnInfo.defaultValue));
        bo_ParamColumnInfo.setPrecision(dbParamColumnInfo.precision);
    }
    public static void fillFieldInfo(DbFieldInfo dbFieldInfo, FieldDefinition bo_FieldInfo)
    {
        if (dbFieldInfo == null || bo_FieldInfo == null)
        {
            return;
        }
        bo_FieldInfo.setName(dbFieldInfo.name);
        bo_FieldInfo.setAttributes(dbFieldInfo.attributes);
        bo_FieldInfo.setDescription(dbFieldInfo.description);
        bo_FieldInfo.setPrecision(dbFieldInfo.precision);
        bo_FieldInfo.setValueType(toValueType(dbFieldInfo.fieldType, null));
        // String fields get their length recomputed as (nBytesInField + 1) * 2, so a 10-byte field
        // is stored as 22; every other type keeps nBytesInField as it is.
        if (bo_FieldInfo.getValueType() == ValueType.string)
        {
            bo_FieldInfo.setLength((dbFieldInfo.nBytesInField + 1) * 2);
        }
        else
        {
            bo_FieldInfo.setLength(dbFieldInfo.nBytesInField);
        }
    }
    /**
     * Builds a standalone FieldInfo; unlike fillFieldInfo it copies nBytesInField unchanged for
     * strings too, and it carries no name or description.
     */
    public static FieldInfo toFieldInfo(DbFieldInfo dbFieldInfo)
    {
        if (dbFieldInfo == null)
        {
            return null;
        }
        FieldInfo info = new FieldInfo();
        info.fieldKind = toFieldKind(dbFieldInfo.fieldKind);
        info.valueType = toValueType(dbFieldInfo.fieldType, null);
        info.length = dbFieldInfo.nBytesInField;
        info.attributes = dbFieldInfo.attributes;
        info.precision = dbFieldInfo.precision;
        return info;
    }
    /**
     * Resolves both table names through the ObjectCatalog, which must be non-null once the other
     * two arguments are, and casts each result to TableDescriptor, so a name bound to another kind
     * of object throws ClassCastException. The field name arrays go to the setters as they are.
     */
    public static void fillForeignKeyInfo(DbForeignKeyInfo dbForeignKeyInfo, LinkDefinition bo_LinkDefinition, ObjectCatalog objectCatalog)
        throws QueryEngineException2
    {
        if (dbForeignKeyInfo == null || bo_LinkDefinition == null)
        {
            return;
        }
        bo_LinkDefinition.setPrimaryKeyName(dbForeignKeyInfo.primaryKeyName);
        bo_LinkDefinition.setForeignKeyName(dbForeignKeyInfo.foreignKeyName);
        bo_LinkDefinition.setFromTable((TableDescriptor)objectCatalog.lookup(dbForeignKeyInfo.linkInfo.fromTableName));
        bo_LinkDefinition.setToTable((TableDescriptor)objectCatalog.lookup(dbForeignKeyInfo.linkInfo.toTableName));
        bo_LinkDefinition.setFromFieldNames(dbForeignKeyInfo.linkInfo.fromFieldNames);
        bo_LinkDefinition.setToFieldNames(dbForeignKeyInfo.linkInfo.toFieldNames);
    }
    /**
     * Copies name, primary-key and unique flags and column names one to one.
     */
    public static void fillIndexInfo(DbIndexInfo dbIndexInfo, IndexInfo bo_IndexInfo)
    {
        if (dbIndexInfo == null || bo_IndexInfo == null)
        {
            return;
        }
        bo_IndexInfo.setName(dbIndexInfo.name);
        bo_IndexInfo.setPrimaryKey(dbIndexInfo.primaryKey);
        bo_IndexInfo.setUniqueValues(dbIndexInfo.uniqueValues);
        bo_IndexInfo.setColumnNames(dbIndexInfo.columnNames);
    }
    /**
     * Qualifies the field name with its table's name and a dot, e.g. table Orders and field ID
     * give Orders.ID. The table's tableName is read from the toDbTableInfo result, so the field
     * must have a table.
     */
    public static DbFieldInfo toDbFieldInfo(DatabaseField bo_FieldInfo)
    {
        if (bo_FieldInfo == null)
        {
            return null;
        }
        DbFieldInfo dbFieldInfo = new DbFieldInfo();
        dbFieldInfo.nBytesInField = bo_FieldInfo.getLength();
        dbFieldInfo.attributes = bo_FieldInfo.getAttributes();
        dbFieldInfo.description = bo_FieldInfo.getDescription();
        dbFieldInfo.precision = bo_FieldInfo.getPrecision();
        dbFieldInfo.fieldType = toDbValueType(bo_FieldInfo.getValueType());
        dbFieldInfo.fieldKind = toDbFieldKind(bo_FieldInfo.getFieldKind());
        dbFieldInfo.table = toDbTableInfo(bo_FieldInfo.getTable());
        dbFieldInfo.name = dbFieldInfo.table.tableName + ".";
        dbFieldInfo.name += bo_FieldInfo.getName();
        return dbFieldInfo;
    }
    /**
     * Unlike toDbFieldInfo, keeps the name as given and leaves table unset; this is the form used
     * for sort, group and range fields.
     */
    public static DbFieldInfo toDbFieldInfoFromField(Field bo_Field)
    {
        if (bo_Field == null)
        {
            return null;
        }
        DbFieldInfo dbFieldInfo = new DbFieldInfo();
        dbFieldInfo.name = bo_Field.getName();
        dbFieldInfo.description = bo_Field.getDescription();
        dbFieldInfo.nBytesInField = bo_Field.getLength();
        dbFieldInfo.attributes = bo_Field.getAttributes();
        dbFieldInfo.precision = bo_Field.getPrecision();
        dbFieldInfo.fieldKind = toDbFieldKind(bo_Field.getFieldKind());
        dbFieldInfo.fieldType = toDbValueType(bo_Field.getValueType());
        return dbFieldInfo;
    }
    /**
     * The field goes through toDbFieldInfoFromField, so its name is not qualified with a table.
     */
    public static DbSortFieldInfo toDbSortFieldInfo(SortField bo_SortFieldInfo)
    {
        if (bo_SortFieldInfo == null)
        {
            return null;
        }
        DbSortFieldInfo dbSortFieldInfo = new DbSortFieldInfo();
        dbSortFieldInfo.field = toDbFieldInfoFromField(bo_SortFieldInfo.getField());
        dbSortFieldInfo.ascending = bo_SortFieldInfo.isAscending();
        return dbSortFieldInfo;
    }
    /**
     * Converts one node: its kind plus a DbRangeInfo built from the node's field, value and
     * operator. The DbRangeInfo is created for every node kind, AND and OR included, and each part
     * goes through its own converter, so a missing field, value or operator becomes null inside
     * it.
     */
    public static DbFieldRangeNode toDbFieldRangeNode(FieldRangeNode bo_FieldRangeNode)
        throws QueryEngineException2
    {
        if (bo_FieldRangeNode == null)
        {
            return null;
        }
        DbFieldRangeNode dbFieldRangeNode = new DbFieldRangeNode();
        dbFieldRangeNode.nodeKind = toDbFieldRangeNodeType(bo_FieldRangeNode.getNodeKind());
        dbFieldRangeNode.rangeInfo = new DbRangeInfo();
        dbFieldRangeNode.rangeInfo.field = toDbFieldInfoFromField(bo_FieldRangeNode.getField());
        dbFieldRangeNode.rangeInfo.value = toDbValue(bo_FieldRangeNode.getValue());
        dbFieldRangeNode.rangeInfo.selectionOperator = toDbRangeOperator(bo_FieldRangeNode.getOperator());
        return dbFieldRangeNode;
    }
    /**
     * Copies the FROM, WHERE and ORDER BY override, prefix and suffix settings one to one.
     */
    public static DbQueryModifications toDbQueryModifications(QueryModifications bo_QueryModifications)
    {
        if (bo_QueryModifications == null)
        {
            return null;
        }
        DbQueryModifications dbQueryMods = new DbQueryModifications();
        dbQueryMods.overrideFrom = bo_QueryModifications.overrideFrom;
        dbQueryMods.fromPrefix = bo_QueryModifications.fromPrefix;
        dbQueryMods.fromSuffix = bo_QueryModifications.fromSuffix;
        dbQueryMods.overrideWhere = bo_QueryModifications.overrideWhere;
        dbQueryMods.wherePrefix = bo_QueryModifications.wherePrefix;
        dbQueryMods.whereSuffix = bo_QueryModifications.whereSuffix;
        dbQueryMods.overrideOrderBy = bo_QueryModifications.overrideOrderBy;
        dbQueryMods.orderByPrefix = bo_QueryModifications.orderByPrefix;
        dbQueryMods.orderBySuffix = bo_QueryModifications.orderBySuffix;
        return dbQueryMods;
    }
    /**
     * Copies the execution flags and the record limit, and nests the converted query
     * modifications, which are null when the source has none.
     */
    public static DbQueryOptions toDbQueryOptions(QueryOptions bo_QueryOptions)
    {
        if (bo_QueryOptions == null)
        {
            return null;
        }
        DbQueryOptions dbQueryOptions = new DbQueryOptions();
        dbQueryOptions.maxRecordsToRead = bo_QueryOptions.maxRecordsToRead;
        dbQueryOptions.asyncExecution = bo_QueryOptions.asyncExecution;
        dbQueryOptions.scrollableCursorRequired = bo_QueryOptions.scrollableCursorRequired;
        dbQueryOptions.bookmarksRequired = bo_QueryOptions.bookmarksRequired;
        dbQueryOptions.rangeInfoAddedFromLinkInfo = bo_QueryOptions.rangeInfoAddedFromLinkInfo;
        dbQueryOptions.queryMods = toDbQueryModifications(bo_QueryOptions.getQueryModifications());
        dbQueryOptions.useRobustPlan = bo_QueryOptions.useRobustPlan;
        return dbQueryOptions;
    }
    /**
     * Describes what to read: the tables collected from the query, its required fields with
     * table-qualified names, and the record and group range trees. Each array is sized from its
     * collection and stays null when the count is 0.
     */
    public static DbQueryDefinition1 toDbQueryDefinition1(Query bo_Query)
        throws QueryEngineException2
    {
        if (bo_Query == null)
        {
            return null;
        }
        DbQueryDefinition1 dbQueryDef1 = new DbQueryDefinition1();
        List tables = QueryUtilities.collectTables(bo_Query, false);
        dbQueryDef1.nTables = (tables == null) ? 0 : tables.size();
        if (dbQueryDef1.nTables > 0)
        {
            dbQueryDef1.tables = new DbTableInfo[dbQueryDef1.nTables];
            int i = 0;
            Iterator iter = tables.iterator();
            while (iter.hasNext())
            {
                TableDescriptor table = (TableDescriptor)iter.next();
                // A null entry triggers an assertion and is skipped without advancing i, so it
                // shows up as a trailing null slot while nTables still counts it.
                if (table == null)
                {
                    CrystalAssert.assertTrue(false);
                    continue;
                }
                dbQueryDef1.tables[i++] = toDbTableInfo(table);
            }
        }
        ColumnSelection fields = bo_Query.getRequiredFields();
        dbQueryDef1.nRequiredFields = (fields == null) ? 0 : fields.size();
        if (dbQueryDef1.nRequiredFields > 0)
        {
            dbQueryDef1.requiredFields = new DbFieldInfo[dbQueryDef1.nRequiredFields];
            int i = 0;
            Iterator iter2 = fields.iterator();
            while (iter2.hasNext())
            {
                // Required fields are cast to DatabaseField, the type toDbFieldInfo takes in order
                // to read the field's table for the qualified name.
                DatabaseField field = (DatabaseField)iter2.next();
                if (field == null)
                {
                    CrystalAssert.assertTrue(false);
                    continue;
                }
                dbQueryDef1.requiredFields[i++] = toDbFieldInfo(field);
            }
        }
        // Both trees go through toDbFieldRangeNode, which returns null when a tree is absent.
        dbQueryDef1.rangeInfoTree = toDbFieldRangeNode(bo_Query.getRangeInfoTree());
        dbQueryDef1.groupRangeInfoTree = toDbFieldRangeNode(bo_Query.getGroupRangeInfoTree());
        return dbQueryDef1;
    }
    /**
     * Describes ordering, grouping, parameters and the distinct flag. The sort and group counts
     * hold the full selection size, while the single sortFields and groupFields entries are built
     * from element 0 of each selection.
     */
    public static DbQueryDefinition2 toDbQueryDefinition2(Query bo_Query)
        throws QueryEngineException2
    {
        if (bo_Query == null)
        {
            return null;
        }
        DbQueryDefinition2 dbQueryDef2 = new DbQueryDefinition2();
        ColumnSelection sortFields = bo_Query.getSortFields();
        dbQueryDef2.nSortFields = (sortFields == null) ? 0 : sortFields.size();
        if (dbQueryDef2.nSortFields > 0)
        {
            dbQueryDef2.sortFields = toDbSortFieldInfo((SortField)sortFields.get(0));
        }
        ColumnSelection groupFields = bo_Query.getGroupFields();
        dbQueryDef2.nGroupFields = (groupFields == null) ? 0 : groupFields.size();
        if (dbQueryDef2.nGroupFields > 0)
        {
            dbQueryDef2.groupFields = new DbGroupFieldInfo();
            dbQueryDef2.groupFields.field = toDbFieldInfoFromField((Field)groupFields.get(0));
        }
        ColumnSelection parameters = bo_Query.getParameters();
        dbQueryDef2.nParameters = (parameters == null) ? 0 : parameters.size();
        if (dbQueryDef2.nParameters > 0)
        {
            // Parameter descriptions and input values live in parallel arrays indexed by i, so
            // both must advance together.
            dbQueryDef2.parameters = new DbParameterInfo[dbQueryDef2.nParameters];
            dbQueryDef2.parameterInputValues = new DbValue[dbQueryDef2.nParameters];
            int i = 0;
            Iterator iter3 = parameters.iterator();
            while (iter3.hasNext())
            {
                QueryParameter param = (QueryParameter)iter3.next();
                // A null parameter is asserted and skipped without advancing i, leaving null slots
                // at the end of both arrays.
                if (param == null)
                {
                    CrystalAssert.assertTrue(false);
                    continue;
                }
                dbQueryDef2.parameters[i] = toDbParameterInfo(param.getParameterInfo());
                CrystalValue paramVal = param.getValue();
                // A parameter without a value is sent as a single string-typed DbValue holding an
                // empty Any, so its slot still gets a DbValue.
                if (paramVal == null)
                {
                    DbValue dbValue = new DbValue();
                    dbValue.dataType = DbValueType.stringValue;
                    dbValue.valueKind = DbValueKind.DbSingleValueKind;
                    dbValue.value = ORB.init().create_any();
                    dbQueryDef2.parameterInputValues[i++] = dbValue;
                    continue;
                }
                dbQueryDef2.parameterInputValues[i++] = toDbValue(paramVal);
            }
        }
        // getSelectOptions must return non-null here because its field is read directly.
        dbQueryDef2.selectDistinctRecords = bo_Query.getSelectOptions().selectDistinctRecords;
        return dbQueryDef2;
    }
    /**
     * Wraps the options in a one-element array, copying only matchAuthenticationProps.
     */
    public static DbMatchLogonInfoOptions[] toDbMatchLogonInfoOptions(MatchLogonInfoOptions bo_MatchLogonInfoOptions)
    {
        if (bo_MatchLogonInfoOptions == null)
        {
            return null;
        }
        DbMatchLogonInfoOptions[] dbMatchLogonInfoOptions = new DbMatchLogonInfoOptions[1];
        dbMatchLogonInfoOptions[0] = new DbMatchLogonInfoOptions();
        dbMatchLogonInfoOptions[0].matchAuthenticationProps = bo_MatchLogonInfoOptions.matchAuthenticationProps;
        return dbMatchLogonInfoOptions;
    }
    /**
     * Unpacks a datum union by its discriminator. Its numbering differs from the DbValueType
     * numbers used in toCrystalValue: here 12 and 13 are memo text, 14 and 16 to 20 are binary,
     * and 21 is a number. Dates and times come as structured fields rather than strings, and a
     * discriminator with no case returns null instead of an empty string.
     */
    public static CrystalValue toCrystalValueFromDatum(final datum_value datum)
    {
        if ( datum == null ) return null;

        switch ( datum.discriminator().value() )
        {
        case 0 :
            return NumberValue.fromLong( datum.s8() );

        case 1 :
            return NumberValue.fromLong( datum.u8() );

        case 2 :
            return NumberValue.fromLong( datum.s16() );

        case 3 :
        {
            // The unsigned 16-bit field comes back signed; negatives get 65536 added, so -2
            // becomes 65534.
            long l = datum.u16();
            return NumberValue.fromLong( (l < 0) ? (l + 65536) : l );            
        }

        case 4 :
            return NumberValue.fromLong( datum.s32() );
            
        case 5 :
        {
            // Same correction at 32 bits: -1 becomes 4294967295.
            long l = datum.u32();
            return NumberValue.fromLong( (l < 0) ? (l + 4294967296L) : l );            
        }

        case 6 :
            return NumberValue.fromDouble( datum.number() );

        case 7 :
            return CurrencyValue.fromDouble( datum.currency() );

        case 8 :
            return BooleanValue.fromBoolean( datum.bool() );
        
        case 9 :
        {
            // One is added to the month before DateValue.fromYMD, matching the minus one that
            // toDbValue applies when it builds a GregorianCalendar; a month field of 0 becomes 1.
            datetime_value dtv = datum.date();
            return DateValue.fromYMD( dtv.year, dtv.month+1, dtv.day );
        }
        
        case 10 :
        {
            // Casting before multiplying keeps the product in long arithmetic; a full day of
            // 86,400,000 times 1,000,000 would not fit in an int. One hour, 3,600,000, becomes
            // 3,600,000,000,000.
            long ns = (long)datum.time().time;
            ns *= 1000000L; // original value is in millisecs, CrystalValue takes nanosecs
            return TimeValue.fromTimeInNs( ns );
        }
        
        case 11 :
            return StringValue.fromString( datum.text() );
            
        case 12 :
            return StringValue.fromString( datum.t_memo() );

        case 13 :
            return StringValue.fromString( datum.p_memo() );            

        case 14 :
            return BinaryValue.fromByteArray( datum.blob() );

        case 15 :
        {
            datetime_value dtv = datum.datetime();
            // The date fields and the time field of the same datetime_value build separate
            // DateValue and TimeValue objects that are then joined into one DateTimeValue.
            return DateTimeValue.fromDateAndTimeValues( DateValue.fromYMD( dtv.year, dtv.month + 1, dtv.day ), TimeValue.fromTimeInNs( dtv.time * 1000000L ) ); // original value is in milliseconds, must convert to nanoseconds for TimeValue
        }

        case 16 :
            return BinaryValue.fromByteArray( datum.bitmap() );
            
        case 17 :
            return BinaryValue.fromByteArray( datum.icon() );
            
        case 18 :
            return BinaryValue.fromByteArray( datum.picture() );
            
        case 19 :
            return BinaryValue.fromByteArray( datum.ole() );
            
        case 20 :
            return BinaryValue.fromByteArray( datum.chart() );
            
        // The unknown member still becomes a NumberValue rather than a string or null.
        case 21 :
            return NumberValue.fromLong( datum.unknown() );
            
        }

        // Reached only for discriminators without a case above.
        return null;
    }
}
