package com.dranetor.reports.dataengine;

import com.torvevia.reports.datainterface.fields.IField;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalImage;
import com.dranetor.reports.common.DBConnectivityUnsupportedException;
import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.image.ImageUtils;
import com.dranetor.reports.common.value.BinaryValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A map based cache of BLOB Field pictures.
 */
public class BlobFieldPictureCache {

    private static final Logger logger = LogManager.getLogger(BlobFieldPictureCache.class.getName());
    
    // this is used to retrieve the pictures out of the DB
    private ReportDocument reportDocument = null;
    // the actual cache: FieldDefinition -> BinaryValue
    private Map<FieldDefinition, BinaryValue> pictureCache = new HashMap<>();


    /**
     * Constructor
     */
    public BlobFieldPictureCache(ReportDocument reportDocument)
    {
        this.reportDocument = reportDocument;
    }


    /**
     * Returns true if the corresponding picture is cached.
     */ 
    public boolean hasCachedPicture(FieldDefinition fdef)
    {
        CrystalAssert.ASSERT(fdef.getValueType() == ValueType.blob);
        return pictureCache.containsKey(fdef);
    }



    /**
     * Returns the picture corresponding to the FieldDefinition.
     * The picture is lazily loaded into the cache by this call if necessary.
     */
    public BinaryValue getPicture(FieldDefinition fieldDef)
    {
        CrystalAssert.ASSERT(fieldDef.getValueType() == ValueType.blob);
        
        // A null entry means not cached, so the picture is loaded.
        BinaryValue picture = pictureCache.get(fieldDef);
        if (null == picture) {
            try {
                picture = loadBlobPicture(fieldDef);    // This may throw.
            } catch (CrystalException e) {
                // A load failure is logged and not rethrown, so callers always receive a picture.
                logger.error(e);
            }
            if (null == picture) {
                picture = createDefaultPicture(fieldDef);
            }
            CrystalAssert.ASSERT(null != picture);
            // The default picture is cached as well, so the database is not queried again until
            // removePicture is called.
            putPicture(fieldDef, picture);  // update the cache
        }
        
        return picture;
    }


    /**
     * Stores the picture for the corresponding FieldDefinition.
     */
    public void putPicture(FieldDefinition fieldDef, BinaryValue picture)
    {
        CrystalAssert.ASSERT(fieldDef.getValueType() == ValueType.blob);
        CrystalAssert.ASSERT(null != picture);
        pictureCache.put(fieldDef, picture);
    }


    private BinaryValue createDefaultPicture(FieldDefinition fieldDef)
    {
        ICrystalImage picture = null;
        
        // Create a default picture that has the field name on it.
        LogicalFont defaultFont = reportDocument.getReportDefinition().getLogicalFont(0);
        // Twips are 1440 per inch.
        final TwipSize digSize = new TwipSize(1440, 1440);    // a 1" x 1" picture
        picture = ImageUtils.createTextImage( fieldDef.getName(), 
                                        defaultFont.getFont(), 
                                        digSize.getWidth(),
                                        digSize.getHeight() );
        
        // The cached value is the image's DIB bytes.
        return BinaryValue.makeSimpleImmutableBinaryValue(picture.getDibData());
    }


    /**
     * Loads a picture for the corresponding field from the database.
     * @param fieldDef FieldDefinition for which we wish to get the picture.
     * @return The picture or null.
     */
    private BinaryValue loadBlobPicture(FieldDefinition fieldDef) throws CrystalException
    {
        // get a DataBrowser to pull out the picture
        final int DEFAULT_SORT_BUFFER_SIZE = 100;
        DataBrowser dataBrowser = DataBrowser.create(this.reportDocument
                                                     , DEFAULT_SORT_BUFFER_SIZE);
        if (null == dataBrowser) {
            logger.error("failed to create a DataBrowser for BLOB field: "
                         + fieldDef.getQualifiedName());
            return null;
        }
        dataBrowser.setConvertImages(false);
        // If this throws, the browser is never opened and close() is not reached.
        dataBrowser.addField(fieldDef);     // This may throw.
        
        // now get the image
        BinaryValue image = null;
        try {
            // We only keep the 1st valid image we find.
            dataBrowser.open();     // This may throw.
            // Rows are scanned until the first blob that CrystalImage.createImage accepts. If none
            // is accepted, null is returned and getPicture falls back to the default picture.
            while (dataBrowser.next()) {
                image = (BinaryValue) dataBrowser.getFieldValue((IField) fieldDef);
                // it could technically be possible that this blob contains
                // something else than a picture...
                if (null != image) {
                    if (null != CrystalImage.createImage(image.getAllBytes())) {
                        break;
                    } else {
                        // we actually found a blob that is not a picture.
                        image = null;
                    }
                }
            }
        } catch (DBConnectivityUnsupportedException e) {
            // Unsupported connectivity and logon failure both yield null. Other CrystalExceptions
            // propagate to getPicture, where they are logged.
            image = null;
        } catch (LogonFailureException e) {
            image = null;
        } finally {
            // close() runs even if open or reading throws. An exception from close replaces any
            // exception already in flight.
            dataBrowser.close();     // This may throw.
        }
        
        return image;
    }
    
    
    /**
     * Removes the picture for the corresponding field from the cache.
     */
    public void removePicture(FieldDefinition fieldDef)
    {
        // The next getPicture for this field reloads from the database.
        pictureCache.remove(fieldDef);
    }
    
}
