package com.dranetor.reports.queryengine.driverImpl.xml;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import OCA.OCAdbdll.DbLogonInfo;

import com.dranetor.reports.common.data.JDBXMLDataSet;
import com.dranetor.reports.common.value.ReferenceValue;
import com.dranetor.reports.common.value.StringValue;
import com.jalrolor.reports.queryengine.driverImpl.XmlDataSourceType;
import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.connection.LogonOptions;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The XML driver's logon: the data source chosen from the logon properties, and the logon
 * information handed to the database layer.
 */
class XMLLogonInfoTest
{
    private static XMLLogonInfo logon(ParameterInfo... props) throws DBException
    {
        XMLLogonInfo info = new XMLLogonInfo();
        info.setLogonProperties(Arrays.asList(props));
        info.processLogonInfo();
        return info;
    }

    @Test
    void dataSetHandedInGoesToTheLayerAsAStream() throws Exception
    {
        JDBXMLDataSet dataSet = new JDBXMLDataSet()
        {
            public byte[] getXMLDataBytes() { return "<a/>".getBytes(); }
            public byte[] getXMLSchemaBytes() { return "xs".getBytes(); }
        };
        XMLLogonInfo info = logon(new ParameterInfo("XML DataSet Object", ReferenceValue.FromObject(dataSet)));
        assertEquals(XmlDataSourceType.STREAM, info.getDataSourceType());

        DbLogonInfo db = info.initDbLogonInfo();
        assertTrue(db.logonProperties.startsWith("XMLDataSourceType=FromStream\u0006"), db.logonProperties);
        assertEquals("XML Stream", info.getServerName());
        // lengths 4 and 2, low byte first, then the data and the schema
        assertArrayEquals(new byte[] {4, 0, 0, 0, 2, 0, 0, 0, '<', 'a', '/', '>', 'x', 's'}, db.binaryData);
        assertEquals(14, db.binaryDataLength);
    }

    @Test
    void localFileIsTheXmlUrl() throws Exception
    {
        XMLLogonInfo info = logon(new ParameterInfo("Local XML File", StringValue.fromString("/tmp/orders.xml")));
        assertEquals(XmlDataSourceType.LOCAL, info.getDataSourceType());
        DbLogonInfo db = info.initDbLogonInfo();
        assertTrue(db.logonProperties.contains("XmlUrl=/tmp/orders.xml\u0006"), db.logonProperties);
        assertArrayEquals(new byte[8], db.binaryData);
    }

    @Test
    void dataSetThatIsNoReferenceIsRefused()
    {
        assertThrows(DBException.class,
            () -> logon(new ParameterInfo("XML DataSet Object", StringValue.fromString("x"))));
    }

    @Test
    void savingKeepsTheOtherPropertiesWhenThePreQEServerNameHasNoValue()
    {
        XMLLogonInfo info = new XMLLogonInfo();
        info.setLogonProperties(Arrays.asList(new ParameterInfo("PreQEServerName", null),
            new ParameterInfo("Local XML File", StringValue.fromString("/tmp/orders.xml"))));
        List<ParameterInfo> saved = info.getLogonProperties(LogonOptions.ForSave);
        assertEquals(1, saved.size());
        assertEquals("Local XML File", saved.get(0).m_Name);
    }

    @Test
    void promptValueIsEncodedInTheQuery() throws Exception
    {
        XMLLogonInfo info = logon(new ParameterInfo("Region",
            StringValue.fromString("@Prompt('Region?', 'A', {'North & South'}, MONO, FREE)")));
        assertEquals("?Region=North+%26+South", info.buildPromptQueryString());
    }

    @Test
    void promptWithAnEmptyDefaultListGoesIntoTheQueryWithAnEmptyValue() throws Exception
    {
        XMLLogonInfo info = logon(new ParameterInfo("Region",
            StringValue.fromString("@Prompt('Region?', 'A', {}, MONO, FREE)")));
        assertEquals("?Region=", info.buildPromptQueryString());
    }
}
