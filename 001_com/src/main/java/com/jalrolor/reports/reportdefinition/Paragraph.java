/*
 * Holds one paragraph of a report text object: an ordered list of text and field elements, plus
 * indents, alignment, line spacing, reading order and tab stops. Elements enter through
 * addElement, appendElement or the insert methods, each of which calls the element's onAttached
 * hook. They leave through removeElement or the delete methods, which call onDetached. Element
 * changes are forwarded to this paragraph's own dependents. Two storage paths exist, and each must
 * read back in the order it writes: writeToArchive/readFromArchive, which use class names, and
 * writeRecords/readRecords, which use typed records.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CDObjectWithDependencies;
import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.IDependeeChangedListener;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.VersionInfo;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.AlignmentType;
import com.jalrolor.reports.common.enums.LineSpacingType;
import com.jalrolor.reports.common.enums.ReadingOrderType;
import com.jalrolor.reports.reportdefinition.changeDataInformation.ParagraphElementChangedData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Paragraph extends CDObjectWithDependencies implements IDependeeChangedListener
{
  /**
   * Report definition this paragraph belongs to; the no-argument constructor leaves it null until
   * readRecords sets it from the text object.
   */
  private ReportDefinition owner;
  /**
   * ParagraphElement objects in reading order; a position within the paragraph is found by adding
   * up their lengths from the first element.
   */
  private List elements = new ArrayList();
  private int firstLineIndent = 0;
  private int leftIndent = 0;
  private int rightIndent = 0;
  /**
   * TabStop objects; addTabStop inserts in position order and readRecords sorts them, and
   * findTabStopAfter depends on that ascending order.
   */
  private List tabStops = new ArrayList();
  private AlignmentType alignment = AlignmentType.defaultAlign;
  private ReadingOrderType readingOrder = ReadingOrderType.leftToRightOrder;
  private LineSpacingType lineSpacingType = LineSpacingType.multiple;
  /**
   * Fixed-point spacing factor; the default 1.0 is stored as 65536.
   */
  private int lineSpacingValue = toFixedPoint(1.0D);

  protected Paragraph(ReportDefinition owner) {
    this.owner = owner;
  }

  /**
   * Copies formatting and tab stops but no elements, so the new paragraph starts with an empty
   * element list under the same owner.
   */
  static Paragraph copy(Paragraph src) {
    Paragraph newParagraph = new Paragraph(src.getOwner());
    newParagraph.copyFrom(src);
    return newParagraph;
  }

  /**
   * Used only by load, which fills the fields from records.
   */
  private Paragraph() {}

  // Values are stored as 16.16 fixed-point numbers
  public static double fromFixedPoint(int v) {
    // For example, 98304 / 65536 gives 1.5.
    return v / 65536.0D;
  }

  public static int toFixedPoint(double v) {
    // The cast truncates toward zero, so 1.5 becomes 98304 and 1.00001 becomes 65536.
    return (int)(v * 65536.0D);
  }

  void releaseElements() {
    removeAllElements();
  }

  public ReportDefinition getOwner() {
    return this.owner;
  }

  void bindFieldsToSection(Section targetSection) {
    // Each field element re-resolves its summary definition against the target section; text
    // elements are skipped.
    for (ParagraphElement el : (List<ParagraphElement>)this.elements) {

      if (el != null && el instanceof FieldElement)
      {
        ((FieldElement)el).updateSummaryDefinition(targetSection);
      }
    }
  }

  void setAlignment(AlignmentType alignment) {
    this.alignment = alignment;
  }

  public AlignmentType getAlignment() {
    return this.alignment;
  }

  public ReadingOrderType getReadingOrder() {
    return this.readingOrder;
  }

  void setReadingOrder(ReadingOrderType rot) {
    this.readingOrder = rot;
  }

  public int getFirstLineIndent() {
    return this.firstLineIndent;
  }

  void setFirstLineIndent(int indent) {
    this.firstLineIndent = indent;
  }

  public int getLeftIndent() {
    return this.leftIndent;
  }

  void setLeftIndent(int indent) {
    this.leftIndent = indent;
  }

  public int getRightIndent() {
    return this.rightIndent;
  }

  void setRightIndent(int indent) {
    this.rightIndent = indent;
  }

  public int getLineSpacingValue() {
    return this.lineSpacingValue;
  }

  public LineSpacingType getLineSpacingType() {
    return this.lineSpacingType;
  }

  void setLineSpacing(LineSpacingType type, int value) {
    this.lineSpacingType = type;
    this.lineSpacingValue = value;
  }

  /**
   * Wraps the source element, its change type and its data, and forwards them to this paragraph's
   * dependents as a single PARAGRAPH_ELEMENT_CHANGED notification; any source that is not a
   * ParagraphElement fails the assertion.
   */
  public void onDependeeChanged(Object source, ChangeType changeType, Object data) {
    CrystalAssert.assertTrue(source instanceof ParagraphElement);
    ParagraphElementChangedData d = new ParagraphElementChangedData((ParagraphElement)source, changeType, data);
    notifyDependents(ChangeType.PARAGRAPH_ELEMENT_CHANGED, d);
  }

  /**
   * Counts as empty only when there are no elements, or exactly one element that is a TextElement
   * with zero-length text; a lone field element is not empty.
   */
  public boolean isEmpty() {
    if (this.elements.size() == 0) {
      return true;
    }
    if (this.elements.size() > 1) {
      return false;
    }

    ParagraphElement pe = getElement(0);
    if (!(pe instanceof TextElement)) {
      return false;
    }
    return (((TextElement)pe).getText().length() == 0);
  }

  /**
   * Skips the empty-element filter used by addElement, so zero-length text can be placed at any
   * index.
   */
  private boolean insertElementAt(ParagraphElement pe, int index) {
    pe.onAttached(this);
    this.elements.add(index, pe);
    return true;
  }

  /**
   * Returns true even when the element is skipped. The first element is always stored, whatever
   * its length, and tag elements are stored at any length. onAttached runs before the check either
   * way.
   */
  protected boolean addElement(ParagraphElement pe) {
    pe.onAttached(this);
    if (!(pe instanceof TagElement) && this.elements.size() > 0 && pe.getLength() == 0)
    {
      // Empty non-tag elements are not kept once the paragraph has content
      return true;
    }
    return this.elements.add(pe);
  }

  public int getElementCount() {
    return this.elements.size();
  }

  public ParagraphElement getElement(int index) {
    return (ParagraphElement)this.elements.get(index);
  }

  protected boolean hasFieldElement() {
    for (int i = 0; i < this.elements.size(); i++) {

      ParagraphElement pe = (ParagraphElement)this.elements.get(i);
      if (pe instanceof FieldElement) {
        return true;
      }
    }
    return false;
  }

  /**
   * Adds the definition of each field element to the caller's set and skips fields with no
   * definition; the set removes duplicates when two fields share one definition.
   */
  void collectFieldDefinitions(Set set) {
    for (ParagraphElement pe : (List<ParagraphElement>)this.elements) {

      if (pe instanceof FieldElement) {

        FieldDefinition fd = ((FieldElement)pe).getFieldDefinition();

        if (fd != null)
        {
          set.add(fd);
        }
      }
    }
  }

  /**
   * Before adding, asks the current last element whether it can absorb the new one. Under the base
   * ParagraphElement rule, that is true for a zero-length TextElement, which is then dropped
   * rather than stored.
   */
  boolean appendElement(ParagraphElement pe) {
    if (this.elements.size() > 0) {

      ParagraphElement last = (ParagraphElement)this.elements.get(this.elements.size() - 1);
      CrystalAssert.assertTrue((last != null));
      if (last.canMergeWith(pe))
      {
        return true;
      }
    }
    return addElement(pe);
  }

  /**
   * Copies formatting only. The tab stop list is a new list, but it holds the same TabStop objects
   * as the source.
   */
  private void copyFrom(Paragraph srcPara) {
    this.firstLineIndent = srcPara.firstLineIndent;
    this.leftIndent = srcPara.leftIndent;
    this.rightIndent = srcPara.rightIndent;
    this.alignment = srcPara.alignment;
    this.lineSpacingType = srcPara.lineSpacingType;
    this.lineSpacingValue = srcPara.lineSpacingValue;
    this.readingOrder = srcPara.readingOrder;
    this.tabStops = new ArrayList(srcPara.tabStops.size());
    for (int i = 0; i < srcPara.tabStops.size(); i++) {

      this.tabStops.add(i, srcPara.tabStops.get(i));
    }
  }

  /**
   * Applies only the groups the format marks as present, so a format with just an alignment leaves
   * indents, spacing and reading order untouched; a null format changes nothing.
   */
  void applyFormat(ParagraphFormat paraFormat) {
    if (null == paraFormat) {
      return;
    }

    if (paraFormat.hasIndents()) {

      this.firstLineIndent = paraFormat.getFirstLineIndent();
      this.leftIndent = paraFormat.getLeftIndent();
      this.rightIndent = paraFormat.getRightIndent();
    }
    if (paraFormat.hasAlignment()) {

      this.alignment = paraFormat.getAlignment();
    }

    if (paraFormat.hasLineSpacing()) {

      this.lineSpacingType = paraFormat.getLineSpacing();
      this.lineSpacingValue = paraFormat.getLineSpacingValue();
    }

    if (paraFormat.hasReadingOrder()) {

      this.readingOrder = paraFormat.getReadingOrder();
    }
  }

  /**
   * Concatenates each element's getText result in list order.
   */
  public String getText() {
    StringBuilder sb = new StringBuilder();
    for (ParagraphElement el : (List<ParagraphElement>)this.elements)
    {
      sb.append(el.getText());
    }
    return sb.toString();
  }

  /**
   * Layout: element count, then each element's class name and font properties, then the three
   * indents, alignment, line spacing type and value, reading order, tab stop count and each tab
   * stop. readFromArchive reads the same sequence.
   */
  void writeToArchive(IOutputArchive oa) throws SaveLoadException, ArchiveException {
    int count = this.elements.size();
    oa.storeInt(count);
    for (int i = 0; i < count; i++) {

      ParagraphElement pe = (ParagraphElement)this.elements.get(i);
      oa.storeString(pe.getClass().getName());
      pe.writeFontProperties(oa);
    }

    oa.storeInt(this.firstLineIndent);
    oa.storeInt(this.leftIndent);
    oa.storeInt(this.rightIndent);
    oa.writeTag(this.alignment.value());

    oa.writeTag(this.lineSpacingType.value());
    oa.storeInt(this.lineSpacingValue);

    oa.writeTag(this.readingOrder.value());

    int ts_count = this.tabStops.size();
    oa.storeInt(ts_count);
    for (int j = 0; j < ts_count; j++)
    {
      ((TabStop)this.tabStops.get(j)).write(oa);
    }
  }

  void readFromArchive(IInputArchive ia, Section srcSection) throws SaveLoadException, ArchiveException {
    // Each element entry is a class name followed by that element's own data.
    int count = ia.loadInt();
    for (int i = 0; i < count; i++) {

      String s = ia.loadString();
      Class cls = null;

      try {
        // Load without initialising; only paragraph element classes may be instantiated
        cls = Class.forName(s, false, Paragraph.class.getClassLoader());
      }
      catch (ClassNotFoundException e) {

        throw new SaveLoadException(new ReportModificationException());
      }
      // Rejects any loaded class that is not a ParagraphElement subtype before an instance is
      // created, so only element classes are constructed.
      if (!ParagraphElement.class.isAssignableFrom(cls)) {
        throw new SaveLoadException(new ReportModificationException());
      }

      Object o;
      try {
        // Needs an accessible no-argument constructor; otherwise the load fails with
        // SaveLoadException.
        o = cls.newInstance();
      }
      catch (IllegalAccessException ex) {

        throw new SaveLoadException(new ReportModificationException());
      }
      catch (InstantiationException ex) {

        throw new SaveLoadException(new ReportModificationException());
      }

      ParagraphElement pe = (ParagraphElement)o;
      pe.readFromArchive(ia, srcSection);
      // Goes through addElement, so an empty non-tag element after the first is not kept.
      addElement(pe);
    }
    // Read in the same order that writeToArchive stores them.
    this.firstLineIndent = ia.loadInt();
    this.leftIndent = ia.loadInt();
    this.rightIndent = ia.loadInt();
    this.alignment = AlignmentType.fromInt(ia.readLength());

    this.lineSpacingType = LineSpacingType.fromInt(ia.readLength());
    this.lineSpacingValue = ia.loadInt();
    this.readingOrder = ReadingOrderType.fromInt(ia.readLength());
    int ts_count = ia.loadInt();
    for (int j = 0; j < ts_count; j++) {

      TabStop ts = new TabStop();
      ts.read(ia);
      // Tab stops are appended in stored order and are not re-sorted here.
      this.tabStops.add(ts);
    }
  }

  /**
   * Writes a start record of type 192 holding the left, right and first-line indents, alignment,
   * the tab stop and element counts, line spacing and reading order. One record group follows for
   * each tab stop and each element, then an empty closing record of type 193. readRecords relies
   * on the two counts to know how many tab stop and element records follow.
   */
  void writeRecords(ITslvOutputRecordArchive oa) throws SaveLoadException, ArchiveException {
    oa.startRecord(192, 1792, 1);
    oa.storeInt(this.leftIndent);
    oa.storeInt(this.rightIndent);
    oa.storeInt(this.firstLineIndent);
    oa.writeTag(this.alignment.value());
    int ts_count = this.tabStops.size();
    int elem_count = this.elements.size();

    oa.storeCount(ts_count);
    oa.storeCount(elem_count);
    oa.writeTag(this.lineSpacingType.value());
    oa.storeInt(this.lineSpacingValue);
    oa.writeTag(this.readingOrder.value());
    oa.endRecord();

    for (int i = 0; i < ts_count; i++)
    {
      ((TabStop)this.tabStops.get(i)).writeRecord(oa);
    }
    for (int j = 0; j < elem_count; j++) {

      ParagraphElement pe = (ParagraphElement)this.elements.get(j);
      pe.writeRecords(oa, getOwner());
    }

    oa.startRecord(193, 1792, 0);
    oa.endRecord();
  }

  static Paragraph load(ITslvInputRecordArchive ia, TextObject owner) throws SaveLoadException, ArchiveException {
    Paragraph para = new Paragraph();
    para.readRecords(ia, owner);
    return para;
  }

  /**
   * Reads the layout that writeRecords produces. Line spacing and reading order are optional at
   * the end of the start record: they are read only while record bytes remain, and otherwise the
   * field defaults stay. Tab stops are sorted after reading, and elements are added through
   * addElement.
   */
  void readRecords(ITslvInputRecordArchive ia, TextObject owner) throws SaveLoadException, ArchiveException {
    VersionInfo fixVbar45131 = null;
    VersionInfo reportVersion = null;
    // The owner must be set before elements are read, because readElement and the report version
    // lookup use it.
    this.owner = owner.getReportDefinition();

    ia.startRecord(192, 1792, 101);
    this.leftIndent = ia.loadInt();
    this.rightIndent = ia.loadInt();
    this.firstLineIndent = ia.loadInt();
    this.alignment = AlignmentType.fromInt(ia.readLength());

    // A default alignment read from the record is stored as left, as the com.dranetor Paragraph does.
    if (this.alignment == AlignmentType.defaultAlign)
    {
      this.alignment = AlignmentType.left;
    }
    int ts_count = ia.loadCount();
    int elem_count = ia.loadCount();
    if (ia.getRemainingRecordLength() > 0) {

      this.lineSpacingType = LineSpacingType.fromInt(ia.readLength());
      this.lineSpacingValue = ia.loadInt();

      // A multiple spacing of 0 is replaced by 1.0 (65536), so such a paragraph gets single
      // spacing.
      if (this.lineSpacingType == LineSpacingType.multiple && this.lineSpacingValue == 0)
      {
        this.lineSpacingValue = toFixedPoint(1.0D);
      }
    }
    if (ia.getRemainingRecordLength() > 0)
    {
      this.readingOrder = ReadingOrderType.fromInt(ia.readLength());
    }
    ia.endRecord();

    int i;

    for (i = 0; i < ts_count; i++) {

      TabStop ts = null;
      ts = TabStop.fromRecord(ia);
      CrystalAssert.assertTrue((ts != null));
      this.tabStops.add(ts);
    }
    // Sorting keeps findTabStopAfter and addTabStop correct, since both assume ascending
    // positions.
    Collections.sort(this.tabStops);
    CrystalAssert.assertTrue((this.owner != null));
    ReportDocument rdoc = this.owner.getReportDocument();
    fixVbar45131 = new VersionInfo(8, 0, 97);
    reportVersion = rdoc.getReportVersion();

    for (i = 0; i < elem_count; i++) {

      ParagraphElement elem = null;
      elem = ParagraphElement.readElement(ia, this, this.owner);

      if (elem != null) {

        addElement(elem);
        // For report versions up to 8.0.97, a hidden text object that contains a total page count
        // field has setSuppressed(false) called on it.
        if (reportVersion.compareTo(fixVbar45131) <= 0)
        {

          if (owner.isHidden() && elem instanceof FieldElement) {

            CrystalAssert.assertTrue((elem instanceof FieldElement));
            FieldElement fieldElemt = (FieldElement)elem;
            if (fieldElemt.getFieldDefinition() != null && fieldElemt.getFieldDefinition().isSpecialVariableField() && (

              (SpecialVarFieldDefinition)fieldElemt.getFieldDefinition()).getType() == SpecialVarFieldType.TotalPageCount)
            {
              owner.setSuppressed(false);
            }
          }
        }
      }
    }
    // Consumes the closing record that writeRecords emits after the elements.
    ia.startRecord(193, 1792, 101);
    ia.endRecord();
  }

  /**
   * Returns the first tab stop whose position is strictly greater than the given position, or
   * null; a stop exactly at the position is passed over.
   */
  private TabStop findTabStopAfter(int position) {
    for (int i = 0; i < this.tabStops.size(); i++) {

      TabStop ts = (TabStop)this.tabStops.get(i);
      if (ts.getPosition() > position)
      {
        return ts;
      }
    }
    return null;
  }

  /**
   * The limit is the rightIndent parameter, not the field. An explicit stop past the limit is
   * ignored in favour of a default stop. For example, with no stops, position 500 and limit 1000,
   * the default position is (500 / 360 + 1) * 360 = 720, returned as a new TabStop with default
   * alignment; with limit 700 the result is null.
   */
  public TabStop findTabStop(int position, int rightIndent) {
    TabStop ts = findTabStopAfter(position);
    if (ts != null && ts.getPosition() <= rightIndent)
    {
      return ts;
    }

    // No explicit tab stop in range: fall back to the next default tab position
    int npos = (position / getDefaultTabWidth() + 1) * getDefaultTabWidth();
    if (npos <= rightIndent)
    {
      return new TabStop(npos, AlignmentType.defaultAlign);
    }
    return null;
  }

  private static int getDefaultTabWidth() {
    return 360;
  }

  /**
   * Sum of element lengths; insertTextAt and the offset lookups count positions in these same
   * units.
   */
  int getTotalLength() {
    int nLength = 0;
    for (ParagraphElement e : (List<ParagraphElement>)this.elements)
    {
      nLength += e.getLength();
    }

    return nLength;
  }

  /**
   * Inserts only field elements; any other element just fails the assertion, and true is returned.
   * Requires at least one element. The scan stops at the first element whose length is at least
   * the remaining offset, so a position on a boundary stays with the earlier element. With element
   * lengths 5 and 3, position 5 puts the field after the first element, while position 7 splits
   * the second element after its second character and puts the field between the parts.
   */
  boolean insertTextAt(ParagraphElement newElem, int position) {
    int offset = position;
    int index = 0;
    int count = this.elements.size();
    boolean result = true;
    ParagraphElement current;
    int length;
    // Find the element containing the position and the offset inside it
    do {
      current = (ParagraphElement)this.elements.get(index);
      CrystalAssert.assertTrue((current != null));
      length = current.getLength();
      if (length >= offset || index == count - 1) {
        break;
      }
      offset -= length;
    } while (++index < count);

    if (newElem instanceof FieldElement) {

      if (offset == 0) {

        // When the paragraph holds only an empty text element, the field replaces it instead of
        // following it.
        if (position == 0 && isEmpty()) {
          removeElement(getElement(0));
        }
        result = insertElementAt(newElem, index);
      }
      else if (offset < length && !(current instanceof FieldElement)) {

        // Split the text element around the inserted field
        TextElement firstPart = (TextElement)current;
        String text = firstPart.getText();
        firstPart.setText(text.substring(0, offset));
        TextElement secondPart = TextElement.copyOf(firstPart);
        if (secondPart == null) {

          CrystalAssert.assertTrue(false, "secondElement == null");
          return false;
        }
        secondPart.setText(text.substring(offset));
        // The second part is a copy of the first, so both parts keep the original font.
        insertElementAt(newElem, index + 1);
        result = insertElementAt(secondPart, index + 2);
      }
      else {

        result = insertElementAt(newElem, index + 1);
      }
    } else {

      CrystalAssert.assertTrue(false, "Insert text element is not yet dealt with");
    }
    return result;
  }

  /**
   * Returns the element covering the offset, where an offset on a boundary belongs to the
   * following element: with lengths 5 and 3, offset 5 returns the second element. Offsets at or
   * beyond the total length return the last element, and an empty paragraph returns null.
   */
  ParagraphElement getElementAtOffset(int offsetInText) {
    int currPos = 0;
    ParagraphElement result = null;
    for (ParagraphElement currElement : (List<ParagraphElement>)this.elements) {

      CrystalAssert.assertTrue((currElement != null));

      currPos += currElement.getLength();

      if (currPos > offsetInText) {

        result = currElement;

        break;
      }
      result = null;
    }

    if (result == null && this.elements.size() != 0)
    {
      result = (ParagraphElement)this.elements.get(this.elements.size() - 1);
    }
    return result;
  }

  /**
   * Returns the offset measured from the start of the element that getElementAtOffset would
   * choose. With lengths 5 and 3, offset 6 gives 1, and offset 10 gives 5, counted from the start
   * of the last element. An empty paragraph returns the offset unchanged.
   */
  int getOffsetInElement(int offsetInParagraph) {
    int currPos = 0, offsetSoFar = 0;
    ParagraphElement result = null;
    for (ParagraphElement currElement : (List<ParagraphElement>)this.elements) {

      CrystalAssert.assertTrue((currElement != null));

      offsetSoFar = currPos;
      currPos += currElement.getLength();

      if (currPos > offsetInParagraph) {

        result = currElement;

        break;
      }
      result = null;
    }

    if (result == null && this.elements.size() != 0)
    {
      result = (ParagraphElement)this.elements.get(this.elements.size() - 1);
    }
    return offsetInParagraph - offsetSoFar;
  }

  /**
   * A null argument returns the first element, which requires a non-empty list. Otherwise it
   * returns the element after the first identical match, or null when that match is last or not
   * present.
   */
  ParagraphElement getNextElement(ParagraphElement pe) {
    ParagraphElement last = null;
    if (pe != null) {

      for (Iterator iter = this.elements.iterator(); iter.hasNext(); ) {

        ParagraphElement curr = (ParagraphElement)iter.next();
        if (curr == pe && iter.hasNext())
        {
          return (ParagraphElement)iter.next();
        }
      }
    } else {

      last = (ParagraphElement)this.elements.get(0);
    }
    return last;
  }

  /**
   * Matches by identity and removes at most one entry; onDetached runs before the removal and
   * onRemoved after it.
   */
  void removeElement(ParagraphElement pe) {
    if (pe == null) {
      return;
    }

    for (Iterator it = this.elements.iterator(); it.hasNext(); ) {

      ParagraphElement curr = (ParagraphElement)it.next();
      if (curr == pe) {

        pe.onDetached(this);
        it.remove();
        pe.onRemoved();

        break;
      }
    }
  }
  /**
   * Leaves the list empty and calls both the detach hook and the removal hook on every element,
   * whereas deleteAllElements keeps one empty text element.
   */
  void removeAllElements() {
    for (Iterator it = this.elements.iterator(); it.hasNext(); ) {

      ParagraphElement curr = (ParagraphElement)it.next();
      curr.onDetached(this);

      it.remove();
      curr.onRemoved();
    }
  }

  /**
   * Goes through addElement, so the empty-element rule still applies.
   */
  void appendIfNotNull(ParagraphElement elem) {
    if (elem != null)
    {
      addElement(elem);
    }
  }

  /**
   * Compares by identity, whereas deleteElement uses List.indexOf; returns -1 for null or an
   * absent element.
   */
  int indexOfElement(ParagraphElement el) {
    if (el == null) {
      return -1;
    }
    int el_count = this.elements.size();
    for (int i = 0; i < el_count; i++)
    {
      if (this.elements.get(i) == el)
      {
        return i;
      }
    }
    return -1;
  }

  /**
   * Restyles part of a text element by splitting it: the restyled part becomes a new TextElement
   * with the given font and spacing, and the rest keeps the original element's style. A negative
   * toIndex means up to the end. A field element, or equal fromIndex and toIndex, gets the font
   * and spacing on the whole element.
   */
  void applyFontToRange(ParagraphElement at, FontColourProperties font, int spacing, int fromIndex, int toIndex) {
    if (at == null) {
      return;
    }
    if (!(at instanceof FieldElement) && fromIndex != toIndex) {

      CrystalAssert.assertTrue(at instanceof TextElement);
      int index = indexOfElement(at);
      String text = at.getText();
      if (toIndex < 0) {

        // Restyle from fromIndex to the end of the element
        if (fromIndex == 0) {

          at.setFontColourProperties(font);
          at.setSpacing(spacing);
          return;
        }
        // For "abcdef" with fromIndex 2, the element keeps "ab" and a new "cdef" element is placed
        // after it.
        String head = text.substring(0, fromIndex);
        String tail = text.substring(fromIndex, text.length());
        TextElement restyled = null;
        if (tail.length() > 0) {
          restyled = new TextElement(tail, font, spacing);
        }
        if (head.length() > 0) {
          ((TextElement)at).setText(head);
        }
        if (restyled != null) {
          insertElementAt(restyled, index + 1);
        }
      }
      else if (fromIndex <= 0) {

        // Restyle from the start of the element up to toIndex
        if (toIndex == text.length()) {

          at.setFontColourProperties(font);
          at.setSpacing(spacing);
          return;
        }
        // For "abcdef" with toIndex 2, a new "ab" element is inserted before the element, which
        // keeps "cdef".
        String head = text.substring(0, toIndex);
        String tail = text.substring(toIndex, text.length());
        TextElement restyled = null;
        if (head.length() > 0) {
          restyled = new TextElement(head, font, spacing);
        }
        if (tail.length() > 0) {
          ((TextElement)at).setText(tail);
        }
        if (restyled != null) {
          insertElementAt(restyled, index);
        }
      }
      else {

        // Restyle a range in the middle of the element
        TextElement restyled = null;
        TextElement remainder = null;
        // For "abcdef" from 2 to 4, the element keeps "ab" and is followed by a new "cd" element,
        // then by a copy holding "ef" in the original style.
        String head = text.substring(0, fromIndex);
        String middle = text.substring(fromIndex, toIndex);
        String tail = text.substring(toIndex, text.length());
        if (middle.length() > 0) {
          restyled = new TextElement(middle, font, spacing);
        }
        if (tail.length() > 0) {
          // The copy is made before the element's text is cut to the head, so it keeps the
          // original font.
          remainder = TextElement.copyOf((TextElement)at);
          remainder.setText(tail);
        }
        if (restyled != null) {
          insertElementAt(restyled, index + 1);
        }
        if (remainder != null) {
          insertElementAt(remainder, index + 2);
        }
        if (head.length() > 0) {
          ((TextElement)at).setText(head);
        }
      }
      return;
    }
    at.setFontColourProperties(font);
    at.setSpacing(spacing);
  }

  public int getTabStopCount() {
    return this.tabStops.size();
  }

  public TabStop getTabStopAt(int index) {
    return (TabStop)this.tabStops.get(index);
  }

  /**
   * Replaces the stop at that index in place; the list is not re-sorted.
   */
  void setTabStop(int index, int position, AlignmentType alignType) {
    this.tabStops.set(index, new TabStop(position, alignType));
  }

  /**
   * Inserts before the first stop at or after the position, so the list stays ascending; a
   * duplicate position goes ahead of the existing stop.
   */
  void addTabStop(AlignmentType alignType, int position) {
    TabStop ts = new TabStop(position, alignType);

    int index = 0;
    for (Iterator iter = this.tabStops.iterator(); iter.hasNext(); ) {

      if (((TabStop)iter.next()).getPosition() >= position) {
        break;
      }
      index++;
    }

    this.tabStops.add(index, ts);
  }

  void removeTabStop(int index) {
    this.tabStops.remove(index);
  }

  /**
   * Any element that is not a FieldElement is handled as a TextElement.
   */
  void deleteElement(ParagraphElement element) {
    if (element == null) {
      return;
    }

    int index = this.elements.indexOf(element);
    if (index >= 0) {

      if (element instanceof FieldElement) {

        deleteFieldElement((FieldElement)element, index);
      }
      else {

        deleteTextElement((TextElement)element, index);
      }
    }
  }

  /**
   * The last remaining element is emptied rather than removed, so the paragraph keeps one text
   * element; unlike removeElement, this does not call onRemoved.
   */
  void deleteTextElement(TextElement te, int elementIndex) {
    CrystalAssert.assertTrue((this.elements.get(elementIndex) == te));
    CrystalAssert.assertTrue((te != null));

    if (this.elements.size() > 1) {

      te.onDetached(this);
      this.elements.remove(elementIndex);
    } else {

      te.setText("");
    }
  }

  /**
   * If this was the only element, an empty text element with the field's font is added so the
   * paragraph keeps one element; the owner then recomputes the fields in use.
   */
  void deleteFieldElement(FieldElement fe, int elementIndex) {
    CrystalAssert.assertTrue((this.elements.get(elementIndex) == fe));
    CrystalAssert.assertTrue((fe != null));

    fe.onDetached(this);
    this.elements.remove(elementIndex);

    // Keep at least one (empty) text element in the paragraph
    if (this.elements.size() == 0) {

      FontColourProperties font = fe.getFontColourProperties();
      TextElement te = new TextElement("", font, 0);
      addElement(te);
    }

    this.owner.invalidateFieldsInUse();
  }

  /**
   * Field elements are deleted whole. For text, toIndex is inclusive and -1 means the last
   * character: with "hello", 1 and 2 give "hlo", and 1 and -1 give "h". A toIndex past the end is
   * clamped to the text length.
   */
  void deleteCharacters(ParagraphElement pe, int fromIndex, int toIndex) {
    if (pe instanceof FieldElement) {

      int i = this.elements.indexOf(pe);
      deleteFieldElement((FieldElement)pe, i);

      return;
    }
    String s1 = pe.getText();
    String prefix = "";
    String suffix = "";

    if (fromIndex > 0)
    {
      prefix = s1.substring(0, fromIndex);
    }
    if (toIndex == -1)
    {
      toIndex = pe.getLength() - 1;
    }

    if (toIndex >= 0)
    {
      int lastIndex = toIndex + 1;
      if (s1.length() < lastIndex) {

        lastIndex = s1.length();
      }
      suffix = s1.substring(lastIndex);

      ((TextElement)pe).setText(prefix + suffix);
    }

  }
  /**
   * Runs from the last element back so that indices stay valid. A non-empty paragraph ends with
   * one empty text element: the last remaining text element is emptied in place, or a removed
   * final field is replaced by an empty text element.
   */
  void deleteAllElements() {
    for (int i = this.elements.size() - 1; i >= 0; i--)
    {
      deleteElement((ParagraphElement)this.elements.get(i));
    }
  }
}
