package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.FontManager;
import com.priterio.sdk.enums.AlignmentType;

import java.util.List;

/**
 * This class holds format options for objects in a grid
 */
public class ObjectInGridFormatOptions {
    private AdornmentProperties adornmentProperties = null;
    private AlignmentType alignment = AlignmentType.defaultAligned;
    private FontColourProperties fontColourProperties = null;

    /**
     * public constructor
     * @param fontManager FontManager instance
     */
    public ObjectInGridFormatOptions(FontManager fontManager) {
        adornmentProperties = new AdornmentProperties();
        fontColourProperties = new FontColourProperties(fontManager);
    }

    /**
     * public copy constructor
     * @param fmt object to copy
     */
    public ObjectInGridFormatOptions(ObjectInGridFormatOptions fmt) {
        adornmentProperties = new AdornmentProperties(fmt.adornmentProperties);
        alignment = fmt.alignment;
        fontColourProperties = new FontColourProperties(fmt.fontColourProperties);
    }

    /**
     * public constructor
     * @param adornFormat adornFormat instance
     * @param alignment aligment type
     * @param fontColorInfo fontColorInfo instance
     */
    public ObjectInGridFormatOptions(AdornmentProperties adornFormat, AlignmentType alignment, FontColourProperties fontColorInfo) {
        adornmentProperties = adornFormat;
        this.alignment = alignment;
        this.fontColourProperties = fontColorInfo;
    }

    /**
     * return adornment format
     * @return adornmentProperties
     */
    public AdornmentProperties getAdornmentProperties() {
        return adornmentProperties;
    }

    /**
     * set adornmentProperties
     * @param adornmentProperties adornmentProperties instance to be set
     */
    public void setAdornmentProperties(AdornmentProperties adornmentProperties) {
        this.adornmentProperties = adornmentProperties;
    }

    /**
     * return aligment
     * @return alignment
     */
    public AlignmentType getAlignment() {
        return alignment;
    }

    /**
     * set aligment
     * @param alignment alignment to be set
     */
    public void setAlignment(AlignmentType alignment) {
        this.alignment = alignment;
    }

    /**
     * return fontColourProperties
     * @return fontColourProperties
     */
    public FontColourProperties getFontColourProperties() {
        return fontColourProperties;
    }

    /**
     * set fontColourProperties
     * @param fontColorInfo fontColourProperties to be set
     */
    public void setFontColourProperties(FontColourProperties fontColorInfo) {
        this.fontColourProperties = fontColorInfo;
    }

    /**
     * find and return format options from list
     * @param row row of options
     * @param col col of options
     * @param formatList list of options
     * @return the matching format options, or null if the list has none for this position
     */
    static ObjectInGridFormatOptions getFormatOptionsAt(short row,
        short col, List formatList) {
        if (formatList == null) {
            throw new IllegalArgumentException();
        }
        // corner
        if (row == 0 && col == 0 && formatList.size() > 0) {
            assert formatList.get(0) instanceof ObjectInGridFormatOptions;
            return (ObjectInGridFormatOptions) formatList.get(0);
        }
        // top row
        else if (row == 0 && col == 1 && formatList.size() > 1) {
            assert formatList.get(1) instanceof ObjectInGridFormatOptions;
            return (ObjectInGridFormatOptions) formatList.get(1);
        } else if (row == 0 && col >= 2 && formatList.size() > 2) {
            assert formatList.get(2) instanceof ObjectInGridFormatOptions;
            return (ObjectInGridFormatOptions) formatList.get(2);
        }
        // middle row
        else if (row == 1 && col == 0 && formatList.size() > 3) {
            assert formatList.get(3) instanceof ObjectInGridFormatOptions;
            return (ObjectInGridFormatOptions) formatList.get(3);
        } else if (row == 1 && col == 1 && formatList.size() > 4) {
            assert formatList.get(4) instanceof ObjectInGridFormatOptions;
            return (ObjectInGridFormatOptions) formatList.get(4);
        } else if (row == 1 && col >= 2 && formatList.size() > 5) {
            assert formatList.get(5) instanceof ObjectInGridFormatOptions;
            return (ObjectInGridFormatOptions) formatList.get(5);
        }
        // bottom row
        else if (row >= 2 && col == 0 && formatList.size() > 6) {
            assert formatList.get(6) instanceof ObjectInGridFormatOptions;
            return (ObjectInGridFormatOptions) formatList.get(6);
        } else if (row >= 2 && col == 1 && formatList.size() > 7) {
            assert formatList.get(7) instanceof ObjectInGridFormatOptions;
            return (ObjectInGridFormatOptions) formatList.get(7);
        } else if (row >= 2 && col >= 2 && formatList.size() > 8) {
            assert formatList.get(8) instanceof ObjectInGridFormatOptions;
            return (ObjectInGridFormatOptions) formatList.get(8);
        }

        return null;
    }

}
