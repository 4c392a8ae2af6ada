/*
 * Base for analysis objects drawn as vector content rather than raster images. It supplies no
 * image bytes, and its image rectangle is the object's size shifted back by its left and top
 * insets.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.reportdefinition.ReportObject;

public abstract class FormattedAnalysisObject extends FormattedImageObject
{

	FormattedAnalysisObject(FormattedObjectState start, FormattedObjectState end, ReportObject reportObject, FormattingContext objectContext)
	{
		super(start, end, reportObject, objectContext);
	}

	@Override
	public byte[] getImageBytes()
	{
		return null;
	}


    @Override
    protected TwipRect getImageBounds()
    {
        // Example: left inset 50, top inset 100, size 2000x1000 gives the rectangle (-50, -100,
        // 1950, 900).
        int left = -getLeftInset();
        int top = -getTopInset();
        TwipSize size = getSize();
        int right = left + size.cx;
        int bottom = top + size.cy;
        return new TwipRect(left, top, right, bottom);
    }
    
    @Override
    public boolean isRasterised()
    {
        return false;
    }

}
