/*
 * Represents a drawing object with a fixed size that cannot be resized, clipped, moved, hidden,
 * laid out or continued. Its only real work is encapsulation, which writes the object's bounding
 * points and then its table indexes to the stream.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.ResultException;
import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.stream.StreamAccess;
import com.dranetor.reports.common.stream.StreamException;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.reportdefinition.DrawingObject;
import com.dranetor.reports.reportdefinition.ObjectInstance;

/**
 *
 * Formatter helper for drawing object.. Contains almost nothing.
 */
public abstract class FormattedDrawingObject extends FormatObject
{
	protected FormattedDrawingObject(DrawingObject drawingObject, TwipSize size) throws FormatterException
	{
		// Only the drawing object is passed up; the other three arguments are null. The size is
		// stored as given instead of being computed by layout.
		super(null, null, drawingObject, null);
		this.size = size;
	}

	public String toString()
	{
		return "Formatted drawing object (" + reportObject.getName() + ")";
	}

	DrawingObject getDrawingObject()
	{
		return (DrawingObject)reportObject;
	}
	
	public void applyLayout(ObjectInstance reportObject,
                            boolean isContinuedHorizontally,
                            boolean isContinuedVertically) throws FormatterException {}
	
	public void encapsulate (EncapsulationInfo encapInfo, StreamAccess streamAccess) throws EncapsulationException, StreamException
	{
        try 
        {
            TwipSize r = encapInfo.getOffset();
            // p1 is the origin shifted by the offset, and p2 is the origin shifted by the size and
            // then by the offset. The two points therefore bound the object's rectangle at its
            // encapsulated location.
            ScreenPoint p1 = ScreenPoint.ORIGIN.offset(r);
            ScreenPoint p2 = ScreenPoint.ORIGIN.offset(size).offset(r);
            
            p1.write (streamAccess);
            p2.write (streamAccess);
            
            int index;
            // The stream order is fixed: the two points, then the drawing-object index, the
            // properties index and the adornment index.
            index = encapInfo.indexOfDrawingObject(getDrawingObject());
            Assertions.checkWithMessage(index != -1, "Cannot find drawing object in encapInfo");
            streamAccess.writeInt(index);
    
            index =encapInfo.indexOfProperties(getObjectProperties ());
            Assertions.checkWithMessage(index != -1, "Cannot find object properties in encapInfo");
            streamAccess.writeInt(index);

            index = encapInfo.indexOfAdornment(getAdornment ()); 
            Assertions.checkWithMessage(index != -1, "Cannot find adornment in encapInfo");
            streamAccess.writeInt(index);
        }
        catch (ResultException e) 
        {
            // The ResultException is reported first and then wrapped, so callers only ever see an
            // EncapsulationException.
            FormatterErrors.report(e);
            throw new EncapsulationException(e);
        }
    }
	
	void setResized(boolean resizedHorizontally)
	{
		// No op.. We cannot resize drawing objects
	}
	
	void setClipped(boolean clipHorizontally)
	{
		// No op.. We cannot clip a drawing object.
	}
	
	void setMoved(boolean movedHorizontally)
	{
		// No op.. We cannot move drawing object.
	}

	void setVisible(boolean visible)
	{
		// No op.. We cannot change visibility of a drawing object
	}

	/**
	 * Because both continuation checks return false, ContainerFormatter.formatObjects never sets
	 * needsBreak on behalf of a drawing object.
	 */
	public boolean isContinuable()
	{
		return false;
	}

	public boolean isContinuableHorizontally()
	{
		return false;
	}

}
