/*
 * Represents one node in a browsable directory tree, such as a server, folder or report, with its
 * type, name, identifier bag, credentials and child items. Copying, comparing and XML handling all
 * cover the same fields. Nested objects (the identifier bag and the children) are created through
 * createMember while reading, and plain values through readElement. The password is passed through
 * PasswordEncryptHelper on both read and write, so the field holds the decrypted form in memory.
 * The getters for the identifier bag and the children create empty objects on first use.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.PasswordEncryptHelper;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class DirectoryItem implements IDirectoryItem, IClone, IXMLSerializable
{
	/**
	 * Kept non-null: it starts as unknown, and setType turns null into unknown.
	 */
	private DirectoryItemType m_Type;

	private String m_Name;

	private PropertyBag m_UID;

	private String m_UserName;

	/**
	 * Holds the value after decryptPassword on read. saveContents encrypts it again when writing.
	 */
	private String m_Password;

	private boolean m_IsLeaf;

	/**
	 * Null until set or first read through getChildren.
	 */
	private DirectoryItems m_Children;

	/**
	 * A flag carried through copy, compare and XML. Nothing in this class sets it on its own.
	 */
	private boolean m_ChildrenFetched;


	/**
	 * Starts from the same defaults as the no-argument constructor, then takes a deep copy of the
	 * given item.
	 */
	public DirectoryItem(IDirectoryItem that)
	{
		m_Type = DirectoryItemType.unknown;
		m_Name = null;
		m_UID = null;
		m_UserName = null;
		m_Password = null;
		m_IsLeaf = false;
		m_Children = null;
		m_ChildrenFetched = false;
		that.copyTo(this, true);
	}

	public DirectoryItem()
	{
		m_Type = DirectoryItemType.unknown;
		m_Name = null;
		m_UID = null;
		m_UserName = null;
		m_Password = null;
		m_IsLeaf = false;
		m_Children = null;
		m_ChildrenFetched = false;
	}

	public Object clone(boolean isDeep)
	{
		DirectoryItem that = new DirectoryItem();
		this.copyTo(that, isDeep);
		return that;
	}

	/**
	 * The target must be a DirectoryItem itself, not just any IDirectoryItem, otherwise
	 * ClassCastException is thrown. A deep copy clones the children and the identifier bag when
	 * they are non-null. A shallow copy shares both by reference. Strings, flags and the type are
	 * always assigned directly.
	 */
	public void copyTo(Object objTarget, boolean isDeep)
	{

		if (objTarget == null)
		{
			throw new NullPointerException();
		}
		if (!(objTarget instanceof DirectoryItem))
		{
			throw new ClassCastException();
		}
		DirectoryItem that = (DirectoryItem) objTarget;
		if (isDeep)
		{
			if (m_Children != null)
				that.setChildren((DirectoryItems) m_Children.clone(isDeep));
			else
				that.setChildren(null);
			if (m_UID != null)
				that.setUID((PropertyBag) m_UID.clone(isDeep));
			else
				that.setUID(null);
		} else
		{
			that.setChildren(m_Children);
			that.setUID(m_UID);
		}
		that.setName(m_Name);
		that.setPassword(m_Password);
		that.setUserName(m_UserName);
		that.setType(m_Type);
		that.setChildrenFetched(m_ChildrenFetched);
		that.setIsLeaf(m_IsLeaf);
	}

	/**
	 * Unlike the plain fields, UID and Children are assigned whatever ClassFactory returns, even
	 * null. Any other member name just has its object returned without being stored.
	 */
	public Object createMember(String memberName, Attributes attributes, XMLSerializationContext context, Map ctxt, boolean[] useMemberVariable)
	{
		Object member = ClassFactory.createObject(attributes, context, useMemberVariable);
		if(memberName.equals("UID"))
		{
			m_UID = (PropertyBag)member;
			return member;
		} else
		if(memberName.equals("Children"))
		{
			m_Children = (DirectoryItems)member;
			return member;
		} else
		{
			return member;
		}
	}

	public void endElement(String name, Map ctxt)
	{
	}

	/**
	 * Lazily creates an empty list, so callers can add children without a null check.
	 */
	public DirectoryItems getChildren()
	{
		if(m_Children == null)
		{
			m_Children = new DirectoryItems();
		}
		return m_Children;
	}

	public boolean getChildrenFetched()
	{
		return m_ChildrenFetched;
	}

	public boolean getIsLeaf()
	{
		return m_IsLeaf;
	}

	public String getName()
	{
		return m_Name;
	}

	public String getPassword()
	{
		return m_Password;
	}

	public DirectoryItemType getType()
	{
		return m_Type;
	}

	/**
	 * Lazily creates an empty bag, just as getChildren does for the children.
	 */
	public PropertyBag getUID()
	{
		if(m_UID == null)
		{
			m_UID = new PropertyBag();
		}
		return m_UID;
	}

	public String getUserName()
	{
		return m_UserName;
	}

	/**
	 * Checks the flags, the type (by identity) and the strings first, then the nested objects,
	 * stopping at the first difference. The last two checks go through the getters, so they create
	 * empty UID and Children objects on both items if either was null.
	 */
	public boolean hasContent(Object that)
	{
		if(that == null)
		{
			return false;
		}
		if(!(that instanceof DirectoryItem))
		{
			return false;
		}
		DirectoryItem value = (DirectoryItem)that;
		if(m_ChildrenFetched != value.getChildrenFetched())
		{
			return false;
		}
		if(m_IsLeaf != value.getIsLeaf())
		{
			return false;
		}
		if(m_Type != value.getType())
		{
			return false;
		}
		if(!CloneUtil.equalStrings(m_Name, value.getName()))
		{
			return false;
		}
		if(!CloneUtil.equalStrings(m_Password, value.getPassword()))
		{
			return false;
		}
		if(!CloneUtil.equalStrings(m_UserName, value.getUserName()))
		{
			return false;
		}
		if(!CloneUtil.hasContent(getUID(), value.getUID()))
		{
			return false;
		}
		if(!CloneUtil.hasContent(getChildren(), value.getChildren()))
		{
			return false;
		} else
		{
			return true;
		}
	}

	/**
	 * Handles the scalar fields only. Element names not listed here are ignored, and the nested
	 * objects arrive through createMember. An unknown Type string throws from
	 * DirectoryItemType.from_string.
	 */
	public void readElement(String elementName, String elementValue, Attributes attributes, Map ctxt)
	{
		if(elementName.equals("Type"))
		{
			m_Type = DirectoryItemType.from_string(elementValue);
			return;
		} else
		if(elementName.equals("Name"))
		{
			m_Name = elementValue;
			return;
		} else
		if(elementName.equals("UserName"))
		{
			m_UserName = elementValue;
			return;
		} else
		if(elementName.equals("Password"))
		{
			m_Password = PasswordEncryptHelper.decryptPassword(elementValue);
			return;
		} else
		if(elementName.equals("IsLeaf"))
		{
			m_IsLeaf = XMLConverter.getBooleanValue(elementValue);
			return;
		} else
		if(elementName.equals("ChildrenFetched"))
		{
			m_ChildrenFetched = XMLConverter.getBoolean(elementValue);
			return;
		} else
		{
			return;
		}
	}

	public void save(XMLWriter writer, XMLSerializationContext xmlSerCtxt)
		throws IOException
	{
		Attributes attr = XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName()));
		writer.writeStartElement("PriteRio.DirectoryItem", attr);
		saveContents(writer, xmlSerCtxt);
		writer.writeEndElement("PriteRio.DirectoryItem");
	}

	public void save(XMLWriter writer, String elementName, XMLSerializationContext xmlSerCtxt)
		throws IOException
	{
		writer.writeStartObjectElement(elementName, "2", this, xmlSerCtxt);
		saveContents(writer, xmlSerCtxt);
		writer.writeEndElement(elementName);
	}

	/**
	 * Writes the fields directly rather than through the getters, so a UID or Children that was
	 * never set reaches the writer as null. The element order here is the order written to the
	 * XML.
	 */
	public void saveContents(XMLWriter writer, XMLSerializationContext xmlSerCtxt)
		throws IOException
	{
		writer.writeEnumElement("Type", m_Type, null);
		writer.writeTextElement("Name", m_Name, null);
		writer.writeObjectElement(m_UID, "UID", xmlSerCtxt);
		writer.writeTextElement("UserName", m_UserName, null);
		writer.writeTextElement("Password", PasswordEncryptHelper.encryptPassword(m_Password), null);
		writer.writeBooleanElement("IsLeaf", m_IsLeaf, null);
		writer.writeObjectElement(m_Children, "Children", xmlSerCtxt);
		writer.writeBooleanElement("ChildrenFetched", m_ChildrenFetched, null);
	}

	public void setChildren(DirectoryItems pVal)
	{
		m_Children = pVal;
	}

	public void setChildrenFetched(boolean pVal)
	{
		m_ChildrenFetched = pVal;
	}

	public void setIsLeaf(boolean pVal)
	{
		m_IsLeaf = pVal;
	}

	public void setName(String pVal)
	{
		m_Name = pVal;
	}

	public void setPassword(String pVal)
	{
		m_Password = pVal;
	}

	/**
	 * A null type becomes unknown instead of being stored, so getType never returns null.
	 */
	public void setType(DirectoryItemType pVal)
	{
		if(pVal == null)
		{
			m_Type = DirectoryItemType.unknown;
		} else
		{
			m_Type = pVal;
		}
	}

	public void setUID(PropertyBag pVal)
	{
		m_UID = pVal;
	}

	public void setUserName(String pVal)
	{
		m_UserName = pVal;
	}

	public void startElement(String name, Map ctxt, Attributes attribs)
	{
	}
}
