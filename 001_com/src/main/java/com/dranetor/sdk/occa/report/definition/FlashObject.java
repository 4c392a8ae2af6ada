/*
 * Models a report object that embeds a Flash movie. It holds the movie as bytes along with a URL,
 * a file location and stream details, plus a fallback image and its picture type, a list of
 * FlashDataBinding parameter bindings, three optional row, column and data bindings tied to a
 * cross tab, and the original size. Every constructor first sets the kind to flash, then either
 * fills the fields directly or pulls them from another IFlashObject through copyTo, which clone
 * also uses. saveContents writes the base content, then the bindings, then the flash fields, and
 * both save overloads wrap that output in an element. syncWithCrossTab attaches a cross tab and
 * passes its name to the three bindings, while hasContent compares two objects field by field.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IByteArray;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Most fields are set only through the full constructor or copyTo, because their setters are
 * private; only the fallback image, its type and the internal cross tab flag have public setters.
 */
public class FlashObject extends ReportObject implements IFlashObject, IClone
{
    //Private members
    private IByteArray fallBackImage;
    private PictureType fallBackImageType;
    /**
     * General parameter bindings, saved and compared in list order; null means no list and is
     * treated differently from an empty list by hasContent.
     */
    private List<FlashDataBinding> flashDataBindingList ;
    /**
     * Row, column and data bindings used with the attached cross tab; each may be null, in which
     * case it is skipped when saving and when syncing.
     */
    private FlashDataBinding xcDataBindingRow = null;
    private FlashDataBinding xcDataBindingCol = null;
    private FlashDataBinding xcDataBindingData = null;
    
    private int oleItemId;
    private String swfURL;
    private String swfFileLocation;
    private IByteArray swfFile;
    private int swfDataBlockLength;
    private int swfStreamId;
    private boolean embedFile;
    private String fallBackImageLocation;
    private IPictureFormat pictFormat;
    /**
     * Saved only by name through getName, not as a full object, and only when non-null.
     */
    private CrossTabObject crossTab; 

    /**
     * Copied and compared like the other fields, but never written by saveContents.
     */
    private boolean internalXTab;

    private int originalHeight;
    private int originalWidth;    
    
    
    //Used by the save methods
    private static final String oleItemIdTag = "OleItemId";
    private static final String swfUrlTag = "SwfURL";
    private static final String swfFileLocationTag = "SwfFileLocation";
    private static final String swfFileTag = "SwfFile";
    private static final String swfDataBlockLengthTag = "SwfDataBlockLength";
    private static final String swfStreamIdTag = "SwfStreamID";
    private static final String fallBackImageTag = "FallBackImage";
    private static final String fallBackImageLocationTag = "FallBackImageLocation";
    private static final String fallBackImageTypeTag = "FallBackImageType";
    private static final String embedFileTag = "EmbedFile";
    private static final String originalHeightTag = "OriginalHeight";
    private static final String originalWidthTag = "OriginalWidth";
    private static final String crossTabNameTag = "CrosstabName";

    /**
     * Copy constructor
     *
     * @param source - Flash object to copy
     */
    public FlashObject( IFlashObject source )
    {
        // The kind is set before copying so the object is already a flash report object when the
        // source copies into it.
        this.setKind( ReportObjectKind.flash );
        // The copy runs from the source into this object with the flag set to true, so every flash
        // field is taken over by reference.
        source.copyTo( this, true );
    }

    public FlashObject()
    {
        this.setKind( ReportObjectKind.flash );
    }

    /**
     * Stores each argument as given, without copying, so the caller's list, byte arrays and
     * bindings stay shared with this object.
     */
    public FlashObject(    PictureType fallBackImageType, 
                         IByteArray fallBackImage,  
                         List<FlashDataBinding> flashDataBindingList,
                         FlashDataBinding xcDataBindingRow,
                         FlashDataBinding xcDataBindingCol,
                         FlashDataBinding xcDataBindingData,
                         int oleItemId, 
                         String swfURL,
                         String swfFileLocation,
                         IByteArray swfFile,
                         int swfDataBlockLength,
                         int swfStreamId,
                         boolean embedFile,
                         String fallBackImageLocation,
                         IPictureFormat pictFormat,
                         CrossTabObject crossTab,
                         int originalHeight,
                         int originalWidth,
                         boolean isinternalXTab)
    {
        this.setKind( ReportObjectKind.flash );
        this.fallBackImage = fallBackImage;
        this.fallBackImageType = fallBackImageType;
        this.flashDataBindingList = flashDataBindingList;
        this.xcDataBindingRow = xcDataBindingRow;
        this.xcDataBindingCol = xcDataBindingCol;
        this.xcDataBindingData = xcDataBindingData;
        this.oleItemId = oleItemId;
        this.swfURL = swfURL;
        this.swfFileLocation = swfFileLocation;
        this.swfFile = swfFile;
        this.swfDataBlockLength = swfDataBlockLength;
        this.swfStreamId = swfStreamId;
        this.embedFile = embedFile;
        this.fallBackImageLocation = fallBackImageLocation;
        this.pictFormat = pictFormat;
        this.crossTab = crossTab;
        this.originalHeight = originalHeight;
        this.originalWidth = originalWidth;
        this.internalXTab = isinternalXTab;
        
    }//FlashObject

    /*
     * Clone method
     */
    @Override
    public Object clone( boolean cloneData )
    {
        // Starts from an empty flash object and lets copyTo fill it; because copyTo assigns
        // references, the clone shares the binding list, bindings, byte arrays and cross tab with
        // this object.
        FlashObject clone = new FlashObject();
        this.copyTo( clone, cloneData );
        return clone;
    }


    /*
     * Copy this to another flash object
     */
    @Override
    public void copyTo( Object o, boolean flag )
    {
        // Base class fields are handled first by ReportObject, then the flash specific part
        // follows.
        super.copyTo(o, flag);

        // The check accepts any IFlashObject, but the next line casts to FlashObject, so a target
        // of another IFlashObject class fails with ClassCastException there.
        if( !(o instanceof IFlashObject))
            throw new ClassCastException();

        FlashObject flash = (FlashObject) o;

        // When the flag is false, only the base class copy above runs and no flash field is
        // touched.
        if( flag )
        {
            flash.setFallBackImage( this.fallBackImage );
            flash.setFallBackImageType( this.fallBackImageType );
            // The list itself is shared, not duplicated, so adding a binding through either
            // object's list changes both.
            flash.setFlashDataBindingList( this.flashDataBindingList );
            flash.setXCDataBindingRow( this.xcDataBindingRow );
            flash.setXCDataBindingCol( this.xcDataBindingCol );
            flash.setXCDataBindingData( this.xcDataBindingData );
            flash.setOleItemId( this.oleItemId );
            flash.setSwfURL( this.swfURL );
            flash.setSwfFileLocation( this.swfFileLocation );
            flash.setSwfFile( this.swfFile );
            flash.setSwfDataBlockLength( this.swfDataBlockLength );
            flash.setSwfStreamId( this.swfStreamId );
            flash.setEmbedFile( this.embedFile );
            flash.setFallBackImageLocation( this.fallBackImageLocation );
            flash.setPictFormat( this.pictFormat );
            // Only the reference is copied; the bindings keep whatever cross tab name they already
            // hold, and syncWithCrossTab is not called here.
            flash.setCrossTab( this.crossTab );
            flash.setOriginalHeight( this.originalHeight );
            flash.setOriginalWidth( this.originalWidth );
            flash.setInternalXTab( this.internalXTab );
        }
    }//copyTO

    /**
     * These private setters exist for copyTo, which writes into the target object through them.
     */
    private void setOriginalWidth( int originalWidth )
    {
        this.originalWidth = originalWidth;
    }//setOriginalWidth

    private void setOriginalHeight( int originalHeight)
    {
        this.originalHeight = originalHeight; 
    }//setOriginalHeight

    private void setCrossTab( CrossTabObject crossTab )
    {
        this.crossTab = crossTab;
    }//setCrossTab

    private void setXCDataBindingData( FlashDataBinding xcDataBindingData )
    {
        this.xcDataBindingData = xcDataBindingData;
    }//setXDataBindingData

    private void setXCDataBindingCol( FlashDataBinding xcDataBindingCol )
    {
        this.xcDataBindingCol = xcDataBindingCol;
    }//setXDataBindingCol

    private void setXCDataBindingRow( FlashDataBinding xcDataBindingRow )
    {
        this.xcDataBindingRow = xcDataBindingRow;
    }//setXDataBindingRow

    /*
     * Save the contents of this object to XML
     */
    @Override
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        // Base class content comes first, so the flash elements always follow the ReportObject
        // elements in the output.
        super.saveContents(writer, context);

        // save the data bindings
        if( this.flashDataBindingList != null )
        {
            // Each binding writes its own eight elements in sequence with no wrapping element, so
            // the bindings appear one after another; an empty list writes nothing.
            Iterator<FlashDataBinding> iter = this.flashDataBindingList.iterator();
            while( iter.hasNext() )
            {
                FlashDataBinding currBinding = iter.next();
                currBinding.saveContents(writer, context);
            }//while
        }

        // save the xc binding row
        if( this.xcDataBindingRow != null )
        {
            // The row, column and data bindings are written after the list and in that order, each
            // in the same element format as the list entries.
            this.xcDataBindingRow.saveContents(writer, context);
        }

        // save the xc binding col
        if( this.xcDataBindingCol != null )
        {
            this.xcDataBindingCol.saveContents(writer, context);
        }

        // save the xc binding data
        if( this.xcDataBindingData != null )
        {
            this.xcDataBindingData.saveContents(writer, context);
        }

        // Save the oleItemId
        writer.writeIntElement( oleItemIdTag, this.oleItemId, null );

        // Save the swfURL
        writer.writeTextElement( swfUrlTag, this.swfURL, null );

        // Save the swfFileLocation
        writer.writeTextElement( swfFileLocationTag, this.swfFileLocation, null );

        // Save the swfFile
        writer.writeObjectElement( (IXMLSerializable) this.swfFile, swfFileTag, context );

        // Save the swfDataBlockLength
        writer.writeIntElement( swfDataBlockLengthTag, this.swfDataBlockLength, null );

        // Save the swfStreamID
        writer.writeIntElement( swfStreamIdTag, this.swfStreamId, null );

        // Save the fallBackImage
        writer.writeObjectElement( (IXMLSerializable) this.fallBackImage, fallBackImageTag, context );

        // Save the fallBackImageLocation
        writer.writeTextElement( fallBackImageLocationTag, this.fallBackImageLocation, null );

        // Save the fallBackImageType
        writer.writeEnumElement( fallBackImageTypeTag, this.fallBackImageType, null );

        // Save the embedFile
        writer.writeBooleanElement( embedFileTag, this.embedFile, null );

        // Save the original height
        writer.writeIntElement( originalHeightTag, this.originalHeight, null );

        // Save the original width
        writer.writeIntElement( originalWidthTag, this.originalWidth, null );

        // Save the cross tab ref
        if( null != this.crossTab )
        {
            // A null cross tab writes no CrosstabName element at all, unlike the text fields
            // above, which are handed to the writer even when null.
            writer.writeTextElement( crossTabNameTag, this.crossTab.getName(), null );
        }
    }//saveContents


    /**
     * Saves this object as an XML element.
     * @param writer XMLWriter to write to
     * @param context XMLSerializationContext
     * @exception IOException
     */
    @Override
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        // Uses the fixed element name PriteRio.FlashObject, with header attributes derived from
        // the runtime class name, so a subclass gets its own class name in the header.
        writer.writeStartElement("PriteRio.FlashObject",
                XMLSerializationHelper.getHeaderAttributes(
                        XMLConverter.getXMLFromClassName(this.getClass().getName())));
        // Every save path runs the same saveContents, so only the enclosing element differs
        // between the two overloads.
        saveContents(writer, context);
        writer.writeEndElement("PriteRio.FlashObject");

    }//save


    /**
     * Saves this object as an XML element.
     * @param writer XMLWriter to write to
     * @param elementName Element name
     * @param context XMLSerializationContext
     * @exception IOException
     */
    @Override
    public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException
    {
        // Writes a generic object element carrying version "2", whereas the other save overload
        // writes the fixed element name "PriteRio.FlashObject" with header attributes.
        writer.writeStartObjectElement(elementName, "2" , this, context);
        // The body matches the other overload; only the start element differs, taking the caller's
        // name, the version string and this object.
        this.saveContents(writer, context);
        writer.writeEndElement(elementName);
    }//save

    private void setPictFormat( IPictureFormat pictFormat )
    {
        this.pictFormat = pictFormat;
    }//setPictFormat

    private void setFallBackImageLocation( String fallBackImageLocation )
    {
        this.fallBackImageLocation = fallBackImageLocation;
    }//setFallBackImageLocation

    private void setEmbedFile( boolean embedFile )
    {
        this.embedFile = embedFile;
    }//setEmbedFile

    private void setSwfStreamId( int swfStreamId )
    {
        this.swfStreamId = swfStreamId;
    }//setSwfStreamId

    private void setSwfFile( IByteArray swfFile )
    {
        this.swfFile = swfFile;
    }//setSwfFile

    private void setSwfDataBlockLength( int swfDataBlockLength )
    {
        this.swfDataBlockLength = swfDataBlockLength;
    }//setSwfDataBlockLength

    private void setSwfURL( String swfURL )
    {
        this.swfURL = swfURL;
    }//setSwfURL

    private void setSwfFileLocation( String swfFileLocation )
    {
        this.swfFileLocation = swfFileLocation;
    }//swfFileLocation

    private void setOleItemId(int oleItemId )
    {
        this.oleItemId = oleItemId;
    }//setOleItemId

    private void setFlashDataBindingList( List<FlashDataBinding> flashDataBindingList  )
    {
        this.flashDataBindingList = flashDataBindingList;
    }//setDataBindingList

    public IByteArray getFallBackImage()
    {
        return this.fallBackImage;
    }

    public void setFallBackImage(IByteArray fallBackImage)
    {
        this.fallBackImage = fallBackImage;
    }

    public void setFallBackImageType(PictureType fallBackImageType)
    {
        this.fallBackImageType = fallBackImageType;
    }

    public PictureType getFallBackImageType()
    {
        return this.fallBackImageType;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it affect this object
     * and any clone sharing it.
     */
    public List<FlashDataBinding> getFlashDataBindingList()
    {
        return this.flashDataBindingList;
    }

    public int getOleItemId()
    {
        return this.oleItemId;
    }

    public String getSwfURL()
    {
        return this.swfURL;
    }

    public String getSwfFileLocation()
    {
        return this.swfFileLocation;
    }

    public IByteArray getSwfFile()
    {
        return this.swfFile;
    }

    public int getSwfDataBlockLength()
    {
        return this.swfDataBlockLength;
    }

    public int getSwfStreamID()
    {
        return this.swfStreamId;
    }

    public boolean getEmbedFile()
    {
        return this.embedFile;
    }

    public String getFallBackImageLocation()
    {
        return this.fallBackImageLocation;
    }

    public IPictureFormat getPictFormat()
    {
        return this.pictFormat;
    }

    public FlashDataBinding getXCDataBindingRow()
    {
        return this.xcDataBindingRow;
    }//getxcbrow

    public FlashDataBinding getXCDataBindingCol()
    {
        return this.xcDataBindingCol ;
    }//getxcbCol

    public FlashDataBinding getXCDataBindingData()
    {
        return this.xcDataBindingData;
    }//getxcbData


    /**
     * True exactly when a cross tab reference is set; the internal cross tab flag is not
     * consulted.
     */
    public boolean hasCrossTab()
    {
        boolean hasCT = false;
        if( this.crossTab != null )
        {
            hasCT = true;
        }
        return hasCT;
    }//hasCrossTab

    /**
     * Returns the concrete cross tab through its interface type.
     */
    public ICrossTabObject getCrossTab()
    {
        return this.crossTab;
    }

    public int getOriginalHeight()
    {
        return this.originalHeight;
    }

    public int getOriginalWidth()
    {
        return this.originalWidth;
    }

    /**
     * Attaches the given cross tab and passes its name to the xc data bindings.
     *
     * @param crossTab
     */
    public void syncWithCrossTab( CrossTabObject crossTab )
    {
        // The cross tab is stored before its name is read, so a null argument is still stored and
        // then getName throws NullPointerException.
        this.setCrossTab( crossTab );

        // The name is read once and given to each of the bindings present.
        String crossTabName = crossTab.getName();


        // Each binding is updated only if present; for example, with only a data binding set, the
        // row and column steps are skipped and only that binding gets the name.
        if( this.xcDataBindingData != null )
        {
            this.xcDataBindingData.setCrossTabNameForInit(crossTabName);
            // In FlashDataBinding this call has no effect, so the name set just before is what the
            // binding keeps.
            this.xcDataBindingData.setCrossTabForFormula(crossTab);
        }

        if( this.xcDataBindingCol != null )
        {
            this.xcDataBindingCol.setCrossTabNameForInit(crossTabName);
            this.xcDataBindingCol.setCrossTabForFormula(crossTab);
        }

        if( this.xcDataBindingRow != null )
        {
            this.xcDataBindingRow.setCrossTabNameForInit(crossTabName);
            this.xcDataBindingRow.setCrossTabForFormula(crossTab);
        }
    }//syncWithCrossTab

    public boolean isInternalXTab()
    {
        return this.internalXTab;
    }

    public void setInternalXTab( boolean internalXTab )
    {
        this.internalXTab = internalXTab;
    }


    /*
     * Compares all the fields of two instances of this class to itself
     * and returns true if all of them are equal.
     */
    @Override
    public boolean hasContent(Object sentField)
    {
        // The comparison is one-sided in places: several checks only fail when this side is null
        // and the other is not, or delegate to this side's hasContent.
        if( sentField == null )
        {
            return false;
        }
    
        // Make sure that the sentField instance is of the same class as the current object
        if( !(sentField instanceof FlashObject ) )
        {
            return false;
        }

        // Compare all common fields of base classes
        // ReportObject
        FlashObject sentFlashObject = (FlashObject) sentField;
        // Base class fields are compared first through ReportObject; a mismatch there stops the
        // comparison before any flash field is checked.
        if( !super.hasContent( sentFlashObject ) )
        {
            return false;
        }

        //cross tab
        if(    (this.crossTab == null && sentFlashObject.getCrossTab() != null )
            || (this.crossTab != null && !this.crossTab.hasContent( sentFlashObject.getCrossTab() )) )
        {
            // Reached when this side has no cross tab but the other does, or when this cross tab's
            // hasContent rejects the other; two null cross tabs pass.
            return false;
        }

        //IByteArray
        IByteArray sentByteArray = sentFlashObject.getFallBackImage() ;
        // The fallback image is compared by reference, so two distinct byte arrays with the same
        // bytes count as different, while the movie bytes below are compared by content.
        if( (this.fallBackImage == null) && (sentByteArray != null) )
        {
            return false;
        }
        else if( (this.fallBackImage != null) && (this.fallBackImage != sentByteArray) )
        {
            return false;
        }
        
        //fallBackImageLocation
        String sentString = sentFlashObject.getFallBackImageLocation();
        // Location strings are compared ignoring case, so for example "C:\A.png" matches
        // "c:\a.png".
        if(    (this.fallBackImageLocation == null && sentString != null)
            || (this.fallBackImageLocation != null && !this.fallBackImageLocation.equalsIgnoreCase(sentString) ) )
        {
            return false;
        }

        //binding list
        List sentBindingList = sentFlashObject.getFlashDataBindingList();
        
        // A null list and an empty list are not equal here: null against an empty list fails on
        // one of these two branches.
        if( (this.flashDataBindingList == null) && (sentBindingList != null) )
        {
            return false;
        }
        else if( (this.flashDataBindingList != null) && (sentBindingList == null) )
        {
            return false;
        }
        else if( (this.flashDataBindingList != null) && (sentBindingList != null) )
        {
            // Lists of different lengths fail immediately, before any binding is compared.
            if( this.flashDataBindingList.size() != sentBindingList.size()  )
                return false;

            for( int i=0; i < this.flashDataBindingList.size(); i++ )
            {
                // Bindings are matched by position, so lists holding the same two bindings in
                // swapped order fail at index 0 unless the first pair matches anyway.
                if( !this.flashDataBindingList.get(i).hasContent(sentBindingList.get(i)) )
                    return false;
            }//for
        }//elseif

        //xc data bindings
        if( (this.xcDataBindingCol == null && sentFlashObject.getXCDataBindingCol() != null)
            || (this.xcDataBindingCol != null && !this.xcDataBindingCol.hasContent( sentFlashObject.getXCDataBindingCol() )) )
        {
            return false;
        }
        
        // Each optional binding passes when both are null, fails when only this one is null, and
        // otherwise defers to FlashDataBinding.hasContent.
        if(    (this.xcDataBindingData == null && sentFlashObject.getXCDataBindingData() != null)
            || (this.xcDataBindingData != null && !this.xcDataBindingData.hasContent(sentFlashObject.getXCDataBindingData())  ) )
        {
            return false;
        }
        
        if(    (this.xcDataBindingRow == null && sentFlashObject.getXCDataBindingRow() != null)
            || (this.xcDataBindingRow != null && !this.xcDataBindingRow.hasContent( sentFlashObject.getXCDataBindingRow())) )
        {
            return false;
        }

        //ole item id
        if( this.oleItemId != sentFlashObject.getOleItemId() )
            return false;

        //swf url
        sentString = sentFlashObject.getSwfURL();
        // URL and file location are compared ignoring case, like the other strings in this method.
        if(    (this.swfURL == null && sentString != null)
            || (this.swfURL != null && !this.swfURL.equalsIgnoreCase(sentString)) )
        {
            return false;
        }
        
        //swffile location
        sentString = sentFlashObject.getSwfFileLocation();
        if(    (this.swfFileLocation == null && sentString != null)
            || (this.swfFileLocation != null && !this.swfFileLocation.equalsIgnoreCase(sentString)) )
        {
            return false;
        }
        
        //swf file
        if( (this.swfFile == null) != (sentFlashObject.getSwfFile() == null)
            || (this.swfFile != null && !Arrays.equals(this.swfFile.getBytes(), sentFlashObject.getSwfFile().getBytes())) )
        {
            // Reached when exactly one side has no movie bytes, or both have bytes and
            // Arrays.equals finds a difference in length or content.
            return false;
        }

        //swfdatablocklength
        if( this.swfDataBlockLength != sentFlashObject.getSwfDataBlockLength() )
            return false;
        
        //swfStreamId
        if( this.swfStreamId != sentFlashObject.getSwfStreamID() )
            return false;
        
        //embed
        if( this.embedFile != sentFlashObject.getEmbedFile() )
            return false;

        //fallback image type check
        if(    (this.fallBackImageType == null && sentFlashObject.getFallBackImageType() != null)
            || (this.fallBackImageType != null && !this.fallBackImageType.equals(sentFlashObject.getFallBackImageType())) )
        {
            // Picture types are compared with equals, and a null type matches only a null type on
            // the other side.
            return false;
        }

        //picture format
        if(    (this.pictFormat != null) ) //this one is optional, so if we have one, check for a match
        {
            // A null picture format on this side skips the check, so it matches any format on the
            // other side, while a non-null one defers to its own hasContent.
            if( !this.pictFormat.hasContent(sentFlashObject.getPictFormat()) )
                return false;
        }

        //internal xtab flag
        if( this.internalXTab != sentFlashObject.isInternalXTab() )
            return false;

        //originalheight check
        if( this.originalHeight != sentFlashObject.getOriginalHeight() )
            return false;
        
        //original width
        if( this.originalWidth != sentFlashObject.getOriginalWidth() )
            return false;

        // All checks passed; note that the comparison uses case-insensitive strings and one-sided
        // optional fields, so swapping the two objects can give a different result.
        return true;
    }

}
