package com.dranetor.Utilities;

import java.awt.Event;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/***
 * TreeNode represents a node in a tree of objects implementing NodeContent.
 * Just like in a file browsing application like Explorer or the Finder, some
 * nodes can be expanded to reveal their subnodes, and some can be collapsed.  
 *
 ***/
public class TreeNode {
	
	/**
	 * Starts collapsed, showing closedContent. unknownContentNode is the placeholder: paint draws
	 * it for each null subnode slot, or once when an expanded node has no subnodes.
	 */
	public TreeNode(NodeContent openNode, NodeContent closedNode, Object treeData, 
		NodeContent unknownContentNode) {
		
		this.openContent = openNode; 
		this.closedContent = closedNode;
		this.placeholderContent= unknownContentNode;	
		currentContent = closedNode;	// closed by default
		data = treeData;
		expanded = false;       		// closed by default		
		lazySubnodes = false;			// default is to not have subnodes later
		subnodes = Collections.synchronizedList(new ArrayList());	
		// Only the size is fixed here. paint() sets x and y on every call, so hit tests before the
		// first paint use the origin.
		boxRect = new Rectangle(0,0,BOX_WIDTH,BOX_HEIGHT);
		indent = DEFAULT_INDENT;
		pad = DEFAULT_PAD;
		hidden = false;
	}
	
	public TreeNode(NodeContent openNode, NodeContent closedNode, Object treeData) {
		this(openNode, closedNode, treeData, null);
	}
	
	public Object getData() {
		return(data);
	}

	public void setData(Object data) {
		this.data= data;
	}
	
	public boolean willHaveSubnodesLater() {
		return(lazySubnodes);
	}

	public void willHaveSubnodesLater(boolean later) {
		lazySubnodes= later;
	}
	
	public boolean isHidden() {
		return(hidden);
	}

	public void hide(boolean hide) {
		hidden= hide;
	}
	
	/***
	 * gives a boolean result as to whether the given point is within this node
	 * decorator, that is, above "+" or "-" label.  point is in the full
	 * coordinate system of the TreeBrowser's canvas.
	 ***/
	public boolean inside(int x, int y) {
		// Uses the box position from the most recent paint(), so only what was last drawn can be
		// hit.
		return(hidden == false && boxRect.contains(x,y));
	}
	
	/***
	 * expand/collapse when the "+" or "-" box is clicked
	 ***/	
	public boolean click(int xAbsolute, int yAbsolute) {
		// A node with no subnodes and no lazy flag has no box. It never toggles and never passes
		// the click on.
		if (subnodes.size() != 0 || lazySubnodes == true) {
			if (hidden == false && boxRect.contains(xAbsolute,yAbsolute)) {
				setState(!getState());			// toggle state
				if (currentContent instanceof TextContent) {
					((TextContent)currentContent).toggled();
				}
				return true;
			} else if (getState()) {			// still inside this node						
				for (int i = 0; i < subnodes.size(); ++i) {
					TreeNode node = (TreeNode)subnodes.get(i);
					if (node != null && node.click(xAbsolute,yAbsolute)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/***
	 * expand/collapse when the content is double-clicked
	 ***/	
	public boolean doubleClick(int xAbsolute, int yAbsolute) {
		if (subnodes.size() != 0 || lazySubnodes == true) {
			// Content is hit-tested in coordinates relative to the box's right edge and vertical
			// middle.
			if (hidden == false && xAbsolute > boxRect.x+boxRect.width) {
				int itsY = boxRect.y+boxRect.height/2;
				int itsX = boxRect.x+boxRect.width;
				if (currentContent.inside(xAbsolute-itsX,yAbsolute-itsY) == true) {
					setState(!getState());			// toggle state
					if (currentContent instanceof TextContent) {
						((TextContent)currentContent).toggled();
					}
					return true;
				}
			} 
			// Unlike click(), children are searched even when the point lies right of the box but
			// missed this node's content.
			if (getState()) {						// still inside this node						
				for (int i = 0; i < subnodes.size(); ++i) {
					TreeNode node = (TreeNode)subnodes.get(i);
					if (node != null && node.doubleClick(xAbsolute,yAbsolute)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * This node's content gets the event first, then the children of an expanded node. The first
	 * handler to return true consumes it. There is no subnode check, so leaf nodes still get
	 * events.
	 */
	public boolean handleEvent(Event event) {
		if (hidden == false && event.x > boxRect.x+boxRect.width) {
			int itsY = boxRect.y+boxRect.height/2;
			int itsX = boxRect.x+boxRect.width;
			if (currentContent.handleEvent(event,event.x-itsX, event.y-itsY)) {
				return true;
			}
		}
		if (getState()) {							// still inside this node						
			for (int i = 0; i < subnodes.size(); ++i) {
				TreeNode node = (TreeNode)subnodes.get(i);
				if (node != null && node.handleEvent(event)) {
					return true;
				}
			}
		}
		return false;
	}

	/***
	 * return the open/closed state of this node as boolean
	 ***/
	public boolean getState() { 
		return(expanded); 
	}
	
	/***
	 * set the open/closed state as a boolean.
	 ***/	
	public void setState(boolean expand) {
		// Does nothing when unchanged, so the content is swapped only on a real transition.
		if(expand == expanded) return;
		if (expand)  {
			currentContent= openContent;
		} else {
			currentContent= closedContent;
		}
		expanded= expand;
	}

	/***
	 * adds a sub node.
	 ***/
	public synchronized void addSubnode(TreeNode subnode) {
		// A null subnode is accepted. paint() draws the placeholder in its slot, and the other
		// traversals skip it.
		subnodes.add(subnode);
		if (subnode != null) {
			subnode.supernode_ = this;
		}
	}

	/***
	 * inserts a sub node at the given index. shifts over the remaining
	 * nodes.
	 ***/
	public synchronized void insertSubnodeAt(TreeNode subnode, int index) {
		subnodes.add(index, subnode);
		if (subnode != null) {
			subnode.supernode_ = this;
		}
	}
	
	/***
	 * replaces the sub node at the given index.
	 ***/
	public synchronized void setSubnodeAt(TreeNode subnode, int index) {
		subnodes.set(index, subnode);
		if (subnode != null) {
			subnode.supernode_ = this;
		}
	}

	/***
	 * removes a sub node.
	 ***/
	public synchronized boolean removeSubnode(TreeNode subnode) {
		// Removal does not clear the removed node's supernode_.
		return(subnodes.remove(subnode));
	}

	/***
	 * paint all subnodes, or show + or -. 
	 * xpos and ypos refer to the upper left corner of this node's 
	 * + or - label, 0,0 for the first item drawn.
	 * returns the painted height of this node and its visible subnodes.
	 ***/
	public int paint(Graphics g, int xpos, int ypos, int minY, int maxY) {
	
		// height of this object - from here to the next closed thing
		int totalHeight= 0;
		
		if (hidden == false) {
			
			int topPadY = 0;
			totalHeight= currentContent.getHeight(g);
			int baseline= currentContent.getBaseline(g);
			// Example with pad 4, box 9, content height 16, baseline 12: aboveHeight = max(13,12)
			// = 13, belowHeight = max(4,4) = 4, topPadY = 1, totalHeight = 17.
			if (baseline >= 0) {
			
				// What's going on below is the following: we're trying to get
				// an imaginary horizontal line through the middle of the box
				// decorator to line up with the baseline of the first line
				// of text.  We need this because we're trying to have vertical
				// space between boxes as well as text lines, but we also want
				// a friendly minimum amount of vertical space even if the 
				// contents of the box decorator is short, and in some cases even
				// if there's no text at all (ie. between nodes and their
				// children.)
				int aboveHeight= Math.max(pad+boxRect.height,baseline);
				int belowHeight= Math.max(pad, totalHeight-baseline);
				topPadY= aboveHeight-baseline;
				totalHeight= aboveHeight+belowHeight;
							
			} else {

				// no content, they we just get pad all the way round,
				// same height as content for text.
				int minHeight= 2*pad + boxRect.height;
				// Example with pad 4, box 9, content height 10: minHeight = 17, topPadY = 3,
				// totalHeight becomes 17. Taller content keeps its own height and gets no top pad.
				if (minHeight > totalHeight) {
					topPadY= (minHeight-totalHeight)/2;
					totalHeight= minHeight;
				}				
			}
			// note: ypos passed in at this level is going to make "totalHeight"
			// not start at zero, but bottomOfPreviousNode instead
			currentContent.paint(g,xpos+boxRect.width+(2*pad),ypos+topPadY, minY, maxY);
		}
		
		// only draw the decorators if this node lies within the range being repainted
		boolean shouldPaint= true;
		// Only the decorators are skipped outside minY..maxY. The layout is still computed and
		// children still paint, each doing its own check.
		if (ypos > maxY || ypos+totalHeight < minY) {
			shouldPaint= false;
		}
		
		// put the rectangles at a smaller height than the content, and
		// center the rectangles 
		int topPad= 2;
		// The box is centred vertically on the row and sits pad+2 pixels right of xpos.
		int rectMidY = ypos + totalHeight / 2;
		int rectY= rectMidY - ((boxRect.height) / 2);
		int rectX= xpos+pad+topPad;
		boxRect.x= rectX;
		boxRect.y= rectY;		
		
		if (subnodes.size() != 0 || lazySubnodes == true) {
			// draw the open/closed box around it.
			if (shouldPaint == true && hidden == false) {
				g.drawRect(rectX,rectY,boxRect.width-1,boxRect.height-1);
			}
			if (getState() == true) {
				if (shouldPaint == true && hidden == false) {		
					// draw a left-right line							
					g.drawLine(rectX+topPad,rectMidY,rectX+boxRect.width-1-topPad,rectMidY);					
				}
				int x2 = xpos;
				// Children of a hidden node are not indented, so they take the hidden node's
				// place.
				if (hidden == false) {
					x2 += indent;
				}				
				// Children start below this row. A hidden node has height 0, so its children start
				// at ypos.
				int accumulatedY= ypos+totalHeight;
				
				// note: if there are no subnodes but some placeholderContent, 
				// show it.
				if (subnodes.size() == 0) {
					if (placeholderContent != null) {
						placeholderContent.paint(g,x2,accumulatedY,minY,maxY);
						accumulatedY+= placeholderContent.getHeight(g);
					}
				} else {
					for (int i = 0; i < subnodes.size(); ++i) {
                        Object o = subnodes.get(i);
						if(o == null) {
							if (placeholderContent != null) {
								placeholderContent.paint(g,x2,accumulatedY,minY,maxY);
								accumulatedY+= placeholderContent.getHeight(g);
							}						
						} else {
							accumulatedY+= ((TreeNode)o).paint(g,x2,accumulatedY,minY,maxY);
						}
				   }		
				}
				// accumulate heights
				return(accumulatedY-ypos);
			} else {
				if (shouldPaint == true && hidden == false) {
					// draw a + inside the box
					int verticalX = rectX+boxRect.width/2;				
					g.drawLine(rectX+topPad,rectMidY,rectX+boxRect.width-1-topPad,rectMidY);
					g.fillRect(verticalX,rectY+topPad,1,boxRect.height-(topPad*2));
				}
			}
		} 
		
		// A collapsed node or a leaf reports only its own row height.
		return(totalHeight);
	}

	/***
	 * if you don't want the default number of pixels per indentation, then you 
	 * can set it here.  latest setting takes precedence.
	 ***/
	public void setNodeIndent(int pixels) {
		// Negative values are reported and ignored. Zero is allowed.
		if (pixels < 0) {
			System.err.println("TreeNode.setNodeIndent: node indentation must be a positive value.");
			return;
		}
		indent = pixels;
	}
	
	/***
	 * returns an integer that is the number of pixels from the beginning
	 * (left edge) of one level of nodes to the next level of nodes.
	 ***/
	public int nodeIndent() {
		return(indent);
	}
	
	/***
	 * if you don't want the default number of pixels padding around a node, that is,
	 * between the edge of the box decorator on the right of + or - decorators, and the
	 * edge of the actual content in the TreeNode, then you 
	 * can set it here.  latest setting takes precedence.
	 ***/
	public void setNodePad(int pixels) {
		if (pixels < 0) {
			System.err.println("TreeNode.setNodePad: text padding must be a positive whole number.");
			return;
		}
		pad = pixels;
	}
	
	/***
	 * returns the number of pixels of padding around the box decorator
	 * and the actual content.
	 ***/
	public int nodePad() {
		return(pad);
	}
	
	/***
	 * traverse tree and find the TreeNode whose open or closed content is
	 * the given content. returns null if it doesn't exist.
	 ***/
	public TreeNode findTreeNodeWith(NodeContent content) {
		// Compares by identity against both open and closed content, whatever the current state.
		// The search is depth-first in subnode order, and placeholder content never matches.
		if(content == openContent || content == closedContent) {
			return(this);
		}
		for(int i=0; i<subnodes.size(); i++) {
			TreeNode node = null;
			if(subnodes.get(i) == null) {
				node = null;
			} else {
				node = ((TreeNode)(subnodes.get(i)))
					.findTreeNodeWith(content);
			}
			if (node != null) {
				return node;
			}
		}					
		return(null);
	}
	
	/***
	 * contains the actual data content of the node
	 ***/
	protected Object data;
	
	/***
	 * the parent node, if any
	 ***/
	protected TreeNode supernode_ = null;
	
	/***
	 * list of subnodes of this node
	 ***/
	protected List subnodes;

	/***
	 * true if subnodes are to be added later even if 0 subnodes exist now
	 ***/
	private boolean lazySubnodes;
	
	/***
	 * true if subnodes are displayed, false if they are hidden.
	 ***/	
	private boolean expanded;

	/***
	 * decorators for the box to the left of the node.
	 ***/
	private Rectangle boxRect;

	/***
	 * closed-ness renderer
	 ***/
	protected NodeContent closedContent;

	/***
	 * open-ness renderer
	 ***/
	protected NodeContent openContent;
	
	/***
	 * placeholder content renderer
	 ***/
	private NodeContent placeholderContent;

	/***
	 * current renderer content
	 ***/
	private NodeContent currentContent;

	/***
	 * indent
	 ***/
	private int indent;

	/***
	 * pad
	 ***/
	private int pad;

	/***
	 * true if node is to not be drawn
	 ***/
	private boolean hidden;

	/***
	 * box width and height in pixels.
	 ***/
	private static final int BOX_WIDTH = 9;
	private static final int BOX_HEIGHT = 9;

	/***
	 * default indent.
	 ***/
	private static final int DEFAULT_INDENT = 18;	
	
	/***
	 * default pad
	 ***/
	private static final int DEFAULT_PAD = 4;
	
} // end of class
