package com.torvevia.visualization.window;

import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;
import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.data.DataRange;
import com.torvevia.visualization.dataexchange.data.generated.XMLDataRange;
import com.torvevia.visualization.dataexchange.data.generated.XMLDataWindow;
import com.torvevia.visualization.dataexchange.definition.DatasetDescriptor;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Encapsulates data range information for a visualization
 * 
 */
public final class DataWindow implements IXMLDelegator 
{   
    /**
     * The data range imposed by the window on each axis as an array of <code>DataRange</code>.
     */
    private final DataRange[] dataRangeByAxis_;

    /**
     * The range of measures to retrieve; defines each measure range and their order in
     * the returned array.
     */
    private final MeasureRange measureRange_;
    
 
    /**
     * Constructs a data window using providing data ranges.
     * You can specify multiple ranges on any axis formats, for instance you can specify 
     * five non-consecutive ranges for X axis.
     * <br/>If measureRange is FULL_RANGE, all measures will be exported.
     * @param dataRangeByAxisList array containg a range for each axis of the dataset.
     * If this array is null or empty, a full range window will be constructed. 
     * This array defines a data range for each axis and their order in this array.
     * @param measureRange range of measures; if set to null, full range window will be constructed
     */
    private DataWindow(DataRange[] dataRangeByAxisList, MeasureRange measureRange)
    {
        
    	if ((dataRangeByAxisList == null) || (dataRangeByAxisList.length == 0))
        {
    		// With no ranges given, the window falls back to three full-range axes; code that
    		// reads the axis count gets 3 in this case, not 0.
    		dataRangeByAxis_ = new DataRange[] {DataRange.FULL_RANGE,DataRange.FULL_RANGE,DataRange.FULL_RANGE};
        }
        else
        {
            int length = dataRangeByAxisList.length;
            dataRangeByAxis_ = new DataRange[length];
            // The caller's array is copied, so swapping elements in it later does not change this
            // window; the DataRange objects themselves are still shared.
            System.arraycopy(dataRangeByAxisList, 0, dataRangeByAxis_, 0, length); 
        }
              
        if (measureRange == null)
        {
        	measureRange_ = MeasureRange.FULL_RANGE;
        }
        else
        {
        	measureRange_ = measureRange;
        }
    }
    
    
    /**
     * Constructs a data window using provided args.
     * @param windowStartIndexes start index of data window for each axis. If the specified window size
     * for one axis is FULL_RANGE, the start index of this axis will be ignored
     * @param measureStartIndex measure start index
     * @param windowSize size of window to create
     */
    private DataWindow(int[] windowStartIndexes, int measureStartIndex, WindowSize windowSize)
    {
    	// Each start index pairs with the axis count at the same position, so a length mismatch or
    	// a null argument is refused before any range is built.
    	if (	(windowStartIndexes == null) 
    		||	(windowSize == null)
    		||	(windowStartIndexes.length != windowSize.getCountByAxis().length))
    	{
			throw new VisualizationRuntimeException("VIZ_00066_ERR_INVALID_PARAMETERS_F");  //$NON-NLS-1$
    	}
    	
    	dataRangeByAxis_ = new DataRange[windowStartIndexes.length];
    	
    	for (int i=0; i<windowStartIndexes.length; i++)
    	{
    		// a count of -1 cannot be turned into a window
    		if (windowSize.getCountByAxis()[i] == -1)
    		{
    			throw new VisualizationRuntimeException("VIZ_00138_ERR_CANNOT_SET_WINDOW__S", new Object[] {new Integer(i)});  //$NON-NLS-1$
            }

    		// a count of -3 stands for the full range
    		if (windowSize.getCountByAxis()[i] == -3)
    		{
    			dataRangeByAxis_[i] = DataRange.FULL_RANGE;
    		}
    		else
    		{
    			// Each count is turned into an inclusive range ending at start + count - 1; with
    			// start 4 and count 3 the axis covers indexes 4 to 6.
    			dataRangeByAxis_[i] = new DataRange(windowStartIndexes[i], windowStartIndexes[i] + windowSize.getCountByAxis()[i] - 1);
    		}
    	}

    	// A measure count of -3 means full range, and the measure start index is then ignored.
    	if (windowSize.getMeasureCount() == -3)
    	{
    		measureRange_ = MeasureRange.FULL_RANGE;
    	}
    	else
    	{
    		// The measure range runs from measureStartIndex to measureStartIndex + count - 1
    		// inclusive, and it carries the window size's dataset along with it.
    		measureRange_ = new MeasureRange(measureStartIndex, 
    												measureStartIndex + windowSize.getMeasureCount() - 1, 
													windowSize.getDataset());
    	}
    }
    
    /**
     * Returns a data window as virtual void constructor
     * @param xmlDataWindow xlm delegate
     * @param sh Serializationhelper used to access dataset object from dataset ID
     * @param dataset dataset used to check whether measure range can be created
     */
    public  DataWindow(XMLDataWindow xmlDataWindow, SerializationHelper sh, DatasetDescriptor dataset)
    {
    	// Create dataranes
    	Iterator iter = xmlDataWindow.m_list_dataRangeList.iterator();
    	ArrayList dataRangeList = new ArrayList();
    	while (iter.hasNext())
    		dataRangeList.add(new DataRange((XMLDataRange)iter.next(),sh));
    	
		// The axis order follows the order of the serialized list, and an empty list yields a
		// window with no axes, not the three full-range axes of the other constructor.
		dataRangeByAxis_ = (DataRange[])dataRangeList.toArray(new DataRange[0]);


        // Create measurerange
        if (		(xmlDataWindow.m_measureRange.m_a_lower == MeasureRange.FULL_RANGE.getLower())
		    &&	(xmlDataWindow.m_measureRange.m_a_upper == MeasureRange.FULL_RANGE.getUpper()))
    	{
    		measureRange_ = MeasureRange.FULL_RANGE;
    	}
    	else
    	{
			measureRange_ = new MeasureRange(xmlDataWindow.m_measureRange.m_a_lower, 
												xmlDataWindow.m_measureRange.m_a_upper, 
												dataset);
    	}
    }
    
    
    /**
     * @return the window size created by this window
     */
    public WindowSize getWindowSize()
    {
    	// compute windows count by axis
		int[] axisWindowSize = new int[dataRangeByAxis_.length];
		for (int i=0; i<dataRangeByAxis_.length; i++)
		{
			if (dataRangeByAxis_[i].equals(DataRange.FULL_RANGE))
            {
				// -3 is the same full-range marker that the index-based constructor reads, so that
				// constructor can rebuild this window from the size and the start indexes.
				axisWindowSize[i] = -3;
            }
			else
            {
				// The count is inclusive on both ends, so a range from 4 to 6 gives a count of 3.
				axisWindowSize[i] = dataRangeByAxis_[i].getUpper() - dataRangeByAxis_[i].getLower() + 1;
            }
            
		}

		// compute measure window size
		int measureCount = 0;
		// The dataset stays null for a full measure range because the size then holds no concrete
		// measure count.
		DatasetDescriptor dd = null;
        if (!measureRange_.equals(MeasureRange.FULL_RANGE))
        {
            measureCount = measureRange_.getUpper() - measureRange_.getLower() + 1;
            dd = measureRange_.getDataset();
        }
        else
        {
        	measureCount = -3;
        }
        return new WindowSize(axisWindowSize, measureCount, dd);
    }
    
    /**
     * Get the start indexes of window for each axis
     * @return array containing start indexes of window for each axis
     */
    public int[] getWindowStartIndexes()
    {
    	// compute start indexes
    	int[] windowStartIndexes = new int[dataRangeByAxis_.length];
    	// A full-range axis still reports its lower bound here, and that value is ignored when the
    	// window size for that axis is -3.
    	for (int i=0; i<dataRangeByAxis_.length; i++)
    		windowStartIndexes[i] = dataRangeByAxis_[i].getLower();
    		
    	return windowStartIndexes;
    }

    /**
     * @return Returns the data range by axis.
     */
    public DataRange[] getDataRangeByAxis()
    {
        // The internal array itself is returned, so a caller that writes into it changes this
        // window.
        return dataRangeByAxis_;
    }
    
    /**
     * @return Returns the measure range.
     */
    public MeasureRange getMeasureRange()
    {
        return measureRange_;
    }
    
    /**
     * @return Returns the start index of export window
     */
    public int getMeasuresStartIndex()
    {
        // A full measure range always starts at index 0.
        if (!measureRange_.equals(MeasureRange.FULL_RANGE))
            return measureRange_.getLower();

        return 0;
    }
    
    /**
     * @return true only if the measure range and the ranges for all axis are set to full range
     */
    public boolean isFullRange()
    {
    	if (!measureRange_.equals(MeasureRange.FULL_RANGE))
            return false;

    	// An empty axis array passes this loop, so only the measure range then decides the result.
    	for (int i=0; i<dataRangeByAxis_.length; i++)
			if (!dataRangeByAxis_[i].equals(DataRange.FULL_RANGE))
				return false;
			
			
		return true;
    }
    
    /**
     * Get a new data window based on supplied data permits to specify the 
     * number of windows by axis
     * @param windowStartIndexes start indexes of window
     * @param measureStartIndex measure start index
     * @param windowSize size of window to create
     * @return a new data window
     */
    public static DataWindow getNewWindow(	int[] windowStartIndexes, 
									int measureStartIndex, 
                        			WindowSize windowSize)
    {
    	return new DataWindow(windowStartIndexes,measureStartIndex,windowSize);
    }
 
    /**
     * Get a new data window based on supplied data permits to specify the 
     * numbner of windows by axis
     * @param dataRangesByAxis list of datarange to extract
     * @param measureRange range of measures to retrieve
     * @return a new data window
     */
    public static DataWindow getNewWindow(DataRange[] dataRangesByAxis, 
    									MeasureRange measureRange)
    {
    	return new DataWindow(dataRangesByAxis,measureRange);
    }
 
	/* (non-Javadoc)
	 * @see com.torvevia.visualization.common.internal.IXMLDelegator#getXMLDelegate()
	 */
	public Object getXMLDelegate()
	{
		XMLDataWindow xmlDataWindow = new XMLDataWindow();
		// Ranges are written in axis order, and the XML constructor reads them back in that same
		// order.
		for (int i=0; i<dataRangeByAxis_.length; i++)
			xmlDataWindow.m_list_dataRangeList.add((XMLDataRange)dataRangeByAxis_[i].getXMLDelegate());

		// The measure range is serialized through the same delegate type as an axis range.
		xmlDataWindow.m_measureRange = (XMLDataRange)measureRange_.getXMLDelegate();


		return xmlDataWindow;
	}
}
