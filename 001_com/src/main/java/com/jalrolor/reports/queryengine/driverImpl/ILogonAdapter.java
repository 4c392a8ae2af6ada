/*
 * Declares one callback that receives a logon list plus connection and logon properties and
 * returns a boolean.
 */
package com.jalrolor.reports.queryengine.driverImpl;

import java.util.List;
import java.util.Properties;

public interface ILogonAdapter {
   boolean getUserLogonInfo(List logonList, Properties connectionProperties, Properties logonProperties);
}
