package com.torvevia.visualization.graphic.xml.settingsdefinition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settingsdefinition.MigrationSettingsDefinition;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlReaderState;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

/** Automatically generated code. */
public class XMLPropertyTemplate extends XMLProperty
{

// Contents

public ArrayList m_list_Property;

public XMLPropertyTemplate()
{
  super();
  // Visibility stays null unless the attribute is present. dump() prints ? for it, and
  // marshall skips it when null.
  m_a_Visibility = null;
  m_list_Property = new ArrayList();
}

// Unmarshalls the object from the XML reader
public void 
    unmarshall(XmlReaderVersion xr_version) throws XmlException
  {

  processAttribute(xr_version);
  String s_node ;
  
  // The loop reads one event per pass and keeps going until the closing PropertyTemplate tag, a
  // closing Property tag, or the end of the document. Anything else is treated as a child node.
  for(; (xr_version.getXmlReader().next() != XmlEventType.END_DOCUMENT);)
  {
    if ( (xr_version.getXmlReader().getEventType() == XmlEventType.END_ELEMENT) && 
         (xr_version.getXmlReader().getName() != null) &&
		 ((xr_version.getXmlReader().getName().equals("PropertyTemplate")) ) )
    {
      break;
    }
    else
    if ( (xr_version.getXmlReader().getEventType() == XmlEventType.END_ELEMENT) && 
         (xr_version.getXmlReader().getName() != null) &&
		 ((xr_version.getXmlReader().getName().equals("Property")) ) )
    {
      // A template can itself sit inside a Property element (xsi:type="PropertyTemplate"), so a
      // closing Property tag also ends this object. Without this the parent's end tag would be
      // consumed as a child.
      break;
    }
    else
    {
    s_node = xr_version.getXmlReader().getName();
	
    // migration
    MigrationSettingsDefinition.instance().manageNode(this, xr_version, s_node);

    // The migration hook runs before dispatch on every node, including closing tags of other
    // elements. A null s_node (an event with no name) matches nothing.
    if("Property".equals(s_node))
    {
      // The concrete subclass is picked from the xsi:type attribute. With no type a plain
      // XMLProperty is built, and an unknown type is skipped with its children and not
      // stored.
      String s_type = Helper.searchAttribute(xr_version.getXmlReader(),"xsi:type");
      if(s_type == null)
      {
        XMLProperty obj = new XMLProperty();
        // The child is added to the list before it parses itself, so a partly read child stays in
        // the list if unmarshall throws.
        m_list_Property.add(obj);
        obj.unmarshall(xr_version);
    	continue;
      }
      if(s_type.equals("DynamicNode"))
      {
        XMLDynamicNode obj = new XMLDynamicNode();
        m_list_Property.add(obj);
        obj.unmarshall(xr_version);
    	continue;
      }
      if(s_type.equals("Color"))
      {
        XMLColor obj = new XMLColor();
        m_list_Property.add(obj);
        obj.unmarshall(xr_version);
    	continue;
      }
      if(s_type.equals("Bool"))
      {
        XMLBool obj = new XMLBool();
        m_list_Property.add(obj);
        obj.unmarshall(xr_version);
    	continue;
      }
      if(s_type.equals("PropertyRef"))
      {
        XMLPropertyRef obj = new XMLPropertyRef();
        m_list_Property.add(obj);
        obj.unmarshall(xr_version);
    	continue;
      }
      if(s_type.equals("Text"))
      {
        XMLText obj = new XMLText();
        m_list_Property.add(obj);
        obj.unmarshall(xr_version);
    	continue;
      }
      if(s_type.equals("Font"))
      {
        XMLFont obj = new XMLFont();
        m_list_Property.add(obj);
        obj.unmarshall(xr_version);
    	continue;
      }
      if(s_type.equals("MultiState"))
      {
        XMLMultiState obj = new XMLMultiState();
        m_list_Property.add(obj);
        obj.unmarshall(xr_version);
    	continue;
      }
      if(s_type.equals("ColorZones"))
      {
        XMLColorZones obj = new XMLColorZones();
        m_list_Property.add(obj);
        obj.unmarshall(xr_version);
    	continue;
      }
      if(s_type.equals("StateItem"))
      {
        XMLStateItem obj = new XMLStateItem();
        m_list_Property.add(obj);
        obj.unmarshall(xr_version);
    	continue;
      }
      if(s_type.equals("DoubleRange"))
      {
        XMLDoubleRange obj = new XMLDoubleRange();
        m_list_Property.add(obj);
        obj.unmarshall(xr_version);
    	continue;
      }
      if(s_type.equals("IntRange"))
      {
        XMLIntRange obj = new XMLIntRange();
        m_list_Property.add(obj);
        obj.unmarshall(xr_version);
    	continue;
      }
      if(s_type.equals("Callback"))
      {
        XMLCallback obj = new XMLCallback();
        m_list_Property.add(obj);
        obj.unmarshall(xr_version);
    	continue;
      }
      if(s_type.equals("PropertyTemplate"))
      {
        // Templates nest recursively. The child's own loop stops at its closing Property tag, so
        // the parent loop goes on with the next sibling.
        XMLPropertyTemplate obj = new XMLPropertyTemplate();
        m_list_Property.add(obj);
        obj.unmarshall(xr_version);
    	continue;
      }
      XmlReaderState skip = new XmlReaderState(xr_version.getXmlReader());
      while (skip.next());
      continue;
    } // endif Property
	 
    if("DisableValues".equals(s_node))
    {
      XMLDisableValues obj = new XMLDisableValues();
      m_list_DisableValues.add(obj);
      obj.unmarshall(xr_version);
    } // endif DisableValues
	 
	}
  } // endfor
}

// Unmarshalls the Attributes
public void 
    processAttribute(XmlReaderVersion xr_version) throws XmlException
  {
	String attr_prefix; 
	String attr_name;
	String attr_full_name;

  for(int i=0; i< xr_version.getXmlReader().getAttributeCount(); i++)
    {
	  attr_prefix = xr_version.getXmlReader().getAttributePrefix(i);
	  attr_name = xr_version.getXmlReader().getAttributeName(i);
	  // The name is built as "prefix:name", or just the name when there is no prefix. So only
	  // unprefixed attributes match the names below. A prefixed one, such as xsi:type, passes to
	  // migration and is then ignored.
	  attr_full_name = 
          (attr_prefix != null ? attr_prefix : "") +
          (((attr_prefix != null && attr_name != null) ? ":" : "")) +
		  (attr_name != null ? attr_name : "");

      // migration
      MigrationSettingsDefinition.instance().manageAttribute(this, 
            xr_version, 
            attr_full_name, 
            xr_version.getXmlReader().getAttributeValue(i));

      if(attr_full_name.equals("Id"))
	    {m_a_Id = xr_version.getXmlReader().getAttributeValue(i);
		 continue;
		} // end m_a_Id
		else
      if(attr_full_name.equals("Name"))
	    {m_a_Name = xr_version.getXmlReader().getAttributeValue(i);
		 continue;
		} // end m_a_Name
		else
      if(attr_full_name.equals("Description"))
	    {m_a_Description = xr_version.getXmlReader().getAttributeValue(i);
		 continue;
		} // end m_a_Description
		else
      if(attr_full_name.equals("Visibility"))
	    {
        // A new XMLVisibilityType is made for each Visibility attribute, so the last one read
        // wins.
        m_a_Visibility = new XMLVisibilityType();
        m_a_Visibility.set(xr_version.getXmlReader().getAttributeValue(i));
		 continue;
		} // end m_a_Visibility
		else
      if(attr_full_name.equals("DefaultValue"))
	    {m_a_DefaultValue = xr_version.getXmlReader().getAttributeValue(i);
		 continue;
		} // end m_a_DefaultValue 
    } // endfor attribute count
		
  }

  // Dumps the object
  public void dump()
  {
	int i;
    // The indent is raised on entry and lowered at the end. A throw in between leaves it raised.
    Helper.indent++;
    Helper.print("XMLPropertyTemplate");
    Helper.print("Id",m_a_Id);
    Helper.print("Name",m_a_Name);
    Helper.print("Description",m_a_Description);
    Helper.print("Visibility",m_a_Visibility);
    Helper.print("DefaultValue",m_a_DefaultValue);
    for(i=0; i< m_list_Property.size(); i++)
    {
        ((XMLProperty)m_list_Property.get(i)).dump();
    } 
    Helper.println("XMLPropertyTemplate ");
    Helper.indent--;
  }

  public void marshall(XmlWriter xw) throws XmlException 
  {
	int i;
    // Attributes
    if(m_a_Id != null)
    {
    xw.attribute(null,"Id",(m_a_Id));
    }

    if(m_a_Name != null)
    {
    xw.attribute(null,"Name",(m_a_Name));
    }

    if(m_a_Description != null)
    {
    xw.attribute(null,"Description",(m_a_Description));
    }

    if(m_a_Visibility != null)
    {
    xw.attribute(null,"Visibility",(m_a_Visibility.toString()));
    }

    if(m_a_DefaultValue != null)
    {
    xw.attribute(null,"DefaultValue",(m_a_DefaultValue));
    }
    // Attributes types
    xw.attribute("http://www.w3.org/2001/XMLSchema-instance","type","PropertyTemplate");
    // elements array
    for(i=0; i < m_list_Property.size(); i++)
    {
	xw.startElement("Property");
    ((XMLProperty)m_list_Property.get(i)).marshall(xw);
    xw.endElement("Property");
    }
    // elements array
    for(i=0; i < m_list_DisableValues.size(); i++)
    {
	xw.startElement("DisableValues");
    ((XMLDisableValues)m_list_DisableValues.get(i)).marshall(xw);
    xw.endElement("DisableValues");
    }
  }
 
  public boolean equals(Object other)
  {
	 int i;
	 // Other types, null included, are not equal.
	 if(!(other instanceof XMLPropertyTemplate))
	   return false;
	 XMLPropertyTemplate o = (XMLPropertyTemplate) other;
     // The reference test covers both-null and same-instance cases. After it, a null on this side
     // against a non-null value returns false.
     if(m_a_Id != o.m_a_Id) // for all String type
        if(m_a_Id == null || !m_a_Id.equals(o.m_a_Id))
		  {
          return false;
		  }
     if(m_a_Name != o.m_a_Name) // for all String type
        if(m_a_Name == null || !m_a_Name.equals(o.m_a_Name))
		  {
          return false;
		  }
     if(m_a_Description != o.m_a_Description) // for all String type
        if(m_a_Description == null || !m_a_Description.equals(o.m_a_Description))
		  {
          return false;
		  }
     if(m_a_Visibility != o.m_a_Visibility) // not a string
        if(m_a_Visibility == null || !m_a_Visibility.equals(o.m_a_Visibility))
		  {
          return false;
		  }
     if(m_a_DefaultValue != o.m_a_DefaultValue) // for all String type
        if(m_a_DefaultValue == null || !m_a_DefaultValue.equals(o.m_a_DefaultValue))
		  {
          return false;
		  }
     // Lists of different lengths differ. DisableValues is not compared.
     if(m_list_Property.size() != o.m_list_Property.size())
       return false;
     for(i=0; i< m_list_Property.size() ; i++)
          if(!m_list_Property.get(i).equals(o.m_list_Property.get(i)))
            return false;
    return true;
  }
}
