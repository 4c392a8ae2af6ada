package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IByteArray;

/**
 * Represents an XML data set.
 */
public interface IXMLDataSet
{
    /**
     * Sets the XML data. The data must represents an XML data set like you get with ADO
     * or .Net
     * @param value The XML data in a IByteArray wrapper so that it can hold any unicode
     * characters without interfering with the rcw marshalling implementation.
     */
    public void setXMLData(IByteArray value);

    /**
     * Gets the XML data. 
     * @return The XML data as a byte array. Using a byte array allows the returned value to
     * hold any type of unicode character.
     */
    public IByteArray getXMLData();

    /**
     * Sets the XSD schema for the data set.
     * @param value The XSD schema as a byte array.
     */
    public void setXMLSchema(IByteArray value);

    /**
     * Gets the XSD schema for the data set.
     * @return The XSD schema as a byte array.
     */
    public IByteArray getXMLSchema();
}
