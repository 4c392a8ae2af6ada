package com.dranetor.reports.common.data;

/**
 * An XML data set handed to the XML driver as a connection property: the XML data and its
 * schema, as bytes. Either may be null.
 */
public interface JDBXMLDataSet
{
    byte[] getXMLDataBytes();

    byte[] getXMLSchemaBytes();
}
