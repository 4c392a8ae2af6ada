package com.torvevia.visualization.graphic;

import com.torvevia.visualization.common.exceptions.VisualizationInternalException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class defines a color (red, blue, green, alpha)
 */
public class VisuRGBA extends VisuObject
{
    /**
     * Number of ';'-separated fields in the xml form: red, green, blue, alpha.
     */
    private static final int PARAMSIZE = 4;
    private static VisuObjectType type = VisuObjectType.RGBA;
    private int red_;
    private int green_;
    private int blue_;
    private int alpha_;
    /**
     *  Constructor of VisuRGBA with default alpha value
     * 
     * @param r  Red value of the color
     * @param g  Green value of the color
     * @param b  Blue value of the color
     */
    public VisuRGBA(int r, int g, int b)
    {
        red_ = r;
        green_ = g;
        blue_ = b;
        // Alpha defaults to 0 here, so intValue() has a zero top byte, e.g. (255,0,0) gives
        // 0x00FF0000.
        alpha_ = 0;
        checkValidity(null);
    }
    /**
     * Constructor of VisuRGBA
     * @param r  Red value of the color
     * @param g  Green value of the color
     * @param b  Blue value of the color
     * @param a  Alpha value of the color
     */
    public VisuRGBA(int r, int g, int b, int a)
    {
      
        red_ = r;
        green_ = g;
        blue_ = b;
        alpha_ = a;
        checkValidity(null);
    }
    /**
     * Constructor of VisuRGBA
     * @param argb the ARGB color
     */
    public VisuRGBA(int argb)
    {
        // Unpacks 0xAARRGGBB; masking with 0xFF keeps each channel in 0..255, so the check below
        // always passes for this form.
        alpha_ = (argb >> 24) & 0xFF;
        red_ = (argb >> 16) & 0xFF;
        green_ = (argb >> 8) & 0xFF;
        blue_ = (argb) & 0xFF;
        checkValidity(null);
    }
    /**
     * Constructor of VisuRGBA using an xml String
     * 
     * @param xmlValue A string describing a VisuRGBA.
     */
    public VisuRGBA(String xmlValue)
	{
		// Parses "r;g;b;a" and validates; bad field counts or ranges throw from the constructor.
		setXmlValue(xmlValue);
	}    
    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        String s = "r:"+red_+" g:"+green_+" b:"+blue_+" a:"+alpha_; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
        return s;
    }
    /**
     * @return the color in form RGB hexadecimal
     */
    public String toRGBHexaString()
    {
        // int 0xRRGGBB, we put & 0xFFFFFF as we don't consider alpha
        String result = Integer.toHexString(  0x1000000 | (intValue() & 0xFFFFFF) ).toUpperCase(); 
        // The leading '1' from the 0x1000000 bit is dropped, leaving exactly six zero-padded
        // digits, e.g. (0,10,255) gives "000AFF".
        result = result.substring(1, result.length() );
        return result;
    }
    /**
     * Returns an interger value of this visuRGBA. The eight most significant bits are alpha, 
     * the following bytes are red, green and blue.
     */
    public int intValue()
	{
		// With alpha above 127 the sum overflows into a negative int, e.g. alpha 255 makes the
		// result negative; callers must mask rather than compare magnitudes.
		return (alpha_ << 24) + (red_ << 16) + (green_ << 8) + (blue_);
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
	 * @return value of the red
	 */
    public int getRed()
    {
        return red_;
    }

	/**
	 * @return value of the green
	 */
    public int getGreen()
    {
        return green_;
    }

	/**
	 * @return value of the blue
	 */
    public int getBlue()
    {
        return blue_;
    }
    /**
     * @return the alpha value ( value between 0 and 255)
     */

    public int getAlpha()
    {
        return alpha_;
    } 
    /**
     * sets the internal value. ( not for api user )
     */
    protected void setXmlValue(String xmlValue)
    {
        setXmlValue(stringToArray(xmlValue));
    }

    /* (non Javadoc)
     * @see com.torvevia.visualization.graphic.VisuObject#getXmlValue()
     */
    protected String getXmlValue()
    {
        // Field order here must match setXmlValue(String[]), which reads red, green, blue, alpha
        // in that order.
        String xmlValue = String.valueOf(red_) + ";" + green_ + ";" + blue_ + ";" + alpha_; //$NON-NLS-1$
        return xmlValue;
    }

    /* (non Javadoc)
     * @see com.torvevia.visualization.graphic.VisuObject#clone()
     */
    protected Object clone()
    {
        VisuRGBA vo = (VisuRGBA) super.clone();
        return vo;
    }

    /* (non Javadoc)
     * @see com.torvevia.visualization.graphic.VisuObject#checkValidity(java.lang.Object)
     */
    protected boolean checkValidity(Object params)
    {
        // Never returns false; an invalid channel throws instead.
        boolean result = true;
        
        // Alpha and color values must be between 0 and 255.
		if( (red_ < 0) || (red_ > 255) ||
		    (green_ < 0) || (green_ > 255) ||
		    (blue_ < 0) || (blue_ > 255) ||
		    (alpha_ < 0) || (alpha_ > 255)  )
		{
		    throw new VisualizationInternalException("Invalid parameter for color" + //$NON-NLS-1$
					" red:" + red_ + " green:" + green_ + " blue:" + blue_ + " alpha:" + alpha_); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
        
        return result;        
    }

    private void setXmlValue(String[] values)
    {
        checkParams(values, PARAMSIZE);
        // Integer.decode also accepts hex and octal forms such as "0xFF" or "010", and throws
        // NumberFormatException on non-numeric text.
        red_ = Integer.decode(values[0]).intValue();
        green_ = Integer.decode(values[1]).intValue();
        blue_ = Integer.decode(values[2]).intValue();
        alpha_ = Integer.decode(values[3]).intValue();
        // Validation happens after all four fields are assigned, so a failing call leaves the
        // object holding the out-of-range values.
        checkValidity(null);
    }

    /**
     * @see java.lang.Object#equals(Object)
     */
    public boolean equals(Object obj)
    {
        boolean result = false;
        if( obj instanceof VisuRGBA )
        {
            VisuRGBA vrgba = (VisuRGBA)obj;
            if( 
                ( vrgba.red_ == this.red_ ) &&
                ( vrgba.green_ == this.green_ ) &&
                ( vrgba.blue_ == this.blue_ ) &&
                ( vrgba.alpha_ == this.alpha_ )
              )    
            {
                result = true;
            }
           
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
            jsonObj.put("red",new Integer(red_)); //$NON-NLS-1$
            jsonObj.put("green",new Integer(green_)); //$NON-NLS-1$
            jsonObj.put("blue",new Integer(blue_)); //$NON-NLS-1$
            jsonObj.put("alpha",new Integer(alpha_)); //$NON-NLS-1$
            return jsonObj;
        }
        catch(JSONException jex)
        {
            // Should never happen
            throw new VisualizationInternalException(jex);
        }
    }
    
    /**
     * Does not call checkValidity, so JSON channel values outside 0..255 are kept as given.
     */
    VisuRGBA(JSONObject jobj)
    {
        try
        {
            red_ = jobj.getInt("red"); //$NON-NLS-1$
            green_ = jobj.getInt("green"); //$NON-NLS-1$
            blue_ = jobj.getInt("blue"); //$NON-NLS-1$
            alpha_ = jobj.getInt("alpha"); //$NON-NLS-1$
        }
        catch(JSONException jex)
        {
            // Should never happen
            throw new VisualizationInternalException(jex);
        }
    }
}
