/*
 * Holds a report data source as three member collections (tables, table links and table joins)
 * that can be copied, compared and written to or read from XML. Each getter creates an empty
 * collection the first time it finds its field null, so code that reads a member never sees null.
 * Writing goes from either save overload through saveContents, which emits the three members in a
 * fixed order. Reading works the other way: the serializer calls createMember for each child
 * element, and the object that method returns is filled in place.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class Database implements IXMLSerializable, IDatabase, IClone
{
	/**
	 * All three fields start null and are only filled by a setter, by createMember or by the lazy
	 * getters, so code inside this class that reads a field directly must allow for null.
	 */
	private Tables m_Tables = null;
	private TableLinks m_TableLinks = null;
	private TableJoins m_TableJoins = null;
	
	
	/**
	 * Builds a deep copy of another database by having that object copy itself into this new
	 * instance.
	 */
	public Database(IDatabase that)
	{
		that.copyTo(this, true);
	}
	public Database()
	{
	}

	/**
	 * Creates an empty instance and fills it through copyTo, so deep and shallow cloning follow
	 * exactly the same rules.
	 */
	public Object clone(boolean isDeep)
	{
		Database that = new Database();
		
		this.copyTo(that, isDeep);
		
		return that;
	}

	/**
	 * The target must be a non-null IDatabase, otherwise a NullPointerException or
	 * ClassCastException is thrown. A deep copy clones each member that is non-null. A shallow
	 * copy hands over the same references, so both objects then share one collection and edits
	 * made through either are seen by both. A null member is passed on as null in both modes.
	 */
	public void copyTo(Object objTarget, boolean isDeep)
	{
		if(objTarget == null)
		{
			throw new NullPointerException();
		}
		if((objTarget instanceof IDatabase) == false)
		{
			throw new ClassCastException();
		}
		
		IDatabase that = (IDatabase)objTarget;
		
		if( (null != m_TableLinks) && (isDeep)){
				that.setTableLinks( (TableLinks)m_TableLinks.clone(isDeep) );
		}
		else{
				that.setTableLinks(m_TableLinks);
		}
		
		if( (null != m_TableJoins) && (isDeep)){
				that.setTableJoins( (TableJoins)m_TableJoins.clone(isDeep) );
		}
		else{
				that.setTableJoins(m_TableJoins);
		}
		
		if( (null != m_Tables) && (isDeep)){
				that.setTables( (Tables)m_Tables.clone(isDeep) );
		}
		else{
				that.setTables(m_Tables);
		}
	}

	/**
	 * Creates the child object from the element attributes and stores it only when the member name
	 * is one of the three known ones and the result is non-null. A null result leaves any earlier
	 * value in place. The object is returned in every case so the serializer can go on to fill it.
	 */
	public Object createMember(String memberName, Attributes attributes, XMLSerializationContext context, Map ctxt, boolean[] useMemberVariable)
	{
		Object member = ClassFactory.createObject(attributes, context, useMemberVariable);
		
		if(memberName.equals("Tables")){
			if(member != null){
				setTables((Tables)member);
			}
		}
		else if(memberName.equals("TableLinks")){
			if(member != null){
				setTableLinks((TableLinks)member);
			}
		}
		else if(memberName.equals("TableJoins")){
			if(member != null){
				setTableJoins((TableJoins)member);
			}
		}
		return member;
	}

	public void endElement(String name, Map ctxt)
	{
	}

	/**
	 * The lazy getters here and below make later reads stable: the first call on a null field
	 * creates and keeps an empty collection, and later calls return that same object.
	 */
	public TableLinks getTableLinks()
	{
		if(m_TableLinks == null){
			m_TableLinks = new TableLinks();
		}
		
		return m_TableLinks;
	}

	public TableJoins getTableJoins()
	{
		if(m_TableJoins == null){
			m_TableJoins = new TableJoins();
		}
		
		return m_TableJoins;
	}

	public Tables getTables()
	{
		if(m_Tables == null){
			m_Tables = new Tables();
		}
		
		return m_Tables;
	}

	/**
	 * Compares member by member through CloneUtil and stops at the first mismatch. Because it goes
	 * through the getters, the comparison itself creates empty collections on both objects
	 * wherever a field was still null.
	 */
	public boolean hasContent(Object objTarget)
	{
		if(objTarget == null)
		{
			return false;
		}
		
		IDatabase that = (IDatabase)objTarget;
		
		if (!CloneUtil.hasContent(this.getTables(), that.getTables()))
		{
			return false;
		}
		else if (!CloneUtil.hasContent(this.getTableLinks(), that.getTableLinks()))
		{
			return false;
		}
		else if (!CloneUtil.hasContent(this.getTableJoins(), that.getTableJoins()))
		{
			return false;
		}
		
		return true;
	}

	public void readElement(String elementName, String elementValue, Attributes attributes, Map ctxt)
	{
		//no-op
	}

	/**
	 * Writes a complete top-level element, with header attributes derived from this class's name,
	 * around the shared content.
	 */
	public void save(XMLWriter writer, XMLSerializationContext xmlSerCtxt)
				throws IOException
	{
		Attributes attr = XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName()));
		writer.writeStartElement("PriteRio.Database", attr);
		this.saveContents(writer, xmlSerCtxt);
		writer.writeEndElement("PriteRio.Database");
	}

	/**
	 * Writes this object as a nested element under the name the caller gives, around the same
	 * content as the top-level form.
	 */
	public void save(XMLWriter writer, String elementName, XMLSerializationContext xmlSerCtxt)
				throws IOException
	{
		writer.writeStartObjectElement(elementName, "2", this, xmlSerCtxt);
		this.saveContents(writer, xmlSerCtxt);
		writer.writeEndElement(elementName);
	}

	/**
	 * Uses the getters, so all three members are always written, as empty collections if they were
	 * never set.
	 */
	public void saveContents(XMLWriter writer, XMLSerializationContext xmlSerCtxt)
				throws IOException
	{
		writer.writeObjectElement(getTables(), "Tables", xmlSerCtxt);
		writer.writeObjectElement(getTableLinks(), "TableLinks", xmlSerCtxt);
		writer.writeObjectElement(getTableJoins(), "TableJoins", xmlSerCtxt);
	}

	public void setTableLinks(TableLinks pVal)
	{
		m_TableLinks = pVal;
	}

	public void setTableJoins(TableJoins pVal)
	{
		m_TableJoins = pVal;
	}

	public void setTables(Tables pVal)
	{
		m_Tables = pVal;
	}

	public void startElement(String name, Map ctxt, Attributes attribs)
	{
	}
}
