package com.dranetor.reports.queryengine.driverImpl.xml;

import OCA.OCAdbdll.DbErrorInfoHolder;
import OCA.OCAdbdll.DbTableInfo;
import OCA.OCAdbdll.SeqDbFieldInfosHolder;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.DbFieldInfo;
import com.torvevia.reports.jdbinterface.common.FieldKind;
import com.torvevia.reports.jdbinterface.common.IDatabaseField;
import com.torvevia.reports.jdbinterface.common.ITable;
import com.torvevia.reports.jdbinterface.common.TableInfo;
import com.torvevia.reports.jdbinterface.common.TableType;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.thirdparty.org.omg.CORBA.IntHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of an XML document as the XML data engine describes it; its fields are the engine's
 * columns of that table.
 */
public class XMLTable implements ITable
{
    protected final XMLConnection connection;
    protected final DbTableInfo dbTable;
    protected final TableInfo info = new TableInfo();

    public XMLTable(XMLConnection connection, DbTableInfo dbTable)
    {
        this.connection = connection;
        this.dbTable = dbTable;
        // The engine knows a table by its name alone, which the qualified name repeats.
        info.m_Name = dbTable.tableName;
        info.m_Alias = dbTable.tableName;
        info.m_Description = dbTable.tableName;
        info.m_QualifiedName = dbTable.tableName;
        info.m_IsLinkable = dbTable.isLinkable;
        info.m_Type = TableType.from_int(dbTable.tableType.value());
    }

    public TableInfo getInfo()
    {
        return info;
    }

    public List<IDatabaseField> GetFields() throws DBException
    {
        SeqDbFieldInfosHolder fieldsHolder = new SeqDbFieldInfosHolder();
        DbErrorInfoHolder errorHolder = new DbErrorInfoHolder();
        XMLConnection.check(connection.driver.dbApi.DbFetchTableFields(connection.serverHandle, dbTable, 0, null, null,
                new IntHolder(), fieldsHolder, errorHolder), errorHolder, "UnexpectedDatabaseConnectorError");
        List<IDatabaseField> fields = new ArrayList<IDatabaseField>();
        for (OCA.OCAdbdll.DbFieldInfo dbField : fieldsHolder.value)
            fields.add(new XMLField(this, toFieldInfo(dbField, info)));
        return fields;
    }

    public List<ITable> GetChildren()
    {
        return null;
    }

    /**
     * The engine's description of a column as a database field of the given table.
     */
    static DbFieldInfo toFieldInfo(OCA.OCAdbdll.DbFieldInfo dbField, TableInfo table)
    {
        DbFieldInfo field = new DbFieldInfo(table);
        field.m_Name = dbField.name;
        field.m_Description = dbField.name;
        field.fieldKind = FieldKind.database;
        field.dataType = ValueType.fromInt(dbField.fieldType.value());
        // The engine counts a string's characters; the field holds two bytes for each and one more.
        field.fieldSize = field.dataType == ValueType.string ? 2 * (dbField.nBytesInField + 1) : dbField.nBytesInField;
        field.m_Attributes = dbField.attributes;
        field.m_Precision = dbField.precision;
        return field;
    }

    /**
     * A table of a query as the engine names it.
     */
    static DbTableInfo toDbTableInfo(TableInfo table)
    {
        DbTableInfo dbTable = new DbTableInfo();
        dbTable.tableName = table.m_Name;
        dbTable.alias = table.m_Alias;
        return dbTable;
    }
}
