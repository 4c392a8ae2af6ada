/*
 * Formats nested sections that reject paging and start data positions, and keeps its output
 * together whenever the container holds nested sections.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.DataContext;
import com.dranetor.reports.formatter.formatter.FormatException;

/**
 * Section formatter that accepts neither paging nor start data positions.
 */
class NonHeaderFormatter extends NestedSectionFormatter {

	public NonHeaderFormatter( FormatterContext context, ObjectFormatParams parameters, int noPageHeaders, int pagePosition,
			PendingBreak pendingBreak ) {
		super( context, parameters, noPageHeaders, pagePosition, pendingBreak );
	}

	protected boolean matchesDataPosition( DataContext position ) throws FormatException {
		if ( !super.matchesDataPosition( position ) ) {
			return false;
		}

		// Such positions are asserted never to belong to a header section, and they are rejected
		// either way.
		if ( position.isPaging() || position.isStart() ) {
			CrystalAssert.check( !position.getSection().isHeader(), "Failed Assert: !dataPosition.getSectionCode().getIsHeader ()" );
			return false;
		} else {
			return true;
		}
	}

	protected void initLayout( LayoutOutcome output ) {
		super.initLayout( output );
		// This runs after the base init, so it overrides any keepTogether value the base set.
		output.keepTogether = container.hasNestedSections();
	}
}
