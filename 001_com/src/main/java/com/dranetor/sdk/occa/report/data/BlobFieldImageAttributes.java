/*
 * Holds image metadata for a blob field: picture type, width, height and the raw picture bytes. It
 * can copy, clone, compare and serialize to XML. A new instance has type unknown, zero size and no
 * data. copyTo is the one copy path, used by both the copy constructor and clone. saveContents
 * writes the four values. On reading, readElement parses the text values and createMember rebuilds
 * the byte data.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.definition.PictureType;
import com.dranetor.sdk.occa.report.lib.ByteArray;
import com.dranetor.sdk.occa.report.lib.IByteArray;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class BlobFieldImageAttributes implements IClone, IXMLSerializable {

    private PictureType pictureType;

    private int width;

    private int height;

    private IByteArray pictureData;

    private static final String THIS_TYPE_TAG = "PriteRio.BlobFieldImageAttributes";

    private static final String CLASS_VERSION = "2";

    private static final String PICTURE_TYPE_TAG = "PictureType";

    private static final String WIDTH_TAG = "Width";

    private static final String HEIGHT_TAG = "Height";

    private static final String PICTURE_DATA_TAG = "PictureData";

    public BlobFieldImageAttributes() {

        this.pictureType = PictureType.unknown;
        this.width = 0;
        this.height = 0;
        this.pictureData = null;
    }

    /**
     * Deep-copies obj into this new instance, so the picture bytes are rewrapped rather than
     * shared.
     */
    public BlobFieldImageAttributes( BlobFieldImageAttributes obj ) {
        obj.copyTo( this, true );
    }

    /**
     * Starts from a default instance and overwrites every field through copyTo.
     */
    public Object clone( boolean lDeep ) {
        BlobFieldImageAttributes result = new BlobFieldImageAttributes();
        copyTo( result, lDeep );
        return result;
    }

    /**
     * Any non-matching argument, including null, fails the instanceof check and throws
     * ClassCastException.
     */
    public void copyTo( Object obj, boolean lDeep ) {

        if ( !(obj instanceof BlobFieldImageAttributes) ) throw new ClassCastException();

        BlobFieldImageAttributes other = (BlobFieldImageAttributes) obj;

        other.setHeight( height );
        other.setWidth( width );
        // A deep copy wraps a new ByteArray around pictureData.getBytes(). A shallow copy, or null
        // data, passes the same reference along.
        if ((pictureData != null) && lDeep) {
            other.setPictureData(new ByteArray(pictureData.getBytes()));
        } else {
            other.setPictureData( pictureData );
        }
        // Goes through the setter, so a null type on the target becomes unknown.
        other.setPictureType( pictureType );

    }

    public Object createMember( String name, Attributes attributes, XMLSerializationContext xmlContext, Map context,
        boolean[] isInternalObject ) {

        Object theChild = null;
        // Only the PictureData child gets an object. Any other name returns null and creates
        // nothing.
        if ( name.equals( PICTURE_DATA_TAG ) ) {
            theChild = ClassFactory.createObject( attributes, xmlContext, isInternalObject );
            if ( theChild != null ) pictureData = (IByteArray) theChild;
        } 

        return theChild;

    }

    public void endElement( String name, Map context ) {
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public PictureType getPictureType() {
        return this.pictureType;
    }

    public IByteArray getPictureData() {
        return this.pictureData;
    }

    /**
     * Returns false for null or a foreign type. Otherwise it compares height, width, type and
     * data, where data counts as equal when both are null or IByteArray.equals holds.
     */
    public boolean hasContent( Object obj ) {

        if ( !(obj instanceof BlobFieldImageAttributes) ) return false;

        BlobFieldImageAttributes other = (BlobFieldImageAttributes) obj;

        if ( other.getHeight() != this.height ) return false;

        if ( other.getWidth() != this.width ) return false;

        // Relies on pictureType being non-null, which the constructor and setPictureType keep.
        if ( !pictureType.equals( other.getPictureType() ) ) return false;

        if ( pictureData != null ) {
            if ( !pictureData.equals(other.getPictureData()) ) return false;
        } else if ( other.getPictureData() != null ) {
            return false;
        }

        return true;

    }

    /**
     * Handles only the text-valued tags. PictureData arrives as an object through createMember.
     */
    public void readElement( String name, String text, Attributes attributes, Map context ) {

        if ( name.equals(PICTURE_TYPE_TAG) ) {
            // Width and height are parsed with XMLConverter.getInt, and the type is parsed from
            // its string form.
            pictureType = PictureType.from_string( text );
        } else if ( name.equals(WIDTH_TAG) ) {
            width = XMLConverter.getInt( text );
        } else if ( name.equals( HEIGHT_TAG ) ) {
            height = XMLConverter.getInt( text );
        }

    }

    public void save( XMLWriter writer, XMLSerializationContext xmlContext )

    throws IOException {

        writer.writeStartElement( THIS_TYPE_TAG, XMLSerializationHelper.getHeaderAttributes( XMLConverter
            .getXMLFromClassName( this.getClass().getName() ) ) );
        saveContents( writer, xmlContext );
        writer.writeEndElement( THIS_TYPE_TAG );

    }

    public void save( XMLWriter writer, String tag, XMLSerializationContext xmlContext )

    throws IOException {

        writer.writeStartObjectElement( tag, CLASS_VERSION, this, xmlContext );
        saveContents( writer, xmlContext );
        writer.writeEndElement( tag );

    }

    public void saveContents( XMLWriter writer, XMLSerializationContext xmlContext )

    throws IOException {

        writer.writeEnumElement( PICTURE_TYPE_TAG, this.pictureType, null );
        // The cast needs the stored IByteArray to also implement IXMLSerializable, or it throws
        // ClassCastException. A null pictureData casts without error.
        writer.writeObjectElement((IXMLSerializable) pictureData, PICTURE_DATA_TAG, xmlContext);
        writer.writeIntElement( WIDTH_TAG, width, null );
        writer.writeIntElement( HEIGHT_TAG, height, null );

    }

    public void setHeight( int height ) {

        this.height = height;

    }

    public void setPictureType( PictureType pictureType ) {

        // Maps null to unknown, so hasContent can call pictureType.equals without a null check.
        if( pictureType == null ) this.pictureType = PictureType.unknown;
        else this.pictureType = pictureType;

    }

    public void setPictureData( IByteArray pictureData ) {

        // Stores the given reference as is, so later changes made through the caller's IByteArray
        // show up here.
        this.pictureData = pictureData;
    }

    public void setWidth( int width ) {

        this.width = width;

    }

    public void startElement( String name, Map context, Attributes attributes ) {
    }
}
