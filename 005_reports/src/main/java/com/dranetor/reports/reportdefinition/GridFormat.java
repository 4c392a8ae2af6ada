package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.FontManager;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.priterio.sdk.enums.AlignmentType;

import java.util.List;

/**
 * Holds a set of format settings: adornment properties, an alignment value
 * and font colour properties.
 */
public class GridFormat
{
    /** Adornment properties struct */
    private AdornmentProperties formatSettings = null;

    /**
     * New formats start with the default alignment. The file-settings constructor does not change
     * it.
     */
    private AlignmentType   fontColor = AlignmentType.defaultAligned;

    private FontColourProperties borderSettings = null;

    /**
     * @param fileSettings file settings needed to create default objects
     */
    GridFormat(FontManager fileSettings)
    {
        // Create empty format objects.
        this.formatSettings = new AdornmentProperties();
        // Both property objects are always non-null after construction. The setters may later
        // replace them with any value, including null.
        this.borderSettings = new FontColourProperties(fileSettings);
        
    }

    /**
     * Constructor for cloning: shallow copy  for primitive data types
     * using copy constructors of composed objects.
     * @param srcObj source grid format
     */
    GridFormat(GridFormat srcObj)
    {
        // Each property object is copied, so edits to the new format do not reach the source. The
        // alignment reference is shared.
        this.formatSettings = new AdornmentProperties(srcObj.formatSettings);
        this.fontColor = srcObj.fontColor;
        this.borderSettings = new FontColourProperties(srcObj.borderSettings);
    }

    /**
     * Returns the formatSettings for this object.
     * @return the formatSettings for this object.
     */
    AdornmentProperties getFormatSettings()
    {
        return formatSettings;
    }

    /**
     * Sets the formatSettings for this object.
     * @param formatSettings The formatSettings to set.
     */
    void setFormatSettings(AdornmentProperties formatSettings)
    {
        // Stores the given object itself. Later changes to it show through this format.
        this.formatSettings = formatSettings;
    }

    /**
     * Returns the fontColor for this object.
     * @return the fontColor for this object.
     */
    AlignmentType getFontColor()
    {
        return fontColor;
    }

    /**
     * Sets the fontColor for this object.
     * @param fontColor The fontColor to set.
     */
    void setFontColor(AlignmentType fontColor)
    {
        this.fontColor = fontColor;
    }

    /**
     * Returns the borderSettings for this object.
     * @return the borderSettings for this object.
     */
    FontColourProperties getBorderSettings()
    {
        return borderSettings;
    }

    /**
     * Sets the borderSettings for this object.
     * @param borderSettings The borderSettings to set.
     */
    void setBorderSettings(FontColourProperties borderSettings)
    {
        this.borderSettings = borderSettings;
    }

    /**
     * Return the GridFormat object for the specified row and column type.
     * The row type selects a block of three list entries and the column type
     * an entry within that block; types of 2 or more count as 2. A null
     * value is returned if the list has no such entry.
     * @param rowType row type
     * @param colType column type
     * @param grids list of GridFormat objects to search
     * @return GridFormat object requested or null if does not exist
     */
    static GridFormat findFormat(short rowType,
                                short colType,
                                List grids)
    {
        // A null list is rejected rather than treated as empty.
        if (grids == null)
        {
            throw new IllegalArgumentException();
        }

        // The index is 3 * min(rowType, 2) + min(colType, 2). For example, rowType 1 and colType 5
        // give index 5. Negative types match no branch, and a list too short for the index gives
        // null.
        if ((rowType == 0) && (colType == 0) && (grids.size() > 0))
        {
            CrystalAssert.assertTrue(grids.get(0) instanceof GridFormat);
            return (GridFormat)grids.get(0);
        }
        else if ((rowType == 0) && (colType == 1) && (grids.size() > 1))
        {
            CrystalAssert.assertTrue(grids.get(1) instanceof GridFormat);
            return (GridFormat)grids.get(1);
        }
        else if ((rowType == 0) && (colType >= 2) && (grids.size() > 2))
        {
            CrystalAssert.assertTrue(grids.get(2) instanceof GridFormat);
            return (GridFormat)grids.get(2);
        }
        else if ((rowType == 1) && (colType == 0) && (grids.size() > 3))
        {
            CrystalAssert.assertTrue(grids.get(3) instanceof GridFormat);
            return (GridFormat)grids.get(3);
        }
        else if ((rowType == 1) && (colType == 1) && (grids.size() > 4))
        {
            CrystalAssert.assertTrue(grids.get(4) instanceof GridFormat);
            return (GridFormat)grids.get(4);
        }
        else if ((rowType == 1) && (colType >= 2) && (grids.size() > 5))
        {
            CrystalAssert.assertTrue(grids.get(5) instanceof GridFormat);
            return (GridFormat)grids.get(5);
        }
        else if ((rowType >= 2) && (colType == 0) && (grids.size() > 6))
        {
            CrystalAssert.assertTrue(grids.get(6) instanceof GridFormat);
            return (GridFormat)grids.get(6);
        }
        else if ((rowType >= 2) && (colType == 1) && (grids.size() > 7))
        {
            CrystalAssert.assertTrue(grids.get(7) instanceof GridFormat);
            return (GridFormat)grids.get(7);
        }
        else if ((rowType >= 2) && (colType >= 2) && (grids.size() > 8))
        {
            CrystalAssert.assertTrue(grids.get(8) instanceof GridFormat);
            return (GridFormat)grids.get(8);
        }

        return null;
    } // End of findFormat method
}
