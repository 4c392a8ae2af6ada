package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.HashMap;
import java.util.Map;

/**
 * A base class for formatters that fill a container with child objects.
 */
abstract class AbstractContainerFormatter extends BaseObjectFormatter
{
    //Holds a reference to the formatter that created us.
    protected final IObjectFormatter formatter;

    //Holds the state for an object of specific type in this container
    protected Map<Object, FormattedObjectState> keyStates = null;

    //Holds the state for an object of specific type in this container
    protected Map<Object, FormattedObjectState> objectStates = null;

    /**
     * Constructor.
     */
    AbstractContainerFormatter (final ObjectFormattingOptions lfmOptions, final IObjectFormatter formatter)
    {
        // formatter is the one that created this container and is kept for the whole layout.
        super(lfmOptions);
        this.formatter = formatter;
    }

    /**
     * Fills the Layout of this container with child objects
     */
    @Override
    protected void prepareFormat () throws GeneralException
    {
        // Steps run in order: prepare, then body, then finish. Preparation may end the layout on
        // its own by setting finished.
        prepareLayout();
        // stop if the preparation already finished the layout
        if (suppressed)
        {
            return;
        }
        layoutBody();
        finishLayout();
    }

    abstract void prepareLayout () throws GeneralException;

    abstract void layoutBody () throws GeneralException;
    
    void finishLayout () throws GeneralException
    {
        // Measuring must come before committing.
        measureLayout();
        commitLayout();
    }
    
    abstract void measureLayout () throws GeneralException;
    
    abstract void commitLayout () throws GeneralException;

    /**
     * Updates the state of the Container with the latest horizontal position.
     */
    void updateState (final int nextObjectX)
    {
        // Removes the kept state's horizontal offset. With nextObjectX 9000 and an offset of 3000,
        // 6000 is compared with the width.
        int containerMaxX = nextObjectX - (options.keepState == null ? 0 : options.keepState.getTotalCutPosition());

        //If we increased the width, or need to store the state of the objects,
        //create a new state object.
        if (containerMaxX > options.getWidth() || objectStates != null)
        {
            // A new state is stored only when the container got wider or child states must be
            // kept.
            cachedState = new FormattedContainerHorizontalState(getFormattedObject().getWidth(), options.keepState, objectStates, getFormattedObject().getHeight(), null);
        }
    }

    /**
     * Stored the state specified for later use by the child object.
     */
    void putObjectState (final Object key, final FormattedObjectState state)
    {
        // The map stays null until the first state is stored. A second put with the same key
        // replaces the first.
        if (objectStates == null)
        {
            objectStates = new HashMap<Object, FormattedObjectState>();
        }

        objectStates.put(key, state);
    }

    /**
     * Stored the state specified for later use by the child object.
     */
    void putKeyState (final Object key, final FormattedObjectState state)
    {
        // Created lazily, like objectStates. The same key replaces the earlier state.
        if (keyStates == null)
        {
            keyStates = new HashMap<Object, FormattedObjectState>();
        }

        keyStates.put(key, state);
    }

    /**
     * Not recursive. Simply enforces the maximal bounds of the children.
     */
    static void resizeContainer (final FormattedObjectContainer parent, final int minWidth, final int minHeight)
    {
        // Negative minimums are treated as 0.
        int containerWidth = minWidth < 0 ? 0 : minWidth;
        int containerHeight = minHeight < 0 ? 0 : minHeight;

        int count = parent.getChildCount();
        for (int i = 0; i < count; i++)
        {
            IFormattedObject child = parent.getChild(i);

            CrystalAssert.ASSERT(child != null);
            // Grows to the furthest right and bottom edges of the children and never shrinks below
            // the minimums. With minWidth 1000 and right edges of 800 and 1500, the width becomes
            // 1500.
            TwipRect bounds = parent.getPositionedBounds(child);
            if (bounds.getRight() > containerWidth)
            {
                containerWidth = bounds.getRight();
            }
            if (bounds.getBottom() > containerHeight)
            {
                containerHeight = bounds.getBottom();
            }
        }

        // enforce container height
        containerHeight = maxWithContainerWidth(containerHeight, parent.getLeftState());

        // The size is reset only when it actually changed.
        if (containerWidth != parent.getWidth() || (containerHeight != parent.getHeight()))
        {
            parent.setSize(new TwipSize(containerWidth, containerHeight));
        }
    }

    /**
     * Raises the value to the container height kept in a horizontal state, if there is one.
     */
    static int maxWithContainerWidth (int width, final FormattedObjectState keepState)
    {
        // Only a horizontal state raises the value, to the container height it keeps. Any other
        // state, or null, leaves the value as it is.
        if (keepState instanceof FormattedContainerHorizontalState)
        {
            int stateWidth = ((FormattedContainerHorizontalState)keepState).getContainerHeight();
            if (width < stateWidth)
            {
                width = stateWidth;
            }
        }
        return width;
    }

    int getAvailableHeight ()
    {
        // A kept horizontal state's container height takes precedence over the height in the
        // options.
        if (options.keepState instanceof FormattedContainerHorizontalState)
        {
            return ((FormattedContainerHorizontalState)options.keepState).getContainerHeight();
        }
        return options.getHeight();
    }

}
