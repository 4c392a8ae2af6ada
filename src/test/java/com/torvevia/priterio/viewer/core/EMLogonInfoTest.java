package com.torvevia.priterio.viewer.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class EMLogonInfoTest
{
    /** An indexed logon key whose sub-report name holds a '-' keeps its index and sub-report name. */
    @Test
    void anIndexedLogonForASubreportWithAHyphenKeepsItsIndex()
    {
        EMLogonInfo logon = new EMLogonInfo("user2@Sales-2024", "bob");
        assertEquals(2, logon.getIndex());
        assertEquals("Sales-2024", logon.getSubreportName());
        assertEquals("", logon.getServerName());
        assertEquals("bob", logon.getUserID());
    }
}
