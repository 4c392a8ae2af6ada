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
 * Shows the group visualization for a report.
 */

class GroupPanel
	extends TreeControl
	implements GroupView, RecordObserver, ClickObserver {

	private boolean canDrillDown;

	private AlbumView albumView;

	private ReportDocument document;

	private boolean totallersLoaded;

	private boolean treeBuilt;

	private TotallerTree totallers[];

	private TextContent loadingContent;

	private ViewerUI viewerUI;

	private static final Image drillDownImage = new ManageImage(null, "com/torvevia/priterio/viewer/applet/DrillDown.gif").getImage();



	public GroupPanel(ViewerUI viewerUI, boolean canDrillDown) {

		loadingContent = new TextContent(null, "", 0);
		loadingContent.setStyle(Font.ITALIC);
		loadingContent.setColour(Color.lightGray);

		this.viewerUI = viewerUI;

		this.canDrillDown = canDrillDown;
		setBackground(Color.white);
	}


	public void setAlbumView(AlbumView albumView) {
		this.albumView = albumView;
	}


	public ReportDocument getDocument() {
		return document;
	}


	public void setDocument(ReportDocument document) {
		setDocument(document,true);
	}

	public void setDocument(ReportDocument document, boolean loadTotallers) {
		this.document = document;
		resetState(loadTotallers);
	}


	public void resetTree() {
		reset();
	}


	/**
	 * Sets totallersLoaded before fetching so that paintComponent shows the loading text rather
	 * than a blank panel. It registers this panel as the observer, so content that is not ready
	 * yet arrives later through recordUpdate.
	 */
	private synchronized void loadTotallers() {

		if (document == null)
			return;
		totallersLoaded = true;
		totallers = document.getTotallers(this);
		boolean rootNodeNotNeeded = true;

		// Add any content already loaded
		if (totallers != null) {
			for (int i = 0; i < totallers.length; i++) {
				if (totallers[i] != null) {
					rootNodeNotNeeded = false;
					if (totallers[i].isFinished()) {
						// buildTree must run before updateNode because updateNode reads subnode i
						// of the root node. buildTree returns at once after the first build.
						buildTree();
						updateNode(i);
					}
				}
			}
		}

		// If there is no data we can still use an empty root node
		if (rootNodeNotNeeded)
			treeBuilt = true;
	}


	/**
	 * Builds one hidden root with one subnode per totaller, in array order. updateNode relies on
	 * subnode index matching totaller index. totallers must be non-null here.
	 */
	private synchronized void buildTree() {
		if (treeBuilt)
			return;

		ViewerStrings viewerStrings = viewerUI.getViewerStrings();

		setInsets(0, 0, 0, 0);
		getClickManager().addObserver(this);

		GroupTreeNode rootNode = new GroupTreeNode(
									new TextContent(
										getClickManager(),
										"",
										0),
									null,
									null);
		rootNode.willHaveSubnodesLater(true);
		setRootNode(rootNode);
		rootNode.setState(true);
		// The root stays expanded but hidden, so its subnodes appear as the top-level entries.
		rootNode.hide(true);

		// Now add a record group holder to the tree for each of
		// the totaller trees.
		for (int i = 0; i < totallers.length; i++) {
			 TotallerTree tree = totallers[i];
			 ReportGroup rootGroup = null;
			 if (tree != null)
				 rootGroup = tree.getRootGroup();

			 String rootGroupName;
			 if (rootGroup == null) {
				 if (document == null)
					 rootGroupName = viewerStrings.noGroupInformation;
				 else
					 rootGroupName = document.getReportTitle(i) + ": " + viewerStrings.noGroupInformation;
			 }
			 else {
				 rootGroupName = rootGroup.getGroupName();
			 }

			 // Create the tree node for this group
			 TextContent content = new TextContent(getClickManager(), rootGroupName, 0);
			 if (rootGroup == null)
				 content.setStyle(Font.ITALIC);
			 GroupTreeNode rootGroupNode = new GroupTreeNode(content, rootGroup, null);
			 rootGroupNode.willHaveSubnodesLater(
					 rootGroup == null ? false : rootGroup.hasLogicalSubgroups());
			 rootNode.addSubnode(rootGroupNode);

			 // If there is only one totaller don't show the report group,
			 // only the record groups themselves.
			 rootGroupNode.setState(totallers.length == 1);
			 rootGroupNode.hide((totallers.length == 1) &&
					 ((tree == null) || !tree.isDrillDownTotaller()));
		}

		treeBuilt = true;
	}


	/**
	 * totallerId must index both totallers and the root's subnodes, and that totaller must be
	 * non-null. Returns early when no root node exists.
	 */
	private void updateNode(int totallerId) {
		ViewerStrings viewerStrings = viewerUI.getViewerStrings();

		if (getRootNode() == null)
			return;

		GroupTreeNode rootGroupNode = ((GroupTreeNode)getRootNode()).getNthSubnode(totallerId);

		TotallerTree tree = totallers[totallerId];
		ReportGroup rootGroup = tree.getRootGroup();
		TextContent c = (TextContent)rootGroupNode.getNodeContent();

		 c.setText(rootGroup == null ? viewerStrings.noGroupInformation : rootGroup.getGroupName());
		 c.setStyle(rootGroup == null ? Font.ITALIC : Font.PLAIN);
		 rootGroupNode.willHaveSubnodesLater(
				 rootGroup == null ? false : rootGroup.hasLogicalSubgroups());
		 rootGroupNode.hide((totallers.length == 1) && !tree.isDrillDownTotaller());
		 populateRootNode(rootGroupNode, getClickManager(), tree, this);
	}


	private void populateRootNode(GroupTreeNode rootNode,
								  ClickManager clickManager,
								  TotallerTree totaller,
								  Component c) {

		// A totaller with no root group adds nothing.
		if (totaller.getRootGroup() != null) {
			loadingContent.setText(viewerUI.getCoreStrings().loading);
			populateNodes(totaller.getRootGroup(), rootNode, clickManager, totaller, c);
		}
	}


	/**
	 * Recurses through refreshChildNodes. Children are added before the refresh so that groups
	 * added in this pass are filled in too. Nodes already present are skipped, so repeated calls
	 * only add what is missing.
	 */
	private void populateNodes(ReportGroup parentGroup,
							   GroupTreeNode parentNode,
							   ClickManager clickManager,
							   TotallerTree totaller,
							   Component c) {

		if (parentGroup == null || parentNode == null)
			return;
		int parentGroupLevel = parentGroup.getLogicalGroupLevelN();

		addChildNodes(parentGroup.getVisualChildren(),
				parentGroup,
				parentNode,
				clickManager,
				totaller,
				c);

		refreshChildNodes(parentGroup.getVisualChildren(),
				parentNode,
				clickManager,
				totaller,
				c);

		// Has the processing of this logical grouping path finished?
		if (totaller.isFinished() &&

			// Is this group part of the logical grouping path and at the deepest level of
			// logical grouping?
			(totaller.getNLevelsOfLogicalGrouping() > totaller.getNLoadedLevelsOfGrouping()) &&
			(parentGroupLevel > 0) &&
			(parentGroupLevel == totaller.getNLoadedLevelsOfGrouping())) {

			// If a new query is needed for the subgroups we haven't
			// fetched all levels of logical grouping yet so we
			// need to fetch some more.
			if (totaller.isNewQueryNeededForSubgroups(parentGroupLevel)) {

				if (totaller.isLogicalGroupLevelVisible(parentGroupLevel)) {

					// The drill-down node always sits at index 0 and is inserted only when none is
					// there yet, so repeated updates never stack duplicates.
					if (parentNode.getNSubnodes() == 0 ||
						!(parentNode.getNthSubnode(0).getNodeContent() instanceof DrillDownContent)) {

						GroupTreeNode drillDownNode =
							new GroupTreeNode(
								new DrillDownContent(viewerUI, clickManager, 0, c),
								parentGroup,
								loadingContent);
						drillDownNode.willHaveSubnodesLater(false);
						parentNode.insertSubnodeAt(drillDownNode, 0);
					}
				}
			}
			else {
				// Deeper levels can be loaded without a new query, so the node is only marked as
				// expandable.
				parentNode.willHaveSubnodesLater(true);
			}
		}
	}

	private void addChildNodes(Iterator children,
							   ReportGroup parentGroup,
							   GroupTreeNode parentNode,
							   ClickManager clickManager,
							   TotallerTree totaller,
							   Component c) {

		while (children.hasNext()) {
			ReportGroup child = (ReportGroup)children.next();
			if (child != null)
				addChildNode(child, parentGroup, parentNode, clickManager, totaller, c);
		}
	}


	/**
	 * A child that already has a node under parentNode is left as it is.
	 */
	private void addChildNode(ReportGroup child,
							  ReportGroup parentGroup,
							  GroupTreeNode parentNode,
							  ClickManager clickManager,
							  TotallerTree totaller,
							  Component c) {

		GroupTreeNode childNode;

		// If it is already in the tree return
		if (parentNode.findSubnode(child) != null) {
			return;
		}

		int groupLevel = child.getLogicalGroupLevelN();

		// If the child is a logical grouping and grouping in this logical
		// grouping path is not visible then make a drill down node
		if (!totaller.isLogicalGroupLevelVisible(groupLevel) &&
			canDrillDown) {

			childNode = new GroupTreeNode(
							new IconAndTextContent(clickManager,
													drillDownImage,
													child.getGroupName(),
													0,
													c),
							child,
							loadingContent);
			// The drill-down node is expandable only when loaded levels go past its own level. For
			// example, level 2 with 3 loaded levels is expandable.
			childNode.willHaveSubnodesLater(totaller.getNLoadedLevelsOfGrouping() > groupLevel);
		}
		else {
			childNode = new GroupTreeNode(
							new TextContent(clickManager, child.getGroupName(), 0),
							child,
							loadingContent);
			// Expandable when a deeper logical level exists and either the next level is visible
			// or drilling down is allowed.
			childNode.willHaveSubnodesLater(
							(totaller.getNLevelsOfLogicalGrouping() > groupLevel) &&
							(totaller.isLogicalGroupLevelVisible(groupLevel + 1) ||
							 canDrillDown));
		}

		// Position comes from the visual group path, not from iteration order.
		parentNode.insertSubnode(childNode, child.getVisualGroupPath());
	}


	/**
	 * Null children and children without a node are skipped. Only nodes already in the tree are
	 * recursed into.
	 */
	private void refreshChildNodes(Iterator children,
								   GroupTreeNode parentNode,
								   ClickManager clickManager,
								   TotallerTree totaller,
								   Component c) {

		while (children.hasNext()) {
			ReportGroup child = (ReportGroup)children.next();
			if (child == null)
				continue;

			GroupTreeNode childNode = parentNode.findSubnode(child);
			if (childNode == null)
				continue;

			populateNodes(child, childNode, clickManager, totaller, c);
		}
	}


	public void paintComponent(Graphics graphics) {
		graphics.setColor(getBackground());
		graphics.fillRect(0, 0, getSize().width, getSize().height);

		if (!totallersLoaded)
			return;
		ViewerStrings viewerStrings = viewerUI.getViewerStrings();

		// Draw using advanced 2d graphics if possible
		DrawString graphicsSession = null;
		if (graphics instanceof Graphics2D) {
			graphicsSession = new DrawString((Graphics2D)graphics);
			// beginDrawing is paired with endDrawing at the end of this method, and only when the
			// graphics are Graphics2D.
			graphicsSession.beginDrawing();
		}

		if (treeBuilt) {
			int vPos = 0;
			if (getRootNode() != null) {
				graphics.setFont(new Font("Dialog", Font.PLAIN, 10));
				graphics.setColor(Color.black);
				// paint returns the vertical extent drawn, so 0 means no visible nodes.
				vPos = getRootNode().paint(graphics, 0, 0, 0, Integer.MAX_VALUE);
			}

			// Adjust the desired size of the tree so that
			// the scrollpane does not allocate more space that we need
			// to display the group tree.
			setPreferredSize(new Dimension(720, vPos));
			// The preferred width is fixed at 720 and the height follows the painted tree.
			// revalidate lets the scroll pane pick up the new size.
			revalidate();

			// If no groups make an obvious indicator
			if (vPos == 0) {
				graphics.setFont(new Font("Dialog", Font.ITALIC, 10));
				graphics.setColor(Color.black);
				graphics.drawString(viewerStrings.noGroupInformation, 5, 15);

			}
		}
		else {
			graphics.setFont(new Font("Dialog", Font.ITALIC, 10));
			graphics.setColor(Color.lightGray);
			graphics.drawString(viewerStrings.coreStrings.loading, 5, 15);
		}

		// Draw using advanced 2d graphics if possible
		if (graphicsSession != null) {
			graphicsSession.endDrawing();
		}
    }


	/**
	 * Clears both flags and the root node before any reload. With false, totallers becomes null,
	 * so recordUpdate and nodeToggled skip their loops.
	 */
	private synchronized void resetState(boolean loadTotallers) {
		totallersLoaded = false;
		treeBuilt = false;

		removeRootNode();
		if (loadTotallers)
			loadTotallers();
		else
			totallers = null;

		repaint();
	}

	public void setCanDrillDown(boolean canDrillDown) {
		this.canDrillDown = canDrillDown;
		reset();
	}

	public void refresh() {
		reset();
	}

	public void reset() {
		resetState(true);
	}

	public void shutDown() {
		resetState(false);
	}

	public void fetchMissingNodes(ReportGroup group) {
		if (group != null) {
			ReportDocument doc = group.getDocument();
			doc.fetchMissingNodes(this, group);
		}
	}

	public String getObserverName() {
		return "GroupPanel";
	}


	public synchronized void recordUpdate(RecordConsumer client) {

		TotallerTree newNode = (TotallerTree)client;
		// A finished totaller sends nothing further, so the observer is dropped.
		if (newNode.isFinished())
			newNode.removeObserver(this);

		// If the totaller has passed us some of its content since last
		// time it notified us then we need to add it to the tree
		if (newNode.hasContent() && totallers != null) {
			for (int i = 0; i < totallers.length; i++) {
				// With a single totaller, any update maps to index 0.
				if ((newNode == totallers[i]) || totallers.length == 1) {
					buildTree();
					updateNode(i);
					break;
				}
			}
		}

		// Update viewer state for reset or restart
		if (newNode.getEMErrorCode() == 55) {
			viewerUI.reset();
		}
		else if (newNode.getEMErrorCode() == 54) {
			viewerUI.restart();
		}

		repaint();
	}


	public void nodeSelected(NodeContent content) {

		GroupTreeNode treeNode = (GroupTreeNode)findTreeNodeWith(content);
		ReportGroup group = treeNode.getReportGroup();
		if (group == null)
			return;

		// If the user clicked on the root node then go to the first page
		int logicalGroupLevel = group.getLogicalGroupLevelN();
		// Level 0 is the report root and goes to the document's first page.
		if (logicalGroupLevel == 0) {
			albumView.showPage(group.getDocument().getFirstPageN());
			return;
		}

		// Find the totaller for this report no.
		TotallerTree showTotaller = null;
		for (int i = 0; i < totallers.length; i++) {
			showTotaller = totallers[i];
			if (showTotaller == null)
				continue;
			if (showTotaller.getDocument() == group.getDocument())
				break;
		}

		if (showTotaller == null || albumView == null)
			return;

		// If the user clicked on the drill down node then drill down.
		if (content instanceof DrillDownContent) {
			albumView.drillDown(group);
			return;
		}

		// If the user clicked on a group in a group path that is not
		// visible then drill down
		if (!showTotaller.isLogicalGroupLevelVisible(logicalGroupLevel) &&
			canDrillDown) {
			albumView.drillDown(group);
			return;
		}

		// Otherwise just go to the group.
		albumView.showGroup(group);
	}


	public void nodeToggled(NodeContent content) {

		GroupTreeNode treeNode = (GroupTreeNode)findTreeNodeWith(content);
		ReportGroup group = treeNode.getReportGroup();

		// Acts only when the node is expanded and the group has a logical group path.
		if (group.getLogicalGroupPath() != null && treeNode.getState()) {

			// If the group has missing groups then fetch them.
			if (group.hasMissingSubgroup()) {
				albumView.fetchMissingNodes(group);

				// We will probably have changes to the tree
				// so we should refresh it even though it may not
				// strictly be necessary.
				synchronized (this) {
					if (totallers != null) {
						for (int i = 0; i < totallers.length; i++) {
							if (totallers[i] != null && totallers[i].isFinished()) {
								updateNode(i);
							}
						}
					}
				}
				repaint();
			}
		}
	}

}
