package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.classjail.ClassJail;
import com.jalrolor.reports.formulas.functions.PrimordialFunctionDirectory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>The FunctionManager manages functions defined using the FormulaFunctionDefinition class. It separates them
 * based on syntax into symbol tables and also keeps them in a tree of function directories.</p>
 * 
 * @see com.jalrolor.reports.formulas.FormulaFunctionDefinition
 */
public final class FunctionManager extends FormulaFunctionDirectoryBase{        
	
	/**
	 * Debug level on this logger also turns on the contract and syntax checks in defineFunction.
	 */
	private static final Logger LOG = LogManager.getLogger(FunctionManager.class.getName());
	
    /**
     * The general table holds functions with a null syntax, which both syntaxes see. The crystal
     * and basic tables are seen only by their own syntax.
     */
    private SymbolTable generalFunctions   = new SymbolTable();
    private SymbolTable basicFunctions     = new SymbolTable();
    private SymbolTable crystalFunctions   = new SymbolTable();
    /**
     * Directory tree used for browsing. It is kept apart from the symbol tables used for lookup.
     */
    private FunctionDirectory rootDirectory = new FunctionDirectory("FunctionManagerRootDirectory");  
    /**
     * Starts as an empty array, but the setter accepts null, which getKnownExternalFunctionLibrary
     * allows for.
     */
    private FormulaFunctionLibraryCatalog[] externalLibraries=new FormulaFunctionLibraryCatalog[0];
    
    public FormulaFunctionLibraryCatalog[] getKnownExternalFunctionLibraries() {
        return this.externalLibraries;
    }
    
    public void setKnownExternalFunctionLibraries(FormulaFunctionLibraryCatalog[] externalFunctionLibraries) {
        this.externalLibraries=externalFunctionLibraries;
    }
    
    /**
     * Matches ignoring case. The first library in array order wins. Returns null when nothing
     * matches, and functionName must not be null.
     */
    public String getKnownExternalFunctionLibrary(String functionName) {
        if (externalLibraries!=null) {
            for (int i=0; i<externalLibraries.length;++i) {
                Set functionNames=externalLibraries[i].getFunctionNames();
                if (functionNames!=null) {
                    for (Iterator funcIter=functionNames.iterator();funcIter.hasNext();) {
                        String knownFunctionName=(String)funcIter.next();
                        if (functionName.compareToIgnoreCase(knownFunctionName)==0) {
                            return externalLibraries[i].getName();
                        }
                    }
                }
            }
        }
        return null;
    }
    
    public String getIdentifier() {
        return rootDirectory.getIdentifier();
    }

    public FormulaFunctionDirectory[] getDirectories() {
        return rootDirectory.getDirectories();
    }

    public FormulaFunctionDefinition[] getFunctions() {
        return rootDirectory.getFunctions();
    }
    
    /**
     * <p>Returns a list of all functions defined for a the specified #Syntax# instance. This
     * list will contain all general functions as well as all Crystal or Basic functions depending
     * on the syntax specified; a null syntax gives the functions of both syntaxes.</p>
     * 
     * @param syntax the #Syntax# instance for which functions are returned
     * @return the list of available functions for the specified syntax
     */
    public List getAllFunctionsForSyntax(FormulaInfo.Syntax syntax){       
        // General functions always come first. Any non-null syntax other than crystal is treated
        // as basic.
        List result = new ArrayList();
        collectFunctions(this.generalFunctions, result);
        if (syntax == null){
            collectFunctions(this.crystalFunctions, result);
            collectFunctions(this.basicFunctions, result);
        } else {
            if (syntax == FormulaInfo.Syntax.crystalSyntax){
                collectFunctions(this.crystalFunctions, result);
            } else {                
                collectFunctions(this.basicFunctions, result);
            }
        }        
        return result;
    }
    
    /**
     * <p>Private utility function that collects all functions from a function table into a list.</p>
     *  
     * @param symbolTable the function table from which we want to collect the functions
     * @param list the list into which we put all the functions
     */
    private void collectFunctions(SymbolTable symbolTable, List list){
        // Each symbol holds every overload for one identifier, so all overloads are added.
        for (Iterator iter = symbolTable.getEntries().iterator(); iter.hasNext();){
            ParserSymbol symbol = (ParserSymbol)iter.next();
            FunctionOverloads overloads = symbol.getDefinitionSet();
            for (int i=0; i<overloads.size(); ++i){
                list.add(overloads.definitionAt(i));
            }            
        }
    }
    
    /**
     * The class is loaded through the default ClassJail and built with its no-argument
     * constructor. Any failure, including a class that is not a FormulaFunctionLibrary, is
     * reported as LibraryClassNotInstantiated.
     */
    public static FormulaFunctionLibrary createExternalFunctionLibrary(String externalLibraryClassName) throws FormulaFunctionSetupException {
        try {
        	ClassJail jail=ClassJail.getDefault();
        	Class clas=jail.loadClass(externalLibraryClassName);
        	Object clasInstance=clas.newInstance();
            return (FormulaFunctionLibrary)clasInstance;
        }
        catch (Exception ex) {
            throw new FormulaFunctionSetupException(FormulaResources.getResourcesFactory(),"LibraryClassNotInstantiated",externalLibraryClassName,null);
        }
    }
    
    /**
     * If size() fails, the whole library is rejected. A setup failure for a single entry is only
     * logged, so the remaining entries are still added.
     */
    public void addFunctionsFromLibrary(FormulaFunctionLibrary library) throws FormulaFunctionSetupException {
        int libSize=0;
        try {
        	libSize = library.size();
        }
        catch (Exception e) {
            throw new FormulaFunctionSetupException(FormulaResources.getResourcesFactory(),"FormulaFunctionLibrarySizeException",new String[]{library.getClass().getName()},e,null);
        }
        for (int i=0; i<libSize; ++i) {
        	try {
                FormulaFunctionDefinition def=ExternalFunction.load(library, i);
                
                addExternalFunction((ExternalFunction)def);
			} catch (FormulaFunctionSetupException e) {
				LOG.error("Error adding external function number " + i + " in the library with classname '"+library.getClass().getName()+"'",e);
				
			}
        }
    }
    
    /**
     * Defined first so that a syntax conflict throws before the function enters the tree. It is
     * filed under "External Functions", then under the library's class name.
     */
    public void addExternalFunction(ExternalFunction function) throws FormulaFunctionSetupException {
        this.defineFunction(function);
        FunctionDirectory directory = this.rootDirectory.getOrCreateDirectory("External Functions");
        directory = directory.getOrCreateDirectory(function.getLibrary().getClass().getName());
        directory.addFunction(function);
    }
    
    public void addDirectory(FormulaFunctionDirectory directory) throws FormulaFunctionSetupException {
        // A fresh set is used on each call, so repeated directories are detected only within this
        // one tree.
        this.addDirectoryRecursive(directory, this.rootDirectory, new HashSet());
    }
        
    private void addDirectoryRecursive(FormulaFunctionDirectory directory, FunctionDirectory functionDirectory, Set rootDirectories) throws FormulaFunctionSetupException {
        if (directory==null)
            return;
        // A directory reached twice, for example through a cycle or a shared subdirectory, is
        // rejected. Identity comes from the directory's equals and hashCode.
        if (!rootDirectories.add(directory))
            throw new FormulaFunctionSetupException(FormulaResources.getResourcesFactory(),"DirectoryOccursMoreThanOnce",directory.getIdentifier(),null);

        FormulaFunctionDefinition[] functions = directory.getFunctions();

        // A null function or subdirectory array counts as empty.
        int nFunctions = (functions==null?0:functions.length);
        for (int i=0; i<nFunctions; ++i) {
            // defineFunction runs first, so replaced definitions leave the tree before this one is
            // added, and a failed check leaves the tree unchanged.
            this.defineFunction(functions[i]);
            functionDirectory.addFunction(functions[i]);
        }

        // Subdirectory identifiers must be unique under one parent, and null entries are skipped.
        // A matching node that already exists in the tree is merged into, not duplicated.
        Set subDirectoryIdentifiers = new HashSet();
        FormulaFunctionDirectory[] subDirectories = directory.getDirectories();
        int nDirectories = (subDirectories==null?0:subDirectories.length);
        for (int i=0; i<nDirectories; ++i) {
            if (subDirectories[i]!=null) {
                String id = subDirectories[i].getIdentifier();
                if (!subDirectoryIdentifiers.add(id))
                    throw new FormulaFunctionSetupException(FormulaResources.getResourcesFactory(),"DuplicateDirectoryIdentifier",id,null);
                addDirectoryRecursive(subDirectories[i], functionDirectory.getOrCreateDirectory(id), rootDirectories);
            }
        }
    }

    /**
     * Loads the built-in functions. A failure becomes an IllegalStateException, so no manager
     * exists without them.
     */
    FunctionManager() {
    	try {
			addDirectory(PrimordialFunctionDirectory.getInstance());
		} catch (FormulaFunctionSetupException e) {
			LOG.error("Failed to create a formula function manager", e);
			throw new IllegalStateException("Failed to setup the formula service!");
		}
	}

    /**
     * <p>Defines a function by adding it to the #ParserSymbol# for its identifier in the #SymbolTable#
     * which matches the function's syntax. Definitions replaced by it are removed from the directory tree.</p>
     * 
     * <p>When debug logging is enabled, or the function is external, the function is first checked
     * for conflicts with functions of other syntaxes.</p>
     * 
     * @param function the function to define
     * @throws FormulaFunctionSetupException if the function's contract or syntax check failed
     */
    private void defineFunction(FormulaFunctionDefinition function) throws FormulaFunctionSetupException{

        // Built-in functions are checked only when debug logging is on. External functions always
        // get the syntax check.
        final boolean verifyFunction = LOG.isDebugEnabled();
        if(verifyFunction){
            LOG.debug("Defining '" + FormulaFunctionDefinitionBase.toString(function) + "'...");
        }
        
        if (verifyFunction && !(function instanceof ExternalFunction)){
            FormulaFunctionDefinitionBase.verifyContract(function);            
        }

        if (verifyFunction || function instanceof ExternalFunction){
            // checkSyntaxConflict skips the function's own syntax. The same identifier may be
            // redefined within one table but not appear in another table.
            this.checkSyntaxConflict(function, null);
            this.checkSyntaxConflict(function, FormulaInfo.Syntax.crystalSyntax);    
            this.checkSyntaxConflict(function, FormulaInfo.Syntax.basicSyntax);
        }
            
        String id = function.getIdentifier();
            
        // The table is chosen by the function's syntax, and a symbol is created on the first
        // definition of an identifier.
        SymbolTable target = this.getFunctionTable(FormulaFunctionDefinitionBase.getSyntax(function));
        ParserSymbol symbol = target.getEntry(id);
        if (symbol == null){
            symbol = new ParserSymbol(id);
            target.addEntry(id, symbol);
        }
            
        // Definitions that findDefinitions reports as replaced are taken out of the directory
        // tree. Null means none.
        List redefinitions = symbol.findDefinitions(function);
        if (redefinitions != null){
            for (int i=0; i<redefinitions.size(); ++i){
                this.rootDirectory.removeFunctionFromTree((FormulaFunctionDefinition)redefinitions.get(i));
            }
        }
        if (LOG.isInfoEnabled()){
            LOG.info("Defined '" + FormulaFunctionDefinitionBase.toString(function) + "'");
        }
    }

    /**
     * <p>Removes a function from the list of defined functions. This is only possible if the function is
     * actually defined.</p>
     * 
     * @param function the function to remove
     */
    public void removeFunction(FormulaFunctionDefinition function){
        if (function == null){
            return;
        }
        String id = function.getIdentifier();
        SymbolTable target = this.getFunctionTable(FormulaFunctionDefinitionBase.getSyntax(function));
        ParserSymbol symbol = target.getEntry(id);
        if (symbol == null){
            return;
        }
        symbol.getDefinitionSet().removeDefinition(function);
        // A symbol with no definitions left is dropped, so lookups return null for it.
        if (symbol.getDefinitionSet().size() == 0){
            target.removeEntry(id);
        }
        this.rootDirectory.removeFunctionFromTree(function);
    }
    
    /**
     * <p>Checks to make sure a function isn't being defined with two different syntaxes. A function
     * cannot be defined with two different consumer syntaxes.</p>
     * 
     * @param function the function to check
     * @param syntax the syntax we should be using when looking for functions with that id
     * @throws FormulaFunctionSetupException if there was a conflict in definition syntax
     */
    private void checkSyntaxConflict(FormulaFunctionDefinition function, FormulaInfo.Syntax syntax) throws FormulaFunctionSetupException{
        // Only tables other than the function's own can conflict. A null syntax stands for the
        // general table.
        if (FormulaFunctionDefinitionBase.getSyntax(function) != syntax){            
            SymbolTable st = this.getFunctionTable(syntax);
            ParserSymbol symbol = st.getEntry(function.getIdentifier());
            if (symbol != null){
                throw new FormulaFunctionSetupException(FormulaResources.getResourcesFactory(), "FunctionDefinedWithDifferentSyntax", syntax, function);
            }
        }
    }
    
    /**
     * <p>Returns the function group (all overloads) for a particular function id and a syntax. This can
     * return null if no function group is found, so the caller must handle this case if the user
     * is using the wrong syntax, for example. This function will look in both the general function table as
     * well as the specified function table.</p>
     * 
     * @param id the id of the function to look for
     * @param syntax the syntax we should be using when searching for the function; must not be null
     * @return a #ParserSymbol# instance or null if no function group could be found
     */
    ParserSymbol lookupFunctionGroup(String id, FormulaInfo.Syntax syntax){

        // Null is refused because null selects the general table, which is always searched here
        // anyway.
        if (syntax == null){
            throw new NullPointerException("A syntax must be given");
        }
        
        // The general table is searched first, so a general function hides a syntax-specific one
        // with the same identifier.
        ParserSymbol symbol = this.getFunctionTable((FormulaInfo.Syntax)null).getEntry(id);
        if (symbol == null){
            symbol = this.getFunctionTable(syntax).getEntry(id);    
        }        
        return symbol;
        
    }

    /**
     * <p>Returns the symbol table from the list of symbol table based on a #Syntax# instance.</p>
     * 
     * @param syntax the #Syntax# instance for which the matching symbol table should be found
     * @return the matching #SymbolTable#, or null for an unknown syntax
     */
    private SymbolTable getFunctionTable(FormulaInfo.Syntax syntax){
        // Null selects the general table. An unknown syntax asserts and yields null.
        if (syntax == null){
            return this.generalFunctions;
        } else if (syntax == FormulaInfo.Syntax.crystalSyntax){
            return this.crystalFunctions;
        } else if (syntax == FormulaInfo.Syntax.basicSyntax){
            return this.basicFunctions;
        }
        CrystalAssert.assertTrue(false);
        return null;
    }


}
