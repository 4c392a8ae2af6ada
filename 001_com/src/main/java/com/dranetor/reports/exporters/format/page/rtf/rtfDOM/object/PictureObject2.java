package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object;

import com.dranetor.reports.common.CrystalGraphicsUtil;
import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.enums.GraphicType;
import com.dranetor.reports.common.enums.ImageFormat;
import com.dranetor.reports.common.image.MetafileEncoder;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.ScratchBufferProvider;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.IRTFWriter;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMGraphicObject;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMReportObject;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.IOException;

/**
 * This object is used to write the Picture objects. It determines whether or not
 * to actually write out the image; the surrounding shape is only written when
 * its image was written.
 */
class PictureObject2 extends RTFShapeObject
{

    /**
     * Set only by writeBlip and cleared by fromFCMObject and by writeMetafile on empty data;
     * writeTo reads it to decide whether the shape is written at all.
     */
    private boolean imageWritten = false;

    public static final String DIB_BITMAP_KEYWORD = "\\dibitmap";
    public static final String JPEG_BLIP_KEYWORD = "\\jpegblip";
    public static final String WMETAFILE_KEYWORD = "\\wmetafile1";
    public static final String EMF_BLIP_KEYWORD = "\\emfblip";

    public static final int PICTURE_TYPE = 1;

    public PictureObject2( RTFPage container )
    {
        super( container, RTFShapeObject.RTFShapeType.picture );
    }

    /**
     * Writes the drawing object only if a picture was written since the last fromFCMObject, so paths that
     * produce no picture leave no empty shape behind.
     */
    public void writeTo( IRTFWriter writer ) throws IOException
    {
        if ( !imageWritten )
        {
            // If my image wasn't written, then I need to not write out
            // the actual object either.
            return;
        }
        super.writeShape( writer );
    }

    @Override
    public void fromFCMObject( IFCMObjectInfo objectInfo )
    {
        // Reset first so a picture written for a previous object cannot let this object's shape be
        // written.
        imageWritten = false;
        applyObjectInfo( objectInfo );

        getLogger().logInfo( "processing picture object" );

        // objectInfo must be both an IFCMReportObject and an IFCMGraphicObject, or these casts
        // throw ClassCastException.
        IFCMAdornments adornments = ( ( IFCMReportObject ) objectInfo ).getAdornments();
        applyAdornments( adornments, ( IFCMReportObject ) objectInfo );
        setLineStyle( getLeftBorderStyle() );
        applyDropShadow( adornments );

        // get the image
        IFCMGraphicObject graphic = ( IFCMGraphicObject ) objectInfo;
        long graphicID = graphic.getGraphicID();
        IFCMGraphicObject.UniqueGraphicID key = graphic.getUniqueKey();

        RTFDocument.CachedImageInfo cachedImage;
        // A cache hit reuses the keyword and bytes stored by an earlier writeBlip, and they are
        // not cached again.
        cachedImage = getParentDocument().getCachedImage( key );
        if ( null != cachedImage )
        {
            writeBlip( cachedImage.format, cachedImage.data, false, null );
            return;
        }

        ImageFormat formatUsed;
        byte[] imageBits;

        // If this is an OLE object, I need to cache it so it can be used
        // again later.
        boolean shouldCache = ( 0 != graphicID && graphic.getGraphicType() == GraphicType.ole );

        ICrystalImage image = graphic.getImage();
        if ( null == image )
        {
            // Means we were unable to find or read the image.
            // We're going to render the place holder image instead.
            if ( getLogger().isEnabled( LogLevel.DEBUG ) )
            {
                getLogger().logDebugMessage( "crystalImage is NULL." );
            }
            // writeBlip marks the placeholder as written, so the shape is still output around it.
            writePlaceholder( adornments.getBackColour() );
            return;
        }

        boolean triedJPEG = false;
        int retryCount = 0;
        // rect is assigned only in the metafile fallback, so the JPEG and DIB requests below
        // receive null on the first pass.
        Rectangle rect = null;
        byte[] dibImageBits = null;
        formatUsed = null;

        // retryCount advances only in the OutOfMemoryError handler; a successful write returns
        // from load directly.
        while ( retryCount < 2 )
        {
            try
            {
                if ( image.canFetchAsMetafile() )
                {
                    // First see if metafiles can be created correctly.
                    imageBits = image.getMetafileData();
                    if ( null != imageBits )
                    {
                        // The metafile could be saved. Now, we have to
                        // decide which
                        // metafile type to save it.

                        if ( image.canFetchAs( ImageFormat.EMF ) )
                        {
                            formatUsed = ImageFormat.EMF;
                            writeBlip( EMF_BLIP_KEYWORD, imageBits, shouldCache, key );
                        }
                        else
                        {
                            formatUsed = ImageFormat.WMF;
                            writeBlip( WMETAFILE_KEYWORD, imageBits, shouldCache, key );
                        }
                        return;
                    }
                    else
                    {
                        // The metafile could not be saved.
                        // So instead I'll write the existing metafile out as a
                        // bitmap.

                        // Use the existing image size..
                        rect = new Rectangle( 0, 0, CrystalGraphicsUtil.TwipsToPixelsInt( getWidth() ), CrystalGraphicsUtil.TwipsToPixelsInt( getHeight() ) );
                        // The bitmap is sized from the object's twip size converted to pixels.
                        imageBits = image.getDibData( rect, adornments.getBackColour() );
                        if ( null != imageBits )
                        {
                            writeBlip( DIB_BITMAP_KEYWORD, imageBits, shouldCache, key );
                        }
                        return;
                    }
                }
                else if ( getParentDocument().getGenerationOptions().shouldEncodeBitmapsAsJPEG() )
                {
                    // The image is a bitmap. A JPEG is only attempted once;
                    // otherwise we fall through to produce a bitmap.
                    if ( !triedJPEG && image.canFetchAs( ImageFormat.JPEG ) )
                    {
                        int nCompressionQuality = 75;
                        // Marked before the fetch so that a retry after an OutOfMemoryError inside
                        // getJpegData skips JPEG and goes to DIB.
                        triedJPEG = true;
                        formatUsed = ImageFormat.JPEG;
                        imageBits = image.getJpegData( rect, adornments.getBackColour(), nCompressionQuality );
                        if ( null != imageBits )
                        {
                            writeBlip( JPEG_BLIP_KEYWORD, imageBits, shouldCache, key );
                            return;
                        }
                    }
                }

                // Reached when JPEG encoding is off, not available, already tried, or returned
                // null.
                if ( image.canFetchAs( ImageFormat.DIB ) )
                {
                    formatUsed = ImageFormat.DIB;
                    dibImageBits = image.getDibData( rect, adornments.getBackColour() );
                    if ( null != dibImageBits )
                    {
                        writeBlip( DIB_BITMAP_KEYWORD, dibImageBits, shouldCache, key );
                        return;
                    }
                }
                // formatUsed is not reset between passes, so it is null only if neither JPEG nor
                // DIB was attempted on any pass; imageWritten stays false.
                if ( null == formatUsed )
                {
                    // No format could be fetched, e.g. for external graphics
                    // that we cannot process. Nothing is written.
                    break;
                }
                // Every available format was attempted on this pass without data; another pass
                // would give the same result, so nothing is written.
                break;
            }
            catch ( OutOfMemoryError oom )
            {
                // Run the gc and try again; give up after the second failure.
                if ( getLogger().isEnabled( LogLevel.DEBUG ) )
                {
                    ILoggerService logger = getLogger();
                    ScratchBufferProvider stringBuffer = logger.getSharedStringBuffer();
                    stringBuffer.getClearedBuffer().append( "RTFExporter: OutOfMemoryError while getImage. " );
                    if ( formatUsed != null )
                    {
                        // Show what format where tried.
                        stringBuffer.getBuffer().append( "Tried for " ).append( formatUsed.toString() ).append( " format. " );
                    }
                    stringBuffer.getBuffer().append( " Retrying another time after gc...." );
                    logger.logDebugMessage( stringBuffer.getBuffer() );
                }
                getLogger().logCurrentMemoryInfo( "RTFExporter: before GC.." );
                System.gc();
                getLogger().logCurrentMemoryInfo( "RTFExporter: after GC." );
                // After the second failure the loop ends without writing, and imageWritten stays
                // false.
                retryCount++;
            } // end catch OutOfMemoryError
        } // end while can retry
        // A count above zero here means at least one OutOfMemoryError happened and nothing was
        // written.
        if ( retryCount > 0 )
        {
            // we retried and still could not export the image.
            if ( getLogger().isEnabled( LogLevel.DEBUG ) )
            {
                getLogger().logDebugMessage( "RTFExporter: Could not getImageData() after retrials. Image not exported :(." );
            }
        }
    }

    @Override
    public void reset()
    {
        super.reset();
    }

    /**
     * Converts raw metafile bytes with MetafileEncoder and writes them as a \wmetafile1 picture.
     * It returns true in every case, so callers can tell whether anything was written only from
     * imageWritten.
     */
    protected boolean writeMetafile( byte[] wmMetafile, boolean shouldCache, IFCMGraphicObject.UniqueGraphicID uniqueId )
    {
        if ( null == wmMetafile || 0 == wmMetafile.length )
        {
            // The metafile data was not found; the image is marked as
            // not written.
            imageWritten = false;
            return true;
        }

        // convert the wmf to the proper metafile
        MetafileEncoder enchoder = new MetafileEncoder();
        enchoder.setData( wmMetafile );
        // write the image
        writeBlip( WMETAFILE_KEYWORD, enchoder.getData(), shouldCache, uniqueId );
        return true;
    }

    /**
     * Wraps data in an RTF \pict group. Width and height are in twips and go into both the natural
     * and the goal size at 100% scale; for 1440 x 720 the prefix is
     * "{\pict\picscalex100\picscaley100\picw1440\pich720\picwgoal1440\pichgoal720\jpegblip ".
     */
    protected void writeBlip( String keyword, byte[] data, boolean shouldCache, IFCMGraphicObject.UniqueGraphicID key )
    {
        StringBuilder prefix = new StringBuilder();
        prefix.append( "{\\pict\\picscalex100\\picscaley100" + "\\picw" ).append( getWidth() ).append( "\\pich" ).append( getHeight() );
        prefix.append( "\\picwgoal" ).append( getWidth() ).append( "\\pichgoal" ).append( getHeight() );

        prefix.append( keyword );
        // The space ends the control word, so the first data character is not read as part of the
        // keyword.
        prefix.append( ' ' );

        // The closing brace ends the \pict group opened in the prefix.
        setBlobProperty( RTFShapeObject.RTFShapeProperty.pib, prefix.toString(), data, "}" );
        imageWritten = true;
        // Caching happens only after the blip is set; key may be null when shouldCache is false.
        if ( shouldCache )
        {
            getParentDocument().cacheImage( key, keyword, data );
        }
    }

    protected boolean writePlaceholder( Color backgroundColor )
    {
        if ( getLogger().isEnabled( LogLevel.DEBUG ) )
        {
            getLogger().logDebugMessage( "processing placeholder image" );
        }

        // The cross is light gray unless the background is light gray too, in which case it is
        // darker gray so it stays visible.
        Color cross = Color.lightGray;
        if ( null != backgroundColor && cross.equals( backgroundColor ) )
        {
            cross = Color.gray;
        }

        if ( getParentDocument().hasNullImageData() )
        {
            byte[] imageBits = getParentDocument().getNullImage( cross, backgroundColor );
            writeBlip( WMETAFILE_KEYWORD, imageBits, false, null );
        }
        else
        {
            byte[] imageBits = getParentDocument().getNullImageForColors( cross, backgroundColor );
            writeBlip( DIB_BITMAP_KEYWORD, imageBits, false, null );
        }
        return true;
    }

}
