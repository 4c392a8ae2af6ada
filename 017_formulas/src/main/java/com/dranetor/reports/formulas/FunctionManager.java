package com.dranetor.reports.formulas;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.formulas.functions.BuiltInFunctions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Repository of all available formula functions. Functions are kept in one
 * symbol table per syntax and in a tree of function directories.
 */
public final class FunctionManager extends AbstractFunctionContainer
{
   private static final Logger logger =
      Logger.getLogger( "com.dranetor.reports.formulas.FunctionManager");

   /** Functions defined with null syntax, that is they work with either syntax */
   private SymbolTable nullSyntaxFunctions = new SymbolTable();
   /** Functions defined with basic syntax */
   private SymbolTable basicSyntaxFunctions = new SymbolTable();
   /** Functions defined with crystal syntax */
   private SymbolTable crystalSyntaxFunctions = new SymbolTable();

   /**
    * The root of all function directories
    */
   private FunctionDirectory rootDirectory =
      new FunctionDirectory( "FunctionManagerRootDirectory" );

   /**
    * Specs of the libraries that may be provided at runtime as external
    * function libraries.
    */
   private ExternalLibrarySpec[] expectedExternalFunctionLibraries;


   /**
    * Returns the held array itself, not a copy, and may be null if nothing has been set.
    */
   public ExternalLibrarySpec[] getExpectedExternalFunctionLibraries()
   {
      return expectedExternalFunctionLibraries;
   }


   public void setExpectedExternalFunctionLibraries(
            ExternalLibrarySpec[] expectedExternalFunctionLibraries)
   {
      this.expectedExternalFunctionLibraries = expectedExternalFunctionLibraries;
   }


   /**
    * Returns the name of the first expected library that declares callName, compared
    * case-insensitively. Returns null if no library matches or none are configured. Libraries
    * whose function list is null are skipped. callName must not be null.
    */
   public String getExpectedExternalFunctionLibrary( String callName )
   {
      if ( null != expectedExternalFunctionLibraries )
      {
         for ( int i = 0; i < expectedExternalFunctionLibraries.length; i++ )
         {
            String [] libraryFunctions = expectedExternalFunctionLibraries[i].getFunctionNames();
            if ( null != libraryFunctions )
            {
               for ( int j = 0; j < libraryFunctions.length; j++ )
               {
                  if ( 0 == callName.compareToIgnoreCase( libraryFunctions[j] ) )
                  {
                     return expectedExternalFunctionLibraries[i].getLibraryName();
                  }
               }
            }
         }
         // not found
         return null;
      }
      else
      {
         return null;
      }
   }

   // impl FunctionContainer
   
   public String getIdentifier()
   {
      return rootDirectory.getIdentifier();
   }

   // impl FunctionContainer
   
   public FunctionContainer[] getDirectories()
   {
      return rootDirectory.getDirectories();
   }

   // impl FunctionContainer
   
   public FormulaFunctionDefinition[] getFunctions()
   {
      return rootDirectory.getFunctions();
   }

   /**
    * Create instances of external formula function libraries from the given
    * name strings. Errors that occurred during object creation will be put into
    * the 'errors' List and are otherwise ignored (eg for null entries in
    * 'libraryClassNames').
    */
   public static FormulaFunctionLibrary[] createExternalFunctionLibraries(
         String[] libraryClassNames, 
         List errors)
   {
      List externalFunctionLibraries = new ArrayList();
      
      // One failed entry does not stop the rest, so the result can be shorter than
      // libraryClassNames. Results keep the input order without gaps.
      for (int i = 0; i < libraryClassNames.length; i++)
      {
         try
         {
            // Needs a public no-argument constructor. Any failure, including a bad cast, a null
            // name or a missing class, is caught below and recorded as an error.
            FormulaFunctionLibrary newLibrary = 
               (FormulaFunctionLibrary) Class.forName(libraryClassNames[i]).newInstance();
            externalFunctionLibraries.add( newLibrary );
         }
         catch (Exception ex)
         {
            // add an error and don't change the 'externalFunctionLibraries' list
            FormulaFunctionSetupException exception = new FormulaFunctionSetupException( ErrorMessages.getInstance(),
                  "LibraryClassNotInstantiated", libraryClassNames[i], null );
            errors.add( exception );
         }
      }
      
      // now convert the List into the returned array
      FormulaFunctionLibrary[] retValue = 
         new FormulaFunctionLibrary[ externalFunctionLibraries.size() ];
      
      for ( int i = 0; i < externalFunctionLibraries.size(); i++ )
      {
         retValue[i] = (FormulaFunctionLibrary) externalFunctionLibraries.get( i );
      }
      
      return retValue;
   }

   /**
    * Create a list of external formula function instances from the given
    * library instances
    */
   public static FormulaFunction[] createExternalFunctionInstances(
         FormulaFunctionLibrary[] externalFunctionLibraries )
   {
      // double-iterate through the libraries and make a list
      int nFunctions = 0;
      // A first pass counts the functions so the result array can be sized exactly before a second
      // pass fills it. Example: two libraries with 3 and 2 functions give an array of 5, filled as
      // library 0 entries 0-2 and then library 1 entries 0-1.
      for ( int i = 0; i < externalFunctionLibraries.length; i++ )
      {
         FormulaFunctionLibrary library = externalFunctionLibraries[i];
         nFunctions += library.size();
      }

      FormulaFunction[] allExternalFunctionInstances =
         new FormulaFunction[nFunctions];

      int functionIndex = 0;
      for ( int i = 0; i < externalFunctionLibraries.length; i++ )
      {
         FormulaFunctionLibrary library = externalFunctionLibraries[i];
         for ( int j = 0; j < library.size(); j++ )
         {
            allExternalFunctionInstances[functionIndex++] = library.getFunction( j );
         }
      }

      return allExternalFunctionInstances;
   }


   /**
    * Add the given external function implementations to this tree structure.
    * Any exceptions occurred will be added to the given 'errors' List.
    */
   public void addExternalFunctions(
         FormulaFunction[] externalFunctions, 
         List errors)
   {
      // A failing function is recorded and skipped; the other functions are still added.
      for ( int i = 0; i < externalFunctions.length; i++ )
      {
         try
         {
            addExternalFunction( externalFunctions[i] );
         }
         catch (FormulaFunctionSetupException ex)
         {
            errors.add( ex );
         }
      }
   }

   private void addExternalFunction(FormulaFunction externalFunction)
      throws FormulaFunctionSetupException
   {
      // defineFunction runs first so a function rejected with an exception is never placed in the
      // directory.
      defineFunction( externalFunction, false );

      // add the function to the "External Functions" directory
      FunctionDirectory defaultDirectory =
         rootDirectory.getOrCreateSubdirectory( "External Functions" );
      defaultDirectory.addFunction( externalFunction );
   }

   /**
    * Will add new functions and directories to the current content,
    * keeping the directory structure as is.
    */
   public void addDirectory(FunctionContainer directory)
      throws FormulaFunctionSetupException
   {
      registerDirectory( directory, false );
   }

   /**
    * Adds the directory's content below the root directory, keeping the
    * directory structure as is.
    */
   private void registerDirectory(
         FunctionContainer directory, 
         boolean isBuiltIn )
      throws FormulaFunctionSetupException
   {
      // A fresh visited set per call lets the same container be registered again by a later call.
      // The set only catches repeats within one tree.
      registerDirectoryRecursive(
            directory, 
            rootDirectory, 
            isBuiltIn,
            new HashSet() );
   }

   /**
    * Determine functions and directories from 'directory' and add to 'usedDirectory'.
    * The 'currentlyVisitedDirectories' is used to detect directories occurring
    * more than once.
    */
   private void registerDirectoryRecursive(
         FunctionContainer directory, 
         FunctionDirectory usedDirectory,
         boolean isBuiltIn, 
         Set currentlyVisitedDirectories)
      throws FormulaFunctionSetupException
   {
      // A null container, including a null return from BuiltInFunctions.getDirectory(), registers
      // nothing and raises no error.
      if ( directory == null )
      {
         // finish branch because there is nothing to do
         return;  
      }

      // The set is never cleared during a walk, so a container reachable twice through any paths
      // is rejected, not just cycles. An error here leaves the functions already defined in place;
      // there is no rollback.
      if ( !currentlyVisitedDirectories.add( directory ) )
      { 
         FormulaFunctionSetupException ex = new FormulaFunctionSetupException( 
               ErrorMessages.getInstance(),
               "DirectoryOccursMoreThanOnce",
               directory.getIdentifier(),
               null);
         throw ex;            
      }
      
      // 1.: define and add all next-level functions
      // and we can treat a 'null' list here the same as an empty list
      FormulaFunctionDefinition[] functions = directory.getFunctions();
      int nFunctions = (null == functions) ? 0 : functions.length;
      for (int i = 0; i < nFunctions; i++)
      {
         // Definition comes before adding to the directory, so a function that fails validation or
         // conflicts with another syntax never appears in the tree.
         defineFunction( functions[i], isBuiltIn );
         usedDirectory.addFunction( functions[i] );
      }

      // 2.: pull in all directories, and define and add all functions in there
      Set subdirectoryIds = new HashSet(); 
      FunctionContainer[] subdirectories = directory.getDirectories();
      int nSubdirectories = (null == subdirectories) ? 0 : subdirectories.length;
      for (int i = 0; i < nSubdirectories; i++)
      {
         // skip 'null' directories
         if (subdirectories[i] != null)
         {
            // make sure the directory id is unique (otherwise we can't map it onto a
            // new, distinct directory in the target-directory tree)
            String subDirectoryId = subdirectories[i].getIdentifier();
            // Two siblings with the same identifier would merge into one target subdirectory, so
            // that is an error. Identifiers are compared with equals and are case-sensitive.
            if ( !subdirectoryIds.add( subDirectoryId ) )
            {
               FormulaFunctionSetupException ex = new FormulaFunctionSetupException(
                     ErrorMessages.getInstance(),
                     "DuplicateDirectoryIdentifier",
                     subDirectoryId,
                     null);
               throw ex;
            }
   
            // this is the mapped next-level directory in the target-directory tree
            FunctionDirectory newSubDirectory = 
               usedDirectory.getOrCreateSubdirectory( subDirectoryId );
            // recurse into the next level
            registerDirectoryRecursive( 
                  subdirectories[i],
                  newSubDirectory,
                  isBuiltIn,
                  currentlyVisitedDirectories );
         }
      }
   }

   /**
    * The default constructor will add all built-in functions automatically
    */
   FunctionManager()
   {
      // Registration runs inside the constructor, so a failure means no FunctionManager is ever
      // produced.
      try
      {
         // all built-in functions
         registerDirectory( 
               BuiltInFunctions.getDirectory(), 
               true );
      }
      catch ( FormulaFunctionSetupException ex )
      {
         logger.error( "Failed to create a formula function manager", ex );
         // The setup exception is only logged, not attached as the cause; the log is the only
         // record of it.
         throw new IllegalStateException("Failed to setup the formula service!");
      }
   }

   /**
    * Defines a function (standard, custom, external) and keeps an entry for it
    * in the symbol table of the function's syntax.
    */
   private void defineFunction(
         FormulaFunctionDefinition formulaFunction, 
         boolean isBuiltIn)
      throws FormulaFunctionSetupException
   {
      // determine a function-type string used for log Strings
      String functionTypeString =  "Function";
      if (formulaFunction instanceof CustomFunctionDefinition) 
      {
         functionTypeString = "Custom function";
      }
      
      if ( logger.isDebugEnabled() ) 
      {
         logger.debug( "Defining " + functionTypeString.toLowerCase()
                       + " '" + formulaFunction.getIdentifier() + "'..." );
      }
      
      try
      {
         // Validation runs before any table is touched, so an invalid function leaves no entry
         // behind.
         BaseFormulaFunction.validate( formulaFunction );
         
         // the name must not already be defined for a different syntax
         checkSyntaxConflict( formulaFunction, null );
         checkSyntaxConflict( formulaFunction, FormulaInfo.Syntax.crystalSyntax );
         checkSyntaxConflict( formulaFunction, FormulaInfo.Syntax.basicSyntax );

         // add the formula function to the SymbolTable for its syntax
         String name = formulaFunction.getIdentifier();
         SymbolTable syntaxFormulaFunctions = syntaxFunctions( formulaFunction.getSyntax() );
         // One FormulaSymbol per name holds every definition with that name, so overloads add to
         // the existing symbol.
         FormulaSymbol symbols = syntaxFormulaFunctions.get( name );
         if ( null == symbols )
         {
            symbols = new FormulaSymbol( name );
            syntaxFormulaFunctions.put( name, symbols );
         }

         symbols.addDefinition( formulaFunction );
         
         if ( logger.isInfoEnabled() ) 
         {
            logger.info( functionTypeString + " '" + formulaFunction.getIdentifier() + "' defined." );
         }
      }
      catch (FormulaFunctionSetupException ex)
      {
         if ( logger.isEnabledFor( Level.WARN ) ) 
         {
            // The warning is logged and the same exception is rethrown for the caller.
            logger.warn( functionTypeString + " '" + formulaFunction.getIdentifier()
                      + "' could not be defined: " + ex );
         }
         
         // rethrow the caught exception for the caller to react
         throw ex;
      }
   }

   /**
    * Removes the function from the symbol table of its syntax and from
    * the directory tree. Null is ignored.
    */
   public void removeFunction( FormulaFunctionDefinition formulaFunction )
   {
      // silently ignore null functions to remove
      if (formulaFunction == null)
      {
         return;
      }

      // remove the formula function from the SymbolTable for its syntax
      String name = formulaFunction.getIdentifier();
      SymbolTable syntaxFormulaFunctions = syntaxFunctions( formulaFunction.getSyntax() );
      FormulaSymbol symbol = syntaxFormulaFunctions.get( name );

      // Nothing is in this syntax's table under that name, so the directory tree is left untouched
      // as well.
      if ( null == symbol )
      {
         return;
      }
      
      symbol.removeDefinition( formulaFunction );
      
      // unused name is to be removed from the SymbolTable
      if ( symbol.getDefinitions().getCount() == 0 )
      {
         syntaxFormulaFunctions.remove( name );
      }
      
      rootDirectory.removeFunctionRecursively( formulaFunction );
   }

   /**
    * The given function's name must not already be defined in the symbol
    * table of a syntax other than the function's own.
    */
   private void checkSyntaxConflict(
         FormulaFunctionDefinition formulaFunction, 
         FormulaInfo.Syntax syntax )
      throws FormulaFunctionSetupException
   {
      // Compared by identity; a null syntax matches null, so the function's own table is never
      // checked here.
      if (formulaFunction.getSyntax() != syntax)
      {
         SymbolTable syntaxFormulaFunctions = syntaxFunctions( syntax );
         FormulaSymbol symbol = syntaxFormulaFunctions.get( formulaFunction.getIdentifier() );
         if (symbol != null)
         {
            FormulaFunctionSetupException ex = new FormulaFunctionSetupException(
                  ErrorMessages.getInstance(),
                  "FunctionDefinedWithDifferentSyntax",
                  syntax,
                  formulaFunction);
            throw ex;
         }
      }
   }
   
   /**
    * Looks up a function by name, first among the syntax-independent
    * functions, then among those of the given syntax.
    */
   FormulaSymbol lookupFunction( 
         String functionName, 
         FormulaInfo.Syntax functionSyntax )
   {
      // Null is rejected because null selects the syntax-independent table, which is always
      // searched first anyway.
      if ( null == functionSyntax )
      {
         throw new NullPointerException( "A syntax must be given" );
      }

      // Syntax-independent functions are searched before syntax-specific ones. defineFunction
      // keeps a name in only one table, so this order never hides a different definition.
      FormulaSymbol symbol = syntaxFunctions( (FormulaInfo.Syntax) null ).get( functionName );
      if ( symbol == null )
      {
         // no syntax-independent symbol: fall back to the given syntax 
         symbol = syntaxFunctions( functionSyntax ).get( functionName );
      }

      return symbol; // may be "null"
   }

   private SymbolTable syntaxFunctions( FormulaInfo.Syntax syntax )
   {
      if ( null == syntax )
      {
         return nullSyntaxFunctions;
      }
      else if ( syntax == FormulaInfo.Syntax.crystalSyntax )
      {
         return crystalSyntaxFunctions;
      }
      else if ( syntax == FormulaInfo.Syntax.basicSyntax )
      {
         return basicSyntaxFunctions;
      }
      else
      {
         // Any syntax other than null, crystal or basic is a programming error. If assertions
         // don't throw, callers get null and will fail on the next dereference.
         Assertions.check( false );
         return null;
      }
   }

}
