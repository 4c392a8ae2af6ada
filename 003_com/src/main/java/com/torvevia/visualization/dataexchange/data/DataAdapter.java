package com.torvevia.visualization.dataexchange.data;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;
import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.data.generated.XMLDataAdapter;
import com.torvevia.visualization.dataexchange.data.generated.XMLDatasetAdapter;
import com.torvevia.visualization.dataexchange.data.generated.XMLDictionaryAdapter;
import com.torvevia.visualization.dataexchange.data.impl.DoubleValueData;
import com.torvevia.visualization.dataexchange.data.impl.StringLabelData;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Main entry point for the client library to get data contained in the server answer
 * 
 * this adapter contains the root dataset adapter, and an array of dictionary used by the different dataset adapter.
 */
public class DataAdapter implements IXMLDelegator {
	/** Logger for this class */
	private static final ILogger LOGGER = LoggerManager
			.getLogger(DataAdapter.class.getName());
	// for now only one dataset
	private DictionaryAdapter[] dictionaries_;
	private DatasetAdapter dataset_;

	/**
	 * Build a DataAdapter from xml Delegate 
	 * @param xmlData 
	 */
	public DataAdapter(XMLDataAdapter xmlData, SerializationHelper sh) {
		// Begins from an empty dictionary array, which the deserialized array then replaces.
		this();
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Deserializing DataAdapter (current version:" 
					+ sh.getCurrentVersion() + ") from stream" 
					+ " (serialized version:"
					+ sh.getSerializedVersion() + ")");
		}
		
		Iterator iter = null;
		// dictionaryAdatpers are deserialized
		iter = xmlData.m_list_dictionaryAdapter.iterator();
		// Dictionaries keep their XML list order, since dataset adapters may refer to them by
		// position.
		dictionaries_ = new DictionaryAdapter[xmlData.m_list_dictionaryAdapter.size()];
		int i = 0;
		while (iter.hasNext()) {
			dictionaries_[i++] = new DictionaryAdapter(
				(XMLDictionaryAdapter) iter.next(), sh);
		}
		dataset_ = new DatasetAdapter(xmlData.m_datasetAdapter, sh);
	}
	
	/** Create an empty DataAdapter */
	public DataAdapter() {
		dictionaries_ = new DictionaryAdapter[0];
	}

	
	/* (non-Javadoc)
	 * @see com.torvevia.visualization.common.internal.IXMLDelegator#getXMLDelegate()
	 */
	public Object getXMLDelegate() {
		XMLDataAdapter xda = new XMLDataAdapter();
		for (int i = 0 ; i < dictionaries_.length ; i++) {
			xda.m_list_dictionaryAdapter.add(dictionaries_[i].getXMLDelegate());
		}
		// Throws NullPointerException if no dataset was set, as on an adapter built with the empty
		// constructor.
		xda.m_datasetAdapter = (XMLDatasetAdapter) dataset_.getXMLDelegate();
		return xda;
	}

	/**
	 * Get the datasets associated to this data. Now only one dataset is supported so return an array of datasets containing only 
	 * this dataset (or an empty array if rootDataset is null)
	 * @return either an empty array or an array containing only one dataset
	 */
	public DatasetAdapter[] getDatasets() {
		// An empty array is returned in place of null so callers can loop without a check.
		if (dataset_ == null) {
			return new DatasetAdapter[0];
		}
		DatasetAdapter[] daList = new DatasetAdapter[1];
		daList[0] = getDataset();
		return daList;
	}

	/**
	 * Get the one and only one dataset of the data
	 * @return the one dataset
	 */
	public DatasetAdapter getDataset() {
		return dataset_;
	}
	
	/**
	 * Get the dictionary array used by components of this data
	 */
	public DictionaryAdapter[] getDictionaries() {
		return dictionaries_;
	}
	
	/**
	 * Set the datasets list, in fact only the first dataset of the list is taken
	 * @param datasets
	 */
	public void setDatasets(DatasetAdapter[] datasets) {
		// A null or empty array leaves the current dataset in place, and entries after the first
		// are ignored.
		if (datasets != null && datasets.length > 0) {
			setDataset(datasets[0]);
		}
	}

	/**
	 * Set the dataset
	 * @param datasetAdapter
	 */
	public void setDataset(DatasetAdapter datasetAdapter) {
		dataset_ = datasetAdapter;
	}
	
	public void setDictionaries(DictionaryAdapter[] dictionaries) {
		dictionaries_ = dictionaries;
	}

	/**
	 * Check weather this dataAdapter contains some data that should be supplied by the client
	 * @return true if all data is set, false if some data should still be supplied by the client
	 */
	public boolean isFilled() {
		// Needs a non-null dataset; axis gaps are checked before value group gaps, and the first
		// gap found returns false.
		for (int j = 0; j < dataset_.getAxisList().length; j++) {
			int filled = dataset_.getAxisList()[j].isFilled();
			if (filled != -1) {
			    return false;
			}
		}
		
		for(int j = 0; j < dataset_.getValueGroupList().length; j++) {
			int filled = dataset_.getValueGroupList()[j].isFilled();
			if (filled != -1) {
			    return false;
			}
		}
		return true;
	}
	

	/**
	 * Check some consistency in the data contained in this dataAdapter.<br>
	 * This method will check only main data structure, if one fails an exception will be launched.
	 * The method checks:<br>
	 * <ul>
	 * <li> that the whole dataset is created</li>
	 * <li> that the whole axis structures are created</li>
	 * <li> that dimension labels of stacked dimension have the same cardinality</li>
	 * <li> that the dimension labels count matches the measure values count (for all measures value of a group)</li>
	 * </ul>
	 * 
	 * <p>Note: this method should not be called if iterating dimension labels of some axis has custom iterator</p>
	 */
	public void checkDataConsistency() {
		int j;
		for (j = 0; j < dataset_.getAxisList().length; j++) {
			int filled = dataset_.getAxisList()[j].isFilled();
			if (filled != -1) {
				throw new VisualizationRuntimeException("VIZ_00076_ERR_DATASET___0___MISSIN", new Object[] {new Integer(0), new Integer(j), new Integer(filled)});
			}
		}
		
		for(j = 0; j < dataset_.getValueGroupList().length; j++) {
			int filled = dataset_.getValueGroupList()[j].isFilled();
			if (filled != -1) {
				throw new VisualizationRuntimeException("VIZ_00077_ERR_DATASET___0___MISSIN", new Object[] {new Integer(0), new Integer(j), new Integer(filled)});
			}
		}
		
		// check dimension labels
		int[] dimLimits = new int[3];
		int axisLimits = dataset_.getAxisList().length;
		// parse rect per Axis
		for (j = 0; j < dataset_.getAxisList().length; j++) {
			int k;
			AnalysisAxisAdapter aa = dataset_.getAxisList()[j];
			if (aa.isCustomIteratorImpl()) {
				// -1 marks an axis whose size cannot be known ahead of time; a measure checked
				// against it will not match and fails.
				dimLimits[j] = -1;
			} else {
				DimensionLabelsAdapter[] dlList = aa.getDimensionLabelsList();
				int previousCount = -1;
				for(k = 0; k < dlList.length; k++) {
					// All stacked dimensions on an axis must have the same number of labels, for
					// example 4 products and 4 colors.
					int count = dlList[k].getData().getValuesCount(1);
					if (previousCount != -1 && count != previousCount) {
						throw new VisualizationRuntimeException("VIZ_00078_ERR_STACKED_DIMENSIONS_F", new Object[] {new Integer(0), new Integer(j), new Integer(k), new Integer(count), new Integer(k - 1), new Integer(previousCount)});
					}
					previousCount = count;
				}
				// An axis with no label arrays keeps -1 here.
				dimLimits[j] = previousCount;
			}
		}
		
		// Great, now checking the measures
		for (j = 0; j < dataset_.getValueGroupList().length; j++) {
			int k;
			MeasureValuesGroupAdapter mvga = dataset_.getValueGroupList()[j];
			MeasureValuesAdapter[] mvList = mvga.getMeasureValuesList();
			for (k = 0; k < mvList.length; k++) {
				if (mvList[k].isCustomGridImpl()) {
					continue;
				} 
				
				// check cardinality of measure
				int cardinality = mvList[k].getData().getCardinality();
				// The measure must have one level per axis, for example a 2-D grid for two axes.
				if (axisLimits > 0) {
					if (cardinality != axisLimits) {
						throw new VisualizationRuntimeException("VIZ_00010_ERR_IMPROPER_CARDINALITY", new Object[] {new Integer(cardinality), new Integer(axisLimits), new Integer(0), new Integer(j), new Integer(k)});
					}
				}
				
				int l;
				int m;
				// Measure level 1 is matched with the last axis, level 2 with the one before it,
				// and so on; for two axes of 3 and 5 labels, level 1 must hold 5 values and level
				// 2 must hold 3.
				for (l = 1, m = axisLimits - 1; m >= 0; l++, m--) {
					int count = mvList[k].getData().getValuesCount(l);
					if (count != dimLimits[m]) {
						String dl = "";
						String ml = "";
						// Builds both shapes outermost first, for example "[3][5]" against
						// "[3][4]", for the error message.
						for (int n = 1, o = axisLimits - 1; o >= 0; n++, o--) {
							dl += "[" + dimLimits[o] + "]";
							ml += "[" + mvList[k].getData().getValuesCount(n) + "]";
						}
						throw new VisualizationRuntimeException("VIZ_00011_ERR_WRONG_NUMBER_OF_VALU", new Object[] {new Integer(0), new Integer(j), new Integer(k), ml, dl});
					}
				}
			}
		}
	}
	
	/**
	 * Replace the measure values of the dataset with values filled with the given value<br>
	 * sized after the first dimension labels of each axis
	 * @param dataset the dataset to pad
	 * @param paddedValue the value to put in padded measure values
	 */
	public static void padMeasureValues(DatasetAdapter dataset, double paddedValue) {
		int[] dimLimits = new int[3];
		// Unused axes stay at 1, so the 3-D array below has size 1 in the axes that are not used.
		Arrays.fill(dimLimits, 1);
		
		int axisLimits = dataset.getAxisList().length;
		if (axisLimits == 0) {
			throw new VisualizationRuntimeException("VIZ_00012_ERR_CANNOT_PAD_DATASET__");
		}
		// check dimension labels here just to get the dimension values count of each axis
		int j;
		for (j = 0; j < dataset.getAxisList().length; j++) {
			AnalysisAxisAdapter aa = dataset.getAxisList()[j];
			if (aa.isCustomIteratorImpl()) {
				throw new VisualizationRuntimeException("VIZ_00013_ERR_CANNOT_PAD_DATASET__");
			}
			DimensionLabelsAdapter[] dlList = aa.getDimensionLabelsList();
			if (dlList.length == 0) {
				throw new VisualizationRuntimeException("VIZ_00079_ERR_CANNOT_PAD_DATASET__", new Object[] {new Integer(j)});
			}
			if (dlList[0].getData() == null) {
				throw new VisualizationRuntimeException("VIZ_00080_ERR_CANNOT_PAD_DATASET__", new Object[] {new Integer(j)});
			}
			if (dlList[0].getData().getValuesCount(1) == 0) {
				throw new VisualizationRuntimeException("VIZ_00014_ERR_CANNOT_PAD_DATASET__", new Object[] {new Integer(j)});
			}
			// Only the first label array on each axis gives its size; stacked labels are not
			// checked.
			dimLimits[j] = dlList[0].getData().getValuesCount(1);
		}
		
		for (j = 0; j < dataset.getValueGroupList().length; j++) {
			int k;
			MeasureValuesGroupAdapter mvga = dataset.getValueGroupList()[j];
			MeasureValuesAdapter[] mvList = mvga.getMeasureValuesList();
			for (k = 0; k < mvList.length; k++) {
				if (mvList[k].isCustomGridImpl()) {
					throw new VisualizationRuntimeException("VIZ_00081_ERR_CANNOT_PAD_DATASET__", new Object[] {new Integer(k)});
				}
				// Axis 0 is the innermost index, so two axes of 3 and 5 labels give new
				// double[1][5][3].
				double[][][] values = new double[dimLimits[2]][dimLimits[1]][dimLimits[0]];
				
				// Java already fills new double arrays with zero, so an explicit fill is only
				// needed for other values.
				if (paddedValue != 0) {
					for (int l = 0; l < values.length; l++) {
						for (int m = 0; m < values[l].length; m++) {
							for (int n = 0; n < values[l][m].length; n++) {
								values[l][m][n] = paddedValue;
							}
						}
					}
				}
				
				// More than three axes are not handled here, since dimLimits has only three slots
				// and would already throw.
				switch (axisLimits) {
				case 1:
					mvList[k].setData(new DoubleValueData(values[0][0]));
					break;
				case 2:
					mvList[k].setData(new DoubleValueData(values[0]));
					break;
				case 3:
					mvList[k].setData(new DoubleValueData(values));
					break;
				}
			}
		}
	}

	/**
	 * Replace the dimension labels of the dataset with labels filled with the given value<br>
	 * sized after the values of the first measure of the first group
	 * @param dataset the dataset to pad
	 * @param paddedValue the value to put in padded dimension labels (empty string if null)
	 */
	public static void padDimensionLabels(DatasetAdapter dataset, String paddedValue) {
		int axisLimits = dataset.getAxisList().length;
		if (axisLimits == 0) {
			throw new VisualizationRuntimeException("VIZ_00012_ERR_CANNOT_PAD_DATASET__");
		}
		
		// Throws if there is no value group or the first group has no measures; the cast needs
		// double data.
		MeasureValuesGroupAdapter mvga = dataset.getValueGroupList()[0];
		DoubleValueData data = (DoubleValueData) mvga.getMeasureValuesList()[0].getData();
		if (data == null) {
			throw new VisualizationRuntimeException("VIZ_00015_ERR_CANNOT_PAD_DATASET__");
		}

		String toPad = "";
		if (paddedValue != null)
			toPad = paddedValue;
		// padding Dimension labels
		int cardinality = data.getCardinality();
		// The counter counts down, so axis 0 takes its size from the highest measure level, which
		// is the reverse of padMeasureValues.
		for(int j = 0; j < dataset.getAxisList().length; j++, cardinality--) {
			String[] values;
			AnalysisAxisAdapter aa = dataset.getAxisList()[j];
			if (aa.isCustomIteratorImpl()) {
				throw new VisualizationRuntimeException("VIZ_00013_ERR_CANNOT_PAD_DATASET__");
			}
			int axisSize = data.getValuesCount(cardinality);
			// All label arrays on one axis share this one array object.
			values = new String[axisSize];
			for (int k = 0; k < values.length; k++) {
				values[k] = toPad;
			}
			
			DimensionLabelsAdapter[] dlList = aa.getDimensionLabelsList();
			for(int k = 0; k < dlList.length; k++) {
				dlList[k].setData(new StringLabelData(values));
			}
		}

	}
}
