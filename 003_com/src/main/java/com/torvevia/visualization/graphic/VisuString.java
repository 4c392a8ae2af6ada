/*
 * Wraps a single string as a visualization object of type STRING, exposing it unchanged as its XML
 * value and text form. It can be written to, and rebuilt from, a JSON object holding a type code
 * and a "value" key, and checkValidity enforces a maximum length passed in as a VisuInteger.
 */
package com.torvevia.visualization.graphic;

import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class defines a VisuString.
 */
public class VisuString extends VisuObject
{
    
	private static VisuObjectType type = VisuObjectType.STRING;
    private String value_;

    /**
     * constructor of a VisuString
     * @param s The string value of this object
     */
    public VisuString(String s)
    {
        value_ = s;
    }

    public String getXmlValue()
    {
        return value_;
    }

	/*
	 * (non Javadoc)
	 * @see com.torvevia.visualization.graphic.VisuObject#toString()
	 */
    public String toString()
    {
        return value_;
    }
    
    /*
     * (non-Javadoc)
     * @see com.torvevia.visualization.graphic.VisuObject#getType()
     */
    public VisuObjectType getType()
	{
		return type;
	}
    
    protected void setXmlValue(String xmlValue)
    {		
        // Replaces the stored value as given, with no length check; the length limit is applied
        // only when checkValidity is called.
        value_ = xmlValue;
    }

    protected Object clone()
    {
        return super.clone();
    }
    
    /**
     * The parameter is read as the maximum allowed length: with a limit of 5, "abcdef" (length 6)
     * throws the runtime exception with the limit and the value, while "abcde" passes and the
     * method returns true.
     */
    protected boolean checkValidity(Object param)
	{
	    VisuInteger vi = (VisuInteger)param;
	    if (value_.length() >vi.intValue())
	        throw new VisualizationRuntimeException("VIZ_00055_ERR_VISUSTRING_IS_TOO_LO",new Object[]{vi,value_}); //$NON-NLS-1$
		return true;
	}
    /**
     * @see java.lang.Object#equals(Object)
     */
    public boolean equals(Object obj)
    {
        boolean result = false;
        if( obj instanceof VisuString )
        {
            VisuString vs = (VisuString)obj;
            if(vs.value_.equals(this.value_))
                result = true;
        }
        return result;
    }
    /**
     * @see java.lang.Object#hashCode() 
     */
    public int hashCode()
    {
        return super.hashCode();
    }
    
    /*
     * (non-Javadoc)
     * @see com.torvevia.visualization.graphic.VisuObject#getJSONObject()
     */
    protected JSONObject getJSONObject()
    {
        try
        {
            JSONObject jsonObj = new JSONObject();
            // Stores the STRING type's integer code, 3, next to the value; the JSON constructor
            // below reads back only the "value" key, so the pair round-trips the string.
            jsonObj.put("type",new Integer(type.value())); //$NON-NLS-1$
            jsonObj.put("value",value_); //$NON-NLS-1$
            return jsonObj;
        }
        catch(JSONException jex)
        {
            // Should never happen
            throw new VisualizationInternalException(jex);
        }
    }
    
    VisuString(JSONObject jobj)
    {
        try
        {
            value_ = jobj.getString("value"); //$NON-NLS-1$
        }
        catch(JSONException jex)
        {
            // Should never happen
            throw new VisualizationInternalException(jex);
        }
    }
}
