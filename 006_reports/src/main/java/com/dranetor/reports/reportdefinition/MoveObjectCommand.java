/*
 * An undoable command that moves a report object to a new position in an area, optionally with an
 * end area and end position for drawing objects. The constructor records the destination area
 * index in objectReference and an end area index, with -1 meaning none was given. execute only
 * records the original position and works out the geometry. It computes the end area and end point
 * of drawing objects, snaps x into the first column of multi-column areas, and runs section-height
 * child commands. The document move itself happens in restore, and revert moves the object back to
 * its original area and position. Child command results are kept in fields; any left null is
 * skipped.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.diagnostics.Assertions;

public class MoveObjectCommand extends BaseCommand {
	public static ReportCommand3 create(ReportDocument document, ConnectionTarget target, Formatting area, TwipPoint position, Formatting endArea,
			TwipPoint endPosition, boolean isPrimary, boolean isSecondary, boolean preserveSize) {
		// Null document, target, area or position yields null instead of a command; endArea and
		// endPosition may be null.
		Assertions.check(document != null && target != null && area != null && position != null);
		if ((document == null) || (target == null) || (area == null) || (position == null)) {
			return null;
		}
		return new MoveObjectCommand(document, target, area, position, endArea, endPosition, isPrimary, isSecondary, preserveSize);
	}

	private MoveObjectCommand(ReportDocument document, ConnectionTarget target, Formatting area, TwipPoint newPosition, Formatting endArea,
			TwipPoint newSize, boolean isPrimary, boolean isSecondary, boolean preserveSize) {
		super(document, "MoveObjectCommand", target);
		this.newPosition = newPosition;
		this.newSize = newSize;
		this.isPrimary = isPrimary;
		this.isSecondary = isSecondary;
		this.preserveSize = preserveSize;

		// A targetIndex of -1, or a null newSize, makes moveDrawingObject compute the end area and
		// end point itself.
		if (endArea != null) {
			targetIndex = getAreaIndex(endArea);
		} else {
			targetIndex = -1;
		}
		objectReference = createReference(target);
		// The reference is built from the target as it stands, then its first slot is replaced
		// with the destination area index; originalReference keeps the source area.
		objectReference.first = getAreaIndex(area);
	}

	public void reset() {
		savedObject = null;
		newSize = null;
		originalPosition = null;
		newPosition = null;
		objectReference = null;
		drawCommand = null;
		drawCommandB = null;
		commandLeft = null;
		commandRight = null;
		pageCommand = null;
		lineCommand = null;
		borderCommand = null;
		extraCommand = null;
		finalCommand = null;
		super.reset();
	}

	public boolean canUndo() {
		return true;
	}

	public void execute() throws ReportCommandException {
		ConnectionTarget connectionTarget = getTarget();
		Assertions.check(connectionTarget != null);
		Formatting formatting = getArea(objectReference.first);
		Assertions.check(formatting != null);
		// The new bounds keep the object's current size and change only its position.
		TwipRect bounds = new TwipRect(newPosition, connectionTarget.getSize());
		getReportDocument();
		// The position is captured before beginMove; revert moves the object back to it.
		originalPosition = connectionTarget.getPosition();
		connectionTarget.beginMove();
		if (isPrimary) {
			commandLeft = null;
			if (commandLeft != null) {
				commandLeft.execute();
			}
		}
		if (isSecondary) {
			commandRight = null;
			if (commandRight != null) {
				commandRight.execute();
			}
		}
		AdornmentProperties adornmentproperties = connectionTarget.getAdornment();
		TwipRect adjustedBounds = adornmentproperties.adjustBounds(bounds);
		if (connectionTarget.isDrawingObject()) {
			moveDrawingObject((MovableObject) getTarget(), formatting, adornmentproperties, adjustedBounds);
		} else {
			moveWithinArea(connectionTarget, formatting, adjustedBounds);
		}
		// The source area is compared with the destination to detect moves across areas or area
		// pairs.
		Formatting formatting1 = getArea(originalReference.first);
		Assertions.check(formatting1 != null);
		if (connectionTarget.isFieldDefinition() && formatting != formatting1) {
			adjustFieldLinks((FieldDefinition) connectionTarget, formatting, formatting1);
		}
		if (connectionTarget.isGrid() && formatting.getAreaPair() != formatting1.getAreaPair()) {
			adjustLinkedObject((ReportGridBase) connectionTarget, formatting, formatting1);
		}
		// Objects that are field insert targets may need a box command for percentage summaries;
		// see updateBoxAfterMove.
		if (connectionTarget.isFieldInsertTarget()) {
			updateBoxAfterMove((FieldInsertFactory) connectionTarget, formatting);
		}
	}

	private void moveWithinArea(ConnectionTarget connectionTarget, Formatting formatting, TwipRect bounds) {
		ReportDocument2 reportDocument2 = getReportDocument();
		reportDocument2.prepareLayout();
		// Multi-column areas fold newPosition.x back into the first column. Note that the bounds
		// passed in were computed before this fold.
		if (formatting.isMultiColumn()) {
			ColumnLayout columnLayout = reportDocument2.getColumnLayout();
			int i = formatting.getWidth();
			int j = columnLayout.getGap();
			Assertions.check(newPosition != null);
			// Reduce the x position to its offset within the first column.
			int k;
			// Each step subtracts one column width plus the gap. For example, with width 1000, gap
			// 200 and x 2500, k goes 2500, 1300, 100, so newPosition.x becomes 100.
			for (k = newPosition.x; k >= i; k -= i + j)
				;
			// An x in the gap goes negative. For example, with x 1100 the loop gives -100, which
			// is clamped to 0, so newPosition.x becomes 0.
			if (k < 0) {
				k = 0;
			}
			int i1 = newPosition.x - k;
			newPosition = newPosition.addOffset(-i1, 0);
		}
		// The bottom edge of the bounds is passed as the height argument for the destination area.
		drawCommand = ChangeSectionHeightCommand.createAndExecute(getDocument(), formatting, bounds.getBottom());
	}

	private TwipRect moveDrawingObject(MovableObject movableobject, Formatting formatting, AdornmentProperties adornmentproperties, TwipRect bounds) {
		TwipRect shiftedBounds = null;
		Formatting formatting1 = movableobject.getEndArea();
		Assertions.check(formatting1 != null);
		// The current end area index and end position are saved so that revert can restore them.
		savedIndex = getAreaIndex(formatting1);
		savedObject = movableobject.getEndPosition();
		if (targetIndex < 0 || newSize == null) {
			// i is how far the bounds reach below the destination area. For example, with area
			// height 1000, y 800 and bounds height 500, i = 500 - 200 = 300.
			int i = bounds.getHeight() - (formatting.getHeight() - newPosition.y);
			int j = getAreaIndex(formatting);
			targetIndex = j;
			int k = getReportDocument().getAreaCount();
			int i1 = j + 1;
			// When nothing overflows, the end y stays in the start area. For example, with height
			// 1000 and i = -100, k1 = 900.
			int k1 = i <= 0 ? formatting.getHeight() + i : 0;
			// Walks down the following areas, using up the overflow. For example, with i 300 and a
			// next area of height 400, k1 becomes 300 and the loop stops with i at -100.
			while (i > 0 && i1 < k) {
				Formatting formatting2 = getArea(i1);
				int j1 = formatting2.getHeight();
				if (i <= j1) {
					k1 = i;
				}
				i -= j1;
				i1++;
			}
			// The end area is the last area entered, or the start area if the loop never ran.
			targetIndex = i1 - 1;
			Formatting formatting3 = getArea(targetIndex);
			// Overflow left over past the last area clamps the end y to that area's full height.
			if (i > 0) {
				k1 = formatting3.getHeight();
			}
			// Lines take their right edge as the end x and other objects take their width; both
			// are capped at the end area's width.
			int l1 = movableobject.isLine() ? bounds.getRight() : bounds.getWidth();
			if (l1 > formatting3.getWidth()) {
				l1 = formatting3.getWidth();
			}
			newSize = new TwipPoint(l1, k1);
		}
		if (movableobject.isLine()) {
			LineObject lineobject = (LineObject) movableobject;
			if (lineobject.extendsAcrossSections()) {
				// Only lines that extend across sections change a section height, using the bounds
				// height.
				drawCommand = ChangeSectionHeightCommand.createAndExecute(getDocument(), formatting, bounds.getHeight());
			}
		} else if (movableobject.isBox()) {
			int l = adornmentproperties.getLineWidth();
			int top;
			// A box taller than twice its line width passes its top plus one line width; otherwise
			// it passes its bottom. For example, with line width 20 and height 30, the bottom is
			// used.
			if (bounds.getHeight() > 2 * l) {
				top = bounds.getTop() + l;
			} else {
				top = bounds.getBottom();
			}
			drawCommand = ChangeSectionHeightCommand.createAndExecute(getDocument(), formatting, top);
			// An end y smaller than the line width is raised to the line width, the bounds are
			// shifted down by the difference, and a second height command is run on the end area.
			if (newSize.y < l) {
				Formatting formatting4 = getArea(targetIndex);
				shiftedBounds = bounds.offset(0, l - newSize.y);
				newSize = new TwipPoint(newSize.x, l);
				drawCommandB = ChangeSectionHeightCommand.createAndExecute(getDocument(), formatting4, l);
			}
		} else {
			// Drawing objects that are neither lines nor boxes fail this assertion.
			Assertions.checkWithMessage(false, "unknown drawing object?");
		}
		if (shiftedBounds != null) {
			return shiftedBounds;
		}
		return bounds;
	}

	public void adjustFieldLinks(FieldDefinition field, Formatting fromArea, Formatting toArea) throws ReportCommandException {
		if (field.isLinked()) {
			LinkOptions linkoptions = ((LinkedObject) field).getLinkOptions();
			Assertions.check(linkoptions != null);
			if (linkoptions.isCrossSection() && fromArea.getAreaPair() != toArea.getAreaPair()) {
			}
		}
	}

	public void adjustLinkedObject(ReportGridBase grid, Formatting fromArea, Formatting toArea) throws ReportCommandException {
	}

	public void updateBoxAfterMove(FieldInsertFactory fieldHolder, Formatting area) throws ReportCommandException {
		FieldDefinition2 fieldDefinition2 = fieldHolder.getField();
		// Only special fields that are percentage summaries placed below report level get a box
		// command; every other case returns with pageCommand unchanged.
		if (fieldDefinition2 == null || !fieldDefinition2.isSpecial()) {
			return;
		}
		Assertions.check(fieldDefinition2 instanceof SummaryField2);
		SummaryField2 summaryfield2 = (SummaryField2) fieldDefinition2;
		if (!summaryfield2.isPercentage() || area.isReportLevel()) {
			return;
		}
		// The box command is created for the group level of the area's pair; it can be null, in
		// which case nothing runs.
		int i = area.getAreaPair().getGroupLevel();
		pageCommand = BoxFactory.create(getDocument(), fieldHolder, i);
		if (pageCommand != null) {
			pageCommand.execute();
		}
	}

	public void restore() throws ReportCommandException {
		ConnectionTarget connectiontarget = getTarget();
		Formatting formatting = getArea(objectReference.first);
		Assertions.check(formatting != null);
		// A drawing object gets its end area, end point and start set before the document moves
		// it.
		if (connectiontarget.isDrawingObject()) {
			MovableObject movableobject = (MovableObject) connectiontarget;
			Formatting formatting1 = getArea(targetIndex);
			Assertions.check(formatting1 != null);
			movableobject.setEndArea(formatting1);
			movableobject.setEndPosition(newSize);
			movableobject.setStart(formatting, newPosition);
		}
		if (drawCommand != null) {
			drawCommand.restore();
		}
		if (drawCommandB != null) {
			drawCommandB.restore();
		}
		if (lineCommand != null) {
			lineCommand.restore();
		}
		if (finalCommand != null) {
		}
		if (pageCommand != null) {
			pageCommand.restore();
		}
		// The move passes -1 for the slot where revert passes originalReference.second.
		getReportDocument().moveObject(connectiontarget, formatting, newPosition, -1, preserveSize);
		Assertions.check(connectiontarget.getArea() == formatting);
		// The reference is rebuilt from the object's new placement so that revert can find it
		// again.
		objectReference = createReference(connectiontarget);
		if (commandLeft != null) {
			commandLeft.restore();
		}
		if (commandRight != null) {
			commandRight.restore();
		}
		// Link options are refreshed after the move so they follow the new placement.
		if (connectiontarget.isLinked()) {
			((LinkedObject) connectiontarget).getLinkOptions().refresh();
		}
		if (extraCommand != null) {
		}
		if (borderCommand != null) {
		}
	}

	public void revert() throws ReportCommandException {
		// The target is found through the post-move reference, because it no longer sits where
		// originalReference points.
		ConnectionTarget connectiontarget = resolveTarget(objectReference);
		Formatting formatting = getArea(originalReference.first);
		Assertions.check(formatting != null);
		Formatting formatting1 = getArea(objectReference.first);
		Assertions.check(formatting1 != null);
		if (commandRight != null) {
			commandRight.revert();
		}
		// The object is moved back before the remaining children are reverted; commandRight is the
		// only child reverted first.
		getReportDocument().moveObject(connectiontarget, formatting, originalPosition, originalReference.second, preserveSize);
		if (lineCommand != null) {
			lineCommand.revert();
		}
		if (finalCommand != null) {
			finalCommand.revert();
		}
		if (pageCommand != null) {
			pageCommand.revert();
		}
		if (commandLeft != null) {
			commandLeft.revert();
		}
		if (drawCommand != null) {
			drawCommand.revert();
		}
		if (drawCommandB != null) {
			drawCommandB.revert();
		}
		if (extraCommand != null) {
		}
		if (borderCommand != null) {
		}
		// The saved end area and end point from before execute are put back for drawing objects.
		if (connectiontarget.isDrawingObject()) {
			MovableObject movableobject = (MovableObject) connectiontarget;
			Formatting formatting2 = getArea(savedIndex);
			Assertions.check(formatting2 != null);
			movableobject.setEndArea(formatting2);
			movableobject.setEndPosition(savedObject);
		}
		if (connectiontarget.isLinked()) {
			((LinkedObject) connectiontarget).getLinkOptions().refresh();
		}
		refreshTarget(connectiontarget);
		// The destination index is taken again from the area object, so the next restore finds it
		// at its current index.
		objectReference.first = getAreaIndex(formatting1);
	}

	/**
	 * savedIndex and savedObject hold the drawing object's end area index and end point from
	 * before the move.
	 */
	private int savedIndex;
	private int targetIndex;
	private TwipPoint savedObject;
	/**
	 * newSize holds the end point used for drawing objects, either given to the constructor or
	 * computed by moveDrawingObject.
	 */
	private TwipPoint newSize;
	private TwipPoint originalPosition;
	private TwipPoint newPosition;
	private SpacingSpec objectReference;
	private boolean isPrimary;
	private boolean isSecondary;
	private boolean preserveSize;
	private CommandResult drawCommand;
	private CommandResult drawCommandB;
	private CommandResult commandLeft;
	private CommandResult commandRight;
	private CommandResult pageCommand;
	private CommandResult lineCommand;
	private CommandResult borderCommand;
	private CommandResult extraCommand;
	private CommandResult finalCommand;
}
