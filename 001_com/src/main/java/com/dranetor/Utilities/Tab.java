package com.dranetor.Utilities;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * Tab
 *
 * This component is simply a tabbed panel.
 * To add and switch between tabbed panels, call {@link #addTab} with the desired
 * {@link Component} and display name.
 *
 */
public class Tab extends JPanel
{
  private JPanel contentPanel;
  private Insets insets;
  private int tabHeight;

  private TabBar tabBar;
  private int tabPlacement;
  private boolean failed = false;
  private Dimension contentSize;
  private Dimension size;

  /**
   * Specifies to place the tabs above the contents.
   */
  public static final int TOP = 0;

  /**
   * Specifies to place the tabs below the contents.
   */
  public static final int BOTTOM = 1;

  /**
   * Specifies to place the tabs above the contents, with rectangular-shaped tabs.
   */
  public static final int RECT_TOP = 2;

  /**
   * Specifies to place the tabs below the contents, with rectangular-shaped tabs.
   */
  public static final int RECT_BOTTOM = 3;

  /**
   * Specifies to place the tabs above the contents, with rounded-shaped tabs.
   */
  public static final int ROUNDED_TOP = 4;

  /**
   * Specifies to place the tabs below the contents, with rounded-shaped tabs.
   */
  public static final int ROUNDED_BOTTOM = 5;

  private static final int DEFAULT_TAB_HEIGHT = 15;
  private static final int DEFAULT_INSET = 10;

  /*****************************************************************************************/
  public Tab(TabBar bar)
  {
    init(bar);
  }

  // Initialize object
  private void init(TabBar bar)
  {
    tabBar = bar;
    // Set the tab height
    tabHeight = DEFAULT_TAB_HEIGHT;
    tabPlacement = bar.tabPlacement();

    applyInsets(DEFAULT_INSET, DEFAULT_INSET, DEFAULT_INSET, DEFAULT_INSET);

    this.setLayout(null);
    contentPanel = new JPanel();
    contentPanel.setLayout(new CardLayout());
    this.add(contentPanel);
    contentPanel.setLocation(insets.left + 2, insets.top + 2);
    contentSize = new Dimension(0, 0);
    size = new Dimension(0, 0);
    tabBar.setTabbedPanel(contentPanel);

    addClickListener();
  }

  /*****************************************************************************************/
  private void addClickListener()
  {
    addMouseListener(new MouseAdapter()
      {
        public void mouseReleased(MouseEvent evt)
        {
          handleClick(evt.getX(), evt.getY());
        }
      } );
  }

  /*****************************************************************************************/
  public TabBar getTabBar()
  {
    return tabBar;
  }


  /*****************************************************************************************/
  public void setBounds(int x, int y, int width, int height)
  {
    super.setBounds(x, y, width, height);
    relayout(width, height);
  }


  /*****************************************************************************************/
  public void setSize(Dimension d) {
    super.setSize(d);
    relayout(d.width, d.height);
  }

  /*****************************************************************************************/
  public void setSize(int width, int height) {
    super.setSize(width, height);
    relayout(width, height);
  }

  /*****************************************************************************************/
  // Adjust contents to new size
  public void relayout(int width, int height)
  {
    // Remember the new size
    if ((width != size.width) || (height != size.height))
    {
      size.width = width;
      size.height = height;
    }

    contentSize.width = width - insets.left - 2 - insets.right - 1;
    contentSize.height = height - insets.top - 2 - insets.bottom - 1;

    contentPanel.setBounds(insets.left + 2, insets.top + 2, contentSize.width, contentSize.height);
    contentPanel.getLayout().layoutContainer(contentPanel);

    int y = 0;
    switch (tabPlacement)
    {
      case TOP:
      case RECT_TOP:
      case ROUNDED_TOP:
        y = insets.top - tabHeight - 1;
        break;
      case BOTTOM:
      case RECT_BOTTOM:
      case ROUNDED_BOTTOM:
        y = insets.top + contentSize.height + 6;
        break;
      default:
        failed = true;
        break;
    }

    tabBar.reshape(insets.left - 1, y, contentSize.width + 5, tabHeight);

    revalidate();
  }

  /*****************************************************************************************/
  public boolean isOpaque()
  {
    return true;
  }

  /*****************************************************************************************/
  public void paintComponent(Graphics gc)
  {
    if (failed) {
      System.err.println("Tab.paint: initialization failed, can't paint.");
      return;
    }

    gc.setColor(this.getBackground());
    gc.fillRect(0, 0, getSize().width, getSize().height);

    DrawString dc = null;
    if (gc instanceof Graphics2D) {
      dc = new DrawString((Graphics2D)gc);
      dc.beginDrawing();
    }

    // Draw the inset rect
    gc.setColor(Color.lightGray);
    gc.draw3DRect(insets.left - 1, insets.top - 1, contentSize.width + 5, contentSize.height + 5, true);
    gc.setColor(Color.black);
    gc.drawLine(insets.left, insets.top + 2 + contentSize.height + 3,
      insets.left + 2 + contentSize.width + 3, insets.top + 2 + contentSize.height + 3);
    gc.drawLine(insets.left + 2 + contentSize.width + 3, insets.top,
      insets.left + 2 + contentSize.width + 3, insets.top + 2 + contentSize.height + 3);

    // Draw the tab bar
    tabBar.paint(gc);

    if (dc != null) dc.endDrawing();
  }

  /*****************************************************************************************/
  public Dimension getMinimumSize()
  {
    Dimension d = contentPanel.getMinimumSize();
    int width = insets.left + d.width + insets.right;
    int height = insets.top + d.height + insets.bottom;
    return new Dimension(width, height);
  }

  /*****************************************************************************************/
  public Dimension getPreferredSize()
  {
    Dimension d = contentPanel.getPreferredSize();
    int width = insets.left + d.width + insets.right;
    int height = insets.top + d.height + insets.bottom;
    return new Dimension(width, height);
  }

  /*****************************************************************************************/
  // Handle a click event within the component
  void handleClick(int x, int y)
  {
    boolean tabBarChanged = tabBar.clicked(x, y);
    if (tabBarChanged) repaint();
  }

  /*****************************************************************************************/
  // Tricks the component into resizing itself to its current size
  private void relayoutSelf()
  {
    setSize(getSize());
  }

  /*****************************************************************************************/
  /**
   * Set the height of the tabs. The default is 15.
   *
   * @param hgt  Tab height, in pixels; must be greater than 0
   */
  public void setTabHeight(int hgt)
  {
    if (hgt<=0) {
      System.err.println("Tab.setTabHeight: tab height must be greater than 0.");
      return;
    }
    // Take the current tab height back out of the insets before adding the new one
    tabHeight = -tabHeight;
    applyInsets(insets.top, insets.left, insets.bottom, insets.right);
    tabHeight = hgt;
    applyInsets(insets.top, insets.left, insets.bottom, insets.right);
    relayoutSelf();
  }

  /*****************************************************************************************/
  /**
   * @return  The tab's height, in pixels
   */
  public int tabHeight() {return tabHeight;}

  /*****************************************************************************************/
  // Sets the insets, adding the tab height on the side where the tabs are placed
  private void applyInsets(int top, int left, int bottom, int right)
  {
    switch (tabPlacement)
    {
      case TOP:
      case RECT_TOP:
      case ROUNDED_TOP:
        insets = new Insets(top + tabHeight, left, bottom, right);
        break;
      case BOTTOM:
      case RECT_BOTTOM:
      case ROUNDED_BOTTOM:
        insets = new Insets(top, left, bottom + tabHeight, right);
        break;
      default:
        System.err.println("Tab.init: bad value for tabPlacement.");
        failed = true;
        return;
    }
  }

  /*****************************************************************************************/
  /**
   * Set margins around the content of the tab.
   * By default these are 10.
   * Note that the tab height is added to the inset on the side of the tabs.
   */
  public void setInsets(int top, int left, int bottom, int right)
  {
    applyInsets(top, left, bottom, right);
    relayoutSelf();
  }

  /*****************************************************************************************/
  public Insets getInsets() {return insets;}

  /*****************************************************************************************/
  /**
   * Add a new tabbed panel, possibly closable.
   *
   * @param name    The UI name to display in the tab
   * @param id      A uid for this tabbed panel, used to identify the panel in the programmer interface.
   * @param c       The panel to display within this tab
   * @param closable  True if the tab can be closed by the <em>user</em>
   * @return      The tab index of the new tab
   */
  public int addTab(String name, String id, Component c, boolean closable)
  {
    return tabBar.addTab(name, id, c, closable);
  }

  /*****************************************************************************************/
  /**
   * Delete a tabbed panel by name.
   * Returns true if tab existed, false otherwise.
   */
  public boolean removeTab(String name)
  {
    return removeTab(tabBar.getTabN(name));
  }

  /*****************************************************************************************/
  /**
   * Delete a tabbed panel by component reference.
   * Returns true if tab existed, false otherwise.
   */
  public boolean removeTab(Component cmp)
  {
    return removeTab(tabBar.getTabN(cmp));
  }

  /*****************************************************************************************/
  /**
   * Delete a tabbed panel by index number.
   * Returns true if tab existed, false otherwise.
   * Afterwards the current tab is shown.
   */
  public boolean removeTab(int n)
  {
    // Boundary error checking
    if (n < 0 || n >= tabBar.getTabCount()) return false;

    tabBar.removeTab(n);

    revalidate();
    int nCurTab = getCurrentTabN();
    showTab(nCurTab);
    return true;
  }

  /*****************************************************************************************/
  /**
   * Find a tab's UI name by the panel's index number.
   * @param n  Index of the tab
   */
  public String getTabName(int n)
  {
    return tabBar.getTabName(n);
  }

  /*****************************************************************************************/
  /**
   * Replaces the caption string of the given tab.
   * @param n  the zero-based tab number.
   */
  public void setTabName(int n, String name)
  {
    tabBar.setTabName(n, name);
    repaint();
  }

  /*****************************************************************************************/
  /**
   * Find an internal identifier for a tab panel, given its index number.
   * @param n  Index of the tab panel
   */
  public String getTabID(int n)
  {
    return tabBar.getTabID(n);
  }

  /*****************************************************************************************/
  /**
   * Make a panel visible, by its name.
   * Returns true if the panel existed, else false.
   */
  public boolean showTab(String name)
  {
    return showTab(tabBar.getTabN(name));
  }

  /*****************************************************************************************/
  /**
   * Make a panel visible, by its associated component.
   * Returns true if the panel existed, else false.
   */
  public boolean showTab(Component cmp)
  {
    return showTab(tabBar.getTabN(cmp));
  }

  /*****************************************************************************************/
  // Make a panel visible, by its index.
  // Returns true if the panel existed, else false.
  public boolean showTab(int n)
  {
    // boundary error check
    if (n < 0 || n >= tabBar.getTabCount()) return false;
    tabBar.showTab(n);
    repaint();
    return true;
  }

  /*****************************************************************************************/
  // Return the current tab panel
  public int getCurrentTabN()
  {
    return tabBar.getCurrentTabN();
  }

  /*****************************************************************************************/
  // Add an observer for tab actions
  public void addObserver(TabObserver o)
  {
    tabBar.addObserver(o);
  }

  /*****************************************************************************************/
  // Remove an observer for tab actions
  public void removeObserver(TabObserver o)
  {
    tabBar.removeObserver(o);
  }

}
