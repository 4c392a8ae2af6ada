package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.FindTextOptions;
import com.dranetor.reports.reportdefinition.GridObject;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Container for the formatted grid objects that make up one grid.
 */
public class FormattedGridObjectContainer extends FormattedObjectContainer implements IFormattedReportObject
{

    private AdornmentProperties adornmentProperties;

    /**
     * The sorted list of all children for all contained FormattedGridObjects.
     * 
     * <br>
     * The list is built lazily by getSortedObjects() and is used by the
     * getObjectCount()/getObject() methods.
     */
    private List<IFormattedObject> sortedObjects;

    public FormattedGridObjectContainer(FormattedObjectState aTopmostState, FormattedObjectState aBottommostState)
    {
        super(aTopmostState, aBottommostState);
    }

    /**
     * Returns the very first GridObject in this container, or null if the
     * container is empty.
     * 
     * @return the very first GridObject in this container, or null if the
     *         container is empty
     */
    private FormattedGridObject getFirstGridObject()
    {
        // Most lookups delegate to child 0 and assume every child is a FormattedGridObject.
        if (getChildCount() == 0)
        {
            return null;
        }
        return (FormattedGridObject) getChild(0);
    }

    /**
     * Returns the report object of the first grid object in this container.
     * 
     * @return the report object of the first grid object, or null if the
     *         container is empty
     */
    public Object getReportObject()
    {
        FormattedGridObject o = getFirstGridObject();
        if (o != null)
        {
            return o.getReportObject();
        }
        return null;
    }

    public String getObjectName()
    {
        ReportObject r = (ReportObject) getReportObject();
        if (r != null)
        {
            return r.getName();
        }
        return "";
    }

    /**
     * Returns the display name for the Grid Object, if there are any, or else
     * returns "".
     * 
     * @return the display name for the Grid Object, if there are any, or else
     *         returns ""
     * 
     */
    public String getDisplayName()
    {
        FormattedGridObject o = getFirstGridObject();
        if (o != null)
        {
            return o.getGridObject().getDisplayName();
        }
        return "";
    }

    /**
     * Delegates to the first grid object, if there is one.
     * 
     * @return Whether hit testing collects approximate hits (the object is selectable).
     */
    @Override
    public boolean collectsMultipleHits()
    {
        FormattedGridObject o = getFirstGridObject();
        if (o != null)
        {
            return o.getGridObject().isSelectable();
        }
        return super.collectsMultipleHits();
    }

    /**
     * Delegates to the first grid object; false if the container is empty.
     */
    @Override
    public boolean isEmpty()
    {
        FormattedGridObject o = getFirstGridObject();
        if (o != null)
        {
            return o.isEmptyGrid();
        }

        return false;
    }

    /**
     * Set the adornment properties for the grid object
     *
     * @param properties Adornment properties
     */
    public void setAdornmentProperties(AdornmentProperties properties)
    {
        adornmentProperties = properties;
    }

    /**
     * @return Adornment properties for the grid object
     */
    @Override
    public AdornmentProperties getAdornmentProperties()
    {
        return this.adornmentProperties;
    }

    /**
     * @see com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject#addAdornmentEncapsulation(com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo)
     */
    @Override
    protected void addAdornmentEncapsulation(EncapsulationInfo someInfo)
    {
        // intentionally do nothing
    }

    @Override
    public void encapsulate(EncapsulationInfo someInfo, ITslvOutputRecordArchive anArchive)
    throws ArchiveException, EncapsulationException
    {
        // The container's size is used only when no maximum size is set yet, so a value set
        // earlier is kept.
        if (someInfo.getMaxSize() == null)
        {
            someInfo.setMaxSize(this.getSize());
        }
        super.encapsulate(someInfo, anArchive);
    }
    
    public boolean isGridContainer()
    {
      return true;
    }

    @Override
    public FormattedObjectState createStateFrom(int aCutPosition, final boolean bConsiderHiding, final FormattedObjectState aBelowCutState)
    			throws CutOnGridAdornmentException
    {
        // The cut position comes in relative to the container and is made relative to the content
        // by taking off the top margin.
        assert aCutPosition < getInnerSize().getHeight() : "Cut position should be less than original full height";

        final GridObject gridObj = (GridObject) this.getReportObject();

        aCutPosition -= getAdornmentMargins().getTop();
        // A cut inside the margin leaves nothing above the cut, so null is returned.
        if (aCutPosition <= 0)
        {
            return null;
        }
        FormattedObjectState topState = null;
        FormattedGridObject topMostFgo = getFirstGridObject();
        if (topMostFgo != null)
        {
            // A fixed 20 twips is taken off before the children are cut, so the cut lands 20 twips
            // higher than requested.
            aCutPosition -= 20;
            // Each grid gets the cut shifted into its own frame by taking off its child position
            // y.
            topState = topMostFgo.createState(aCutPosition - this.getChildOffset((IFormattedObject) topMostFgo).y, bConsiderHiding);
            if (topState == null)
            {
                return null;
            }
            // The container takes the first grid's cut height (plus the border allowance) and
            // passes its height back into the returned state after the other grids are cut.
            this.setHeightOnly(topMostFgo.getHeight());
            GridObjectFormatter.adjustContainerSize(this, gridObj, false);
            this.setClosedAtBottom(false);
            int fgoCnt = this.getChildCount();
            for (int i = 1; i < fgoCnt; ++i)
            {
                FormattedGridObject fgo = (FormattedGridObject) this.getChild(i);
                FormattedObjectState tmpSt = fgo.createState(aCutPosition - this.getChildOffset((IFormattedObject) fgo).y, bConsiderHiding);
                // The other grids' states are not returned; only their cut heights are checked
                // against the first one.
                assert tmpSt.getHeight() == topState.getHeight() : "All grids in the container should be cut to the same height";
            }
            topState.setCutPosition(this.getHeight());
            if (aBelowCutState instanceof FormattedContainerHorizontalState)
            {
                ((FormattedContainerHorizontalState) aBelowCutState).setHeight(topState.getHeight());
            }
        }
        return topState;
    }


    /**
     * Cuts the container horizontally. The grid containing the cut position is
     * cut, and all grids to its right are removed from the container.
     */
    @Override
    public FormattedObjectState placeAt(final int aCutPos) 
    {
        assert aCutPos < getInnerSize().getWidth() : "Cut position should be less than original full width";

        if (aCutPos <= 0)
        {
            return cutBeforeContent(aCutPos);
        }
        FormattedGridObject topFGO = getFirstGridObject();
        if (topFGO == null)
        {
            return null;
        }
        // cut lies before the first grid
        if (aCutPos <= getChildOffset((IFormattedObject) topFGO).x)
        {
            return cutBeforeContent(aCutPos);
        }
        // Children are assumed to be ordered left to right, so the last child marks the right
        // edge.
        FormattedGridObject botFGO = (FormattedGridObject) getChild(getChildCount() - 1);
        // cut lies past the last grid
        if (aCutPos >= getChildOffset((IFormattedObject) botFGO).x + botFGO.getWidth())
        {
            return null;
        }
        // A last grid with no columns gives no column edge to compare against, so nothing is cut.
        if (botFGO.getColumnCount() == 0)
        {
            return null;
        }
        FormattedGridColumn lastCol = botFGO.getColumn(botFGO.getColumnCount() - 1);
        // cut lies past the last column of the last grid
        if (aCutPos >= getChildOffset((IFormattedObject) botFGO).x + lastCol.getPosition().x + lastCol.getWidth())
        {
            return null;
        }
        // aCutPos is within range of the grids, cut into one of them
        FormattedGridObject fgo = findGridAt(aCutPos);
        FormattedObjectState cutState = fgo.placeAt(aCutPos - getChildOffset((IFormattedObject) fgo).x);

        int ix = getChildCount();
        // Grids are removed from the end back to the one that was cut, so the cut grid stays and
        // earlier indices do not shift.
        while (--ix >= 0)
        {
            if (getChild(ix) == fgo)
            {
                break;
            }
            assert ix != 0 : "Cannot remove the first grid in the container";
            removeChild(ix);
        }
        setWidthOnly(aCutPos);
        setClosedAtRight(false);
        // The state is keyed by the report object of the first grid, even when a later grid was
        // cut.
        Map objStateMap = new HashMap(1);
        objStateMap.put(this.getReportObject(), cutState);
        return new FormattedContainerHorizontalState(getWidth() + getLeftInset(), null, objStateMap,
                getHeight(), null);
    }

    /**
     * Finds the grid in which the cut position lies: the last grid that starts
     * before the cut position.
     * @param aCutPos
     *            the horizontal cut position
     */
    private FormattedGridObject findGridAt(final int aCutPos)
    {
        int gridCount = getChildCount();
        FormattedGridObject fgo = null;
        if (gridCount == 1)
        {
            fgo = (FormattedGridObject) getChild(0);
        }
        else
        {
            // Starts at 1: the first child that starts at or after the cut means the cut lies in
            // the one before it. If none does, the last grid holds the cut.
            for (int ii = 1; ii < gridCount; ++ii)
            {
                if (getChildOffset(getChild(ii)).x >= aCutPos)
                {
                    fgo = (FormattedGridObject) getChild(ii - 1);
                    break;
                }
            }
            if (fgo == null)
            {
                fgo = (FormattedGridObject) getChild(gridCount - 1);
            }
        }
        return fgo;
    }

    @Override
    public String toString()
    {
        return "Formatted Grid Object Container";
    }

    private static class PositionComparator implements Comparator<IFormattedObject>
    {
        static final PositionComparator instance = new PositionComparator();

        /**
         * Orders by top edge y, then by x, so objects are read row by row. The subtraction can
         * overflow only for coordinates far apart near the int limits.
         */
        public int compare(IFormattedObject o1, IFormattedObject o2)
        {
            TwipPoint tp1 = o1.getBounds().topLeft();
            TwipPoint tp2 = o2.getBounds().topLeft();
            if (tp1.equals(tp2))
                return 0;
            if (tp1.y == tp2.y)
                return tp1.x - tp2.x;
            else
                return tp1.y - tp2.y;
        }
    }

    /**
     * Returns the number of sub-objects contained in this container.
     * <p>
     * The container holds multiple grid objects, so the children of all of
     * them are counted.
     * </p>
     * 
     * @return the number of sub-objects contained in this container
     */
    @Override
    public int getObjectCount()
    {
        return getSortedObjects().size();
    }


    /**
     * Returns the specified sub-object contained in this container.
     * @param anIndex
     *          the index of the sub-object to be returned
     * @return the specified sub-object in this container, or null if the
     *         index is out of range
     */
    @Override
    public IFormattedObject getObject(int anIndex)
    {
        if (anIndex >= getObjectCount())
        {
            return null;
        }
        if (anIndex < 0)
        {
            return null;
        }
        return getSortedObjects().get(anIndex);
    }

   
    /**
     * Iterates on the labels and the cell field grids and collects all
     * formatted objects that are their children, sorting them at the end.
     * @return the sorted collection of all children
     */
    private List<IFormattedObject> getSortedObjects()
    {
        // The list is built once and never cleared, so later changes to the children do not show
        // in getObjectCount or getObject.
        if (sortedObjects == null)
        {
            sortedObjects = new ArrayList<IFormattedObject>();
            // Each grid adds its label children, then its cell contents, then any cross-tab extra
            // labels; the final sort sets the order.
            for (int topLevels = 0; topLevels < getChildCount(); topLevels++)
            {
                FormattedGridObject go = (FormattedGridObject) getChild(topLevels);
                for (int gridLabels = 0; gridLabels < go.getLabelCount(); gridLabels++)
                {
                    FormattedGridObjectLabel label = go.getLabel(gridLabels);
                    for (int formattedObjects = 0; formattedObjects < label.getChildCount(); formattedObjects++)
                        sortedObjects.add(label.getChild(formattedObjects));
                }
                for (int gridCells = 0; gridCells < go.getCellCount(); gridCells++)
                {
                    FormattedFieldGrid gc = go.getCell(gridCells).getFieldGrid();
                    for (int formattedObjects = 0; formattedObjects < gc.getChildCount(); formattedObjects++)
                        sortedObjects.add(gc.getChild(formattedObjects));
                }
                if (go instanceof FormattedCrossTabObject)
                {
                    FormattedCrossTabObject cross = (FormattedCrossTabObject) go;
                    for (int gridLabels = 0; gridLabels < cross.getExtraLabelCount(); gridLabels++)
                    {
                        FormattedGridObjectLabel label = cross.getExtraLabel(gridLabels);
                        for (int formattedObjects = 0; formattedObjects < label.getChildCount();  formattedObjects++)
                            sortedObjects.add(label.getChild(formattedObjects));
                    }
                }
            }
            Collections.sort(sortedObjects, FormattedGridObjectContainer.PositionComparator.instance);
        }
        return this.sortedObjects;
    }
    
    
    /**
     * Search text in the chain of grids
     *
     * @param fto Find text options
     * @param txt Text to search
     * @return True if found it, or if the sorted object list was already built
     */
    @Override
    boolean matchesText(FindTextOptions fto, String txt)
    {

        // Once the sorted list exists this returns true without searching any text.
        if(this.sortedObjects != null)
            return true;
        
        final int size = this.getChildCount();
        for (int d = 0; d < size; d++)
        {
            FormattedGridObject fogo = (FormattedGridObject) this.getChild(d);
            
            for (int e = 0; e < fogo.getLabelCount(); e++)
            {
                FormattedGridObjectLabel fgol = fogo.getLabel(e);
                if( fgol.containsText(new Stack<Integer>(), fto, txt) )
                    return true;
            }

            for (int k = 0; k < fogo.getCellCount(); k++)
            {
                FormattedGridCell formattedGridCell = fogo.getCell(k);
                if (formattedGridCell.getFieldGrid().containsText(new Stack<Integer>(), fto, txt))
                {
                    return true;
                }
            }

            if( fogo instanceof FormattedCrossTabObject )
            {//If it's a crosstab, check its labels as well
                FormattedCrossTabObject fcto = (FormattedCrossTabObject)fogo;
                for (int e = 0; e < fcto.getExtraLabelCount(); e++)
                {
                    FormattedGridObjectLabel formattedGridObjectLabel = fcto.getExtraLabel(e);
                    if(formattedGridObjectLabel.containsText(new Stack<Integer>(), fto, txt) )
                        return true;
                }
            }
        }
        
        return false;
    }

    /**
     * @return always null
     */
    public ReportObjectProperties getReportObjectProperties()
    {
        return null;
    }

}
