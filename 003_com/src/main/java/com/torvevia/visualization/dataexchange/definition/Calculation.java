/*
 * Describes one calculation over a set of measure values: an int type from the constants below, a
 * title, client information, a reference to the measure values and two integer indexes.
 * getXMLDelegate and the protected constructor convert it to and from XML, writing the measure
 * values as a uid reference that is resolved through a SerializationHelper on reading.
 */
package com.torvevia.visualization.dataexchange.definition;

import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.data.CalculationAdapter;
import com.torvevia.visualization.dataexchange.definition.generated.XMLCalculation;
import com.torvevia.visualization.dataexchange.definition.generated.XMLClientInfoHolder;
import com.torvevia.visualization.dataexchange.definition.generated.XMLMeasureValuesRef;

/**
 * The <code>Calculation</code> class holds the calculation applied on the measure values.
 */
public class Calculation implements IXMLDelegator
{
    // Possible value for calculation type.
    public final static int NONE = 0;
    public final static int SUM = 1;
    public final static int AVERAGE = 2;

    public final static int MIN = 5;
    public final static int MAX = 6;
    public final static int PERCENTAGE = 7;
    public final static int OTHER = 8;
    public final static int MEDIAN = 9;
    public final static int FIRST_QUARTILE = 10;	// Q1 represents a number greater than exactly 25 percent of the scores and less than the remaining 75% of the scores.
    public final static int THIRD_QUARTILE = 11;	// Q3 represents a number greater than 75% and less than 25% of the scores.
    
    private String title_;
    private ClientInfoHolder clientInfoHolder_;
    /**
     * Both constructors overwrite this initial NONE, and setType is the only later change; nothing
     * limits the value to the constants above.
     */
    private int type_ = NONE;
    private MeasureValues measureValueRef_;
    private int groupingDimensionsIndex_;
    private int analysisAxisIndex_;

    public Calculation(String title, ClientInfoHolder clientInfo, int type, MeasureValues measureValueRef, int groupingDimensionsIndex, int analysisAxisIndex)
    {
        this.title_ = title;
        this.clientInfoHolder_ = clientInfo;
        this.type_ = type;
        this.measureValueRef_ = measureValueRef;
        this.groupingDimensionsIndex_ = groupingDimensionsIndex;
        this.analysisAxisIndex_ = analysisAxisIndex;
    }

    /**
     * The client information is rebuilt from its nested XML element, while the measure values are
     * looked up in sh by uid, so they refer to the same object as the rest of the deserialized
     * model.
     */
    protected Calculation(XMLCalculation xmlCalculation, SerializationHelper sh)
    {
        this(xmlCalculation.m_a_title, new ClientInfoHolder(xmlCalculation.m_clientInfoHolder, sh), xmlCalculation.m_a_type, 
                (MeasureValues) sh.getObjectFromSerialUid(xmlCalculation.m_measureValuesRef.m_a_dataContainerId.id), xmlCalculation.m_a_groupingDimensionsIndex, xmlCalculation.m_a_analysisAxisIndex);
    }

    /* (non-Javadoc)
     * @see com.torvevia.visualization.common.internal.IXMLDelegator#getXMLDelegate()
     */
    public Object getXMLDelegate()
    {
        XMLCalculation xmlCalculation = new XMLCalculation();
        xmlCalculation.m_a_type = type_;
        xmlCalculation.m_a_title = title_;
        xmlCalculation.m_clientInfoHolder = (XMLClientInfoHolder) clientInfoHolder_.getXMLDelegate();
        XMLMeasureValuesRef aRef = new XMLMeasureValuesRef();
        // Only the measure values' uid is stored, mirroring the lookup in the XML constructor.
        aRef.m_a_dataContainerId.id = measureValueRef_.getUid();
        xmlCalculation.m_measureValuesRef = aRef;
        xmlCalculation.m_a_groupingDimensionsIndex = groupingDimensionsIndex_;
        xmlCalculation.m_a_analysisAxisIndex = analysisAxisIndex_;
        return xmlCalculation;
    }

    /**
     * Returns the type field
     * 
     * @return int
     */
    public int getType()
    {
        return type_;
    }

    /**
     * Sets the type field
     * 
     * @param type
     *            The type to set
     */
    public void setType(int type)
    {
        this.type_ = type;
    }
    
    /**
     * Returns the title field
     * 
     * @return String
     */
    public String getTitle()
    {
        return title_;
    }


    public ClientInfoHolder getClientInfoHolder()
    {
        return clientInfoHolder_;
    }

    public MeasureValues getMeasureValueRef()
    {
        return measureValueRef_;
    }

    public int getGroupingDimensionsIndex()
    {
        return groupingDimensionsIndex_;
    }

    public int getAnalysisAxisIndex()
    {
        return analysisAxisIndex_;
    }
      
    protected CalculationAdapter getCalculationAdapter()
    {
        // The adapter wraps a fresh ClientInfoAdapter, which receives none of the holder's fields.
        return new CalculationAdapter(this.clientInfoHolder_.getAdapter());
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        // Combines type, title and the two indexes by multiplying by 31 at each step; client info
        // and measure values are left out, which stays consistent with equals because equals
        // compares all of these and more. Example: type SUM, null title, indexes 2 and 0 give 1,
        // then 31, then 963, then 29853.
        int result = type_;
        result = 31 * result + (title_ == null ? 0 : title_.hashCode());
        result = 31 * result + groupingDimensionsIndex_;
        result = 31 * result + analysisAxisIndex_;
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object oThat)
    {
        if (this == oThat) return true;
        if (!(oThat instanceof Calculation)) return false;
        
        Calculation that = (Calculation) oThat;
        // Client info and measure values are compared with their own equals methods, so two
        // calculations built separately from equal parts compare equal.
        return this.type_ == that.type_ && this.title_.equals(that.title_) &&
                this.clientInfoHolder_.equals(that.clientInfoHolder_) &&
                this.measureValueRef_.equals(that.measureValueRef_) &&
                this.groupingDimensionsIndex_ == that.groupingDimensionsIndex_ &&
                this.analysisAxisIndex_ == that.analysisAxisIndex_;        
    }
}
