package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.formatter.formatter.FormatException;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class represents a section formatter.  It provide methods for vertically cutting the contents of a section.
 */
class SectionFormatter
{

	private static final Logger LOG = Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter.sectionformatter");
    /**
     * Cuts objects of the container (including sections) vertically. The function returns a null if the cut
     * position moves up to the top of the container without a stable cut.
     */
    public static FormatState cutVertically(CompositeFormatter obj, int relCutPos, boolean allowCutOnPendingSections) throws FormatException
    {
        return cutVertically(obj, relCutPos, null, null, allowCutOnPendingSections, 0, null);
    }

    /**
     * Cuts objects of the container (including sections) vertically. The function returns a null if the cut
     * position moves up to the top of the container without a stable cut.
     * <p>
     * This is a more customized function that gets a lot more information that all can go and modify.
     */
    public static FormatState cutVertically(
        CompositeFormatter obj, int relCutPos,
        FormatState pending, Map cutMap, boolean allowCutOnPendingSections,
        int grouptailItemsOnParent, List feedbackObjects) throws FormatException
    {

        // A cut at or below the full height is an error; the given pending state is returned
        // unchanged.
        if (relCutPos >= obj.getFullSize().getHeight())
        {
            com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(false, "cutPosition >= container.getFullSize ().getHeight ()");
            return pending;
        }
        if (LOG.isDebugEnabled())
        {
            LOG.debug("##Cutting container vertically: " + obj);
        }
        CompositeFormatState newState = (CompositeFormatState)pending;
        if (newState == null)
        {
            // A new state is only created when the caller passed none; otherwise the caller's
            // state collects the results.
            newState = new CompositeFormatState(relCutPos, obj.getStateOwner());
        }
        // Each pass may move the cut up; the loop repeats until a pass leaves it unchanged, or it
        // reaches the top.
        while (relCutPos > 0)
        {
            // remember the cut position
            obj.setVerticalCutPosition(relCutPos);
            newState.setCutPosition(relCutPos);
            int oldRelCutPos = relCutPos;
            for (int i = 0, l = obj.getChildCount(); i < l; i++)
            {
                FormattedObject child = obj.getChild(i);
                // cut the object. Let it decide if it's "thincut" or "thickcut"
                TwipRect pBounds = obj.getEndBounds(child);
                // Children entirely above or entirely below the cut line are not touched.
                if (pBounds.getBottom() <= relCutPos)
                {
                    if (LOG.isDebugEnabled())
                    {
                        LOG.debug("Skip cutting " + child);
                    }
                    continue;
                }
                else if (pBounds.getTop() >= relCutPos)
                {
                    if (LOG.isDebugEnabled())
                    {
                        LOG.debug("Skip cutting " + child);
                    }
                    continue;
                }
                boolean tryCutSection = !child.isClosedAtTop();
                boolean isLastChildonPage = pBounds.y <= grouptailItemsOnParent && allowCutOnPendingSections;
                // A suppressible child is moved wholly past the cut unless it is the last child on
                // the page or open at its top.
                boolean cutPerformed = !(child.isSuppressible() && !isLastChildonPage && !tryCutSection);
                try
                {
                    if (cutPerformed)
                    {
                        // see whether we have a layout for it.
                        Object cutKey = child.getDefinition();
                        // Children are keyed here by definition, unlike splitAt, which keys by
                        // first data position.
                        FormatState stateLayout = cutMap == null ? null : (FormatState)cutMap.get(cutKey);
                        stateLayout =
                            child.cut(relCutPos - pBounds.getTop(), isLastChildonPage, stateLayout);
                        if (stateLayout != null)
                        {
                            if (LOG.isDebugEnabled())
                            {
                                LOG.debug("Cut " + child);
                            }
                            newState.putState(cutKey, stateLayout);
                            if (((AbstractFormattedObject)child).needsReformat() && feedbackObjects != null
                                && feedbackObjects.indexOf(child) == -1)
                            {
                                // add feedback objects for the formatter to handle.
                                feedbackObjects.add(child);
                                if (LOG.isDebugEnabled())
                                {
                                    LOG.debug("Added to reformatting list: " + child);
                                }
                            }
                        }
                        else
                        {
                            cutPerformed = false;
                        }
                    }
                    if (!cutPerformed)
                    {
                        // When a child cannot be cut, the cut moves up to that child's top so the
                        // whole child goes to the next part.
                        relCutPos = pBounds.getTop();
                        if (LOG.isDebugEnabled())
                        {
                            LOG.debug("Changed cut position to " + relCutPos);
                        }
                    }
                }
                catch (ObjectFormatterException ee)
                {
                }
            }
            if (relCutPos != oldRelCutPos)
            {
                // A moved cut may now cross children that were checked earlier, so the whole pass
                // is repeated.
                continue;
            }
            // The cut position is stable. Remove every child that starts at or below it.
            for (int i = obj.getChildCount() - 1; i >= 0; i--)
            {
                FormattedObject child = obj.getChild(i);
                if (obj.getEndBounds(child).getTop() >= relCutPos)
                {
                    if (LOG.isDebugEnabled())
                    {
                        LOG.debug("Removing from the container: " + child);
                    }
                    obj.removeChild(i);
                    // cutMap may have included a pending layout for this child, we must
                    // remove it if not used.
                    Object cutKey = child.getDefinition();
                    newState.removeState(cutKey);
                    if (cutMap != null)
                    {
                        // Dropping the entry lets callers such as cutInternal see that this child
                        // no longer has a pending state.
                        cutMap.remove(cutKey);
                    }
                }
            }
            if (LOG.isDebugEnabled())
            {
                LOG.debug("##Done verticaly cutting container.");
            }

            return newState;
        }
        // the cut position moved up to the top, so nothing could be cut.
        return null;
    }
}
