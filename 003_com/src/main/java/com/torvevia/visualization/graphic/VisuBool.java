package com.torvevia.visualization.graphic;

import com.torvevia.visualization.common.exceptions.VisualizationInternalException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VisuBool definition
 */
public class VisuBool extends VisuObject {
    /**
     * Static value
     */
    private static VisuObjectType type = VisuObjectType.BOOL;

    /**
     * VisuBool definition for true
     */
    public static final VisuBool TRUE = new VisuBool(true);

    /**
     * VisuBool definition for false
     */
    public static final VisuBool FALSE = new VisuBool(false);

    /**
     * TRUE and FALSE are shared instances, but the public constructors still create new equal
     * ones, so compare with equals, not ==.
     */
    private boolean value_;

    /**
     * Constructor
     * 
     * @param b the boolean value
     */
    public VisuBool(boolean b) {
        this.value_ = b;
    }

    /**
     * Create the object from the XML string representation.
     * Any value other than "true" (ignoring case) gives false.
     * 
     * @param s
     */
    public VisuBool(String s) {
        // Any string other than "true" in any case, including null, gives false.
        setXmlValue(s);
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return String.valueOf(this.value_);
    }

    /**
     * Method booleanValue.
     * @return boolean
     */
    public boolean booleanValue() {
        return this.value_;
    }

    /**
     * Method getType.
     * @return VisuObjectType
     */
    public VisuObjectType getType() {
        return type;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        boolean ret = false;
        if (obj instanceof VisuBool) {
            VisuBool vb = (VisuBool) obj;
            if (vb.value_ == this.value_) {
                ret = true;
            }
        }
        return ret;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // equals compares the stored boolean, while hashCode comes from the superclass, so two
        // equal instances need not share a hash code.
        return super.hashCode();
    }

    /**
     * As per VisuObject contract.
     * @return String
     */
    protected String getXmlValue() {
        if (this.value_) {
            return "true";
        }
        else {
            return "false";
        }
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    protected Object clone() {
        return super.clone();
    }

    /**
     * Create the object from the XML string representation.
     * Any value other than "true" (ignoring case) gives false.
     * 
     * @param xmlValue	A string representation of the value to be assigned.
     */
    protected void setXmlValue(String xmlValue) {
        if ((xmlValue != null) && (xmlValue.equalsIgnoreCase("true"))) {
            this.value_ = true;
        }
        else {
            this.value_ = false;
        }
    }

    protected JSONObject getJSONObject() {
        try {
            JSONObject jsonObj = new JSONObject();
            // The JSON form holds the numeric type code and the boolean; the package-private JSON
            // constructor reads only "value".
            jsonObj.put("type", new Integer(type.value()));
            jsonObj.put("value", this.value_ ? Boolean.TRUE : Boolean.FALSE);
            return jsonObj;
        } catch (JSONException jex) {
            throw new VisualizationInternalException(jex);
        }
    }

    VisuBool(JSONObject jobj) {
        try {
            // A missing or non-boolean "value" entry is wrapped in VisualizationInternalException.
            this.value_ = jobj.getBoolean("value");
        } catch (JSONException jex) {
            throw new VisualizationInternalException(jex);
        }
    }


    
    /**
     * factory method for getting a {@link VisuBool} instance equivalent to the one built with the specified boolean parameter.
     * This method always returns the instances {@link VisuBool#TRUE} and {@link VisuBool#FALSE}. 
     * 
     * @param bool the boolean value of the expected {@link VisuBool}
     * @return the VisuBool instance representing that boolean
     */
    public static VisuBool getVisuBool(boolean bool) {
    	// Always returns one of the two shared constants, never a new object.
    	return bool ? TRUE :FALSE;
    }
}
