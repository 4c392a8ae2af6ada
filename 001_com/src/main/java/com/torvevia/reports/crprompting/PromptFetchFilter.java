/*
 * Holds on/off switches that decide which subreport, parameter and database connection prompts are
 * left out when prompts are fetched. Each switch has a plain getter and setter that touch only its
 * own field, and no combination of switches is checked here.
 */
package com.torvevia.reports.crprompting;

/**
 * This class defines if a subreport prompt or parameter prompt should be included
 * in the client user promptings returned by NetWorkPrompts or AllPrompts.
 */
public class PromptFetchFilter implements IPromptFetchFilter {

	/**
	 * Both subreport flags can be true at once; the filter stores them independently and leaves
	 * their combined meaning to the code that reads them.
	 */
	private boolean excludeAllSubreports = false;
	private boolean excludeOnDemandSubreports = false;
	/**
	 * The parameter flags all start false, so a new filter includes editable, read-only,
	 * do-not-show, valued and unvalued parameter prompts.
	 */
	private boolean excludeEditableParameters = false;
	private boolean excludeReadOnlyParameters = false;
	private boolean excludeDoNotShowParameters = false;
	private boolean excludeParametersWithValues = false;
	private boolean excludeParametersWithOutValues = false;
	/**
	 * This is the only field that starts true, so a new filter leaves out database connection
	 * prompts until setExcludeDBConnectionInfo(false) is called.
	 */
	private boolean excludeDBConnectionInfo = true;


	public boolean isExcludeAllSubreports() {
		return excludeAllSubreports;
	}

	/**
	 * The parameter name differs from the field, but the value is stored unchanged in
	 * excludeAllSubreports.
	 */
	public void setExcludeAllSubreports(boolean excludeSubreports) {
		this.excludeAllSubreports = excludeSubreports;
	}

	public boolean isExcludeOnDemandSubreports() {
		return excludeOnDemandSubreports;
	}

	public void setExcludeOnDemandSubreports(boolean excludeOnDemandSubreports) {
		this.excludeOnDemandSubreports = excludeOnDemandSubreports;
	}

	public boolean isExcludeEditableParameters() {
		return excludeEditableParameters;
	}

	public void setExcludeEditableParameters(boolean excludeEditableParameters) {
		this.excludeEditableParameters = excludeEditableParameters;
	}

	public boolean isExcludeParametersWithValues() {
		return excludeParametersWithValues;
	}

	public void setExcludeParametersWithValues(
			boolean excludeParametersWithValues) {
		this.excludeParametersWithValues = excludeParametersWithValues;
	}

	public boolean isExcludeReadOnlyParameters() {
		return excludeReadOnlyParameters;
	}

	public void setExcludeReadOnlyParameters(boolean excludeReadOnlyParameters) {
		this.excludeReadOnlyParameters = excludeReadOnlyParameters;
	}

	public boolean isExcludeDoNotShowParameters() {
		return excludeDoNotShowParameters;
	}

	public void setExcludeDoNotShowParameters(boolean excludeDoNotShowParameters) {
		this.excludeDoNotShowParameters = excludeDoNotShowParameters;
	}

	public boolean isExcludeDBConnectionInfo() {
		return excludeDBConnectionInfo;
	}

	public void setExcludeDBConnectionInfo(boolean excludeDBConnectionInfo) {
		this.excludeDBConnectionInfo = excludeDBConnectionInfo;
	}

	public boolean isExcludeParametersWithOutValues() {
		return excludeParametersWithOutValues;
	}

	public void setExcludeParametersWithOutValues(boolean excludeParametersWithOutValues) {
		this.excludeParametersWithOutValues = excludeParametersWithOutValues;
	}

}
