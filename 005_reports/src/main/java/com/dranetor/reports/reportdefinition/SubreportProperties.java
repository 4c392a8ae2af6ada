/*
 * Format properties holding three subreport settings as named entries: a suppress-if-blank flag,
 * an on-demand name and a tab name. The on-demand name and the tab name can also carry conditional
 * formulas. Equality, hash and text form are built from the three current values.
 */
package com.dranetor.reports.reportdefinition;

/**
* Subreport User-settable Properties
*/
public class SubreportProperties extends FormatProperties {
	public static final String SUPPRESS_IF_BLANK = "suppressIfBlank";
    public static final String ON_DEMAND_NAME = "onDemandName";
    public static final String TAB_NAME = "tabName";
    
    /**
     * @return Returns the suppressIfBlank.
     */
    public boolean isSuppressIfBlank() {
        return getBooleanProperty(SUPPRESS_IF_BLANK);
    }

    /**
     * 
     * @param suppressIfBlank The suppressIfBlank to set.
     */
    void setSuppressIfBlank(boolean suppressIfBlank) {
        setBooleanProperty(SUPPRESS_IF_BLANK, suppressIfBlank);
    }

    /**
     * 
     * @return Returns the on-demand subreport name.
     */
    public String getOnDemandName() {
        return getStringProperty(ON_DEMAND_NAME);
    }

    /**
     * 
     * @param subReportName The subReportName to set.
     */
    void setOnDemandName(String subReportName) {
        setStringProperty(ON_DEMAND_NAME, subReportName);
    }

    /**
     * 
     * @return Returns the tabName
     */
    public String getTabName() {
        return getStringProperty(TAB_NAME);
    }

    /**
     * 
     * @param tabName The tabName to set.
     */
    void setTabName(String tabName) {
        setStringProperty(TAB_NAME, tabName);
    }
    
	public ConditionalFormula getOnDemandNameFormula() {
		return getFormula(ON_DEMAND_NAME);
	}

	void setOnDemandNameFormula(ConditionalFormula formula) {
		setFormula(ON_DEMAND_NAME, formula);
	}
    
	public ConditionalFormula getTabNameFormula() {
		return getFormula(TAB_NAME);
	}

	void setTabNameFormula(ConditionalFormula formula) {
		setFormula(TAB_NAME, formula);
	}
	
    public SubreportProperties copyWith(FieldKey key) throws FormatException {
        return (SubreportProperties)extractChanges(key);
    }
    
    public SubreportProperties() {
        // Delegates with true, so a default instance starts with false and two empty strings.
        this(true);
    }

    /**
     * @param isFormatDefault true to initialise the properties with default values
     */
    public SubreportProperties(boolean isFormatDefault) {
        // With false no property is set here, and the instance starts with whatever the base class
        // holds.
        if (isFormatDefault) {
            setSuppressIfBlank(false);
            setOnDemandName("");
            setTabName("");
        }
    }

    public SubreportProperties(SubreportProperties rhs) {
        copyFrom(rhs);
    }
    
    /**
     * Lets the base class create a new instance of this type, with or without defaults.
     */
    FormatProperties createInstance(boolean isFormatDefault) {
        return new SubreportProperties(isFormatDefault);
    }

    /**
     * Empty, so nothing is inherited from another property set.
     */
    void inheritFrom(FormatProperties rhs) {
    }
    

	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		SubreportProperties rhs = (SubreportProperties)obj;
		// Compares the three current values; getOnDemandName and getTabName must not return null
		// at this point.
		return (isSuppressIfBlank() == rhs.isSuppressIfBlank()) && getOnDemandName().equals(rhs.getOnDemandName()) && getTabName().equals(rhs.getTabName());
	}

	public int hashCode() {
		int result = 17;
		// Combines the flag and both strings with the multipliers 17 and 37; equal instances give
		// equal hashes, since equals compares the same three values.
		result = 37 * result + (isSuppressIfBlank() ? 0 : 1);
		result = 37 * result + getOnDemandName().hashCode();
		result = 37 * result + getTabName().hashCode();
		return result;
	}

	public String toString() {
		return "SubreportProperties [suppressIfBlank=" +
			isSuppressIfBlank() +
            "onDemandName=" +
            getOnDemandName() +
            "tabName=" +
			getTabName() +
			"]";
	}

}
