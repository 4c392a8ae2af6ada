/*
 * Holds one settings property: five attributes (Id, Name, Description, Visibility and
 * DefaultValue) and an ordered list of DisableValues children. It is the base class of
 * XMLMultiState and XMLPropertyRef, which override its methods. unmarshall hands the start element
 * to processAttribute, then reads events up to the closing Property tag, building an
 * XMLDisableValues for each such child. Event and attribute names also go to the shared
 * MigrationSettingsDefinition instance. marshall writes the attributes and children into an
 * element the caller opens, dump prints them at Helper's indent, and equals compares the
 * attributes and the list.
 */
package com.torvevia.visualization.graphic.xml.settingsdefinition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settingsdefinition.MigrationSettingsDefinition;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

public class XMLProperty {

	public String m_a_Id;
	public String m_a_Name;
	public String m_a_Description;
	/**
	 * Stays null until a Visibility attribute is read; dump then prints an empty string, and
	 * marshall writes no Visibility attribute.
	 */
	public XMLVisibilityType m_a_Visibility = null;
	public String m_a_DefaultValue;
	/**
	 * Raw list of XMLDisableValues objects in reading order, which dump and marshall cast back to
	 * that type.
	 */
	public ArrayList m_list_DisableValues;

	/** Constructor */
	public XMLProperty() {
		m_list_DisableValues = new ArrayList();
	}

	/**
	 * The reader must stand on the Property start element. Child elements other than DisableValues
	 * build nothing: their events pass through the loop and the hook and are dropped.
	 */
	public void unmarshall( XmlReaderVersion in ) throws XmlException {
		processAttribute( in );
		while( in.getXmlReader().next() != XmlEventType.END_DOCUMENT ) {
			if( (in.getXmlReader().getEventType() == XmlEventType.END_ELEMENT) && ((in.getXmlReader().getName() != null) &&(in.getXmlReader().getName().equals( "Property" ))) )
				break;

			//====> Get node
			String sNode = in.getXmlReader().getName();
			// A null name from an unnamed event reaches the hook and is skipped by the check below.
			MigrationSettingsDefinition.instance().manageNode( this, in, sNode);
			if ( "DisableValues".equals( sNode ) ) { // Parse node DisableValues
				XMLDisableValues nodeDisableValues = new XMLDisableValues();
		  		m_list_DisableValues.add( nodeDisableValues );
		  		nodeDisableValues.unmarshall( in );
			}
		}
	}


	/**
	 * Called first by unmarshall; a subclass override replaces it there too, because the call is
	 * dispatched on the object. Names are rebuilt as prefix:name, so a prefixed attribute such as
	 * xsi:type matches no branch and reaches only manageAttribute.
	 */
	public void processAttribute( XmlReaderVersion in ) throws XmlException {
		for( int iAttr = 0; iAttr < in.getXmlReader().getAttributeCount(); iAttr++ ) {
			String prefix = in.getXmlReader().getAttributePrefix(iAttr);
			String name = in.getXmlReader().getAttributeName(iAttr);
			String sAttribute = new StringBuffer().
				append((prefix != null) ? prefix : "").
				append((prefix != null && name != null) ? ":" : "").
				append((name != null) ? name : "").toString();
			MigrationSettingsDefinition.instance().manageAttribute( this, in, sAttribute, in.getXmlReader().getAttributeValue( iAttr));
			if( sAttribute.equals("Id")) {
				m_a_Id = in.getXmlReader().getAttributeValue( iAttr );
			} else if( sAttribute.equals("Name")) {
				m_a_Name = in.getXmlReader().getAttributeValue( iAttr );
			} else if( sAttribute.equals("Description")) {
				m_a_Description = in.getXmlReader().getAttributeValue( iAttr );
			} else if( sAttribute.equals("Visibility")) {
				m_a_Visibility = new XMLVisibilityType();
				m_a_Visibility.set( in.getXmlReader().getAttributeValue( iAttr ));
			} else if( sAttribute.equals("DefaultValue")) {
				m_a_DefaultValue = in.getXmlReader().getAttributeValue( iAttr );
			}
		}
	}

	/**
	 * Raises the shared Helper.indent around the output, so nested DisableValues dumps print one
	 * level deeper.
	 */
	public void dump() {
		Helper.indent++;
		Helper.print( "XMLProperty" );
		Helper.print( "Id", m_a_Id );
		Helper.print( "Name", m_a_Name );
		Helper.print( "Description", m_a_Description );
		Helper.print( "Visibility", m_a_Visibility != null ? m_a_Visibility.toString() : "" );
		Helper.print( "DefaultValue", m_a_DefaultValue );
		for( int i1=0; i1<m_list_DisableValues.size(); i1++ )
			((XMLDisableValues)m_list_DisableValues.get( i1 )).dump();
		Helper.println( "XMLProperty " );
		Helper.indent--;
	}

	/**
	 * Writes no xsi:type, which matches the untyped case in which a MultiState parent builds a
	 * plain XMLProperty.
	 */
	public void marshall( XmlWriter v ) throws XmlException {
		if( m_a_Id != null )
			v.attribute( null, "Id", m_a_Id );
		if( m_a_Name != null )
			v.attribute( null, "Name", m_a_Name );
		if( m_a_Description != null )
			v.attribute( null, "Description", m_a_Description );
		if( m_a_Visibility != null )
			v.attribute( null, "Visibility", m_a_Visibility.toString() );
		if( m_a_DefaultValue != null )
			v.attribute( null, "DefaultValue", m_a_DefaultValue );

		for( int i1=0; i1<m_list_DisableValues.size(); i1++ ) {
			v.startElement( "DisableValues" );
			((XMLDisableValues)m_list_DisableValues.get( i1 )).marshall( v );
			v.endElement( "DisableValues" );
		}
	}

	/**
	 * The cast throws ClassCastException on a foreign type. Each clause accepts a shared value, two
	 * null values or two equal values.
	 */
	public boolean equals( Object in ) {
		XMLProperty input = (XMLProperty) in;
		if( !(m_a_Id == input.m_a_Id || (m_a_Id != null && m_a_Id.equals( input.m_a_Id ))) ) {
			return false;
		}
		if( !(m_a_Name == input.m_a_Name || (m_a_Name != null && m_a_Name.equals( input.m_a_Name ))) ) {
			return false;
		}
		if( !(m_a_Description == input.m_a_Description || (m_a_Description != null && m_a_Description.equals( input.m_a_Description ))) ) {
			return false;
		}
		if( !(m_a_Visibility == input.m_a_Visibility || (m_a_Visibility != null && m_a_Visibility.equals( input.m_a_Visibility ))) ) {
			return false;
		}
		if( !(m_a_DefaultValue == input.m_a_DefaultValue || (m_a_DefaultValue != null && m_a_DefaultValue.equals( input.m_a_DefaultValue ))) ) {
			return false;
		}
		// Lists of different lengths differ; otherwise the elements are compared in order.
		if( m_list_DisableValues.size() != input.m_list_DisableValues.size() ) {
			return false;
		}
		// Each pair is compared by the left element's own equals.
		for( int i = 0; i<m_list_DisableValues.size(); i++ ) {
			if( !m_list_DisableValues.get( i ).equals( input.m_list_DisableValues.get( i ) )) {
  				return false;
  			}
		}
		return true;
	}

}
