/*
 * Presents a formatted map object as a report object that is also its own image content.
 * getImageContent returns this adapter, and getImage reads the map's image from the formatted
 * object on every call, with nothing cached.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedMapObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.recordcontentmodel.IRCMImageContent;
import com.dranetor.reports.recordcontentmodel.IRCMMapObject;

class MapObjectAdapter extends ReportObjectAdapter implements IRCMMapObject, IRCMImageContent
{
    private FormattedMapObject mapObject;
    
    MapObjectAdapter(final DataContext dataContext, final FormattedMapObject mapObject) {
        super(dataContext);
        this.mapObject = mapObject;
    }
    
    @Override
    protected IFormattedObject getFormattedObject() {
        return this.mapObject;
    }
    
    public IRCMImageContent getImageContent() {
        return this;
    }
    
    public ICrystalImage getImage() {
        return this.mapObject.getCrystalImage();
    }
}
