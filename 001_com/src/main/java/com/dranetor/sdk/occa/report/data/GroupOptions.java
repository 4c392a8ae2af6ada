package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * GroupOptions contains the settings for a group. These settings govern the
 * related behavior of record groups including the use of group conditions, and
 * the layout of outlined reports.
 *
 */
public class GroupOptions implements IGroupOptions, IClone, IXMLSerializable, IControllable
{
   /**
    * Routes changes of this object through its controller.
    */
  protected final ControllableMixin controllable =
       new ControllableMixin(this);



   /**
    * condition formulas that determine the grouping of a GroupOptions
    * <br> <code>GroupOptionsConditionFormulas conditionFormulas</code>.
    */
   private GroupOptionsConditionFormulas conditionFormulas = null;

   /**
    * IHierarchicalOptions hierarchicalOptions
    */
   private IHierarchicalOptions hierarchicalOptions = null;



   /**
    * Creates an instance of a GroupOptions and copies the contents from the
    * object GroupOptions
    *
    * @param groupOptions
    */
   public GroupOptions(IGroupOptions groupOptions)
   {
      // Deep-copies the given options into this new instance.
      groupOptions.copyTo(this, true);
   }



   /**
    * Default constructor for GroupOptions
    */
   public GroupOptions()
   {
   }



   /**
    * Creates a copy of the GroupOptions
    */
   @Override
   public Object clone(boolean doDeepClone)
   {
      GroupOptions newGroupOptions = new GroupOptions();
      this.copyTo(newGroupOptions, doDeepClone);
      return newGroupOptions;
   }



   /**
    * Copies the contents of the current object to the target GroupOptions
    *
    * @param copyTo the target object
    * @param doDeepClone - Perform a deep or shallow copy depending on this. If
    *  deep copy is performed, sub-objects will be copied to the target object.
    * @throws NullPointerException - NullPointer exception is thrown when
    *  copyTo is null
    * @throws ClassCastException - Class cast exception is thrown when copying
    *  between object types that are non-compatillbe
    */
   @Override
   public void copyTo(Object copyTo, boolean doDeepClone)
   {

      // A null target throws NullPointerException and a target that is not an IGroupOptions throws
      // ClassCastException, before any member is copied.
      if (copyTo == null)
      {
         throw new NullPointerException();
      }
      if (!( copyTo instanceof IGroupOptions ))
      {
         throw new ClassCastException();
      }
      IGroupOptions groupOptions = (IGroupOptions)copyTo;
      if (this.conditionFormulas != null && doDeepClone)
      {
         // The target's getConditionFormulas creates an empty set on demand, so a deep copy
         // normally fills that set in place rather than replacing it.
         if (CloneUtil
                 .canCopyTo(this.conditionFormulas, groupOptions
                         .getConditionFormulas()))
         {
            this.conditionFormulas.copyTo(groupOptions.getConditionFormulas(), true);
         }
         else
         {
            groupOptions
                    .setConditionFormulas((GroupOptionsConditionFormulas)this.conditionFormulas
                            .clone(doDeepClone));
         }
      }
      else
      //shallow copy
      {
         // The target shares the same set, or null when this object has none. The target's getter
         // then recreates an empty one on demand.
         groupOptions.setConditionFormulas(this.conditionFormulas);
      }
      if (this.hierarchicalOptions != null && doDeepClone)
      {
         if (CloneUtil.canCopyTo(this.hierarchicalOptions, groupOptions
                 .getHierarchicalOptions()))
         {
            this.hierarchicalOptions.copyTo(groupOptions.getHierarchicalOptions(), true);
         }
         else
         {
            groupOptions.setHierarchicalOptions((IHierarchicalOptions)this.hierarchicalOptions
                    .clone(doDeepClone));
         }
      }
      else
      {
         // Sharing a null reference leaves the target reporting isSortedHierarchically as false.
         groupOptions.setHierarchicalOptions(this.hierarchicalOptions);
      }
   }



   /**
    * This method adds a new sub-object to the GroupOptions attributes.
    *
    * @param objectName The member element name. eg. ConditionFormulas
    * @param attributes An attribute list, containing a class name.
    * @param context The serialization context.
    * @param idref A map of the parse state.
    * @param constructorArgsUsed boolean[] passed on to the class factory
    * @return Object representation of the class specified in the
    *  attributes parameter.
    */
   @Override
   public Object createMember(String objectName, Attributes attributes, XMLSerializationContext context, Map idref, boolean[] constructorArgsUsed)
   {
      // An unrecognised member name is still created and returned but not stored. A null result
      // keeps the current member.
      Object retVal = ClassFactory.createObject(attributes, context, constructorArgsUsed);
      if (objectName.equals("ConditionFormulas"))
      {
         if (retVal != null)
         {
            this.conditionFormulas = (GroupOptionsConditionFormulas)retVal;
         }
      }
      else if (objectName.equals("HierarchicalOptions"))
      {
         if (retVal != null)
         {
            this.hierarchicalOptions = (IHierarchicalOptions)retVal;
         }
      }
      return retVal;
   }



   /**
    * Called when the end element is reached when reading
    * in from the xml schema
    */
   @Override
   public void endElement(String localName, Map idref)
   {
   }



   /**
    * Checks if the passed in object has the same contents as the current
    * object, GroupOption
    *
    * @param objToCompare
    * @return boolean whereas trye is returned if the contents are the same
    */
   @Override
   public boolean hasContent(Object objToCompare)
   {
      if (objToCompare == null)
      {
         return false;
      }
      if (!( objToCompare instanceof IGroupOptions ))
      {
         return false;
      }
      IGroupOptions rhs = (IGroupOptions)objToCompare;
      // getConditionFormulas creates an empty set when absent, so comparing can add one to this
      // object and to a GroupOptions argument.
      if (!CloneUtil.hasContent(this.getConditionFormulas(), rhs
              .getConditionFormulas()))
      {
         return false;
      }
      if (!CloneUtil.hasContent(this.hierarchicalOptions, rhs.getHierarchicalOptions()
      ))
      {
         return false;
      }
      return true;
   }



   /**
    * Reads the contents of a GroupOption object
    *
    * @param localName tag name of the object element
    * @param text
    * @param attributes not used, just here for interface
    * @param idref
    */
   @Override
   public void readElement(String localName, String text, Attributes attributes, Map idref)
   {
      // do nothing
   }



   /**
    * Saves the GroupOption XML schema tag
    *
    * @param obj - structured stream writer
    * @param context - serialization context
    */
   @Override
   public void save(XMLWriter obj, XMLSerializationContext context)
           throws IOException
   {
      obj.writeStartElement("PriteRio.GroupOptions", XMLSerializationHelper
              .getHeaderAttributes(XMLConverter.getXMLFromClassName( this
                      .getClass().getName())));
      this.saveContents(obj, context);
      obj.writeEndElement("PriteRio.GroupOptions");
   }

   /**
    * Saves the GroupOption XML schema tag
    *
    * @param obj - structured stream writer
    * @param elementName member tag name
    * @param context - serialization context
    */
   @Override
   public void save(XMLWriter obj, String elementName, XMLSerializationContext context)
           throws IOException
   {
      obj.writeStartObjectElement(elementName, "2", this, context);
      this.saveContents(obj, context);
      obj.writeEndElement(elementName);
   }



   /**
    * This method is for storing the contents of a GroupOptions
    *
    * @param obj structured stream writer
    * @param context serialization context
    */
   @Override
   public void saveContents(XMLWriter obj, XMLSerializationContext context)
           throws IOException
   {
      // An empty formula set is written as absent, so a set created only by the lazy getter never
      // reaches the XML.
      obj.writeObjectElement(( this.conditionFormulas != null && this.conditionFormulas
              .count() > 0
      ) ? this.conditionFormulas : null, "ConditionFormulas", context);
      obj.writeObjectElement(( (IXMLSerializable)this.hierarchicalOptions ),
              "HierarchicalOptions", context);
   }



   /**
    * Called when the start element is reached when reading
    * in from the xml schema
    */
   @Override
   public void startElement(String localName, Map idref, Attributes attributes)
   {
      // do nothing
   }



   // ====================================================================
   // GetterSetters
   // ====================================================================

   /**
    * <code>getConditionFormula</code> retrieves the conditional formula for this
    * option type.
    *
    * @return GroupOptionsConditionFormulas - the GroupOptionsConditionFormulas object with formula field
    * names to be used.
    */
   @Override
   public GroupOptionsConditionFormulas getConditionFormulas()
   {
      // Lazily created sets receive this object's controller but are not routed through
      // makeChange.
      if (this.conditionFormulas == null)
      {
         this.conditionFormulas = new GroupOptionsConditionFormulas();
         controllable.propagateController(conditionFormulas);
      }

      return this.conditionFormulas;
   }



   /**
    * Sets the whole set of GroupOptionsConditionFormulas all at once.
    *
    * @param conditionFormulas - A complete set of GroupOptionsConditionFormulas.
    */
   @Override
   public void setConditionFormulas(final GroupOptionsConditionFormulas conditionFormulas)
   {
      controllable.makeChange(new IChange() {
         public void run() {
            GroupOptions.this.conditionFormulas = conditionFormulas;
         }
      });
   }



   /**
    * Returns true if hierarchical options are set.
    */
   @Override
   public boolean isSortedHierarchically()
   {
      // Only the presence of hierarchical options counts, not their contents.
      return ( hierarchicalOptions != null );
   }

   @Override
   public IHierarchicalOptions getHierarchicalOptions()
   {
      return hierarchicalOptions;
   }



   @Override
   public void setHierarchicalOptions(final IHierarchicalOptions hierarchicalOptions)
   {
      controllable.makeChange(new IChange() {
         public void run() {
            GroupOptions.this.hierarchicalOptions = hierarchicalOptions;
         }
      });
   }

   @Override
   public ControllableMixin getControllableMixin() {
      return controllable;
   }

   @Override
   public void doControllerModification(Object cloneObject)
   {
      assert isDirectlyControllable();
   }

   @Override
   public boolean isDirectlyControllable()
   {
      // Never directly controllable, so doControllerModification only asserts.
      return false;
   }
   
   @Override
	public void enumerateMembers(IMemberVisitor visitor)
	{
	   // The visitor's return value replaces each member. The flag is true for both.
	   conditionFormulas = visitor.visit(conditionFormulas, true);

	   hierarchicalOptions = visitor.visit(hierarchicalOptions, true);
	}   
}
