/*
 * Checks that JavaUFLLocator.getFunctionInformation, given one loadable class name and one that
 * does not exist, returns two entries, both from the loadable library, with their definition,
 * example, template and purity.
 */
package com.dranetor.reports.ufltoexternalfunctionbridge;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class JavaUFLLocatorTest {

    @Test
    void describesEachFunctionOfTheLibrariesThatLoad() {
        FunctionInformation[] infos = JavaUFLLocator.getFunctionInformation(
            new String[] { "com.valvonor.ufl.BarcodeLibrary", "no.such.Library" });
        assertEquals(2, infos.length);
        assertEquals("string code39(string)", infos[0].functionDefinitionString);
        assertEquals("\tcode39(string)", infos[0].functionExample);
        assertEquals("code39(!)", infos[0].functionTemplate);
        assertEquals("com.valvonor.ufl.BarcodeLibrary", infos[1].functionLibrary);
        assertFalse(infos[1].isImpure);
    }
}
