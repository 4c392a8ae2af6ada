/*
 * Each test builds a connection, sets one logon property through the logon helper, opens it, reads
 * the table list and executes a query definition. Rows come from CachedRowSet instances built by
 * newRows and addRow. readAll prints each row as customer=amount; so the results can be compared
 * as text. Logon with neither a loadable bean class nor a ResultSet reference makes Open throw
 * JBLogonFailed.
 */
package com.dranetor.reports.queryengine.driverImpl.javabean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dranetor.reports.common.data.CrystalResultSet;
import com.dranetor.reports.common.data.CrystalResultSets;
import com.dranetor.reports.common.value.ReferenceValue;
import com.dranetor.reports.common.value.StringValue;
import com.torvevia.reports.jdbinterface.common.DbFieldInfo;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.IDatabaseField;
import com.torvevia.reports.jdbinterface.common.IParameters;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.connection.IConnection;
import com.torvevia.reports.jdbinterface.connection.TableNode;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryDefinition;
import com.torvevia.reports.jdbinterface.record.IResultSetRecord;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

import org.junit.jupiter.api.Test;

/**
 * Reads a report's data through the Java Bean driver: from a bean class whose result-set methods
 * are the tables, and from a result set handed in as a logon property.
 */
class JavaBeanDriverTest
{
    /** A bean as a caller writes it: each public method returning a ResultSet is a table. */
    public static class OrdersBean
    {
        /**
         * Only the customer "Ann" gets a row, (Ann, 30); any other name gives an empty result. A
         * null customer would throw here.
         */
        public ResultSet orders(String customer) throws Exception
        {
            CachedRowSet rows = newRows();
            if (customer.equals("Ann"))
                addRow(rows, "Ann", 30);
            // The cursor is moved back before the first row so whoever reads the result starts at
            // row one.
            rows.beforeFirst();
            return rows;
        }

        /**
         * This method returns a String, not a ResultSet, so it is not listed as a table. The first
         * test finds only the orders table.
         */
        public String notATable()
        {
            return "";
        }
    }

    private static CachedRowSet newRows() throws Exception
    {
        // The metadata is 1-based: column 1 is customer as VARCHAR and column 2 is amount as
        // INTEGER.
        RowSetMetaDataImpl md = new RowSetMetaDataImpl();
        md.setColumnCount(2);
        md.setColumnName(1, "customer");
        md.setColumnType(1, Types.VARCHAR);
        md.setColumnName(2, "amount");
        md.setColumnType(2, Types.INTEGER);
        CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
        rows.setMetaData(md);
        return rows;
    }

    private static void addRow(CachedRowSet rows, String customer, int amount) throws Exception
    {
        // This is the standard insert-row sequence. The cursor moves to the insert row, both
        // columns are set, the row is inserted, and moveToCurrentRow returns the cursor to where
        // it was.
        rows.moveToInsertRow();
        rows.updateString(1, customer);
        rows.updateInt(2, amount);
        rows.insertRow();
        rows.moveToCurrentRow();
    }

    private static List<ParameterInfo> logon(String name, Object value)
    {
        List<ParameterInfo> props = new ArrayList<ParameterInfo>();
        ParameterInfo p = new ParameterInfo();
        p.m_Name = name;
        // A String becomes a StringValue and any other object becomes a ReferenceValue, so a
        // result set object is passed by reference.
        p.currentValue = value instanceof String ? StringValue.fromString((String) value) : ReferenceValue.FromObject(value);
        props.add(p);
        return props;
    }

    private static String readAll(CrystalResultSet rs) throws Exception
    {
        StringBuilder sb = new StringBuilder();
        // Reads from the current cursor position to the end, so a result set already read through
        // would give an empty string.
        while (rs.next())
            sb.append(rs.getString(1)).append('=').append(rs.getInt(2)).append(';');
        return sb.toString();
    }

    @Test
    void beanMethodIsTableAndQueryReadsItsRows() throws Exception
    {
        IConnection conn = new JavaBeanDriver().CreateConnection(null);
        conn.SetLogonProperties(logon("Java Bean Classes", OrdersBean.class.getName()));
        conn.Open();
        JavaBeanConnection jb = (JavaBeanConnection) conn;

        // The one table fills the given node, and sibling is null because no second table follows.
        TableNode node = jb.GetTables(new TableNode(), null);
        assertNull(node.sibling);
        JavaBeanTable table = (JavaBeanTable) node.nodeObj;
        assertEquals("orders", table.getInfo().m_Name);

        // The caller hands in its own list, as for every driver's tables.
        List<ParameterInfo> params = new ArrayList<ParameterInfo>(table.getParameters());
        // The first parameter is the customer argument of orders. It is set on a copy of the
        // table's list, which is then handed back.
        params.get(0).currentValue = StringValue.fromString("Ann");
        table.setParameters(params);
        List<FieldInfo> fields = new ArrayList<FieldInfo>();
        // The fields come from the row set metadata in column order, customer then amount.
        for (IDatabaseField f : table.GetFields())
            fields.add(f.GetInfo());
        assertEquals("customer", fields.get(0).m_Name);
        assertEquals("amount", fields.get(1).m_Name);

        IQueryDefinition query = jb.GetQueryDefinition();
        // The query gets the required fields and the same parameter list. Executing it calls
        // orders with "Ann", so the single row is Ann=30.
        query.SetRequiredFields(fields);
        ((IParameters) query).setParameters(params);
        IResultSetRecord record = (IResultSetRecord) query.Execute();
        assertEquals("Ann=30;", readAll(record.fetchResultSet()));
        record.close();
        conn.Close();
    }

    @Test
    void queryKeepsParameterSetInItsOwnList() throws Exception
    {
        JavaBeanConnection jb = (JavaBeanConnection) new JavaBeanDriver().CreateConnection(null);
        jb.SetLogonProperties(logon("Java Bean Classes", OrdersBean.class.getName()));
        jb.Open();
        JavaBeanTable table = (JavaBeanTable) jb.GetTables(new TableNode(), null).nodeObj;
        // The field is built from the table's info but named customer. It is the only field
        // required.
        DbFieldInfo customer = new DbFieldInfo(table.getInfo());
        customer.m_Name = "customer";
        IQueryDefinition query = jb.GetQueryDefinition();
        query.SetRequiredFields(List.<FieldInfo>of(customer));

        // The caller fills the query's own list and hands it back.
        List<ParameterInfo> params = ((IParameters) query).getParameters();
        params.addAll(table.getParameters());
        params.get(0).currentValue = StringValue.fromString("Ann");
        ((IParameters) query).setParameters(params);
        IResultSetRecord record = (IResultSetRecord) query.Execute();
        // amount is read as column 2 even though only customer was required, so the result set
        // still carries both columns.
        assertEquals("Ann=30;", readAll(record.fetchResultSet()));
        record.close();
    }

    @Test
    void resultSetHandedInIsTheOneTable() throws Exception
    {
        CachedRowSet rows = newRows();
        addRow(rows, "Bob", 50);
        rows.beforeFirst();
        // The row set is wrapped as a CrystalResultSet. That wrapped object is what the connection
        // should hand back.
        CrystalResultSet given = CrystalResultSets.toCrystalResultSet(rows);

        // The connection is built directly instead of through the driver, so no driver setup is
        // involved.
        JavaBeanConnection conn = new JavaBeanConnection();
        conn.SetLogonProperties(logon("Java ResultSet", given));
        conn.Open();
        // A result set handed in appears as a single table named Table1.
        assertEquals("Table1", ((JavaBeanTable) conn.GetTables(new TableNode(), null).nodeObj).getInfo().m_Name);
        // Execute needs no required fields or parameters when the data is a handed-in result set.
        IResultSetRecord record = (IResultSetRecord) conn.GetQueryDefinition().Execute();
        // fetchResultSet returns the very object handed in. Its cursor is still before the first
        // row, so readAll sees Bob=50.
        assertSame(given, record.fetchResultSet());
        assertEquals("Bob=50;", readAll(record.fetchResultSet()));
    }

    @Test
    void logonFailsWithoutBeanOrResultSet() throws Exception
    {
        JavaBeanConnection none = new JavaBeanConnection();
        // A result set given as a plain string is no reference and is skipped.
        none.SetLogonProperties(logon("Java ResultSet", "not a reference"));
        assertThrows(JBLogonFailed.class, none::Open);

        JavaBeanConnection unknown = new JavaBeanConnection();
        // A class name that cannot be loaded leaves the connection with no bean class, so Open
        // throws JBLogonFailed.
        unknown.SetLogonProperties(logon("Java Bean Classes", "no.such.Bean"));
        assertThrows(JBLogonFailed.class, unknown::Open);
    }
}
