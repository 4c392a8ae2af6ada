/*
 * A function directory tree that can be built and edited in place: each node keeps ordered lists
 * of child directories and functions, getOrCreateDirectory adds children on demand, and the
 * getters return fresh array snapshots, so changing those arrays does not change the lists.
 * Function removal matches by identity, either in one directory or across the whole subtree, where
 * a visited set stops shared or cyclic directories from being walked twice.
 */
package com.dranetor.reports.formulas;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class MutableFunctionDirectory extends FormulaFunctionDirectoryBase
{

    private final String identifier;

    private List directories;

    private List functions;

    MutableFunctionDirectory(String ident)
    {
        directories = new ArrayList();
        functions = new ArrayList();
        identifier = ident;
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public FormulaFunctionDirectory[] getDirectories()
    {
        MutableFunctionDirectory[] dirs = new MutableFunctionDirectory[directories
            .size()];
        for (int i = 0; i < directories.size(); i++)
        {
            // The cast holds because only addDirectory and getOrCreateDirectory add to this list,
            // both with MutableFunctionDirectory values.
            dirs[i] = (MutableFunctionDirectory)directories.get(i);
        }
        return dirs;
    }

    public FormulaFunctionDefinition[] getFunctions()
    {
        FormulaFunctionDefinition[] funcs = new FormulaFunctionDefinition[functions
            .size()];
        for (int i = 0; i < functions.size(); i++)
        {
            funcs[i] = (FormulaFunctionDefinition)functions.get(i);
        }
        return funcs;
    }

    public void addDirectory(MutableFunctionDirectory directory)
    {
        directories.add(directory);
    }

    public void addFunction(FormulaFunctionDefinition function)
    {
        functions.add(function);
    }

    public void removeFunction(FormulaFunctionDefinition function)
    {
        // Walking backwards lets remove(i) drop every identical entry without skipping the next
        // one; equal but distinct objects stay.
        for (int i = functions.size() - 1; i >= 0; i--)
        {
            if (functions.get(i) == function)
                functions.remove(i);
        }
    }

    public MutableFunctionDirectory getOrCreateDirectory(String directoryName)
    {
        // An existing child found by findDirectory is reused; otherwise a new empty directory with
        // this name is created and appended.
        MutableFunctionDirectory result = (MutableFunctionDirectory)findDirectory(directoryName);
        if (result == null)
        {
            result = new MutableFunctionDirectory(directoryName);
            directories.add(result);
        }
        return result;
    }

    /**
     * Removes a function from this directory or any of its subdirectories.
     */
    public void removeFunctionEverywhere(FormulaFunctionDefinition function)
    {
        Set used = new HashSet();
        removeFunctionVisited(function, used);
    }

    private void removeFunctionVisited(FormulaFunctionDefinition function, Set used)
    {
        // A directory already in used is skipped, so one reachable by two paths, or part of a
        // cycle, is cleaned only once.
        if (!used.add(this))
            return;

        removeFunction(function);

        for (int i = 0; i < directories.size(); i++)
        {
            // Null entries, which addDirectory(null) can add, are skipped.
            if (directories.get(i) == null)
                continue;
            ((MutableFunctionDirectory)directories.get(i)).removeFunctionVisited(
                function, used);
        }
    }
}
