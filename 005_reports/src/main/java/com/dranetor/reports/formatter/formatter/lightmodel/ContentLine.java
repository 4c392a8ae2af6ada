/*
 * Holds one horizontal line of formatted report output as two maps of cells, data cells and
 * background colour cells, each keyed by the cell's left x coordinate so that iteration and index
 * lookups run left to right. Adding a colour cell splits an existing background cell that starts
 * at the same x and reaches past the new one: the new cell takes the left part and a clone keeps
 * the rest. Changing the line's y offset, or growing its height, moves or stretches only the cells
 * whose owner is this line. Height also grows with added data cells when the caller allows it.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.reportdefinition.ContainerPlacement;
import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.formattedcontentmodel.IFCMCellInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMContentLine;

import java.awt.Color;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class ContentLine implements IFCMContentLine {

	/**
	 * Used only to record a failed clone while a colour cell is being split.
	 */
	private static final Logger LOG =
	        Logger.getLogger("com.dranetor.reports.formatter.formatter.lightmodel");

	/**
	 * Maps an Integer left x to a cell, so a second cell put at the same x replaces the first.
	 */
	protected SortedMap dataCells = new TreeMap();
    /**
     * Background cells with the same keying; they are cast to LineCell when read back, so entries
     * are expected to be LineCell instances.
     */
    protected SortedMap colourCells = new TreeMap();
    protected int yOffset = 0;
    /**
     * Set by the constructor or setHeight, and raised by addDataCell; owned colour cells are
     * stretched when setHeight raises it.
     */
    protected int height = 0;
    Color colour = null;
    protected int lineNo = 0;

	/**
	 * Constructor for ContentLine.
	 */
	ContentLine(int yOffset) {
		super();
        this.yOffset = yOffset;
	}

    ContentLine(int yOffset, int height) {
        super();

        this.yOffset = yOffset;
        this.height = height;
    }

    public void addColourCell(IFCMCellInfo cell) {
        // The view covers keys from the new cell's left edge up to but not including its right
        // edge, so a cell starting left of x is not seen here, and a zero-width cell gives an
        // empty view and falls to the else branch.
        SortedMap overlappingCells = colourCells.subMap(
            new Integer(cell.getLocation().x),
            new Integer(cell.getLocation().x + cell.getCellSize().cx));
        Integer firstOverlaping = new Integer(0);
        Integer lastOverlaping = new Integer(0);
        if (overlappingCells.size() > 0) {
            firstOverlaping = (Integer)(overlappingCells.firstKey());
            lastOverlaping = (Integer)(overlappingCells.lastKey());
            if ((firstOverlaping.intValue()) == (cell.getLocation().x)) {
                //the first overlapping cell can reach further
                //than our cell does
                LineCell beginning = (LineCell)(overlappingCells.get(firstOverlaping));
                // Example: an existing cell at 10 with width 50 ends at 60, and a new cell at 10
                // with cx 20 ends at 30; 60 > 30, so the old cell is split and its clone becomes x
                // 30 with width 60 - 10 - 20 = 30.
                if (
                    (beginning.getLocation().x + beginning.getCellSize().width) >
                        (cell.getLocation().x + cell.getCellSize().cx)
                ) {
                    //here we need to create a new bg cell that sits
                    //to the right of the cell we are trying to insert
                    //and preserve the "newbie" for the sake of insertion
                    colourCells.remove(
                        firstOverlaping
                    );
                    // If cloning fails, only a warning is logged; the old cell has already been
                    // removed, so the part to the right of the new cell is not kept.
                    try {
                        LineCell newBeginning =
                            (LineCell)(beginning.clone());
                        newBeginning.setLocation(new ScreenPoint(
                            cell.getLocation().x + cell.getCellSize().cx,
                            beginning.getLocation().y
                        ));
                        newBeginning.setSize(
                           new ContainerPlacement(
                               (beginning.getLocation().x +
                                   beginning.getCellSize().width) -
                                       (cell.getLocation().x) -
                                           cell.getCellSize().cx,

                               beginning.getCellSize().height
                           )
                        );
                        // The remainder's key equals the new cell's right edge, which lies outside
                        // the sub-map range, so it goes straight into colourCells.
                        colourCells.put(
                            new Integer(newBeginning.getLocation().x),
                            newBeginning
                        );
                    } catch (CloneNotSupportedException e) {
                        LOG.warn(e);
                    }
                }
            }
            // Writing through the view stores the new cell in colourCells, replacing any cell at
            // the same x; overlapped cells that start further right stay as they are.
            overlappingCells.put(new Integer(cell.getLocation().x), cell);
        } else {
            colourCells.put(new Integer(cell.getLocation().x), cell);
        }
    }

    public void addDataCell(IFCMCellInfo cell, boolean allowHeightChange) {
        // Replaces any data cell already stored at this x.
        dataCells.put(new Integer(cell.getLocation().x), cell);
        // Height only grows here, and only when the caller allows it; a shorter cell never lowers
        // it.
        if (
            (cell.getSize().cy > this.height) &&
            (allowHeightChange)
        ) {
            this.height = cell.getSize().cy;
        }
    }

    public SortedMap getDataCells() {
        return this.dataCells;
    }

    public int getYOffset() {
        return this.yOffset;
    }

    public void setYOffset(int y) {
        // Works on an array copy of the values; keys hold x only, so moving cells in y leaves the
        // ordering intact, and cells owned by another line keep their position.
        Object[] cells = this.dataCells.values().toArray();
        //move the cells owned by this line to the new offset
        for (int i = cells.length - 1 ; i >= 0; i--) {
            LineCell cell = (LineCell)(cells[i]);
            //we only care about an owned cell
            //i.e. the one originating from
            //this line
            if (cell.getOwner() == this) {
                LineCell lc = (LineCell)cell;
                lc.moveTo(new ScreenPoint(
                    cell.getLocation().x,
                    y
                ));
            }

        }
        cells = this.colourCells.values().toArray();
        //move the cells owned by this line to the new offset
        for (int i = cells.length - 1; i >= 0; i--) {
            LineCell cell = (LineCell)(cells[i]);
            //we only care about an owned cell
            //i.e. the one originating from
            //this line
            if (cell.getOwner() == this) {
                LineCell lc = (LineCell)cell;
                lc.moveTo(new ScreenPoint(
                    cell.getLocation().x,
                    y
                ));
            }

        }
        this.yOffset = y;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        Object[] cells = null;
        cells = this.colourCells.values().toArray();
        // Only growth reaches the cells: going from 12 to 20 adds a delta of 8 to each owned
        // colour cell's height, while shrinking just stores the new value; data cells are never
        // resized here.
        if (this.height < height) {
            int delta = height - this.height;
            //we need to "push" the bg blocks that are owned
            //by this line
            for (int i = cells.length - 1; i >= 0; i--) {
                LineCell cell = (LineCell)(cells[i]);
                if (cell.getOwner() == this) {
                    LineCell lc = (LineCell)cell;
                    lc.setSize(new ContainerPlacement(
                        cell.getCellSize().width,
                        lc.getCellSize().height + delta
                    ));
                }
            }
        }
        this.height = height;
    }

    /**
     * Stored only; within this class it is read back solely by getLineNo.
     */
    public void setLineNo(int index) {
        this.lineNo = index;
    }

    public int getDataCellCount() {
        // Counts distinct x keys, since data cells at the same x replace each other.
        return this.dataCells.values().size();
    }

    public int getLineNo() {
        return this.lineNo;
    }

    public IFCMCellInfo getDataCellByIndex(int partNo) {
        // The index follows ascending x; an index at or beyond the count returns null, while a
        // negative index is not range-checked before the array access.
        Object[] cells = this.dataCells.values().toArray();
        IFCMCellInfo result = null;
        if (partNo < cells.length) {
            result = (IFCMCellInfo)(cells[partNo]);
        }
        return result;
    }

    public int getColourCellCount() {
        return colourCells.values().size();
    }

    public IFCMCellInfo getColourCellByIndex(int partNo) {
        // Same lookup over the colour cells, including any remainder clones made by addColourCell.
        Object[] cells = this.colourCells.values().toArray();
        IFCMCellInfo result = null;
        if (partNo < cells.length) {
            result = (IFCMCellInfo)(cells[partNo]);
        }
        return result;
    }
}
