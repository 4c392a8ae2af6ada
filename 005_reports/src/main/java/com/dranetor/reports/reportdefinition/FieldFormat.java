/*
 * Holds a field's display options: visibility, a three-state line style, shadow, growth,
 * thickness, clipping, duplicate hiding, wrapping and per-side line flags, with public getters and
 * mostly package-private setters. write saves them as one record 352 in a fixed order and read
 * loads them in that same order. The last six line flags are optional on read, so shorter records
 * still load, with defaults filling in what is missing.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;

public class FieldFormat {

	// ---- instance data fields ------------------------------------------------
	private boolean visible = true;
	/**
	 * Saved as its enum index and rebuilt with ThreeStateOption.fromIndex.
	 */
	private ThreeStateOption lineStyle = ThreeStateOption.DEFAULT;
	private boolean shadow = false;
	
	private boolean canGrow = true;
	private int thickness = 1;

	private boolean clip = false;
	private boolean shrink = false;

	private boolean keepTogether = true;
	private boolean hideDuplicates = false;
	private boolean suppress = false;
	private boolean underline = false;
	private boolean wordWrap = true;

	// line data fields
	private boolean lineVisible = true;
	private boolean bottomLine = false;
	private boolean rightLine = true;
	private boolean leftLine = false;
	/**
	 * read never resets topLine, bottomEdge or topEdge, so on a fresh object a short record leaves
	 * them at these initial values.
	 */
	private boolean topLine = true;
	private boolean bottomEdge = true;
	private boolean topEdge = false;
	
	// ---- Constructors ---------------------------------------------------------
	FieldFormat () {
	}

	public boolean isVisible() {  
		return visible;
	}
	
	void setVisible (boolean value) {  
		this.visible = value;
	}

	
	public ThreeStateOption getLineStyle() {
		return lineStyle;
	}
	
	void setLineStyle (ThreeStateOption value) {
		this.lineStyle = value;
	}
	
	
	public boolean isShadow() {
		return shadow;
	}
	
	
	void setShadow (boolean value) {
		this.shadow = value;
	}

	
	public boolean isBottomLine() {
		return bottomLine;
	}
	
	void setBottomLine(boolean bottomLine) {
		this.bottomLine = bottomLine;
	}
	

	public boolean isCanGrow() {
		return canGrow;
	}
	
	void setCanGrow(boolean canGrow) {
		this.canGrow = canGrow;
	}
	

	public int getThickness() {
		return thickness;
	}
	
	void setThickness(int thickness) {
		this.thickness = thickness;
	}
	

	public boolean isClip() {
		return clip;
	}
	
	void setClip(boolean clip) {
		this.clip = clip;
	}
	

	public boolean isShrink() {
		return shrink;
	}
	
	void setShrink(boolean shrink) {
		this.shrink = shrink;
	}
	

	public boolean isKeepTogether() {
		return keepTogether;
	}
	
	void setKeepTogether(boolean keepTogether) {
		this.keepTogether = keepTogether;
	}
	

	public boolean isHideDuplicates() {
		return hideDuplicates;
	}
	
	void setHideDuplicates(boolean hideDuplicates) {
		this.hideDuplicates = hideDuplicates;
	}
	

	public boolean isSuppress() {
		return suppress;
	}
	
	void setSuppress(boolean suppress) {
		this.suppress = suppress;
	}
	

	public boolean isUnderline() {
		return underline;
	}
	
	void setUnderline(boolean underline) {
		this.underline = underline;
	}
	

	public boolean isWordWrap() {
		return wordWrap;
	}
	
	void setWordWrap(boolean wordWrap) {
		this.wordWrap = wordWrap;
	}
	

	public boolean isLineVisible() {
		return lineVisible;
	}
	
	void setLineVisible(boolean lineVisible) {
		this.lineVisible = lineVisible;
	}
	

	public boolean isTopLine() {
		return topLine;
	}
	
	void setTopLine(boolean topLine) {
		this.topLine = topLine;
	}
	

	public boolean isRightLine() {
		return rightLine;
	}
	
	void setRightLine(boolean rightLine) {
		this.rightLine = rightLine;
	}
	

	public boolean isLeftLine() {
		return leftLine;
	}
	
	public void setLeftLine(boolean leftLine) {
		this.leftLine = leftLine;
	}
	

	public boolean isBottomEdge() {
		return bottomEdge;
	}
	
	public void setBottomEdge(boolean bottomEdge) {
		this.bottomEdge = bottomEdge;
	}
	

	public boolean isTopEdge() {
		return topEdge;
	}
	
	public void setTopEdge(boolean topEdge) {
		this.topEdge = topEdge;
	}
	
	// --- I/O routines -------------------------------------------------------
	void reset() {
	}
	
	
	/**
	 * Slot order must match read; note that topEdge is written before topLine.
	 */
	void write(ITslvOutputRecordArchive eventListener) throws ReportException, com.dranetor.reports.common.io.ReadException {
		eventListener.startRecord(352, 1792, 4);
		eventListener.storeBoolean(visible);
		eventListener.storeEnum(lineStyle.getIndex() );
		eventListener.storeBoolean(shadow);
		// Two slots go out here, and read consumes two slots to match, keeping every later field
		// aligned.
		eventListener.storeBoolean(canGrow);
		eventListener.storeBoolean(canGrow);
		eventListener.storeInt32(thickness);
		eventListener.storeBoolean(clip);
		eventListener.storeBoolean(shrink);
		eventListener.storeBoolean(keepTogether);
		eventListener.storeBoolean(hideDuplicates);
		eventListener.storeBoolean(suppress);
		eventListener.storeBoolean(underline);
		eventListener.storeBoolean(wordWrap);
		eventListener.storeBoolean(lineVisible);
		eventListener.storeBoolean(bottomLine);
		eventListener.storeBoolean(rightLine);
		eventListener.storeBoolean(leftLine);
		eventListener.storeBoolean(topEdge);
		eventListener.storeBoolean(topLine);
		eventListener.storeBoolean(bottomEdge);
		eventListener.endRecord();
	}

	
	void read(ITslvInputRecordArchive ionRW) throws ReportException, com.dranetor.reports.common.io.ReadException {

		// The record must be tag 352; every value up to lineVisible is read unconditionally and
		// must be present.
		ionRW.loadRecord(352, 1792, 103);
		visible = ionRW.loadBoolean();
		lineStyle = ThreeStateOption.fromIndex(ionRW.loadEnum() );
		shadow = ionRW.loadBoolean();
		// Both slots load into canGrow, so the second value is the one kept.
		canGrow = ionRW.loadBoolean();
		canGrow = ionRW.loadBoolean();
		thickness = ionRW.loadInt32();
		clip = ionRW.loadBoolean();
		shrink = ionRW.loadBoolean();
		keepTogether = ionRW.loadBoolean();
		hideDuplicates = ionRW.loadBoolean();
		suppress = ionRW.loadBoolean();
		underline = ionRW.loadBoolean();
		wordWrap = ionRW.loadBoolean();
		lineVisible = ionRW.loadBoolean();
		// the remaining values are optional in older records
		bottomLine = false;
		if (ionRW.getNBytesLeftInRecord() > 0) {
			bottomLine = ionRW.loadBoolean();
		}
		// rightLine defaults to lineVisible, e.g. a record ending after lineVisible = false gives
		// rightLine false.
		rightLine = lineVisible;
		if (ionRW.getNBytesLeftInRecord() > 0) {
			rightLine = ionRW.loadBoolean();
		}
		leftLine = false;
		if (ionRW.getNBytesLeftInRecord() > 0) {
			leftLine = ionRW.loadBoolean();
		}
		// Unlike the three flags above, topEdge, topLine and bottomEdge keep their current values
		// when the record ends before them.
		if (ionRW.getNBytesLeftInRecord() > 0) {
			topEdge = ionRW.loadBoolean();
		}
		if (ionRW.getNBytesLeftInRecord() > 0) {
			topLine = ionRW.loadBoolean();
		}
		if (ionRW.getNBytesLeftInRecord() > 0) {
			bottomEdge = ionRW.loadBoolean();
		}
		// Discards any bytes a longer record holds after bottomEdge, so newer records still load.
		ionRW.skipRestOfRecord(); // expectEndTag();
	}
}
