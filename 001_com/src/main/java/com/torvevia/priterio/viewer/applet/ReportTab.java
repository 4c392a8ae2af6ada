package com.torvevia.priterio.viewer.applet;

import com.torvevia.priterio.viewer.core.ReportDocument;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * A panel that displays a report in a tab.
 */

class ReportTab extends JSplitPane {

	/** The name of this tab. */
	private String panelName;

	/** The title of this tab. */
	private String panelTitle;

	private AlbumView albumView;

	private ViewerUI viewerUI;

	/** The scroll pane on the left hand side of the tab. */
	private JScrollPane groupScroll;

	/** The scroll pane on the right hand side of the tab. */
	private JScrollPane pageScroll;

	/** The page panel that shows the report pages. */
	PagePanel pagePanel;

	/** Shows the group tree */
	GroupPanel groupPanel;

	/** Shows the page number and page field buttons. */
	private PageStatus pageStatus;

	/** Shows the groups field buttons. */
	GroupStatus groupStatus;

	/** The page number that will be displayed. */
	private int pageNumber = 0;

	/** The document that this panel is displaying */
	ReportDocument document;

	private static final int DEFAULT_GROUP_WIDTH = 120;

	/**
	 * Creates a page tab that displays a report and an optional group panel
	 */
	public ReportTab(String panelName,
					 String panelTitle,
					 boolean allowNavigation,
					 boolean allowPrinting,
					 boolean allowContentInteraction,
					 boolean allowZoom,
					 boolean showGroupPanel,
					 boolean defaultGroupPanelOpen,
					 AlbumView albumView,
					 ViewerUI viewerUI) {
		// true enables continuous layout while the divider is dragged.
		super(HORIZONTAL_SPLIT, true);

		this.panelName = panelName;
		this.panelTitle = panelTitle;

		this.albumView = albumView;

		this.viewerUI = viewerUI;
		// Without a group panel, the divider at 0 leaves only the pages visible.
		if (showGroupPanel)
			createGroupPanel(allowNavigation, defaultGroupPanelOpen);
		else
			setDividerLocation(0);

		// Create the page panel
		pagePanel = new PagePanel(this.viewerUI, allowNavigation, allowPrinting, allowContentInteraction, allowZoom);
		pageScroll = new JScrollPane(pagePanel,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		setRightComponent(pageScroll);
		pageScroll.setBorder(BorderFactory.createEmptyBorder());
		pagePanel.setScrollPane(pageScroll);
		pagePanel.setAlbumView(this.albumView);

		// groupPanel exists only when showGroupPanel is true.
		if (showGroupPanel)
			groupPanel.setAlbumView(this.albumView);
    }


	/**
	 * Creates a panel that shows the tree of groups in the report
	 */
	private void createGroupPanel(boolean allowNavigation, boolean defaultGroupPanelOpen) {

		// Create the group panel
		groupPanel = new GroupPanel(viewerUI, allowNavigation);
		groupScroll = new JScrollPane(groupPanel,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		setLeftComponent(groupScroll);
		groupScroll.setBorder(BorderFactory.createEmptyBorder());
		// Scrolls 15 pixels per unit in both directions.
		groupScroll.getVerticalScrollBar().setUnitIncrement(15);
		groupScroll.getHorizontalScrollBar().setUnitIncrement(15);
		setDividerLocation(defaultGroupPanelOpen ? DEFAULT_GROUP_WIDTH : 0);

		// A zero minimum size lets the divider collapse the group panel completely.
		groupScroll.setMinimumSize(new Dimension(0, 0));
		groupScroll.addComponentListener(
				new ComponentAdapter() {
					public void componentResized(ComponentEvent e) {
						// groupStatus stays null until setGroupStatus is called, so it is checked
						// on each resize.
						if (groupStatus != null)
							groupStatus.groupWidthChanged();
					}
				});
	}


	/** Get the tabs name */
	public String getName() {
		return panelName;
	}


	/** Get the tabs title */
	public String getPanelTitle() {
		return panelTitle;
	}


	/** Gets the page number that will be displayed */
	public int getPageNumber() {
		return pageNumber;
	}


	/** Sets the page number that will be displayed */
	public void setPageNumber(int numPage) {
		pageNumber = numPage;
	}


	/** Sets the PageStatus instance that shows that page number for this tab */
	public void setPageStatus(PageStatus pageStatus) {
		this.pageStatus = pageStatus;
		this.pagePanel.setPageStatus(this.pageStatus);
    }


	/** Sets the GroupStatus instance that updates the group buttons */
	public void setGroupStatus(GroupStatus groupStatus) {
		this.groupStatus = groupStatus;
	}


	public ReportDocument getDocument() {
		return document;
	}


	public void setDocument(ReportDocument document) {
		this.document = document;
		pagePanel.setDocument(this.document);
		if (groupPanel != null)
		{
			// Group loading runs on its own thread so setDocument returns without waiting.
			// Totallers are loaded only when the page panel's current page is above 0.
			final Thread t = new Thread() {
				public void run() {
					synchronized (ReportTab.this) {
						if (groupPanel != null) {
							groupPanel.setDocument(ReportTab.this.document, pagePanel.getCurPageN() > 0);
						}
					}
				}
			};
			try
			{
				// A failure to set the name is ignored, and the thread still starts.
				t.setName("Init Group Panel");
			}
			catch (Exception e) { }
			t.start();
		}
	}


	public void resetGroups() {
		if (groupPanel != null)
			groupPanel.resetTree();
	}


	public JScrollPane getPageScrollPane() {
		return pageScroll;
	}


	public PageView getPageView() {
		return pagePanel;
	}


	public GroupView getGroupView() {
		return groupPanel;
	}


	public int getDefaultGroupWidth() {
		return DEFAULT_GROUP_WIDTH;
	}


	public int getGroupWidth() {
		int loc = getDividerLocation();
		// Divider positions under 5 pixels count as closed. For example, 3 returns 0.
		if (loc < 5)
			loc = 0;
		return loc;
	}


	public void setGroupWidth(int width) {
		setDividerLocation(width);
		if (groupStatus != null)
			groupStatus.groupWidthChanged();
	}


	public void setGroupPanelVisible(boolean visible,
									 boolean defaultGroupPanelOpen,
									 boolean allowNavigation) {
		// The presence of groupScroll marks visibility, so asking for the current state does
		// nothing.
		if (visible == (groupScroll != null))
			return;

		if (visible) {
			createGroupPanel(allowNavigation, defaultGroupPanelOpen);
			groupPanel.setAlbumView(albumView);
			groupPanel.setDocument(document);
		}
		else {
			synchronized (this) {
				// shutDown runs before the fields are nulled so that the panel drops its root node
				// and totallers.
				groupPanel.shutDown();
				groupScroll = null;
				groupPanel = null;
				setLeftComponent(null);
				setDividerLocation(0);
			}
		}
	}

	/** Repaints this tab */
	public void repaintAll() {
		pagePanel.repaint();
		if (groupPanel != null)
			groupPanel.repaint();
	}
}
