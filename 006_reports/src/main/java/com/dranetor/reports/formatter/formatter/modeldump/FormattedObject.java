package com.dranetor.reports.formatter.formatter.modeldump;

import com.dranetor.reports.common.ObjectPool;
import com.dranetor.reports.common.TwipRect;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.priterio.sdk.enums.AlignmentType;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.formatter.formatter.grid.Bounds;
import com.dranetor.reports.formatter.formatter.grid.GridCell;
import com.dranetor.reports.formattedcontentmodel.IFCMFieldObject;
import com.dranetor.reports.formattedcontentmodel.IFCMGraphicObject;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMTextElement;
import com.dranetor.reports.formattedcontentmodel.IFCMTextLine;
import com.dranetor.reports.formattedlinemodel.ILMObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import javax.swing.text.TabStop;

/**
 * Abstraction of the properties of a formatted object.
 * <br/>
 * Holds the <code>IFCMObjectInfo</code>, the text line, the bounds, the
 * background colour, the alignment and the tab stops of one laid out item.
 */
public class FormattedObject implements ILMObject {

	/**
	 * Handle to the <code>IFCMObjectInfo</code> specific to this <code>FormattedObject</code>
	 */
	private IFCMObjectInfo objectInfo;  
	
	/**
	 * Handle to the <code>IFCMTextLine</code> specific to this <code>FormattedObject</code>
	 */
	private IFCMTextLine textLine;

	/**
	 * The background colour of the object
	 */
	private ColourValue backgroundColour;
	
	/**
	 * The bounding box of the object.
	 */	
	private Bounds objectBounds;
	
	/**
	 * The original bounding box of the object, kept apart from the object's
	 * bounds so that the original size always is accessible.
	 */
	private Bounds originalBounds;
	
	/**
	 * Whether or not this object is suppressed
	 */
	private boolean suppressed; 
	
	/**
	 * The alignment of the object. This alignment is independent of TabStops.
	 */
	private AlignmentType objectAlignment;
	
	/**
	 * A collection of the tabstops of the object as <code>TabStop</code> instances
	 */
	private ArrayList tabStops;

	private int objectID = Integer.MAX_VALUE;

	/**
	 * Default constructor. The object must be initialized before use
	 */
	public FormattedObject() {
		// The constructor and FormattedObjectFactory.recycle() both go through reset(), so a new
		// object and a pooled one start from the same state.
		reset();
	}
	
	/**
	 * Reset element to null state
	 */
	void reset() {
		// Background starts as ColourValue.NONE rather than null, so dump() can compare against
		// NONE without a null check.
		this.backgroundColour = ColourValue.NONE;
		
		// Unstuff instance
		this.objectID = Integer.MAX_VALUE;
		this.objectInfo = null;
		this.textLine = null;
		// Fresh Bounds and a fresh tab stop list on every reset, so a recycled instance shares no
		// state with whoever used it before.
		this.objectBounds = new Bounds();
		this.originalBounds = new Bounds();
		this.tabStops = new ArrayList();
	}
	
	public final boolean isSuppressed() {
		return suppressed;
	}
	
	/**
	 * Return the object alignment. Object alignment is not associated with
	 * individual TabStops.
	 *
	 * @return the corresponding instance of <code>Alignment</code>
	 *
	 * @see TabStop
	 */
	public final AlignmentType getObjectAlignment() {
		return objectAlignment;
	}
	
	/**
	 * @return the corresponding <code>ColourValue</code> (a possible value is <code>ColourValue.NONE</code>)
	 */
	public final ColourValue getBackgroundColour() {
		return backgroundColour;
	}
	
	/**
	 * Return the bounds of the object
	 * 
	 * @return the corresponding instance of <code>TwipRect</code>
	 */
	public final TwipRect getObjectBounds() {
		return new TwipRect(objectBounds.getLeft(), objectBounds.getTop(),
			objectBounds.getRight(), objectBounds.getBottom());
	}
	
	/**
	 * Return the original bounds of the object
	 * 
	 * @return the corresponding instance of <code>TwipRect</code>
	 */
	public final TwipRect getObjectOriginalBounds() {
		return new TwipRect(originalBounds.getLeft(), originalBounds.getTop(),
			originalBounds.getRight(), originalBounds.getBottom());
	}
	
	/**
	 * Tells whether text elements can be read from this object, either from
	 * its own text line or from the text line of a field object.
	 *
	 *@return true if <code>TextElements</code> are present, false otherwise
	 * 
	 * @see IFCMFieldObject#getTextLine()
	 */
	public boolean hasTextElements() {
		// A field object always counts as having text elements, even when this object's own text
		// line is null.
		if (objectInfo instanceof IFCMFieldObject || textLine != null)
			return true;
		return false;
	}
	
	/**
	 * Return the number of <code>TextElement</code> instances in this <code>FormattedObject</code>.
	 * 
	 * @return the number of text elements
	 */
	public int getTextElementCount() {
		// Text line of this object
		if (textLine != null) {
			// This object's own text line wins over the field object's line when both are present.
			return textLine.getElementCount();
		} 
		
		// Text line of a field object
		if (objectInfo instanceof IFCMFieldObject) {
			return ((IFCMFieldObject)objectInfo).getTextLine().getElementCount();
		} 
		
		// Reaching this point means neither source of text exists, so callers should check
		// hasTextElements() first.
		CrystalAssert.check(false);
		throw new IllegalStateException();
	}
	
	/**
	 * Return the <code>IFCMTextElement</code> contained in this object
	 * at the index specified
	 * 
	 * @param i the zero-based index of an element
	 * @return the zero-based indexed <code>TextElement</code>
	 */
	public IFCMTextElement getTextElementByIndex(int i) {
		if (textLine != null) {
			// An index past the end only trips the assertion; the element lookup below still runs
			// with that index.
			if (textLine.getElementCount() <= i) {
				CrystalAssert.check(false);
			}
			return textLine.getTextElementByIndex(i);
		}
		if (objectInfo instanceof IFCMFieldObject) {
			if (((IFCMFieldObject)objectInfo).getTextLine().getElementCount() <= i) {
				CrystalAssert.check(false);
			}
			return ((IFCMFieldObject)objectInfo).getTextLine().getTextElementByIndex(i);
		}
		CrystalAssert.check(false);
		throw new IllegalStateException();
	}

	/**
	 * Return the <code>IFCMTextLine</code> contained in this object
	 * 
	 * @return the <code>IFCMTextLine</code>
	 */
	public IFCMTextLine getTextLine() {
		// Unlike the element accessors, this never falls back to a field object's text line.
		if (textLine != null) {
			return textLine;
		} 
		
		CrystalAssert.check(false);
		throw new IllegalStateException();
	}

	/**
	 * @return the number of TabStop(s) in this <code>FormattedObject</code>
	 */
	public final int getTabStopCount() {
		return tabStops.size();
	}
			
	/**
	 * @param iIdx the zero-based index of a TabStop
	 * @return the offset of the TabStop
	 * @see TabStop
	 */
	public int getTabStopOffsetByIndex(int iIdx) {
		if (iIdx >= tabStops.size()) {
			CrystalAssert.check(false);
		}
		
		// TabStop stores its position as a float, so the fractional part is dropped here, e.g.
		// 360.7 becomes 360.
		return (int)(((TabStop)tabStops.get(iIdx)).getPosition());
	}

	/**
	 * @return the <code>Alignment</code> of the indexed <code>TabStop</code>
	 * @see TabStop
	 * @see TabStop#getAlignment()
	 */
	public AlignmentType getTabStopAlignmentByIndex(int iIdx) {
		if (iIdx >= tabStops.size()) {
			CrystalAssert.check(false);
		}

		return toAlignment((TabStop)tabStops.get(iIdx));
	}
	
	private AlignmentType toAlignment(final TabStop tabStop) {
		switch (tabStop.getAlignment()) {
		case TabStop.ALIGN_LEFT:
			return AlignmentType.left;
		case TabStop.ALIGN_RIGHT:
			return AlignmentType.right;
		case TabStop.ALIGN_CENTER:
			return AlignmentType.centred;
		case TabStop.ALIGN_DECIMAL:
			return AlignmentType.decimal;
		}
		// Any TabStop alignment other than left, right, centre or decimal maps to null, so callers
		// must handle a null result.
		return null; 
	}

	/**
	 * The index of the grid cell this object was loaded from; Integer.MAX_VALUE before loadFrom.
	 */
	public int getObjectID() {
		return objectID;
	}

	public IFCMObjectInfo getIFCMObject() {
		return objectInfo;
	}

	public boolean isGraphicObject() {
		if (objectInfo instanceof IFCMGraphicObject) {
			return true;
		}
		return false;
	}
	
	public IFCMGraphicObject getGraphicObject() {
		if (objectInfo instanceof IFCMGraphicObject) {
			return (IFCMGraphicObject)objectInfo;
		}
		
		CrystalAssert.check(false);
		throw new IllegalStateException();
	}
	
	/**
	 * Take position/size information from grid cell 
	 */
	public void loadFrom(GridCell cell) {
		if (cell == null) {
			CrystalAssert.check(false);
		}
		// Copy current and original bounds of the cell.
		objectBounds.copyFrom(cell.getBounds());
		this.objectID = cell.getIndex();
		// The original bounds are copied separately so that getObjectOriginalBounds() still
		// reports the cell's original size after its bounds change.
		originalBounds.copyFrom(cell.getContentBounds());
		LayoutItem item = cell.getExtent();
		if (null != item) {
			setState(item);
		} else {
			CrystalAssert.check(false);
		}
	}
	
	/**
	 * Take a <code>LayoutItem</code> as the single state definition for a
	 * <code>FormattedObject</code>
	 *
	 * @param item <code>LayoutItem</code>
	 */
	public void setState(LayoutItem item) {
		// Every field is overwritten, so no state from a previous item survives a reuse of this
		// object.
		this.objectInfo = item.info;
		this.textLine = item.textLine;
		this.backgroundColour = item.backColour;
		this.suppressed = item.suppressed;
		this.objectAlignment = item.alignment;
		// The tab stops are copied element by element into this object's own list, so clearing the
		// item's list later does not empty this one.
		this.tabStops.clear();
		for (int i=0; i < item.items.size(); ++i) {
			this.tabStops.add(item.items.get(i));
		}
		// The check comes after all assignments, so a null info is still stored before the
		// assertion fires.
		CrystalAssert.check(objectInfo != null);
	}
	
	/**
	 * Write the background colour and the object type to the given file
	 */
	public void dump(RandomAccessFile ras) throws IOException {
		// A null file makes this a no-op rather than an error.
		if (ras == null) return;
		
		StringBuffer  buf = new StringBuffer();
		
		// Dump the properties of the object
		buf.append("    backgroundcolour: ");
		if (backgroundColour != ColourValue.NONE) {
			buf.append("(R: ");
			// The channels are taken from the packed RGB value, e.g. 0x336699 gives R 51, G 102, B
			// 153.
			buf.append(String.valueOf((backgroundColour.getRGB() >> 16) & 0xFF));
			buf.append("G: ");
			buf.append(String.valueOf((backgroundColour.getRGB() >> 8) & 0xFF));
			buf.append("B: ");
			buf.append(String.valueOf((backgroundColour.getRGB() >> 0) & 0xFF));
			buf.append(")\r\n");
		} else {
			buf.append("NoColour\r\n");
		}
		
		buf.append("objectType = ");
		// objectInfo must have been set through setState(); a freshly reset object would fail
		// here.
		buf.append(objectInfo.getObjectType());
		buf.append("\r\n");
		
		// Write the buffer
		ras.writeChars(buf.toString());	
	}
	
	public void debugDump(RandomAccessFile output) throws IOException {
		dump(output);
	}

	/**
	 * Pooling support for <code>FormattedObject</code> instances
	 *
	 */
	static class FormattedObjectFactory extends ObjectPool {
		
		/** Create instance of <code>FormattedObject</code> */
		protected Object create() {
			// Each instance is created already reset by its constructor, so the pool hands out
			// usable objects.
			return new FormattedObject();
		}
		
		/** Cast and reset <code>FormattedObject</code> */
		protected void recycle(Object o) {
			((FormattedObject)o).reset();
		}
	}
	

}
