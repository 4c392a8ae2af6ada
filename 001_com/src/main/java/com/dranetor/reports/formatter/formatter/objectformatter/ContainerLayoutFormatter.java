package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.HashMap;
import java.util.Map;

abstract class ContainerLayoutFormatter extends BaseObjectFormatter {

    /**
     * Kept as a separate field from the options passed to the base class.
     */
    protected final IObjectFormatter objectFormatter;

    /**
     * States of single objects, keyed by an id of the object.
     */
    protected Map<Object, FormattedObjectState> objectStates = null;

    /**
     * States of this object's container, keyed by an id of the object.
     */
    protected Map<Object, FormattedObjectState> containerStates = null;

    /**
     * Both state maps start null and are created lazily by the put methods, so null means nothing
     * has been stored.
     */
    ContainerLayoutFormatter(final ObjectFormattingOptions options, 
                                     final IObjectFormatter objectFormatter)
    {
        super(options);
        this.objectFormatter = objectFormatter;
    }

    @Override
    protected void prepareFormat() throws GeneralException
    {
        // Preparation runs first because it may mark the object suppressed, in which case neither
        // body nor frame is laid out.
        prepareLayout();

        if (this.suppressed)
        {
            // nothing to format.
            return;
        }
        
        // The body comes before header and footer.
        layoutBody();
        layoutFrame();
    }

    /**
     * Prepare layout. The impl. depends on the type of container.
     * 
     * @throws GeneralException
     */
    abstract void prepareLayout() throws GeneralException;

    /**
     * Layout the body of a container. The impl. depends on the type of container.
     * @throws GeneralException
     */
    abstract void layoutBody() throws GeneralException;

    /**
     * Layout header and footer
     * 
     * @throws GeneralException
     */
    void layoutFrame() throws GeneralException
    {
        layoutHeader();
        layoutFooter();
    }

    /**
     * Layout the header of a container. The impl. depends on the type of container.
     * 
     * @throws GeneralException
     */
    abstract void layoutHeader() throws GeneralException;

    /**
     * Layout the footer of a container. The impl. depends on the type of container.
     * 
     * @throws GeneralException
     */
    abstract void layoutFooter() throws GeneralException;

    /**
     * Update the cached state when the last piece exceeds the maximum height
     * or container states have been stored.
     * 
     * @param topOffset the top offset of the footer.
     */
    void updateContainerState(int topOffset)
    {
        // Height of the last piece, excluding what the parent state already covers; for example a
        // footer at 5000 with a parent state of height 3000 gives 2000.
        int lastPieceHeight = topOffset - (options.keepState == null
            ? 0
            : options.keepState.getHeight());

        // A non-null containerStates map means at least one state was stored, which alone forces a
        // cutoff even when the piece fits.
        if (lastPieceHeight > options.getMaxHeight() ||
            !(this.containerStates == null))
        {
            // cutoff
            this.cachedState = new FormattedContainerHorizontalState(
                createObject().getWidth(),
                options.keepState,
                this.containerStates,
                createObject().getHeight(),
                null
                );
        }
    }

    /**
     * Stores a state of this object's container.
     *  
     * @param objectId an id of an object for which we store the state.
     * @param formatterState the state to store.
     */
    void putContainerState(final Object objectId, FormattedObjectState formatterState)
    {
        if (this.containerStates == null)
        {
            this.containerStates = new HashMap<Object, FormattedObjectState>();
        }
        // A later state for the same id replaces the earlier one.
        this.containerStates.put(objectId, formatterState);
    }
    
    /**
     * Stores a state of a specific object.
     * 
     * @param objectId an id of an object for which we store the state.
     * @param formatterState the state to store.
     */
    void putObjectState(final Object objectId, FormattedObjectState formatterState)
    {
        if (this.objectStates == null)
        {
            this.objectStates = new HashMap<Object, FormattedObjectState>();
        }
        this.objectStates.put(objectId, formatterState);
    }
    
    /**
     * Compute the size of the container by looping over all of its parts. 
     * @param container
     * @param defaultWidth
     * @param defaultHeight
     */
    static void fitContainerSize(final FormattedObjectContainer container, int defaultWidth, int defaultHeight)
    {
        IFormattedObject object;
        int adjustedHeight, width, height;
        TwipRect tb;

        // Negative defaults are clamped to zero, so the resulting size is never negative.
        defaultWidth = defaultWidth < 0 ? 0 :defaultWidth;
        defaultHeight = defaultHeight < 0 ? 0 :defaultHeight;
        
        width = defaultWidth;
        height = defaultHeight;
        // Grows the size to the furthest right and bottom edge of any child; children never shrink
        // it below the defaults.
        for (int i = 0, len = container.getCount(); i < len; i++)
        {
            object = container.getObject(i);
            CrystalAssert.ASSERT(object != null);

            tb = container.getBounds(object);

            // new size is the one that fits all its objects
            if (tb.getRight() > width)
            {
                width = tb.getRight();
            }
            if (tb.getBottom() > height)
            {
                height = tb.getBottom();
            }

        }

        // apply a minimum height the container's state (if any) requires.
        adjustedHeight = adjustToState(height, container.getState());

        // final size adjustment
        if (width != container.getWidth() || adjustedHeight != container.getHeight())
        {
            container.setSize(new TwipSize(width, adjustedHeight));
        }
    }

    /**
     * If a given height is less than the given state's, 
     * adjust the height to state's.
     * @param height
     * @param state
     * @return The current height or that of the state (if greater).
     */
    static int adjustToState(int height, FormattedObjectState state)
    {
        // Only a horizontal container state counts; its height is compared against the height, so
        // the state's height acts as the minimum height.
        if (state instanceof FormattedContainerHorizontalState)
        {
            final int stateHeight = ((FormattedContainerHorizontalState)state).getHeight();
            if (height < stateHeight)
            {
                height = stateHeight;
            }
        }
        return height;
    }

    int getMinimumWidth()
    {
        // With a horizontal parent state its width is the minimum; otherwise the options' minimum
        // height is used.
        if (options.keepState instanceof FormattedContainerHorizontalState)
        {
            return ((FormattedContainerHorizontalState)options.keepState).getWidth();
        }
        else
        {
            return options.getMinimumHeight();
        }
    }
}
