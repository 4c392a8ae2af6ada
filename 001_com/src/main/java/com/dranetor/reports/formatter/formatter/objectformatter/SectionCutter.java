package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipRect;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Helper class to cut formatted containers vertically.
 *
 */
class SectionCutter {
    private static final Logger logger = Logger.getLogger(
            "com.dranetor.reports.formatter.formatter.objectformatter.sectionformatter");

    /**
     * Cut the container at the specified vertical offset.
     * @param container formatted container object with its sub-objects
     * @param cutPosition cutting vertical position within the container
     * @param previousState previous state of the container (can be null).
     * @param stateMap previous object states (can be null).
     * @param keepObjectsAtTop if true, objects near the top are closed at the top when cut
     * @param cutOffset the offset up to which keepObjectsAtTop applies
     * @param reformattingList list of objects to reformat (can be null)
     * @return object state for the container
     */
    public static FormattedObjectState cutContainer(FormattedObjectContainer container,
                                   int cutPosition,
                                   FormattedObjectState previousState,
                                   Map stateMap,
                                   boolean keepObjectsAtTop,
                                   int cutOffset,
                                   List<IFormattedObject> reformattingList)
    {
        // A cut below the full height is rejected, and the previous state is returned unchanged.
        if(cutPosition > container.getSize().getHeight())
        {
            CrystalAssert.ASSERT( false , "cutPosition > container.getFullSize ().getHeight ()");
            return previousState;
        }

        if (logger.isDebugEnabled())
        {
            logger.debug("##Cutting container vertically: " + container);
        }

        FormattedContainerStateObject state =
            (FormattedContainerStateObject) previousState;
        if(state == null)
        {
            // if we've never cut this before then create our state object.
            state = new FormattedContainerStateObject(cutPosition,
                                                      container.getTopState());
        }

        // Loops until the cut position stops moving: every object that cannot be cut moves the
        // position, and all objects are then checked again.
        int newPosition;
        do
        {
            // A position of 0 or less means nothing fits before the cut, so no state is returned.
            if(cutPosition <= 0)
            {
                // we cut to 0 so consider it done
                return null;
            }

            container.cutAt(cutPosition);
            newPosition = cutPosition;

            state.setCutPosition(cutPosition);

            int objectCount = container.getObjectCount();
            for (int objIndex = 0; objIndex < objectCount; objIndex++)
            {
                IFormattedObject object = container.getObject(objIndex);
                TwipRect rect = container.getRect(object);

                if(rect.getBottom() <= cutPosition)
                {
                    // the cut does not cross this object.
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("Skip cutting " + object);
                    }
                    continue;
                }

                if(rect.getTop() >= cutPosition)
                {
                    // the cut does not cross this object.
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("Skip cutting " + object);
                    }
                    continue;
                }

                final boolean openAtTop = !object.isClosedAtTop();
                // An object is closed at top when keepObjectsAtTop is set and its top lies within
                // cutOffset. An object that is closed at top and has valid properties is not cut.
                final boolean closedAtTop = rect.top <= cutOffset && keepObjectsAtTop;
                boolean okToCut = true;
                if(object.hasValidProperties() && !closedAtTop && !openAtTop)
                {
                    okToCut = false;
                }

                try
                {
                    if(okToCut == true)
                    {
                        Object reportObj = object.getReportObject();

                        // Grab object's previous state if we can.
                        FormattedObjectState prevState =
                            (stateMap == null) ? null : (FormattedObjectState) stateMap.get(reportObj);

                        // Try cutting.
                        FormattedObjectState newState =
                            object.findState(cutPosition-rect.getTop(),
                                       closedAtTop, prevState);

                        if(newState != null)
                        {
                            if (logger.isDebugEnabled())
                            {
                                logger.debug("Cut " + object);
                            }

                            state.putState(reportObj, newState);
                            if (((FormattedObject)object).needsReformat()
                                    && (reformattingList != null)
                                    && (-1 == reformattingList.indexOf(object)) )
                            {
                                reformattingList.add(object);
                                 if (logger.isDebugEnabled())
                                 {
                                    logger.debug("Added to reformatting list: " + object);
                                 }
                            }
                        }
                        else
                        {
                            okToCut = false;
                        }
                    }

                    // The object is not cut, so move the cut position to it.
                    if(!okToCut)
                    {
                        // An object that cannot be cut moves the cut to its top edge.
                        cutPosition = rect.getTop();
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("Changed cut position to " + cutPosition);
                        }
                    }

                }
                catch (CutPositionException e)
                {
                    // objects that cannot be cut here are ignored.
                }
            }
        }
        // repeat while the cut position was moved.
        while (newPosition != cutPosition);

        // Remove the objects that lie beyond the cut
        int objectCount = container.getObjectCount();
        // Goes backwards, so removing an object does not shift the indexes still to visit.
        for (int objIndex = objectCount-1; objIndex >= 0; objIndex--)
        {
            IFormattedObject object = container.getObject(objIndex);
            TwipRect rect = container.getRect(object);
            if(rect.getTop() >= cutPosition)
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug("Removing from the container: " + object);
                }

                container.removeObject(objIndex);
                Object reportObj = object.getReportObject();
                // A removed object's state is dropped from the container state and from the state
                // map, so the two stay in line with what remains.
                state.removeState(reportObj);
                if (stateMap != null)
                {
                    stateMap.remove(reportObj);
                }
            }
        }

        if (logger.isDebugEnabled())
        {
            logger.debug("##Done verticaly cutting container.");
        }

        return state;
    }
}
