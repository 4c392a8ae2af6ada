/*
 * Keeps the set of chart elements selected on a ChartCanvas, draws their highlight or eight XOR
 * resize handles, and turns mouse drags into moves, resizes or value changes. Clicks reach the
 * list through selectAt or beginDrag, which may open a link instead of selecting and fire event
 * 3959 through the canvas dispatcher. A drag runs beginDrag, then continueDrag for each mouse
 * move, then commitDrag to store the result in the controller or finishDrag to put the saved
 * bounds back. handleRects is filled only by drawHandles, so isOnHandle, cursorAt and the resize
 * check in beginDrag depend on handles having been drawn first.
 */
package com.dranetor.threedg.pfj.shapes;

import com.dranetor.threedg.chart.ChartCanvas;
import com.dranetor.threedg.pfj.event.ChartEventListener;
import com.dranetor.threedg.chart.CoordinateMapper;
import com.dranetor.threedg.chart.DataItem;
import com.dranetor.threedg.chart.GraphType;
import com.dranetor.threedg.chart.LabelFormatter;
import com.dranetor.threedg.pfj.event.ChartEventDispatcher;
import com.dranetor.threedg.pfj.ftp.UrlFactory;
import com.dranetor.threedg.pfj.util.FileUtils;

import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

public class SelectionList implements Serializable {

  static final Logger logger = Logger.getLogger("com.dranetor.threedg.pfj.SelList");

  /**
   * Selection modes compared with controller.getSelectionMode() and the selectMode argument;
   * selectItem acts on MODE_SINGLE, MODE_MULTI and MODE_MOVE only.
   */
  public static final int MODE_NONE = 0;
  public static final int MODE_SINGLE = 1;
  public static final int MODE_MULTI = 2;
  public static final int MODE_MOVE = 3;
  public static final int MODE_RESIZE = 4;
  public static final int MODE_LABEL = 5;

  private static final int CURSOR_NW = 6;

  private static final int CURSOR_W = 10;
  /**
   * Drag states set by beginDrag, dispatched on by continueDrag, and reset to DRAG_NONE by
   * finishDrag and commitDrag.
   */
  private static final int DRAG_NONE = 0;
  private static final int DRAG_RESIZE = 1;
  private static final int DRAG_GROUP = 2;
  private static final int DRAG_MOVE = 3;
  /**
   * Indices into handleRects, clockwise from the top-left corner; cursorAt maps each one to the
   * matching AWT resize cursor.
   */
  private static final int HANDLE_NW = 0;
  private static final int HANDLE_N = 1;
  private static final int HANDLE_NE = 2;
  private static final int HANDLE_E = 3;
  private static final int HANDLE_SE = 4;
  private static final int HANDLE_S = 5;
  private static final int HANDLE_SW = 6;
  private static final int HANDLE_W = 7;

  /**
   * Selected ChartElements in selection order; element 0 is the one resized and the one whose key
   * the value drag and applyInfo use.
   */
  private Vector selectedItems;
  private ChartCanvas controller;
  /**
   * Cursor for the firstItem/nextItem style iteration; it stays valid only while selectedItems is
   * unchanged.
   */
  private int currentIndex;
  /**
   * Eight handle rectangles of the element most recently passed to drawHandles, in the same
   * coordinates as the locations given to beginDrag and cursorAt; null until handles are first
   * drawn.
   */
  private Rectangle[] handleRects;
  /**
   * Handle grabbed for the current resize, or -1 before any resize has started.
   */
  private int activeHandle;
  /**
   * Bounds captured when a drag starts; finishDrag restores them and commitDrag compares against
   * them.
   */
  private Rectangle dragBounds;
  /**
   * Distance from the mouse to the grabbed handle's centre or to the dragged bounds' origin, so
   * the shape does not jump to the cursor.
   */
  private Point grabOffset;
  private int dragState;
  /**
   * Union of all inverted selected elements' bounds during a group drag; dragItems moves its
   * origin.
   */
  private Rectangle groupBounds;
  /**
   * Offset of each inverted element from groupBounds' origin, in selection order, indexed in
   * parallel with dragBoundsList.
   */
  private Vector pointOffsets;
  private Vector dragBoundsList;
  /**
   * Axis value under the guide line during a value drag; commitDrag writes it to the controller
   * when modified is set.
   */
  private double value;
  private boolean modified;
  /**
   * lineCoord is where the guide line is drawn, baseCoord where it started, and offsetCoord the
   * gap between the two value positions from getValuePosition when orientationMode is not 1.
   */
  private int lineCoord;
  private int baseCoord;
  private int offsetCoord;
  private int orientationMode;
  /**
   * 1 means the value runs along y (horizontal guide line), any other value means it runs along x.
   */
  private int direction;
  private DataItem axis;
  private Point anchorPoint;
  private boolean autoDirection;
  ChartEventListener listener = null;
  /**
   * Parent component size at origin (0,0), used to clip the chart bounds that limit drags.
   */
  private Rectangle parentBounds;


  /**
   * Starts empty with room for 10 elements; activeHandle -1 means no handle is grabbed.
   */
  public SelectionList(ChartCanvas controller) {

    this.controller = controller;

    selectedItems = new Vector(10);

    currentIndex = 0;

    activeHandle = -1;
  }

  /**
   * Hit-tests the render list at location and hands any hit to selectItem; a selectMode of 0
   * selects nothing and returns false.
   */
  public boolean selectAt(Graphics g, Point location, boolean extend, boolean external, int selectMode, CoordinateMapper map) {

    if (selectMode == 0) {
      return false;
    }

    ChartElement element = controller.getRenderList().findItem(location.x, location.y, map);

    // Elements of series 499 and 500 are replaced by the element with property id 2 unless external
    if (element != null && (element.getSeriesIndex() == 499 || element.getSeriesIndex() == 500)) {
      if (!external) {
        element = controller.getRenderList().findItemByKey(new PropertyId(2));
      }
    }

    // The lookup by property id may find nothing, in which case the click selects nothing and
    // false is returned.
    if (element != null) {
      selectItem(g, element, extend, external, selectMode, map);
      return true;
    }

    return false;
  }

  /**
   * Applies a clicked element to the selection for the given mode, redrawing changed elements and
   * firing event 3959 when the selection grows.
   */
  public void selectItem(Graphics g, ChartElement item, boolean extend, boolean external, int selectMode, CoordinateMapper map) {

    int matchLevel;
    ChartEventDispatcher dispatcher = controller.getEventDispatcher();

    // matchLevel is only used in the external branch, as the strictness passed to isEquivalentTo.
    if (controller.isFullMatch()) {
      matchLevel = 3;
    } else if (controller.isPartialMatch()) {
      matchLevel = 2;
    } else {
      matchLevel = 1;
    }

    switch (selectMode) {
      case MODE_SINGLE:

        // An element with a link that opens in the browser consumes the click and is not selected.
        if (openLink(item)) {
          return;
        }

        // Clicking an element that is already selected leaves the selection and drawing as they
        // are.
        if (contains2(item)) {
          return;
        }

        // Clearing first redraws the old selection, which removes XOR-drawn handles, before the
        // new element is drawn.
        clearSelection(g, map);
        selectedItems.addElement(item);
        drawItem(g, item, map);
        dispatcher.fireEvent(controller, 3959, listener);

        break;

      case MODE_MULTI:
      case MODE_MOVE:

        if (openLink(item)) {
          return;
        }

        // In multi mode a click on an element whose key is not a container kind empties the
        // selection instead of adding to it.
        if ((selectMode == MODE_MULTI) && (!item.getKeyCopy().isContainerKind())) {
          clearSelection(g, map);
          return;
        }

        if (contains2(item)) {
          return;
        }

        // Without extend a click replaces the selection; with it the element is appended.
        if (!extend)
          clearSelection(g, map);

        selectedItems.addElement(item);
        drawItem(g, item, map);

        // External selection also pulls in every enabled, highlighted element in the render list
        // that is equivalent at matchLevel, skipping the clicked element itself.
        if (external) {
          int count = 0;

          Enumeration enumeration = controller.getRenderList().elements();

          while (enumeration.hasMoreElements()) {

            ChartElement curItem = (ChartElement) enumeration.nextElement();

            if (item.equals(curItem)) {
              count++;
            } else if (curItem.isEnabled() && curItem.isHighlighted() && item.isEquivalentTo(curItem, matchLevel)) {

              selectedItems.addElement(curItem);
              drawItem(g, curItem, map);
            }
          }
        }

        dispatcher.fireEvent(controller, 3959, listener);

        break;

      default:
        break;
    }
  }

  /**
   * Re-resolves the selection against the current render list: each old element is replaced by
   * every render-list element equal to it or, when either is plotted, sharing its key reduced by
   * withBaseKind. Old elements with no match drop out, and one old element may bring in several.
   */
  public void rebuildSelection() {

    Vector oldList = selectedItems;
    selectedItems = new Vector(oldList.size());

    Enumeration enumeration = oldList.elements();

    while (enumeration.hasMoreElements()) {
      ChartElement selectedItem = (ChartElement) enumeration.nextElement();
      int count = 0;

      Enumeration straggler = controller.getRenderList().elements();

      while (straggler.hasMoreElements()) {

        ChartElement curItem = (ChartElement) straggler.nextElement();

        if (selectedItem.equals(curItem)) {
          selectedItems.addElement(curItem);
          count++;
        } else if (curItem.isPlotted() || selectedItem.isPlotted()) {

          PropertyId cp = curItem.getKeyCopy();

          cp = cp.withBaseKind();

          if (selectedItem.getKeyCopy().withBaseKind().equals(cp)) {
            selectedItems.addElement(curItem);
            count++;

            // Fired once per key match, with no listener, unlike the exact-match case.
            controller.getEventDispatcher().fireEvent(controller, 3959, null);
          }
        }
      }
    }
  }

  /**
   * Redraws each selected element before emptying the list; because handles are drawn in XOR mode,
   * the second draw erases them.
   */
  public void clearSelection(Graphics g, CoordinateMapper map) {

    Enumeration enumeration = selectedItems.elements();

    while (enumeration.hasMoreElements()) {
      ChartElement item = (ChartElement) enumeration.nextElement();

      drawItem(g, item, map);
    }

    selectedItems.removeAllElements();
  }

  public void setListener(ChartEventListener listener) {

    this.listener = listener;
  }

  /**
   * Opens the element's link URL through the applet context, in the named target frame when
   * getLinkTarget returns a non-empty name. Returns true only when a non-empty URL was built,
   * linking is enabled and an applet context exists.
   */
  private boolean openLink(ChartElement item) {
    boolean openedURL = false;
    URL link = null;
    URL pubLink = null;
    String element = null;

    try {

      String seed = null;

      seed = controller.getLinkUrl(item.getKeyCopy());

      // A null or empty seed leaves link null, so nothing is opened and false is returned.
      if (seed != null && seed.length() != 0) {
        link = UrlFactory.toUrl(controller, seed);
      }
    } catch (MalformedURLException ue) {

      String vendor = System.getProperty("java.vendor");

      if (vendor.startsWith("Microsoft")) {

        String exe = controller.getLinkUrl(item.getKeyCopy());

        File codebase = FileUtils.resolveFromRoot(new String[]{exe});

        new StringBuffer().append("FILE:///").append(codebase.getAbsolutePath()).toString();

      } else {
        // A seed that is not a valid URL is logged and the method goes on with link still null.
        logger.warn(
          new StringBuffer().append("Bad URL Seed = ").
            append(controller.getLinkUrl(item.getKeyCopy())).toString());
      }
    }

    String exe = controller.getLinkTarget(item.getKeyCopy());

    if (link != null && link.toString().length() != 0) {

      if (controller.isLinkingEnabled()) {

        AppletContext context = controller.getApplet().getAppletContext();

        if (context != null) {

          if (exe != null && exe.length() != 0) {
            context.showDocument(link, exe);
          } else {
            context.showDocument(link);
          }
          openedURL = true;
        }
      }
    }

    return openedURL;
  }

  /**
   * Logs the kind, series, group and item of each selected element's key at info level.
   */
  public void logSelection() {

    Enumeration enumeration = selectedItems.elements();

    while (enumeration.hasMoreElements()) {
      ChartElement item = (ChartElement) enumeration.nextElement();
      PropertyId key = item.getKeyCopy();
      int series = key.getSeries2();
      int group = key.getGroup2();

      logger.info(new StringBuffer().append("o = ").append(key.getKind()).append(" s = ").append(series).append(" g = ").append(group).append(" m = ").append(key.getItem()).toString());
    }
  }

  private ChartElement findItemAt(int x, int y, CoordinateMapper map) {

    ChartElement foundItem = null;

    boolean found = false;

    int count = 0;

    Enumeration enumeration = selectedItems.elements();

    while (enumeration.hasMoreElements()) {

      foundItem = (ChartElement) enumeration.nextElement();

      if (foundItem.hitTest(x, y, map)) {
        found = true;
      }
    }

    return foundItem;
  }


  /**
   * Resets the iteration cursor; returns the first selected element, or null when the selection is
   * empty.
   */
  public ChartElement firstItem() {
    currentIndex = 0;

    ChartElement element = null;

    if (hasCurrent()) {
      element = (ChartElement) selectedItems.elementAt(currentIndex);
    }

    return element;
  }

  /**
   * Resets the iteration cursor and returns a new PropertyId built from the first element's kind,
   * series, group and point with -3 as the last argument, or null when nothing is selected.
   */
  public PropertyId firstItemInfo() {

    currentIndex = 0;

    PropertyId info = null;

    if (hasCurrent()) {
      info = ((ChartElement) selectedItems.elementAt(currentIndex)).getKeyCopy();
    }

    if (info != null) {
      info = new PropertyId(

        info.getKind(), info.getSeries2(),
        info.getGroup2(),
        info.getPoint(),
        -3
      );
    }

    return info;
  }

  public boolean hasCurrent() {

    return (currentIndex < selectedItems.size());
  }
  
  public void drawAll(Graphics g, CoordinateMapper map) {

    Enumeration enumeration = selectedItems.elements();

    while (enumeration.hasMoreElements()) {
      ChartElement item = (ChartElement) enumeration.nextElement();

      drawItem(g, item, map);
    }
  }

  /**
   * Editable charts show inverted elements with resize handles; every other element is drawn
   * through its own drawElement.
   */
  private void drawItem(Graphics g, ChartElement item, CoordinateMapper map) {

    if (item.isInverted() && controller.isEditable()) {

      drawHandles(g, item, map);
    } else {
      item.drawElement(g, map);
    }
  }

  /**
   * Draws, in yellow XOR mode, a 5-pixel tick and the formatted value beside the element at
   * lineCoord. XOR means a second call with the same lineCoord and value erases it, so callers
   * must draw once before changing either and once after.
   */
  public void drawLabel(Graphics g, ChartElement item, CoordinateMapper map) {

    Rectangle bounds = map.toModelRect(item.computeBounds());

    int yLabelCoord = lineCoord;

    if (orientationMode != 1) {
      yLabelCoord += offsetCoord;
    }

    g.setXORMode(Color.yellow);

    // With direction 1 the tick leaves the right edge at y = yLabelCoord and text starts 7 pixels
    // right; otherwise it hangs below the bottom edge at x = yLabelCoord.
    if (direction == 1) {
      g.drawLine(bounds.x + bounds.width, yLabelCoord,
        bounds.x + bounds.width + 5, yLabelCoord);
    } else {
      g.drawLine(yLabelCoord, bounds.y + bounds.height,
        yLabelCoord, bounds.y + bounds.height + 5);
    }

    g.setFont(new Font("Geneva", Font.PLAIN, 14));

    String yLabel = LabelFormatter.format2(controller, 17, value, "");

    // A chart-level formatter, when present, replaces the default label text after being told
    // which point and element kind it formats.
    if (controller.hasFormat()) {

      controller.getFormatter().setState(3, item.getPointIndex(),
        item.getElementKind(), -1, -3);

      yLabel = controller.getFormatter().toString(value);
    }

    yLabel = controller.getBidiTextHelper().translate(controller, yLabel);

    if (direction == 1) {
      g.drawString(yLabel, bounds.x + bounds.width + 7, yLabelCoord + 4);
    } else {
      g.drawString(yLabel, yLabelCoord + 4, bounds.y + bounds.height + 7);
    }

    g.setPaintMode();
  }

  /**
   * Draws eight 6x6 handles and the outline between them in yellow XOR, storing the handles in
   * handleRects. For bounds (100,50,40,20): x=97, x2=118, x3=137, y=47, y2=57, y3=67. Drawing the
   * same bounds twice erases them, which is why drag code calls this before and after setBounds.
   */
  protected void drawHandles(Graphics g, ChartElement item, CoordinateMapper map) {

    Rectangle bounds = map.toModelRect(item.getBounds());

    g.setXORMode(Color.yellow);

    int HANDLE_WIDTH = 6;

    int x = bounds.x - HANDLE_WIDTH / 2;
    int x2 = bounds.x + (bounds.width - HANDLE_WIDTH / 2) / 2;
    int x3 = (bounds.x + bounds.width) + 1 - HANDLE_WIDTH / 2 - 1;
    int y = bounds.y - HANDLE_WIDTH / 2;
    int y2 = bounds.y + (bounds.height - HANDLE_WIDTH) / 2;
    int y3 = (bounds.y + bounds.height) + 1 - HANDLE_WIDTH / 2 - 1;

    handleRects = new Rectangle[8];
    handleRects[HANDLE_NW] = new Rectangle(x, y, HANDLE_WIDTH, HANDLE_WIDTH);
    handleRects[HANDLE_N] = new Rectangle(x2, y, HANDLE_WIDTH, HANDLE_WIDTH);
    handleRects[HANDLE_NE] = new Rectangle(x3, y, HANDLE_WIDTH, HANDLE_WIDTH);
    handleRects[HANDLE_E] = new Rectangle(x3, y2, HANDLE_WIDTH, HANDLE_WIDTH);
    handleRects[HANDLE_SE] = new Rectangle(x3, y3, HANDLE_WIDTH, HANDLE_WIDTH);
    handleRects[HANDLE_S] = new Rectangle(x2, y3, HANDLE_WIDTH, HANDLE_WIDTH);
    handleRects[HANDLE_SW] = new Rectangle(x, y3, HANDLE_WIDTH, HANDLE_WIDTH);
    handleRects[HANDLE_W] = new Rectangle(x, y2, HANDLE_WIDTH, HANDLE_WIDTH);

    for (int i = 0; i < 8; i++) {
      g.fillRect(handleRects[i].x, handleRects[i].y,
        handleRects[i].width,
        handleRects[i].height);
    }

    // Outline segments run between handles so the lines do not XOR over the filled squares and
    // cancel them out.
    g.drawLine(bounds.x + HANDLE_WIDTH / 2 + 1, bounds.y, x2 - HANDLE_WIDTH / 2 + 1, bounds.y);

    g.drawLine(x2 + HANDLE_WIDTH, bounds.y, x3 - HANDLE_WIDTH / 2 + 1, bounds.y);

    g.drawLine(bounds.x + HANDLE_WIDTH / 2 + 1,
      bounds.y + bounds.height,
      x2 - HANDLE_WIDTH / 2 + 1,
      bounds.y + bounds.height);

    g.drawLine(x2 + HANDLE_WIDTH,
      bounds.y + bounds.height,
      x3 - HANDLE_WIDTH / 2 + 1,
      bounds.y + bounds.height);

    g.drawLine(bounds.x, y + HANDLE_WIDTH, bounds.x, y2 - HANDLE_WIDTH / 2 + 1);

    g.drawLine(bounds.x, y2 + HANDLE_WIDTH, bounds.x, y3 - HANDLE_WIDTH / 2 + 1);

    g.drawLine(bounds.x + bounds.width,
      y + HANDLE_WIDTH,
      bounds.x + bounds.width, y2 - HANDLE_WIDTH / 2 + 1);

    g.drawLine(bounds.x + bounds.width,
      y2 + HANDLE_WIDTH,
      bounds.x + bounds.width, y3 - HANDLE_WIDTH / 2 + 1);

    g.setPaintMode();
  }

  /**
   * Reports whether location lies in any handle of the last element given handles; false before
   * any handles are drawn.
   */
  public boolean isOnHandle(Point location) {
    boolean found = false;

    if (handleRects != null) {
      for (int i = 0; i < 8; i++) {
        if (handleRects[i].contains(location.x, location.y)) {
          found = true;
          break;
        }
      }
    }

    return found;
  }

  public boolean isEmpty() {

    return selectedItems.size() == 0;
  }

  public int size() {

    return selectedItems.size();
  }

  /**
   * Membership test by equals across the whole selection.
   */
  private boolean contains2(ChartElement item) {

    boolean exactMatch = false;

    ChartElement matchedItem = null;

    Enumeration enumeration = selectedItems.elements();

    while (enumeration.hasMoreElements()) {

      if (((ChartElement) enumeration.nextElement()).equals(item)) {
        exactMatch = true;
      }
    }

    return exactMatch;
  }

  /**
   * Decides the kind of drag from the press location. A press on a handle of the one selected,
   * inverted element starts a resize; otherwise the point is selected, and then a single element
   * of certain kinds starts a value drag while an editable selection starts a group move.
   */
  public void beginDrag(Graphics g, Point location, boolean keepExisting, boolean external, boolean allowAxisDrag, CoordinateMapper map) {

    int mode = controller.getSelectionMode();

    boolean isEditable = controller.isEditable();

    GraphType chartType = controller.getGraphType();

    // Chart-type settings are read before the mode check so dragMove and drawLabel always see the
    // current type's direction, axis and style support.
    dragState = DRAG_NONE;
    orientationMode = chartType.getSideMode();
    direction = chartType.getRenderLevel();
    axis = chartType.getDefaultFormat();
    anchorPoint = new Point(location.x, location.y);
    autoDirection = chartType.isStyleSupported();

    if (mode == MODE_NONE) {
      return;
    }

    parentBounds = new Rectangle(controller.getParent().getSize());

    // A press on a handle of the single selected element starts a resize
    if (isEditable && selectedItems.size() == 1) {
      ChartElement item = (ChartElement) selectedItems.elementAt(0);

      if (item.isInverted()) {
        for (int i = 0; i < 8; i++) {
          if (handleRects[i].contains(location.x, location.y)) {
            activeHandle = i;
            dragBounds = map.toModelRect(item.computeBounds());
            // grabOffset is measured from the handle's centre, so resizeItem works with where the
            // handle centre should go.
            grabOffset = new Point(location.x - handleRects[i].x - handleRects[i].width / 2, location.y - handleRects[i].y - handleRects[i].height / 2);

            dragState = DRAG_RESIZE;
            return;
          }
        }
      }
    }

    // selectAt expects a device point, while handle and bounds tests here use location as given.
    selectAt(g, map.toDevicePoint(location), keepExisting, external, mode, map);

    PropertyId firstInfo = firstItemInfo();

    // Nothing selected after the click means no drag starts; dragState stays DRAG_NONE.
    if (firstInfo == null) {
      return;
    }

    int oType = firstInfo.getKind();

    int size = selectedItems.size();

    // A single selected element of kind 277, 259 or 354 has its value dragged along the axis
    if (allowAxisDrag && selectedItems.size() == 1 &&
      (oType == 277

        || oType == 259

        || oType == 354

      )) {

      // The guide line starts at the element's current value on the chosen axis; baseCoord keeps
      // that position so dragMove can snap back to it.
      if (direction == 1) {
        lineCoord = map.roundModelY(controller.getValuePosition(firstInfo, axis, false));

        baseCoord = lineCoord;
        if (orientationMode != 1) {
          offsetCoord = map.roundModelY(controller.getValuePosition(firstInfo, axis, true)) - map.roundModelY(controller.getValuePosition(firstInfo, axis, false));
        }
      } else {
        lineCoord = map.roundModelX(controller.getValuePosition(firstInfo, axis, false));

        baseCoord = lineCoord;
        if (orientationMode != 1) {
          offsetCoord = map.roundModelX(controller.getValuePosition(firstInfo, axis, true)) - map.roundModelX(controller.getValuePosition(firstInfo, axis, false));
        }

      }

      // First label draw; dragMove erases it with the same XOR call before moving the line.
      drawLabel(g, firstItem(), map);

      dragState = DRAG_MOVE;
      modified = false;
    } else if (isEditable && !selectedItems.isEmpty()) {
      Enumeration enumeration = selectedItems.elements();

      while (enumeration.hasMoreElements()) {
        ChartElement item = (ChartElement) enumeration.nextElement();

        Rectangle bounds = map.toModelRect(item.getBounds());

        // The group drag starts only when the press falls inside an inverted selected element.
        if (bounds.contains(location.x, location.y) && item.isInverted()) {
          dragBounds = new Rectangle(bounds.x, bounds.y,
            bounds.width,
            bounds.height);

          dragState = DRAG_GROUP;
          grabOffset = new Point(location.x - bounds.x,
            location.y - bounds.y);
          break;
        }
      }

      // Rebuilds groupBounds as the union of all inverted elements and records each one's offset
      // and original bounds; e.g. elements at (10,10) and (40,30) give origin (10,10) and offsets
      // (0,0) and (30,20).
      if (dragState == DRAG_GROUP) {
        groupBounds = null;
        pointOffsets = new Vector();
        dragBoundsList = new Vector();

        enumeration = selectedItems.elements();

        while (enumeration.hasMoreElements()) {
          ChartElement item = (ChartElement) enumeration.nextElement();

          if (item.isInverted()) {
            Rectangle curBounds = map.toModelRect(item.computeBounds());

            if (groupBounds != null) {
              groupBounds = groupBounds.union(curBounds);
            } else {
              groupBounds = new Rectangle(curBounds.x, curBounds.y,
                curBounds.width,
                curBounds.height);
            }
          }
        }

        dragBounds = new Rectangle(groupBounds.x, groupBounds.y,
          groupBounds.width,
          groupBounds.height);

        // Replaces the grab offset taken from the pressed element with one relative to the whole
        // group.
        grabOffset = new Point(location.x - groupBounds.x, location.y - groupBounds.y);

        enumeration = selectedItems.elements();

        while (enumeration.hasMoreElements()) {
          ChartElement item = (ChartElement) enumeration.nextElement();

          if (item.isInverted()) {
            Rectangle bounds = map.toModelRect(item.computeBounds());

            pointOffsets.addElement(new Point(bounds.x - groupBounds.x, bounds.y - groupBounds.y));

            dragBoundsList.addElement(bounds);
          }
        }
      }
    }
  }

  /**
   * Moves every inverted selected element so the group's origin follows the mouse, clamped inside
   * the chart bounds of property id 1 clipped to the parent.
   */
  public void dragItems(Graphics g, Point location, CoordinateMapper map) {

    PropertyId cInfo = new PropertyId(1);

    Rectangle chartRect = map.toModelRect(controller.getBounds(cInfo));

    chartRect = chartRect.intersection(parentBounds);

    int newX = location.x - grabOffset.x;

    int newY = location.y - grabOffset.y;

    // The right-edge clamp runs after the left one, so it wins for a group wider than the chart.
    // With chart x 0 width 200, group width 50 and newX 180: max gives 180, then min(230,199)-50
    // gives 149.
    newX = Math.max(newX, chartRect.x + 1);
    newX = Math.min(newX + groupBounds.width, chartRect.x + chartRect.width - 1) - groupBounds.width;

    // The top is clamped to 1, not to chartRect.y, while the bottom is clamped to the chart
    // rectangle.
    newY = Math.max(newY, 1);
    newY = Math.min(newY + groupBounds.height, chartRect.y + chartRect.height - 1) - groupBounds.height;

    groupBounds.x = newX;
    groupBounds.y = newY;

    int count = 0;

    Enumeration enumeration = selectedItems.elements();

    while (enumeration.hasMoreElements()) {
      ChartElement item = (ChartElement) enumeration.nextElement();

      if (item.isInverted()) {
        Rectangle bounds = item.computeBounds();

        Rectangle curBounds = map.toModelRect(bounds);

        drawHandles(g, item, map);

        // pointOffsets is indexed by count, which only advances for inverted elements, matching
        // how beginDrag filled it.
        curBounds.x = newX + ((Point) pointOffsets.elementAt(count)).x;
        curBounds.y = newY + ((Point) pointOffsets.elementAt(count)).y;

        curBounds = map.toDeviceRect(curBounds);

        // Only the position goes through toDeviceRect; width and height are kept from the device
        // bounds so conversion does not change the size.
        curBounds.width = bounds.width;
        curBounds.height = bounds.height;

        item.setBounds(curBounds);

        drawHandles(g, item, map);

        count++;
      }
    }
  }

  /**
   * Resizes the first selected element from the grabbed handle, keeping it inside the chart bounds
   * clipped to the parent and at least 10 units on each moved side. The first drawHandles call
   * erases the old handles before the bounds change.
   */
  public void resizeItem(Graphics g, Point location, CoordinateMapper map) {

    ChartElement item = (ChartElement) selectedItems.elementAt(0);

    Rectangle bounds = item.computeBounds();

    Rectangle curBounds = map.toModelRect(bounds);
    Rectangle minBounds;
    PropertyId cInfo = new PropertyId(1);
    minBounds = map.toModelRect(controller.getBounds(cInfo));
    minBounds = minBounds.intersection(parentBounds);

    drawHandles(g, item, map);

    int dx;
    int dy;

    // West-side handles move the left edge: x grows by dx and width shrinks by it. Capping dx at
    // width-10 keeps 10 units; for width 60 a drag of 70 is cut to 50.
    if (activeHandle == HANDLE_W || activeHandle == HANDLE_NW ||
      activeHandle == HANDLE_SW) {
      dx = location.x - curBounds.x - grabOffset.x;

      dx = Math.max(curBounds.x + dx, minBounds.x + 1) - curBounds.x;

      dx = map.toModelWidth(Math.min(curBounds.width - 10, dx));

      bounds.x += dx;
      bounds.width -= dx;
    } else if (activeHandle == HANDLE_E || activeHandle == HANDLE_NE || activeHandle == HANDLE_SE) {
      dx = location.x - curBounds.x - grabOffset.x;
      dx = map.toModelWidth(Math.max(10, Math.min(curBounds.x + dx, minBounds.x + minBounds.width - 1) - curBounds.x));

      bounds.width = dx;
    }

    // North-side handles only reduce the height by the capped dy; bounds.y is left unchanged.
    if (activeHandle == HANDLE_N || activeHandle == HANDLE_NW || activeHandle == HANDLE_NE) {
      dy = location.y - curBounds.y - grabOffset.y;

      dy = Math.max(curBounds.y + dy, minBounds.y + 1) - curBounds.y;

      dy = map.toModelHeight(Math.min(curBounds.height - 10, dy));

      bounds.height -= dy;
    } else if (activeHandle == HANDLE_S || activeHandle == HANDLE_SW || activeHandle == HANDLE_SE) {
      dy = location.y - curBounds.y - grabOffset.y;

      dy = map.toModelHeight(Math.max(10, Math.min(curBounds.y + dy, minBounds.y + minBounds.height - 1) - curBounds.y));

      bounds.y -= dy - bounds.height;

      bounds.height = dy;
    }

    item.setBounds(bounds);

    drawHandles(g, item, map);
  }

  /**
   * Moves the value guide line with the mouse and recomputes the value under it. The old label is
   * erased first, before lineCoord and value change.
   */
  public void dragMove(Graphics g, Point location, CoordinateMapper map) {

    drawLabel(g, firstItem(), map);

    GraphType chartType = controller.getGraphType();

    PropertyId firstInfo = firstItemInfo();

    int dx = Math.abs(location.x - anchorPoint.x);
    int dy = Math.abs(location.y - anchorPoint.y);

    // The drag direction follows the dominant mouse movement when enabled
    if (autoDirection) {
      if (dy > dx) {
        if (direction == 0) {
          direction = 1;
          axis = chartType.getCategory().getItem(1);
          lineCoord = map.roundModelY(controller.getValuePosition(firstInfo, axis, false));
          baseCoord = lineCoord;
          if (orientationMode != 1) {
            offsetCoord = map.roundModelY(controller.getValuePosition(firstInfo, axis, true)) - map.roundModelY(controller.getValuePosition(firstInfo, axis, false));
          }
        }
      } else if (direction == 1) {

        direction = 0;
        axis = chartType.getCategory().getItem(1);
        lineCoord = map.roundModelX(controller.getValuePosition(firstInfo, axis, false));
        baseCoord = lineCoord;
        if (orientationMode != 1) {
          offsetCoord = map.roundModelX(controller.getValuePosition(firstInfo, axis, true)) - map.roundModelX(controller.getValuePosition(firstInfo, axis, false));
        }
      }
    }

    Rectangle chartRect = map.toModelRect(controller.getPlotBounds(true));
    chartRect = chartRect.intersection(parentBounds);

    // Clamps the caller's location in place to the plot area along the active direction only.
    if (direction == 1) {
      if (location.y < chartRect.y) {
        location.y = chartRect.y;
      } else if (location.y > chartRect.y + chartRect.height) {
        location.y = chartRect.y + chartRect.height - 1;
      }
    } else {
      if (location.x < chartRect.x) {
        location.x = chartRect.x;
      } else if (location.x > chartRect.x + chartRect.width) {
        location.x = chartRect.x + chartRect.width - 1;
      }
    }

    Rectangle barRect = map.toModelRect(firstItem().computeBounds());

    // Tolerance band around the bar across the drag direction; leaving the band snaps the line
    // back to baseCoord, which undoes the change on release.
    int HORZSPACE = map.roundXLength(1000);

    if (direction == 1) {
      if (location.x >= barRect.x - HORZSPACE && location.x <= barRect.x + barRect.width + HORZSPACE) {
        if (orientationMode == 1) {
          lineCoord = location.y;
        } else {
          lineCoord = location.y - offsetCoord;
        }
      } else {
        lineCoord = baseCoord;
      }
      // The value is read back from the device coordinate of the line, so it tracks offsetCoord as
      // well as the mouse.
      value = (controller.getValueAt(firstItemInfo(), axis, map.toDeviceY(lineCoord)));
    } else {
      if (location.y >= barRect.y - HORZSPACE && location.y <= barRect.y + barRect.height + HORZSPACE) {
        if (orientationMode == 1) {
          lineCoord = location.x;
        } else {
          lineCoord = location.x - offsetCoord;
        }
      } else {
        lineCoord = baseCoord;
      }

      value = (controller.getValueAt(firstItemInfo(), axis, map.toDeviceX(lineCoord)));
    }

    drawLabel(g, firstItem(), map);

    modified = true;
  }


  /**
   * Routes each mouse move to the handler for the drag state chosen by beginDrag; with DRAG_NONE
   * it does nothing.
   */
  public void continueDrag(Graphics g, Point location, CoordinateMapper map) {

    if (dragState == DRAG_RESIZE) {
      resizeItem(g, location, map);
    } else if (dragState == DRAG_GROUP) {
      dragItems(g, location, map);
    } else if (dragState == DRAG_MOVE) {
      dragMove(g, location, map);
    }
  }

  /**
   * Ends a drag without storing anything in the controller: resized and moved elements get their
   * saved bounds back, and a value drag erases its label and clears modified.
   */
  public void finishDrag(Graphics g, CoordinateMapper map) {

    if (dragState == DRAG_RESIZE) {

      ChartElement item = (ChartElement) selectedItems.elementAt(0);

      drawHandles(g, item, map);

      item.setBounds(map.toDeviceRect(dragBounds));

      drawHandles(g, item, map);
    } else if (dragState == DRAG_GROUP) {
      int count = 0;

      Enumeration enumeration = selectedItems.elements();

      while (enumeration.hasMoreElements()) {
        ChartElement item = (ChartElement) enumeration.nextElement();

        if (item.isInverted()) {
          Rectangle curBounds = map.toModelRect(item.computeBounds());

          drawHandles(g, item, map);

          item.setBounds(map.toDeviceRect((Rectangle) dragBoundsList.elementAt(count)));

          drawHandles(g, item, map);

          count++;
        }
      }
    } else if (dragState == DRAG_MOVE) {

      drawLabel(g, firstItem(), map);

      modified = false;
    }

    dragState = DRAG_NONE;
  }

  /**
   * Ends a drag by storing the result: new bounds through controller.setBounds, or for a value
   * drag beginEdit followed by setValue. Resetting dragState makes a later finishDrag or
   * continueDrag do nothing.
   */
  public void commitDrag(Graphics g, CoordinateMapper map) {

    if (dragState == DRAG_RESIZE) {

      ChartElement item = (ChartElement) selectedItems.elementAt(0);

      Rectangle curBounds = map.toModelRect(item.computeBounds());

      if (!curBounds.equals(dragBounds)) {

        controller.setBounds(item.getKeyCopy(), item.computeBounds());
      }
    } else if (dragState == DRAG_GROUP) {

      ChartElement item = (ChartElement) selectedItems.elementAt(0);

      Rectangle curBounds = map.toModelRect(item.computeBounds());

      // A change is detected by comparing the first selected element's bounds with dragBounds;
      // when they differ, every inverted element's bounds are stored.
      if (!curBounds.equals(dragBounds)) {
        Enumeration enumeration = selectedItems.elements();

        while (enumeration.hasMoreElements()) {
          item = (ChartElement) enumeration.nextElement();

          if (item.isInverted()) {

            controller.setBounds(item.getKeyCopy(), item.computeBounds());
          }
        }
      }
    } else if (dragState == DRAG_MOVE) {

      drawLabel(g, firstItem(), map);

      if (modified) {
        controller.beginEdit();
        controller.setValue(firstItemInfo(), axis, value);
      }
    }

    dragState = DRAG_NONE;
  }

  /**
   * Advances the cursor set by firstItem; returns null once it passes the last element.
   */
  public ChartElement nextItem() {

    ChartElement element = null;

    currentIndex++;

    if (hasCurrent()) {
      element = (ChartElement) selectedItems.elementAt(currentIndex);
    }

    return element;
  }


  /**
   * Like nextItem but returns a new PropertyId from the element's kind, series, group and point
   * with -3, as firstItemInfo does.
   */
  public PropertyId nextItemInfo() {
    PropertyId cInfo = null;

    currentIndex++;

    if (hasCurrent()) {
      cInfo = ((ChartElement) selectedItems.elementAt(currentIndex)).getKeyCopy();
    } else {
      return null;
    }

    cInfo = new PropertyId(

      cInfo.getKind(), cInfo.getSeries2(),
      cInfo.getGroup2(),
      cInfo.getPoint(),
      -3
    );

    return cInfo;
  }

  /**
   * Copies info into the key returned by getKey of the first selected element; the cursor only
   * guards that the selection is not exhausted.
   */
  public void applyInfo(PropertyId info) {
    PropertyId cInfo = null;

    if (hasCurrent()) {
      cInfo = ((ChartElement) selectedItems.elementAt(0)).getKey();

      if (cInfo != null) {
        cInfo.copyFrom(info);
      }
    }
  }

  /**
   * Hit-tests the render list without changing the selection; null when selection is switched off
   * or nothing is hit.
   */
  public ChartElement itemAt(Point location, CoordinateMapper map)

  {
    ChartElement element;
    int mode = controller.getSelectionMode();

    if (mode == MODE_NONE) {
      return null;
    }

    Point actual = map.toDevicePoint(location);

    element = controller.getRenderList().findItem(actual.x, actual.y, map);

    return element;
  }

  /**
   * Returns the AWT resize cursor for the handle under location, or the default cursor. Handles
   * are only considered for one editable, inverted selected element.
   */
  public int cursorAt(Point location) {

    int cursor = Cursor.DEFAULT_CURSOR;

    int mode = controller.getSelectionMode();

    boolean isEditable = controller.isEditable();

    if (mode == MODE_NONE || !isEditable || selectedItems.size() != 1 || !((ChartElement) selectedItems.elementAt(0)).isInverted()) {
      return cursor;
    }

    boolean found = false;

    int i = 0;

    while (i < 8 && !found) {

      if (handleRects[i].contains(location.x, location.y)) {
        found = true;
      } else {
        i++;
      }
    }

    // When no handle contains the point, i ends at 8, which matches no case and keeps the default
    // cursor.
    switch (i) {
      case HANDLE_N:
        cursor = Cursor.N_RESIZE_CURSOR;
        break;

      case HANDLE_S:
        cursor = Cursor.S_RESIZE_CURSOR;
        break;

      case HANDLE_E:
        cursor = Cursor.E_RESIZE_CURSOR;
        break;

      case HANDLE_W:
        cursor = Cursor.W_RESIZE_CURSOR;
        break;

      case HANDLE_NW:
        cursor = Cursor.NW_RESIZE_CURSOR;
        break;

      case HANDLE_NE:
        cursor = Cursor.NE_RESIZE_CURSOR;
        break;

      case HANDLE_SW:
        cursor = Cursor.SW_RESIZE_CURSOR;
        break;

      case HANDLE_SE:
        cursor = Cursor.SE_RESIZE_CURSOR;
        break;

    }

    return cursor;
  }

  /**
   * Drops the canvas reference; methods that use controller cannot be called afterwards.
   */
  public void dispose() {

    controller = null;
  }

  /**
   * Splits on commas with StringTokenizer, which skips empty fields, so "a,,b" gives {"a","b"}; a
   * null or empty line returns null rather than an empty array.
   */
  private String[ ] splitCsv(String line) {
    Vector itemList = null;
    String[ ] items = null;

    if (line == null || line.length() == 0) {
      return items;
    }

    itemList = new Vector();

    StringTokenizer stok = new StringTokenizer(line, ",");

    while (stok.hasMoreTokens()) {
      itemList.addElement(stok.nextToken());
    }

    items = new String[itemList.size()];

    for (int i = 0; i < itemList.size(); i++) {
      items[i] = (String) itemList.elementAt(i);
    }

    return items;
  }
} /* SelectionList */
