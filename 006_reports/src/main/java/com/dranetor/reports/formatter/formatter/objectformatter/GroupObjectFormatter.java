/*
 * Formats a group section on the page by delegating almost everything to an anonymous
 * AreaFormatter that holds the contained objects, keyed by each child's layout section and spaced
 * by the group's vertical gap. Adding, positioning, sizing, rendering and hit lookup pass straight
 * through to that area, with hits on the area itself reported as the group. Encapsulation writes
 * the group's own record, then each child with the format area shifted by the child's position,
 * then a closing block. Splitting and continuing across pages also go through the area, with fixes
 * at group level for cuts in the bottom margin and for rows hidden after the last visible one.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.GroupSection;

import java.awt.Graphics2D;
import java.util.List;

/**
 * Defines a group object that has been formatted onto the page. Its contained objects are laid out by an
 * <code>AreaFormatter</code>.
 */
public class GroupObjectFormatter extends ReportObjectFormatter {
	/**
	 * The helper that manages contained objects.
	 */
	private AreaFormatter children;

	public GroupObjectFormatter( FormatState start, FormatState end, ReportObject collection, ChangeContext source ) throws FormatException {
		super( start, end, collection, source );
		// The cast requires the collection to be a GroupSection. Its vertical gap is given to the
		// area as the spacing between children, and continueAt passes the same gap again.
		int verticalGap = ( ( GroupSection ) collection ).getVerticalGap();
		children = new AreaFormatter( start, end, verticalGap ) {
			// The area groups and orders children by the report section they were laid out from.
			protected Object getLayoutKey( FormattedObject child ) {
				return child.getLayoutSection();
			}
		};
	}

	void addChild( FormattedObject child ) {
		children.addChild( child );
	}

	void setChildPosition( FormattedObject object, TwipPoint position ) {
		children.setPosition( object, position );
	}

	TwipRect getChildBounds( FormattedObject child ) {
		return children.getChildBounds( child );
	}

	public int getChildCount() {
		return children.getChildCount();
	}

	public FormattedObject getChild( int index ) {
		return children.getChild( index );
	}

	public void setSize( TwipSize size ) {
		// The size is stored on both the group and the area, so the area lays out children within
		// the group's current bounds.
		super.setSize( size );
		children.setSize( size );
	}

	ObjectContainer getChildList() {
		return children;
	}

	public void render( Graphics2D g, PrintState printState ) throws FormatException {
		super.render( g, printState );
		children.render( g, printState );
	}

	protected LayoutResult locateChild( TwipPoint start, List rval ) {
		LayoutResult result = children.locateChild( start, rval );
		// When the hit lands on the area helper itself, a new result naming this group is returned
		// at the same location. Hits on a child and null results are returned unchanged.
		if ( ( result != null ) && ( children.equals( result.target ) ) ) {
			return new LayoutResult( this, result.location );
		}
		return result;
	}

	public void encapsulateFormatSettings( EncapsulationInfo context ) throws EncapsulationException {
		super.encapsulateFormatSettings( context );
		int count = getChildCount();
		for ( int i = 0; i < count; i++ ) {
			// Every child is cast to ChildFormatter, so the area may only hold such objects.
			ChildFormatter child = ( ChildFormatter ) getChild( i );
			child.encapsulateFormatSettings( context );
		}
	}

	public void encapsulate( EncapsulationInfo context, ITslvOutputRecordArchive writer ) throws EncapsulationException, ArchiveException {
		int recordSize = 1360;
		writer.storeBlock( 85, recordSize, 4 );
		super.encapsulate( context, writer );
		writeData( writer );
		// The group record is written in this order: opening block, base data, own data, name and
		// settings, then it is closed. Children follow, so they sit between the group record and
		// the closing block.
		writer.writeObject( getObjectName() );
		writeFormatSettings( context, writer );
		writer.endRecord();
		int count = getChildCount();
		for ( int i = 0; i < count; i++ ) {
			ChildFormatter child = ( ChildFormatter ) getChild( i );
			TwipPoint position = children.getPosition( ( FormattedObject ) child );
			TwipSize oldSize = context.getFormatArea();
			// children are written relative to their position in the group
			if ( ( position.offset != 0 ) || ( position.height != 0 ) ) {
				context.setFormatArea( new TwipSize( oldSize.cx + position.offset, oldSize.cy + position.height ) );
			}
			try {
				child.encapsulate( context, writer, i );
			} finally {
				context.setFormatArea( oldSize );
			}
		}

		writer.storeBlock( 86, recordSize, 4 );
		writer.endRecord();
	}

	public FormatState splitAt( int height ) throws FormatException {
		// Precondition: the split must fall above the bottom of the content plus the bottom
		// margin.
		CrystalAssert.check( height < getContentHeight() + getMargins().getBottom() );
		FormatState result = null;
		// For a height of zero or less nothing is split, null is returned and hasChanged is left
		// untouched.
		if ( height > 0 ) {
			// A split at or below the content bottom falls in the margin, so every child fits and
			// only a plain layout state with no child state is recorded. Otherwise the area
			// decides which children are cut.
			if ( height >= getContentHeight() ) {
				result = new ContainerLayout( height, getAreaContext(), null, getHeight(), Boolean.FALSE );
			} else {
				result = children.splitAt( height );
			}
			hasChanged = false;
			applySplit( height );
		}
		return result;
	}

	public FormatState continueAt( int height, boolean isFirst, FormatState edge ) throws FormatException {
		GroupSection group = ( GroupSection ) getLayoutSection();
		FormatState rval = children.continueAt( height, isFirst, edge, group.getVerticalGap() );
		// A group with no children has nothing to continue, whatever the area returned.
		if ( children.getChildCount() == 0 ) {
			rval = null;
		}

		if ( rval instanceof CompositeFormatState ) {
			CompositeFormatState compositeState = ( CompositeFormatState ) rval;
			// An empty composite means no child carries over, yet the group is taller than the
			// height shown. Continuation is therefore resumed at the row after the last visible
			// child's row.
			if ( compositeState.getStates().isEmpty() ) {
				CrystalAssert.check( getHeight() > height );

				// continue with the row following the last visible one
				FieldDefinition2 lastVisibleRow = ( FieldDefinition2 ) ( ( ChildFormatter ) children.getChild( children.getChildCount() - 1 ) )
						.getLayoutSection();
				// Asserting that the last visible row is not the final row ensures rowIndex + 1 is
				// a valid row. If the search finds no match it ends at -1, and row 0 is used.
				CrystalAssert.check( lastVisibleRow != group.getChild( group.getRowCount() - 1 ) );

				// Example: with rows 0 to 4 and row 2 as the last visible, the search starts at 3,
				// stops at 2, and a fresh state is stored for row 3.
				int rowIndex = group.getRowCount() - 2;
				while ( rowIndex >= 0 && group.getChild( rowIndex ) != lastVisibleRow ) {
					rowIndex--;
				}
				compositeState.putState( group.getChild( rowIndex + 1 ), new CompositeFormatState( 0, null, null ) );
			}
			// The group takes the area's new size and is no longer marked as cut.
			setSize( children.getSize() );
			isCut = false;
		}
		return rval;
	}
}
