package com.dranetor.Utilities;

import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

public class TreeControl extends JComponent {

    TreeNode rootNode;
    Insets insets;
    int placement;
    boolean     failed;
    ClickManager clickManager;
    int padding;

    /**
     * Predefined tree placements.
     **/
    static final int LEFT = 0;

    /**
     * Default margins round the tree.
     **/
    static final int MARGIN = 20;

    /**
     * The spacing between tree nodes.
     **/
    static final int SPACING = 2;

    /**
     * Create a new tree with LEFT placement.
     * Call setRootNode() to give it contents.
     **/
    public TreeControl() {
        placement = LEFT;
        init();
    }

    /**
     * Create a new tree with the given placement.
     * Only LEFT placement is supported.
     **/
    TreeControl(int treePlacement) {
        // Any value other than LEFT sets failed. After that, init never runs, there are no
        // listeners, insets or click manager, and paint and resize just log and return.
        placement = treePlacement;
        switch (placement) {
            case LEFT:
                init();
                break;
            default:
                failed = true;
                System.err.println("Tree: only LEFT placements is available ");
                break;
        }
    }

    /**
     * Initialize a Tree: default insets, click manager and mouse listeners.
     **/
    private void init() {
        rootNode = null;
        failed = false;
        clickManager = new ClickManager();
        applyInsets( MARGIN,  MARGIN, MARGIN,  MARGIN);
        addListeners();
    }

    private void addListeners() {
       this.addMouseListener(
          new MouseAdapter() {
             public void mousePressed(MouseEvent event) {
                TreeControl.this.mouseDown(event);
             }
             public void mouseReleased(MouseEvent event) {
                TreeControl.this.mouseUp(event);
             }
          }
       );
    }

    boolean clickNode(int x, int y) {
        return (rootNode != null) ? rootNode.click(x, y) : false;
    }

    boolean doubleClickNode(int x, int y) {
        return (rootNode != null) ? rootNode.doubleClick(x, y) : false;
    }

    public ClickManager getClickManager() { return clickManager; }

    public void setClickManager(ClickManager cm) { this.clickManager = cm; }

    public NodeContent getSelectedNodeContent() {
    	return clickManager.getSelectedNodeContent();
    }

    public TreeNode getSelectedTreeNode() {
	return findTreeNodeWith(getSelectedNodeContent());
    }

    public TreeNode findTreeNodeWith(NodeContent nc) {
	if (rootNode == null || nc == null)
	    return null;
	return rootNode.findTreeNodeWith(nc);
    }

    public void mouseUp(MouseEvent event) {
       if (clickNode(event.getX(), event.getY())) {
          repaint();
       }
       // Converts java.awt.event.MouseEvent into java.awt.Event
       // and passes it on to the tree nodes
       Event convertedEvent = new Event(event.getComponent(), 0, Event.MOUSE_UP, event.getX(), event.getY(), 0, event.getModifiers() );
       convertedEvent.clickCount = event.getClickCount();
       if (rootNode != null && rootNode.handleEvent(convertedEvent) ) {
          repaint();
       }
    }

    public void mouseDown(MouseEvent event) {
       // On the second press, the double-click is handled before the event is passed on to the
       // nodes.
       if (event.getClickCount() == 2 ) {
          if( doubleClickNode(event.getX(), event.getY()) ){
             repaint();
          }
       }
       // Converts java.awt.event.MouseEvent into java.awt.Event
       // The event gets propagated to tree nodes
       // For us this is:
       //    class TreeNode  -- handleEvent()
       //    class NodeContent - handleEvent())
       Event convertedEvent = new Event(event.getComponent(), 0, Event.MOUSE_DOWN, event.getX(), event.getY(), 0, event.getModifiers() );
       convertedEvent.clickCount = event.getClickCount();
       if (rootNode != null && rootNode.handleEvent(convertedEvent) ) {
          repaint();
       }
    }

    public void setSize(Dimension d) {
        setSize(d.width, d.height);
    }

   public void setSize(int width, int height) {
      super.setSize(width, height);
      // super.setSize has already run at this point, so a failed tree still changes size. The
      // check only logs the problem.
      if( failed ) {
         System.err.println("Tree.resize: initialization failed, can't resize.");
         return;
      }
   }

   public void paintComponent(Graphics g) {

      if( failed ) {
         System.err.println("Tree.paint: initialization failed, can't paint.");
         return;
      }

      if( rootNode != null)
      {
         DrawString ds = null;
         // DrawString wraps only the Graphics2D drawing. With a plain Graphics, the nodes paint
         // without it.
         if (g instanceof Graphics2D) {
            ds = new DrawString((Graphics2D)g);
            ds.beginDrawing();
         }
         // The tree starts at the left and top insets. The clip covers 0 to Integer.MAX_VALUE, so
         // every node is treated as visible.
         rootNode.paint(g, insets.left, insets.top, 0, Integer.MAX_VALUE);
         if (ds != null) ds.endDrawing();
      }
   }

   private void refreshSize() {
    setSize(getSize());
   }


   /*
   ** Property setter and getter methods.
   */
 
   public TreeNode getRootNode() {
      return rootNode;
   }

   /**
    * Set or replace the root node of this tree.
    **/
   public synchronized void  setRootNode(TreeNode node) {
      this.rootNode = node;
   }

   /**
    * Delete the root node.
    **/
   public synchronized boolean removeRootNode() {
      rootNode = null;
      return true;
   }


   /**
    * Set the insets.
    * This examines the tree placement, but there's only LEFT
    **/
   private void  applyInsets( int top, int left, int bottom, int right ) {
      switch (placement) {
           case LEFT:
              // insets is only set for LEFT. Any other placement leaves it unset and marks the
              // tree as failed.
              insets = new Insets(top, left, bottom, right);
              break;
           default:
              System.err.println("Tree.resetInsets: invalid treePlacement.");
              failed = true;
              break;
        }
   }

   /**
    * Set the insets and refresh the size.
    **/
   public void setInsets(int top, int left, int bottom, int right) {
      applyInsets( top,  left,  bottom,  right );
      refreshSize();
   }

   /**
    * The insets.
    **/
   public Insets getInsets() {
      // Returns the stored field rather than the JComponent border insets, so setInsets controls
      // where paint starts.
      return insets;
   }

   /**
    * Set and get the tree's placement LEFT at the moment
    **/
   int getPlacement() {
      return placement;
   }
   
   void setPlacement(int treePlacement) {
      placement = treePlacement;
   }


    public void setPadding(int padding) { this.padding = padding; }
    public int getPadding() { return padding; }


} // End, public class TreeControl extends JComponent {
