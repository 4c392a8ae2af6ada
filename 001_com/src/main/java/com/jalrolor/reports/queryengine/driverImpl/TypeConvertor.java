/*
 * Converts data between the query engine's own types and the OCAdbdll driver structures, in both
 * directions. Small code mappers translate value types, value kinds, table types, field kinds,
 * query types, parameter directions, range node types and range operators. toCrystalValue and
 * toDbValue move single values in and out of the CORBA Any held by a DbValue. The to* builders
 * assemble driver descriptions from engine objects by calling those mappers. The apply* methods
 * copy driver results back onto existing engine objects. toDbQueryDefinition1 and
 * toDbQueryDefinition2 sit at the top and build whole query descriptions from tables, fields,
 * range nodes, sort and group fields, and parameters.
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

import com.dranetor.thirdparty.org.omg.CORBA.ORB;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.common.value.BinaryValue;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.DatabaseField;
import com.jalrolor.reports.queryengine.FetchTableOptions;
import com.jalrolor.reports.queryengine.FieldInfo;
import com.jalrolor.reports.queryengine.FieldKind;
import com.jalrolor.reports.queryengine.ForeignKeyInfoItem;
import com.jalrolor.reports.queryengine.IDatabaseField;
import com.jalrolor.reports.queryengine.IField;
import com.jalrolor.reports.queryengine.IParameter;
import com.jalrolor.reports.queryengine.IParameterValue;
import com.jalrolor.reports.queryengine.IQueryInfo;
import com.jalrolor.reports.queryengine.IRangeInfoNode;
import com.jalrolor.reports.queryengine.ISortField;
import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.Index;
import com.jalrolor.reports.queryengine.MatchLogonInfoOptions;
import com.jalrolor.reports.queryengine.Parameter;
import com.jalrolor.reports.queryengine.ParameterDirection;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.QueryInfo;
import com.jalrolor.reports.queryengine.QueryModifications;
import com.jalrolor.reports.queryengine.QueryOptions;
import com.jalrolor.reports.queryengine.QueryType;
import com.jalrolor.reports.queryengine.RangeNodeType;
import com.jalrolor.reports.queryengine.RangeOperator;
import com.jalrolor.reports.queryengine.Table;
import com.jalrolor.reports.queryengine.TableType;
import com.jalrolor.reports.queryengine.collections.ITables;
import com.jalrolor.reports.queryengine.collections.Properties;
import com.jalrolor.reports.queryengine.driver.LogonInfo;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

/**
 * Has no mutable state. Every method reads its arguments and then either returns a new object or
 * writes into a target passed in, so calls can be made in any order.
 */
public class TypeConvertor
{
   /**
    * Joins a table name and a field name in toDbFieldInfo, giving names such as Orders.Id.
    */
   private static final String separator = ".";

   /**
    * Private so that no instance can be made; every member is static.
    */
   private TypeConvertor()
   {
   }

   /**
    * Builds a ValueType code by OR-ing a base type number with a kind flag. The base is the driver
    * type's value, kept as it is for 0–11 and 13–18. Values 19, 20 and 21 move to 100, 101 and
    * 250, and anything else, including 12, becomes 255. A null kind adds nothing. The result is
    * whatever ValueType.forCode returns for the combined number.
    */
   public static ValueType toValueType( DbValueType dbValueType, DbValueKind dbValueKind )
   {
      // A null type gives null even when a kind is supplied.
      if (dbValueType == null) return null;

      // 255 is the fallback base number; the default branch below sets it again.
      int oi = 255;

      switch(dbValueType.value())
      {
      case 0:    oi = 0; break;
      case 1:    oi = 1; break;
      case 2:    oi = 2; break;
      case 3:    oi = 3; break;
      case 4:    oi = 4; break;
      case 5:    oi = 5; break;
      case 6:    oi = 6; break;
      case 7:    oi = 7; break;
      case 8:    oi = 8; break;
      case 9:    oi = 9; break;
      case 10:   oi = 10; break;
      case 11:   oi = 11; break;
      case 13:   oi = 13; break;
      case 14:   oi = 14; break;
      case 15:   oi = 15; break;
      case 16:   oi = 16; break;
      case 17:   oi = 17; break;
      case 18:   oi = 18; break;
      // 100, 101 and 250 are the numbers that toDbValueType turns into pointerValue,
      // interfacePtrValue and sameAsInputValue.
      case 19:   oi = 100; break;
      case 20:   oi = 101; break;
      case 21:   oi = 250; break;

      // all the rest of the field types are classified as "unknown"
      default: oi = 255; break;
      }

      // The kind flags are 4096 (0x1000) and 8192 (0x2000), above the low 12 bits that hold the
      // base number, so OR-ing them in never disturbs the base.
      int kindOi = 0;

      if (dbValueKind ==  null) kindOi = 0;
      else
      {
         // Only kind values 2 and 3 set a flag. Every other kind, like a null kind, adds 0, and
         // toDbValueKind turns that 0 back into DbSingleValueKind.
         switch(dbValueKind.value())
         {
         case 2:  kindOi = 4096; break;
         case 3:  kindOi = 8192; break;
         default: kindOi = 0; break;
         }
      }

      // Example: type value 4 with kind value 2 gives 4 | 4096 = 4100. Type 20 with kind 3 gives
      // 101 | 8192 = 8293. Type 11 with a null kind gives plain 11.
      return ValueType.forCode(  oi | kindOi );
   }

   /**
    * Undoes the base-number part of toValueType. The kind flags are masked off with 0xfff and the
    * remaining number picks the driver type. For example, code 4100 masks to 4 and gives
    * int32sValue. The numbers 12 and 255 have no case and give unknownValue, never null; only a
    * null argument returns null.
    */
   public static DbValueType toDbValueType( ValueType valueType )
   {
      if (valueType == null) return null;

      DbValueType dbValueType = null;

      int oi = valueType.getCode() & 0xfff;

      // type codes without a binding here end up as DbValueType.unknownValue
      switch(oi)
      {
      case 0:      dbValueType = DbValueType.int8sValue; break;
      case 1:      dbValueType = DbValueType.int8uValue; break;
      case 2:      dbValueType = DbValueType.int16sValue; break;
      case 3:      dbValueType = DbValueType.int16uValue; break;
      case 4:      dbValueType = DbValueType.int32sValue; break;
      case 5:      dbValueType = DbValueType.int32uValue; break;
      case 6:      dbValueType = DbValueType.numberValue; break;
      case 7:      dbValueType = DbValueType.currencyValue; break;
      case 8:      dbValueType = DbValueType.booleanValue; break;
      case 9:      dbValueType = DbValueType.dateValue; break;
      case 10:     dbValueType = DbValueType.timeValue; break;
      case 11:     dbValueType = DbValueType.stringValue; break;
      case 13:     dbValueType = DbValueType.memoValue; break;
      case 14:     dbValueType = DbValueType.blobValue; break;
      case 15:     dbValueType = DbValueType.datetimeValue; break;
      case 16:     dbValueType = DbValueType.decimalValue; break;
      case 17:     dbValueType = DbValueType.int64sValue; break;
      case 18:     dbValueType = DbValueType.int64uValue; break;
      case 100:    dbValueType = DbValueType.pointerValue; break;
      case 101:    dbValueType = DbValueType.interfacePtrValue; break;
      case 250:    dbValueType = DbValueType.sameAsInputValue; break;

      default:     dbValueType = DbValueType.unknownValue; break;
      }

      return dbValueType;
   }

   /**
    * Reads only the bits from 4096 upward. 4096 gives DbRangeValueKind and 8192 gives
    * DbMultipleValuesKind. 12288, both flags together, also counts as multiple values. A code with
    * no flag bits, or any other combination, gives DbSingleValueKind. Example: 8203 (11 | 8192)
    * gives DbMultipleValuesKind.
    */
   public static DbValueKind toDbValueKind( ValueType valueType  )
   {
      if (valueType == null) return null;

      DbValueKind valueTypeKind = null;

      // ~0xfff keeps every bit above the low 12, so a flag other than 4096 or 8192 falls to the
      // default single kind.
      int kindOi = valueType.getCode() &  ~0xfff;

      switch(kindOi)
      {
      case 4096: valueTypeKind = DbValueKind.DbRangeValueKind; break;
      case 8192: valueTypeKind = DbValueKind.DbMultipleValuesKind; break;
      case 12288: valueTypeKind = DbValueKind.DbMultipleValuesKind; break;
      default:     			valueTypeKind = DbValueKind.DbSingleValueKind; break;
      }

      return valueTypeKind;
   }


   /**
    * Driver values 1–7 map by position; any other value leaves TableType.UNKNOWN rather than null.
    * Value 7 becomes ROWSET_TABLE here, while toDbTableType sends code 7 back as
    * TableType_CustomCommand.
    */
   public static TableType toTableType( DbTableType dbTableType )
   {
      if (dbTableType == null) return null;

      TableType tableType = TableType.UNKNOWN;
      switch( dbTableType.value() )
      {
         case 1: tableType = TableType.BASE_TABLE; break;
         case 2: tableType = TableType.VIEW; break;
         case 3: tableType = TableType.SYSTEM_TABLE; break;
         case 4: tableType = TableType.SYNONYM; break;
         case 5: tableType = TableType.STORED_PROC; break;
         case 6: tableType = TableType.ALIAS; break;
         case 7: tableType = TableType.ROWSET_TABLE; break;
      }
      return tableType;
   }


   /**
    * Keyed on TableType.getCode(), so a code outside 1–7 gives TableType_Unknown, not null.
    */
   public static DbTableType toDbTableType( TableType tableType )
   {
      if (tableType == null) return null;

      DbTableType dbTableType = DbTableType.TableType_Unknown;
      switch( tableType.getCode() )
      {
         case 1: dbTableType = DbTableType.TableType_BaseTable; break;
         case 2: dbTableType = DbTableType.TableType_View; break;
         case 3: dbTableType = DbTableType.TableType_SystemTable; break;
         case 4: dbTableType = DbTableType.TableType_Synonym; break;
         case 5: dbTableType = DbTableType.TableType_StoredProc; break;
         case 6: dbTableType = DbTableType.TableType_Alias; break;
         case 7: dbTableType = DbTableType.TableType_CustomCommand; break;
      }
      return dbTableType;
   }

  /**
   * Only driver values 1 and 2 are told apart; every other value, including 0, gives
   * FieldKind.noneKind.
   */
  public static FieldKind toFieldKind( DbFieldKind dbFieldKind)
  {
   if (dbFieldKind == null) return null;

     FieldKind fieldKind = FieldKind.noneKind;
     switch( dbFieldKind.value() )
     {
       case 1: fieldKind = FieldKind.simpleKind; break;
       case 2: fieldKind = FieldKind.calculatedKind; break;
     }
     return fieldKind;
  }

  /**
   * Keyed on FieldKind.getCode(). Codes other than 1 and 2 fall to DbFieldKind_Unknown, so only a
   * null argument returns null.
   */
  public static DbFieldKind  toDbFieldKind( FieldKind fieldKind )
  {
   if (fieldKind == null) return null;

     DbFieldKind dbFieldKind = DbFieldKind.DbFieldKind_Unknown;
     switch( fieldKind.getCode() )
     {
       case 1: dbFieldKind = DbFieldKind.DbFieldKind_Database; break;
       case 2: dbFieldKind = DbFieldKind.DbFieldKind_SqlExpression; break;
     }
     return dbFieldKind;
  }


   /**
    * Driver values 1–7 map by position; any other value gives QueryType.UNKNOWN, so null comes
    * back only for a null argument.
    */
   public static QueryType toQueryType( DbQueryType dbQueryType )
   {
        if (dbQueryType == null) return null;

        QueryType queryType = QueryType.UNKNOWN;
        switch( dbQueryType.value() )
        {
                case 1: queryType = QueryType.COMPOSITE; break;
                case 2: queryType = QueryType.CONSTRUCTED_COMMAND; break;
                case 3: queryType = QueryType.CUSTOM_COMMAND; break;
                case 4: queryType = QueryType.STORED_PROCEDURE; break;
                case 5: queryType = QueryType.OPEN_TABLE; break;
                case 6: queryType = QueryType.ATTACH_TO_ROWSET; break;
                case 7: queryType = QueryType.OPEN_CHILD_ROWSET; break;
        }
        return queryType;
   }

   /**
    * The reverse of toQueryType, keyed on QueryType.getCode(); codes outside 1–7 give
    * QueryType_Unknown.
    */
   public static DbQueryType toDbQueryType( QueryType queryType )
   {
      if (queryType == null) return null;

        DbQueryType dbQueryType = DbQueryType.QueryType_Unknown;
        switch( queryType.getCode() )
        {
                case 1: dbQueryType = DbQueryType.QueryType_CompositeQuery; break;
                case 2: dbQueryType = DbQueryType.QueryType_ConstructedCommand; break;
                case 3: dbQueryType = DbQueryType.QueryType_CustomCommand; break;
                case 4: dbQueryType = DbQueryType.QueryType_StoredProcedure; break;
                case 5: dbQueryType = DbQueryType.QueryType_OpenTable; break;
                case 6: dbQueryType = DbQueryType.QueryType_AttachToRowset; break;
                case 7: dbQueryType = DbQueryType.QueryType_OpenChildRowset; break;
        }
        return dbQueryType;
   }

   /**
    * Values outside 1–5 give ParameterDirection.unknown.
    */
   public static ParameterDirection toParameterDirection( DbParameterDirection dbParameterDirection)
   {
      if (dbParameterDirection==null) return null;

      ParameterDirection parameterDirection = ParameterDirection.unknown;
      switch( dbParameterDirection.value() )
      {
         case 1: parameterDirection = ParameterDirection.input; break;
         case 2: parameterDirection = ParameterDirection.output; break;
         case 3: parameterDirection = ParameterDirection.inputOutput; break;
         case 4: parameterDirection = ParameterDirection.returnValue; break;
         case 5: parameterDirection = ParameterDirection.returnColumn; break;
      }
      return parameterDirection;
   }


   /**
    * The reverse of toParameterDirection, keyed on getCode(); any code outside 1–5 gives
    * UnknownParameterDirection rather than null.
    */
   public static DbParameterDirection toDbParameterDirection( ParameterDirection parameterDirection )
   {
      if (parameterDirection==null) return null;

      DbParameterDirection dbParameterDirection = DbParameterDirection.UnknownParameterDirection;
      switch( parameterDirection.getCode() )
       {
        case 1: dbParameterDirection = DbParameterDirection.InputParameter; break;
        case 2: dbParameterDirection = DbParameterDirection.OutputParameter; break;
        case 3: dbParameterDirection = DbParameterDirection.InputOutputParameter; break;
        case 4: dbParameterDirection = DbParameterDirection.ReturnValueParameter; break;
        case 5: dbParameterDirection = DbParameterDirection.ReturnColumnParameter; break;
       }
      return dbParameterDirection;
   }

   /**
    * This mapper has no fallback, unlike most of the others: a value outside 1–4 returns null.
    * Value 4 becomes CASE, which toDbRangeNodeType sends back as DbFieldRange_RangeInfoNode.
    */
   public static RangeNodeType toRangeNodeType( DbFieldRangeNodeType dbFieldRangeNodeType )
   {
      if (dbFieldRangeNodeType==null) return null;

      RangeNodeType rangeNodeType = null;
      switch( dbFieldRangeNodeType.value() )
      {
         case 1: rangeNodeType = RangeNodeType.AND; break;
         case 2: rangeNodeType = RangeNodeType.OR; break;
         case 3: rangeNodeType = RangeNodeType.INVALID; break;
         case 4: rangeNodeType = RangeNodeType.CASE; break;
      }
      return rangeNodeType;
   }

   /**
    * Codes outside 1–4 give DbFieldRange_UnknownNode, not null.
    */
   public static DbFieldRangeNodeType toDbRangeNodeType( RangeNodeType rangeNodeType )
   {
      if (rangeNodeType==null) return null;

      DbFieldRangeNodeType dbRangeNodeType = DbFieldRangeNodeType.DbFieldRange_UnknownNode;
      switch( rangeNodeType.getCode() )
      {
         case 1: dbRangeNodeType = DbFieldRangeNodeType.DbFieldRange_AndNode; break;
         case 2: dbRangeNodeType = DbFieldRangeNodeType.DbFieldRange_OrNode; break;
         case 3: dbRangeNodeType = DbFieldRangeNodeType.DbFieldRange_InvalidNode; break;
         case 4: dbRangeNodeType = DbFieldRangeNodeType.DbFieldRange_RangeInfoNode; break;
      }
      return dbRangeNodeType;
   }

   /**
    * Driver operators are numbered from 0 here; toDbRangeOperator maps back by RangeOperator code
    * name. A value outside 0–11 returns null.
    */
   public static RangeOperator toRangeOperator( DbRangeOperator dbRangeOperator )
   {
      if (dbRangeOperator==null) return null;

       RangeOperator rangeOperator = null;
       switch( dbRangeOperator.value() )
       {
         case 0:  rangeOperator = RangeOperator.EQUAL; break;
         case 1:  rangeOperator = RangeOperator.NOT_EQUAL; break;
         case 2:  rangeOperator = RangeOperator.LESS; break;
         // Value 3 is GREATER_EQUAL and value 5 is LESS_EQUAL; toDbRangeOperator pairs them with
         // dbSelectIfNotLessThan and dbSelectIfNotGreaterThan.
         case 3:  rangeOperator = RangeOperator.GREATER_EQUAL; break;
         case 4:  rangeOperator = RangeOperator.GREATER; break;
         case 5:  rangeOperator = RangeOperator.LESS_EQUAL; break;
         case 6:  rangeOperator = RangeOperator.LIKE; break;
         case 7:  rangeOperator = RangeOperator.NOT_LIKE; break;
         case 8:  rangeOperator = RangeOperator.START_WITH; break;
         case 9:  rangeOperator = RangeOperator.NOT_START_WITH; break;
         case 10: rangeOperator = RangeOperator.IS_NULL; break;
         case 11: rangeOperator = RangeOperator.IS_NOT_NULL; break;
      }
      return rangeOperator;
   }

   /**
    * Maps by RangeOperator code name onto the driver numbering read in toRangeOperator. IN and
    * NOT_IN have no driver operator and return null.
    */
   public static DbRangeOperator toDbRangeOperator( RangeOperator rangeOperator )
   {
      if (rangeOperator==null) return null;

      DbRangeOperator dbRangeOperator = null;
      // The case labels are RangeOperator's named code constants rather than literals, so this
      // mapping does not depend on their numeric values.
      switch( rangeOperator.getCode() )
       {
        case RangeOperator.EQUAL_CODE:          dbRangeOperator = DbRangeOperator.dbSelectIfEqual; break;
        case RangeOperator.NOT_EQUAL_CODE:      dbRangeOperator = DbRangeOperator.dbSelectIfNotEqual; break;
        case RangeOperator.LESS_CODE:           dbRangeOperator = DbRangeOperator.dbSelectIfLessThan; break;
        case RangeOperator.GREATER_EQUAL_CODE:  dbRangeOperator = DbRangeOperator.dbSelectIfNotLessThan; break;
        case RangeOperator.GREATER_CODE:        dbRangeOperator = DbRangeOperator.dbSelectIfGreaterThan; break;
        case RangeOperator.LESS_EQUAL_CODE:     dbRangeOperator = DbRangeOperator.dbSelectIfNotGreaterThan; break;
        case RangeOperator.LIKE_CODE:           dbRangeOperator = DbRangeOperator.dbSelectIfLike; break;
        case RangeOperator.NOT_LIKE_CODE:       dbRangeOperator = DbRangeOperator.dbSelectIfNotLike; break;
        case RangeOperator.START_WITH_CODE:     dbRangeOperator = DbRangeOperator.dbSelectIfStartWith; break;
        case RangeOperator.NOT_START_WITH_CODE: dbRangeOperator = DbRangeOperator.dbSelectIfNotStartWith; break;
        case RangeOperator.IS_NULL_CODE:        dbRangeOperator = DbRangeOperator.dbSelectIfIsNull; break;
        case RangeOperator.IS_NOT_NULL_CODE:    dbRangeOperator = DbRangeOperator.dbSelectIfNotIsNull; break;
      }
      return dbRangeOperator;
   }

   /**
    * Reads the Any in dbValue.value with the extract call that matches the raw driver type value
    * and wraps the result in the engine value class for that type. dataType must be non-null
    * whenever value is set, because its value() drives the switch.
    */
   public static CrystalValue toCrystalValue( DbValue dbValue )
   {
      if (dbValue==null) return null;

      DbValueType dbValueType = dbValue.dataType;

      // Used only for the null case below, which needs a typed NULL; the switch itself uses the
      // raw driver number, not this code.
      ValueType valueType  = toValueType(dbValueType, dbValue.valueKind);

      // An absent Any becomes the NULL value of its type (a Java null in this tree).
      if (dbValue.value == null) return CrystalValue.nullValueOf(valueType);

      CrystalValue crystalValue = null;
      switch(dbValueType.value())
      {
      // A Java char is unsigned, so the signed 8-bit type is narrowed to a byte before widening.
      case 0:     crystalValue = NumberValue.fromLong( (long)(byte)dbValue.value.extract_char() ); break;
      // The unsigned 8-bit value arrives as a char and widens without a sign, so 0xFF gives 255,
      // whereas case 0 turns the same char into -1.
      case 1:     crystalValue = NumberValue.fromLong( (long)dbValue.value.extract_char() ); break;
      case 2:     crystalValue = NumberValue.fromLong( (long)dbValue.value.extract_short() ); break;
      // The unsigned 16-bit value is extracted into a signed Java short, and a negative reading is
      // brought back into range by adding 65536. For example, -1 becomes 65535.
      case 3:     long ul0 = (long)dbValue.value.extract_ushort(); crystalValue = NumberValue.fromLong( (ul0<0)?ul0+(long)(65536):ul0); break;
      case 4:     crystalValue = NumberValue.fromLong( (long)dbValue.value.extract_long() ); break;
      // The same correction for 32 bits: the int reads negative above 2147483647, and adding 2^32
      // restores it, so -2 becomes 4294967294.
      case 5:     long ul1 = dbValue.value.extract_ulong(); crystalValue = NumberValue.fromLong( (ul1<0)?ul1+(4294967296L):ul1); break;
      case 6:     crystalValue = NumberValue.fromDouble( dbValue.value.extract_double() ); break;
      // Currency travels as a double, just like number; only the wrapper class differs.
      case 7:     crystalValue = CurrencyValue.fromDouble( dbValue.value.extract_double() ); break;
      case 8:     crystalValue = BooleanValue.fromBoolean( dbValue.value.extract_boolean() ); break;

      case 9:
         {
         // Dates arrive as text in java.sql.Timestamp form (yyyy-mm-dd hh:mm:ss with an optional
         // fraction). Timestamp.valueOf throws IllegalArgumentException for any other text. The
         // parsed moment passes through a GregorianCalendar in the default time zone.
         Timestamp timestamp = Timestamp.valueOf(dbValue.value.extract_wstring());
         Calendar cal = new GregorianCalendar();
         cal.setTimeInMillis( timestamp.getTime() );
         crystalValue = DateValue.fromCalendar(cal);
         break;
        } 
      case 10: 
      {
    	  // Time values also arrive as full Timestamp text, so the string must contain a date part
    	  // as well; toDbValue fills that part with today's date.
    	  Timestamp timestamp = Timestamp.valueOf(dbValue.value.extract_wstring());
          Calendar cal = new GregorianCalendar();
          cal.setTimeInMillis( timestamp.getTime() );
          crystalValue = TimeValue.fromCalendar(cal);
          break;
      }
      case 15:
      {
         // Parsed the same way as the date case, but wrapped as a combined date and time.
         Timestamp timestamp = Timestamp.valueOf(dbValue.value.extract_wstring());
         Calendar cal = new GregorianCalendar();
         cal.setTimeInMillis( timestamp.getTime() );
         crystalValue = DateTimeValue.fromCalendar(cal);
         break;
      }
      case 11:
      case 13:      crystalValue = StringValue.fromString( dbValue.value.extract_wstring()); break;
      // Type 14 is also read as a wide string and becomes a StringValue, whereas
      // datumToCrystalValue turns its blob member into a BinaryValue.
      case 14:      crystalValue = StringValue.fromString( dbValue.value.extract_wstring()); break;
      // A signed 64-bit value fits a Java long unchanged.
      case 17:      crystalValue = NumberValue.fromLong( dbValue.value.extract_longlong() ); break;
      case 18:
      {
         // unsigned 64-bit values above Long.MAX_VALUE arrive negative and are widened to a double
         long ulNV = dbValue.value.extract_ulonglong();
         // 1.8446744073709552E19 is 2^64 as a double. For example, -1 gives 2^64 - 1, which double
         // precision rounds to 2^64.
         if (ulNV<0) { crystalValue = NumberValue.fromDouble( ulNV + 1.8446744073709552E19 ); }
         else { crystalValue = NumberValue.fromLong( ulNV ); }
         break;
      }
      // Type 16 is extracted as a float and widened to double, matching toDbValue, which narrows
      // to float for the same code; any digits beyond float precision are lost.
      case 16:   crystalValue = NumberValue.fromDouble( (double)dbValue.value.extract_float() ); break;

      // Driver numbers with no case here, such as 12, 19, 20 and 21, produce a string value rather
      // than null.
      default: crystalValue = StringValue.fromString(""); break;
      }
      return crystalValue;
   }

   /**
    * Builds a DbValue whose dataType and valueKind come from the value's ValueType through
    * toDbValueType and toDbValueKind, then puts the payload into a new Any. The switch uses the
    * same masked base number, and each case casts crystalValue to the class that type needs; a
    * value of another class raises ClassCastException.
    */
   public static DbValue toDbValue(CrystalValue crystalValue )
   {
      if (crystalValue==null) return null;

      DbValue dbValue = new DbValue();
      ValueType valueType = crystalValue.getValueType();
      dbValue.dataType = toDbValueType(valueType);
      dbValue.valueKind = toDbValueKind(valueType);
      // create_any gives an empty Any, and exactly one insert call below fills it.
      dbValue.value = ORB.init().create_any();
      switch( valueType.getCode() & 0xfff ) 
      {
         case 0:
         // Both 8-bit types are sent as a char built from the int. The cast keeps the low 16 bits,
         // so -1 becomes 0xFFFF. On the way back, toCrystalValue narrows to a byte for type 0 and
         // reads the char as it is for type 1.
         case 1: char c0 =              (char)((NumericValue) crystalValue).getInt();  dbValue.value.insert_char(c0);break;
         case 2: short sh0 =      (short)((NumericValue) crystalValue).getInt();  dbValue.value.insert_short(sh0);break;
         // The unsigned 16-bit value is squeezed into a signed short, so 65535 is sent as -1;
         // toCrystalValue adds 65536 to restore it.
         case 3: short ush0 =     (short)((NumericValue) crystalValue).getInt();  dbValue.value.insert_ushort(ush0);break;
         case 4: int int0 =               ((NumericValue) crystalValue).getInt();  dbValue.value.insert_long(int0);break;
         // The unsigned 32-bit value travels in a signed int in the same way; toCrystalValue adds
         // 2^32 when the reading comes back negative.
         case 5: int uint0 =              ((NumericValue) crystalValue).getInt();  dbValue.value.insert_ulong(uint0);break;

         case 6: double dnu0 =            ((NumericValue) crystalValue).getDouble();  dbValue.value.insert_double(dnu0);break;
         case 7:
            // Currency uses insert_double like number, so only the driver dataType tells the two
            // apart.
            double dnc0 =           ((NumericValue) crystalValue).getDouble();  dbValue.value.insert_double(dnc0);break;

         case 8:
            boolean b0 =            ((BooleanValue) crystalValue).getBoolean();  dbValue.value.insert_boolean(b0);break;

         case 9:
         {
            // Calendar months count from 0, hence getMonth() - 1. The time fields stay at
            // midnight, so the text ends in 00:00:00.0, which case 9 of toCrystalValue parses
            // back.
            Calendar calendar_date = new GregorianCalendar(   ((DateValue) crystalValue).getYear(),
                                                              ((DateValue) crystalValue).getMonth() - 1,
                                                              ((DateValue) crystalValue).getDay() );
            Timestamp timestamp_stringDate = new Timestamp(calendar_date.getTimeInMillis()) ;
            dbValue.value.insert_wstring(timestamp_stringDate.toString());break;
         }

         case 10:
         {
            // The calendar starts from the current moment, hour, minute and second are replaced
            // and milliseconds are cleared. The text therefore carries today's date.
            Calendar calendar = new GregorianCalendar();
      
            calendar.set(Calendar.HOUR_OF_DAY,   ((TimeValue) crystalValue).getHours());
            calendar.set(Calendar.MINUTE,        ((TimeValue) crystalValue).getMinutes());
            calendar.set(Calendar.SECOND,        ((TimeValue) crystalValue).getWholeSeconds());
            calendar.set(Calendar.MILLISECOND,   0);
    
            // Because milliseconds were cleared, Timestamp.toString ends this text in .0.
            Timestamp timestamp = new Timestamp(calendar.getTimeInMillis()) ;
            dbValue.value.insert_wstring(timestamp.toString());break;
         }

         case 15:
         {
            // Builds the moment from the separate date and time parts in the default time zone;
            // getWholeSeconds drops any fraction of a second, so the text again ends in .0.
            Calendar calendar  = new GregorianCalendar(  ((DateTimeValue) crystalValue).getDateValue().getYear(),
                                                         ((DateTimeValue) crystalValue).getDateValue().getMonth() - 1,
                                                         ((DateTimeValue) crystalValue).getDateValue().getDay(),
                                                         ((DateTimeValue) crystalValue).getTimeValue().getHours(),
                                                         ((DateTimeValue) crystalValue).getTimeValue().getMinutes(),
                                                         ((DateTimeValue) crystalValue).getTimeValue().getWholeSeconds() );
            Timestamp timestamp = new Timestamp(calendar.getTimeInMillis()) ;
            dbValue.value.insert_wstring(timestamp.toString());break;
         }
         case 11:
         case 13:
         case 14:
         {
            // Types 11, 13 and 14 must all hold a StringValue here, matching toCrystalValue, which
            // reads all three as wide strings.
            java.lang.String sV =    ((StringValue) crystalValue).getString();
            dbValue.value.insert_wstring(sV);break;
         }

         case 17: dbValue.value.insert_longlong( ((NumericValue) crystalValue).getLong() );break;
         // Sent as the raw long bits; toCrystalValue turns a negative reading back into a double
         // near 2^64.
         case 18: dbValue.value.insert_ulonglong( ((NumericValue) crystalValue).getLong() );break;
         // Narrowed to float for driver code 16, the same width toCrystalValue reads back.
         case 16: float f0 = (float)((NumericValue) crystalValue).getDouble();  dbValue.value.insert_float(f0);break;

         // all other cases are handled as string values
         default:
                // Codes 12, 100, 101, 250 and 255 end up here and must hold a StringValue.
                // dataType still names the driver type mapped for them, such as unknownValue or
                // pointerValue.
                java.lang.String sD =     ((StringValue) crystalValue).getString();
               dbValue.value.insert_wstring(sD);break;
      }
      return dbValue;
   }

   /**
    * Copies an engine table's descriptive fields into a new DbTableInfo, passing the table type
    * through toDbTableType.
    */
   public static DbTableInfo toDbTableInfo( ITable crpeTable )
   {
      if (crpeTable==null) return null;

      DbTableInfo tableInfo = new DbTableInfo();
      tableInfo.tableName = crpeTable.getTableName();
      tableInfo.description = crpeTable.getDescription();
      tableInfo.fullyQualifiedName = crpeTable.getQualifiedName();
      tableInfo.qualifiers = crpeTable.getQualifiers();
      tableInfo.alias = crpeTable.getAlias();
      tableInfo.isFlat = crpeTable.isFlat();
      tableInfo.isLinkable = crpeTable.isLinkable();
      tableInfo.externalIndexes = crpeTable.getExternalIndexes();
      tableInfo.tableType = toDbTableType(crpeTable.getTableType());
      // The count comes from the qualifier array: two qualifier names give 2, and a null array
      // gives 0.
      tableInfo.nQualifiers = (tableInfo.qualifiers == null) ? 0 : tableInfo.qualifiers.length;
      return tableInfo;
   }


   /**
    * Copies driver table info onto an existing engine table; if either argument is null, nothing
    * happens. Name, qualified name, qualifiers, description, type and both flags are always
    * overwritten. External indexes and alias are overwritten only when the driver supplies a
    * non-empty string, so the table keeps its own alias when the driver sends none.
    */
   public static void applyTableInfo( DbTableInfo dbTableInfo, Table crpeTable ) throws QueryEngineException
   {
      if (dbTableInfo==null || crpeTable==null ) return ;
      crpeTable.setTableName(dbTableInfo.tableName);
      crpeTable.setQualifiedName(dbTableInfo.fullyQualifiedName);
      crpeTable.setQualifiers(dbTableInfo.qualifiers);
      crpeTable.setDescription(dbTableInfo.description);
      // Goes through toTableType, so an unmapped driver value becomes TableType.UNKNOWN and a null
      // type becomes null.
      crpeTable.setTableType(TypeConvertor.toTableType(dbTableInfo.tableType));
      crpeTable.setLinkable(dbTableInfo.isLinkable);
      crpeTable.setFlat(dbTableInfo.isFlat);
      if (dbTableInfo.externalIndexes != null &&
          dbTableInfo.externalIndexes.length() > 0) { crpeTable.setExternalIndexes(dbTableInfo.externalIndexes); }
      if (dbTableInfo.alias != null && dbTableInfo.alias.length() > 0) { crpeTable.setAlias(dbTableInfo.alias); }
   }


   /**
    * Packs the logon property string and two optional byte sequences into a DbLogonInfo. A null
    * property string returns null even when byte data is given.
    */
   public static DbLogonInfo toDbLogonInfo( String logonPropertiesString, byte[] byteSequence1Input, byte[] byteSequence2Input )
   {
      if (logonPropertiesString==null) return null;

      DbLogonInfo logonInfo = new DbLogonInfo();

      // for the properties, just take over the string
      logonInfo.logonProperties =   logonPropertiesString;

      // With no byte sequences, the data is eight zero bytes, the same bytes the packed layout
      // gives for two zero lengths. This branch does not assign binaryDataLength. Java already
      // zeroes new arrays, so the loop only makes that explicit.
      if (byteSequence1Input == null && byteSequence2Input == null )
      {
          logonInfo.binaryData = new byte[8];
          for (int i = 0; i < logonInfo.binaryData.length; i++) { logonInfo.binaryData[i] = (byte)0; }
      }
      else
      {
          // layout: length of sequence 1, length of sequence 2 (4 bytes each, low byte first), then both sequences
          int SI64_sequence1Length = (byteSequence1Input==null) ? 0 : byteSequence1Input.length;
          int SI64_sequence2Length = (byteSequence2Input==null) ? 0 : byteSequence2Input.length;
          int intsByteLength = 4;
          // Example: a 3-byte first sequence and a null second give 3 + 0 + 8 = 11 bytes: 03 00 00
          // 00, then 00 00 00 00, then the three bytes.
          int binaryLength = SI64_sequence1Length + SI64_sequence2Length + (2*intsByteLength);
          logonInfo.binaryData = new byte[binaryLength];
          logonInfo.binaryDataLength = binaryLength ;
          // scratchPosition is one write cursor shared by all four copy loops, so the order of
          // those loops fixes the layout.
          int scratchPosition = 0;
          byte[] byteRep_of_SI64_sequence1Length = TypeConvertor.intToBytes(SI64_sequence1Length);
          for (int i=0; i< byteRep_of_SI64_sequence1Length.length; i++) { logonInfo.binaryData[scratchPosition++] = byteRep_of_SI64_sequence1Length[i]; }
          byte[] byteRep_of_SI64_sequence2Length = TypeConvertor.intToBytes(SI64_sequence2Length);
          for (int i=0; i< byteRep_of_SI64_sequence2Length.length; i++) { logonInfo.binaryData[scratchPosition++] = byteRep_of_SI64_sequence2Length[i]; }

          for (int i = 0; i < SI64_sequence1Length; i++) { logonInfo.binaryData[scratchPosition++] = byteSequence1Input[i]; }
          for (int i = 0; i < SI64_sequence2Length; i++) { logonInfo.binaryData[scratchPosition++] = byteSequence2Input[i]; }
      }
      return logonInfo;
   }

   /**
    * Splits an int into four bytes, lowest first. The unsigned shift stops the sign bit from
    * spreading, so 258 gives 02 01 00 00. numberToCopy equals the array length, so every byte is
    * written.
    */
   private static byte[] intToBytes(int intValue)
   {
      byte[] result         = new byte[4];
      int numberToCopy = 4;

      for (int i = 0; i < 4; i++)
      {
         if (i < numberToCopy) { result[i] = (byte)((intValue>>>(8*i))&0xFF); }
      }
      return result;
   }

   /**
    * Copies the packed data and wraps the property string in a new Properties; a null dbLogonInfo
    * leaves the target untouched. The data field receives the same array object as binaryData, not
    * a copy.
    */
   public static void applyLogonInfo(DbLogonInfo dbLogonInfo, LogonInfo crpeLogonInfo)
   {
      if (dbLogonInfo == null) return ;
      if (crpeLogonInfo == null) { crpeLogonInfo = new LogonInfo(); }

      crpeLogonInfo.data = dbLogonInfo.binaryData;
      crpeLogonInfo.properties = new Properties(false);
      // The whole logonProperties string goes to addProperty in a single call.
      crpeLogonInfo.properties.addProperty(dbLogonInfo.logonProperties);
   }

   /**
    * Copies the table-listing filters one by one: includeTables becomes includeBaseTable,
    * maxTables becomes the table limit, and the table and schema patterns become the name and
    * owner match strings.
    */
   public static DbFetchTableOptions toDbFetchTableOptions( FetchTableOptions fetchTableOptions  )
   {
      if (fetchTableOptions==null) return null;

      DbFetchTableOptions dbFetchTableOptions = new DbFetchTableOptions();

      dbFetchTableOptions.includeBaseTable            = fetchTableOptions.includeTables;
      dbFetchTableOptions.includeView                 = fetchTableOptions.includeViews;
      dbFetchTableOptions.includeSystemTable          = fetchTableOptions.includeSystemTables;
      dbFetchTableOptions.includeSynonym              = fetchTableOptions.includeSynonyms;
      dbFetchTableOptions.includeStoredProcedure      = fetchTableOptions.includeStoredProcedures;
      dbFetchTableOptions.includeAlias                = fetchTableOptions.includeAliases;
      dbFetchTableOptions.maxNTables                  = fetchTableOptions.maxTables;
      dbFetchTableOptions.matchTableName              = fetchTableOptions.tablePattern;
      dbFetchTableOptions.matchOwnerName              = fetchTableOptions.schemaPattern;

      return dbFetchTableOptions;
   }

   /**
    * Describes an engine parameter for the driver. Direction, value type and default value each go
    * through their converter, so a null one of these comes out as null in the result.
    */
   public static DbParameterInfo toDbParameterInfo( IParameter parameter )
   {
        if (parameter==null) return null;

        DbParameterInfo dbParameterInfo = new DbParameterInfo();

        dbParameterInfo.paramDirection = toDbParameterDirection(parameter.getDirection());

        dbParameterInfo.nullable = parameter.isNullable();

        dbParameterInfo.allowRanges = parameter.allowsRanges();

      CrystalValue defaultValue  = parameter.getValue();
        // The parameter's current value is sent as the driver's default value.
        dbParameterInfo.defaultValue   = toDbValue(defaultValue);

        dbParameterInfo.name = parameter.getName();

        // Only the base type is sent here, because toDbValueType masks off the kind flags.
        dbParameterInfo.dataType = toDbValueType(parameter.getValueType());

        dbParameterInfo.nBytesInField = parameter.getFieldSize();

        dbParameterInfo.attributes = parameter.getAttributes();

        dbParameterInfo.precision = parameter.getPrecision();

        dbParameterInfo.description = parameter.getDescription();

        dbParameterInfo.allowMultipleValues  = parameter.allowsMultipleValues();

        return dbParameterInfo ;
   }

   /**
    * The reverse of toDbParameterInfo, writing onto an existing Parameter; nothing happens if
    * either argument is null.
    */
   public static void applyParameterInfo( DbParameterInfo dbParameterInfo, Parameter parameter )
   {
      if (dbParameterInfo==null || parameter==null) return;

      parameter.setName(dbParameterInfo.name);
      parameter.setDescription(dbParameterInfo.description);
      // A null kind means the stored value type carries no range or multiple-value flag, whatever
      // the driver's allowRanges and allowMultipleValues say.
      ValueType valueType = TypeConvertor.toValueType(dbParameterInfo.dataType, null);

      parameter.setValueType(valueType);
      parameter.setSize(dbParameterInfo.nBytesInField);
      parameter.setAttributes(dbParameterInfo.attributes);

      parameter.setNullable(dbParameterInfo.nullable);
      parameter.setDirection(TypeConvertor.toParameterDirection( dbParameterInfo.paramDirection));

      parameter.setAllowsMultipleValues( dbParameterInfo.allowMultipleValues );
      parameter.setAllowsRanges(dbParameterInfo.allowRanges);

      // The driver's default becomes the parameter's value; a default whose Any is null becomes
      // the typed NULL value from toCrystalValue.
      CrystalValue crystalValue = TypeConvertor.toCrystalValue( dbParameterInfo.defaultValue);
      parameter.setValue(crystalValue);

      parameter.setPrecision(dbParameterInfo.precision);
   }

   /**
    * Copies driver field metadata onto an engine field; nothing happens if either argument is
    * null.
    */
   public static void applyFieldInfo( DbFieldInfo dbFieldInfo, DatabaseField databaseField )
    {
      if (dbFieldInfo==null || databaseField==null) return ;

      databaseField.setName(dbFieldInfo.name);
      databaseField.setAttributes(dbFieldInfo.attributes);

      databaseField.setDescription(dbFieldInfo.description);

      databaseField.setPrecision(dbFieldInfo.precision);

      // No kind is passed, so the field's type is a plain single-value type.
      ValueType valueType = TypeConvertor.toValueType(dbFieldInfo.fieldType, null);
      databaseField.setValueType(valueType);

      // Only string fields are resized: a driver size of 10 becomes 2 * (10 + 1) = 22, while every
      // other type keeps the driver size. The check reads back the type just set.
      if (databaseField.getValueType() == ValueType.stringType)
      {
          databaseField.setFieldSize( 2*(dbFieldInfo.nBytesInField+1));   // two bytes per character, one extra character
      }
      else
      {
          databaseField.setFieldSize( dbFieldInfo.nBytesInField );
      }
   }

   /**
    * Builds driver field info for a database field, including its table. crpeField.getTable() must
    * be non-null, because the converted table's name is read to qualify the field name.
    */
   public static DbFieldInfo toDbFieldInfo( IDatabaseField crpeField  )
    {
      if (crpeField == null) return null;

      DbFieldInfo dbFieldInfo = new DbFieldInfo();

      dbFieldInfo.nBytesInField = crpeField.getFieldSize();

      dbFieldInfo.attributes = crpeField.getAttributes();

      dbFieldInfo.description = crpeField.getDescription();

      dbFieldInfo.precision =  crpeField.getPrecision();

      dbFieldInfo.fieldType = toDbValueType(crpeField.getValueType());

      dbFieldInfo.fieldKind = toDbFieldKind(crpeField.getFieldKind());

      dbFieldInfo.table     = toDbTableInfo(crpeField.getTable());

      // the name is qualified with the table name
      dbFieldInfo.name = dbFieldInfo.table.tableName + separator + crpeField.getName();

      return dbFieldInfo;
   }

   /**
    * Builds engine FieldInfo from driver info. Name and table are not carried over, and the value
    * type is built without a kind.
    */
   public static FieldInfo toFieldInfo( DbFieldInfo dbFieldInfo  )
   {
      if (dbFieldInfo == null ) return null;

      FieldInfo fieldInfo = new FieldInfo();
      fieldInfo.kind = toFieldKind( dbFieldInfo.fieldKind );
      fieldInfo.valueType   = toValueType(dbFieldInfo.fieldType, null );
      fieldInfo.size    = dbFieldInfo.nBytesInField;
      fieldInfo.attributes      = dbFieldInfo.attributes;
      fieldInfo.precision     = dbFieldInfo.precision;
      return fieldInfo;
   }

   /**
    * Fills a foreign-key item from driver data and resolves the from and to table names through
    * tables.getByName. tables and dbForeignKeyInfo.linkInfo must be non-null. The from side of the
    * link becomes the primary table and fields, and the to side becomes the foreign ones.
    */
   public static void applyForeignKeyInfo( DbForeignKeyInfo dbForeignKeyInfo,
         ForeignKeyInfoItem foreignKeyInfoItem, ITables tables ) throws QueryEngineException
   {
      if (dbForeignKeyInfo==null  || foreignKeyInfoItem==null) return;

      foreignKeyInfoItem.setPrimaryKeyName(dbForeignKeyInfo.primaryKeyName);
      foreignKeyInfoItem.setForeignKeyName( dbForeignKeyInfo.foreignKeyName);

      foreignKeyInfoItem.setPrimaryTable((ITable)tables.getByName(dbForeignKeyInfo.linkInfo.fromTableName));
      foreignKeyInfoItem.setForeignTable((ITable)tables.getByName(dbForeignKeyInfo.linkInfo.toTableName));
      foreignKeyInfoItem.addPrimaryField(dbForeignKeyInfo.linkInfo.fromFieldNames);
      foreignKeyInfoItem.addForeignField(dbForeignKeyInfo.linkInfo.toFieldNames);
   }

   /**
    * Copies the index name, the primary-key and unique-values flags, and the driver's column names
    * onto an existing Index; a null argument makes it a no-op.
    */
   public static void applyIndexInfo( DbIndexInfo dbIndexInfo, Index index )
   {
      if (dbIndexInfo==null || index==null) return ;

      index.setName(dbIndexInfo.name);

      index.setPrimaryKey(dbIndexInfo.primaryKey);

      index.setUniqueValues(dbIndexInfo.uniqueValues);

      index.addFieldName(dbIndexInfo.columnNames);
   }

   // no table information is set for a plain field
   public static DbFieldInfo toDbFieldInfoFromField( IField crpeField  )
    {
      if (crpeField == null) return null;

         DbFieldInfo dbFieldInfo = new DbFieldInfo();

      // The name is used as given, without the table prefix that toDbFieldInfo adds.
      dbFieldInfo.name = crpeField.getName();

         dbFieldInfo.nBytesInField = crpeField.getFieldSize();

         dbFieldInfo.attributes = crpeField.getAttributes();

         dbFieldInfo.description = crpeField.getDescription();

         dbFieldInfo.precision   = crpeField.getPrecision();

         dbFieldInfo.fieldType = toDbValueType(crpeField.getValueType());

         dbFieldInfo.fieldKind = toDbFieldKind(crpeField.getFieldKind());

         return dbFieldInfo;
   }

   /**
    * Converts the sort field's field through toDbFieldInfoFromField, so no table info is sent, and
    * inverts the descending flag into the driver's ascending flag.
    */
   public static DbSortFieldInfo toDbSortFieldInfo( ISortField crpeSortField )
   {
      if (crpeSortField == null) return null;

      DbSortFieldInfo dbSortFieldInfo = new DbSortFieldInfo();
      dbSortFieldInfo.field       = toDbFieldInfoFromField( crpeSortField.getField() );
      dbSortFieldInfo.ascending   = !crpeSortField.isDescending();
      return dbSortFieldInfo;
   }

   /**
    * Converts one range node: its type, field, value and operator. Nothing here walks child nodes.
    * The operator comes out null for operators toDbRangeOperator cannot map.
    */
   public static DbFieldRangeNode toDbFieldRangeNode( IRangeInfoNode crpeRangeInfoNode ) throws QueryEngineException
   {
      if (crpeRangeInfoNode == null) return null;

      DbFieldRangeNode dbRangeNode   = new DbFieldRangeNode();

      // A CASE node becomes DbFieldRange_RangeInfoNode through toDbRangeNodeType.
      dbRangeNode.nodeKind                    = toDbRangeNodeType(crpeRangeInfoNode.getNodeType());
      dbRangeNode.rangeInfo                   = new DbRangeInfo();
      dbRangeNode.rangeInfo.field             = toDbFieldInfoFromField(  crpeRangeInfoNode.getField());
      dbRangeNode.rangeInfo.value             = toDbValue( crpeRangeInfoNode.getValue());
      dbRangeNode.rangeInfo.selectionOperator = toDbRangeOperator(crpeRangeInfoNode.getOperator());
      return dbRangeNode ;
   }

   /**
    * Copies the nine FROM, WHERE and ORDER BY override, prefix and suffix settings unchanged; a
    * null argument returns null.
    */
   public static DbQueryModifications toDbQueryModifications( QueryModifications queryModifications )
   {
        if (queryModifications == null) return null;

        DbQueryModifications dbQueryModifications = new DbQueryModifications();
        dbQueryModifications.overrideFrom    = queryModifications.overrideFrom;
        dbQueryModifications.fromPrefix      = queryModifications.fromPrefix;
        dbQueryModifications.fromSuffix      = queryModifications.fromSuffix;
        dbQueryModifications.overrideWhere   = queryModifications.overrideWhere;
        dbQueryModifications.wherePrefix     = queryModifications.wherePrefix;
        dbQueryModifications.whereSuffix     = queryModifications.whereSuffix;
        dbQueryModifications.overrideOrderBy = queryModifications.overrideOrderBy;
        dbQueryModifications.orderByPrefix   = queryModifications.orderByPrefix;
        dbQueryModifications.orderBySuffix   = queryModifications.orderBySuffix;
        return dbQueryModifications;
   }

   public static DbQueryOptions toDbQueryOptions( QueryOptions queryOptions )
   {
        if (queryOptions == null) return null;

        DbQueryOptions dbQueryOptions = new DbQueryOptions();

         // maxRows becomes the driver's maximum number of records to read.
         dbQueryOptions.maxRecordsToRead = queryOptions.maxRows;

        dbQueryOptions.asyncExecution = queryOptions.asyncExecution;
        dbQueryOptions.scrollableCursorRequired = queryOptions.scrollable;
        dbQueryOptions.bookmarksRequired = queryOptions.bookmarksRequired;
      dbQueryOptions.rangeInfoAddedFromLinkInfo = queryOptions.rangeInfoAddedFromLinkInfo;
        // A null getModifications() gives a null queryMods through toDbQueryModifications.
        dbQueryOptions.queryMods = toDbQueryModifications( queryOptions.getModifications());
      dbQueryOptions.useRobustPlan = queryOptions.useRobustPlan;
        return dbQueryOptions;
   }

   /**
    * Builds the first part of a query description: the tables collected from the query, the
    * required fields, and the record and group range trees. Counts come from collection sizes.
    * Arrays are allocated only when a count is positive, so a query with no tables or fields
    * leaves those arrays unset.
    */
   public static DbQueryDefinition1 toDbQueryDefinition1( IQueryInfo queryInfo ) throws QueryEngineException
   {
      if (queryInfo ==null) return null;

      DbQueryDefinition1   dbqueryDefinition1 = new DbQueryDefinition1();


      // init tables according to the query's tables
      List tables = QueryInfo.collectTables(queryInfo, false);
      dbqueryDefinition1.nTables = (tables==null) ? 0 : tables.size();
      if (dbqueryDefinition1.nTables>0)
      {
          dbqueryDefinition1.tables   = new DbTableInfo[dbqueryDefinition1.nTables];
          Iterator iterator = tables.iterator();
          int i = 0;
         for(;iterator.hasNext(); )
         {
            ITable table = (ITable)iterator.next();
            // A null entry trips the assertion and is skipped without advancing i. The array keeps
            // its size, its trailing slots stay null, and nTables still counts them.
            if( table == null)
            {
                CrystalAssert.assertTrue(false);
                continue;
            }
            dbqueryDefinition1.tables[i++] = toDbTableInfo(table);
         }
      }

      // init RequiredFields according to the query's fields
      ICollectionBase crpeFieldsList = queryInfo.getFields();
      dbqueryDefinition1.nRequiredFields= (crpeFieldsList==null)?0: crpeFieldsList.size();
      if (dbqueryDefinition1.nRequiredFields>0)
      {
          dbqueryDefinition1.requiredFields = new DbFieldInfo[dbqueryDefinition1.nRequiredFields];
         int i=0;
         // The collection is iterated through a cast to Iterable, so getFields must return an
         // object that implements it. Each element must be an IDatabaseField with a table, as
         // toDbFieldInfo requires.
         for(Iterator iterator = ((Iterable) crpeFieldsList).iterator(); iterator.hasNext();)
         {
            IDatabaseField crpeField =  (IDatabaseField)iterator.next();
            if( crpeField == null)
            {
                CrystalAssert.assertTrue(false);
                continue;
            }
            dbqueryDefinition1.requiredFields[i++] = toDbFieldInfo(crpeField);
         }
      }

      IRangeInfoNode   myRangeInfoNode = queryInfo.getRangeNode();
      // Each tree is passed as its root node in a one-element array, or as null when the query has
      // none.
      dbqueryDefinition1.rangeInfoTree = (myRangeInfoNode == null) ? null : new DbFieldRangeNode[] { toDbFieldRangeNode(myRangeInfoNode) };

      IRangeInfoNode   myRangeInfoNode2 = queryInfo.getGroupRangeNode();
      dbqueryDefinition1.groupRangeInfoTree = (myRangeInfoNode2 == null) ? null : new DbFieldRangeNode[] { toDbFieldRangeNode(myRangeInfoNode2) };
      return dbqueryDefinition1;
   }

   // note: only the first sort field and the first group field are passed on
   public  static DbQueryDefinition2 toDbQueryDefinition2( IQueryInfo queryInfo) throws QueryEngineException
   {
      if (queryInfo == null) return null;

      DbQueryDefinition2   dbQueryDefinition2 = new   DbQueryDefinition2();

      ICollectionBase crpeSortFieldList = queryInfo.getSortFields();
      // nSortFields records the collection's full size, independent of the length of the array
      // built below.
      dbQueryDefinition2.nSortFields = (crpeSortFieldList==null)?0:crpeSortFieldList.size();

      if (dbQueryDefinition2.nSortFields>0)
      {
         // Note: only the first sort field is passed, as a one-element array.
         dbQueryDefinition2.sortFields = new DbSortFieldInfo[] { toDbSortFieldInfo((ISortField)crpeSortFieldList.get(0)) };
      }

      ICollectionBase crpeFieldList = queryInfo.getGroupFields()   ;
      dbQueryDefinition2.nGroupFields = (crpeFieldList==null)?0:crpeFieldList.size();
      if (dbQueryDefinition2.nGroupFields>0)
      {
         // groupFields is a single DbGroupFieldInfo object rather than an array, and its field
         // carries no table info.
         dbQueryDefinition2.groupFields = new DbGroupFieldInfo();

         dbQueryDefinition2.groupFields.field = toDbFieldInfoFromField((IField)crpeFieldList.get(0));
      }

      // init params according to IQueryInfo.getParameterValues()
      ICollectionBase crpeParamList = queryInfo.getParameterValues();

      // Parameter descriptions and input values are two parallel arrays that share the index idx.
      dbQueryDefinition2.nParameters = (crpeParamList==null)?0:crpeParamList.size();
      if (dbQueryDefinition2.nParameters>0)
      {
         dbQueryDefinition2.parameters             = new DbParameterInfo[dbQueryDefinition2.nParameters];
         dbQueryDefinition2.parameterInputValues   = new DbValue[dbQueryDefinition2.nParameters];

         Iterator crpeParamIter = ((Iterable) crpeParamList).iterator();
         int idx=0;
         for( ;crpeParamIter.hasNext();)
         {
             IParameterValue crpeParamValue =  (IParameterValue)crpeParamIter.next();
             // Null entries are skipped after the assertion, which leaves the trailing slots of
             // both arrays null.
             if (crpeParamValue == null)
             {
                CrystalAssert.assertTrue(false);
                continue;
             }
             // The parameter's own value travels as its default through toDbParameterInfo, while
             // the value supplied for this run goes into parameterInputValues.
             dbQueryDefinition2.parameters[idx] = toDbParameterInfo(crpeParamValue.getParameter());
             CrystalValue crpeValue = crpeParamValue.getValue();
             if (crpeValue==null)                      // no value: pass an empty string value
             {
                 DbValue dbValue = new DbValue();
                 dbValue.dataType    = DbValueType.stringValue;
                 dbValue.valueKind   = DbValueKind.DbSingleValueKind;
                 // The Any stays empty, with no string inserted, even though dataType says
                 // stringValue.
                 dbValue.value=ORB.init().create_any();
                 dbQueryDefinition2.parameterInputValues[idx++] = dbValue;
             }
             else
             {
                dbQueryDefinition2.parameterInputValues[idx++] = toDbValue(crpeValue);
             }
         }
      }

      // IQueryInfo.getOptions.
      dbQueryDefinition2.selectDistinctRecords = queryInfo.getQueryOptions().selectDistinct;
      return dbQueryDefinition2;
   }

   // returns a single-element array
   public static DbMatchLogonInfoOptions[] toDbMatchLogonInfoOptions(MatchLogonInfoOptions matchLogonInfoOptions )
   {
        if (matchLogonInfoOptions == null) return null;

        DbMatchLogonInfoOptions[] returnedDbMatchLogonInfoOptions = new DbMatchLogonInfoOptions[1];
        returnedDbMatchLogonInfoOptions[0] = new DbMatchLogonInfoOptions();
      // Only the credentials-match flag is carried over.
      returnedDbMatchLogonInfoOptions[0].matchAuthenticationProps= matchLogonInfoOptions.matchCredentials;
        return returnedDbMatchLogonInfoOptions;
   }

   /**
    * Converts a driver datum union into an engine value by reading the member its discriminator
    * selects. 0–11 follow the same pattern as toCrystalValue, but 12 and 13 are read as text, and
    * 14 and 16–20 as bytes in a BinaryValue. An unknown discriminator returns null.
    */
   public static CrystalValue datumToCrystalValue(datum_value crpeValue)
   {
      if (crpeValue == null) return null;

      CrystalValue  crystalValue = null;

      switch(crpeValue.discriminator().value())
      {
      case 0:
              crystalValue = NumberValue.fromLong( (long)crpeValue.s8() );
           break;
      case 1:
              crystalValue = NumberValue.fromLong( (long)crpeValue.u8() );
           break;
      case 2:
              crystalValue = NumberValue.fromLong( (long)crpeValue.s16() );
           break;
      case 3:
        {
           long ul = (long)crpeValue.u16();
              // u16 is read as a signed short, and a negative reading gains 65536, so -1 becomes
              // 65535.
              crystalValue = NumberValue.fromLong( (ul<0)?ul+(long)(65536):ul);
           break;
        }
      case 4:
              crystalValue = NumberValue.fromLong( (long)crpeValue.s32() );
           break;
      case 5:
        {
           long ul = crpeValue.u32();
           // The same correction for 32 bits: a negative reading gains 2^32.
           crystalValue = NumberValue.fromLong( (ul<0)?ul+(4294967296L):ul);
           break;
        }
      case 6:
              crystalValue = NumberValue.fromDouble( crpeValue.number());
           break;
      case 7:
              crystalValue = CurrencyValue.fromDouble( crpeValue.currency());
           break;
      case 8:
              crystalValue = BooleanValue.fromBoolean( crpeValue.bool());
           break;

      case 9:
      {
              datetime_value dateTimeValue = crpeValue.date();
              // One is added to the datum month before it goes to fromYMD.
              crystalValue = DateValue.fromYMD( dateTimeValue.year,dateTimeValue.month+1,dateTimeValue.day);
         break;
      }
      case 10:
      {
              // time is multiplied by 1,000,000 and passed as nanoseconds, so 1500 becomes
              // 1,500,000,000. The L suffix makes the product a long.
              crystalValue = TimeValue.fromTimeInNs( crpeValue.time().time*1000000L );
        break;
      }
      case 11: crystalValue = StringValue.fromString( crpeValue.text()); break;
      case 12: crystalValue = StringValue.fromString( crpeValue.t_memo()); break;
      case 13: crystalValue = StringValue.fromString( crpeValue.p_memo()); break;
      case 14: crystalValue = BinaryValue.fromBytes( crpeValue.blob()); break;

      case 15:
      {
              datetime_value crossTypevalue = crpeValue.datetime();
              // Combines a date and a time built the same way as cases 9 and 10.
              crystalValue = DateTimeValue.fromDateAndTimeValues(
                 DateValue.fromYMD(crossTypevalue.year,crossTypevalue.month+1,crossTypevalue.day),
                 TimeValue.fromTimeInNs( crossTypevalue.time*1000000L ) );
              break;
      }
      case 16:     crystalValue = BinaryValue.fromBytes( crpeValue.bitmap());   break;
      case 17:     crystalValue = BinaryValue.fromBytes( crpeValue.icon());     break;
      case 18:     crystalValue = BinaryValue.fromBytes( crpeValue.picture());  break;
      case 19:     crystalValue = BinaryValue.fromBytes( crpeValue.ole());      break;
      case 20:     crystalValue = BinaryValue.fromBytes( crpeValue.chart());    break;
      // The unknown member is taken as a whole number.
      case 21:     crystalValue = NumberValue.fromLong( crpeValue.unknown() );  break;

      // Returns null here, whereas toCrystalValue falls back to a string value for unlisted types.
      default:      crystalValue = null; break;
      }
      return crystalValue;
   }
}
