/*
 * ObjectFormat holds one report object's formatting settings, such as suppression, keep-together,
 * alignment, tooltip, CSS class, hyperlink, rotation and growth flags, plus an optional set of
 * condition formulas. Getters read fields directly, while setters wrap each assignment in an
 * IChange handed to the shared ControllableMixin instead of writing the field themselves. copyTo,
 * clone and the copy constructor push every setting into another IObjectFormat through its
 * setters, and hasContent compares the same settings field by field. saveContents writes the
 * settings as named XML elements, and readElement and createMember restore them by matching those
 * element names. The condition formulas are created lazily, so most code paths read the field
 * directly to avoid creating an empty set as a side effect.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.IXMLSerializationOptions;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ObjectFormat
  implements IObjectFormat, IClone, IXMLSerializable, IXMLSerializationOptions, IControllable
{
  /**
   * Built with this object as owner; every setter routes its assignment through it, and formulas
   * created lazily in getConditionFormulas are passed to its propagateController.
   */
  private final ControllableMixin controllableMixin = new ControllableMixin(this);

  private boolean enableSuppress = false;

  private boolean enableKeepTogether = true;

  private boolean enableCloseAtPageBreak = true;

  private Alignment horizontalAlignment = Alignment.useDefault;

  private boolean enableCanGrow = false;

  private String toolTipText = "";

  private String cssClass = "";

  /**
   * Stays null until getConditionFormulas, setConditionFormulas, createMember or enumerateMembers
   * assigns it; saveContents, hasContent and copyTo read the field itself so that no empty set is
   * created.
   */
  private ObjectFormatConditionFormulas conditionFormulas = null;

  private String hyperlinkText = "";

  private HyperlinkType hyperlinkType = HyperlinkType.undefined;

  private TextRotationAngle textRotationAngle = TextRotationAngle.rotate0;

  private boolean enableRepeatOnHorizontalPages = false;

  /**
   * Performs a deep copy by having the source write into this instance through this class's
   * setters; a null source throws NullPointerException on the call.
   */
  public ObjectFormat(IObjectFormat from)
  {
    from.copyTo(this, true);
  }

  public ObjectFormat() {}

  public Object clone(boolean deep)
  {
    // A fresh instance starts from the field defaults, and copyTo then overwrites every setting,
    // so nothing from the defaults survives.
    ObjectFormat obj = new ObjectFormat();
    copyTo(obj, deep);
    return obj;
  }

  public void copyTo(Object to, boolean deep)
  {
    // Null and non-IObjectFormat targets are rejected before any setter runs, so a bad target is
    // never partly written.
    if (to == null) {
      throw new NullPointerException();
    }
    if (!(to instanceof IObjectFormat)) {
      throw new ClassCastException();
    }

    IObjectFormat toObjectFormat = (IObjectFormat)to;
    // Every value goes through the target's own setters, so each assignment passes through the
    // target's change handling and null checks, not a raw field write.
    toObjectFormat.setTextRotationAngle(textRotationAngle);
    toObjectFormat.setEnableSuppress(enableSuppress);
    toObjectFormat.setEnableKeepTogether(enableKeepTogether);
    toObjectFormat.setEnableCloseAtPageBreak(enableCloseAtPageBreak);
    toObjectFormat.setEnableCanGrow(enableCanGrow);
    toObjectFormat.setToolTipText(toolTipText);
    toObjectFormat.setCssClass(cssClass);
    toObjectFormat.setHyperlinkText(hyperlinkText);
    toObjectFormat.setHyperlinkType(hyperlinkType);
    toObjectFormat.setHorizontalAlignment(horizontalAlignment);

    // With a shallow copy, or when there are no formulas, the target gets the same reference, null
    // included, so both objects then share one formulas instance.
    if ((conditionFormulas == null) || (!deep))
    {
      toObjectFormat.setConditionFormulas(conditionFormulas);
    }
    else
    {
      // On a deep copy the target's getConditionFormulas is called, which on an ObjectFormat
      // target with no formulas creates an empty set first; if CloneUtil accepts that instance,
      // the contents are copied into it in place, otherwise a deep clone replaces it.
      if (CloneUtil.canCopyTo(conditionFormulas, toObjectFormat.getConditionFormulas()))
      {
        conditionFormulas.copyTo(toObjectFormat.getConditionFormulas(), deep);
      }
      else
      {
        ObjectFormatConditionFormulas cloned = (ObjectFormatConditionFormulas)conditionFormulas.clone(deep);
        toObjectFormat.setConditionFormulas(cloned);
      }
    }
    toObjectFormat.setEnableRepeatOnHorizontalPages(enableRepeatOnHorizontalPages);
  }

  /**
   * Only the "ConditionFormulas" element produces a member object; any other name returns null and
   * leaves the state unchanged.
   */
  public Object createMember(String name, Attributes attrs, XMLSerializationContext context, Map options, boolean[] pDerefProxy)
  {
    Object returnValue = null;
    if (name.equals("ConditionFormulas"))
    {
      // The factory result is cast to ObjectFormatConditionFormulas, so an element that yields
      // another type throws ClassCastException; a null result keeps the existing formulas.
      returnValue = ClassFactory.createObject(attrs, context, pDerefProxy);
      if (returnValue != null) {
        conditionFormulas = ((ObjectFormatConditionFormulas)returnValue);
      }
    }
    return returnValue;
  }

  public void endElement(String name, Map options) {}

  public ObjectFormatConditionFormulas getConditionFormulas()
  {
    // The first call creates an empty set and stores it, so every later call returns that same
    // instance until a setter or enumerateMembers replaces it.
    if (conditionFormulas == null)
    {
      conditionFormulas = new ObjectFormatConditionFormulas();
      controllableMixin.propagateController(conditionFormulas);
    }
    return conditionFormulas;
  }

  public String getCssClass()
  {
    return cssClass;
  }

  public boolean getEnableCanGrow()
  {
    return enableCanGrow;
  }

  public boolean getEnableCloseAtPageBreak()
  {
    return enableCloseAtPageBreak;
  }

  public boolean getEnableKeepTogether()
  {
    return enableKeepTogether;
  }

  public boolean getEnableSuppress()
  {
    return enableSuppress;
  }

  public Alignment getHorizontalAlignment()
  {
    return horizontalAlignment;
  }

  public String getHyperlinkText()
  {
    return hyperlinkText;
  }

  public HyperlinkType getHyperlinkType()
  {
    return hyperlinkType;
  }

  public TextRotationAngle getTextRotationAngle()
  {
    return textRotationAngle;
  }

  public String getToolTipText()
  {
    return toolTipText;
  }

  public boolean getEnableRepeatOnHorizontalPages()
  {
    return enableRepeatOnHorizontalPages;
  }

  /**
   * Returns true only when every setting matches; enum settings are compared by equals or
   * identity, and strings through CloneUtil.equalStrings.
   */
  public boolean hasContent(Object to)
  {
    ObjectFormatConditionFormulas compare = null;
    // A null or non-IObjectFormat argument counts as a mismatch rather than an error.
    if (to == null) {
      return false;
    }
    if (!(to instanceof IObjectFormat)) {
      return false;
    }
    IObjectFormat toObjectFormat = (IObjectFormat)to;
    if (!textRotationAngle.equals(toObjectFormat.getTextRotationAngle())) {
      return false;
    }
    if (enableSuppress != toObjectFormat.getEnableSuppress()) {
      return false;
    }
    if (enableKeepTogether != toObjectFormat.getEnableKeepTogether()) {
      return false;
    }
    if (enableCloseAtPageBreak != toObjectFormat.getEnableCloseAtPageBreak()) {
      return false;
    }
    if (enableCanGrow != toObjectFormat.getEnableCanGrow()) {
      return false;
    }
    if (horizontalAlignment != toObjectFormat.getHorizontalAlignment()) {
      return false;
    }
    if (hyperlinkType != toObjectFormat.getHyperlinkType()) {
      return false;
    }
    if (!CloneUtil.equalStrings(hyperlinkText, toObjectFormat.getHyperlinkText())) {
      return false;
    }
    if (!CloneUtil.equalStrings(toolTipText, toObjectFormat.getToolTipText())) {
      return false;
    }
    if (!CloneUtil.equalStrings(cssClass, toObjectFormat.getCssClass())) {
      return false;
    }
    // Avoid lazily creating the other object's formulas when it is an ObjectFormat
    if ((toObjectFormat instanceof ObjectFormat))
      compare = ((ObjectFormat)toObjectFormat).peekConditionFormulas();
    else {
      // Other IObjectFormat implementations expose only the getter, so for them the comparison may
      // cause their formulas to be created.
      compare = toObjectFormat.getConditionFormulas();
    }
    // The local field is passed as is, null included, and CloneUtil.hasContent decides whether a
    // missing set matches an empty or missing one on the other side.
    if (!CloneUtil.hasContent(conditionFormulas, compare)) {
      return false;
    }

    // Checked last because it is the only setting outside the chain of early returns above.
    return enableRepeatOnHorizontalPages == toObjectFormat.getEnableRepeatOnHorizontalPages();
  }

  /**
   * Package-private raw read used by hasContent; unlike getConditionFormulas it never creates the
   * set.
   */
  ObjectFormatConditionFormulas peekConditionFormulas()
  {
    return conditionFormulas;
  }

  /**
   * Assigns fields directly, without makeChange, and each element name matches its tag in
   * saveContents, so the order of elements in the XML does not matter; unknown names are ignored.
   */
  public void readElement(String name, String text, Attributes attrs, Map options)
  {
    if (name.equals("Suppress")) {
      enableSuppress = XMLConverter.getBooleanValue(text);
    }
    else if (name.equals("KeepTogether")) {
      enableKeepTogether = XMLConverter.getBooleanValue(text);
    }
    else if (name.equals("CloseAtPageBreak")) {
      enableCloseAtPageBreak = XMLConverter.getBooleanValue(text);
    }
    else if (name.equals("HorizontalAlignment")) {
      horizontalAlignment = Alignment.from_string(text);
    }
    else if (name.equals("CanGrow")) {
      enableCanGrow = XMLConverter.getBooleanValue(text);
    }
    else if (name.equals("ToolTipText")) {
      // Text values are stored exactly as read, with no trimming or null handling.
      toolTipText = text;
    }
    else if (name.equals("CssClass")) {
      cssClass = text;
    }
    else if (name.equals("HyperlinkText")) {
      hyperlinkText = text;
    }
    else if (name.equals("HyperlinkType")) {
      hyperlinkType = HyperlinkType.from_string(text);
    }
    else if (name.equals("TextRotationAngle")) {
      textRotationAngle = TextRotationAngle.from_string(text);
    }
    else if (name.equals("EnableRepeatOnHorizontalPages")) {
      enableRepeatOnHorizontalPages = XMLConverter.getBooleanValue(text);
    }
  }

  public void save(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    // The root element's header attributes come from the runtime class name, so a subclass writes
    // its own class name.
    writer.writeStartElement("PriteRio.ObjectFormat",
      XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
    saveContents(writer, context);
    writer.writeEndElement("PriteRio.ObjectFormat");
  }

  public void save(XMLWriter writer, String tag, XMLSerializationContext context)
    throws IOException
  {
    // Used when this object is nested under a caller-chosen tag; the "2" is passed through to the
    // writer unchanged.
    writer.writeStartObjectElement(tag, "2", this, context);
    saveContents(writer, context);
    writer.writeEndElement(tag);
  }

  public void saveContents(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    // Every scalar setting is always written, defaults included, so a round trip through
    // readElement restores all of them.
    writer.writeBooleanElement("CanGrow", enableCanGrow, null);

    writer.writeBooleanElement("Suppress", enableSuppress, null);

    writer.writeBooleanElement("CloseAtPageBreak", enableCloseAtPageBreak, null);

    writer.writeBooleanElement("KeepTogether", enableKeepTogether, null);

    writer.writeTextElement("HorizontalAlignment", horizontalAlignment.toString(), null);

    writer.writeTextElement("ToolTipText", getToolTipText(), null);
    writer.writeTextElement("CssClass", getCssClass(), null);

    // Formulas are written only when they exist and count() is above zero; otherwise null is
    // passed, so a set created lazily but left empty is not saved.
    writer.writeObjectElement((conditionFormulas != null) && (conditionFormulas.count() > 0) ? conditionFormulas : null, "ConditionFormulas", context);

    writer.writeTextElement("HyperlinkText", getHyperlinkText(), null);

    writer.writeTextElement("HyperlinkType", hyperlinkType.toString(), null);

    writer.writeEnumElement("TextRotationAngle", textRotationAngle, null);

    writer.writeBooleanElement("EnableRepeatOnHorizontalPages", enableRepeatOnHorizontalPages, null);
  }

  /**
   * Unlike the enum setters, null is accepted here; a later getConditionFormulas call then creates
   * a new empty set.
   */
  public void setConditionFormulas(final ObjectFormatConditionFormulas value)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run() {
        conditionFormulas = value;
      }

    });
  }

  public void setCssClass(final String value)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        cssClass = value;
      }

    });
  }

  public void setEnableCanGrow(final boolean value)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        enableCanGrow = value;
      }

    });
  }

  public void setEnableCloseAtPageBreak(final boolean value)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        enableCloseAtPageBreak = value;
      }

    });
  }

  public void setEnableKeepTogether(final boolean value)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        enableKeepTogether = value;
      }

    });
  }

  public void setEnableSuppress(final boolean value)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        enableSuppress = value;
      }

    });
  }

  public void setHorizontalAlignment(final Alignment value)
  {
    // The null check runs before makeChange, so a rejected value never produces a change.
    if (value == null) {
      throw new IllegalArgumentException();
    }
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        horizontalAlignment = value;
      }

    });
  }

  public void setHyperlinkText(final String value)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        hyperlinkText = value;
      }

    });
  }

  public void setHyperlinkType(final HyperlinkType value)
  {
    if (value == null) {
      throw new IllegalArgumentException();
    }
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        hyperlinkType = value;
      }

    });
  }

  public void setTextRotationAngle(final TextRotationAngle value)
  {
    if (value == null) {
      throw new IllegalArgumentException();
    }
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        textRotationAngle = value;
      }

    });
  }

  public void setToolTipText(final String value)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        toolTipText = value;
      }

    });
  }

  public void setEnableRepeatOnHorizontalPages(final boolean value)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        enableRepeatOnHorizontalPages = value;
      }

    });
  }

  /**
   * Always true, and this is the value the XML serialization reads through
   * IXMLSerializationOptions.
   */
  public boolean skipWritingIdenticalObject()
  {
    return true;
  }

  public void startElement(String name, Map options, Attributes attrs) {}

  public ControllableMixin getControllableMixin()
  {
    return controllableMixin;
  }

  public void doControllerModification(Object definition)
  {
    assert isDirectlyControllable();
  }

  public boolean isDirectlyControllable()
  {
    // Always false for this class.
    return false;
  }

  public void enumerateMembers(IMemberVisitor visitor)
  {
    // The visitor may return a different instance, which replaces the field directly without going
    // through makeChange.
    conditionFormulas = visitor.visit(conditionFormulas, true);
  }
}
