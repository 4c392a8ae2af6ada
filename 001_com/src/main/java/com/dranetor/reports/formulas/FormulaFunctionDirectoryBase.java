package com.dranetor.reports.formulas;

import com.dranetor.reports.formulas.functions.Localizer;

import java.util.HashSet;
import java.util.Set;

/**
 * <p>
 * An implementation of <code>FormulaFunctionDirectory</code> for derivation.
 * </p>
 */
public abstract class FormulaFunctionDirectoryBase implements FormulaFunctionDirectory
{
    /**
     * Separator between lines of describe output; each nested line is joined with it rather than
     * ended by it.
     */
    private static final String  NEWLINE = "\n";


    /**
     * {@inheritDoc}
     * <p>
     * Returns the localized name for the directory's identifier.
     * </p>
     */
    public final String  getName()
    {
        return  Localizer.localize(getIdentifier());
    }


    /**
     * <p>
     * This simple implementation returns <code>null</code>.
     * Implementors should override this if they wish to implement directories.
     * </p>
     */
    public FormulaFunctionDirectory[]  getDirectories()
    {
        return  null;
    }


    /**
     * <p>
     * This simple implementation returns <code>null</code>.
     * Implementors should override this if they wish to provide function definitions.
     * </p>
     */
    public FormulaFunctionDefinition[]  getFunctions()
    {
        return  null;
    }


    /**
     * <p>
     * This simple implementation looks over the list of subdirectories accessible
     * from this directory for one with identifier <code>id</code>.  If no such directory
     * exists then <code>null</code> is returned.
     * </p>
     */
    public FormulaFunctionDirectory  findDirectory (String id)
    {
        FormulaFunctionDirectory[]  subDirectories = getDirectories ();
        // A null array from getDirectories is read as no subdirectories, so subclasses may return
        // null instead of an empty array.
        int                         nSubs = (subDirectories == null ? 0 : subDirectories.length);

        for (int i = 0; i < nSubs; i++)
        {
            // Each subdirectory and its identifier must be non-null here; the first match in array
            // order wins.
            if (subDirectories[i].getIdentifier().equals (id))
            {
                return  subDirectories [i];
            }
        }

        return  null;
    }


    /**
     * <p>
     * Return a multi-lined string which describes the function structure of this
     * directory's subtree.  This identifies the directories and function by their
     * identifier names, not localized names.
     * </p>
     */
    public String  toString()
    {
        return  describe (this);
    }


    /**
     * <p>
     * Return a multi-lined string which describes the function structure of the
     * input directory's entire subtree.  This identifies the directories and
     * functions by their identifier names, not localized names.
     * </p>
     */
    public static String  describe (FormulaFunctionDirectory directory)
    {        
        // The output always starts with a newline, and the root line has an empty prefix. Each
        // call gets a fresh set, so repeats are found within one description only.
        return  NEWLINE + describeDirectory ("", directory, new HashSet<FormulaFunctionDirectory>());
    }


    /**
     * <p>
     * Return a multi-lined string which describes the function structure of the
     * input directory's entire subtree.  Each line begins with the string
     * <code>prefix</code>.  This identifies the directories and functions by their
     * identifier names, not localized names.  A directory met more than once is
     * marked and not described again.
     * </p>
     */
    private static String  describeDirectory (String prefix, FormulaFunctionDirectory directory, Set<FormulaFunctionDirectory>  directoriesInPath)
    {
        if (directory == null)
        {
            return  (prefix + "null");
        }

        String      result = prefix + directory.getIdentifier();

        // Directories are never removed from the set, so it holds every directory described so
        // far, not only ancestors. A directory reached through two branches is printed in full
        // once and flagged the second time. This also stops endless recursion on a cycle.
        if (!directoriesInPath.add (directory))
        {
            // This directory has already been described; its subtree is not
            // described again.
            result += "*** exists more than once in the directory hierarchy";
            return  result;
        }

        // Each level indents four more spaces: root at "", its functions and subdirectories at "
        // ", theirs at "        ".
        String      subLevelPrefix = "    " + prefix;

        FormulaFunctionDefinition[]  functions = directory.getFunctions ();
        int                          nFunctions = (functions == null ? 0  : functions.length);

        for (int i = 0;  i < nFunctions;  i++)
        {
            // Functions are listed before subdirectories at every level.
            result += NEWLINE + subLevelPrefix + FormulaFunctionDefinitionBase.toString (functions [i]);
        }

        FormulaFunctionDirectory[]  subDirectories = directory.getDirectories ();
        int                         nSubDirectories = (subDirectories == null ? 0 : subDirectories.length);

        for (int i = 0;  i < nSubDirectories;  i++)
        {
            result += NEWLINE + describeDirectory (subLevelPrefix, subDirectories[i], directoriesInPath);
        }

        return  result;
    }
}
