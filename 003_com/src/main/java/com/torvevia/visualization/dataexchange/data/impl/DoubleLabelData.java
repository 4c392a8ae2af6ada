/*
 * Stores a one-dimensional Double array, with optional per-value Properties, as DOUBLE data of
 * cardinality 1 and SIMPLE structure. Values enter through the array constructors, which check
 * them with setValues, or through an XMLData whose encoded values are a JSON array. getXMLDelegate
 * writes them back in that same JSON form. Only the values are encoded; properties are not part of
 * the XML form.
 */
package com.torvevia.visualization.dataexchange.data.impl;

import com.torvevia.visualization.common.exceptions.SerializationException;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.common.DataStructure;
import com.torvevia.visualization.dataexchange.common.DataType;
import com.torvevia.visualization.dataexchange.data.Data;
import com.torvevia.visualization.dataexchange.data.InvalidDataTypeException;
import com.torvevia.visualization.dataexchange.data.generated.XMLData;
import com.torvevia.visualization.dataexchange.data.generated.XMLDataType;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Concrete implementation of {@link Data} which is 
 * dedicated to the store of Double array.
 * <p>
 */
public class DoubleLabelData implements Data {

	private Double[] values_;
	private Properties [] properties_;
	

	/**
	 * Constructor for DoubleLabel. 
	 */
	public DoubleLabelData(Double[] values) {
		super();
		// setValues throws InvalidDataTypeException for anything but a Double[], including null,
		// since null fails the instanceof test.
		setValues(values, DataType.DOUBLE,1);
	}
	
	/**
	 * Constructor for DoubleLabel with properties
	 */
	public DoubleLabelData(Double values[], Properties [] props) throws InvalidDataTypeException
	{
		this(values);
		// A null props array is accepted and leaves no properties; any non-Properties[] object
		// throws.
		setProperties( props );
	}
	
	/**
	 * Build a new DoubleLabelData instance from a {@link XMLData} whose encoded values
     * hold a JSON array of doubles.
	 */
	public DoubleLabelData(XMLData xmlValues, SerializationHelper sh) {
		super();
		
		try
		{
			// The text must parse as a JSON array; a malformed array or any element that getDouble
			// cannot read as a number raises JSONException, which is rethrown as
			// SerializationException. Properties stay null on this path.
			JSONArray encodedDouble = new JSONArray( xmlValues.m_encodedvalues );
			
			values_ = new Double[ encodedDouble.length() ]; 
		    for (int i=0;i<values_.length;i++)
		    {
		    	values_[i] = new Double( encodedDouble.getDouble(i) );
		    }
		}
		catch(JSONException ex)
		{
			throw new SerializationException("VIZ_00002_ERR_DESERIALIZATION_ERROR", ex);
		}
	}

	/**
	 * Returns values_.
	 * @return Object 
	 */
	public Object getValues() {
		return values_;
	}

	/**
	 * Sets values_.
	 * @param values The values_ to set
	 */
	public void setValues(Object values, DataType aType, int iCardinality) throws InvalidDataTypeException {
		// All three conditions must hold; for example, a Double[] passed with cardinality 2 or
		// with a type other than DOUBLE is rejected.
		if ( (values instanceof Double[]) &&
			 (aType == DataType.DOUBLE) &&
			 (iCardinality == 1) )
		{
		    values_ = (Double[])values;
		}
		else 
		{
			throw new InvalidDataTypeException("VIZ_00019_ERR_DOUBLE___EXPECTED__");
		}
	}

	/**
	 * @see Data#getType()
	 */
	public DataType getType() {
		return DataType.DOUBLE;
	}

	/**
	 * @see Data#getValuesCount(int iCardinality)
	 */
	public int getValuesCount(int iCardinality) {
			// Only cardinalities 1 to 3 are valid; 1 returns the array length, while 2 and 3
			// return 0 because this data has a single dimension.
			if ((iCardinality > 3) ||(iCardinality < 1)){
				throw new InvalidDataTypeException("VIZ_00033_ERR_CARDINALIYT_1_TO_3", 
										new Object[]{String.valueOf(iCardinality)});		
			}
			return ((iCardinality == 1) ? values_.length : 0);
		}

	/**
	 * @see Data#getCardinality()
	 */
	public int getCardinality() {
		return 1;		
	}

	/**
	 * @see Data#getXMLDelegate()
	 */
	public Object getXMLDelegate() {
		XMLData xmlData = new XMLData();
	    xmlData.m_a_cardinality = 1;
	    xmlData.m_dataType = new XMLDataType(1);
	    xmlData.m_dataStructure = Helper.toXML(DataStructure.SIMPLE);
	    
	    try 
	    {
	    	// Produces the same JSON array text that the XMLData constructor parses back.
	    	xmlData.m_encodedvalues =  toJSONString();
	    }
		catch (JSONException ex) {
			throw new SerializationException("VIZ_00003_ERR_SERIALIZATION_ERROR", ex);
		}

	    return xmlData;
	}

	/**
	 * @see Data#getStructure()
	 */
	public DataStructure getStructure() {
		return DataStructure.SIMPLE;	
	}

	/**
	 * @see Data#supportProperties()
	 */
	public boolean supportProperties() {
		return true;	
	}
	
	/**
	 * @see Data#setProperties(Object)
	 */
	public void setProperties(Object o)
	{
		// Passing null clears any properties set before.
		if ( (o != null) && (!(o instanceof Properties [])))
		{
			throw new InvalidDataTypeException("VIZ_00020_ERR_PROPERTIES___EXPECTE");				
		}
		this.properties_ = (Properties [])o;
	}
	
	/**
	 * @see Data#getProperties()
	 */
	public Object getProperties()
	{
		return properties_;
	}

	public String toJSONString() throws JSONException {
		// org.json builds one JSON array element per Double, in array order.
		return new JSONArray(values_).toString();
	}

}
