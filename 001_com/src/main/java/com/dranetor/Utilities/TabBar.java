package com.dranetor.Utilities;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Abstract tab bar that draws the tabs and switches the pages
 * of a panel laid out with a CardLayout.
 **/

public abstract class TabBar {

   /**
    * The current set of tab names. 
    **/
   private List                  tabNames;

   /**
    * The current set of tab ids. 
    **/
   private List                  tabIds;

   /**
    * The current set of tab pages.
    **/
   private List                  tabPages;

   /**
    * The current set of 'can close' states for each tab.
    **/
   private List                  tabClosable;

   /**
    * The card layout panel associated with this tab bar.
    **/
   private JComponent             tabbedPanel;

   /**
    * The card layout used to display pages.
    **/
   private CardLayout            cardLayout;

   /**
    * The index of the current page.
    **/
   protected int                 current_;

   /**
    * The left position of this component.
    **/
   protected int                 x_;
   
   /**
    * The top position of this component.
    **/
   protected int                 y_;

   /**
    * The current dimensions of the component we draw on.
    **/
   protected Dimension           size_;

   /**
    * The offset of the first tab.
    **/
   protected int                 tabOffset_;

   /**
    * The extra space surrounding the name of a tab.
    **/
   protected int                 tabPad_;

   /**
    * The slant of the sides of a tab.
    **/
   protected int                 slant_;
   
   /**
    * Property tab font family
    **/
   private String                family;

   /**
    * Property tab font style
    **/
   private int                   style;

   /**
    * Property tab font height
    **/
   private int                   size;

   /**
    * Property tab close button width
    **/
   protected int                 closeWidth_;

   /**
    * Property tab close button surround padding
    **/
   protected int                 closePad_;

   /**
    * Property tab close button colour
    **/
   protected Color               closeColour_;   

   /**
    * The font we are drawing the tabs in.
    **/
   protected Font                font_;   
   
   /**
    * The font metrics for font_.
    **/
   protected FontMetrics         fontMetrics_;
   
   /**
    * The height of the font, in pixels
    **/
   protected int                 fontHeight_;
   
   /**
    * The descent of font_.
    **/
   protected int                 fontDescent_;


   /**
    * Distance in pixels from the edge of the bar to the first tab.
    */
   static final int DEFAULT_TAB_OFFSET  = 5;
   static final int DEFAULT_SLANT       = 2;
   static final int DEFAULT_FONT_SIZE   = 12;
   /**
    * The pad starts equal to the slant (2). setFontSize later replaces it with ceil(size/6), so 12
    * gives 2 and 13 gives 3.
    */
   static final int DEFAULT_TAB_PAD     = (int)Math.ceil((double)DEFAULT_SLANT);
   static final String DEFAULT_FONT_FAMILY = "Dialog";
   static final int DEFAULT_FONT_STYLE  = Font.PLAIN;
   static final int DEFAULT_CLOSE_WIDTH = 8;
   static final int DEFAULT_CLOSE_PAD   = 4;
   static final Color DEFAULT_CLOSE_COLOUR = Color.black;
   
   /**
    * Constructor.
    **/

   protected TabBar() {

      // The four lists run in parallel: index n in each one describes the same tab. addTab and
      // removeTab must update all four together, or the lookups by index go out of step.
      tabNames    = Collections.synchronizedList( new ArrayList() );
      tabIds      = Collections.synchronizedList( new ArrayList() );      
      tabPages    = Collections.synchronizedList( new ArrayList() );
      tabClosable = Collections.synchronizedList( new ArrayList() );
      
      tabbedPanel       = null;
      cardLayout   = null;
      current_     = 0;
      x_           = 0;
      y_           = 0;
      size_        = null;
      tabOffset_   = DEFAULT_TAB_OFFSET;
      tabPad_      = DEFAULT_TAB_PAD;
      slant_       = DEFAULT_SLANT;
      family       = DEFAULT_FONT_FAMILY;
      style        = DEFAULT_FONT_STYLE;
      size         = DEFAULT_FONT_SIZE;
      closeWidth_  = DEFAULT_CLOSE_WIDTH;
      closePad_    = DEFAULT_CLOSE_PAD;
      closeColour_ = DEFAULT_CLOSE_COLOUR;
      // Built from the family, style and size defaults. Each font setter rebuilds it, so it always
      // matches those three fields.
      font_        = new Font( family, style, size );
 
      // Left null until the first paint, because metrics need a Graphics. Font setters are refused
      // once a CardLayout is attached, so the cached metrics stay valid after that.
      fontMetrics_ = null;
      fontHeight_  = 0;
      fontDescent_ = 0;
      
   }

   /**
    * Draw this component.
    **/
   protected void paint(Graphics g) {

      // Nothing is drawn until reshape has given the bar a size.
      if (size_ == null) return;

      int offset1;
      int offset2;

      // Draw the tabs

      g.setFont( font_ );
      if ( fontMetrics_ == null ) {
         fontMetrics_ = g.getFontMetrics();
         fontHeight_ = fontMetrics_.getHeight();
         fontDescent_ = fontMetrics_.getMaxDescent();
      }
      // offset1 advances through every tab. offset2 keeps the start position of the selected tab
      // so it can be drawn there at the end.
      offset2 = offset1 = tabOffset_;

      for (int i = 0; i < tabNames.size(); i++) {

         // The selected tab is drawn last, on top of the others
         if (i == current_)
         {
            offset2 = offset1;
            // The selected tab still reserves its width, plus the close button if it has one, so
            // the tabs after it keep their places.
            offset1 += tabWidth( getTabName( i ) );
            if ( canClose( i ) )
               offset1 += closePad_+closeWidth_;
            continue;
         }
         offset1 = paintTab(g, getTabName(i), canClose( i ), offset1, false);
      }

      // If there are no tabs, current_ is 0 but there is no entry at index 0, so the selected tab
      // is skipped.
      if( tabNames.size() > 0 )
         paintTab(g, getTabName(current_), canClose( current_ ), offset2, true);

   } // end, public void paint(Graphics g)


   /**
    * Set the panel that contains the CardLayout we are a Tab for.
    **/
   public void setTabbedPanel( JComponent tabbedPanel) {
      this.tabbedPanel = tabbedPanel;
      // The panel must already use a CardLayout, or this cast throws. Once cardLayout is set,
      // every style setter refuses to change anything.
      cardLayout = (CardLayout)this.tabbedPanel.getLayout();
   }


   /**
    * The width of the tab with the given name.
    **/
   abstract int tabWidth(String name);

   /**
    * Handle a click at the given x,y point.
    **/
   public abstract boolean clicked( int x, int y );
   
   /**
    * Return the placement of the tab bar.
    **/
   public abstract int tabPlacement();

   /**
    * Draw the tab with the given name at the given offset.
    * Answer the offset for the next tab.
    **/
   protected abstract int paintTab( Graphics g, String name, boolean canClose, int offset, boolean selected);


   /**
    * Set the bounds of the tab bar.
    **/
   abstract void reshape( int x, int y, int width, int height );

   /**
    * Return the colour to use for the tab pages.
    **/
   protected Color pageColor() {
      return tabbedPanel.getBackground();
   }
   
   /*
   ** GETTERS AND SETTER METHODS
   */

   /*
   ** Tab offset methods
   */

   /**
    * Set the offset for the first tab.
    **/
   public void setTabOffset(int offset) {
      // Layout values are locked once a panel is attached. The tabs drawn so far were measured
      // with the old values.
      if( cardLayout != null ) {
         System.err.println("TabBar.setTabOffset: tab offset must be set before passing tab bar to Tab.");
         return;
      }
      if( offset < 0 ) {
         System.err.println("TabBar.setTabOffset: tab offset must be set before passing tab bar to Tab.");
         return;
      }
      tabOffset_ = offset;
   }

   /**
    * The offset of the first tab.
    **/
   public int tabOffset() {
      return tabOffset_;
   }

   /*
   ** Font height methods
   */


   /**
    * Set the height of the font.
    **/
   public void setFontSize( int s) {
      if( cardLayout != null ) {
         System.err.println("TabBar.setFontSize: font size must be set before passing tab bar to Tab.");
         return;
      }
      if( s < 0 ) {
         System.err.println("TabBar.setFontSize: font size must be a positive whole number.");
         return;
      }
      size = s;
      // Changing the size also resets the pad to ceil(size/6), replacing any pad set earlier. Call
      // setTabPad after this to override it.
      setTabPad( (int) Math.ceil( (double) size/6 ));
      font_ = new Font( family, style, size );
   }

   /**
    * The height of the font, in pixels
    **/
   public int fontSize() {
      return size;
   }

   /*
   ** Font family methods
   */

   /**
    * Set the font family.
    **/
   public void setFontFamily( String name ) {
      if( cardLayout != null ) {
         System.err.println("TabBar.setFontFamily: font family must be set before passing tab bar to Tab.");
         return;
      }
      family = name;
      font_ = new Font( family, style, size );
   }

   /**
    * The font family which the tabs use.
    **/
   public String fontFamily() {
      return family;
   }

   public void setFontStyle( int s ) {
      if( cardLayout != null ) {
         System.err.println("TabBar.setFontStyle: font style must be set before passing tab bar to Tab.");
         return;
      }
      style = s;
      font_ = new Font( family, style, size );
   }

   /**
    * The style of the font which the tabs use.
    **/
   public int fontStyle() {
      return style;
   }

   public void setTabPad( int pad ) {
      if( cardLayout != null ) {
         System.err.println("TabBar.setTabPad: tab padding must be set before passing tab bar to Tab.");
         return;
      }
      if( pad < 0 ) {
         System.err.println("TabBar.setTabPad: tab padding must be a positive whole number.");
         return;
      }
      tabPad_ = pad;
   }

   /**
    * The pad which is used around each tab name.
    **/
   public int tabPad() {
      return tabPad_;
   }


   /**
    * Set the slant of the sides of a tab.
    **/
   public void setSlant( int s ) {
      if ( cardLayout != null ) {
         System.err.println("TabBar.setSlant: slant of tab sides must be set before passing tab bar to Tab.");
         return;
      }
      if( s < 0 ) {
         System.err.println("TabBar.setSlant: slant must be a positive whole number.");
         return;
      }
      slant_ = s;
   }

   /**
    * The slant of the sides of a tab.
    **/
   int getSlant()
   {
      return slant_;
   }

   /**
    * Set the colour for the close button.
    **/
   public void setCloseColour( Color c ) {
      closeColour_ = c;
   }
   
   /**
    * The colour of the close button.
    **/
   Color getCloseColour()
   {
      return closeColour_;
   }


   /*
   ** TAB METHODS
   */

   /**
    * Add a tab
    **/
   public int addTab( String name, String id, Component comp, boolean canClose )
   {
      // The id is the CardLayout name that showTab later uses, so ids need to be unique.
      tabbedPanel.add( id, comp );
      tabNames.add( name );
      tabIds.add( id );
      tabPages.add( comp );
      tabClosable.add( canClose?Boolean.TRUE:Boolean.FALSE ); 
      // The new tab is appended, so its index is the last one. The tab is not shown automatically.
      return getTabCount() - 1;
   }

   /**
    * Remove a tab
    **/
   public void removeTab( int n )
   {
      // The page is looked up before the lists shrink, because index n still refers to this tab at
      // that point.
      tabbedPanel.remove( getTabPage( n ) );
      tabNames.remove( n );
      tabIds.remove( n );
      tabPages.remove( n );
      tabClosable.remove( n );
      // Keeps current_ on the same tab when an earlier tab is removed. If the current tab itself
      // is removed, the selection moves to the tab before it, or stays at 0. The card that is
      // shown does not change until showTab is called.
      if (current_ >= n && current_ > 0) current_--;
   }

   /**
    * Show the nth tab using the card layout, and notify the observers.
    **/
   public void showTab(int n) {
      // Needs setTabbedPanel to have been called first. An out-of-range n throws before current_
      // is changed.
      cardLayout.show(tabbedPanel, getTabID( n ) );
      current_ = n;
      tabSelected( n );
   }

   /**
    * The name of the nth tab.
    **/
   public String getTabName( int n ) {
      return (String)tabNames.get( n );
   }

   /**
    * Set the name of the nth tab.
    **/
   public void setTabName( int n, String name ) {
      tabNames.set( n, name );
   }

   /**
    * The id of the nth tab.
    **/
   public String getTabID( int n ) {
      return (String) tabIds.get( n );
   }

   /**
    * The component handle of the nth tab.
    **/
   protected Component getTabPage( int n ) {
      return (Component)tabPages.get( n );
   }

   /**
    * The index of the tab with the given ID,
    * returns -1 on not found.
    **/
   public int getTabN( String id ) {
      return tabIds.indexOf( id );
   }

   /**
    * Index of the tab with the given component.
    * returns -1 on not found.
    **/
   public int getTabN( Component c ) {
      return tabPages.indexOf( c );
   }

   /**
    * The number of tabs.
    **/
   public int getTabCount() {
      return tabNames.size();
   }

   /**
    * The index of the current tab.
    **/
   public int getCurrentTabN() {
      return current_;
   }
   
   /**
    * Return the canClose status for the tab at given index.
    **/
   public boolean canClose( int n ) {
      return ((Boolean)tabClosable.get( n )).booleanValue();
   }


   /**
    * The GOF 'Observer' pattern.
    **/
    private final Vector observers = new Vector();

   /**
    * Add an observer
    **/
   public void addObserver(TabObserver observer){
      observers.addElement(observer);
   }

   /**
    * Remove an observer
    **/
   public void removeObserver( TabObserver observer ) {
      observers.removeElement(observer);
   }

   /**
    * Notify the observers that a tab has been selected.
    **/
   protected void tabSelected(int n) {
      // Walks a copy of the list, so an observer can add or remove observers during the callback.
      // ThreadDeath is passed on; any other failure is logged, and the remaining observers are
      // still notified.
      Enumeration enumeration = ((Vector)observers.clone()).elements();
      while(enumeration.hasMoreElements())
      {
         TabObserver observer = (TabObserver)enumeration.nextElement();
         try {
            observer.tabSelected(n);
         }
         catch(ThreadDeath e) {
            throw(e);
         }
         catch(Throwable e) {
            System.err.println("Problem notifying tab observers:");
            e.printStackTrace();
         }
      }
   }

   /**
    * Notify the observers that a tab is about to be closed.
    **/
   protected void tabClosing( int n ) {
      // Same copy-and-isolate rule as tabSelected.
      Enumeration enumeration = ((Vector)observers.clone()).elements();
      while( enumeration.hasMoreElements() ) {
         TabObserver observer = (TabObserver)enumeration.nextElement();
         try {
            observer.tabClosing( n );
         }
         catch(ThreadDeath e) {
            throw(e);
         }
         catch(Throwable e) {
            System.err.println("Problem notifying tab observers:");
            e.printStackTrace();
         }
      }
   }

}
