/*
 * Checks that the connection adapter obtained for English answers request 137 with a sample row
 * built from the table's field list. The test puts a two-field table into a property bag, sends it
 * through the adapter, and reads back the first record of the returned record set.
 */
package com.torvevia.reports.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.sdk.occa.report.data.DBField;
import com.dranetor.sdk.occa.report.data.Record;
import com.dranetor.sdk.occa.report.data.Records;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.data.FieldValueType;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class ConnectionAdapterTest
{
    /** Request 137 without a field: one sample record with one value per data field, in field order. */
    @Test
    void sampleRecordKeepsFieldOrder() throws Exception
    {
        DBField name = new DBField();
        name.setName("name");
        name.setType(FieldValueType.stringField);
        DBField id = new DBField();
        id.setName("id");
        id.setType(FieldValueType.numberField);
        Table table = new Table();
        table.setName("orders");
        table.getDataFields().add(name);
        table.getDataFields().add(id);
        PropertyBag bag = new PropertyBag();
        // The request finds its table through this bag key, "Table".
        bag.put("Table", table);

        ResultInfo result = ConnectionAdapter.getConnectionAdapter(Locale.ENGLISH).request(137, 0, null, bag);

        Record record = ((Records) result.getResultObj()).getRecord(0);
        // Value indexes follow the order the fields were added: the string field added first gives
        // "testing", and the number field added second gives 1.
        assertEquals("testing", record.getValue(0));
        assertEquals(1, record.getValue(1));
    }
}
