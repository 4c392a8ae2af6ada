package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeType;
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
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.changeDataInformation.ParagraphElementChangedData;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.LineStyle;
import com.priterio.sdk.enums.TextInterpretationType;

import java.awt.Color;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class holds the properties of a text object. It contains the text properties
 * plus the {@link TextDefinition} structure.
 */
public class TextObject extends ReportObject implements IDependeeChangedListener
{

  /**
   * Set from storage in loadHeader and loadFrom, and written back by storeHeader and save.
   */
  private boolean m_bGrowable = false;
  private boolean m_bShrinkable = false;
  private int m_nLineSpacing = 0;
  private TextDefinition m_textDefinition;

  /**
   * Stored as a 32-bit value by storeHeader but as 16 bits by save, so each write must match the
   * read it pairs with.
   */
  private int m_textFlags = 0;

  /**
   * Get text flags for this object.
   * @return int the text flags
   */
  public int getTextFlags()
  {
    return m_textFlags;
  }

  /**
   * Set text flags for this object.
   * @param textFlags int the text flags
   */
  public void setTextFlags(int textFlags)
  {
    m_textFlags = textFlags;
  }

  /**
   * Text options set through ChangeTextObjectPropertiesCommand (suppress if duplicated, suppress
   * blank lines of embedded fields, maximum line count, 0 for no limit); kept with the object,
   * not part of its records.
   */
  private boolean suppressIfDuplicate = false;
  private boolean suppressEmbeddedFieldBlankLines = false;
  private int maxLineCount = 0;

  /**
   * Restricted mode of a text object read from a document of version 8.0.97 or earlier: cleared
   * when the text holds a total page count field (see Paragraph's element loading).
   */
  private boolean restrictedMode = false;

  public boolean isSuppressIfDuplicate()
  {
    return suppressIfDuplicate;
  }

  void setSuppressIfDuplicate(boolean suppressIfDuplicate)
  {
    this.suppressIfDuplicate = suppressIfDuplicate;
  }

  public boolean isSuppressEmbeddedFieldBlankLines()
  {
    return suppressEmbeddedFieldBlankLines;
  }

  void setSuppressEmbeddedFieldBlankLines(boolean suppressEmbeddedFieldBlankLines)
  {
    this.suppressEmbeddedFieldBlankLines = suppressEmbeddedFieldBlankLines;
  }

  public int getMaxLineCount()
  {
    return maxLineCount;
  }

  void setMaxLineCount(int maxLineCount)
  {
    this.maxLineCount = maxLineCount;
  }

  boolean isRestrictedMode()
  {
    return restrictedMode;
  }

  void setRestrictedMode(boolean restrictedMode)
  {
    this.restrictedMode = restrictedMode;
  }

  /**
   * Text object constructor
   * @param parent parent section or grid
   */
  protected TextObject(IReportObjectContainer parent)
  {
    super(parent);
  }

  /**
   * @see com.dranetor.reports.reportdefinition.ReportObject#hasText()
   */
  public boolean hasText()
  {
    return hasFormattedText();
  }

  /* (non-Javadoc)
   * @see com.dranetor.reports.reportdefinition.ReportObject#getObjectKindName()
   */
  @Override
  protected String getDefaultNameBase()
  {
    // Same object name for all text objects; objects in a grid are prefixed with the
    //  grid name.
    String result = "Text";
    // Grid members get the grid name as a prefix, for example a grid named "Cross" yields
    // "CrossText".
    if (isVisible())
    {
      result = getGridObject().getName() + result;
    }
    return result;
  }

  /**
   * Detach this object from the container. Do any necessary cleanup.
   */
  @Override
  public void unregisterName()
  {
    // The definition is dropped first. Any fields it held mark the report modified while the
    // context is still reachable.
    setTextDefinition(null);
    super.unregisterName();
  }

  /**
   * Get the default index for this object. By default, it is zero.
   */
  int getDefaultIndex()
  {
    // Reaching this asserts. The return value 0 applies only when assertions are disabled.
    assert false;
    return 0;
  }

  /**
   * Get the kind of this object. Used in identifying the report object in the container
   * tables.
   * @return int the kind of this object
   */
  @Override
  protected int getNameStartIndex()
  {
    // This kind code identifies text objects in the container tables.
    return 2;
  }

  /**
   * Returns field properties if applicable else null
   */
  public FieldProperties getFieldProperties()
  {
    assert false;
    return null;
  }

  /**
   * Assign this object to a new section
   * @param newSection new parent section
   */
  @Override
  void setSection(Section newSection)
  {
    // Assigning the same section again does nothing, so the definition is not reassigned
    // needlessly.
    if (getSection() == newSection)
    {
      return;
    }

    super.setSection(newSection);
    if (m_textDefinition != null)
    {
      // Paragraph elements are moved into the new section along with the object.
      m_textDefinition.assignSection(newSection);
    }
  }

  /**
   * Get the font color properties of this text object. Returns the first element's
   * properties.
   * @return FontColourProperties font colour properties
   */
  @Override
  public FontColourProperties getFontColourProperties()
  {
    // Only the first element of the first paragraph is consulted. Other elements may use different
    // fonts.
    Paragraph paragraph = m_textDefinition.getParagraph(0);
    if (paragraph != null)
    {
      ParagraphElement paragraphElement = paragraph.getElements().get(0);
      if (paragraphElement != null)
      {
        return paragraphElement.getFontColourProperties();
      }
    }
    return null;
  }

  /**
   * Collect fonts for all <CODE>FontColourProperties</CODE> in this object's <CODE>TextDefinition</CODE>
   * @param fonts set of fonts to collect fonts into
   * @return <code>true</code> if unresolved fonts were collected, <code>false</code>
   * otherwise
   */
  boolean collectFonts(Collection fonts)
  {
    boolean hasUnresolvedFonts = false;
    TextDefinition definition = getTextDefinition();
    for (int i = 0; i < definition.paragraphCount(); i++)
    {
      List elts = definition.getParagraph(i).getElements();
      for(Iterator it = elts.iterator() ; it.hasNext() ;)
      {
        ParagraphElement paragraphElement = (ParagraphElement) it.next();
        if (collectFont(fonts, paragraphElement.getFontColourProperties()))
        {
          hasUnresolvedFonts = true;
        }
      }
    }
    return hasUnresolvedFonts;
  }

  /**
   * Adds the font of one element's properties to fonts.
   * @return <code>true</code> when the properties hold no font (an unresolved one)
   */
  private static boolean collectFont(Collection fonts, FontColourProperties fontColourProperties)
  {
    LogicalFont font = fontColourProperties.getFont();
    if (font == null)
    {
      return true;
    }
    fonts.add(font);
    return false;
  }

  /**
   * Set the colour of this text object.
   * @param colour new colour for all elements
   */
  void setColour(Color colour)
  {
    TextDefinition definition = getTextDefinition();
    for (int i = 0; i < definition.paragraphCount(); i++)
    {
      List elts = definition.getParagraph(i).getElements();
      for (Iterator it = elts.iterator(); it.hasNext(); )
      {
        ParagraphElement paragraphElement = (ParagraphElement) it.next();
        paragraphElement.setColour(colour);
      }
    }
  }

  /**
   * Set the non-formatted text of this text object. Any existing text is replaced.
   * @param text the new text
   */
  public void setText(String text)
  {
    // Whether fields existed is captured before the text is rebuilt. Afterwards the definition
    // holds only plain text, and the report is marked modified only if fields were removed.
    TextDefinition definition = getTextDefinition();
    boolean hasFields = definition.hasFields();

    // Keep the first paragraph, remove the rest
    for (int i = definition.paragraphCount()-1; i > 0; i--)
    {
      definition.removeParagraphAt(i);
    }

    // Keep the first paragraph element, replace all non-first ones.
    Paragraph firstParagraph = definition.getParagraph(0);
    // Elements after the first are removed last to first, for the same reason as above.
    for (int i = firstParagraph.getElements().size()-1; i > 0; i--)
    {
      firstParagraph.removeElement((firstParagraph.getElements().get(i)));
    }
    ParagraphElement firstElement = (firstParagraph.getElements().get(0));
    // The replacement element starts empty but keeps the first element's font, colour and style.
    // The new text then inherits that formatting.
    TextElement newFirstElement = new TextElement("", firstElement.getFontColourProperties(), firstElement.getFlags());
    firstParagraph.removeElement(firstElement);
    firstParagraph.addElement(newFirstElement);

    // Append the new text.
    definition.appendTextToLast(text, true);

    if (hasFields)
    {
      getDefinition().markModified();
    }
  }

  /**
   * Replace this object's text with a copy of the source object's text: its paragraphs (with
   * their format) and elements; text and field elements are copied, tags are shared.
   * @param source text object to copy the text of
   */
  void copyTextFrom(TextObject source)
  {
    TextDefinition from = source.getTextDefinition();
    TextDefinition copy = new TextDefinition();
    for (int i = 0; i < from.paragraphCount(); i++)
    {
      Paragraph sourceParagraph = from.getParagraph(i);
      Paragraph paragraph = Paragraph.copyOf(sourceParagraph);
      for (ParagraphElement element : sourceParagraph.getElements())
      {
        if (element instanceof TextElement)
        {
          paragraph.addElement(TextElement.copy((TextElement) element));
        }
        else if (element instanceof FieldElement)
        {
          paragraph.addElement(FieldElement.copy((FieldElement) element));
        }
        else
        {
          paragraph.addElement(element);
        }
      }
      copy.appendParagraph(paragraph);
    }
    setTextDefinition(copy);
  }

  /**
   * Replace the text with the given plain text in the given font and colour (as setText, then the
   * whole text takes the font and colour).
   * @param text new text
   * @param font font of the text
   * @param colour colour of the text
   */
  public void setText(String text, LogicalFont font, Color colour)
  {
    setText(text);
    setFontColour(new FontColourProperties(getDefinition().getFontManager(), font, colour));
  }

  /**
   * Set the font properties of this object
   * @param fontColourProperties new properties
   */
  @Override
  void setFontColour(FontColourProperties fontColourProperties)
  {
    TextDefinition definition = getTextDefinition();
    for (int i = 0; i < definition.paragraphCount(); i++)
    {
      List elts = definition.getParagraph(i).getElements();
      for (Iterator it = elts.iterator(); it.hasNext(); )
      {
        ParagraphElement paragraphElement = (ParagraphElement) it.next();
        paragraphElement.setFontColour(fontColourProperties);
      }
    }
  }

  /**
   * Apply font and colour attribute changes to every element of the text.
   * @param attrs attributes to apply
   * @return <code>true</code> if any one element's properties changed
   */
  boolean applyAttributeChanges(Collection<FormattingAttribute<FontColourPropertiesEnum>> attrs)
  {
    boolean result = false;
    TextDefinition definition = getTextDefinition();
    for (int i = 0; i < definition.paragraphCount(); i++)
    {
      for (Iterator it = definition.getParagraph(i).getElements().iterator(); it.hasNext(); )
      {
        ParagraphElement paragraphElement = (ParagraphElement) it.next();
        if (paragraphElement.getFontColourProperties().applyAttributes(attrs, getDefinition(), this))
        {
          result = true;
        }
      }
    }
    return result;
  }

  /**
   * Set the alignment of this object
   * @param type new alignment type
   */
  void setAlignment(AlignmentType type)
  {
    TextDefinition definition = getTextDefinition();
    for (int i = 0; i < definition.paragraphCount(); i++)
    {
      definition.getParagraph(i).setAlignment(type);
    }
  }

  /**
   * Set the font properties of this object
   * @param props new properties
   */
  void setFontProperties(TextFontProperties props)
  {
    TextDefinition definition = getTextDefinition();
    if (definition == null)
    {
      return;
    }
    int paragraphCount = definition.paragraphCount();

    for (int i = 0; i < paragraphCount; i++)
    {
      Paragraph paragraph = definition.getParagraph(i);
      // The context is looked up again for each paragraph. Without a context the method returns
      // with only the earlier paragraphs changed, or none at all.
      ReportDefinitionModel reportcontext = getDefinition();
      if (reportcontext == null)
      {
        return;
      }
      FontManager fontManager = reportcontext.getFontManager();
      List elts = paragraph.getElements();

      for (Iterator it = elts.iterator(); it.hasNext(); )
      {
        ParagraphElement paragraphElement = (ParagraphElement) it.next();
        FontColourProperties fontColourProperties = paragraphElement.getFontColourProperties();
        FontDesc fontDesc = fontColourProperties.getFont().toFontDesc();
        // Only the attributes set in props are applied over each element's own font. Other
        // attributes of each element are kept.
        fontDesc.apply(props.getFontDesc());
        LogicalFont font = fontManager.getLogicalFont(fontDesc);
        fontColourProperties.setFont(font);
        fontColourProperties.setColour(props.getColour());
        // The element's colour is set from the properties just updated, so the element and its
        // properties hold the same colour.
        paragraphElement.setColour(fontColourProperties.getColour());
      }
    }
  }

  public static class TextFontProperties
  {
    private FontDesc  fontDesc;
    private Color colour;
    private int size;

    public TextFontProperties()
    {
      fontDesc = new FontDesc();
    }

    public int getSize()
    {
      return size;
    }

    public void setSize(int size)
    {
      this.size = size;
    }

    public Color getColour()
    {
      return colour;
    }

    public void setColour(Color colour)
    {
      this.colour = colour;
    }

    public FontDesc getFontDesc()
    {
      return fontDesc;
    }

    public void setFontDesc(FontDesc fontDesc)
    {
      this.fontDesc = fontDesc;
    }

    /**
     * The character spacing asked for with these properties; the text's elements keep no
     * character spacing, so setFontProperties does not apply it.
     */
    private int characterSpacing;

    public int getCharacterSpacing()
    {
      return characterSpacing;
    }

    public void setCharacterSpacing(int characterSpacing)
    {
      this.characterSpacing = characterSpacing;
    }
  }

  /**
   * Gets the font info that are common to every character in the object
   * @return The list of font info common to every character in the object
   */
  TextFontProperties getCommonFontProperties()
  {
    // The first element sets the starting font, colour and size. Every later element narrows the
    // font description by intersection. Colour and size always come from the first element only.
    TextDefinition definition = getTextDefinition();
    TextFontProperties props = new TextFontProperties();
    int paragraphCount = definition.paragraphCount();

    for (int paraIndex = 0; paraIndex < paragraphCount; paraIndex++)
    {
      Paragraph paragraph = definition.getParagraph(paraIndex);
      if (paragraph == null)
      {
        // A missing paragraph or element makes the whole result null, not a partial result.
        return null;
      }
      int elementCount = paragraph.getElements().size();
      for (int elementIndex = 0; elementIndex < elementCount; elementIndex++)
      {
        ParagraphElement paragraphElement = paragraph.getElements().get(elementIndex);
        if (paragraphElement == null)
        {
          return null;
        }

        FontColourProperties fontColourProperties = paragraphElement.getFontColourProperties();
        FontDesc fontDesc = fontColourProperties.getFont().toFontDesc();

        if (paraIndex == 0 && elementIndex == 0)
        {
          props.setFontDesc(fontDesc);
          Color colour = fontColourProperties.getColour();
          props.setColour(colour);
          props.setSize(paragraphElement.getFlags());
        }
        else
        {
          // Once the mask is zero there is nothing left to intersect.
          if (props.getFontDesc().mask != 0)
          {
            props.getFontDesc().clearMatching(fontDesc);
          }
        }

        // nothing left in common
        if (props.getFontDesc().mask == 0)
        {
          return props;
        }
      }
    }
    return props;
  }

  /**
   * Get the format properties of a paragraph.
   * @param paragraphNo zero-based paragraph number
   * @return ParagraphFormat paragraph properties
   */
  public final ParagraphFormat getParagraphFormat(int paragraphNo)
  {
    if (paragraphNo < 0)
    {
      return null;
    }
    Paragraph paragraph = getTextDefinition().getParagraph(paragraphNo);
    if (paragraph == null)
    {
      return null;
    }

    return new ParagraphFormat(paragraph.getAlignment(), paragraph.getLineSpacingType(), paragraph.getLineSpacing(),
        paragraph.getFirstLineIndent(), paragraph.getLeftIndent(), paragraph.getRightIndent(), paragraph.getReadingOrder());
  }

  /**
   * Get the text definition structure.
   * @return TextDefinition the text definition structure
   */
  public TextDefinition getTextDefinition()
  {
    return m_textDefinition;
  }

  /**
   * Set the text definition structure. The old <CODE>TextDefinition</CODE> is
   * completely cleared. If the new <CODE>TextDefinition</CODE> is different and it has
   * or has had any fields, then mark the report as modified.
   * @param newDefinition new <CODE>TextDefinition</CODE> structure
   */
  void setTextDefinition(TextDefinition newDefinition)
  {
    // The same definition may not be set twice. Clearing the old one below would otherwise empty
    // the new one too.
    assert m_textDefinition != newDefinition;

    boolean clearedFields = false;

    // if there is an old definition, add the object to the change monitor list and clear the
    //  text definition
    if (m_textDefinition != null)
    {
      // Read this before clear(), because clearing empties the old definition and hasFields()
      // would then report false.
      clearedFields = m_textDefinition.hasFields();
      // The old definition is detached from this object, then emptied.
      m_textDefinition.removeDependent(this);
      m_textDefinition.clear();
    }

    // set new definition
    m_textDefinition = newDefinition;
    if (m_textDefinition != null)
    {
      // The new definition is owned by this object. Paragraph element changes then reach onChange.
      m_textDefinition.addDependent(this);
    }

    // If, and only if, one or both definition(s) contained fields, then report
    //  document has been modified.
    if (clearedFields || (m_textDefinition != null && m_textDefinition.hasFields()))
    {
      // Runs when the old definition, the new one or both contained fields. A null new definition,
      // as in detach(), counts only the old one.
      getDefinition().markModified();
    }
  }

  /**
   * Check if the object is growable.
   * @return <code>true</code> if the object is growable
   */
  public boolean isGrowable()
  {
    return m_bGrowable;
  }

  /**
   * Check if the object is shrinkable.
   * @return <code>true</code> if the object is shrinkable
   */
  public boolean isShrinkable()
  {
    return m_bShrinkable;
  }

  /**
   * Set the growable property of the object.
   * @param growable <code>true</code> if the object is growable
   */
  public void setGrowable(boolean growable)
  {
    m_bGrowable = growable;
  }

  /**
   * Set the shrinkable property of the object.
   * @param shrinkable <code>true</code> if the object is shrinkable
   */
  public void setShrinkable(boolean shrinkable)
  {
    m_bShrinkable = shrinkable;
  }

  /**
   * Set the line spacing for this object.
   * @param lineSpacing line spacing value
   */
  public void setLineSpacing(int lineSpacing)
  {
    m_nLineSpacing = lineSpacing;
  }

  /**
   * Does this field have any formatted text?
   * @return <code>true</code> if this field definition has formatted text
   */
  public boolean hasFormattedText()
  {
    return (m_textDefinition != null && m_textDefinition.hasFields());
  }

  /**
   * Collect field definitions from this object's text definition
   * @param fieldSet field definitions are added to this structure
   */
  public void collectFieldDefinitions(Set<FieldDefinition> fieldSet)
  {
    if (m_textDefinition != null)
    {
      m_textDefinition.collectFieldDefinitions(fieldSet);
    }
  }

  /**
   * Load a text object from a stream.
   * @param archive input archive
   * @param context report context
   * @param containerObject parent section or grid
   * @return ReportObject a newly allocated object
   */
  static ReportObject load(ITslvInputRecordArchive archive, ReportDefinitionModel context, IReportObjectContainer containerObject) throws SaveLoadException,
      ArchiveException
  {

    TextObject object = new TextObject(containerObject);

    if (containerObject instanceof GridObject)
    {
      return object.loadInGrid(archive, context, (GridObject) containerObject);
    }
    else
    {
      return object.loadStandalone(archive,
                                   context,
                                   object.getSection());
    }
  }


  /**
   * Record order: grid content header, contained object header, report object data, paragraphs,
   * grid content end. store() writes the records in this same order when the object is in a grid.
   */
  TextObject loadInGrid(ITslvInputRecordArchive archive, ReportDefinitionModel context, GridObject gridObject) throws SaveLoadException,
      ArchiveException
  {
    assert isVisible();

    if (isVisible())
    {
      // grid content header
      archive.loadNextRecord(8509, 3072, 8001);
      // contained object header
      archive.loadNextRecord(8507, 3072, 8001);

      // Get properties
      Section section = getGridObject().getSection();
      LoadInfo loadInfo = loadHeader(archive, context, section);
      CrystalAssert.ASSERT(!loadInfo.isHeading, "Failed Assert: info.isHeading == false");
      // The first skip ends the contained object header. The second one ends the grid content
      // header that encloses it.
      archive.skipRestOfRecord();

      archive.skipRestOfRecord();

      // A negative width is reset to zero.
      if (size.cx < 0)
      {
        size = new TwipSize(0, size.cy);
      }

      super.loadTslvWithSection(archive, context, section);

      // Load the paragraph list
      loadDefinition(archive, loadInfo.index);

      // grid content end
      archive.loadNextRecord(8510, 3072, 8001);

      archive.skipRestOfRecord();

      //finish load
      afterLoad();
    }
    return this;
  }


  /**
   * The object end record is always consumed, even when a heading was loaded, so the archive is
   * left at the next object.
   */
  TextObject loadStandalone(ITslvInputRecordArchive archive, ReportDefinitionModel context, Section section) throws  SaveLoadException, ArchiveException
  {
    // Get properties
    LoadInfo loadInfo = loadHeader(archive, context, section);

    archive.skipRestOfRecord();

    super.loadTslvWithSection(archive, context, section);

    // Load the paragraph list
    loadDefinition(archive, loadInfo.index);

    // Heading
    TextObject textObject = null;
    if (loadInfo.isHeading)
    {
      // For a heading, the object built by FieldHeadingObject.loadHeading replaces this one as the
      // result.
      textObject = FieldHeadingObject.copyOf(archive, this);
    }

    // object end
    archive.loadNextRecord(8508, 3072, 8001);
    archive.skipRestOfRecord();

    if (loadInfo.isHeading)
    {
      return textObject;
    }
    else
    {
      return this;
    }
  }

  /**
   * The end record type depends on the container: 8510 for objects in a grid, 8508 for standalone
   * objects. The matching loader expects that type.
   */
  @Override
  void saveTslv(ITslvOutputRecordArchive archive, ReportDefinitionModel context ) throws SaveLoadException, ArchiveException
  {
    boolean isInGrid = isVisible();

    // contained object header
    if (isInGrid)
    {
      // Only grid objects wrap their header in a contained-object record. loadInGrid reads one
      // record more than loadStandalone.
      archive.startRecord(8509, 3072, 4);
    }

    storeHeader(archive, context);

    if (isInGrid)
    {
      archive.endRecord();
    }

    saveReferences(archive, context);

    storeDefinition(archive);

    // Only heading objects write the extra heading record. The base storeHeading only asserts.
    if (this instanceof FieldHeadingObject)
    {
      storeHeading(archive);
    }

    // object end
    if (isInGrid)
    {
      archive.startRecord(8510, 3072, 0);
    }
    else
    {
      archive.startRecord(8508, 3072, 0);
    }
    archive.endRecord();
  }

  void storeHeader(ITslvOutputRecordArchive archive, ReportDefinitionModel context)
     throws SaveLoadException, ArchiveException
  {
    archive.startRecord(8507, 3072, 4);
    super.saveTslv(archive, context);

    // This placeholder flag keeps the record layout intact. loadHeader reads it and throws it
    // away.
    archive.storeBoolean(false);
    archive.storeBoolean(m_bGrowable);
    archive.storeBoolean(m_bShrinkable);
    // Line spacing is written as an unsigned 16-bit value, so only 0 to 65535 survives a store and
    // load.
    archive.storeInt16u(m_nLineSpacing);

    // The paragraph count is written here. loadHeader reads it back into LoadInfo.index, and
    // loadDefinition then uses it as the number of paragraphs to read.
    archive.storeInt16u(m_textDefinition.paragraphCount());
    archive.storeInt32(m_textFlags);
    // The heading flag tells loadStandalone to read a heading record after the paragraph list.
    archive.storeBoolean((this instanceof FieldHeadingObject));

    archive.endRecord();
  }

  /**
   * The fields are read in exactly the order storeHeader writes them. Adding, removing or
   * reordering a field in one method requires the same change in the other.
   */
  LoadInfo loadHeader(ITslvInputRecordArchive archive, ReportDefinitionModel context, Section section) throws  SaveLoadException, ArchiveException
  {
    LoadInfo loadInfo = new LoadInfo();

    super.loadTslv(archive, context);

    // unused flag
    archive.loadBoolean();

    m_bGrowable = archive.loadBoolean();
    m_bShrinkable = archive.loadBoolean();
    m_nLineSpacing = archive.loadInt16u();
    // This is the paragraph count, not an object index. It is passed on to loadDefinition.
    loadInfo.index = archive.loadInt16u();
    m_textFlags = archive.loadInt32();
    // When this is true, loadStandalone returns the heading object it loads instead of this
    // object.
    loadInfo.isHeading = archive.loadBoolean();

    return loadInfo;
  }

  void storeDefinition(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException
  {
    // We depend on the TextDefinition having been instantiated before we get here
    assert m_textDefinition != null;

    m_textDefinition.saveRecords(archive);
  }

  /**
   * The definition must still be null here. setTextDefinition asserts against reusing a
   * definition, and it would otherwise clear an existing one.
   */
  void loadDefinition(ITslvInputRecordArchive archive, int paragraphCount) throws  SaveLoadException, ArchiveException
  {
    // Our TextDefinition must be null before we get here
    assert m_textDefinition == null;

    setTextDefinition(new TextDefinition());
    m_textDefinition.loadParagraphs(archive, this, paragraphCount);
  }

  protected void storeHeading(ITslvOutputRecordArchive archive) throws SaveLoadException
  {
    CrystalAssert.ASSERT(false, "Should call the store in FieldHeadingObject.");
  }

  /**
   * Save this object to output archive
   * @param outputarchive output archive
   * @throws SaveLoadException serialization exception
   * @throws NotImplementedException missing implementation
   */
  @Override
  public void saveToArchive(IOutputArchive outputarchive) throws SaveLoadException, ArchiveException, NotImplementedException
  {
    // Write order is: base data, growable, shrinkable, line spacing, definition, flags. loadFrom
    // must read in the same order.
    super.saveToArchive(outputarchive);

    outputarchive.storeBoolean(m_bGrowable);
    outputarchive.storeBoolean(m_bShrinkable);
    outputarchive.storeInt16u(m_nLineSpacing);
    m_textDefinition.save(outputarchive);
    // Written as 16 bits, matching loadFrom.
    outputarchive.storeInt16u(m_textFlags);
  }

  /**
   * Load text object definition from archive
   * @param inputarchive input archive
   * @param parent parent section or grid
   * @throws ArchiveException reading exception
   * @throws SaveLoadException deserialization exception
   */
  @Override
  void loadFrom(IInputArchive inputarchive, IReportObjectContainer parent)
      throws ArchiveException, SaveLoadException
  {
    super.loadFrom(inputarchive, parent);

    Section section = getSection();

    m_bGrowable = inputarchive.loadBoolean();
    m_bShrinkable = inputarchive.loadBoolean();
    m_nLineSpacing = inputarchive.loadInt16u();

    // A fresh definition is installed before loading, so the paragraphs read go into an empty
    // structure.
    setTextDefinition(new TextDefinition());
    getTextDefinition().load(inputarchive, section);

    m_textFlags = inputarchive.loadInt16u();
  }

  /**
   * Get the default name for this object. Can be any help resource key
   * @return default name
   * @see com.dranetor.reports.reportdefinition.ReportObject#getDefaultName()
   */
  @Override
  public String getDisplayName()
  {
    String defaultObjectName = super.getDisplayName();
    // A non-empty name from the base class wins. Otherwise the resource name is cached as the
    // caption, so later calls return it from the base class.
    if (defaultObjectName != null && defaultObjectName.length() > 0)
    {
      return defaultObjectName;
    }

    // No name has been defined, so use the default one.
    String result = loadResourceString("TEXTOBJECTCAPITAL");

    // Cache this object name on the object itself.
    setCachedName(result);
    return result;
  }

  /**
   * Text objects in grids are not resizable
   * @see com.dranetor.reports.reportdefinition.ReportObject#isResizable()
   */
  @Override
  public boolean isResizable(int direction)
  {
    // The grid positions its own members, so they cannot be resized individually.
    if (isVisible())
    {
      return false;
    }
    return super.isResizable(direction);
  }

  /**
   * Determine whether this object has the same width as its grid
   * @return true if this object has the same width as the grid
   */
  public boolean hasFullWidthGrid()
  {
    // This returns true if the grid is full width. Otherwise it falls back to the object's own
    // full-width flag.
    if (isVisible())
    {
      GridObject gridObject = getGridObject();
      assert gridObject != null;
      if (gridObject.isFullWidth())
      {
        return true;
      }
    }
    return super.isFullWidth();
  }

  /**
   * Set the size of this object.
   * @param newSize new size
   * @see com.dranetor.reports.reportdefinition.ReportObject#setSize(com.dranetor.reports.common.TwipSize)
   */
  @Override
  public void setSize(TwipSize newSize)
  {
    if (isVisible())
    {
      // For a grid member, the grid is told about the new rectangle before the local size changes.
      TwipRect rect = new TwipRect(getPosition(), newSize);
      GridObject gridObject = getGridObject();
      assert gridObject != null;
      gridObject.placeObject(this, rect);
    }
    size = newSize;
  }

  /**
   * Callback for changes in dependancy parents
   * @see com.dranetor.reports.common.IDependeeChangedListener#onChange(java.lang.Object,
   * com.dranetor.reports.common.ChangeType, java.lang.Object)
   */
  public void dependeeChanged(Object oldParent, ChangeType changeType, Object changeInfo)
  {
    // Only paragraph element changes are handled. All other change types are ignored.
    if (changeType != ChangeType.changeParagraphElement)
    {
      return;
    }

    ParagraphElementChangedData paragraphElementChange = (ParagraphElementChangedData) changeInfo;
    ParagraphElement element = paragraphElementChange.getParagraphElement();

    if (getSection() == null)
    {
      // No longer in a section
      assert false;
      return;
    }
    switch (paragraphElementChange.getChangeType())
    {
      // A field element about to be deleted is replaced in place through replaceFieldElement.
      case toBeDeleted:
        if (element instanceof FieldElement)
        {
          replaceFieldElement((FieldElement) element);
        }
        break;
    }
  }

  /**
   * Collect all dependecies of this object.
   * @param collector dependency collector
   * @param options dependency collection prefs
   */
  @Override
  public void collectDependencies(Set<FieldDefinition> collector, DependencyFieldSetOptions options)
  {
    super.collectDependencies(collector, options);

    m_textDefinition.collectDependencies(collector, options);
  }

  /**
   * Create a text object in a grid with a specific alignment and fontColourProperties
   * @param parent parent grid
   * @param text object text
   * @param formatOptions format options (alignment, font, colour), may be null
   * @return TextObject new text Object
   */
  static TextObject createInGrid(GridObject parent, String text, ObjectInGridFormatOptions formatOptions)
  {
    LogicalFont font = null;
    Color colour = null;

    // Without format options the grid default font (kind 6) is used with no colour, and createText
    // turns the missing colour into black.
    if (formatOptions != null)
    {
      font = formatOptions.getFontColourProperties().getFont();
      colour = formatOptions.getFontColourProperties().getColour();
    }
    else
    {
      font = parent.getReportDefinition().getDefaultFont(6);
    }

    TextObject result = TextObject.createText(parent, text, font, colour);

    if (formatOptions != null)
    {
      AlignmentType align = formatOptions.getAlignment();

      // A defaultAligned alignment is stored as left. Any other alignment is kept as given.
      result.getTextDefinition().getParagraph(0).setAlignment(
                    (align == AlignmentType.defaultAligned ? AlignmentType.left : align));
      result.setFontColour(formatOptions.getFontColourProperties());
    }

    return result;
  }

  /**
   * This creates a text object to put in place of objects which cannot be loaded
   * properly during an open.
   *
   * @param obj The object that could not be loaded properly.
   * @param name The name to put in the generated text object.
   */
  public static TextObject createUnsupported(ReportObject obj, String name)
  {
    String unsupportedText = ReportDefinitionResources.loadString(obj.getDefinition().getLocale(), "UnsupportedObject");
    name = unsupportedText + ": " + name;
    // A null font makes createText use the default font. The red text marks the placeholder.
    TextObject txo = TextObject.createText(obj.getSection(), name, null, Color.RED);

    // Set the border around the item so we can see where it is
    AdornmentProperties adornProps = txo.getAdornmentProperties();
    adornProps.setLeftLineStyle(LineStyle.dotLine);
    adornProps.setRightLineStyle(LineStyle.dotLine);
    adornProps.setTopLineStyle(LineStyle.dotLine);
    adornProps.setBottomLineStyle(LineStyle.dotLine);

    //Set the size and name on the text object
    txo.setSize(obj.size);
    // The placeholder takes the failed object's name and size, so it occupies the same place in
    // the layout.
    txo.setName(obj.getDisplayName());
    return txo;
  }


  /**
   * Get the line spacing of this object
   * @return line spacing value
   */
  public int getLineSpacing()
  {
    return m_nLineSpacing;
  }

  /**
   * Create a new text object.
   * @param parent parent section or grid
   * @return TextObject new text object
   */
  protected static TextObject create(IReportObjectContainer parent)
  {
    assert parent != null;

    return createText(parent,
                      "",
                      parent.getReportDefinition().getDefaultFont(1),
                      Color.BLACK);
  }

  /**
   * Create a text object with preset text and fontColourProperties
   * @param parent parent container
   * @param text preset content
   * @param font preset font
   * @param colour preset colour
   * @return TextObject new text object
   */
  public static TextObject createText(IReportObjectContainer parent, String text, LogicalFont font, Color colour)
  {
    TextObject result = new TextObject(parent);
    // Null font and colour fall back to the default font (kind 1) and black.
    if (font == null)
    {
      font = parent.getReportDefinition().getDefaultFont(1);
    }
    if (colour == null)
    {
      colour = Color.BLACK;
    }
    result.initialize(text, font, colour);
    return result;
  }

  /**
   * Construct a text object from scratch
   * @param text preset text
   * @param font preset font
   * @param colour preset colour
   */
  void initialize(String text, LogicalFont font, Color colour)
  {
    assert font != null;

    // Building a new definition requires that none is set yet, because of the assert in
    // setTextDefinition.
    setTextDefinition(new TextDefinition());

    Paragraph paragraph = new Paragraph(getDefinition());
    m_textDefinition.appendParagraph(paragraph);

    FontManager fontManager = getDefinition().getFontManager();
    paragraph.addElement(new TextElement(text, new FontColourProperties(fontManager, font, colour), 0));
  }

  /**
   * @return the plain text of this object's text definition
   */
  public String getText()
  {
    return getTextDefinition().getText();
  }

  /**
   * Calculate the preferred size of this object.
   * @return preferred width and height
   */
  @Override
  TwipSize getDefaultSize()
  {
    // Measure the text with the default font
    return getSection().getReportDefinition().getDefaultFont(1).getStringSize(getTextDefinition().getText());
  }

  /**
   * Replace the element that has changed
   * @param changedElement element to replace
   * @return <code>true</code> if it replaced the element
   */
  boolean replaceFieldElement(FieldElement changedElement)
  {
    // loop over paragraphs and replace if found
    for (int i = 0; i < m_textDefinition.paragraphCount(); i++)
    {
      Paragraph paragraph = m_textDefinition.getParagraph(i);
      // Only the first paragraph containing the element is updated.
      int index = paragraph.getElements().indexOf(changedElement);
      if (index >= 0)
      {
        paragraph.updateElement(changedElement, index);
        return true;
      }
    }
    return false;
  }

  /**
   * Remove an embedded field element from the paragraph that holds it.
   * @param element field element to remove
   * @return <code>true</code> if the element was found and removed
   */
  boolean removeEmbeddedField(FieldElement element)
  {
    for (int i = 0; i < m_textDefinition.paragraphCount(); i++)
    {
      Paragraph paragraph = m_textDefinition.getParagraph(i);
      int index = paragraph.getElements().indexOf(element);
      if (index >= 0)
      {
        paragraph.removeFieldElement(element, index);
        return true;
      }
    }
    return false;
  }

  /**
   * Insert text at a specified position. Html and rtf text is formatted if requested.
   * @param text text to insert
   * @param position zero-based insertion position
   * @param formatText need to format text
   */
  void insertText(String text, int position, boolean formatText)
  {
    // Null or empty text leaves the definition unchanged.
    if (text == null || text.equals(""))
    {
      return;
    }

    TextDefinition newDefinition = new TextDefinition();
    TextDefinition formattedStuff = new TextDefinition();
    TextDefinition afterInsertionDefinition = getTextDefinition();

    ParagraphFormat defaultFormat = null;

    // set default format
    Paragraph tempParagraph = new Paragraph(getDefinition());
    // defaultFormat is still null at this point. The real default format is computed only after
    // the text before the insertion point has been copied.
    tempParagraph.applyFormat(defaultFormat);

    newDefinition.appendParagraph(tempParagraph);

    // append text before insertion point
    newDefinition.appendText("", getFontColourProperties(), 0, true);
    // Characters 0 up to position are copied first. With position 0 nothing is copied and only the
    // empty lead element remains.
    newDefinition.appendRange(afterInsertionDefinition, 0, position);

    // get format at the last paragraph
    Paragraph lastParagraph = newDefinition.getParagraph(newDefinition.paragraphCount() - 1);
    defaultFormat = new ParagraphFormat(lastParagraph.getAlignment(),
                                        lastParagraph.getLineSpacingType(),
                                        lastParagraph.getLineSpacing(),
                                        lastParagraph.getFirstLineIndent(),
                                        lastParagraph.getLeftIndent(),
                                        lastParagraph.getRightIndent(),
                                        lastParagraph.getReadingOrder());


    // The type is detected even when formatting is off, but it is only used when formatText is
    // true.
    TextInterpretationType inputTextType = RichTextImporter.detectInterpretation(text);
    if (formatText)
    {
      try
      {
        if (inputTextType == TextInterpretationType.html)
        {
          RichTextImporter htmlParser = new RichTextImporter(formattedStuff, getFontColourProperties(), 0, defaultFormat, getDefinition());
          htmlParser.loadHtml(text);
        }
        else if (inputTextType == TextInterpretationType.rtf)
        {
          RichTextImporter rtfParser = new RichTextImporter(formattedStuff, getFontColourProperties(), 0, defaultFormat, getDefinition());
          rtfParser.loadRtf(text);
        }
        else
        {
          newDefinition.appendText(text, getFontColourProperties(), 0, true);
        }
      }
      catch (Exception e)
      {
        formattedStuff = new TextDefinition();
        newDefinition.appendText(text, getFontColourProperties(), 0, true);
      }
    }
    else
    {
      newDefinition.appendText(text, getFontColourProperties(), 0, true);
    }

    // append new text
    newDefinition.appendRange(formattedStuff, 0, formattedStuff.totalLength());

    // append text after insertion point
    newDefinition.appendRange(afterInsertionDefinition, position, afterInsertionDefinition.totalLength());

    // The original definition was only read from. Replacing it clears it and marks the report
    // modified when fields are involved.
    setTextDefinition(newDefinition);

  }

  /**
   * Insert the contents of a file.
   * @param fileName file to seerialize in
   * @param position zero-based insertion position
   * @throws IOException a file exception of sorts
   */
  public void insertFile(String fileName, int position) throws IOException
  {
    File f = new File(fileName);
    FileReader fileReader = new FileReader(f);
    // The length is in bytes. Decoding can produce fewer characters, so only the first nread
    // characters are used.
    int nlen = (int) f.length();
    char[] achBuf = new char[nlen];
    // the file length is in bytes, so fewer characters may be read
    int nread = 0;
    int count;
    // The loop stops when the buffer is full or the reader reports end of stream. A zero-length
    // file reads nothing and inserts nothing.
    try
    {
      while (nread < nlen && (count = fileReader.read(achBuf, nread, nlen - nread)) > 0)
      {
        nread += count;
      }
    }
    finally
    {
      fileReader.close();
    }

    insertText(new String(achBuf, 0, nread), position, true);
  }

  /**
   * Set the formatting of this object. Any previous formatting is discarded.
   * @param fontColourProperties style properties
   * @param size style param
   * @param startPos start character to format
   * @param endPos end character to format
   */
  public void setFormatting(FontColourProperties fontColourProperties, int size, int startPos, int endPos)
  {
    TextDefinition textDefinition = getTextDefinition();
    if ( textDefinition == null )
    {
      throw new IllegalArgumentException("text definition is null");
    }
    // The positions must be in order; unlike deleteRange, they are not swapped.
    if ( startPos > endPos )
    {
      throw new IllegalArgumentException("start pos > end pos");
    }

    // find paragraph(s) and element(s) for start position
    Paragraph  startParagraph = textDefinition.findParagraphAtOffset(startPos);
    int        startOffset    = textDefinition.offsetWithinParagraph(startPos);

    // find paragraph(s) and element(s) for end position
    Paragraph  endParagraph   = textDefinition.findParagraphAtOffset(endPos);
    int        endOffset      = textDefinition.offsetWithinParagraph(endPos);

    // find element contained the start position
    ParagraphElement curElement  = startParagraph.getElementAt(startOffset);
    int              elementOffset = startParagraph.getOffsetInElement(startOffset);

    // find element contained the end position
    ParagraphElement endElement = endParagraph.getElementAt(endOffset);
    int              endElementOffset = endParagraph.getOffsetInElement(endOffset);

    // check if start postion and end position are in the same element
    if (curElement == endElement )
    {
      // When both positions fall in one element, only that element's sub-range is formatted.
      startParagraph.applyFormatting(curElement, fontColourProperties, size, elementOffset, endElementOffset);
      return;
    }
    else
    {

      // process the rest of the first element
      startParagraph.applyFormatting(curElement, fontColourProperties, size, elementOffset, -1);

      // process the elements in between with the full range
      Paragraph curParagraph = startParagraph;
      ParagraphElement nextElement = curParagraph.getNextElement(curElement);
      if(nextElement == null)
      {
        // The first element ended its paragraph, so the walk continues at the first element of the
        // next paragraph.
        curParagraph = textDefinition.nextParagraph(curParagraph);
        nextElement  = curParagraph.getNextElement(null);
      }

      // Elements strictly between the start and the end get the full formatting.
      while(nextElement != null && nextElement != endElement)
      {
        nextElement.setFontColour(fontColourProperties);
        nextElement.setFlags(size);
        nextElement  = curParagraph.getNextElement(nextElement);
        if (nextElement == null)
        {
          curParagraph = textDefinition.nextParagraph(curParagraph);
          if (curParagraph !=null)
          {
            nextElement  = curParagraph.getNextElement(null);
          }
        }
      }

      // check if next element is the target element.
      if(nextElement != null && nextElement == endElement)
      {
        endParagraph.applyFormatting(nextElement, fontColourProperties, size, -1, endElementOffset);
      }
      else
      {
        // shouldn't go here
        assert false;
      }
    }
  }

  /**
   * Insert a field into this text object
   * @param pos zero-based paragraph index
   * @param paraPos insertion position within the paragraph
   * @param fieldDefinition field to insert
   */
  void insertField(int pos, int paraPos, FieldDefinition fieldDefinition, LogicalFont font, Color colour, int style)
  {
    // Both font and colour are required. A paragraph index out of range raises a separate error.
    if (font != null && colour != null)
    {
      FieldElement element = new FieldElement(getDefinition(), fieldDefinition, getDefinition().getFontManager(), font, colour, style);

      Paragraph curPara = getTextDefinition().getParagraph(pos);

      if (curPara != null)
      {
        curPara.insertElementAt(element, paraPos);
      }
      else
      {
        throw ExceptionFactory.invalidArgumentException("JRC00001484");
      }
      getDefinition().markModified();
    }
    else
    {
      throw new GeneralException("JRC00001482",
                                 "",
                                 ReportDefinitionResources.getFactory(),
                                 "ReportModificationException");
    }
  }

  /**
   * Insert a field element at a position.
   * @param definition field object for the new field
   * @param position zero-based insert position
   * @param fontStyle style of the new field element
   */
  void replaceWithField(FieldDefinition definition, LogicalFont font, Color colour, int position,int fontStyle)
  {
    if (getTextDefinition() != null && definition != null)
    {
      FieldElement element = new FieldElement(getDefinition(),definition, getDefinition().getFontManager(), font, colour, fontStyle);

      getTextDefinition().insertElement(element, position);
      getDefinition().markModified();
    }
    else
    {
      throw new GeneralException("JRC00001485",
                                 "",
                                 ReportDefinitionResources.getFactory(),
                                 "ReportModificationException");
    }

  }

  /**
   * Insert a field at a current position. Start with the same font as the character
   * before the insertion position.
   * @param definition field object for the new field
   * @param position zero-based insert position
   */
  void insertFieldAt(FieldDefinition definition, int position)
  {
    int     posBefore = 0;
    ParagraphElement lastElement = null;

    if (definition != null)
    {
      // The field takes the font of the character just before the insertion point. At position 0
      // the first character is used. For example, position 5 copies the font of character 4.
      int actPos = (position > 0) ? position - 1 : 0;

      // find paragraph and the last element in the paragraph
      Paragraph curPara = getTextDefinition().findParagraphAtOffset(actPos);
      posBefore   = getTextDefinition().offsetWithinParagraph(actPos);

      if (curPara != null)
      {
        lastElement = curPara.getElementAt(posBefore);

        // If no element is found, nothing is inserted, but the report is still marked modified.
        if (lastElement != null)
        {
          FontColourProperties  props = new FontColourProperties(lastElement.getFontColourProperties());
          FieldProperties fieldProps = new FieldProperties();
          FieldElement    element = new FieldElement(definition, props, fieldProps, lastElement.getFlags());
          getTextDefinition().insertElement(element, position);
        }

      }
    }
    else
    {
      throw new GeneralException("JRC00001486",
                                 "",
                                 ReportDefinitionResources.getFactory(),
                                 "ReportModificationException");
    }
    getDefinition().markModified();
  }

  /**
   * Delete a range of characters.
   * @param pos1 one end of the range
   * @param pos2 other end of the range
   */
  void deleteRange(int pos1, int pos2)
  {
    int  tempPos = pos1;
    int  position2 = pos2;

    TextDefinition textDefinition = getTextDefinition();

    // The endpoints are swapped so pos1 is never greater than position2. For example, (9, 3)
    // becomes (3, 9).
    if (pos1 > pos2)
    {
      pos1 = position2;
      position2   =tempPos;
    }

    boolean bFieldDeleted = false;

    Paragraph curParagraph = null;
    int  curParagraphOffset = 0;

    // find paragraph and element associated with start postion
    curParagraph        = textDefinition.findParagraphAtOffset(pos1);
    curParagraphOffset  = textDefinition.offsetWithinParagraph(pos1);

    Paragraph endParagraph = null;
    int  endParagraphOffset = 0;

    // find paragraph and element associated with end postion
    endParagraph        = textDefinition.findParagraphAtOffset(position2);
    endParagraphOffset  = textDefinition.offsetWithinParagraph(position2);

    int                startElePos      = 0;
    int                endElePos        = 0;
    ParagraphElement   curElement       = curParagraph.getElementAt(curParagraphOffset);
    startElePos         = curParagraph.getOffsetInElement(curParagraphOffset);
    ParagraphElement   endElement       = endParagraph.getElementAt(endParagraphOffset);
    endElePos           = endParagraph.getOffsetInElement(endParagraphOffset);

    if ( curElement ==  endElement )
    {
      // A deletion inside one element touches only that element. The report is marked modified
      // only for a field element.
      curParagraph.deleteText(curElement, startElePos, endElePos);
      if (curElement instanceof FieldElement)
      {
        getDefinition().markModified();
      }
      return;
    }
    else // the two target elements are different
    {
      ParagraphElement nextElement;
      ParagraphElement tempCurElement = null;
      ParagraphElement tempEndElement = null;

      // delete all the elements between the start and the end element
      tempCurElement  = curElement;
      while(tempCurElement != endElement)
      {
        nextElement = curParagraph.getNextElement(tempCurElement);
        // When the current paragraph runs out of elements, the next paragraph is merged into it.
        // All deleted and remaining elements then live in curParagraph.
        while(nextElement == null)
        {
          // merge with next
          textDefinition.mergeNextParagraph(curParagraph);

          nextElement = curParagraph.getNextElement(tempCurElement);
        }
        tempEndElement = nextElement;
        if (tempEndElement == endElement)
        {
          break;
        }
        if (tempEndElement instanceof FieldElement)
        {
          bFieldDeleted = true;
        }
        // Whole elements between the endpoints are detached. Removing a field among them marks the
        // report modified.
        curParagraph.removeElement(tempEndElement);
      }
      // delete left charaters in the start element
      curParagraph.deleteText(curElement, startElePos, -1);
      // delete left characters in the end element
      if (endElePos < endElement.getLength()-1)
      {
        curParagraph.deleteText(endElement, -1, endElePos);
      }
      else
      {
        // just detach the end element
        curParagraph.removeElement(endElement);
      }
    }
    if (bFieldDeleted)
    {
      getDefinition().markModified();
    }
  }


  /**
   * Clears the paragraph indicated by the specified paragraph number. (paragraph number
   * is zero-based.)
   * @param paragraphNumber the number of the paragraph to be cleared
   */
  void clearParagraph(int paragraphNumber)
  {
    TextDefinition textDefinition = getTextDefinition();
    // Indexes past the end assert and return. Negative indexes are not checked here.
    if (paragraphNumber >= textDefinition.paragraphCount())
    {
      CrystalAssert.ASSERT(false, "Incorrect paragraph index");
      return;
    }
    Paragraph curParagraph = textDefinition.getParagraph(paragraphNumber);
    curParagraph.removeAllElements();
  }


  private static class LoadInfo
  {
    public int index;
    public boolean isHeading;
  }
}
