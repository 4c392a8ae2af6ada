package com.torvevia.reports.crprompting;

/**
 * This interface defines if a subreport prompt or parameter prompt should be included
 * in the client user promptings returned by NetWorkPrompts or AllPrompts.
 * The prompts may differ if user wants to read/write reports that have subreports,
 * user also wants to query report for subreport prompts or parameter prompts.
 * 
 */
public interface IPromptFetchFilter {

	/**
	 * True if All the subreports should be excluded.
	 * @return true if All the subreports should be excluded.
	 */
	public boolean isExcludeAllSubreports();
	
	/**
	 * Behavour is undefined for combination of excludeAllSubreports and excludeOnDemandSubreports
	 * During write, this flag must be set to same value that was used during read/query.
	 * @param excludeSubreports
	 */
	public void setExcludeAllSubreports(boolean excludeSubreports);
	
	/**
	 * True if on demand subreports should be excluded
	 * @return true if on demand subreports should be excluded
	 */
	public boolean isExcludeOnDemandSubreports();
	
	/**
	 * False if subreport constraint subreport prompt should 
	 * be available for read/write operation.
	 * During write, this flag must be set to same value that was used during read/query.
	 * @param excludeOnDemandSubreports
	 */
	public void setExcludeOnDemandSubreports(boolean excludeOnDemandSubreports);
	
	/**
	 * True if Editable parameter prompts should be excluded
	 * @return true if Editable parameter prompts should be excluded
	 */
	public boolean isExcludeEditableParameters();
	
	/**
	 * False if Editable parameter prompts should be available for read/write operation.
	 * During write, this flag must be set to same value that was used during read/query.
	 * @param excludeEditableParameters
	 */
	public void setExcludeEditableParameters(boolean excludeEditableParameters);
	
	/**
	 * True if ParametersWithValues should be excluded
	 * @return true if ParametersWithValues should be excluded
	 */
	public boolean isExcludeParametersWithValues();
	
	/**
	 * False if ParametersWithValues should be available for read/write operation.
	 * During write, this flag must be set to same value that was used during read/query.
	 * @param excludeParametersWithValues
	 */
	public void setExcludeParametersWithValues(boolean excludeParametersWithValues);

	/**
	 * True if ParametersWithOutValues should be excluded
	 * @return true if ParametersWithOutValues should be excluded
	 */
	public boolean isExcludeParametersWithOutValues();
	
	/**
	 * False if ParametersWithOutValues should be available for read/write operation.
	 * During write, this flag must be set to same value that was used during read/query.
	 * @param excludeParametersWithOutValues
	 */
	public void setExcludeParametersWithOutValues(boolean excludeParametersWithOutValues);
	
	/**
	 * True if ReadOnly parameter prompts should be excluded
	 * @return true if ReadOnly parameter prompts should be excluded
	 */
	public boolean isExcludeReadOnlyParameters();
	
	/**
	 * False if ReadOnly parameter prompts should be available for read/write operation.
	 * During write, this flag must be set to same value that was used during read/query.
	 * @param excludeReadOnlyParameters
	 */
	public void setExcludeReadOnlyParameters(boolean excludeReadOnlyParameters);
	
	/**
	 * True if DoNotShow parameter prompts should be excluded
	 * @return true if DoNotShow parameter prompts should be excluded
	 */
	public boolean isExcludeDoNotShowParameters();
	
	/**
	 * False if DoNotShow parameter prompts should be available for read/write operation.
	 * During write, this flag must be set to same value that was used during read/query.
	 * @param excludeDoNotShowParameters
	 */
	public void setExcludeDoNotShowParameters(boolean excludeDoNotShowParameters);
	
	/**
	 * True if db connection prompts should be excluded
	 * @return true if db connection prompts should be excluded
	 */
	public boolean isExcludeDBConnectionInfo();

	/**
	 * False if db connection prompts should be available for read/write operation.
	 * During write, this flag must be set to same value that was used during read/query.
	 * @param excludeDBConnectionInfo
	 */
	public void setExcludeDBConnectionInfo(boolean excludeDBConnectionInfo);
}
