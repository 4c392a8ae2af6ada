package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.data.ConditionFormulaType;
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
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Holds condition formulas keyed by formula id, normally a ConditionFormulaType. Each entry is
 * saved as a Formula element that holds an ID text element and a Value object. When read back, an
 * entry is stored only once both m_formulaType and m_formula have been set.
 */
abstract class ConditionFormulaCollection implements IClone, IXMLSerializable, IControllable
{
	private final ControllableMixin m_controllableMixin;
	private PropertyBag m_formulas;
	private static final String m_formulaElementName = "Formula";
	/**
	 * Formula type being deserialized
	 */
	ConditionFormulaType m_formulaType = null;
	/**
	 * Formula being deserialized
	 */
	private IConditionFormula m_formula = null;

	public ConditionFormulaCollection()
	{
		m_controllableMixin = new ControllableMixin(this);
		m_formulas = new PropertyBag();
	}

	public boolean isDirectlyControllable()
	{
		return false;
	}

	void removeFormula(Object formulaID)
	{
		if (m_formulas != null)
		{
			m_formulas.remove(formulaID);
		}
	}

	/**
	* Does a deep recursive visit of all obejct model members, including both explicity serialized members
	* and those that are managed by the base class' (XMLSerializable) model walking and persistence support.
	* 
	* This is a deep visit.  Note this turns a blind eye to transient members.  Explicitly serialized 
	* members are visited.
	*
	* The implementor is critical, as follows:
	*   1) Call BaseClass.EnumerateMembers(visitor)
	*   2) Call visitor.Visit on each member that is to be visited.  The object you pass as the
	*      first parameter to Visit is what will be recursed.  Alternatively, you can first call
	*      theMemberVariable.AcceptVisitor(visitor) directly.
	* @param visitor
	*/
	public void enumerateMembers(IMemberVisitor visitor)
	{
		// No base to call on XMLSerializable
		// Call Visit on each member not excluded from visitation
		m_formulas = visitor.visit(m_formulas, true);
	}

	public void clearFormulas()
	{
		// clear the serialized formulas
		m_formulas.clear();
	}


	/**
	* Quick way to create a clone regardless of class name.
	* 
	* Implemented as newInstance + copyTo.
	* 
	* Note, unlike copyTo, which should be considered to "copy from" a source ignoring
	* the extra stuff in the target, clone should be considered to "clone from" a source
	* (and return the clone), ignoring the extra stuff in the source.
	* @param deep
	* @return The clone.  May return <c>null</c>.
	*/
	public Object clone(boolean deep)
	{
		Object clone = null;
		try
		{
			// This needs an accessible no-argument constructor on the concrete subclass. If that
			// fails, the exception is swallowed and null is returned.
			clone = this.getClass().newInstance();
			// Copy the members
			copyTo(clone, deep);
	
		}
		catch ( IllegalAccessException iae )
		{
		}
		catch ( InstantiationException ie )
		{
		}
	
		return clone;
	}


	/**
	* copyTo the passed in object
	* the passed in object should have the same underlying type as the copier
	* @param dest
	*/
	public void copyTo(Object dest, boolean deep)
	{
		if (dest == null)
		{
			throw new NullPointerException();
		}
		if ( !(dest instanceof ConditionFormulaCollection) ) 
		{
			throw new ClassCastException();
		}
	
		ConditionFormulaCollection cfc = (ConditionFormulaCollection)dest;
		if (deep) 
		{
			PropertyBag pb = cfc.m_formulas;
			
			// A compatible destination bag is filled in place, so anything already holding that
			// bag sees the copied formulas. Otherwise the bag is replaced by a deep clone.
			if ( !CloneUtil.canCopyTo(m_formulas, pb) )
			{
				cfc.m_formulas = (PropertyBag) m_formulas.clone(deep);
			}
			else
			{
				m_formulas.copyTo(pb, true);
			}
		}
		else // Shallow
		{
			// just point at our formula collection
			cfc.m_formulas = m_formulas;
	
		}
	}

	/**
	 * The formula count defaults to 0
	 **/
	public int getFormulaCount()
	{
		int count = 0;
		if (m_formulas != null)
		{
			count = m_formulas.size();
		}
	
		return count;
	}

	public ControllableMixin getControllableMixin()
	{
		return m_controllableMixin;
	}

	public void doControllerModification(Object param)
	{
		// isDirectlyControllable always returns false, so this fails on every call when assertions
		// are enabled.
		assert isDirectlyControllable();
	}

	public void endElement(String elementName, Map userDataTable)
	{
		if (elementName.equals(m_formulaElementName))
		{
			if ((m_formulaType != null) && (m_formula != null))
			{
				if (m_formulas == null)
				{
					m_formulas = new PropertyBag();
				}
	
				// A later Formula with the same type replaces the earlier entry.
				m_formulas.put(m_formulaType, m_formula);
			}
			// These are reset after every Formula element. An element that lacks an ID or a Value
			// is dropped instead of pairing with the next one's data.
			m_formulaType = null;
			m_formula = null;
		}
	}

	public Object createMember(String elementName, Attributes namedObjectBag, XMLSerializationContext xmlSerializationContext, Map userDataTable, boolean[] override)
	{
		Object ret = ClassFactory.createObject(namedObjectBag, xmlSerializationContext, override);
	
		// Want to record on formula level.
		if (elementName.equals("Value"))
		{
			// Only the Value member is kept as the pending formula. Other created members are
			// returned but not recorded.
			m_formula = (IConditionFormula)ret;
		}
	
		return ret;
	}

	public void readElement(String elementName, String elementValue, Attributes namedObjectBag, Map userDataTable)
	{
	}

	public void startElement(String elementName, Map userDataTable, Attributes namedObjectBag)
	{
	}

	/**
	 * Returns the condition formula stored under the given id, or null if there is none.
	 */
	public IConditionFormula getFormula3(Object formulaID)
	{
		// Unlike getFormulaCount and removeFormula, this does not check m_formulas for null.
		Object result = m_formulas.get(formulaID);
	
		if (result instanceof IConditionFormula)
		{
			return ((IConditionFormula)result);

		}
		else
		{
			return null;
		}
	}

	public void setFormula3(Object formulaID, IConditionFormula newFormula)
	{
		// A null id is ignored. A null formula removes the entry for that id.
		if (formulaID != null)
		{
			if (newFormula != null)
			{
				// The formula's own type is set to match its key. Ids of other types are stored
				// without touching the formula.
				if (formulaID instanceof ConditionFormulaType)
				{
					ConditionFormulaType formulaType = (ConditionFormulaType)formulaID;						
					newFormula.setConditionFormulaType(formulaType);
				}
				
				m_formulas.put(formulaID, newFormula);
			}
			else
			{
				m_formulas.remove(formulaID);
			}
		}
	}

	public void saveContents(XMLWriter xmlWriter, XMLSerializationContext xmlSerializationContext) throws IOException
	{
		for (Iterator iter = m_formulas.keySet().iterator(); iter.hasNext(); )
		{
			Object key = iter.next();
			Object formulaObject = m_formulas.get(key);
			// Values that are not IConditionFormula are skipped. The key is written through
			// toString, so reading it back depends on that text.
			if (formulaObject instanceof IConditionFormula)
			{
				IConditionFormula formula = (IConditionFormula)formulaObject;
	
				xmlWriter.writeStartElement(m_formulaElementName, null);
				xmlWriter.writeTextElement("ID", key.toString(), null);
				((IXMLSerializable) formula).save(xmlWriter, "Value", xmlSerializationContext);
				xmlWriter.writeEndElement(m_formulaElementName);
			}
		}
	}

	public void save(XMLWriter xmlWriter, String objName, XMLSerializationContext xmlSerializationContext) throws IOException
	{
		// Add namedobjectbag to the stream for this object.
		xmlWriter.writeStartObjectElement(objName, "1", this, xmlSerializationContext);
		// The object element is written with version "1".
		saveContents(xmlWriter, xmlSerializationContext);
		xmlWriter.writeEndElement(objName);
	}

	public void save(XMLWriter xmlWriter, XMLSerializationContext xmlSerializationContext) throws IOException
	{
		String rootElementName = XMLConverter.getXMLFromClassName(this.getClass().getName());
	
		// Add namedobjectbag to the stream for this object.
		xmlWriter.writeStartElement("PriteRio.ConditionFormulas", XMLSerializationHelper.getHeaderAttributes(rootElementName));
		saveContents(xmlWriter, xmlSerializationContext);
		xmlWriter.writeEndElement("PriteRio.ConditionFormulas");
	}


	public boolean hasContent(Object other)
	{
		if(other == null)
		{
			return false;
		}

		if(!(other instanceof ConditionFormulaCollection))
		{
			return false;
		}

		ConditionFormulaCollection fCol = (ConditionFormulaCollection) other;

		// Only the formula bags are compared. Pending deserialization state is ignored.
		if(!CloneUtil.hasContent(m_formulas, fCol.m_formulas))
		{
			return false;
		}

		return true;
	}

}   // end class ConditionFormulaCollection
