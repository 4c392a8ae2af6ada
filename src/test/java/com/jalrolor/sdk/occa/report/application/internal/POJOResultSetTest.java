/*
 * Turns a list of two Item objects into a POJOResultSet through POJOResultSetHelper and checks the
 * result. Columns come from a public field and two getters. The checks cover column types and the
 * currency flag, values and null tracking, cursor moves, and the errors raised for reads before
 * the first row, for updates and after close.
 */
package com.jalrolor.sdk.occa.report.application.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrolor.sdk.occa.report.application.POJODataSourceOptions;
import java.math.BigDecimal;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Locale;
import org.junit.jupiter.api.Test;

class POJOResultSetTest {

    /**
     * Exposes quantity as a public field and name and price only through getters, giving the three
     * columns counted below.
     */
    public static class Item {
        public int quantity;
        private final String name;
        private final double price;

        public Item(String name, int quantity, double price) {
            this.name = name;
            this.quantity = quantity;
            this.price = price;
        }

        public String getName() {
            return name;
        }

        public double getPrice() {
            return price;
        }
    }

    private static POJOResultSet items(POJODataSourceOptions options) throws Exception {
        POJOResultSetHelper helper = new POJOResultSetHelper(Item.class, Locale.ENGLISH);
        helper.setOptions(options);
        // The second item has a null name and zero quantity, so the null and wasNull paths are
        // exercised.
        return helper.createResultSet(Arrays.asList(new Item("pen", 3, 1.5), new Item(null, 0, 20.25)));
    }

    @Test
    void rowsReadTheMembersOfEachObject() throws Exception {
        POJODataSourceOptions options = new POJODataSourceOptions();
        // Members are marked as currency by name; only the price column should then report it.
        options.setCurrencyMembers(new String[] {"getPrice"});
        POJOResultSet rs = items(options);

        ResultSetMetaData md = rs.getMetaData();
        int name = rs.findColumn("name");
        int price = rs.findColumn("Price");
        int quantity = rs.findColumn("quantity");
        assertEquals(3, md.getColumnCount());
        assertEquals(Types.VARCHAR, md.getColumnType(name));
        assertEquals(Types.DOUBLE, md.getColumnType(price));
        assertTrue(((POJOResultSetMetaData) md).isCurrency(price));
        assertFalse(((POJOResultSetMetaData) md).isCurrency(quantity));

        assertTrue(rs.next());
        assertEquals("pen", rs.getString(name));
        assertEquals(3, rs.getInt("quantity"));
        // BigDecimal.equals compares scale too, so the value must come back as 1.5 with scale 1,
        // not 1.50.
        assertEquals(new BigDecimal("1.5"), rs.getBigDecimal(price));
        assertTrue(rs.next());
        assertNull(rs.getString(name));
        // wasNull reports the last column read, here the null name; the next read of a real price
        // sets it back to false.
        assertTrue(rs.wasNull());
        assertEquals(20.25, rs.getDouble(price));
        assertFalse(rs.wasNull());
        // After both rows, next returns false and the cursor is after the last row.
        assertFalse(rs.next());
        assertTrue(rs.isAfterLast());
    }

    @Test
    void scrollingAndErrors() throws Exception {
        // Null options are accepted.
        POJOResultSet rs = items(null);
        // The cursor starts before the first row, so reading a column throws.
        assertThrows(SQLException.class, () -> rs.getString(1));
        // -1 counts from the end, so it moves to the last row, row 2 of 2.
        assertTrue(rs.absolute(-1));
        assertEquals(2, rs.getRow());
        assertTrue(rs.previous());
        assertTrue(rs.isFirst());
        // From row 1, moving back 5 goes before the first row, so the call returns false and
        // getRow gives 0.
        assertFalse(rs.relative(-5));
        assertEquals(0, rs.getRow());
        // Updates throw an SQLException.
        assertThrows(SQLException.class, () -> rs.updateInt(1, 4));
        rs.close();
        // Once closed, even next throws.
        assertThrows(SQLException.class, rs::next);
    }
}
