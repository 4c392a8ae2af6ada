/*
 * Hands out one of four shared, immutable IRangeInfo objects, one for each combination of the
 * bounded and inclusive flags. A static block fills a four-slot array by rangeIndex. getRangeInfo
 * looks up either by the flags or by the index that getID returns, so an ID from getID maps back
 * to the same object.
 */
package com.torvevia.prompting.objectmodel.common;

import com.torvevia.prompting.objectmodel.common.IPromptInfo.IRangeInfo;

/**
 * A static factory for IRangeInfo Immutable only objects corresponding 
 * to clients requirements
 */
public abstract class RangeInfoFactory
{
	
	/**
	 * A value object whose equality and hash use only the two flags; getRangeCondition is always
	 * 0.
	 */
	private final static class RangeInfo implements IRangeInfo
	{
		private boolean bounded;
		private boolean inclusive;
		
		private RangeInfo(boolean bounded, boolean inclusive)
		{
			this.bounded = bounded;
			this.inclusive = inclusive;
		}
		
		public boolean mustBeBounded() {
	        return bounded;
	    }

	    public boolean mustBeInclusive() {
	        return inclusive;
	    }
	    
	    public int getRangeCondition() {
	    	return 0;
	    }
	    
	    public int getID() {
	    	return rangeIndex(bounded, inclusive);
	    }

		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + (bounded ? 1231 : 1237);
			result = prime * result + (inclusive ? 1231 : 1237);
			return result;
		}

		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			RangeInfo other = (RangeInfo) obj;
			if (bounded != other.bounded)
				return false;
			if (inclusive != other.inclusive)
				return false;
			return true;
		}

		public String toString()
		{
			return "RangeInfo [mustBeBounded=" + bounded + ", mustBeInclusive=" + inclusive + "]";
		}    
	}
	
	/**
	 * Filled once in the static initializer, with one slot for each index from 0 to 3.
	 */
	private static IRangeInfo[] infos = new IRangeInfo[4];
	
	static {
		infos[rangeIndex(false, false)] =  new RangeInfo(false, false);
		infos[rangeIndex(false, true)] =  new RangeInfo(false, true);
		infos[rangeIndex(true, false)] =  new RangeInfo(true, false);
		infos[rangeIndex(true, true)] =  new RangeInfo(true, true);		
	}
	
	/**
	 * A null argument is replaced by the unbounded, non-inclusive instance, which is slot 2.
	 */
	public static IRangeInfo getNonNullRangeInfo(IRangeInfo rangeInfo) {
		return rangeInfo == null ? getRangeInfo(false, false) : rangeInfo;
	}
	
	public static IRangeInfo getRangeInfo(boolean mustBeBounded, boolean mustBeInclusive) {
		return getRangeInfo(rangeIndex(mustBeBounded, mustBeInclusive));
	}
	
	/**
	 * An ID outside 0 to 3 throws ArrayIndexOutOfBoundsException.
	 */
	public static IRangeInfo getRangeInfo(int ID)
	{
		return infos[ID]; 		
	}
	
	/**
	 * Bounded starts at 0 and unbounded at 2, and inclusive adds 1; for example, bounded and
	 * inclusive give 1, and unbounded and non-inclusive give 2. The assert runs only when
	 * assertions are enabled.
	 */
	private static int rangeIndex(boolean bounded, boolean inclusive) {
		int i = (bounded ? 0 : 2) + (inclusive ? 1 : 0);
		assert 0 <= i && i <=3 : "Invalid ID";
		return i; 
	}
}
