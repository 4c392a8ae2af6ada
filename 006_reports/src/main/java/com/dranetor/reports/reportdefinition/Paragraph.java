package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeNotifier;
import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportSerializable;
import com.dranetor.reports.common.Version;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.formatting.Alignment;
import com.dranetor.reports.common.formatting.LineRule;
import com.dranetor.reports.common.formatting.LineSpacingType;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.reportdefinition.notifications.ReferenceValueHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Paragraph element. A paragraph can contain one or more <code>ParagraphElements</code>.
 */
public class Paragraph extends ChangeNotifier implements ReportSerializable
{
    /**
     * The copy shares the owner and takes the formatting and tab stops, but no elements, so it
     * starts with an empty element list.
     */
    static Paragraph copy(Paragraph p)
    {
        Paragraph newPara = new Paragraph(p.getOwner());
        newPara.copyFrom(p);
        return newPara;
    }

    /**
     * Used only by fromStream, which leaves the owner null until readFromStream sets it from the
     * text object's report.
     */
    private Paragraph()
    {

    }

    protected Paragraph(ReportDocument2 owner)
    {
        m_owner = owner;
    }
    /**
     * Convert the fixed point representation used in persistance to a floating point number
     * @param t4h the fixed point number.
     * @return the floating point value
     */
    public static double fromFixedPoint(int t4h) {
        // Values are 16.16 fixed point, so 65536 is 1.0. For example, 98304 gives 1.5 and 32768
        // gives 0.5.
        return ((double) t4h)/65536.0;
    }
    /**
     * Utility to get the fixed point representation for a number
     * @param num the number to convert
     * @return a fixed-point representation of the number.
     */
    public static int toFixedPoint(double num) {
       // The cast truncates toward zero, so 1.5 gives 98304. Magnitudes of 32768 or more do not
       // fit and saturate at the int limits.
       return (int)(num * 65536);
    }
    /**
     * Get the report that this paragraph belongs to. Can be null.
     */
    public ReportDocument2 getOwner() { return m_owner; }
    /**
     * Set the alignment for the paragraph.
     */
    void setAlignment(Alignment alignment) { m_alignment = alignment; }
    /**
     * Get the alignment of the paragraph.
     */
    public Alignment getAlignment() { return m_alignment; }
    /**
     * Get the reading order.
     */
    public LineRule getLineRule() { return m_lineRule; }
    /**
     * Set the reading order used in this paragraph.
     */
    void setLineRule(LineRule lineRule) { m_lineRule = lineRule; }
    /**
     * Get the first line indent.
     */
    public int getFirstLineIndent() { return m_firstLineIndent; }
    void setFirstLineIndent(int firstLineIndent) {
        m_firstLineIndent = firstLineIndent;
    }
    /**
     * Get the left indent.
     */
    public int getLeftIndent() { return m_leftIndent; }
    void setLeftIndent(int leftIndent) {
        m_leftIndent = leftIndent;
    }

    /**
     * Get the right indent.
     */
    public int getRightIndent() { return m_rightIndent; }
    void setRightIndent(int rightIndent) {
        m_rightIndent = rightIndent;
    }

    /**
     * Get the line spacing for this paragraph. The line spacing is actually a fixed-pont
     * number.
     * @return the line spacing for this paragraph.
     */
    public int getLineSpacing() {
        return m_lineSpacing;
    }
    /**
     * Get the type of the line spacing.
     * @return the type of the line spacing.
     */
    public LineSpacingType getLineSpacingType() {
        return m_lineSpacingType;
    }
    /**
     * Set the line spacing and line spacing type for the paragraph.
     * @param lineSpacingType the type of line spacing desired.
     * @param lineSpacing the line spacing as a fixed-point number
     */
    void setLineSpacingAndType(LineSpacingType lineSpacingType, int lineSpacing) {
        m_lineSpacingType = lineSpacingType;
        m_lineSpacing = lineSpacing;
    }

    /**
     * Announce a reference change on a paragraph element.
     * @param element the paragraph element
     * @param key
     * @param context
     */
    public void addElement(Object element, ObjectKey key, Object context)
    {
        // Nothing is stored in this paragraph's element list here. The element is only wrapped
        // with the key and context and announced to listeners.
        Assertions.check(element instanceof ParagraphElement);
        ReferenceValueHolder refVal = new ReferenceValueHolder((ParagraphElement) element, key, context);
        notifyChange(ObjectKey.ELEMENT_REFERENCE, refVal);
    }

    /**
     * @return true if the paragraph has no elements or a single empty text fragment.
     */
    public boolean isBlank()
    {
        // A single empty TextFragment also counts as blank, because removeTextElement and
        // removeFieldElement leave exactly that behind instead of an empty list.
        if(m_elements.size() == 0)
        {
            return true;
        }
        if(m_elements.size() > 1)
        {
            return false;
        }
        ParagraphElement paragraphElement = (ParagraphElement) m_elements.get(0);

        if(!(paragraphElement instanceof TextFragment))
        {
            return false;
        }

        TextFragment text = (TextFragment) paragraphElement;
        return text.getText().length() == 0;
    }

    /**
     * Insert an element. Will take ownership of the element.
     * @param element
     * @param index
     * @return true
     */
    private boolean insertElement(ParagraphElement element, int index) {
        // Always returns true. The index must lie in 0..size, or ArrayList.add throws
        // IndexOutOfBoundsException.
        boolean result = true;
        // add the reference to the new element.
        element.onObject(this);
        m_elements.add(index,element);

        return result;
    }
    /**
     * Append an element. Will take ownership of the element.
     * Elements other than tagged values whose element type is 0 are not added
     * to a paragraph that already has elements.
     * @param element
     * @return true if append succeeds.
     */
    protected boolean appendElement(ParagraphElement element) {
        element.onObject(this);
        boolean appended = false;
        if (!(element instanceof TaggedValue) && m_elements.size() > 0) {
            if (element.getElementType() == 0) {
                appended = true;
            }
        }
        if (!appended) {
            return m_elements.add(element);
        }
        return true;
    }
    /**
     * Get the number of elements in this paragraph.
     */
    public int getElementCount() { return m_elements.size(); }
    /**
     * Get the element at the given index.
     */
    public ParagraphElement getElement(int index) {
        ParagraphElement elem =  (ParagraphElement) m_elements.get(index);
        return elem;
    }

    /**
     * Use this to determine if this paragraph contains a Crystal field..
     * @return true if the paragraph contains a field. false otherwise.
     */
    protected boolean hasFieldElement() {
        // Only ReportObjectDefinition elements count as fields. Text fragments and tagged values
        // never match.
        for(int i = 0; i < m_elements.size(); ++i) {
            ParagraphElement e = (ParagraphElement) m_elements.get(i);
            if(e instanceof ReportObjectDefinition) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the linked field definition of each field element to the set. Fields with no linked
     * object are skipped, and the set absorbs duplicates.
     */
    void collectDataSources(Set objectKeys) {
        Iterator iter = m_elements.iterator();
        while(iter.hasNext()) {
            ParagraphElement elem =  (ParagraphElement) iter.next();
            if(elem instanceof ReportObjectDefinition) {
                ReportObjectDefinition robj = (ReportObjectDefinition) elem;
                FieldDefinition2 ok = robj.getLinkedObject();
                if(ok != null) {
                    objectKeys.add(ok);
                }
             }
         }
    }

    /**
     * Append an element. Will take ownership of the element if the element was
     * not merged into the last element.
     * @param element
     * @return true if append succeeds.
     */
    boolean appendOrMerge(ParagraphElement element) {
        // Only the last element is offered the merge. When it merges, the argument is not stored
        // and the paragraph does not take ownership of it.
        if (m_elements.size() > 0) {
            ParagraphElement pelem = (ParagraphElement) m_elements.get(m_elements.size()-1);
            Assertions.check(pelem != null);
            boolean merged = pelem.merge(element);
            if (merged) {
                return true;
            }
        }
        return appendElement(element);
    }
    /**
     * Copy data from a sibling paragraph.
     */
    private void copyFrom(Paragraph para) {
        // A new tab stop list is built, but the TabStop2 instances are shared with the source.
        // Elements and owner are not copied here.
        m_leftIndent = para.m_leftIndent;
        m_rightIndent = para.m_rightIndent;
        m_firstLineIndent = para.m_firstLineIndent;
        m_alignment = para.m_alignment;
        m_lineSpacingType = para.m_lineSpacingType;
        m_lineSpacing = para.m_lineSpacing;
        m_lineRule = para.m_lineRule;
        m_tabStops = new ArrayList(para.m_tabStops.size());
        for(int i = 0; i < para.m_tabStops.size(); ++i) {
            m_tabStops.add(i,para.m_tabStops.get(i));
        }
    }
    /**
     * Apply the formatting settings to this paragraph.
     * @param fmt
     */
    void applyFormatting(ParagraphFormatSource fmt) {
        // A null source leaves every setting unchanged.
        if (null == fmt) {
            return;
        }
        if (fmt.areIndentsSpecified2()) {
            m_firstLineIndent = fmt.getFirstLineIndent();
            m_leftIndent = fmt.getLeftIndent();
            m_rightIndent = fmt.getRightIndent();
        }
        // Each group is applied only when the source marks it as specified, so unspecified
        // settings keep their current values.
        if (fmt.isAlignmentSpecified2()) {
            m_alignment = fmt.getAlignment();
        }
        if (fmt.isLineSpacingSpecified()) {
            // Type and spacing are always set together, because the spacing value is read
            // according to its type.
            m_lineSpacingType = fmt.getLineSpacingType();
            m_lineSpacing = fmt.getLineSpacing();
         }
        if (fmt.isReadingOrderSpecified2()) {
            m_lineRule = fmt.getReadingOrder();
        }
    }

    /**
     * Get the text of all elements of this paragraph.
     */
    public String getText() {
        StringBuffer schars = new StringBuffer();
        Iterator iter = m_elements.iterator();
        while(iter.hasNext()) {
            ParagraphElement element = (ParagraphElement) iter.next();
            schars.append(element.getText());
        }
        return schars.toString();
    }
    /**
     * Write this paragraph object to the given xml writer.
     * @param xmlWriter
     * @throws ReportException
     * @throws ArchiveException
     */
    void writeTo(ITslvOutputRecordArchive xmlWriter) throws ReportException, ArchiveException {
        // Layout is element count, then a class name and record per element, then indents, codes,
        // spacing and tab stops. readFrom reads in exactly this order.
        int elementCount = m_elements.size();
        xmlWriter.storeInt32(elementCount);
        ParagraphElement element = null;
        for(int i = 0; i < elementCount; ++i)
        {
            element = (ParagraphElement) m_elements.get(i);
            // The fully qualified class name is written so that readFrom can recreate the element
            // by reflection.
            xmlWriter.storeString(element.getClass().getName());
            element.writeRecord(xmlWriter);
        }
        xmlWriter.storeInt32(m_firstLineIndent);
        xmlWriter.storeInt32(m_leftIndent);
        xmlWriter.storeInt32(m_rightIndent);
        xmlWriter.writeCode(m_alignment.getValue());
        xmlWriter.writeCode(m_lineSpacingType.getValue());
        xmlWriter.storeInt32(m_lineSpacing);
        xmlWriter.writeCode(m_lineRule.getValue());
        int tabStopCount = m_tabStops.size();
        xmlWriter.storeInt32(tabStopCount);
        TabStop2 tabStop = null;
        for(int i = 0; i < tabStopCount; ++i)
        {
            tabStop = (TabStop2)m_tabStops.get(i);
            tabStop.write(xmlWriter);
        }
    }
    /**
     * read this paragraph object from the given reader
     * @param reader
     * @param owner
     * @throws ReportException
     * @throws ArchiveException
     */
    void readFrom(ITslvInputRecordArchive reader, Formatting owner) throws ReportException, ArchiveException {
        int elementCount = reader.loadInt32();
        ParagraphElement pe = null;
        for(int i = 0; i < elementCount; ++i) {
            String className = reader.loadString();
            Class peClass = null;
            try {
                // Passing false defers static initialisation until an instance is created. Names
                // that do not resolve through Paragraph's class loader fail as a ReportException.
                peClass = Class.forName(className, false, Paragraph.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new ReportException(new ReportModificationException());
            }
            // only paragraph element classes may be created from the stream
            if (!ParagraphElement.class.isAssignableFrom(peClass)) {
                throw new ReportException(new ReportModificationException());
            }
            Object peObj = null;
            try {
                // The class needs an accessible no-argument constructor. Access and instantiation
                // failures both surface as ReportException.
                peObj = peClass.newInstance();
            } catch (IllegalAccessException e) {
                ReportException re = new ReportException(new ReportModificationException());
                throw re;
            } catch (InstantiationException e) {
                ReportException re = new ReportException(new ReportModificationException());
                throw re;
            }

            pe = (ParagraphElement) peObj;
            pe.readRecord(reader, owner);
            // Elements go through appendElement, so the same acceptance rules apply as for
            // elements added at run time.
            this.appendElement(pe);
        }
        // Unlike readFromStream, this path keeps DEFAULT alignment as read and keeps tab stops in
        // stream order without sorting.
        m_firstLineIndent = reader.loadInt32();
        m_leftIndent = reader.loadInt32();
        m_rightIndent = reader.loadInt32();
        m_alignment = Alignment.fromValue(reader.readCode());
        m_lineSpacingType = LineSpacingType.fromValue(reader.readCode());
        m_lineSpacing = reader.loadInt32();
        m_lineRule = LineRule.fromValue(reader.readCode());
        int tabStopCount = reader.loadInt32();
        TabStop2 tabStop = null;
        for(int i = 0; i < tabStopCount; ++i) {
            tabStop = new TabStop2();
            tabStop.read(reader);
            m_tabStops.add(tabStop);
        }
    }
    /**
     * write this paragraph object to the given stream.
     * @param writer
     * @throws ReportException
     * @throws ArchiveException
     */
    void writeStream(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException {
        // Record 192 opens the paragraph and record 193 closes it after the elements.
        // readFromStream expects the same pair.
        writer.writeRecordHeader(192, 1792, 1);
        // The indent order here (left, right, first line) differs from writeTo and must match
        // readFromStream.
        writer.storeInt32(m_leftIndent);
        writer.storeInt32(m_rightIndent);
        writer.storeInt32(m_firstLineIndent);
        writer.writeCode(m_alignment.getValue());

        int tabStopCount = m_tabStops.size();
        int elementCount = m_elements.size();
        // Both counts sit in the header record so the reader knows how many tab stop blocks and
        // then elements follow.
        writer.writeCount(tabStopCount);
        writer.writeCount(elementCount);
        writer.writeCode(m_lineSpacingType.getValue());
        writer.storeInt32(m_lineSpacing);
        writer.writeCode(m_lineRule.getValue());
        writer.endRecord();

        for(int i = 0; i < tabStopCount; ++i) {
            TabStop2 tabStop = (TabStop2) m_tabStops.get(i);
            tabStop.writeBlock(writer);
        }

        for(int i = 0; i < elementCount; ++i) {
            ParagraphElement pe = (ParagraphElement) m_elements.get(i);
            pe.writeElement(writer, getOwner());
        }

        writer.writeRecordHeader(193, 1792, 0);
        writer.endRecord();
    }

    static Paragraph fromStream(ITslvInputRecordArchive reader, TextObject2 owner) throws ReportException, ArchiveException
    {
         Paragraph para = new Paragraph();
         para.readFromStream(reader, owner);
         return para;
    }

    void readFromStream(ITslvInputRecordArchive reader, TextObject2 owner) throws ReportException, ArchiveException
    {
        m_owner = owner.getReport();
        reader.loadRecord(192, 1792, 101);
        m_leftIndent = reader.loadInt32();
        m_rightIndent = reader.loadInt32();
        m_firstLineIndent = reader.loadInt32();
        m_alignment = Alignment.fromValue(reader.readCode());
        // DEFAULT alignment from the stream is normalised to LEFT.
        if(m_alignment == Alignment.DEFAULT) {
            m_alignment = Alignment.LEFT;
        }

        int tabStopCount = reader.readCount();
        int elementCount = reader.readCount();

        // Line spacing and line rule are optional trailing fields. When they are absent, the field
        // defaults stay: MULTIPLE, 1.0 and DEFAULT.
        if(reader.getNBytesLeftInRecord() > 0) {
            m_lineSpacingType = LineSpacingType.fromValue(reader.readCode());
            m_lineSpacing = reader.loadInt32();
            // A MULTIPLE spacing of 0 is read as single spacing, 65536.
            if(m_lineSpacingType == LineSpacingType.MULTIPLE && m_lineSpacing == 0) {
                m_lineSpacing = toFixedPoint(1);
            }
        }
        if(reader.getNBytesLeftInRecord() > 0) {
            m_lineRule = LineRule.fromValue(reader.readCode());
        }

        reader.skipRestOfRecord();

        TabStop2 ts = null;
        for(int i = 0; i < tabStopCount; ++i) {
            ts = TabStop2.readBlock(reader);
            Assertions.check(ts != null);
            m_tabStops.add(ts);
        }
        // findTabStopAfter returns the first match, so the list must be in ascending order. This
        // relies on TabStop2's natural ordering.
        Collections.sort(m_tabStops);

        Assertions.check(m_owner != null);
        ReportDocument root = m_owner.getReportRoot();
        // compareTo <= 0 includes version 8.0.97 itself.
        final Version previewPageSupportedVersion = new Version(8, 0, 97);
        Version version = root.getVersion();

        ParagraphElement pe = null;
        for(int i = 0; i < elementCount; ++i) {
            // Elements the factory returns as null are skipped, so the final element count can be
            // lower than elementCount.
            pe = ParagraphElement.createElement(reader, this, m_owner);
            if (pe != null)
            {
                appendElement(pe);
                // reports up to version 8.0.97 with a total page count field clear the owner's format flag
                if(version.compareTo(previewPageSupportedVersion) <= 0 &&
                        owner.needsSpecialLayout() &&
                        pe instanceof ReportObjectDefinition)
                {
                    Assertions.check(pe instanceof ReportObjectDefinition);
                    ReportObjectDefinition obj = (ReportObjectDefinition) pe;
                    if((obj.getLinkedObject() != null) &&
                       (obj.getLinkedObject().isDatabase()) &&
                       (((SpecialVarField) obj.getLinkedObject()).getSpecialVarType() == SpecialVarType.totalPageCount))
                    {
                        owner.setFormatFlagAlt(false);
                    }
                }
            }
        }

        reader.loadRecord(193, 1792, 101);
        reader.skipRestOfRecord();
    }

    /**
     * Get the tab stop that is located at position greater than param position.
     * @param position
     * @return the first such tab stop, or null
     */
    private TabStop2 findTabStopAfter(int position) {
        // The comparison is strict, so a stop exactly at position is not returned.
        TabStop2 tsAfter = null;
        int count = m_tabStops.size();
        for(int i = 0; i < count; ++i) {
            TabStop2 ts = (TabStop2) m_tabStops.get(i);
            if(ts.getPosition() > position) {
                tsAfter = ts;
                break;
            }
        }
        return tsAfter;
    }

    /**
     * An explicit stop after startPosition wins if it is within maxPosition. Otherwise the next
     * multiple of 360 is returned as a new stop that is not in the list, or null if that multiple
     * is past maxPosition.
     */
    public TabStop2 getTabStopInRange(int startPosition, int maxPosition) {
        TabStop2 after = findTabStopAfter(startPosition);
        if((after != null)&& (after.getPosition() <= maxPosition)) {
            return after;
        }

        // get an inbuilt tab stop.
        int pos = startPosition;
        // Integer division moves to the next multiple even from an exact one. Start 700 gives 720,
        // start 720 gives 1080, and start 720 with max 1000 gives null.
        int mod = pos / getDefaultTabInterval();
        mod++;
        int t4h = mod * getDefaultTabInterval();
        if( t4h <= maxPosition) {
            return new TabStop2(t4h,Alignment.LEFT);
        }
        return null;
    }
    private static int getDefaultTabInterval() {
        return 360;
    }

    int getTotalLength() {
        int total = 0;
        ParagraphElement element = null;
        Iterator iter = m_elements.iterator();
        while(iter.hasNext()) {
            element = (ParagraphElement) iter.next();
            total += element.getElementType();
        }
        return total;
    }
    /**
     * Insert a field element at the given offset, splitting a text fragment if needed.
     * @param pe
     * @param offset
     * @return true if the insert succeeds
     */
    boolean insertElementAt(ParagraphElement pe, int offset) {
        // Requires at least one element, since get(0) runs unconditionally. The loop stops at the
        // element whose length reaches the remaining offset, or at the last element, leaving
        // offset relative to it.
        int i = 0;
        int ecount = m_elements.size();
        ParagraphElement element = null;
        int len = 0;
        String schars = "";
        boolean result = true;

        do {
            element = (ParagraphElement) m_elements.get(i);

            Assertions.check(element != null);
            len = element.getElementType();
            if((len >= offset) || (i == ecount - 1)) {
                break;
            }
            offset -= len;
        } while(++i < ecount);

        if(pe instanceof ReportObjectDefinition) {
            // An offset of 0 inserts before element i. An offset inside a text fragment splits it
            // around the field. Any other offset inserts after element i.
            if(offset == 0) {
                result = insertElement(pe, i);
            } else if((offset < len) && !(element instanceof ReportObjectDefinition) ) {
                TextFragment tfrag = (TextFragment) element;
                schars = tfrag.getText();
                tfrag.setText(schars.substring(0, offset));
                // The duplicate is made after truncation so that it carries the fragment's
                // formatting before its text is replaced. For example, "Hello" at offset 2 becomes
                // "He", the field, then "llo".
                TextFragment secondElement = TextFragment.duplicate(tfrag);
                if(secondElement == null) {
                    Assertions.checkWithMessage(false, "secondElement == null");
                    return false;
                }
                secondElement.setText(schars.substring(offset));
                insertElement(pe, i + 1);
                result = insertElement(secondElement, i + 2);
            } else {
                result = insertElement(pe, i + 1);
            }
        } else {
            Assertions.checkWithMessage(false, "Insert text element is not yet dealt with");
        }
        return result;
    }
    /**
     * @param offset
     * @return the element at the given offset, or the last element.
     */
    ParagraphElement getElementAtOffset(int offset) {
        // Returns the first element whose cumulative end exceeds offset. With lengths 3 and 4,
        // offset 3 gives the second element. Offsets past the end give the last element, and an
        // empty list gives null.
        int test = 0;
        ParagraphElement result = null;
        Iterator iter = m_elements.iterator();
        while(iter.hasNext()) {
            ParagraphElement element = (ParagraphElement) iter.next();

            Assertions.check(element != null);
            test += element.getElementType();
            if(test > offset) {
                result = element;
                break;
            }
            result = null;
        }
        if((result == null) && (m_elements.size() != 0)) {
            result = (ParagraphElement) m_elements.get(m_elements.size() - 1);
        }
        return result;
    }
    /**
     *
     * @param offset
     * @return the offset within the element for the given offset in the fragment.
     */
    int getOffsetWithinElement(int offset) {
        // With lengths 3 and 4, offset 5 gives 2. Past the end, the start of the last element is
        // used, so the result can exceed that element's length.
        int test = 0;
        ParagraphElement result = null;
        int fragmentStart = 0;

        Iterator iter = m_elements.iterator();
        while(iter.hasNext()) {
            ParagraphElement element = (ParagraphElement) iter.next();

            Assertions.check(element != null);
            fragmentStart = test;
            test += element.getElementType();
            if(test > offset) {
                result = element;
                break;
            }
            result = null;
        }
        if((result == null) && (m_elements.size() != 0)) {
            result = (ParagraphElement) m_elements.get(m_elements.size() - 1);
        }
        return offset - fragmentStart;
    }
    /**
     * @param pe
     * @return the element after pe, or the first element if pe is null.
     */
    ParagraphElement getNextElement(ParagraphElement pe) {
        // Matching is by identity. The result is null when pe is the last element or is absent. A
        // null pe on an empty list throws IndexOutOfBoundsException.
        ParagraphElement result = null;
        if(pe != null) {
            Iterator iter = m_elements.iterator();
            while(iter.hasNext()) {
                ParagraphElement element = (ParagraphElement) iter.next();
                if(element == pe) {
                    if(iter.hasNext())
                    {
                        result = (ParagraphElement) iter.next();
                    }
                    break;
                }
            }
        } else {
            result = (ParagraphElement) m_elements.get(0);
        }
        return result;
    }
    /**
     *
     * @param pe
     */
    void removeElement(ParagraphElement pe) {
        if(pe == null) {
            return;
        }
        Iterator iter = m_elements.iterator();
        while(iter.hasNext()) {
            ParagraphElement element = (ParagraphElement) iter.next();
            if(element == pe) {
                // Only the first identical element is removed, and its onValue runs before
                // removal.
                element.onValue(this);
                iter.remove();
                break;
            }
        }
    }
    /**
     *
     * @param pe
     */
    void appendElementIfNotNull(ParagraphElement pe) {
        if(pe != null) {
            appendElement(pe);
        }
    }
    /**
     * @param pe
     * @return the index of pe, or -1.
     */
    int indexOfElement(ParagraphElement pe) {
        // Compares by identity, whereas deleteElement's indexOf uses equals.
        int index = -1;
        if(pe != null) {
            int ccount = m_elements.size();
            for(int i = 0; i < ccount; ++i) {
                if(m_elements.get(i) == pe) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }
    /**
     *
     * @param pe
     * @param po
     * @param fc
     * @param start
     * @param end
     */
    void splitTextElement(ParagraphElement pe, ObjectProperties po, int fc, int start, int end) {
        // Recolours the range start..end of a text fragment with po and fc, where a negative end
        // means to the end of the text. When start equals end, or pe is a field, the whole element
        // is recoloured.
        if(pe == null) {
            return;
        }
        if(!(pe instanceof ReportObjectDefinition) && (start != end)) {
            Assertions.check(pe instanceof TextFragment);
            int elementIndex = indexOfElement(pe);
            String schars = pe.getText();
            String firstLevelNum = "";
            String secondLevelNum = "";
            String thirdLevelNum = "";
            if(end < 0) {
                if(start == 0) {
                    pe.setFontColourInfo(po);
                    pe.setIndex(fc);
                } else {
                    // The tail from start onward becomes a new fragment after pe, and pe keeps the
                    // head. For example, "abcdef" with start 2 becomes "ab" and a recoloured
                    // "cdef".
                    firstLevelNum = schars.substring(0, start);
                    secondLevelNum = schars.substring(start, schars.length());
                    TextFragment tfrag2 = null;
                    if(secondLevelNum.length() > 0)
                    {
                        tfrag2 = new TextFragment(secondLevelNum, po, fc);
                    }
                    if(firstLevelNum.length() > 0)
                    {
                        ((TextFragment) pe).setText(firstLevelNum);
                    }
                    if(tfrag2 != null)
                    {
                        insertElement(tfrag2, elementIndex + 1);
                    }
                }
            } else {
                if(start <= 0) {
                    if(end == schars.length()) {
                        pe.setFontColourInfo(po);
                        pe.setIndex(fc);
                    } else {
                        // The head up to end becomes a new fragment inserted before pe, and pe
                        // keeps the tail.
                        firstLevelNum = schars.substring(0, end);
                        secondLevelNum = schars.substring(end, schars.length());
                        TextFragment tfrag1 = null;
                        if(firstLevelNum.length() > 0)
                        {
                            tfrag1 = new TextFragment(firstLevelNum, po, fc);
                        }
                        if(secondLevelNum.length() > 0)
                        {
                            ((TextFragment) pe).setText(secondLevelNum);
                        }
                        if(tfrag1 != null)
                        {
                            insertElement(tfrag1, elementIndex);
                        }
                    }
                } else {
                    TextFragment tfrag1 = null;
                    TextFragment tfrag2 = null;
                    // The text is cut into three parts. For example, "abcdef" with start 2 and end
                    // 4 gives "ab", a recoloured "cd", and "ef" with pe's old colour.
                    firstLevelNum = schars.substring(0, start);
                    secondLevelNum = schars.substring(start, end);
                    thirdLevelNum = schars.substring(end, schars.length());
                    if(secondLevelNum.length() > 0)
                    {
                        tfrag1 = new TextFragment(secondLevelNum, po, fc);
                    }
                    if(thirdLevelNum.length() > 0)
                    {
                        tfrag2 = new TextFragment(thirdLevelNum, pe.getFontColour(), fc);
                    }
                    if(tfrag1 != null)
                    {
                        insertElement(tfrag1, elementIndex + 1);
                    }
                    if(tfrag2 != null)
                    {
                        insertElement(tfrag2, elementIndex + 2);
                    }
                    if(firstLevelNum.length() > 0)
                    {
                        ((TextFragment) pe).setText(firstLevelNum);
                    }
                }
            }
        } else {
            pe.setFontColourInfo(po);
            pe.setIndex(fc);
        }
    }

    /**
     * Get the number of tab stops in this paragraph.
     */
    public int getElementCountTotal()
    {
        return m_tabStops.size();
    }

    /**
     * get a tab stop at an index
     * @param index
     * @return the tab stop
     */
    public TabStop2 getTabStop(int index)
    {
        TabStop2 tabStop = (TabStop2) m_tabStops.get(index);
        return tabStop;
    }

    /**
     * set a tab stop at an index
     * @param index
     * @param position
     * @param alignment
     */
    void setTabStop(int index, int position, Alignment alignment)
    {
        m_tabStops.set(index,new TabStop2(position,alignment));
    }

    /**
     * add a tab stop
     * @param alignment
     * @param position
     */
    void addTabStop(Alignment alignment, int position)
    {
        // Keeps the list in ascending position order. A new stop goes before existing stops at the
        // same position, so adding 720 to 360 and 720 puts it at index 1.
        TabStop2 stop = new TabStop2(position,alignment);

        int index = 0;
        Iterator iter = m_tabStops.iterator();
        while(iter.hasNext())
        {
            TabStop2 tabStop = (TabStop2) iter.next();
            if(tabStop.getPosition() < position)
            {
                index++;
            }
            else
            {
                break;
            }
        }
        m_tabStops.add(index, stop);

    }

    /**
     * remove a tab stop
     * @param index
     */
    void removeTabStop(int index)
    {
        m_tabStops.remove(index);
    }

    void deleteElement(ParagraphElement element)
    {
        if (element == null)
        {
            return;
        }
        // Lookup uses equals, and an element not in the list is ignored. Any non-field element
        // must be a TextFragment for the cast to succeed.
        int index = m_elements.indexOf(element);
        if (index >= 0)
        {
           if (element instanceof ReportObjectDefinition)
           {
               removeFieldElement((ReportObjectDefinition)element, index);
           }
           else
           {
               removeTextElement((TextFragment) element,index);
           }
        }
    }

    void removeTextElement(TextFragment element,int fragmentIndex)
    {
        Assertions.check(m_elements.get(fragmentIndex) == element);
        Assertions.check(element != null);

        // The last fragment is emptied rather than removed, so the paragraph never ends with zero
        // elements.
        if (m_elements.size() > 1)
        {
            // remove the original fragment from the element list.
            element.detach(this);
            m_elements.remove(fragmentIndex);
        }
        else
        {
            element.setText("");
        }
    }

    void removeFieldElement(ReportObjectDefinition pe,int fieldElementIndex)
    {
        Assertions.check(m_elements.get(fieldElementIndex) == pe);
        Assertions.check(pe != null);

        pe.onValue(this);
        m_elements.remove(fieldElementIndex);

        // Removing the only field leaves an empty fragment in the field's font colour, keeping at
        // least one element.
        if(m_elements.size() == 0)
        {
            ObjectProperties objprop = pe.getFontColour();
            TextFragment emptyElement = new TextFragment("",objprop,0);
            appendElement(emptyElement);
        }

        // Requires a non-null owner. The layout is rebuilt on every field removal.
        m_owner.rebuildLayout();
        m_owner.refreshAll();
    }

    void deleteTextRange(ParagraphElement pe, int fstart, int fend)
    {
         // fend is inclusive and clipped to the text length. For example, "abcdef" with fstart 1
         // and fend 2 becomes "adef". A negative fend leaves the text unchanged.
         if(pe instanceof ReportObjectDefinition)
         {
             int index = m_elements.indexOf(pe);
             removeFieldElement((ReportObjectDefinition)pe,index);
         }
         else
         {
             String schar = pe.getText();
             String newText1 = "";
             String newText2 = "";
             if (fstart > 0)
             {
                 newText1 = schar.substring(0, fstart);
             }
             if (fend >= 0)
             {
                int offset = fend + 1;
                if (schar.length() < offset)
                 offset = schar.length();
                newText2 = schar.substring(offset);
                ((TextFragment) pe).setText(newText1 + newText2);
            }
         }
     }

    /** a back-reference to the report object containing this
     * paragraph object. **/
    private ReportDocument2 m_owner = null;
    /** the  paragraph elements for this paragraph **/
    private List m_elements = new ArrayList();
    private int m_leftIndent = 0;
    private int m_rightIndent = 0;
    private int m_firstLineIndent = 0;
    /**
     * Kept in ascending position order by addTabStop and readFromStream.
     */
    private List m_tabStops = new ArrayList();
    private Alignment m_alignment = Alignment.LEFT;
    private LineRule m_lineRule = LineRule.DEFAULT;
    private LineSpacingType m_lineSpacingType = LineSpacingType.MULTIPLE;
    /**
     * The default is single spacing, 1.0 in fixed point, which is 65536.
     */
    private int m_lineSpacing = toFixedPoint(1.0);

}
