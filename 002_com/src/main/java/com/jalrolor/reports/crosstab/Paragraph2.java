/*
 * Holds one paragraph of rich text for a report object: an ordered list of text, field and marker
 * elements, plus indents, alignment, line spacing, direction, an indent unit paired with a 16.16
 * line scale, and tab stops. The editing methods split, restyle, insert and remove elements by
 * character offset, where an offset is a running sum of element lengths, and they attach or detach
 * elements as they enter or leave the list. write/read stream the element class names and the
 * fields in one flat order. writeStructured/load wrap the fields in begin/end records and accept
 * shorter header records from older writers. Field changes are rebroadcast to listeners as
 * ELEMENT_CHANGED events.
 */
package com.jalrolor.reports.crosstab;

import com.jalrolor.reports.core.ChangeKind;
import com.jalrolor.reports.core.EventSource;
import com.jalrolor.reports.core.FieldContainer;
import com.jalrolor.reports.core.ReportException;
import com.jalrolor.reports.core.Version;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.core.io.ArchiveException;
import com.jalrolor.reports.core.io.ArchiveReader;
import com.jalrolor.reports.core.io.ArchiveWriter;
import com.jalrolor.reports.core.io.RecordReader;
import com.jalrolor.reports.core.io.RecordWriter;
import com.jalrolor.reports.core.text.Alignment;
import com.jalrolor.reports.core.text.IndentUnit;
import com.jalrolor.reports.core.text.LineSpacing;
import com.jalrolor.reports.core.text.TextDirection;
import com.jalrolor.reports.crosstab.events.FieldBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Paragraph2 extends EventSource implements FieldContainer
{
  /**
   * Report object this paragraph belongs to; it is null after the no-argument constructor until
   * load sets it from the session, and removeFieldElement and load dereference it.
   */
  private ReportObject owner;
  
  /**
   * Elements in display order; findElementAt, offsetWithinElement and insertAtOffset treat a
   * character offset as a running sum of each element's getLength().
   */
  private List elements;
  private int leftIndent;
  private int rightIndent;
  private int firstLineIndent;
  private List tabStops;
  private Alignment horizontalAlignment;
  private LineSpacing lineSpacing;
  private TextDirection direction;
  private IndentUnit indentUnit;
  /**
   * Line scale in 16.16 fixed point; setIndentUnit, applyFormat and both readers change it
   * together with indentUnit.
   */
  private int lineScale;

  /**
   * Copies formatting and tab stops into a new paragraph with the same owner; elements are not
   * copied, so the copy starts with an empty element list.
   */
  static Paragraph2 copy(Paragraph2 paramParagraph)
  {
    Paragraph2 localParagraph = new Paragraph2(paramParagraph.getOwner());
    localParagraph.copyFrom(paramParagraph);
    return localParagraph;
  }
  
  private Paragraph2()
  {
    this.owner = null;
    this.elements = new ArrayList();
    this.leftIndent = 0;
    this.rightIndent = 0;
    this.firstLineIndent = 0;
    this.tabStops = new ArrayList();
    this.horizontalAlignment = Alignment.DEFAULT;
    this.lineSpacing = LineSpacing.DEFAULT;
    this.direction = TextDirection.DEFAULT;
    this.indentUnit = IndentUnit.DEFAULT;
    // The default scale is toFixed(1.0), which is 65536.
    this.lineScale = toFixed(1.0D);
  }
  
  protected Paragraph2(ReportObject paramReportObject)
  {
    this();
    this.owner = paramReportObject;
  }
  
  // 16.16 fixed-point conversion
  public static double fromFixed(int paramInt)
  {
    // Example: 98304 / 65536 gives 1.5.
    return paramInt / 65536.0D;
  }
  
  public static int toFixed(double paramDouble)
  {
    // The cast truncates toward zero, so toFixed(0.00001) gives 0, because 0.65536 is cut to 0.
    return (int)(paramDouble * 65536.0D);
  }
  
  /**
   * Unlike removeEachElement, this empties the list completely and disposes of every element,
   * leaving no placeholder element.
   */
  void clear()
  {
    removeAllElements();
  }
  
  public ReportObject getOwner()
  {
    return this.owner;
  }
  
  void applyToFields(ReportContext paramReportContext)
  {
    Iterator localIterator = this.elements.iterator();
    while (localIterator.hasNext())
    {
      ParagraphElement localParagraphElement = (ParagraphElement)localIterator.next();
      // Null entries and non-field elements are skipped; only field elements receive the context.
      if ((localParagraphElement != null) && ((localParagraphElement instanceof FieldElement))) {
        ((FieldElement)localParagraphElement).applyTo(paramReportContext);
      }
    }
  }
  
  void setHorizontalAlignment(Alignment paramAlignment)
  {
    this.horizontalAlignment = paramAlignment;
  }
  
  public Alignment getHorizontalAlignment()
  {
    return this.horizontalAlignment;
  }
  
  void setLineSpacing(LineSpacing paramLineSpacing)
  {
    this.lineSpacing = paramLineSpacing;
  }
  
  public LineSpacing getLineSpacing()
  {
    return this.lineSpacing;
  }
  
  public TextDirection getDirection()
  {
    return this.direction;
  }
  
  void setDirection(TextDirection paramTextDirection)
  {
    this.direction = paramTextDirection;
  }
  
  public int getFirstLineIndent()
  {
    return this.firstLineIndent;
  }
  
  void setFirstLineIndent(int paramInt)
  {
    this.firstLineIndent = paramInt;
  }
  
  public int getLeftIndent()
  {
    return this.leftIndent;
  }
  
  void setLeftIndent(int paramInt)
  {
    this.leftIndent = paramInt;
  }
  
  public int getRightIndent()
  {
    return this.rightIndent;
  }
  
  void setRightIndent(int paramInt)
  {
    this.rightIndent = paramInt;
  }
  
  public int getLineScale()
  {
    return this.lineScale;
  }
  
  public IndentUnit getIndentUnit()
  {
    return this.indentUnit;
  }
  
  /**
   * Callers pass the scale already in 16.16 fixed point; the unit and the scale are replaced as
   * one pair.
   */
  void setIndentUnit(IndentUnit paramIndentUnit, int paramInt)
  {
    this.indentUnit = paramIndentUnit;
    this.lineScale = paramInt;
  }
  
  public void addField(Object paramObject1, ChangeKind paramChangeKind, Object paramObject2)
  {
    // The first argument must be a ParagraphElement; this is checked by assertion before the cast.
    // The element, the change kind and the extra value are wrapped in one FieldBinding for the
    // event.
    CrystalAssert.check(paramObject1 instanceof ParagraphElement);
    FieldBinding localFieldBinding = new FieldBinding((ParagraphElement)paramObject1, paramChangeKind, paramObject2);
    fireEvent(ChangeKind.ELEMENT_CHANGED, localFieldBinding);
  }
  
  public boolean isBlank()
  {
    // Blank means no elements, or exactly one text element whose text is empty; a lone field or
    // marker element is not blank.
    if (this.elements.size() == 0) {
      return true;
    }
    if (this.elements.size() > 1) {
      return false;
    }
    ParagraphElement localParagraphElement = getElement(0);
    if (!(localParagraphElement instanceof TextElement)) {
      return false;
    }
    return ((TextElement)localParagraphElement).getText().length() == 0;
  }
  
  /**
   * Attaches the element before inserting it and returns true unconditionally; unlike
   * appendElement, it never skips elements of length 0.
   */
  private boolean insertElement(ParagraphElement paramParagraphElement, int paramInt)
  {
    paramParagraphElement.attach(this);
    this.elements.add(paramInt, paramParagraphElement);
    return true;
  }
  
  protected boolean appendElement(ParagraphElement paramParagraphElement)
  {
    paramParagraphElement.attach(this);
    // Once the list holds anything, a non-marker element of length 0 is attached but not stored,
    // and the method still returns true. An empty element is kept only as the first element, which
    // is how the paragraph can hold one empty text element.
    if ((!(paramParagraphElement instanceof MarkerElement)) && (this.elements.size() > 0) && (paramParagraphElement.getLength() == 0)) {
      return true;
    }
    return this.elements.add(paramParagraphElement);
  }
  
  public int getElementCount()
  {
    return this.elements.size();
  }
  
  public ParagraphElement getElement(int paramInt)
  {
    return (ParagraphElement)this.elements.get(paramInt);
  }
  
  /**
   * Reports whether at least one element is a field element; an empty list gives false.
   */
  protected boolean containsField()
  {
    for (int i = 0; i < this.elements.size(); i++) {
      if (((ParagraphElement)this.elements.get(i)) instanceof FieldElement) {
        return true;
      }
    }
    return false;
  }
  
  void collectFieldDefinitions(Set paramSet)
  {
    Iterator localIterator = this.elements.iterator();
    while (localIterator.hasNext())
    {
      ParagraphElement localParagraphElement = (ParagraphElement)localIterator.next();
      if ((localParagraphElement instanceof FieldElement))
      {
        // Only non-null definitions are added; a definition shared by several fields is collapsed
        // by the caller's set.
        BaseFieldDef localBaseFieldDef = ((FieldElement)localParagraphElement).getFieldDef();
        if (localBaseFieldDef != null) {
          paramSet.add(localBaseFieldDef);
        }
      }
    }
  }
  
  /**
   * First tries to fold the new element into the last element. Only if merge refuses, or the list
   * is empty, is it appended, and then appendElement's rule for empty elements applies.
   */
  boolean appendMerging(ParagraphElement paramParagraphElement)
  {
    if (this.elements.size() > 0)
    {
      ParagraphElement localParagraphElement = (ParagraphElement)this.elements.get(this.elements.size() - 1);
      CrystalAssert.check(localParagraphElement != null);
      if (localParagraphElement.merge(paramParagraphElement)) {
        return true;
      }
    }
    return appendElement(paramParagraphElement);
  }
  
  /**
   * Copies the formatting fields and builds a fresh tab-stop list holding the same TabStop
   * objects; the owner and the elements are left as they are on this instance.
   */
  private void copyFrom(Paragraph2 paramParagraph)
  {
    this.leftIndent = paramParagraph.leftIndent;
    this.rightIndent = paramParagraph.rightIndent;
    this.firstLineIndent = paramParagraph.firstLineIndent;
    this.horizontalAlignment = paramParagraph.horizontalAlignment;
    this.lineSpacing = paramParagraph.lineSpacing;
    this.indentUnit = paramParagraph.indentUnit;
    this.lineScale = paramParagraph.lineScale;
    this.direction = paramParagraph.direction;
    this.tabStops = new ArrayList(paramParagraph.tabStops.size());
    for (int i = 0; i < paramParagraph.tabStops.size(); i++) {
      this.tabStops.add(i, paramParagraph.tabStops.get(i));
    }
  }
  
  void applyFormat(ParagraphFormat paramParagraphFormat)
  {
    // A null format leaves everything unchanged.
    if (null == paramParagraphFormat) {
      return;
    }
    // Each group is overwritten only when the format reports that it carries that group; line
    // spacing is taken unconditionally.
    if (paramParagraphFormat.hasIndents())
    {
      this.firstLineIndent = paramParagraphFormat.getFirstLineIndent();
      this.leftIndent = paramParagraphFormat.getLeftIndent();
      this.rightIndent = paramParagraphFormat.getRightIndent();
    }
    if (paramParagraphFormat.hasAlignment()) {
      this.horizontalAlignment = paramParagraphFormat.getAlignment();
    }
    this.lineSpacing = paramParagraphFormat.getLineSpacing();
    if (paramParagraphFormat.hasIndentUnit())
    {
      this.indentUnit = paramParagraphFormat.getIndentUnit();
      this.lineScale = paramParagraphFormat.getLineScale();
    }
    if (paramParagraphFormat.hasDirection()) {
      this.direction = paramParagraphFormat.getDirection();
    }
  }
  
  public String getText()
  {
    // Concatenates each element's getText() in list order; field elements contribute whatever
    // their own getText returns.
    StringBuilder localStringBuilder = new StringBuilder();
    Iterator localIterator = this.elements.iterator();
    while (localIterator.hasNext())
    {
      ParagraphElement localParagraphElement = (ParagraphElement)localIterator.next();
      localStringBuilder.append(localParagraphElement.getText());
    }
    return localStringBuilder.toString();
  }
  
  void write(ArchiveWriter paramArchiveWriter)
    throws ReportException, ArchiveException
  {
    int k;
    // Order: element count; for each element its class name and then its own data; first, left and
    // right indents; alignment; indent unit; line scale; direction; tab-stop count and the stops;
    // then line spacing. read consumes exactly this order.
    int i = this.elements.size();
    paramArchiveWriter.writeInt(i);
    for (int j = 0; j < i; j++)
    {
      ParagraphElement localParagraphElement = (ParagraphElement)this.elements.get(j);
      paramArchiveWriter.writeString(localParagraphElement.getClass().getName());
      localParagraphElement.writeTo(paramArchiveWriter);
    }
    paramArchiveWriter.writeInt(this.firstLineIndent);
    paramArchiveWriter.writeInt(this.leftIndent);
    paramArchiveWriter.writeInt(this.rightIndent);
    paramArchiveWriter.writeValue(this.horizontalAlignment.getValue());
    paramArchiveWriter.writeValue(this.indentUnit.getValue());
    paramArchiveWriter.writeInt(this.lineScale);
    paramArchiveWriter.writeValue(this.direction.getValue());
    k = this.tabStops.size();
    paramArchiveWriter.writeInt(k);
    for (int m = 0; m < k; m++) {
      ((TabStop)this.tabStops.get(m)).writeTo(paramArchiveWriter);
    }
    paramArchiveWriter.writeValue(this.lineSpacing.getValue());
  }
  
  void read(ArchiveReader paramArchiveReader, ReportContext paramReportContext)
    throws ReportException, ArchiveException
  {
    int k;
    // Mirrors write field by field. Tab stops are appended unsorted to whatever the list already
    // holds.
    int i = paramArchiveReader.readInt();
    for (int j = 0; j < i; j++)
    {
      String str = paramArchiveReader.readString();
      Class localClass;
      try
      {
        // Each element is recreated from its stored class name through a no-argument constructor,
        // reads its own data, and is then added through appendElement, so an empty non-marker
        // element after the first is not kept.
        localClass = Class.forName(str);
      }
      catch (ClassNotFoundException localClassNotFoundException1)
      {
        // A missing class, a class that is not a ParagraphElement, or a class that cannot be
        // instantiated each end the read with a ReportException.
        throw new ReportException(new ErrorInfo());
      }
      // Only paragraph element classes may be instantiated from stored names
      if (!ParagraphElement.class.isAssignableFrom(localClass)) {
        throw new ReportException(new ErrorInfo());
      }
      Object localObject = null;
      try
      {
        localObject = localClass.newInstance();
      }
      catch (IllegalAccessException localIllegalAccessException)
      {
        throw new ReportException(new ErrorInfo());
      }
      catch (InstantiationException localInstantiationException)
      {
        throw new ReportException(new ErrorInfo());
      }
      ParagraphElement localParagraphElement = (ParagraphElement)localObject;
      localParagraphElement.readElement(paramArchiveReader, paramReportContext);
      appendElement(localParagraphElement);
    }
    this.firstLineIndent = paramArchiveReader.readInt();
    this.leftIndent = paramArchiveReader.readInt();
    this.rightIndent = paramArchiveReader.readInt();
    this.horizontalAlignment = Alignment.fromValue(paramArchiveReader.readValue());
    this.indentUnit = IndentUnit.fromValue(paramArchiveReader.readValue());
    this.lineScale = paramArchiveReader.readInt();
    this.direction = TextDirection.fromValue(paramArchiveReader.readValue());
    k = paramArchiveReader.readInt();
    for (int m = 0; m < k; m++)
    {
      TabStop localTabStop = new TabStop();
      localTabStop.readFrom(paramArchiveReader);
      this.tabStops.add(localTabStop);
    }
    this.lineSpacing = LineSpacing.fromValue(paramArchiveReader.readValue());
  }
  
  void writeStructured(RecordWriter paramRecordWriter)
    throws ReportException, ArchiveException
  {
    // The header record holds left, right and first-line indents (a different order from write),
    // alignment, the tab-stop and element counts, indent unit, line scale, direction and line
    // spacing. Then come the tab-stop records, each element's structured form, and an empty
    // closing record.
    paramRecordWriter.beginRecord(192, 1792, 1);
    paramRecordWriter.writeInt(this.leftIndent);
    paramRecordWriter.writeInt(this.rightIndent);
    paramRecordWriter.writeInt(this.firstLineIndent);
    paramRecordWriter.writeValue(this.horizontalAlignment.getValue());
    int i = this.tabStops.size();
    int j = this.elements.size();
    paramRecordWriter.writeCount(i);
    paramRecordWriter.writeCount(j);
    paramRecordWriter.writeValue(this.indentUnit.getValue());
    paramRecordWriter.writeInt(this.lineScale);
    paramRecordWriter.writeValue(this.direction.getValue());
    paramRecordWriter.writeValue(this.lineSpacing.getValue());
    paramRecordWriter.endRecord();
    for (int k = 0; k < i; k++) {
      ((TabStop)this.tabStops.get(k)).writeRecord(paramRecordWriter);
    }
    for (int k = 0; k < j; k++) {
      ((ParagraphElement)this.elements.get(k)).writeStructured(paramRecordWriter, getOwner());
    }
    paramRecordWriter.beginRecord(193, 1792, 0);
    paramRecordWriter.endRecord();
  }
  
  static Paragraph2 readFrom(RecordReader paramRecordReader, LoadSession paramLoadSession)
    throws ReportException, ArchiveException
  {
    // Uses the private constructor; the owner is filled in from the load session inside load.
    Paragraph2 localParagraph = new Paragraph2();
    localParagraph.load(paramRecordReader, paramLoadSession);
    return localParagraph;
  }
  
  void load(RecordReader paramRecordReader, LoadSession paramLoadSession)
    throws ReportException, ArchiveException
  {
    this.owner = paramLoadSession.getOwner();
    paramRecordReader.beginRecord(192, 1792, 101);
    this.leftIndent = paramRecordReader.readInt();
    this.rightIndent = paramRecordReader.readInt();
    this.firstLineIndent = paramRecordReader.readInt();
    this.horizontalAlignment = Alignment.fromValue(paramRecordReader.readValue());
    // An alignment that maps to UNSUPPORTED falls back to the default.
    if (this.horizontalAlignment == Alignment.UNSUPPORTED) {
      this.horizontalAlignment = Alignment.DEFAULT;
    }
    int i = paramRecordReader.readCount();
    int j = paramRecordReader.readCount();
    // The trailing header fields are optional: each is read only while the record still has bytes,
    // so a shorter record keeps the constructor defaults for the fields it lacks.
    if (paramRecordReader.bytesRemaining() > 0)
    {
      this.indentUnit = IndentUnit.fromValue(paramRecordReader.readValue());
      this.lineScale = paramRecordReader.readInt();
      // A default unit with scale 0 is treated as an unset scale and becomes 65536, that is 1.0.
      if ((this.indentUnit == IndentUnit.DEFAULT) && (this.lineScale == 0)) {
        this.lineScale = toFixed(1.0D);
      }
    }
    if (paramRecordReader.bytesRemaining() > 0) {
      this.direction = TextDirection.fromValue(paramRecordReader.readValue());
    }
    if (paramRecordReader.bytesRemaining() > 0) {
      this.lineSpacing = LineSpacing.fromValue(paramRecordReader.readValue());
    }
    paramRecordReader.endRecord();
    for (int k = 0; k < i; k++)
    {
      TabStop localTabStop = TabStop.read(paramRecordReader);
      CrystalAssert.check(localTabStop != null);
      this.tabStops.add(localTabStop);
    }
    // Tab stops are sorted after loading; findTabStopAfter returns the first match in list order.
    Collections.sort(this.tabStops);
    CrystalAssert.check(this.owner != null);
    SectionLayout localSectionLayout = this.owner.getLayout();
    // Only layouts whose minimum version compares at or below 8.0.97 go through the linked-summary
    // check below.
    Version localVersion = new Version(8, 0, 97);
    Version localVersion1 = localSectionLayout.getMinimumVersion();
    for (int m = 0; m < j; m++)
    {
      ParagraphElement localParagraphElement = null;
      // ParagraphElement.read may return null; such entries are skipped, so the list can end up
      // shorter than the stored count.
      localParagraphElement = ParagraphElement.read(paramRecordReader, this, this.owner);
      if (localParagraphElement != null)
      {
        appendElement(localParagraphElement);
        // Older files holding a linked summary field clear the session flag
        if ((localVersion1.compareTo(localVersion) <= 0) && (paramLoadSession.isAllowed()) && ((localParagraphElement instanceof FieldElement)))
        {
          CrystalAssert.check((localParagraphElement instanceof FieldElement));
          FieldElement localFieldElement = (FieldElement)localParagraphElement;
          // The flag is cleared only for a field whose definition exists, is linked, and has
          // LinkedFieldDef kind SUMMARY; nothing here sets it back to true.
          if ((localFieldElement.getFieldDef() != null) && (localFieldElement.getFieldDef().isLinked()) && (((LinkedFieldDef)localFieldElement.getFieldDef()).getKind() == FieldKind.SUMMARY)) {
            paramLoadSession.setFlag(false);
          }
        }
      }
    }
    paramRecordReader.beginRecord(193, 1792, 101);
    paramRecordReader.endRecord();
  }
  
  /**
   * Linear search for the first stop strictly to the right of the position, so it finds the
   * nearest stop only when the list is in position order.
   */
  private TabStop findTabStopAfter(int paramInt)
  {
    for (int i = 0; i < this.tabStops.size(); i++)
    {
      TabStop localTabStop = (TabStop)this.tabStops.get(i);
      if (localTabStop.getPosition() > paramInt) {
        return localTabStop;
      }
    }
    return null;
  }
  
  public TabStop nextTabStop(int paramInt1, int paramInt2)
  {
    // The next real tab stop is used only if it lies at or before the limit paramInt2.
    TabStop localTabStop = findTabStopAfter(paramInt1);
    if ((localTabStop != null) && (localTabStop.getPosition() <= paramInt2)) {
      return localTabStop;
    }
    // Fall back to the next default tab position
    int i = (paramInt1 / defaultTabInterval() + 1) * defaultTabInterval();
    if (i <= paramInt2) {
      return new TabStop(i, Alignment.DEFAULT);
    }
    return null;
  }
  
  private static int defaultTabInterval()
  {
    return 360;
  }
  
  int getTotalLength()
  {
    // Total character length of the paragraph, summing each element's getLength().
    int i = 0;
    Object localObject = null;
    Iterator localIterator = this.elements.iterator();
    while (localIterator.hasNext())
    {
      localObject = localIterator.next();
      i += ((ParagraphElement)localObject).getLength();
    }
    return i;
  }
  
  /**
   * Walks the elements, subtracting each length until the remaining offset fits inside one or the
   * last element is reached. This leaves i as the element index and paramInt as the offset within
   * it. Example: lengths 5 and 4 with offset 7 give offset 2 in element 1. Element 0 is read
   * unconditionally, so the list must not be empty.
   */
  boolean insertAtOffset(ParagraphElement paramParagraphElement, int paramInt)
  {
    int i = 0;
    int j = 0;
    boolean k = true;
    int m = this.elements.size();
    ParagraphElement localParagraphElement;
    do
    {
      localParagraphElement = (ParagraphElement)this.elements.get(i);
      CrystalAssert.check(localParagraphElement != null);
      j = localParagraphElement.getLength();
      if ((j >= paramInt) || (i == m - 1)) {
        break;
      }
      paramInt -= j;
      i++;
    } while (i < m);
    // Only field elements are inserted. At offset 0 the field goes before element i. Inside a text
    // element, the text is split around the field. Otherwise the field goes after element i.
    if ((paramParagraphElement instanceof FieldElement)) {
      if (paramInt == 0)
      {
        // A lone empty text element is removed first so the field replaces it rather than sitting
        // beside it.
        if ((paramInt == 0) && (isBlank())) {
          removeElement(getElement(0));
        }
        k = insertElement(paramParagraphElement, i);
      }
      else if ((paramInt < j) && (!(localParagraphElement instanceof FieldElement)))
      {
        TextElement localTextElement = (TextElement)localParagraphElement;
        String str2 = localTextElement.getText();
        // Example: text "abcdef" at offset 2 is cut to "ab", the field follows it, and a duplicate
        // element carrying "cdef" follows the field.
        localTextElement.setText(str2.substring(0, paramInt));
        TextElement localTextElement1 = TextElement.duplicate(localTextElement);
        if (localTextElement1 == null)
        {
          CrystalAssert.check(false, "secondElement == null");
          return false;
        }
        localTextElement1.setText(str2.substring(paramInt));
        k = insertElement(paramParagraphElement, i + 1);
        k = insertElement(localTextElement1, i + 2);
      }
      else
      {
        k = insertElement(paramParagraphElement, i + 1);
      }
    }
    else
    {
      CrystalAssert.check(false, "Insert text element is not yet dealt with");
    }
    return k;
  }
  
  /**
   * Returns the first element whose cumulative end exceeds the offset, so an offset equal to an
   * element's end belongs to the next element. Example: lengths 3 and 4 with offset 3 give the
   * second element. Offsets past the end give the last element, and an empty list gives null.
   */
  ParagraphElement findElementAt(int paramInt)
  {
    ParagraphElement localParagraphElement1 = null;
    int i = 0;
    Iterator localIterator = this.elements.iterator();
    while (localIterator.hasNext())
    {
      ParagraphElement localParagraphElement2 = (ParagraphElement)localIterator.next();
      CrystalAssert.check(localParagraphElement2 != null);
      int k = localParagraphElement2.getLength();
      i += k;
      localParagraphElement1 = localParagraphElement2;
      if (i > paramInt) {
        break;
      }
      localParagraphElement1 = null;
    }
    if ((localParagraphElement1 == null) && (this.elements.size() != 0))
    {
      localParagraphElement1 = (ParagraphElement)this.elements.get(this.elements.size() - 1);
    }
    return localParagraphElement1;
  }
  
  /**
   * Uses the same walk as findElementAt and returns the offset minus the start of the element
   * found; with lengths 3 and 4, offset 5 gives 5 - 3 = 2. Past the end, the start of the last
   * element is used, so the result can exceed that element's length. An empty list returns the
   * offset unchanged.
   */
  int offsetWithinElement(int paramInt)
  {
    ParagraphElement localParagraphElement1 = null;
    int i = 0;
    int j = 0;
    Iterator localIterator = this.elements.iterator();
    while (localIterator.hasNext())
    {
      ParagraphElement localParagraphElement2 = (ParagraphElement)localIterator.next();
      CrystalAssert.check(localParagraphElement2 != null);
      j = i;
      int k = localParagraphElement2.getLength();
      i += k;
      localParagraphElement1 = localParagraphElement2;
      if (i > paramInt) {
        break;
      }
      localParagraphElement1 = null;
    }
    if ((localParagraphElement1 == null) && (this.elements.size() != 0))
    {
      ParagraphElement localParagraphElement3 = (ParagraphElement)this.elements.get(this.elements.size() - 1);
    }
    return paramInt - j;
  }
  
  /**
   * With null, returns the first element, which requires a non-empty list. Otherwise it returns
   * the element after the given one, matched by identity, or null when the given one is last or
   * absent.
   */
  ParagraphElement nextElement(ParagraphElement paramParagraphElement)
  {
    ParagraphElement localObject = null;
    if (paramParagraphElement != null)
    {
      Iterator localIterator = this.elements.iterator();
      ParagraphElement localParagraphElement;
      do
      {
        if (!localIterator.hasNext()) {
          return localObject;
        }
        localParagraphElement = (ParagraphElement)localIterator.next();
      } while ((localParagraphElement != paramParagraphElement) || (!localIterator.hasNext()));
      localObject = (ParagraphElement)localIterator.next();
    }
    else
    {
      localObject = (ParagraphElement)this.elements.get(0);
    }
    return localObject;
  }
  
  void removeElement(ParagraphElement paramParagraphElement)
  {
    // Matches by identity and removes only the first occurrence, detaching, removing and disposing
    // of it in that order.
    if (paramParagraphElement == null) {
      return;
    }
    Iterator localIterator = this.elements.iterator();
    while (localIterator.hasNext())
    {
      ParagraphElement localParagraphElement = (ParagraphElement)localIterator.next();
      if (localParagraphElement == paramParagraphElement)
      {
        paramParagraphElement.detach(this);
        localIterator.remove();
        paramParagraphElement.dispose();
        break;
      }
    }
  }
  
  void removeAllElements()
  {
    Iterator localIterator = this.elements.iterator();
    while (localIterator.hasNext())
    {
      ParagraphElement localParagraphElement = (ParagraphElement)localIterator.next();
      localParagraphElement.detach(this);
      localIterator.remove();
      localParagraphElement.dispose();
    }
  }
  
  void addElement(ParagraphElement paramParagraphElement)
  {
    if (paramParagraphElement == null) {
      return;
    }
    appendElement(paramParagraphElement);
  }
  
  /**
   * Identity search; returns -1 for null or for an element not in the list.
   */
  int indexOfElement(ParagraphElement paramParagraphElement)
  {
    int i = -1;
    if (paramParagraphElement == null) {
      return i;
    }
    int j = this.elements.size();
    for (int k = 0; k < j; k++) {
      if (this.elements.get(k) == paramParagraphElement) {
        return k;
      }
    }
    return i;
  }
  
  // Applies a style and flags to the range [paramInt2, paramInt3) of a text element, splitting it as needed
  void replaceText(ParagraphElement paramParagraphElement, TextStyle paramTextStyle, int paramInt1, int paramInt2, int paramInt3)
  {
    if (paramParagraphElement == null) {
      return;
    }
    // Field elements and empty ranges (start equal to end) are not split; they are restyled whole
    // at the bottom of the method.
    if ((!(paramParagraphElement instanceof FieldElement)) && (paramInt2 != paramInt3))
    {
      CrystalAssert.check(paramParagraphElement instanceof TextElement);
      int i = indexOfElement(paramParagraphElement);
      TextElement localTextElement1 = null;
      String str1 = paramParagraphElement.getText();
      String str2 = "";
      String str3 = "";
      String str4 = "";
      // A negative end means from paramInt2 to the end of the text. Start 0 restyles the whole
      // element; otherwise the tail becomes a new element after it. Example: "hello" with start 2
      // keeps "he" and puts "llo" in a new element with the new style.
      if (paramInt3 < 0)
      {
        if (paramInt2 == 0)
        {
          paramParagraphElement.setStyle(paramTextStyle);
          paramParagraphElement.setFlags(paramInt1);
          return;
        }
        str3 = str1.substring(0, paramInt2);
        str4 = str1.substring(paramInt2, str1.length());
        if (str4.length() > 0) {
          localTextElement1 = new TextElement(str4, paramTextStyle, paramInt1);
        }
        if (str3.length() > 0) {
          ((TextElement)paramParagraphElement).setText(str3);
        }
        if (localTextElement1 != null) {
          insertElement(localTextElement1, i + 1);
        }
      }
      else if (paramInt2 <= 0)
      {
        // With a start at or below 0 the head is restyled. If the end equals the text length, the
        // whole element changes; otherwise a new element for the head is inserted before the
        // original, and the original keeps the rest.
        if (paramInt3 == str1.length())
        {
          paramParagraphElement.setStyle(paramTextStyle);
          paramParagraphElement.setFlags(paramInt1);
          return;
        }
        str3 = str1.substring(0, paramInt3);
        str4 = str1.substring(paramInt3, str1.length());
        if (str3.length() > 0) {
          localTextElement1 = new TextElement(str3, paramTextStyle, paramInt1);
        }
        if (str4.length() > 0) {
          ((TextElement)paramParagraphElement).setText(str4);
        }
        if (localTextElement1 != null) {
          insertElement(localTextElement1, i);
        }
      }
      else
      {
        // Otherwise the text is split in three; the middle gets the new style and flags, and the
        // tail keeps the old style and flags.
        TextElement localTextElement3 = null;
        TextElement localTextElement4 = null;
        // Example: "abcdef" with the range 2..4 keeps "ab" in place, inserts "cd" with the new
        // style at i+1, and inserts "ef" in the old style at i+2.
        str2 = str1.substring(0, paramInt2);
        str3 = str1.substring(paramInt2, paramInt3);
        str4 = str1.substring(paramInt3, str1.length());
        if (str3.length() > 0) {
          localTextElement3 = new TextElement(str3, paramTextStyle, paramInt1);
        }
        if (str4.length() > 0) {
          localTextElement4 = new TextElement(str4, paramParagraphElement.getStyle(), paramParagraphElement.getFlags());
        }
        if (localTextElement3 != null) {
          insertElement(localTextElement3, i + 1);
        }
        if (localTextElement4 != null) {
          insertElement(localTextElement4, i + 2);
        }
        if (str2.length() > 0) {
          ((TextElement)paramParagraphElement).setText(str2);
        }
      }
      return;
    }
    paramParagraphElement.setStyle(paramTextStyle);
    paramParagraphElement.setFlags(paramInt1);
  }
  
  public int getTabStopCount()
  {
    return this.tabStops.size();
  }
  
  public TabStop getTabStop(int paramInt)
  {
    return (TabStop)this.tabStops.get(paramInt);
  }
  
  void setTabStop(int paramInt1, int paramInt2, Alignment paramAlignment)
  {
    // Replaces the stop at that index in place; unlike addTabStop, it does not move the stop to
    // keep position order.
    this.tabStops.set(paramInt1, new TabStop(paramInt2, paramAlignment));
  }
  
  void addTabStop(Alignment paramAlignment, int paramInt)
  {
    // Inserts before the first stop whose position is at or beyond the new one, so a new stop at
    // an existing position goes ahead of it. Example: with stops at 100 and 300, adding 300 puts
    // the new stop at index 1.
    TabStop localTabStop = new TabStop(paramInt, paramAlignment);
    int i = 0;
    Object localObject = null;
    Iterator localIterator = this.tabStops.iterator();
    while (localIterator.hasNext())
    {
      localObject = (TabStop)localIterator.next();
      if (((TabStop)localObject).getPosition() >= paramInt) {
        break;
      }
      i++;
    }
    this.tabStops.add(i, localTabStop);
  }
  
  void removeTabStop(int paramInt)
  {
    this.tabStops.remove(paramInt);
  }
  
  void removeElementIfPresent(ParagraphElement paramParagraphElement)
  {
    if (paramParagraphElement == null) {
      return;
    }
    // Finds the element with indexOf, so matching uses equals. Non-field elements are cast to
    // TextElement, so only text and field elements may be passed.
    int i = this.elements.indexOf(paramParagraphElement);
    if (i >= 0) {
      if ((paramParagraphElement instanceof FieldElement)) {
        removeFieldElement((FieldElement)paramParagraphElement, i);
      } else {
        removeTextElement((TextElement)paramParagraphElement, i);
      }
    }
  }
  
  void removeTextElement(TextElement paramTextElement, int paramInt)
  {
    // The element must sit at the given index. The last remaining text element is emptied rather
    // than removed, so the paragraph keeps one element. A removed text element is detached but not
    // disposed.
    CrystalAssert.check(this.elements.get(paramInt) == paramTextElement);
    CrystalAssert.check(paramTextElement != null);
    if (this.elements.size() > 1)
    {
      paramTextElement.detach(this);
      this.elements.remove(paramInt);
    }
    else
    {
      paramTextElement.setText("");
    }
  }
  
  void removeFieldElement(FieldElement paramFieldElement, int paramInt)
  {
    // If removing the field empties the list, a new empty text element in the field's style is
    // appended. The owner is refreshed afterwards, so the owner must be set.
    CrystalAssert.check(this.elements.get(paramInt) == paramFieldElement);
    CrystalAssert.check(paramFieldElement != null);
    paramFieldElement.detach(this);
    paramFieldElement = (FieldElement)this.elements.remove(paramInt);
    if (this.elements.size() == 0)
    {
      TextStyle localTextStyle = paramFieldElement.getStyle();
      appendElement(new TextElement("", localTextStyle, 0));
    }
    this.owner.refresh();
  }
  
  void deleteText(ParagraphElement paramParagraphElement, int paramInt1, int paramInt2)
  {
    // A field element is removed whole, whatever the range.
    if ((paramParagraphElement instanceof FieldElement))
    {
      int i = this.elements.indexOf(paramParagraphElement);
      removeFieldElement((FieldElement)paramParagraphElement, i);
    }
    else
    {
      // For text, deletes the inclusive range paramInt1..paramInt2. An end of -1 means through the
      // last character, and an end past the text is clamped. Example: "abcdef" with 1 and 3 keeps
      // "a" and "ef", giving "aef". A negative end other than -1 leaves the text unchanged.
      String str1 = paramParagraphElement.getText();
      String str2 = "";
      String str3 = "";
      if (paramInt1 > 0) {
        str2 = str1.substring(0, paramInt1);
      }
      if (paramInt2 == -1) {
        paramInt2 = paramParagraphElement.getLength() - 1;
      }
      if (paramInt2 >= 0)
      {
        int j = paramInt2 + 1;
        if (str1.length() < j) {
          j = str1.length();
        }
        str3 = str1.substring(j);
        ((TextElement)paramParagraphElement).setText(str2 + str3);
      }
    }
  }
  
  void removeEachElement()
  {
    // Walks backwards so that removals do not shift the indices still to be visited. Through the
    // two removal helpers, a list of text and field elements ends with one element holding empty
    // text.
    for (int i = this.elements.size() - 1; i >= 0; i--) {
      removeElementIfPresent((ParagraphElement)this.elements.get(i));
    }
  }
}
