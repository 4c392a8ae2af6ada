package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.HashMap;
import java.util.Map;

/**
 * Contains the default enhanced object formatting behavior.
 */
abstract class BaseContainerFormatter extends BaseObjectFormatter
{

  /**
   * Creates a Base container formatter.
   * 
   * @param options object formatting options.
   * @param formatter the object formatter.
   */
  BaseContainerFormatter(ObjectFormattingOptions options, IObjectFormatter formatter)
  {
    super(options);

    this.formatter = formatter;
  }

  /**
   * Prepares the layout and, unless formatting is already done, builds its body and finishes it.
   */
  @Override
  protected void layoutObjects() throws GeneralException
  {
    // The prepare step may already finish formatting; then body, footer and bookmarks are all
    // skipped.
    prepareLayout();

    if (done)
    {
      return;
    }

    layoutBody();

    finishLayout();

  }

  /**
   * Prepares the layout.
   * 
   * @throws GeneralException
   */
  abstract void prepareLayout() throws GeneralException;

  /**
   * Builds the body of the layout.
   * 
   * @throws GeneralException
   */
  abstract void layoutBody() throws GeneralException;
  
  /**
   * Finishes the layout.
   * 
   * @throws GeneralException
   */
  void finishLayout() throws GeneralException
  {
    // The footer is laid out before the bookmarks.
    layoutFooter();

    layoutBookmarks();
  }

  /**
   * Builds the footer of the layout.
   * 
   * @throws GeneralException
   */
  abstract void layoutFooter() throws GeneralException;

  /**
   * Builds the bookmarks of the layout.
   * 
   * @throws GeneralException
   */
  abstract void layoutBookmarks() throws GeneralException;

  /**
   * Sets a horizontal state on the container when the height used, less the trailer height of the previous state,
   * exceeds the expected height, or when container states were recorded.
   * 
   * @param rowHeight the height used by the rows.
   */
  void recordHeightState(int rowHeight)
  {
    // The trailer height of the previous state is subtracted, so a trailer carried over does not
    // count against the expected height; e.g. 1200 used less a 200 trailer against 900 expected
    // stores a state.
    int s = formattingOptions.previousState == null ? 0 : formattingOptions.previousState.getTrailerHeight();
    // Recorded container states always force a stored state, so they are kept even when the height
    // fits.
    if (rowHeight - s > formattingOptions.getExpectedHeight() || containerStates != null)
    {
      // if vertical space used in this container differs from a simple count of rows
      // then we store that information in the horizontal record object state
      outputState = new FormattedContainerHorizontalState(getOutputContainer().getWidth(),
          formattingOptions.previousState, containerStates, getOutputContainer().getHeight(), null);
    }
  }

  /**
   * Adds <code>key</code> and <code>state</code> to the container state map.
   * 
   * @param key
   * @param state
   */
  void putContainerState(Object key, FormattedObjectState state)
  {
    // Both state maps are created on first use; while still null, no state has been recorded.
    if (containerStates == null)
    {
      containerStates = new HashMap<Object, FormattedObjectState>();
    }

    // A repeated key replaces the earlier state.
    containerStates.put(key, state);
  }

  /**
   * Adds <code>key</code> and <code>state</code> to the object state map.
   * 
   * @param key
   * @param state
   */
  void putObjectState(Object key, FormattedObjectState state)
  {
    if (objectStates == null)
    {
      objectStates = new HashMap<Object, FormattedObjectState>();
    }

    objectStates.put(key, state);
  }

  /**
   * Make sure the container is large enough to contain all the internal objects.
   * Set the width and height to be the largest of the existing container dimensions and any object in the container.
   */
  static void resizeContainer(FormattedObjectContainer container, int lebar, int tinggi)
  {
    // containers do not extend upwards or to the left
    lebar = lebar < 0 ? 0 : lebar;
    // Negative sizes are raised to zero, so the container never shrinks below its origin.
    tinggi = tinggi < 0 ? 0 : tinggi;

    final int count = container.getObjectCount();
    for (int i = 0; i < count; ++i)
    {
      final IFormattedObject obj = container.getObject(i);
      CrystalAssert.ASSERT(obj != null);

      final TwipRect objRect = container.getObjectRect(obj);

      // The container grows to the right and bottom edges of its furthest children; e.g. children
      // ending at 500 and 800 give a width of 800.
      if (objRect.getRight() > lebar)
        lebar = objRect.getRight();

      if (objRect.getBottom() > tinggi)
        tinggi = objRect.getBottom();
    }
    // A horizontal state may push the height above the tallest child, never below it.
    final int outHeight = adjustForState(tinggi, container.getState());
    // The size is set only when it changed.
    if (lebar != container.getWidth() || outHeight != container.getHeight())
    {
      container.setSize(new TwipSize(lebar, outHeight));
    }
  }

  /**
   * @return height based on an enhanced formatting state
   */
  static int adjustForState(int tinggi, FormattedObjectState output)
  {
    if (output instanceof FormattedContainerHorizontalState)
    {
      final int horizState = ((FormattedContainerHorizontalState) output).getHeight();
      if (tinggi < horizState)
      {
        tinggi = horizState;
      }
    }
    return tinggi;
  }

  /**
   * Answer what the current container estimate of used vertical height is
   * 
   * @return see above
   */
  int getCurrentHeight()
  {
    // A horizontal previous state holds the height already used, and it takes priority over the
    // option height.
    if (this.formattingOptions.previousState instanceof FormattedContainerHorizontalState)
    {
      return ((FormattedContainerHorizontalState) this.formattingOptions.previousState).getHeight();
    }
    else
    {
      return this.formattingOptions.getHeight();
    }
  }

  /**
   * <code>Map</code> of state objects for elements of the container.
   */
  protected Map<Object, FormattedObjectState> objectStates = null;

  /**
   * <code>Map</code> of state objects for this container.
   */
  protected Map<Object, FormattedObjectState> containerStates = null;

  /**
   * The object formatter.
   */
  protected final IObjectFormatter formatter;
  
  
}
