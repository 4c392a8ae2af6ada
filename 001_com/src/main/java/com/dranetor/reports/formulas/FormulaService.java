package com.dranetor.reports.formulas;

import com.dranetor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class FormulaService {

    private final FormulaClient client;
    private final FunctionManager functionManager;

    /**
     * Builds an evaluation list in which every formula comes after the formulas it references.
     */
    public static List<FormulaDefinitionBase> makeFormulaListInEvaluationOrder(
        Collection<? extends FormulaDefinitionBase> formulas)
    {
        if (formulas == null) {
            return null;
        }

        List<FormulaDefinitionBase> optimizedList = new ArrayList<FormulaDefinitionBase>();
        Set<FormulaDefinitionBase> unadded = new LinkedHashSet<FormulaDefinitionBase>(formulas);

        // Each pass takes the first formula still waiting in insertion order and adds it, along
        // with everything it references, so the loop runs at most once per formula. Example: with
        // input order [A, B], where A references B, the result is [B, A].
        while (unadded.size() > 0) {
            addToEvaluationOrder(unadded.iterator().next(), unadded, optimizedList);
        }

        return optimizedList;
    }


    /**
     * Adds the formula after all formulas it references, unless it was already added.
     */
    private static void addToEvaluationOrder(FormulaDefinitionBase formula,
        Set<FormulaDefinitionBase> unadded, List<FormulaDefinitionBase> optimizedList)
    {
        // The formula is removed before its references are visited. This ensures each formula is
        // added only once and stops a reference cycle from recursing forever. Inside a cycle, the
        // formula reached first ends up after the others, so the order is not strictly
        // dependency-safe for cycles.
        if (!unadded.remove(formula)) {
            return;
        }
        for (OperandField field : formula.getFormulaInfo().getOperandFields()) {
            // Only operands that are themselves formulas affect the order. Other fields carry no
            // evaluation dependency.
            if (field instanceof FormulaDefinitionBase) {
                addToEvaluationOrder((FormulaDefinitionBase) field, unadded, optimizedList);
            }
        }
        optimizedList.add(formula);
    }


    /**
     * Is the given specifier a valid name for a formula language element
     * (function or field)?.<br><br>
     */
    public static boolean isValidFormulaLanguageName(String p)
    {
        if(p == null)
        {
            return false;
        }

        int len = p.length();
        // A name must start with a letter or an underscore, and every following character must be
        // a letter, a digit or an underscore. Character.isLetter also accepts non-ASCII letters.
        if ((len==0) || (!Character.isLetter(p.charAt(0)) && (p.charAt(0)!='_')))
        {
            return false;
        }
        // A lone underscore passes the first-character check, so it is rejected here. Names such
        // as "_a" stay valid.
        if(p.equals("_"))
        {
            return false;
        }
        for(int i = 1; i < len; i++)
        {
            char c = p.charAt(i);
            if(!Character.isLetter(c) && !Character.isDigit(c) && c != '_')
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Is the given string a reserved name in one of the formula syntaxes?
     */
    public static boolean isReservedName(String p_name, FormulaInfo.Syntax p_ignore)
    {
        return ReservedNameChecker.isReservedWord(p_name, p_ignore);
    }


    /**
     * Is the given name a defined formula language name, i.e. a function or a keyword?
     * @param name the name in question
     * @return true if the given name is a defined name in the formula language
     */
    public boolean isDefinedFormulaLanguageName(String name)
    {
        // The name is lower-cased with the parser's locale before lookup. A null name throws
        // NullPointerException here.
        name = name.toLowerCase(FormulaParser.LOCALE);
        return isReservedName(name, null) ||
               getFunctionManager().findFamily(name, FormulaInfo.Syntax.crystalSyntax) != null ||
               getFunctionManager().findFamily(name, FormulaInfo.Syntax.basicSyntax) != null;
    }


    /**
     * Creates the formula service.
     *
     * @param p_client the formula client interface instance
     * @param p_functionManager the instance of the function manager; a new one is created if null
     */
    public FormulaService(FormulaClient p_client, FunctionManager p_functionManager)
    {
        if(p_client == null)
        {
            throw new NullPointerException("A formula client interface must be given.");
        }
        client = p_client;
        // When no function manager is given, each service gets its own new instance rather than a
        // shared one.
        functionManager = p_functionManager ==null ? new FunctionManager () : p_functionManager;
    }


    /**
     * Creates the formula service.
     *
     * @param p_client the formula client interface instance
     */
    public FormulaService(FormulaClient p_client)
    {
        this(p_client, null);
    }


    /**
     * Gets the formula client.
     *
     * @return the formula client
     */
    public FormulaClient getClient()
    {
        return client;
    }


    /**
     * Gets the function manager.
     *
     * @return the function manager
     */
    public FunctionManager getFunctionManager()
    {
          return functionManager;
    }


    /**
     * Creates the parse tree of a formula.
     *
     * @param p_field the formula
     * @return either null if the formula is empty or the root node that
     * represents the formula
     * @throws FormulaException if there was an error (e.g. syntax error)
     * while parsing the formula
     */
    public ExpressionNode parse(FormulaDefinitionBase p_field)
        throws FormulaException
    {
        return parse(p_field, true);
    }


    /**
     * Creates the parse tree of a formula.
     *
     * @param p_field the formula
     * @param p_preparseForComplexity Should we preparse the formula
     * for complexity? pass true always!
     * @return either null if the formula is empty or the root node that
     * represents the formula
     * @throws FormulaException if there was an error (e.g. syntax error)
     * while parsing the formula
     */
    public ExpressionNode parse(FormulaDefinitionBase p_field, boolean p_preparseForComplexity)
        throws FormulaException
    {
        if(p_field == null)
        {
            throw new NullPointerException("A formula must be given.");
        }
        return p_field.getFormulaInfo().parseExpression(p_preparseForComplexity);
    }

    /**
     * Gets the value of the given formula.
     *
     * @param p_parseTree the parse tree of the formula that should be evaluated
     * @param p_context the formula context that contains the field values to use
     * @return the simplified expression or <code>null</code> if the formula was empty
     * @throws FormulaException if there was an error (e.g. syntax error) while
     * parsing the formula
     */
    public FormulaValue simplifyToValue(ExpressionNode p_parseTree, FormulaContext p_context)
        throws FormulaException
    {
        // ugly, but works as we are currently not really in the context of a formula ...
        DummyFormulaDefinition dummyDefinition = new DummyFormulaDefinition(this);
        FormulaInfo dummyInfo = dummyDefinition.getFormulaInfo();
        return dummyInfo.evaluateWithVariables(
            p_parseTree, p_context, null, null);
    }


    /**
     * Gets the value of the given formula.
     *
     * @param p_parseTree the parse tree of the formula that should be evaluated
     * @return the simplified expression or <code>null</code> if the formula was empty
     * @throws FormulaException if there was an error (e.g. syntax error) while parsing
     * the formula
     */
    public FormulaValue simplifyToValue(ExpressionNode p_parseTree)
        throws FormulaException
    {
        return simplifyToValue(p_parseTree, NullFormulaContext.instance);
    }


    /**
     * Simplifies a parse tree into a decompilable parse tree.
     *
     * @param p_parseTree the parse tree to simplify
     * @param p_formulaInfo the formula to get settings from
     * @return the simplified expression or <code>null</code> if the formula was empty
     * @throws FormulaException if there was an error (e.g. syntax error) while parsing
     */
    public ExpressionNode simplify(ExpressionNode p_parseTree, FormulaDefinitionBase p_formulaInfo)
        throws FormulaException
    {
        if(p_formulaInfo == null)
        {
            throw new NullPointerException("A formula must be given.");
        }
        return p_formulaInfo.getFormulaInfo().simplifyExpression(
            p_parseTree, NullFormulaContext.instance);
    }


    /**
     * Creates the text of a parse tree.
     *
     * @param p_parseTree the parse tree to convert
     * @param p_syntax the syntax in which the text should be presented
     * @return the text of the parse tree
     * @throws FormulaException if the parse tree is too deep to be converted
     */
    public String toFormulaText(ExpressionNode p_parseTree, FormulaInfo.Syntax p_syntax)
        throws FormulaException
    {
        if(p_parseTree == null)
        {
            throw new NullPointerException("A parse tree must be given.");
        }
        if(p_syntax == null)
        {
            throw new NullPointerException("A syntax must be given.");
        }
        // Text can only be produced in Crystal syntax, so converting to any other syntax fails
        // here.
        if(p_syntax != FormulaInfo.Syntax.crystalSyntax)
        {
            throw new UnsupportedOperationException("Only Crystal syntax is supported so far.");
        }
        try
        {
           // Very deep trees can overflow the stack during recursive text generation. The
           // StackOverflowError is turned into a FormulaException so callers can handle it as an
           // ordinary formula error.
           return p_parseTree.toFormulaText(p_syntax, 0);
        }
        catch(StackOverflowError e)
        {
           throw new FormulaException("JRC00000435","", FormulaResources.getFactory(), "StackOverflow", null);
        }
    }


    /**
     * Compiles the given formula.
     *
     * @param p_field the formula to compile
     * @param p_formulaContext the formula context of the formula
     * @throws FormulaException if there was an error (e.g. syntax error) while compiling
     */
    public void compile(FormulaDefinitionBase p_field, FormulaContext p_formulaContext)
        throws FormulaException
    {
        if(p_field == null)
        {
            throw new NullPointerException("A formula must be given.");
        }
        p_field.getFormulaInfo().compile(p_formulaContext);
    }


    /**
     * Converts a formula that is in a different syntax into the given syntax.
     *
     * @param p_field the formula to convert
     * @param p_syntax the syntax into which to convert the formula
     * @throws FormulaException if there was an error (e.g. syntax error) while compiling
     */
    public void convertFormula(FormulaDefinitionBase p_field, FormulaInfo.Syntax p_syntax)
        throws FormulaException
    {
        FormulaInfo fi = p_field.getFormulaInfo();

        // A formula already in the target syntax is left untouched, without being parsed.
        if(fi.getSyntax() == p_syntax)
        {
            return;
        }

        ExpressionNode parseTree = parse(p_field);
        if(parseTree != null)
        {
            try
            {
                // multioperators will be simplified when
                // converting from basic syntax.
                if((fi.getSyntax() == FormulaInfo.Syntax.basicSyntax) &&
                    (parseTree instanceof MultiOperatorNode))
                {
                    // Only a top-level MultiOperatorNode from basic syntax is rewritten. Nested
                    // ones are copied by buildOperandTree without this step.
                    parseTree = simplifyMultiOperator((MultiOperatorNode)parseTree);
                }
                // toFormulaText rejects every target syntax other than Crystal, throwing
                // UnsupportedOperationException.
                fi.setText(toFormulaText(parseTree, p_syntax), p_syntax);
            }
            catch(StackOverflowError e)
            {
               throw new FormulaException("JRC00000436","", FormulaResources.getFactory(), "StackOverflow", fi);
            }
        }
        else
        {
            // An empty formula has no parse tree and keeps empty text, but it is still switched to
            // the target syntax.
            p_field.getFormulaInfo().setText("", p_syntax);
        }
    }


    /**
     * Is the given field null (i.e. is its result null or evaluated to null)?
     *
     * @param p_result the result of the field's evaluation (or of a subexpression)
     * @param p_field the field that yielded this result (if any)
     * @param p_context the formula context
     * @param p_function a function that will be responsible on how to handle a true
     * return value (if any)
     * @return true if the field's value is null or evaluated to null
     * for the given formula
     * @throws OperandField.NullNotAllowedException if the field is not allowed to be null in the
     * given formula
     */
    public static boolean isNull(CrystalValue p_result, OperandField p_field,
                                 FormulaContext p_context, FormulaFunctionDefinition p_function)
        throws OperandField.NullNotAllowedException
    {
        // A non-null result is never treated as null, whatever the field or context.
        if(p_result != null)
        {
            return false;
        }
        if(p_field == null)
        {
            return true;
        }
        // A field that checks itself decides alone, and the context is not consulted. Its answer is
        // whether the null counts as null (a parameter: true for an optional one under HasValue).
        if(p_field instanceof OperandField.VerifyNullOperandField)
        {
            return ((OperandField.VerifyNullOperandField)p_field).treatNullAsNonNull(p_function);
        }
        // Only a NullVerifierContext can make a null value count as non-null. Any other context
        // treats it as null.
        return (p_context instanceof NullVerifierContext)
            ? !((NullVerifierContext)p_context).treatNullAsNonNull(p_field)
            : true;
    }


    /**
     * Simplifies the given MultiOperatorNode to its previous version.
     *
     * @param p_mon the MultiOperatorNode to simplify
     * @return the simplified ParentNode
     */
    private ExpressionNode simplifyMultiOperator(MultiOperatorNode p_mon)
    {
        if(p_mon == null)
        {
            return null;
        }
        OperandCollector oc= buildOperandTree(p_mon);
        // The else assignments are stripped only when exactly two else variables were counted and
        // the second-to-last top-level node is an else assignment or an if sequence whose branches
        // all end in one.
        if(oc.hasTrailingElse())
        {
            removeElseAssignments(oc.getNodes());
        }
        return oc.getNodes();
    }

    /**
     * Copies the given node tree, counting else variables and collapsing
     * if sequences whose statements all end in a boolean value.
     */
    private OperandCollector buildOperandTree(ParentNode p_pn)
    {
        OperandCollector conv = new OperandCollector(p_pn);

        for(int i = 0; i < p_pn.size(); i++)
        {
            ExpressionNode child = p_pn.get(i);
            // Nodes with no children are copied as they are and counted if they are else
            // variables. Any node with children is assumed to be a ParentNode and is copied
            // recursively.
            if((child==null)||(child.size()==0))
            {
                conv.addNode(child);
            }
            else
            {
                conv.addChild(buildOperandTree((ParentNode)child));
            }
        }

        if(p_pn.getNodeType()==ExpressionNodeType.IfSequence)
        {
            // check if the if sequence can be endIf() sequence
            FormulaValueType endIfType = null;
            ParentNode ifSequence = conv.getNodes();
            for(int i = 0; i < p_pn.size(); i++)
            {
                ExpressionNode statement =
                    ((ConditionalNode)ifSequence.get(i)).getStatement();

                // A branch that is not a parent node, or that has fewer than two statements,
                // cannot carry a trailing bool, so collapsing is abandoned.
                if(!(statement instanceof ParentNode)||(statement.size()<2))
                {
                    return conv;
                }

                // last operand has to be a bool value
                ExpressionNode lastOperand = ((ParentNode)statement).get(statement.size()-1);
                if(lastOperand== null||
                   lastOperand.getNodeType()!= ExpressionNodeType.Value||
                   lastOperand.getFormulaValueType()!=FormulaValueType.bool)
                {
                    return conv;
                }

                // all statements' lastOperand-1 must be of the same type
                lastOperand = ((ParentNode)statement).get(statement.size()-2);
                if((lastOperand== null)||
                    ((endIfType!=null)&&(endIfType!=lastOperand.getFormulaValueType())))
                {
                    return conv;
                }

                // The first branch fixes the type that every later branch must match.
                if(endIfType==null)
                {
                    endIfType=lastOperand.getFormulaValueType();
                }
            }

            // drop the trailing bool values and give the sequence the common type
            for(int i = 0; i < conv.getNodes().size(); i++)
            {
                ConditionalNode cn = (ConditionalNode)conv.getNodes().get(i);
                ParentNode statement = (ParentNode)cn.getStatement();
                statement.remove(statement.size()-1);
                statement.valueType=endIfType;
                cn.valueType=endIfType;
            }
            conv.getNodes().valueType=endIfType;
        }
        return conv;
    }


    /**
     * Removes all else assignments inside of if sequences
     */
    private void removeElseAssignments(ParentNode p_pn)
    {
        for(int i = 0; i < p_pn.size(); i++)
        {
            ExpressionNode child = p_pn.get(i);
            if(child==null)
            {
                continue;
            }

            // else assignment?
            if(isElseAssignment(child))
            {
                // The assignment is replaced by its right operand, so the value is kept and the
                // store into the else variable is dropped. The replacement is then checked in its
                // own right below.
                p_pn.set(i, ((BinaryOperatorNode)child).getRightOperand());
                child = ((BinaryOperatorNode)child).getRightOperand();
            }

            if((child.size()==0))
            {
                if(child.getNodeType()==ExpressionNodeType.VariableValue&&
                    ((VariableNode)child).isReturnVariable())
                {
                    // The index is decremented after removal so the element that moved into this
                    // slot is not skipped.
                    p_pn.remove(i);
                    i--;
                }
            }
            else
            {
                removeElseAssignments((ParentNode)child);
            }
        }
    }


    /**
     * Checks if the given node is an else assignment
     */
    private boolean isElseAssignment(ExpressionNode p_node)
    {
        if(p_node==null)
        {
            return false;
        }
        if(p_node.getNodeType()!=ExpressionNodeType.Assign)
        {
            return false;
        }
        ExpressionNode leftop = ((BinaryOperatorNode)p_node).getLeftOperand();
        if(leftop.getNodeType()!=ExpressionNodeType.VariableReference)
        {
            return false;
        }
        return (((VariableNode)leftop).isReturnVariable());
    }


    /**
     * Checks if every branch of an if sequence ends in an else assignment
     * or in another such if sequence
     */
    private boolean isElseChain(ParentNode p_pn)
    {
        for(int i = 0; i < p_pn.size(); i++)
        {
            ExpressionNode statement = ((ConditionalNode)p_pn.get(i)).getStatement();
            if(!(statement instanceof ParentNode))
            {
                return false;
            }
            // A parent statement is assumed to have at least one child, since get(size-1) is read
            // without a size check.
            ExpressionNode lastElem = ((ParentNode)statement).get(statement.size()-1);
            if(lastElem==null)
            {
                 return false;
            }
            if(isElseAssignment(lastElem))
            {
                continue;
            }
            if(lastElem.getNodeType()!=ExpressionNodeType.IfSequence)
            {
                return false;
            }
            if(!isElseChain((ParentNode)lastElem))
            {
                return false;
            }
        }
        return true;
    }


    /**
     * Determines if a formula is already compiled or if it can be successfully compiled.
     *
     * @param p_field the formula to compile
     * @param p_context the formula context of the formula
     * @return <code>true</code> if the formula is currently compiled or could be compiled
     *   successfully, <code>false</code> if it could not be compiled due to some exception.
     */
    public static boolean isSuccessfullyCompiled(FormulaDefinitionBase p_field, FormulaContext p_context)
    {
        // Already valid code short-circuits, so compile is not invoked again.
        if (p_field.getFormulaInfo().hasValidCode())
        {
            return true;
        }
        else
        {
            try
            {
                // Only a FormulaException counts as failure. Any other exception propagates to the
                // caller.
                p_field.compile(p_context);
                return true;
            }
            catch (FormulaException fe)
            {   // we failed
                return false;
            }
        }
    }



    /**
     * Get a field expression for a formula.
     *
     * @param p_formulaField the formula to compile
     * @param p_context the formula context in which to compile this field expression
     * @param p_ignoreErrors <code>true</code> if syntax errors should be ignored
     * @param p_options if not <code>null</code>, an instance that contains options
     * that may modify the default behavior
     *
     * @return a field expression that contains the generated expression node according
     * to the given parameters
     */
    public FieldExpression getFieldExpression(FormulaDefinition p_formulaField,
                                              FormulaContext p_context,
                                              boolean p_ignoreErrors,
                                              FieldExpression.Options p_options)
    {
        if (p_formulaField == null)
        {
            throw new NullPointerException("A formula must be given.");
        }
        return p_formulaField.getFormulaInfo().toFieldExpression(
            p_context, p_ignoreErrors, p_options);
    }


    /**
     * Evaluates a formula and returns its data value.
     *
     * @param p_field the formula to evaluate
     * @param p_formulaContext the formula context in which to evaluate the formula
     * @return the result of the evaluation of the formula or <code>null</code>.
     * @throws FormulaException
     */
    public FormulaValue evaluate(FormulaDefinition p_field,
                                 FormulaContext p_formulaContext)
        throws FormulaException
    {
        if(p_field==null)
        {
            throw new NullPointerException("A formula must be given.");
        }
        return p_field.getFormulaInfo().evaluate(p_formulaContext);
    }


    /**
     * Publishes the given custom function.
     *
     * @param p_cfd the custom function to publish
     * @param p_parameterNames the names of the parameters
     */
    public void publish(CustomFunctionDefinition p_cfd, String[] p_parameterNames)
    {
        if (p_cfd==null)
        {
            throw new NullPointerException("A custom function must be given.");
        }
        p_cfd.getFormulaInfo().publishFunction(p_parameterNames);
    }


    /**
     * removes the given custom function
     *
     * @param p_cfd the custom function to remove
     */
    public void unpublish(CustomFunctionDefinition p_cfd)
    {
        if (p_cfd==null)
        {
            throw new NullPointerException("A custom function must be given.");
        }
        p_cfd.getFormulaInfo().removeCustomFunction();
    }


    /**
     * Gets the list of known syntaxes in Formula language.
     *
     * @return a list of formula language syntax metadata objects
     */
    public FormulaLanguageObject[] getSyntaxes()
    {
        return FormulaLanguageMetadataContainer.languages;
    }


    /**
     * Gets the list of known formula value types in Formula language.
     *
     * @return a list of formula language formula value type metadata objects
     */
    public FormulaLanguageObject[] getFormulaValueTypes()
    {
        return FormulaLanguageMetadataContainer.valueTypes;
    }


    /**
     * Gets the list of known function types in Formula language.
     *
     * @return a list of formula language function type metadata objects
     */
    public FormulaLanguageObject[] getFunctionTypes()
    {
        return FormulaLanguageMetadataContainer.functionTypes;
    }


    /**
     * Gets the list of known formula language keywords in the given syntax.
     *
     * @param p_syntax the formula syntax for which to get all keywords
     *
     * @return a list of formula language keyword metadata objects
     */
    public FormulaLanguageObject[] getKeywords(FormulaInfo.Syntax p_syntax)
    {
        return ReservedNameChecker.getKeywords(p_syntax);
    }


    /**
     * Gets a list of metadata objects describing all functions in Formula
     * language that match the given filter.
     *
     * @param p_namedFilters if given this will return all functions with the
     * given features; use null to return all known functions
     * @return a list of formula language function metadata objects
     */
    public FormulaLanguageFunctionObject[] getFunctions(FormulaLanguageFunctionFilter p_namedFilters)
    {
        FormulaLanguageFunctionFilter filter = p_namedFilters;
        if(filter==null)
        {
            // A null filter is replaced by a default filter, and its fields decide which functions
            // pass. For example, a null syntax passes every function's syntax.
            filter = new FormulaLanguageFunctionFilter();
        }
        List functionObjects = new ArrayList();
        List functionDefinitions = functionManager.getAllFunctionsForSyntax(filter.syntax);
        for(int i = 0; i < functionDefinitions.size(); i++)
        {
            FormulaLanguageFunctionObject functionObject =
                FormulaLanguageFunctionObjectWrapper.wrap(
                        (FormulaFunctionDefinition)functionDefinitions.get(i));
            if(matchesFilter(functionObject, filter))
            {
                functionObjects.add(functionObject);
            }
        }
        FormulaLanguageFunctionObject[] result =
            new FormulaLanguageFunctionObject[functionObjects.size()];
        for(int i = 0; i < functionObjects.size(); i++)
        {
            result[i] = (FormulaLanguageFunctionObject)functionObjects.get(i);
        }
        return result;
    }



    private boolean matchesFilter(FormulaLanguageFunctionObject p_function,
                                  FormulaLanguageFunctionFilter p_filter)
    {
        // The name comparison ignores case using the parser's locale. Each filter field that is
        // non-null must match, and together they narrow the result.
        if(p_filter.name!=null &&
           StringUtil.equalsIgnoreCase(p_filter.name, p_function.getName(), FormulaParser.LOCALE)==false)
        {
            return false;
        }
        if(p_filter.syntax!=null)
        {
            boolean include=false;
            FormulaInfo.Syntax[] syntaxes = p_function.getSyntaxes();
            for(int j = 0; j < syntaxes.length; j++)
            {
                if(p_filter.syntax==syntaxes[j])
                {
                    include=true;
                    break;
                }
            }
            if(!include)
            {
                return false;
            }
        }
        if(p_filter.visibleSyntax!=null)
        {
            // only include function if p_filter.visibleSyntax is one of its visible syntaxes
            boolean include=false;
            FormulaInfo.Syntax[] visibleSyntaxes=p_function.getVisibleSyntaxes();
            for(int j = 0; j < visibleSyntaxes.length; j++)
            {
               if(p_filter.visibleSyntax==visibleSyntaxes[j])
               {
                  include=true;
                  break;
               }
            }
            if(!include)
            {
               return false;
            }
        }


        return true;

    }


    /**
     * Which operands of the given field are only used in
     * the given aggregation function.
     *
     * @return a list of {@link OperandField}s that are only used
     *   in the aggregation function contained in the passed in
     *   {@link FormulaDefinitionBase}; returns <code>null</code>
     *   if the formula could not be compiled
     */
    public List getOperandsToBeRemoved(final FormulaDefinitionBase p_field,
                                       final FormulaFunction p_function)
    {
        ExpressionNode node = null;
        try {
            ExpressionNode parsedField = p_field.getFormulaInfo().parseExpression();
            node = p_field.getFormulaInfo().applyVoid(parsedField);
        } catch (FormulaException e) {
            // If parsing or preparation fails, the null return tells callers the formula could not
            // be compiled.
            CrystalAssert.ASSERT(false);
            return null;
        }
        Set aggFieldOperands = new HashSet();
        Set otherFieldOperands = new HashSet();
        collectFieldOperands(node, p_function,
                             aggFieldOperands, otherFieldOperands);

        List toBeRemoved = new ArrayList();
        Iterator operandIterator = aggFieldOperands.iterator();
        while( operandIterator.hasNext()) {
            OperandField operand = (OperandField)operandIterator.next();
            // An operand is removable only if it never appears outside the target function. For
            // example, a field used both as an argument to the function and elsewhere is kept.
            if ( ! otherFieldOperands.contains( operand)) {
                toBeRemoved.add( operand);
            }
        }
        return toBeRemoved;
    }


    private void collectFieldOperands(ExpressionNode p_node,
                                      final FormulaFunction p_function,
                                      Set aggFieldOperands, Set otherFieldOperands)
    {
        if ( p_node == null)
        {
            return;
        }
        if ( p_node instanceof FieldNode)
        {
            FieldNode fn = (FieldNode)p_node;
            otherFieldOperands.add( fn.getField());
        }
        else if ( p_node instanceof FunctionNode)
        {
            FunctionNode functionNode = ( FunctionNode)p_node;
            // The function is matched by identity. Inside a matching call only direct field
            // arguments are gathered, and nested expressions are not searched.
            if ( functionNode.function == p_function)
            {   // we've found the function
                for ( int j = 0; j < functionNode.size(); j ++)
                {
                    ExpressionNode operandNode = functionNode.get(j);
                    if ( operandNode instanceof FieldNode)
                    {
                        FieldNode fn = (FieldNode)operandNode;
                        aggFieldOperands.add( fn.getField());
                    }
                }
            }
            else
            {   // this is not the function, check the operands
                for ( int j = 0; j < functionNode.size(); j ++)
                {
                    collectFieldOperands( functionNode.get(j), p_function,
                                          aggFieldOperands, otherFieldOperands);
                }
            }
        }
        else if ( p_node instanceof ParentNode)
        {
            ParentNode others = (ParentNode)p_node;
            for ( int j = 0; j < others.size(); j ++)
            {
                collectFieldOperands( others.get(j), p_function,
                                      aggFieldOperands, otherFieldOperands);
            }
        }
    }


    private static final class DummyFormulaDefinition implements FormulaDefinitionBase
    {
        private final FormulaService service;
        private final FormulaInfo formulaInfo;

        public DummyFormulaDefinition(FormulaService svc)
        {
            this.service = svc;
            formulaInfo = new FormulaInfo(svc, this);
            // Empty Crystal text gives a formula that exists only to lend its settings to
            // simplifyToValue.
            formulaInfo.setText("", FormulaInfo.Syntax.crystalSyntax);
        }
        
        public FormulaInfo getFormulaInfo()
        {
            return formulaInfo;
        }
        public void compile(FormulaContext p_formulaContext) throws FormulaException
        {
            service.compile(this, p_formulaContext);
        }
        public FormulaValueType getRequiredFormulaValueType()
        {
            return FormulaValueType.unknown;
        }
        public void formulaInfoUpdated()
        {
        }
        public FormulaValueType getFormulaValueType()
        {
            return formulaInfo.getFormulaValueType();
        }
        public String getFormulaForm()
        {
            return "{@Dummy Formula}";
        }
        public boolean isCustomFunction()
        {
            return false;
        }
        public Set<FormulaValueType> getAllowedFormulaValueTypes()
        {
            Set<FormulaValueType> result = new HashSet<FormulaValueType>();
            // The only allowed type is unknown, because there is no real required type.
            result.add(getRequiredFormulaValueType());
            return result;
        }

    }



    private final class OperandCollector
    {
        private ParentNode nodes = null;
        private int operandCount = 0;

        private OperandCollector(ParentNode p_pn)
        {
            // The collector starts with an empty copy of the node, and the copied children are
            // appended to it one by one.
            nodes = (p_pn==null) ? null : p_pn.copyWithoutChildren();
        }

        private ParentNode getNodes()
        {
            return nodes;
        }

        private boolean hasTrailingElse()
        {
            // This is true only when exactly two else variables were counted across the whole
            // copied subtree.
            if(operandCount != 2)
            {
                return false;
            }

            // Reaching this line requires at least two else variables to have been added, so the
            // node has at least two children and this index is valid.
            ExpressionNode elseaccess = nodes.get(nodes.size()-2);
            if(!isElseAssignment(elseaccess)&&
                (elseaccess.getNodeType()!=ExpressionNodeType.IfSequence||
                 !isElseChain((ParentNode)elseaccess)))
            {
                return false;
            }
            return true;
        }

        private void addChild(OperandCollector p_child)
        {
            nodes.add(p_child.nodes);
            // Else-variable counts are summed up the tree, so the root holds the total for the
            // whole subtree.
            operandCount+=p_child.operandCount;
        }

        private void addNode(ExpressionNode p_node)
        {
            if(p_node!=null&&
               p_node.getNodeType()==ExpressionNodeType.VariableValue&&
               ((VariableNode)p_node).isReturnVariable())
            {
                operandCount++;
            }
            nodes.add(p_node);
        }
    }


    // Caches

    private final ValueNode.NodePool valueNodePool = new ValueNode.NodePool();
    ValueNode.NodePool getValueNodePool() {
        return valueNodePool;
    }

    private final ArrayPool.ExpressionNodePool expressionNodePool = new ArrayPool.ExpressionNodePool();
    ArrayPool.ExpressionNodePool getExpressionNodeArrayPool() {
        return expressionNodePool;
    }

    private final ArrayPool.FormulaValues formulaValuesPool = new ArrayPool.FormulaValues();
    public ArrayPool.FormulaValues getFormulaValueArrayPool() {
        return formulaValuesPool;
    }

    private final ArrayPool.FormulaValueReferencePool formulaValueReferencePool = new ArrayPool.FormulaValueReferencePool();
    ArrayPool.FormulaValueReferencePool getFormulaValueReferenceArrayPool() {
        return formulaValueReferencePool;
    }

}
