/*
 * Builds the cell objects for an in-place subreport. layout adds one alignment page cell at the
 * node's position, then walks the subreport's container and hands each area, column or row to
 * layoutArea, layoutColumn or layoutRow. Columns and rows recurse into each other and into areas,
 * adding up the offset of each nesting level. layoutArea adds a virtual page cell for each
 * section, sized to the section and filled with the section's background or else the subreport's.
 * It then creates a child node for each visible object, lays it out and copies the child's cell
 * lists into this node, keyed by their top coordinate.
 */
package com.dranetor.reports.formatter.formatter.lightmodel.cellmodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellModelOptions;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellTypeEnum;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedArea;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedColumn;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedInPlaceSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedRow;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObjectContainer;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedSection;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class SubreportCellNode extends AbstractCellModel {
	private final FormattedInPlaceSubreportObject m_so;

	SubreportCellNode(FormattedInPlaceSubreportObject subreportObject, SectionCellModel context) {
		super(context, subreportObject.getSize());
		m_so = subreportObject;
	}

	@Override
	protected IFormattedObject getFormattedObject() {
        return m_so;
	}

	@Override
	FormattedObjectType getObjectType() {
		return (FormattedObjectType.subreport);
	}

	@Override
	void layout(CMCellModelOptions options, int x, int y) {
		// The alignment page cell sits at the given position shifted by this node's origin and is
		// registered under its own y coordinate.
		CMCellObject co = new CMCellObject(this, x + getOrigin().x, y + getOrigin().y, CMCellTypeEnum.AlignmentPageCell);
		co.setWidth(co.getWidth());
		co.setHeight(co.getHeight());
		this.addCellObject(co);

		IFormattedObjectContainer cont = m_so.getContainer();
		int sections = cont.getObjectCount();
		for (int i = 0; i < sections; ++i) {
			IFormattedObject section = cont.getObject(i);
			// Objects of any other kind in the container are ignored.
			if (section instanceof FormattedArea ||
				section instanceof FormattedColumn ||
				section instanceof FormattedRow) {
				// Each top-level section starts from the unshifted layout position, while its
				// offset in the container is passed separately as secPos.
				TwipPoint position = new TwipPoint(x, y);
				TwipPoint secPos = cont.getObjectOffset(section);
				if (section instanceof FormattedArea) {
					layoutArea((FormattedArea)section, options, position, secPos);
				}
				else {
					if (section instanceof FormattedColumn) {
						layoutColumn((FormattedColumn)section, options, position, secPos);
					}
					else {
						layoutRow((FormattedRow)section, options, position, secPos);
					}
				}
			}
		}
	}

	/**
	 * Wraps one cell object in a new list and adds it under the object's y coordinate; addCellList
	 * decides what happens to a list already stored at that key.
	 */
	private void addCellObject(CMCellObject co) {
		List<CMCellObject> objectList = new ArrayList<CMCellObject>();
		objectList.add(co);
		addCellList(co.getY(), objectList);
	}

	void layoutArea(FormattedArea area, CMCellModelOptions options, TwipPoint areaPos, TwipPoint areaOffset) {
		// With no container, the area position is areaOffset plus areaPos; for example, areaPos
		// (100, 200) and areaOffset (50, 0) give (150, 200).
		CellAreaContext areaContext = new CellAreaContext(area, null, areaPos, areaOffset);

        int sections = areaContext.sectionCount();
		for (int i = 0; i < sections; ++i) {
			SectionCellModel sectionContext = areaContext.getSection(i);

            // Get the background color for the section.
			IFormattedSection section = (IFormattedSection)sectionContext.getFormattedSection();
            // Left and top combine this node's origin with the section context's offset and are
            // used both for the section cell and for every child node in that section.
            int left = getOrigin().x + sectionContext.getOffset().x;
            int top = getOrigin().y + sectionContext.getOffset().y;
         
            // The section background takes priority; the subreport object's background is used
            // only when the section has none, and it may itself be null.
            Color bgColor = section.getSectionFormat().getBackgroundColour();
            if (bgColor == null) {
                // Fall back to the background color of the subreport object.
                bgColor = getFormattedObject().getObjectFormat().getBackgroundColour();
            }	

			
			int nSectionObjects = section.getObjectCount();
			
			CMCellObject co = null;
            
			// One virtual page cell is added for each section, even a section with no visible
			// objects, and it is sized to the section context.
			co = new CMCellObject(this, left, top, CMCellTypeEnum.VirtualPageCell);
			co.setHeight(sectionContext.getSize().cy);
			co.setWidth(sectionContext.getSize().cx);
            co.setBackgroundColour(bgColor);

			addCellObject(co);
			
			for (int iSectionObject = 0; iSectionObject < nSectionObjects; ++iSectionObject) {
				IFormattedObject obj = section.getObject(iSectionObject);
				// Skip missing and suppressed objects.
				if (null != obj && !obj.isSuppressed()) {
					// Only text and field nodes receive the background colour, and they must
					// receive it before layout, which reads it when creating their cells.
					AbstractCellModel node = FCMCellModel.createCellNode(obj, sectionContext);

                    // Set the background color for any text objects in the section.
                    if ( node instanceof CMFormattedTextualObject) {
                        ( (CMFormattedTextualObject)node ).setBackgroundColor(bgColor);
                    }
                    else if ( node instanceof FieldCellNode ) {
                        ( (FieldCellNode)node ).setBackgroundColor( bgColor );
                    }
					
					// The child's layout fills the child's own cell object map, whose lists are
					// then copied into this node.
					node.layout(options, left, top);
					Map<Integer, List<CMCellObject>> cos = node.getCellObjectMap();
					Set<Integer> ks = cos.keySet();

                    // Iterate over a copy of the key set.
                    List<Integer> keySet=new ArrayList<Integer>(ks);
                    for (Integer index:keySet) {
					    List<CMCellObject> cells = cos.get(index);
					    // Keys are already absolute tops from the child's layout, so they are
					    // reused unchanged.
					    addCellList(index.intValue(), cells);
				    }
				}
			}
		}
	}

	void layoutColumn(FormattedColumn column, CMCellModelOptions options, TwipPoint areaPos, TwipPoint areaOffset) {
		int sections = column.getObjectCount();
		for (int i = 0; i < sections; ++i) {
			IFormattedObject section = column.getObject(i);
			TwipPoint secOffset = column.getObjectOffset(section);
			// Offsets add up across nesting levels; a section offset of (0, 300) inside an outer
			// offset of (120, 0) gives (120, 300).
			secOffset = secOffset.addOffset(areaOffset.x, areaOffset.y);
			// Within a column only areas and rows are laid out; nested columns and other kinds are
			// skipped.
			if (section instanceof FormattedArea) {
				layoutArea((FormattedArea)section, options, areaPos, secOffset);
			}
			else if (section instanceof FormattedRow) {
				layoutRow((FormattedRow)section, options, areaPos, secOffset);
			}
		}
	}

    void layoutRow(FormattedRow row, CMCellModelOptions options, TwipPoint areaPos, TwipPoint areaOffset) {
		int sections = row.getObjectCount();
		for (int i = 0; i < sections; ++i) {
			IFormattedObject section = row.getObject(i);
			TwipPoint secOffset = row.getObjectOffset(section);
			secOffset = secOffset.addOffset(areaOffset.x, areaOffset.y);
			// Within a row only areas and columns are laid out; nested rows and other kinds are
			// skipped.
			if (section instanceof FormattedArea) {
				layoutArea((FormattedArea)section, options, areaPos, secOffset);
			}
			else if (section instanceof FormattedColumn) {
				layoutColumn((FormattedColumn)section, options, areaPos, secOffset);
			}
		}
	}
}
