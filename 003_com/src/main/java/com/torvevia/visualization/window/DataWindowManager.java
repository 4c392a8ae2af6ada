package com.torvevia.visualization.window;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.GraphicDescription;
import com.torvevia.visualization.GraphicInstance;
import com.torvevia.visualization.common.exceptions.NotImplementedException;
import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;
import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.callbacks.IValuesGrid;
import com.torvevia.visualization.dataexchange.data.DataAdapter;
import com.torvevia.visualization.dataexchange.data.DataRange;
import com.torvevia.visualization.dataexchange.data.generated.XMLDataPushMode;
import com.torvevia.visualization.dataexchange.data.generated.XMLDataWindow;
import com.torvevia.visualization.dataexchange.data.generated.XMLWindowManager;
import com.torvevia.visualization.graphicengine.GraphicEngine;
import com.torvevia.visualization.rendering.RenderEngine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * This class manages the Data Windowing.
 * It supports two Windowing modes:
 * 1. Build a window around a given indexes and measure
 * 2. Windowing mode. This mode is activated on the copy of the GraphicInstance
 * drawn by getWindowedGraphic.
 *
 */
public class DataWindowManager implements IXMLDelegator {

  private final GraphicInstance gi_;
  private DataWindow currentGraphicWindow_;
  /**
   * The flag indicating whether the windowing is active or not.
   * This flag is activated on the copy drawn by getWindowedGraphic.
   */
  private boolean windowModeFlag_;
  /**
   * the upper limit of indexes by axis
   */
  private int[] indexesUpperLimits_;
  /**
   * use a fixed scale
   */
  private boolean isFixedScale_;
  /**
   * the data push mode, FULL_PUSH or ADHOC_PUSH
   */
  private int dataPushMode_;

  /**
   * full push data push mode
   */
  public static final int FULL_PUSH = 0;

  /**
   * Ad Hoc data push mode
   */
  public static final int ADHOC_PUSH = 1;

  /** Logger for this class */
  private static final ILogger LOGGER =
    LoggerManager.getLogger(DataWindowManager.class.getName());

  /**
   * Constructor
   * @param gi - corresponding GraphicInstance
   */
  public DataWindowManager(GraphicInstance gi) {

    gi_ = gi;
    currentGraphicWindow_ = null;
    isFixedScale_ = true;
    setLimits(gi.getDataAdapter());
  }

  /**
   * Get the data push mode
   * @return the data push mode
   */
  public int getDataPushMode() {
    return dataPushMode_;
  }

  /**
   * Set the data push mode
   * @param dataPushMode data push mode
   */
  public void setDataPushMode(int dataPushMode) {
    dataPushMode_ = dataPushMode;
    // Clearing the limits makes hasNext and next throw until setLimits runs again, so a mode
    // change forces the limits to be recomputed from the adapter.
    indexesUpperLimits_ = null;
  }

  /**
   * Constructor
   * @param xmlWindowManager corresponding xml Delegate
   * @param sh serialization helper
   * @param gi - corresponding GraphicInstance
   */
  public DataWindowManager(XMLWindowManager xmlWindowManager, SerializationHelper sh, GraphicInstance gi) {
    this(gi);
    isFixedScale_ = xmlWindowManager.m_a_fixedScale;
    // A missing push mode attribute reads as FULL_PUSH; any stored value other than 0 is taken as
    // ADHOC_PUSH.
    dataPushMode_ = (xmlWindowManager.m_a_dataPushMode == null) ? FULL_PUSH : 
    	(xmlWindowManager.m_a_dataPushMode.get()==0) ? FULL_PUSH : ADHOC_PUSH;
    // The window is rebuilt after this(gi) so that the limits from the live data adapter are
    // already set when the stored ranges are restored.
    currentGraphicWindow_ = new DataWindow(
      xmlWindowManager.m_dataWindow, sh, gi.getDataDescriptor().getDatasetDescriptor());
  }

  /**
   * Recompute the Index limits for each axis
   * @param da the data adapter
   */
  public void setLimits(DataAdapter da) {

    // An empty or unfilled adapter leaves the previous limits in place, which may still be null.
    if (da == null || !da.isFilled()) {
      return;
    }
    int numAxis = da.getDataset().getAxisList().length;
    indexesUpperLimits_ = new int[numAxis];
    // Limits come from the first measure of the first value group only, so every measure is
    // assumed to share that grid shape.
    IValuesGrid aGrid = da.getDataset().getValueGroupList()[0].getMeasureValuesList()[0].getGridCallback();
    if (numAxis == 1) {
      // Limits are the last valid index, not a count: a series of 12 values gives a limit of 11.
      indexesUpperLimits_[0] = aGrid.getSerie(0, 0).length - 1;
    } else if (numAxis == 2) {
      // With two axes, axis 1 is bounded by the series count and axis 0 by the length of the first
      // series; 5 series of 12 values give limits {11, 4}.
      indexesUpperLimits_[1] = aGrid.getSeriesCount() - 1;
      indexesUpperLimits_[0] = aGrid.getSerie(0, 0).length - 1;
    } else if (numAxis == 3) {
      throw new NotImplementedException(); // NO_TRANSLATE
    }
  }

  /**
   *
   * @return the Indexes Upper Limits by axis
   */
  public int[] getLimits() {
    if (indexesUpperLimits_ != null) {
      return indexesUpperLimits_;
    }
    // An empty array rather than null, so callers can test the length without a null check.
    return new int[0];
  }

  /**
   * Get the best size for the windowing of the GraphicInstance
   * @return the best window size
   */
  public WindowSize getDataWindowBestSize() {
	try {
		GraphicEngine graphicEngine = GraphicEngine.getEngine(gi_.getPublicGraphicDef().getGraphicDef().getProviderDescription().getLoaderClass());
	    return graphicEngine.getDataWindowBestSize(gi_);
	} catch (Throwable objThrowable) {
	    // Any failure, including errors raised while loading the engine, is rewrapped with the
	    // provider id.
	    throw GraphicEngine.createException(gi_.getPublicGraphicDef().getGraphicDef().getProviderDescription().getId(), objThrowable);
	}
  }

  /**
   * Get the maximumn size for the windowing of the GraphicInstance
   * @return the maximumn window size
   */
  public WindowSize getDataWindowMaximumSize() {
	try {
		GraphicEngine graphicEngine = GraphicEngine.getEngine(gi_.getPublicGraphicDef().getGraphicDef().getProviderDescription().getLoaderClass());
	    return graphicEngine.getDataWindowMaximumSize(gi_);
	} catch (Throwable objThrowable) {
	    throw GraphicEngine.createException(gi_.getPublicGraphicDef().getGraphicDef().getProviderDescription().getId(), objThrowable);
	}
  }

  /**
   * Get the best size for the windowing of the GraphicInstance
   * @param axesLimit the array of axes limit
   * @return the best window size
   */
  public WindowSize getDataWindowBestSize(int[] axesLimit) {
	try {
		GraphicEngine graphicEngine = GraphicEngine.getEngine(gi_.getPublicGraphicDef().getGraphicDef().getProviderDescription().getLoaderClass());
	    return graphicEngine.getDataWindowBestSize(gi_, axesLimit);
	} catch (Throwable objThrowable) {
	    throw GraphicEngine.createException(gi_.getPublicGraphicDef().getGraphicDef().getProviderDescription().getId(), objThrowable);
	}
  }

  /**
   * Set the current Graphic Window to be active
   * @param gw the indexed windows
   */
  public void setDataWindow(DataWindow gw) {

    if (gw == null) {
      currentGraphicWindow_ = null;
    } else {
      // If no limits are set the array is empty and no axis is range-checked.
      int[] limits = getLimits();
      int numAxis = gw.getDataRangeByAxis().length;
      final DataRange[] newRanges = new DataRange[numAxis];
      for (int i = 0; i < numAxis; i++) {
        // In ADHOC_PUSH mode the data may arrive later, so an upper index beyond the current limit
        // is allowed.
        if ((limits.length > i) && gw.getDataRangeByAxis()[i].getUpper() > limits[i] && dataPushMode_ != ADHOC_PUSH) {
          throw new VisualizationRuntimeException(
            "VIZ_00139_ERR_UPPER_INDEX___0___TO", // NO_TRANSLATE
            new Object[] { new Integer(gw.getDataRangeByAxis()[i].getUpper()), new Integer(limits[i])});
        }
        // Fresh range objects are built so the stored window does not share ranges with the
        // caller's window.
        newRanges[i] = new DataRange(gw.getDataRangeByAxis()[i].getLower(), 
          gw.getDataRangeByAxis()[i].getUpper());
      }
      final MeasureRange newMesureRange =
        new MeasureRange(gw.getMeasureRange());
      currentGraphicWindow_ = DataWindow.getNewWindow(newRanges, newMesureRange);
    }
  }

  /**
   * Get the current Graphic Window
   * @return the indexed windows
   */
  public DataWindow getDataWindow() {
    return currentGraphicWindow_;
  }

  /**
   * Check if the current windows is to be used (if the windowModeFlag is on)
   * @return the current window if the windows mode is active or null otherwise
   */
  public DataWindow checkDataWindow() {
    // Only the copy made by getWindowedGraphic has this flag set, so the managed instance itself
    // always draws unwindowed.
    if (windowModeFlag_)
      return getDataWindow();
    return null;
  }

  /**
   * This method create a DeSerialized copy of the GraphicInstance
   * @param gi the GraphicInstance to copy
   * @return a DeSerialized GraphicInstance
   */
  private GraphicInstance getGraphicInstanceCopy(GraphicInstance gi) {
    // The copy is made by serializing and then deserializing the instance, so windowModeFlag_,
    // which is not part of the XML delegate, starts out false on the copy.
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    gi.serialize(bos);
    ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
    GraphicInstance tempGi = gi.getLocalizedEngine().getGraphicInstance(bis);
    // The data adapter is not part of the serialized form and has to be reattached to the copy.
    tempGi.setDataAdapter(gi.getDataAdapter());
    return tempGi;
  }

  /**
    * Draw the current window
   * @param outputType outputType
   * @param retrieveMap true if image map is needed
   * @return RednderEngine for the module
   */
  public RenderEngine getWindowedGraphic(int outputType, int retrieveMap) {

    final GraphicInstance tempGi = getGraphicInstanceCopy(gi_);
    // The flag is set on the copy's manager, not on this one, so later drawing of gi_ stays
    // global.
    tempGi.getWindowManager().windowModeFlag_ = true;
    return tempGi.makeGraph(outputType, retrieveMap);
  }

  /**
   * Draw the graphic with no windowing
   * @param outputType outputType
   * @param retrieveMap true if image map is needed
   * @return RednderEngine for the module
   */
  public RenderEngine getGlobalGraphic(int outputType, int retrieveMap) {
	try {
		GraphicEngine graphicEngine = GraphicEngine.getEngine(gi_.getPublicGraphicDef().getGraphicDef().getProviderDescription().getLoaderClass());
	    final GraphicInstance tempGi = getGraphicInstanceCopy(gi_);
	    return graphicEngine.process(tempGi, outputType, retrieveMap, true);
	} catch (Throwable objThrowable) {
	    throw GraphicEngine.createException(gi_.getPublicGraphicDef().getGraphicDef().getProviderDescription().getId(), objThrowable);
	}
  }

  /**
   * Test if a Graphic Description supports windowing
   * @param graphicDesc graphDesc
   * @return  true if the Graphic Description supports windowing
   */
  public static boolean supportsWindowing(GraphicDescription graphicDesc) {
	try {
		GraphicEngine graphicEngine = GraphicEngine.getEngine(graphicDesc.getPublicGraphic().getGraphicDef().getProviderDescription().getLoaderClass());
	    return graphicEngine.supportsWindowing(graphicDesc.getPublicGraphic());
	} catch (Throwable objThrowable) {
	    throw GraphicEngine.createException(graphicDesc.getProvider().getId(), objThrowable);
	}
  }

  /**
   * check if there is a next window
   * @return true if there is a next window
   */
  public boolean hasNext() {

    if (currentGraphicWindow_ == null) {
      return false;
    }

    // Neither a full-range window nor ADHOC_PUSH mode can step forward.
    if (currentGraphicWindow_.isFullRange()) {
      return false;
    }
    if (dataPushMode_ == ADHOC_PUSH) {
      return false;
    }
    // Limits are only needed from this point on, so null and full-range windows return false even
    // when no limits are set.
    if (indexesUpperLimits_ == null) {
      // limits must be set with setLimits method before hasNext can be called
      throw new VisualizationRuntimeException("VIZ_00067_ERR_CANNOT_CHECK_HASNEXT"); // NO_TRANSLATE
    }

    boolean bOk = false;
    //check upper limits for each axis
    if (currentGraphicWindow_.getMeasureRange().hasNext()) {
      bOk = true;
    } else {
      for (int i = 0; i < indexesUpperLimits_.length; i++) {
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug(
            "hasNext(" // NO_TRANSLATE'
              + i
              + "), current: " // NO_TRANSLATE
              + currentGraphicWindow_.getDataRangeByAxis()[i].getUpper()
              + " , limit:" // NO_TRANSLATE
              + indexesUpperLimits_[i]);
        }

        // A full-range axis never counts as having a next position, even when its stored upper
        // index is below the limit.
        if (!currentGraphicWindow_.getDataRangeByAxis()[i].equals(DataRange.FULL_RANGE)
          && currentGraphicWindow_.getDataRangeByAxis()[i].getUpper()
            < indexesUpperLimits_[i]) {
          bOk = true;
          break;
        }

      }
    }
    return bOk;
  }

  /**
   * check if there is a previous window
   * @return true if there is a previous window
   */
  public boolean hasPrevious() {

    if (currentGraphicWindow_ == null) {
      return false;
    }

    if (currentGraphicWindow_.isFullRange()) {
      return false;
    }

    // Unlike hasNext, a previous measure position is reported before the ADHOC_PUSH check, so
    // stepping back is possible in ad hoc mode.
    if (currentGraphicWindow_.getMeasureRange().hasPrevious()) {
      return true;
    }

    if (dataPushMode_ == ADHOC_PUSH) {
      return false;
    }
    boolean bOk = false;
    final int[] startIndexes =
      currentGraphicWindow_.getWindowStartIndexes();

    // Any axis with a start index above 0 can step backward; limits are not consulted here.
    for (int i = 0; i < startIndexes.length; i++) {
      if (startIndexes[i] > 0) {
        bOk = true;
        break;
      }
    }

    return bOk;
  }

  /**
   * Get the next window
   * @return the next window
   */
  public DataWindow next() {

    if (currentGraphicWindow_ == null) {
      throw new VisualizationRuntimeException(
        "VIZ_00068_ERR_NULL_CURRENT_WINDOW_"); // NO_TRANSLATE
    }
    if (indexesUpperLimits_ == null) {
      throw new VisualizationRuntimeException(
        "VIZ_00069_ERR_NO_UPPER_LIMITS_DEFI"); // NO_TRANSLATE
    }

    final int[] startIndexes =
      currentGraphicWindow_.getWindowStartIndexes();
    int measureStartIndex = 
      currentGraphicWindow_.getMeasuresStartIndex();

    final WindowSize windowSize = currentGraphicWindow_.getWindowSize();

    final int numAxis = indexesUpperLimits_.length;

    boolean bIncrementFirstAxis = false;
    boolean bSkipAxis = false;
    // A measure step consumes the whole call: when measures can still advance, the axes are left
    // as they are.
    if (windowSize.getMeasureCount() > 0) {
      if (currentGraphicWindow_.getMeasureRange().hasNext()) {

        measureStartIndex =
          currentGraphicWindow_.getMeasureRange().next().getLower();
        bSkipAxis = true;
      } else {

        // Once the measures are exhausted they wrap back to 0 while the axes advance, like a
        // counter carrying into the next digit.
        measureStartIndex = 0;
      }
    }

    // With two axes, axis 1 is the inner counter; when it reaches its limit it wraps to 0 and
    // carries into axis 0.
    if (numAxis == 2 && !bSkipAxis) {

      final DataRange range =
        currentGraphicWindow_.getDataRangeByAxis()[1];

      if (!range.equals(DataRange.FULL_RANGE)) {

        if (range.getUpper() < indexesUpperLimits_[1]) {

          // increment the current start axis and keep the other axis untouched
          startIndexes[1]++;
          if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("next(1): " + startIndexes[1]); // NO_TRANSLATE
          }

        } else {
          startIndexes[1] = 0;
          bIncrementFirstAxis = true;
        }
      } else {
        bIncrementFirstAxis = true;
      }
    }

    if ((numAxis == 1 || bIncrementFirstAxis) && !bSkipAxis) {
      final DataRange range =
        currentGraphicWindow_.getDataRangeByAxis()[0];
      if (!range.equals(DataRange.FULL_RANGE)) {

        // Axis 0 is left unchanged when already at its limit, so next() at the very end returns an
        // equivalent window instead of failing.
        if (range.getUpper() < indexesUpperLimits_[0]) {
          // increment the current start axis and keep the other axis untouched
          startIndexes[0]++;
          if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("next(0): " + startIndexes[0]); // NO_TRANSLATE
          }
        }
      }
    }

    currentGraphicWindow_ =
      DataWindow.getNewWindow(startIndexes, measureStartIndex, windowSize);

    return currentGraphicWindow_;
  }

  /**
   * Get the previous window
   * @return the previous window
   */
  public DataWindow previous() {

    if (currentGraphicWindow_ == null) {
      throw new VisualizationRuntimeException(
        "VIZ_00070_ERR_NULL_CURRENT_WINDOW_"); // NO_TRANSLATE
    }

    final int[] startIndexes =
      currentGraphicWindow_.getWindowStartIndexes();

    int measureStartIndex = 
      currentGraphicWindow_.getMeasuresStartIndex();

    final WindowSize windowSize = currentGraphicWindow_.getWindowSize();

    // As in next(), the limits must be set before stepping.
    if (indexesUpperLimits_ == null) {
      throw new VisualizationRuntimeException(
        "VIZ_00069_ERR_NO_UPPER_LIMITS_DEFI"); // NO_TRANSLATE
    }
    final int numAxis = indexesUpperLimits_.length;

    boolean bDecrementFirstAxis = false;

    boolean bSkipAxis = false;
    if (windowSize.getMeasureCount() > 0) {
      if (currentGraphicWindow_.getMeasureRange().hasPrevious()) {

        measureStartIndex =
          currentGraphicWindow_.getMeasureRange().previous().getLower();
        bSkipAxis = true;
      } else {

        // Wrapping backward puts the measure window at the end: a limit of 10 with 3 measures
        // gives a start of 7.
        measureStartIndex =
          currentGraphicWindow_.getMeasureRange().getUpperIndexLimit()
            - windowSize.getMeasureCount();
      }
    }

    if (numAxis == 2 && !bSkipAxis) {
      final DataRange range =
        currentGraphicWindow_.getDataRangeByAxis()[1];
      if (!range.equals(DataRange.FULL_RANGE)) {
        if (range.getLower() > 0) {

          // decrement the current start axis and keep the other axis untouched
          startIndexes[1]--;
          if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("previous(1): " + startIndexes[1]); //NO_TRANSLATE
          }
        } else {

          // Axis 1 wraps to the last full window; a limit of 11 with a count of 4 gives a start of
          // 8, covering 8..11.
          startIndexes[1] =
            indexesUpperLimits_[1] - windowSize.getCountByAxis()[1] +1;
          bDecrementFirstAxis = true;
        }
      } else {

        bDecrementFirstAxis = true;
      }
    }

    if ((numAxis == 1 || bDecrementFirstAxis) && !bSkipAxis) {

      final DataRange range =
        currentGraphicWindow_.getDataRangeByAxis()[0];

      if (!range.equals(DataRange.FULL_RANGE)) {

        if (range.getLower() > 0) {

          // decrement the current start axis and keep the other axis untouched
          startIndexes[0]--;
          if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("previous(0): " + startIndexes[0]); // NO_TRANSLATE
          }
        }
      }
    }

    currentGraphicWindow_ =
      DataWindow.getNewWindow(startIndexes, measureStartIndex, windowSize);

    return currentGraphicWindow_;
  }

  /**
   * Keep the start indexes and redimension according to the given window size
   * @param windowSize new window size
   * @return the new resize window
   */
  public DataWindow resizeCurrent(WindowSize windowSize) {

    if (currentGraphicWindow_ == null) {
      throw new VisualizationRuntimeException(
        "VIZ_00071_ERR_NO_WINDOW_DEFINED_YE"); // NO_TRANSLATE
    }

    final DataRange[] dataRanges =
      currentGraphicWindow_.getDataRangeByAxis();

    final MeasureRange measureRange =
      currentGraphicWindow_.getMeasureRange();

    // Exactly two slots are created, so a window with more than two axes fails here, and a
    // single-axis window yields a null second range.
    final DataRange[] newDataRanges = new DataRange[2];

    // a count of -3 selects the full range, a count of -1 cannot be resized
    for (int i = 0; i < dataRanges.length; i++) {

      // -3 means the full range for the axis; -1 means a size that cannot be resized.
      if (windowSize.getCountByAxis()[i] == -3) {

        newDataRanges[i] = DataRange.FULL_RANGE;
      } else if (windowSize.getCountByAxis()[i] == -1) {
        throw new VisualizationRuntimeException(
          "VIZ_00140_ERR_CANNOT_RESIZE_WITH_U", // NO_TRANSLATE
          new Object[] { new Integer(i)});
      } else if (indexesUpperLimits_ == null) {
        throw new VisualizationRuntimeException(
          "VIZ_00069_ERR_NO_UPPER_LIMITS_DEFI"); // NO_TRANSLATE
      } else if (
        dataRanges[i].getLower() + windowSize.getCountByAxis()[i]
          > indexesUpperLimits_[i]) {

        // Example: a limit of 11 with a count of 5 gives a lower index of 7, covering 7..11; a
        // count above 12 gives a negative value and falls back to the full range.
        final int iLower =
          indexesUpperLimits_[i] - windowSize.getCountByAxis()[i] + 1;
        if (iLower < 0) {
          newDataRanges[i] = DataRange.FULL_RANGE;
        } else {
          newDataRanges[i] =
            new DataRange(iLower, indexesUpperLimits_[i]);
        }
      } else {

        newDataRanges[i] =
          new DataRange(
            dataRanges[i].getLower(),
            dataRanges[i].getLower()
              + windowSize.getCountByAxis()[i]
              - 1);
      }
    }

    MeasureRange newMeasureRange = null;
    if (windowSize.getMeasureCount() == -3) {

      newMeasureRange = MeasureRange.FULL_RANGE;
    } else if (windowSize.getMeasureCount() == -1) {

      throw new VisualizationRuntimeException(
        "VIZ_00072_ERR_CANNOT_RESIZE_WITH_U"); // NO_TRANSLATE
    } else if (measureRange.equals(MeasureRange.FULL_RANGE)) {

      // Resizing from a full measure range starts at 0; the upper bound is the count - 1, as in
      // the other branches.
      newMeasureRange =
        new MeasureRange(
          0,
          windowSize.getMeasureCount() - 1,
          gi_.getDataDescriptor().getDatasetDescriptor());

    } else if (
      measureRange.getLower() + windowSize.getMeasureCount()
        > measureRange.getUpperIndexLimit()) {

      // The measure limit is a count, not the last index, hence no +1: a limit of 10 with 3
      // measures gives 7..9.
      final int iLower =
        measureRange.getUpperIndexLimit()
          - windowSize.getMeasureCount();

      if (iLower < 0) {
        newMeasureRange = MeasureRange.FULL_RANGE;
      } else {
        newMeasureRange =
          new MeasureRange(
            iLower,
            measureRange.getUpperIndexLimit() - 1,
          measureRange.getDataset());
      }
    } else {

      newMeasureRange =
        new MeasureRange(
          measureRange.getLower(),
          measureRange.getLower() + windowSize.getMeasureCount() - 1,
          measureRange.getDataset());
    }

    currentGraphicWindow_ =
      DataWindow.getNewWindow(newDataRanges, newMeasureRange);

    return currentGraphicWindow_;
  }

  /**
   * @param isFixedScale
   *   use a fixed scale
   */
  public void setFixedScale(boolean isFixedScale) {
    isFixedScale_ = isFixedScale;
  }

  /**
   * @return a fixed scale
   */
  public boolean isFixedScale() {
    return isFixedScale_;
  }

  /**
   * @see com.torvevia.visualization.common.internal.IXMLDelegator#
   * getXMLDelegate()
   */
  public Object getXMLDelegate() {
    XMLWindowManager xmlWindowManager = new XMLWindowManager();
    xmlWindowManager.m_a_fixedScale = isFixedScale_;
    if (dataPushMode_ == FULL_PUSH) {
      // Any value other than FULL_PUSH is written out as ADHOC_PUSH.
      xmlWindowManager.m_a_dataPushMode = new XMLDataPushMode(FULL_PUSH);
    }
    else {
      xmlWindowManager.m_a_dataPushMode = new XMLDataPushMode(ADHOC_PUSH);
    }

    if (currentGraphicWindow_ != null) {
      xmlWindowManager.m_dataWindow = (XMLDataWindow) currentGraphicWindow_.getXMLDelegate();
    }
    return xmlWindowManager;
  }
}
