/*
 * Lays out a report tab as a horizontal split pane, with an optional scrollable group tree on the
 * left and an always-present scrollable page panel on the right. The constructor builds both sides
 * and hands each the shared album view. setDocument passes the document to the page panel at once
 * and loads the group tree on a background thread. setGroupPanelShown can create or tear down the
 * left side later. The loader thread and the tear-down both lock the tab, so the loader sees
 * either a live group panel or null. The divider position and the group panel's resizes are
 * reported to an optional GroupStatus.
 */
package com.torvevia.priterio.viewer.applet;

import com.torvevia.priterio.viewer.core.ReportDocument;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * <B>AlbumTab</B> is a tabbed page view and root container for
 * the <I>document outline</I> tree and <I>page</I> panels.
 */
class AlbumTab
    extends JSplitPane
{
    private String panelName, title;
    private AlbumView albumView;
    private JScrollPane groupScroll, pageScroll;
    private PageStatus pageStatus;
    /**
     * Set through setGroupStatus after construction and told when the left side changes width; it
     * may still be null when a resize arrives.
     */
    GroupStatus groupStatus;
    ReportDocument document;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private int pageNumber=0;
    GroupTreePanel groupPanel;
    PagePanel pagePanel;
    private ViewerUI viewerUI;
    private static final int DEFAULT_DIVIDER_LOCATION=120;

    public AlbumTab(
            String panelName, String title,
            boolean viewOnly,
            boolean enablePrinting,
            boolean enableSaveAs,
            boolean enableZoom,
            boolean groupPanelShown,
            boolean groupPanelExpanded,
            AlbumView albumView,
            ViewerUI viewerUI)
    {
        // The second argument turns on continuous layout, so both sides are redrawn while the
        // divider is being dragged.
        super(HORIZONTAL_SPLIT, true);

        this.panelName = panelName;
        this.title = title;
        this.albumView = albumView;
        this.viewerUI = viewerUI;

        // When the tree is not shown, groupPanel and groupScroll stay null and the divider sits at
        // 0; later methods treat null as "hidden".
        if (groupPanelShown)
            createGroupPanel(viewOnly, groupPanelExpanded);
        else
            setDividerLocation(0);
        pagePanel = new PagePanel(this.viewerUI, viewOnly, enablePrinting,enableSaveAs,enableZoom);
        pageScroll = new JScrollPane(pagePanel,
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        setRightComponent(pageScroll);
        pageScroll.setBorder(BorderFactory.createEmptyBorder());
        // The page panel keeps a reference to its own scroll pane.
        pagePanel.setScrollPane(pageScroll);
        pagePanel.setAlbumView(this.albumView);
        // groupPanel exists only if it was created above.
        if (groupPanelShown)
            groupPanel.setAlbumView(this.albumView);
    }
    /**
     * Both callers pass their viewOnly flag as canDrillDown.
     */
    private void createGroupPanel(boolean canDrillDown, boolean groupPanelExpanded)
    {
        groupPanel = new GroupTreePanel(viewerUI, canDrillDown);
        groupScroll = new JScrollPane(groupPanel,
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
            JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        setLeftComponent(groupScroll);
        groupScroll.setBorder(BorderFactory.createEmptyBorder());
        // Each scroll-arrow click moves 15 pixels in either direction.
        groupScroll.getVerticalScrollBar().setUnitIncrement(15);
        groupScroll.getHorizontalScrollBar().setUnitIncrement(15);
        // An expanded tree opens 120 pixels wide; otherwise the divider starts fully collapsed at
        // 0.
        setDividerLocation(groupPanelExpanded?DEFAULT_DIVIDER_LOCATION:0);
        // A zero minimum size lets the split pane push the divider all the way to the left edge.
        groupScroll.setMinimumSize(new Dimension(0, 0));
        // Any width change of the tree's scroll pane is forwarded to the group status once one has
        // been set.
        groupScroll
            .addComponentListener(
                new ComponentAdapter()
                {
                    public void componentResized(ComponentEvent e)
                    {
                        if (groupStatus != null)
                            groupStatus.groupWidthChanged();
                    }
                });
    }
    public String getName()
        {return panelName;}
    public String getTitle()
        {return title;}
    public int getPageNumber() {return pageNumber;}
    public void setPageNumber(int pageNumber) {this.pageNumber = pageNumber;}
    public void setPageStatus(PageStatus pageStatus)
    {
        this.pageStatus = pageStatus;
        pagePanel.setPageStatus(this.pageStatus);
    }
    public void setGroupStatus(GroupStatus groupStatus)
        {this.groupStatus = groupStatus;}
    public ReportDocument getDocument()
        {return document;}
    public void setDocument(ReportDocument document)
    {
        // The document is stored before the loader thread starts, because the thread reads this
        // field rather than the parameter.
        this.document=document;

        pagePanel.setDocument(document);
        if (groupPanel!=null)
        {
            // The tree loads off the calling thread, while the page panel above has already been
            // given the document synchronously.
            Thread initGroupPanel=new Thread()
            {
                public void run()
                {
                    // setGroupPanelShown clears groupPanel under the same monitor, so the second
                    // null check sees a tree that was hidden before the thread ran.
                    synchronized(AlbumTab.this)
                    {
                        if(groupPanel!=null)
                            groupPanel.loadDocument(AlbumTab.this.document, pagePanel.getCurPageN()>0);
                    }
                }
            };
            // A failure to name the thread is ignored, and the thread is started anyway.
            try
            {
                initGroupPanel.setName("Init Group Panel");
            }
            catch(Exception e){}
            initGroupPanel.start();
        }
    }
    public void resetGroupPanel()
    {
        if(groupPanel!=null)
            groupPanel.resetView();
    }
    public JScrollPane getPageScroll()
        {return pageScroll;}
    public PageView getPageView()
        {return pagePanel;}
    public GroupView getGroupView()
        {return groupPanel;}
    public int getDefaultDividerLocation()
        {return DEFAULT_DIVIDER_LOCATION;}
    public int getDividerPosition()
    {
        int dividerLocation=getDividerLocation();
        // Positions under 5 pixels count as collapsed: a divider at 3 reports 0, one at 120
        // reports 120.
        if(dividerLocation<5) dividerLocation=0;
        return dividerLocation;
    }
    public void setDividerPosition(int dividerLocation)
    {
        // The group status is told directly after a programmatic move, in addition to the scroll
        // pane's resize listener.
        setDividerLocation(dividerLocation);
        if(groupStatus!=null)
            groupStatus.groupWidthChanged();
    }
    public void setGroupPanelShown(boolean groupPanelShown, boolean groupPanelExpanded, boolean viewOnly)
    {
        // groupScroll being non-null means the tree is currently shown, so asking for the current
        // state does nothing.
        if (groupPanelShown == (groupScroll!=null))
            return;

        if (groupPanelShown)
        {
            createGroupPanel(viewOnly, groupPanelExpanded);
            groupPanel.setAlbumView(albumView);
            // Unlike setDocument on the tab, this loads the totallers synchronously on the calling
            // thread.
            groupPanel.setDocument(document);
        }
        else
        {
          // Taken on the tab so that a loader thread started by setDocument cannot use the panel
          // while it is being cleared.
          synchronized(this)
          {
            // shutDown empties the tree and drops its totallers before the references are cleared.
            groupPanel.shutDown();
            groupScroll=null;
            groupPanel=null;
            setLeftComponent(null);
            setDividerLocation(0);
          }
        }
    }
    public void repaintPanels()
    {
        pagePanel.repaint();
        if(groupPanel!=null)groupPanel.repaint();
    }
}
