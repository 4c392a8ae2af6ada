package com.dranetor.common.keycode;

/**
 * Hands out the keycode decoder of this package. The decoder itself checks each key it is given.
 */
public final class KeycodeDecoderFactory
{
    private KeycodeDecoderFactory()
    {
    }

    public static KeyDecoderV2 getKeycodeDecoderV2()
    {
        return new KeycodeDecoder();
    }
}
