/*
 * Builds and paints a drill-down tree of report groups from the totaller trees that a report
 * document supplies. A reload clears the tree and asks the document for its totallers, registering
 * the panel as their observer. Finished totallers are placed in the tree at once, and the rest
 * arrive later through recordUpdate. The first totaller with content builds a hidden root with one
 * subnode per report. Each update then relabels that report's subnode and merges its groups in
 * recursively, keeping nodes that already exist and adding a drill-down placeholder where deeper
 * levels need a new query. Clicks and toggles go through the click manager to the album view (show
 * group, drill down, show page, fetch missing nodes). reloadTree, loadTotallers, buildRootNode and
 * recordUpdate all lock this panel, and the ready and treeBuilt flags decide whether painting
 * shows nothing, a loading message or the tree.
 */
package com.torvevia.priterio.viewer.applet;

import com.torvevia.priterio.viewer.core.RecordConsumer;
import com.torvevia.priterio.viewer.core.RecordObserver;
import com.torvevia.priterio.viewer.core.ReportDocument;
import com.torvevia.priterio.viewer.core.ReportGroup;
import com.torvevia.priterio.viewer.core.TotallerTree;
import com.dranetor.Utilities.ClickManager;
import com.dranetor.Utilities.ClickObserver;
import com.dranetor.Utilities.DrawString;
import com.dranetor.Utilities.IconAndTextContent;
import com.dranetor.Utilities.ManageImage;
import com.dranetor.Utilities.NodeContent;
import com.dranetor.Utilities.TextContent;
import com.dranetor.Utilities.TreeControl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.Iterator;

/**
 * <B>GroupTreePanel</B> is the drill-down group tree panel.
 */
class GroupTreePanel
    extends TreeControl
    implements GroupView, RecordObserver,ClickObserver
{
    /**
     * Loaded once for the class and used as the icon for groups whose level is not visible while
     * drilling down is allowed.
     */
    private static final Image drillDownIcon =
        new ManageImage(
            null,
            "com/torvevia/priterio/viewer/applet/DrillDown.gif")
            .getImage();

    /**
     * One shared instance is passed to every child node that populateGroup creates; populateNode
     * sets its text to the loading string.
     */
    private TextContent loadingText = new TextContent(null, "", 0);

    /**
     * ready is set once a reload reaches a non-null document; treeBuilt is set when the root
     * exists or when there are no totallers to wait for.
     */
    private boolean canDrillDown, ready, treeBuilt;
    private TotallerTree[] totallers;
    private ReportDocument document;
    private AlbumView albumView;
    private ViewerUI viewerUI;

    public GroupTreePanel(
        ViewerUI viewerUI,
        boolean canDrillDown)
    {
        loadingText.setStyle(2);
        loadingText.setColour(Color.lightGray);
        this.viewerUI=viewerUI;
        this.canDrillDown = canDrillDown;
        setBackground(Color.white);
    }

    public void setAlbumView(AlbumView albumView)
        {this.albumView = albumView;}
    public ReportDocument getDocument()
        {return document;}
    public void setDocument(ReportDocument document)
        {loadDocument(document,true);}
    public void loadDocument(ReportDocument document, boolean loadTotallers)
    {
        this.document = document;
        reloadTree(loadTotallers);
    }
    public void resetView()
        {reset();}

    private synchronized void loadTotallers()
    {
        // With no document, ready stays false, so paintComponent draws only the background.
        if (document == null)
            return;

        ready = true;
        // Passing this registers the panel as the observer that recordUpdate serves.
        totallers = document.getTotallers(this);

        // This stays true if the array is null or every entry is null. For example, [null, null]
        // sets treeBuilt without any root, so painting falls back to the no-group message instead
        // of "loading".
        boolean nonFinished = true;
        if (totallers != null)
            for (int doctn = 0; doctn < totallers.length; doctn++)
            {
                if (totallers[doctn] != null)
                {
                       nonFinished = false;

                    // Totallers that are still running are filled in later, when their
                    // recordUpdate reports content.
                    if (totallers[doctn].isFinished())
                    {
                        buildRootNode();
                        updateGroupNode(doctn);
                    }
                }
            }
        if(nonFinished)
        {
            treeBuilt=true;
        }
    }
    private synchronized void buildRootNode()
    {
        // Runs at most once per reload; reloadTree clears treeBuilt, which lets a new root be
        // built.
        if (treeBuilt)
            return;

        ViewerStrings viewerStrings = viewerUI.getViewerStrings();

        String a_string;
        setInsets(0, 0, 0, 0);
        getClickManager().addObserver(this);

        // Create root node
        GroupTreeNode rootNode =
            new GroupTreeNode(new TextContent(getClickManager(), "", 0), null, null);
        
        // The hidden, opened root acts only as a holder, so its per-report children appear as the
        // top rows.
        rootNode.willHaveSubnodesLater(true);
        setRootNode(rootNode);
        rootNode.setState(true);
        rootNode.hide(true);

        // create a sub root node for each report

        for (int doctn = 0; doctn < totallers.length; ++doctn)
        {
            // Subnodes are added in totaller order, so subnode n belongs to totallers[n], which
            // updateGroupNode relies on.
            TotallerTree totaller = totallers[doctn];
            ReportGroup rootGroup = null;
            if (totaller != null)
                rootGroup = totaller.getRootGroup();

            if (rootGroup == null)
            {
                a_string = viewerStrings.noGroupInformation;
                // With a document, the report title is prefixed: a title T gives "T: " followed by
                // the no-group message.
                if (document != null)
                {
                    String title = document.getReportTitle(doctn);
                    a_string = title + ": " + a_string;
                }
            }
            else
            {
                a_string = rootGroup.getGroupName();
            }

            TextContent content =
                new TextContent(getClickManager(), a_string, 0);
            if (rootGroup == null)
                content.setStyle(2);
            GroupTreeNode node =
                new GroupTreeNode(content, rootGroup, null);
            node.willHaveSubnodesLater(rootGroup!=null&&rootGroup.hasLogicalSubgroups());
            rootNode.addSubnode(node);
            // A lone report starts expanded, and several reports start collapsed.
            node.setState(totallers.length == 1);
            // For a single report, its own row is hidden unless its totaller is a drill-down
            // totaller, so its groups sit at the top of the tree.
            node.hide(
                totallers.length == 1
                && (totaller==null || !totaller.isDrillDownTotaller()));
        }

        treeBuilt = true;
    }
    /**
     * Callers check that totallers[doctn] is non-null; the subnode at doctn exists only after
     * buildRootNode has run. Unlike buildRootNode, the relabelled text carries no report-title
     * prefix.
     */
    private void updateGroupNode(int doctn)
    {
        ViewerStrings viewerStrings = viewerUI.getViewerStrings();

        // Create or update appropriate subnode
        if (getRootNode() == null)
            return;

        GroupTreeNode subNode =
            ((GroupTreeNode)getRootNode()).getNthSubnode(doctn);

        TotallerTree totaller = totallers[doctn];
        ReportGroup rootGroup = totaller.getRootGroup();
        TextContent dn =
            (TextContent) subNode.getNodeContent();
        dn.setText(rootGroup==null ? viewerStrings.noGroupInformation : rootGroup.getGroupName());
        dn.setStyle(rootGroup==null ? 2 : 0);

        subNode.willHaveSubnodesLater(rootGroup!=null&&rootGroup.hasLogicalSubgroups());
        subNode.hide(
            totallers.length == 1
            && !totaller.isDrillDownTotaller());
        // The subnode and its label are kept, and groups already in the tree are merged rather
        // than rebuilt.
        populateNode(subNode, getClickManager(), totaller, this);
    }

    /**
     * Creates the group tree nodes for a given subnode tree.
     * <P>
     * @param rootNode The root node to be populated.
     * @param clickManager The click manager for the created node contents.
     * @param totaller The totaller whose groups will be displayed.
     * @param observer The component that owns the created node contents.
     */
    private void populateNode(
            GroupTreeNode rootNode,
            ClickManager clickManager,
            TotallerTree totaller,
            Component observer)
    {
        ReportGroup rootGroup=totaller.getRootGroup();
        // A totaller without a root group leaves the subnode with no children.
        if (rootGroup != null)
        {
            loadingText.setText(viewerUI.getCoreStrings().loading);
            populateGroup(rootGroup, rootNode, clickManager, totaller, observer);
        }
    }

    /**
     * Creates the group tree nodes for a given subnode tree. Nodes that
     * already exist are kept and their children are populated.
     * <P>
     * @param parentGroup The group to be populated.
     * @param rootNode The node to be populated.
     * @param clickManager The click manager for the created node contents.
     * @param totaller The totaller whose groups will be displayed.
     * @param observer The component that owns the created node contents.
     */
    private void populateGroup(
            ReportGroup parentGroup,
            GroupTreeNode rootNode,
            ClickManager clickManager,
            TotallerTree totaller,
            Component observer)
    {
        // Missing children are added first, and then every matching child node, new or old, is
        // populated recursively, so calling this again on a filled tree adds only what is new.
        if (parentGroup==null || rootNode==null)
            return;

        int n_levels_to_expand=parentGroup.getLogicalGroupLevelN();
        addVisualChildren(parentGroup.getVisualChildren(),
            parentGroup, rootNode, clickManager, totaller, observer);
        populateExistingChildren(parentGroup.getVisualChildren(),
            rootNode, clickManager, totaller, observer);
        // This applies only to the deepest loaded level of a finished totaller that still has
        // unloaded levels. For example, with 3 logical levels and 2 loaded, a group at level 2
        // qualifies, while groups at level 1 or 0 do not.
        if(totaller.isFinished() 
        && totaller.getNLevelsOfLogicalGrouping()>totaller.getNLoadedLevelsOfGrouping() 
        && n_levels_to_expand>0
        && n_levels_to_expand==totaller.getNLoadedLevelsOfGrouping())
        {
            // When a new query is needed, a drill-down row is placed first under the group, but
            // only if its level is visible. Otherwise the node is only marked as expandable.
            if (totaller.isNewQueryNeededForSubgroups(n_levels_to_expand))
            {
                if (totaller.isLogicalGroupLevelVisible(n_levels_to_expand)
                &&  (rootNode.getNSubnodes() == 0
                || !(rootNode.getNthSubnode(0).getNodeContent() instanceof DrillDownContent)))
                {
                    GroupTreeNode subNode =
                        new GroupTreeNode(
                            new DrillDownContent(viewerUI, clickManager, 0, observer),
                            parentGroup, loadingText);
                    subNode.willHaveSubnodesLater(false);
                    rootNode.insertSubnodeAt(subNode, 0);
                }
            }
            else
            {
                rootNode.willHaveSubnodesLater(true);
            }
        }
    }

    private void addVisualChildren(
        Iterator iter, 
        ReportGroup parent,
        GroupTreeNode parentNode, 
        ClickManager clickManager,
        TotallerTree totaller,
        Component observer)
    {
        while (iter.hasNext())
        {
            ReportGroup child=(ReportGroup)iter.next();
            if(child==null) continue;

            addChildNode(child, parent, parentNode, clickManager, totaller, observer);        
        }
    }

    private void addChildNode(
        ReportGroup childGroup,
        ReportGroup parentGroup,
        GroupTreeNode parentNode,
        ClickManager clickManager,
        TotallerTree totaller,
        Component observer)
    {
        GroupTreeNode node=parentNode.findSubnode(childGroup);
        // An existing node for this group is left as it is, which keeps repopulation from
        // duplicating rows.
        if(node!=null) return;

        int n_levels_to_expand=childGroup.getLogicalGroupLevelN();
        // A plain text row is used when this level is visible or drilling down is off. Such a row
        // can expand if deeper logical levels exist and the next level is visible or drill-down is
        // allowed.
        if(totaller.isLogicalGroupLevelVisible(n_levels_to_expand) || !canDrillDown)
        {
            node =
                new GroupTreeNode(
                    new TextContent(clickManager,childGroup.getGroupName(), 0),
                    childGroup, loadingText);
           node.willHaveSubnodesLater(
               totaller.getNLevelsOfLogicalGrouping()>n_levels_to_expand
               &&  (totaller.isLogicalGroupLevelVisible(n_levels_to_expand+1)||canDrillDown));
        }
        else
        {
            // Otherwise the row gets the drill-down icon and can expand only if deeper levels are
            // already loaded.
            node =
                new GroupTreeNode(
                    new IconAndTextContent(clickManager,
                        drillDownIcon, childGroup.getGroupName(), 0, observer),
                    childGroup, loadingText);
            node.willHaveSubnodesLater(
                totaller.getNLoadedLevelsOfGrouping()>n_levels_to_expand);
        }

        // The visual group path decides where the node goes among its siblings.
        parentNode.insertSubnode(node,childGroup.getVisualGroupPath());
    }

    private void populateExistingChildren(
        Iterator iter, 
        GroupTreeNode parentNode, 
        ClickManager clickManager,
        TotallerTree totaller,
        Component observer)
    {
        while (iter.hasNext())        
        {
            ReportGroup child=(ReportGroup)iter.next();
            if(child==null) continue;

            GroupTreeNode subNode=parentNode.findSubnode(child);
            if(subNode==null) continue;

            populateGroup(child, subNode, clickManager, totaller, observer);
        }
    }
    
    public void paintComponent(Graphics g)
    {
        g.setColor(getBackground());
        // The background is cleared before any early return, so a panel that is not ready shows as
        // blank.
        g.fillRect(0, 0, getSize().width, getSize().height);

        if (!ready)
            return;

        ViewerStrings viewerStrings = viewerUI.getViewerStrings();

        DrawString drawher=null;
        // Text drawing is wrapped in the DrawString begin/end pair only when a Graphics2D is
        // available.
        if(g instanceof Graphics2D)
        {
            drawher=new DrawString((Graphics2D)g);
            drawher.beginDrawing();
        }

            if (treeBuilt)
            {
                int curY = 0;
                if (getRootNode() != null)
                {
                    g.setFont(
                        new Font("Dialog", Font.PLAIN, 10));
                    g.setColor(Color.black);
                    // The root's paint returns the height used, and that height becomes the
                    // preferred height below, so the scroll pane's range follows the tree. The
                    // width is fixed at 720.
                    curY = getRootNode().paint(g, 0, 0, 0, Integer.MAX_VALUE);
                }
                setPreferredSize(new Dimension(720, curY));
                revalidate();
                // A height of 0 means nothing visible was painted, so the no-group message is
                // drawn in its place.
                if (curY == 0)
                {
                    g.setFont(
                        new Font("Dialog", Font.ITALIC, 10));
                    g.setColor(Color.black);
                    g.drawString(
                        viewerStrings.noGroupInformation, 5, 15);
                }
            }
            else
            {
                g.setFont(new Font("Dialog", Font.ITALIC, 10));
                g.setColor(Color.lightGray);
                g.drawString(viewerStrings.coreStrings.loading, 5, 15);
            }

        if(drawher!=null) drawher.endDrawing();
    }

    private synchronized void reloadTree(boolean loadTotallers)
    {
        // Both flags are cleared before the root is removed, so a paint that runs in between shows
        // a blank panel.
        ready = false;
        treeBuilt = false;

        removeRootNode();
        // With false, the totallers are dropped and the tree stays empty, which is how shutDown
        // clears the panel.
        if(loadTotallers)
            loadTotallers();
        else
            totallers=null;

        repaint();
    }

    // GroupView methods

    public void setCanDrillDown(boolean canDrillDown)
        {this.canDrillDown = canDrillDown; reset();}
    public void refresh()
        {reset();}
    public void reset()
        {reloadTree(true);}
    public void shutDown()
        {reloadTree(false);}
    /**
     * The fetch goes through the group's own document, with this panel as the observer of the
     * result.
     */
    public void fetchMissingNodes(ReportGroup parentGroup)
        {if(parentGroup!=null) parentGroup.getDocument().fetchMissingNodes(this,parentGroup);}

    // ClickObserver methods

    public void nodeSelected(NodeContent selectedContent)
    {
        // Find the nodeText.
        ReportGroup selection=((GroupTreeNode)findTreeNodeWith(selectedContent)).getReportGroup();

        // A level of 0 means the report's root group, which jumps to the document's first page;
        // any other level goes to the album view as a group.
        if (selection != null)
        {
            if (selection.getLogicalGroupLevelN()!=0)
            {
                TotallerTree totaller=null;
                // The search stops at the first totaller whose document is the same object as the
                // selected group's document.
                for (int i = 0; i < totallers.length; i++)
                {
                    totaller = totallers[i];
                    if (totaller!=null
                    && totaller.getDocument()==selection.getDocument())
                        break;
                }
                if (totaller!=null && albumView!=null)
                {
                    // A click on the drill-down row always drills down, whatever the level's
                    // visibility.
                    if(selectedContent instanceof DrillDownContent) {albumView.drillDown(selection);return;}

                    // A visible level, or drill-down turned off, shows the group; a hidden level
                    // drills into it.
                    if (totaller.isLogicalGroupLevelVisible(selection.getLogicalGroupLevelN()) || !canDrillDown)
                        albumView.showGroup(selection);
                    else
                        albumView.drillDown(selection);
                }
            }
            else
            {
                albumView.showPage(selection.getDocument().getFirstPageN());
            }
        }
    }

    public void nodeToggled(NodeContent toggledContent)
    {
        GroupTreeNode toggledNode=(GroupTreeNode)findTreeNodeWith(toggledContent);
        ReportGroup toggledGroup=toggledNode.getReportGroup();

        // Only opening a branch counts, and only for groups with a logical path and a subgroup
        // still marked missing.
        if (toggledGroup.getLogicalGroupPath() != null
        &&  toggledNode.getState())
        {
            // Toggle branch open (node has been opened).
            if (toggledGroup.hasMissingSubgroup())
            {
                // After the fetch, every finished totaller is merged into the tree again under the
                // panel lock, so the new groups appear without rebuilding existing nodes.
                albumView.fetchMissingNodes(toggledGroup);

                // Every finished totaller is repopulated so the fetched groups show up. Nodes that
                // already exist are kept. The lock is the one recordUpdate and reloadTree hold.
                synchronized(this)
                {
                    if(totallers!=null)
                    {
                        for(int i=0;i<totallers.length;i++)
                        {
                            if(totallers[i]!=null && totallers[i].isFinished())
                                updateGroupNode(i);
                        }
                    }
                }

                repaint();
            }
        }
    }

    // Observer methods

    public String getObserverName()
        {return "GroupPanel";}
    public synchronized void recordUpdate(RecordConsumer doctn)
    {
        // A finished totaller unregisters the panel, so each totaller sends no callbacks after its
        // final one.
        if(((TotallerTree)doctn).isFinished())
            ((TotallerTree)doctn).removeObserver(this);

        if (((TotallerTree)doctn).hasContent()
        &&  totallers!=null)
        {
            for (int i=0; i<totallers.length; i++)
            {
                // The sender is matched by identity. With a single report, the first entry is used
                // whatever the sender is.
                if(doctn==totallers[i] || totallers.length==1)
                {
                    buildRootNode();
                    updateGroupNode(i);
                    break;
                }
            }
        }
        // Error code 55 from the totaller resets the viewer UI, and 54 restarts it; the panel
        // repaints in every case.
        if(((TotallerTree)doctn).getEMErrorCode()==55)
        {
            viewerUI.reset();                
        }
        else if(((TotallerTree)doctn).getEMErrorCode()==54)
        {
            viewerUI.restart();
        }
        repaint();
    }
}
