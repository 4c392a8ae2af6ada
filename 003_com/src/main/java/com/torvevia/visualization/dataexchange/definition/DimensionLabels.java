package com.torvevia.visualization.dataexchange.definition;

import com.torvevia.visualization.common.internal.HashCodeHelper;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.common.DataStructure;
import com.torvevia.visualization.dataexchange.common.DataType;
import com.torvevia.visualization.dataexchange.common.DimensionType;
import com.torvevia.visualization.dataexchange.data.DimensionLabelsAdapter;
import com.torvevia.visualization.dataexchange.definition.generated.XMLDimensionLabels;
import com.torvevia.visualization.formatting.FormatHelper;
import com.torvevia.visualization.formatting.IFormatPattern;

/**
 * Data container holding the labels of a dimension.
 */
public class DimensionLabels
        extends DataContainer
{
    /**
     * MEASURENAMES_DIMENSION
     */
    public static final DimensionLabels MEASURENAMES_DIMENSION = new DimensionLabels(
            "MeasureNamesDimension", DataType.STRING, DataStructure.SIMPLE, "MND_UID");

    /**
     * dataType_ and dataStructure_ are dereferenced without a null check in equals, so every
     * constructor must leave them non-null.
     */
    private DataType dataType_; // Mandatory attribute.
    private DataStructure dataStructure_; // Mandatory attribute.

    /**
     * Also compared with equals(), so it must be non-null; the five-argument constructors default
     * it to DimensionType.STANDARD.
     */
    private DimensionType dimType_;

    /**
     * Instantiates a new Dimension labels.
     * 
     * @param title the title
     * @param dataType the data type
     * @param dataStruct the data struct
     */
    public DimensionLabels(String title, DataType dataType, DataStructure dataStruct)
    {
        // Delegates with an undefined client info holder and format, so a labels object built from
        // only a title still has every mandatory field set.
        this(title, UNDEFINED_CLIENTINFOHOLDER, FormatHelper.UNDEFINED_FORMAT, dataType,
                dataStruct, DimensionType.STANDARD);

    }

    /**
     * Instantiates a new Dimension labels.
     * 
     * @param title the title
     * @param clientInfo the client info holder
     * @param format the format
     * @param dataType the data type
     * @param dataStructure the data structure
     */
    public DimensionLabels(String title,
            com.torvevia.visualization.dataexchange.definition.ClientInfoHolder clientInfo,
            IFormatPattern format,
            DataType dataType,
            DataStructure dataStructure)
    {
        // The inherited title, client info holder and format are set through their setters; these
        // values drive the superclass part of equals and hashCode.
        setTitle(title);
        setClientInfoHolder(clientInfo);
        setFormat(format);

        dataType_ = dataType;
        dataStructure_ = dataStructure;
        dimType_ = DimensionType.STANDARD;
    }

    /**
     * Instantiates a new Dimension labels.
     * 
     * @param title the title
     * @param clientInfo the client info holder
     * @param format the format
     * @param dataType the data type
     * @param dataStructure the data structure
     * @param dimType the dimension type
     */
    public DimensionLabels(String title,
            com.torvevia.visualization.dataexchange.definition.ClientInfoHolder clientInfo,
            IFormatPattern format,
            DataType dataType,
            DataStructure dataStructure,
            DimensionType dimType)
    {
        setTitle(title);
        setClientInfoHolder(clientInfo);
        setFormat(format);

        dataType_ = dataType;
        dataStructure_ = dataStructure;
        dimType_ = dimType;
    }

    /**
     * Only for serialization purpose !!
     */
    DimensionLabels(XMLDimensionLabels dimLabels, SerializationHelper sh)
    {
        // The inherited state is restored first, then this class's own enumerations are mapped
        // back from their XML forms.
        super.fromXMLDelegate(dimLabels, sh);
        dataType_ = Helper.fromXML(dimLabels.m_dataType);
        dataStructure_ = Helper.fromXML(dimLabels.m_dataStructure);
        dimType_ = Helper.fromXML(dimLabels.m_a_dimensionType);
    }

    /**
     * Only for serialization purpose !!
     */
    DimensionLabels(String title, DataType dataType, DataStructure dataStructure, String uid)
    {
        // The serial id is assigned after the delegating constructor runs, so it replaces whatever
        // id that constructor left behind. MEASURENAMES_DIMENSION uses this path to get a fixed
        // uid.
        this(title, dataType, dataStructure);
        serialId_ = uid;
    }

    /**
     * getDataType
     * 
     * @return DataType
     */
    public DataType getDataType()
    {
        return dataType_;
    }

    /**
     * getDataStructure
     * 
     * @return DataStructure
     */
    public DataStructure getDataStructure()
    {
        return dataStructure_;
    }

    /**
     * getDimensionType
     * 
     * @return DimensionType
     */
    public DimensionType getDimensionType()
    {
        return dimType_;
    }

    /**
     * getLabelAdapter
     * 
     * @return DimensionLabelsAdapter
     */
    DimensionLabelsAdapter getLabelAdapter()
    {
        // A new adapter is built on every call, so it holds the uid and id the container has at
        // that moment.
        return new DimensionLabelsAdapter(getClientInfoHolder().getAdapter(), getUid(), getId());
    }

    /**
     * @see com.torvevia.visualization.common.internal.IXMLDelegator#getXMLDelegate()
     */
    public Object getXMLDelegate()
    {
        // The fields are written in the same order that the serialization constructor reads them
        // back.
        XMLDimensionLabels xmlDimensionLabels = new XMLDimensionLabels();
        xmlDimensionLabels.m_dataType = Helper.toXML(dataType_);
        xmlDimensionLabels.m_dataStructure = Helper.toXML(dataStructure_);
        xmlDimensionLabels.m_a_dimensionType = Helper.toXML(dimType_);
        // The inherited state is written into the same delegate, so one XMLDimensionLabels holds
        // both the container fields and the label fields.
        super.toXMLDelegate(xmlDimensionLabels);
        return xmlDimensionLabels;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object oThat)
    {
        if (this == oThat)
        {
            return true;
        }

        if (!(oThat instanceof DimensionLabels))
        {
            return false;
        }

        DimensionLabels that = (DimensionLabels) oThat;

        // The subclass fields are compared only after the inherited fields match.
        if (!super.equals(that))
        {
            return false;
        }

        if (!dataType_.equals(that.dataType_))
        {
            return false;
        }

        if (!dataStructure_.equals(that.dataStructure_))
        {
            return false;
        }

        if (!dimType_.equals(that.dimType_))
        {
            return false;
        }

        return true;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        // Starts from the superclass hash and mixes in the same three fields that equals compares,
        // which keeps equal objects with equal hashes.
        int result = super.hashCode();
        result = HashCodeHelper.hash(result, dataStructure_);
        result = HashCodeHelper.hash(result, dataType_);
        result = HashCodeHelper.hash(result, dimType_);
        return result;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("DimensionLabels[");
        buffer.append("dataContainer = " + super.toString());
        buffer.append(", dataStructure = " + dataStructure_);
        buffer.append(", dataType = " + dataType_);
        buffer.append(", dimType = " + dimType_);
        buffer.append("]");
        return buffer.toString();
    }
}
