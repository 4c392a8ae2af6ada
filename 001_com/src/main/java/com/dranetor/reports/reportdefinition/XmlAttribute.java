/*
 * Holds one XML attribute: name, value, namespace, an attribute type, a value type and an optional
 * linked report object. It is stored either as a tagged record with an optional trailing value
 * type, or as a plain field sequence for stream archives. equals and hashCode use the five stored
 * fields and ignore the linked object, and clone is shallow, so copies share that object.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

public class XmlAttribute implements Cloneable
{
    /**
     * The string and type fields start non-null, which equals and hashCode rely on when
     * dereferencing them.
     */
    protected String name = "";

    protected String value = "";

    protected String namespace = "";

    protected XmlAttributeType type = XmlAttributeType.LITERAL;

    protected com.dranetor.reports.reportdefinition.XmlAttributeValueType valueType = com.dranetor.reports.reportdefinition.XmlAttributeValueType.NONE;

    /**
     * Neither serialized nor compared; XmlTag.resolveFieldReferences fills it for FIELD
     * attributes.
     */
    protected ReportObject object = null;

    public Object clone () throws CloneNotSupportedException {
        // super.clone copies references, so the copy shares the strings, the type constants and
        // the linked object.
        XmlAttribute o = (XmlAttribute) super.clone();
        return o;
    }

    String getName() {
        return this.name;
    }

    void setName( String name ) {
        this.name = name;
    }

    String getValue() {
        return this.value;
    }

    void setValue( String value ) {
        this.value = value;
    }

    String getNamespace() {
        return this.namespace;
    }

    void setNamespace( String namespace ) {
        this.namespace = namespace;
    }

    com.dranetor.reports.reportdefinition.XmlAttributeType getType() {
        return this.type;
    }

    void setType( com.dranetor.reports.reportdefinition.XmlAttributeType type ) {
        this.type = type;
    }

    com.dranetor.reports.reportdefinition.XmlAttributeValueType getValueType() {
        return valueType;
    }

    void setValueType( com.dranetor.reports.reportdefinition.XmlAttributeValueType valueType ) {
        this.valueType = valueType;
    }

    ReportObject getObject() {
        return this.object;
    }

    void setObject( ReportObject object ) {
        this.object = object;
    }

    public boolean equals( Object other ) {
        if( other == null) { 
            return false;
        }
            
        // Requires an exact class match, so a subclass instance never equals a plain XmlAttribute.
        if( getClass() != other.getClass()) {
            return false;
        }
            
        XmlAttribute rhs = (XmlAttribute) other;
        // Types are compared by reference, which works because fromCode returns the shared
        // constant for every known code.
        return( type == rhs.type) &&
              ( valueType == rhs.valueType ) &&
              (name.equals( rhs.name ) ) &&
              (value.equals( rhs.value ) ) &&
              (namespace.equals( rhs.namespace ) );

    }

    public int hashCode() 
    {
        // Uses the same five fields as equals, so equal attributes hash alike; the types
        // contribute identity hashes, matching their reference comparison.
        int result = 103;
        result = 307 * result + type.hashCode();
        result = 307 * result + valueType.hashCode();
        result = 307 * result + name.hashCode();
        result = 307 * result + value.hashCode();
        result = 307 * result + namespace.hashCode();
        
        return result;
    }

    void saveRecord( ITslvOutputRecordArchive archive ) 
            throws SaveLoadException, ArchiveException
    {
        final int expVersion = 1;
        
        archive.startRecord( 8998, 
                             3072, 
                             expVersion );
        // Field order here must match loadRecordFields: name, type code, value, namespace, value
        // type.
        archive.storeString( name );
        archive.storeEnum( type.getCode() );
        archive.storeString( value );
        archive.storeString( namespace );
        archive.storeEnum( valueType.getCode() );        // version 1
        archive.endRecord();
    }
    
    static com.dranetor.reports.reportdefinition.XmlAttribute loadRecord( ITslvInputRecordArchive archive ) 
            throws SaveLoadException, ArchiveException
    {
        com.dranetor.reports.reportdefinition.XmlAttribute result = new XmlAttribute();
        result.loadRecordFields( archive );
        return result;                
    }

    void loadRecordFields( ITslvInputRecordArchive archive ) 
            throws SaveLoadException, ArchiveException
    {
        archive.loadNextRecord( 8998, 
                                3072, 
                                8001 );
        name = archive.loadString();
        type = XmlAttributeType.fromCode( archive.loadEnum() );
        value = archive.loadString();
        namespace = archive.loadString();
        // Records written without the trailing value type leave valueType at its NONE default when
        // loaded through loadRecord, which always starts from a new instance.
        if( archive.getNBytesLeftInRecord() > 0 )
        {
            valueType = XmlAttributeValueType.fromCode( archive.loadEnum() );        // version 1
        }
        
        // Skipping leftover bytes keeps the archive aligned on the next record even if the record
        // holds fields this code does not read.
        archive.skipRestOfRecord();
    }

    /**
     * The stream form has no record framing or version, so load must read exactly these five
     * fields in this order, with the value type always present.
     */
    void save( IOutputArchive archive ) throws SaveLoadException, ArchiveException
    {
        archive.storeString( name );
        archive.storeEnum( type.getCode() );
        archive.storeString( value );
        archive.storeString( namespace );
        archive.storeEnum( valueType.getCode() );
    }
    
    void load( IInputArchive archive ) throws SaveLoadException, ArchiveException
    {
        name = archive.loadString();
        type = XmlAttributeType.fromCode( archive.loadEnum() );
        value = archive.loadString();
        namespace = archive.loadString();
        valueType = XmlAttributeValueType.fromCode( archive.loadEnum() );
    }

}
