package com.dranetor.reports.formatter.formatter.paginator;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.layout.PageLayout;
import com.dranetor.reports.dataengine.DataContext;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.FormatContext;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.BaseObjectFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.LayoutOutcome;
import com.dranetor.reports.formatter.formatter.objectformatter.ObjectFormatParams;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatterContext;
import com.dranetor.reports.reportdefinition.Formatting;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Object formatter that formats only the part(s) of interest of a report
 * into a part page.
 */
public class ReportPartFormatter extends BaseObjectFormatter
{
	/**
	 * Equals Integer.MAX_VALUE and is used as an effectively unbounded page height.
	 */
	private static final int UNLIMITED = 2147483647;

	private static final Logger logger = Logger.getLogger("com.dranetor.reports.formatter.formatter.paginator");

	// The size of the page containing as much as possible.
	private final PageSizes fullPageSizes;

	// The smallest area containing data to be returned by the ReportPageParts.
	private final PartPage partPage;

	// The part options that specify what to format within the report.
	private final PartOptions partOptions;

	// Whether or not a part may span multiple output pages.
	private final boolean allowMultiplePages;

	// The top level formatter context.
	private final Formatting reportDocument;

	// The current field value we're trying to grab data from.
	private GroupPath position = null;

	static ReportPartFormatter create (FormatContext formatterContext,
	                                   FormatterContext formatterContext2, Formatting reportDocument,
	                                   boolean allowMultiplePages, PartOptions partOptions)
	    throws FormatException
	{
		// The height is UNLIMITED minus the top and bottom margins, so adding the margins back
		// cannot overflow int.
		ObjectFormatParams objectFormatParams =
		    formatterContext2.createParagraph(formatterContext, new TwipSize(
		        formatterContext.getPageSettings().getPageSize().getWidth(),
		        UNLIMITED - formatterContext.getPageSettings().getMargins().getTop() - formatterContext.getPageSettings().getMargins().getBottom()), false,
		                     1, 1, null, null, true, true, new ArrayList(), false);
		return new ReportPartFormatter(formatterContext2, objectFormatParams, reportDocument, allowMultiplePages,
		                               partOptions);
	}

	private ReportPartFormatter (FormatterContext formatterContext, ObjectFormatParams objectFormatParams,
	                             Formatting reportDocument, boolean allowMultiplePages, PartOptions partOptions)
	    throws FormatException
	{
		super(formatterContext, objectFormatParams, 0);

		//  now rollup the full extent of interesting area values for this page

		final TwipSize maxPageExtent = new TwipSize(this.getPageSettings().getPaperSize().getWidth(), UNLIMITED);
		final Margins margins = this.getPageSettings().getMargins();
		final PageLayout layout = this.getPageSettings().getLayoutSettings().getLayout();
		this.fullPageSizes = new PageSizes(maxPageExtent, margins);

		// The part page is used to collect only the part data that has
		// satisfied the constraints.
		this.partPage = new PartPage(objectFormatParams.owner, objectFormatParams.pageIndex,
		                             partOptions.partId, objectFormatParams.formatState, maxPageExtent, margins, layout);

		// transfer the part page to the "formattedPage" Member Variable
		super.formattedPage = partPage;

		// Initialize our constraints regarding this part.
		this.partOptions = partOptions;
		this.allowMultiplePages = allowMultiplePages;
		this.reportDocument = reportDocument;

		// Locate the field value that is the position within the report to
		// start looking for pagination parts.
		if (!this.seekStartPosition())
		    throw new FormatException(FormatterResources.getFactory(), "ErrorReachPartPosition", this.partOptions.positionKey);

		// Now that we've seeked to the start position, init our position.
		this.position = this.initPosition();
	}

	private GroupPath initPosition () throws FormatException
	{
		GroupPath position = null;

		// If we not start from reading data, no need to set the iterator
		if (this.recordNavigator.getStatus().isStartedWithoutData())
		{
			return position;
		}

		try
		{
			position = this.recordNavigator.getCurrentPosition();
		} catch (DataEngineException dee)
		{
			throw new FormatException(dee);
		}

		return position;
	}

	// Locate the position to start looking for pagination parts within the
	// report.  Returns true when the correct position within the report
	// has been found.
	private boolean seekStartPosition () throws FormatException
	{
		// Without a position key, formatting starts where the navigator already is.
		if (this.partOptions.positionKey == null || this.partOptions.positionKey.length() <= 0)
		{
			return true;
		}

		// Create a field value that will place us at the new data source
		// position.
		this.reportDocument.getDataSource().reset();
		GroupPath newPosition =
		    this.recordNavigator.findPosition(this.partOptions.positionKey);

		if (newPosition == null)
		{
			return false;
		}

		// Move to the using the correct direction.
		this.position = newPosition;
		// Forward seeks move one step. Backward seeks move partOptions.count steps, so the part
		// ends at the key.
		int timesMoved = 1;
		if (!this.partOptions.forward)
		    timesMoved =this. partOptions.count;
		for (; timesMoved > 0; timesMoved--)
		{
			// Seek to the next part position.
			if (!this.moveToNextPosition(this.partOptions.forward))
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns true if we should continue processing data.
	 */
	protected boolean shouldContinue (DataContext dataContext) throws FormatException
	{
		// A count of 0 or less means there is no page limit.
		if (this.partOptions.count > 0 &&
		 this.formattedPage.getPageCount() >= this.partOptions.count)
		{
			return false;
		}

		return true;
	}

	/**
	 * Moves to the next section.
	 */
	protected boolean moveToNextSection () throws FormatException
	{
		return this.moveToNextPosition(true);
	}


	/**
	 * Moves in the correct direction.
	 */
	private boolean moveToNextPosition (boolean direction)
	    throws FormatException
	{
		// don't browse data if it is getting beyond a singlepage part
		if (this.formattedPage.getPageCount() > 0 && !this.allowMultiplePages)
		{
			return false;
		}

		// If there was no current position, then we're done searching.
		if (this.position == null || this.position.equals(GroupPath.END))
		{
			return false;
		}

		// Set the new position.
		if (direction)
		    this.position = this.position.getNextSiblingGroupPath();
		else
		{
			// Do book-ends.
			if (this.position.distanceTo(this.position.first()) == 0)
			{
				return false;
			}

			this.position = this.position.getPrevSiblingGroupPath();
		}

		// Position to the destination position.
		if (!this.recordNavigator.moveTo(this.position,
		                                          this.reportDocument.getSortFields(), this.reportDocument.getGroupFields()))
		{
			return false;
		}
		
		// Make sure we fit all of the relevant fields into the page.
		if (!FitChecker.fits(this.recordNavigator, this.position, this.reportDocument.getDataSource()))
		{
			// Move position recursively
			return this.moveToNextPosition(direction);
		}

		return true;
	}

	protected FormattedObject formatObject (DataContext dataContext, LayoutOutcome layoutOutcome)
	    throws FormatException
	{
		final FormattedObject formattedObject =
		    super.formatObject(dataContext, layoutOutcome);

		// Our OF has only succeeded if it returns an object.
		this.formatSucceeded = formattedObject != null;

		return formattedObject;
	}

	protected void insertVerticalBreak() throws FormatException
	{
		// Parts are formatted on an unlimited-height page, so vertical breaks and full pages are
		// not expected.
		CrystalAssert.check(false, "Report parts formatter should not insert a " +
		                 "vertical break");
		super.insertVerticalBreak();
	}

	/**
	 * Makes sure the page is not full.  This method should never be called
	 * in the context of this formatter.
	 */
	protected boolean isPageFull ()
	{
		CrystalAssert.check(false, "Report parts formatter's page should not be full");
		return super.isPageFull();
	}

	PartPage getPartPage ()
	{
		return this.partPage;
	}

	protected void finishPage () throws FormatException
	{
		this.partPage.setPageSize(this.getPageSettings().getPageSize());
		super.finishPage();


		/* check if the page size beyond the full page size already
		 * in this case, break the page!!!  */

		CrystalAssert.check(this.partPage.getFullSize().getWidth() <=
		             this.fullPageSizes.getWidth(), "Failed Assert: formattedPage.getFullSize ().getWidth () <= " +
		                                       "fullPageSize.getWidth ()");
		CrystalAssert.check(this.partPage.getFullSize().getHeight() <=
		             this.fullPageSizes.getHeight(), "Faield Assert: formattedPage.getFullSize ().getHeight () <= " +
		                                        "fullPageSize.getHeight ()");

		// Rollup the actual paper size.
		this.fullPageSizes.rollup(this.partPage);

		// The full height shrinks to the content plus margins, but only when that is smaller than
		// the rolled-up height.
		int resultingHeight = this.partPage.getContentSize().getHeight() + this.fullPageSizes.getMargins().getTop() +
		                      this.fullPageSizes.getMargins().getBottom();

		if (resultingHeight < this.fullPageSizes.getHeight())
		{
			// Shrink the part page to be as small as follows.
			this.partPage.setFullSize(new TwipSize(
			    this.partPage.getFullSize().getWidth(), resultingHeight));
		}

		if (this.shrinkTopLevel)
		{
			// Shrink the top-level page.
			this.partPage.shrinkTopLevelPage();
		}

		// Make sure we can safely garbage collect from here on.
		this.partPage.releaseResources();

		
	}

	public void setSerialized (boolean serialized)
	{
		super.setSerialized(serialized);
	}

	/**
	 * Fields are never split across pages.
	 */
	protected boolean canBreakField (FormattedObject formattedField)
	{
		// fields are never allowed to break up
		return false;
	}

	protected boolean newRecordRequired (FormattedObject formattedObject)
	{
		return false;
	}

}
