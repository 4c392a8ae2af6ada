package com.dranetor.common.keycode;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class KeycodeDecoderFactoryTest
{
    @Test
    void madeUpKeyIsRefusedAndLeavesNoProperties()
    {
        KeyDecoderV2 decoder = KeycodeDecoderFactory.getKeycodeDecoderV2();

        assertThrows(KeycodeException.class, () -> decoder.SetKey("7K3M9-PTRW2XN4-HD8VB6CE-0A1B"));
        // KeycodeManager and JrcLicense read the product version after SetKey; nothing is set
        assertThrows(KeycodeException.MissingPropertyException.class, () -> decoder.GetProperty("KC.ProductVersion"));

        // the table holds no product row, so no product code, new or legacy, gets any feature
        FeatureLookup lookup = new FeatureLookup();
        for (long code : new long[] { -4, -1, 0, 0x73, 32767 })
            assertThrows(KeycodeException.InvalidKeyException.class, () -> lookup.getFeatureEntries(code));
    }
}
