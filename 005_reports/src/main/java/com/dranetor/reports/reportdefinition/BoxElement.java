/*
 * Models a rectangular box drawn in a report section, keeping most of its look in the inherited
 * adornment: one line style on all four sides, a fill style, a back colour and a drop-shadow flag,
 * plus its own lineBorder flag. writeContent saves it as a content record (base content then
 * lineBorder), then the base state, then an empty closing record, and readFields reads back in
 * that same order. After loading, afterLoad swaps inverted corners and clamps the box's top and
 * bottom to section heights.
 */
package com.dranetor.reports.reportdefinition;

import java.awt.Color;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;

public class BoxElement extends DrawingObject {

	static final String boxName = "Box";
	
	private boolean lineBorder = true;	

	/**
	 * Bare constructor used by readObject; every field is filled in afterwards by readFields.
	 */
	BoxElement(ObjectSource reportObjects) {
		super(reportObjects);
	}

    BoxElement(ObjectSource reportObjects, 
            ScreenPoint extent, 
            ObjectSource ownerSection, 
            ScreenPoint location) {
        // Delegates with defaults: LineStyle.DEFAULT, border line style 20, black, not displayed,
        // null background, lineBorder true, not read-only.
        this(reportObjects, extent, ownerSection, location,
        		com.dranetor.reports.common.style.LineStyle.DEFAULT, 20,
                Color.black, false, null, true, false);
    }
	
    
    BoxElement(
    		ObjectSource reportObjects, 
            ScreenPoint topLeft,
            ObjectSource initSection,
            ScreenPoint bottomRight,             
            com.dranetor.reports.common.style.LineStyle alignment,  
            int borderLineStyle, 
            Color borderColor,             
            boolean displayed, 
            Color backgroundColor, boolean internalFlag,
            boolean readOnly) {
        super(reportObjects, topLeft, initSection, bottomRight, 
        		alignment, borderLineStyle, borderColor, readOnly);
        // internalFlag becomes lineBorder, which writeContent saves after the base content.
        this.lineBorder = internalFlag;
        applyAlignment(alignment);
        adornment.setDrawingType(AdornmentProperties.DrawingType.INSIDE);
        applyDisplayed(displayed);
        applyBorderStyle(com.dranetor.reports.common.style.FillStyle.DEFAULT
        ); 
        applyBorderColor(backgroundColor);
        // With a null object source the box is built without initializeDefaults.
        if (reportObjects != null) {
            initializeDefaults();
        }        
    }
 

    public boolean isBoxObject() {
        return true;
    }


    public com.dranetor.reports.common.style.LineStyle getTextAlignment() {
        return adornment.getLeftLineStyle();
    }
    

    /**
     * All four sides get the same style, so getTextAlignment can read it back from the left side
     * alone.
     */
    void applyAlignment(com.dranetor.reports.common.style.LineStyle alignValue) {
        adornment.setLeftLineStyle(alignValue);        
        adornment.setRightLineStyle(alignValue);
        adornment.setTopLineStyle(alignValue);
        adornment.setBottomLineStyle(alignValue);                          
    }
    
    
    public Color getBorderColor() {
        return adornment.getBackColour();     
    }
    
    
    void applyBorderColor(Color colour) {
        adornment.setBackColour(colour);
    }

    
    public com.dranetor.reports.common.style.FillStyle getBorderStyle() {
        return adornment.getFillStyle();
    }
    
    
    void applyBorderStyle(com.dranetor.reports.common.style.FillStyle borderStyle) {
        adornment.setFillStyle(borderStyle);
    }
    
    
    public boolean isDisplayed() {
        return adornment.isDropShadow();
    }
    
    void applyDisplayed(boolean displayShadow) {
        adornment.setDropShadow(displayShadow);
    }
    
    
    public boolean getLineBorder() {
    	return lineBorder;
    }
    
    void setLineBorder(boolean lineBorder) {
    	this.lineBorder = lineBorder;
    }
    
    
	/**
	 * The write order must match readFields exactly: record 172 with base content and lineBorder,
	 * then base state, then an empty record 173.
	 */
	void writeContent(ITslvOutputRecordArchive ionRW, ReportDocument document) throws
			ReportException,
			com.dranetor.reports.common.io.ReadException {
    	ionRW.startRecord(172, 1792, 1); 
		super.writeContent(ionRW, document);	
		ionRW.storeBoolean(lineBorder);
		ionRW.endRecord(); // explicit end tag
		super.writeState(ionRW, document);
		ionRW.startRecord(173, 1792, 0);
		ionRW.endRecord(); // explicit end tag
    }
    

	static ReportObject2 readObject(
			ITslvInputRecordArchive ionRead,
			ReportDocument document,
			ObjectSource reportObjects) throws ReportException, 
											com.dranetor.reports.common.io.ReadException {
		BoxElement boxElement = new BoxElement(reportObjects);
        boxElement.readFields(ionRead, document, reportObjects);
		return boxElement;
	}
	
	
	/**
	 * Mirrors writeContent; skipRestOfRecord drops any bytes after lineBorder so records with
	 * extra trailing data still load.
	 */
	void readFields(ITslvInputRecordArchive ionRead, ReportDocument document,
			ObjectSource ownerPart) throws ReportException, com.dranetor.reports.common.io.ReadException {
		super.readContent(ionRead, document);
		lineBorder = ionRead.loadBoolean();
		ionRead.skipRestOfRecord();
		super.readState(ionRead, document, ownerPart);
		ionRead.loadRecord(173,
				1792, 101);
		ionRead.skipRestOfRecord(); // expectEndTag
	}
	

	/**
	 * Normalises geometry so the extent lies right of and below the top-left corner, then clamps
	 * it to section heights.
	 */
	void afterLoad() {
		super.afterLoad();
		ScreenPoint extent = getExtent();
		
		// Horizontal swap, e.g. left 100 and extent.x 40 become left 40 and extent (100, y).
		if (extent.x < getLeft()) {
			int tmp = getLeft();
			setLeft(extent.x);
			extent = new ScreenPoint(tmp, extent.y);
			setExtent(extent);
		}
		
		// The vertical swap only applies when getSectionRef and getOwnerSection return the same
		// section.
		if (getSectionRef() == getOwnerSection() && extent.y < getTop()) {
			int tmp = getTop();
			setTop(extent.y);
			extent = new ScreenPoint(extent.x, tmp);
			setExtent(extent);
		}

		// Clamps when the box sits in one section with its top above that section's height, or
		// when the two sections differ.
		if (getSectionRef() == getOwnerSection() && getTop() < getSectionRef().getHeight()
				|| getSectionRef() != getOwnerSection()) {
			// --- fix box top
		    if (getSectionRef().getHeight()  < getTop()) {
	            setTop(getSectionRef().getHeight()  );
			}

			// --- fix box bottom
			if (getOwnerSection().getHeight() < extent.y) {
		        // E.g. owner section height 500 and extent (80, 620) become extent (80, 500).
		        extent = new ScreenPoint(extent.x, getOwnerSection().getHeight() );
		        setExtent(extent);
			}
		}
	}
	

	protected String getTypeName() {
		return boxName;
	}

	
	protected int getTypeId() {
		return 4;
	}

}
