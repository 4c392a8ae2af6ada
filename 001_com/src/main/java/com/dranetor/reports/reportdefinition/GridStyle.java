/*
 * Stores the appearance and layout settings of a grid object: visibility, border flags, line and
 * background colours, text effects, sizes, spacing and the default label width. It also holds a
 * GridObjectFormattingOptions with the per-line settings, plus lists of header, field and object
 * formats. The copy constructor, equals and hashCode cover the scalar settings and the formatting
 * options. swapSides flips the border flags and the row/column line entries together, and
 * isGridLineVisible combines the style's own visibility with a single line's flag. Getters hand
 * out the stored objects and lists themselves, so changes made through them alter this style.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.NotImplementedException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class GridStyle {
   /**
    * Initial values for the width and height fields below.
    */
   static final int defaultWidth=(720);
    static final int defaultHeight=(180);

    private boolean visible = true;
    private boolean showBorder = true;
    private Color lineColor = Color.black;
    private boolean shaded = false;
    private boolean wrapped = true;
    private boolean topBorder = false;
    private boolean bottomBorder = false;
    private boolean leftBorder = false;
    private boolean rightBorder = false;
    private boolean keepTogether = false;
    private boolean suppressEmpty = false;
    
    /**
     * Start at defaultWidth and defaultHeight; the setters enforce no range.
     */
    private int width = defaultWidth;
    private int height = defaultHeight;
    private Color backgroundColor = Color.white;
    private boolean italic = false;
    private boolean highlighted = false;
    private boolean strikeout = false;
    private boolean underlined = false;
    private boolean aligned = false;
    private boolean fitted = false;
    private int spacing = 0;
    private boolean grouped = false;
    private int gap = 0;
    // 0 until a label width is chosen
    private int defaultLabelWidth = 0;
    /**
     * Each new style gets its own options object, which by default hides the grand-total lines.
     * The copy constructor replaces it with a copy, so two styles don't share one.
     */
    private GridObjectFormattingOptions formattingOptions = new GridObjectFormattingOptions();
    /**
     * Start empty. The setters below replace the list objects themselves, not their contents.
     */
    private List<TextandFieldLabelInGridFormat> headerFormats = new ArrayList<TextandFieldLabelInGridFormat>();
    private List<TextandFieldLabelInGridFormat> fieldFormats =  new ArrayList<TextandFieldLabelInGridFormat>();
    private List<ObjectInGridFormatOptions> objectFormats = new ArrayList<ObjectInGridFormatOptions>();
    
    /**
     * Leaves every field at its declared default.
     */
    protected GridStyle()
    {
        
    }
    /**
     * Copies each scalar field. Color objects are immutable, so sharing those references has no
     * visible effect. The formatting options are rebuilt through their copy constructor, so the
     * copy gets its own options object and entry objects.
     */
    protected GridStyle(GridStyle copyFrom)
    {
        visible = copyFrom.visible;
        showBorder = copyFrom.showBorder;
        lineColor = copyFrom.lineColor;
        shaded = copyFrom.shaded;
        wrapped = copyFrom.wrapped;
        
        topBorder = copyFrom.topBorder;
        bottomBorder = copyFrom.bottomBorder;
        leftBorder = copyFrom.leftBorder;
        rightBorder = copyFrom.rightBorder;
        
        keepTogether = copyFrom.keepTogether;
        suppressEmpty = copyFrom.suppressEmpty;
        
        width = copyFrom.width;
        height = copyFrom.height;
        backgroundColor = copyFrom.backgroundColor;
        italic = copyFrom.italic;
        highlighted = copyFrom.highlighted;
        strikeout = copyFrom.strikeout;
        underlined = copyFrom.underlined;
        aligned = copyFrom.aligned;
        fitted = copyFrom.fitted;
        spacing = copyFrom.spacing;
        grouped = copyFrom.grouped;
        gap = copyFrom.gap;
        defaultLabelWidth = copyFrom.defaultLabelWidth;
        formattingOptions = new GridObjectFormattingOptions(copyFrom.formattingOptions);
    }
    
    /**
     * Checks null, then identity, then the exact class, then compares every scalar field and the
     * formatting options. The two colours are compared with equals, so lineColor and
     * backgroundColor must be non-null here.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null) return false;
        if (other == this) return true;
        if (other.getClass() != this.getClass()) return false;

        GridStyle y = (GridStyle) other;
        
        return visible==y.visible && 
    	showBorder==y.showBorder &&
        lineColor.equals(y.lineColor) &&
        shaded==y.shaded &&
        wrapped==y.wrapped && 
        topBorder==y.topBorder &&
        bottomBorder==y.bottomBorder && 
        leftBorder==y.leftBorder &&
        rightBorder==y.rightBorder && 
        keepTogether==y.keepTogether &&
        suppressEmpty==y.suppressEmpty && 
        width==y.width &&
        height==y.height && 
        backgroundColor.equals(y.backgroundColor) &&
        italic==y.italic && highlighted==y.highlighted &&
        strikeout==y.strikeout && underlined==y.underlined &&
        aligned==y.aligned && fitted==y.fitted && spacing==y.spacing &&
        grouped==y.grouped && gap==y.gap && defaultLabelWidth==y.defaultLabelWidth &&
        formattingOptions.equals(y.formattingOptions);
    }

    @Override
    public int hashCode()
    {
        // Folds the same fields equals compares into a seed of 19 with multiplier 37, and each
        // boolean adds 0 when true and 1 when false. Example: visible true gives 37*19+0 = 703
        // after the first step, visible false gives 704.
        int hashCode = 19;
        hashCode = 37*hashCode + (visible ? 0 : 1);
        hashCode = 37*hashCode + (showBorder ? 0 : 1);
        hashCode = 37*hashCode + lineColor.hashCode();
        hashCode = 37*hashCode + (shaded ? 0 : 1);
        hashCode = 37*hashCode + (wrapped ? 0 : 1);
        hashCode = 37*hashCode + (bottomBorder ? 0 : 1);
        hashCode = 37*hashCode + (topBorder ? 0 : 1);
        hashCode = 37*hashCode + (leftBorder ? 0 : 1);
        hashCode = 37*hashCode + (rightBorder ? 0 : 1);
        hashCode = 37*hashCode + (keepTogether ? 0 : 1);
        hashCode = 37*hashCode + (suppressEmpty ? 0 : 1);
        hashCode = 37*hashCode + width;
        hashCode = 37*hashCode + height;
        hashCode = 37*hashCode + backgroundColor.hashCode();
        hashCode = 37*hashCode + (italic ? 0 : 1);
        hashCode = 37*hashCode + (highlighted ? 0 : 1);
        hashCode = 37*hashCode + (strikeout ? 0 : 1);
        hashCode = 37*hashCode + (underlined ? 0 : 1);
        hashCode = 37*hashCode + (aligned ? 0 : 1);
        hashCode = 37*hashCode + (fitted ? 0 : 1);
        hashCode = 37*hashCode + spacing;
        hashCode = 37*hashCode + (grouped ? 0 : 1);
        hashCode = 37*hashCode + gap;
        hashCode = 37*hashCode + defaultLabelWidth;
        hashCode = 37*hashCode + formattingOptions.hashCode();
        return hashCode;
    }
    
    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public boolean isShowBorder()
    {
        return showBorder;
    }

    public void setShowBorder(boolean showBorder)
    {
        this.showBorder = showBorder;
    }

    public void setLineColor(Color lineColor)
    {
        this.lineColor = lineColor;
    }

    public Color getLineColor()
    {
        return lineColor;
    }

    public boolean isShaded()
    {
        return shaded;
    }

    public void setShaded(boolean shaded)
    {
        this.shaded = shaded;
    }

    public boolean isWrapped()
    {
        return wrapped;
    }

    public void setWrapped(boolean wrapped)
    {
        this.wrapped = wrapped;
    }

    public boolean isTopBorder()
    {
        return topBorder;
    }

    public void setTopBorder(boolean topBorder)
    {
        this.topBorder = topBorder;
    }


    public boolean isBottomBorder()
    {
        return bottomBorder;
    }


    public void setBottomBorder(boolean bottomBorder)
    {
        this.bottomBorder = bottomBorder;
    }


    public boolean isHeaderHidden()
    {
        return false;
    }


    public boolean isFooterHidden()
    {
        return false;
    }


    public void setHeaderHidden(boolean hiddenHeader)
    {
    }


    public void setFooterHidden(boolean hiddenFooter)
    {
    }


    public int getPageLimit()
    {
        return -1;
    }


    public void setPageLimit(int pageLimit)
    {
    }

    public boolean isLeftBorder()
    {
        return leftBorder;
    }

    public void setLeftBorder(boolean leftBorder)
    {
        this.leftBorder = leftBorder;
    }


    public boolean isRightBorder()
    {
        return rightBorder;
    }


    public void setRightBorder(boolean rightBorder)
    {
        this.rightBorder = rightBorder;
    }


    /**
     * Read by grid rows. When set, a row is never split across pages, and its field object keeps
     * its padded horizontal position instead of shifting left by the cell padding.
     */
    public boolean isKeepTogether()
    {
        return keepTogether;
    }


    public void setKeepTogether(boolean keepTogether)
    {
        this.keepTogether = keepTogether;
    }


    public boolean isSuppressEmpty()
    {
        return suppressEmpty;
    }


    public void setSuppressEmpty(boolean suppressEmpty)
    {
        this.suppressEmpty = suppressEmpty;
    }

    public int getWidth()
    {
        return width;
    }


    public void setWidth(int width)
    {
        this.width = width;
    }


    public int getHeight()
    {
        return height;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public Color getBackgroundColor() { return backgroundColor; }

    public void setBackgroundColor(Color backgroundColor) { this.backgroundColor = backgroundColor; }

    public boolean isItalic() { return italic; }

    public void setItalic(boolean italic) { this.italic = italic; }

    public boolean isHighlighted() { return highlighted; }

    public void setHighlighted(boolean highlighted) { this.highlighted = highlighted; }

    public boolean isStrikeout() { return strikeout; }

    public void setStrikeout(boolean strikeout) { this.strikeout = strikeout; }

    public boolean isUnderlined() { return underlined; }

    public void setUnderlined(boolean underlined) { this.underlined = underlined; }

    public boolean isAligned() { return aligned; }

    public void setAligned(boolean aligned) { this.aligned = aligned; }

    public boolean isFitted() { return fitted; }

    public void setFitted(boolean fitted) { this.fitted = fitted; }

    public int getSpacing() { return spacing; }

    public void setSpacing(int spacing) { this.spacing = spacing; }

    public boolean isGrouped() { return grouped; }

    public void setGrouped(boolean grouped) { this.grouped = grouped; }

    public int getGap() { return gap; }

    public void setGap(int gap) { this.gap = gap; }

    public int getDefaultLabelWidth() { return defaultLabelWidth; }

    public void setDefaultLabelWidth(int defaultLabelWidth) { this.defaultLabelWidth = defaultLabelWidth; }

	/**
	 * Returns the stored object itself. Changes made through it alter this style and what equals
	 * and hashCode report.
	 */
	public GridObjectFormattingOptions getFormattingOptions()
	{
		return formattingOptions;
	}
	
	/**
	 * Stores the reference without copying, so the caller and this style share it afterwards. It
	 * must be non-null for equals, hashCode, swapSides and isGridLineVisible.
	 */
	public void setFormattingOptions(GridObjectFormattingOptions formattingOptions)
	{
		this.formattingOptions = formattingOptions;
	}

	/**
	 * A line shows only when the whole style is visible and the line's own entry is enabled. For
	 * example, with visible false every line reports false, whatever its entry says.
	 */
	boolean isGridLineVisible(LineInGridType linesInGridType)
	{
		return visible && formattingOptions.isLineVisible(linesInGridType);
	}
	
	/**
	 * Returns the live list, so adding to or removing from it changes this style.
	 */
	public List<TextandFieldLabelInGridFormat> getHeaderFormats()
	{
		return headerFormats;
	}
	public List<TextandFieldLabelInGridFormat> getFieldFormats()
	{
		return fieldFormats;
	}
	public List<ObjectInGridFormatOptions> getObjectFormats()
	{
		return objectFormats;
	}
	
	/**
	 * Keeps the caller's list object, so later changes to it show here.
	 */
	public void setHeaderFormats(List<TextandFieldLabelInGridFormat> headerFormats)
	{
		this.headerFormats = headerFormats;
	}
	
	public void setFieldFormats(List<TextandFieldLabelInGridFormat> fieldFormats)
	{
		this.fieldFormats = fieldFormats;
	}
	
	public void setObjectFormats(List<ObjectInGridFormatOptions> objectFormats)
	{
		this.objectFormats = objectFormats;
	}
	
	/**
	 * Mirrors the style: the top and bottom border flags trade places, as do left and right, and
	 * the formatting options exchange each row-side line entry with its column-side one. Both
	 * parts flip together, so calling it twice restores the original state.
	 */
	void swapSides()
	{
		boolean tmpBool = topBorder;
		topBorder = bottomBorder;
		bottomBorder = tmpBool;
		
		tmpBool = leftBorder;
		leftBorder = rightBorder;
		rightBorder = tmpBool;
		
		formattingOptions.swapLineOptionPairs();
	}
	
	

	public void save( IOutputArchive oa) throws SaveLoadException, ArchiveException, NotImplementedException
	{
		throw new NotImplementedException("JRC00001160");
	}
	
	public void load(IInputArchive ia, Section parent)throws ArchiveException, SaveLoadException
	{
	}
	
}
