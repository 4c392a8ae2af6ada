/*
 * Builds a report viewer's toolbar and keeps it in step with the page view. start places the
 * enabled controls left to right with absolute bounds, then attaches listeners and keyboard
 * shortcuts. Clicks, the page field, the zoom combo and the find dialog are forwarded to the
 * AlbumView. Status callbacks from the implemented interfaces are queued on the event thread,
 * where updateButtonStates re-derives the enabled states and the ViewerUI is told of page, zoom,
 * busy and group changes. start must run before setAlbumView, setGroupView or any status callback,
 * because updateButtonStates uses the paging controls that start creates.
 */
package com.torvevia.priterio.viewer.applet;

import com.torvevia.priterio.viewer.applet.dialogs.FindTextDialog;
import com.torvevia.priterio.viewer.core.DocumentStatus;
import com.dranetor.Utilities.ColorUtil;
import com.dranetor.Utilities.ImageButton;
import com.dranetor.Utilities.ManageImage;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Acts both as the toolbar component and as the listener for album, document, page and group
 * status; each status callback at the bottom re-runs on the event thread and refreshes the
 * controls from the current AlbumView.
 */
public class PrintControlsPanel extends JPanel implements AlbumStatus, DocumentStatus, PageStatus, GroupStatus {

  /**
   * Receives zoom, page, busy, group and search notifications, and supplies the localised strings
   * and the root pane used for key bindings.
   */
  ViewerUI viewerUI;
  private Frame parentFrame;

  /**
   * Feature flags as last passed to start; setShowControlTooltips, languageChanged and
   * updateReportHasGroupTree pass them back to start to rebuild the same set of controls.
   */
  boolean printEnabled;
  boolean exportEnabled;
  boolean stopEnabled;
  boolean refreshEnabled;
  boolean interactEnabled;
  boolean groupTreeEnabled;
  boolean zoomComboEnabled;
  /**
   * Current zoom in percent, or -2 for page width and -1 for whole page; applyZoomFactor snaps it
   * to one of the ten combo entries.
   */
  int zoomFactor = 100;
  boolean findTextEnabled;
  boolean overviewEnabled;
  boolean showTooltips;
  /**
   * Read only by paintComponent; setShowLogo does not repaint, so a change appears on the next
   * paint.
   */
  boolean showLogo;
  /**
   * Together with groupTreeEnabled, decides whether start creates the group tree button and
   * whether addButtonListeners and updateButtonStates touch it; updateReportHasGroupTree sets it
   * from the report and rebuilds the bar when it changes.
   */
  boolean Separator = true;

  private ImageButton firstPageButton;
  private ImageButton previousPageButton;
  /**
   * Hidden, not disabled, by updateButtonStates while no page is showing.
   */
  JTextField pageNumberField;
  private PageCountCanvas pageNumberLabel;
  private ImageButton nextPageButton;
  private ImageButton lastPageButton;

  /**
   * Optional controls stay null when their flag is off, so each use in this class is guarded by
   * the matching flag rather than by a null check.
   */
  private ImageButton stopButton;
  private ImageButton printButton;
  private ImageButton exportButton;
  private ImageButton refreshButton;
  private ImageButton interactButton;
  private ImageButton groupTreeButton;

  private JComboBox zoomComboBox;

  private ImageButton findTextButton;

  private JobActivityIndicator overviewPanel;

  private FindTextDialog findTextDialog;

  /**
   * Right edge of the last control, set at the end of start and used by paintComponent to keep the
   * logo off the controls; it is 0 during a rebuild, which suppresses the logo.
   */
  private int contentEndX;

  /**
   * Null until setAlbumView; the action methods below check for null before forwarding to it.
   */
  AlbumView albumView;
  private GroupView groupView;

  /**
   * Holds the group tree width to restore when toggleGroupTree reopens the tree; seeded by
   * setGroupView from the album's default width and overwritten each time the tree is collapsed.
   */
  private int PageNumberLabel;

  /**
   * Fixed height of the bar; centerOffset and paintComponent both measure from it, so changing it
   * moves every control and the bottom border line.
   */
  private static final int PANEL_HEIGHT = 28;

  private static final int BUTTON_GAP = 2;

  private static final int BUTTON_SIZE = 22;

  /**
   * Zero, so buttons in the same group are placed edge to edge even when mustAddButtonGap asks for
   * spacing.
   */
  private static final int BASE_OFFSET = 0;

  /**
   * Space on each side of a 2-pixel separator, so a separator takes 8 + 2 + 8 = 18 pixels.
   */
  private static final int SEPARATOR_GAP = 8;

  private static final int SECTION_GAP = 15;

  private static final int FIND_BUTTON_SIZE = BUTTON_SIZE;
  private static final int ICON_SIZE = 22;
  private static final int PAGE_FIELD_WIDTH = 50;
  private static final int GOTO_SIZE = BUTTON_SIZE;

  private static final int PAGE_LABEL_WIDTH = 50;
  private static final int LABEL_HEIGHT = 20;

  private static final int ZOOM_COMBO_WIDTH = 140;

  private static final int OVERVIEW_SIZE = 16;

  /**
   * Icons are loaded once, when the class is initialised, and shared by every panel and every
   * rebuild.
   */
  private static final Image exportImage = (new ManageImage(null, "com/torvevia/priterio/viewer/applet/Export.gif")).getImage();
  private static final Image printImage = (new ManageImage(null, "com/torvevia/priterio/viewer/applet/Print.gif")).getImage();
  private static final Image groupTreeImage = (new ManageImage(null, "com/torvevia/priterio/viewer/applet/GroupTree.gif")).getImage();
  private static final Image stopImage = (new ManageImage(null, "com/torvevia/priterio/viewer/applet/Stop.gif")).getImage();
  private static final Image refreshImage = (new ManageImage(null, "com/torvevia/priterio/viewer/applet/Refresh.gif")).getImage();
  private static final Image interactImage = (new ManageImage(null, "com/torvevia/priterio/viewer/applet/Interact.gif")).getImage();
  private static final Image firstPageImage = (new ManageImage(null, "com/torvevia/priterio/viewer/applet/FirstPage.gif")).getImage();
  private static final Image previousPageImage = (new ManageImage(null, "com/torvevia/priterio/viewer/applet/PrevPage.gif")).getImage();
  private static final Image nextPageImage = (new ManageImage(null, "com/torvevia/priterio/viewer/applet/NextPage.gif")).getImage();
  private static final Image lastPageImage = (new ManageImage(null, "com/torvevia/priterio/viewer/applet/LastPage.gif")).getImage();
  private static final Image findTextImage = (new ManageImage(null, "com/torvevia/priterio/viewer/applet/FindText.gif")).getImage();
  private static final Image logoImage = (new ManageImage(null, "com/torvevia/priterio/viewer/applet/Logo.gif")).getImage();

  public PrintControlsPanel(ViewerUI viewerUI, Frame parentFrame) {
    this.viewerUI = viewerUI;
    this.parentFrame = parentFrame;
    // Pins the bar height to PANEL_HEIGHT so the border lines paintComponent draws at rows 0 and
    // 27 fall on the edges.
    setMinimumSize(new Dimension(10, PANEL_HEIGHT));
    setPreferredSize(new Dimension(10, PANEL_HEIGHT));
    // force manual layout of components
    setLayout(null);
  }

  /**
   * Builds the bar from the given flags and can be called again; each call tears down the previous
   * controls first. zoomFactor is stored as given and is only snapped later, by
   * updateButtonStates, once a page is shown.
   */
  public void start(boolean printEnabled,
         boolean exportEnabled,
         boolean stopEnabled,
         boolean refreshEnabled,
         boolean interactEnabled,
         boolean groupTreeEnabled,
         boolean zoomComboEnabled,
         int zoomFactor,
         boolean findTextEnabled,
         boolean overviewEnabled,
         boolean showTooltips) {

	// Strings are fetched on every call, so a rebuild after languageChanged picks up the new
	// tooltips, zoom labels and dialog text.
	ViewerStrings localeStrings = viewerUI.getViewerStrings();

    // Hidden while children are removed and re-added, and shown again at the end, so a half-built
    // bar is not painted.
    setVisible(false);

    // initialize member variables
    contentEndX = 0;
    // Stops the activity indicator, disposes the old find dialog and removes all children, which
    // lets start run again as a rebuild.
    shutDown();

    this.printEnabled = printEnabled;
    this.exportEnabled = exportEnabled;
    this.stopEnabled = stopEnabled;
    this.refreshEnabled = refreshEnabled;
    this.interactEnabled = interactEnabled;
    this.groupTreeEnabled = groupTreeEnabled;
    this.zoomComboEnabled = zoomComboEnabled;
    this.zoomFactor = zoomFactor;
    this.findTextEnabled = findTextEnabled;
    this.overviewEnabled = overviewEnabled;
    this.showTooltips = showTooltips;

    // initialize x position
    boolean mustAddButtonGap = false;
    // Running left edge for the next control; each placement below adds its width. With all
    // controls on: export 5, print 27, group tree 49, separator 79, stop 89, refresh 111, interact
    // 133, separator 163, page buttons 173 to 239, field 269, label 327, separator 385, find 395,
    // combo 432, indicator 587, ending at 618.
    int xPos = 5;

    // initialize components

    // export report
    if (this.exportEnabled) {
      // set position and size of this button
      exportButton = new ImageButton(null, "", 11, 6, exportImage);
      add(exportButton);
      // centerOffset(22) is (28 - 22) / 2 = 3, so buttons sit 3 pixels below the top edge.
      exportButton.setBounds(xPos, centerOffset(BUTTON_SIZE), BUTTON_SIZE, BUTTON_SIZE);
      if(this.showTooltips)
			 exportButton.setToolTipText(localeStrings.exportButtonTip);
      // increment x position (for button width)
      xPos += BUTTON_SIZE;
      
      mustAddButtonGap = true;
    } else {
      exportButton = null;
    }

    // print report
    if (printEnabled) {
      // increment x position (for spacing)
      if (mustAddButtonGap)
        xPos += BASE_OFFSET;
      // set position and size of this button
      printButton = new ImageButton(null, "", 11, 6, printImage);
      add(printButton);
      printButton.setBounds(xPos, centerOffset(BUTTON_SIZE), BUTTON_SIZE, BUTTON_SIZE);
      if(this.showTooltips)
        printButton.setToolTipText(localeStrings.printButtonTip);
      // increment x position (for button width)
      xPos += BUTTON_SIZE;
      
      mustAddButtonGap = true;
    } else {
      printButton = null;
    }

    // group tree button
    if (this.groupTreeEnabled && this.Separator) {
      // increment x position (for spacing)
      if (mustAddButtonGap)
        xPos += BASE_OFFSET;
      // set position and size of this button
      groupTreeButton = new ImageButton(null, "", 11, 6, groupTreeImage);
      add(groupTreeButton);
      groupTreeButton.setBounds(xPos, centerOffset(BUTTON_SIZE), BUTTON_SIZE, BUTTON_SIZE);
      if(this.showTooltips)
        groupTreeButton.setToolTipText(localeStrings.groupTreeButtonTip);
      // increment x position (for button width)
      xPos += BUTTON_SIZE;
      
      mustAddButtonGap = true;
    } else {
      groupTreeButton = null;
    }

    // separator after first three buttons
    if (mustAddButtonGap) {
      mustAddButtonGap = false;
      // increment x position
      xPos += SEPARATOR_GAP;
      // create and place separator
      ToolbarSeparator separator = new ToolbarSeparator();
      add(separator);
      separator.setBounds(xPos, centerOffset(BUTTON_SIZE), 2, BUTTON_SIZE);
      // add separator width to x position
      xPos += 2;
      xPos += SEPARATOR_GAP;
    }

    // stop button
    if (this.stopEnabled) {
      // set position and size of this button
      stopButton = new ImageButton(null, "", 11, 6, stopImage);
      add(stopButton);
      stopButton.setBounds(xPos, centerOffset(BUTTON_SIZE), BUTTON_SIZE, BUTTON_SIZE);
      if(this.showTooltips)
        stopButton.setToolTipText(localeStrings.stopButtonTip);
      // increment x position (for button width only)
      xPos += BUTTON_SIZE;
      
      mustAddButtonGap = true;
    } else {
      stopButton = null;
    }

    // refresh report
    if (this.refreshEnabled) {
      // increment x position (for spacing)
      if (mustAddButtonGap)
        xPos += BASE_OFFSET;
      // set position and size of this button
      refreshButton = new ImageButton(null, "", 11, 6, refreshImage);
      add(refreshButton);
      refreshButton.setBounds(xPos, centerOffset(BUTTON_SIZE), BUTTON_SIZE, BUTTON_SIZE);
      if(this.showTooltips)
        refreshButton.setToolTipText(localeStrings.refreshButtonTip);
      // increment x position (for button width)
      xPos += BUTTON_SIZE;
      
      mustAddButtonGap = true;
    } else {
      refreshButton = null;
    }

    // interact with report
    if (this.interactEnabled) {
      // increment x position (for spacing)
      if (mustAddButtonGap)
        xPos += BASE_OFFSET;
      // set position and size of this button
      interactButton = new ImageButton(null, "", 11, 6, interactImage);
      add(interactButton);
      interactButton.setBounds(xPos, centerOffset(BUTTON_SIZE), BUTTON_SIZE, BUTTON_SIZE);
      if(this.showTooltips)
        interactButton.setToolTipText(localeStrings.interactButtonTip);
      // increment x position (for button width)
      xPos += BUTTON_SIZE;
    	
      mustAddButtonGap = true;
    } else {
      interactButton = null;
    }

    // separator after stop, refresh and interact buttons
    if (mustAddButtonGap) {
      mustAddButtonGap = false;
      // increment x position
      xPos += SEPARATOR_GAP;
      // create and place separator
      ToolbarSeparator separator = new ToolbarSeparator();
      add(separator);
      separator.setBounds(xPos, centerOffset(BUTTON_SIZE), 2, BUTTON_SIZE);
      // add separator width to x position
      xPos += 2;
      xPos += SEPARATOR_GAP;
    }

    // first page button
    // set position and size of this button
    firstPageButton = new ImageButton(null, "", 11, 6, firstPageImage);
    add(firstPageButton);
    firstPageButton.setBounds(xPos, centerOffset(BUTTON_SIZE), BUTTON_SIZE, BUTTON_SIZE);
    if(this.showTooltips)
      firstPageButton.setToolTipText(localeStrings.firstPageButtonTip);
    // increment x position (for button width only)
    xPos += BUTTON_SIZE;

    // previous page button
    // set position and size of this button
    previousPageButton = new ImageButton(null, "", 11, 6, previousPageImage);
    add(previousPageButton);
    previousPageButton.setBounds(xPos, centerOffset(BUTTON_SIZE), BUTTON_SIZE, BUTTON_SIZE);
    if(this.showTooltips)
      previousPageButton.setToolTipText(localeStrings.previousPageButtonTip);
    // increment x position (for button width only)
    xPos += BUTTON_SIZE;

    // next page button
    // set position and size of this button
    nextPageButton = new ImageButton(null, "", 11, 6, nextPageImage);
    add(nextPageButton);
    nextPageButton.setBounds(xPos, centerOffset(BUTTON_SIZE), BUTTON_SIZE, BUTTON_SIZE);
    if(this.showTooltips)
      nextPageButton.setToolTipText(localeStrings.nextPageButtonTip);
    // increment x position (for button width only)
    xPos += BUTTON_SIZE;

    // last page button
    // set position and size of this button
    lastPageButton = new ImageButton(null, "", 11, 6, lastPageImage);
    add(lastPageButton);
    lastPageButton.setBounds(xPos, centerOffset(BUTTON_SIZE), BUTTON_SIZE, BUTTON_SIZE);
    if(this.showTooltips)
      lastPageButton.setToolTipText(localeStrings.lastPageButtonTip);
    // increment x position (for button width only)
    xPos += BUTTON_SIZE;

    // page number field
    // increment x position (for spacing)
    xPos += 8;
    // set position and size of this component
    pageNumberField = new JTextField();
    add(pageNumberField);
    pageNumberField.setBounds(xPos, centerOffset(GOTO_SIZE), PAGE_FIELD_WIDTH, GOTO_SIZE);
    if(this.showTooltips)
      pageNumberField.setToolTipText(localeStrings.pageNumberTip);
    // increment x position (for field width and spacing)
    xPos += PAGE_FIELD_WIDTH;
    xPos += 8;

    // page number label
    // set position and size of this component
    pageNumberLabel = new PageCountCanvas();
    add(pageNumberLabel);
    // centerOffset(20) gives 4, which centres the 20-pixel label in the 28-pixel bar.
    pageNumberLabel.setBounds(xPos, centerOffset(LABEL_HEIGHT), PAGE_LABEL_WIDTH,
      LABEL_HEIGHT);
    if(this.showTooltips)
      pageNumberLabel.setToolTipText(localeStrings.pageNumberTip);
    // increment x position (for label width)
    xPos += PAGE_LABEL_WIDTH;

    // separator and find text button
    if (this.findTextEnabled) {
      // increment x position
      xPos += SEPARATOR_GAP;
      // create and place separator
      ToolbarSeparator separator = new ToolbarSeparator();
      add(separator);
      separator.setBounds(xPos, centerOffset(BUTTON_SIZE), 2, BUTTON_SIZE);
      // add separator width to x position
      xPos += 2;
      xPos += SEPARATOR_GAP;
      // Records that a separator was just drawn, so the zoom combo gets a plain SECTION_GAP
      // instead of a second separator.
      mustAddButtonGap = true;
      // set position and size of this button
      findTextButton = new ImageButton(null, "", 11, 6, findTextImage);
      add(findTextButton);
      findTextButton.setBounds(xPos, centerOffset(FIND_BUTTON_SIZE), FIND_BUTTON_SIZE, FIND_BUTTON_SIZE);
      if(this.showTooltips) findTextButton.setToolTipText(localeStrings.findTextButtonTip);
      // increment x position (for button width)
      xPos += FIND_BUTTON_SIZE;
    } else {
      findTextButton = null;
    }

    // zoom combo box
    if (this.zoomComboEnabled) {
      // increment x position (for spacing)
      if (mustAddButtonGap) {
        xPos += SECTION_GAP;
      } else {
        xPos += SEPARATOR_GAP;
        // create and place separator
        ToolbarSeparator separator = new ToolbarSeparator();
        add(separator);
        separator.setBounds(xPos, centerOffset(BUTTON_SIZE), 2, BUTTON_SIZE);
        // add separator width to x position
        xPos += 2;
        xPos += SEPARATOR_GAP;
        mustAddButtonGap = true;
      }
      // set position and size of this component
      zoomComboBox = new JComboBox();
      add(zoomComboBox);
      // Uses the combo's own preferred height rather than BUTTON_SIZE; centerOffset rounds down,
      // so a height of 25 gives an offset of 1.
      int zoomComboHeight = (int) (zoomComboBox.getPreferredSize().getHeight());
      zoomComboBox.setBounds(xPos, centerOffset(zoomComboHeight), ZOOM_COMBO_WIDTH, zoomComboHeight);
      if(this.showTooltips)
        zoomComboBox.setToolTipText(localeStrings.zoomComboBoxTip);
      // The order of these entries is the index mapping used by getZoomFromComboBox and
      // applyZoomFactor; inserting or reordering an item means changing both mappings together.
      zoomComboBox.addItem(localeStrings.pageWidth);
      zoomComboBox.addItem(localeStrings.wholePage);
      zoomComboBox.addItem("400%");
      zoomComboBox.addItem("300%");
      zoomComboBox.addItem("200%");
      zoomComboBox.addItem("150%");
      zoomComboBox.addItem("100%");
      zoomComboBox.addItem("75%");
      zoomComboBox.addItem("50%");
      zoomComboBox.addItem("25%");
      // increment x position (for combo width)
      xPos += ZOOM_COMBO_WIDTH;
    } else {
      zoomComboBox = null;
    }

    // increment x position (for spacing)
    xPos += SECTION_GAP;

    // overview panel
    if (this.overviewEnabled) {
      overviewPanel = new JobActivityIndicator();
      add(overviewPanel);
      overviewPanel.setBounds(xPos, centerOffset(OVERVIEW_SIZE), OVERVIEW_SIZE, OVERVIEW_SIZE);
      // The album view may have been set before a rebuild; passing it on ties the new indicator to
      // the same view.
      if (albumView != null)
        overviewPanel.setAlbumView(albumView);
      // increment x position (for spacing and overview width)
      xPos += OVERVIEW_SIZE;
      xPos += SECTION_GAP;
    } else {
      overviewPanel = null;
    }

    // store position where the controls end
    contentEndX = xPos;

    // find text dialog
    findTextDialog = new FindTextDialog(localeStrings, parentFrame);

    // add listeners to buttons, text fields, and combo boxes
    addButtonListeners();

    // Sets the enabled states of the new controls from the current album view before the bar
    // becomes visible.
    updateButtonStates();
    setVisible(true);
  }

  /**
   * Top offset that vertically centres a component of the given height in the bar; integer
   * division rounds down.
   */
  private static final int centerOffset(int size) {
    return (PANEL_HEIGHT - size) / 2;
  }

  /**
   * Wires each control to its handler; optional controls are touched only when their flag is on,
   * matching the nulls start leaves behind, so this must run after start has created them.
   */
  private void addButtonListeners() {

    // first page button
    firstPageButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent ae) {
        showFirstPage();
      }
    }

    );

    // previous page button
    previousPageButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent ae) {
        showPreviousPage();
      }
    }

    );

    // page number field
    pageNumberField.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent ae) {
        goToPage();
      }
    }

    );
    // Selecting on focus gain lets typed digits replace the shown number; leaving the field
    // without pressing Enter restores the current page number.
    pageNumberField.addFocusListener(new FocusListener() {

      @Override
      public void focusGained(FocusEvent fe) {
        pageNumberField.selectAll();
      }

      @Override
      public void focusLost(FocusEvent fe) {
        resetPageNumberField();
      }
    }

    );

    // next page button
    nextPageButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent ae) {
        showNextPage();
      }
    }

    );

    // last page button
    lastPageButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent ae) {
        showLastPage();
      }
    }

    );

    // stop button
    if (this.stopEnabled) {
      stopButton.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent ae) {
          stopJobs();
        }
      }

      );
    }

    // print button
    if (this.printEnabled) {
      printButton.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent ae) {
          printReport();
        }
      }

      );
    }

    // export button
    if (this.exportEnabled) {
      exportButton.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent ae) {
          exportReport();
        }
      }

      );
    }

    // refresh button
    if (this.refreshEnabled) {
      refreshButton.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent ae) {
          int modifiers = ae.getModifiers();
          // a shift-click passes false to the refresh
          boolean doRefresh = ((modifiers & ActionEvent.SHIFT_MASK) == 0);

          // perform the refresh
          refreshReport(doRefresh);
        }
      }

      );
    }

    // interact button
    if (this.interactEnabled) {
      interactButton.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent ae) {
          interact();
        }
      }

      );
    }

    // groups button
    if (this.groupTreeEnabled && this.Separator) {
      groupTreeButton.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent ae) {
          toggleGroupTree();
        }
      }

      );
    }

    // zoom combo box
    if (this.zoomComboEnabled) {
      zoomComboBox.addItemListener(new ItemListener() {

        @Override
        public void itemStateChanged(ItemEvent ie) {
          // Item listeners also fire for the deselected entry; acting only on SELECTED applies one
          // user choice once.
          if (ie.getStateChange() == ItemEvent.SELECTED)
            onZoomComboChanged();
        }
      }

      );
    }

    // find text button
    if (this.findTextEnabled) {
      findTextButton.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent ae) {
          showFindTextDialog();
        }
      }

      );
      // The dialog's action runs the search, while every edit of its text is forwarded separately
      // to the viewer.
      findTextDialog.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent ae) {
          performTextSearch();
        }
      }

      );
      findTextDialog.addTextListener(new TextListener() {

        @Override
        public void textValueChanged(TextEvent e) {
          onSearchTextChanged();
        }
      }

      );
    }

    // overview panel
    if (this.overviewEnabled) {
      overviewPanel.addMouseListener(new MouseAdapter() {

        @Override
        public void mousePressed(MouseEvent me) {
          // A plain press does nothing; only a press with Shift held shows the info message.
          if (me.isShiftDown())
            showAppletInfo();
        }
      }

      );
    }

    // key bindings
    InputMap inputMap = viewerUI.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    ActionMap actionMap = viewerUI.getRootPane().getActionMap();
    // The menu shortcut mask is the platform's shortcut key, such as Ctrl on Windows or Command on
    // macOS.
    int menuKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
    // go to page number
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_G, menuKeyMask), "goToPageN");
    actionMap.put("goToPageN", new AbstractAction() {

      @Override
      public void actionPerformed(ActionEvent ae) {
        // Moving focus into the field triggers its focus listener, which selects the current
        // number for overtyping.
        pageNumberField.requestFocus();
      }
    }

    );
    // find text
    if (this.findTextEnabled) {
      inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F, menuKeyMask), "findText");
      actionMap.put("findText", new AbstractAction() {

        @Override
        public void actionPerformed(ActionEvent ae) {
          showFindTextDialog();
        }
      }

      );
    }

  }

  /**
   * Releases what start created; overviewPanel and findTextDialog are nulled so a second call does
   * not stop or dispose them twice.
   */
  public void shutDown() {
    if (overviewPanel != null) {
      overviewPanel.stop();
      overviewPanel = null;
    }
    if (findTextDialog != null) {
      findTextDialog.dispose();
      findTextDialog = null;
    }
    removeAll();
  }

  @Override
  public boolean isOpaque() {
    return true;
  }

  @Override
  public void paintComponent(Graphics g) {
    int width = getSize().width;
    // fill whole background
    g.setColor(getBackground());
    // Fills only the fixed bar height, matching the preferred height set in the constructor.
    g.fillRect(0, 0, width, PANEL_HEIGHT);

    // draw lines
    g.setColor(ColorUtil.getControlLtHighlightColor());
    g.drawLine(0, 0, width - 1, 0);
    g.setColor(ColorUtil.getControlShadowColor());
    g.drawLine(0, PANEL_HEIGHT - 1, width - 1, PANEL_HEIGHT - 1);

    // draw logo
    if ((showLogo)&&(logoImage != null) && (logoImage.getWidth(this) > 0) && (logoImage.getHeight(this) > 0)
      && (contentEndX > 0)) {
      // Right-aligned but clamped: in an 800-pixel bar a 100-pixel logo goes at 700; in a
      // 650-pixel bar with controls ending at 618, 550 is raised to 618 and the logo's right part
      // is cut off.
      int imageX = width - logoImage.getWidth(this);
      // don't draw over the controls
      if (imageX < contentEndX)
        imageX = contentEndX;
      g.drawImage(logoImage, imageX, centerOffset(logoImage.getHeight(this)), this);
    }
  }

  /**
   * Attaching a view updates the activity indicator and the control states; start must have run,
   * since updateButtonStates uses the paging controls.
   */
  public void setAlbumView(AlbumView albumView) {
    this.albumView = albumView;
    if (overviewPanel != null)
      overviewPanel.setAlbumView(this.albumView);
    updateButtonStates();
  }

  /**
   * The saved tree width is seeded only if the album view is already set, so setAlbumView should
   * be called first.
   */
  public void setGroupView(GroupView groupView) {
    this.groupView = groupView;
    if (albumView != null)
      PageNumberLabel = albumView.getDefaultGroupWidth();
    updateButtonStates();
  }

  public void setShowLogo(boolean showLogo) {
    this.showLogo = showLogo;
  }

  /**
   * Rebuilds the whole bar with the stored flags, since tooltips are assigned only while controls
   * are created.
   */
  public void setShowControlTooltips(boolean showTooltips){
	this.showTooltips = showTooltips;
	start(printEnabled,exportEnabled,stopEnabled,refreshEnabled,interactEnabled,groupTreeEnabled,zoomComboEnabled,zoomFactor,findTextEnabled,overviewEnabled,this.showTooltips);
  }

  /**
   * The rebuild re-reads the viewer strings, so labels, tooltips and zoom entries follow the new
   * language.
   */
  public void languageChanged() {
	start(printEnabled,exportEnabled,stopEnabled,refreshEnabled,interactEnabled,groupTreeEnabled,zoomComboEnabled,zoomFactor,findTextEnabled,overviewEnabled,showTooltips);
  }

  public int getZoomFactor() {
    return zoomFactor;
  }

  /**
   * Maps the combo index back to a zoom value; with the combo off it returns the current zoom
   * unchanged. The default case also covers index -1 (no selection), which yields 25.
   */
  private int getZoomFromComboBox() {
    int newZoom = this.zoomFactor;
    if (this.zoomComboEnabled) {
      int index = zoomComboBox.getSelectedIndex();
      switch (index) {
        case 0: // Fit Width
          newZoom = -2;
          break;
        case 1: // Fit Page
          newZoom = -1;
          break;
        case 2: // 400%
          newZoom = 400;
          break;
        case 3: // 300%
          newZoom = 300;
          break;
        case 4: // 200%
          newZoom = 200;
          break;
        case 5: // 150%
          newZoom = 150;
          break;
        case 6: // 100%
          newZoom = 100;
          break;
        case 7: // 75%
          newZoom = 75;
          break;
        case 8: // 50%
          newZoom = 50;
          break;
        default:
        case 9: // 25%
          newZoom = 25;
          break;
      }
    }
    return newZoom;
  }

  /**
   * Snaps any value down to the nearest listed zoom and selects that entry: 120 becomes 100 (index
   * 6), 1000 becomes 400, and 10 or any negative other than -1 and -2 becomes 25. Unlike
   * setZoomFactor, it does not notify the album or the viewer.
   */
  private void applyZoomFactor(int newZoomFactor) {
    int index;
    if (newZoomFactor == -2) {
      zoomFactor = -2;
      index = 0;
    } else if (newZoomFactor == -1) {
      zoomFactor = -1;
      index = 1;
    } else if (newZoomFactor >= 400) {
      zoomFactor = 400;
      index = 2;
    } else if (newZoomFactor >= 300) {
      zoomFactor = 300;
      index = 3;
    } else if (newZoomFactor >= 200) {
      zoomFactor = 200;
      index = 4;
    } else if (newZoomFactor >= 150) {
      zoomFactor = 150;
      index = 5;
    } else if (newZoomFactor >= 100) {
      zoomFactor = 100;
      index = 6;
    } else if (newZoomFactor >= 75) {
      zoomFactor = 75;
      index = 7;
    } else if (newZoomFactor >= 50) {
      zoomFactor = 50;
      index = 8;
    } else {
      zoomFactor = 25;
      index = 9;
    }
    // Changing the selection here can fire the combo's item listener, which reaches setZoomFactor
    // with the already snapped value.
    if (this.zoomComboEnabled)
      zoomComboBox.setSelectedIndex(index);
  }

  public void setSearchText(String searchText) {
    if (this.findTextEnabled)
      findTextDialog.setSearchText(searchText);
  }

  void showFirstPage() {
    if (albumView != null)
      albumView.showFirstPage();
  }

  void showPreviousPage() {
    if (albumView != null)
      albumView.showPrevPage();
  }

  void showNextPage() {
    if (albumView != null)
      albumView.showNextPage();
  }

  void showLastPage() {
    if (albumView != null)
      albumView.showLastPage();
  }

  /**
   * Selecting first lets the next keystroke replace the text. Empty or non-numeric input such as
   * "abc" fails to parse and the field is reset to the current page; any integer is passed
   * straight to showPage.
   */
  void goToPage() {
    pageNumberField.selectAll();
    try {
      int pageN = Integer.parseInt(pageNumberField.getText());
      if (albumView != null)
        albumView.showPage(pageN);
    } catch (NumberFormatException e) {
      resetPageNumberField();
    }
  }

  /**
   * Without an album view, the text is left as it is and is only selected.
   */
  void resetPageNumberField() {
    if (albumView != null)
      pageNumberField.setText(Integer.toString(albumView.getCurPageN()));
    pageNumberField.selectAll();
  }

  void stopJobs() {
    if (albumView != null)
      albumView.stopJobs();
  }

  void printReport() {
    if (albumView != null)
      albumView.printReport();
  }

  void exportReport() {
    if (albumView != null)
      albumView.exportView();
  }

  void refreshReport(boolean doRefresh) {
    if (albumView != null)
      albumView.refresh(doRefresh);
  }

  void interact() {
    if (albumView != null)
      albumView.interact();
  }

  /**
   * Toggles the tree between closed and its last open width. If the width is 180, it stores 180
   * and sets 0; the next call sees 0 and sets 180 again. With no album view, the current width
   * counts as 0 and nothing is applied.
   */
  public void toggleGroupTree() {
    int newGroupWidth, currentGroupWidth = 0;
    if (albumView != null)
      currentGroupWidth = albumView.getGroupWidth();
    if (currentGroupWidth == 0)
      newGroupWidth = this.PageNumberLabel;
    else {
      newGroupWidth = 0;
      PageNumberLabel = currentGroupWidth;
    }
    if (albumView != null)
      albumView.setGroupWidth(newGroupWidth);
  }

  /**
   * The snapped zoom is pushed to the album only when a page is showing, but the viewer is told
   * about it in every case.
   */
  public void setZoomFactor(int newZoomFactor) {
    applyZoomFactor(newZoomFactor);
    if ((albumView != null) && (albumView.getCurPageN() >= 1))
      albumView.setZoomFactor(zoomFactor);
    viewerUI.zoomFactorChanged(zoomFactor);
  }

  /**
   * After applying the choice, requests focus for the panel, moving it off the combo.
   */
  void onZoomComboChanged() {
    setZoomFactor(getZoomFromComboBox());
    requestFocus();
  }

  /**
   * Opens only when a page is displayed, that is, with a current page number of 1 or more.
   */
  void showFindTextDialog() {
    if ((albumView != null) && (albumView.getCurPageN() >= 1))
      findTextDialog.setVisible(true);
  }

  /**
   * Null or empty text is ignored, so triggering the dialog's action with a blank field does
   * nothing.
   */
  void performTextSearch() {
    if ((albumView != null) && (albumView.getCurPageN() >= 1)) {
      String searchText = findTextDialog.getSearchText();
      if (searchText != null && searchText.length() > 0)
        albumView.showTextSearch(searchText);
    }
  }

  /**
   * Unlike performTextSearch, this forwards every change, including an empty string, without
   * checking for a page.
   */
  void onSearchTextChanged() {
    String searchText = findTextDialog.getSearchText();
    if (searchText != null)
      viewerUI.searchTextChanged(searchText);
  }

  /**
   * Without an album view, the panel shows the viewer's info string itself; otherwise the view
   * handles it.
   */
  void showAppletInfo() {
    if (albumView == null) {
      viewerUI.showNormalMessage(viewerUI.getViewerStrings().appletInfo);
    } else {
      albumView.showAppletInfo();
    }
  }

  /**
   * Recomputes the controls from the album view. Stop is on only while jobs run, and refresh only
   * while none do. Paging, print, export, interact, zoom and find are off with no view, page 0 or
   * active jobs. Next and last stay on while the last page is unknown or the current page is
   * before it: page 3 of a known 3 disables them, page 3 of an unknown count does not.
   */
  void updateButtonStates() {
    if (this.stopEnabled)
      stopButton.setEnabled(albumView != null && albumView.jobsAreActive());
    if (this.refreshEnabled)
      refreshButton.setEnabled(albumView != null && !albumView.jobsAreActive());
    if (albumView == null || albumView.getCurPageN() == 0 || albumView.jobsAreActive()) {
      firstPageButton.setEnabled(false);
      previousPageButton.setEnabled(false);
      pageNumberField.setVisible(false);
      pageNumberLabel.setPageCounts(0, 0, false);
      nextPageButton.setEnabled(false);
      lastPageButton.setEnabled(false);
      if (this.printEnabled)
        printButton.setEnabled(false);
      if (this.exportEnabled)
        exportButton.setEnabled(false);
      if (this.interactEnabled)
        interactButton.setEnabled(false);
      if (this.zoomComboEnabled)
        zoomComboBox.setEnabled(false);
      if (this.findTextEnabled)
        findTextButton.setEnabled(false);
    } else {
      firstPageButton.setEnabled(albumView.getCurPageN() > 1);
      previousPageButton.setEnabled(albumView.getCurPageN() > 1);
      pageNumberField.setText(Integer.toString(albumView.getCurPageN()));
      pageNumberField.selectAll();
      pageNumberField.setVisible(true);
      pageNumberLabel.setPageCounts(albumView.getCurPageN(), albumView.getLastPageN(), albumView.isLastPageNKnown());
      nextPageButton.setEnabled((!albumView.isLastPageNKnown() || (albumView.getCurPageN() < albumView.getLastPageN())));
      lastPageButton.setEnabled((!albumView.isLastPageNKnown() || (albumView.getCurPageN() < albumView.getLastPageN())));
      if (this.printEnabled)
        printButton.setEnabled(true);
      if (this.exportEnabled)
        exportButton.setEnabled(albumView.canExport());
      if (this.interactEnabled)
        interactButton.setEnabled(true);
      if (this.zoomComboEnabled) {
        // Re-selects the combo entry matching the stored zoom before enabling the combo.
        applyZoomFactor(zoomFactor);
        zoomComboBox.setEnabled(true);
      }
      if (this.findTextEnabled)
        findTextButton.setEnabled(true);
    }
    if (this.groupTreeEnabled && this.Separator) {
      // The button is usable only when a group view exists, and shows as pressed while the tree
      // has a non-zero width.
      groupTreeButton.setEnabled(groupView != null);
      groupTreeButton.setOn(albumView != null && albumView.getGroupWidth() > 0);
    }
    if (overviewPanel != null)
      overviewPanel.updateSpinner();
  }

  ///////////////////////////////////////////////////
  // Status implementations
  ///////////////////////////////////////////////////

  @Override
  public void tabChanged() {
    // Status callbacks are deferred with invokeLater so the Swing updates run on the event
    // dispatch thread, whatever thread reports the change; on a tab change the stored zoom is
    // re-applied to the view now shown.
    EventQueue.invokeLater(new Runnable() {

      @Override
      public void run() {
        setZoomFactor(zoomFactor);
        updateButtonStates();
      }
    }

    );
  }

  @Override
  public void jobChanged() {
    EventQueue.invokeLater(new Runnable() {

      @Override
      public void run() {
        // Controls are refreshed first, then the viewer is told whether jobs are busy.
        updateButtonStates();
        if (albumView != null)
          viewerUI.busyChanged(albumView.jobsAreActive());
      }
    }

    );
  }

  @Override
  public void lastPageChanged() {
    EventQueue.invokeLater(new Runnable() {

      @Override
      public void run() {
        // After the next and last buttons and the count label are refreshed, both the last page
        // number and whether it is final are passed to the viewer.
        updateButtonStates();
        if (albumView != null) {
          viewerUI.lastPageNumberChanged(albumView.getLastPageN());
          viewerUI.lastPageNumberKnownChanged(albumView.isLastPageNKnown());
        }
      }
    }

    );
  }

  @Override
  public void pageChanged() {
    EventQueue.invokeLater(new Runnable() {

      @Override
      public void run() {
        // The page field and count label are refreshed before the viewer hears the new page
        // number.
        updateButtonStates();
        viewerUI.currentPageNumberChanged(albumView.getCurPageN());
      }
    }

    );
  }

  @Override
  public void updateReportHasGroupTree(final boolean reportHasGroupTree) {
    EventQueue.invokeLater(new Runnable() {

      @Override
      public void run() {
        // Comparing with the current value keeps repeated reports of the same state from
        // rebuilding the bar.
        if (Separator == reportHasGroupTree) {
          //do nothing if the value doesn't change
          return;
        }
        Separator = reportHasGroupTree;
        if (!groupTreeEnabled) {
          //nothing to rebuild if the groupTree button is not enabled
          return;
        }
        // Rebuilding creates or drops the group tree button according to the new Separator value;
        // the album then gets the tree state, open only if it already had a non-zero width.
        start(printEnabled, exportEnabled, stopEnabled, refreshEnabled, interactEnabled, groupTreeEnabled, zoomComboEnabled,
          zoomFactor, findTextEnabled, overviewEnabled, showTooltips);
        //let the album view update its group tree
        if(albumView!= null)
        {
          boolean treeEnabled = (groupTreeEnabled && albumView.getGroupWidth() > 0);
          albumView.changeGroupTree(groupTreeEnabled, treeEnabled);
        }
      }
    });
  }

  @Override
  public void updateZoomFactor(final int factor) {
    EventQueue.invokeLater(new Runnable() {

      @Override
      public void run() {
        // A zoom requested from outside goes through the same snapping and notification path as a
        // combo choice.
        setZoomFactor(factor);
      }
    }

    );
  }

  @Override
  public void groupWidthChanged() {
    Runnable actionPerformer = new Runnable() {

      @Override
      public void run() {
        updateButtonStates();
        // The viewer learns only whether the tree is open, not its width.
        viewerUI.groupWidthChanged(albumView != null && albumView.getGroupWidth() > 0);
      }
    };
    EventQueue.invokeLater(actionPerformer);
  }

}
