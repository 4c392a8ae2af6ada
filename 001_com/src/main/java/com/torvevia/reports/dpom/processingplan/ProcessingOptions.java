package com.torvevia.reports.dpom.processingplan;

import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.DataProcessingResources;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

/**
 * Describes the data processing options associated with a report.
 */
public final class ProcessingOptions
{
	/**
	 * Indicates whether result caching is enabled.
	 */
	private final boolean cacheEnabled;

	/**
	 * Indicates whether data processing is done in parallel.
	 */
	private final boolean parallelProcessing;
	
	/**
	 * Indicates whether formulas are evaluated deferred (recurring) or immediate (non-recurring).
	 */
	private final boolean deferredProcessing;
	
	/**
	 * Indicates whether the engine operates under strict rules in relation to shared formulas.
	 */
	private final boolean strictMode;
	
	/**
	 * Indicates the maximum number of threads to use.
	 */
	private final int maxThreads;
	
	/**
	 * Indicates how date and datetime values should be converted.
	 */
	private final ConvertDateTimeType dateTimeConversion;

	/**
	 * Cache of precomputed hashcode.
	 */
	private int hashCache = 0;

	/**
	 * Constructor.
	 * 
	 * @param cacheEnabled Indicates whether result caching is enabled.
	 * @param parallelProcessing Indicates whether data processing is done in parallel.
	 * @param deferredProcessing Indicates whether formulas are evaluated deferred (recurring) or immediate (non-recurring).
	 * @param strictMode Indicates whether the engine operates under strict rules in relation to shared formulas.
	 * @param maxThreads Indicates the maximum number of threads to use.
	 * @param dateTimeConversion Indicates how date and datetime values should be converted.
	 * @throws DataProcessingException if there is an error creating this object.
	 */
	public ProcessingOptions(boolean cacheEnabled, boolean parallelProcessing, boolean deferredProcessing, boolean strictMode, int maxThreads, ConvertDateTimeType dateTimeConversion)
	throws DataProcessingException
	{
        // Fields are assigned before validate() because the check reads the instance fields.
        this.cacheEnabled = cacheEnabled;
		this.parallelProcessing = parallelProcessing;
		this.deferredProcessing = deferredProcessing;
		this.strictMode = strictMode;
		this.maxThreads = maxThreads;
		this.dateTimeConversion = dateTimeConversion;
		validate();
	}

	/**
	 * Validates the constructor parameters.
	 * 
	 * @throws DataProcessingException thrown if the parameters are invalid.
	 */
	private void validate() throws DataProcessingException
	{
		// Zero threads is accepted. Only a negative count or a missing conversion type is
		// rejected.
		if (maxThreads < 0 || dateTimeConversion == null)
		{
			throw new DataProcessingException("JRC00003379", null, DataProcessingResources.getFactory(), "InvalidProcessingOptions");
		}
	}

	/**
	 * Returns the conversion mechanism for date and datetime values.
	 * 
	 * @return Returns the conversion mechanism for date and datetime values.
	 */
	public ConvertDateTimeType getDateTimeConversion()
	{
		return dateTimeConversion;
	}

	/**
	 * Returns the maximum number of threads allowed to the data processing
	 * subsystem.
	 * 
	 * @return Returns the maximum number of threads allowed to the data
	 * processing subsystem.
	 */
	public int getMaxThreads()
	{
		return maxThreads;
	}

	/**
	 * Indicates whether data processing should occur on several threads.
	 * 
	 * @return Returns whether data processing should occur on several threads.
	 */
	public boolean isParallelProcessing()
	{
		return parallelProcessing;
	}
	
    /**
     * Returns true if result caching is enabled.
     *
     * @return Returns true if result caching is enabled.
     */
    public boolean isCacheEnabled()
    {
        return cacheEnabled;
    }

    /**
	 * Indicates whether formulas should be evaluated in a deferred/recurring
	 * fashion in so far as this is possible.
	 * 
	 * @return Returns whether deferred formula evaluation should be enabled.
	 */
	public boolean isDeferredProcessing()
	{
		return deferredProcessing;
	}

	/**
	 * Indicates whether the engine should operate under strict mode in relation
	 * to reasoning about shared formula evaluation contexts.
	 * 
	 * @return Returns whether strict mode should be enabled.
	 */
	public boolean isStrictMode()
	{
		return strictMode;
	}
	
	/**
	 * @see Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
	    // Zero means "not yet computed". All contributing fields are final, so the cached value
	    // never goes stale; a combination that hashes to 0 is recomputed on each call.
	    if (hashCache == 0)
	    {
	    	final int PRIME = 31;
	    	hashCache = 1;
	    	hashCache = PRIME * hashCache + EqualsUtil.getHashCode(strictMode);
	    	hashCache = PRIME * hashCache + EqualsUtil.getHashCode(deferredProcessing);
	    	hashCache = PRIME * hashCache + EqualsUtil.getHashCode(parallelProcessing);
	    	hashCache = PRIME * hashCache + EqualsUtil.getHashCode(cacheEnabled);
	    	hashCache = PRIME * hashCache + EqualsUtil.getHashCode(maxThreads);
	    	hashCache = PRIME * hashCache + EqualsUtil.getHashCode(dateTimeConversion);
	    }
    
	    return hashCache;
	}

	/**
	 * @see Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
	    if (this == obj) return true;
	
	    if (obj == null || obj.getClass() != this.getClass()) return false;
	
	    final ProcessingOptions other = (ProcessingOptions) obj;
	
	    // Compares the same six fields that hashCode() uses. The different order does not change
	    // the result.
	    return EqualsUtil.areEqual(strictMode, other.strictMode) &&
		       EqualsUtil.areEqual(dateTimeConversion, other.dateTimeConversion) &&
		       EqualsUtil.areEqual(deferredProcessing, other.deferredProcessing) &&
		       EqualsUtil.areEqual(parallelProcessing, other.parallelProcessing) &&
			   EqualsUtil.areEqual(cacheEnabled, other.cacheEnabled) &&
		       EqualsUtil.areEqual(maxThreads, other.maxThreads);
	}

	public void save(ITslvOutputRecordArchive archive)
	throws ArchiveException
	{
		// Field order here must match load(). skipRestOfRecord() in load() discards anything
		// written after the fields it reads.
		archive.startRecord(2, 3072, 4);
		archive.storeBoolean(cacheEnabled);
		archive.storeBoolean(parallelProcessing);
		archive.storeBoolean(deferredProcessing);
		archive.storeBoolean(strictMode);
		archive.storeInt32(maxThreads);
		// dateTimeConversion is never null after validation, so getCode() is always reachable
		// here.
		archive.storeEnum(dateTimeConversion.getCode());
		archive.endRecord();
	}

	public static ProcessingOptions load(ITslvInputRecordArchive archive)
	throws ArchiveException
	{
		archive.loadNextRecord(2, 3072, 6);
        boolean cacheEnabled = archive.loadBoolean();
		boolean parallelProcessing = archive.loadBoolean();
		boolean deferredProcessing = archive.loadBoolean();
		boolean strictMode = archive.loadBoolean();
		int maxThreads = archive.loadInt32();
		ConvertDateTimeType dateTimeConversion = ConvertDateTimeType.fromCode(archive.loadEnum());
		archive.skipRestOfRecord();
	
		try
		{
			// Loaded values are validated again, so a negative stored thread count or an unmapped
			// conversion type surfaces as ArchiveException.
			return new ProcessingOptions(cacheEnabled, parallelProcessing, deferredProcessing, strictMode, maxThreads, dateTimeConversion);
		}
		catch (DataProcessingException e)
		{
			throw new ArchiveException("JRC00003380", null, e);
		}
	}
}
