/*
 * Shows report views as tabs (the main report, drill-down groups and subreports) and runs viewer
 * commands one at a time on a single background thread. Most public AlbumView methods wrap a
 * request in a Command and queue it with addCommand. The command thread in run() takes commands in
 * order and calls the package-private worker methods, which act on currentTab. Selecting a tab
 * updates currentTab, refreshes the print controls and rebinds the scroll keys. start() must be
 * called once after construction, and a ShutDownCommand ends the thread once it has run.
 */
package com.torvevia.priterio.viewer.applet;

import com.torvevia.priterio.viewer.applet.dialogs.ExportFormatDialog;
import com.torvevia.priterio.viewer.core.JobObserver;
import com.torvevia.priterio.viewer.core.ReportChannel;
import com.torvevia.priterio.viewer.core.ReportDocument;
import com.torvevia.priterio.viewer.core.ReportGroup;
import com.torvevia.priterio.viewer.core.SortSpecification;
import com.torvevia.priterio.viewer.core.Stoppable;
import com.torvevia.priterio.viewer.core.SubreportID;
import com.dranetor.Utilities.Environment;
import com.dranetor.Utilities.MessageBox;
import com.dranetor.Utilities.RectTopTabBar;
import com.dranetor.Utilities.Tab;
import com.dranetor.Utilities.TabObserver;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 Tabbed component holding the report views (main report, subreports and
 drill-downs) and the thread that runs the queued viewer commands.
*/
public class ReportAlbum
    extends JComponent
    implements TabObserver, AlbumView, JobObserver, Runnable
{
    /**
     * Host UI, used for the root pane's key bindings, localized strings, messages, reloading the
     * document and view opened, activated and closed notices.
     */
    private ViewerUI           viewerUI;
    /**
     * Receives document, page and group status for the current tab, and gets jobChanged whenever
     * the queue, the running command or the job list changes.
     */
    private PrintControlsPanel printControls;
    /**
     * Passed to each new tab. Turning it off through setCanDrillDown closes every tab except the
     * main one.
     */
    private boolean            canDrillDown;
    /**
     * When false, group views are left untouched by refresh, reset and shutdown. changeGroupTree
     * can also force it off.
     */
    private boolean            showGroupTree;
    private boolean            groupTreeOption;
    private boolean            enableHyperlink;
    /**
     * createTab enables this only for the first tab, and setEnableInteractiveSort updates only tab
     * 0.
     */
    private boolean            enableInteractiveSort;
    private boolean            showReportTooltips;
    private Frame              parentFrame;

    /**
     * The tab widget. Its tab indexes line up with albumTabs because every add and remove below
     * changes both.
     */
    private Tab                tabs;
    /**
     * One AlbumTab per open tab. Index 0 is the main report, which closeExtraTabs never removes.
     */
    private Vector             albumTabs = new Vector();
    /**
     * The tab that every worker method acts on. It is replaced by createTab and by tabSelected.
     */
    private AlbumTab           currentTab;

    /**
     * Runs run(), which blocks in takeNextCommand until addCommand queues work.
     */
    private Thread             commandThread;
    /**
     * Set by shutDownReport. It is checked after each wake in takeNextCommand and at the end of
     * each loop pass in run().
     */
    private boolean            stopped;
    /**
     * FIFO of pending commands. Its monitor is also the lock for the wait/notifyAll handshake
     * between addCommand and takeNextCommand.
     */
    private Vector             commandQueue = new Vector();
    /**
     * Non-null only while the command thread holds a command. jobsAreActive counts it as activity.
     */
    private Command            currentCommand;
    /**
     * Stoppable jobs registered through addJob. stopJobs stops and clears them all.
     */
    private Vector             jobs = new Vector();


    /**
     Creates and initializes the component.
    */
    public ReportAlbum(ViewerUI viewerUI,
                       PrintControlsPanel printControls,
                       boolean canDrillDown,
                       boolean showGroupTree,
                       boolean groupTreeOption,
                       boolean enableHyperlink,
                       boolean enableInteractiveSort,
                       boolean showReportTooltips,
                       Frame parentFrame)
    {
        // Only stores settings here. No tabs and no thread exist until start() is called.
        this.viewerUI = viewerUI;
        this.printControls = printControls;
        this.canDrillDown = canDrillDown;
        this.showGroupTree = showGroupTree;
        this.groupTreeOption = groupTreeOption;
        this.enableHyperlink = enableHyperlink;
        this.enableInteractiveSort = enableInteractiveSort;
        this.showReportTooltips = showReportTooltips;
        this.parentFrame = parentFrame;

        // BorderLayout lets the tab widget added in start() fill the whole component.
        setLayout(new BorderLayout());
    }

    /**
       Creates initial tabs. Call this after setting all initial values
     */
    public void start()
    {
        // Cursor keys move the scroll pane of the current tab. The keys
        // are bound on the root pane and the matching actions are
        // rebound whenever the current tab changes.

        InputMap inputMap
           = viewerUI.getRootPane().
                getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // Plain arrows, page keys and Home/End get action names here, while Ctrl+End and Ctrl+Home
        // map to "end" and "start". bindScrollActions fills in what each name does.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "lineDown");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "lineUp");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0),
                        "pageDown");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0),
                        "pageUp");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), "bottom");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), "top");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, InputEvent.CTRL_MASK),
            "end");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, InputEvent.CTRL_MASK),
            "start");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "right");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "left");

        ViewerStrings viewerStrings = viewerUI.getViewerStrings();

        // Registering this object as observer routes tab selection and close requests to
        // tabSelected and tabClosing.
        tabs = new Tab(new RectTopTabBar());
        tabs.setInsets(5,5,5,5);
        tabs.getTabBar().setCloseColour(Color.blue.darker());
        tabs.addObserver(this);
        add(tabs, "Center");

        // Start the thread that executes commands from the queue.

        commandThread = new Thread(this, "Command");
        // The thread must be running before commands can take effect. Queued commands simply wait
        // until it takes them.
        commandThread.start();

        // Add our first tab. Other tabs, possibly one or more subreport
        // preview tabs, may be added from the Main Report document.

        createTab(viewerStrings.mainReport, "");
    }

    /**
     * Occurrence 1 means the tab label gets no number suffix.
     */
    public void createTab(String name, String tabID)
    {
        createTab(name, tabID, 1);
    }

    /**
       @param name the name of the tab
       @param tabID the identifier of the tab, empty for the main report.
       @param occurrence an integer indicating which occurrence of this
              report we want (e.g. for multiple instances of a report
              beneath a master record).
     */
    public void createTab(String name, String tabID, int occurrence)
    {
        // True only for the first tab ever created. Only that tab gets interactive sort, and
        // addTab receives !first for it.
        boolean first = albumTabs.size() == 0;
        AlbumTab oldTab = currentTab;
        // The AlbumTab gets the name before any occurrence suffix. findMaxTabIndex later compares
        // subreport names against it.
        currentTab = new AlbumTab(name, tabID, canDrillDown,
            enableHyperlink, enableInteractiveSort && first,
            showReportTooltips,
            showGroupTree, groupTreeOption, this, viewerUI);
        albumTabs.addElement(currentTab);

        // We need to do this before adding the tab as it will get accessed
        // when the tab is shown.
        currentTab.setPageNumber(occurrence);

        // Carry the group tree width over from the previously current tab.
        if (oldTab != null && showGroupTree)
            currentTab.setDividerPosition(oldTab.getDividerPosition());

        // For example, a second opening of subreport "Orders" with occurrence 2 is labelled
        // "Orders 2". Occurrence 1 keeps the plain name.
        if (occurrence > 1)
            name += " " + occurrence;
        int tabIndex = tabs.addTab(name, tabID, currentTab, !first);

        // We want to show the newly created tab which will cause a
        // tabSelected message to be sent and actual tab-related variables
        // to be updated.

        viewerUI.viewOpened(name);
        // Showing the tab sends tabSelected, which makes this tab current and syncs the print
        // controls. bindScrollActions then points the keys at this tab's scroll pane.
        tabs.showTab(tabIndex);
        bindScrollActions();
    }

    /**
     * Replaces the root pane's actions under the names bound in start(). Each action captures the
     * current tab's scroll bars, so this must run again whenever currentTab changes. Line,
     * top/bottom and left/right scrolling act on the scroll bars directly on the calling thread.
     * Page up/down and start/end go through the command queue.
     */
    private void bindScrollActions()
    {
        JScrollPane scrollPane = currentTab.getPageScroll();
        final JScrollBar verticalScrollBar
            = scrollPane.getVerticalScrollBar();
        final JScrollBar horizontalScrollBar
            = scrollPane.getHorizontalScrollBar();

        ActionMap actionMap = viewerUI.getRootPane().getActionMap();

        actionMap.put("lineDown", new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The unit increment is asked for in the scroll direction. Here it is 1 (down
                    // or right), and the line-up and left actions ask with -1.
                    verticalScrollBar.setValue(
                        verticalScrollBar.getValue()
                        + verticalScrollBar.getUnitIncrement(1));
                }
            });

        actionMap.put("lineUp", new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    verticalScrollBar.setValue(
                        verticalScrollBar.getValue()
                        - verticalScrollBar.getUnitIncrement(-1));
                }
            });

        actionMap.put("pageDown", new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Queued rather than done here, so paging runs on the command thread in order
                    // with other viewer commands.
                    pageDown();
                }
            });

        actionMap.put("pageUp", new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    pageUp();
                }
            });

        actionMap.put("bottom", new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Setting the maximum is enough because JScrollBar clamps the value to maximum
                    // minus the visible extent, which lands at the bottom.
                    verticalScrollBar.setValue(
                        verticalScrollBar.getMaximum());
                }
            });

        actionMap.put("top", new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    verticalScrollBar.setValue(
                        verticalScrollBar.getMinimum());
                }
            });

        actionMap.put("right", new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    horizontalScrollBar.setValue(
                        horizontalScrollBar.getValue()
                        + horizontalScrollBar.getUnitIncrement(1));
                }
            });

        actionMap.put("left", new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    horizontalScrollBar.setValue(
                        horizontalScrollBar.getValue()
                        - horizontalScrollBar.getUnitIncrement(-1));
                }
            });

        actionMap.put("end", new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Passes lastPageKnown true, unlike the public showLastPage(), which passes
                    // false.
                    queueShowLastPage(true);
                }
            });

        actionMap.put("start", new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Passes gotoGroup true, unlike the public showFirstPage(), which passes
                    // false.
                    queueShowFirstPage(true);
                }
            });
    }

    /**
     Returns the highest occurrence number of the opened instances of a given
     subreport. Returns 0 if the subreport is not opened.
    */
    private int findMaxTabIndex(String reportID)
    {
        // drillDownSubreport passes the chosen tab name and adds one to the result, so the first
        // opening gets occurrence 1 and later ones count up. createTab gives AlbumTab the
        // unsuffixed name and sets the occurrence as its page number.
        int maxTabIndex = 0;
        for (Enumeration e = albumTabs.elements(); e.hasMoreElements(); )
        {
            AlbumTab albumTab = (AlbumTab)e.nextElement();
            if (albumTab.getName().equals(reportID))
                if (maxTabIndex < albumTab.getPageNumber())
                    maxTabIndex = albumTab.getPageNumber();
        }
        return maxTabIndex;
    }

    /**
     * Used when a whole new report is shown, so all subreport and drill-down tabs are closed
     * first.
     */
    public void setCurDocument(ReportDocument doc)
    {
        setCurDocument(doc, true);
    }

    /**
     * Drill-downs pass false so that sibling tabs stay open. A null doc skips status and start,
     * but the tab is still given null.
     */
    public void setCurDocument(ReportDocument doc, boolean closeExtraTabs)
    {
        // We're switching to a whole new report so flush all subreport tabs.

        if (closeExtraTabs)
            closeExtraTabs();
        if (doc != null)
        {
            // Status goes to the print controls before start() so the controls reflect the new
            // document.
            doc.setDocumentStatus(printControls);
            doc.start();
        }
        currentTab.setDocument(doc);
    }

    /**
     * Queued, so the repaint from ChangeTitleCommand runs on the command thread after any earlier
     * commands.
     */
    public void changeReportTitle()
    {
        addCommand(new ChangeTitleCommand());
    }

    public boolean isGroupTreeShowing()
    {
        // The tree counts as showing only when it is enabled and the divider is open. A divider at
        // 0 means it is collapsed.
        return showGroupTree && currentTab.getDividerPosition() > 0;
    }

    public void setCanDrillDown(boolean canDrillDown)
    {
        // Disabling drill-down closes every tab except the main one. Only the current tab's views
        // are then told the new setting.
        this.canDrillDown = canDrillDown;
        if (!this.canDrillDown)
            closeExtraTabs();

        if (showGroupTree)
            currentTab.getGroupView().setCanDrillDown(this.canDrillDown);
        currentTab.getPageView().setCanDrillDown(this.canDrillDown);
    }

    public void languageChanged()
    {
        ViewerStrings viewerStrings = viewerUI.getViewerStrings();
        // Only the main tab's label is relocalized. Other tab labels keep the text they were
        // created with.
        tabs.setTabName(0, viewerStrings.mainReport);
        currentTab.repaintPanels();
    }

    /**
     * Called on every tab selection. It pushes the new tab's document, page and group status into
     * the print controls, points them at this album and the tab's group view, reports the
     * activated view by its label, and rebinds the scroll keys.
     */
    private void syncTabState()
    {
        if (currentTab.getDocument() != null)
            currentTab.getDocument().setDocumentStatus(printControls);

        currentTab.setPageStatus(printControls);
        currentTab.setGroupStatus(printControls);

        printControls.setAlbumView(this);
        printControls.setGroupView(currentTab.getGroupView());

        printControls.tabChanged();
        viewerUI.viewActivated(tabs.getTabName(getCurTabN()));
        bindScrollActions();
    }

    private void closeExtraTabs()
    {
        // Repeatedly removes index 1 until only the main tab remains. Each tab's document is
        // closed, and the entry is removed from albumTabs and the widget at the same position. The
        // label is read before removal because index 1 then refers to the next tab.
        while (albumTabs.size() > 1)
        {
            String name = tabs.getTabName(1);
            ((AlbumTab)albumTabs.elementAt(1)).getDocument().close();
            albumTabs.removeElementAt(1);
            tabs.removeTab(1);
            viewerUI.viewClosed(name);
        }
    }

    public void setEnableHyperlink(boolean enableHyperlink)
    {
        this.enableHyperlink = enableHyperlink;
        // The local int named tabs, a tab count, hides the tab widget field inside this method.
        // Hyperlink mode is applied to every open tab.
        int tabs = albumTabs.size();
        for (int tab = 0; tab < tabs; tab++)
            ((AlbumTab)albumTabs.elementAt(tab)).getPageView().
                setEnableHyperlink(this.enableHyperlink);
    }

    public void setEnableInteractiveSort(boolean enableInteractiveSort)
    {
        // Only the main tab's page view is updated, matching createTab, which enables interactive
        // sort only on the first tab.
        this.enableInteractiveSort = enableInteractiveSort;
        ((AlbumTab)albumTabs.elementAt(0)).getPageView().
            setEnableInteractiveSort(this.enableInteractiveSort);
    }

    public void setShowReportTooltips(boolean showReportTooltips)
    {
        // Tooltip mode is applied to every open tab.
        this.showReportTooltips = showReportTooltips;
        int tabs = albumTabs.size();
        for (int tab = 0; tab < tabs; tab++)
            ((AlbumTab)albumTabs.elementAt(tab)).getPageView().
                setShowReportTooltips(this.showReportTooltips);
    }

    /* Command -------------------------------------------------*/

    private void takeNextCommand()
    {
        // Cleared before waiting so that jobsAreActive sees the thread as idle while the queue is
        // empty.
        currentCommand = null;
        synchronized (commandQueue)
        {
            // Wait for a command; once the album has been shut down the
            // command thread stops waiting without taking one.

            while (commandQueue.size() == 0)
            {
                try
                {
                    // wait() releases the queue monitor so addCommand can add and notify. If
                    // stopped is set on waking, this returns with currentCommand still null and
                    // run() performs nothing. An interrupt is ignored and the loop waits again.
                    commandQueue.wait();
                    if (stopped)
                        return;
                }
                catch (InterruptedException e)
                {
                }
            }

            // Commands are taken oldest first.
            currentCommand = (Command)commandQueue.firstElement();
            commandQueue.removeElementAt(0);
        }
    }

    private void clearCommands()
    {
        // Vector's own methods lock the Vector itself, the same monitor that addCommand and
        // takeNextCommand use. This removes all pending commands but not the one already running.
        commandQueue.removeAllElements();
    }

    /**
     * Appends, wakes the command thread and tells the print controls that the job state changed.
     * It returns true in every case.
     */
    public boolean addCommand(Command command)
    {
        synchronized (commandQueue)
        {
           commandQueue.addElement(command);
           commandQueue.notifyAll();
        }

        printControls.jobChanged();
        return true;
    }

    /* AlbumView Callbacks -------------------------------------*/

    void showAboutMessage()
    {
        viewerUI.showNormalMessage(
            viewerUI.getViewerStrings().appletInfo);
    }

    void processTabAction()
    {
        currentTab.repaintPanels();
    }

    /**
     * The document maps the page and point to a group. A null result, meaning no group there,
     * makes drillDownToGroup return without doing anything.
     */
    void drillDownChart(int pageNo, int x, int y)
    {
        drillDownToGroup(currentTab.getDocument().getGroupForChart(
            pageNo, x, y));
    }

    void drillDownMap(int pageNo, int x, int y)
    {
        drillDownToGroup(
            currentTab.getDocument().getGroupForMap(pageNo, x, y));
    }

    void drillDownToGroup(ReportGroup group)
    {
        ViewerStrings viewerStrings = viewerUI.getViewerStrings();

        if (group == null)
            return;

        // Drill-down tab IDs are the view ID, a colon and the group ID, for example "main" and "7"
        // give "main:7". closeTab relies on the colon and this prefix.
        String reportID = currentTab.getPageView().getViewID()
            + ":" + group.getGroupID();

        // Already Opened - show that tab.

        int tabIndex = tabs.getTabBar().getTabN(reportID);
        // A tab with this ID already exists, so it is selected instead of opening the group again.
        if (tabIndex >= 0)
        {
            tabs.showTab(tabIndex);
        }
        else
        {
            // The drill-down document must come from the current tab before createTab replaces
            // currentTab with the new, empty tab.
            ReportDocument newDoc = currentTab.getDocument()
                                    .getDrillDownDocument(group);

            // Defensive code: This should always be non-null
            // and non-blank but ...

            String groupName = group.getGroupName();
            if (groupName == null || groupName.length() == 0)
                groupName = viewerStrings.drillDown;

            // setCurDocument with false attaches the document to the new tab without closing the
            // other tabs.
            createTab(groupName, reportID);
            setCurDocument(newDoc, false);
        }
    }

    void drillDownSubreport(SubreportID id)
    {
        ViewerStrings viewerStrings = viewerUI.getViewerStrings();

        if (id == null)
            return;

        // The tab ID is built by the SubreportID itself.

        String reportID = id.getTabID();

        // Already Opened - show that tab.

        int tabIndex = tabs.getTabBar().getTabN(reportID);
        if (tabIndex >= 0)
        {
            tabs.showTab(tabIndex);
        }
        else
        {
            // As with group drill-down, the document is taken from the current tab before
            // createTab switches tabs.
            ReportDocument newDoc = currentTab.getDocument()
                .getSubreportDocument(id);

            // Tab name takes precedence over Crystal name.

            String name = id.getTabText();
            // The name falls back from the tab text to the subreport name to a generic label. Both
            // getters are expected to return non-null strings, because length() is called on them.
            if (name.length() == 0)
                name = id.getSubreportName();
            if (name.length() == 0)
                name = viewerStrings.subreportTabText;

            // The occurrence is one more than the highest open occurrence under this name. For
            // example, with "Orders" and "Orders 2" open, this gives 3.
            createTab(name, reportID, findMaxTabIndex(name) + 1);
            setCurDocument(newDoc, false);
        }
    }

    /**
     * All extra tabs are closed, the current tab's document is re-sorted at the current page, and
     * that page is shown again. The group tree is refreshed only when the sort changes grouping.
     */
    void applySort(SortSpecification sortSpec)
    {
        // Even though the sort may affect the subreports we'll close them
        // for now as it is very hard to tell that they have been changed.

        closeExtraTabs();
        int curPageN = getCurPageN();
        // Update the document.
        currentTab.getDocument().changeSort(curPageN, sortSpec);
        // Show the updated document.
        currentTab.getPageView().showPage(curPageN);
        // Update group tree.
        if (sortSpec.affectsGrouping())
            currentTab.getGroupView().refresh();
    }

    void closeTab(int tabIndex)
    {
        AlbumTab albumTab = (AlbumTab)albumTabs.elementAt(tabIndex);
        // The prefix that drill-down tab IDs opened from this view start with, for example
        // "main:".
        String reportID = albumTab.getPageView().getViewID()+':';

        // Check for OD Subreport report tab
        String tabID = tabs.getTabID(tabIndex);
        // A tab ID with no colon is a report tab rather than a group drill-down. Closing it also
        // closes the drill-downs opened from it, so those are counted first.
        if (tabID.indexOf(':') < 0)
        {
            int openTabs = 0;
            // Starts at 1 because the main tab is never a drill-down.
            for(int tab = 1; tab < albumTabs.size(); tab++)
                if (tabs.getTabID(tab).startsWith(reportID))
                    openTabs++;

            if (viewerUI.isInteractive() && openTabs > 0)
            {
                // Provide cancel button and OK button.
                ViewerStrings viewerStrings = viewerUI.getViewerStrings();
                if (viewerStrings.closeODSubreportPrompt != null)
                {
                    // The prompt lines are joined with newlines, and the box is shown only when a
                    // prompt is defined. Any result other than 1 returns with every tab still
                    // open.
                    MessageBox mb = new MessageBox(parentFrame,
                      viewerStrings.appletName,
                      String.join("\n", viewerStrings.closeODSubreportPrompt),
                      viewerStrings.ok,
                      viewerStrings.cancel);
                    mb.setVisible(true);
                    if (mb.getResult() != 1)
                       return;
                }
            }

        }

        // The label is read before the tab is removed from the widget.
        String name = tabs.getTabName(tabIndex);
        albumTab.getDocument().close();
        // Removed by object from both lists so that their indexes stay aligned.
        albumTabs.removeElement(albumTab);
        tabs.removeTab(albumTab);
        viewerUI.viewClosed(name);

        // Closing a report tab also closes the tabs opened from it.
        if (tabID.indexOf(':') < 0)
        {
            // The index advances only when nothing was removed, because a removal shifts later
            // tabs down. For example, with [main, a:1, a:2] and prefix "a:", index 1 is removed
            // twice and the loop ends when only main is left.
            for(int tab = 1; tab < albumTabs.size();)
            {
                if (tabs.getTabID(tab).startsWith(reportID))
                {
                    AlbumTab closeTab = (AlbumTab)albumTabs.elementAt(tab);
                    name = tabs.getTabName(tab);
                    closeTab.getDocument().close();
                    albumTabs.removeElement(closeTab);
                    tabs.removeTab(closeTab);
                    viewerUI.viewClosed(name);
                }
                else
                {
                    tab++;
                }
            }
        }
    }

    /**
     * Extra tabs are closed before the page view reloads. The group tree is refreshed if the page
     * view reports data, otherwise it is shut down.
     */
    void refreshReport(boolean refreshData)
    {
        closeExtraTabs();
        boolean hasData = currentTab.getPageView().refresh(refreshData);
        if(showGroupTree)
        {
            if (hasData)
                currentTab.getGroupView().refresh();
            else
                currentTab.getGroupView().shutDown();
        }
    }

    /**
     * Extra tabs are closed, the page view interacts, and the group tree is refreshed when it is
     * enabled.
     */
    void interactReport()
    {
        closeExtraTabs();
        currentTab.getPageView().interact();
        if(showGroupTree)
            currentTab.getGroupView().refresh();
    }

    /**
     * Extra tabs are closed and the page and group views are reset. The document itself is left as
     * it is.
     */
    void resetReport()
    {
        closeExtraTabs();
        currentTab.getPageView().reset();
        if(showGroupTree)
            currentTab.getGroupView().reset();
    }

    /**
     * Raises the viewer generation, remembers the current page, shuts the views down, then reloads
     * the document URL in the same window with fresh parameters.
     */
    void restartReport()
    {
        closeExtraTabs();

        ReportChannel.updateViewerGenerationN();
        int currentPageNo = getCurPageN();

        currentTab.getPageView().shutDown();
        if(showGroupTree)
            currentTab.getGroupView().shutDown();

        // Reload the document URL with fresh viewer parameters.
        if (viewerUI.getDocumentURL() != null)
        {
            try
            {
                // getFile() returns the path together with any query string, so the query is split
                // off next.
                String fileName = viewerUI.getDocumentURL().getFile();

                String parameters = "";

                int parmStart = fileName.indexOf('?');
                if (parmStart >= 0)
                {
                    parameters = fileName.substring(parmStart+1);
                    fileName   = fileName.substring(0, parmStart);
                }

                // A path ending in "/" needs the report named after it. It takes the server
                // parameters plus "&", or, when there are none, the report name plus "?". For
                // example, "/rpt/" with report "sales" becomes "/rpt/sales?".
                if (fileName.endsWith("/"))
                {
                    String preParms =
                        currentTab.getDocument().getServerParameters();
                    if (preParms == null)
                        preParms = currentTab.getDocument().getReportName()
                                   + "?";
                    else
                        preParms += "&";
                    fileName += preParms;
                }
                else
                {
                    fileName += "?";
                }

                // For example, "/rpt/?page=3&x=1" on page 5 becomes
                // "/rpt/sales?init=java&vgen=N&x=1&page=5", where N is the new generation.
                fileName += "init=java";

                // Append a new viewer generation number
                fileName += "&vgen=" + ReportChannel.getViewerGenerationN();

                StringTokenizer tokenizer; 
                tokenizer = new StringTokenizer(parameters, "&");
                boolean isParameter;
                while (tokenizer.hasMoreTokens())
                {
                   // Old vgen, init and page values are dropped, compared without regard to case,
                   // because fresh ones are appended. Other parameters keep their order.
                   isParameter = true;
                   String token = tokenizer.nextToken();
                   if (token.toLowerCase().startsWith("vgen="))
                       isParameter = false;
                   if (token.toLowerCase().startsWith("init="))
                       isParameter = false;
                   if (token.toLowerCase().startsWith("page="))
                       isParameter = false;
                   if (isParameter)
                       fileName += "&" + token;
                }

                // For now, just restore the page number.
                if (currentPageNo > 0)
                    fileName += "&page=" + currentPageNo;

                // The new URL is resolved against the current document URL. "_self" replaces the
                // current page. A malformed URL is ignored, leaving the views shut down.
                viewerUI.showDocument(
                    new URL(viewerUI.getDocumentURL(), fileName), "_self");
            }
            catch (MalformedURLException e)
            {
            }
        }
    }

    /**
     * Runs on the command thread itself. Setting stopped last lets run() exit after this command
     * returns, so commands queued later never run.
     */
    void shutDownReport()
    {
        closeExtraTabs();
        currentTab.getPageView().shutDown();
        if(showGroupTree)
            currentTab.getGroupView().shutDown();
        // Ends the command thread, call this last.
        stopped = true;
    }

    void goToFirstPage(boolean gotoGroup)
    {
        // This and the following navigation workers run on the command thread and act only on the
        // current tab's page view.
        currentTab.getPageView().showFirstPage(gotoGroup);
    }

    void goToLastPage(boolean lastPageKnown)
    {
        currentTab.getPageView().showLastPage(lastPageKnown);
    }

    void goToPrevPage()
    {
        currentTab.getPageView().showPrevPage();
    }

    void goToNextPage()
    {
        currentTab.getPageView().showNextPage();
    }

    void goToPage(int pageN)
    {
        currentTab.getPageView().showPage(pageN);
    }

    void scrollPageUp()
    {
        currentTab.getPageView().pageUp();
    }

    void scrollPageDown()
    {
        currentTab.getPageView().pageDown();
    }

    void showGroupView(ReportGroup group)
    {
        currentTab.getPageView().showGroup(group);
    }

    void searchText(String searchString)
    {
        currentTab.getPageView().showTextSearch(searchString);
    }

    void printReportView()
    {
        currentTab.getPageView().printReport();
    }

    void exportToFileOrBrowser(int formatN, int startPageN, int endPageN,
        File interactiveExportPath)
    {
        // The current page.
        int pageNo = getCurPageN();

        // This path should only be followed for an interactive export command.

        if (formatN == -1 || interactiveExportPath == null)
        {
            ViewerStrings viewerStrings = viewerUI.getViewerStrings();

            ReportDocument reportDocument = currentTab.getDocument();

            // The channel and subreport status of the current page decide which export formats the
            // dialog offers.
            ReportChannel channel = reportDocument.getReportChannel(pageNo);
            boolean isSubreport = reportDocument.getSubreportID(pageNo) != null;
            ExportFormatDialog exportFormatDialog
                = new ExportFormatDialog(viewerStrings, parentFrame,
                channel.getExportFormatInfo(isSubreport), pageNo);
            exportFormatDialog.setVisible(true);

            // Cancelling the dialog exports nothing.
            if (!exportFormatDialog.getStatus())
                return;

            formatN = exportFormatDialog.getFormatN();
            startPageN = exportFormatDialog.getStartPageN();
            endPageN = exportFormatDialog.getEndPageN();
            interactiveExportPath
                = new File(exportFormatDialog.getPathname());
        }

        // Check to see if we can write to file.
        if (Environment.canWriteFile())
            currentTab.getDocument().exportToFile(pageNo, formatN,
                startPageN, endPageN, interactiveExportPath);
        else
            currentTab.getDocument().exportToBrowser(pageNo, formatN,
                startPageN, endPageN);
    }

    void applySelectionFormula(String[] valueList)
    {
        // Even though the formula may affect the subreports we'll close them
        // for now as it is very hard to tell that they have been changed.

        closeExtraTabs();
        // Extra tabs are closed first. The group tree is refreshed when the new selection has
        // data, otherwise it is shut down.
        boolean hasData =
            currentTab.getPageView().setSelectionFormula(valueList);
        if (showGroupTree)
        {
            if (hasData)
                currentTab.getGroupView().refresh();
            else
                currentTab.getGroupView().shutDown();
        }
    }

    void showFirstTab()
    {
        // Index 0 is the main report tab.
        tabs.showTab(0);
    }

    // ---------------------------------------------------

    void fetchMissingGroupNodes(ReportGroup group)
    {
        currentTab.getGroupView().fetchMissingNodes(group);
    }

    // --- TabObserver Methods ---

    public void tabSelected(int tab)
    {
        // Called by the tab widget. The index maps directly into albumTabs because both are kept
        // in step.
        currentTab = (AlbumTab)albumTabs.elementAt(tab);
        syncTabState();
    }

    public void tabClosing(int tab)
    {
        // The close, with its possible confirmation box, runs on the command thread. The index is
        // captured now and resolved when the command runs.
        addCommand(new CloseTabCommand(tab));
    }

    /* AlbumView Methods ---------------------------------------*/

    public void showAppletInfo()
    {
        addCommand(new ShowInfoCommand());
    }

    public void activatePreviewTab()
    {
        addCommand(new ActivatePreviewCommand());
    }

    public void drillDownOnChart(int pageNo, int x, int y)
    {
        // Drill-downs, sort changes and group jumps are dropped rather than queued while any job
        // is registered or any command is queued or running.
        if (!jobsAreActive())
           addCommand(new DrillDownChartCommand(pageNo, x, y));
    }

    public void drillDownOnMap(int pageNo, int x, int y)
    {
        if (!jobsAreActive())
           addCommand(new DrillDownMapCommand(pageNo, x, y));
    }

    public void drillDownOnSubreport(SubreportID id)
    {
        if (!jobsAreActive())
           addCommand(new DrillDownSubreportCommand(id));
    }

    public void drillDown(ReportGroup group)
    {
        // A null group is dropped as well.
        if (!jobsAreActive() && group != null)
            addCommand(new DrillDownGroupCommand(group));
    }

    public void changeSort(SortSpecification sortSpec)
    {
        if (!jobsAreActive())
            addCommand(new ChangeSortCommand(sortSpec));
    }

    public int getCurTabN()
    {
        return tabs.getCurrentTabN();
    }

    public void closeCurTab()
    {
        addCommand(new CloseTabCommand(getCurTabN()));
    }

    public int getDefaultGroupWidth()
    {
        return currentTab.getDefaultDividerLocation();
    }

    public int getGroupWidth()
    {
        return currentTab.getDividerPosition();
    }

    public void setGroupWidth(int width)
    {
        currentTab.setDividerPosition(width);
    }

    public void changeGroupTree(boolean showGroupTree, boolean groupTreeOption)
    {
        // The tree is forced off when the current document has no group tree for the current page.
        // The setting is then applied to every tab.
        if (currentTab.getDocument() != null &&
            !currentTab.getDocument().getHasGroupTree(getCurPageN()))
            showGroupTree = false;

        this.showGroupTree = showGroupTree;
        this.groupTreeOption = groupTreeOption;
        for (Enumeration e = albumTabs.elements(); e.hasMoreElements();)
            ((AlbumTab)e.nextElement()).setGroupPanelShown(showGroupTree,
                groupTreeOption, canDrillDown);

        // This will be the update for the current tab - page status will
        // already be correct.

        currentTab.setGroupStatus(printControls);
        printControls.setGroupView(currentTab.getGroupView());
    }

    public void setZoomFactor(int zoomFactor)
    {
        currentTab.getPageView().setZoomFactor(zoomFactor);
    }

    public void refresh(boolean refreshData)
    {
        addCommand(new RefreshCommand(refreshData));
    }


    public void interact()
    {
        addCommand(new InteractCommand());
    }

    public void reset()
    {
        // For now stop the running jobs so that we don't have to wait for
        // them to finish before the report is actually reset.
        stopJobs();
        addCommand(new ResetCommand());
    }

    public void restart()
    {
        // For now stop the running jobs so that we don't have to wait for
        // them to finish before the report is actually reset.
        stopJobs();
        addCommand(new RestartCommand());
    }

    public void shutDown()
    {
        // For now stop the running jobs so that we don't have to wait for
        // them to finish before the report is actually shutDown.
        stopJobs();
        addCommand(new ShutDownCommand());
    }

    public boolean isLastPageNKnown()
    {
        ReportDocument document = currentTab.getDocument();
        // With no document, the last page is reported as unknown.
        return (document == null) ? false : document.isLastPageNKnown();
    }

    public int getCurPageN()
    {
        return currentTab.getPageView().getCurPageN();
    }

    public int getLastPageN()
    {
        ReportDocument document = currentTab.getDocument();
        // With no document, the last page number is 0.
        return (document == null) ? 0 : document.getLastPageN();
    }

    public void showFirstPage()
    {
        queueShowFirstPage(false);
    }

    void queueShowFirstPage(boolean gotoGroup)
    {
        addCommand(new ShowFirstPageCommand(gotoGroup));
    }

    public void showLastPage()
    {
        queueShowLastPage(false);
    }

    void queueShowLastPage(boolean lastPageKnown)
    {
        addCommand(new ShowLastPageCommand(lastPageKnown));
    }

    public void showPrevPage()
    {
        addCommand(new ShowPrevPageCommand());
    }

    public void showNextPage()
    {
        addCommand(new ShowNextPageCommand());
    }

    public void showPage(int pageN)
    {
        addCommand(new ShowPageCommand(pageN));
    }

    public void pageUp()
    {
        addCommand(new PageUpCommand());
    }

    public void pageDown()
    {
        addCommand(new PageDownCommand());
    }

    public void showGroup(ReportGroup group)
    {
        if (!jobsAreActive())
            addCommand(new ShowGroupCommand(group));
    }

    public void showTextSearch(String searchString)
    {
        addCommand(new TextSearchCommand(searchString));
    }

    public String getLastSearchString()
    {
        return currentTab.getPageView().getLastSearchString();
    }

    public String getLastSearchFormula()
    {
        return currentTab.getPageView().getLastSearchFormula();
    }

    /* Job support */

    public void printReport()
    {
        addCommand(new PrintCommand());
    }

    public boolean canExport()
    {
        ReportDocument document = currentTab.getDocument();
        // Export is possible only when a document is loaded and allows it for the current page.
        return (document == null) ? false : document.canExport(getCurPageN());
    }

    public void exportView()
    {
        // With no arguments, ExportCommand keeps its defaults, which make exportToFileOrBrowser
        // show the format dialog.
        addCommand(new ExportCommand());
    }

    public void exportView(int formatN, int startPageN, int endPageN,
        File interactiveExportPath)
    {
        addCommand(new ExportCommand(formatN, startPageN, endPageN,
            interactiveExportPath));
    }

    /**
     * Runs directly on the calling thread, not through the queue. It resets the document, page
     * view and, when the tree is shown, the group view of every tab.
     */
    public void refreshAllPages()
    {
        int tabs = albumTabs.size();
        for (int tab = 0; tab < tabs; tab++)
        {
            AlbumTab albumTab = (AlbumTab)albumTabs.elementAt(tab);
            PageView page = albumTab.getPageView();
            GroupView group = albumTab.getGroupView();

            albumTab.getDocument().reset();
            page.reset();
            if(showGroupTree)
                group.reset();
        }
    }

    /* Job Observer --------------------------------------------*/

    /**
     Returns true if any job or other command is running in the background.
    */
    public boolean jobsAreActive()
    {
        // Any registered job, running command or queued command counts as activity. The checks
        // read the fields without taking their locks.
        return (jobs.size() > 0 || currentCommand != null
            || commandQueue.size() > 0);
    }

    /**
     Stops all the jobs in the observer and clears the pending commands.
     */
    public void stopJobs()
    {
        // The queue is emptied first so no new command starts. The command already running is not
        // interrupted.
        clearCommands();

        // The loop goes over a copy so it stays valid if stop() leads to removeJob changing jobs.
        // ThreadDeath is rethrown, while other failures are logged and the remaining jobs are
        // still stopped.
        for (Enumeration e = ((Vector)jobs.clone()).elements(); e.hasMoreElements(); )
        {
            Stoppable job = (Stoppable)e.nextElement();
            try
            {
                job.stop();
            }
            catch (ThreadDeath td)
            {
                throw td;
            }
            catch (Throwable t)
            {
                System.err.println("Problem stopping jobs:");
                t.printStackTrace();
            }
        }
        // The registry is emptied whether or not each job removed itself.
        clearJobs();
        printControls.jobChanged();
    }

    /**
     Fetch the nodes for a missing group in the background.
     */
    public void fetchMissingNodes(ReportGroup group)
    {
        // Queued so the group view fetches the nodes on the command thread.
        addCommand(new FetchNodesCommand(group));
    }

    private void clearJobs()
    {
        jobs.removeAllElements();
    }

    /**
     Add a job to the list of jobs to be used in list jobs.
     */
    public void addJob(Stoppable job)
    {
        // The check and the add happen under the jobs lock, so a job is registered at most once.
        synchronized (jobs)
        {
            if(jobs.contains(job)) return;
            jobs.addElement(job);
        }
        printControls.jobChanged();
    }

    /**
     Remove a job from the registry. This method should be called when
     the job is done.
     */
    public void removeJob(Stoppable job)
    {
        // Removing a job that is not registered changes nothing, but the print controls are still
        // notified.
        jobs.removeElement(job);
        printControls.jobChanged();
    }

    // --- Command Thread ---

    public void run()
    {
        do
        {
            // Blocks until a command arrives, or returns with no command once stopped is set.
            takeNextCommand();
            // Any message is cleared and the controls are told a command has started before it
            // runs.
            viewerUI.clearMessage();
            printControls.jobChanged();
            if (currentCommand != null)
            {
                // Any failure except ThreadDeath is logged so that one bad command does not end
                // the command thread.
                try
                {
                    currentCommand.perform();
                }
                catch (ThreadDeath td)
                {
                    throw td;
                }
                catch (Throwable t)
                {
                    System.err.println("Couldn't perform command:");
                    t.printStackTrace();
                }
                // Cleared after each command so jobsAreActive turns false once the queue is also
                // empty.
                currentCommand = null;
                printControls.jobChanged();
            }
        } while(!stopped);
    }

    /* Commands ------------------------------------------------*/

    public interface Command
    {
        /**
         * Public so other classes can queue work through addCommand. perform() is called from
         * run() on the command thread.
         */
        public void perform();
    }

    // Command Def ---------------------------------------------

    private class ChangeTitleCommand
        implements Command
    {
        public void perform()
        {
            processTabAction();
        }
    }

    private class ShowInfoCommand
        implements Command
    {
        public void perform()
        {
            showAboutMessage();
        }
    }

    /**
     * Holds a page number and a point on that page for chart and map drill-downs.
     */
    private abstract class PositionedCommand
        implements Command
    {
        int pageNo;
        int x;
        int y;

        PositionedCommand(int pageNo, int x, int y)
        {
            this.pageNo = pageNo;
            this.x = x;
            this.y = y;
        }
    }

    private class ActivatePreviewCommand
        implements Command
    {
        public void perform()
        {
            showFirstTab();
        }
    }

    private class DrillDownChartCommand extends PositionedCommand
    {
        DrillDownChartCommand(int pageNo, int x, int y)
        {
            super(pageNo, x, y);
        }

        public void perform()
        {
            drillDownChart(pageNo, x, y);
        }
    }

    private class DrillDownMapCommand extends PositionedCommand
    {
        DrillDownMapCommand(int pageNo, int x, int y)
        {
            super(pageNo, x, y);
        }

        public void perform()
        {
            drillDownMap(pageNo, x, y);
        }
    }

    private class DrillDownGroupCommand
        implements Command
    {
        private ReportGroup group;

        DrillDownGroupCommand(ReportGroup group)
        {
            this.group = group;
        }

        public void perform()
        {
            drillDownToGroup(group);
        }
    }

    private class DrillDownSubreportCommand
        implements Command
    {
        private SubreportID subreport;

        DrillDownSubreportCommand(SubreportID subreport)
        {
            this.subreport = subreport;
        }

        public void perform()
        {
            drillDownSubreport(subreport);
        }
    }

    private class ChangeSortCommand
        implements Command
    {
        private SortSpecification sortSpec;

        ChangeSortCommand(SortSpecification sortSpec)
        {
            this.sortSpec  = sortSpec;
        }

        public void perform()
        {
            applySort(sortSpec);
        }
    }

    private class CloseTabCommand
        implements Command
    {
        /**
         * A tab index captured when the command was created.
         */
        private int tab;

        CloseTabCommand(int tab)
        {
            this.tab = tab;
        }

        public void perform()
        {
            closeTab(tab);
        }
    }

    private class RefreshCommand
        implements Command
    {
        private boolean refreshData;

        RefreshCommand(boolean refreshData)
        {
            this.refreshData = refreshData;
        }

        public void perform()
        {
            refreshReport(refreshData);
        }
    }

    private class InteractCommand
        implements Command
    {
        public void perform()
        {
            interactReport();
        }
    }

    private class ResetCommand
        implements Command
    {
        public void perform()
        {
            resetReport();
        }
    }

    private class RestartCommand
        implements Command
    {
        public void perform()
        {
            restartReport();
        }
    }

    private class ShutDownCommand
        implements Command
    {
        public void perform()
        {
            shutDownReport();
        }
    }

    private class ShowFirstPageCommand
        implements Command
    {
        private boolean gotoGroup;

        public ShowFirstPageCommand(boolean gotoGroup)
        {
            this.gotoGroup = gotoGroup;
        }

        public void perform()
        {
            goToFirstPage(gotoGroup);
        }
    }

    // Show Last Page
    private class ShowLastPageCommand
        implements Command
    {
        private boolean lastPageKnown;

        public ShowLastPageCommand(boolean lastPageKnown)
        {
            this.lastPageKnown = lastPageKnown;
        }

        public void perform()
        {
            goToLastPage(lastPageKnown);
        }
    }

    private class ShowPrevPageCommand
        implements Command
    {
        public void perform()
        {
            goToPrevPage();
        }
    }

    private class ShowNextPageCommand
        implements Command
    {
        public void perform()
        {
            goToNextPage();
        }
    }

    private class ShowPageCommand
        implements Command
    {
        private int pageN;

        ShowPageCommand(int pageN)
        {
            this.pageN  = pageN;
        }

        public void perform()
        {
            goToPage(pageN);
        }
    }

    private class PageUpCommand
        implements Command
    {
        public void perform()
        {
            scrollPageUp();
        }
    }

    private class PageDownCommand
        implements Command
    {
        public void perform()
        {
            scrollPageDown();
        }
    }

    private class ShowGroupCommand
        implements Command
    {
        private ReportGroup group;

        ShowGroupCommand(ReportGroup group)
        {
            this.group = group;
        }

        public void perform()
        {
            showGroupView(group);
        }
    }

    private class TextSearchCommand
        implements Command
    {
        private String searchString;

        TextSearchCommand(String searchString)
        {
            this.searchString = searchString;
        }

        public void perform()
        {
            searchText(searchString);
        }
    }

    private class PrintCommand
        implements Command
    {
        public void perform()
        {
            printReportView();
        }
    }

    private class ExportCommand
        implements Command
    {
        /**
         * Defaults of -1 for the format and null for the path mark an export with no preset, which
         * shows the dialog.
         */
        private int formatN = -1;
        private int startPageN = 0;
        private int endPageN = 0;
        private File path = null;

        ExportCommand()
        {}

        ExportCommand(int formatN, int startPageN, int endPageN,
            File path)
        {
            this.formatN = formatN;
            this.startPageN = startPageN;
            this.endPageN = endPageN;
            this.path = path;
        }

        public void perform()
        {
            exportToFileOrBrowser(formatN, startPageN, endPageN, path);
        }
    }

    private class FetchNodesCommand
        implements Command
    {
        private ReportGroup group;

        FetchNodesCommand(ReportGroup group)
        {
            this.group = group;
        }

        public void perform()
        {
            fetchMissingGroupNodes(group);
        }
    }
}
