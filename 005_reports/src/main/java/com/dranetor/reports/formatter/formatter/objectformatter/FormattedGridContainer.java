package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.stream.StreamAccess;
import com.dranetor.reports.common.stream.StreamException;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.reportdefinition.GridDefinition;
import com.dranetor.reports.reportdefinition.GridObject;

/**
 * This is the persisted format object for grids.
 */

public class FormattedGridContainer extends AreaObject
{
	private GridDefinition gridDefinition=null;
	/**
	 * Every grid container is built with this same index.
	 */
	static private int defaultIndex = 0;	

    public FormattedGridContainer(FormatState2 a, FormatState2 au) 
    {super(a, au, defaultIndex);}

	// Overload this so that the caller doesn't have to care that this is an
	// Area Object.
	public Object getFormattedObject()
	{
		// With no child grid there is nothing to return; the assertion only reports and null is
		// returned.
		if (0==this.getChildCount())
		{
			// REVIEW: Should we be returning the grid in this case?
			CrystalAssert.check(false, "No grids in the grid object container");
			return null;
		}
		return getChild(0).getFormattedObject();
	}

	protected boolean isEmpty()
	{
		// With no child grid the emptiness of the area itself is used instead of a grid's.
		if (0==this.getChildCount())
		{
			// REVIEW: Should we be returning the grid in this case?
			CrystalAssert.check(false, "No grids in the grid object container");
			return super.isEmpty();
		}
		
		FormatObject obj = (FormatObject)getChild(0);
		return obj.isEmpty();		
	}

    public void setGridDefinition(GridDefinition gridDfn)
    {
    	CrystalAssert.check(null != gridDfn);
    	if (null != gridDfn)
    	{
			// A copy is stored, so later changes to the passed definition do not reach this
			// container.
			gridDefinition= new GridDefinition (gridDfn );
    	}
    }
    
    public GridDefinition getGridDefinition()
    {
    	return gridDefinition;
    }
    
	protected void checkEncapsulation (EncapsulationInfo encapInfo) throws EncapsulationException
	{
    	// REVIEW: TO FIX.        
	}
				
    // Writes the grid out to the stream
	public void encapsulate(EncapsulationInfo encapInfo, StreamAccess streamAccess) throws StreamException, EncapsulationException
    {
        // Write out the size of a single grid element before the
        // container itself.
        encapInfo.setElementSize (getSize ());
        
        super.encapsulate(encapInfo, streamAccess);
    }	
       
    /**     
     * @return Always true: a grid container can always be split. */
    public boolean isSplittable()
    { 
    	return true;
    }
    
    /**
     * Cuts the current formatted object with the specified height. The new
     * formatted object represents the part above the "cut". Please note that
     * this object will be modified and will represent the part below the "cut".
     * @param	iHeight		The height at which to cut.
     * @param	isContinuedVertically	Passed on to the grids when they are cut.
     * @return The formatted object representing part of this object.
     * @exception FormatterException Thrown if an exception occurs in cutting this object.
     */
	public FormatState2 splitVertically(int iHeight, boolean isContinuedVertically) throws FormatterException	
    {
		// The cut must fall strictly inside the full height; the assertion only reports, so
		// execution continues either way.
		CrystalAssert.check(iHeight < getFullSize().getHeight(), "Cut position should be less than original full height");

        GridObject formatObject = (GridObject)this.getFormattedObject();
		FormatState2 res = null;

		// find the relative position to be cut
		int relHeight = iHeight - this.getOffset().getY();
		if (relHeight <= 0)
			return null;
		
		if (0==this.getChildCount())
		{
			CrystalAssert.check(false, "No grids in the grid object container");
			return res;
		}
		else
		{
			// REVIEW: Do we need to loop through and set the sizes of all of the grids?
			FormatDocument child = (FormatDocument)this.getChild(0);
			// Each grid is cut relative to its own placement inside the container, e.g. a cut at
			// 300 with the grid placed at y 40 cuts the grid at 260.
			res = child.splitVertically(relHeight - this.getPlacement(child).y, isContinuedVertically);
			if (null==res)
				return null;
			// After the cut the first grid holds only the part below the cut, so the container
			// height follows it while the width is kept.
			this.size = new TwipSize (this.size.getWidth(), child.getSize().getHeight());

			GridSizer.resize(this, formatObject);

			// The height was just changed by the cut, so it is no longer treated as fixed.
			heightFixed = false;

            // now cut the other grids.
            for (FormatDocument child2 = child.getNextGrid(); null !=child2; child2 = child2.getNextGrid())
            {
            	// Every following grid is cut at the same relative height; the check compares the
            	// height of each upper part with that of the first grid, and a grid that returns
            	// null here would throw.
            	CrystalAssert.check (child2.splitVertically(relHeight - this.getPlacement(child2).y, isContinuedVertically).getHeight() == res.getHeight(), "All grids in the container should be cut to the same height");
            }

		}
		return res;
    }

	 /**
     * Cuts the current formatted object with the specified width.
     * @param	iWidth		The width at which to cut.
     * @return The formatted object representing part of this object.
     */
    public FormatState2 splitHorizontally(int iWidth) throws FormatterException
    {
    	CrystalAssert.check(iWidth < getFullSize().getWidth(), "Cut position should be less than original full width");

		// A cut left of the first grid falls in the area itself rather than in any grid, so the
		// plain area split is used.
		if (iWidth <= this.getPlacement((FormatDocument)this.getChild(0)).x)
		{
			return this.splitAreaHorizontally(iWidth);
		}

		FormatDocument lastChild = (FormatDocument)this.getChild(this.getChildCount() - 1);
		// A cut at or past the right edge of the last grid, or past the right edge of its last
		// column, leaves nothing to the right, so no split happens.
		if (iWidth >= this.getPlacement(lastChild).x + lastChild.getSize().getWidth())
		{
			return null;
		}

		GridColumn lastItem = lastChild.getColumn(lastChild.getColumnCount() - 1);
		if (iWidth >= this.getPlacement(lastChild).x + lastItem.getPosition().x + lastItem.getExtent().x)
		{
			return null;
		}

        // Cut will start with the grid found at the given position
		FormatDocument cutObject;

		FormatState2 res = null;

		// find the right place to cut
		cutObject = this.findGridAt(iWidth);

		// cut the object
        res = cutObject.splitHorizontally(iWidth - this.getPlacement(cutObject).x);

		//  now get rid of the grids after it.
		for (int i = this.getChildCount() - 1; i >= 0 && this.getChild(i) != cutObject; i--)
		{
			CrystalAssert.check(i != 0, "Cannot remove the first grid in the container");
			this.removeChild(i);
		}
        // The chain of grids must end at the cut grid, since the ones after it were removed.
        cutObject.setNextGrid(((FormatDocument)null)); 

		this.size = new TwipSize (iWidth, this.size.getHeight());		
		this.widthFixed = false;

		return res;
    }

    /**
     * Returns the last grid whose placement starts left of xPos, e.g. grids at x 0, 200, 400 and
     * xPos 250 give the grid at 200; when no later grid starts at or past xPos, the last grid is
     * returned.
     */
    private FormatDocument findGridAt(int xPos)
    {
		FormatDocument res = null;

		int count = this.getChildCount();
		if (count != 1)
		{
			for (int i = 1; i < count ; i++)
			{
				if (this.getPlacement(getChild(i)).x >= xPos)
				{
					res = (FormatDocument)getChild(i-1);
					break;
				}
			}
			if (res != null)
				return res;
			
			return (FormatDocument)this.getChild(count-1);
		}

		res = (FormatDocument)this.getChild(0);
		return res;
    }	
	
    public String toString()
    {
        return "Formatted Grid Object Container";
    }
}
