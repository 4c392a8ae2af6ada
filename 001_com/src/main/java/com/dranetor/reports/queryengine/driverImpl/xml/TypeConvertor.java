package com.dranetor.reports.queryengine.driverImpl.xml;

import OCA.OCAdbdll.DbLogonInfo;

/**
 * Converts the XML driver's logon information into the form the database layer takes.
 */
public final class TypeConvertor
{
    private TypeConvertor()
    {
    }

    /**
     * Builds the database layer's logon information: the logon properties as they are, and the
     * XML data and schema bytes in one block: the length of each (4 bytes, low byte first), then
     * the data, then the schema. With neither, the block is the two zero lengths alone and
     * binaryDataLength stays 0, as in the engine's own converter. Null when there is no
     * properties string.
     */
    public static DbLogonInfo LogonInfo2DbLogonInfo(String logonProperties, byte[] xmlData, byte[] xmlSchema)
    {
        if (logonProperties == null)
            return null;
        DbLogonInfo logonInfo = new DbLogonInfo();
        logonInfo.logonProperties = logonProperties;
        int dataLength = xmlData == null ? 0 : xmlData.length;
        int schemaLength = xmlSchema == null ? 0 : xmlSchema.length;
        byte[] block = new byte[8 + dataLength + schemaLength];
        putInt(block, 0, dataLength);
        putInt(block, 4, schemaLength);
        if (dataLength > 0)
            System.arraycopy(xmlData, 0, block, 8, dataLength);
        if (schemaLength > 0)
            System.arraycopy(xmlSchema, 0, block, 8 + dataLength, schemaLength);
        logonInfo.binaryData = block;
        if (xmlData != null || xmlSchema != null)
            logonInfo.binaryDataLength = block.length;
        return logonInfo;
    }

    private static void putInt(byte[] bytes, int offset, int value)
    {
        for (int i = 0; i < 4; i++)
            bytes[offset + i] = (byte) (value >>> (8 * i));
    }
}
