package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.enums.LineStyle;

import java.awt.Color;

/**
 * This class defines a line to be attached to an object.
 *
 */
public class LineInGridObjectOptions
{
	// maximum line width...
	private final static int MAX_WIDTH = 360;

	// fill in default state.
	private int       width = 0;
	private LineStyle style = LineStyle.singleLine;
	private Color     color = Color.black;
	private boolean   visible = true;

	/**
	 * Create a default line...
	 */
	LineInGridObjectOptions()
	{
	}

	/**
	 * Create a line with the given characteristics.
	 * @param width  The width
	 * @param linestyle The line style
	 * @param color The color of the line
	 * @param visible True if line is visible
	 */
	public LineInGridObjectOptions(int width, LineStyle linestyle, Color color, boolean visible)
	{
		this.width = width;
		this.style = linestyle;
		this.color = color;
		this.visible = visible;
	}

	/**
	 * Create a line and fill in it's state based on another
	 */
	 LineInGridObjectOptions(LineInGridObjectOptions source)
	{
		this.width = source.width;
		this.style = source.style;
		// The color is copied as a new object, so the copy and the source do not share a Color
		// instance.
		this.color = new Color(source.color.getRGB());
		this.visible = source.visible;
	}

    /**
     * Returns true if this is logically equal to another object.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this) return true;
        if (obj == null || obj.getClass() != this.getClass()) return false;
        LineInGridObjectOptions other = (LineInGridObjectOptions)obj;
        return
             this.style == other.style
             && this.color.equals(other.color)
             && this.width == other.width
             && this.visible == other.visible;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        int h = 19;
        // Uses the enum's stored value so the hash matches equals, which compares styles by
        // identity.
        h = 37*h + this.style.value(); // lineStyle enum is being used
        h = 37*h + this.color.hashCode();
        h = 37*h + this.width;
        // The value is inverted (true gives 0), but it stays consistent with equals.
        h = 37*h + (this.visible ? 0 : 1);
        return h;
    }

    /**
     * Exchanges the width, style, color and visibility of source and target.
     */
	static void assign(LineInGridObjectOptions source, LineInGridObjectOptions target)
	{
		LineInGridObjectOptions saved = new LineInGridObjectOptions(target);
		target.width = source.width;
		target.style = source.style;
		target.color = source.color;
		target.visible = source.visible;
		source.width = saved.width;
		source.style = saved.style;
		source.color = saved.color;
		source.visible = saved.visible;
	}

	/**
	 * Get the width of the line.
	 * @return The width.
	 */
	public int getWidth()
	{
		return width;
	}

	/**
	 * Set the width of the line, clamped to 0..MAX_WIDTH.  A non-zero
	 * width forces the single line style.
	 */
	void setWidth(int width)
	{
		// Example: setWidth(500) stores 360, and setWidth(-5) stores 0.
		this.width = width;
		if ( this.width < 0 )
			this.width = 0;
		if ( this.width > MAX_WIDTH )
			this.width = MAX_WIDTH;
		// A non-zero width is only allowed with the single line style, so the style is forced to
		// single line.
		if ( this.width != 0 && this.style != LineStyle.singleLine )
			this.style = LineStyle.singleLine;
	}

	/**
	 * Get the style
	 */
	public LineStyle getStyle()
	{
		return style;
	}

	/**
	 * Set the style - resets the width to zero if the width is non-zero and
	 * the style is not a single line.  True returned if the width was reset as a
	 * result of the style being set, false otherwise.
	 */
	boolean setStyle(LineStyle style)
	{
		boolean widthReset = false;
		this.style = style;
		// This keeps the same rule as setWidth from the style side: a non-single style cannot have
		// a width.
		if ( this.width != 0 && this.style != LineStyle.singleLine )
		{
			widthReset = true;
			this.width = 0;
		}
		return widthReset;
	}

	/**
	 * Get the color
	 */
	public Color getColor()
	{
		return color;
	}

	/**
	 * Set the color
	 */
	void setColor(Color color)
	{
		this.color = color;
	}

	/**
	 * Get the visible flag
	 */
	public boolean isVisible()
	{
		return visible;
	}

	/**
	 * Set the visible value.
	 */
	void setVisible(boolean visible)
	{
		this.visible = visible;
	}

   	/*********************************************************
	 *
	 *  Manage persistence of the information
	 *
	 *********************************************************/

	/**
	 * Write to an IOutputArchive.
	 */
   	public void write(IOutputArchive strm)
		throws SaveLoadException, ArchiveException
    {
		// The plain archive stores the width as int32, while the record archive below uses int16.
		strm.writeTag(width);
    	strm.writeTag(style.value());
   		strm.writeColor(color);
    	strm.writeBoolean(visible);
	}

	/**
	 * Read from an IInputArchive.
	 */
	void read(IInputArchive strm)
		throws ArchiveException, SaveLoadException
	{
		width = strm.readLength();
		style = LineStyle.fromInt(strm.readLength());
		color = strm.readColor();
		visible = strm.readBoolean();
	}

	void write (ITslvOutputRecordArchive arc)
	throws SaveLoadException, ArchiveException
	{
		arc.startRecord(325,
			  1792,
			  CURRENT_VERSION);
		// The width is written as int16; this is enough because setWidth keeps it within 0..360.
		arc.writeInt(width);
		arc.writeTag(style.value());
		arc.writeColor(color);
		arc.writeBoolean(visible);
		arc.endRecord();
	}
	void read (ITslvInputRecordArchive arc, int readVersion)
	throws SaveLoadException, ArchiveException
	{
		// The caller supplies the accepted version, so different format versions can be read.
		arc.startRecord(325,
			  1792,
			  readVersion);
		width = arc.readByte();
		style = LineStyle.fromInt(arc.readLength());
		color = arc.readColor();
		visible = arc.readBoolean();
		arc.endRecord();
	}

	static final int CURRENT_VERSION = 1;
}
