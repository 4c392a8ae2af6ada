package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 *  ConditionFormulas class holds a group of condition formulas for a field,
 *  keyed by their condition formula type.
 */

abstract class ConditionFormulas implements IClone, IXMLSerializable, IControllable
{
    public ConditionFormulas()
    {
     // no op        
    }

    /**
     * Removes all formulas that were added before. 
     */
    public void clear()
    {
        formulas.clear();
    }
    
    /**
     * Creates new clone of this object.
     * <p>For more information about deep or shallow copying see
     * the general package description.
     * @param deep indicates whether the copying is deep or shallow copy.
     * @return the cloned object
     */
    public Object clone(boolean deep)
    {
    	// The copy is made by reflection, so each concrete subclass needs an accessible
    	// no-argument constructor. If instantiation fails, the exception is caught and null is
    	// returned.
    	Object conds = null;
    	try
    	{
    		conds = getClass().newInstance();
    		copyTo(conds,deep);
    	}
    	catch (InstantiationException e){}
    	catch (IllegalAccessException e){}
    	
        return conds;
    }

    public void copyTo(Object dst,boolean deep)
    {
        // Invalid destinations throw NullPointerException or ClassCastException here, not
        // IllegalArgumentException.
        if ( null==dst )
        {
            throw new NullPointerException();
        }

        if ( !(dst instanceof ConditionFormulas) )
        {
            throw new ClassCastException();
        }

        ConditionFormulas target = (ConditionFormulas)dst;

        if ( true==deep )
        {
            // A deep copy fills the target's existing bag when CloneUtil allows it; otherwise the
            // target gets a fresh clone. A shallow copy shares one bag, so a put on either object
            // changes both.
            if ( CloneUtil.canCopyTo(formulas,target.formulas) )
            {
                formulas.copyTo( target.formulas,true );
            }
  		    else
		    {
                target.formulas = (PropertyBag)formulas.clone(deep);
  	    	}
        }
        else
        {
            target.formulas = formulas;
        }
    }

    /**
     * This method returns the count of number of formulas 
     * in this group.<br> 
     * @return number of IDataConditionFormula in this group
     */
    public int count()
    {
    	int count = 0;
        // The bag can be null here, because enumerateMembers replaces it with whatever the visitor
        // returns.
        if (null != formulas)
        {
            count = formulas.size();
        }
        return count;
    }


    public Object createMember
        (String name, Attributes attrs, XMLSerializationContext context, Map options, boolean[] isElementEmpty )
    {
        Object obj = ClassFactory.createObject(attrs, context, isElementEmpty);
        // The Value child holds the formula of the Formula element being read. It is stored only
        // when that element ends.
        if ( (name.equals("Value") ) )
        {
            formula = (IDataConditionFormula)obj;
        }
        return obj;
    }

    public void endElement(String name, Map options)
    {
        // An entry is added only when both a type and a formula were collected. Both are reset
        // afterwards, even when incomplete, so one entry never carries into the next.
        if( name.equals(formulaTag) )
        {
            if( null!=conditionFormulaType && null!=formula)
            {
                if( null==formulas )
                {
                    formulas = new PropertyBag();
                }
                formulas.put(conditionFormulaType,formula);
            }
            conditionFormulaType = null;
            formula=null;
    	}
    }
    
    /**
     * This method Gets the IDataConditionFormula from the group with the specified key,
     * if no formula exist with specifed key then null is returned.
     * @param key 	 the key the formula was added with
     * @return Formula that was added with the same key or null if no such formula was added.
     */
    public IDataConditionFormula get(Object key)
    {
        Object val= null;
        IDataConditionFormula obj = null;
        // A missing key, or a value that is not an IDataConditionFormula, gives null.
        val = formulas.get(key);
        if(val instanceof IDataConditionFormula)
        {
        	obj=(IDataConditionFormula) val;
        }	
        return obj;
    }

    public boolean hasContent (Object obj)
    {
        if (null == obj)
        {
            return false;
        }

        if (!(obj instanceof ConditionFormulas))
        {
            return false;
        }

        ConditionFormulas comparedFormulas = (ConditionFormulas)obj;
        
        // Only the formula bags are compared; the controllable state is ignored. The other object
        // must be a ConditionFormulas, not just an interface implementation.
        if( !CloneUtil.hasContent(formulas,comparedFormulas.formulas) )
        {
        	return false;
        }

    
        return true;
    }

  
    /**
     * This method adds or overwrites an entry in the group.
     * A null formula removes the entry; a null key is ignored.
     * 
     * @param key    		The name of entry added to the group.
     * @param formula       The value of the entry added.
     */

    public void put(Object key, IDataConditionFormula formula)
    {
        if( null != key )
        {
            if( null != formula )
            {
                // A ConditionFormulaType key is also written onto the formula itself, so its own
                // type matches its key. Other key types are stored without this step.
                if ( key instanceof ConditionFormulaType )
                {
                    formula.setConditionFormulaType((ConditionFormulaType)key);
                }
	            formulas.put(key,formula);
            }
            else
            {
	            // Passing a null formula removes the entry, and a null key changes nothing.
	            formulas.remove(key);
            }
        }
    }
     
    public void readElement
        (String name, String value, Attributes attrs, Map options)
    {
        // nothing to do
    }

    void removeFormula(Object key)
    {
        if( formulas != null )
        {
            formulas.remove(key);
        }
        
    }

    public void save(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        // call our own save method to save this object to a stream
        String tag = "PriteRio.DataConditionFormulas";

        // write the tag
        writer.writeStartElement(tag,
                                 XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));

        // callback to save class members
        saveContents(writer, context);

        // write out the end tag for this class
        writer.writeEndElement(tag);
    }

  
    public void save(XMLWriter writer, String name, XMLSerializationContext context)
        throws IOException
    {
        writer.writeStartObjectElement(name, "1", this, context);
        saveContents(writer, context);
        // write out the end tag for this class
        writer.writeEndElement(name);
    }

    
    public void saveContents(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        Object key;
        Object val;
        
    	// Values that are not IDataConditionFormula are skipped. Each entry is written as a
    	// Formula element holding an ID text (key.toString()) and a Value child, the same name
    	// that createMember looks for.
    	for (Object aFormula : formulas.keySet())
    	{
            key = aFormula;
            val = formulas.get(key);
            if (!(val instanceof IDataConditionFormula))
            {
                continue;
            }
            writer.writeStartElement(formulaTag,null);
            writer.writeTextElement("ID",key.toString(),null);
            ((IXMLSerializable)val).save(writer,"Value",context);
            
            //close the formulas element
            writer.writeEndElement(formulaTag);
        }
    }

    public void startElement(String name, Map options, Attributes attrs)
    {
        // we dont have to do anything here.
    }

    // IControllable implementation.
    public ControllableMixin getControllableMixin()
    {
        return m_controllable;
    }

    public void doControllerModification(Object param)
    {
        // The assert only fires when assertions are enabled; otherwise this call does nothing.
        assert false: "not directly controllable";
    }

    public boolean isDirectlyControllable()
    {
        // not directly controllable
        return false;
    }

    public void enumerateMembers(IMemberVisitor visitor)
    {
        // The visitor's return value replaces the bag, so it may be a different instance, or null.
        formulas = visitor.visit(formulas,true);
    }
    
    private final ControllableMixin m_controllable = new ControllableMixin(this);

    private PropertyBag formulas = new PropertyBag();

    /**
     * This holds the type of the Formula entry currently being loaded. endElement pairs it with
     * formula and then resets it.
     */
    ConditionFormulaType conditionFormulaType = null;
    private IDataConditionFormula formula = null;
    private static final String formulaTag = "Formula";
}
