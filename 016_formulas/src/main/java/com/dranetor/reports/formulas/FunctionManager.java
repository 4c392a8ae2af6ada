package com.dranetor.reports.formulas;

import com.dranetor.reports.common.classjail.ClassJail;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.formulas.functions.PrimordialFunctionDirectory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 *  Provides functional access to resolving names of
 *  formula functions into {@link FormulaFunctionDefinition}.
 */
public final class FunctionManager extends FormulaFunctionDirectoryBase {
	/**
	 * The log4j Logger.
	 */
	private static final Logger log = Logger.getLogger(
            FunctionManager.class.getName());

	/** 
     * Maps function names to functions declared to be valid
     * for any syntax.
	 */
	private FunctionTable anySyntaxFunctions = new FunctionTable();
	/** 
     * Maps function names to functions declared to be valid
     * for Basic syntax only.
	 */
	private FunctionTable basicSyntaxFunctions = new FunctionTable();
	/** 
     * Maps function names to functions declared to be valid
     * for Crystal syntax only.
	 */
	private FunctionTable crystalSyntaxFunctions = new FunctionTable();

	/** The root of the directory structure. */
	private MutableFunctionDirectory rootDirectory = new MutableFunctionDirectory("FunctionManagerRootDirectory");

	/**
     * A list of known external libraries.
	 */
	private KeywordGroup[] knownExternalFunctionLibraries = new KeywordGroup[0];
	/**
	 * Returns the list of known external libraries.
	 * @return the known libraries
	 */
	public KeywordGroup[] getKnownExternalFunctionLibraries() {
		// Returns the stored array itself, so changes made by the caller show up here.
		return knownExternalFunctionLibraries;
	}
	/**
	 * Sets the list of known external libraries.
	 * @param libraries the list of known libraries
	 */
    public void setKnownExternalFunctionLibraries(KeywordGroup[] libraries) {
		// The reference is kept as given; null is allowed and makes every lookup return null.
		knownExternalFunctionLibraries = libraries;
	}
	/**
	 * Returns the name of the known library having a keyword equal to
	 * <tt>libraryName</tt>, regardless of case, or <tt>null</tt> if there is none.
	 * @param libraryName the keyword to find
	 * @return the library name
	 */
    public String getKnownExternalFunctionLibrary(String libraryName) {
		// The first library in array order with a matching keyword wins. libraryName must not be
		// null once any keyword is present.
		if (knownExternalFunctionLibraries != null) {
			for (int i = 0; i < knownExternalFunctionLibraries.length; i++) {
				Set keywords = knownExternalFunctionLibraries[i].getKeywords();
				if (keywords != null) {
					Iterator it = keywords.iterator();
					while (it.hasNext()) {
						// Keywords are cast to String, so each keyword set must hold only Strings.
						final String keyword = (String)it.next();
						if (libraryName.compareToIgnoreCase(keyword) == 0) {
							return knownExternalFunctionLibraries[i].getName();
						}
					}
				}
			}
		}
		return null;
	}

    /**
     * {@inheritDoc}
     */
    public String getIdentifier() {
    	return rootDirectory.getIdentifier();
    }
    /**
     * {@inheritDoc}
     */
    public FormulaFunctionDirectory[] getDirectories() {
    	return rootDirectory.getDirectories();
    }
    /**
     * {@inheritDoc}
     */
    public FormulaFunctionDefinition[] getFunctions() {
    	return rootDirectory.getFunctions();
    }

    /**
     * Gather every version of every function valid for the given syntax.
     *
     * @param syntax if <tt>null</tt>, then produce every function for every syntax
     * @return every function for that syntax
     */
    public List getAllFunctionsForSyntax(FormulaInfo.Syntax syntax) {
        List ret = new ArrayList();
        // Any-syntax functions always come first, followed by the syntax-specific ones.
        addFunctionsFromTable(this.anySyntaxFunctions, ret);
        if (syntax == null) {
            addFunctionsFromTable(this.crystalSyntaxFunctions, ret);
            addFunctionsFromTable(this.basicSyntaxFunctions, ret);
        }
        else if (syntax == FormulaInfo.Syntax.crystalSyntax) {
            addFunctionsFromTable(this.crystalSyntaxFunctions, ret);
        }
        else {
            addFunctionsFromTable(this.basicSyntaxFunctions, ret);
        }
        return ret;
    }
    /**
     * Adds every function definition from the given table to the given List.
     */
    private void addFunctionsFromTable(FunctionTable fnTable, List ret) {
        Iterator it = fnTable.definitions().iterator();
        while (it.hasNext()) {
            FunctionDefinition fnDef = (FunctionDefinition)it.next();
            FunctionOverloadSet registry = fnDef.getRegistry();
            // Every overload under each name is added, not just one per name.
            for (int i=0; i < registry.size(); i++) {
                ret.add(registry.getDefinition(i));
            }
        }
    }
    
    
    /**
     * A method for creating a function library.
     * @param libraryClassName the class name of the library to create
     * @return the function library
     * @throws FormulaFunctionSetupException
     */
    public static FormulaFunctionLibrary createExternalFunctionLibrary(String libraryClassName) throws FormulaFunctionSetupException {
    	try {
    		ClassJail cj = ClassJail.getDefault();
    		// Any failure, including a class that is not a FormulaFunctionLibrary, is reported as
    		// LibraryClassNotInstantiated.
    		FormulaFunctionLibrary library = (FormulaFunctionLibrary) cj.loadClass(libraryClassName).newInstance();
    		return library;
    	} catch (Exception e) {
    		throw new FormulaFunctionSetupException(FormulaResources.getResources(),
					"LibraryClassNotInstantiated", libraryClassName, null);
    	}
    }

    /**
     * Adds all the functions from the specified library by wrapping and then
     * adding each of them to the function manager.
     * @param library the library of functions to be added
     * @throws FormulaFunctionSetupException
     */
    public void addFunctionsFromLibrary(FormulaFunctionLibrary library)
            throws FormulaFunctionSetupException {

    	int n = 0;
    	// If the library cannot report its size, nothing is added and the call fails.
    	try {
    		n = library.size();
    	} catch (Exception e) {
    		String[] args = {library.getClass().getName()};
    		String errStr = "FormulaFunctionLibrarySizeException";
        	throw new FormulaFunctionSetupException(FormulaResources.getResources(),
    			errStr, args, e, null);
    	}
    	
    	for (int i = 0; i < n; i++) {
		try {
	    	LibraryFunctionWrapper wrapper = LibraryFunctionWrapper.create(library, i);
	    	addExternalFunction(wrapper);
		} catch (FormulaFunctionSetupException fe) {
			log.error("Error adding external function number " + 
					i + " in the library with classname '" + 
					library.getClass().getName() + "'", fe);
		}
    }
    }

    /**
     * Tries to add the function to the function directory system.
     * @param wrapper the function to add
     * @throws FormulaFunctionSetupException
     */
    public void addExternalFunction(LibraryFunctionWrapper wrapper)
		throws FormulaFunctionSetupException {
    	
    	// Define the function
    	defineFunction(wrapper);
    	// Add it to the function table
    	rootDirectory.getOrCreateDirectory("External Functions")
    				 .getOrCreateDirectory(wrapper.getLibrary().getClass().getName())
    				 .addFunction(wrapper);

	}

    /**
     * Adds the directory to the directory structure and defines its members
     * (functions that will later be resolvable by name).
     * @param directory the directory to add
     * @throws FormulaFunctionSetupException
     */
    public void addDirectory(FormulaFunctionDirectory directory)
            throws FormulaFunctionSetupException {
    	// The set is shared across the whole recursion so that a directory reachable twice is
    	// rejected.
    	registerDirectory(directory, rootDirectory, new HashSet());
    }

    private void registerDirectory(
    				FormulaFunctionDirectory directory,
    				MutableFunctionDirectory mutableDirectory,
    				Set<FormulaFunctionDirectory> directorysRegistered)
    			throws FormulaFunctionSetupException {
    	
    	if (directory == null) {
    		return;
    	}
    	
    	// Membership uses equals and hashCode, so equal directories count as the same one. Work
    	// done before a throw is not undone.
    	if (!directorysRegistered.add(directory)) {
    		throw new FormulaFunctionSetupException(FormulaResources.getResources(),
        			"DirectoryOccursMoreThanOnce", directory.getIdentifier(), null);
    	}
    	
    	// Register the functions first
    	FormulaFunctionDefinition[] functions = directory.getFunctions();
    	int nFunctions = (functions == null ? 0 : functions.length);
    	// Functions are defined before they are placed, so a definition that fails leaves this
    	// directory untouched.
    	for (int i = 0; i < nFunctions; ++i) {
        	defineFunction(functions[i]);
        	mutableDirectory.addFunction(functions[i]);
    	}

    	// Identifiers of the subdirectories, used to detect duplicates.
    	Set<String> ihsDir = new HashSet<String>();
    	FormulaFunctionDirectory[] directories = directory.getDirectories();
    	int nDirectories = (directories == null ? 0 : directories.length);
    	// Null entries are skipped. Identifiers only need to be unique among siblings, and each
    	// one names the mutable subdirectory that is created or reused.
    	for (int i = 0; i < nDirectories; ++i) {
    		if (directories[i] != null) {
	    		String ds = directories[i].getIdentifier();
	
	    		if (! ihsDir.add(ds)) {
	    			throw new FormulaFunctionSetupException(FormulaResources.getResources(),
	    					"DuplicateDirectoryIdentifier", ds, null);
	    		}
	
	    		registerDirectory(directories[i],
	    						  mutableDirectory.getOrCreateDirectory(ds),
	    						  directorysRegistered);
    		}
    	}
    }

	/**
	 * Every manager starts with the primordial directory. A setup failure becomes an unchecked
	 * exception, so no half-built manager is returned.
	 */
	FunctionManager() {
		try {
			addDirectory( PrimordialFunctionDirectory.getInstance() );
		}
		catch (FormulaFunctionSetupException ffse) {
	    	log.error("Failed to create a formula function manager", ffse);
            throw new java.lang.IllegalStateException("Failed to setup the formula service!");
		}
	}

	/**
	 * Defines <tt>definition</tt> in this function manager, by putting it
	 * into an appropriate {@link FunctionTable}.
	 * <p>
	 * @param definition a function definition
	 * @throws FormulaFunctionSetupException if <tt>definition</tt>
	 *         is malformed or otherwise an invalid or illegal function definition.
	 */
	private void defineFunction(FormulaFunctionDefinition definition)
			throws FormulaFunctionSetupException {
		// See if we should check for correctness.
 		boolean verified = false;
 		// Contract checks run only when debug logging is on, so their result depends on the log
 		// configuration.
 		if (log.isDebugEnabled()) {
    		log.debug("Defining '"
				+ FormulaFunctionDefinitionBase.toString(definition) + "'...");
 			verified = true;
 		}
        // Verify the function contract, except for wrapped library functions
        if (verified
            && !(definition instanceof com.dranetor.reports.formulas.LibraryFunctionWrapper)) {
            // Wrapped library functions never have their contract checked.
            FormulaFunctionDefinitionBase.verifyContract(definition);
        }
 		// Check that the name is not already defined for another syntax
        if (verified
            || (definition
                instanceof com.dranetor.reports.formulas.LibraryFunctionWrapper)) {
            // Checking all three tables rejects a name that already exists under a different
            // syntax. The check against the definition's own syntax returns at once. Wrappers are
            // always checked.
            verifySyntax(definition, null);
            verifySyntax(definition, FormulaInfo.Syntax.crystalSyntax);
            verifySyntax(definition, FormulaInfo.Syntax.basicSyntax);
        }
        // place the definition within the appropriate table
        String name = definition.getIdentifier();
        FormulaInfo.Syntax syntax = FormulaFunctionDefinitionBase.getSyntax(definition);
        FunctionTable table = tableFor(syntax);
        FunctionDefinition def = table.lookup(name);
        if (def == null) {
            // No function of the given name has yet been declared.
            // Create a FunctionDefinition and add it
            def = new FunctionDefinition(name);
            table.put(name, def);
        }
        
        // Any definitions handed back here are removed from every directory, so they are no longer
        // listed after this one is defined.
        List functions = def.getFunctions(definition);
        if (functions != null) {
        	// Remove the returned definitions from all the function directories.
        	for (int i = 0; i < functions.size(); ++i) {
	        	rootDirectory.removeFunctionEverywhere((FormulaFunctionDefinition)functions.get(i));
	        }
        }
        // Logged after the table update, so this message means the definition is registered.
        if (log.isInfoEnabled()) {
        	log.info("Defined '"
	                      + FormulaFunctionDefinitionBase.toString(definition) + "'");
		}
    }

	/**
	 * Removes the definition from its function table and from all function directories.
	 * @param definition a definition to delete
	 */
	public void removeFunction(FormulaFunctionDefinition definition) {
		// A null definition is ignored.
		if (definition == null) {
			return;
		}
        // find the definition within the appropriate table
        String name = definition.getIdentifier();
        FormulaInfo.Syntax syntax = FormulaFunctionDefinitionBase.getSyntax(definition);
        FunctionTable table = tableFor(syntax);
        FunctionDefinition def = table.lookup(name);
        if (def == null) {
            // The provided function does not appear in the table, so we
        	// don't need to remove it.
        	return;
        }
        def.addFunction(definition);
        // Once no overloads remain, the name leaves the table so that lookups return null for it.
        if (def.getRegistry().size() == 0) {
        	table.remove(name);
        }
        // Remove the function from all the function directories. 
    	rootDirectory.removeFunctionEverywhere(definition);
	}

	/**
	 *  Verify that the function is not being defined with the wrong
	 *   source syntax.
	 * @param definition (I) definition of the function
	 * @param syntax (I) permitted source syntax, <tt>null</tt> means validate for all functions
	 * @throws FormulaFunctionSetupException if the function is not permitted the specified syntax
	 */
	private void verifySyntax(
					FormulaFunctionDefinition definition,
					FormulaInfo.Syntax syntax)
			throws FormulaFunctionSetupException {
		// always legal to define something for yourself
		if ( FormulaFunctionDefinitionBase.getSyntax(definition) == syntax ) {
			return;
		}
		// see if the function is illegal
		FunctionTable table = tableFor(syntax);
		if ( table.lookup(definition.getIdentifier()) != null ) {
			throw new FormulaFunctionSetupException(
						FormulaResources.getResources(),
                        "FunctionDefinedWithDifferentSyntax",
                        syntax,
                        definition);
		}
	}

	/**
	 * Returns the function with a specific name and syntax, or <tt>null</tt>
	 * @param functionName (I) the name of the function being declared
	 * @param syntax (I) the permitted source syntax
	 * @return the definition, or <tt>null</tt>
	 */
	FunctionDefinition findDefinition(String functionName,
												FormulaInfo.Syntax syntax) {
		// Callers must choose a syntax. Null is reserved for the any-syntax table, which is
		// checked first below.
		if (syntax == null) {
			throw new NullPointerException("A syntax must be given");
		}
		// Always check for something defined with unknown syntax first.
		FunctionDefinition result = tableFor(null).lookup(functionName);
		if (result != null) {
			return result;
		}
		return tableFor(syntax).lookup(functionName);
	}

	/**
	 * Returns the function table associated with <tt>syntax</tt>
	 * @param syntax Crystal syntax, Basic syntax,
	 *				 or <tt>null</tt> for either one
	 * @return the table, or <tt>null</tt> for an unknown syntax
	 */
	private FunctionTable tableFor(FormulaInfo.Syntax syntax) {
		if (syntax == null) {
			return anySyntaxFunctions;
		}
		if (syntax == FormulaInfo.Syntax.crystalSyntax) {
			return crystalSyntaxFunctions;
		}
		if (syntax == FormulaInfo.Syntax.basicSyntax) {
			return basicSyntaxFunctions;
		}
		// An unknown syntax asserts and then yields null, which callers would dereference.
		Assertions.check(false);
		return null;
	}
}
