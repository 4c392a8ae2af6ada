package com.torvevia.visualization.dataexchange.definition;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.definition.generated.XMLThreshold;

/**
 * 
 * <strong> This class is a data structure that represent a threshold. 
 * It is a definition of a graph data associated with the graph presentation or with a measure</strong>
 * 
 * @see GraphDataInfo
 */
public class Threshold extends GraphDataInfo
{
	private static final ILogger LOGGER = LoggerManager.getLogger (Threshold.class.getName ());

	private static final long serialVersionUID = -5500489604080076577L;

	private double min;
	private double max;

	/**
	 * <strong> Constructs a threshold with a name, a clientInfoHolder, an inferior limit
	 * and a superior limit.</strong>
	 * 
	 * @param thresholdName threshold name
	 * @param clientInfo clientInfoHolder
	 * @param min inferior limit
	 * @param max superior limit
	 * @see ClientInfoHolder
	**/
	public Threshold(String thresholdName, ClientInfoHolder clientInfo, double min, double max)
	{
		this.title		= thresholdName;
		this.clientInfoHolder = clientInfo;
		this.min		= min;
		this.max		= max;
		// Type 1 is stored for every threshold built here; the XML constructor takes the type from
		// the delegate instead.
		this.type		= 1;
	}

	/**
	 * Rebuilds from its XML form: the shared fields come from the delegate first, then the two
	 * limits are copied as read.
	 */
	protected Threshold(XMLThreshold m_threshold, SerializationHelper serializationHelper) {
	    super.fromXMLDelegate(m_threshold, serializationHelper);
		this.max = m_threshold.m_a_max;
		this.min = m_threshold.m_a_min;
    }

	/**
	 * <strong>  Returns the superior limit of this threshold.</strong>
	 * 
	 * @return Returns the superior limit of this threshold.
	**/
	public double getMax()
	{
		return max;
	}

	/**
	 * <strong>  Returns the inferior limit of this threshold.</strong>
	 * 
	 * @return Returns the inferior limit of this threshold.
	**/
	public double getMin()
	{
		return min;
	}

    public Object getXMLDelegate() {
		XMLThreshold m_threshold = new XMLThreshold() ;

		// The limits are written before the shared fields, so the delegate carries both kinds of
		// data when returned.
		m_threshold.m_a_max = this.max;
		m_threshold.m_a_min = this.min;

		super.toXMLDelegate(m_threshold); 

		return m_threshold;
    }

	public boolean equals(Object oThat)
	{
		if(this == oThat)
			return true;
		
		if(!(oThat instanceof Threshold))
		{
			return false;
		}
		
		Threshold that = (Threshold) oThat;
		
		// Shared fields must match first; the limit check runs only when they do.
		if (!super.equals(that))
		{
			return false;
		}
		// Limits are compared with ==, so a NaN limit never equals itself and two thresholds
		// holding NaN are unequal.
		return ((this.max == that.max) && (this.min == that.min));
	}
}
