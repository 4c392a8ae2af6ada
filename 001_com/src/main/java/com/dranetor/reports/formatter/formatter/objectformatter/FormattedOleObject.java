/*
 * Shows an OLE report object whose picture can be replaced by a dynamic image, read as raw bytes
 * from the data source manager at the object's graphic location. The constructor makes that choice
 * once and sets the cache key from it. Image lookup, object sizing, updating from the image and
 * the encapsulated flags all depend on whether that image is held. When no location is set or
 * loading fails, the embedded picture of the definition is used instead.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.CrystalImage;
import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.GraphicType;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.reportdefinition.IDataSourceManager;
import com.dranetor.reports.reportdefinition.OleObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FormattedOleObject extends FormattedGraphicObject
{
    private static final Logger logger = LogManager.getLogger("com.dranetor.reports.formatter.objectformatter");

    
    private ICrystalImage image = null;

    public FormattedOleObject(FormattedObjectState startState,
        FormattedObjectState formattedState, OleObject oleObject,
        FormattingContext context)
    {

        super(startState, formattedState, oleObject, context);
        String imageLocation = getReportObjectProperties().getGraphicLocation();
        // A null or empty location skips loading, so the object keeps its embedded picture.
        if (imageLocation != null && imageLocation.length() > 0)
        {
            this.image = loadDynamicImage(imageLocation);
            if (this.image != null)
            {
                // Runs only after bytes were read and turned into an image.
                this.updatePictureFormat();
            }
        }
        if (this.image != null)
        {
            // Key 0 is reserved for a dynamic image.
            this.cacheKey = 0;
        }
        else
        {
            // Embedded pictures take their embedding index plus one, so index 0 gives key 1 and
            // does not collide with the dynamic image's key 0.
            this.cacheKey = oleObject.getEmbeddingIndex() + 1; // 1-based
        }

    }


    private IDataSourceManager getDataSourceManager()
    {
        return reportObject.getReportDefinition().getReportDocument().getDataSourceManager();
    }


    private ICrystalImage loadDynamicImage(String imageLocation)
    {
        ICrystalImage crystalImage = null;
        try
        {
            byte[] rawData =
                getDataSourceManager().getSavedBinaryValue(imageLocation).getAllBytes();
            crystalImage = CrystalImage.createImage(rawData);
        }
        catch (SaveLoadException sle)
        {
            StringBuilder memBuf = new StringBuilder();
            memBuf.append("Failed to retrieve a dynamic graphic at location '");
            memBuf.append(imageLocation);
            memBuf.append("'. Falling back to the default OLE object. Reason: ");
            memBuf.append(sle);
            // The SaveLoadException is only logged, never rethrown. The method then returns null
            // and the constructor falls back to the embedded picture.
            logger.warn(memBuf);
        }
        return crystalImage;
    }


    private boolean hasDynamicImage()
    {
        if (this.image != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    @Override
    public ICrystalImage getCrystalImage()
    {
        if (hasDynamicImage())
        {
            return this.image;
        }
        else
        {
            // Without a dynamic image, the picture comes from the OleObject definition.
            return getOleObject().getImage();
        }
    }


    /**
     * A dynamic image is the native image object: its own size, to which an auto-sized object is
     * formatted, not the definition's size of the embedded picture.
     */
    @Override
    protected TwipSize getObjectSize()
    {
        if (hasDynamicImage())
        {
            return this.image.getSize();
        }
        return super.getObjectSize();
    }


    @Override
    protected boolean canUpdateFromImage()
    {
        // Updating from the image is allowed only for a dynamic image, whose size comes from the
        // loaded image itself.
        if (hasDynamicImage())
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    OleObject getOleObject()
    {
        // The report object is the OleObject handed to the constructor, so this cast holds for
        // objects built here.
        return (OleObject) this.reportObject;
    }


    @Override
    public void encapsulate(EncapsulationInfo eInfo,
        ITslvOutputRecordArchive tar) throws EncapsulationException,
        ArchiveException
    {
        // Fields are written in a fixed order: base data, image id, text, hyperlink, flags,
        // format properties.
        tar.startRecord(69, eInfo.getSchema(), 2);
        super.encapsulate(eInfo, tar);

        // write out the image id
        int imageId = eInfo.getImageObjectIndex(this);
        // An index of -1 means encapInfo did not register this object's image.
        CrystalAssert.ASSERT(imageId != -1, "Formatted ole object not found in encapInfo");

        if (imageId < 0)
        {
            // Any negative index, such as -1, is replaced by Short.MAX_VALUE so that a value still
            // fits the two-byte compressed field.
            imageId = Short.MAX_VALUE;
        }
        // write imageid compressed in 2bytes
        tar.storeInt16Compressed(imageId);

        // write the text
        storeText(tar);
        // store the hyperlink
        tar.storeString(this.getHyperlink());
        // flags
        int flags = 0;
        int borderWidth = 1;
        if (hasDynamicImage())
        {
            // Bit 1 tells the reader that the image is dynamic rather than embedded.
            flags |= 1;
        }
        tar.storeInt16u(flags);
        
        encapsulateFormatProperties(eInfo, tar);
        
        // Closes record 69; every field above must be stored before this call so the record holds
        // them in its fixed order.
        tar.endRecord();

    }


    @Override
    public GraphicType getGraphicType()
    {
        return GraphicType.ole;
    }


}
