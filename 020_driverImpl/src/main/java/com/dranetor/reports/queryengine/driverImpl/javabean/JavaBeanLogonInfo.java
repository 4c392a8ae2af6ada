package com.dranetor.reports.queryengine.driverImpl.javabean;

/**
 * JAVA_BEAN_CLASSES must stay equal to the class property name used by JavaBeanConnection.
 */
public class JavaBeanLogonInfo
{
   /** Name for the Java Bean classes option in the connection logon properties. */
   public static final String JAVA_BEAN_CLASSES
                                     = "Java Bean Classes";
   /** The logon properties required to logon to connection*/
   static final String[] logonPropertiesForLogon = {JAVA_BEAN_CLASSES};
}
