/*
 * Walks a list of positions into the child objects of an IFCMObjectContents, holding the current
 * section and one section of lookahead, with their tops and heights. Callers set the contents and
 * the position list, optionally allow near tops, call start, and then call advance once per step;
 * reset clears the walk. After each move the cursor records whether the current and next sections
 * share a top, and advance keeps the previous answer in wasSameTop.
 */
package com.dranetor.reports.formatter.formatter.modeldump;

import com.dranetor.reports.formattedcontentmodel.IFCMObjectContents;
import com.dranetor.reports.formattedcontentmodel.IFCMSection;

import java.util.List;

public class SectionCursor {
    private static final int NEAR_TOP_THRESHOLD 
        = 100;  // distance between section tops below which they count as the same top
    
    private IFCMObjectContents contents = null;
    /**
     * Each entry is a position in contents.getChildObjects(), which loadSection reads as a
     * section.
     */
    private List<Integer> sectionIndexes = null;
    //current index into sectionIndexes array
    private int index = 0;
    
    private IFCMSection currentSection = null;
	private int currentTop = -1;
	private int currentHeight = -1;
	
	private IFCMSection nextSection = null;
	private int nextTop = -1;
	private int nextHeight = -1;
	
	private int previousHeight = -1;
	private int previousTop = -1;

	private boolean allowNearTop = false;
    private boolean isSameTop = false;
    private boolean wasSameTop = false;
    
    private int pendingCount = 0;
    private int pendingFlag = 0;
    

    public SectionCursor() {
	    super();
	}
    public final void setContents(IFCMObjectContents potentialContents) {
        contents = potentialContents;
    }
    public final void setSectionIndexes(List<Integer> indexList) {
        sectionIndexes = indexList;
    }
    public final void setAllowNearTop(boolean isAllowed) {
    	allowNearTop = isAllowed;
    }
    public final IFCMSection getCurrentSection() {
    	return this.currentSection;
    }
    public final int getIndex() {
    	return this.index;
    }
    public final boolean isWasSameTop() {
		return this.wasSameTop;
	}
    public final boolean isSameTop() {
        return this.isSameTop;
    }
    /**
     * Needs setContents and setSectionIndexes first; an empty list returns with nothing loaded.
     * Example: indexes [4, 7] make child 4 current and child 7 next, and leave index at 1.
     */
    public void start() {
        if (0 == this.sectionIndexes.size()) {
            return;
        }
        this.index = 0;
        SectionSlot slot = new SectionSlot(this.index);
        loadSection(slot);
        this.currentSection = slot.slotSection;
	    this.currentTop = slot.slotTop;
	    this.currentHeight = slot.slotHeight;
        
	    this.index++;
        if (1 < this.sectionIndexes.size()) {
            slot.reset(this.index);
            loadSection(slot);
            this.nextSection = slot.slotSection;
    	    this.nextTop = slot.slotTop;
    	    this.nextHeight = slot.slotHeight;
        }
        else {
		    this.nextSection = null;
    	    this.nextTop = -1;
    	    this.nextHeight = -1;
        }
        this.updateSameTop();
    }
    /**
     * Continuing the [4, 7] example: the first advance makes child 7 current, moves index to 2 and
     * leaves no next section; a further advance sets the current section to null.
     */
    public void advance() {
		// switch over to the next section first.
		this.currentSection = this.nextSection;
		this.currentHeight = this.nextHeight;
		this.currentTop = this.nextTop;
		
		this.wasSameTop = this.isSameTop;
		
        // get ready for the next iteration
		++this.index;
        if (this.index <= this.sectionIndexes.size() - 1) {
		    SectionSlot slot = new SectionSlot(this.index);
		    loadSection(slot);
		    this.nextSection = slot.slotSection;
	        this.nextTop = slot.slotTop;
	        this.nextHeight = slot.slotHeight;
		}
		else {
    		this.nextSection = null;
	        // updateSameTop checks nextSection first, so these values never reach the top
	        // comparison.
	        this.nextHeight = 1;
	        this.nextTop = 1;
		    this.isSameTop = false;
		}
        this.updateSameTop();
    }

	/**
	 * allowNearTop is kept, while the contents and section indexes are cleared and must be set
	 * again before start.
	 */
	public void reset() {
		this.currentSection = null;
		this.nextSection = null;
		this.currentTop = -1;
		this.currentHeight = -1;
		this.nextTop = -1;
		this.nextHeight = -1;
		this.contents = null;
		this.sectionIndexes = null;
		this.index = 0;
		this.isSameTop = false;
		this.wasSameTop = false;
	}
	
    /**
     * With near-top allowed, tops closer than the threshold in either direction also count.
     * E.g. tops 500 and 580 differ by 80, which is under 100, so they
     * match.
     */
    private void updateSameTop() {
    	// With no next section there is nothing to compare, so the flag is false.
    	if (null == this.nextSection) {
    		this.isSameTop = false;
    		return;
    	}
    	
    	// An exact match always counts, whether or not near tops are allowed.
    	this.isSameTop = (this.currentTop == this.nextTop);
    	if (!this.isSameTop && this.allowNearTop) {
    	    this.isSameTop = (Math.abs(this.nextTop - this.currentTop) < NEAR_TOP_THRESHOLD);
    	}
	}
	private void loadSection(SectionSlot slot) {
	    // A position outside sectionIndexes or outside the child list throws, and the child must
	    // be an IFCMSection for the cast.
	    int modelIndex = this.sectionIndexes.get(slot.slotIndex).intValue();
	    slot.slotSection = (IFCMSection)this.contents.getChildObjects().get(modelIndex);
	    slot.slotTop = slot.slotSection.getLocation().y;
	    slot.slotHeight = slot.slotSection.getSize().getHeight();
	}

	/**
	 * Scratch holder for one loadSection call; start reuses a single slot, resetting it before the
	 * second load.
	 */
	private final class SectionSlot {
        public IFCMSection slotSection;
        public int slotHeight;
        public int slotTop;
        public int slotIndex;
        public SectionSlot(int index) {
        	super();
        	this.reset(index);
        }
        public void reset(int newIndex) {
            this.slotIndex = newIndex;
            this.slotSection = null;
            this.slotTop = -1;
            this.slotHeight = -1;
        }
    }
}
