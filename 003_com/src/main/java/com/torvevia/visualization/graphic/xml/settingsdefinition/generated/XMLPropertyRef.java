/*
 * Holds a property that carries a RefId attribute and may nest further PropertyRef elements, on
 * top of XMLProperty's attributes and DisableValues list. unmarshall reads the start element's
 * attributes through processAttribute, then walks events until a closing PropertyRef or Property
 * tag. It recurses into a new XMLPropertyRef for each nested PropertyRef and builds an
 * XMLDisableValues for each DisableValues child. marshall writes the attributes, an xsi:type of
 * PropertyRef and RefId into the element the caller opened, then the nested refs and
 * DisableValues. dump prints the same without DisableValues.
 */
package com.torvevia.visualization.graphic.xml.settingsdefinition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settingsdefinition.MigrationSettingsDefinition;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

/**
 * A MultiState parent builds this class for a Property element typed PropertyRef, and a
 * PropertyRef parent builds it for each nested PropertyRef element.
 */
public class XMLPropertyRef extends XMLProperty {

	/**
	 * Read from the RefId attribute; it stays null when the attribute is absent, and marshall then
	 * omits it.
	 */
	public String m_a_RefId;
	/**
	 * Nested XMLPropertyRef objects in reading order; dump and marshall cast every element to that
	 * type.
	 */
	public ArrayList m_list_PropertyRef;

	/** Constructor */
	public XMLPropertyRef() {
		m_a_Visibility = null;
		m_list_PropertyRef = new ArrayList();
	}

	/**
	 * The reader must stand on this object's start element.
	 */
	public void unmarshall( XmlReaderVersion in ) throws XmlException {
		processAttribute( in );
		while( in.getXmlReader().next() != XmlEventType.END_DOCUMENT ) {
			// The object may be opened as a PropertyRef element or as a Property element with this
			// type, so either closing name ends the loop. A nested ref returns right after reading
			// its own closing PropertyRef tag, so that tag is not seen here.
			if( (in.getXmlReader().getEventType() == XmlEventType.END_ELEMENT) && ((in.getXmlReader().getName() != null) &&(in.getXmlReader().getName().equals( "PropertyRef" ))) )
				break;
			if( (in.getXmlReader().getEventType() == XmlEventType.END_ELEMENT) && ((in.getXmlReader().getName() != null) &&(in.getXmlReader().getName().equals( "Property" ))) )
				break;
			//====> Get node
			String sNode = in.getXmlReader().getName();
			// Every event reached here goes to the shared instance first, null names included; the
			// null-safe equals calls below then pass those events over.
			MigrationSettingsDefinition.instance().manageNode( this, in, sNode);
			if ( "PropertyRef".equals( sNode ) ) { // Parse node PropertyRef
				XMLPropertyRef nodePropertyRef = new XMLPropertyRef();
	  			m_list_PropertyRef.add( nodePropertyRef );
	  			// The child reads its own attributes and nested refs before this loop continues.
	  			nodePropertyRef.unmarshall( in );
			}
			if ( "DisableValues".equals( sNode ) ) { // Parse node DisableValues
				XMLDisableValues nodeDisableValues = new XMLDisableValues();
		  		m_list_DisableValues.add( nodeDisableValues );
		  		nodeDisableValues.unmarshall( in );
			}
		}
	}


	/**
	 * RefId is tested first. The other names and the prefix:name rebuilding follow
	 * XMLProperty.processAttribute, so xsi:type matches no branch and reaches only
	 * manageAttribute.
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
			if( sAttribute.equals("RefId")) {
				m_a_RefId = in.getXmlReader().getAttributeValue( iAttr );
			} else if( sAttribute.equals("Id")) {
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
	 * dump leaves out DisableValues, which marshall does write.
	 */
	public void dump() {
		Helper.indent++;
		Helper.print( "XMLPropertyRef" );
		Helper.print( "RefId", m_a_RefId );
		Helper.print( "Id", m_a_Id );
		Helper.print( "Name", m_a_Name );
		Helper.print( "Description", m_a_Description );
		Helper.print( "Visibility", m_a_Visibility != null ? m_a_Visibility.toString() : "" );
		Helper.print( "DefaultValue", m_a_DefaultValue );
		for( int i0=0; i0<m_list_PropertyRef.size(); i0++ )
			((XMLPropertyRef)m_list_PropertyRef.get( i0 )).dump();
		Helper.println( "XMLPropertyRef " );
		Helper.indent--;
	}

	/**
	 * Attributes go out in a fixed order: the five base ones, then the type, then RefId, all ahead
	 * of the first nested startElement.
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

		v.attribute( "http://www.w3.org/2001/XMLSchema-instance", "type", "PropertyRef" );

		if( m_a_RefId != null )
			v.attribute( null, "RefId", m_a_RefId );

		// Each nested ref is written by this same method, so it also carries its own type
		// attribute.
		for( int i1=0; i1<m_list_PropertyRef.size(); i1++ ) {
			v.startElement( "PropertyRef" );
			((XMLPropertyRef)m_list_PropertyRef.get( i1 )).marshall( v );
			v.endElement( "PropertyRef" );
		}
		for( int i2=0; i2<m_list_DisableValues.size(); i2++ ) {
			v.startElement( "DisableValues" );
			((XMLDisableValues)m_list_DisableValues.get( i2 )).marshall( v );
			v.endElement( "DisableValues" );
		}
	}

	/**
	 * The five base attributes and RefId are compared null-safely; other types are not equal.
	 * DisableValues are not compared.
	 */
	public boolean equals( Object in ) {
		if( !(in instanceof XMLPropertyRef) )
			return false;
		XMLPropertyRef input = (XMLPropertyRef) in;
		// A null value on the left equals only null; otherwise the left value's equals decides.
		if( !(m_a_Id == null ? input.m_a_Id == null : m_a_Id.equals( input.m_a_Id )) ) {
			return false;
		}
		if( !(m_a_Name == null ? input.m_a_Name == null : m_a_Name.equals( input.m_a_Name )) ) {
			return false;
		}
		if( !(m_a_Description == null ? input.m_a_Description == null : m_a_Description.equals( input.m_a_Description )) ) {
			return false;
		}
		if( !(m_a_Visibility == null ? input.m_a_Visibility == null : m_a_Visibility.equals( input.m_a_Visibility )) ) {
			return false;
		}
		if( !(m_a_DefaultValue == null ? input.m_a_DefaultValue == null : m_a_DefaultValue.equals( input.m_a_DefaultValue )) ) {
			return false;
		}
		if( !(m_a_RefId == null ? input.m_a_RefId == null : m_a_RefId.equals( input.m_a_RefId )) ) {
			return false;
		}
		// Lists of different lengths are not equal.
		if( m_list_PropertyRef.size() != input.m_list_PropertyRef.size() ) {
			return false;
		}
		for( int i = 0; i<m_list_PropertyRef.size(); i++ ) {
			if( !m_list_PropertyRef.get( i ).equals( input.m_list_PropertyRef.get( i ) )) {
  				return false;
  			}
		}
		return true;
	}

}
