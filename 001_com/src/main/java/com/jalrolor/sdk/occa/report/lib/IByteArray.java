package com.jalrolor.sdk.occa.report.lib;

/**
 * Byte content that can be read from and written as a string.
 */
public interface IByteArray
{
    void fromString(String s);

    byte[] getBytes();

    String toString();
}
