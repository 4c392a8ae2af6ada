package com.torvevia.visualization.graphic;

import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class defines a VisuState.
 */
public class VisuState extends VisuObject
{
	private static VisuObjectType type = VisuObjectType.STATE; 
	
	private String id_;
	
	/**
	 * Constructor with id value
	 * 
	 * @param id state identifier
	 */
	public VisuState(String id)
	{
		// A null id throws here, so id_ is never null after this constructor.
		setXmlValue(id);
	}
	
	public String toString()
	{
		return id_;
	}
	
	/**
	 * Get Id of state
	 * 
	 * @return Id of state
	 */	
	public String getId()
	{
		return id_;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.torvevia.visualization.graphic.VisuObject#getType()
	 */
	public VisuObjectType getType()
	{
		return type;
	}

    /**
     * sets the internal value. ( not for api user )
     */
	protected void setXmlValue(String xmlValue)
	{
	    // Null is rejected because equals and checkValidity call methods on id_.
	    if( xmlValue == null )
	    {
	        throw new VisualizationRuntimeException("VIZ_00052_ERR_XMLVALUE_IS_NULL");            
	    }
	    else    
	    {
	        id_ = xmlValue;
	    }		
	}

	/* (non-Javadoc)
	 * @see com.torvevia.visualization.graphic.VisuObject#getXmlValue()
	 */
	protected String getXmlValue()
	{
		return id_;
	}
	
	/* (non-Javadoc)
	 * @see com.torvevia.visualization.graphic.VisuObject#clone()
	 */
	protected Object clone()
	{
		return super.clone();
	}

	/* (non-Javadoc)
	 * @see com.torvevia.visualization.graphic.VisuObject#checkValidity(java.lang.Object)
	 */
	protected boolean checkValidity(Object param)
	{
		boolean find;
		// With no list there is nothing to check against, so any id is accepted.
		if (param == null)
		{
			// Only check we can not check against a list of states
			return true;
		}
		else
		{
			// The list is expected to hold PropertyState elements; anything else fails with
			// ClassCastException.
			ArrayList htPlus = (ArrayList)param;
			// Check if graphic supports state
			find = false;
			Iterator iter = htPlus.iterator();
			while (iter.hasNext())
			{
			    PropertyState ps = (PropertyState)iter.next();
				// Matching is exact and case-sensitive; an empty list always ends in the exception
				// below.
				find = ps.getId().equals(id_);          
				if (find)
				    break;
			}
			if (!find)
				throw new VisualizationInternalException("state id:" + id_ + " for VisuState is invalid");
		}
		return true;
	}

	/**
     * @see java.lang.Object#equals(Object)
	 * Overridden to compare id of states only
	 */
	public boolean equals(Object obj)
	{
	    boolean result = false;
	    
		if( obj instanceof VisuState )
		{
		    VisuState vs = (VisuState)obj;
		    // id_ must be non-null here; the JSON constructor takes the id as getString returns
		    // it.
		    result = vs.id_.equals(id_);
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

	/* (non-Javadoc)
	 * @see com.torvevia.visualization.graphic.VisuObject#getJSONObject()
	 */
	protected JSONObject getJSONObject() 
	{
	    try
	    {
	        JSONObject jsonObj = new JSONObject();
	        jsonObj.put("type",new Integer(type.value())); //$NON-NLS-1$
	        jsonObj.put("id",id_); //$NON-NLS-1$
	        return jsonObj;
	    }
	    catch(JSONException jex)
	    {
	        // Should never happen
	        throw new VisualizationInternalException(jex);
	    }
	}
	
	VisuState(JSONObject jobj)
	{
	    try
	    {
	        id_ = jobj.getString("id"); //$NON-NLS-1$
	    }
	    catch(JSONException jex)
	    {
	        // Should never happen
	        throw new VisualizationInternalException(jex);
	    }
	}
	
}
