package com.dranetor.reports.formulas;

import com.dranetor.reports.formulas.functions.FunctionDirectoryNames;

import java.util.HashSet;
import java.util.Set;

/**
 * The function directory base class.
 */

public abstract class FormulaFunctionDirectoryBase implements FormulaFunctionDirectory
{
    /** String to separate two objects. */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * ctor
     */
    public FormulaFunctionDirectoryBase()
    {
    }

    /**
     * Returns the name of this function directory.
     * 
     * @return the name.
     */
    public final String getName()
    {
        // The display name is looked up from the identifier, so subclasses control it only through
        // getIdentifier.
        return FunctionDirectoryNames.getName(this.getIdentifier());
    }

    /**
     * Returns the subdirectories of this function directory.
     * 
     * @return null.
     */
    public FormulaFunctionDirectory[] getDirectories()
    {
        // the default implementation doesn't know anything at all.
        return null;
    }

    /**
     * Returns the functions of this function directory.
     * 
     * @return null.
     */
    public FormulaFunctionDefinition[] getFunctions()
    {
        // the default implementation doesn't know anything at all.
        return null;
    }

    /**
     * Finds a subdirectory by its identifier, searching the result of getDirectories().
     * 
     * @param identifier the identifier
     * @return the directory, or null if there is none.
     */
    public FormulaFunctionDirectory getDirectory(String identifier)
    {
        FormulaFunctionDirectory[] directoryArray = this.getDirectories();
        int length = directoryArray == null ? 0 : directoryArray.length;
        for (int ii = 0; ii < length; ii++)
        {
            if (directoryArray[ii].getIdentifier().equals(identifier))
            {
                return directoryArray[ii];
            }
        }
        return null;
    }

    /**
     * Returns the debug dump of this directory tree.
     * 
     * @return the text.
     */
    public String toString()
    {
        return describeDirectory(this);
    }

    /**
     * Writes the debug dump of the given directory tree.
     * 
     * @param fd the function directory.
     * @return the text.
     */
    public static String describeDirectory(FormulaFunctionDirectory fd)
    {
        // The dump starts with a line break so it begins on its own line when joined into other
        // text.
        String returnString = "";
        returnString += LINE_SEPARATOR;
        returnString += describeTree("", fd, new HashSet());
        return returnString;
    }

    /**
     * Writes the debug dump of the given directory tree.
     * 
     * @param indent the indent elements for printing.
     * @param directory the function directory.
     * @param used the directories already visited.
     * @return the text.
     */
    private static String describeTree(String indent,
                                       FormulaFunctionDirectory directory,
                                       Set used)
    {
        // add spaces for the indent elements
        String returnString = "";
        // A null entry prints as "null" at its indent instead of failing.
        if (directory == null)
        {
            returnString += indent + "null";
        }
        else
        {
            returnString += indent + directory.getIdentifier();

            // A directory already printed is marked and not expanded again; this also ends the
            // recursion on cycles.
            if (!used.add(directory))
            {
                returnString += "*** exists more than once in the directory hierarchy";
                return returnString;
            }
            // Each level nests four more spaces before the indent it got, so depth 2 starts with
            // eight spaces.
            String moreIndent = "    " + indent;

            // Functions are listed before subdirectories; a null array lists nothing.
            FormulaFunctionDefinition[] fda = directory.getFunctions();
            int ii = fda == null ? 0 : fda.length;
            for (int i = 0; i < ii; i++)
            {
                returnString += LINE_SEPARATOR + moreIndent
                                + FormulaFunctionDefinitionBase.toString(fda[i]);
            }

            FormulaFunctionDirectory[] dda = directory.getDirectories();
            ii = dda == null ? 0 : dda.length;
            for (int i = 0; i < ii; i++)
            {
                returnString += LINE_SEPARATOR
                                + FormulaFunctionDirectoryBase.describeTree(moreIndent,
                                                                            dda[i],
                                                                            used);
            }
        }
        return returnString;
    }
}
