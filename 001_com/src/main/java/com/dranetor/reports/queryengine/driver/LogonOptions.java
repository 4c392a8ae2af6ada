/*
 * Plain holder for logon settings: an enabled flag, a server name and a current directory,
 * defaulting to false and null.
 */
package com.dranetor.reports.queryengine.driver;

public class LogonOptions {
     public boolean enabled = false;
     public String serverName = null;
     public String currentDirectory = null;

}
