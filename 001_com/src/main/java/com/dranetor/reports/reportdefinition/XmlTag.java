/*
 * Models one XML tag: a name, a hidden flag, an ordered attribute list and a dirty flag.
 * putAttribute keeps attribute names unique, and loadRecord relies on it to reject a repeated
 * identical attribute. resolveFieldReferences links FIELD attributes to field objects found by
 * formula name across all sections, turning unmatched ones into literals. Two storage forms exist:
 * tagged records (a header, one record per attribute, an end record), written in full only for a
 * named dirty tag, and a plain stream that also carries the dirty flag.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class used to model XML tags for an XML data exporter 
 */
public class XmlTag implements Cloneable
{
    
    protected String name = "";

        
    /**
     * Order is significant: equals and hashCode compare attributes position by position.
     */
    protected List<XmlAttribute> attributes = new ArrayList<XmlAttribute>();
            

    protected boolean hidden = false;
    
    
    /**
     * Not part of equals or hashCode; saveRecord writes the full tag only when this is set, and
     * reset leaves it unchanged.
     */
    protected boolean dirty = false;
    
    
    public Object clone () throws CloneNotSupportedException
    {
        // super.clone shares the list reference, so a new list of cloned attributes is built; each
        // attribute clone is shallow, so linked report objects stay shared.
        XmlTag copy = (XmlTag) super.clone();
        
        // deep copy attributes.
        copy.attributes = new ArrayList<XmlAttribute>();
        Iterator i = this.attributes.iterator();
        while( i.hasNext())
        {
            XmlAttribute attr = (XmlAttribute) i.next();
            XmlAttribute attrCopy = (XmlAttribute) attr.clone();
            copy.attributes.add( attrCopy );    
        }
        
        return copy;
    }
    
    
    public boolean equals( Object other )
    {
        if (other == null) return false;
        // Uses instanceof rather than an exact class check, so a subclass instance can equal an
        // XmlTag.
        if (!(other instanceof XmlTag)) return false;
        
        XmlTag rhs = (XmlTag) other;
     
        // Compare names and isHidden.
        if ( hidden != rhs.hidden  || !this.name.equals( rhs.name) )
        {
            return false;
        }
        
        // Compare attributes in sequential order.
        if ( this.attributes.size() != rhs.attributes.size())
        {
            return false;
        }
        
        // The same attributes in another order make the tags unequal.
        for (int i = 0; i < this.attributes.size(); i++)
        {
            if (!((XmlAttribute) this.attributes.get(i)).
                        equals((XmlAttribute) rhs.attributes.get(i) ) )
            {
                return false;
            }
        }
        
        return true;
    }
    
    
    public int hashCode() 
    {
        int nHash = 23;
        
        // A hidden tag adds 0 and a visible one 1; for a visible tag named "" with no attributes:
        // 37*23+1 = 852, then 37*852+0 = 31524.
        nHash = 37* nHash + (hidden? 0:1);
        nHash = 37*nHash + ((name == null) ? 0:name.hashCode());
        
        for (int i = 0; i < attributes.size(); i++)
        {
            Object oAttr = attributes.get(i);
            nHash = 37*nHash + ((oAttr == null) ? 0:oAttr.hashCode());
        }
            
        return nHash;
    }    
    
    
    boolean isHidden()
    {
        return hidden;
    }
    
    
    void setHidden( boolean hidden )
    {
        this.hidden = hidden;
    }
    
    
    /**
     * set Dirty flag
     */
    void setDirty( boolean dirty )
    {
        this.dirty = dirty;
    }
     
    
    String getName()
    {
        return name;
    }
    
    
    void setName( String name )
    {
        this.name = name;
    }
    
        
    /**
     * Returns the live list, so callers can change it directly without the name check that
     * putAttribute applies.
     */
    List getAttributes()
    {
        return attributes;
    }
    
    
    void addAttributes( List<XmlAttribute> attrs )
    {
        // Appends without checking names, so duplicates can enter this way.
        this.attributes.addAll( attrs );
    }
    
    
    /**
     * Get Attribute by index.
     */
    XmlAttribute getAttribute( int index )
    {
        return (XmlAttribute) attributes.get( index );
    }
    
    
    /**
     * Finds an attribute based on its name.
     * @return the Index of the XmlAttribute or -1 if the name could not be found.
     */
    int indexOfAttribute( String name )
    {
        // Linear search returning the first match; name must be non-null since equals is called on
        // it.
        for ( int i = 0; i < attributes.size(); i++ )
        {
            if ( name.equals( ((com.dranetor.reports.reportdefinition.XmlAttribute )attributes.get( i ) ).getName() ) )
            {
                return i;
            }
        }
        return -1;
    }
    
    
    int getAttributeCount()
    {
        return this.attributes.size();
    }
    
    
    /**
     * Clears the name, hidden flag and attributes but keeps the dirty flag.
     */
    void reset()
    {
        name = "";
        hidden = false;
        attributes.clear();
    }
    
    
    /**
     * Adds the attribute, or replaces an attribute of the same name.
     * @return true if the list was changed
     */
    boolean putAttribute( XmlAttribute newAttr)
    {
        // Replacing keeps the attribute's position; false means an equal attribute already sits
        // under this name. Example: two loaded attributes named "id" with identical fields make
        // the second call return false, while differing fields replace the first.
        int index = indexOfAttribute( newAttr.getName() );
        if ( index == -1 )
        {
            attributes.add( newAttr );
            return true;
        }

        XmlAttribute curAttr = (XmlAttribute) attributes.get(index);
        if ( !newAttr.equals( curAttr ))
        {
            attributes.set( index, newAttr );
            return true;
        }
        return false;
    }
    
    
    /**
     * Remove attribute and return true if the list was changed
     * 
     */
    boolean removeAttribute( XmlAttribute attr )
    {
        // Matches by name only, so any attribute with that name is removed whatever its value.
        int index = indexOfAttribute( attr.getName() );
        if ( index == -1 ) return false;
        attributes.remove( index );
        return true;
    }
    
    
    /**
     * Clear the attributes list
     */
    void clearAttributes()
    {
        this.attributes.clear();
    }
    
    
    /**
     * Links field attributes to their field objects; attributes whose field
     * cannot be found become literals.
     */
    void resolveFieldReferences ( ReportDefinitionModel repDefModel )
    {
        Iterator iter = attributes.iterator();
        while ( iter.hasNext() )
        {
            com.dranetor.reports.reportdefinition.XmlAttribute xmlAttr = (com.dranetor.reports.reportdefinition.XmlAttribute) iter.next();
            // Only FIELD attributes are touched, and their value text is taken as a formula name.
            // A match links the object; no match turns the attribute into a LITERAL, which also
            // changes its equality and hash.
            if ( xmlAttr.getType() == XmlAttributeType.FIELD )
            {
                ReportObject reportObject = findFieldObject( repDefModel, xmlAttr.getValue() );
                if ( reportObject != null )
                {
                    xmlAttr.setObject( reportObject );
                }
                else
                {
                    xmlAttr.setType( XmlAttributeType.LITERAL );
                }
            }
        }
    }
    
    
    /**
     * Finds the FieldObject based on its formula name.
     */
    protected ReportObject findFieldObject( ReportDefinitionModel repDefModel, String name )
    {
        // Sections and their objects are scanned in order, and the first FieldObject whose formula
        // name matches wins; null when none does.
        Iterator i = repDefModel.getSections().iterator();
        while ( i.hasNext() )
        {
            Section sec = (Section) i.next();
            Iterator j = sec.getReportObjects().iterator();
            while ( j.hasNext() )
            {
                ReportObject reportObject = (ReportObject) j.next();
                if ( reportObject instanceof FieldObject )
                {
                    FieldObject field = (FieldObject) reportObject;
                    if ( name.equals( field.getFieldDefinition().getFormulaName() ) )
                    {
                        return reportObject;
                    }
                }
            }
        }
        
        return null;
    }
    
    
    /**
     * Xml Tag Records.
     */
    void saveRecord( ITslvOutputRecordArchive archive ) 
            throws SaveLoadException, ArchiveException
    {
        final int expVersion = 2;
        // An unnamed or clean tag is stored as a single empty header record with no end record,
        // which loadRecord detects by zero remaining bytes.
        if ( this.name == null || this.name.length() == 0 || ! dirty )
        {
            archive.startRecord( 8996, 3072, 0 );
            archive.endRecord();
            return;
        }
        
        archive.startRecord( 8996, 
                             3072, 
                             expVersion );
        archive.storeString( name );
        // Placeholder enum that loadRecord reads and discards.
        archive.storeEnum( 0 );
        archive.storeBoolean( hidden );
        // The count is written as unsigned 16-bit and tells loadRecord how many attribute records
        // follow.
        archive.storeInt16u( this.getAttributeCount());
        archive.endRecord();
            
        // Save the attributes.
        Iterator i = attributes.iterator();
        while( i.hasNext() )
        {
            XmlAttribute attr = (XmlAttribute) i.next();
            attr.saveRecord( archive );
        }

        // The end record closes the tag and is expected by loadRecord after the attributes.
        archive.startRecord( 8997,
                     3072,
                     0 );
        archive.endRecord();
    }
    
    
    void loadRecord( ITslvInputRecordArchive archive ) 
            throws SaveLoadException, ArchiveException
    {
        archive.loadNextRecord( 8996, 
                                3072, 
                                8001 );

        // An empty record carries no tag data.
        if( archive.getNBytesLeftInRecord() == 0 )
        {
            // Returns with the name, hidden flag, dirty flag and attributes as they were.
            archive.skipRestOfRecord();
            return;
        }

        // dirty is only ever set to true here, never cleared, so a tag that is already dirty stays
        // dirty.
        name = archive.loadString();
        // set dirty only if it has name
        if ( name != null && name.length() > 0 )
            dirty =true;	
        archive.loadEnum();    // not used
        boolean isHidden = archive.loadBoolean();
        setHidden( isHidden );
        int attributeCount = archive.loadInt16u();
        
        // Skipping unread header bytes puts the archive at the first attribute record.
        archive.skipRestOfRecord();
        
        // Load the attributes.
        for ( int i = 0; i < attributeCount; i++ )
        {
            XmlAttribute attr = (XmlAttribute) XmlAttribute.loadRecord( archive );
            // A repeated identical attribute aborts the load with SaveLoadException.
            if ( putAttribute( attr ) == false )
            {
                throw new SaveLoadException("JRC00001494", "", ReportDefinitionResources.getFactory(),
                                "ErrorLoadingXmlTag");
            }
        }
        
        // load the tag-end
        archive.loadNextRecord( 8997, 
                                3072, 
                                8001 );
        archive.skipRestOfRecord();
    }
    
    
    /**
     * Unlike saveRecord, the stream form has no placeholder enum, is written whatever the name or
     * dirty state, and ends with the dirty flag.
     */
    void save( IOutputArchive archive ) throws SaveLoadException, ArchiveException
    {
        archive.storeString( name );
        archive.storeBoolean( hidden );
        archive.storeInt16u( this.getAttributeCount());
            
        // Save the attributes.
        Iterator i = getAttributes().iterator();
        while( i.hasNext() )
        {
            XmlAttribute attr = (XmlAttribute) i.next();
            attr.save( archive );
        }
        
        archive.storeBoolean( dirty );
    }
    
    
    /**
     * Loaded attributes are appended to any the tag already holds, without a name check.
     */
    void load( IInputArchive archive ) throws SaveLoadException, ArchiveException
    {
        name = archive.loadString();
        hidden = archive.loadBoolean();
        
        // Load the attributes.
        List<XmlAttribute> attrs = new ArrayList<XmlAttribute>();
        int count = archive.loadInt16u();
        for ( int i = 0; i < count; i++ )
        {
            XmlAttribute attr = new XmlAttribute();
            attr.load( archive );
            attrs.add( attr );
        }
        addAttributes( attrs );
        
		// Read last to match the position where save writes it.
		dirty =  archive.loadBoolean();
    }
    
}
