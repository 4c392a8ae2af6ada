package com.torvevia.reports.jdbinterface.common;

import java.util.List;

/**
 * Implemented by tables and query definitions that take parameters.
 */
public interface IParameters
{
    List<ParameterInfo> getParameters() throws DBException;

    void setParameters(List<ParameterInfo> parameters) throws DBException;
}
