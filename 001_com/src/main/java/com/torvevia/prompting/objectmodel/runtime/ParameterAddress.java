/*
 * An immutable key that names a parameter by its report name and parameter name. Value-based
 * equals and hashCode over both fields let it key hash maps.
 */
package com.torvevia.prompting.objectmodel.runtime;

/**
 * This class represents the address of a Parameter
 * i.e. its name and the name of the report that owns it.
 */
public class ParameterAddress
{
    private final String reportName;
    private final String parameterName;

    public ParameterAddress(String reportName, String parameterName)
    {
        // A null report name is stored as "", so addresses built with a null and with an empty
        // report name are equal; the parameter name may remain null.
        this.reportName = (reportName == null ? "" : reportName);
        this.parameterName = parameterName;
    }

    public String getParameterName()
    {
        return parameterName;
    }

    public String getReportName()
    {
        return reportName;
    }

    /**
     * Combines both fields with the multiplier 31 and counts a null as 0; it uses the same two
     * fields as equals, so equal addresses hash alike.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((parameterName == null) ? 0 : parameterName.hashCode());
        result = prime * result + ((reportName == null) ? 0 : reportName.hashCode());
        return result;
    }

    /**
     * Requires the exact same class, so a subclass instance never equals a ParameterAddress; a
     * null field matches only a null field.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ParameterAddress other = (ParameterAddress)obj;
        if (parameterName == null)
        {
            if (other.parameterName != null)
                return false;
        }
        else if (!parameterName.equals(other.parameterName))
            return false;
        if (reportName == null)
        {
            if (other.reportName != null)
                return false;
        }
        else if (!reportName.equals(other.reportName))
            return false;
        return true;
    }

}
