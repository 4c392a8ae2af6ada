package com.dranetor.sofa;

import com.develop.jawin.COMException;

/*
 * Stand-in for ISCOMember of com.dranetor.sofa, the COM interface of an OLAP cube member served by
 * the OLAP (sofa) COM server through the jawin bridge, which no machine here has. Only the members
 * the project calls: the member's name, caption and unique name, each a COM call that may fail.
 */
public interface ISCOMember
{
    String getName() throws COMException;

    String getCaption() throws COMException;

    String getUniqueName() throws COMException;
}
