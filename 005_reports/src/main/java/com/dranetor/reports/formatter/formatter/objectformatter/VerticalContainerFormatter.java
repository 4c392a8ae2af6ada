package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.ScreenPoint;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.ContainerDefinition;
import com.dranetor.reports.reportdefinition.ObjectInstance;
import com.dranetor.reports.reportdefinition.ReportObject;

import java.util.List;

/**
 *
 * This is a helper class for sections that create boxes for their flows
 */
class VerticalContainerFormatter extends SectionContainerFormatter
{
	private FormattedObject lastVerticalObject = null;
    /**
     * @param objectDefinition
     * @param context
     * @param instanceDefinition
     * @param initialInfo
     */
    public VerticalContainerFormatter(ContainerDefinition objectDefinition,
                                        ObjectFormatterContext context,
                                        ObjectInstance instanceDefinition,
                                        FormatContext initialInfo)
    {
        super(objectDefinition, context, instanceDefinition, initialInfo);
    }

	protected void registerObject(FormattedObject formattedObject)
	{
		super.registerObject(formattedObject);
		CrystalAssert.check (formattedObject.getFormattedObject() != null);
		// Only splittable objects become the anchor that later boxes are positioned after.
		if (formattedObject.isSplittable())
			lastVerticalObject = formattedObject;
	}

    
    // Positions the object relative to the last splittable object.
    protected ScreenPoint getPositionFor(ReportObject box)
    {
		if (lastVerticalObject == null)
			return super.getPositionFor (box);
			
    	ReportObject lastObjectDef =
					(ReportObject)lastVerticalObject.getFormattedObject();
				
		CrystalAssert.check (box.getPosition().y >= lastObjectDef.getPosition().y);

    	// The vertical gap between the box and the bottom edge of the anchor in the definition,
    	// e.g. box at y 500 and anchor at 100 with height 300 give 100.
    	int relativeHeight =
    					box.getPosition().y
    					- lastObjectDef.getPosition().y
    					- lastObjectDef.getSize().getHeight();

		ScreenPoint lastPos = ((BoxContainer)getContainer()).getPlacement(
									   	lastVerticalObject);

    	// The box keeps that gap below the anchor's formatted placement and height, while
    	// its x is taken from the definition.
    	int formattedPos = lastPos.y +
								lastVerticalObject.getSize().getHeight()
								+ relativeHeight;

		return new ScreenPoint(box.getPosition().x, formattedPos);
    }

    protected List getChildDefinitions(ContainerDefinition objectDefinition)
    {
        return initialInfo.engine.getContainerInfo (
            objectDefinition)
                .getObjects(false);
    }

    protected boolean isExclusive(ReportObject objectDefinition)
    {
    	return false;
    }

    protected boolean isVisible()
    {
    	return true;
    }

    protected void removeOverflowingObjects() throws FormatterException
    {
        BoxContainer container = (BoxContainer)getContainer();
        int upTo = container.getChildCount()
                        -1;
        // Children are removed from the end until the first one still within bounds, so only
        // trailing overflow is dropped.
        for (int i = upTo; i >= 0; i--)
        {
            if (!isOutOfBounds(container.getPlacement(container.getChild (i))))
                break;

            container.removeChild (i);
        }
    }

}
