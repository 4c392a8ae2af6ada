/*
 * Holds one section's page-flow flags, a background color stored as an int, a CSS class and
 * optional condition formulas, and copies, compares and reads or writes them as XML. Every setter
 * puts its assignment inside an IChange handed to the controllable mixin's makeChange, so the
 * mixin decides when a field actually changes. XML loading in readElement and createMember writes
 * the fields directly instead. doControllerModification sends a whole replacement format to the
 * report section controller for the owning section. getConditionFormulas creates the formulas
 * lazily and propagates the controller to them, while hasContent and saveContents read the field
 * so that they create nothing.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.ColorConverter;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.application.ReportSectionPropertyEnum;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.IXMLSerializationOptions;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.awt.Color;
import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class SectionFormat
  implements ISectionFormat, IClone, IXMLSerializable, IXMLSerializationOptions, IControllable
{
  /**
   * Stays null until getConditionFormulas creates it, createMember loads it, or a setter or copyTo
   * assigns it.
   */
  private SectionAreaFormatConditionFormulas conditionFormulas = null;
  private final ControllableMixin controllableMixin = new ControllableMixin(this);
  private boolean enableSuppress = false;
  private boolean enablePrintAtBottomOfPage = false;
  private boolean enableNewPageAfter = false;
  private boolean enableNewPageBefore = false;
  /**
   * Keep-together is the only flag that starts true, and hasContent compares it like the rest, so
   * a format where it was cleared differs from a new one.
   */
  private boolean enableKeepTogether = true;
  private boolean enableSuppressIfBlank = false;
  private boolean enableResetPageNumberAfter = false;
  private boolean enableUnderlaySection = false;
  private String cssClass = null;
  /**
   * Starts at -1 and is kept as a raw int; getBackgroundColor converts it with ColorConverter on
   * every call, and the BackColor element reads and writes it unchanged.
   */
  private int backgroundColorValue = -1;
  private boolean enableRelativePositions = false;
  /**
   * Holds the same text as the element name that readElement and saveContents use as literals.
   */
  private static final String ENABLE_RELATIVE_POSITIONS = "EnableRelativePositions";

  /**
   * Delegates to the source's copyTo with deepCopy true, so the values arrive through this
   * object's own setters and mixin.
   */
  public SectionFormat(ISectionFormat copyThis) {
    copyThis.copyTo(this, true);
  }

  public SectionFormat() {
  }

  public ControllableMixin getControllableMixin()
  {
    return this.controllableMixin;
  }

  /**
   * newValue must be a SectionFormat and ancestor 0 must be a Section, or the casts throw
   * ClassCastException. No field is assigned here; the controller sets the section's format
   * property to the new object as a whole.
   */
  public void doControllerModification(Object newValue)
    throws ReportSDKException
  {
    SectionFormat newFormat = (SectionFormat)newValue;
    Section section = (Section)this.controllableMixin.getAncestor(0);

    ((IEROMControllerInterface)this.controllableMixin.getControllerInterface()).getReportSectionController()
      .setProperty(section, ReportSectionPropertyEnum.format, newFormat);
  }

  public boolean isDirectlyControllable()
  {
    return true;
  }

  /**
   * The visitor may return a different object, so the result is stored back; a null field is
   * passed through as is.
   */
  public void enumerateMembers(IMemberVisitor v)
  {
    this.conditionFormulas = v.visit(this.conditionFormulas, true);
  }

  /**
   * Starts from a default instance, so every field the copy has comes from copyTo.
   */
  public Object clone(boolean deepCopy)
  {
    SectionFormat copy = new SectionFormat();
    copyTo(copy, deepCopy);
    return copy;
  }

  /**
   * Rejects a null destination with NullPointerException and a non-ISectionFormat with
   * ClassCastException. Values go through the destination's setters, so each one passes through
   * the destination's mixin.
   */
  public void copyTo(Object destination, boolean deepCopy)
  {
    if (destination == null) {
      throw new NullPointerException();
    }

    if (!(destination instanceof ISectionFormat)) {
      throw new ClassCastException();
    }

    ISectionFormat nextSectionFormat = (ISectionFormat)destination;

    nextSectionFormat.setEnableSuppress(this.enableSuppress);
    nextSectionFormat.setEnablePrintAtBottomOfPage(this.enablePrintAtBottomOfPage);
    nextSectionFormat.setEnableNewPageAfter(this.enableNewPageAfter);
    nextSectionFormat.setEnableNewPageBefore(this.enableNewPageBefore);
    nextSectionFormat.setEnableKeepTogether(this.enableKeepTogether);
    nextSectionFormat.setEnableSuppressIfBlank(this.enableSuppressIfBlank);
    nextSectionFormat.setEnableResetPageNumberAfter(this.enableResetPageNumberAfter);
    nextSectionFormat.setEnableUnderlaySection(this.enableUnderlaySection);
    nextSectionFormat.setEnableRelativePositions(this.enableRelativePositions);
    nextSectionFormat.setBackgroundColorValue(this.backgroundColorValue);
    nextSectionFormat.setCssClass(this.cssClass);

    // Deep copy with formulas present: the destination's formulas are created if absent by its
    // getter, then filled in place when CloneUtil.canCopyTo accepts them; otherwise a clone
    // replaces them.
    if ((this.conditionFormulas != null) && (deepCopy)) {
      if (CloneUtil.canCopyTo(this.conditionFormulas, nextSectionFormat.getConditionFormulas())) {
        this.conditionFormulas.copyTo(nextSectionFormat.getConditionFormulas(), deepCopy);
      }
      else nextSectionFormat.setConditionFormulas((SectionAreaFormatConditionFormulas)this.conditionFormulas.clone(deepCopy));

    }
    else
    {
      // A shallow copy, or a source without formulas, hands over the same reference or null, so
      // both formats then share one formulas object.
      nextSectionFormat.setConditionFormulas(this.conditionFormulas);
    }
  }

  public void endElement(String localName, Map namespaces)
  {
  }

  /**
   * A new Color is built on each call; nothing is cached.
   */
  public Color getBackgroundColor() {
    return ColorConverter.toColor(this.backgroundColorValue);
  }

  public int getBackgroundColorValue() {
    return this.backgroundColorValue;
  }

  /**
   * Creating on first read means calling this getter changes state, and propagateController gives
   * the new formulas the same controller as this format. This is why the comparison and save paths
   * read the field instead.
   */
  public SectionAreaFormatConditionFormulas getConditionFormulas() {
    if (this.conditionFormulas == null)
    {
      this.conditionFormulas = new SectionAreaFormatConditionFormulas();
      this.controllableMixin.propagateController(this.conditionFormulas);
    }
    return this.conditionFormulas;
  }

  public String getCssClass()
  {
    return this.cssClass;
  }

  public boolean getEnableKeepTogether()
  {
    return this.enableKeepTogether;
  }

  public boolean getEnableNewPageAfter()
  {
    return this.enableNewPageAfter;
  }

  public boolean getEnableNewPageBefore()
  {
    return this.enableNewPageBefore;
  }

  public boolean getEnablePrintAtBottomOfPage() {
    return this.enablePrintAtBottomOfPage;
  }

  public boolean getEnableResetPageNumberAfter() {
    return this.enableResetPageNumberAfter;
  }

  public boolean getEnableSuppress() {
    return this.enableSuppress;
  }

  public boolean getEnableSuppressIfBlank() {
    return this.enableSuppressIfBlank;
  }

  public boolean getEnableUnderlaySection() {
    return this.enableUnderlaySection;
  }

  public boolean getEnableRelativePositions()
  {
    return this.enableRelativePositions;
  }

  /**
   * Returns false for null or for anything that is not an ISectionFormat, then stops at the first
   * differing flag, color value or CSS class. For example, two formats that match except for
   * BackColor 0 against -1 return false at the color check. For another SectionFormat the formulas
   * are peeked so the compared object is not given empty formulas; other implementations go
   * through their getter, which may create them.
   */
  public boolean hasContent(Object compareThis)
  {
    if (compareThis == null) {
      return false;
    }
    if (!(compareThis instanceof ISectionFormat)) {
      return false;
    }
    ISectionFormat thisSectionFormat = (ISectionFormat)compareThis;

    if (this.enableSuppress != thisSectionFormat.getEnableSuppress())
      return false;
    if (this.enablePrintAtBottomOfPage != thisSectionFormat.getEnablePrintAtBottomOfPage())
      return false;
    if (this.enableNewPageAfter != thisSectionFormat.getEnableNewPageAfter())
      return false;
    if (this.enableNewPageBefore != thisSectionFormat.getEnableNewPageBefore())
      return false;
    if (this.enableKeepTogether != thisSectionFormat.getEnableKeepTogether())
      return false;
    if (this.enableSuppressIfBlank != thisSectionFormat.getEnableSuppressIfBlank())
      return false;
    if (this.enableResetPageNumberAfter != thisSectionFormat.getEnableResetPageNumberAfter())
      return false;
    if (this.enableUnderlaySection != thisSectionFormat.getEnableUnderlaySection())
      return false;
    if (this.enableRelativePositions != thisSectionFormat.getEnableRelativePositions()) {
      return false;
    }
    if (this.backgroundColorValue != thisSectionFormat.getBackgroundColorValue()) {
      return false;
    }
    if (!CloneUtil.equalStrings(this.cssClass, thisSectionFormat.getCssClass())) {
      return false;
    }
    // CloneUtil.hasContent makes the last decision, on this format's raw field against p.
    SectionAreaFormatConditionFormulas p = null;
    if ((thisSectionFormat instanceof SectionFormat))
    {
      p = ((SectionFormat)thisSectionFormat).peekConditionFormulas();
    }
    else {
      p = thisSectionFormat.getConditionFormulas();
    }
    if (!CloneUtil.hasContent(this.conditionFormulas, p))
    {
      return false;
    }

    return true;
  }

  // Returns the condition formulas without creating them when absent.
  SectionAreaFormatConditionFormulas peekConditionFormulas()
  {
    return this.conditionFormulas;
  }

  /**
   * Names are matched exactly and unknown elements are ignored. Values land in the fields
   * directly, not through makeChange. The names match the ones saveContents writes, so a saved
   * format reads back, and the ConditionFormulas element arrives through createMember instead.
   */
  public void readElement(String elementName, String value, Attributes attributes, Map namespaces)
  {
    if (elementName.equals("Suppress")) {
      this.enableSuppress = XMLConverter.getBooleanValue(value);
    }
    else if (elementName.equals("PrintAtBottomOfPage")) {
      this.enablePrintAtBottomOfPage = XMLConverter.getBooleanValue(value);
    }
    else if (elementName.equals("NewPageAfter")) {
      this.enableNewPageAfter = XMLConverter.getBooleanValue(value);
    }
    else if (elementName.equals("NewPageBefore")) {
      this.enableNewPageBefore = XMLConverter.getBooleanValue(value);
    }
    else if (elementName.equals("KeepTogether")) {
      this.enableKeepTogether = XMLConverter.getBooleanValue(value);
    }
    else if (elementName.equals("SuppressIfBlank")) {
      this.enableSuppressIfBlank = XMLConverter.getBooleanValue(value);
    }
    else if (elementName.equals("ResetPageNumberAfter")) {
      this.enableResetPageNumberAfter = XMLConverter.getBooleanValue(value);
    }
    else if (elementName.equals("UnderlaySection")) {
      this.enableUnderlaySection = XMLConverter.getBooleanValue(value);
    }
    else if (elementName.equals("EnableRelativePositions")) {
      this.enableRelativePositions = XMLConverter.getBooleanValue(value);
    }
    else if (elementName.equals("CssClass")) {
      this.cssClass = value;
    }
    else if (elementName.equals("BackColor")) {
      // XMLConverter.getInt parses the text as stored, with no range check, like
      // setBackgroundColorValue.
      this.backgroundColorValue = XMLConverter.getInt(value);
    }
  }

  public boolean skipWritingIdenticalObject()
  {
    return true;
  }

  /**
   * Top-level form: the contents are wrapped in a fixed root element whose header attributes come
   * from this object's class name.
   */
  public void save(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    String xmlTag = XMLConverter.getXMLFromClassName(getClass().getName());

    writer.writeStartElement("PriteRio.SectionFormat", XMLSerializationHelper.getHeaderAttributes(xmlTag));

    saveContents(writer, context);

    writer.writeEndElement("PriteRio.SectionFormat");
  }

  /**
   * Nested form: the caller chooses the element name, and writeStartObjectElement receives this
   * object and the context.
   */
  public void save(XMLWriter writer, String tagName, XMLSerializationContext context)
    throws IOException
  {
    writer.writeStartObjectElement(tagName, "2", this, context);

    saveContents(writer, context);

    writer.writeEndElement(tagName);
  }

  /**
   * Writes in a fixed order, though readElement does not depend on the order. Formulas are handed
   * over only when non-null with count above 0, so formulas with count 0, such as ones created by
   * the getter and never filled, are passed as null just like absent ones.
   */
  public void saveContents(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    writer.writeTextElement("CssClass", getCssClass(), null);
    writer.writeIntElement("BackColor", this.backgroundColorValue, null);
    writer.writeBooleanElement("Suppress", this.enableSuppress, null);
    writer.writeBooleanElement("NewPageAfter", this.enableNewPageAfter, null);
    writer.writeBooleanElement("NewPageBefore", this.enableNewPageBefore, null);
    writer.writeBooleanElement("KeepTogether", this.enableKeepTogether, null);
    writer.writeBooleanElement("PrintAtBottomOfPage", this.enablePrintAtBottomOfPage, null);
    writer.writeBooleanElement("ResetPageNumberAfter", this.enableResetPageNumberAfter, null);
    writer.writeBooleanElement("SuppressIfBlank", this.enableSuppressIfBlank, null);
    writer.writeBooleanElement("UnderlaySection", this.enableUnderlaySection, null);
    writer.writeBooleanElement("EnableRelativePositions", this.enableRelativePositions, null);
    writer.writeObjectElement((this.conditionFormulas != null) && (this.conditionFormulas.count() > 0) ? this.conditionFormulas : null, "ConditionFormulas", context);
  }

  /**
   * Only ConditionFormulas is handled here. ClassFactory builds the object from the element's
   * attributes, and it is assigned without makeChange or propagateController. Any other element
   * name returns null.
   */
  public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map namespaces, boolean[] bUsefulThisTime)
  {
    Object newObject = null;

    if (elementName.equals("ConditionFormulas")) {
      newObject = ClassFactory.createObject(attributes, context, bUsefulThisTime);

      if (newObject != null)
        this.conditionFormulas = ((SectionAreaFormatConditionFormulas)newObject);
    }
    return newObject;
  }

  /**
   * A null Color is rejected with IllegalArgumentException before any change is queued; the
   * conversion to int happens inside the change.
   */
  public void setBackgroundColor(Color inputValue) {
    if (inputValue == null)
    {
      throw new IllegalArgumentException();
    }
    this.controllableMixin.makeChange(new IChange()
    {
      public void run() {
        SectionFormat.this.backgroundColorValue = ColorConverter.toInt(inputValue);
      }
    });
  }

  /**
   * Any int is accepted, with no range check, and the field is assigned only when the mixin runs
   * the IChange.
   */
  public void setBackgroundColorValue(int inputValue)
  {
    this.controllableMixin.makeChange(new IChange()
    {
      public void run() {
        SectionFormat.this.backgroundColorValue = inputValue;
      }
    });
  }

  /**
   * Stores the given reference and does not propagate the controller, unlike getConditionFormulas.
   * A null value clears the formulas, and the next getter call creates fresh ones.
   */
  public void setConditionFormulas(SectionAreaFormatConditionFormulas inputValue)
  {
    this.controllableMixin.makeChange(new IChange()
    {
      public void run() {
        SectionFormat.this.conditionFormulas = inputValue;
      }
    });
  }

  /**
   * Null is accepted; hasContent compares CSS classes with CloneUtil.equalStrings.
   */
  public void setCssClass(String inputValue)
  {
    this.controllableMixin.makeChange(new IChange()
    {
      public void run() {
        SectionFormat.this.cssClass = inputValue;
      }
    });
  }

  public void setEnableKeepTogether(boolean inputValue)
  {
    this.controllableMixin.makeChange(new IChange()
    {
      public void run() {
        SectionFormat.this.enableKeepTogether = inputValue;
      }
    });
  }

  public void setEnableNewPageAfter(boolean inputValue)
  {
    this.controllableMixin.makeChange(new IChange()
    {
      public void run() {
        SectionFormat.this.enableNewPageAfter = inputValue;
      }
    });
  }

  public void setEnableNewPageBefore(boolean inputValue)
  {
    this.controllableMixin.makeChange(new IChange()
    {
      public void run() {
        SectionFormat.this.enableNewPageBefore = inputValue;
      }
    });
  }

  public void setEnablePrintAtBottomOfPage(boolean inputValue)
  {
    this.controllableMixin.makeChange(new IChange()
    {
      public void run() {
        SectionFormat.this.enablePrintAtBottomOfPage = inputValue;
      }
    });
  }

  public void setEnableResetPageNumberAfter(boolean inputValue) {
    this.controllableMixin.makeChange(new IChange()
    {
      public void run() {
        SectionFormat.this.enableResetPageNumberAfter = inputValue;
      }
    });
  }

  public void setEnableSuppress(boolean inputValue)
  {
    this.controllableMixin.makeChange(new IChange()
    {
      public void run() {
        SectionFormat.this.enableSuppress = inputValue;
      }
    });
  }

  public void setEnableSuppressIfBlank(boolean inputValue) {
    this.controllableMixin.makeChange(new IChange()
    {
      public void run() {
        SectionFormat.this.enableSuppressIfBlank = inputValue;
      }
    });
  }

  public void setEnableUnderlaySection(boolean inputValue) {
    this.controllableMixin.makeChange(new IChange()
    {
      public void run() {
        SectionFormat.this.enableUnderlaySection = inputValue;
      }
    });
  }

  public void setEnableRelativePositions(boolean inputValue)
  {
    this.controllableMixin.makeChange(new IChange()
    {
      public void run() {
        SectionFormat.this.enableRelativePositions = inputValue;
      }
    });
  }

  /**
   * Needs no setup per element; all state arrives through readElement and createMember.
   */
  public void startElement(String localName, Map namespaces, Attributes attributes)
  {
  }
}
