/*
 * Walks the class names from ReportDefinitionLists.getResourceList and loads each one from this
 * package by reflection. For each loaded class it prints the declared fields whose type can hold a
 * ReportCommand, meaning the field type is ReportCommand itself or one of its supertypes. A name
 * that fails to load is reported on standard output, and the scan moves on to the next name. The
 * ReportCommand class is loaded once and cached in reportCommandClass.
 */
package com.dranetor.reports.reportdefinition;

import java.lang.reflect.Field;
import java.util.Iterator;

/**
 * Scans the listed report definition classes for fields that hold command references.
 */
public class CommandScanner
{
    public static void printCommandFields(String[] args)
    {
            Iterator commandNames = ReportDefinitionLists.getResourceList().iterator();
            while (commandNames.hasNext())
            {
                String commandClassName = "com.dranetor.reports.reportdefinition." + (String)commandNames.next();
                try
                {
                    Class commandClass = Class.forName(commandClassName);
                    System.out.println("Command found for: "+commandClassName);
                    Field[] fields = commandClass.getDeclaredFields();
                    for (int i=0;i<fields.length;i++)
                    {
                        // On the first field checked, the ternary loads ReportCommand and caches
                        // it. Later checks reuse the cached class.
                        if (fields[i].getType().isAssignableFrom(reportCommandClass == null?(reportCommandClass=loadClass("com.dranetor.reports.reportdefinition.ReportCommand")):reportCommandClass))
                        {
                            System.out.println("Found one!");
                            System.out.println(fields[i].getName());
                        }
                    }
                }
                catch(ClassNotFoundException cne)
                {
                    System.out.println("*** Command not found for: "+commandClassName+" ***");
                }
            }
    }
    static Class reportCommandClass;

    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException cne)
        {
            // Rethrows the checked lookup failure as an Error, so loadClass can be called inside
            // the ternary without a try block.
            NoClassDefFoundError noClass = new NoClassDefFoundError(cne.getMessage());
            throw noClass;
        }
    }
}
