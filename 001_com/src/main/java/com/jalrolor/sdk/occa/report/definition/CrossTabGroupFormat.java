/*
 * Holds the format of one row or column group in a cross-tab: a group label, a subtotal label, a
 * collection of summary labels, two suppression flags, a background color kept as an int, and a
 * formula alias. The summary label collection is sized by the counting constructor or by
 * adjustGroupSummaryLabelSize, and each of these discards earlier labels. CrossTabFormat calls
 * adjustGroupSummaryLabelSize whenever it resets its summary cells. The color is converted through
 * ColorConverter on each get and set, while XML reads and writes the raw int. clone/copyTo,
 * hasContent and the XML methods copy, compare and persist these same members.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.ColorConverter;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.awt.Color;
import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class CrossTabGroupFormat implements ICrossTabGroupFormat, IClone, IXMLSerializable
{
  private IReportObject groupLabel;
  private ITextObject   groupSubTotalLabel ;
  /**
   * Null after the no-argument constructor until it is sized or read from XML.
   * getGroupSummaryLabel and setGroupSummaryLabel throw NullPointerException while it is null.
   */
  private ReportObjects groupSummaryLabels;
  private boolean suppressSubtotalEnabled;
  private boolean suppressLabelEnabled;
  /**
   * Holds the color as the int form produced by ColorConverter.fromColor. This int is what
   * saveContents writes and readElement restores.
   */
  private int     backgroundColor = -1;
  private String  aliasForFormulas;

  private static final String GROUP_LABEL_TAG = "GroupLabel";
  private static final String GROUP_SUBTOTAL_LABEL_TAG = "GroupSubTotalLabel";
  private static final String GROUP_SUMMARY_LABELS_TAG   = "GroupSummaryLabels";
  private static final String ENABLE_SUPPRESS_SUBTOTAL_TAG = "EnableSuppressSubtotal";
  private static final String ENABLE_SUPPRESS_LABEL_TAG   = "EnableSuppressLabel";
  private static final String  BACKGROUND_COLOR_TAG        = "BackGroundColor";
  private static final String  ALIAS_FOR_FORMULAS_TAG     = "AliasForFormulas";

  /**
   * Leaves groupSummaryLabels null; clone relies on copyTo to size it afterwards.
   */
  public CrossTabGroupFormat ()
  {
    super();
  }

  /**
   * Creates one summary label slot per summarized field, ready for setGroupSummaryLabel.
   */
  public CrossTabGroupFormat (int nbSummarizedFields)
  {
    groupSummaryLabels = new ReportObjects();
    groupSummaryLabels.ensureSize(nbSummarizedFields);
  }

  private ReportObjects getGroupSummaryLabels()
  {
    return groupSummaryLabels;
  }

  @Override
  public IReportObject getGroupLabel()
  {
    return this.groupLabel;
  }

  @Override
  public void setGroupLabel(IReportObject groupLabel)
  {
    this.groupLabel = groupLabel;
  }

  @Override
  public ITextObject getGroupSubTotalLabel()
  {
    return this.groupSubTotalLabel;
  }

  @Override
  public void setGroupSubTotalLabel(ITextObject groupSubTotalLabel)
  {
    this.groupSubTotalLabel = groupSubTotalLabel;
  }

  @Override
  public ITextObject getGroupSummaryLabel( int index )
  {
    // The stored entry is cast to ITextObject, so any other object placed in the collection fails
    // here with ClassCastException.
    return (ITextObject)this.groupSummaryLabels.get( index);
  }

  @Override
  public void setGroupSummaryLabel( int index, ITextObject label )
  {
    this.groupSummaryLabels.set( index, label);
  }

  @Override
  public void enableSuppressSubtotal(boolean enable)
  {
    this.suppressSubtotalEnabled = enable;
  }

  @Override
  public boolean isSuppressSubtotalEnabled()
  {
    return this.suppressSubtotalEnabled;
  }

  @Override
  public void enableSuppressLabel (boolean enableSuppressLabel)
  {
    this.suppressLabelEnabled = enableSuppressLabel;
  }

  @Override
  public boolean isSuppressLabelEnabled ()
  {
    return this.suppressLabelEnabled;
  }

  @Override
  public Color  getBackgroundColor()
  {
    // The stored int is converted back to a Color on every call; hasContent compares these
    // converted values with equals.
    return  ColorConverter.toColor(this.backgroundColor);
  }

  @Override
  public void setBackgroundColor(Color backgroundColor)
  {
    this.backgroundColor = ColorConverter.fromColor(backgroundColor);
  }

  @Override
  public String getAliasForFormulas()
  {
    return this.aliasForFormulas;
  }

  @Override
  public void setAliasForFormulas(String formulaTag)
  {
    this.aliasForFormulas = formulaTag;
  }

  @Override
  public Object createMember (String localName, Attributes attributes, XMLSerializationContext context, Map bindings, boolean[] refChanged)
  {
    // ClassFactory builds the child from the element's attributes. It replaces the matching member
    // only when it is not null, and unknown tags leave every member unchanged.
    Object obj = ClassFactory.createObject(attributes, context, refChanged);

    if (localName.equals(GROUP_LABEL_TAG) )
    {
      if (obj != null)
        this.groupLabel = (IReportObject)obj;
    }
    else if (localName.equals(GROUP_SUBTOTAL_LABEL_TAG) )
    {
      if (obj != null)
        this.groupSubTotalLabel = (ITextObject)obj;
    }
    else if (localName.equals(GROUP_SUMMARY_LABELS_TAG))
    {
      if (obj != null)
        this.groupSummaryLabels = (ReportObjects)obj;
    }

    return obj;
  }

  @Override
  public void readElement (String localName, String val, Attributes attributes, Map bindings)
  {
    // Scalar members arrive here as text and are parsed by XMLConverter; tags this method does not
    // recognize are ignored.
    if (localName.equals( ENABLE_SUPPRESS_LABEL_TAG ) )
    {
        this.suppressLabelEnabled = XMLConverter.getBooleanValue(val);
    }
    else if (localName.equals(ENABLE_SUPPRESS_SUBTOTAL_TAG) )
    {
        this.suppressSubtotalEnabled = XMLConverter.getBooleanValue(val);
    }
    else if (localName.equals(BACKGROUND_COLOR_TAG) )
    {
        this.backgroundColor = XMLConverter.getInt(val);
    }
    else if (localName.equals(ALIAS_FOR_FORMULAS_TAG) )
    {
        this.aliasForFormulas = val;
    }
  }

  @Override
  public void endElement (String localName, Map bindings)
  {
  }

  @Override
  public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
  {
    writer.writeStartElement( "PriteRio.CrossTabGroupFormat", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())) );
    this.saveContents(writer, context);
    writer.writeEndElement("PriteRio.CrossTabGroupFormat");
  }

  @Override
  public void save(XMLWriter writer, String localName, XMLSerializationContext context) throws IOException
  {
    writer.writeStartObjectElement(localName, "2", this, context);
    this.saveContents(writer, context);
    writer.writeEndElement(localName);
  }

  @Override
  public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
  {
    // Object members are written first and scalar members after; readElement and createMember
    // match by tag name.
    writer.writeObjectElement( this.groupSummaryLabels, GROUP_SUMMARY_LABELS_TAG, context);
    writer.writeObjectElement( (IXMLSerializable)this.groupLabel, GROUP_LABEL_TAG, context);
    writer.writeObjectElement( (IXMLSerializable)this.groupSubTotalLabel, GROUP_SUBTOTAL_LABEL_TAG, context);
    writer.writeBooleanElement( ENABLE_SUPPRESS_LABEL_TAG, this.suppressLabelEnabled, null);
    writer.writeBooleanElement( ENABLE_SUPPRESS_SUBTOTAL_TAG, this.suppressSubtotalEnabled, null);
    writer.writeTextElement( ALIAS_FOR_FORMULAS_TAG, this.aliasForFormulas, null);
    writer.writeIntElement(BACKGROUND_COLOR_TAG, this.backgroundColor, null);
  }

  @Override
  public void startElement(String localName, Map bindings, Attributes attributes) {}

  @Override
  public Object clone (boolean newObjects)
  {
    CrossTabGroupFormat ctgf = new CrossTabGroupFormat();
    this.copyTo(ctgf, newObjects);
    return ctgf;
  }

  @Override
  public void copyTo (Object dest, boolean newObjects)
  {
    // A dest of another type throws ClassCastException here. A null dest throws
    // NullPointerException at the first setter.
    CrossTabGroupFormat ctgf = (CrossTabGroupFormat)dest;

    if ((this.groupLabel != null) && newObjects)
    {
      ctgf.setGroupLabel( (IReportObject)this.getGroupLabel().clone(newObjects));
    } else {
      ctgf.setGroupLabel(this.groupLabel);
    }

    if ((this.groupSubTotalLabel != null) && newObjects)
    {
      ctgf.setGroupSubTotalLabel( (ITextObject)this.getGroupSubTotalLabel().clone(newObjects));
    } else {
      ctgf.setGroupSubTotalLabel(this.groupSubTotalLabel);
    }

    // Unlike the two labels above, summary labels are never shared. Each non-null label is cloned
    // with newObjects passed through. If the source collection is null, dest keeps whatever
    // collection it already had.
    if (this.groupSummaryLabels != null)
    {
      int size = this.groupSummaryLabels.size();
      // Gives dest a fresh collection of the same size, so slots that are null in the source stay
      // empty in dest.
      ctgf.adjustGroupSummaryLabelSize( size );

      for (int i = 0; i < size; i++)
      {
        // Each label must implement IClone, or this cast throws ClassCastException.
        IClone cloneable = (IClone)this.getGroupSummaryLabel(i);

        if ((cloneable != null))
        {
          ctgf.setGroupSummaryLabel( i, (ITextObject)cloneable.clone(newObjects) );
        }
      }
    }

    ctgf.setAliasForFormulas( this.aliasForFormulas );
    // Scalars are copied regardless of newObjects. The color goes through a Color and back to an
    // int via the setter.
    ctgf.setBackgroundColor(ColorConverter.toColor(this.backgroundColor) );
    ctgf.enableSuppressLabel( this.suppressLabelEnabled );
    ctgf.enableSuppressSubtotal( this.suppressSubtotalEnabled );
  }

  @Override
  public boolean hasContent (Object obj)
  {
    if (obj == null)
    {
      return false;
    }

    if (!(obj instanceof ICrossTabGroupFormat))
    {
      return false;
    }

    ICrossTabGroupFormat expected = (ICrossTabGroupFormat)obj;

    // The labels are read through the private accessor, so obj must be a CrossTabGroupFormat for
    // this cast to succeed, even though the check above admits any ICrossTabGroupFormat.
    if (!(CloneUtil.hasContent(this.groupSummaryLabels, ((CrossTabGroupFormat)expected).getGroupSummaryLabels())))
    return false;

    if (!(CloneUtil.hasContent(this.groupSubTotalLabel, expected.getGroupSubTotalLabel())))
    return false;

    if (!(CloneUtil.hasContent(this.groupLabel, expected.getGroupLabel())))
    return false;

    // Null-safe comparison: two null aliases are equal, and a null alias never equals a non-null
    // one.
    if  ((this.getAliasForFormulas() != null ) )
    {
      if (!(this.getAliasForFormulas().equals(expected.getAliasForFormulas())))
      return false;
    } else {
      if  ((expected.getAliasForFormulas() != null ))
      return false;
    }

    if  ((this.getBackgroundColor() != null ) )
    {
      if (!(this.getBackgroundColor().equals(expected.getBackgroundColor())))
      return false;
    } else {
      if  ((expected.getBackgroundColor() != null ))
      return false;
    }

    // The flags are compared last and by value, so two formats differing only in a flag still
    // compare unequal.
    if (this.isSuppressLabelEnabled() != expected.isSuppressLabelEnabled())
    return false;

    if (this.isSuppressSubtotalEnabled() != expected.isSuppressSubtotalEnabled())
    return false;

    return(true);
  }

  /**
   * Always replaces the collection, so every existing label is lost. Example: calling it with 3 on
   * a format holding 2 labels leaves 3 slots and none of the old labels.
   */
  public void adjustGroupSummaryLabelSize (int newSize) {
    this.groupSummaryLabels = new ReportObjects();

    this.groupSummaryLabels.ensureSize( newSize );
  }
}
