/*
 * Checks a SchemaRowset built over a Parameters collection, and RangeInfoNode.collectFields. The
 * rowset gives one row per parameter under the alias QEParameters, with Name and IsConstant
 * columns, and refuses isEmpty and refresh. The range test builds an AND node over two CASE
 * leaves, one on a database field and one on a parameter, and checks that parameters are collected
 * only when asked.
 */
package com.jalrolor.reports.queryengine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.queryengine.collections.Parameters;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.junit.jupiter.api.Test;

class SchemaRowsetTest {

    /**
     * Scans getColumns in order for the field name and returns that column of the current row. An
     * unknown name fails the test, with the name as the message.
     */
    private static IRowsetColumn column(IRowset rowset, String name) throws QueryEngineException {
        for (Iterator it = rowset.getColumns().iterator(); it.hasNext();) {
            IRowsetColumn column = (IRowsetColumn) it.next();
            if (column.getField().getName().equals(name)) {
                return column;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Adds the named parameters in the order given, which is the row order the rowset is expected
     * to keep.
     */
    private static Parameters parameters(Session session, String... names) {
        Parameters parameters = new Parameters();
        for (String name : names) {
            Parameter parameter = new Parameter(session, null);
            parameter.setName(name);
            parameters.addItem(parameter);
        }
        return parameters;
    }

    @Test
    void parametersAreReadAsOneRowEach() throws QueryEngineException {
        Session session = new Session();
        SchemaRowset rowset = new SchemaRowset(session, null, parameters(session, "from", "to"));
        assertEquals("QEParameters", rowset.getAlias());

        // In RowsetBase's names, close() rewinds before the first row and isBeforeStart() steps
        // to the next one, answering whether there was one.
        List names = new ArrayList();
        rowset.close();
        while (rowset.isBeforeStart()) {
            names.add(((StringValue) column(rowset, "Name").getValue()).getString());
            assertTrue(((BooleanValue) column(rowset, "IsConstant").getValue()).getBoolean());
        }
        assertEquals(List.of("from", "to"), names);
        // Once stepping finds no further row, isDeleted answers true.
        assertTrue(rowset.isDeleted());
    }

    @Test
    void aSchemaRowsetOnlyMovesForward() throws QueryEngineException {
        Session session = new Session();
        SchemaRowset rowset = new SchemaRowset(session, null, parameters(session, "only"));
        rowset.close();
        // Both calls throw RowsetException on this forward-only rowset, even right after
        // rewinding.
        assertThrows(RowsetException.class, rowset::isEmpty);
        assertThrows(RowsetException.class, rowset::refresh);
    }

    @Test
    void rangeFieldsLeaveParametersOutUnlessAsked() throws QueryEngineException {
        Session session = new Session();
        DatabaseField field = new DatabaseField(session);
        field.setName("amount");
        Parameter parameter = new Parameter(session, null);
        parameter.setName("limit");

        RangeInfoNode root = new RangeInfoNode(session);
        root.setNodeType(RangeNodeType.AND);
        for (IField f : new IField[] {field, parameter}) {
            RangeInfoNode leaf = new RangeInfoNode(session);
            leaf.setNodeType(RangeNodeType.CASE);
            leaf.setField(f);
            root.addAndNode(leaf);
        }

        List withoutParameters = new ArrayList();
        // With false, the parameter leaf is skipped and only the database field is collected. With
        // true, both come back in leaf order, and the list holds no null.
        RangeInfoNode.collectFields(root, withoutParameters, false);
        assertEquals(List.of(field), withoutParameters);
        List all = new ArrayList();
        RangeInfoNode.collectFields(root, all, true);
        assertEquals(List.of(field, parameter), all);
        assertFalse(all.contains(null));
    }
}
