package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * Defines an immutable data object for managing a rowset returned by a report data
 *  query.
 * <br> <!-- header end -->
 */
public interface IRowset extends IClone
{

    // properties

    /**
     * Gets an IRowsetMetaData object containing the field metadata for batches that
     *  are part of this rowset.
     */
    public IRowsetMetaData getMetaData();

    /**
     * Sets an IRowsetMetaData object containing the field metadata for batches that
     *  are part of this rowset.
     */
    public void setMetaData(IRowsetMetaData value);

    /**
     * Gets a RecordBatches collection that makes up this rowset. This collection
     *  may be empty if all the records in the rowset are in an external file.
     */
    public RecordBatches getRecordBatches();

    /**
     * Sets a RecordBatches collection that makes up this rowset.
     */
    public void setRecordBatches(RecordBatches value);

    /**
     * Gets the number of records in this rowset.
     */
    public int getTotalRecordCount();

    /**
     * Sets the number of records in this rowset.
     */
    public void setTotalRecordCount(int value);

    /**
     * Gets the maximum number of records contained in a record batch.
     */
    public int getBatchSize();

    /**
     * Sets the maximum number of records contained in a record batch.
     */
    public void setBatchSize(int value);

    /**
     * Gets whether the total record count property is known and valid.
     */
    public boolean getIsTotalRecordKnown();

    /**
     * Gets the internal record key of the first record in this rowset.
     */
    public int getFirstRecordKey();

    /**
     * Sets the internal record key of the first record in this rowset.
     */
    public void setFirstRecordKey(int value);

    /**
     * Gets whether the record keys in this rowset are consecutive, that is each record
     *  key is exactly one greater than the previous record key.
     */
    public boolean getIsRecordKeyConsecutive();

    /**
     * Sets whether the record keys in this rowset are consecutive, that is each record
     *  key is exactly one greater than the previous record key.
     */
    public void setIsRecordKeyConsecutive(boolean value);

    // methods

    /**
     * Sets the XML data structure associated with the rowset.
     */
    public void setXMLData(String value) throws IOException;


    /**
     * Returns the XML data associated with the rowset.
     */
    public String getXMLData() throws IOException;

    /**
     * Loads XML data from a local file, URL or a string of XML data.
     */
    public void loadFromXML(Object value) throws FileNotFoundException, IOException, SAXException;

    /**
     * Saves XML data to a local file. The root element containing all the data is
     *  a VisualReport element.
     */
    public void saveToXML(Object value) throws IOException, ReportSDKException;
}
