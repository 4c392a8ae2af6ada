/*
 * Converts the data-foundation model (catalog items, tables, joins, fields, connections,
 * parameters and typed values) into the report SDK's data objects. toConnection builds the SDK
 * connection through the static toConnectionInfo, while toTable, toCatalogItems and toTableJoin
 * take SDK connections and tables that the caller already holds. Parameter conversion runs through
 * toParameterField, toValue and toJavaValue. The enum helpers at the end map value types, join
 * kinds and link operators, and each conversion helper logs and throws IllegalArgumentException
 * for a value it has no case for. The only state is the time zone, which toJavaValue applies when
 * it turns date and time values into java.util.Date.
 */
package com.torvevia.reports.sdk.builder;

import com.torvevia.reports.datamodel.DFException;
import com.torvevia.reports.datamodel.DFParameterDirection;
import com.torvevia.reports.datamodel.DFTableType;
import com.torvevia.reports.datamodel.IDFCatalogItem;
import com.torvevia.reports.datamodel.IDFConnection;
import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.datamodel.IDFFieldLink;
import com.torvevia.reports.datamodel.IDFParameter;
import com.torvevia.reports.datamodel.IDFParameterizedTable;
import com.torvevia.reports.datamodel.IDFProperty;
import com.torvevia.reports.datamodel.IDFQualifier;
import com.torvevia.reports.datamodel.IDFSQLCommandTable;
import com.torvevia.reports.datamodel.IDFTable;
import com.torvevia.reports.datamodel.IDFTableJoin;
import com.dranetor.reports.common.CommonUtils;
import com.dranetor.reports.common.Utils;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BinaryValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.sdk.occa.report.data.CatalogItem;
import com.dranetor.sdk.occa.report.data.CatalogItems;
import com.dranetor.sdk.occa.report.data.CatalogType;
import com.dranetor.sdk.occa.report.data.CommandTable;
import com.dranetor.sdk.occa.report.data.Connection;
import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.ConnectionInfoKind;
import com.dranetor.sdk.occa.report.data.DBField;
import com.dranetor.sdk.occa.report.data.FieldLink;
import com.dranetor.sdk.occa.report.data.FieldLinkOperator;
import com.dranetor.sdk.occa.report.data.FieldLinks;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.ICommandTable;
import com.dranetor.sdk.occa.report.data.IConnection;
import com.dranetor.sdk.occa.report.data.IConnectionInfo;
import com.dranetor.sdk.occa.report.data.IDBField;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.data.ITable;
import com.dranetor.sdk.occa.report.data.IValue;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.data.ParameterFieldDiscreteValue;
import com.dranetor.sdk.occa.report.data.ParameterFieldRangeValue;
import com.dranetor.sdk.occa.report.data.ParameterFieldType;
import com.dranetor.sdk.occa.report.data.Procedure;
import com.dranetor.sdk.occa.report.data.RangeValueBoundType;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.data.TableItem;
import com.dranetor.sdk.occa.report.data.TableJoin;
import com.dranetor.sdk.occa.report.data.TableJoinEnforced;
import com.dranetor.sdk.occa.report.data.TableJoinOperator;
import com.dranetor.sdk.occa.report.data.Tables;
import com.dranetor.sdk.occa.report.data.Values;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.Strings;

import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ConnectionDatabaseBuilder extends BuilderBase
{
  /**
   * Zone used for the calendars built in toJavaValue; null means the JVM default zone, read again
   * at each conversion.
   */
  private TimeZone timeZone;

  /**
   * The zone is stored as given, null included, so a null argument makes toJavaValue fall back to
   * TimeZone.getDefault().
   */
  public ConnectionDatabaseBuilder(TimeZone tz)
  {
    this.timeZone = null;

    this.timeZone = tz;
  }

  /**
   * Turns one level of a catalog listing into SDK catalog items, in iteration order. Qualifiers
   * become folder items and tables become table items; any other kind of item is skipped. bigpath
   * is the parent level's path and may be null, in which case each qualified path holds only the
   * item's own name. Example: bigpath {"db","dbo"} and table Orders give the path db, dbo, Orders.
   */
  public CatalogItems toCatalogItems(Collection<IDFCatalogItem> items, IConnection connection, String[] bigpath)
    throws DFException
  {
    CatalogItems catalogItems = new CatalogItems();
    for (IDFCatalogItem src_item : items) {
      // Qualifiers are tested first, so an item that is both a qualifier and a table is listed as
      // a folder.
      if (!(src_item instanceof IDFQualifier)) {
        if (!(src_item instanceof IDFTable))
          continue;
        TableItem catalogTable = new TableItem();
        IDFTable table = (IDFTable)src_item;
        catalogTable.setName(table.getName());
        Strings strings = new Strings();
        if (bigpath != null) {
          for (int i = 0; i < bigpath.length; i++) {
            strings.add(bigpath[i]);
          }
        }
        strings.add(table.getName());

        catalogTable.setQualifiedPath(strings);
        // Code 2 becomes a view and code 5 a procedure, as in toCatalogType; here any other code
        // becomes a plain table instead of being rejected.
        switch (table.getTableType().getCode()) {
        case 2:
          catalogTable.setType(CatalogType.view);
          break;
        case 5:
          catalogTable.setType(CatalogType.procedure);
          break;
        default:
          catalogTable.setType(CatalogType.table);
        }

        // A fresh builder with the same zone converts the table with includeFields false, so the
        // catalog entry carries no data fields, only name, alias, description, connection and, for
        // commands and procedures, input parameters.
        catalogTable.setTable(
          new ConnectionDatabaseBuilder(
          this.timeZone).toTable(table, connection, false));
        catalogItems.add(catalogTable);
      }
      else {
        IDFQualifier src_qualifier = (IDFQualifier)src_item;
        CatalogItem catalogQualifierItem = new CatalogItem();
        catalogQualifierItem.setName(
          src_qualifier.getQualifierName());
        Strings strings = new Strings();
        if (bigpath != null) {
          for (int i = 0; i < bigpath.length; i++) {
            strings.add(bigpath[i]);
          }
        }
        strings.add(catalogQualifierItem.getName());
        catalogQualifierItem.setQualifiedPath(strings);
        catalogQualifierItem.setType(CatalogType.folder);
        catalogItems.add(catalogQualifierItem);
      }
    }
    return catalogItems;
  }

  /**
   * Builds an SDK join whose field links point at field objects already held by the SDK tables,
   * matched by name ignoring case. The join's left table is the source and its right table the
   * target, and both aliases must name tables found in tables.
   */
  public TableJoin toTableJoin(IDFTableJoin join, Tables tables)
  {
    TableJoin tableJoin = new TableJoin();
    tableJoin.setSourceTableAlias(join.getLeftTable().getAlias());
    tableJoin.setTargetTableAlias(join.getRightTable().getAlias());
    // Enforcement and join kind go through the enum helpers below, which throw for a kind they
    // have no case for.
    tableJoin.setEnforceJoin(toTableJoinEnforced(join.getEnforceType()));
    tableJoin.setJoinOperator(toTableJoinOperator(join.getJoinType()));

    FieldLinks links = new FieldLinks();
    for (IDFFieldLink iLink : join.getFieldLinks()) {
      FieldLink link = new FieldLink();
      link.setLinkOperator(
        toFieldLinkOperator(iLink.getLinkType()));
      // Each link's right field is looked up in the target table and becomes the to-field; only
      // the first case-insensitive match is taken, and with no match the to-field stays unset.
      for (IField leftField : tables.findTableByAlias(tableJoin.getTargetTableAlias()).getDataFields()) {
        if (leftField.getName().equalsIgnoreCase(iLink.getRightField().getName())) {
          link.setToField(leftField);
          break;
        }
      }
      // Likewise the link's left field is looked up in the source table and becomes the
      // from-field.
      for (IField rightField : tables.findTableByAlias(tableJoin.getSourceTableAlias()).getDataFields()) {
        if (rightField.getName().equalsIgnoreCase(iLink.getLeftField().getName())) {
          link.setFromField(rightField);
          break;
        }
      }
      links.add(link);
    }
    tableJoin.setFieldLinks(links);
    return tableJoin;
  }

  /**
   * A null field gives null. Heading text is always empty. The length comes from
   * Utils.getMaxSize for the field's value type.
   */
  public IDBField toDBField(IDFField field)
  {
    if (field == null) {
      return null;
    }

    IDBField db_field = 
      new DBField();

    db_field.setName(field.getName());

    // The alias comes from the field's table, so the field must belong to a table.
    db_field.setTableAlias(
      field.getTable().getAlias());

    db_field.setDescription(field.getDescription());

    db_field.setHeadingText("");

    ValueType vType = field
      .getValueType();
    db_field.setLength(Utils.getMaxSize(vType, field
      .getFieldSize()));

    // toFieldValueType throws for a value type it does not map, so one unsupported field fails the
    // whole conversion.
    db_field.setType(toFieldValueType(vType));

    return db_field;
  }

  /**
   * Converts each field in iteration order; a null entry in the collection gives a null entry in
   * the result.
   */
  public Fields<IDBField> toDBFields(Collection<IDFField> fields)
    throws DFException
  {
    Fields sdkFields = new Fields();
    for (IDFField field : fields) {
      sdkFields.add(toDBField(field));
    }
    return sdkFields;
  }

  /**
   * Picks the SDK table kind from the source table type: a rowset table becomes a command table
   * holding the source's SQL text, a stored procedure becomes a procedure, and any other type
   * becomes a plain table. For the first two the source must also be a parameterized table, and a
   * rowset table must be a SQL command table. Fields are converted only when includeFields is
   * true; otherwise no data fields are set.
   */
  public ITable toTable(IDFTable table, IConnection connection, boolean includeFields) throws DFException
  {
    ITable sdkTable = null;

    DFTableType tableType = table.getTableType();
    if ((tableType == DFTableType.ROWSET_TABLE) || (tableType == DFTableType.STORED_PROC))
    {
      if (tableType == DFTableType.ROWSET_TABLE) {
        sdkTable = 
          new CommandTable();

        ((ICommandTable)sdkTable).setCommandText(((IDFSQLCommandTable)table).getCommandText());
      } else if (tableType == DFTableType.STORED_PROC) {
        sdkTable = 
          new Procedure();
      }

      else
      {
        throw new IllegalArgumentException(
          tableType.toString());
      }

      IDFParameterizedTable psTable = (IDFParameterizedTable)table;
      Fields params = new Fields();
      // Parameters keep their source order; any direction other than input is dropped.
      for (IDFParameter param : psTable.getParameters()) {
        if (param.getDirection() != DFParameterDirection.INPUT)
        {
          continue;
        }
        params.add(toParameterField(param));
      }

      ((Procedure)sdkTable).setParameters(params);
    }
    else {
      sdkTable = 
        new Table();
    }

    sdkTable.setAlias(table.getAlias());

    // A query-engine table answers getName with its external indexes; its name is its table name.
    sdkTable.setName(table instanceof com.dranetor.reports.queryengine.ITable ? ((com.dranetor.reports.queryengine.ITable)table).getTableName() : table.getName());

    // The qualified name is taken from the alias as well, not from the name set above.
    sdkTable.setQualifiedName(table.getAlias());

    sdkTable.setDescription(table.getDescription());

    sdkTable.setConnection(connection);

    if (includeFields)
    {
      Fields sdkFields = new Fields();
      for (IDFField dField : table.getFields()) {
        sdkFields.add(toDBField(dField));
      }

      sdkTable.setDataFields(sdkFields);
    }

    return sdkTable;
  }

  /**
   * The connection name is set only from a non-empty source connection name; otherwise it keeps the Connection
   * default. Only input-direction parameters are carried over.
   */
  public IConnection toConnection(IDFConnection connection)
    throws DFException
  {
    IConnection conn = new Connection();

    conn.setConnectionInfo(
      toConnectionInfo(connection));

    String alias = connection.getName();
    if ((alias != null) && (alias.length() > 0)) {
      conn.setName(alias);
    }

    Fields params = new Fields();
    for (IDFParameter connParam : connection.getParameters()) {
      if (connParam.getDirection() != DFParameterDirection.INPUT)
      {
        continue;
      }
      params.add(toParameterField(connParam));
    }

    conn.setParameters(params);

    return conn;
  }

  /**
   * Builds SQL-kind connection info. Its attribute bag holds the server name, database name and
   * server type when each is non-empty, the driver name under "Database DLL", and then the
   * connection's own properties, which are written after those fixed keys.
   */
  public static IConnectionInfo toConnectionInfo(IDFConnection connection)
    throws DFException
  {
    ConnectionInfo connInfo = new ConnectionInfo();

    connInfo.setKind(ConnectionInfoKind.SQL);

    PropertyBag attrs = new PropertyBag();
    String serverName = connection.getServerName();
    String databaseName = connection.getDatabaseName();
    String serverType = connection.getType();
    String databaseDll = connection.getDatabaseDriverName();
    if ((serverName != null) && (serverName.length() > 0)) {
      attrs.put("Server Name", serverName.toString());
    }
    if ((databaseName != null) && (databaseName.length() > 0)) {
      attrs.put("Database Name", databaseName.toString());
    }

    attrs.put("Database DLL", databaseDll.toString());

    if ((serverType != null) && (serverType.length() > 0)) {
      attrs.put("Server Type", serverType.toString());
    }

    for (IDFProperty prop : connection.getProperties()) {
      // Flagged properties and the user ID are not copied; the user name is set separately.
      if ((prop.isSecret()) || 
        (prop
        .getName()
        .equalsIgnoreCase("User ID")))
      {
        continue;
      }

      // Pointer-typed properties are stored as their raw object; other values are unwrapped by
      // kind, strings as text and booleans through putBooleanValue.
      if (prop.getValueType() == ValueType.pointer)
      {
        attrs
          .put(prop.getName(), prop
          .getObjectValue());
      } else {
        CrystalValue value = prop
          .getValue();
        if ((value instanceof StringValue)) {
          attrs
            .put(prop.getName(), ((StringValue)value)
            .getString());
        }
        else if ((value instanceof BooleanValue)) {
          attrs
            .putBooleanValue(prop
            .getName(), ((BooleanValue)value)
            .getBoolean());
        }
        else {
          // Any other value kind, numbers and dates included, is stored as its text form, and a
          // null value becomes an empty string instead of being left out.
          attrs
            .put(prop.getName(), (value == null) ? "" : value
            .toString());
        }
      }
    }
    connInfo.setAttributes(attrs);
    connInfo.setUserName(connection.getUserId());

    // The password in the result is always blank; neither a property nor the connection supplies
    // one here.
    connInfo.setPassword("");

    return connInfo;
  }

  /**
   * Every converted parameter is marked as a stored-procedure parameter, including those that
   * toConnection takes from a connection. Name, description, length and the null and multi-value
   * flags are copied as given, and the type goes through toFieldValueType.
   */
  public IParameterField toParameterField(IDFParameter param)
  {
    ParameterField pField = new ParameterField();

    pField.setName(param.getName());

    pField.setDescription(param.getDescription());

    pField.setType(
      toFieldValueType(param
      .getValueType()));

    pField.setParameterType(ParameterFieldType.storedProcedureParameter);

    pField.setLength(param
      .getLength());
    pField.setAllowNullValue(
      param
      .allowsNullValue());
    pField.setAllowMultiValue(
      param.allowsMultipleValues());

    // Defaults are converted one by one and null results from toValue are dropped.
    // setDefaultValues runs inside the loop, so an empty default list sets no default values, and
    // a non-empty one leaves the field holding the whole list.
    if (param.getDefaultValues() != null) {
      Values sdkValues = new Values();
      for (CrystalValue jrmLVal : param
        .getDefaultValues()) {
        IValue sdkLVal = toValue(jrmLVal);
        if (sdkLVal != null)
        {
          sdkValues.add(sdkLVal);
        }

        pField.setDefaultValues(sdkValues);
      }

    }

    return 
      pField;
  }

  /**
   * Converts with an empty description; a null value gives null.
   */
  public IValue toValue(CrystalValue value)
  {
    return 
      toValueWithDescription(value, "");
  }

  /**
   * Range values become SDK range values with typed bounds, and every other value becomes a
   * discrete value carrying desc; ranges do not get the description.
   */
  IValue toValueWithDescription(CrystalValue value, String desc) {
    if (value == null) {
      return null;
    }
    if ((value instanceof RangeValue)) {
      RangeValue rVal = (RangeValue)value;
      ParameterFieldRangeValue parameterFieldValue = 
        new ParameterFieldRangeValue();

      Object lowerBound = null;
      Object upperBound = null;

      // A missing start means no lower bound; otherwise the include flag chooses inclusive or
      // exclusive. Example: start 10 with include-start false and no end gives an exclusive lower
      // bound at 10, no upper bound and a null end value.
      RangeValueBoundType loweBoundType = 
        rVal.getStartValue() == null ? RangeValueBoundType.noBound : 
        rVal.getIncludeStart() ? RangeValueBoundType.inclusive : RangeValueBoundType.exclusive;

      RangeValueBoundType upperBoundType = 
        rVal.getEndValue() == null ? RangeValueBoundType.noBound : 
        rVal.getIncludeEnd() ? RangeValueBoundType.inclusive : RangeValueBoundType.exclusive;

      parameterFieldValue.setLowerBoundType(loweBoundType);

      parameterFieldValue
        .setUpperBoundType(upperBoundType);

      parameterFieldValue.setBeginValue(
        toJavaValue(rVal.getStartValue()));

      parameterFieldValue
        .setEndValue(toJavaValue(rVal
        .getEndValue()));

      return parameterFieldValue;
    }

    ParameterFieldDiscreteValue pVal = 
      new ParameterFieldDiscreteValue();

    pVal.setValue(
      toJavaValue(value));

    pVal.setDescription(desc);

    return pVal;
  }

  /**
   * Maps a report value to a plain Java object by its value-type code, after handling null and
   * arrays. The codes are the ones toFieldValueType switches on: those it maps to 8-, 16- and
   * 32-bit integer fields give Integer, 17 and 18 give Long, the number and currency codes give
   * Double, the date, time and date-time codes give java.util.Date in the builder's zone, the
   * string and memo codes give String, and the blob code gives a byte-array wrapper.
   */
  public Object toJavaValue(CrystalValue value)
  {
    if (value == null) {
      return null;
    }

    // Arrays are converted element by element through this same method, so nested arrays become
    // nested Object arrays and a null element stays null.
    if ((value instanceof ArrayValue)) {
      ArrayValue theValue = (ArrayValue)value;
      int arrayLength = theValue
        .getLength();
      Object[] jarray = new Object[arrayLength];
      for (int i = 0; i < arrayLength; i++) {
        jarray[i] = toJavaValue(theValue
          .get(i));
      }

      return jarray;
    }

    // Each case casts to the value class its code implies, so a value whose class does not match
    // its code fails with ClassCastException.
    switch (value.getValueType().value())
    {
    case 0:
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
      return new Integer(((NumericValue)value).getInt());

    case 17:
    case 18:
      return new Long(((NumericValue)value).getLong());

    case 6:
    case 7:
    case 16:
      return new Double(((NumericValue)value).getDouble());

    case 8:
      return ((BooleanValue)value).getBoolean() ? Boolean.TRUE :
        Boolean.FALSE;

    case 9:
      DateValue dateValue = (DateValue)value;

      // A new calendar starts at the current instant. Calendar field 1 is YEAR, 2 MONTH and 5
      // DAY_OF_MONTH, and fields 11 to 14 (hour, minute, second, millisecond) are all zeroed
      // below, so the result is midnight of that day in the chosen zone.
      Calendar date = new GregorianCalendar();

      date.setTimeZone(
        this.timeZone == null ? TimeZone.getDefault() : 
        this.timeZone);

      date.set(1, dateValue.getYear());

      // Calendar months start at zero, so month 3 from the value becomes 2, which Calendar reads
      // as March.
      date.set(2, dateValue
        .getMonth() - 1);

      date.set(5, dateValue.getDay());

      date.set(11, 0);

      date.set(12, 0);

      date.set(13, 0);

      date.set(14, 0);

      return date.getTime();

    case 10:
      TimeValue timeValue = (TimeValue)value;
      // Only the time-of-day fields are set, so the resulting Date falls on the date the calendar
      // was created, taken in the chosen zone.
      Calendar time = new GregorianCalendar();

      time.setTimeZone(
        this.timeZone == null ? TimeZone.getDefault() : 
        this.timeZone);

      time.set(11, timeValue
        .getHours());

      time.set(12, timeValue
        .getMinutes());

      time.set(13, timeValue
        .getWholeSeconds());

      // Nanoseconds are cut down to whole milliseconds: 250,999,999 ns becomes 250 ms.
      time.set(14, (int)(timeValue
        .getNanoseconds() / 1000000L));

      return time.getTime();

    case 15:
      DateTimeValue dateTimeValue = (DateTimeValue)value;
      Calendar dateTime = new GregorianCalendar();

      dateTime.setTimeZone(
        this.timeZone == null ? TimeZone.getDefault() : 
        this.timeZone);

      dateValue = dateTimeValue
        .getDateValue();

      // A date-time with no date part takes today's date from DateValue.now, and one with no time
      // part takes the current time from TimeValue.now.
      if (dateValue == null) {
        dateValue = DateValue.now();
      }

      dateTime.set(1, dateValue.getYear());

      dateTime.set(2, dateValue
        .getMonth() - 1);

      dateTime.set(5, dateValue
        .getDay());

      timeValue = dateTimeValue
        .getTimeValue();

      if (timeValue == null) {
        timeValue = TimeValue.now();
      }

      dateTime.set(11, timeValue
        .getHours());

      dateTime.set(12, timeValue
        .getMinutes());

      dateTime.set(13, timeValue
        .getWholeSeconds());

      dateTime.set(14, (int)(timeValue
        .getNanoseconds() / 1000000L));

      return dateTime.getTime();

    // The codes that toFieldValueType maps to string and memo fields both come back as plain
    // strings.
    case 11:
    case 13:
      return ((StringValue)value)
        .getString();

    case 14:
      BinaryValue binValue = (BinaryValue)value;

      CommonUtils.ByteArray binary = new CommonUtils.ByteArray(binValue
        .getAllBytes());

      return binary;
    }

    // Codes with no case here, such as the same-as-input and unknown codes that toFieldValueType
    // accepts, are logged and rejected.
    logger
      .error("Failed to convert CrystalValue");

    throw new IllegalArgumentException();
  }

  /**
   * Maps a value-type code to the SDK field type. Codes 17 and 18 share the 32-bit signed and
   * unsigned types with codes 4 and 5, and code 16 shares the number type with code 6.
   */
  public FieldValueType toFieldValueType(ValueType type)
  {
    switch (type.value()) {
    case 0:
      return FieldValueType.int8sField;
    case 1:
      return FieldValueType.int8uField;
    case 2:
      return FieldValueType.int16sField;
    case 3:
      return FieldValueType.int16uField;
    case 4:
    case 17:
      return FieldValueType.int32sField;
    case 5:
    case 18:
      return FieldValueType.int32uField;
    case 6:
    case 16:
      return FieldValueType.numberField;
    case 7:
      return FieldValueType.currencyField;
    case 8:
      return FieldValueType.booleanField;
    case 9:
      return FieldValueType.dateField;
    case 10:
      return FieldValueType.timeField;
    case 11:
      return FieldValueType.stringField;
    case 13:
      return FieldValueType.persistentMemoField;
    case 14:
      return FieldValueType.blobField;
    case 15:
      return FieldValueType.dateTimeField;
    case 250:
      return FieldValueType.sameAsInputField;
    case 255:
      return FieldValueType.unknownField;
    }

    logger
      .error("Failed to convert ValueType to FieldValueType");

    throw new IllegalArgumentException();
  }

  /**
   * Each of the ten join kinds maps to the SDK operator of matching name; an enum constant outside
   * them is logged and rejected.
   */
  TableJoinOperator toTableJoinOperator(IDFTableJoin.JoinType type)
  {
    switch (type) {
    case CrossJoin:
      return TableJoinOperator.crossJoin;
    case FullOuterJoin:
      return TableJoinOperator.fullOuterJoin;
    case InnerJoin:
      return TableJoinOperator.innerJoin;
    case LeftOuterJoin:
      return TableJoinOperator.leftOuterJoin;
    case ParalleleJoin:
      return TableJoinOperator.parallelJoin;
    case RightOuterJoin:
      return TableJoinOperator.rightOuterJoin;
    case SeriesJoin:
      return TableJoinOperator.seriesJoin;
    case TableRelationJoin:
      return TableJoinOperator.tableRelationJoin;
    case UnionJoin:
      return TableJoinOperator.unionJoin;
    case ProductJoin:
      return TableJoinOperator.productJoin;
    }

    logger
      .error("Failed to convert table join operator");

    throw new IllegalArgumentException();
  }

  /**
   * Maps the four enforcement kinds one to one: both, from, to and not enforced.
   */
  TableJoinEnforced toTableJoinEnforced(IDFTableJoin.EnforceType type)
  {
    switch (type) {
    case EnforcedBoth:
      return TableJoinEnforced.both;
    case EnforcedFrom:
      return TableJoinEnforced.from;
    case EnforcedTo:
      return TableJoinEnforced.to;
    case NotEnforced:
      return TableJoinEnforced.notEnforced;
    }

    logger
      .error("Failed to convert table join enforcement operators");

    throw new IllegalArgumentException();
  }

  /**
   * Codes 1 and 3 both become plain tables, 2 a view and 5 a procedure; any other code is logged
   * and rejected.
   */
  CatalogType toCatalogType(DFTableType type)
  {
    switch (type.getCode()) {
    case 1:
    case 3:
      return CatalogType.table;
    case 2:
      return CatalogType.view;
    case 5:
      return CatalogType.procedure;
    }
    logger
      .error("Failed to convert table join enforcement operators");

    throw new IllegalArgumentException();
  }

  /**
   * Comparison, logical and arithmetic link kinds map one to one onto the SDK link operators; only
   * the twelve listed kinds are accepted.
   */
  FieldLinkOperator toFieldLinkOperator(IDFFieldLink.LinkType type)
  {
    switch (type) {
    case Equal:
      return FieldLinkOperator.equalLink;
    case NotEqual:
      return FieldLinkOperator.notEqualLink;
    case LessThan:
      return FieldLinkOperator.lessThanLink;
    case LessOrEqual:
      return FieldLinkOperator.lessOrEqualLink;
    case GreaterThan:
      return FieldLinkOperator.greaterThanLink;
    case GreaterOrEqual:
      return FieldLinkOperator.greaterOrEqualLink;
    case And:
      return FieldLinkOperator.andLink;
    case Or:
      return FieldLinkOperator.orLink;
    case Plus:
      return FieldLinkOperator.plusLink;
    case Minus:
      return FieldLinkOperator.minusLink;
    case Multiply:
      return FieldLinkOperator.multiplyLink;
    case Divide:
      return FieldLinkOperator.divideLink;
    }

    logger
      .error("Failed to convert link operators");

    throw new IllegalArgumentException();
  }
}
