/*
 * Groups several logon parameters under one parameter, so a single required entry can stand for a
 * set of sub-parameters that CSLogonInfo fills one by one.
 */
package com.dranetor.reports.queryengine.driverImpl.csbridge;

import java.util.ArrayList;
import java.util.List;

public class CSLogonParameterList extends CSLogonParameter implements ICSLogonParameter
{
    private List<ICSLogonParameter> parameters = new ArrayList<ICSLogonParameter>();

    public List<ICSLogonParameter> getParameters()
    {
        return parameters;
    }

    public void setParameters(List<ICSLogonParameter> parameters)
    {
        // Keeps the caller's list itself, so later addParameter calls also change that list.
        this.parameters = parameters;
    }

    public void addParameter(ICSLogonParameter parameters)
    {
        this.parameters.add(parameters);
    }

}
