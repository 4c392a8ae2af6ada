/*
 * Exposes a formatted map object as record-content-model content that is both a map object and
 * image content, and supplies the map's image on request.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedMapObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.recordcontentmodel.IRCMImageContent;
import com.dranetor.reports.recordcontentmodel.IRCMMapObject;

class FormattedMapContent extends RCMContentBase implements IRCMMapObject, IRCMImageContent
{
    private FormattedMapObject mapObject;
    
    FormattedMapContent( RCMContext context, FormattedMapObject mapObject ) {
        super( context );
        this.mapObject = mapObject;
    }
    
    @Override
    protected IFormattedObject getFormattedObject() {
        return this.mapObject;
    }
    
    @Override
    public ICrystalImage getImage() {
        return this.mapObject.getCrystalImage();
    }
    
    @Override
    public IRCMImageContent getImageContent() {
        // The content acts as its own image content, so image queries go to this same instance.
        return this;
    }
    
    @Override
    public int getImageType() {
        // Constant image type, which does not vary with the map object or its image.
        return 3;
    }
}
