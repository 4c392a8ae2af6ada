/*
 * Builds a report command that inserts an image file into an area as an embedded object. create
 * checks its arguments, then loadImageBytes reads the file and keeps JPEG, PNG or BMP bytes
 * unchanged, while any other format is decoded through ImageIcon and re-encoded by ImageConverter.
 * Read or conversion failures surface as ReportModificationException. The bytes wait in imageBytes
 * until findTarget allocates a unique id, builds embedding storage in the report document and
 * wraps it in an OleObject for the resolved area. Both findTarget and release drop the byte array
 * afterwards.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.InsertAction;
import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.storage.StorageUtil;

import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.ImageIcon;

/**
 *
 * Command that inserts an image read from a file into an area.
 *
 */
public class InsertImageCommand extends ReportObjectCommand
{

    /**
     * Image data awaiting embedding: set by the constructor, then cleared by findTarget after a
     * successful embed and by release.
     */
    private byte[] imageBytes = null;

    /**
     * Returns null for a nonexistent file, or for bytes that are neither a directly kept format
     * nor decodable and convertible; an IOException from opening or reading propagates to create.
     */
    private static byte[] loadImageBytes(File imageFile) throws IOException
    {
        byte[] imageBytes = null;

        // Check they haven't given a bad path
        if (!imageFile.exists())
        {
            return null;
        }

        // Read the bytes
        FileInputStream fileInputStream = null;
        try
        {
            fileInputStream = new FileInputStream(imageFile);
            // The buffer length comes from the stream's available() estimate at this point.
            imageBytes = new byte[fileInputStream.available()];
            fileInputStream.read(imageBytes, 0, fileInputStream.available());
        }
        finally
        {
            // Closing in finally releases the stream even when reading throws.
            if (fileInputStream != null)
            {
                fileInputStream.close();
            }
        }

        byte[] newBytes = null;
        // JPEG, PNG and BMP bytes are kept as read; the PNG and BMP checks look from offset 0.
        if (com.dranetor.reports.common.JpegFormat.isJpeg(imageBytes) ||
            com.dranetor.reports.common.PngFormat.isPng(imageBytes, 0) ||
            com.dranetor.reports.common.BmpFormat.isBmp(imageBytes, 0))        // already in a supported format
        {
            newBytes = imageBytes;
        }
        else
        {
            // Any other format is decoded by Swing's ImageIcon; create catches a HeadlessException
            // raised anywhere in this loading path.
            ImageIcon ix = new ImageIcon( imageBytes );
            final Image img = ix.getImage();
            final int status = ix.getImageLoadStatus();
            // Only a COMPLETE load status with a non-null image counts as success; an ERRORED or
            // ABORTED load returns null.
            if ((status != MediaTracker.COMPLETE) || (img == null))
            {
                return null; //could not be loaded into memory (or is a bad image itself)
            }

            com.dranetor.reports.common.ImageConverter converter = new com.dranetor.reports.common.ImageConverter(img);
            newBytes = converter.toBytes();
            if (newBytes == null )
            {
                return null; //conversion to bytes unsuccessful
            }
        }

        if (newBytes == null)
        {
            return null;
        }

        return newBytes;
    }


    //----------------------------------------------------------------------
    // Construction
    //----------------------------------------------------------------------

    /**
     * Static constructor for creating a command which will execute the action
     * of inserting a picture, in the form of a byte array, into the supplied area
     * within the current report context.
     *
     * @param formatContext sphere to act on.
     * @param area the display area to insert in.
     * @param imageFile {@link File} containing bytes of image to add.
     * @param action insert action.
     */
    public static CommandResult create(ReportDocument formatContext, com.jalrolor.reports.reportdefinition.Section area, File imageFile,
                                       InsertAction action, String name)
        throws ReportModificationException
    {
        // A null context, area, file or action yields a null result rather than an exception; name
        // is not checked.
        if ((formatContext == null) || ( area == null ) || ( imageFile== null ) || (action == null) ) {
            return null;
        }

        byte[] bytes = null;
        try
        {
            bytes = loadImageBytes(imageFile);
        }
        catch (IOException ioe)
        {
            // A read failure is wrapped under the ErrorLoadingImage key, with the IOException kept
            // as its cause.
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ErrorLoadingImage", ioe);
        }
        catch (HeadlessException he)
        {
            // The assertion flags the headless case before it is rethrown under its own message
            // key.
            CrystalAssert.check(false, "Headless exception");
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ErrorLoadingImageHeadlessException", he);
        }

        // A null from loadImageBytes (missing file, failed decode or failed conversion) is
        // reported under ErrorLoadingImage without a cause.
        if (bytes == null)
        {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ErrorLoadingImage");
        }
        return new InsertImageCommand(formatContext, area, action, bytes, name);
    }

    protected InsertImageCommand(ReportDocument formatContext, com.jalrolor.reports.reportdefinition.Section area, InsertAction action, byte[] imageBytes, String objName)
    {
        super(formatContext, "InsertImageCommand", area, action, objName);
        this.imageBytes = imageBytes;
    }

    //----------------------------------------------------------------------
    // Operations
    //----------------------------------------------------------------------

    public void release()
    {
        imageBytes = null;
        super.release();
    }

    protected com.jalrolor.reports.reportdefinition.ReportObject findTarget() throws CrystalException
    {
        com.jalrolor.reports.reportdefinition.ReportObject formatTarget = null;
        
        com.jalrolor.reports.reportdefinition.Section area = resolveArea(areaHandle);
        if ((area != null) && (imageBytes != null))
        {
            // One fresh id per insert is passed to both the embedding storage and the OleObject,
            // so the object refers to the storage created for it.
            int uid = getReportDocument().allocateUniqueId();
            DirectoryEntry de = null;
            try
            {
                de = com.jalrolor.reports.reportdefinition.OleObject.createEmbeddingStorage(
                    getReportDocument(), imageBytes, uid);
            }
            catch (IOException ioex)
            {
                String[] parms = {getName()};
                throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError3", parms);
            }

            if (de == null)
            {
                String[] parms = {getName()};
                throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError3", parms);
            }

            com.jalrolor.reports.reportdefinition.OleObject bgi = new com.jalrolor.reports.reportdefinition.OleObject(area, de, uid);
            if ( bgi == null )
            {
                try
                {
                    StorageUtil.removeEntry(de);
                }
                catch ( IOException e )
                {
                    CrystalAssert.check(false, "fail to remove DirectoryEntry after failure in creating OLE object");
                }

                String[] parms = {getName()};
                throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError3", parms);
            }

            // Once the bytes are embedded they are dropped, so a later findTarget call finds no
            // bytes and takes the throwing branch.
            imageBytes = null;
            formatTarget = bgi;
        }
        else
        {
            // A missing area and already-consumed bytes both produce ReportModificationError3,
            // carrying the command's name.
            String[] parms = {getName()};
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError3", parms);
        }
        return formatTarget;
    }
}
