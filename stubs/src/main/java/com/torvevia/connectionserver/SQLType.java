package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
public enum SQLType {
    SQL_Bit, SQL_TinyInt, SQL_SmallInt, SQL_Integer, SQL_BigInt, SQL_Real, SQL_Float, SQL_Double,
    SQL_Decimal, SQL_Numeric, SQL_Char, SQL_VarChar, SQL_LongVarChar, SQL_Binary, SQL_VarBinary,
    SQL_LongVarBinary, SQL_Date, SQL_Time, SQL_TimeStamp, SQL_Xml, SQL_RefCursor
}
