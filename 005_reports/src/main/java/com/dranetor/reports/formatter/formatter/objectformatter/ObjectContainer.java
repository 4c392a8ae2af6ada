/*
 * Base for formatted objects that hold an ordered list of child nodes, each placed at an offset
 * (span) from the container's origin. Spans are stored sparsely: only alignments that differ from
 * defaultAlignment go into the map, and getSpan falls back to the default. Bounds, encapsulation,
 * painting, Swing components and hit testing all shift by the span before delegating to a child.
 * createChild splits the container at a horizontal position into a CutContainer of child states.
 * cutVertically hands off to ContainerCutter. Navigation walks the children forward or backward,
 * using currentIndex and a path stack.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.DimensionUtil;
import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.ScreenRect;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.dataengine.PageKey;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.FormatterContext;
import com.dranetor.reports.reportdefinition.BooleanOptions;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Stack;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class ObjectContainer extends AbstractFormattedObject implements LayoutItemList, Cloneable
{
  private ArrayList children;
  /**
   * Created on first use and keyed by child node; it stays null while every child sits at its
   * default alignment.
   */
  private HashMap alignments;
  /**
   * childrenChecked caches the isSelectable scan and hasLayoutChange holds its result; neither is
   * reset when the children change.
   */
  protected boolean childrenChecked = false;
  protected boolean hasLayoutChange = false;
  /**
   * Index of the child being visited by navigate.
   */
  protected int currentIndex = 0;

  public ObjectContainer(FormatState2 state, FormatState2 sourceState)
  {
    super(state, sourceState);
    this.children = new ArrayList();
  }

  public ObjectContainer(FormatState2 state, FormatState2 sourceState, int nChildren)
  {
    super(state, sourceState);
    this.children = new ArrayList(nChildren);
  }

  public int getCount()
  {
    return this.children.size();
  }

  public FormatNode getItem(int i)
  {
    return (FormatNode)this.children.get(i);
  }

  public void addChild(FormatNode child)
  {
    insertChild(child, this.children.size());
  }

  public void insertChild(FormatNode newChild, int position)
  {
    CrystalAssert.ASSERT(newChild != null);

    // Position must be between 0 and the current count; a null child is only asserted against.
    this.children.add(position, newChild);
  }

  public void removeChild(int position)
  {
    Object removed = this.children.remove(position);
    // The removed child's alignment is dropped too, so the map holds no entries for absent
    // children.
    if (this.alignments != null)
      this.alignments.remove(removed);
  }

  protected ScreenPoint defaultAlignment(FormatNode item)
  {
    return ScreenPoint.ORIGIN;
  }

  public ScreenPoint getSpan(FormatNode item)
  {
    ScreenPoint alignment = null;
    if (this.alignments != null)
      alignment = (ScreenPoint)this.alignments.get(item);

    if (alignment == null)
      return defaultAlignment(item);

    return alignment;
  }

  public void setAlignment(FormatNode item, ScreenPoint alignment) {
    // An alignment equal to the default is removed rather than stored; getSpan returns the same
    // point either way.
    if (defaultAlignment(item).equals(alignment)) {
      if (this.alignments != null)
        this.alignments.remove(item);
    }
    else {
      if (this.alignments == null)
        this.alignments = new HashMap();

      this.alignments.put(item, alignment);
    }
  }

  public ScreenRect getBounds(FormatNode item)
  {
    // Uses the item's created bounds, while getExtent uses its current bounds; both are shifted by
    // the span, so bounds at (0,0) with span (2400,0) start at x 2400.
    ScreenRect result = item.createBounds();
    ScreenPoint span = getSpan(item);
    return result.translate(span.x, span.y);
  }

  public ScreenRect getExtent(FormatNode item)
  {
    ScreenRect result = item.getBounds();
    ScreenPoint span = getSpan(item);
    return result.translate(span.x, span.y);
  }

  public FormatState2 createChild(int cutPosition)
    throws FormatterException
  {
    CrystalAssert.ASSERT(cutPosition < getDisplayedSize().getWidth(), "Cut position should be less than the full width");

    // Zero or negative cuts are handled by the superclass.
    if (cutPosition <= 0)
      return super.createChild(cutPosition);

    Map cutMap = null;

    // Walking backwards lets removeChild(i) run without shifting children not yet visited.
    for (int i = getCount() - 1; i >= 0; i--) {
      FormatNode item = getItem(i);
      ScreenPoint alignment = getSpan(item);

      ScreenRect extent = getExtent(item);
      if (extent.getRight() > cutPosition) {
        // The cut is passed in the child's coordinates; a cut at 5000 through a child at x 2400
        // becomes 2600.
        int internalCutPosition = cutPosition - alignment.x;
        FormatState2 childState = item.createChild(internalCutPosition);
        if (childState == null) {
          continue;
        }
        // The child's remainder keeps the child's vertical offset within this container.
        childState.setOffset(alignment.y);

        if (cutMap == null) {
          cutMap = new HashMap();
        }
        Object childKey = getLookupKey(item);
        cutMap.put(childKey, childState);
      }

      // Only children starting beyond the cut are removed; a child that straddles it stays in
      // place.
      if (alignment.x > cutPosition) {
        removeChild(i);
      }
    }

    if (this.size.getWidth() > cutPosition) {
      this.size = new TwipSize(cutPosition, this.size.getHeight());
    }

    if (cutMap != null) {
      buildCutMap(cutMap);
      // A CutContainer is returned only if some child produced a state; otherwise the result is
      // null.
      return new CutContainer(cutPosition, this.bottomBorder, cutMap, getSize().getHeight());
    }

    return null;
  }

  /**
   * For each nested cuttable container that has no entry yet, adds a CutContainer holding its
   * width, height, vertical offset and the matching piece of this container's bottom border. It
   * recurses, so the whole subtree gets entries.
   */
  void buildCutMap(Map parentMap)
  {
    Object result = null;
    int count = getCount();
    for (int i = 0; i < count; i++) {
      FormatNode node = getItem(i);

      PageKey pageKey = node.getDataKey(true);
      // Children whose data key already has a state from createChild keep that state.
      if (parentMap.get(pageKey) != null)
      {
        continue;
      }

      if (node instanceof FormattedDrawingObject)
      {
        continue;
      }

      if (node instanceof ObjectContainer)
      {
        ObjectContainer container = (ObjectContainer)node;
        if (container.isCuttable()) {
          result = new HashMap();

          container.buildCutMap((Map)result);

          CutContainer border = null;
          if (this.bottomBorder != null)
          {
            // Expects the bottom border to be a KeyedState whose entries are CutContainers.
            border = (CutContainer)((KeyedState)this.bottomBorder).getState(pageKey);
          }

          CutContainer state = new CutContainer(container.getSize().getWidth(), border, (Map)result, container.getSize().getHeight());

          state.setOffset(getSpan(container).y);
          parentMap.put(pageKey, state);
        }
      }
    }
  }

  protected boolean isCuttable() {
    return true;
  }

  protected void extendSize(int verticalExtent)
  {
    int count = getCount();
    for (int i = 0; i < count; i++) {
      // Every child must be an ObjectContainer here, or the cast throws.
      ObjectContainer item = (ObjectContainer)getItem(i);
      item.extendSize(verticalExtent);
    }

    // The width only grows, to at least verticalExtent.
    if (verticalExtent > getSize().getWidth())
      this.size = new TwipSize(verticalExtent, getSize().getHeight());
  }

  protected Object getLookupKey(FormatNode item)
  {
    // Cut states in createChild are stored under this key; it defaults to the child's start data
    // key.
    return item.getDataKey(true);
  }

  public FormatState2 cutVertically(int cutPosition, boolean forceCut)
    throws FormatterException
  {
    return ContainerCutter.cutVertically(this, cutPosition, forceCut);
  }

  public void prepare(FormatterContext context)
    throws EncapsulationException
  {
    super.prepare(context);
    Iterator iterator = this.children.iterator();

    while (iterator.hasNext()) {
      FormatNode item = (FormatNode)iterator.next();
      CrystalAssert.ASSERT(item != null);
      item.prepare(context);
    }
  }

  public void encapsulate(FormatterContext context, ITslvOutputRecordArchive listener)
    throws ArchiveException, EncapsulationException
  {
    super.encapsulate(context, listener);
    Iterator iterator = this.children.iterator();

    while (iterator.hasNext()) {
      FormatNode item = (FormatNode)iterator.next();
      CrystalAssert.ASSERT(item != null);

      // Drawing objects are not encapsulated through this container.
      if ((item instanceof FormattedDrawingObject)) {
        continue;
      }

      ScreenPoint alignment = getSpan(item);

      TwipSize originalSize = context.getOutputFormat();
      // While the child is encapsulated, the output format grows by its span; format (12000,8000)
      // with span (2400,300) becomes (14400,8300).
      if ((alignment.x != 0) || (alignment.y != 0)) {
        TwipSize newSize = new TwipSize(originalSize.cx + alignment.x, originalSize.cy + alignment.y);
        context.setOutputFormat(newSize);
      }
      try {
        item.encapsulate(context, listener);
      }
      finally
      {
        // Restored even if the child throws, so the next sibling sees the original format.
        context.setOutputFormat(originalSize);
      }
    }
  }

  public void paint(Graphics2D graphics, VisibilityState visibility)
    throws FormatterException
  {
    super.paint(graphics, visibility);

    // Hidden or expanded states paint the children once. A visible but collapsed state paints them
    // twice on a copy, first as visible and expanded, then as hidden and collapsed, so the
    // caller's state is left unchanged.
    if ((!visibility.isVisible()) || (visibility.isExpanded()))
    {
      paintChildren(graphics, visibility);
    } else {
      VisibilityState newVisibility = new VisibilityState(visibility);
      newVisibility.setVisible(true);
      newVisibility.setExpanded(true);
      paintChildren(graphics, newVisibility);

      newVisibility.setVisible(false);
      newVisibility.setExpanded(false);
      paintChildren(graphics, newVisibility);
    }
  }

  private void paintChildren(Graphics2D graphics, VisibilityState visibility) throws FormatterException {
    Iterator iterator = this.children.iterator();
    while (iterator.hasNext()) {
      FormatNode item = (FormatNode)iterator.next();
      ScreenPoint alignment = getSpan(item);
      AffineTransform transform = graphics.getTransform();
      try {
        // Spans are in twips and are converted to points for the graphics transform.
        graphics.translate(DimensionUtil.twipsToPoints(alignment.x), DimensionUtil.twipsToPoints(alignment.y));

        item.paint(graphics, visibility);
      }
      finally
      {
        // Restoring the saved transform keeps one child's translation from adding to the next
        // one's.
        graphics.setTransform(transform);
      }
    }
  }

  public JComponent createComponent(boolean isOuter)
    throws FormatterException
  {
    if (!isOuter) {
      // Only the outer call builds a panel of children; inner calls use the superclass component.
      return super.createComponent(isOuter);
    }

    JPanel component = new JPanel();
    // With no layout manager, setLocation and setSize decide where each child goes.
    component.setLayout(null);

    Iterator iterator = this.children.iterator();
    while (iterator.hasNext()) {
      FormatNode item = (FormatNode)iterator.next();
      JComponent childComponent = item.createComponent(isOuter);
      component.add(childComponent);

      ScreenPoint alignment = getSpan(item);
      childComponent.setLocation(DimensionUtil.twipsToPixels(alignment.x), DimensionUtil.twipsToPixels(alignment.y));

      childComponent.setSize(childComponent.getPreferredSize());
    }

    component.setPreferredSize(new Dimension(DimensionUtil.twipsToPixels(this.size.getWidth()), DimensionUtil.twipsToPixels(this.size.getHeight())));

    return component;
  }

  public boolean allChildrenEmpty()
  {
    int count = getCount();
    // An empty container does not count as all-empty.
    if (count == 0) {
      return false;
    }
    for (int i = 0; i < count; i++) {
      FormatNode item = getItem(i);

      if (!item.allChildrenEmpty()) {
        return false;
      }
    }

    return true;
  }

  public boolean hasChildren()
  {
    return this.children.size() > 0;
  }

  public boolean isSplittable()
  {
    // Returning false here makes ContainerCutter cut containers instead of moving them down whole.
    return false;
  }

  public boolean needsReformat()
  {
    return false;
  }

  public boolean startsNewPage()
  {
    if (getCount() == 0) {
      return false;
    }

    // Only the first child decides whether the container starts a new page, and only the last
    // child decides whether it ends one.
    return getItem(0).startsNewPage();
  }

  public boolean endsNewPage()
  {
    if (getCount() == 0) {
      return false;
    }

    return getItem(getCount() - 1).endsNewPage();
  }

  public boolean isRepeating()
  {
    return false;
  }

  public PageKey getDataKey(boolean forStart)
  {
    return findDataKey(forStart, true);
  }

  /**
   * Returns the first valid key in child order. When forEmptyPage is false, children whose
   * contents are all empty are skipped; getDataKey passes true, so it skips none.
   */
  public PageKey findDataKey(boolean b, boolean forEmptyPage)
  {
    int n = this.children.size();
    for (int i = 0; i < n; i++) {
      FormatNode objectContainer = (FormatNode)this.children.get(i);
      if ((!forEmptyPage) && (objectContainer.allChildrenEmpty())) {
        continue;
      }
      PageKey key = objectContainer.getDataKey(b);
      if (key != null && key.isValid()) {
        return key;
      }
    }

    return null;
  }

  public PageKey findLastDataKey(boolean b)
  {
    // Scans from the last child backwards and returns the deepest valid key found first, skipping
    // no children.
    ListIterator listIterator = this.children.listIterator(this.children.size());
    while (listIterator.hasPrevious()) {
      FormatNode objectContainer = (FormatNode)listIterator.previous();
      PageKey key = objectContainer.findLastDataKey(b);
      if (key != null && key.isValid()) {
        return key;
      }
    }
    return null;
  }

  public PageKey findLastDataKeyIn(boolean b, boolean forEmptyPage)
  {
    ListIterator listIterator = this.children.listIterator(this.children.size());
    while (listIterator.hasPrevious()) {
      FormatNode objectContainer = (FormatNode)listIterator.previous();
      // Like findLastDataKey, but children whose contents are all empty are skipped unless
      // forEmptyPage is true.
      if ((objectContainer.allChildrenEmpty()) && (!forEmptyPage))
      {
        continue;
      }
      PageKey key = objectContainer.findLastDataKey(b);
      if (key != null && key.isValid()) {
        return key;
      }
    }
    return null;
  }

  protected HitObject findFragment(ScreenPoint point, List result)
  {
    // Later children are tested first, and the point is moved into each child's coordinates by
    // subtracting its span.
    ListIterator iterator = this.children.listIterator(this.children.size());
    while (iterator.hasPrevious()) {
      FormatNode item = (FormatNode)iterator.previous();
      ScreenPoint childSpan = getSpan(item);
      ScreenPoint converted = point.translate(childSpan.x * -1, childSpan.y * -1);

      HitObject hit = ((AbstractFormattedObject)item).findFragment(converted, result);
      if (hit != null) {
        return hit;
      }
    }
    HitObject hit = super.findFragment(point, result);
    // Without a list, the container's own hit is returned. With a list, it is added only if the
    // list is still empty, and null is returned.
    if (result == null) {
      return hit;
    }
    if ((hit != null) && (result.isEmpty())) {
      result.add(hit);
    }
    return null;
  }

  public Object clone()
    throws CloneNotSupportedException
  {
    ObjectContainer clone = (ObjectContainer)super.clone();
    // The clone gets its own child list and alignment map, so adding or removing children on one
    // does not affect the other; the child nodes and points are shared.
    clone.children = ((ArrayList)this.children.clone());
    if (this.alignments == null) {
      clone.alignments = null;
    }
    else {
      clone.alignments = ((HashMap)this.alignments.clone());
    }
    return clone;
  }

  public boolean hasReformatChild()
  {
    int count = getCount();
    for (int i = 0; i < count; i++) {
      FormatNode node = getItem(i);

      if (node.needsReformat()) {
        return true;
      }
    }
    return false;
  }

  public boolean isSelectable() {
    // The scan runs once; later calls return the cached answer.
    if (!this.childrenChecked) {
      int count = getCount();
      for (int i = 0; i < count; i++) {
        AbstractFormattedObject object = (AbstractFormattedObject)getItem(i);
        if (object.isSelectable()) {
          this.hasLayoutChange = true;
          break;
        }
      }
      this.childrenChecked = true;
    }
    return this.hasLayoutChange;
  }

  public ScreenPoint getHyperlinkTarget()
  {
    if (this.bottomBorder != null) {
      // The bottom border is assumed to be a CutContainer, and the target lies at its vertical
      // offset.
      CutContainer bottomBorder = (CutContainer)this.bottomBorder;

      return new ScreenPoint(0, bottomBorder.getVerticalOffset());
    }

    return super.getHyperlinkTarget();
  }

  /**
   * Tries children in the chosen direction until one navigates. On success, this container pushes
   * its index after the child has pushed its own, so this container's index ends up on top of the
   * stack, where pushNavigation pops it on the next call.
   */
  public boolean navigate(Stack path, BooleanOptions userOptions, String formula)
  {
    if (getCount() == 0) {
      return false;
    }
    pushNavigation(path, userOptions, formula);

    FormatNode item;
    do
    {
      item = currentChild(userOptions);

      if (item == null) {
        return false;
      }
      if (item.navigate(path, userOptions, formula)) {
        path.push(new Integer(this.currentIndex));
        return true;
      }
      advance(path, userOptions);
    }
    while (true);
  }

  protected void pushNavigation(Stack path, BooleanOptions userOptions, String formula)
  {
    // A saved path takes priority; otherwise extraFlag or forward start at the first child, and
    // backward starts at the last.
    if (!path.isEmpty())
      this.currentIndex = ((Integer)path.pop()).intValue();
    else if (userOptions.extraFlag)
      this.currentIndex = 0;
    else if (userOptions.forward)
      this.currentIndex = 0;
    else
      this.currentIndex = (getCount() - 1);
  }

  protected FormatNode currentChild(BooleanOptions userOptions)
  {
    CrystalAssert.ASSERT(this.currentIndex <= 2147483647L);

    // Running off either end returns null, which makes navigate return false.
    if (userOptions.forward) {
      if (this.currentIndex >= getCount())
        return null;
    }
    else if (this.currentIndex < 0) {
      return null;
    }
    return getItem(this.currentIndex);
  }

  protected void advance(Stack path, BooleanOptions userOptions)
  {
    if (userOptions.forward)
      this.currentIndex += 1;
    else
      this.currentIndex -= 1;
    // Clearing the path lets the next child start from its own default, and clearing extraFlag
    // limits it to the first descent.
    path.clear();
    if (userOptions.extraFlag)
      userOptions.extraFlag = false;
  }

  protected int compareChildren(int index1, int index2)
  {
    FormatNode node1 = getItem(index1);
    FormatNode node2 = getItem(index2);

    ScreenPoint pos1 = getSpan(node1);
    ScreenPoint pos2 = getSpan(node2);

    // Orders by span y, then x; spans (100,0) and (0,200) give -1 because y 0 is less than 200.
    if ((pos1.y < pos2.y) || ((pos1.y == pos2.y) && (pos1.x < pos2.x)))
    {
      return -1;
    }

    // Reached when the first span is not earlier, so any difference means it is later.
    if ((pos1.y != pos2.y) || (pos1.x != pos2.x)) {
      return 1;
    }

    // Equal spans fall back to list order, so 0 is returned only for the same index.
    if (index1 < index2) {
      return -1;
    }

    if (index1 > index2) {
      return 1;
    }
    return 0;
  }

  public Cursor getCursor()
  {
    return Cursor.getDefaultCursor();
  }
}
