/*
 * Holds one color state, made of a global alpha (0 to 255), a global brightness (-100 to 100) and
 * a palette, and returns palette colors with an optional effect applied. setPalette and getPalette
 * copy the palette, so outside callers never hold the stored instance, while addPaletteColor and
 * setColor change the stored copy in place. init loads all three values from an XMLColors object
 * and getXMLDelegate writes them back into a new one.
 */
package com.torvevia.visualization.graphic;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;
import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.graphic.xml.settings.generated.XMLColors;

public class ColorManager implements IXMLDelegator {

    /**
     * The Class object is loaded by name through loadClass and cached in colorManagerClass; if the
     * lookup fails, the error surfaces as NoClassDefFoundError.
     */
    private static final ILogger LOGGER = LoggerManager.getLogger (ColorManager.colorManagerClass == null ? 
    		(ColorManager.colorManagerClass = loadClass("com.torvevia.visualization.graphic.ColorManager")):ColorManager.colorManagerClass);
    
    /**
     * Stays 0 until setAlpha or init runs; getColor with the ALPHA effect puts this value in place
     * of the color's own alpha.
     */
    private int globalAlpha_; // 0 - 255
    private int globalBrightness_; // -100 - 100
    private Palette palette_ = new Palette();

    ColorManager () {

    }

    /**
     * Values outside 0..255 are rejected with the offending value as message argument, and the
     * stored value is kept; init skips this check.
     */
    public void setAlpha (int alpha) {
        if ((alpha >= 0) && (alpha <= 255))  {
            globalAlpha_ = alpha;
        }
        else {
            throw new VisualizationRuntimeException ("VIZ_00085_ERR_INVALID_ALPHA_VALUE_", new Object [] {new Integer (alpha)});
        }
    }

    /**
     * Values outside -100..100 are rejected the same way; init also skips this check.
     */
    public void setBrightness (int b) {
        if ((b >= -100) && (b <= 100))  {
            globalBrightness_ = b;
        }
        else {
            throw new VisualizationRuntimeException ("VIZ_00086_ERR_INVALID_BRIGHTNESS_V", new Object [] {new Integer (b)});
        }
    }

    public void setPalette (Palette p) {
    	if (p == null) {
    		// A clone of the shared default palette is stored, so later addPaletteColor or
    		// setColor calls do not modify that shared instance.
    		palette_ = (Palette)Palette.DEFAULT_PALETTE.clone ();
    		LOGGER.warn ("Palette set is null. Using default Palette...");
    		return;
    	}
        // Storing a copy keeps later changes to p from reaching this manager.
        palette_ = (Palette)p.clone ();
    }

    Palette getPalette () {
        return (Palette)palette_.clone ();
    }

    public int addPaletteColor (VisuColor vc) {
        return palette_.addColor (vc);
    }

    public void setColor (int index, VisuColor vc) {
    	palette_.setColor (index, vc);
    }

    public VisuColor getColor (int index) {
    	return palette_.getColor (index);
    }

    /**
     * Only RGBA colors are changed: ALPHA keeps red, green and blue and swaps in globalAlpha_, and
     * BRIGHTNESS scales through RGBHSL. Other color types, other effects and a null palette entry
     * are returned unchanged.
     */
    public VisuColor getColor (int index, VisuColorEffectType effect) {

        VisuColor vc = getColor (index);
        if (vc != null) {
            if (vc.getColorType () == VisuColorType.RGBA) {
                VisuRGBA vrgba = (VisuRGBA)vc.getValue ();
                if (effect == VisuColorEffectType.ALPHA) {
                    vc = new VisuColor (vrgba.getRed  (), vrgba.getGreen (), vrgba.getBlue (), globalAlpha_);
                }
                else if (effect == VisuColorEffectType.BRIGHTNESS) {
                    // Maps brightness -100..100 to a factor of 0.0..2.0; for example 50 gives 1.5,
                    // 0 gives 1.0 and -100 gives 0.0.
                    double b =(((double)globalBrightness_) / 100.0) + 1.0;
                    vc = new VisuColor (RGBHSL.modifyBrightness (vrgba, b));
                }
            }
        }

        return vc;

    }

	public Object getXMLDelegate() {
    	XMLColors xcs = new XMLColors ();
    	xcs.m_a_alpha = globalAlpha_;
    	xcs.m_a_brightness = globalBrightness_;
    	// getPalette returns a copy, so the XML value is built from a snapshot of the palette.
    	xcs.m_a_palette = getPalette ().getXmlValue ();
    	return xcs;
    }


    public int getPaletteSize () {
        return palette_.getSize ();
    }

    /**
     * A null argument leaves the current state as it is; otherwise the XML values replace it
     * without range checks, and a new palette is built from the XML.
     */
    void init (XMLColors xc) {
        if (xc != null) {
            globalAlpha_ = xc.m_a_alpha;
            globalBrightness_ = xc.m_a_brightness;
            palette_ = new Palette (xc.m_a_palette);
        }
    }

	/** Use only to initialize the field LOGGER. */
	static Class colorManagerClass;
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
