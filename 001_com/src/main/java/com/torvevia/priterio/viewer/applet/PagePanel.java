/*
 * Shows one report page at a time from a ReportDocument inside a scroll pane. Mouse input becomes
 * tooltips, cursor changes, interactive sorts, drill-downs and hyperlink openings. Navigation,
 * search, refresh and record updates ask the document for a page and pass it through
 * setCurrentPage or updatePage, which reset search state, notify the PageStatus and recompute the
 * preferred size from the zoom factor. Component pixels and page pixels differ by pageOffset, and
 * twips converts page pixels to page units and back at the current zoom. setScrollPane must be
 * called before setDocument with a document, because showing the first page scrolls through the
 * scroll pane.
 */
package com.torvevia.priterio.viewer.applet;

import com.torvevia.priterio.viewer.core.JobObserver;
import com.torvevia.priterio.viewer.core.PrintObserver;
import com.torvevia.priterio.viewer.core.RecordConsumer;
import com.torvevia.priterio.viewer.core.RecordObserver;
import com.torvevia.priterio.viewer.core.ReportDocument;
import com.torvevia.priterio.viewer.core.ReportGroup;
import com.torvevia.priterio.viewer.core.ReportPage;
import com.torvevia.priterio.viewer.core.ReportPagePrinter;
import com.torvevia.priterio.viewer.core.SortSpecification;
import com.torvevia.priterio.viewer.core.Stoppable;
import com.torvevia.priterio.viewer.core.SubreportID;
import com.dranetor.Utilities.ColorUtil;
import com.dranetor.Utilities.DrawString;
import com.dranetor.Utilities.Environment;
import com.dranetor.Utilities.Twips;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.ImageObserver;
import java.awt.print.PrinterAbortException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;

/**
 * The panel registers itself in several roles: the document calls recordUpdate when records or
 * bitmaps arrive, printInteractively receives it as the print observer, and the job observer can
 * call stop while a search or group lookup runs.
 */
public class PagePanel extends JComponent implements PageView, PrintObserver,
                                                     ImageObserver,
                                                     RecordObserver,
                                                     Stoppable,
                                                     Scrollable
{	

	/**
	 * viewerUI must be non-null because the initial zoom is read from it. Tooltips go through the
	 * setter so the shared ToolTipManager registration happens only when they are requested.
	 */
	public PagePanel(ViewerUI viewerUI,
					 boolean canDrillDown, 
					 boolean enableHyperlink,
					 boolean enableInteractiveSort,
					 boolean showReportTooltips)
	{
		this.viewerUI = viewerUI;
		this.canDrillDown = canDrillDown;
		this.enableHyperlink = enableHyperlink;
		this.enableInteractiveSort = enableInteractiveSort;
		setShowReportTooltips(showReportTooltips);

		zoomFactor = this.viewerUI.getZoomFactor();

		setBackground(ColorUtil.slightlyBrighter(Color.gray));

		addListeners();
	}
	
	/**
	 * Clicks are handled on press, so a double click arrives as a second press with count 2 after
	 * the single-click handling has already run for the first press.
	 */
	private void addListeners()
	{
		addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent event)
			{
				handleClick(event.getX(), event.getY(),
							event.getClickCount());
			}
		});

		addMouseMotionListener(new MouseMotionAdapter()
		{
			public void mouseMoved(MouseEvent event)
			{
				updateCursor(event.getX(), event.getY());
			}
		});
	}
	
	public void setAlbumView(AlbumView albumView)
	{
		this.albumView = albumView;
	}


	//////////////////////////////////////////////////////////////////////
	// CENTRAL ELEMENTS

	// The PageStatus provides callbacks to update the user interface
	// when the document, page, etc. changes, so the components know
	// they need to update themselves.
	public void setPageStatus(PageStatus pageStatus)
	{
		this.pageStatus = pageStatus;
	}

	// Set the document used by the PagePanel.
	// Also initializes the PagePanel
	public void setDocument(ReportDocument document)
	{
		// Search, sort and page state are cleared before the first page is shown, and pageChanged
		// fires with no page so the status can clear itself.
		this.document = document;

		// Clear search/sort variables
		highlightRect = null;
		searchIndex = 0;
		recordSearchIndex = 0;
		interactiveSort = null;

		currentPage = null;
		currentPageN = 0;
		requestedPageN = 0;

		if(pageStatus != null)
		{
			pageStatus.pageChanged();
		}

		updatePreferredSize();

		if(this.document == null)
		{
			repaint();
			return;
		}
		else
		{
			// This dereferences scrollPane, which is why setScrollPane has to come first.
			showFirstPage(true);
			// Set only after the first page request, so the loading text stays visible until then.
			documentLoaded = true;
		}
	}

	public void setScrollPane(JScrollPane scrollPane)
	{
		this.scrollPane = scrollPane;
	}

	/**
	 * The mouse position goes from component pixels to page pixels by removing pageOffset, then to
	 * page units through twips, where the page looks up its tooltip.
	 */
	public String getToolTipText(MouseEvent event)
	{
		if(showReportTooltips && (currentPage != null))
		{
			int pageX = toPageX(event.getX());
			int pageY = toPageY(event.getY());
		
			Point point =
				twips.fromNPixels(new Point(pageX, pageY));

			return currentPage.findTooltip(point);
		}
		
		// With report tooltips off or no page shown, the component's own tooltip text is used.
		return super.getToolTipText();
	}

	void updateCursor(int screenX, int screenY)
	{

		int pageX = toPageX(screenX);
		int pageY = toPageY(screenY);
		
		Point point = twips.fromNPixels(new Point(pageX, pageY));

		int cursorID = Cursor.DEFAULT_CURSOR;
		
		if((currentPage != null) && (! printing))
		{
			// interactiveSort also holds the hovered sort control that paintComponent highlights,
			// so it is cleared first and set again only while a sort control is under the pointer.
			// The reference comparison repaints as soon as the hovered control changes.
			SortSpecification oldSort = interactiveSort;
			interactiveSort = null;

			if(enableInteractiveSort && (albumView != null))
			{
				interactiveSort = currentPage.getInteractiveSort(point);
				if(oldSort != interactiveSort)
				{
					// Repaint to get rid of any sort button
					// changes right now, even if the cursor
					// isn't where we want to set it.
					repaint();
				}
			}

			// Sort controls take priority, so drill-down and hyperlink cursors are only considered
			// away from them.
			if(interactiveSort == null)
			{
				// Drill-down types: 1 group, 3 chart, 4 map,
				// 5 subreport drill-down, 6 on-demand subreport
				int drillType = currentPage.getDrillDownType(point);
				if(canDrillDown && (albumView != null) &&
				   ((drillType == 1) ||
					(drillType == 3) ||
					(drillType == 4) ||
					(drillType == 5)))
				{
					cursorID = Cursor.CROSSHAIR_CURSOR;
				}
				
				// The hand cursor overrides the crosshair when both apply, and type 6 shows it
				// even when drill-down and hyperlinks are disabled.
				if((enableHyperlink &&
					currentPage.hasHyperlink(point)) ||
				   (drillType == 6))
				{
					cursorID = Cursor.HAND_CURSOR;
				}
			}
		}
		
		setCursor(Cursor.getPredefinedCursor(cursorID));
	}

	void handleClick(int screenX, int screenY,
					 int clickCount)
	{
		if((currentPage == null) || printing)
		{
			return;
		}
		
		int pageX = toPageX(screenX);
		int pageY = toPageY(screenY);
		
		Point point = twips.fromNPixels(new Point(pageX, pageY));
		
		// A single click tries, in order, a sort control, an on-demand subreport (type 6) and a
		// hyperlink, returning after the first that applies.
		if(clickCount == 1)
		{
			SortSpecification sort = null;

			if(enableInteractiveSort && (albumView != null))
			{
				sort = currentPage.getInteractiveSort(point);
			}

			if(sort != null)
			{
				// changeSort runs only when the clicked control is not already the active sort,
				// but the control still becomes the hover state and is repainted.
				if(! currentPage.isCurInteractiveSort(sort))
				{
					albumView.changeSort(sort);
				}

				interactiveSort = sort;
				repaint();
				return;
			}

			if((albumView != null) && (currentPage.getDrillDownType(point) == 6))
			{
				SubreportID subrpID =
					currentPage.findSubreportID(point);
				if(subrpID != null)
				{
					albumView.drillDownOnSubreport(subrpID);
					return;
				}
			}

			if(enableHyperlink)
			{
				String url = currentPage.getHyperlinkText(point);
				if((url != null) && (url.length() > 0))
				{
					try
					{
						// mailto links are passed as they are; any other link is resolved against
						// a base URL.
						if(url.startsWith("mailto:"))
						{
							viewerUI.hyperlinkClicked
								(new URL(url));
						}
						else
						{
							URL baseURL =
								viewerUI.getDocumentURL();
							// Without a document URL from viewerUI, the base comes from the server
							// parameters if present, otherwise from the report name. If that is no
							// valid URL, baseURL stays null, and new URL(null, url) then succeeds
							// only for an absolute link; otherwise the invalid-URL message is
							// shown.
							if(baseURL == null)
							{
								String docURL = document.getReportName();
								if(document.getServerParameters() != null)
								{
									docURL = document.getServerParameters();
								}
								
								try
								{
									baseURL = new URL(docURL);
								}
								catch(MalformedURLException e)
								{
									// Ignore
								}
							}
							
							viewerUI.hyperlinkClicked
								(new URL(baseURL, url));
						}
					}
					catch(MalformedURLException e1)
					{
						viewerUI.showErrorMessage
							(viewerUI.getViewerStrings
							 ().invalidURL);
					}
				}
			}
		}
		else if(clickCount == 2)
		{
			SortSpecification sort = null;

			if(enableInteractiveSort && (albumView != null))
			{
				sort = currentPage.getInteractiveSort(point);
			}

			// A double click on a sort control does nothing, because the first press of the pair
			// already applied the sort.
			if(sort != null)
			{
				return;
			}

			if(canDrillDown && (albumView != null))
			{
				int drillType = currentPage.getDrillDownType(point);
				if((drillType == 1) ||
				   (drillType == 2))
				{
					ReportGroup group =
						currentPage.findDrillDownGroup(point);
					if(group != null)
					{
						albumView.drillDown(group);
					}
				}
				else if(drillType == 3)
				{
					// Chart and map drill-downs get the point relative to the page margins. For
					// example, point (1500, 2000) with left margin 720 and top margin 1080 becomes
					// (780, 920).
					Insets margins = currentPage.getPageMargins();

					albumView.drillDownOnChart(currentPageN,
											   point.x - margins.left,
											   point.y - margins.top);
				}
				else if(drillType == 4)
				{
					Insets margins = currentPage.getPageMargins();

					albumView.drillDownOnMap(currentPageN,
											 point.x - margins.left,
											 point.y - margins.top);
				}
				else if(drillType == 5)
				{
					SubreportID subrpID =
						currentPage.findSubreportID(point);
					if(subrpID != null)
					{
						albumView.drillDownOnSubreport
							(subrpID);
					}
				}
			}
		}
	}
	
	/**
	 * Allows placeholders and cheaper rendering but passes allowPlaceholders as false.
	 */
	private boolean goToPage(int desiredPageN)
	{
		return findAndShowPage(desiredPageN, true,
							   true, false);
	}

	/**
	 * The page number is clamped before the lookup. For example, 0 becomes 1, and 12 becomes 9
	 * when the last page is known to be 9. While the last page is unknown, a larger number goes to
	 * the document unchanged.
	 */
	private boolean findAndShowPage(int desiredPageN,
									boolean usePlaceholders,
									boolean useCheaperRendering,
									boolean allowPlaceholders)
	{
		if(desiredPageN < 1)
		{
			desiredPageN = 1;
		}
		else if(document.isLastPageNKnown() &&
				(desiredPageN > document.getLastPageN()))
		{
			desiredPageN = document.getLastPageN();
		}

		// Recorded even if findPage returns null, so refresh, reset and setSelectionFormula ask
		// for this page again.
		requestedPageN = desiredPageN;
		
		ReportPage newPage =
			document.findPage(this, desiredPageN, usePlaceholders,
							  useCheaperRendering,
							  true, allowPlaceholders);

		return setCurrentPage(newPage);
	}

	private boolean showGroupPage(ReportGroup group)
	{
		ReportPage newPage = document.findPage(this, group);
		
		return setCurrentPage(newPage);
	}

	private boolean findTextPage(String text,
								 int startPageN)
	{
		ReportPage newPage = document.findPage(this, text, startPageN);
		return setCurrentPage(newPage);
	}

	private boolean gotoLastPage()
	{
		ReportPage newPage = document.findLastPage(this);
		return setCurrentPage(newPage);
	}
	
	/**
	 * Returns false only for a null page, which leaves the current page as it is. The same page
	 * object returns true without notifying the status or resizing.
	 */
	private synchronized boolean setCurrentPage(ReportPage newPage)
	{
		if(newPage == null)
		{
			return false;
		}
		
		if(currentPage == newPage)
		{
			// The page hasn't changed, but it was found,
			// so still return true.
			return true;
		}

		// The highlight and search positions belong to a page number, so a new object for the same
		// number keeps them.
		if(currentPageN != newPage.getPageN())
		{
			highlightRect = null;
			searchIndex = 0;
			recordSearchIndex = 0;
		}

		// A page may still contain placeholders or lack needed
		// bitmaps; in that case ask the document for the full page.

		if(newPage.hasPlaceholders() ||
		   newPage.isMissingNeededBitmap())
		{
			// The second lookup forbids placeholders. If it returns nothing or a page without
			// content, the partial page is shown instead.
			ReportPage replacementPage =
				document.findPage(this,
								  newPage.getPageN(),
								  false, // Don't use placeholders
								  newPage.isMissingPageCount(),
								  false,
								  false); // Don't generate new placeholders
			if((replacementPage == null) ||
			   (! replacementPage.hasContent()))
			{
				// No usable page was returned, keep the given one
			}
			else
			{
				newPage = replacementPage;
			}
		}
		currentPage = newPage;
		currentPageN = currentPage.getPageN();
		// Brings the request in line with the page actually shown, so later refreshes ask for it.
		requestedPageN = currentPageN;

		// Apply the document options (group tree, zoom factor)
		// to the PageStatus once.
		if ((pageStatus != null) && !document.isDocumentOptionApplied())
		{
			pageStatus.updateReportHasGroupTree(document.getHasGroupTree(currentPageN));
			pageStatus.updateZoomFactor(document.getZoomFactor());
			document.documentOptionApplied(true);
		}

		if(pageStatus != null)
		{
			pageStatus.pageChanged();
		}
		
		updatePreferredSize();

		return true;
	}

	/**
	 * Returns true only when the preferred size changed. A zoom of -1 or -2 is resolved against
	 * the viewport; with no page, no page size or no scroll pane it falls back to 100.
	 */
	private boolean updatePreferredSize()
	{	
		Dimension oldSize = getPreferredSize();

		Dimension newSize = new Dimension(0, 0);

		// -1: fit the whole page, -2: fit the page width
		int zoomFactor = this.zoomFactor;
		if(((this.zoomFactor == -2) ||
			(this.zoomFactor == -1)) &&
		   (currentPage != null) &&
		   (scrollPane != null))
		{
			Dimension pageSize = currentPage.getPageSize();
			if(pageSize != null)
			{
				// 20 pixels are subtracted from the viewport size
				Dimension viewportSize =
					scrollPane.getViewport().getSize();
				// The computed fit zoom is clamped to 10..400.
				zoomFactor = clampZoom(twips.calcZoomFactor
									   (pageSize.width,
										viewportSize.width - 20));
				if(this.zoomFactor == -1)
				{
					// Fit both directions, so take minimum
					// adjustment
					int t =
						clampZoom(twips.calcZoomFactor
								  (pageSize.height,
								   viewportSize.height - 20));
					// For example, a width fit of 150 and a height fit of 80 give 80, so the whole
					// page fits.
					if(zoomFactor > t)
					{
						zoomFactor = t;
					}
				}
			}
		}

		if((zoomFactor == -2) ||
		   (zoomFactor == -1))
		{
			zoomFactor = 100;
		}

		if(zoomFactor != twips.getZoomFactor())
		{
			twips.setZoomFactor(zoomFactor);
		}
		
		if(currentPage != null)
		{
			Dimension pageSize =
				twips.toNPixels(currentPage.getPageSize());

			// The page in pixels gets a 10-pixel border on each side.
			newSize.width = pageBorder + pageSize.width  + pageBorder;
			newSize.height = pageBorder + pageSize.height + pageBorder;

			pageOffset = new Point(pageBorder, pageBorder);

			if(scrollPane != null)
			{
				Dimension viewportSize =
					scrollPane.getViewport().getSize();
				// A page smaller than the viewport is stretched to the viewport size and centred.
				// For example, a 900-pixel viewport and a 600-pixel page give a width of 900 and
				// pageOffset.x of 150.
				if(newSize.width < viewportSize.width)
				{
					newSize.width = viewportSize.width;
					pageOffset.x = (newSize.width - pageSize.width) / 2;
				}
				if(newSize.height < viewportSize.height)
				{
					newSize.height = viewportSize.height;
					pageOffset.y = (newSize.height - pageSize.height) / 2;
				}
			}
		}

		// paintComponent calls this method on every paint, so skipping setPreferredSize and
		// revalidate when nothing changed avoids a layout pass per paint.
		if(newSize.equals(oldSize))
		{
			return false;
		}

		setPreferredSize(newSize);

		// Since we've changed the preferred size, the enclosing
		// viewport needs to update its scrollbars.
		revalidate();
		
		return true;
	}

	private static int clampZoom(int zoomFactor)
	{
		if(zoomFactor > maxZoomFactor)
		{
			zoomFactor = maxZoomFactor;
		}
		else if(zoomFactor < minZoomFactor)
		{
			zoomFactor = minZoomFactor;
		}

		return zoomFactor;
	}
	
	/**
	 * Unlike setCurrentPage, this clears search and hover state whatever the page number and
	 * accepts null, which empties the view. It repaints and returns whether a page was given.
	 */
	private boolean updatePage(ReportPage newPage)
	{
		highlightRect = null;
		searchIndex = 0;
		recordSearchIndex = 0;
		interactiveSort = null;

		if(newPage == null)
		{
			currentPage = null;
			currentPageN = 0;
			requestedPageN = 0;

			if(pageStatus != null)
			{
				pageStatus.pageChanged();
			}

			updatePreferredSize();
		}
		else
		{
			setCurrentPage(newPage);
		}

		repaint();
		
		return (newPage != null);
	}

	/**
	 * pageOffset is where the page's top-left corner sits in component pixels; the next four
	 * methods add or remove it.
	 */
	private int toPageX(int screenX)
	{
		return screenX - pageOffset.x;
	}

	private int toPageY(int screenY)
	{
		return screenY - pageOffset.y;
	}

	private int toScreenX(int pageX)
	{
		return pageX + pageOffset.x;
	}

	private int toScreenY(int pageY)
	{
		return pageY + pageOffset.y;
	}

	public String getPagePanelName()
	{
		return "PagePanel";
	}

	/**
	 * paintComponent fills the visible area with the background itself.
	 */
	public boolean isOpaque()
	{
		return true;
	}
	
	public void paintComponent(Graphics graphics)
	{
		// Recomputed first so fit zooms follow viewport resizes before anything is drawn.
		updatePreferredSize();
		
		Rectangle drawRect =
			new Rectangle(0, 0, getSize().width, getSize().height);
			
		if(scrollPane != null)
		{
			// Inside a scroll pane, only the visible part of the view is filled and drawn.
			drawRect = scrollPane.getViewport().getViewRect();
		}
		graphics.setColor(getBackground());
		graphics.fillRect(drawRect.x, drawRect.y,
						  drawRect.width, drawRect.height);

		if(currentPage == null)
		{
			// The loading text appears only before a document has been shown. Afterwards, an empty
			// view draws just the background.
			if(! documentLoaded)
			{
				ViewerStrings viewerStrings =
					viewerUI.getViewerStrings();

				DrawString drawString = null;
				if(graphics instanceof Graphics2D)
				{
					drawString =
						new DrawString((Graphics2D)graphics);
					drawString.beginDrawing();
				}

				graphics.setColor(Color.white);
				Font font = new Font("Dialog", Font.ITALIC, 10);
				
				graphics.setFont(font);
				
				graphics.drawString(viewerStrings.coreStrings.
									loading, 5, 15);
				
				if(drawString != null)
				{
					drawString.endDrawing();
				}
			}

			return;
		}

		// Nothing is drawn when the page size cannot be converted to pixels.
		if(twips.toNPixels(currentPage.getPageSize()) == null)
		{
			return;
		}

		DrawString drawString = null;
		if(graphics instanceof Graphics2D)
		{
			drawString = new DrawString((Graphics2D)graphics);
			drawString.beginDrawing();
		}

		// The page origin in component pixels and the visible area, widened by pageBorder, are
		// converted to page units for the page's draw methods.
		int screenOriginX = twips.fromNPixels(toScreenX(0));
		int screenOriginY = twips.fromNPixels(toScreenY(0));

		Rectangle pageRect = twips.fromNPixels(
			new Rectangle(toPageX(drawRect.x),
						  toPageY(drawRect.y),
						  drawRect.width + pageBorder,
						  drawRect.height + pageBorder));

		currentPage.draw((Graphics2D)graphics, twips,
				   screenOriginX, screenOriginY, pageRect);
		
		if(drawString != null)
		{
			drawString.endDrawing();
		}
		
		// highlightRect is already in component pixels and is drawn over the page content.
		if(highlightRect != null)
		{
			graphics.setColor(Color.red);
			graphics.drawRect(highlightRect.x, highlightRect.y,
							  highlightRect.width, highlightRect.height);
		}

		// Sort controls are drawn last, with the hovered sort passed so that control can be shown
		// differently.
		if(enableInteractiveSort)
		{
			currentPage.drawSortControls
				((Graphics2D) graphics, twips,
				 screenOriginX, screenOriginY, interactiveSort,
				 pageRect);
		}
	}
	
	/**
	 * rect is in page pixels. It is grown by one pixel on each side and moved into component
	 * pixels so the red frame surrounds the match.
	 */
	private void scrollToRect(Rectangle rect)
	{
		highlightRect = null;
		if((rect != null))
		{
			highlightRect =
				new Rectangle(toScreenX(rect.x-1),
							  toScreenY(rect.y-1),
							  rect.width+2,
							  rect.height+2);

			final JViewport viewport = scrollPane.getViewport();

			// Deferred to the event queue so scrolling happens after the revalidate from a page
			// change has been laid out. JViewport.scrollRectToVisible takes viewport coordinates,
			// hence the subtraction of the view position. Simple scroll mode makes the jump redraw
			// the whole view.
			EventQueue.invokeLater(new Runnable()
			{
				public void run()
				{
					int oldScrollMode = viewport.getScrollMode();
					viewport.setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
					Point p = viewport.getViewPosition();
					viewport.scrollRectToVisible
						(new Rectangle(highlightRect.x - p.x,
									   highlightRect.y - p.y,
									   highlightRect.width+1,
									   highlightRect.height+1));
					viewport.setScrollMode(oldScrollMode);
					repaint();
				}
			});
		}
	}

	// PageView interface

	public Component getComponent()
	{
		return this;
	}

	public String getViewID()
	{
		// Tab ID of the subreport on the current page,
		// or an empty string.
		SubreportID subrpID = document.getSubreportID(currentPageN);
		return (subrpID == null) ? "" : subrpID.getTabID();
	}
	
	public int getZoomFactor()
	{
		return zoomFactor;
	}

	/**
	 * Accepts -1 or -2 for the fit modes, or a percentage, which is stored as given; only fit
	 * results pass through clampZoom.
	 */
	public void setZoomFactor(int zoomFactor)
	{
		this.zoomFactor = zoomFactor;
		updatePreferredSize();

		// The highlight's pixel coordinates belong to the old zoom, so it is dropped.
		highlightRect = null;
		
		repaint();
	}

	public int getCurPageN()
	{
		return currentPageN;
	}

	public void showFirstPage(boolean scrollToTop)
	{
		goToPage(1);
		
		if(scrollToTop)
		{
			// Scroll from the event queue, after pending
			// layout updates have been handled.

			final JViewport viewport = scrollPane.getViewport();
			final JScrollBar vertBar = scrollPane.getVerticalScrollBar();
			final JScrollBar horizBar =
				scrollPane.getHorizontalScrollBar();

			EventQueue.invokeLater(new Runnable()
			{
				public void run()
				{
					int oldScrollMode = viewport.getScrollMode();
					viewport.setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
					// Minimum on both bars shows the top-left corner of the page.
					vertBar.setValue(vertBar.getMinimum());
					horizBar.setValue(horizBar.getMinimum());
					viewport.setScrollMode(oldScrollMode);
					repaint();
				}
			});
		}
		else
		{
			repaint();
		}
	}

	public void showLastPage(boolean scrollToBottom)
	{
		gotoLastPage();
		
		if(scrollToBottom)
		{
			final JViewport viewport = scrollPane.getViewport();
			final JScrollBar vertBar = scrollPane.getVerticalScrollBar();
			final JScrollBar horizBar =
				scrollPane.getHorizontalScrollBar();

			EventQueue.invokeLater(new Runnable()
			{
				public void run()
				{
					int oldScrollMode = viewport.getScrollMode();
					viewport.setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
					// The scroll bar model keeps the value at or below maximum minus extent, so
					// this shows the bottom of the page.
					vertBar.setValue(vertBar.getMaximum());
					horizBar.setValue(horizBar.getMinimum());
					viewport.setScrollMode(oldScrollMode);
					repaint();
				}
			});
		}
		else
		{
			repaint();
		}
	}

	public void showPrevPage()
	{
		gotoPrevPage(true);
	}

	/**
	 * Does nothing on page 1.
	 */
	private void gotoPrevPage(boolean repaintNow)
	{
		if(currentPageN > 1)
		{
			goToPage(currentPageN - 1);
			if(repaintNow)
			{
				repaint();
			}
		}
	}

	public void showNextPage()
	{
		gotoNextPage(true);
	}

	/**
	 * Past a known last page, goToPage clamps back to the last page, so this still repaints it.
	 */
	private void gotoNextPage(boolean repaintNow)
	{
		if(goToPage(currentPageN + 1))
		{
			if(repaintNow)
			{
				repaint();
			}
		}
	}

	public void showPage(int pageN)
	{
		if(goToPage(pageN))
		{
			repaint();
		}
	}

	/**
	 * Scrolls up one block on the event thread and waits for the result. The one-element array
	 * carries the result out of the Runnable, which can only capture final variables.
	 */
	public void pageUp()
	{
		final JViewport viewport = scrollPane.getViewport();
		final JScrollBar scrollBar =
			scrollPane.getVerticalScrollBar();

		final boolean[] scrolled = new boolean[1];
		try
		{
			EventQueue.invokeAndWait(new Runnable()
			{
				public void run()
				{
					int oldPosition = scrollBar.getValue();
					scrollBar.setValue
						(oldPosition-scrollBar.getBlockIncrement(-1));
					scrolled[0] =
						(scrollBar.getValue() < oldPosition);
				}
			});
		}
		catch(Exception e)
		{}
		
		// When the bar was already at the top, the previous page is shown with its bottom visible.
		if(! scrolled[0])
		{
			if (currentPageN >= 2)
			{
				// No need to actually repaint here,
				// since we are about to scroll the
				// page anyway.

				gotoPrevPage(false);
				
				EventQueue.invokeLater(new Runnable()
				{
					public void run()
					{
						int oldScrollMode =
							viewport.getScrollMode();
						viewport.setScrollMode(JViewport.SIMPLE_SCROLL_MODE);

						scrollBar.setValue(scrollBar.getMaximum());
						viewport.setScrollMode(oldScrollMode);

						repaint();
					}
				});
			}
		}
	}

	/**
	 * Mirrors pageUp. When the bar cannot move down, the next page is shown from its top, unless
	 * the current page is known to be the last.
	 */
	public void pageDown()
	{
		final JViewport viewport = scrollPane.getViewport();
		final JScrollBar scrollBar =
			scrollPane.getVerticalScrollBar();

		final boolean[] scrolled = new boolean[1];
		try
		{
			EventQueue.invokeAndWait(new Runnable()
			{
				public void run()
				{
					int oldPosition = scrollBar.getValue();
					scrollBar.setValue
						(oldPosition+scrollBar.getBlockIncrement(1));
					scrolled[0] =
						(scrollBar.getValue() > oldPosition) ;
				}
			});
		}
		catch(Exception e)
		{}

		if(! scrolled[0])
		{
			if(document != null)
			{
				if((! document.isLastPageNKnown()) ||
				   (currentPageN < document.getLastPageN()))
				{
					// No need to actually repaint here,
					// since we are about to scroll the
					// page anyway.

					gotoNextPage(false);

					EventQueue.invokeLater(new Runnable()
					{
						public void run()
						{
							int oldScrollMode =
								viewport.getScrollMode();
							viewport.setScrollMode
								(JViewport.SIMPLE_SCROLL_MODE);
							
							scrollBar.setValue
								(scrollBar.getMinimum());
							viewport.setScrollMode
								(oldScrollMode);

							repaint();
						}
					});
				}
			}
		}
	}
	
	public void showGroup(ReportGroup group)
	{
		ViewerStrings viewerStrings = viewerUI.getViewerStrings();
	
		if(currentPage == null)
		{
			return;
		}

		// The flag is cleared before registering as a job; stop sets it, and a stopped lookup then
		// shows no not-found message.
		stopped = false;

		// Register as a job so that the user can stop it.
		document.getJobObserver().addJob(this);

		highlightRect = null;

		if(showGroupPage(group))
		{
			// The group's area on the page, in page units, is converted to pixels to highlight and
			// scroll to it.
			scrollToRect(twips.toNPixels
						 (currentPage.findGroup(group, false)));
		}
		else if(! stopped)
		{
			viewerUI.showErrorMessage(viewerStrings.groupNotFound);
		}
		
		document.getJobObserver().removeJob(this);
		
		repaint();
	}

	public void showTextSearch(String textToSearch)
	{
		// Clears record-search state so the two kinds of search do not continue each other's
		// position.
		lastSearchFormula = null;
		recordSearchIndex = 0;
		
		ViewerStrings viewerStrings = viewerUI.getViewerStrings();
		
		if(currentPage == null)
		{
			return;
		}

		// Repeating the same text advances through matches, while new text starts at the first
		// match on the current page.
		if((lastSearchString == null) ||
		   (! lastSearchString.equals(textToSearch)))
		{
			searchIndex = 0;
		}
		lastSearchString = textToSearch;

		stopped = false;

		// Register as a job so that the user can stop it.
		document.getJobObserver().addJob(this);
		
		Rectangle result =
			twips.toNPixels
			(currentPage.findString(textToSearch, searchIndex));

		// After the last match on this page, the document is asked for a page containing the text
		// from the next page on. For example, with two matches on the page, the third search gets
		// null here, moves on and restarts at index 0.
		if(result == null)
		{
			if(! currentPage.isLastPage())
			{
				if(findTextPage(textToSearch, currentPageN + 1))
				{
					searchIndex = 0;
					result = twips.toNPixels
						(currentPage.findString
						 (textToSearch, 0));
				}
			}
		}

		if(result == null)
		{
			if(! stopped)
			{
				viewerUI.showErrorMessage
					(viewerStrings.textNotFound);
			}
		}
		else
		{
			// Counts the shown match, so the next call asks for the following one.
			searchIndex++;
			scrollToRect(result);
		}
		
		document.getJobObserver().removeJob(this);
		
		repaint();
	}

	public void showRecordSearch(String newSearchFormula)
	{
		// Clears text-search state, as showTextSearch does for record searches.
		lastSearchString = null;
		searchIndex = 0;

		if(currentPage == null)
		{
			return;
		}

		if((lastSearchFormula == null) ||
		   (! lastSearchFormula.equals(newSearchFormula)))
		{
			recordSearchIndex = 0;
		}
		lastSearchFormula = newSearchFormula;

		// The record search can span pages, so the document's
		// find method is used; it updates startRecord.
		int[] startRecord = new int[1];
		startRecord[0] = recordSearchIndex;

		Rectangle result = null;
		if(setCurrentPage(document.findPage(this, newSearchFormula,
											currentPageN, startRecord)))
		{
			result = twips.toNPixels
				(currentPage.findSection(startRecord[0]));
		}
			
		// A failed search changes neither the index nor the highlight and shows no message.
		if(result != null)
		{
			// Continue after the found record next time.
			recordSearchIndex = startRecord[0] + 1;
			scrollToRect(result);
			repaint();
		}
	}

	public String getLastSearchString()
	{
		return lastSearchString;
	}

	public String getLastSearchFormula()
	{
		return lastSearchFormula;
	}

	// Print - this will cause the report to print out.
	public void printReport()
	{
		// Printing is skipped with no page shown or when the environment cannot print.
		if(currentPage == null)
		{
			return;
		}

		if(! Environment.canPrint())
		{
			return;
		}
		
		ReportPagePrinter printer = new ReportPagePrinter();

		// Register the printer as a job so that the user can stop it.
		JobObserver jobObserver = document.getJobObserver();
		jobObserver.addJob(printer);

		
		try
		{
			// While true, clicks are ignored and the cursor stays the default.
			printing = true;
			printer.printInteractively(document, null, this);
		}
		catch(java.lang.ThreadDeath t)
		{
			throw t;
		}
		catch(PrinterAbortException e)
		{
			// User stopped printing
		}
		catch(Throwable t)
		{
			System.err.println("Problem:");
			t.printStackTrace();
			viewerUI.showErrorMessage(viewerUI.getCoreStrings
									  ().cannotPrint);
		}
		finally
		{
			// Runs on every outcome, so the flag and the job registration never outlive the print.
			printing = false;
			jobObserver.removeJob(printer);
		}

		repaint();
	}

	public void setCanDrillDown(boolean canDrill)
	{
		this.canDrillDown = canDrill;
	}

	public void setEnableHyperlink(boolean enableHyperlink)
	{
		this.enableHyperlink = enableHyperlink;
	}
	
	public void setEnableInteractiveSort(boolean enableInteractiveSort)
	{
		this.enableInteractiveSort = enableInteractiveSort;
		repaint();
	}

	public void setShowReportTooltips(boolean showReportTooltips)
	{
		// The equality check keeps registration from running twice. Because the field starts
		// false, a false value from the constructor registers nothing.
		if(this.showReportTooltips == showReportTooltips)
		{
			return;
		}

		this.showReportTooltips = showReportTooltips;

		ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
		if(this.showReportTooltips)
		{
			toolTipManager.registerComponent(this);
		}
		else
		{
			toolTipManager.unregisterComponent(this);
		}
	}
	
	public boolean setSelectionFormula(String[] selectionFormula)
	{
		// When the document reports no change, nothing is reloaded and true is returned.
		if((document != null) &&
		   document.setSelectionFormula(selectionFormula))
		{
			return updatePage
				(document.findPage(this, requestedPageN));
		}

		return true;
	}
	
	public boolean refresh(boolean cacheIsOkay)
	{
		if(document == null)
		{
			return false;
		}

		// Cleared so the loading text shows if the refresh yields no page.
		documentLoaded = false;

		int pageN = requestedPageN;

		if(pageN < 1)
		{
			pageN = 1;
		}
		return updatePage(document.refresh(this, pageN, cacheIsOkay));
	}

	public void interact()
	{
		updatePage(document.interact(this, 1));
	}
	
	public void reset()
	{
		// document must be non-null here. A requestedPageN of 0 is clamped to page 1 by
		// findAndShowPage.
		documentLoaded = false;

		document.reset();

		// Clear search/sort variables
		highlightRect = null;
		searchIndex = 0;
		recordSearchIndex = 0;
		interactiveSort = null;

		// Refresh the page
		goToPage(requestedPageN);
		repaint();
	}

	/**
	 * Clears the page and tells the status and layout, so the view empties after the document
	 * shuts down.
	 */
	public void shutDown()
	{
		if(document != null)
		{
			document.shutDown();
		}

		currentPage = null;
		currentPageN = 0;
		requestedPageN = 0;

		if(pageStatus != null)
		{
			pageStatus.pageChanged();
		}

		updatePreferredSize();
		repaint();
	}

	// PrintObserver interface

	public void printingPage(int pageN, int copyN, boolean collate)
	{
		// Shows each page as it prints; copy number and collation do not affect the view.
		showPage(pageN);
	}

	// ImageObserver interface
	
	public boolean imageUpdate(Image image, int info,
							   int z, int z0,
							   int width, int height)
	{
		// Returning true tells the image producer that more updates are wanted.
		return true;
	}

	// RecordObserver interface

	public String getObserverName()
	{
		return getPagePanelName();
	}

	public void recordUpdate(RecordConsumer consumed)
	{
		// Here we can update our currentPage in
		// response to having new bitmaps/records
		ReportPage consumedPage = (ReportPage) consumed;
		if(consumedPage.getPageN() == currentPageN)
		{
			// The current page is fetched again with the consumed page's placeholder and
			// page-count state as lookup options.
			findAndShowPage(consumedPage.getPageN(),
							consumedPage.hasPlaceholders(),
							consumedPage.isMissingPageCount(),
							false);

			repaint();
		}
		else
		{
			// Even if it is not the same pageN, we still
			// need to update the pageStatus.
			if(pageStatus != null)
			{
				pageStatus.pageChanged();
			}
		}
	}

	// Stoppable interface
	
	public String getStoppableName()
	{
		return getPagePanelName();
	}

	public void stop()
	{
		// Only sets the flag; the running lookup is not interrupted, and callers check the flag
		// afterwards.
		stopped = true;

		System.err.println("Page command cancelled.");
	}

	// Scrollable interface

	public Dimension getPreferredScrollableViewportSize()
	{
		return getPreferredSize();
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect,
										  int orientation,
										  int direction)
	{
		return scrollIncrement;
	}

	/**
	 * For example, a 600-pixel-high view scrolls 585 pixels, so 15 pixels of the previous screen
	 * stay visible.
	 */
	public int getScrollableBlockIncrement(Rectangle visibleRect,
										   int orientation,
										   int direction)
	{
		// One screen's worth minus a single unit increment.
		return ((orientation == SwingConstants.VERTICAL) ?
				visibleRect.height :
				visibleRect.width) - scrollIncrement;
	}

	/**
	 * The panel keeps its own preferred size, so scroll bars appear when the page is larger;
	 * updatePreferredSize stretches it to the viewport when smaller.
	 */
	public boolean getScrollableTracksViewportWidth()
	{
		return false;
	}

	public boolean getScrollableTracksViewportHeight()
	{
		return false;
	}

	private boolean canDrillDown;
	private boolean enableHyperlink;
	private boolean enableInteractiveSort;
	private boolean showReportTooltips;
	
	/**
	 * Bounds apply to the zoom computed for the fit modes.
	 */
	private final static int maxZoomFactor = 400;
	private final static int minZoomFactor = 10;
	/**
	 * A percentage, or -1 to fit the whole page, or -2 to fit the page width.
	 */
	private int zoomFactor;
		
	/**
	 * Holds the zoom used for conversions; updatePreferredSize keeps it in step with zoomFactor.
	 */
	private Twips twips = new Twips(null);

	// Data model:
	private AlbumView albumView;

	private ReportDocument document;

	private ViewerUI viewerUI;

	// The PageStatus provides callbacks to update the user interface
	// when the document, page, etc. changes, so the components know
	// they need to update themselves.
	private PageStatus pageStatus;
	
	// Stop flag
	private boolean stopped;

	// Set once a document has been shown; while false and no page
	// is present, the 'loading' text is drawn
	private boolean documentLoaded;

	private ReportPage currentPage;
	private int currentPageN;
	/**
	 * The page number last asked for. It can differ from currentPageN when the document returned
	 * no page.
	 */
	private int requestedPageN;

	private boolean printing;
	
	// Search
	// The 'highlightRect' highlights search results and is the
	// area the viewport is scrolled to.
	Rectangle highlightRect;
	
	private String lastSearchString;
	/**
	 * Number of matches of lastSearchString already shown on the current page.
	 */
	private int searchIndex;
	
	private String lastSearchFormula;
	/**
	 * Record to start the next search with the same formula from.
	 */
	private int recordSearchIndex;
	
	// Interactive sorting:
	private SortSpecification interactiveSort;
	
	private final static int pageBorder = 10;
	
	// Scrolling:
	private JScrollPane scrollPane;

	/**
	 * Starts at the border size and is recomputed, including centring, whenever a page is shown.
	 */
	private Point pageOffset = new Point(pageBorder, pageBorder);
	
	// Unit scroll increment in pixels.
	private final static int scrollIncrement = 15;
	
}
