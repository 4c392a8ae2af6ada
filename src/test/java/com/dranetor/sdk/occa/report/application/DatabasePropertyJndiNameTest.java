/*
 * Tests that setting a JNDI datasource name through DatabaseProperty reaches only the tables whose
 * connection matches the one in the property bag, and that an empty name removes it again. The
 * controller holds two tables; the bag carries a connection equal to the first and the new name.
 * The same bag is then applied a second time with the name emptied.
 */
package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.ConnectionInfoKind;
import com.dranetor.sdk.occa.report.data.IConnectionInfo;
import com.dranetor.sdk.occa.report.data.ITable;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import org.junit.jupiter.api.Test;

class DatabasePropertyJndiNameTest
{
    /**
     * The connections this builds differ only in their Server Name, so the test expects that
     * attribute alone to decide which table matches.
     */
    private static IConnectionInfo sqlConnection(String server)
    {
        PropertyBag attributes = new PropertyBag();
        attributes.put("Server Type", "JDBC");
        attributes.put("Server Name", server);
        attributes.put("Database Name", "orders");
        ConnectionInfo info = new ConnectionInfo();
        info.setKind(ConnectionInfoKind.SQL);
        info.setAttributes(attributes);
        return info;
    }

    private static ITable table(String alias, String server)
    {
        Table t = new Table();
        t.setAlias(alias);
        t.setConnectionInfo(sqlConnection(server));
        return t;
    }

    @Test
    void namesOnlyTheTablesOfTheMatchingConnectionAndAnEmptyNameRemovesIt() throws Exception
    {
        DatabaseController controller = new DatabaseController(null);
        ITable matching = table("a", "alpha");
        ITable other = table("b", "beta");
        controller.getDatabase().getTables().add(matching);
        controller.getDatabase().getTables().add(other);

        DatabaseProperty action = new DatabaseProperty();
        action.setController(controller);
        PropertyBag bag = new PropertyBag();
        // This is a new connection object with the same attributes as the matching table's, not
        // that table's instance, so the match cannot rest on identity.
        bag.put("ConnectionInfo", sqlConnection("alpha"));
        bag.putStringValue("newOptionalName", "jdbc/orders");
        action.applyProperties(bag);

        assertEquals("jdbc/orders", matching.getConnectionInfo().getAttributes().getStringValue("JNDI Datasource Name"));
        // The name lands on the matching table's own attribute bag only; the other table's bag
        // never gains the key.
        assertFalse(other.getConnectionInfo().getAttributes().containsKey("JNDI Datasource Name"));

        // Only the name is replaced in the reused bag; its connection still selects the same
        // table.
        bag.putStringValue("newOptionalName", "");
        action.applyProperties(bag);
        // An empty name removes the key rather than storing an empty value.
        assertFalse(matching.getConnectionInfo().getAttributes().containsKey("JNDI Datasource Name"));
    }
}
