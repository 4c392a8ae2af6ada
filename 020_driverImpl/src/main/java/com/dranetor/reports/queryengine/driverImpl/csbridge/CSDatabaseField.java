package com.dranetor.reports.queryengine.driverImpl.csbridge;

import com.torvevia.connectionserver.ColumnInfo;
import com.torvevia.connectionserver.FieldInfo;
import com.torvevia.connectionserver.SQLType;
import com.torvevia.reports.jdbinterface.common.DbFieldInfo;
import com.torvevia.reports.jdbinterface.common.IDatabaseField;
import com.torvevia.reports.jdbinterface.common.IField;
import com.torvevia.reports.jdbinterface.common.ITable;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.value.ValueType;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * An IField implementation for fields coming from a CSTable.
 *
 */

public class CSDatabaseField implements IDatabaseField
{

    private final CSTable table;
    private final DbFieldInfo dbFieldInfo;
    private final String fullName;
    private static final char fieldSeparatorChar = '.';

    public CSDatabaseField(final CSTable table, final ColumnInfo col)
    {
        // The FieldInfo constructor fills in everything else first, so the description is set on
        // top of that result.
        this(table,(FieldInfo)col);
        dbFieldInfo.m_Description = col.Description();
    }

    public CSDatabaseField(final CSTable table, final FieldInfo col)
    {
        this.table=table;
        // The field info is built from the table's info, so the table must already carry its info
        // and connection here.
        dbFieldInfo=new DbFieldInfo(this.table.getInfo());
        CSDatabaseField.fillInFieldInfo(
            dbFieldInfo
          , col.DataType()
          , col.ColumnSize()
          , col.Unsigned()
          , col.DecimalDigits()
          , col.TypeName()
          , false
          , table.getConnection().getEnvironment().getIdentifier()
        );
        dbFieldInfo.m_Name = col.Name();
        // The full name is the table's qualified name, a dot and the column name, e.g. "Orders"
        // and "Id" give "Orders.Id". It is fixed at construction.
        fullName = table.getInfo().m_QualifiedName
                  + CSDatabaseField.fieldSeparatorChar + dbFieldInfo.m_Name;

    }


	/**
	 * @see com.torvevia.reports.jdbinterface.common.IField#GetFullName()
	 */
	public String GetFullName() {
		return fullName;
	}

	/**
	 * @see com.torvevia.reports.jdbinterface.common.IField#GetInfo()
	 */
	public DbFieldInfo GetInfo() {
		return dbFieldInfo;
	}

	/**
	 * @see com.torvevia.reports.jdbinterface.common.IField#GetTable()
	 */
	public ITable GetTable() {
        return table;
	}

	/**
	 * @see com.torvevia.reports.jdbinterface.common.IField#Update(com.torvevia.reports.jdbinterface.common.IDatabaseField)
	 */
	public void Update(IDatabaseField newField) {
		// Fields of this type cannot be updated; every call throws.
		throw new UnsupportedOperationException();
	}

    /**
     * @see IField#GetChildren()
     */
    public List<IField> GetChildren()
    {
        // A database field has no child fields, so this is always an empty list.
        return Collections.emptyList();
    }

    /**
     * Same as the variant taking a <code>CSIdentifier</code>, without an identifier.
     * @see CSDatabaseField#fillInFieldInfo(com.torvevia.reports.jdbinterface.common.FieldInfo, SQLType, long, boolean, short, String, boolean, CSIdentifier)
     */
    public static void fillInFieldInfo(
        final com.torvevia.reports.jdbinterface.common.FieldInfo fieldInfo
      , final SQLType columnType
      , final long columnSize
      , final boolean unsigned
      , short decimalDigits
      , final String typeName
      , final boolean forParameter
    )
    {
        // With a null identifier the MySQL unsigned check below never applies, so the unsigned
        // flag is taken as given.
        fillInFieldInfo(fieldInfo, columnType, columnSize, unsigned, decimalDigits, typeName, forParameter, null);
    }

    /**
     * Fills in the given field info from the column metadata.
     * @param fieldInfo the <code>FieldInfo</code> instance which needs to be set
     * @param columnType The SQL data type of the column.
     * @param columnSize The column size value.
     * For numeric data types, this is either the total number of digits or the total number of bits allowed in the column
     * @param unsigned True if the column is unsigned.
     * @param decimalDigits The maximum number of digits to the right of the decimal point for decimal or numeric DBMS data types.
     * @param typeName the database type name of the column
     * @param forParameter true if the field describes a parameter; memo and blob types are then mapped to string
     * @param csId identifier of the connection environment, may be null
     */
    public static void fillInFieldInfo(
        final com.torvevia.reports.jdbinterface.common.FieldInfo fieldInfo
      , final SQLType columnType
      , final long columnSize
      , final boolean unsigned
      , short decimalDigits
      , final String typeName
      , final boolean forParameter
      , final CSIdentifier csId
    )
    {
        //default values for the fields in the FieldInfo object.
        ValueType dataType = ValueType.unknown;
        // The size stays 0 for every type that does not set it, which means all but the string and
        // binary mappings.
        long fieldSize = 0;
        int attribute = 0;
        boolean reallyUnsigned=unsigned;
        switch(columnType){
            case SQL_Char:
            case SQL_VarChar:
                // Anything over (2^30)-2 characters becomes a memo with no size. For example, 100
                // characters gives (100+1)*2 = 202 bytes.
                if(columnSize>1073741822){//(2^30)-2
                    dataType=ValueType.memo;
                }
                else{
                    dataType=ValueType.string;
                    //This is (columnSize + 1)*2 here,
                    //where "+1" is to add null char and "*2" is to convert it into
                    //byte[].
                    fieldSize=(columnSize+1)*2;
                    if(typeName.equalsIgnoreCase("NVARCHAR") || typeName.equalsIgnoreCase("NCHAR")){
                        //Unicode string types.
                        attribute=2;
                    }
                }
                break;
            case SQL_SmallInt:
            case SQL_TinyInt:
                reallyUnsigned = unsigned;
                // Under JDBC MySQL the unsigned flag alone is not enough; the column counts as
                // unsigned only when its type name contains "UNSIGNED". The match is
                // case-sensitive.
                if( unsigned && csId!=null && csId.isJDBCMySQL() ) {
                   reallyUnsigned=typeName.indexOf("UNSIGNED")==-1
                      ? false:true;
                }
                dataType=reallyUnsigned ? ValueType.int16u : ValueType.int16s;
                break;

            case SQL_Integer:
                // This is the same MySQL rule as for small integers. It relies on reallyUnsigned
                // having been set from unsigned at the start.
                if( unsigned && csId!=null && csId.isJDBCMySQL() ){
                   reallyUnsigned=typeName.indexOf("UNSIGNED")==-1
                      ? false:true;
                }
                dataType = reallyUnsigned ? ValueType.int32u
                                       : ValueType.int32s;
                break;
            case SQL_VarBinary:
            case SQL_Binary:
                attribute=1;
                // Binary data is held as a hex string, two characters per byte, hence
                // columnSize*2. For example, 10 bytes gives (10*2+1)*2 = 42. Above (2^29)-2 bytes
                // it becomes a blob.
                if(columnSize>0x1ffffffe){//(2^29)-2
                    dataType=ValueType.blob;
                }
                else{
                    dataType=ValueType.string;
                    //This is (columnSize *2 + 1)*2 here,
                    //where "+1" is to add null char and "*2" is to convert it into
                    //byte[].
                    fieldSize=(columnSize*2 + 1)*2;
                }
                break;
            case SQL_LongVarChar:
            case SQL_Xml:
                dataType=ValueType.memo;
                break;
            case SQL_BigInt:
                dataType=ValueType.number;
                break;
            case SQL_Decimal:
            case SQL_Numeric:
                //recognize currency type
                if( typeName.toLowerCase( Locale.ENGLISH).contains( "money" ) || typeName.toLowerCase( Locale.ENGLISH).contains( "currency" ) )
                    dataType = ValueType.currency;
                else
                    dataType = ValueType.number;

                //Decide the actual data type from the columnSize and the decimalDigits.
                if( decimalDigits == 0){
                    // With no decimal digits, narrow columns become integers even when the type
                    // name says money. Below 5 digits they become 16-bit, and below 10 digits
                    // 32-bit. Wider columns keep number or currency.
                    if( columnSize <5 ){
                        dataType = unsigned ? ValueType.int16u : ValueType.int16s;
                    }
                    else if( columnSize <10 ){
                        dataType = unsigned ? ValueType.int32u : ValueType.int32s;
                    }
                }

                break;
            case SQL_Real:
            case SQL_Float:
            case SQL_Double:
                dataType=ValueType.number;
                break;

            case SQL_Date:
                dataType=ValueType.date;
                break;

            case SQL_Time:
                dataType=ValueType.time;
                break;
            case SQL_TimeStamp:
                dataType=ValueType.dateTime;
                break;
            case SQL_LongVarBinary:
                dataType=ValueType.blob;
                attribute=1;
                break;
            case SQL_RefCursor:
                dataType=ValueType.pointer;
                break;
            case SQL_Bit:
                // For a bit column the size is a bit count. A single bit is a boolean. Wider
                // columns get the smallest integer type whose bit width is greater than the size,
                // and 32 bits or more become a number.
                if(columnSize>1){
                    if(columnSize<8){
                        dataType=unsigned ? ValueType.int8u : ValueType.int8s;
                    }
                    else if(columnSize<16){
                        dataType=unsigned ? ValueType.int16u : ValueType.int16s;
                    }
                    else if(columnSize<32){
                        dataType=unsigned ? ValueType.int32u : ValueType.int32s;
                    }
                    else{
                        dataType=ValueType.number;
                    }
                }
                else{
                    dataType=ValueType.bool;
                }
                break;
            default:
                //"univarchar" and "unichar" are handled as Unicode strings.
                if( typeName.toLowerCase(Locale.ENGLISH).contains( "univarchar" ) || typeName.toLowerCase(Locale.ENGLISH).contains("unichar") ) {
                    dataType=ValueType.string;
                    fieldSize=(columnSize+1)*2;
                    attribute=2;
                    break;
                }

                throw new CrystalIllegalArgumentException(
                    "CRC00000336",
                    "Not supported database field type:"+typeName );
        }

        //Parameters cannot be memo or blob; use a string instead.
        if(forParameter&&(dataType==ValueType.memo ||dataType==ValueType.blob)){
            dataType=ValueType.string;
            // Memo and blob parameters are mapped to Unicode strings with a fixed internal size of
            // 0x1fffe.
            fieldSize=0x1fffe;
            attribute=2;
        }

        //set values of the fields in the FieldInfo object.
        fieldInfo.dataType = dataType;
        //Convert the internal field size to the external one.
        fieldInfo.fieldSize=CSUtils.convertFromDFFieldSize(dataType,(int)fieldSize);
        // Precision is the column size only for numeric types, and the value is truncated to int.
        if( dataType.isNumeric() )
            fieldInfo.m_Precision=(int)columnSize;
        fieldInfo.m_Attributes=attribute;
    }

}
