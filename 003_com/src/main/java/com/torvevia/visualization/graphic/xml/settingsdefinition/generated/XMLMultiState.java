/*
 * Reads, prints, writes and compares a multi-state settings property. It extends XMLProperty with
 * two ordered child lists: Property children of many types and Item children. unmarshall first
 * hands the start element's attributes to processAttribute. It then walks reader events until the
 * closing MultiState or Property tag, building a child object for each known start tag and letting
 * that child consume events up to its own end. Event names and attribute names also go to the
 * shared MigrationSettingsDefinition instance before the fields are set. marshall writes the same
 * data back with an xsi:type of MultiState, and dump prints it at the current Helper indent.
 */
package com.torvevia.visualization.graphic.xml.settingsdefinition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settingsdefinition.MigrationSettingsDefinition;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlReaderState;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

/**
 * The xsi:type value MultiState, checked by a parent's Property branch, selects this class; the
 * five attributes and the DisableValues list come from XMLProperty.
 */
public class XMLMultiState extends XMLProperty {

	/**
	 * Holds XMLProperty objects and objects of its subclasses in reading order; dump and marshall
	 * cast every element to XMLProperty, so nothing else may be added.
	 */
	public ArrayList m_list_Property;
	/**
	 * Holds XMLStateItem objects, which dump and marshall cast back to that type.
	 */
	public ArrayList m_list_Item;

	/** Constructor */
	public XMLMultiState() {
		m_a_Visibility = null;
		m_list_Property = new ArrayList();
		m_list_Item = new ArrayList();
	}

	/**
	 * The reader must stand on this object's start element, because processAttribute reads that
	 * element's attributes first; the method returns once the element's end tag has been read.
	 */
	public void unmarshall( XmlReaderVersion in ) throws XmlException {
		processAttribute( in );
		while( in.getXmlReader().next() != XmlEventType.END_DOCUMENT ) {
			// The object may be opened as a MultiState element or as a Property element with this
			// type, so either closing name ends the loop. Nested XMLProperty, XMLPropertyRef and
			// XMLMultiState objects stop right after reading their own closing Property tag, so
			// such a tag does not end this loop early.
			if( (in.getXmlReader().getEventType() == XmlEventType.END_ELEMENT) && ((in.getXmlReader().getName() != null) &&(in.getXmlReader().getName().equals( "MultiState" ))) )
				break;
			if( (in.getXmlReader().getEventType() == XmlEventType.END_ELEMENT) && ((in.getXmlReader().getName() != null) &&(in.getXmlReader().getName().equals( "Property" ))) )
				break;

			//====> Get node
			String sNode = in.getXmlReader().getName();
			// Runs on every event reached here, whether start tag, end tag or unnamed, before the
			// null check and dispatch below.
			MigrationSettingsDefinition.instance().manageNode( this, in, sNode);
			// sNode may be null for events that have no name. Such events are passed over
			// before dispatch.
			if ( sNode == null )
				continue;
			if ( sNode.equals( "Property" ) ) { // Parse node Property
				// The xsi:type attribute picks the concrete class. With no type a plain
				// XMLProperty is built. A type not listed below is skipped with its
				// children and not stored.
				String sType = Helper.searchAttribute(in.getXmlReader(),"xsi:type" );
				if (sType==null) {
					XMLProperty nodeProperty = new XMLProperty();
	  				// Each child is added before its unmarshall runs, so the list keeps
	  				// opening-tag order, and a child whose parsing throws stays in the list
	  				// part-filled.
	  				m_list_Property.add( nodeProperty );
	  				nodeProperty.unmarshall( in );
				} else {
					if (sType.equals("DynamicNode")) {
						XMLDynamicNode nodeDynamicNode = new XMLDynamicNode();
	  					m_list_Property.add( nodeDynamicNode );
	  					nodeDynamicNode.unmarshall( in );
					} else if (sType.equals("Color")) {
						XMLColor nodeColor = new XMLColor();
	  					m_list_Property.add( nodeColor );
	  					nodeColor.unmarshall( in );
					} else if (sType.equals("Bool")) {
						XMLBool nodeBool = new XMLBool();
	  					m_list_Property.add( nodeBool );
	  					nodeBool.unmarshall( in );
					} else if (sType.equals("PropertyRef")) {
						XMLPropertyRef nodePropertyRef = new XMLPropertyRef();
	  					m_list_Property.add( nodePropertyRef );
	  					nodePropertyRef.unmarshall( in );
					} else if (sType.equals("Text")) {
						XMLText nodeText = new XMLText();
	  					m_list_Property.add( nodeText );
	  					nodeText.unmarshall( in );
					} else if (sType.equals("Font")) {
						XMLFont nodeFont = new XMLFont();
	  					m_list_Property.add( nodeFont );
	  					nodeFont.unmarshall( in );
					} else if (sType.equals("MultiState")) {
						// A nested MultiState recurses into this method and returns after its own
						// closing tag, so this loop goes on with the next sibling.
						XMLMultiState nodeMultiState = new XMLMultiState();
	  					m_list_Property.add( nodeMultiState );
	  					nodeMultiState.unmarshall( in );
					} else if (sType.equals("ColorZones")) {
						XMLColorZones nodeColorZones = new XMLColorZones();
	  					m_list_Property.add( nodeColorZones );
	  					nodeColorZones.unmarshall( in );
					} else if (sType.equals("StateItem")) {
						XMLStateItem nodeStateItem = new XMLStateItem();
	  					m_list_Property.add( nodeStateItem );
	  					nodeStateItem.unmarshall( in );
					} else if (sType.equals("DoubleRange")) {
						XMLDoubleRange nodeDoubleRange = new XMLDoubleRange();
	  					m_list_Property.add( nodeDoubleRange );
	  					nodeDoubleRange.unmarshall( in );
					} else if (sType.equals("IntRange")) {
						XMLIntRange nodeIntRange = new XMLIntRange();
	  					m_list_Property.add( nodeIntRange );
	  					nodeIntRange.unmarshall( in );
					} else if (sType.equals("Callback")) {
						XMLCallback nodeCallback = new XMLCallback();
	  					m_list_Property.add( nodeCallback );
	  					nodeCallback.unmarshall( in );
					} else if (sType.equals("PropertyTemplate")) {
						XMLPropertyTemplate nodePropertyTemplate = new XMLPropertyTemplate();
	  					m_list_Property.add( nodePropertyTemplate );
	  					nodePropertyTemplate.unmarshall( in );
					} else {
						XmlReaderState skip = new XmlReaderState( in.getXmlReader() );
						while (skip.next());
					}
				}
			}
			if ( sNode.equals( "Item" ) ) { // Parse node Item
				XMLStateItem nodeItem = new XMLStateItem();
	  			m_list_Item.add( nodeItem );
	  			nodeItem.unmarshall( in );
			}
			if ( sNode.equals( "DisableValues" ) ) { // Parse node DisableValues
				XMLDisableValues nodeDisableValues = new XMLDisableValues();
		  		m_list_DisableValues.add( nodeDisableValues );
		  		nodeDisableValues.unmarshall( in );
			}
		}
	}


	/**
	 * Called by unmarshall while the reader is on the start element. Each name is rebuilt with its
	 * prefix: prefix xsi and name type give xsi:type, which matches no branch and reaches only
	 * manageAttribute, while an unprefixed Id gives Id. Unknown names are ignored, and a repeated
	 * name keeps its last value.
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
				// Each Visibility attribute builds a fresh XMLVisibilityType and hands it the raw
				// text through set.
				m_a_Visibility = new XMLVisibilityType();
				m_a_Visibility.set( in.getXmlReader().getAttributeValue( iAttr ));
			} else if( sAttribute.equals("DefaultValue")) {
				m_a_DefaultValue = in.getXmlReader().getAttributeValue( iAttr );
			}
		}
	}

	/**
	 * dump leaves out DisableValues, even though marshall writes them.
	 */
	public void dump() {
		// Helper.indent is a static counter shared by every dump, so nested dumps print one level
		// deeper and the closing decrement restores the caller's level.
		Helper.indent++;
		Helper.print( "XMLMultiState" );
		Helper.print( "Id", m_a_Id );
		Helper.print( "Name", m_a_Name );
		Helper.print( "Description", m_a_Description );
		Helper.print( "Visibility", m_a_Visibility != null ? m_a_Visibility.toString() : "" );
		Helper.print( "DefaultValue", m_a_DefaultValue );
		for( int i0=0; i0<m_list_Property.size(); i0++ )
			((XMLProperty)m_list_Property.get( i0 )).dump();
		for( int i1=0; i1<m_list_Item.size(); i1++ )
			((XMLStateItem)m_list_Item.get( i1 )).dump();
		Helper.println( "XMLMultiState " );
		Helper.indent--;
	}

	/**
	 * Writes only the attributes and children of an element that the caller has started and will
	 * end, as the loops below do for each child; null attributes are left out.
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

		// This is the type that a parent's Property branch checks for when it builds an
		// XMLMultiState.
		v.attribute( "http://www.w3.org/2001/XMLSchema-instance", "type", "MultiState" );

		// Children go out grouped: all Property, then all Item, then all DisableValues. Children
		// that were interleaved when read come back in this grouped order.
		for( int i1=0; i1<m_list_Property.size(); i1++ ) {
			v.startElement( "Property" );
			((XMLProperty)m_list_Property.get( i1 )).marshall( v );
			v.endElement( "Property" );
		}
		for( int i2=0; i2<m_list_Item.size(); i2++ ) {
			v.startElement( "Item" );
			((XMLStateItem)m_list_Item.get( i2 )).marshall( v );
			v.endElement( "Item" );
		}
		for( int i3=0; i3<m_list_DisableValues.size(); i3++ ) {
			v.startElement( "DisableValues" );
			((XMLDisableValues)m_list_DisableValues.get( i3 )).marshall( v );
			v.endElement( "DisableValues" );
		}
	}

	/**
	 * Other types are not equal. Each attribute clause matches when both references are identical,
	 * null included, or when both are non-null and equal.
	 */
	public boolean equals( Object in ) {
		if( !(in instanceof XMLMultiState) )
			return false;
		XMLMultiState input = (XMLMultiState) in;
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
		// The lists must have the same length and equal elements in order. DisableValues are
		// not compared.
		if( m_list_Property.size() != input.m_list_Property.size() || m_list_Item.size() != input.m_list_Item.size() )
			return false;
		// Each pair is compared by the left element's own equals, so the runtime class of this
		// object's element sets the rules.
		for( int i = 0; i<m_list_Property.size(); i++ ) {
			if( !m_list_Property.get( i ).equals( input.m_list_Property.get( i ) )) {
  				return false;
  			}
		}
		for( int i = 0; i<m_list_Item.size(); i++ ) {
			if( !m_list_Item.get( i ).equals( input.m_list_Item.get( i ) )) {
  				return false;
  			}
		}
		return true;
	}

}
