package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CDObjectWithDependencies;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.VersionInfo;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.enums.SpecialVarFieldType;
import com.dranetor.reports.reportdefinition.changeDataInformation.ParagraphElementChangedData;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.LineSpacingType;
import com.priterio.sdk.enums.ReadingOrderType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A Paragraph object.
 * Paragraph has a collection of {@link com.dranetor.reports.reportdefinition.ParagraphElement ParagraphElement}.
 *
 */
public class Paragraph
extends CDObjectWithDependencies
implements IDependeeChangedListener
{
    /**
     * Null after the private constructor until loadRecord sets it.
     */
    private ReportDefinitionModel context = null;

    /**
     * Paragraph element collection
     */
    private List<ParagraphElement> elements = new ArrayList<ParagraphElement>();

    //Paragraph attributes
    private int leftIndent = 0;
    private int rightIndent = 0;
    private int firstLineIndent = 0;
    private List<TabStop> tabStops = new ArrayList<TabStop>();
    private AlignmentType alignment = com.priterio.sdk.enums.AlignmentType.left;
    private ReadingOrderType readingOrder =  com.priterio.sdk.enums.ReadingOrderType.leftToRightOrder;
    private LineSpacingType lineSpacingType = com.priterio.sdk.enums.LineSpacingType.multiple;
    /**
     * Line spacing is 16.16 fixed point. 1.0 is 65536.
     */
    private int lineSpacing = doubleToFixed(1);
    /**
     * Space after the paragraph, in twips. No record of the paragraph holds it, so it stays 0.
     */
    private int spaceAfter = 0;

    /**
     * Returns a new Paragraph object that is a copy of the given Paragraph
     * @param fromParagraph Paragraph to be copied
     * @return a new object copied from the fromParagraph
     */
    public static Paragraph copyOf(Paragraph fromParagraph)
    {
        Paragraph paragraph = new Paragraph(fromParagraph.context);
        paragraph.copyFrom(fromParagraph);
        return paragraph;
    }

    /**
     * Hide the default constructor.
     */
    private Paragraph()
    {
    }
    /**
     * Constructs a Paragraph object.
     * @param context The context containing the paragraph
     */
    public Paragraph(ReportDefinitionModel context)
    {
        this.context = context;
    }

    /**
     * Converts the value from fixed point to double.
     * @param value The value to convert
     * @return The double.
     */
    static public double fixedToDouble(final int value)
    {
        // Example: 98304 / 65536 = 1.5.
        return ((double) value) / 65536.0;
    }

    /**
     * Converts the value from dobule to fixed point.
     * @param value value to convert
     * @return fixed point integer.
     */
    static public int doubleToFixed(final double value)
    {
        // The cast truncates toward zero: 1.5 gives 98304. Values at or above 32768.0 clamp to
        // Integer.MAX_VALUE.
        return (int)(value * 65536);
    }

    // Members moved from the 006 copy of this class, under the names its callers use (the 006
    // element list is this class's elements, and its TextFragment is this part's TextElement).
    /**
     * Get the number of elements in this paragraph.
     */
    public int getElementCount() { return elements.size(); }
    /**
     * Get the element at the given index.
     */
    public ParagraphElement getElement(int index) {
        return elements.get(index);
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
        Iterator iter = elements.iterator();
        while(iter.hasNext()) {
            ParagraphElement element = (ParagraphElement) iter.next();

            Assertions.check(element != null);
            test += element.getLength();
            if(test > offset) {
                result = element;
                break;
            }
            result = null;
        }
        if((result == null) && (elements.size() != 0)) {
            result = elements.get(elements.size() - 1);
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
        int fragmentStart = 0;

        Iterator iter = elements.iterator();
        while(iter.hasNext()) {
            ParagraphElement element = (ParagraphElement) iter.next();

            Assertions.check(element != null);
            fragmentStart = test;
            test += element.getLength();
            if(test > offset) {
                break;
            }
        }
        return offset - fragmentStart;
    }








    /**
     * Resets the paragraph.  This actually calls the paragraph's
     * removeAllElements() method.
     */
    void clear()
    {
        removeAllElements();
    }

    /**
     * Update summary field in the paragraph
     * @param section model
     */
    void updateFields( Section section )
    {
        for (ParagraphElement elem : elements)
        {
            if(elem !=null && elem instanceof FieldElement)
                ((FieldElement)elem).refreshSummary(section);
        }
    }
    /**
     * Sets the alignment for this Paragraph object.
     *@param alignment int alignment for this paragraph
     *
     **/
    public void setAlignment( AlignmentType alignment )
    {
        this.alignment = alignment;
    }

    /**
     *  Gets the alignment for this Paragraph object.
     *  @return the alignment
     **/
    public AlignmentType getAlignment()
    {
        return alignment;
    }

     /**
     * @return the reading order of this paragraph
     */
    public ReadingOrderType getReadingOrder()
    {
        return readingOrder;
    }

    /**
     * @param eReadingOrder the new reading order of this paragraph
     */
    public void setReadingOrder(ReadingOrderType eReadingOrder)
    {
        readingOrder = eReadingOrder;
    }

    /**
     * Gets the indentation for the first line of this Paragraph object.
     * @return The offset
     **/
    public int getFirstLineIndent()
    {
        return firstLineIndent;
    }
    /**
     * Sets the indentation for the first line of this Paragraph object.
     * @param side offset to the left
     **/
    public void setFirstLineIndent(int side)
    {
        firstLineIndent = side;
    }

    /**
     * Gets the indentation for the left side of this Paragraph object.
     * @return the indentation offset on the left side
     **/
    public int getLeftIndent()
    {
        return leftIndent;
    }
    /**
     * Sets the indentation for the left side of this Paragraph object.
     * @param side offset to the left
     **/
    public void setLeftIndent(int side)
    {
        leftIndent = side;
    }

    /**
     * Gets the indentation for the right side of this Paragraph object.
     * @return the indentation offset on the right side
     **/

    public int getRightIndent()
    {
        return rightIndent;
    }
    /**
     * Sets the indentation for the right side of this Paragraph object.
     * @param side offset to the right
     **/
    public void setRightIndent(int side)
    {
        rightIndent = side;
    }

    /**
     * Gets the space after this Paragraph object.
     * @return the space after the paragraph
     **/
    public int getSpaceAfter()
    {
        return spaceAfter;
    }

    /**
     * Get the line spacing  for this Paragraph object.
     * @return the line spacing as a fixed point value (1/65536).
     **/
    public int getLineSpacing()
    {
        return lineSpacing;
    }

    /**
     *return the line spacing  type for this Paragraph object.
     * @return the line spacing  type
     **/
     public LineSpacingType getLineSpacingType()
     {
         return lineSpacingType;
     }

    /**
     *  sets the line spacing  for this paragraph object.
     * @param eLineSpacingType the line spacing type
     * @param nLineSpacing the line spacing as a fixed point value (1/65536).
     **/
     public void setLineSpacing(LineSpacingType eLineSpacingType, int nLineSpacing)
     {
         this.lineSpacingType = eLineSpacingType;
         this.lineSpacing = nLineSpacing;
     }

     public void dependeeChanged(final Object dependee, final ChangeType change, final Object subject)
    {
        // Elements register this paragraph as listener when added or inserted. Their changes are
        // re-sent as changeParagraphElement so listeners on the paragraph also see element edits.
        assert dependee instanceof ParagraphElement;
        // propagate changes from elements
        // to anybody listening to a paragraph's changes
        ParagraphElementChangedData changeData = new ParagraphElementChangedData((ParagraphElement) dependee, change, subject );
        notifyDependents( ChangeType.changeParagraphElement, changeData );
    }

     /**
      * Does this paragraph have any text elements?
      * @return whether or not this paragraph has text elements
      */
     public boolean isEmpty()
     {
         // Only no elements, or a single text element with empty text, count as empty. A single
         // field or tag element is not empty.
         if (elements.size() == 0)
         {
             return true;
         }
         if (elements.size() > 1)
         {
             return false;
         }
         ParagraphElement e = elements.get(0);
         if (!(e instanceof TextElement))
         {
             return false;
         }
         String text = ((TextElement)e).getText();
         return text.length() == 0;
     }


     /**
      * @param element element to insert
      * @param index position in the element collection
      * @return always true
      */
     private boolean insertElement(ParagraphElement element, int index)
     {
         // Unlike addElement, this inserts zero-length elements too.
         element.addListener(this);
         elements.add(index, element);
         return true;
     }
     /**
     * Adds the given element.
     * @param element Element to Add
     * @return whether or not it was added successfully
     */
    public boolean addElement(ParagraphElement element)
    {
        element.addListener(this);
        // a non-tag element of zero length is not added
        // when the paragraph already has elements
        if (!(element instanceof TagElement) && elements.size() > 0 && (element.getLength() == 0))
        {
           return true;
        }
        return elements.add(element);
    }

    /**
     * Returns the elements of this Paragraph object.
     * @return The elements of this Paragraph object.
     */
    public List<ParagraphElement> getElements()
    {
        // This is the live internal list. Elements added through it are not registered for change
        // notifications.
        return elements;
    }

    /**
     * Checks for field elements.
     * @return True if we have any field elements.
     */
    protected boolean hasFieldElements()
    {
        for (int i = 0; i < elements.size(); i++)
        {
            if(elements.get(i) instanceof FieldElement)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the text field definitions referenced by this paragraph.
     * @param set If a text field appears in this paragraph
     *  then it''s definition will be added.
     */
    void collectFieldDefinitions(Set<FieldDefinition> set)
    {
        for (ParagraphElement element : elements)
        {
        if (element instanceof FieldElement)
        {
            FieldDefinition fieldDef = ((FieldElement) element).getFieldDefinition();

            // Fields without a definition are skipped. The set keeps each definition once.
            if (fieldDef != null)
            {
                set.add(fieldDef);
            }
        }
        }
    }


    /**
     * Appends an element to the paragraph
     * @param element to append
     * @return whether the element was appended or not
     */
    public boolean appendElement( ParagraphElement element )
    {
        if (elements.size() > 0)
        {
            ParagraphElement previousElement = elements.get(elements.size() - 1);
            assert previousElement != null;
            // When isEmptyTextElement holds for the new element, nothing is appended but true is
            // returned.
            if (previousElement.isEmptyText(element))
            {
                // we're done here
                return true;
            }
        }
        return addElement( element );
    }

    /**
     * Copies the attributes from the given Paragraph to this one
     * @param paragraph the Paragraph to copy from.
     */
    private void copyFrom( Paragraph paragraph )
    {
        this.leftIndent = paragraph.leftIndent;
        this.rightIndent = paragraph.rightIndent;
        this.firstLineIndent = paragraph.firstLineIndent;
        this.alignment = paragraph.alignment;
        this.lineSpacingType = paragraph.lineSpacingType;
        this.lineSpacing = paragraph.lineSpacing;
        this.readingOrder = paragraph.readingOrder;
        // create a copy of the list
        this.tabStops = new ArrayList<TabStop>(paragraph.tabStops.size());
        this.tabStops.addAll(paragraph.tabStops);
    }

    /**
     * Applies the given format to this paragraph
     * @param format the format to apply; ignored if null
     */
    void applyFormat( ParagraphFormat format )
    {
        if (null == format)
        {
            return;
        }

        // Tab stops and elements are left untouched.
        this.firstLineIndent = format.getFirstLineIndent();
        this.leftIndent = format.getLeftIndent();
        this.rightIndent = format.getRightIndent();
        this.alignment = format.getAlignment();
        this.lineSpacingType = format.getLineSpacing();
        this.lineSpacing = format.getLineSpacingValue();
        this.readingOrder = format.getReadingOrder();
    }


    /**
     * Returns the text of all elements<br>
     * @return Text of the paragraph
     */
    public String getText()
    {
        StringBuilder sb = new StringBuilder();

        for ( ParagraphElement elem : elements )
        {
            sb.append(elem.getText());
        }

        return sb.toString();
    }

    /**
     * Saves this object to an archive. <br>
     *   - number of paragraph elements
     *   - paragraph elements each consist of: <br>
     *    - class name of element <br>
     *    - data associated with element <br>
     *   - paragraph attributes and tab stops
     *
     * @param archive to save to
     * @throws SaveLoadException thrown if saving failed
     * @throws ArchiveException thrown if archive not open for writing
     */
    void saveTo(IOutputArchive archive) throws SaveLoadException, ArchiveException
    {
        // Save data
        int numElements = elements.size();
        // The layout here must match loadFrom field for field and in order: element count, per
        // element a class name and its font and colour data, then first-line, left and right
        // indent, alignment, spacing type, spacing, reading order, tab count and tab stops.
        archive.storeInt32(numElements);
        ParagraphElement currentElement = null;
        for (int i = 0; i < numElements; i++)
        {
            currentElement = elements.get(i);
            // save class name
            archive.storeString(currentElement.getClass().getName());
            // save data
            currentElement.saveFontColour(archive);
        }
        //Save paragraph attributes
        archive.storeInt32(firstLineIndent);
        archive.storeInt32(leftIndent);
        archive.storeInt32(rightIndent);
        archive.storeEnum(alignment.intValue());
        archive.storeEnum(lineSpacingType.intValue());
        archive.storeInt32(lineSpacing);
        archive.storeEnum(readingOrder.intValue());
        // Save tab stops
        int nbrTabs = tabStops.size();
        archive.storeInt32(nbrTabs);
        TabStop currentTab = null;
        for (int i = 0; i < nbrTabs; i++)
        {
            currentTab = tabStops.get(i);
            currentTab.save(archive);
        }
    }
    /**
     * Loads paragraph from an archive
     * @param input archive to load from
     * @param section section to add paragraph elements to
     * @throws SaveLoadException thrown if loading failed
     * @throws ArchiveException thrown if archive not open for reading
     */
    void loadFrom(IInputArchive input, Section section) throws SaveLoadException, ArchiveException
    {
        int count = input.loadInt32();
        for (int i = 0; i < count; i++)
        {
            // load class name
            String className = input.loadString();

            // try to create instance
            Class elementClass = null;

            try
            {
                // Loads the class without initializing it. It must be a ParagraphElement subtype
                // with an accessible no-argument constructor, or loading fails with
                // SaveLoadException.
                elementClass = Class.forName(className, false, Paragraph.class.getClassLoader());
            }
            catch (ClassNotFoundException e)
            {
                throw new SaveLoadException("JRC00001311", "",
                    new ReportModificationException("JRC00001312") );
            }
            if (!ParagraphElement.class.isAssignableFrom(elementClass))
            {
                throw new SaveLoadException("JRC00001311", "",
                    new ReportModificationException("JRC00001312") );
            }
            Object element = null;
            try
            {
                element = elementClass.newInstance();
            }
            catch (IllegalAccessException e)
            {
                throw new SaveLoadException("JRC00001313", "",
                    new ReportModificationException("JRC00001314") );
            }
            catch (InstantiationException e)
            {
                throw new SaveLoadException("JRC00001315", "",
                    new ReportModificationException("JRC00001316") );
            }

            ParagraphElement currentElement = (ParagraphElement) element;

            // load data
            currentElement.loadFromArchive(input, section);

            // add to collection
            addElement(currentElement);
        }



        // Read paragraph attributes data
        firstLineIndent = input.loadInt32();
        leftIndent = input.loadInt32();
        rightIndent = input.loadInt32();
        alignment = AlignmentType.fromInt(input.loadEnum());
        lineSpacingType = LineSpacingType.fromInt(input.loadEnum());
        lineSpacing = input.loadInt32();
        this.readingOrder = ReadingOrderType.fromInt(input.loadEnum());

        // load tab stops
        int nbrTabs = input.loadInt32();
        TabStop currentTab = null;
        for (int i = 0; i < nbrTabs; i++)
        {            
            currentTab = TabStop.load( input );
            tabStops.add( currentTab );
        }
    }

    /**
     * Saves this paragraph, its tab stops and its elements as records.
     * @param output archive to write records to
     * @throws SaveLoadException
     * @throws ArchiveException
     */
    void saveRecord(ITslvOutputRecordArchive output) throws SaveLoadException, ArchiveException
    {
        // The ids 8600 and 8601 and the value 3072 must match the loadNextRecord calls in
        // loadRecord. This header uses a different field order from saveTo: left, right, then
        // first-line indent.
        output.startRecord(8600, 3072, 1);

        // Write paragraph attributes data
        output.storeInt32(leftIndent);
        output.storeInt32(rightIndent);
        output.storeInt32(firstLineIndent);
        output.storeEnum(alignment.intValue());

        int numTabs = tabStops.size();
        int numElements = elements.size();
        // Counts are written as unsigned 16-bit values, so only 0 to 65535 tab stops or elements
        // round-trip.
        output.storeInt16u(numTabs);
        output.storeInt16u(numElements);

        output.storeEnum(lineSpacingType.intValue());
        output.storeInt32(lineSpacing);
        output.storeEnum(readingOrder.intValue());

        output.endRecord();

        // Save tab stops
        for (int i = 0; i < numTabs; i++)
        {
            tabStops.get(i).saveRecord(output);
        }

        // save elements
        for (int i = 0; i < numElements; i++)
        {
            elements.get(i).writeRecord(output, context);
        }

        // write footer
        output.startRecord(8601, 3072, 0);
        output.endRecord();
    }

    /**
     *
     * @param input archive to read record from
     * @param textObject text object containing this paragraph
     * @return new Paragraph instance
     * @throws SaveLoadException
     * @throws ArchiveException
     */
    static Paragraph fromRecord(ITslvInputRecordArchive input, TextObject textObject) throws SaveLoadException, ArchiveException
    {
        Paragraph paragraph = new Paragraph();
        paragraph.loadRecord(input, textObject);
        return paragraph;
    }

    /**
     * Loads this paragraph, its tab stops and its elements from records.
     * @param input archive to read records from
     * @param textObject text object containing this paragraph
     * @throws SaveLoadException
     * @throws ArchiveException
     */
    void loadRecord(ITslvInputRecordArchive input, TextObject textObject) throws SaveLoadException, ArchiveException
    {
        // fromRecord builds the paragraph with no context. It is taken from the text object here,
        // before element loading needs it.
        this.context = textObject.getDefinition();

        input.loadNextRecord(8600,
                            3072,
                            8001);

        // Read paragraph attributes data
        leftIndent = input.loadInt32();
        rightIndent = input.loadInt32();
        firstLineIndent = input.loadInt32();
        alignment = AlignmentType.fromInt(input.loadEnum());
        // A default alignment read from the record is stored as left.
        if (alignment == AlignmentType.defaultAligned)
        {
            alignment = AlignmentType.left;
        }
        int nbrTabs = input.loadInt16u();
        int numElements = input.loadInt16u();

        // Shorter records end after the element count. The spacing and reading-order fields then
        // keep their defaults: multiple spacing, 1.0 (65536), left-to-right.
        if (input.getNBytesLeftInRecord() > 0)
        {
            lineSpacingType = LineSpacingType.fromInt(input.loadEnum());
            lineSpacing = input.loadInt32();
            // for multiple line spacing, 0 is not a valid value
            if (this.lineSpacingType == LineSpacingType.multiple
                && this.lineSpacing == 0)
            {
                // Multiple spacing of 0 would collapse lines, so 0 becomes 1.0.
                lineSpacing = doubleToFixed(1);
            }
        }

        if (input.getNBytesLeftInRecord() > 0)
            this.readingOrder = ReadingOrderType.fromInt(input.loadEnum());

        // skip the rest of the record
        input.skipRestOfRecord();

        // now load the TabStops
        for (int i = 0; i < nbrTabs; i++)
        {
            TabStop stop = TabStop.loadRecord(input);
            assert stop != null;
            tabStops.add(stop);
        }

        // make sure all tabs are in ascending order
        Collections.sort(tabStops);

        // read elements from the archive
        assert this.context != null;
        ReportDocument reportDoc = context.getReportDocument();
        VersionInfo _8_0_97 = new VersionInfo(8,0,97);
        VersionInfo reportDocVer = reportDoc.getVersionInfo();

        for (int i = 0; i < numElements; i++)
        {
            ParagraphElement element = ParagraphElement.loadElement(input, this, this.context);
            if (element != null)
            {
                addElement(element);
                // documents of version 8.0.97 or earlier
                if ( reportDocVer.compareTo(_8_0_97) <= 0 )
                {
                    if (textObject.isRestrictedMode() && element instanceof FieldElement)
                    {
                        assert element instanceof FieldElement;
                        final FieldElement fieldElement = (FieldElement) element;
                        if (fieldElement.getFieldDefinition() != null && fieldElement.getFieldDefinition().isSpecialVarField())
                        {
                            SpecialVarFieldDefinition svf = (SpecialVarFieldDefinition) fieldElement.getFieldDefinition();
                            if ( svf.getSpecialVarFieldType() == SpecialVarFieldType.totalPageCount )
                            {
                                textObject.setRestrictedMode(false);
                            }
                        }
                    }
                }
            }
        }
        // read footer
        input.loadNextRecord(8601, 3072, 8001);
        input.skipRestOfRecord();
    }

    /**
     * Returns the tab stop whose position is as close to but after the given distance
     * from the start position.
     * @param startDistance the distance from the start position
     * @return the tab stop following the given start distance
     */
    private TabStop findTabStopAfter( int startDistance )
    {
        // loop over all tab stops
        for ( TabStop tabStop : tabStops )
        {
            if (tabStop.getPosition() > startDistance)
            {
                return tabStop;
            }
        }
        return null;
    }

    /**
     * Returns this paragraph's tab stop in the given range.  If there is no
     * tab stop within the given range then the next default tab stop after the
     * given startPoint is returned if it lies within the range, otherwise null.
     * @param startPoint the start-point of the tab range
     * @param endPoint the end-point of the tab range
     * @return the tab stop within the given range.
     */
    public TabStop getTabStopInRange( int startPoint, int endPoint )
    {
        // search for a tab stop in the given range
        TabStop tabStop = findTabStopAfter( startPoint );

        if (tabStop != null && tabStop.getPosition() <= endPoint)
        {
            return tabStop;
        }
        // there is no tab there, return the next default tab
        // that is within the allowed range
        int defaultTabStop = (startPoint / getDefaultTabWidth() + 1) * getDefaultTabWidth();
        if (defaultTabStop <= endPoint)
        {
            // The default stop is created on the fly and is not added to tabStops.
            return new TabStop( defaultTabStop, com.priterio.sdk.enums.AlignmentType.left );
        }
        return null;
    }

    /**
     * Return this paragraph's default tab width.
     * @return this paragraph's default tab width.
     */
    private static int getDefaultTabWidth()
    {
        // return 1/4 inch in twips
        return 360;
    }

    /**
     * Returns the total length of all elements of this paragraph.
     */
    int getTotalLength()
    {
        int length = 0;

        for (ParagraphElement element : elements)
        {
            length += element.getLength();
        }
        return length;
    }

    /**
     * @param element element to insert
     * @param offset offset into the paragraph
     * @return true on success, false otherwise
     */
    boolean insertElementAt(ParagraphElement element, int offset)
    {

        int remainingOffset = offset;
        boolean result = true;

        int elementIndex = 0;
        final int num = elements.size();
        ParagraphElement elem;
        int elementTypeLen = 0;
        String currentText = "";

        // Walks the elements, subtracting each length (getLength) from the offset until an
        // element's length reaches the remaining offset. The last element always stops the walk,
        // so an offset past the end lands in it. The list must not be empty, since elements.get(0)
        // runs unconditionally. Example: lengths 5 and 3 with offset 6 stop at index 1 with
        // remainingOffset 1. Offset 5 stops at index 0 with remainingOffset 5, the preceding
        // element's end.
        do
        {
            elem = elements.get(elementIndex);
            assert elem != null;
            // what type of element are we talking about?
            elementTypeLen = elem.getLength();
            // if we insert in the last element then we always append our new element
            if (elementTypeLen >= remainingOffset ||
                (elementIndex == (num - 1)))
            {
                break;
            }
            remainingOffset -= elementTypeLen;
        }
        while (++elementIndex < num);
        //determine whether to split the element to insert a field
        if (element instanceof FieldElement)
        {
            // remainingOffset is only subtracted from when an element is shorter than it, so it
            // can reach 0 only when offset itself is 0. The field then goes in front of the first
            // element.
            if (remainingOffset == 0)
            {
                // we can simply add the element
                if  (offset == 0 && isEmpty())
                {
                    // An empty paragraph is a single empty text element. It is dropped so the
                    // field does not sit beside an empty placeholder, and index 0 stays valid
                    // afterwards.
                    removeElement(this.getElements().get(0));
                }
                result = insertElement(element,elementIndex);
            }
            //  the remaining offset is in the middle of this text element,
            else if (remainingOffset < elementTypeLen &&
                    !(elem instanceof FieldElement))
            {

                // Splits the text element around the offset. Example: "abcd" at remainingOffset 1
                // becomes "a", the field, then "bcd" at elementIndex + 1 and + 2.
                TextElement firstElement = (TextElement)elem;
                currentText = firstElement.getText();
                // change the text in the first part's textObject's content
                firstElement.setText(currentText.substring(0,remainingOffset));

                // copy the first element
                // a new textobject will be created with the same format as teh TextElement
                TextElement secondElement = TextElement.copy(firstElement);

                assert secondElement != null : "secondElement == null";
                if (secondElement == null)
                {
                    return false;
                }
                secondElement.setText(currentText.substring(remainingOffset));

                // insert the the field element after the first element
                result = insertElement(element,elementIndex + 1);
                // then insert second element right after that
                result = insertElement(secondElement,elementIndex + 2);
            }
            else
            {
                // insert the the field element after the text element
                result = insertElement(element,elementIndex + 1);
            }
        }
        else
        {
            assert false : "Insert text element is not yet dealt with";
        }

        return result;
    }

    /**
     * Find the paragraph element at the given insert position
     *  @param offset index of offset into paragraph
     *
     */
    ParagraphElement getElementAt(int offset)
    {
        ParagraphElement currentElement = null;
        int totalLength = 0;

        Iterator iter = elements.iterator();
        while( iter.hasNext() )
        {
            currentElement = (ParagraphElement) iter.next();
            assert currentElement != null;

            // what type of element are we talking about?
            totalLength += currentElement.getLength();
            // The boundary belongs to the following element: with lengths 5 and 3, offset 5
            // returns the second element. This is the opposite of insertElementAt. An offset at or
            // past the total length returns the last element, and null comes back only for an
            // empty paragraph.
            if (totalLength > offset)
            {
                break;
            }
            currentElement = null;
        }

        if (currentElement == null && elements.size() != 0)
        {
            currentElement = elements.get(elements.size() - 1);
        }

        return currentElement;
    }

    int getOffsetInElement(int offset)
    {
        int result = offset;

        ParagraphElement currentElt = null;
        int prevTotalLength = 0;
        int totalLength = 0;

        Iterator iter = elements.iterator();
        while(iter.hasNext())
        {
            currentElt = (ParagraphElement) iter.next();
            assert currentElt != null;
            // what type of element are we talking about?
            prevTotalLength = totalLength;
            totalLength += currentElt.getLength();
            if (totalLength > offset)
            {
                break;
            }
            currentElt = null;
        }

        // did we find the correct element?
        if (currentElt == null && elements.size() != 0)
        {
            currentElt = elements.get(elements.size() - 1);
        }

        // the offset within the element is the offset minus the length
        // of all preceding elements
        result = offset - prevTotalLength;

        return result;
    }

    /**
     *
     * @param prevElt element preceding the wanted one, or null for the first element
     * @return the following element, or null if there is none
     */
    ParagraphElement getNextElement(ParagraphElement prevElt)
    {
        ParagraphElement nextElement = null;
        if (prevElt != null)
        {
            ParagraphElement elt;
            Iterator iter = elements.iterator();
            while(iter.hasNext())
            {
                elt = (ParagraphElement) iter.next();
                if(elt == prevElt)
                {
                    if(iter.hasNext())
                    {
                        nextElement = (ParagraphElement) iter.next();
                        break;
                    }
                }
            }

        }
        else //we are asking for the first element
        {
            // With null this asks for the first element and throws IndexOutOfBoundsException on an
            // empty paragraph. A prevElt that is last or absent yields null.
            nextElement = elements.get(0);
        }

        return nextElement;
    }

    /**
     * remove and delete a given Element
     * @para e elemeent to remove from this paragraph
     */
    void removeElement(ParagraphElement e)
    {
        if (e == null)
        {
            return;
        }
        Iterator iter = elements.iterator();

        while(iter.hasNext())
        {
            ParagraphElement element = (ParagraphElement) iter.next();
            if(element == e)
            {
                // The listener is removed first so this paragraph stops forwarding the element's
                // changes. Only the first identical entry is removed.
                e.removeListener(this);
                iter.remove();
                e.reset();
                break;
            }
        }
    }

    /**
     * remove and delete  all elements
     *
     */
    void removeAllElements()
    {
        Iterator iter = elements.iterator();

        while( iter.hasNext() )
        {
            ParagraphElement e = (ParagraphElement) iter.next();
            e.removeListener(this);
            // Removing through the iterator avoids ConcurrentModificationException while looping.
            iter.remove();
            e.reset();
        }
    }

    /**
     * Append element to the paragraph if not null
     * @param e element to append
     */
    void appendIfNotNull(ParagraphElement e)
    {
        if(e != null)
        {
            addElement(e);
        }
    }

    /**
     * Find position of a given element in this paragraph
     * @para e  paragraph element
     * @return element position, -1 if not found
     */
    int indexOfElement(ParagraphElement e)
    {
        int result = -1;
        if (e != null)
        {
            for (int i = 0, n = elements.size(); i < n; i++)
            {
                if (elements.get(i) == e)
                {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }


    //////////////////////////  --- FONT METHODS --- //////////////////////////////////////////////

    /**
     *  Apply font to element in range indicated (range in the element)
     * @param element
     * @param fcp  font color properties
     * @param formatIndex index in formatting table
     * @param startIndex  starting index
     * @param endIndex end index
     */
    void applyFontToRange(ParagraphElement element, FontColourProperties fcp, int formatIndex,
                                int startIndex, int endIndex)
    {
        if (element == null)
        {
            return;
        }

        // A field cannot be split, and startIndex == endIndex means no range, so both take the new
        // font as a whole.
        if ((element instanceof FieldElement) || (startIndex == endIndex))
        {
            // apply the new font to the whole element

                element.setFontColour(fcp);
                element.setFlags(formatIndex);
                return;
        }

        assert element instanceof TextElement;
        // Position by identity. The inserts below use this index, and the element's own text is
        // changed only afterwards.
        int offset = indexOfElement(element);

                String text = element.getText();
        String firstText = "";
                String svdText = "";



        // does the specified range cover the entire string ?
                if (endIndex < 0)
                {
            if (startIndex == 0)
            {
                // yes, so just set the font
                element.setFontColour(fcp);

                //now we need to do the font caching stuffs.
                //set formatIndex
                element.setFlags(formatIndex);
                return;
        }
            // Example: "abcdef" with startIndex 2 keeps "ab" in the old font and inserts "cdef"
            // with the new font right after it.
            firstText = text.substring(0, startIndex);
            svdText = text.substring(startIndex, text.length());

            TextElement newElement = null;
            if (svdText.length() > 0)
            {
                        newElement = new TextElement(svdText, fcp, formatIndex);
                    }

            if (firstText.length() > 0)
            {
                        ((TextElement)element).setText(firstText);
            }

            // the order of execution steps are switched here... the
            // the offset in the element has changed, but the offset of the
            // element didn't, so we don't need to recompute it before inserting
            if (newElement != null)
            {
                        insertElement(newElement, offset + 1);
                    }
                }
                else
                {
            if (startIndex <= 0)
            {
                if (endIndex == text.length())
                {
                    // yes, so just set the font
                    element.setFontColour(fcp);

                    //now we need to do the font caching stuffs.
                    //set formatIndex
                    element.setFlags(formatIndex);
                    return;
                }

                // from the start up to the end index
                firstText = text.substring(0, endIndex);
                svdText = text.substring(endIndex, text.length());

                TextElement newElement = null;
                if (firstText.length() > 0)
                        {
                    newElement = new TextElement(firstText, fcp, formatIndex);
                        }
                if (svdText.length() > 0)
                        {
                    ((TextElement)element).setText(svdText);
                        }

                // the order of execution steps are switched here... the
                // the offset in the element has changed, but the offset of the
                // element didn't, so we don't need to recompute it before inserting
                if (newElement != null)
                        {
                            insertElement(newElement, offset);
                        }
                    }
                    else
                    {
                // there are three parts
                TextElement preExistingElement = null;
                TextElement newElement = null;
                // Example: "abcdef" with range 2..4 keeps "ab", then adds "cd" (new font) at
                // offset + 1 and "ef" (old font properties) at offset + 2. They are inserted in
                // that order so offset + 2 lands after the new middle part.
                firstText = text.substring(0, startIndex);
                String secondText = text.substring(startIndex, endIndex);
                String thirdText  = text.substring(endIndex, text.length());

                // Create any new text elements
                        // Split,
                        // 1. The one we are going to apply the styles to
                        // 2. Has the same styles as the one being split.
                        // we need two pieces, a part one will encompass the range applied to
                        // the area being replaced, and the second will contain the 'old' style.
                if (secondText.length() > 0)
                        {
                    newElement = new TextElement(secondText, fcp, formatIndex);
                        }
                if (thirdText.length() > 0)
                        {
                    preExistingElement = new TextElement(thirdText,
                                                         element.getFontColourProperties(),
                                                         ((TextElement)element).getFlags());
                        }

                        if (newElement != null)
                        {
                            insertElement(newElement, offset + 1);
                        }

                        if (preExistingElement != null)
                        {
                            insertElement(preExistingElement, offset + 2);
                        }


                // update the existing element last
                if (firstText.length() > 0)
                        {
                    ((TextElement)element).setText(firstText);
                        }
                    }
                }
            }

    ////////////////////////////// -- TAB STOP METHODS -- //////////////////////////////

    /**
     * How many tabstops do we have
     *  @return number of tab stops
     */
    public int getTabStopCount()
    {
        return tabStops.size();
    }

    /**
     * Get tabstop at given index
     * @param index index in tabstop collection
     * @return the tabstop at given index
     */
    public TabStop getTabStop(int index)
    {
            return tabStops.get(index);
    }

    /**
     * Sets the given tab stop
     * @param index index of tab stop
     * @param tabPoisition position of tab
     * @param tabAlignment alignment of tab
     */
    void setTabStop( int index, int tabPoisition, AlignmentType tabAlignment )
    {
        // Replaces in place without re-sorting. Callers must keep positions ascending for
        // findTabStopAfter.
        tabStops.set(index, new TabStop(tabPoisition, tabAlignment));
    }

    /**
     * Add a tab stop to the paragraph
     * @param alignment alignment of new tab stop
     * @param position the distance of the tab stop
     */
    public void addTabStop(AlignmentType alignment, int position)
    {
        TabStop insertedTabStop = new TabStop(position, alignment);
        int count = 0;
        TabStop currentTabStop = null;

        for (Iterator iter = tabStops.iterator(); iter.hasNext();)
        {
            currentTabStop = (TabStop) iter.next();
                // Inserts before the first stop at or past the position, keeping ascending order.
                // With equal positions, the new stop goes before the existing one.
                if (currentTabStop.getPosition() < position)
                {
                count++;
            }
            else
            {
                break;
            }
        }

        tabStops.add(count, insertedTabStop);
    }

    /**
     * Remove tab stop at given index
     * @param index To be removed
     */
    void removeTabStop(int index)
    {
        tabStops.remove(index);
    }

    /**
     * delete a given element from the paragraph element collection
     * @para e  element to delete
     */
    void deleteElement(ParagraphElement e)
    {
        if(e == null)
        {
            return;
        }
        // List.indexOf compares with equals, whereas indexOfElement and removeElement compare by
        // identity.
        int pos = elements.indexOf(e);
        if (pos >= 0)
        {
            if (e instanceof FieldElement)
            {
                removeFieldElement((FieldElement)e, pos);
            }
            else
            {
                removeTextElement((TextElement)e, pos);
            }
        }
    }

    /**
     * Remove a text element
     * @param e Text element to remove
     * @param pos position of the elem as indicate by start index
     */
    void removeTextElement(TextElement e, int pos)
    {
        TextElement elem = e;
        assert elements.get(pos) == elem;

        assert elem != null;
        // A paragraph keeps at least one element, so the sole remaining text element is emptied
        // instead of removed.
        if (elements.size() > 1)
        {
            elem.removeListener(this);
            elements.remove(pos);
        }
        else
        {
            // we have only one element left, we cannot remove the element
            // but we can delete its contents
            elem.setText("");
        }
    }

    /**
     * Remove a field element
     * @param element field element to remove
     * @param pos position of the elem as indicate by start index
     */
    void removeFieldElement(FieldElement element, int pos)
    {
        assert elements.get(pos) == element;
        assert element != null;

        // Remove this field from the list
        element.removeListener(this);
        elements.remove(pos);

        // Always have at least one element in the paragraph
        if (elements.size() == 0)
        {
            FontColourProperties fontCP = element.getFontColourProperties();
            addElement(new TextElement("", fontCP, 0));
        }

        // Removing a field changes which fields the report uses. This needs a non-null context.
        context.invalidateFieldsInUse();
    }

    /**
     * Replaces the field element at the given position (one about to be deleted) with a text
     * element carrying its text, font and colour and flags, so the paragraph keeps its layout
     * without the field.
     * @param element field element at pos
     * @param pos position of the element in this paragraph
     */
    void updateElement(FieldElement element, int pos)
    {
        assert elements.get(pos) == element;
        element.removeListener(this);
        TextElement replacement = new TextElement(element.getText(), element.getFontColourProperties(), element.getFlags());
        replacement.addListener(this);
        elements.set(pos, replacement);
        // The paragraph no longer uses the field.
        context.invalidateFieldsInUse();
    }

    /**
     * Delete a range of text within and element
     * @param element  element to delete from
     * @param start  start offset
     * @param end   end offset
     */
    void deleteText(ParagraphElement element, int start, int end)
    {
        // Any range on a field removes the whole field.
        if (((element instanceof FieldElement)))
        {
            int pos = elements.indexOf(element);
            removeFieldElement((FieldElement)element, pos);
            return;
        }

        // text element only..
        String text = element.getText();
        String firstTxt = "";
        String lastTxt  = "";

        if (start > 0)
        {
            firstTxt = text.substring(0, start);
        }

        int eI = end;
        // An end of -1 means the last character. end is inclusive, and one beyond the text is
        // clamped. Example: "abcdef" with start 1 and end 3 leaves "aef". For a zero-length
        // element with end -1, eI is -1 and nothing changes.
        if (eI == -1)
        {
            eI = element.getLength() - 1;
        }

        if (eI >= 0)
        {
            int extendTo = eI + 1;
            if (text.length() < extendTo)
            {
                extendTo = text.length();
            }
            lastTxt = text.substring(extendTo);
            ((TextElement)element).setText(firstTxt + lastTxt);
        }
    }

    /**
     * Gives a range of an element the font, colour and style flags. start and end are offsets in
     * the element as for deleteText: end is inclusive and -1 stands for the first (start) or the
     * last (end) character. A text element is split so that only the range changes: the element
     * itself keeps the text before the range, or the range itself when it starts at the first
     * character, and the other parts follow it as new text elements. A field element is formatted
     * as a whole.
     * @param element element to format
     * @param fontColour font and colour for the range
     * @param flags style flags for the range
     * @param start first offset of the range, or -1
     * @param end last offset of the range, or -1
     */
    void applyFormatting(ParagraphElement element, FontColourProperties fontColour, int flags, int start, int end)
    {
        if (!(element instanceof TextElement))
        {
            element.setFontColour(fontColour);
            element.setFlags(flags);
            return;
        }

        TextElement textElement = (TextElement) element;
        String text = textElement.getText();
        int first = start < 0 ? 0 : Math.min(start, text.length());
        int last = (end < 0 || end >= text.length()) ? text.length() - 1 : end;

        String before = text.substring(0, first);
        String range = last < first ? "" : text.substring(first, last + 1);
        String after = text.substring(Math.max(first, last + 1));
        FontColourProperties oldFontColour = textElement.getFontColourProperties();
        int oldFlags = textElement.getFlags();

        int index = elements.indexOf(element);
        if (before.length() == 0)
        {
            textElement.setText(range);
            textElement.setFontColour(fontColour);
            textElement.setFlags(flags);
        }
        else
        {
            textElement.setText(before);
            insertElement(new TextElement(range, fontColour, flags), ++index);
        }
        if (after.length() > 0)
        {
            insertElement(new TextElement(after, oldFontColour, oldFlags), ++index);
        }
    }

    /**
     * Remove all elements that are in the element collection in reverse order
     *
     */
    void removeAllElementsInReverse()
    {
        ParagraphElement element = null;
        // Goes backwards so the indices of elements not yet visited stay valid. Because it runs
        // through deleteElement, the last text element is emptied rather than removed, and
        // removing the last field adds an empty text element. The paragraph therefore always ends
        // with exactly one element.
        for (int i = elements.size() - 1; i >= 0; i--)
        {
            element = elements.get(i);
            deleteElement(element);
        }
    }
}
