package com.dranetor.reports.formulas;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A named directory of formula functions and subdirectories.
 */
class FunctionDirectory extends AbstractFunctionContainer
{
   private final String identifier;
   private List subdirectories = new ArrayList();
   private List functions = new ArrayList();


   FunctionDirectory(String id)
   {
      this.identifier = id;        
   }


   public String getIdentifier()
   {
      return identifier;
   }


   /**
    * Returns a new array each call, so changing it does not affect this directory.
    */
   public FunctionContainer[] getDirectories()
   {
      // convert the List into the returned array type
      FunctionDirectory[] retValue = new FunctionDirectory[subdirectories.size()];
      for (int i = 0; i < subdirectories.size(); i++)
      {
         retValue[i] = (FunctionDirectory) subdirectories.get( i );
      }
      return retValue;
   }


   public FormulaFunctionDefinition[] getFunctions()
   {
      // convert the List into the returned array type
      FormulaFunctionDefinition[] retValue = new FormulaFunctionDefinition[functions.size()];
      for (int i = 0; i < functions.size(); i++)
      {
         retValue[i] = (FormulaFunctionDefinition) functions.get( i );
      }
      return retValue;
   }

   /**
    * Adds without a duplicate-id check. Use getOrCreateSubdirectory when ids must stay unique.
    */
   public void addSubdirectory(FunctionDirectory newDirectory)
   {
      subdirectories.add( newDirectory );
   }

   /**
    * The same function can be added more than once; removeFunction removes every copy.
    */
   public void addFunction(FormulaFunctionDefinition newFunction)
   {
      functions.add( newFunction );
   }
   
   
   /**
    * Matches by identity rather than equals. Iterating backwards keeps the indices still to be
    * visited valid while entries are removed.
    */
   public void removeFunction(FormulaFunctionDefinition function)
   {
      // remove every occurrence of the function
      for ( int i = functions.size() - 1; i >= 0; i-- )
      {
         if ( functions.get( i ) == function )
         {
            functions.remove( i );
         }
      }
   }

   /**
    * Returns the subdirectory with the given identifier, creating it if missing.
    */
   public FunctionDirectory getOrCreateSubdirectory(String subdirectoryId)
   {
      // Creating only when missing keeps subdirectory ids unique within this directory, which
      // registerDirectoryRecursive depends on when merging trees.
      FunctionDirectory retDirectory = (FunctionDirectory) getDirectory(subdirectoryId);
      if (retDirectory == null)
      {
         retDirectory = new FunctionDirectory( subdirectoryId );
         subdirectories.add( retDirectory );
      }
         
      return retDirectory;
   }

   /**
    * Removes the given function definition from this directory and all
    * subdirectories; each directory is visited at most once.
    */
   public void removeFunctionRecursively(FormulaFunctionDefinition function)
   {
      removeFunctionFrom( function, new HashSet() );
   }
   
   private void removeFunctionFrom(
         FormulaFunctionDefinition function, 
         Set currentlyVisitedDirectories )
   {
      // Guards against a directory reachable by more than one path, so the walk always ends even
      // on a cycle.
      if ( !currentlyVisitedDirectories.add( this ) )
      { 
         // already visited
         return;            
      }

      removeFunction( function );

      // recurse into all subdirectories - which may be null entries
      for (int i = 0; i < subdirectories.size(); i++)
      {
         if (subdirectories.get( i ) != null)
         {
            ((FunctionDirectory) subdirectories.get( i ) ).removeFunctionFrom( 
                  function, 
                  currentlyVisitedDirectories);
         }
      }
   }
}
