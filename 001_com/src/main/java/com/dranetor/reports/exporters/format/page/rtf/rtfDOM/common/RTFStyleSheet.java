package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.flow.RTFDocument;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.flow.RTFHelpers;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.flow.RTFTextFormatState;
import com.priterio.sdk.enums.AlignmentType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.TabStop;

public class RTFStyleSheet
{
	/** the default (normal) style */
	public static final int TYPE_DEFAULT = 0;
	
	/** a character style */
	public static final int TYPE_CHARACTER = 1;
	
	/** a paragraph style */
	public static final int TYPE_PARAGRAPH = 2;
	
	/** a table style */
	public static final int TYPE_TABLE = 3;

	/**
	 * Added styles are numbered 15, 16, and so on, while the default style is number 0.
	 */
	public static final int STARTING_NUMBER = 15;
	
	/**
	 * <p>small inner class to contain the style information and references to printable tab stop lists.
	 * 
	 * A style is a class that has a number, a name, and tab stops.</p>
	 */
	public static class RTFStyle
		implements Comparable<RTFStyle>
	{
		private int number;
		private int type;
		private String name;
		private boolean primary;
		
		/** font size in <em>points</em> */
		private float fontSize; 
		private java.util.List<TabStop> tabStops;
		
		/**
		 * The default size of 10 points is written as \fs20.
		 */
		public RTFStyle(int aType, int aNumber, boolean isPrimary)
		{
			type = aType;
			number = aNumber;
			name = null;
			primary = isPrimary;
			
			// more initialization
			fontSize = 10.0f;
			tabStops = new ArrayList<TabStop>();
		}
		
		public RTFStyle(RTFStyle other)
		{
			type = other.type;
			number = other.number;
			name = other.name;
			primary = other.primary;
			
			// more initialization
			fontSize = other.fontSize;
			// The list is new, so adding stops to one style does not change the other. The TabStop
			// elements are the same objects.
			tabStops = new ArrayList<TabStop>(other.tabStops);
		}
		
		public final int getNumber()
		{
			return number;
		}
		
		public final boolean isPrimary()
		{
			return primary;
		}
		
		public final List<TabStop> getTabStops()
		{
			return tabStops;
		}
		
		public final String getName()
		{
			return name;
		}
		
		public final float getFontSize()
		{
			return fontSize;
		}
		
		/**
		 * Only whole points can be set here. For example, 11 is later written as \fs22.
		 */
		public final void setFontSize(int pointSize)
		{
			this.fontSize = pointSize;
		}

		/**
		 * <p>creates an internal copy of the name argument that is converted to uppercase</p>
		 * @param n the name of the style
		 */
		public final void setName(String n)
		{
			if(null == n)
				return;
            name = n.toUpperCase();
		}
		
		/**
		 * <p>adds a tab stop to the list of tab stops of this style</p> 
		 **/
		public final void addTabStop(TabStop ts)
		{
			 tabStops.add(ts);
		}
		
		/** 
		 * <p>addTabStops() inserts a list of tab stops into the current style.</p>
		 * 
		 * @param ts the list of tab stops
		 */
		public void addTabStops(List<TabStop> ts)
		{
			final int n = ts.size();
			for (int i=0; i<n; ++i)
				tabStops.add(ts.get(i));
		}
		

		/**
		 * <p>write the style out to the RTF writer</p>
		 * 
		 * @param crtf
		 */		
		public void writeTo(IRTFWriter crtf) throws IOException
		{
			StringBuilder builder = new StringBuilder();
			crtf.openGroup();
			switch (type)
			{
				case TYPE_DEFAULT: 
				{
					builder.append("\\nowidctlpar\\widctlpar\\ql\\li0\\ri0\\faauto\\itap0\\f0\\fs20\\snext0");
					break;
				}
				
				case TYPE_CHARACTER: 
				{
					// Character styles use the {\*\csN form. For example, number 16 gives
					// "\*\cs16\nowidctlpar\additive".
					builder.append("\\*\\cs").append(number).append("\\nowidctlpar\\additive");
					break;
				}
				
				case TYPE_PARAGRAPH:
				{
					builder.append("\\s").append(number).append("\\nowidctlpar");
					break;
				}
				
                // TYPE_TABLE and unknown types assert and get only "\sbasedon0".
                default:
                    CrystalAssert.ASSERT(false);
                    break;
			}
			
			// Every style is based on style 0.
			builder.append("\\sbasedon0");
			// All words are written as one control word, so no spaces appear between them.
			crtf.writeControlWord(builder.toString());

			// The name written next follows a control word, so writeEscaped puts one space before
			// it.
			writeTabStopsAndSize(crtf);
			
			// The first non-null choice wins: the name, then "StyleN" for non-default types, then
			// "Normal". For example, an unnamed style 15 gives "Style15".
			if (null != name)
                crtf.writeEscaped(name, false, false);
			else if (0 != type)
                crtf.writeEscaped("Style" + number, false, false);
			else
                crtf.writeEscaped("Normal", false, false);
			// No space is pending after writeEscaped, so the semicolon follows the name directly.
			crtf.writeText(";}\r\n");
		}
		
		/**
		 * <p>writes the tab stops and the font size</p>
		 * @param crtf <em>write all tab stops except for position <= 0</em>
		 */
		public void writeTabStopsAndSize(IRTFWriter crtf) throws IOException
		{
			final int n = tabStops.size();
			if (n > 0)
			{
				for (int i = 0; i < n; ++i)
				{
					TabStop ts = tabStops.get(i);
					// Stops at zero or negative positions are never written.
					if (ts.getPosition() <= 0)
					{
						// tab stops at non-positive positions are skipped
					}
					else
					{
						writeTabStop(ts, crtf);
					}
					
				}
			}
            
            // font size is written in half-points
            if (fontSize > 0.0f)
                crtf.writeControlWord("\\fs" + (int) (2*fontSize));
		}
		
		/**
		 * <p>write this tab stop into the writer,<em>w/o checking the tab stop position</em>
		 * 
		 * @param ts
		 * @param crtf
		 */
		private void writeTabStop(TabStop ts, IRTFWriter crtf) throws IOException
		{
			crtf.writeControlWord(formatTabStop(ts));
		}
		
		/**
		 * <p>this is an RTF-specific helper routine that formats a tab stop into something that the
		 * RTF format can parse: the tab alignment (if not left) followed by the tab
		 * stop position.</p>
		 * 
		 * @param ts
		 * @return the RTF control words for the tab stop
		 */
		public static String formatTabStop(TabStop ts)
		{
			StringBuilder builder = new StringBuilder();
			switch (ts.getAlignment())
			{
				case TabStop.ALIGN_RIGHT:
					builder.append("\\tqr");
					break;
				case TabStop.ALIGN_CENTER:
					builder.append("\\tqc");
					break;
				case TabStop.ALIGN_DECIMAL:
					builder.append("\\tqdec");
					break;
				// ALIGN_LEFT and any other alignment get no alignment word, only \tx.
				default:
					break;
			}
			// The position is truncated, not rounded. For example, a right stop at 1440.7 gives
			// "\tqr\tx1440".
			builder.append("\\tx").append((int) (ts.getPosition()));
			return builder.toString();
		}
		
		/**
		 * <p>ordering by type, name, primary flag, font size and then tab stops</p>
		 *
		 * @return 0 if the styles are the same, < 0 if p1 < p2 or > 0 if p1 > p2
		 */		
		public int compareTo(RTFStyle other)
		{
			// first check the style types [TYPE_DEFAULT is zero]
			if (type != other.type)
				return type < other.type ? -1 : 1;
			
			if (name != null && other.name != null)
			{
				// compare by name, ignoring case
				int result = name.compareToIgnoreCase(other.name);
				if (0 != result)
					return result;
			}
			
			// check for asymmetric name nullity
			if (null == name && null != other.name)
			{
				return -1;
			}
			if (null != name && null == other.name)
			{
				return 1;
			}
		
			// A primary style sorts before a non-primary one.
			if (primary != other.primary)
				return primary ? -1 : 1;
			
			if (fontSize != other.fontSize)
				return (fontSize < other.fontSize ? -1 : 1);
								
			/* and finally, compare tab stop by tab stop */
			return compareTabStops(tabStops, other.tabStops);
		}

        /**
         * compares two lists of tab stops: first by size, then tab stop by tab stop
         * 
         * @param theseTabStops tab stops
         * @param otherTabStops tab stops to compare with
         * 
         * @return 0 if they match, otherwise a negative or positive value
         */
        public static int compareTabStops(List<TabStop> theseTabStops, List<TabStop> otherTabStops)
        {
            int sizeA  = theseTabStops.size();
            int sizeB = otherTabStops.size();
            // A shorter list sorts first. Lists of equal length are compared stop by stop with
            // RTFHelpers.TabStopComparator.
            if (sizeA != sizeB)
                return sizeA < sizeB ? -1 : 1;
            RTFHelpers.TabStopComparator cmp = new RTFHelpers.TabStopComparator();
            
            for (int i=0; i<sizeA; ++i)
            {
                int result = cmp.compare(theseTabStops.get(i), otherTabStops.get(i));
                if (0 != result)
                    return result;
            }
            return 0;
        }
	}

	/**
	 * <p>RTFTabStop instances are identified by their
     * stop position and alignment type</p>
	 */
	public static final class RTFTabStop
		implements Comparable<RTFTabStop> 
	{
		/** the alignment type */
		private final AlignmentType alignment;
		
		/** value of the tabstop in twips */
		private final int position;
		
		/** 
		 * <p>all fields are valid and immutable after construction</p>
		 * @param align the alignment of the stop
		 * @param pos the numeric position of the stop
		 */
		public RTFTabStop(AlignmentType align, int pos)
		{
			alignment = align;
			position = pos;
		}
		
		public AlignmentType getAlignment()
		{
			return alignment;
		}
		
		public int getPosition()
		{
			return position;
		}
		
		/** whether this tab stop has the given alignment and position */
		public boolean matches(AlignmentType alignment, int position)
		{
			return (this.alignment == alignment && this.position == position);
		}
		
		/** 
		 * <p>two tab stops are equal when alignment and position are equal</p>
		 */
		public boolean equals(Object o)
		{
			RTFTabStop other = (RTFTabStop) o;
			return (other.alignment == alignment && other.position == position);
		}
		
		/**
		 * <p>hash code matching the behaviour of equals</p>
		 * @return the hash code
		 */
		public int hashCode()
		{
			// Combines the same two fields that equals compares, using the usual 17/37
			// multipliers.
			int result = 17;
			result = 37*result+alignment.hashCode();
			result = 37*result+position;
			return result;
		}
		
		/**
		 * <p>ordering depends on the position</p>
		 */
		public int compareTo(RTFTabStop other)
		{
			return other.position > position ? -1 : (other.position == position ? 0 : 1);
		}
	}

	/** next style number */
	private int nextStyleNumber = STARTING_NUMBER;

	/** all the styles accrued so far */ 
	private java.util.List<RTFStyle> styles; 
	
	/**
	 * <p>constructor, creates an empty style list</p> 
	 */
	public RTFStyleSheet()
	{
		this.styles = new ArrayList<RTFStyle>();
	}

	/**
	 * <p>the initializer sets up the style sheet for the current document</p>
	 */
	public void initialize(RTFDocument doc)
	{
		// Clears previous styles and numbering before the default style is added.
		finalize();
		
		// but maintain the zero element
		if (null != doc)
		{
			RTFTextFormatState tfs = doc.getTextFormat();
			RTFStyle defStyle = new RTFStyle(TYPE_DEFAULT, 0, false);
			// The cast drops any fraction, so 10.5 points becomes 10.
			defStyle.setFontSize((int) tfs.getFontSize());
			styles.add(defStyle);
			nextStyleNumber = STARTING_NUMBER;
		}
	}
	
	/** empties the style list and resets the style numbering */
	@Override
	public void finalize()
	{
		// empty out the list of styles
		styles.clear();
		nextStyleNumber = STARTING_NUMBER;
	}
	
	/** 
	 * <p>add a new paragraph style with the next style number to the list of styles</p>
	 * @param styleName the name of the style; it will be set after the style is created
	 * @return the new style
	 */
	public RTFStyle addStyle(String styleName)
	{			
		// A new style is added on every call, even if one with the same name exists. A null name
		// leaves the name unset.
		RTFStyle style = new RTFStyle(TYPE_PARAGRAPH, nextStyleNumber, true);
		styles.add(style);
		nextStyleNumber++;
		style.setName(styleName);
		return style;
	}

    /**
     * <p>searches the style list for a style with the given list of tab stops</p>
     * 
     * @param ts
     * @return the first matching style or null
     */
    public RTFStyle findStyleByTabStops(List<TabStop> ts)
    {
        int nStyles = styles.size();
        RTFStyle currentStyle = null;
        for (int i = 0; i<nStyles; ++i)
        {
            RTFStyle style = styles.get(i);
            
            // The first match in list order wins. Style 0 has no tab stops, so an empty list
            // matches it.
            if (0 == RTFStyle.compareTabStops(style.getTabStops(), ts))
            {
                return style;
            }
        }
        return null;
    }
	
	/**
	 * <p>write the style sheet to the output</p> 
	 * @param crtf the output
	 * @throws IOException if an error occurs
	 */
	public void writeTo(IRTFWriter crtf) throws IOException
	{
		// don't emit empty style sheets...
		int nStyles = styles.size();
		if (0 == nStyles)
			return;
		
		// The brace is part of a control word, so the writer's group depth is not changed. The
		// space pending after it is cleared by the first style's openGroup.
		crtf.writeControlWord("{\\stylesheet\r\n");
		// output all the styles that are present
		TabStop defaultStop = null;
		// Styles are written in insertion order, with the default style first.
		for (int i = 0; i<nStyles; ++i)
		{
			styles.get(i).writeTo(crtf);
		}

		crtf.writeControlWord("}\r\n");
	}
}
