/*
 * Keeps a tree of named directories, each holding function definitions and subdirectories in
 * untyped lists. The getters copy the lists into fresh arrays, so callers cannot change the
 * directory through them. getOrCreateDirectory relies on the inherited getDirectory lookup before
 * adding a new child. removeFunctionFromTree walks the subtree with a visited set, so a directory
 * reachable more than once, even through a cycle, is processed once.
 */
package com.jalrolor.reports.formulas;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class FunctionDirectory extends FormulaFunctionDirectoryBase
{
  private final String identifier;

  private List subDirectories;
  private List functions;


  FunctionDirectory( String identifier )
  {
    this.identifier = identifier;
    this.subDirectories = new ArrayList();
    this.functions      = new ArrayList();
  }


  @Override
  public String getIdentifier()
  {
    return identifier;
  }


  @Override
  public FormulaFunctionDirectory[] getDirectories()
  {
    FunctionDirectory[] subDirs = new FunctionDirectory[ subDirectories.size() ];
    for ( int i=0; i < subDirectories.size(); i++ )
    {
      // The cast requires every entry to be a FunctionDirectory, which addDirectory and
      // getOrCreateDirectory guarantee.
      subDirs[i] = (FunctionDirectory) subDirectories.get( i );
    }
    return subDirs;
  }


  @Override
  public FormulaFunctionDefinition[] getFunctions()
  {
    FormulaFunctionDefinition[] execs = new FormulaFunctionDefinition[ functions.size() ];
    for ( int i=0; i < functions.size(); ++i )
    {
      execs[i] = (FormulaFunctionDefinition) functions.get( i );
    }
    return execs;
  }


  public void addDirectory( FunctionDirectory subDir )
  {
    this.subDirectories.add( subDir );
  }


  public void addFunction( FormulaFunctionDefinition function )
  {
    // Duplicates are not checked, so the same function can be listed twice; removeFunction removes
    // every copy.
    this.functions.add( function );
  }


  public void removeFunction( FormulaFunctionDefinition function )
  {
    // Removal matches by identity and walks backwards, so removing an entry does not shift the
    // indices still to be visited.
    for ( int i=functions.size() -1; i >= 0; --i )
    {
      if ( functions.get( i ) == function )
        functions.remove( i );
    }
  }


  public FunctionDirectory getOrCreateDirectory( String keyword )
  {
    FunctionDirectory subDir = (FunctionDirectory) getDirectory( keyword );

    if ( subDir == null )
    {
      subDir = new FunctionDirectory( keyword );
      this.subDirectories.add( subDir );
    }

    return subDir;
  }


  public void removeFunctionFromTree( FormulaFunctionDefinition function )
  {
    removeFunctionRecursive( function, new HashSet() );
  }


  private void removeFunctionRecursive( FormulaFunctionDefinition function, Set visited )
  {
    // Set.add returns false for a directory already seen, which ends the recursion there.
    if ( !visited.add( this ) )
      return;

    removeFunction( function );

    for ( int i=0; i < subDirectories.size(); ++i )
    {
      if ( subDirectories.get( i ) != null )
        ((FunctionDirectory)subDirectories.get( i )).removeFunctionRecursive( function, visited );
    }
  }
}
