/*
 * Holds one paragraph of a report text object: an ordered list of paragraph elements (text runs
 * and field elements) plus its formatting, which is indents, alignment, reading order, line
 * spacing and a position-ordered list of tab stops. A paragraph is either built in memory through
 * addElement, appendElement and insertAtPosition, or loaded by fromStream and readFrom from a
 * tagged record archive. That archive holds a header record, then the tab stop records, then the
 * element records, then a closing tag. Positions given to insertAtPosition, getElementAtPosition
 * and findTabStop are offsets found by summing element lengths from the start of the list.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.LoadException;
import com.dranetor.reports.common.Version;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.LineSpacingType;
import com.dranetor.reports.common.formatting.ReadingOrder;
import com.dranetor.reports.common.format.TextAlignment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ParagraphDef
{
    private ReportDocument owner_ = null;
    /**
     * Ordered paragraph elements; summing their lengths in list order gives each element's start
     * offset.
     */
    private List elements_ = new ArrayList();
    private int rightIndent_ = 0;
    private int firstLineIndent_ = 0;
    private int leftIndent_ = 0;
    /**
     * TabStop objects kept in ascending position order, by addTabStop on insert and by a sort
     * after loading; findTabStopAfter depends on that order.
     */
    private List tabStops_ = new ArrayList();
    private TextAlignment textAlignment_ = TextAlignment.DEFAULT;
    private ReadingOrder readingOrder_ = ReadingOrder.DEFAULT;
    private LineSpacingType lineSpacingType_ = LineSpacingType.DEFAULT;
    /**
     * Single spacing in 16.16 fixed point, which is 65536.
     */
    private int lineSpacingValue_ = ParagraphDef.doubleToFixed(1.0D);
    
    /**
     * The copy shares the source's owner and takes its formatting and tab stops through copyFrom;
     * elements are not copied, so the result starts with zero elements.
     */
    static ParagraphDef copyOf(final ParagraphDef paragraphDef) {
        final ParagraphDef paragraphDef2 = new ParagraphDef(paragraphDef.getOwner());
        paragraphDef2.copyFrom(paragraphDef);
        return paragraphDef2;
    }
    
    /**
     * Used by fromStream, which leaves owner_ null until readFrom sets it from the read context.
     */
    private ParagraphDef() {
    }
    
    protected ParagraphDef(final ReportDocument owner_) {
        this.owner_ = owner_;
    }
    
    // Values are stored as 16.16 fixed point.
    public static double fixedToDouble(final int n) {
        return n / 65536.0;
    }
    
    /**
     * The cast truncates toward zero: 1.5 gives 98304, and 0.00001 gives 0.
     */
    public static int doubleToFixed(final double n) {
        return (int)(n * 65536.0);
    }
    
    public ReportDocument getOwner() {
        return this.owner_;
    }
    
    public TextAlignment getTextAlignment() {
        return this.textAlignment_;
    }
    
    public ReadingOrder getReadingOrder() {
        return this.readingOrder_;
    }
    
    public int getLeftIndent() {
        return this.leftIndent_;
    }
    
    public int getRightIndent() {
        return this.rightIndent_;
    }
    
    public int getFirstLineIndent() {
        return this.firstLineIndent_;
    }
    
    public int getLineSpacingValue() {
        return this.lineSpacingValue_;
    }
    
    public LineSpacingType getLineSpacingType() {
        return this.lineSpacingType_;
    }
    
    /**
     * Empty means no elements, or exactly one element that is a DetailDataPositionFilter with
     * empty text; two or more elements always count as content, even if all are blank.
     */
    public boolean isEmpty() {
        if (this.elements_.size() == 0) {
            return true;
        }
        if (this.elements_.size() > 1) {
            return false;
        }
        final ParagraphElement element = this.getElement(0);
        return element instanceof DetailDataPositionFilter && ((DetailDataPositionFilter)element).getText().length() == 0;
    }
    
    /**
     * Returns true in every case; callers pass it on as their own result.
     */
    private boolean insertElementAt(final ParagraphElement e, final int index) {
        this.elements_.add(index, e);
        return true;
    }
    
    // Empty elements are not added once the paragraph has content.
    protected boolean appendElement(final ParagraphElement paragraphElement) {
        // The first element is kept even when its length is zero, which is the single-blank case
        // isEmpty accepts; a dropped element still returns true so callers treat it as accepted.
        if (this.elements_.size() > 0 && paragraphElement.getLength() == 0) {
            return true;
        }
        return this.elements_.add(paragraphElement);
    }
    
    public int getElementCount() {
        return this.elements_.size();
    }
    
    public ParagraphElement getElement(final int n) {
        return (ParagraphElement)this.elements_.get(n);
    }
    
    protected boolean hasFieldElement() {
        for (int i = 0; i < this.elements_.size(); ++i) {
            if (this.elements_.get(i) instanceof FieldElement) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Field elements without a cell value are skipped; whatever is added goes into the caller's
     * set.
     */
    void collectFieldRefs(final Set set) {
        for (final ParagraphElement paragraphElement : (List<ParagraphElement>)this.elements_) {
            if (paragraphElement instanceof FieldElement) {
                final CellValue cellValue = ((FieldElement)paragraphElement).getCellValue();
                if (cellValue == null) {
                    continue;
                }
                set.add(cellValue);
            }
        }
    }
    
    /**
     * If the current last element reports canMerge for the new one, the new element is not put in
     * the list and true is returned; otherwise appendElement applies its zero-length rule.
     */
    boolean addElement(final ParagraphElement e) {
        if (this.elements_.size() > 0) {
            final ParagraphElement paragraphElement = (ParagraphElement)this.elements_.get(this.elements_.size() - 1);
            CrystalAssert.check(paragraphElement != null);
            if (paragraphElement.canMerge(e)) {
                return true;
            }
        }
        return this.appendElement(e);
    }
    
    /**
     * Tab stops are rebuilt as fresh TabStop objects through addTabStop, so they stay in position
     * order and join any stops already present; elements and owner are left unchanged.
     */
    private void copyFrom(final ParagraphDef paragraphDef) {
        this.rightIndent_ = paragraphDef.rightIndent_;
        this.firstLineIndent_ = paragraphDef.firstLineIndent_;
        this.leftIndent_ = paragraphDef.leftIndent_;
        this.textAlignment_ = paragraphDef.textAlignment_;
        this.lineSpacingType_ = paragraphDef.lineSpacingType_;
        this.lineSpacingValue_ = paragraphDef.lineSpacingValue_;
        this.readingOrder_ = paragraphDef.readingOrder_;
        for (int i = 0; i < paragraphDef.tabStops_.size(); ++i) {
            this.addTabStop(((TabStop)paragraphDef.tabStops_.get(i)).getAlignment(), ((TabStop)paragraphDef.tabStops_.get(i)).getPosition());
        }
    }
    
    /**
     * Each property group is replaced only when the format reports having it, so a format without
     * indents keeps all three current indent values; a null format changes nothing.
     */
    void applyFormat(final ParagraphFormat paragraphFormat) {
        if (null == paragraphFormat) {
            return;
        }
        if (paragraphFormat.hasIndents()) {
            this.leftIndent_ = paragraphFormat.getLeftIndent();
            this.rightIndent_ = paragraphFormat.getRightIndent();
            this.firstLineIndent_ = paragraphFormat.getFirstLineIndent();
        }
        if (paragraphFormat.hasTextAlignment()) {
            this.textAlignment_ = paragraphFormat.getTextAlignment();
        }
        if (paragraphFormat.hasLineSpacing()) {
            this.lineSpacingType_ = paragraphFormat.getLineSpacingType();
            this.lineSpacingValue_ = paragraphFormat.getLineSpacingValue();
        }
        if (paragraphFormat.hasReadingOrder()) {
            this.readingOrder_ = paragraphFormat.getReadingOrder();
        }
    }
    
    /**
     * Concatenates each element's text in list order; an empty list gives an empty string.
     */
    public String getText() {
        final StringBuffer sb = new StringBuffer();
        for (final ParagraphElement paragraphElement : (List<ParagraphElement>)this.elements_) {
            sb.append(paragraphElement.getText());
        }
        return sb.toString();
    }
    
    static ParagraphDef fromStream(final ITslvInputRecordArchive reader, final ReadContext readContext) throws LoadException, ArchiveException {
        final ParagraphDef paragraphDef = new ParagraphDef();
        paragraphDef.readFrom(reader, readContext);
        return paragraphDef;
    }
    
    /**
     * Reads the opening record with the header fields and the two counts, then that many tab stop
     * and element records, then the closing record; this order must match the archive layout.
     */
    void readFrom(final ITslvInputRecordArchive reader, final ReadContext readContext) throws LoadException, ArchiveException {
        this.owner_ = readContext.getReportDocument();
        // The opening record's fields follow in the order right, first-line and left indent,
        // alignment, then the tab stop and element counts.
        reader.readTag(192, 1792, 101);
        this.rightIndent_ = reader.loadInt32();
        this.firstLineIndent_ = reader.loadInt32();
        this.leftIndent_ = reader.loadInt32();
        this.textAlignment_ = TextAlignment.fromValue(reader.loadEnum());
        // An UNSET alignment from the stream is stored as DEFAULT.
        if (this.textAlignment_ == TextAlignment.UNSET) {
            this.textAlignment_ = TextAlignment.DEFAULT;
        }
        final int tabStopCount = reader.loadInt32();
        final int elementCount = reader.loadInt32();
        // Line spacing and reading order are optional trailing fields; a record that ends before
        // them keeps the field defaults.
        if (reader.getNBytesLeftInRecord() > 0) {
            this.lineSpacingType_ = LineSpacingType.fromValue(reader.loadEnum());
            this.lineSpacingValue_ = reader.loadInt32();
            // A DEFAULT type with value 0 is read as single spacing, 65536.
            if (this.lineSpacingType_ == LineSpacingType.DEFAULT && this.lineSpacingValue_ == 0) {
                this.lineSpacingValue_ = doubleToFixed(1.0);
            }
        }
        if (reader.getNBytesLeftInRecord() > 0) {
            this.readingOrder_ = ReadingOrder.fromValue(reader.loadEnum());
        }
        // Skips any further header fields so the following tab stop records are read from their
        // start.
        reader.skipRestOfRecord();
        for (int i = 0; i < tabStopCount; ++i) {
            final TabStop tabStop = null;
            final TabStop fromStream = TabStop.fromStream(reader);
            CrystalAssert.check(fromStream != null);
            this.tabStops_.add(fromStream);
        }
        // Relies on TabStop's natural ordering to restore the order addTabStop would keep.
        Collections.sort(this.tabStops_);
        CrystalAssert.check(this.owner_ != null);
        // The version compared against 8.0.97 comes from the report section returned by the owning
        // document's getOwner.
        final ReportSection owner = this.owner_.getOwner();
        final Version threshold = new Version(8, 0, 97);
        final Version size = owner.getSize();
        for (int j = 0; j < elementCount; ++j) {
            final ParagraphElement element = null;
            final ParagraphElement element2 = ParagraphElement.readElement(reader, this, this.owner_);
            // Null results from readElement are not appended, but the loop still runs elementCount
            // times.
            if (element2 != null) {
                this.appendElement(element2);
                // Up to 8.0.97, a page-N-of-M field turns the sort check off.
                if (size.compareTo(threshold) <= 0 && readContext.needsSortCheck() && element2 instanceof FieldElement) {
                    CrystalAssert.check(element2 instanceof FieldElement);
                    final FieldElement fieldElement = (FieldElement)element2;
                    // The cast to SpecialVarField happens only for a non-null, sortable cell
                    // value; a page N of M type then clears the read context's sort-check flag.
                    if (fieldElement.getCellValue() != null && fieldElement.getCellValue().isSortable() && ((SpecialVarField)fieldElement.getCellValue()).getSpecialVarType() == SpecialFieldType.PAGE_N_OF_M) {
                        readContext.setNeedsSortCheck(false);
                    }
                }
            }
        }
        // Closing tag of the paragraph; the rest of its record is skipped.
        reader.readTag(193, 1792, 101);
        reader.skipRestOfRecord();
    }
    
    /**
     * Linear scan over the ascending list: returns the first stop strictly after n, or null when
     * none lies after it.
     */
    private TabStop findTabStopAfter(final int n) {
        for (int i = 0; i < this.tabStops_.size(); ++i) {
            final TabStop tabStop2 = (TabStop)this.tabStops_.get(i);
            if (tabStop2.getPosition() > n) {
                return tabStop2;
            }
        }
        return null;
    }
    
    /**
     * n is the current position and n2 the limit. An explicit stop past the limit is ignored and
     * the default grid is tried. Example with no explicit stops, n=500, n2=1000: (500/360+1)*360
     * gives 720, returned as a new DEFAULT-aligned stop; with n=720 the next grid point is 1080,
     * past 1000, so null is returned.
     */
    public TabStop findTabStop(final int n, final int n2) {
        final TabStop tabStopAfter = this.findTabStopAfter(n);
        if (tabStopAfter != null && tabStopAfter.getPosition() <= n2) {
            return tabStopAfter;
        }
        // Fall back to the next default tab position.
        final int n3 = (n / getTabInterval() + 1) * getTabInterval();
        if (n3 <= n2) {
            return new TabStop(n3, TextAlignment.DEFAULT);
        }
        return null;
    }
    
    /**
     * Default tab spacing, in the same units as tab stop positions.
     */
    private static int getTabInterval() {
        return 360;
    }
    
    /**
     * Returns the sum of the element lengths.
     */
    int getTotalLength() {
        int n = 0;
        for (int i = 0, size = this.elements_.size(); i < size; ++i) {
            n += ((ParagraphElement)this.elements_.get(i)).getLength();
        }
        return n;
    }
    
    boolean insertAtPosition(final ParagraphElement paragraphElement, final int n) {
        int n2 = n;
        int n3 = 0;
        final int size = this.elements_.size();
        int i = 0;
        boolean insertElementAt = true;
        int n4 = 0;
        ParagraphElement paragraphElement2 = null;
        // Walks the elements, subtracting each length from n2 until the remaining offset fits in
        // element n3 or the last element is reached. Example: lengths 5 and 3, n=7: 5 is less than
        // 7 so n2 becomes 2, then length 3 is at least 2, stopping with n3=1 and n2=2.
        do {
            paragraphElement2 = (ParagraphElement)this.elements_.get(n3);
            CrystalAssert.check(paragraphElement2 != null);
            i = paragraphElement2.getLength();
            if (i >= n2 || n3 == size - 1) {
                break;
            }
            n2 -= i;
        } while (++n3 < size);
        if (paragraphElement instanceof FieldElement) {
            // Offset at the start of the found element, as with n=0: the field goes before it.
            if (n2 == 0) {
                insertElementAt = this.insertElementAt(paragraphElement, n3);
            }
            else if (n2 < i && !(paragraphElement2 instanceof FieldElement)) {
                final DetailDataPositionFilter detailDataPositionFilter = (DetailDataPositionFilter)paragraphElement2;
                final String text = detailDataPositionFilter.getText();
                detailDataPositionFilter.setText(text.substring(0, n2));
                final DetailDataPositionFilter splitElement = DetailDataPositionFilter.splitElement(detailDataPositionFilter);
                if (splitElement == null) {
                    CrystalAssert.check(false, "secondElement == null");
                    return false;
                }
                splitElement.setText(text.substring(n2));
                this.insertElementAt(paragraphElement, n3 + 1);
                insertElementAt = this.insertElementAt(splitElement, n3 + 2);
            }
            else {
                // Offset at or past the element's end, or inside another field: the field goes
                // right after that element.
                insertElementAt = this.insertElementAt(paragraphElement, n3 + 1);
            }
        }
        else {
            CrystalAssert.check(false, "Insert text element is not yet dealt with");
        }
        return insertElementAt;
    }
    
    /**
     * Returns the first element whose running end exceeds n; an offset at or past the total length
     * gives the last element, and an empty list gives null. Example: lengths 5 and 3, n=5 and n=8
     * both return the second element.
     */
    ParagraphElement getElementAtPosition(final int n) {
        ParagraphElement paragraphElement = null;
        int n2 = 0;
        for (final ParagraphElement paragraphElement2 : (List<ParagraphElement>)this.elements_) {
            paragraphElement = paragraphElement2;
            CrystalAssert.check(paragraphElement != null);
            n2 += paragraphElement.getLength();
            if (n2 > n) {
                break;
            }
            paragraphElement = null;
        }
        if (paragraphElement == null && this.elements_.size() != 0) {
            paragraphElement = (ParagraphElement)this.elements_.get(this.elements_.size() - 1);
        }
        return paragraphElement;
    }
    
    /**
     * Matches by identity and returns null when the element is last or absent; a null argument
     * asks for the first element, and on an empty list get(0) throws IndexOutOfBoundsException.
     */
    ParagraphElement getNextElement(final ParagraphElement paragraphElement) {
        ParagraphElement paragraphElement2 = null;
        if (paragraphElement != null) {
            final Iterator iterator = this.elements_.iterator();
            while (iterator.hasNext()) {
                if (iterator.next() == paragraphElement && iterator.hasNext()) {
                    paragraphElement2 = (ParagraphElement)iterator.next();
                    break;
                }
            }
        }
        else {
            paragraphElement2 = (ParagraphElement)this.elements_.get(0);
        }
        return paragraphElement2;
    }
    
    /**
     * Removes only the first entry that is the same object, not one that is merely equal; null or
     * an absent element leaves the list unchanged.
     */
    void removeElement(final ParagraphElement paragraphElement) {
        if (paragraphElement == null) {
            return;
        }
        final Iterator iterator = this.elements_.iterator();
        while (iterator.hasNext()) {
            if (iterator.next() == paragraphElement) {
                iterator.remove();
                break;
            }
        }
    }
    
    /**
     * Non-null elements still go through appendElement's zero-length rule.
     */
    void appendIfNotNull(final ParagraphElement paragraphElement) {
        if (paragraphElement != null) {
            this.appendElement(paragraphElement);
        }
    }
    
    public int getTabStopCount() {
        return this.tabStops_.size();
    }
    
    public TabStop getTabStop(final int n) {
        return (TabStop)this.tabStops_.get(n);
    }
    
    // Inserts the tab stop keeping the list ordered by position.
    protected void addTabStop(final TextAlignment alignment, final int position) {
        final TabStop element = new TabStop(position, alignment);
        int index = 0;
        final Iterator iterator = this.tabStops_.iterator();
        while (iterator.hasNext() && ((TabStop)iterator.next()).getPosition() < position) {
            ++index;
        }
        this.tabStops_.add(index, element);
    }
}
