package com.torvevia.visualization.graphic;

import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the representation of a color either by value or by type.
 * 
 * It is represented in XML as:
 * "colortype;[value]", where the (optional) value can represent a colour, a set of colours or an image,
 * and where colortype determines how to evaluate value.
 * 
 * @see VisuColorType
 */

public class VisuColor extends VisuObject {
    /**
     * The internal visuObject type: {@link VisuObjectType#COLOR }
     */
    private static VisuObjectType type = VisuObjectType.COLOR;

    /**
     * special static value for transparency
     */
    private static VisuRGBA visuRgbaTransparent = new VisuRGBA(0, 0, 0, 0xFF);

    /**
     * Transparent colour
     */
    public static final VisuColor TRANSPARENT = new VisuColor(VisuColorType.TRANSPARENCY);

    /**
     * The fourth argument is alpha. Here 0x00 marks an opaque colour and TRANSPARENT uses 0xFF, so
     * darker and lighter skip alpha 255.
     */
    public static final VisuColor RED = new VisuColor(0xFF, 0x00, 0x00, 0x00);
    public static final VisuColor GREEN = new VisuColor(0x00, 0xFF, 0x00, 0x00);
    public static final VisuColor BLUE = new VisuColor(0x00, 0x00, 0xFF, 0x00);
    public static final VisuColor YELLOW = new VisuColor(0xFF, 0xFF, 0x00, 0x00);
    public static final VisuColor WHITE = new VisuColor(0xFF, 0xFF, 0xFF, 0x00);
    public static final VisuColor BLACK = new VisuColor(0x00, 0x00, 0x00, 0x00);
    public static final VisuColor PURPLE = new VisuColor(0xFF, 0x00, 0xFF, 0x00);
    public static final VisuColor GREY = new VisuColor(0x7F, 0x7F, 0x7F, 0x00);
    public static final VisuColor CYAN = new VisuColor(0x00, 0xFF, 0xFF, 0x00);

    /**
     * Recognisable marker colour which can be used when constructing VOs.
     * The hex value is 0x12345678.
     */
    public static final VisuColor MARKER = new VisuColor(0x12345678);

    /**
    * type of colour 
    */
    private VisuColorType colorType_;
    /**
    * actual colour value
    */
    private VisuObject value_;

    /**
     * Form an RGBA colour from its separate components.
     * 
     * @param red
     *            The red component.
     * @param green
     *            The green component.
     * @param blue
     *            The blue component.
     * @param alpha
     *            The transparency.
     */
    public VisuColor(int red, int green, int blue, int alpha) {
        colorType_ = VisuColorType.RGBA;
        this.value_ = new VisuRGBA(red, green, blue, alpha);
    }

    /**
     * Form an RGBA colour from its packed colour components.
     * Values are ordered with the highest byte being the alpha, then red, green and lowest blue.
     * 0xAARRGGBB
     * 
     * @param argb
     *            The alpha and colour components packed together.
     */
    public VisuColor(int argb) {
        colorType_ = VisuColorType.RGBA;
        this.value_ = new VisuRGBA(argb);
    }

    /**
     * Create previously colored element
     * 
     * @param c : the visuRGBA
     */
    public VisuColor(VisuRGBA c) {
        colorType_ = VisuColorType.RGBA;
        this.value_ = c;
    }

    /**
     * Create previously colored element
     * 
     * @param gradient : the gradient
     */
    public VisuColor(VisuGradient gradient) {
        colorType_ = VisuColorType.GRADIENT;
        this.value_ = gradient;
    }

    /**
     * Create previously textured element
     * 
     * @param texture : the texture
     */
    public VisuColor(VisuTexture texture) {
        colorType_ = VisuColorType.TEXTURE;
        this.value_ = texture;
    }

    /**
     * Create default element
     * 
     * @param ctype : the color Type
     */
    public VisuColor(VisuColorType ctype) {
        colorType_ = ctype;
        if (ctype == VisuColorType.TRANSPARENCY) {
            this.value_ = visuRgbaTransparent;
        }
        else if (ctype == VisuColorType.GRADIENT) {
            // GRADIENT and RGBA get a default value built by type code; TEXTURE has no default and
            // throws here.
            this.value_ = VisuObject.create(VisuObjectType.GRADIENT.value());
        }
        else if (ctype == VisuColorType.RGBA) {
            this.value_ = VisuObject.create(VisuObjectType.RGBA.value());
        }
        else {
            throw new VisualizationRuntimeException("VIZ_00115_ERR_NOT_IMPLEMENTED_CASE", new Object[] { ctype });
        }
    }

    /**
     * Create the object from the XML string representation.
     * 
     * @see VisuColor
     * @param xmlValue
     *            A string in the format:
     *            "coltype;[value]"
     */
    public VisuColor(String xmlValue) {
        setXmlValue(xmlValue);
    }

    /**
     * Method getType.
     * @return VisuObjectType
     */
    public VisuObjectType getType() {
        return type;
    }

    /**
     * Method getColorType.
     * @return VisuColorType
     */
    public VisuColorType getColorType() {
        return colorType_;
    }

    /**
     * Get the value of this colour.
     * 
     * @return VisuObject Either a VisuRGBA, VisuTexture or VisuGradient.
     */
    public VisuObject getValue() {
        return value_;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Throws NullPointerException if no value was set.
        return colorType_.toString() + " " + value_.toString();
    }

    /**
     * Convert a string of CSV values to this object.
     * The necessary structure is:
     * color-type; [ XML representation of the value ]
     * 
     * @param xmlValue	The xml representation of the colour.
     */
    protected void setXmlValue(String xmlValue) {
        String[] array = stringToArray(xmlValue);
        setXmlValue(array);
    }

    /**
     * According to {@link com.torvevia.visualization.graphic.VisuObject#setXmlValue}
     * @return a String.
     */
    protected String getXmlValue() {
        StringBuffer sb = new StringBuffer();
        // The format is "<numeric colour type>;[<value xml>]". setXmlValue relies on stringToArray
        // to split this back into the type and the value.
        sb.append(String.valueOf(colorType_.value()));
        sb.append(";[");
        sb.append(value_.getXmlValue());
        sb.append("]");
        return sb.toString();
    }

    /**
     * According to {@link com.torvevia.visualization.graphic.VisuObject#clone}
     * @return an Object.
     */
    protected Object clone() {
        VisuColor vc = (VisuColor) super.clone();
        // The inner value is cloned as well, so a copy does not share a mutable RGBA, gradient or
        // texture with the original.
        vc.value_ = (VisuObject) this.value_.clone();
        return vc;
    }

    /**
     * A darker version of this colour.
     * @return A darker version of this colour or this is if darker is not supported.
     */
    public VisuColor darker() {
        VisuRGBA rgb;
        if (colorType_ != VisuColorType.RGBA) {
            return this;
        }

        rgb = (VisuRGBA) value_;
        // An alpha of 255 is the transparent value here, so a transparent colour is returned
        // unchanged.
        if (rgb.getAlpha() == 255) {
            return this;
        }
        // Each channel is scaled by 0.75 and truncated, e.g. red 200 becomes 150.
        return new VisuColor(new VisuRGBA((int) (rgb.getRed() * 0.75f), (int) (rgb.getGreen() * 0.75f), (int) (rgb.getBlue() * 0.75F), rgb.getAlpha()));
    }

    /**
     * A lighter version of this colour.
     * @return A lighter version of this colour or this is if lighter is not supported.
     */
    public VisuColor lighter() {
        VisuRGBA rgb;

        if (colorType_ != VisuColorType.RGBA) {
            return this;
        }

        rgb = (VisuRGBA) value_;
        if (rgb.getAlpha() == 255) {
            return this;
        }
        // Each channel is scaled by 1.25, truncated and capped at 255, e.g. 220 gives 275 and is
        // capped to 255, while 100 gives 125.
        return new VisuColor(new VisuRGBA(Math.min((int) (rgb.getRed() * 1.25f), 255), Math.min((int) (rgb.getGreen() * 1.25f), 255), Math.min((int) (rgb.getBlue() * 1.25F), 255), rgb
                .getAlpha()));
    }

    /**
     * Effectively an xml constructor.
     * 
     * @throws VisualizationRuntimeException if any of the params are invalid.
     * @param values	A string array consisting of
     * [0] a colour type
     * [1] an XML representation of a colour, image or gradient.
     */
    private void setXmlValue(String[] values) {
        if (values == null) {
            throw new VisualizationRuntimeException("VIZ_00046_ERR_VISUCOLOR___VALUES_A");
        }
        int count = values.length;
        if (count == 0) {
            throw new VisualizationRuntimeException("VIZ_00116_ERR_VISUCOLOR_CAN_NOT_BE", new Object[] { new Integer(count) });
        }
        // Every type except TRANSPARENCY reads values[1], so a one-element array throws
        // ArrayIndexOutOfBoundsException.
        colorType_ = VisuColorType.fromString(values[0]);
        if (colorType_ == VisuColorType.RGBA) {
            this.value_ = new VisuRGBA(values[1]);
        }
        else if (colorType_ == VisuColorType.GRADIENT) {
            this.value_ = new VisuGradient(values[1]);
        }
        else if (colorType_ == VisuColorType.TEXTURE) {
            this.value_ = new VisuTexture(values[1]);
        }
        else if (colorType_ == VisuColorType.TRANSPARENCY) {
            this.value_ = visuRgbaTransparent;
        }
        else {
            throw new VisualizationRuntimeException("VIZ_00117_ERR_VISUCOLOR_CAN_NOT_BE", new Object[] { values[0] });
        }
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof VisuColor) {
            VisuColor vc = (VisuColor) obj;
            // Comparison uses the value first, so a VisuColor with a null value throws
            // NullPointerException here. hashCode still comes from the superclass.
            if (vc.value_.equals(value_) && this.colorType_ == vc.colorType_) {
                result = true;
            }
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Check if this VisuColor can be applied given some constraints concerning its valid colorTypes.
     * @param param Collection of VisuColorTypes which are allowed. The param has to be an instance of ArrayList.
     * @return true if the color type is acceptable; otherwise an exception is thrown
     */
    protected boolean checkValidity(Object param) {
        if (param != null) {
            // The parameter must be an ArrayList of VisuColorType; any other collection throws
            // ClassCastException. A disallowed type throws instead of returning false.
            ArrayList enableTypes = (ArrayList) param;
            if (!enableTypes.contains(this.colorType_)) {
                throw new VisualizationRuntimeException("VIZ_00047_ERR_VALUE_____VALUE_____", new Object[] { value_ });
            }
        }
        return true;
    }

    protected JSONObject getJSONObject() {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("type", new Integer(type.value()));
            jsonObj.put("color type", new Integer(colorType_.value()));
            jsonObj.put("value", value_.getJSONObject());
            return jsonObj;
        } catch (JSONException jex) {
            throw new VisualizationInternalException(jex);
        }
    }

    VisuColor(JSONObject jobj) {
        try {
            // The keys "color type" and "value" must match getJSONObject; the value is rebuilt
            // through its own JSON type code.
            colorType_ = VisuColorType.fromInt(jobj.getInt("color type"));
            JSONObject valueJson = jobj.getJSONObject("value");
            value_ = VisuObject.createFromJSON(valueJson.toString());
        } catch (JSONException jex) {
            throw new VisualizationInternalException(jex);
        }
    }
}
