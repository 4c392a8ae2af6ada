/*
 * Container of formatted objects stacked in a column, painted in three passes, which can also
 * spread a container state down to its child containers. paintColumn first paints section
 * backgrounds across the whole tree, then the column's own drawing objects, then section contents.
 * So contents sit above drawing objects, and drawing objects sit above backgrounds. applyState
 * creates any missing per-child state as it recurses.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.dataengine.DataPosition;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.HashMap;

/**
 * <code>FormattedColumn</code> is a container of formatted objects laid out in a column.
 */

public class FormattedColumn extends FormattedObjectContainer
{
    public FormattedColumn (FormattedObjectState start, FormattedObjectState end)
    {
    	super (start, end);
    }
    
    public FormattedColumn (FormattedObjectState start, FormattedObjectState end, int leftOffset, int topOffset)
    {
    	super (start, end, topOffset);
    }
    
    @Override
    public String toString()
    {
        return "Formatted column object";
    }
    
    public String getObjectName()
    {
        return "Column";
    }

    public String getText()
    {
        return "";
    }
    
    public Object getReportObject()
    {
    	// A column has no backing report object
        return null;
    }

    
    public void paintColumn (Graphics2D g2d)
    {
        paintBackgrounds(g2d);
        paintDrawingObjects(g2d);
        paintContents(g2d);
    }
    
    private void paintDrawingObjects(Graphics2D g2d)
    {
        for (IFormattedObject fo : getChildren())
        {
            if (fo instanceof FormattedDrawingObject)
            {
                paintChild(g2d, fo);
            }
        }
    }
    
    private void paintBackgrounds (Graphics2D g2d)
    {
        paintChildren(g2d, true);
    }
    
    private void paintContents(Graphics2D g2d)
    {
        paintChildren(g2d, false);
    }
    
    private void paintChildren(Graphics2D g2d, boolean bkgndOnly)
    {
        paintChildren(g2d, bkgndOnly, this);
    }

    /**
     * Recursive walk: children outside the clip and children that are not containers are skipped.
     * Sections are painted, and other containers are descended into. The transform is translated
     * by each child's offset, converted from twips to points, and restored afterwards. So offsets
     * accumulate down the nesting and never carry over to siblings.
     */
    private static void paintChildren(Graphics2D g2d, boolean bkgndOnly, FormattedObjectContainer ctr)
    {
        for (IFormattedObject fo: ctr.getChildren())
        {
            if (ctr.isOutsideClip(g2d, fo))
                continue;

            if (!(fo instanceof FormattedObjectContainer))
                continue;
            
            FormattedObjectContainer childCtr = (FormattedObjectContainer) fo;

            AffineTransform tempg2dtx = g2d.getTransform();

            TwipPoint objPos = ctr.getChildOffset((IFormattedObject) childCtr);
		    g2d.translate(Twip.TwipsToPoints(objPos.x), Twip.TwipsToPoints(objPos.y)); 

            if (childCtr instanceof FormattedSection)
            {
                FormattedSection s = (FormattedSection)childCtr;

                if (bkgndOnly)
                    s.paintBackground(g2d);
                else
                	s.paintContent(g2d);
            }
            else
            {
                paintChildren(g2d, bkgndOnly, childCtr);
            }
            
            g2d.setTransform(tempg2dtx);
        }
    }
    
    @Override
    public void applyState(FormattedContainerStateObject state)
    {
    	// A null state leaves every child unchanged.
    	if (state == null)
    	{
    		return;
    	}
    	int count = getChildCount();
    	for (int i = 0; i < count; i++)
    	{
    		IFormattedObject child = getChild(i);
	    	DataPosition dp = child.getDataPosition(true);
	        // Only container children that are not drawing objects get a state, keyed by their
	        // data position.
	        if (!(child instanceof FormattedDrawingObject) && child instanceof FormattedObjectContainer)
	        {
	        	FormattedContainerStateObject temp = (FormattedContainerStateObject) state.getState(dp);
	        	FormattedObjectContainer childCtr = (FormattedObjectContainer)child;
	        	// When no state exists yet, a horizontal state is built from the child's offsets.
	        	// It is linked to the matching state of the left state if there is one, given the
	        	// child's position, and stored so later calls find it.
	        	if (temp == null)
	        	{
	                FormattedContainerHorizontalState endState = null;
	            	if (getLeftState() != null)
	            	{
	                    endState = (FormattedContainerHorizontalState) ((FormattedContainerStateObject) getLeftState()).getState(dp);
	            	}
	        		FormattedContainerHorizontalState state2 = new FormattedContainerHorizontalState(childCtr.getLeftOffset(), endState, new HashMap(), childCtr.getTopOffset(), Boolean.FALSE);
	        		state2.setLastPosition(childCtr.getPosition(true));
	        		state.putState(dp, state2);
	        		temp = state2;
	        	}
	        	// The child container applies its state to its own children in turn.
	        	childCtr.applyState(temp);
	        }
    	}
    }
    
}
