package com.torvevia.visualization.window;

import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;
import com.torvevia.visualization.common.internal.HashCodeHelper;
import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.data.generated.XMLDataRange;
import com.torvevia.visualization.dataexchange.definition.DatasetDescriptor;
import com.torvevia.visualization.dataexchange.definition.MeasureValues;
import com.torvevia.visualization.dataexchange.definition.MeasureValuesGroup;

import java.util.Iterator;

/**
 * Range of measure
 */
public class MeasureRange implements IXMLDelegator {

  /**
   * Full Range
   */
  public static final MeasureRange FULL_RANGE = new MeasureRange(-1, -1, null);

  /**
   * the lower row index included
   */
  private final int lower_;
  /**
   * the upper row index
   */
  private final int upper_;
  /**
   * the corresponding dataDescriptor
   */
  private final DatasetDescriptor dataset_;

  /**
   * the upper index limit
   */
  private int upperIndexLimit_;

  /**
   * Constructor
   * @param lowerIndex the lower row index included
   * @param upperIndex the upper row index included
   * @param dataset the corresponding dataset descriptor
   */
  public MeasureRange(int lowerIndex, int upperIndex, DatasetDescriptor dataset) {

    dataset_ = dataset;

    if (dataset_ != null) {
      Iterator iter = dataset_.getValueGroupIterator();
      while (iter.hasNext()) {
        MeasureValuesGroup mvg = (MeasureValuesGroup) iter.next();
        // Measures are numbered across all value groups in iteration order, and isMeasureInRange
        // relies on the same order.
        upperIndexLimit_ += mvg.getMeasureValuesList().length;
      }
    }

    // Upper may equal the limit here, although next() and hasNext treat limit - 1 as the last
    // index.
    if (lowerIndex > upperIndex
      || lowerIndex >= upperIndexLimit_
      || (upperIndex != -1 && upperIndex < 0)
      || upperIndex > upperIndexLimit_) {
      // invalid parameters
      throw new VisualizationRuntimeException(
        "VIZ_00073_ERR_INVALID_PARAMETERS__", // NO_TRANSLATE
        new Object[] { new Integer(lowerIndex), new Integer(upperIndex), new Integer(upperIndexLimit_)});
    }

    lower_ = lowerIndex;
    upper_ = upperIndex;

  }

  /**
   * Xml constructor
   * @param xmlDataRange - xml handler
   * @param sh serialization helper
   * @param dataset the corresponding dataset descriptor
   */
  public MeasureRange(XMLDataRange xmlDataRange, SerializationHelper sh, DatasetDescriptor dataset) {

    this(
      xmlDataRange.m_a_lower, 
      xmlDataRange.m_a_upper,
      dataset);
  }

  /**
   * Copy constructor
   * @param mr the measure range to be copied
   */
  public MeasureRange(MeasureRange mr ) {

    this(mr.getLower(), mr.getUpper(), mr.getDataset());
  }


  /**
   * @return the lower index
   */
  public int getLower() {
    return lower_;
  }

  /**
   * @return the upper index
   */
  public int getUpper() {
    return upper_;
  }

  /**
   * @return the dataset descriptor
   */
  public DatasetDescriptor getDataset() {
    return dataset_;
  }

  /**
   * Returns true if the measure is inclued in the ranage
   * @param mv -a measure
   * @return true if the measure is inclued in the ranage
   */
  public boolean isMeasureInRange(MeasureValues mv) {

    // Full range holds every measure, and it is also the only case where dataset_ can be null.
    if (equals(FULL_RANGE)) {
      return true;
    }

    Iterator iter = dataset_.getValueGroupIterator();

    int index = 0;

    while (iter.hasNext()) {

      MeasureValuesGroup mvg = (MeasureValuesGroup) iter.next();

      Iterator measureValuesIterator = mvg.getMeasureValuesIterator();
      while (measureValuesIterator.hasNext()) {

        // The index is incremented for every measure, so its position is global across groups
        // rather than within a group.
        if (mv.equals((MeasureValues) measureValuesIterator.next())
          && index >= lower_ && index <= upper_) {

          return true;
        }

        index++;
      }
    }
    return false;
  }

  /**
   * Wwhether it has a next measure range
   * @return true if it has a next measure range
   */
  public boolean hasNext() {

    // The check on upper_ >= 0 rules out FULL_RANGE, whose upper is -1.
    return (upper_ >= 0 && upper_ < upperIndexLimit_ - 1);
  }

  /**
   * Wwhether it has a previous measure range
   * @return true if it has a previous measure range
   */
  public boolean hasPrevious() {

    return (lower_ > 0);
  }

  /**
   * Get the next measure range
   * @return the next measure range - same range as itself if none
   */
  public MeasureRange next() {

    if (hasNext()) {

      return new MeasureRange(
        lower_ + 1,
        upper_ + 1,
        dataset_);
    }
    // Returning this at the end lets callers take getLower() without testing hasNext first.
    return this;
  }

  /**
   * Get the previous measure range
   * @return the previous measure range - same range as itself if none
   */
  public MeasureRange previous() {

    if (hasPrevious()) {

      return new MeasureRange(
        lower_ -1,
        upper_ -1,
        dataset_);
    }
    return this;
  }

  /**
    * @return the upper index limit
   */
  public int getUpperIndexLimit() {
    return upperIndexLimit_;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object oThat) {

    if (this == oThat) {
      return true;
    }

    if (!(oThat instanceof MeasureRange)) {
      return false;
    }

    // A range without a dataset equals any other range without one, whatever its bounds.
    if (dataset_ == null) {
      return ((MeasureRange) oThat).dataset_ == null;
    }

    return
      (lower_ == ((MeasureRange) oThat).lower_
        && upper_ == ((MeasureRange) oThat).upper_
        && dataset_.equals(((MeasureRange) oThat).dataset_));
  }

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  public int hashCode() {

    int result = 23;
    result = HashCodeHelper.hash(result, lower_);
    result = HashCodeHelper.hash(result, upper_);
    result = HashCodeHelper.hash(result, dataset_);
    return result;
  }

  /**
   * toString()
   * @return a string representation of the object.
   */
  public String toString() {
    final StringBuffer buffer = new StringBuffer();
    buffer.append("MeasureRange["); // NO_TRANSLATE

    buffer.append("lower_ = ").append(lower_); // NO_TRANSLATE
    buffer.append(", upper_ = ").append(upper_); // NO_TRANSLATE
    buffer.append(", dataset_ = ").append(dataset_); // NO_TRANSLATE

    buffer.append("]"); // NO_TRANSLATE
    return buffer.toString();
  }

  /**
   * @see com.torvevia.visualization.common.internal.IXMLDelegator#getXMLDelegate()
   */
  public Object getXMLDelegate() {

    XMLDataRange xmlDataRange = new XMLDataRange();
    xmlDataRange.m_a_lower = lower_;
    xmlDataRange.m_a_upper = upper_;
    // The dataset is not written; the XML constructor needs it passed back in so that the limit
    // can be recomputed.
    return xmlDataRange;
  }
}
