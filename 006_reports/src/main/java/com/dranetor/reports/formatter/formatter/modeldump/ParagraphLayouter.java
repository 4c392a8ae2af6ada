package com.dranetor.reports.formatter.formatter.modeldump;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.ReportDefinition;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.priterio.sdk.enums.AlignmentType;
import com.dranetor.reports.formatter.formatter.grid.Bounds;
import com.dranetor.reports.formatter.formatter.grid.GridNode;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMTabUnit;
import com.dranetor.reports.formattedcontentmodel.IFCMTextElement;
import com.dranetor.reports.formattedcontentmodel.IFCMTextLine;
import com.dranetor.reports.formattedcontentmodel.IFCMTextObject;
import com.dranetor.reports.formattedcontentmodel.IFCMTextParagraph;
import com.dranetor.reports.formattedlinemodel.LMTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.text.TabStop;

/**
 * Lays out the lines of the paragraphs of a text object as layout items
 * of the owning section layout.
 */
public class ParagraphLayouter {
	
	/** Orders TabStops by position in ascending order. */
	private final TabStopComparator tabStopComparator = new TabStopComparator();

	/** Parent layouter that receives the emitted lines. */
	private final SectionLayout owner; 

	/** Factory used to create layout items. */
	private final LayoutItem.Factory cellFactory;

	/** Flags and metrics globalized for layout. */
	private final LMTypes.LMInitParams initParams;

	/** Current input data. */
	private IFCMObjectInfo objectInfo;

	/** Layout context supplied at construction. */
	private final GridNode context;
	
	/** Current text object instance. */
	private IFCMTextObject textObject;

	/** Metrics of current object. */
	private int objectX, objectY, objectWidth, objectHeight;

	/** Total number of paragraphs. */
	private int paragraphCount;
	
	/** Current object is suppressed. */
	private boolean suppressed;

	/** Index of current line within paragraph. */
	private int lineIndex;

	/** Number of lines emitted from the object. */
	private int emittedCount;

	/** Current line is being skipped. */
	private boolean lineSkipped;

	/** Total number of lines within paragraph. */
	private int lineCount;

	/** First line indent */
	private int firstLineIndent;
	
	/** Left indent of parent paragraph. */
	private int leftIndent;

	/** Right indent of parent paragraph. */
	private int rightIndent;

	/** Horizontal text alignment of parent paragraph. */
	private AlignmentType alignment;

	/** TabStop descriptors of the current paragraph.*/
	private List tabStops;

	/** Baseline position of current line. */
	private int baseline;

	/** Current line maximum ascent. */
	private int ascent;

	/** Current line maximum descent. */
	private int descent;

	/** Current line maximum width. */
	private int lineWidth;
	
	/** Number of TabUnits in current line. */
	private int tabUnitCount;
	
	/** Current input paragraph. */
	private IFCMTextParagraph paragraph;
	
	/** Current input line. */
	private IFCMTextLine textLine;


	public final void setObjectInfo(IFCMObjectInfo object) {
		this.objectInfo = object;
        // The cast throws ClassCastException if the object is not a text object, and layout()
        // depends on textObject being set.
        this.textObject = (IFCMTextObject)object;
	}

	public final SectionLayout getOwner() {
		return this.owner;
	}
	/**
	 * The object to lay out is set afterwards via <code>setObjectInfo</code>.
	 * @param init layout parameters
	 * @param owner section layout that receives the lines
	 * @param cfac factory of layout items
	 * @param context layout context
	 */
	public ParagraphLayouter(LMTypes.LMInitParams init, SectionLayout owner, LayoutItem.Factory cfac, GridNode context) {
		this.owner = owner;
		this.cellFactory = cfac;
		this.context = context;
		
		objectInfo = null;
		initParams = init;
        objectX = objectY = objectWidth = objectHeight = 0;
        paragraphCount = 0;
        suppressed = false;
        firstLineIndent = leftIndent = rightIndent = 0;
        alignment = AlignmentType.defaultAligned;
        tabStops = new ArrayList();
        lineCount = 0;
        lineSkipped = false;
        ascent = descent = tabUnitCount = lineWidth = 0;
        textLine = null;
        paragraph = null;
        emittedCount = 0;
        
        // emittedCount and lineSkipped are assigned twice in this constructor; the second
        // assignment has the same effect as the first.
        lineIndex = baseline = emittedCount = 0;
        lineSkipped = false;

	}
	
	/** 
	 * Reset to the initial state.
	 */
	public void reset() {
		// Zero/reset stuff...
		objectInfo = null;
        objectX = objectY = objectWidth = objectHeight = 0;
        paragraphCount = 0;
        suppressed = false;
        firstLineIndent = leftIndent = rightIndent = 0;
        alignment = AlignmentType.defaultAligned;
        tabStops.clear();
        lineCount = 0;
        // The constructor's lineIndex and lineSkipped assignments have no counterpart in reset();
        // layoutLines() and measureLine() set both before any use.
        baseline = ascent = descent = lineWidth = tabUnitCount = 0;
        textLine = null;
        paragraph = null;
        emittedCount = 0;
	}

	/**
	 * Main entry point into the layouter: emits the lines of each paragraph
	 * of the current object.
	 */
	public void layout() {
		// The counter restarts for each object, because the fixed-font baseline is computed from
		// it.
		emittedCount=0;
		
		readObjectMetrics();

		// If object is suppressed, get out!
		if (suppressed) {
			// A suppressed object emits no lines at all.
			return;
		}
		
		// If the are no paragraphs, get out!
		if (0 == paragraphCount) {
			return;
		}

		// Emit text lines for each paragraph in the object.
		for (int paraIndex=0; paraIndex < paragraphCount; ++paraIndex) {
			
			// Get information from paragraph (including tab stops).
			paragraph = textObject.getTextParagraphByIndex(paraIndex);
			loadParagraph();

			// Emit text lines for paragraph.
			layoutLines();
		}
	}
	
	/**
	 * Retrieve the paragraph count, bounding box and suppression status of
	 * the object
	 */
	private void readObjectMetrics() {
		// Retrieve object properties.
		paragraphCount = textObject.getParagraphCount();

		// Retrieve object bounding box.
		TwipPoint fs = textObject.getLocation();
		objectX = fs.x;
		objectY = fs.y;
		com.dranetor.reports.common.TwipSize size = objectInfo.getSize();
		objectWidth = size.width;
		objectHeight = size.height;

		// Retrieve object suppression status.
		suppressed = textObject.isSuppressed();
	}
	
	/**
     * Retrieve paragraph properties and TabStops.
     */
    private void loadParagraph() {
		// Clear array of TabStop descriptors.
		tabStops.clear();
		
		// Retrieve paragraph properties.
		lineCount = paragraph.getTextLineCount();
		this.firstLineIndent  = paragraph.getFirstLineIndent();
		leftIndent            = paragraph.getLeftIndent();
		rightIndent           = paragraph.getRightIndent();
		alignment             = paragraph.getHorizontalAlignment();

		// Fixed font layout uses no TabStops
		if (initParams.getUseFixedFontSize()) {
			// With a fixed font size the paragraph tab stops stay empty, so buildTabStops adds no
			// paragraph stops.
			return;
		}

		// Retrieve TabStop descriptors.
		TabStop nextStop = null ;
		int tabStopCount = paragraph.getTabStopCount();
		for (int i=0; i < tabStopCount; ++i) {
			int offset = paragraph.getTabStopByIndex(i);
			AlignmentType align = paragraph.getTabStopAlignmentByIndex(i);

			// Store as a Swing TabStop with its alignment mapped to the
			// TabStop constants
		    nextStop  = new TabStop(
		    	offset, alignmentToInt(align),
				TabStop.LEAD_NONE);
		    tabStops.add(nextStop);
		}
		
        // The list is sorted ascending, so buildTabStops can take the last element as the
        // rightmost paragraph stop.
        Collections.sort(tabStops, tabStopComparator);
	}
	
	/**
	 * Retrieve line properties. Collects line measurements.
     * 
	 */
	private void measureLine() {
		lineSkipped = false;
		
		// Use fixed text flow if fixed font flow is true
		if (initParams.getUseFixedFontSize()) {
			// Lines are stacked at a fixed pitch, e.g. with ascent 10, descent 3 and two lines
			// emitted, the baseline is objectY + 39.
			baseline = objectY + (emittedCount + 1) * 
				(initParams.getCharAscent() + initParams.getCharDescent());
			ascent   = initParams.getCharAscent();
			descent  = initParams.getCharDescent();
			tabUnitCount = 0;

			// Get line width.
			int charCount = countCharacters(false);
            lineWidth = initParams.getCharacterWidth() * charCount;
            // Clip to the object's width.
            if(lineWidth > objectWidth) {
                lineWidth = objectWidth;
            }
		} 
		
		// Else use fontMetrics flow
		else {
			// Retrieve line properties.
			baseline  = textLine.getBaselineLocation().y;
			lineWidth = ReportDefinition.convertWidth(textLine.getWidth());
			// Lines narrower than the minimum object width are flagged to be skipped; fixed-font
			// lines are never skipped.
			lineSkipped = (lineWidth < initParams.getMinimumObjectWidth());
			ascent    = textLine.getAscent();
			descent   = textLine.getDescent();
			tabUnitCount = textLine.getTabUnitCount();
		}
	}

	/**
	 * Retrieve line <tt>TabStop</tt> descriptors. Collects embedded TabStops together
     * 
     * @param offset the relative position of the item
     * @param item <code>LayoutItem</code>
	 */
	private void buildTabStops(int offset, LayoutItem item) {
		int     leader   = 0;
		int     position = 0;
		AlignmentType align = null;
		
		int tabStopsSize = tabStops.size(); 

		// Clear array of line TabStop elements.
		item.items.clear();
		
		// The last paragraph TabStop; embedded TabStops up to its position are dropped
		TabStop nextStop = null;
		// Embedded stops at or before this position are dropped, since the paragraph stops added
		// later already cover that range.
		if (tabStopsSize > 0) {
			nextStop = (TabStop)tabStops.get(tabStopsSize - 1);
		}
		
		TabStop newStop = null;
        int accum = 0, newPosition = 0, elementCount = 0, tabCount = 0;
		for(int i=0; i < tabUnitCount; i++) {
			IFCMTabUnit tabUnit = textLine.getTabUnitByIndex(i);
			
			if(null != tabUnit) {
				position = tabUnit.getPosition();
				align    = tabUnit.getAlignment();

				// Update total count of elements in line.
				elementCount += tabUnit.getElementCount();
				++tabCount;
					
				// Test for embedded TabStop element that start with position zero.
				if (position <= 0) {
					// Skip places where a TabStop value is not defined or available
				}				
				else {
					// Position of the element adjusted by its alignment
					int elementWidth = 0;
					int alignedPosition;
					switch (align.getId()) {
					case 2: // centre
						alignedPosition = position + elementWidth / 2;
						break;
					case 3: // right
						alignedPosition = position;
						break;
					case 5: // decimal
						alignedPosition = position + (int)(elementWidth * 0.75);
						break;
					default:
						alignedPosition = position + elementWidth;
						break;
					}

					// Create new line tab stop element relative to the offset.
					newStop  = new TabStop(position - offset, alignmentToInt(align),
						TabStop.LEAD_NONE);
					newPosition = alignedPosition - offset;
					// The first two conditions are redundant, because nextStop is null exactly
					// when tabStopsSize is 0.
					if(	tabStopsSize <= 0 || 
						null == nextStop ||
						position > nextStop.getPosition() 
					) {
						item.items.add(newStop);

						// Add left aligned stops on multiples of 360 before the new TabStop
						if(tabCount > 0) {
							int noTabPosition = position - offset;
							for (int n=0; n < tabCount - 1; ++n) {
								// Do we have a (multiple of 360)?
								if(0 != (noTabPosition % 360)) {
									// This rounds down to a multiple of 360, e.g. 800 becomes 720,
									// while an exact multiple such as 720 steps back to 360.
									noTabPosition -=  (noTabPosition % 360);
								} else {
									noTabPosition -= 360;
								}
								
								if (noTabPosition < accum) {
									// The filler stop is kept past the previous aligned position
									// so that it never lands before the last stop.
									noTabPosition = accum + 1;
								}
								if (noTabPosition > 0) {
									newStop = new TabStop(noTabPosition, TabStop.ALIGN_LEFT, TabStop.LEAD_NONE);
									item.items.add(newStop);							
								}
							}
						}
					}
					
				    // Buffer the aligned position of the last TabStop.
				    accum = newPosition;
				    tabCount = 0;
				}
			}
		}		

		// Add the paragraph TabStops, unless the line has no elements
		if (tabStopsSize > 0 && elementCount > 0) {
			for(int i=0; i<tabStopsSize; i++) {
				// Fetch array element and collect line element.
				nextStop  = (TabStop)tabStops.get(i);
				newStop = new TabStop(nextStop.getPosition() - offset, nextStop.getAlignment(), nextStop.getLeader());
				item.items.add(newStop);
			}
		}
		
		// Sort the TabStops by position
		Collections.sort(item.items, new TabStopComparator());
	}
		
	/**
	 * Emit a layout item for the current text line if the owner can place it.
	 */
	private void emitTextLine() {

		// Determine first/last line status of current text line.
		boolean isFirst = (0 == lineIndex);
		boolean isLast = (lineCount-1 == lineIndex);
		
		Bounds lineBounds = null;
		int adjLeftIndent;
		
		// Adjust for the first line indent
		adjLeftIndent = isFirst ? (leftIndent + firstLineIndent) : leftIndent;

		// Determine the horizontal coordinates of the line
		int lineX=0, lineRight=0;
		switch (alignment.getId()) {
		case 2: // centre
			// The difference in indents moves the centred line, e.g. a left indent of 200 and a
			// right indent of 100 shift it 50 to the right.
			int diff = (((adjLeftIndent - rightIndent) / 2));
			lineX     = objectX + ((objectWidth - lineWidth) / 2) + diff;
			lineRight = lineX + lineWidth;
			break;
			
		// For alignment id 4, every line except the last is stretched from the left indent out to
		// the right indent.
		case 4:
			// All but the last line extend to the right indent
			lineX    = objectX + adjLeftIndent;
			if(isLast) {
				lineRight = objectX + lineWidth + adjLeftIndent;
			} else {
				lineRight = objectX + objectWidth - rightIndent;
			}
			break;

		case 3: // right
			lineX     = objectX + objectWidth - lineWidth - rightIndent;
			lineRight = objectX + objectWidth - rightIndent;
			break;
		default:
			lineX     = objectX + adjLeftIndent;
			lineRight = objectX + adjLeftIndent + lineWidth;
			break;

		}

		Bounds boundsInContainer = new Bounds(lineX, baseline - ascent, lineRight, baseline + descent);

		// Skip the line if the owner has no room for it
		if (!owner.canPlace(boundsInContainer)) {
			// Lines the owner rejects are dropped without being counted in emittedCount.
			return;
		}

		// Allocate layout cell.
		LayoutItem cell = (LayoutItem)cellFactory.acquire();
		
		// Initialize layout cell.
		cell.info      = this.objectInfo;
		cell.textLine  = this.textLine;
		cell.alignment = alignment;
		// The cell spans the full object width, while the line's own x range is passed to the
		// owner only through boundsInContainer.
		cell.bounds    = new Bounds(objectX, boundsInContainer.getMinY(), objectX + objectWidth, boundsInContainer.getMaxY());

		// Add layout cell to parent's collection.
		CrystalAssert.check(null != owner.addCell(this, boundsInContainer, cell));
		
		// Only placed lines are counted here; layoutLines() also counts skipped lines, which keeps
		// the fixed-font baseline spacing.
		++emittedCount; // This keeps track of the emittedCount for this object only.

		// Construct array of embedded line TabStop elements with line coordinates
		// as the new offset
		buildTabStops(adjLeftIndent, cell);
	}
	
	/**
	 * Iterate through paragraph lines and emit them to the owner
	 */
	private void layoutLines() {
		for(lineIndex = 0; lineIndex < lineCount; lineIndex++) {
		    // Get the current text line and measure it.
		    textLine = paragraph.getTextLineByIndex(lineIndex);
		    measureLine();
		    
		    // If the line is skipped, skip it!
		    if (lineSkipped) {
		        // A skipped line still advances the count, so the lines after it keep their
		        // vertical slot.
		        emittedCount++;
		        continue;
		    }
		    emitTextLine();
		}
	}
	
	/*
	 * Get the TabStop alignment constant for an Alignment value
	 *
	 * @return the corresponding <code>TabStop</code> alignment constant
	 */
	private int alignmentToInt(AlignmentType align) {
		int alignCode = 0;

		// Map alignment values per TabStop constants
		switch(align.intValue()) {
		case 3: // right
			alignCode = TabStop.ALIGN_RIGHT;
			break;
		case 2: // centre
			alignCode = TabStop.ALIGN_CENTER;
			break;
		case 5: // decimal
			alignCode = TabStop.ALIGN_DECIMAL;
			break;
		default:
			// Any alignment id other than right, centre or decimal, including 4, becomes a left
			// tab stop.
			alignCode = TabStop.ALIGN_LEFT;
			break;
		}
		
		return alignCode;
	}


	/** 
	 * Count the number of characters in the current line. The argument 
	 * <tt>bAll</tt> controls whether empty elements count as one character.
	 * 
	 * @param bAll iff empty elements should be counted
	 * @return the total number of characters in the input line
	 */
	private int countCharacters(boolean bAll) {
		int total = 0;

		// Iterate through text elements. 
		IFCMTextElement textElement;
		String str;
		boolean trimOneSpace;
		
		int elementCount = textLine.getElementCount();
		for(int i=0; i < elementCount; i++) {
			textElement = textLine.getTextElementByIndex(i);
			// Element types other than 0, 1 and 2 add nothing to the count.
			switch (textElement.getTextElementType().value()) {
				case 1: // text run
					// Count the characters in this text element.
					str = textElement.getTextRun();
					if (null != str) {
						// A null text run adds nothing to the count.
						total += str.length();
						trimOneSpace = ((0 == total) && (1 == elementCount)); 
					}
					break;
				case 0: // empty element
					// If all characters are being counted, then count the empty element.
					if (bAll) {
						++total;
					}
					break;
				case 2: // embedded field
					// Embedded field objects are not counted.
					if (1 == elementCount) {
					}
					break;
			}
		}
		return total;
	}

	/**
	 * Compare TabStops by their position
	 */
	private static final class TabStopComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			TabStop tab1 = (TabStop)o1;
			TabStop tab2 = (TabStop)o2;
			
			// Sort based on TabStop position.
			if (tab1.getPosition() > tab2.getPosition()) {
				return 1;
			}
			if (tab1.getPosition() < tab2.getPosition()) {
				return -1;
			}
			// Stops at equal positions compare as equal; Collections.sort is stable, so they keep
			// their insertion order.
			return 0;
		}
	}

}
