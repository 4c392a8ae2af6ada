package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IListEventListener;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.EventObject;
import java.util.Map;
import java.util.Vector;

import org.xml.sax.Attributes;

/**
 * Holds the row groups, column groups and summaries of a cross-tab, and relays changes to these to
 * the registered cross-tab objects.
 */
public class CrossTabDefinition implements ICrossTabDefinition, IClone, IXMLSerializable, IListEventListener, IControllable
{
   private final ControllableMixin controllableMixin = new ControllableMixin(this);

   private Groups rowGroups = null;
   private Groups columnGroups = null;
   private CrossTabSummaries summaryFields = null;
   private Vector crossTabObjects = null;

   private final static String rowGroupsKey = "RowGroups";
   private final static String columnGroupsKey = "ColumnGroups";
   private final static String summaryFieldsKey = "SummarizedFields";

    /**
    * Get the row groups of this cross-tab definition.
    * @return Groups that represent the row groups
    */
   public Groups getRowGroups()
   {
      // Created on first access, so this getter never returns null. The new list is subscribed and
      // given the controller so later edits are seen.
      if ( rowGroups == null )
      {
         rowGroups = new Groups();
         rowGroups.addEventListener(this);

        controllableMixin.propagateController(rowGroups);
      }
      return rowGroups;
   }
    /**
    * Set the row groups of this cross-tab definition.
    * @param rowset the row groups to use
    */
    public void setRowGroups( final Groups rowset )
    {
        // The field is set through the controllable mixin; the listener is added and objects
        // notified only when the new value is not null.
        controllableMixin.makeChange(
            new IChange()
            {
                public void run()
                {
                    rowGroups = rowset;
                }
            }
        );

        // Passing null clears the field without any notification.
        if(rowGroups != null)
        {
            rowGroups.addEventListener(this);
            onChange(new EventObject(rowGroups));
        }

    }
    /**
    * Get the column groups of this cross-tab definition.
    * @return Groups that represent the column groups
    */
   public Groups getColumnGroups()
   {
      if ( columnGroups == null )
      {
         columnGroups = new Groups();
        columnGroups.addEventListener(this);

        controllableMixin.propagateController(columnGroups);
      }
      return columnGroups;
   }
    /**
    * Set the column groups of this cross-tab definition.
    * @param colset the column groups to use
    */
    public void setColumnGroups( final Groups colset )
    {
        controllableMixin.makeChange(
            new IChange()
            {
                public void run()
                {
                    columnGroups = colset;
                }
            }
        );

        if(columnGroups != null)
        {
            columnGroups.addEventListener(this);
            onChange(new EventObject(columnGroups));
        }
    }
    /**
    * Get the summary fields of this cross-tab definition.
    * @return CrossTabSummaries that represent the set of summary fields for this definition.
    */
   public CrossTabSummaries getSummaryFields()
   {
      if ( summaryFields == null )
      {
         summaryFields = new CrossTabSummaries();
         summaryFields.addEventListener(this);

        controllableMixin.propagateController(summaryFields);
      }
      return summaryFields;
   }
    /**
    * Set the summary fields of this cross-tab definition.
    * @param csset the summary fields to use
    */
      public void setSummaryFields( final CrossTabSummaries csset )
    {
        controllableMixin.makeChange(
            new IChange()
            {
                public void run()
                {
                    summaryFields =csset;
                }
            }
        );

        if(summaryFields != null)
        {
            summaryFields.addEventListener(this);
            onChange(new EventObject(summaryFields));
        }
    }
   /**
    * Create and return a clone of this object.
    * @param deep true to use a deep copy, false to use a shallow copy
    * @return clone of this object
    */
   public Object clone(boolean deep)
   {
      CrossTabDefinition cd = new CrossTabDefinition();
      copyTo( cd, deep );
      return cd;
   }

   /**
    * Copy this object to the given instance "inst".
    * @param inst the instance of the same object that we need to copy this object to
    * @param deep true to use a deep copy, false to use a shallow copy
    */
   public void copyTo(Object inst, boolean deep)
   {
      if ( inst == null ) throw new NullPointerException();
      if ( !(inst instanceof CrossTabDefinition) ) throw new ClassCastException();

      CrossTabDefinition cd = (CrossTabDefinition)inst;

      // Deep copy reuses the target's lists when CloneUtil allows it, otherwise sets a fresh
      // clone; a shallow copy or a null source shares the reference, and the getters on the target
      // also create empty lists as a side effect.
      if ( rowGroups != null && deep )
      {
         if ( CloneUtil.canCopyTo(rowGroups, cd.getRowGroups()) )
         {
            rowGroups.copyTo( cd.getRowGroups(), deep );
         }
         else
         {
              cd.setRowGroups( (Groups)rowGroups.clone(deep) );
         }
      }
      else
      {
         cd.setRowGroups(rowGroups);
      }
      if ( columnGroups != null && deep )
      {
         if ( CloneUtil.canCopyTo(columnGroups, cd.getColumnGroups()) )
         {
            columnGroups.copyTo( cd.getColumnGroups(), deep );
         }
         else
         {
              cd.setColumnGroups( (Groups)columnGroups.clone(deep) );
         }
      }
      else
      {
         cd.setColumnGroups(columnGroups);
      }
       if ( summaryFields != null && deep )
       {
           if ( CloneUtil.canCopyTo(summaryFields, cd.getSummaryFields()) )
           {
               summaryFields.copyTo( cd.getSummaryFields(), deep );
           }
           else
           {
               cd.setSummaryFields( (CrossTabSummaries)summaryFields.clone(deep) );
           }
       }
       else
       {
           cd.setSummaryFields( summaryFields );
       }

   }
   /**
    * Return true if the given instance is equal to this object.
    * @param inst the object to be compared with this object
    * @return true if the given instance is equal to this object.
    */
   public boolean hasContent(Object inst)
   {
      if ( inst == null ) return false;
      if ( !(inst instanceof CrossTabDefinition) ) return false;

      CrossTabDefinition cd = (CrossTabDefinition)inst;

      // Uses the getters, so a missing list compares as an empty one and both objects may gain
      // empty lists.
      if ( !CloneUtil.hasContent(getRowGroups(), cd.getRowGroups()) )
         return false;
      if ( !CloneUtil.hasContent(getColumnGroups(), cd.getColumnGroups()) )
         return false;
      if ( !CloneUtil.hasContent(getSummaryFields(), cd.getSummaryFields()) )
         return false;

      return true;
   }
   /**
    * This method is called by the framework to create a member object of this CrossTabDefinition object.
    * @param memberName element name
    * @param attributes XML attributes
    * @param xmlContext XML serialization context
    * @param context context map
    * @param isNullTag to determine if null object
    * @return new member object of this instance
    */
   public Object createMember(String memberName, Attributes attributes, XMLSerializationContext xmlContext, Map context, boolean[] isNullTag)
   {
    // The object comes from the attributes whatever the member name; a null result leaves the
    // existing field in place.
    Object object;
    object = ClassFactory.createObject(attributes, xmlContext, isNullTag);

    if ( memberName.equals(rowGroupsKey) )
    {
        if (object != null)
        {
            rowGroups = (Groups)object;
        }
    }
    else if ( memberName.equals(columnGroupsKey) )
    {
        if (object != null)
        {
            columnGroups = (Groups)object;
        }
    }
    else if ( memberName.equals(summaryFieldsKey) )
    {
        if (object != null)
        {
            summaryFields = (CrossTabSummaries)object;
        }
    }
    return object;
   }
   /**
    * This method is called by the framework when an element ends.
    * @param name element name
    * @param context context map
    */
   public void endElement( String name, Map context )
   {
   }
   /**
    * This method is called by the framework to read any generic data from CrossTabDefinition object element.
    * @param name element name
    * @param value text associated with the element
    * @param attrs attributes associated with the element
    * @param context context map
    */
   public void readElement( String name, String value, Attributes attrs, Map context )
   {
   }
   /**
    * This method is called by the framework before persisting this object.
    * Note:  Use the writer's writeXXXElement methods to create elements
    * and attributes, otherwise, write methods will not be called.
    * @param h an object that writes out elements
    * @param context XML serialization context
    * @exception IOException
    */
   public void save(XMLWriter h, XMLSerializationContext context) throws IOException
   {
      String clsid = XMLConverter.getXMLFromClassName(this.getClass().getName());
      // The element name is written as a fixed literal, while the header attributes still come
      // from the class-derived id.
      h.writeStartElement( "PriteRio.CrossTabDefinition", XMLSerializationHelper.getHeaderAttributes(clsid) );

      saveContents(h, context);

      h.writeEndElement( "PriteRio.CrossTabDefinition" );
   }
   /**
    * Save this object with the element name "name" by calling "saveContents".
    * @param h an object that writes out elements
    * @param name the name to use when saving
    * @param context XML serialization context
    * @exception IOException
    */
   public void save(XMLWriter h, String name, XMLSerializationContext context) throws IOException
   {
      h.writeStartObjectElement( name, "2", this, context );

      saveContents(h, context);

      h.writeEndElement( name );
   }
   /**
    * Save the contents of this object.
    * @param h an object that writes out elements
    * @param context XML serialization context
    * @exception IOException
    */
   public void saveContents(XMLWriter h, XMLSerializationContext context) throws IOException
   {
      // Writes the raw fields rather than the getters, so lists never created are passed to the
      // writer as null.
      h.writeObjectElement( rowGroups, rowGroupsKey, context );
      h.writeObjectElement( columnGroups, columnGroupsKey, context );
      h.writeObjectElement( summaryFields, summaryFieldsKey, context );
   }
   /**
    * This method is called by the framework when an element starts.
    * @param name xml tag
    * @param context context table
    * @param attrs attributes associated with the start element
    */
   public void startElement(String name, Map context, Attributes attrs)
   {
   }
   /**
    * Handle changes of the groups or summaries and notify subscribed cross tab objects
    */
   public void onChange(EventObject e)
    {
        if (e == null)
        {
            return;
        }

        Object obj = e.getSource();
        if (obj == null)
        {
            return;
        }

        // if the groups or summaries held now have changed,
        // notify our cross tab listeners ( cross tab objects );
        // a replaced collection, on which we stay registered, is ignored
        if ( obj == rowGroups || obj == columnGroups || obj == summaryFields )
        {
            this.notifyCrossTabObjects(e);
        }
    }
    /**
     * Adds a cross tab objects as a listener
     * @param co
     */
    void addCrossTabObject(ICrossTabObject co)
    {
        if (crossTabObjects == null)
        {
            crossTabObjects = new Vector();
        }
        crossTabObjects.add(co);
    }
    /**
     * Notifies cross tab objects about event e
     * @param e
     */
    void notifyCrossTabObjects(EventObject e)
    {
        if (e == null)
        {
            return;
        }

        int size = 0;
        if (crossTabObjects != null)
        {
            size = crossTabObjects.size();
        }
        // Only CrossTabObject entries are notified; any other ICrossTabObject registered here is
        // skipped.
        for (int i = 0; i < size; i++)
        {
            if ( crossTabObjects.elementAt(i) instanceof CrossTabObject )
            {
                ((CrossTabObject)crossTabObjects.elementAt(i)).handleEvent(e);
            }
        }
    }

   /**
    * Call from the infrastructure perform a use modification. We reject all user modification of crossTabdefinition
     */
    public void doControllerModification( Object value) throws ReportSDKException
    {
        // All controller edits are rejected with this error code and a localized message.
        ReportSDKException.throwReportSDKException( -2147467259, SDKResourceManager.getString("Error_CannotModifyCrossTabDefinition", controllableMixin.getControllerInterface().getLocale()));
   }


     /**
     * @see com.dranetor.sdk.occa.report.lib.IControllable#getControllableMixin()
     */
    public ControllableMixin getControllableMixin()
    {
        return this.controllableMixin;
    }

    /**
     *
     * @see com.dranetor.sdk.occa.report.lib.IControllable#isDirectlyControllable()
     */
    public boolean isDirectlyControllable()
    {
        return true;
    }

    /**
     * Unlike the chart, these members are visited as mutable.
     */
    public void enumerateMembers(IMemberVisitor mv)
    {
        columnGroups = mv.visit( columnGroups, true /* isMutable */ );
        rowGroups = mv.visit( rowGroups, true /* isMutable */ );
        summaryFields = mv.visit( summaryFields, true /* isMutable */ );
    }
}
