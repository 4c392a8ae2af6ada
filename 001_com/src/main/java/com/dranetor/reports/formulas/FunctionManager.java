package com.dranetor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.classjail.ClassJail;
import com.dranetor.reports.formulas.functions.PrimordialFunctionDirectory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This manages a collection of functions organized as a directory tree.  You can add functions to the tree using addFunction.
 * However the primary means of adding functions is to add directories.
 *
 * @see FormulaFunctionDirectory
 */
final public class FunctionManager extends FormulaFunctionDirectoryBase
{
    /**
     * The debug level read at construction decides whether functionTree is built and whether
     * built-in functions get contract and syntax-conflict checks in addFunction.
     */
    private static final Logger logger = LogManager.getLogger("com.dranetor.reports.formulas.FunctionManager");

    /**
     * The parent of this FunctionManager.
     */
    private final FunctionManager parentManager;

    /**
     * A map from function identifiers to FunctionFamily's, for functions which may be used with any syntax.
     */
    private final Map<String, FunctionGroup> anySyntaxFamilies = new HashMap<>();

    /**
     * A map from function identifiers to FunctionFamily's, for functions which are restricted to the basic syntax.
     */
    private final Map<String, FunctionGroup> basicSyntaxFamilies = new HashMap<>();

    /**
     * A map from function identifiers to FunctionFamily's, for functions which are restricted to the crystal syntax.
     */
    private final Map<String, FunctionGroup> crystalSyntaxFamilies = new HashMap<>();

    @Override
    public String getIdentifier()
    {
        return "FunctionManager";
    }

    /**
     * @return the directories contained by this directory.  The result is in no particular order.
     */
    @Override
    public FormulaFunctionDirectory[] getDirectories()
    {
        // The display tree exists only when debug logging was on at construction, so otherwise no
        // directories are reported.
        if (functionTree == null)
            return new FormulaFunctionDirectory[0];
        if (parentManager == null)
            return new FormulaFunctionDirectory[] { functionTree };
        // The parent manager is reported as a sibling directory of this manager's own tree, not
        // nested inside it.
        return new FormulaFunctionDirectory[] { functionTree, parentManager };
    }

    @Override
    public FormulaFunctionDefinition[] getFunctions()
    {
        // This manager holds no functions directly; callers reach them through getDirectories or
        // the lookup methods.
        return new FormulaFunctionDefinition[0];
    }

    /**
     * @return a list of possibly-redundant function definitions for the given syntax.
     */
    public List<FormulaFunctionDefinition> getAllFunctionsForSyntax(FormulaInfo.Syntax syntax)
    {
        // Any-syntax functions come first, then syntax-specific ones, then the parent's. A null
        // syntax takes both crystal and basic functions, and any syntax other than crystal gets
        // basic. The same identifier may therefore appear more than once.
        List<FormulaFunctionDefinition> list = new ArrayList<>();
        // add functions for all syntaxes
        collectFamilyFunctions(anySyntaxFamilies, list);
        // add functions for a specific syntax
        if (syntax == null)
        {
            collectFamilyFunctions(crystalSyntaxFamilies, list);
            collectFamilyFunctions(basicSyntaxFamilies, list);
        }
        else if (syntax == FormulaInfo.Syntax.crystalSyntax)
            collectFamilyFunctions(crystalSyntaxFamilies, list);
        else
            collectFamilyFunctions(basicSyntaxFamilies, list);
        // add parent functions
        if (parentManager != null)
        {
            list.addAll(parentManager.getAllFunctionsForSyntax(syntax));
        }

        return list;
    }

    /**
     * Appends to the list all of the functions of the given families.
     */
    private void collectFamilyFunctions(Map<String, FunctionGroup> families, List<FormulaFunctionDefinition> functions)
    {
        for (Iterator<FunctionGroup> i = families.values().iterator(); i.hasNext();)
        {
            // Every value that addFunction puts into these maps is a FunctionGroup, so this cast
            // holds for families added through this class.
            FunctionGroup family = i.next();
            FunctionOverloadRegistry ofunctions = family.getFunctions();
            for (int n = 0; n < ofunctions.size(); n++)
            {
                functions.add(ofunctions.getDefinition(n));
            }
        }
    }

    /**
     * Creates a new external library by loading and instantiating the given class.
     *
     * @param externalFunctionLibraryClassName represents the className of the external class of the library.
     * @exception FormulaFunctionSetupException in the case of an error in creating an instance of this class.
     */
    public static FormulaFunctionLibrary createExternalFunctionLibrary(String externalFunctionLibraryClassName)
        throws FormulaFunctionSetupException
    {
        try
        {
            // The class is loaded through the default ClassJail and needs a public no-argument
            // constructor. Any failure, including a class that is not a FormulaFunctionLibrary, is
            // reported as the same setup exception naming the class.
            Class<?> libraryClass = ClassJail.getDefault().loadClass(externalFunctionLibraryClassName);
            return (FormulaFunctionLibrary) libraryClass.newInstance();
        }
        catch(Exception ex)
        {
            throw new FormulaFunctionSetupException("JRC00000437", "", // CR_TRANSLATE_NAME
                FormulaResources.getFactory(), "LibraryClassNotInstantiated", // CR_TRANSLATE_NAME
                externalFunctionLibraryClassName, null);
        }

    }

    /**
     * Adds all of the functions contained by the given library.  Note that if you change the library once its added,
     * then the new changes will not show up in this FunctionManager.
     *
     * @param library  the library to add
     * @param enablePerVMExternalFunctionMode true if each function should be added wrapped in an ExternalFunctionWrapper,
     * or false if the library's functions should be added directly.
     *
     * @exception FormulaFunctionSetupException  if the size of the library cannot be determined.  Functions which
     * cannot be added are logged and skipped.
     */
    public void addFunctionsFromLibrary(FormulaFunctionLibrary library, boolean enablePerVMExternalFunctionMode)
        throws FormulaFunctionSetupException
    {
        int size = 0;
        try
        {
            // A failure here stops the whole add before any function is registered.
            size = library.size();
        }
        catch(Exception ex)
        {
            throw new FormulaFunctionSetupException("JRC00000438", "", // CR_TRANSLATE_NAME
                FormulaResources.getFactory(), "FormulaFunctionLibrarySizeException", // CR_TRANSLATE_NAME
                new String[] { FormulaFunctionDefinitionBase.getLibraryName(library) }, ex, null);
        }

        for (int t = 0; t < size; t++)
        {
            // Only FormulaFunctionSetupException is logged and skipped. Other exceptions end the
            // loop, leaving the functions added so far in place.
            try
            {
                // In per-VM mode every index is wrapped whatever its type. Otherwise only
                // functions that already are ExternalFunction get the external handling and tree
                // entry.
                if (enablePerVMExternalFunctionMode)
                    addExternalFunction(ExternalFunctionWrapper.create(library, t));
                else
                {
                    FormulaFunction function = FormulaFunctionDefinitionBase.getFunctionFromLibrary(library, t);
                    if (function instanceof ExternalFunction)
                        addExternalFunction((ExternalFunction) function);
                    else
                        addFunction(function);
                }
            }
            catch(FormulaFunctionSetupException exc)
            {
                // trap errors and continue loading other functions.
                logger.error("Error adding function number " + t + " in the library '" // CR_TRANSLATE_NAME
                    + FormulaFunctionDefinitionBase.getLibraryName(library) + "'", exc); // CR_TRANSLATE_NAME
            }
        }
    }

    /**
     * @see #addFunctionsFromLibrary(FormulaFunctionLibrary, boolean)
     */
    public void removeFunctionsFromLibrary(FormulaFunctionLibrary library)
    {
        int size = 0;
        try
        {
            // Unlike adding, a failing size is only logged. size stays 0, so nothing is removed
            // and no exception reaches the caller.
            size = library.size();
        }
        catch(Exception ex)
        {
            logger.error("Exception thrown calling size method on library while trying to remove functions " // CR_TRANSLATE_NAME
                + "from the library'" + FormulaFunctionDefinitionBase.getLibraryName(library) + "'", ex); // CR_TRANSLATE_NAME
        }
        for (int t = 0; t < size; t++)
        {
            // Any exception is logged and skipped, so one bad index does not stop removal of the
            // rest.
            try
            {
                removeFunction(library.getFunction(t));
            }
            catch(Exception exc)
            {
                // trap errors and continue removing other functions.
                logger.error("Error removing external function number " + t + " in the library'" // CR_TRANSLATE_NAME
                    + FormulaFunctionDefinitionBase.getLibraryName(library) + "'", exc); // CR_TRANSLATE_NAME
            }
        }
    }

    /**
     * Adds the given external function.
     */
    private void addExternalFunction(ExternalFunction f)
        throws FormulaFunctionSetupException
    {
        // The function is registered before the tree entry is made, so a rejected function never
        // appears under "External Functions".
        addFunction(f);
        if (functionTree != null)
            functionTree.getOrCreateSubdirectory("External Functions").getOrCreateSubdirectory(f.getLibraryName()).addFunction(f); // CR_TRANSLATE_NAME
    }

    /**
     * Adds the given directory to the collection of directory trees.
     *
     * @param dir  the directory tree to add
     * @exception FormulaFunctionSetupException
     */
    public void addDirectory(FormulaFunctionDirectory dir)
        throws FormulaFunctionSetupException
    {
        // A fresh visited set per call means duplicate detection covers only this one tree. The
        // same directory may still be added again in a later call.
        addDirectoryRecursive(dir, functionTree, new HashSet());
    }

    /**
     * @param visited  the directories added so far
     */
    private void addDirectoryRecursive(FormulaFunctionDirectory dir, FunctionTree list, Set visited)
        throws FormulaFunctionSetupException
    {
        // A null directory, at the top or among subdirectories, is ignored.
        if (dir == null)
            return;

        // A directory reached twice, whether through a shared subtree or a cycle, fails here
        // instead of recursing without end.
        if (visited.add(dir) == false)
        {
            throw new FormulaFunctionSetupException("JRC00000439", "", // CR_TRANSLATE_NAME
                FormulaResources.getFactory(), "DirectoryOccursMoreThanOnce", dir.getIdentifier(), null); // CR_TRANSLATE_NAME
        }

        // do functions first
        FormulaFunctionDefinition[] functions = dir.getFunctions();
        // A null function array counts as empty. A directory's own functions are registered before
        // any of its subdirectories.
        int len = functions == null ? 0 : functions.length;
        for (int t = 0; t < len; t++)
        {
            addFunction(functions[t]);
            if (list != null)
                list.addFunction(functions[t]);
        }

        // add subdirectories
        Set identifiers = new HashSet();
        // Sibling identifiers must be unique because each names a child node in the display tree.
        // This is enforced even when no tree is built.
        FormulaFunctionDirectory[] subdirectories = dir.getDirectories();
        len = (subdirectories == null) ? 0 : subdirectories.length;
        for (int t = 0; t < len; t++)
        {
            if (subdirectories[t] != null)
            {
                String identifier = subdirectories[t].getIdentifier();
                if (identifiers.add(identifier) == false)
                {
                    throw new FormulaFunctionSetupException("JRC00000440", "", FormulaResources.getFactory(), // CR_TRANSLATE_NAME
                        "DuplicateDirectoryIdentifier", identifier, null); // CR_TRANSLATE_NAME
                }
                // With no tree, null is passed down, so the whole subtree is registered without
                // display nodes.
                addDirectoryRecursive(subdirectories[t], list == null ? null : list.getOrCreateSubdirectory(identifier), visited);
            }
        }
    }

    /**
     * Constructs a new FunctionManager with the given parent FunctionManager.
     */
    public FunctionManager(FunctionManager parent)
    {
        // Only the no-argument constructor registers the built-in functions. A manager built here
        // starts empty and relies on the parent for lookups.
        this.parentManager = parent;
    }

    /**
     * A tree of formula functions organized for display.  (Do not use this for looking up functions.)  It is only
     * built when debug logging is enabled, otherwise it is null.
     */
    private final FunctionTree functionTree = logger.isDebugEnabled() ? new FunctionTree("root") : null; // CR_TRANSLATE_NAME

    /**
     * Constructs a new FunctionManager with the builtin functions.
     */
    public FunctionManager()
    {
        // The built-in manager is always a root with no parent.
        this(null);
        // This runs after every field initializer, so functionTree is already set when the
        // primordial directory is added.
        registerPrimordialDirectory();
    }

    //  Register all crystal-defined functions into the function manager.
    private void registerPrimordialDirectory()
    {
        try
        {
            addDirectory(PrimordialFunctionDirectory.getInstance());
        }
        catch(FormulaFunctionSetupException ex)
        {
            // Failing to load the built-ins is fatal, so the no-argument constructor never yields
            // a manager without them.
            logger.error("Failed to create a formula function manager", ex);
            throw new IllegalStateException("Failed to setup the formula service!");
        }
    }

    /**
     * Adds the given function to the collection of defined functions.
     */
    public void addFunction(FormulaFunctionDefinition func)
        throws FormulaFunctionSetupException
    {
        // External functions always get the syntax-conflict checks. Other functions get them, plus
        // verifyContract, only when debug logging is on.
        boolean doDebug = false;
        if (logger.isDebugEnabled())
        {
            doDebug = true;
            logger.debug("Defining '" + FormulaFunctionDefinitionBase.toString(func) + "'..."); // CR_TRANSLATE_NAME
        }

        if (doDebug && !(func instanceof ExternalFunction))
            FormulaFunctionDefinitionBase.verifyContract(func);

        if (doDebug || func instanceof ExternalFunction)
        {
            // Make sure the function is not already defined with a different syntax
            checkSyntaxConflict(func, null);
            // Each call checks only a table other than the function's own. Overloads within one
            // syntax pass, but the same identifier in another syntax table is rejected.
            checkSyntaxConflict(func, FormulaInfo.Syntax.crystalSyntax);
            checkSyntaxConflict(func, FormulaInfo.Syntax.basicSyntax);
        }

        String functionName = func.getIdentifier();

        // Families are keyed by identifier within the table for the function's syntax. A family is
        // created on first use.
        Map familyTable = familiesFor(FormulaFunctionDefinitionBase.getSyntax(func));
        FunctionGroup family = (FunctionGroup) familyTable.get(functionName);

        // Create new empty family if necessary
        if (family == null)
        {
            family = new FunctionGroup(functionName);
            familyTable.put(functionName, family);
        }

        // add function to appropriate family
        List functions = family.register(func);
        // register returns null when nothing was replaced, and then the tree is left alone.
        if (functionTree != null && functions != null)
        {
            for (int index = 0; index < functions.size(); index++)
                functionTree.removeFunctionEverywhere((FormulaFunctionDefinition) functions.get(index));
        }
        if (logger.isInfoEnabled())
            logger.info("Defined '" + FormulaFunctionDefinitionBase.toString(func) + "'"); // CR_TRANSLATE_NAME
    }

    /**
     * Removes the given function from the collection of defined functions.
     */
    public void removeFunction(FormulaFunctionDefinition function)
    {
        // A null function, or a name with no family in its syntax table, is a no-op.
        if (function == null)
            return;

        String functionName = function.getIdentifier();

        Map familyTable = familiesFor(FormulaFunctionDefinitionBase.getSyntax(function));
        FunctionGroup family = (FunctionGroup) familyTable.get(functionName);

        if (family == null)
            return;

        family.removeDefinition(function);

        // if there are no more functions for this name, remove the entire family.
        if (family.getFunctions().size() == 0)
            familyTable.remove(functionName);

        if (functionTree != null)
            functionTree.removeFunctionEverywhere(function);
    }

    /**
     * Checks that the given function does not have syntax conflicts.
     */
    private void checkSyntaxConflict(FormulaFunctionDefinition func, FormulaInfo.Syntax syntax)
        throws FormulaFunctionSetupException
    {
        // The function's own syntax table is skipped so that overloads of the same name can
        // coexist.
        if (FormulaFunctionDefinitionBase.getSyntax(func) != syntax)
        {
            Map defFams = familiesFor(syntax);
            FunctionGroup defFa = (FunctionGroup) defFams.get(func.getIdentifier());
            if (defFa != null)
            {
                throw new FormulaFunctionSetupException("JRC00000441", "", // CR_TRANSLATE_NAME
                    FormulaResources.getFactory(), "FunctionDefinedWithDifferentSyntax", syntax, func); // CR_TRANSLATE_NAME
            }
        }
    }

    /**
     * Finds the function family in this model with the given name and of the given syntax, or in one of the parent models.
     */
    FunctionGroup findFamily(String name, FormulaInfo.Syntax syntax)
    {
        // Null is rejected because a null syntax means the any-syntax table, not all tables.
        if (syntax == null)
            throw new NullPointerException("A syntax must be given");
        FunctionGroup family = null;
        // Lookup order is any-syntax, then the given syntax, then the parent. A local family hides
        // a parent family of the same name completely.
        Map families = familiesFor(null);
        family = (FunctionGroup) families.get(name);
        if (family == null)
        {
            families = familiesFor(syntax);
            family = (FunctionGroup) families.get(name);
            if (family == null && parentManager != null)
                family = parentManager.findFamily(name, syntax);
        }
        return family;
    }

    /**
     * @return a map from function identifiers to FunctionFamily's for the given syntax choice.  Note that a null syntax
     * will produce a Map of families for functions which can work with any syntax, not all families.
     */
    private Map<String, FunctionGroup> familiesFor(FormulaInfo.Syntax syntax)
    {
        if (syntax == null)
            return anySyntaxFamilies;
        if (syntax == FormulaInfo.Syntax.crystalSyntax)
            return crystalSyntaxFamilies;
        if (syntax == FormulaInfo.Syntax.basicSyntax)
            return basicSyntaxFamilies;
        // Only the three known syntaxes map to a table. Anything else asserts and returns null.
        CrystalAssert.ASSERT(false);
        return null;
    }

}
