package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.A.L;
import com.dranetor.reports.common.A.V;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.ExceptionFactory;
import com.dranetor.reports.common.FontDesc;
import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.NotImplementedException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.changeDataInformation.ParagraphElementChangedData;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.TextInterpretationType;
import com.priterio.sdk.enums.VerticalAlignmentType;

import java.awt.Color;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Object that displays text
 */
public class TextObject extends ReportObject implements IDependeeChangedListener
{
    /**
     * Holds the font description, colour and character spacing shared across a whole text. The
     * constructor gives desc a fresh FontDesc, so it is not null by default.
     */
    public static class TextFontProperties
    {
        private FontDesc desc;
        private java.awt.Color color;
        private int charSpacing;

        public int getCharSpacing()
        {
            return this.charSpacing;
        }

        public void setCharSpacing(int charSpacing)
        {
            this.charSpacing = charSpacing;
        }

        public java.awt.Color getColor()
        {
            return this.color;
        }

        public void setColor(java.awt.Color color)
        {
            this.color = color;
        }

        public FontDesc getDesc()
        {
            return this.desc;
        }

        public void setDesc(FontDesc desc)
        {
            this.desc = desc;
        }

        public TextFontProperties()
        {
            this.desc = new FontDesc();
        }

    }

    private boolean suppressDuplicate = false;
    private boolean suppressEmbeddedLine = false;
    private int maxLineCount = 0;
    private TextDefinition textDefinition;
    private int customizeFlag = 0;

    /**
     * @return the customize flag of this text object
     */
    public int getCustomizeFlag()
    {
        return customizeFlag;
    }

    public void setCustomizeFlag(int customizeFlag)
    {
        this.customizeFlag = customizeFlag;
    }


    // Resource key of the text shown for unsupported objects
    protected static final String UnsupportedObject = "UnsupportedObject";

    /**
     * Constructor.
     */
    protected TextObject(IReportObjectContainer containerToUse)
    {
        super(containerToUse);
        //text definition gets created in load or initTextObject (used when MakeTextObject() is called)
    }

    @Override
    public boolean isEmbeddedTextObject()
    {
        return hasEmbeddedFields();
    }

    /**
     * @return the base name to use for
     * this object (e.g. "Box", "FieldObject")
     */
    @Override
    protected String getBaseName()
    {
        String prefix = "Text"; //$NON-NLS-1$

        // In a grid the base name is prefixed by the grid's name. For example, a grid named
        // "CrossTab1" gives "CrossTab1Text".
        if (isInGridObject())
        {
            return getGridObject().getName() + "Text"; //$NON-NLS-1$
        }
        else
        {
            return prefix;
        }
    }

    /**
     * Dispose of this object,
     * freeing up any resources it holds.
     */
    @Override
    public void dispose()
    {
        //free our TextDefinition
        setDefinition(null);

        //call base
        super.dispose();
    }

    /**
     * @return the INT16U value used in Load Record/Store Record pairs
     * for this class.
     * Return <code>0</code> to indicate that a class
     * does not have a record tag value; it can't be
     * loaded/stored using the SaveLoadEngine.
     */
    int getRecordTagValue()
    {
        // This base version returns 0, meaning no record tag.
        assert false;
        return 0;
    }

    @Override
    protected int getSerialNumberID()
    {
        return 2;
    }

    /**
     * @return the {@link FieldProperties} defined on this object.
     */
    public FieldProperties getFieldProperties()
    {
        assert false;
        return null;
    }

    /**
     * Overridden to initialize the TextDefinition when our
     * parent section is changed.
     */
    @Override
    void setSection(Section section)
    {
        //short-circuit if already set to the given value
        if (getSection() == section)
        {
            return;
        }

        //call base
        super.setSection(section);

        //notify TextDefinition of new parent section (if we have a TextDefinition)
        if (textDefinition != null)
        {
            textDefinition.onChangedSection(section);
        }
    }

    /**
     * Return a handle to the first FontColourProperties object we contain if we
     * contain a single text snippet. If we contain multiple pieces of text, return
     * a handle to the first FontColourProperties object.
     * @return the FontColourProperties used by this object, or null if this object
     * does not contain any text.
     */
    @Override
    public FontColourProperties getFontColour()
    {
        //get the first paragraph
        Paragraph para = textDefinition.getNthParagraph(0);
        if (para != null)
        {
            //get first element
            ParagraphElement element = (ParagraphElement)para.getElements().get(0);
            if (element != null)
            {
                return element.getFontColour();
            }
        }
        return null;
    }

    boolean applyAttributeChanges(Collection<FormattingAttribute<FontColourPropertiesEnum>> attrs)
    {
        boolean result = false;
        TextDefinition td = getTextDefinition();
        // Every element is visited. The result is true if any one element's properties changed.
        for (int i = 0; i < td.getParagraphCount(); ++i)
        {
            Iterator<ParagraphElement> iter = td.getNthParagraph(i).getElements().iterator();
            while (iter.hasNext())
            {
                ParagraphElement pe = iter.next();
                FontColourProperties fcp = pe.getFontColour();
                if (fcp.applyChanges(attrs, getReportDefinition(), this))
                {
                    result = true;
                }
            }
        }
        return result;
    }
    /**
     * Set the color for the whole text of this object.
     */
    void setWholeTextColor(java.awt.Color colour)
    {
        TextDefinition td = getTextDefinition();
        for (int i = 0; i < td.getParagraphCount(); ++i)
        {
            Iterator<ParagraphElement> iter = td.getNthParagraph(i).getElements().iterator();
            while (iter.hasNext())
            {
                ParagraphElement pe = iter.next();
                pe.setColour(colour);
            }

        }
    }

    /**
     * Set the value of the text object to the string passed in.
     *
     * @param newText a java.lang.String value to set the current value to.
     */
    public void setWholeText(String newText)
    {
        TextDefinition textDef = getTextDefinition();
        boolean oldHasEmbeddedFields = textDef.hasEmbeddedFields();

        //remove all but first paragraph
        for (int i = textDef.getParagraphCount() - 1; i > 0; --i)
        {
            textDef.removeNthParagraph(i);
        }

        //Remove extra paragraph elements
        Paragraph para = textDef.getNthParagraph(0);
        for (int j = para.getElements().size() - 1; j > 0; --j)
        {
            ParagraphElement pe = (ParagraphElement)para.getElements().get(j);
            para.removeElement(pe);
        }
        ParagraphElement pe = (ParagraphElement)para.getElements().get(0);

        //copy first paragraph element
        TextElement textElement = new TextElement("", pe.getFontColour(), pe.getCharacterSpacing()); //$NON-NLS-1$

        //remove the paragraph element in the Paragraph object
        para.removeElement(pe);
        //add the copy back
        para.addElement(textElement);

        //append string to text element
        textDef.append(newText, true);

        // Invalidation is needed only when fields existed before the text was replaced.
        if (oldHasEmbeddedFields)
        {
            //invalidate report's "Fields in Use" so embedded fields
            //will be recalculated
            getReportDefinition().invalidateFieldsInUse();
        }
    }

    /**
     * Set the text properties color for the entire text definition.
     */
    @Override
    void setFontColour(FontColourProperties fontProps)
    {
        TextDefinition td = getTextDefinition();
        for (int i = 0; i < td.getParagraphCount(); ++i)
        {
            Iterator<ParagraphElement> iter = td.getNthParagraph(i).getElements().iterator();
            while (iter.hasNext())
            {
                ParagraphElement pe = iter.next();
                pe.setFontColour(fontProps);
            }
        }
    }

    //Changes the whole paragraph alignment.
    //The alignment is represented an AlignmentType enum.
    void setWholeParagraphAlignment(AlignmentType align)
    {
        TextDefinition td = getTextDefinition();
        for (int i = 0; i < td.getParagraphCount(); ++i)
        {
            td.getNthParagraph(i).setAlignment(align);
        }
    }

    //Changes the whole paragraph vertical alignment.
    //The alignment is represented a VerticalAlignmentType enum.
    public void setWholeParagraphVerticalAlignment(VerticalAlignmentType align)
    {
        TextDefinition td = getTextDefinition();
        for (int i = 0; i < td.getParagraphCount(); ++i)
        {
            td.getNthParagraph(i).setVerticalAlignment(align);
        }
    }

    /**
     * Apply the given font properties to the entire text definition.
     * The given font description is merged into the font of every element,
     * and the given color is set on every element.
     */
    void setWholeTextFontProperties(TextFontProperties intProps)
    {

        TextDefinition td = getTextDefinition();
        if (td == null)
        {
            return;
        }

        int paraCount = td.getParagraphCount();

        // Each element's own font description is the base, and the given description is merged
        // into it. The font is then looked up again through the report's FontManager. Without a
        // report definition the method returns, possibly after earlier paragraphs were already
        // changed.
        for (int keepsakeA = 0; keepsakeA < paraCount; ++keepsakeA)
        {
            Paragraph p = td.getNthParagraph(keepsakeA);
            ReportDefinition rd = getReportDefinition();
            if (rd == null)
            {
                return;
            }
            FontManager fontManager = rd.getFontManager();

            Iterator<ParagraphElement> i = p.getElements().iterator();
            while (i.hasNext())
            {
                ParagraphElement pe = i.next();

                FontColourProperties fcp = pe.getFontColour();
                FontDesc fontDesc = fcp.getFont().getFontDesc();
                fontDesc.merge(intProps.getDesc());
                fcp.setFont(fontManager.findFont(fontDesc));

                fcp.setColour(intProps.getColor());
                // also change color in the paragraph-element
                pe.setColour(fcp.getColour());
            }
        }
    }

    /**
     * Return the font properties for the entire text definition.
     * The returned font properties include the common set of properties for all
     * elements within this TextDefinition. That is, if a property holds different
     * values - it doesn't make it in to the result set.
     */
    TextFontProperties getWholeTextFontProperties()
    {

        TextDefinition td = getTextDefinition();
        TextFontProperties intProps = new TextFontProperties();

        int paraCount = td.getParagraphCount();
        for (int paraKeepsakeA = 0; paraKeepsakeA < paraCount; ++paraKeepsakeA)
        {
            Paragraph p = td.getNthParagraph(paraKeepsakeA);
            if (p == null)
            {
                return null;
            }

            int elemCount = p.getElements().size();

            for (int elemKeepsakeA = 0; elemKeepsakeA < elemCount; ++elemKeepsakeA)
            {
                ParagraphElement pe = (ParagraphElement)p.getElements().get(elemKeepsakeA);
                if (pe == null)
                {
                    return null;
                }
                FontColourProperties fcp = pe.getFontColour();
                FontDesc fontDesc = fcp.getFont().getFontDesc();

                // The first element seeds the result. Each later element can only narrow the
                // description through intersect. As soon as the mask reaches zero, the result is
                // returned. A null paragraph or null element gives null instead of a partial
                // result.
                if (paraKeepsakeA == 0 && elemKeepsakeA == 0)
                {
                    //first valid FDesc found, initialize
                    intProps.setDesc(fontDesc);
                    intProps.setColor(fcp.getColour());
                    intProps.setCharSpacing(pe.getCharacterSpacing());
                }
                else
                if (intProps.getDesc().mask != 0)
                {

                    //some font properties may not be common to all FontColourProperties objects
                    intProps.getDesc().intersect(fontDesc);
                }
                //check for empty FontDesc, exit if empty
                if (intProps.getDesc().mask == 0)
                {
                    return intProps;
                }
            }
        }
        return intProps;
    }
    /**
     * Get the paragraph format for the nth paragraph
     */
    public final ParagraphFormat getNthParagraphFormat(int paraInd)
    {   if (paraInd < 0)
            return null;
        Paragraph p = getTextDefinition().getNthParagraph(paraInd);
        if (p == null)
            return null;
        else
            return new ParagraphFormat(p.getAlignment(),
                p.getVerticalAlignment(), p.getLineSpacingType(),
                p.getLineSpacingValue(), p.getFirstLineIndent(),
                p.getLeftIndent(), p.getRightIndent(), p.getReadingOrder());
    }

    /**
     * Retrieve this object's text definition.
     *
     * @return our {@link TextDefinition}.
     */
    public TextDefinition getTextDefinition()
    {
        return textDefinition;
    }

    /**
     * Set this object's TextDefinition.
     */
    void setDefinition(TextDefinition def)
    {
        //sanity check
        assert this.textDefinition != def;

        //cache the old "hasEmbeddedFields()" state so we can
        //determine if it has possibly changed
        boolean oldHasEmbeddedFields = false;

        // hasEmbeddedFields is read before dispose, while the old definition is still usable. The
        // listener is removed before dispose so this object gets no notifications from a
        // definition being torn down.
        if (this.textDefinition != null)
        {
            //save old hasEmbeddedFields state
            oldHasEmbeddedFields = this.textDefinition.hasEmbeddedFields();

            //stop listening to the old
            this.textDefinition.removeDependent(this);

            //free the old definition
            this.textDefinition.dispose();
        }

        //set the new definition
        this.textDefinition = def;

        //listen to the new definition (if not null)
        if (this.textDefinition != null)
        {
            this.textDefinition.addDependent(this);

            //set the style from the text definition
            styleChanged();
        }

        // Fields in use are invalidated if either the old or the new definition has embedded
        // fields, because either case can change the report's field set.
        if (oldHasEmbeddedFields || ((this.textDefinition != null) && this.textDefinition.hasEmbeddedFields()))
        {
            //invalidate report's "Fields in Use" so embedded fields
            //will be recalculated
            getReportDefinition().invalidateFieldsInUse();
        }
    }

    /**
     * @return the "Suppress If Duplicate" property
     */
    public boolean isSuppressIfDuplicate()
    {
        return suppressDuplicate;
    }

    /**
     * @return the "Suppress Embedded Line" property
     */
    public boolean isSuppressEmbeddedLine()
    {
        return suppressEmbeddedLine;
    }

    /**
     * Sets SuppressIfDuplicate property.
     */
    public void setSuppressIfDuplicate(boolean value)
    {
        suppressDuplicate = value;
    }

    /**
     * Sets SuppressEmbeddedLine property.
     */
    public void setSuppressEmbeddedLine(boolean value)
    {
        suppressEmbeddedLine = value;
    }

    /**
     * Sets the max line count.
     */
    public void setMaxLineCount(int maxLineCount)
    {
        this.maxLineCount = maxLineCount;
    }

    /**
     * @return <code>true</code> if this text object
     * contains any embedded fields
     */
    public boolean hasEmbeddedFields()
    {
        return (textDefinition != null) && textDefinition.hasEmbeddedFields();
    }

    /**
     * Build a set containing the embedded fields contained in this object.
     *
     * @param fieldsInUseSet a <code>Set</code> into which this object's
     * embedded fields will be placed.
     */
    public void getEmbeddedFields(Set<FieldDefinition> fieldsInUseSet)
    {
        if (textDefinition != null)
        {
            textDefinition.getEmbeddedFields(fieldsInUseSet);
        }
    }

    static ReportObject Load(L ar,
                             ReportDefinition repDef,
                             IReportObjectContainer parentContainer)
         throws SaveLoadException, ArchiveException
    {
        TextObject obj = new TextObject(parentContainer);

        // The loader is chosen by container type: grid objects use the grid record layout, and
        // everything else uses the section layout.
        if (parentContainer instanceof GridObject)
        {
            return obj.load(ar, repDef, (GridObject) parentContainer);
        }
        else
        {
            return obj.load(ar, repDef,obj.getContainerRef().getSection());
        }
    }

    // loads a TextObject nested in a GridObject
    TextObject load(L ar, ReportDefinition repDef, GridObject parentGridObject)
         throws SaveLoadException, ArchiveException
    {

        // When assertions are disabled and the object is not in a grid, nothing is read from the
        // archive and the unloaded object is returned.
        assert isInGridObject();
        if (isInGridObject())
        {
            ar.A(8509, 3072, 8001);

            //the textobject header is loaded in
            //its own Load Record/Store Record pair.
            ar.A(8507, 3072, 8001);

            // load the TextObjectStartRecordContents.
            Section sect = getGridObject().getSection();
            StartRecordInfo srInfo =
                                loadTextObjectStartRecordContents(ar, repDef, sect);
            //Should not ever have a FieldHeadingObject in a GridObject.
            CrystalAssert.ASSERT(!srInfo.isHeading, "Failed Assert: info.isHeading == false");

            ar.A();
            ar.A();

            // a negative width is reset to 0
            if (size.cx < 0)
                size = new TwipSize(0, size.cy);

            super.loadObjectMembers(ar, repDef, sect);

            loadTextDefinition(ar, srInfo.paragraphCount);

            ar.A(8510, 3072, 8001);

            ar.A();

            clearName();
        }

        return this;
    }

    //this is the Outer TextObject load function (i.e. when in a non-gridobject)
    TextObject load(L ar, ReportDefinition repDef, Section section)
         throws SaveLoadException, ArchiveException
    {
        // load the TextObjectStartRecordContents.
        StartRecordInfo srInfo =
                            loadTextObjectStartRecordContents(ar, repDef, section);

        ar.A();

        super.loadObjectMembers(ar, repDef, section);

        loadTextDefinition(ar, srInfo.paragraphCount);
        TextObject retTO = null;
        // For a heading record, the caller gets the FieldHeadingObject built by LoadFieldHeading,
        // not this object. Callers must use the return value.
        if (srInfo.isHeading)
        {
            retTO = FieldHeadingObject.LoadFieldHeading(ar, this);
        }

        ar.A(8508, 3072, 8001);

        ar.A();

        return srInfo.isHeading?retTO:this;
    }

    @Override
    void store(V ar, ReportDefinition repDef)
         throws SaveLoadException, ArchiveException
    {
        // Objects in a grid wrap the start record in an extra header record. The grid load method
        // reads the same wrapping.
        if (isInGridObject())
        {
            ar.A(8509, 3072, 4);
        }
        storeTextObjectStartRecordContents(ar, repDef);
        if (isInGridObject())
        {
            ar.A();
        }
        storeObjectMembers(ar, repDef);
        storeTextDefinition(ar);
        if (this instanceof FieldHeadingObject)
        {
            storeFieldHeading(ar);
        }
        if (isInGridObject())
        {
            ar.A(8510, 3072, 0);
        }
        else
        {
            ar.A(8508, 3072, 0);
        }
        ar.A();
    }

    // lets the start record loader pass more than one
    // value back to the load method.
    private static class StartRecordInfo
    {
        public int paragraphCount;
        public boolean isHeading;
    }

    /**
     * Stores the Text Object Start Record Contents.
     */
    void storeTextObjectStartRecordContents(V ar,
                                            ReportDefinition repDef)
         throws SaveLoadException, ArchiveException
    {
        // The field order here must match loadTextObjectStartRecordContents exactly: a constant
        // false boolean, suppressDuplicate, suppressEmbeddedLine, maxLineCount (16-bit unsigned),
        // paragraph count (16-bit unsigned), customizeFlag (32-bit), and the heading flag.
        ar.A(8507, 3072, 4);
        super.store(ar, repDef);
        boolean aBool = false;
        ar.storeBoolean(aBool);
        ar.storeBoolean(suppressDuplicate);
        ar.storeBoolean(suppressEmbeddedLine);
        ar.storeInt16u(maxLineCount);
        // The loader passes this paragraph count to loadTextDefinition, so it must equal the
        // number of paragraphs the text definition stores.
        ar.storeInt16u(textDefinition.getParagraphCount());
        ar.storeInt32(customizeFlag);
        // This flag tells the outer load to read a field heading after the text definition. It
        // pairs with storeFieldHeading in store.
        ar.storeBoolean(this instanceof FieldHeadingObject);
        ar.A();
    }

    /**
     * Loads the Text Object Start Record Contents.
     */
    StartRecordInfo loadTextObjectStartRecordContents(L ar,
                                            ReportDefinition repDef, Section section)
         throws SaveLoadException, ArchiveException
    {
        StartRecordInfo srInfo = new StartRecordInfo();

        //
        // base class
        //
        super.load(ar, repDef);

        // This boolean is read and discarded. It matches the constant false written by the store
        // side.
        ar.loadBoolean();

        suppressDuplicate = ar.loadBoolean();
        suppressEmbeddedLine = ar.loadBoolean();

        maxLineCount = ar.loadInt16u();
        srInfo.paragraphCount = ar.loadInt16u();

        customizeFlag = ar.loadInt32();

        srInfo.isHeading = ar.loadBoolean();

        return srInfo;
    }


    void storeTextDefinition(V ar)
         throws SaveLoadException, ArchiveException
    {
        assert textDefinition != null;

        // store the TextDefinition
        textDefinition.store(ar);
    }

    /**
     * Helper function to load the textObject.
     */
    void loadTextDefinition(L ar, int paragraphCount) throws SaveLoadException, ArchiveException
    {
        // only one TextDefinition per TextObject is expected
        assert textDefinition == null;

        //create a new TextDefinition and tell it to load itself
        setDefinition(new TextDefinition());

        textDefinition.load(ar, this, paragraphCount);
    }

    /**
     * Overridden in FieldHeadingObject
     */
    protected void storeFieldHeading(V ar) throws SaveLoadException
    {
        CrystalAssert.ASSERT(false, "Should call the store in FieldHeadingObject.");
    }

        /**
        * <code>saveContentsIn<code> stores the TextObject in the given archive.
        * @param arc Archive in which the TextObject is to be stored.
        * @exception ArchiveException Could be caused by either
        * <li> I/O error storing the archive.
        * <li> Archive representation already in use to load another object graph.
        * @exception SaveLoadException on errors when saving the object.
        * @exception NotImplementedException if encountered a report object
        *             that should not be serialized within this context.
        **/
    @Override
    public void saveContentsIn(IOutputArchive arc)
                                throws SaveLoadException,
                                ArchiveException, NotImplementedException
    {
        super.saveContentsIn(arc);

        arc.storeBoolean(suppressDuplicate);
        arc.storeBoolean(suppressEmbeddedLine);
        arc.storeInt16u(maxLineCount);

        textDefinition.saveContentsIn(arc);
        // In this archive customizeFlag is written as a 16-bit unsigned value, not the 32-bit slot
        // used in the start record. loadFrom reads it back the same way. The fields must stay in
        // the same order as in loadFrom.
        arc.storeInt16u(customizeFlag);

    }

    /**
        * Load the text object contents from the IInputArchive
        *
        * @param arc archive to load the data from
        * @param container the container of this object
        * @exception ArchiveException Could be caused by either
        * <li> I/O error retrieving the archive.
        * <li> Archive representation already in use to load another object graph.
        * @exception SaveLoadException on errors when loading the object.
        */
    @Override
    void loadFrom(IInputArchive arc, IReportObjectContainer container)
        throws ArchiveException, SaveLoadException
    {
        super.loadFrom(arc, container);

        Section currentSection = containerRef.getSection();

        suppressDuplicate = arc.loadBoolean();
        suppressEmbeddedLine = arc.loadBoolean();

        maxLineCount = arc.loadInt16u();
        setDefinition(new TextDefinition());
        getTextDefinition().loadFrom(arc, currentSection);
        // This is read after the text definition, matching the write order in saveContentsIn.
        customizeFlag = arc.loadInt16u();

    }

    /**
     * Get the tooltip text for this object.
     */
    @Override
    public String getToolTipText()
    {
        String ttText = super.getToolTipText(); //get custom tool tip text

        // A non-empty custom tool tip wins. Otherwise the resource text is cached and returned.
        if (ttText != null && ttText.length() > 0)
            return ttText;

        ttText = loadString("TEXTOBJECTCAPITAL");

        cacheToolTipText(ttText);
        return ttText;
    }
    /**
     * @return <code>false</code> for objects in a grid,
     * otherwise the base class result
     */
    @Override
    public boolean isExpandableObject()
    {
        if (isInGridObject())
        {
            return false;
        }
        else
        {
          return super.isExpandableObject();
        }
    }

    /**
     * Indicates whether an object's text can be
     * changed in the designer.  "ReadOnly" objects
     * cannot have their text changed in this way;
     * they can only be modified in code.
     * <p/>
     * For example, a Field Heading text object
     * cannot be edited in the designer, but a normal
     * text object can be.
     * <p/>
     *
     * @return <code>true</code> if this object
     * is read-only
     * @deprecated Use {@link #isReadOnly()} for method style consistency.
     */
    @Deprecated
    public boolean isReadonly()
    {
        return isReadOnly();
    }
    /**
     * Indicates whether an object's text can be
     * changed in the designer.  "ReadOnly" objects
     * cannot have their text changed in this way;
     * they can only be modified in code.
     * <p/>
     * For example, a Field Heading text object
     * cannot be edited in the designer, but a normal
     * text object can be.
     * <p/>
     *
     * @return <code>true</code> if this object
     * is read-only
     */
    @Override
    public boolean isReadOnly()
    {
        //an object in a read-only grid is read-only as well
        if (isInGridObject())
        {
            GridObject grid = getGridObject();
            assert grid != null;
            if (grid.isReadOnly())
                return true;
        }
        return super.isReadOnly();
    }
    /**
     * Sets the size; also informs the GridObject
     * that the TextObject embedded in it has changed.
     */
    @Override
    public void setSize(TwipSize size)
    {

        // The grid is told about the new bounds, built from the current position and the new size,
        // before the size is stored.
        if (isInGridObject())
        {
            TwipRect newBounds = new TwipRect(getPosition(), size);
            GridObject gridObject =  getGridObject();
            assert gridObject != null;
            gridObject.adjustSize(this, newBounds);
        }
        this.size = size;
    }
    //
    // IDependeeChangedListener interface
    //
    /**
     * Receive notification of a change in a depended-upon object
     *
     * @param dependee the object who issued the notification
     * @param changeType the type of change that occurred
     * @param changeData additional data describing the specifics of the change
     */
    public void dependeeChanged(Object dependee,
                                ChangeType changeType,
                                Object changeData)
    {
        // only paragraph element changes are handled
        if (changeType != ChangeType.changeParagraphElement)
        {
            return;
        }
        ParagraphElementChangedData pecd = (ParagraphElementChangedData)changeData;
        ParagraphElement element = pecd.getParagraphElement();

        //if the section is null, there is nobody to hear what we have to say.
        if (getSection() == null)
        {
            assert false;
            return;
        }

        //check the notification type
        switch(pecd.getChangeType())
        {
        case toBeDeleted:
            //if a field is deleted, remove the embedded field
            if (element instanceof FieldElement)
            {
                deleteEmbeddedField((FieldElement)element);
            }
        break;
        default:
        break;
        }
    }
    //
    // end IDependeeChangedListener interface
    //
    /**
     * Adds the fields this object depends on to the given {@link Set}.
     */
    @Override
    public void buildDependencyFieldSet( Set<FieldDefinition> setToSaveInto, DependencyFieldSetOptions dependancyFieldOpts)
    {
        // call base class
        super.buildDependencyFieldSet(setToSaveInto, dependancyFieldOpts);

        // add embedded fields that we might possibly use.
        textDefinition.buildDependencyFieldSet(setToSaveInto, dependancyFieldOpts);
    }
    static TextObject MakeTextObjectInCrossTab(GridObject pgoParent, String text,
        ObjectInGridFormatOptions options)
    {
        FontColourProperties fcp = null;
        LogicalFont font;
        Color color = null;

        if (options != null)
        {
            fcp = options.getFontColourProperties();
            font = fcp.getFont();
            color = fcp.getColour();

        }
        else
        {
            // Without options, the colour stays null and MakeTextObject replaces it with black.
            font = pgoParent.getReportDefinition().getDefaultFont(6);
        }
        TextObject txto = MakeTextObject(pgoParent, text, font, color);

        // The alignment from the options is applied to the first paragraph only. defaultAligned is
        // stored as left.
        if (options != null)
        {
            AlignmentType aht = options.getHorizontalAlignment();
            txto.getTextDefinition().getNthParagraph(0).setAlignment(
                aht == AlignmentType.defaultAligned?AlignmentType.left:aht);
            txto.setAdornment(options.getAdornmentProperties());
        }

        return txto;
    }
    //checks whether this TextObject is the
    //UnsupportedObject:
    public boolean isUnsupportedObject()
    {
        // This compares the start of the whole text with the localized resource string, so the
        // result depends on the current resources.
        String cmFunString = ReportDefinitionResources.loadString(UnsupportedObject);
        return this.textDefinition.getWholeString().startsWith(cmFunString);
    }
    public int getMaxLineCount()
    {
        return maxLineCount;
    }

    /**
     * Make a {@link TextObject} with default font and colour
     * but with no text.
     * @return a newly allocated object.
     */
    protected static TextObject MakeTextObject(IReportObjectContainer container)
    {
        assert container != null;
        return MakeTextObject(container, "", // defaults
                          container.getReportDefinition().getDefaultFont(1), Color.BLACK);
    }
    public static TextObject MakeTextObject(IReportObjectContainer container, String text,
                                            LogicalFont font, Color color)
    {
        TextObject txto = new TextObject(container);
        // A null font falls back to the report's default font 1, and a null colour falls back to
        // black.
        if (font == null)
            font = container.getReportDefinition().getDefaultFont(1);
        if (color == null)
            color = Color.BLACK;
        txto.initTextObject(text, font, color);
        return txto;
    }
    /**
     * Initialize the textobject with all the appropriate member variables.
     */
    void initTextObject(String text, LogicalFont font, Color color)
    {
        assert font != null;
        // This builds exactly one paragraph holding one text element. getFontColour and
        // setWholeText rely on paragraph 0 having a first element.
        setDefinition(new TextDefinition());
        Paragraph paragraph = new Paragraph(getReportDefinition());
        textDefinition.addParagraph(paragraph);
        FontManager fonts = getReportDefinition().getFontManager();
        TextElement textElement = new TextElement(text, new FontColourProperties(fonts, font, color), 0);
        paragraph.addElement(textElement);
    }
    /**
     * @return the size needed to show the whole text in the default font.
     */
    @Override
    TwipSize getDefaultSize()
    {
        //Calculate width and height such that the text will fit
        //in the section
        Section section = getSection();
        // getSection must be non-null here. The size is measured in default font 1, whatever fonts
        // the elements actually use.
        ReportDefinition repDef = section.getReportDefinition();
        LogicalFont font = repDef.getDefaultFont(1);
        return font.getStringSize(getTextDefinition().getWholeString());
    }
    /**
     * Delete the given embedded field element.
     * @return <code>true</code> if the element was found and deleted
     */
    boolean deleteEmbeddedField(FieldElement fe)
    {
        // Only the first paragraph that contains fe is changed. The method returns on the first
        // match.
        for (int i = 0; i < textDefinition.getParagraphCount(); ++i)
        {
            Paragraph p = textDefinition.getNthParagraph(i);
            int idx = p.getElements().indexOf(fe);
            if (idx >= 0)
            {
                p.deleteFieldElement(fe, idx);
                return true;
            }
        }
        return false;
    }
    /*
    * inserts the specified text at the location specified
    */
    void insertTextAt(String text, int iPos, boolean isFormula)
    {
        //empty text is ignored
        if (text == null || text.equals(""))
        {
            return;
        }

        // The new text is built as a separate definition: the text before iPos, then the inserted
        // text, then the text from iPos on. setDefinition then swaps it in and disposes the old
        // one, so oldTd must not be used after that call.
        TextDefinition newStart = new TextDefinition();
        TextDefinition textFormatDef = new TextDefinition();
        TextDefinition oldTd = getTextDefinition();

        Paragraph pgph = new Paragraph(getReportDefinition());
        pgph.setFormat(null);
        newStart.addParagraph(pgph);
        // The new definition is seeded with an empty element in the current font, so the copied
        // text and plain text have something to attach to.
        newStart.append("", getFontColour(), 0, true);

        //first copy everything BEFORE the CursorPos to newStart
        newStart.append(oldTd, 0, iPos);

        // take the format of the last paragraph
        Paragraph tgph = newStart.getNthParagraph(newStart.getParagraphCount() - 1);

        // The format of the last paragraph copied so far is the base format for the HTML or RTF
        // parser, so parsed text continues the paragraph style at the insertion point.
        ParagraphFormat fmt = new ParagraphFormat(tgph.getAlignment(), tgph.getVerticalAlignment(),
                                                  tgph.getLineSpacingType(), tgph.getLineSpacingValue(),
                                                  tgph.getFirstLineIndent(), tgph.getLeftIndent(),
                                                  tgph.getRightIndent(), tgph.getReadingOrder());

        TextInterpretationType fmla = TextConverter.getTextType(text);
        // Only when isFormula is set is the text checked for HTML or RTF. Otherwise even markup is
        // inserted as literal characters. A parse exception falls back to appending the text as
        // plain text.
        if (isFormula)
        {
            try
            {
                if (fmla == TextInterpretationType.html)
                {
                    new TextConverter(textFormatDef, getFontColour(), 0,
                                                        fmt, getReportDefinition()).parseHTML(text);
                }
                else if (fmla == TextInterpretationType.rtf)
                {
                    new TextConverter(textFormatDef, getFontColour(), 0,
                    fmt, getReportDefinition()).parseRTF(text);
                }
                else
                {   //plain text formula
                    newStart.append(text, getFontColour(), 0, true);
                }
            }
            catch (Exception exception0)
            {
                //fall back to plain text
                newStart.append(text, getFontColour(), 0, true);
            }
        }
        else
        {   //plain text
            newStart.append(text, getFontColour(), 0, true);
        }
        newStart.append(textFormatDef, 0, textFormatDef.getTextSize());

        //second copy everything AFTER the CursorPos to newStart
        newStart.append(oldTd, iPos, oldTd.getTextSize());

        setDefinition(newStart);

    }


    /**
     * This function imports a file containing text or rtf or html
     * and inserts it into the existing text
     */
    public void importText(String strFileFullName, int insertPos)
                  throws IOException
    {
        File file2Import = new File(strFileFullName);
        FileReader fileReader = new FileReader(file2Import);

        // The buffer is sized from the file length in bytes. Decoding with FileReader's default
        // charset can yield fewer chars than bytes, so only the first total chars are used. The
        // loop ends when the buffer is full or read returns -1 at end of file.
        int length = (int) file2Import.length();
        char[] widerchars = new char[length];

        // the file length is in bytes, so fewer chars may be read
        int total = 0;
        int count;
        try
        {
            while (total < length && (count = fileReader.read(widerchars, total, length - total)) > 0)
            {
                total += count;
            }
        }
        finally
        {
            fileReader.close();
        }

        // Imported content goes through the formula path, so HTML or RTF files are parsed rather
        // than inserted literally.
        insertTextAt(new String(widerchars, 0, total), insertPos, true);
    }

    /**
     * Sets font, colour and character spacing on the text between the given positions.
     * charSpacing is the Font Char Spacing relative to the char
     */
    public void setFontColour(FontColourProperties fontProps,
                             int charSpacing, int startPos, int endPos)
    {
        TextDefinition td = getTextDefinition();
        if ( td == null )
        {
            throw new CrystalIllegalArgumentException("JRC00004482","text definition is null");
        }

        // validate range
        if (startPos > endPos)
        {
            throw new CrystalIllegalArgumentException("JRC00004483", "start pos > end pos");
        }
        // Both text positions are turned into a paragraph, then an element, then an offset inside
        // that element. The first element is changed from its start offset to the open end (-1).
        // The last element is changed from the open start (-1) to its end offset. Every element in
        // between is changed whole.
        Paragraph pstart = td.findParagraph(startPos);
        int posStartPara = td.findParagraphOffset(startPos);
        Paragraph pend = td.findParagraph(endPos);
        int posEndPara = td.findParagraphOffset(endPos);

        int iStartParaElm = 0;
        int iEndParaElm = 0;

        ParagraphElement pstartElm = pstart.findElement(posStartPara);
        iStartParaElm = pstart.findElementOffset(posStartPara);
        ParagraphElement pendElm = pend.findElement(posEndPara);
        iEndParaElm = pend.findElementOffset(posEndPara);

        // change elements from start to end
        if (pstartElm == pendElm)
        {
            // single element within a paragraph
            pstart.setFontColour(pstartElm, fontProps, charSpacing, iStartParaElm, iEndParaElm);
        }
        else
        {
            pstart.setFontColour(pstartElm, fontProps, charSpacing, iStartParaElm, -1);
            pstartElm = pstart.next(pstartElm);
            // Walking can cross paragraph boundaries. When the current paragraph has no next
            // element, the walk continues with the first element of the next paragraph.
            if (pstartElm == null )
            {
                // skip to next paragrph
                pstart = td.next(pstart);
                pstartElm = pstart.next(null);
            }

            // parse through until we get to end
            while ( pstartElm != null && pstartElm != pendElm)
            {
                pstartElm.setFontColour(fontProps);
                pstartElm.setCharacterSpacing(charSpacing);
                pstartElm = pstart.next(pstartElm);
                if (pstartElm == null )
                {
                    // skip to next paragrph
                    pstart = td.next(pstart);
                    if ( pstart != null )
                    {
                        pstartElm = pstart.next(null);
                    }
                }
            }
            // If the walk runs out of elements before reaching the end element, it returns without
            // changing the end element. The elements already visited keep their new font.
            if ( pstartElm == null || pstartElm != pendElm )
            {
                assert false;
                return;
            }

            // change the last element
            pend.setFontColour(pendElm, fontProps, charSpacing, -1, iEndParaElm);
        }
    }

   /**
    * This function inserts a field element
    *
    * paragraphIndex           The paragraph where the field will be inserted
    * paragraphElementIndex    The paragraph element position (within the paragraph) where the field will be inserted
    * fd                       The field to insert
    *
    */
    void insertEmbeddedField(int paragraphIndex, int paragraphElementIndex, FieldDefinition fd, LogicalFont font, Color color, int charSpacing)
    {
        // Font and colour must both be given. An invalid paragraph index throws ExceptionFactory's
        // invalid argument exception.
        if ( (font==null) || (color==null) )
        {
            //Font and color must be supplied
            throw new GeneralException("JRC00001482", "", ReportDefinitionResources.getFactory(), "ReportModificationException");
        }

        // create field element for field
        FieldElement fe = new FieldElement(getReportDefinition(), fd, getReportDefinition().getFontManager(), font, color, charSpacing);

        // get paragraph associated with paragraphIndex
        Paragraph para = getTextDefinition().getNthParagraph(paragraphIndex);

        if (para==null)
        {
            throw ExceptionFactory.invalidArgumentException("JRC00001484");
        }

        // insert field into paragraph
        para.insertElement(fe, paragraphElementIndex);

        //invalidate report's "Fields in Use" so embedded fields
        //will be recalculated
        getReportDefinition().invalidateFieldsInUse();
    }

    /**
    * This function inserts a field element
    * at the zero based text position <I>textPos</I>.
    */
    void insertEmbeddedField(FieldDefinition fd, LogicalFont font, Color color, int textPos, int charSpacing)
    {
        // A text definition and a field are both required here. The font and colour are passed on
        // as given.
        if ( ( getTextDefinition() == null) ||
             ( fd == null ) )
        {
            //text definition and field must be present
            throw new GeneralException("JRC00001485", "", ReportDefinitionResources.getFactory(), "ReportModificationException");
        }

        // create field element for field
        FieldElement fe = new FieldElement(getReportDefinition(), fd, getReportDefinition().getFontManager(), font, color, charSpacing);
        // insert field into paragraph
        getTextDefinition().insertElement(fe, textPos);

        //invalidate report's "Fields in Use" so embedded fields
        //will be recalculated
        getReportDefinition().invalidateFieldsInUse();
    }

    /**
     * Insert embedded field at position provided.
     *
     * @param fieldDef the <code>FieldDefinition</code>
     * @param position the position in the text object where the field is inserted
     */
    void insertEmbeddedField(FieldDefinition fieldDef, int position)
    {
        if (fieldDef == null)
        {
            // field must be supplied
            throw new com.dranetor.reports.common
                .GeneralException("JRC00001486", "",
                        ReportDefinitionResources.getFactory(), "ReportModificationException");
        }

        // The position is stepped back by one so the lookup lands on the character before the
        // insertion point, and that element's font, colour and spacing are copied to the new
        // field. For example, position 5 looks up character 4, and position 0 looks up character
        // 0. If no paragraph or element is found, nothing is inserted, but fields in use are still
        // invalidated.
        int iPos = position >0?position -1:0;
        Paragraph p = getTextDefinition().findParagraph(iPos);
        int posInPara = getTextDefinition().findParagraphOffset(iPos);
        if (p != null)
        {
            ParagraphElement el =  p.findElement(posInPara);
            if ( el != null)
            {
                // create FontColourProperties for field
                // by copying those for the preceding element
                FontColourProperties fcp =
                    new FontColourProperties(el.getFontColour());

                // create field element for field
                FieldProperties fp = new FieldProperties();
                FieldElement fe = new FieldElement(fieldDef, fcp, fp, el.getCharacterSpacing());

                // insert field into paragraph
                getTextDefinition().insertElement(fe, position);
            }
        }
        //invalidate report's "Fields in Use" so embedded fields
        //will be recalculated
        getReportDefinition().invalidateFieldsInUse();
    }

    // Deletes the text between the given positions.
    // This function also merges the paragraphs in between
    void deleteTextAt(int iStartPos, int iEndPos)
    {
        // The positions may be given in either order. They are swapped so i is never greater than
        // j.
        int i = iStartPos;
        int j = iEndPos;

        TextDefinition td = getTextDefinition();
        // swap if needed
        if (iStartPos > iEndPos)
        {
            i = iEndPos;
            j = iStartPos;
        }

        Paragraph pStartPara = td.findParagraph(i);
        int posStartPara = td.findParagraphOffset(i);
        Paragraph pEndPara = td.findParagraph(j);
        int posEndPara = td.findParagraphOffset(j);

        ParagraphElement pStartElm = pStartPara.findElement(posStartPara);
        int iStartParaElm = pStartPara.findElementOffset(posStartPara);
        ParagraphElement pEndElm = pEndPara.findElement(posEndPara);
        int iEndParaElm = pEndPara.findElementOffset(posEndPara);

        // single element
        if (pStartElm == pEndElm)
        {
            // When both positions fall in one element, only that element is trimmed. Fields in use
            // are invalidated when that element is a field.
            pStartPara.deleteTextAt(pStartElm, iStartParaElm, iEndParaElm);
            if (pStartElm instanceof FieldElement)
            {
                getReportDefinition().invalidateFieldsInUse();
            }
            return;
        }

        ParagraphElement pel = null;
        boolean bFieldDeleted = false;
        // This walk moves forward from the start element. Whenever the start element is the last
        // one in its paragraph, the following paragraph is merged into it, so everything up to the
        // end element ends up in the start paragraph. The elements between start and end are
        // deleted one by one. Only these middle elements set bFieldDeleted.
        while (pel != pEndElm)
        {
            // merge following paragraphs until the start paragraph has a next element
            for (pel = pStartPara.next(pStartElm); pel == null; pel = pStartPara.next(pStartElm))
            {
                td.mergeNextParagraph(pStartPara);
            }
            if (pel == pEndElm)
            {
                break;
            }
            if (pel instanceof FieldElement)
            {
                bFieldDeleted = true;
            }
            // delete the elements in between
            pStartPara.deleteElement(pel);
        }

        pStartPara.deleteTextAt(pStartElm, iStartParaElm, -1);
        // The end element is trimmed only when the end offset is not its last character. Otherwise
        // the whole element is removed. For example, an end element of length 5 with offset 2 is
        // trimmed, while the same element with offset 4 is deleted.
        if (iEndParaElm < pEndElm.getLength() - 1)
        {
            pStartPara.deleteTextAt(pEndElm, -1, iEndParaElm);
        }
        else
        {
            pStartPara.deleteElement(pEndElm);
        }

        if (bFieldDeleted)
        {
            //invalidate report's "Fields in Use" so embedded fields
            //will be recalculated
            getReportDefinition().invalidateFieldsInUse();
        }
    }

    void clearParagraphText(int iParaNth)
    {
        TextDefinition td = getTextDefinition();
        // An index past the last paragraph asserts and leaves the text unchanged.
        if (iParaNth >= td.getParagraphCount())
        {
            CrystalAssert.ASSERT(false, "Incorrect paragraph index");
            return;
        }

        Paragraph p = td.getNthParagraph(iParaNth);
        p.clearText();
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean hasSideEffectsOnSharedVariables()
    {
        if (super.hasSideEffectsOnSharedVariables())
            return true;

        //check its embedded fields
        Set<FieldDefinition> embeddedFlds = new HashSet<>();
        getEmbeddedFields(embeddedFlds);
        for (FieldDefinition fld : embeddedFlds)
        {
            if (fld.hasSideEffectsOnSharedVariables())
                return true;
        }

        return false;
    }
    /**
     * @see ReportObject#applyStyleProviderToFormatProperties
     */
    @Override
    void applyStyleProviderToFormatProperties(StyleProvider provider, boolean forceCascadeStyle)
    {
        if (provider == null || provider.getStyle() == null)
            return;

        // set the style reference in the text definition, for elements to use
        TextDefinition td = getTextDefinition();
        if (td != null)
        {
            //set the style provider reference in each text definition element
            for (int i=0; i<td.getParagraphCount(); i++)
            {
                Iterator<ParagraphElement> iter = td.getNthParagraph(i).getElements().iterator();
                while (iter.hasNext())
                {
                    ParagraphElement pe = iter.next();
                    // The style set always comes from the main report's definition, even for
                    // objects in a subreport.
                    pe.setStyleProvider(provider, getDocument().getMainReportDocument().getReportDefinition().getStyleSetDefinition(), forceCascadeStyle);
                }
            }
        }

        // set the style provider on the adornment properties
        AdornmentProperties adornment = getAdornment();
        if (adornment != null)
        {
            adornment.setStyleProvider(provider);
        }
    }

    @Override
    void setupAfterLoading()
    {
        // Field elements flagged to use system default formatting get their properties replaced
        // after loading, once the report definition is available.
        super.setupAfterLoading();

        //go through paragraphs and convert any FieldProperties with "Use system default" set
        int paraCount = textDefinition.getParagraphCount();
        for (int i=0; i<paraCount; i++)
        {
            Iterator<ParagraphElement> iter = textDefinition.getNthParagraph(i).getElements().iterator();
            while (iter.hasNext())
            {
                ParagraphElement element = iter.next();
                if (element instanceof FieldElement)
                {
                    FieldElement fieldElement = (FieldElement)element;
                    FieldProperties fp = fieldElement.getFieldProperties();
                    if (fp.isUseSystemDefaultFormatting())
                    {
                        fieldElement.setFieldProperties(fp.applySystemDefaults(getReportDefinition(), fieldElement.getFieldDefinition()));
                    }
                }
            }
        }
    }
}
