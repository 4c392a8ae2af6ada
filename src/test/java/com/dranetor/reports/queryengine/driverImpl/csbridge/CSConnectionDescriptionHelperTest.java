/*
 * Parses and re-serializes an XML connection description with CSConnectionDescriptionHelper.
 * parseLogonParameter returns one entry per top-level element of a Section. Plain parameters
 * become ICSLogonParameter, Select elements become CSLogonParameterSelect and List elements become
 * CSLogonParameterList. serializeCSLogonParameter writes them back out, and the XML it writes is
 * parsed again to check the round trip. Badly formed input makes parsing throw a RuntimeException.
 */
package com.dranetor.reports.queryengine.driverImpl.csbridge;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class CSConnectionDescriptionHelperTest {

    /**
     * One Section holds four elements. Two are plain parameters, one is a Select with two entries,
     * and one is a List that nests one HOST parameter.
     */
    private static final String COD =
        "<ConnectionDefinition>"
        + "<Section ID='LOGIN' Label='Login'>"
        + "<Parameter ID='DBMS' Name='dbms' Category='CONFIGURATION' Type='String' Required='Yes'>Oracle 11</Parameter>"
        + "<Parameter ID='USER' Name='user' Category='LOGIN' Type='String' Editable='yes' Private='No' Activator='A B'>ignored</Parameter>"
        + "<Select ID='MODE' Name='mode' Category='CONFIGURATION' Type='Enum'><Entry Label='Fast' ID='F'/><Entry Label='Safe' ID='S'/></Select>"
        + "<List ID='HOSTS'><Parameter ID='HOST' Category='LOGIN' Type='String'/></List>"
        + "</Section></ConnectionDefinition>";

    @Test
    void parsesSectionParametersSelectsAndLists() {
        List<ICSLogonParameter> params = CSConnectionDescriptionHelper.parseLogonParameter(COD);
        // The List element counts as one entry. Its nested parameter is reached through
        // getParameters.
        assertEquals(4, params.size());

        ICSLogonParameter dbms = params.get(0);
        assertEquals("DBMS", dbms.getID());
        assertEquals("Oracle 11", dbms.getValue());
        // Required='Yes' makes DBMS required. With no Editable attribute it is not editable.
        assertTrue(dbms.isRequired());
        assertFalse(dbms.isEditable());

        // Only NETWORKLAYER, DBMS and CONNECTIVITY_TYPE keep their element text as value.
        ICSLogonParameter user = params.get(1);
        assertNull(user.getValue());
        assertTrue(user.isEditable());
        assertFalse(user.isPrivate());
        // The Activator attribute 'A B' is split on the space into two activators.
        assertEquals(Arrays.asList("A", "B"), user.getActivators());

        CSLogonParameterSelect mode = (CSLogonParameterSelect) params.get(2);
        // getKeyValue maps an entry's label to its ID, so "Safe" gives "S".
        assertEquals("S", mode.getKeyValue("Safe"));
        // A label that matches none of the entries needs no conversion.
        assertFalse(mode.needToConvert("Other"));

        CSLogonParameterList hosts = (CSLogonParameterList) params.get(3);
        assertEquals(1, hosts.getParameters().size());
        assertEquals("HOST", hosts.getParameters().get(0).getID());
    }

    @Test
    void serializedParametersParseBackWithTheirValues() {
        List<ICSLogonParameter> params = CSConnectionDescriptionHelper.parseLogonParameter(COD);
        CSLogonParameterList hosts = (CSLogonParameterList) params.get(3);
        // The value is set on the nested HOST parameter, so the serialized text must carry it.
        hosts.getParameters().get(0).setValue("localhost");

        String xml = CSConnectionDescriptionHelper.serializeCSLogonParameter(params);
        assertTrue(xml.contains("localhost"), xml);

        List<ICSLogonParameter> back = CSConnectionDescriptionHelper.parseLogonParameter(xml);
        // Top-level parameters come back; the List element is outside a Section and is not read.
        assertEquals("DBMS", back.get(0).getID());
        assertEquals("Oracle 11", back.get(0).getValue());
        assertEquals("USER", back.get(1).getID());
    }

    @Test
    void malformedDescriptionIsRejected() {
        assertThrows(RuntimeException.class,
            () -> CSConnectionDescriptionHelper.parseLogonParameter("<ConnectionDefinition>"));
    }
}
