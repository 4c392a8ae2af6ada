/*
 * Holds the common field formatting options: whether duplicated values are suppressed, whether the
 * system default is used, and an optional map of condition formulas keyed by
 * CommonFieldFormatConditionFormulaType. The object is built either by the XML reader or by
 * copying from another ICommonFieldFormat. The reader calls readElement for the two boolean tags
 * and createMember for the formula map. Writing goes through save, which wraps saveContents.
 * Public setters route each assignment through the shared controllableMixin as an IChange.
 * getConditionFormulas creates the map lazily and hands it the same controller, so callers never
 * receive null from it.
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

public class CommonFieldFormat implements ICommonFieldFormat, IClone, IXMLSerializable, IXMLSerializationOptions, IControllable
{
	/**
	 * Shared by the setters and by getConditionFormulas, which passes its controller on to a newly
	 * created formula map.
	 */
	protected final ControllableMixin controllableMixin = new ControllableMixin(this);
    public CommonFieldFormat(ICommonFieldFormat val)
    {
        // Copies deeply, so a new object built from another one does not share its formula map
        // when the source has one.
        val.copyTo(this, true);
    }

    public Object clone(boolean deepCopy)
    {
        CommonFieldFormat result = new CommonFieldFormat();
        this.copyTo(result, deepCopy);
        return result;
    }

    public CommonFieldFormat()
    {
    }

    /**
     * These defaults are false and true, so a freshly built format uses the system default and
     * does not suppress duplicates.
     */
    private boolean enableSuppressIfDuplicated = false;
    private boolean enableSystemDefault = true;
    /**
     * Stays null until a map is read from XML, set, or created on first call to
     * getConditionFormulas.
     */
    private CommonFieldFormatConditionFormulas conditionFormulas = null;

    public void copyTo(Object destination, boolean deepCopy)
    {
        // A null destination throws NullPointerException, and a destination that is not an
        // ICommonFieldFormat throws ClassCastException, before anything is written.
        if (destination == null)
        {
            throw new NullPointerException();
        }
        if (!(destination instanceof ICommonFieldFormat))
        {
            throw new ClassCastException();
        }
        ICommonFieldFormat retVal = (ICommonFieldFormat)destination;
        retVal.setEnableSuppressIfDuplicated(enableSuppressIfDuplicated);
        retVal.setEnableSystemDefault(enableSystemDefault);

        // On a deep copy the destination's map is reached through getConditionFormulas, which on a
        // CommonFieldFormat creates an empty map if it had none. The source map is then copied
        // into it when CloneUtil allows, or replaced by a clone otherwise.
        if (conditionFormulas != null && deepCopy)
        {
            if (CloneUtil.canCopyTo(conditionFormulas, retVal.getConditionFormulas()))
            {
                conditionFormulas.copyTo(retVal.getConditionFormulas(), deepCopy);
            }
            else
            {
                retVal.setConditionFormulas((CommonFieldFormatConditionFormulas)conditionFormulas.clone(deepCopy));
            }
        }
        else
        {
            // A shallow copy, or a null source map, hands over the same reference, so both objects
            // then share one map or both hold null.
            retVal.setConditionFormulas(conditionFormulas);
        }
    }

    public Object createMember(String elementName, Attributes localAttrs, XMLSerializationContext ctx, Map arguments, boolean[] isNull)
    {
        Object retVal = null;
        // Only the ConditionFormulas child is built here; any other element name returns null. The
        // created object is stored straight into the field, without going through the setter's
        // change handling.
        if (elementName.equals("ConditionFormulas"))
        {
            retVal = ClassFactory.createObject(localAttrs, ctx, isNull);
            if (retVal != null)
            {
                conditionFormulas = (CommonFieldFormatConditionFormulas)retVal;
            }
        }
        return retVal;
    }

    public void endElement(String elementName, Map arguments)
    {
    }

    public CommonFieldFormatConditionFormulas getConditionFormulas()
    {
        // Creating the map on demand means a get alone can turn a null map into an empty one.
        if (conditionFormulas == null)
        {
            conditionFormulas = new CommonFieldFormatConditionFormulas();
            controllableMixin.propagateController(conditionFormulas);

        }
        return conditionFormulas;
    }

    public boolean getEnableSuppressIfDuplicated()
    {
        return enableSuppressIfDuplicated;
    }

    public boolean getEnableSystemDefault()
    {
        return enableSystemDefault;
    }

    public boolean hasContent(Object otherObj)
    {
        if (otherObj == null)
        {
            return false;
        }

        if (!(otherObj instanceof ICommonFieldFormat))
        {
            return false;
        }

        ICommonFieldFormat other = (ICommonFieldFormat)otherObj;

        if (enableSuppressIfDuplicated != other.getEnableSuppressIfDuplicated())
        {
            return false;
        }
        if (enableSystemDefault != other.getEnableSystemDefault())
        {
            return false;
        }
        Object tempConditionFormulaMap = null;
		// The raw field is read from another CommonFieldFormat so that comparing does not create
		// an empty map on that object through its lazy getter.
		if (other instanceof CommonFieldFormat)
		{
			tempConditionFormulaMap = ((CommonFieldFormat)other).getConditionFormulasRaw();
		}
		else
		{
			tempConditionFormulaMap = other.getConditionFormulas();
		}
		if (!CloneUtil.hasContent(conditionFormulas, tempConditionFormulaMap))
        {
            return false;
        }
        return true;
    }

    /**
     * The XML tag UseSystemDefault feeds enableSystemDefault. Tags not listed here are ignored.
     */
    public void readElement(String tag, String value, Attributes localAttrs, Map arguments)
    {
        if (tag.equals("SuppressIfDuplicated"))
        {
            enableSuppressIfDuplicated = XMLConverter.getBooleanValue(value);
        }
        else if (tag.equals("UseSystemDefault"))
        {
            enableSystemDefault = XMLConverter.getBooleanValue(value);
        }
    }

    public void save(XMLWriter writer, XMLSerializationContext ctx) throws IOException
    {
        // Writes a top-level element carrying header attributes derived from the runtime class
        // name, so a subclass gets its own header.
        writer.writeStartElement("PriteRio.CommonFieldFormat", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(writer, ctx);
        writer.writeEndElement("PriteRio.CommonFieldFormat");
    }

    public void save(XMLWriter writer, String tag, XMLSerializationContext ctx) throws IOException
    {
        // Used when this object is written as a named child of another element; saveContents
        // supplies the same body as in the top-level form.
        writer.writeStartObjectElement(tag, "2", this, ctx);
        saveContents(writer, ctx);
        writer.writeEndElement(tag);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext ctx) throws IOException
    {
        writer.writeBooleanElement("SuppressIfDuplicated", enableSuppressIfDuplicated, null);
        writer.writeBooleanElement("UseSystemDefault", enableSystemDefault, null);
        // An empty map is passed to the writer as null, the same as a missing one. For example, a
        // map holding zero formulas is saved like no map at all.
        writer.writeObjectElement((conditionFormulas != null && conditionFormulas.count() > 0? conditionFormulas : null), "ConditionFormulas", ctx);
    }

    public void setConditionFormulas(final CommonFieldFormatConditionFormulas conditionFormulas)
    {
    	// The anonymous IChange needs CommonFieldFormat.this to reach the field, because the
    	// parameter has the same name.
    	controllableMixin.makeChange(new IChange()
    	{	
			public void run() {
				CommonFieldFormat.this.conditionFormulas = conditionFormulas;
			}
    	});
        
    }

    public void setEnableSuppressIfDuplicated(final boolean enableSuppressIfDuplicated)
    {
    	controllableMixin.makeChange(new IChange()
    	{	
			public void run() {
				CommonFieldFormat.this.enableSuppressIfDuplicated = enableSuppressIfDuplicated;
				
			}
    	});
    	
        
    }

    public void setEnableSystemDefault(final boolean enableSystemDefault)
    {
    	controllableMixin.makeChange(new IChange()
    	{	
			public void run() {
				CommonFieldFormat.this.enableSystemDefault = enableSystemDefault;
				
			}
    	});
    	
    }

    public boolean skipWritingIdenticalObject()
    {
        return true;
    }

    public void startElement(String elementName, Map arguments, Attributes localAttrs)
    {
    }
    
    /**
     * Package-private access that returns the field as is, possibly null, without the lazy
     * creation done by getConditionFormulas.
     */
    CommonFieldFormatConditionFormulas getConditionFormulasRaw()
    {
    	return this.conditionFormulas;
    }

	public void doControllerModification(Object object) {
		// Matches isDirectlyControllable returning false. The assert has effect only when
		// assertions are enabled; otherwise the call does nothing.
		assert(false) : "never directly controllable";
		
	}

	public void enumerateMembers(IMemberVisitor visitor) {
		// The visitor's return value replaces the field, so a visitor may swap the map or set it
		// to null.
		this.conditionFormulas = visitor.visit(this.conditionFormulas, true);
	}

	public ControllableMixin getControllableMixin() {
		return controllableMixin;
	}

	public boolean isDirectlyControllable() {
		return false;
	}
}
