/*
 * Reads, writes, prints and compares a PublicGraphic element of a settings XML file. unmarshall
 * first copies the start tag's attributes into the five string fields through processAttribute. It
 * then pulls reader events and hands each RegionRef, PropertyRef, DesignViewLayout or
 * FeedRestriction child to a new object that reads from the same reader, keeping that object in
 * the list for its name. marshall writes the attributes and the four lists back, and dump prints
 * the same data through the shared Helper indent. The MigrationSettingsDefinition singleton is
 * shown every attribute and every node as it is read.
 */
package com.torvevia.visualization.graphic.xml.settingsdefinition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settingsdefinition.MigrationSettingsDefinition;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

/** Automatically generated code. */
public class XMLPublicGraphic
{

// Attributes
public String m_a_Id ;
public String m_a_Name ;
public String m_a_Category ;
public String m_a_Description ;
public String m_a_DataSampleUid ;

// Contents

public ArrayList m_list_RegionRef;
/**
 * Each list holds the children of one element name in the order they were read; dump and marshall
 * cast every entry to that element's class, so an entry of another type would throw
 * ClassCastException there.
 */
public ArrayList m_list_PropertyRef;
public ArrayList m_list_DesignViewLayout;
public ArrayList m_list_FeedRestriction;

/**
 * The lists are created here so reading, writing, printing and comparing can use them without null
 * checks; the attributes stay null until processAttribute finds them.
 */
public XMLPublicGraphic()
{
  super();
  m_list_RegionRef = new ArrayList();
  m_list_PropertyRef = new ArrayList();
  m_list_DesignViewLayout = new ArrayList();
  m_list_FeedRestriction = new ArrayList();
}

// Unmarshalls the object from the XML reader
public void 
    unmarshall(XmlReaderVersion xr_version) throws XmlException
  {

  // Attributes are taken while the reader still sits on the PublicGraphic start tag, before next()
  // moves it on.
  processAttribute(xr_version);
  String s_node ;
  
  // The loop ends at the PublicGraphic end tag or at the end of the document; each child's
  // unmarshall reads from this same reader, so the loop resumes wherever that call left it.
  for(; (xr_version.getXmlReader().next() != XmlEventType.END_DOCUMENT);)
  {
    if ( (xr_version.getXmlReader().getEventType() == XmlEventType.END_ELEMENT) && 
         (xr_version.getXmlReader().getName() != null) &&
		 ((xr_version.getXmlReader().getName().equals("PublicGraphic")) ) )
    {
      break;
    }
    else
    {
    s_node = xr_version.getXmlReader().getName();
	
    // migration
    MigrationSettingsDefinition.instance().manageNode(this, xr_version, s_node);

    // The migration hook above has already run for this event, even one with no name; such events
    // are skipped here so the equals calls below never see null.
    if(s_node == null)
      continue;
    // Each new child is added to its list before it reads itself, so it stays in the list even if
    // its unmarshall throws partway.
    if(s_node.equals("RegionRef"))
    {
    XMLRegionRef obj = new XMLRegionRef();
    m_list_RegionRef.add(obj);
    obj.unmarshall(xr_version);
	continue;
    } // endif RegionRef
	 
    if(s_node.equals("PropertyRef"))
    {
    XMLPropertyRef obj = new XMLPropertyRef();
    m_list_PropertyRef.add(obj);
    obj.unmarshall(xr_version);
	continue;
    } // endif PropertyRef
	 
    if(s_node.equals("DesignViewLayout"))
    {
    XMLDesignViewLayout obj = new XMLDesignViewLayout();
    m_list_DesignViewLayout.add(obj);
    obj.unmarshall(xr_version);
	continue;
    } // endif DesignViewLayout
	 
    // As the last test, FeedRestriction needs no continue; a name that matches none of the four is
    // passed over and the loop reads on.
    if(s_node.equals("FeedRestriction"))
    {
    XMLFeedRestriction obj = new XMLFeedRestriction();
    m_list_FeedRestriction.add(obj);
    obj.unmarshall(xr_version);
    } // endif FeedRestriction
	 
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
	  // For example, prefix "xsi" with name "type" gives "xsi:type", and a prefix with no name
	  // gives just the prefix; only unprefixed names can match the five checks below.
	  attr_full_name = 
          (attr_prefix != null ? attr_prefix : "") +
          (((attr_prefix != null && attr_name != null) ? ":" : "")) +
		  (attr_name != null ? attr_name : "");

      // migration
      MigrationSettingsDefinition.instance().manageAttribute(this, 
            xr_version, 
            attr_full_name, 
            xr_version.getXmlReader().getAttributeValue(i));

      // A name matching no branch is dropped after the migration hook has seen it; if a name came
      // twice, the later value would overwrite the earlier one.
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
      if(attr_full_name.equals("Category"))
	    {m_a_Category = xr_version.getXmlReader().getAttributeValue(i);
		 continue;
		} // end m_a_Category
		else
      if(attr_full_name.equals("Description"))
	    {m_a_Description = xr_version.getXmlReader().getAttributeValue(i);
		 continue;
		} // end m_a_Description
		else
      if(attr_full_name.equals("DataSampleUid"))
	    {m_a_DataSampleUid = xr_version.getXmlReader().getAttributeValue(i);
		 continue;
		} // end m_a_DataSampleUid 
    } // endfor attribute count
		
  }

  // Dumps the object
  public void dump()
  {
	int i;
    // The raised indent applies to the header, the fields and every child's dump, which nest one
    // level deeper, until it is lowered at the end.
    Helper.indent++;
    Helper.print("XMLPublicGraphic");
    Helper.print("Id",m_a_Id);
    Helper.print("Name",m_a_Name);
    Helper.print("Category",m_a_Category);
    Helper.print("Description",m_a_Description);
    Helper.print("DataSampleUid",m_a_DataSampleUid);
    for(i=0; i< m_list_RegionRef.size(); i++)
    {
        ((XMLRegionRef)m_list_RegionRef.get(i)).dump();
    } 
    for(i=0; i< m_list_PropertyRef.size(); i++)
    {
        ((XMLPropertyRef)m_list_PropertyRef.get(i)).dump();
    } 
    for(i=0; i< m_list_DesignViewLayout.size(); i++)
    {
        ((XMLDesignViewLayout)m_list_DesignViewLayout.get(i)).dump();
    } 
    for(i=0; i< m_list_FeedRestriction.size(); i++)
    {
        ((XMLFeedRestriction)m_list_FeedRestriction.get(i)).dump();
    } 
    Helper.println("XMLPublicGraphic ");
    Helper.indent--;
  }

  /**
   * No PublicGraphic start or end tag is written here; for its own children this method wraps each
   * marshall call in startElement and endElement.
   */
  public void marshall(XmlWriter xw) throws XmlException 
  {
	int i;
    // Attributes
    if(m_a_Id != null)
    {
    // All attributes are written before the first child element is started, and null ones are left
    // out, so they read back as null.
    xw.attribute(null,"Id",(m_a_Id));
    }

    if(m_a_Name != null)
    {
    xw.attribute(null,"Name",(m_a_Name));
    }

    if(m_a_Category != null)
    {
    xw.attribute(null,"Category",(m_a_Category));
    }

    if(m_a_Description != null)
    {
    xw.attribute(null,"Description",(m_a_Description));
    }

    if(m_a_DataSampleUid != null)
    {
    xw.attribute(null,"DataSampleUid",(m_a_DataSampleUid));
    }
    // elements array
    for(i=0; i < m_list_RegionRef.size(); i++)
    {
	// Children are written grouped by list in a fixed order, so input that interleaved, say,
	// PropertyRef and RegionRef elements comes back with all RegionRef elements first.
	xw.startElement("RegionRef");
    ((XMLRegionRef)m_list_RegionRef.get(i)).marshall(xw);
    xw.endElement("RegionRef");
    }
    // elements array
    for(i=0; i < m_list_PropertyRef.size(); i++)
    {
	xw.startElement("PropertyRef");
    ((XMLPropertyRef)m_list_PropertyRef.get(i)).marshall(xw);
    xw.endElement("PropertyRef");
    }
    // elements array
    for(i=0; i < m_list_DesignViewLayout.size(); i++)
    {
	xw.startElement("DesignViewLayout");
    ((XMLDesignViewLayout)m_list_DesignViewLayout.get(i)).marshall(xw);
    xw.endElement("DesignViewLayout");
    }
    // elements array
    for(i=0; i < m_list_FeedRestriction.size(); i++)
    {
	xw.startElement("FeedRestriction");
    ((XMLFeedRestriction)m_list_FeedRestriction.get(i)).marshall(xw);
    xw.endElement("FeedRestriction");
    }
  }
 
  public boolean equals(Object other)
  {
	 int i;
	 XMLPublicGraphic o = (XMLPublicGraphic) other;
     // A string pair is equal when both are the same reference, which covers both null, or when
     // equals on this side reports a match; null here against a value there returns false.
     if(m_a_Id != o.m_a_Id) // for all String type
        if((m_a_Id == null) || !m_a_Id.equals(o.m_a_Id))
		  {
          return false;
		  }
     if(m_a_Name != o.m_a_Name) // for all String type
        if((m_a_Name == null) || !m_a_Name.equals(o.m_a_Name))
		  {
          return false;
		  }
     if(m_a_Category != o.m_a_Category) // for all String type
        if((m_a_Category == null) || !m_a_Category.equals(o.m_a_Category))
		  {
          return false;
		  }
     if(m_a_Description != o.m_a_Description) // for all String type
        if((m_a_Description == null) || !m_a_Description.equals(o.m_a_Description))
		  {
          return false;
		  }
     if(m_a_DataSampleUid != o.m_a_DataSampleUid) // for all String type
        if((m_a_DataSampleUid == null) || !m_a_DataSampleUid.equals(o.m_a_DataSampleUid))
		  {
          return false;
		  }
     // Lists of different lengths differ; otherwise they are compared element by element.
     if(m_list_RegionRef.size() != o.m_list_RegionRef.size()
        || m_list_PropertyRef.size() != o.m_list_PropertyRef.size()
        || m_list_DesignViewLayout.size() != o.m_list_DesignViewLayout.size()
        || m_list_FeedRestriction.size() != o.m_list_FeedRestriction.size())
       return false;
     // With the sizes equal, entries are compared by index through each child's equals, so the
     // same children in a different order make the objects unequal.
     for(i=0; i< m_list_RegionRef.size() ; i++)
          if(!m_list_RegionRef.get(i).equals(o.m_list_RegionRef.get(i)))
            return false;
     for(i=0; i< m_list_PropertyRef.size() ; i++)
          if(!m_list_PropertyRef.get(i).equals(o.m_list_PropertyRef.get(i)))
            return false;
     for(i=0; i< m_list_DesignViewLayout.size() ; i++)
          if(!m_list_DesignViewLayout.get(i).equals(o.m_list_DesignViewLayout.get(i)))
            return false;
     for(i=0; i< m_list_FeedRestriction.size() ; i++)
          if(!m_list_FeedRestriction.get(i).equals(o.m_list_FeedRestriction.get(i)))
            return false;
    // Reached only when all five attributes and all four lists match.
    return true;
  }
}
