package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.ColorConverter;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.awt.Color;
import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Crosstab group format holding a group label, a subtotal label, summary labels, suppression
 * flags, a background color and a formula alias. Setters route through the controllable mixin so
 * that changes can be reported to a controller.
 */
public class CrossTabGroupFormat implements ICrossTabGroupFormat, IClone, IXMLSerializable, IControllable
{

   /**
    * A label for the group. The label can contain field objects.
    */
   private IReportObject groupLabel;

   /**
    * A subtotal for each group.
    */
   private ITextObject groupSubTotalLabel;

   /**
    * A collection of summary labels.
    */
   private ReportObjects groupSummaryLabels;

   /**
    * Whether the subtotal is suppressed for the group.
    */
   private boolean suppressSubtotal;

   /**
    * Whether the label is suppressed for the group.
    */
   private boolean suppressLabel;

   /**
    * Background color of the group.
    */
   private int backgroundColor = -1;

   /**
    * Alias of the group in formula.
    */
   private String aliasForFormulas;

   /**
    * Returns the label for the group.
    *
    * @return The label for the group.
    */
   public IReportObject getGroupLabel()
   {
      // Returns the stored object itself; changes made to it bypass makeChange on this format.
      return groupLabel;
   }

   /**
    * Sets the label for the group.
    *
    * @param groupLabel
    *           The label for the group.
    */
   public void setGroupLabel(
         final IReportObject groupLabel)
   {
      // The assignment runs inside makeChange so the mixin can act on the change before or after
      // it is applied, rather than being written directly.
      m_controllableMixin.makeChange(new IChange()
      {
         public void run()
         {
            CrossTabGroupFormat.this.groupLabel = groupLabel;
         }
      });
   }

   /**
    * Returns the subtotal for the group.
    *
    * @return The subtotal for the group.
    */
   public ITextObject getGroupSubTotalLabel()
   {
      return groupSubTotalLabel;
   }

   /**
    * Sets the subtotal for the group.
    *
    * @param groupSubTotalLabel
    *           The subtotal for the group.
    */
   public void setGroupSubTotalLabel(
         final ITextObject groupSubTotalLabel)
   {
      m_controllableMixin.makeChange(new IChange()
      {
         public void run()
         {
            CrossTabGroupFormat.this.groupSubTotalLabel = groupSubTotalLabel;
         }
      });
   }

   /**
    * Return the groupSummaryLabels field collection.
    *
    * @return The groupSummaryLabels field collection.
    */
   private ReportObjects getGroupSummaryLabels()
   {
      return groupSummaryLabels;
   }

   /**
    * Returns the number of summary labels in the group.
    *
    * @return The number of summary labels in the group.
    */
   public int getNumGroupSummaryLabels()
   {
      // Throws NullPointerException while no summary label collection exists. One exists only
      // after deserialization, copyTo or adjustGroupSummaryLabelSize.
      return groupSummaryLabels.size();
   }

   /**
    * Returns specified summary label from the group.
    *
    * @param index
    *           The zero-based index of the summary label
    * @return The requested summary label
    */
   public ITextObject getGroupSummaryLabel(
         int index)
   {
      return (ITextObject)groupSummaryLabels.get(index);
   }

   /**
    * Sets the summary label at the specified index.
    *
    * @param index
    *           The zero-based index(at which the summary label needs to be changed)
    * @param labelFormat
    *           The new summary label
    */
   public void setGroupSummaryLabel(
         int index,
         ITextObject labelFormat)
   {
      // Writes straight into the collection. The index must already exist, so call
      // adjustGroupSummaryLabelSize first when the count grows.
      groupSummaryLabels.set(index, labelFormat);
   }

   /**
    * Suppress the groups subtotal.
    *
    * @param suppressSubtotal
    *           Should the subtotal for the group be suppressed.
    */
   public void enableSuppressSubtotal(
         final boolean suppressSubtotal)
   {
      m_controllableMixin.makeChange(new IChange()
      {
         public void run()
         {
            CrossTabGroupFormat.this.suppressSubtotal = suppressSubtotal;
         }
      });
   }

   /**
    * Returns true if the groups subtotal is suppressed.
    *
    * @return True if the groups subtotal is suppressed.
    */
   public boolean isSuppressSubtotalEnabled()
   {
      return suppressSubtotal;
   }

   /**
    * Suppress the groups label.
    *
    * @param suppressLabel
    *           Should the label for the group be suppressed.
    */
   public void enableSuppressLabel(
         final boolean suppressLabel)
   {
      m_controllableMixin.makeChange(new IChange()
      {
         public void run()
         {
            CrossTabGroupFormat.this.suppressLabel = suppressLabel;
         }
      });
   }

   /**
    * Returns true if the groups label is suppressed.
    *
    * @return True if the groups label is suppressed.
    */
   public boolean isSuppressLabelEnabled()
   {
      return suppressLabel;
   }

   /**
    * Returns the background color for the group.
    *
    * @return The background color for the group.
    */
   public Color getBackgroundColor()
   {
      // The color is kept as the int from ColorConverter.toInt and converted back on every call.
      // Each call may therefore return a new Color object.
      return ColorConverter.toColor(backgroundColor);
   }

   /**
    * Sets the background color for the group.
    *
    * @param backgroundColor
    *           The background color for the group.
    */
   public void setBackgroundColor(
         final Color backgroundColor)
   {
      m_controllableMixin.makeChange(new IChange()
      {
         public void run()
         {
            CrossTabGroupFormat.this.backgroundColor = ColorConverter.toInt(backgroundColor);
         }
      });
   }

   /**
    * Returns the alias for the group in formulas.
    *
    * @return The alias for the group in formulas.
    */
   public String getAliasForFormulas()
   {
      return aliasForFormulas;
   }

   /**
    * Sets the alias for the group in formulas.
    *
    * @param aliasForFormulas
    *           The alias for the group in formulas.
    */
   public void setAliasForFormulas(
         final String aliasForFormulas)
   {
      m_controllableMixin.makeChange(new IChange()
      {
         public void run()
         {
            CrossTabGroupFormat.this.aliasForFormulas = aliasForFormulas;
         }
      });
   }

   public CrossTabGroupFormat()
   {
   }

   /**
    * Created with this instance, so every format owns its own mixin. Field initializers run before
    * any constructor body, so setters never see it null.
    */
   private final ControllableMixin m_controllableMixin = new ControllableMixin(this);

   private static final String groupLabelElement = "GroupLabel";
   private static final String groupSubTotalLabelElement = "GroupSubTotalLabel";
   private static final String groupSummaryLabelsElement = "GroupSummaryLabels";
   private static final String enableSuppressSubtotalElement = "EnableSuppressSubtotal";
   private static final String enableSuppressLabelElement = "EnableSuppressLabel";
   private static final String backgroundColorElement = "BackGroundColor";
   private static final String aliasForFormulasElement = "AliasForFormulas";

   /**
    * Sets a field on the current object based on the element name <tt>elementName</tt>.
    * This is used for deserialization of objects. The object created from the XML
    * attributes is assigned to the field named by elementName.
    *
    * @param elementName
    *           the XML element name that applies to the object
    * @param attrs
    *           a reference to the XML attributes of the element
    * @param ignored
    * @return the object created from the XML attributes
    */
   public Object createMember(
         String elementName,
         Attributes attrs,
         XMLSerializationContext serializationContext,
         Map ignored,
         boolean[] cr)
   {
      // We are reading the XML and created an object in the following line.
      Object obj = ClassFactory.createObject(attrs, serializationContext, cr);

      // Fields are assigned directly here, not through the setters, so loading from XML produces
      // no controller changes. A null object leaves the field as it was.
      if (elementName.equals(groupLabelElement))
      {
         if (obj != null)
         {
            this.groupLabel = (IReportObject)obj; // Note,groupLabel is not being
                                                  // accessed using property methods here!
         }
      }
      else if (elementName.equals(groupSubTotalLabelElement))
      {
         if (obj != null)
         {
            this.groupSubTotalLabel = (ITextObject)obj;// Note,groupSubTotalLabel is not
                                                       // being accessed using property
                                                       // methods here!
         }
      }
      else if (elementName.equals(groupSummaryLabelsElement))
      {
         if (obj != null)
         {
            groupSummaryLabels = (ReportObjects)obj;// Note,groupSummaryLabels is not
                                                    // being accessed using property methods
                                                    // here!
         }
      }
      // The created object is returned so the deserializer can go on filling its own members.
      return obj;
   }// end createMember method

   /**
    * Custom processing required when an element string completes. Here it is a no-op.
    */
   public void endElement(
         String element,
         Map deSerializerContext)
   {
   }// end endElement method

   /**
    * Sets a field on the current object based on the element name <tt>elementName</tt>.
    * This is used for deserialization of objects. The implementor should use elementName
    * to determine the field that should be updated with the value passed in <tt>value</tt>.
    *
    * @param elementName
    *           the XML element name that applies to the object
    * @param value
    *           a reference to the string represented by the elements character data
    * @param attributes
    *           a reference to the XML attributes of the element
    */
   public void readElement(
         String elementName,
         String value,
         Attributes attributes,
         Map deserializerContext)
   {
      // Element names not listed here are ignored, and unlisted fields keep their defaults.
      if (elementName.equals(enableSuppressLabelElement))
      {
         this.suppressLabel = XMLConverter.getBooleanValue(value);
      }
      else if (elementName.equals(enableSuppressSubtotalElement))
      {
         this.suppressSubtotal = XMLConverter.getBooleanValue(value);
      }
      else if (elementName.equals(backgroundColorElement))
      {
         // Reads back the int written by saveContents, so the round trip keeps the same int form
         // as toInt.
         this.backgroundColor = XMLConverter.getInt(value);
      }
      else if (elementName.equals(aliasForFormulasElement))
      {
         this.aliasForFormulas = value;
      }
   }// end readElement method

   /**
    * Persists the object to the XML stream as a top-level element.
    *
    * @throws IOException
    */
   public void save(
         XMLWriter wtr,
         XMLSerializationContext context)
         throws IOException
   {
      // Top-level form: writes a fixed element name with header attributes. The nested form below
      // takes its element name from the caller. Both write the same body through saveContents.
      wtr.writeStartElement("PriteRio.CrossTabGroupFormat",
            XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass()
                  .getName())));

      saveContents(wtr, context);
      wtr.writeEndElement("PriteRio.CrossTabGroupFormat");
   }// end save method

   /**
    * Persists the object to the XML stream as an element with the given name.
    *
    * @throws IOException
    */
   public void save(
         XMLWriter wtr,
         String name,
         XMLSerializationContext context)
         throws IOException
   {
      wtr.writeStartObjectElement(name,
            "2",
            this,
            context);

      saveContents(wtr, context);

      wtr.writeEndElement(name);
   }

   /**
    * Saves the contents of the object.
    */
   public void saveContents(
         XMLWriter wtr,
         XMLSerializationContext context)
         throws IOException
   {
      // Write order does not matter for reading, since createMember and readElement dispatch on
      // element name.
      wtr.writeObjectElement(groupSummaryLabels,
            groupSummaryLabelsElement,
            context);
      wtr.writeObjectElement((IXMLSerializable)groupLabel, groupLabelElement, context);
      wtr.writeObjectElement((IXMLSerializable)groupSubTotalLabel,
            groupSubTotalLabelElement,
            context);
      wtr.writeBooleanElement(enableSuppressLabelElement, suppressLabel, null);
      wtr.writeBooleanElement(enableSuppressSubtotalElement, suppressSubtotal, null);

      wtr.writeTextElement(aliasForFormulasElement,
            aliasForFormulas,
            null);

      wtr.writeIntElement(backgroundColorElement, backgroundColor, null);
   }

   public void startElement(
         String name,
         Map map,
         Attributes attributes)
   {
   }

   /**
    * A fresh format is filled by copyTo, so clone and copyTo share a single copy rule.
    */
   public Object clone(
         boolean bDeep)
   {
      CrossTabGroupFormat clone = new CrossTabGroupFormat();
      copyTo(clone, bDeep);
      return clone;
   }

   public void copyTo(
         Object destObject,
         boolean bDeep)
   {
      CrossTabGroupFormat o = (CrossTabGroupFormat)destObject;
      // On a deep copy, the destination's existing object is reused when CloneUtil allows copying
      // into it; otherwise a clone replaces it. On a shallow copy, or when the source is null, the
      // destination shares the same reference, or receives null.
      if (groupLabel != null && bDeep)
      {
         if (CloneUtil.canCopyTo(groupLabel, o.getGroupLabel()))
         {
            groupLabel.copyTo(o.getGroupLabel(), bDeep);
         }
         else
         {
            o.setGroupLabel((IReportObject)getGroupLabel().clone(bDeep));
         }
      }
      else
      {
         o.setGroupLabel(groupLabel);
      }

      if (groupSubTotalLabel != null && bDeep)
      {
         if (CloneUtil.canCopyTo(groupSubTotalLabel, o.getGroupSubTotalLabel()))
         {
            groupSubTotalLabel.copyTo(o.getGroupSubTotalLabel(), true);
         }
         else
         {
            o.setGroupSubTotalLabel((ITextObject)getGroupSubTotalLabel().clone(bDeep));
         }
      }
      else
      {
         o.setGroupSubTotalLabel(groupSubTotalLabel);
      }

      if (groupSummaryLabels != null && bDeep)
      {
         if (CloneUtil.canCopyTo(groupSummaryLabels, o.getGroupSummaryLabels()))
         {
            groupSummaryLabels.copyTo(o.getGroupSummaryLabels(), bDeep);
         }
         else
         {
            // There is no setter for the summary labels, so the field is assigned directly and no
            // change is made through the mixin.
            o.groupSummaryLabels = (ReportObjects)groupSummaryLabels.clone(bDeep);
         }
      }
      else
      {
         o.groupSummaryLabels = groupSummaryLabels;
      }

      // Scalar values go through the destination's setters, so each one becomes a change on the
      // destination's own mixin.
      o.setAliasForFormulas(aliasForFormulas);
      // The color passes through toColor here and toInt in the setter, ending as the int form that
      // toInt produces.
      o.setBackgroundColor(ColorConverter.toColor(backgroundColor));
      o.enableSuppressLabel(suppressLabel);
      o.enableSuppressSubtotal(suppressSubtotal);
   }

   public boolean hasContent(
         Object obj)
   {
      // This compares content, not identity. Null, or an object that is not a group format, never
      // matches.
      if (obj == null)
      {
         return false;
      }

      if ((obj instanceof ICrossTabGroupFormat) == false)
      {
         return false;
      }

      ICrossTabGroupFormat other = (ICrossTabGroupFormat)obj;

      if (!CloneUtil.hasContent(groupSummaryLabels,
            ((CrossTabGroupFormat)other).getGroupSummaryLabels()))
         return false;
      if (!CloneUtil.hasContent(groupSubTotalLabel, other.getGroupSubTotalLabel()))
         return false;
      if (!CloneUtil.hasContent(groupLabel, other.getGroupLabel()))
         return false;
      if (getAliasForFormulas() != null)
      {
         if (!getAliasForFormulas().equals(other.getAliasForFormulas()))
         {
            return false;
         }
      }
      else if (other.getAliasForFormulas() != null)
      {
         return false;
      }
      // Compared as Color objects built from the stored ints, so equal ints give equal colors.
      if (getBackgroundColor() != null)
      {
         if (!getBackgroundColor().equals(other.getBackgroundColor()))
         {
            return false;
         }
      }
      else if (other.getBackgroundColor() != null)
      {
         return false;
      }
      if (isSuppressLabelEnabled() != other.isSuppressLabelEnabled())
      {
         return false;
      }
      if (isSuppressSubtotalEnabled() != other.isSuppressSubtotalEnabled())
      {
         return false;
      }
      return true;
   }

   /**
    * Adjusts the group summary label collection to size newSize, creating the
    * collection first if there is none.
    *
    * @param newSize
    */
   public void adjustGroupSummaryLabelSize(
         int newSize)
   {
      // The collection is created on first use. Its controller is propagated so that edits to the
      // new labels are reported like edits to any other member.
      if (groupSummaryLabels == null)
      {
         // There may not be any labels for this group
         groupSummaryLabels = new ReportObjects();
         m_controllableMixin.propagateController(groupSummaryLabels);
      }
      // Fills the collection up to newSize with new TextObject instances.
      groupSummaryLabels.padWithNewObjects(newSize, TextObject.class);
   }

   // ***************************************************************************
   // IControllable Methods
   // ***************************************************************************

   public ControllableMixin getControllableMixin()
   {
      return m_controllableMixin;
   }

   public void doControllerModification(
         Object currentBase)
         throws ReportSDKException
   {
      CrossTabGroupFormat oldBase = (CrossTabGroupFormat)currentBase;
      // The ancestor levels assume that this format sits in a CrossTabGroupFormats at level 0,
      // with the owning CrossTabObject at level 2. Any other nesting fails the casts.
      CrossTabObject cto = (CrossTabObject)m_controllableMixin.getAncestor(2);
      IEROMControllerInterface contrInt = (IEROMControllerInterface)m_controllableMixin.getControllerInterface();

      // note, if you add more to the groupFormat, make sure the modifyEmbeddedObject line
      // ends up in the right place
      if (!CloneUtil.equalContent(getGroupLabel(), oldBase.getGroupLabel()))
      {
         contrInt.getCrossTabObjectController().modifyEmbeddedObject(cto,
               getGroupLabel(),
               oldBase.getGroupLabel());
      }

      if (!CloneUtil.equalContent(getGroupSubTotalLabel(), oldBase.getGroupSubTotalLabel()))
      {
         contrInt.getCrossTabObjectController().modifyEmbeddedObject(cto,
               getGroupSubTotalLabel(),
               oldBase.getGroupSubTotalLabel());
      }

      // Runs after the embedded label updates above. The whole format is sent as a row or column
      // change only when some content differs from the old base.
      if (!CloneUtil.equalContent(this, oldBase))
      {
         // get the groupformats type
         CrossTabGroupFormats formats = (CrossTabGroupFormats)m_controllableMixin.getAncestor(0);
         int index = formats.indexOf(this);
         // get the crosstab format type
         CrossTabFormat ctf = (CrossTabFormat)cto.getCrossTabFormat();
         // Compared by reference. Any collection other than the row formats is reported as a
         // column format change.
         boolean isRow = formats == ctf.getRowFormats();
         if (isRow)
         {
            contrInt.getCrossTabObjectController().changeRowFormat(cto, oldBase, index);
         }
         else
         {
            contrInt.getCrossTabObjectController().changeColumnFormat(cto, oldBase, index);
         }
      }
   }

   public boolean isDirectlyControllable()
   {
      return true;
   }

   public void enumerateMembers(
         IMemberVisitor visitor)
   {
      // The visitor may return a replacement for each member, so every result is stored back into
      // its field.
      groupLabel = visitor.visit(groupLabel, true);
      groupSubTotalLabel = visitor.visit(groupSubTotalLabel, true);
      groupSummaryLabels = visitor.visit(groupSummaryLabels, true);
   }
}
