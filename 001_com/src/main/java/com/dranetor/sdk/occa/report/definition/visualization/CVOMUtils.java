package com.dranetor.sdk.occa.report.definition.visualization;

import com.torvevia.visualization.graphic.Region;
import com.torvevia.visualization.graphic.VisuBool;
import com.torvevia.visualization.graphic.VisuColor;
import com.torvevia.visualization.graphic.VisuColorType;
import com.torvevia.visualization.graphic.VisuDouble;
import com.torvevia.visualization.graphic.VisuFont;
import com.torvevia.visualization.graphic.VisuInteger;
import com.torvevia.visualization.graphic.VisuObject;
import com.torvevia.visualization.graphic.VisuObjectType;
import com.torvevia.visualization.graphic.VisuRGBA;
import com.torvevia.visualization.graphic.VisuState;
import com.torvevia.visualization.graphic.VisuString;
import com.dranetor.sdk.occa.report.definition.Font;
import com.dranetor.sdk.occa.report.definition.FontColor;
import com.dranetor.sdk.occa.report.definition.IFont;
import com.dranetor.sdk.occa.report.definition.visualization.graphic.PropertyDef;

import java.awt.Color;

public class CVOMUtils
{
	/** Converts the passed VisuObjectType to its corresponding PropertyDef.PropertyValueType.
	 * If no match is found, returns null. */
	public static PropertyDef.PropertyValueType toPropertyValueType(VisuObjectType v)
	{
	    // The case numbers are the values of VisuObjectType. The names do not line up one to one:
	    // FONT maps to FONTCOLOR, COLOR to FILL and RGBA to COLOR. A null v throws
	    // NullPointerException.
	    switch(v.value()) {
        case 0: // BOOL
            return PropertyDef.PropertyValueType.BOOL;
        case 1: // INTEGER
            return PropertyDef.PropertyValueType.INTEGER;
        case 2: // DOUBLE
            return PropertyDef.PropertyValueType.DOUBLE;
        case 3: // STRING
            return PropertyDef.PropertyValueType.STRING;
        case 4: // FONT
            return PropertyDef.PropertyValueType.FONTCOLOR;
        case 5: // COLOR
            return PropertyDef.PropertyValueType.FILL;
        case 6: // STATE
            return PropertyDef.PropertyValueType.STATE;
        case 7: // FORMULA
            return PropertyDef.PropertyValueType.FORMULA;
        case 8: // TEXTURE
            return PropertyDef.PropertyValueType.TEXTURE;
        case 9: // RGBA
            return PropertyDef.PropertyValueType.COLOR;
        case 10: // GRADIENT
            return PropertyDef.PropertyValueType.GRADIENT;
        default:
            return null;
	    }
	}
	
	/** Converts a Java Object (obj) with PropertyValueType handed in (propertyValueType)
	 * to a VisuObject.  For stuff that is being read, it is expected fromVisuObject will be used */
	public static VisuObject toVisuObject(PropertyDef.PropertyValueType propertyValueType, Object obj)
	{
	    // obj must already hold the Java type that matches propertyValueType, or the cast throws
	    // ClassCastException. A null obj for BOOL, DOUBLE or INTEGER throws NullPointerException
	    // when it is unboxed.
	    switch (propertyValueType)
        {
        case BOOL:
            return VisuBool.getVisuBool(((Boolean)obj).booleanValue());
        // FILL goes through toVisuColor, which returns null instead of throwing when obj is not a
        // Color.
        case FILL:
            return toVisuColor(obj);
        case DOUBLE:
            return new VisuDouble(((Double)obj).doubleValue());            
        case FONTCOLOR:
            return toVisuFont((FontColor)obj);
        case INTEGER:
            return new VisuInteger(((Integer)obj).intValue());
        case COLOR:
            return toVisuRgba((Color)obj);
        case STATE:
            return toVisuState((String)obj);
        case STRING:
            return new VisuString((String)obj);                
        default:
        	// TEXTURE, GRADIENT and FORMULA are not converted
            return null;
        }	
	}	
	
	/** Converts a VisuObject to its Java Object representation.  This method is useful for reading
	 * VisuObjects out of the CVOM.  For serializing data INTO the CVOM, toVisuObject can be used */
	public static Object fromVisuObject(VisuObject visuObj)
	{
	    if(visuObj == null) {
	        return null;
	    }
	    
	    // Each case casts visuObj to the class that matches the type it reports. Case 9 is listed
	    // before case 6, but case order in a switch has no effect.
	    switch(visuObj.getType().value()) {
	    case 0: // VISU_BOOL
	        return Boolean.valueOf(((VisuBool)visuObj).booleanValue());
	    case 1: // VISU_INTEGER
	        return Integer.valueOf(((VisuInteger)visuObj).intValue());
	    case 2: // VISU_DOUBLE:	        
	        return Double.valueOf(((VisuDouble)visuObj).doubleValue());
	    case 3: // VISU_STRING:	        
	        return ((VisuString)visuObj).toString();
	    case 4: // VISU_FONT:
	        return toFontColor((VisuFont)visuObj);
	    case 5: // VISU_COLOR:
	        return toAwtColorFromVisuColor((VisuColor)visuObj);	    
	    case 9: // VISU_RGB:
	        return toAwtColor((VisuRGBA)visuObj);
	    case 6: // VISU_STATE:
	        return toStateId((VisuState)visuObj);
	    default:
	    	// the other VisuObject types (formula, texture, gradient) are not converted
	        return null;
	    }
	}
	
	/** Converts a VisuState to a state ID */
	private static String toStateId(VisuState visuState)
	{
	    return visuState.getId();
	}
		
	/** Converts a VisuRGBA to a java.awt.Color */
	private static Color toAwtColor(VisuRGBA visuRgba)
	{
		// Alpha is inverted in both directions. In java.awt.Color an alpha of 255 is opaque, while
		// in CVOM a value of 0 is opaque, so 200 becomes 55 and back again. The Color constructor
		// throws IllegalArgumentException for a component outside 0 to 255.
		return new Color(visuRgba.getRed(),
				visuRgba.getGreen(),
				visuRgba.getBlue(),
				255 - visuRgba.getAlpha()); // Because we store cvom color is as "t" where
											// 0 is fully opaque and 255 is fully transparent
	}
	
	/** Converts a VisuFont to a FontColor object */
	private static FontColor toFontColor(VisuFont visuFont)
	{
	    Color awtColor = toAwtColor(visuFont.getFontColor());
	    
	    // Style bits are 1 bold, 2 italic, 4 underline and 8 strikethrough, the same bits
	    // toVisuFont packs. For example, 5 means bold and underline.
	    int integerStyle = visuFont.getStyle().intValue();
	    boolean bold = (integerStyle & 1) == 1;
	    boolean italic = (integerStyle & 2) == 2;
	    boolean strike = (integerStyle & 8) == 8;
	    boolean underline = (integerStyle & 4) == 4;
	    
	    Font jfont = new Font();
	    jfont.setBold(bold);
	    jfont.setItalic(italic);
	    jfont.setStrikethrough(strike);
	    jfont.setUnderline(underline);
	    jfont.setName(visuFont.getName().toString());
	    // The height is narrowed from double to float to become the report font size.
	    jfont.setSize((float)visuFont.getHeight().doubleValue());
	    
	    FontColor fontColor = new FontColor();
	    fontColor.setIFont(jfont);
	    fontColor.setColor(awtColor);
	    
	    return fontColor;
	}
	
	/** Expects to be handed a VisuColor of type RGBA and returns it as a
	 * java.awt.Color */
	private static Color toAwtColorFromVisuColor(VisuColor visuColor)
	{
	    // Only RGBA colors are converted; any other VisuColorType yields null.
	    if(visuColor.getColorType().equals(VisuColorType.RGBA)) {
	        VisuRGBA visuRgba = (VisuRGBA)visuColor.getValue();
	        return toAwtColor(visuRgba);
	    }
	    else {
	    	// other color types are not supported
	        return null;
	    }
	}
	
	/** Converts a state ID (a String) to a VisuState */
	private static VisuObject toVisuState(String stateId)
	{
        return new VisuState(stateId);	    
	}
	
	/** Converts a java.awt.Color object to a VisuColor */
	private static VisuColor toVisuColor(Object value)
	{
	    if(value instanceof Color) {
	        Color c = (Color)value;
	        // This uses the same alpha inversion as toVisuRgba, so Color alpha 255 is stored as 0.
	        return new VisuColor(c.getRed(), c.getGreen(), c.getBlue(), 255 - c.getAlpha());
	    }
	    else {
	        return null;
	    }	    
	}
	
	/** Converts a java.awt.Color to a VisuRGBA */
	private static VisuRGBA toVisuRgba(Color color)
	{
		return new VisuRGBA(color.getRed(),
				color.getGreen(),
				color.getBlue(),
				255 - color.getAlpha()); // Because they store cvom color is as "t" where
								// 0 is fully opaque and 255 is fully transparent
	}
	
	/** Converts a FontColor object to a VisuFont */
	private static VisuFont toVisuFont(FontColor fontColor)
	{
	    IFont jfont = fontColor.getIFont();   
	   
	    int jfontStyle = jfont.getFontStyle().value();
	    
	    // determine if the font style is bold
	    boolean bold = jfontStyle == 1 || jfontStyle == 3;
	    // determine if the font style is italic
	    boolean italic = jfontStyle == 2 || jfontStyle == 3;
	    
	    // These bits must match the ones decoded in toFontColor so that a font survives a round
	    // trip through CVOM.
	    int fstyle = 0x0;
	    if(bold) {
	        fstyle |= 0x1;
	    }
	    if(italic) {
	        fstyle |= 0x2;
	    }
	    if(jfont.getUnderline()) {
	        fstyle |= 0x4;
	    }
	    if(jfont.getStrikethrough()) {
	        fstyle |= 0x8;
	    }
	    
	    // This color is passed to toVisuRgba, which reads its components, so a FontColor with a
	    // null color throws NullPointerException.
	    Color fontForeColor = fontColor.getColor();
	    
	    return new VisuFont(jfont.getName(), jfont.getSize(), fstyle, toVisuRgba(fontForeColor));	    	    	
	}
		
	/** This method wraps up the contents of setting a particular property
	 * to a value onto a single static utility method, because the value is only set
	 * when the graphic has the region and the region has the property.
	 */
	public static void setPropertyValue(GraphicInstance graphicInstance, String regionId,
			String propertyId, Object value)
	{
		// the raw CVOM object making up the graphic
		com.torvevia.visualization.GraphicInstance cvomInstance = graphicInstance.getInternalCVOMObject();
		
		// The value is set only when the graphic has the region and the region has the property.
		// Otherwise the call silently does nothing.
		if (cvomInstance.getGraphic().hasRegion(regionId))
		{
			Region cvomRegion = (Region) cvomInstance.getRegion(regionId);
			
			if (cvomRegion.hasProperty(propertyId))
			{
				graphicInstance.getGraphic().setPropertyValue(regionId, propertyId, value);
			}
		}
	}
}
