/*
 * Formats one report object within a section for a given data source and position.
 * formatObjectInSection first tries a formatted object from the params' ObjectCache. Failing that,
 * it creates a new ReportObjectFormatter and formats it, then cuts it when it is taller than the
 * available height. The cache is used only for non-special objects with no previous or next
 * object. Cut state inherited from the base decides whether a cut is tried again.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.Margins;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.DataContext;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.DataProcessor2;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.ObjectCache;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.ConnectionTarget;
import com.dranetor.reports.reportdefinition.FieldInsertFactory;

import org.apache.log4j.Logger;

/**
 * Formats a single report object within a section, reusing a cached formatted object where possible.
 */
class ReportObjectFormatter2 extends BaseFormattedObject {

	private static final Logger log = Logger.getLogger( "com.dranetor.reports.formatter.formatter.objectformatter.sectionformatter.object" );

	private final ConnectionTarget reportObject;
	private final ChangeContext dataSource;
	private final DataContext dataPosition;

	private ReportObjectFormatter formattedObject = null;

	public ReportObjectFormatter2( ConnectionTarget object, ChangeContext source, DataContext dataPosition, ObjectFormatParams parameters ) {
		super( parameters );
		reportObject = object;
		dataSource = source;
		this.dataPosition = dataPosition;
	}

	protected LayoutSection getFormattedObject() {
		return formattedObject;
	}

	protected void formatObjectInSection() throws FormatException {
		ObjectCache formatterCache = params.getFormatter( reportObject );

		boolean isEnabled = true;
		// The enabled flag is computed only for field inserts in final formatting. Every other
		// object stays enabled.
		if ( reportObject instanceof FieldInsertFactory && params.isFinal ) {
			isEnabled = shouldSuppress( ( FieldInsertFactory ) reportObject, dataSource );
		}

		// reuse a cached formatted object if it still fits
		if ( isReusable( formatterCache ) ) {
			formattedObject = formatterCache.get( dataSource );
			if ( formattedObject != null ) {
				// A cached object is reused only if it fits the height, fits the width or cutting
				// is allowed, is complete, is not under keepTogether, and has a matching enabled
				// flag. Example: a cached height of 800 fits in an available 1000.
				if ( formattedObject.getLayout().getHeight() <= params.getHeight() &&
						( formattedObject.getLayout().getWidth() <= params.getWidth() || params.allowCut ) &&
						formattedObject.isComplete() &&
						!params.isKeepTogether() &&
						formattedObject.isEnabled() == isEnabled ) {
					return;
				}
			}
		}

		formattedObject = ReportObjectFormatter.create(
				params.previous, params.next,
				reportObject, dataSource, dataPosition );
		formattedObject.enabled = isEnabled;

		// Full formatting is skipped only under keepTogether when the object fits, has no previous
		// object and is not special. The object is then left created but unformatted.
		if ( !( params.keepTogether && !exceedsSpace() &&
				!params.hasPreviousObject() &&
				!reportObject.isSpecial() ) ) {
			// The pending count is taken before formatting to detect whether formatting queued any
			// pending objects.
			int pendingCount = params.pendingObjects.size();

			formattedObject.format( dataSource, params.keepTogether, params.pendingObjects, params.getCachedSize() );

			if ( formattedObject.getFormatSize().getHeight() > params.getHeight() ) {
				int oldSize = formattedObject.getLayout().getHeight();
				if ( !isCutFailed() ) {
					// A cut is tried only while no earlier cut has failed. Otherwise cutResult
					// keeps its old value.
					cutResult = formattedObject.cut( params.getHeight(), params.isKeepTogether() );
				}
				// a null result means the object could not be cut
				if ( cutResult == null ) {
					if ( log.isDebugEnabled() ) {
						log.debug( "Unable to cut object: " + formattedObject.toString() );
					}
					cutFailed = true;
				} else {
					if ( log.isDebugEnabled() ) {
						log.debug( "Cut object: " + formattedObject.toString() +
								",  height before = " + oldSize + ", height after = " +
								formattedObject.getLayout().getHeight() );
					}
				}
			} else {
				CrystalAssert.check( formattedObject.isClosedAtBottom(), "Failed Assert: formattedObject.isClosedAtBottom ()" );
				// An object is cached only if it is reusable and formatting added no pending
				// objects.
				if ( isReusable( formatterCache ) && pendingCount == params.pendingObjects.size() && isCutFailed() ) {
					formatterCache.put( dataSource, formattedObject );
				}
			}
		} else {
			if ( log.isDebugEnabled() ) {
				log.debug( "Min formatted: " + formattedObject.toString() );
			}
		}
	}

	/**
	 * Returns true if a cached formatted object may be used
	 */
	private boolean isReusable( ObjectCache cache ) {
		if ( ObjectKinds.isSpecialObject( reportObject ) ) {
			return false;
		}

		return cache != null &&
				!params.hasPreviousObject() && !params.hasNextObject();
	}

	protected boolean exceedsSpace() {
		boolean exceedsSpace = false;
		// Before an object exists, empty margins are used. Example: a top position of 900 plus a
		// bottom margin of 200 gives 1100, which exceeds an available height of 1000.
		Margins margins = ( formattedObject == null ) ? Margins.EMPTY : formattedObject.getMargins();

		int horizontalGrowth = margins.getRight();
		int verticalGrowth = margins.getBottom();

		int objectHeight = reportObject.getTopPosition() + verticalGrowth;

		if ( objectHeight > params.getHeight() ) {
			exceedsSpace = true;
		}

		int objectWidth = reportObject.getLeftPosition() + horizontalGrowth;

		if ( objectWidth > this.params.getWidth() ) {
			exceedsSpace = true;
		}

		return exceedsSpace;
	}

	ConnectionTarget getReportObject() {
		return reportObject;
	}

	/**
	 * Returns whether the field object is shown at the time of final formatting.
	 */
	private boolean shouldSuppress( FieldInsertFactory factory, ChangeContext context ) {
		// The result starts as the inverse of the definition's hidden flag. It is then ANDed with
		// the processor's verdict when the source is a DataProcessor2. An exception asserts and
		// keeps the hidden-based value.
		boolean isEnabled = !factory.getFieldDefinition().isHidden();
		if ( context instanceof DataProcessor2 ) {
			try {
				isEnabled &= ( ( DataProcessor2 ) context ).shouldShowField( factory );
			} catch ( DataEngineException e ) {
				CrystalAssert.check( false );
			}
		}
		return isEnabled;
	}
}
