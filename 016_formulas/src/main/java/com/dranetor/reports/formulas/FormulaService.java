package com.dranetor.reports.formulas;

import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.ibm.icu.text.Collator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * An object that can be used to perform various formula language
 * operations for a given {@link FormulaClient}.
 */
public final class FormulaService
{
	
	private FormulaClient client;	

	private FunctionManager functionManager;
	
	/**
	 * Each service owns one instance of each pool; the package-level getters below always return
	 * these same instances.
	 */
	private ValueNode.ValueNodePool valueNodePool = new ValueNode.ValueNodePool();
	
	private FormulaArrayPool.ExpressionNodeArrayPool listPool = new FormulaArrayPool.ExpressionNodeArrayPool();
	
	private FormulaArrayPool.FormulaValueArrayPool arrayPool = new FormulaArrayPool.FormulaValueArrayPool();

	private FormulaArrayPool.FormulaValueReferenceArrayPool bufferPool = new FormulaArrayPool.FormulaValueReferenceArrayPool();

	/**
	 * Checks if a given name can be used as an identifier in a formula language function
	 * or variable definition.
	 *  
	 * @param name The candidate name to check.  If it is null, the result is always false.
	 * @return true if the name is acceptable; false, if not.
	 */
	public static boolean isValidFormulaLanguageName(String name) {
		if (name ==null) {
			return false;  // a null name can never be acceptable
		}
		final int nameLength = name.length();
		// Character.isLetter and Character.isDigit accept any Unicode letter or digit, not only
		// ASCII. For example "_a1" passes, while "1a" fails on its first character.
		if (nameLength == 0 || !(Character.isLetter(name.charAt(0)) || (name.charAt(0)=='_'))) { 
			// empty name is unacceptable; name must start with a letter or an underscore
			return false;
		}
		// Only the single underscore is rejected; "__" or "_x" pass.
		if (name.equals("_")) {
			// a lone underscore is also unacceptable
			return false;
		}
		for (int i=1; i<nameLength; i++) {
			final char c = name.charAt(i);
			if (!(Character.isLetter(c) || Character.isDigit(c) ||  c=='_')) {
				// only letters, digits and underscores are permitted
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Checks if a given name is one that is reserved so that identifiers can 
	 * not be defined with that name.
	 *  
	 * @param name the string to be checked.
	 * @param toSyntax the syntax that we convert to, or null if unknown.
	 * @return true iff the given identifier is reserved.
	 */
	public static boolean isReservedName(String name, FormulaInfo.Syntax toSyntax) {
		return BaseParser.isReserved(name, toSyntax);
	}
	
	/**
	 * Checks if a given formula language symbolic name is reserved or is the name
	 * of a function defined in the Crystal or Basic syntax.
	 * 
	 * @param name the name being queried.  It is lower-cased before it is checked.
	 * @return true iff the given identifier is defined.
	 */
	public boolean isDefinedFormulaLanguageName(String name) {
		
		// The name will be lower-cased before we test it for definition.
		final String lname = name.toLowerCase(FormulaParserBase.US_LOCALE);

		// Reserved words are checked without a target syntax. A function definition in either the
		// Crystal or the Basic syntax makes the name count as defined.
		return 
			isReservedName(lname, null)
			||
			this.getFunctionManager().findDefinition(lname, FormulaInfo.Syntax.crystalSyntax)!=null
			||
			this.getFunctionManager().findDefinition(lname, FormulaInfo.Syntax.basicSyntax)!=null	
			;

	}
	

	
	/**
	 * Creates a formula service for the given client.
	 * 
	 * @param client The client that uses this formula service.
	 * @throws NullPointerException iff the client is null.
	 */
	public FormulaService(FormulaClient client) {
		if (client==null) {
			throw new NullPointerException("A formula client interface must be given.");
		}
		this.client = client;
		functionManager = new FunctionManager();
	}

	/**
	 * Gets a string comparator for the string comparison method of the client.
	 * 
	 * @return A comparator for comparing two non-null strings.
	 */
	public Comparator getStringComparator() {
		return getStringComparatorForMethod(client.getStringComparisonMethod());
	}
	
	/**
	 * Gets a string comparator for a given string comparison method.
	 * 
	 * @param method the string comparison method being used
	 * @return A comparator for comparing two non-null strings.
	 */
	public Comparator getStringComparatorForMethod(StringComparisonMethod method) {
		// Every call configures and returns a new collator, so a comparator obtained earlier
		// keeps its strength. Method 0 uses TERTIARY, which distinguishes case. Method
		// 1 uses SECONDARY, which ignores case but still distinguishes accents.
		Collator collator = Collator.getInstance();
		switch(method.value()) {
		case 0:
			collator.setStrength(Collator.TERTIARY);
			break;
		case 1:
			collator.setStrength(Collator.SECONDARY);
			break;
		default:
			// unexpected comparison method
			Assertions.check(false);
			// If the failed check does not stop execution, an unknown method compares like method
			// 1.
			collator.setStrength(Collator.SECONDARY);
			break;
		}
		return collator;
	}

	
	/**
	 * Gets the client of this formula service.
	 * 
	 * @return The value given to the constructor
	 */
	public FormulaClient getClient() {
		return client;
	}	
	
	public FunctionManager getFunctionManager() {
		return functionManager;
	}	

	/**
	 * Parses the given formula with optimization and returns the parse tree.
	 * 
	 * @param formula The formula to be parsed.
	 * @return the parse tree of the formula.
	 * @throws FormulaException iff an error occurred while parsing.
	 */
	public ExpressionNode parse(FormulaDefinitionBase formula) throws FormulaException	{
		return parse(formula, true);
	}
	
	/**
	 * Parses the given formula and returns the parse tree.
	 * 
	 * @param formula The formula to be parsed.
	 * @param optimize whether the parse tree is to be optimized.
	 * @return the parse tree of the formula.
	 * @throws FormulaException iff an error occurred while parsing.
	 * @throws NullPointerException iff the formula is null.
	 */
	public ExpressionNode parse(FormulaDefinitionBase formula, boolean optimize) throws FormulaException
	{
		if (formula==null) {
			throw new NullPointerException("A formula must be given.");
		}
		return formula.getFormulaInfo().parseExpression(optimize);
	}

	/** 
	 * Optimizes the given parsed formula in a null formula context.
	 */
	public ExpressionNode simplify(ExpressionNode tree, FormulaDefinitionBase context)	throws FormulaException {
		if (context==null) {
			throw new NullPointerException("A formula must be given.");
		}
		// Optimization runs against a NullFormulaContext rather than any context belonging to the
		// caller.
		FormulaContext fc = new NullFormulaContext();
		return context.getFormulaInfo().optimizeNode(tree, fc);
	}


	/**	 
	 * Converts a given parsed formula to text in the indicated target syntax.
	 * Only the Crystal syntax is supported.
	 * @param tree The given parsed formula
	 * @param toSyntax the target syntax to be used
	 * @return the formula text
	 */
	public String toFormulaText(ExpressionNode tree, FormulaInfo.Syntax toSyntax)	throws FormulaException {
		if (tree==null) {
			throw new NullPointerException("A parse tree must be given.");
		}
		if (toSyntax==null) {
			throw new NullPointerException("A syntax must be given.");
		}
		if (toSyntax!=FormulaInfo.Syntax.crystalSyntax) {
    		throw new UnsupportedOperationException("Only Crystal syntax is supported so far.");
    	}
		// Text generation recurses over the tree, so a deep tree can overflow the stack. That
		// error is reported as a FormulaException with no formula info.
		try {
    		return tree.toFormulaText(toSyntax, 0);
    	}
    	catch(StackOverflowError e) {
    		throw new FormulaException(FormulaResources.getResources(), "StackOverflow",null);    		
    	}
	}

	/**
     * Compiles the given formula in the given context.
	 */
	public void compile(FormulaDefinitionBase formula, FormulaContext context)
		throws FormulaException 
	{
		if (formula==null) {
			throw new NullPointerException("A formula must be given.");
		}
		formula.getFormulaInfo().compile(context);		
	}

	/**
	  Converts the given formula to the given syntax and stores the new formula text back
	  on its formula info.  The formula is parsed, a Basic syntax statement sequence
	  is simplified, and the text is regenerated in the target syntax.  An empty
	  parse tree results in empty text.

	  @param formula The formula to be converted.
	  @param toSyntax the target syntax to be used
	  @throws FormulaException iff an error occurred.
	 */	 
	public void convertFormula(FormulaDefinitionBase formula, FormulaInfo.Syntax toSyntax) 
			throws FormulaException {
		FormulaInfo info = formula.getFormulaInfo();
		// When the syntax already matches, nothing is parsed and the text is left exactly as it
		// is.
		if (info.getSyntax()==toSyntax) {
			return; // no conversion needed
		}
		
		ExpressionNode tree = this.parse(formula);
 		// A null tree still switches the formula to the target syntax, with empty text.
 		if (tree!=null) {
			try {
				// Only formulas whose source is in Basic syntax have their statement sequence
				// simplified.
				if (info.getSyntax()==FormulaInfo.Syntax.basicSyntax) {
					if (tree instanceof MultiOperatorNode) {
						tree = simplifyBasicSequence((MultiOperatorNode)tree);
					}
				}
				String formulaText = toFormulaText(tree, toSyntax);
            	info.setText(formulaText, toSyntax);
            	return;
			}
			catch(StackOverflowError e) {
				throw new FormulaException(FormulaResources.getResources(), "StackOverflow", info);
			}
	    }
        else {
        	info.setText("", toSyntax);
		}	
    }

	/**
	 * Simplifies sequences used with the BASIC syntax.
	 * @param f the sequence node
	 * @return the simplified copy of the node.
	 */
	private ExpressionNode simplifyBasicSequence(MultiOperatorNode f) {
		if (f==null) {
			return null;
		}
		// collectStatements rebuilds every parent node with copyEmpty, so the removal below edits
		// the copy's structure. Leaf nodes are shared with the parsed tree.
		ParseTreeBuilder b = collectStatements(f);
		if (b.needsSimplification()) {
			removeDiscardedAssigns(b.getNode());
		}
		return b.getNode();		
	}


	/**
	 * Builds a copy of the given node and its subtree, counting the return variable
	 * values found in it.
    */
	private ParseTreeBuilder collectStatements(ParentNode node) {		
		// discardCount sums over the whole subtree, including nested parents. Any child with at
		// least one child of its own is cast to ParentNode.
		ParseTreeBuilder b = new ParseTreeBuilder(node);
		for (int i=0; i<node.size(); i++) {
			ExpressionNode child = node.get(i);
			if (child==null || child.size()==0)	{
				b.addNode(child);
			} else {
				ParseTreeBuilder cb = collectStatements((ParentNode)child);
				b.mergeFrom(cb);
			}
		}
		// Only IfSequence nodes get the trailing-literal folding. For IfSequence nodes, every
		// child is cast to ConditionalNode.
		if (node.getNodeType()!=ExpressionNodeType.IfSequence) {
			return b;
		}
		// If every branch statement ends in a value followed by a Boolean literal,
		// and the values all have the same type, the trailing literals are dropped
		// and the sequence takes that type.
        FormulaValueType commonBoolResultType = null;
		ParentNode node2 = b.getNode();
		// node and node2 have the same size, because every child of node was added to the copy.
		for (int i=0; i<node.size(); i++) {
			ConditionalNode c1 = (ConditionalNode)node2.get(i);
			ExpressionNode v1 = c1.getStatement();
			// A branch statement needs at least two items, a value and the Boolean literal after
			// it. If any branch fails this, the sequence is left unchanged.
			if (!(v1 instanceof ParentNode) || v1.size()<2) {
				return b;
			}
			ExpressionNode last1 = ((ParentNode)v1).get(v1.size()-1);
			if (last1==null
				|| last1.getNodeType()!=ExpressionNodeType.Value 
				|| last1.getFormulaValueType()!=FormulaValueType.bool) {
				return b;
			}
			ExpressionNode last2 = ((ParentNode)v1).get(v1.size()-2);
			if (last2==null || (commonBoolResultType != null && commonBoolResultType != last2.getFormulaValueType())) {
                // the values before the literals must all have the same type
				return b;
			}
			if (commonBoolResultType == null)
            {
				commonBoolResultType = last2.getFormulaValueType();
			}
		}
		// This runs only after all branches passed, so either every branch is trimmed or none is.
		// For example, "x; True" and "y; False" with x and y both numbers lose their literals, and
		// the sequence takes the number type.
		for (int i=0; i<b.getNode().size(); i++) {
			ConditionalNode c1 = (ConditionalNode)b.getNode().get(i);
			ParentNode folder = (ParentNode)c1.getStatement();			
			// delete the trailing Boolean literal
			folder.remove(folder.size()-1);
			folder.valueType = commonBoolResultType;
			c1.valueType = folder.valueType;
		}
		b.getNode().valueType = commonBoolResultType;
		return b;	
	}

	
	/**
	 * Replaces discarded assignments by their right operands and removes return
	 * variable values, throughout the given node's subtree.
	 * 
	 * @param folder the parent node being processed
	 */
	private void removeDiscardedAssigns(ParentNode folder) {
		// After a removal, i is decremented so that the element shifting into slot i is still
		// visited.
		for (int i=0; i<folder.size(); i++) {
			ExpressionNode node = folder.get(i);
			if (node==null) {
				continue;
			}
			if (isDiscardedAssign(node)) {
				// replace assign statement with its right operand
				BinaryOperatorNode b = (BinaryOperatorNode)node;
				ExpressionNode right = b.getRightOperand();
				folder.set(i, right);
				// The right operand may itself contain further discarded assignments or return
				// variable values.
				node = right; // make sure we check right operand for deeper issues
			}
			if (node.size()>0) {
				// check for additional nested instances
				removeDiscardedAssigns((ParentNode)node);
			} else if (node.getNodeType()==ExpressionNodeType.VariableValue)
			{
				// Only leaf return variable values are removed. Return variable references are
				// only matched as the left side of an assignment.
				if (((VariableNode)node).isReturnVariable()) {
					folder.remove(i);
					i--;		
				}
			}
		}		
	}
	

	/**
	 * Checks whether the node is an assignment to a return variable.
	 */
	private boolean isDiscardedAssign(ExpressionNode node) {
		if (node==null) {
			return false;
		}
		if (node.getNodeType()!=ExpressionNodeType.Assign) {
			return false;
		}
		// The left operand is assumed to be non-null.
		ExpressionNode left = ((BinaryOperatorNode)node).getLeftOperand();
		return (left.getNodeType()==ExpressionNodeType.VariableReference
			&& ((VariableNode)left).isReturnVariable());		
	}

	/** 
	 * Checks whether the statement of every branch of the given IfSequence node ends in
	 * a discarded assignment or in an IfSequence node for which this also holds.
	 */
	private boolean isBooleanSequence(ParentNode folder) {
		for (int i=0; i<folder.size(); i++) {
			ConditionalNode node = (ConditionalNode)folder.get(i);
			ExpressionNode stmt = node.getStatement();
			if (!(stmt instanceof ParentNode)) {
				return false;
			}
			ExpressionNode stmtLast = ((ParentNode)stmt).get(stmt.size()-1);
			if (stmtLast==null) {
				return false;
			}
			if (isDiscardedAssign(stmtLast)) {
				continue;
			}
		    if (stmtLast.getNodeType()!=ExpressionNodeType.IfSequence) {
		    	return false;
		    }
		    // Nested IfSequence nodes must satisfy the same rule recursively.
		    if (!isBooleanSequence((ParentNode)stmtLast)) { // IfSequence node
		    	return false;
		    }
		}
		return true;		
	}

	/** 
     * Checks whether a formula has valid code or can be compiled in a given context.
     * @param formula object for which we are testing compilation.
     * @param context the compilation context 
     * @return true iff the formula has valid code or compiles successfully. 
     */
	public boolean isSuccessfullyCompiled(FormulaDefinitionBase formula, FormulaContext context) {
        FormulaInfo info = formula.getFormulaInfo();
        // A formula that already has valid code returns true without being compiled again.
        if (!info.hasValidCode()) {
			try {
				formula.compile(context);
			} catch(FormulaException fe) {
				return false;
			}
        }
        return true;
	}

    /**
     * Gets the field expression of the given formula.
	 * 
	 * @param formula the formula definition. 
	 * @param context the formula context
     * @param tryCompile passed on to the formula info.
     * @param compileOption passed on to the formula info.
	 */
	public EvaluationResult getFieldExpression(FormulaDefinition formula, FormulaContext context, boolean tryCompile, EvaluationResult.EvaluationOption compileOption) 
    {
		if (formula==null) {
			throw new NullPointerException("A formula must be given.");
		}
		return formula.getFormulaInfo().computeResult(context, tryCompile, compileOption);
	}

    /** 
     * Evaluates the given formula.
     * @param formula the formula being evaluated.
     * @param context the formula context 
     * @return the result returned by the evaluated formula. 
     */
    public FormulaValue evaluate(FormulaDefinition formula, FormulaContext context) throws FormulaException {
        if (formula==null) {
            throw new NullPointerException("A formula must be given.");
        }
        return formula.getFormulaInfo().evaluate(context);
    }
    
	/**
	 * Publishes the given custom function.
	 * @param func the function
	 * @param partialNames the names passed on to the function's formula info
	 */
	public void publish(CustomFunctionDefinition func, String[] partialNames) {
		if (func==null) {
			throw new NullPointerException("A custom function must be given.");
		}
		func.getFormulaInfo().publishFunction(partialNames);
	}
	
	/** Unpublishes the given custom function.
	 */
	public void unpublish(CustomFunctionDefinition func) {
		if (func==null) {
			throw new NullPointerException("A custom function must be given.");
		}
		func.getFormulaInfo().unpublishFunction();
	}


	
	public FormulaLanguageObject[] getSyntaxes() {
		return FormulaSyntaxes.syntaxes;
	}


	public FormulaLanguageObject[] getFormulaValueTypes() {
		return FormulaSyntaxes.valueTypes;
	}
	
	public FormulaLanguageObject[] getFunctionTypes() {
		return FormulaSyntaxes.sourceTypes;
	}

	public FormulaLanguageObject[] getKeywords(FormulaInfo.Syntax syntax) {
		return BaseParser.keywords(syntax);
	}


	/**
	 * Gets the functions available in the syntax given by the filter, restricted by
	 * the filter.
	 * 
	 * @param filter an object to be used to filter the result objects before they are 
	 * returned.  Its <tt>text</tt> field restricts the function name (case-insensitive),
	 * its <tt>fromSyntax</tt> field the syntaxes in which the function can be used and
	 * its <tt>toSyntax</tt> field the syntaxes in which the function is visible.
	 * If <tt>filter</tt> is null, or a field in the object is null, then that
	 * restriction is ignored.
	 * 
	 * @return An array of function objects, each corresponding to a function.
	 */
	public FormulaLanguageFunctionObject[] getFunctions(SyntaxTransition filter) {
		if (filter==null) {
			filter = new SyntaxTransition();
		}
		final ArrayList functions = new ArrayList();
		
		// A null fromSyntax is passed on as is. matchesFilter then applies no syntax restriction.
		final List definitions = this.functionManager.getAllFunctionsForSyntax(filter.fromSyntax);
		for (int i=0; i<definitions.size(); i++) {
			final FormulaFunctionDefinition def = (FormulaFunctionDefinition)definitions.get(i);
			final FormulaLanguageFunctionObject object = FormulaLanguageFunction.asLanguageObject(def);
			
			// filter the object.  If the object does not meet the filter, it is thrown away.
			if (!matchesFilter(object, filter)) {
				continue;
			}
			functions.add(object);
		}
		final FormulaLanguageFunctionObject[] result = new FormulaLanguageFunctionObject[functions.size()];
		for (int i=0; i<functions.size(); i++) {
			result[i] = (FormulaLanguageFunctionObject)functions.get(i);
		}
		return result;
	}
	
	/**
	 * Checks whether a function meets all the conditions of the filter.
	 *  
	 * @param function the function being checked
	 * @param filter the filter
	 * @return <tt>true</tt> iff the function meets the filter requirements
	 */
	private boolean matchesFilter(FormulaLanguageFunctionObject function, SyntaxTransition filter) {
		// check for name match to filter parameter if needed
		if (filter.text!=null && !StringUtil.equalsIgnoreCase(filter.text, function.getName(), FormulaParserBase.US_LOCALE)) {
			// Names are compared case-insensitively under the US locale.
			return false;
		}
		// check that we can reference the function in the given syntax
		if (filter.fromSyntax!=null) {
			boolean canUseSyntax = false;
			
			final FormulaInfo.Syntax[] usableSyntaxes= function.getSyntaxes(); 
			for (int i=0; i<usableSyntaxes.length; i++) {
				// Syntaxes are compared by identity.
				if (filter.fromSyntax==usableSyntaxes[i]) {
					canUseSyntax = true;
					break;
				}			
			}			
			if (!canUseSyntax) {
				return false;
			}
		} 
		// check that the function is visible in the given syntax if relevant
		if (filter.toSyntax!=null) {
			boolean canRetrieveFunction = false;

			FormulaInfo.Syntax[] visibleSyntaxes = function.getVisibleSyntaxes();
			for (int i=0; i<visibleSyntaxes.length; i++) {
				if (filter.toSyntax==visibleSyntaxes[i]) {
					canRetrieveFunction = true;
					break;
				}			
			}
			if (!canRetrieveFunction) {
				return false;
			}
		}

		return true;
	}	


	/**
	  Gets the fields that appear directly as operands of calls to the given function in
	  the formula and nowhere else in it.
	 
	  @param formula the formula being examined
	  @param function the function whose operands are collected
	  @return List of the fields, or null if the formula could not be parsed.
	 **/
	public List getOperandsToBeRemoved(FormulaDefinitionBase formula, FormulaFunction function) {
		ExpressionNode tree;
	    try {
			tree = formula.getFormulaInfo().parseFormulaExpression();
			tree = formula.getFormulaInfo().transformNode(tree);
		} catch (FormulaException e) {
			// not expected
			Assertions.check(false);
			// null is returned only when the failed check does not stop execution.
			return null;
		}
		
		// s1 holds fields that appear directly as operands of a call to the function; s2 holds
		// every other field occurrence. The result is s1 minus s2. For example, f(a)+f(b)+b gives
		// [a].
		HashSet s1 = new HashSet();
		HashSet s2 = new HashSet();
		collectFieldOperands(tree, function, s1, s2);
		ArrayList result = new ArrayList();
		Iterator iterator = s1.iterator();
		while (iterator.hasNext()) {
			Object field = iterator.next();
			// HashSet iteration order is unspecified, so the order of the result is too.
			if (!s2.contains(field)) {
				result.add(field);
			}
		}		
		return result;
	}

	private void collectFieldOperands(ExpressionNode tree, FormulaFunction function, Set fieldFunctionLinksToBeCut, Set allUsesOfField) {
		if (tree==null) {
			return;
		}
		// A field node reached here lies outside any call to the target function, so it counts as
		// another use.
		if (tree instanceof FieldNode) {
			allUsesOfField.add( ((FieldNode)tree).getField());
			return;
		}
		if (tree instanceof FunctionNode) {
			FunctionNode funcNode = (FunctionNode)tree;
			// Functions are compared by identity. Operands of a matching call that are not field
			// nodes are not searched, so fields inside them, as in f(a+1), count as neither kind
			// of use.
			if (funcNode.function==function) {
				for (int j=0; j<funcNode.size(); j++) {
					ExpressionNode operand = funcNode.get(j);
					if ((operand instanceof FieldNode)) {
						fieldFunctionLinksToBeCut.add(((FieldNode)operand).getField());
					}
				}	
			}
			else {
				for (int j=0; j<funcNode.size(); j++) {
					collectFieldOperands(funcNode.get(j), function, fieldFunctionLinksToBeCut, allUsesOfField);
				}						
			}
		} else if (tree instanceof ParentNode) {
			ParentNode folder = (ParentNode)tree;
			for (int i=0; i<folder.size(); i++) {
				collectFieldOperands(folder.get(i), function, fieldFunctionLinksToBeCut, allUsesOfField);
			}
		}
	}

	
	
	private final class ParseTreeBuilder {
		private ParentNode node; 
		
		// number of return variable values collected
		private int discardCount = 0;
		
		/**
		 * Creates a builder holding an empty copy of the given node.
		 */
		public ParseTreeBuilder(ParentNode model) {
			// A null model leaves the node null; addNode and mergeFrom then have nothing to add
			// to.
			if (model!=null) {
				node = model.copyEmpty();
			} else {
				this.node = null;
			}		
		}
		 
		 public ParentNode getNode() {
			 return node;
		 }

		 /** 
		  * Checks whether more processing is needed.  This is true only when two
		  * return variable values were collected and the second-to-last node is a
		  * discarded assignment or an IfSequence whose branches end in one.
		  */
		 public boolean needsSimplification() {
		 	// Exactly two return variable values are required, counted over the whole subtree; one
		 	// or three gives no simplification.
		 	if (discardCount!=2) {
		 		return false;
		 	}
		 	ExpressionNode last = node.get(node.size()-2); 
		 	if (FormulaService.this.isDiscardedAssign(last) 
		 		|| last.getNodeType()==ExpressionNodeType.IfSequence && FormulaService.this.isBooleanSequence((ParentNode)last) )
			 	{			 	
			 	return true;
		 	}
		 	return false;		 	
		 }		
		 		
			
		 /**
		 * Adds the node of the given builder to the current node.
		 * @param that the builder whose node is added.
		 */
		public void mergeFrom(ParseTreeBuilder that) {
			// The merged builder's node is added as a single child, which keeps the nesting; only
			// the counts are flattened.
			node.add(that.node);
			this.discardCount+=that.discardCount;
		}

		/**
		 * Adds one statement to the current node.
		 */
		public void addNode(ExpressionNode child) {
			if (child!=null && child.getNodeType()==ExpressionNodeType.VariableValue) {
				if (((VariableNode)child).isReturnVariable()) {
					discardCount++;
				}
			}				
			node.add(child);
		}			
	}
	

	ValueNode.ValueNodePool getValueNodePool() {
		return valueNodePool;
	}
	
	FormulaArrayPool.ExpressionNodeArrayPool getListPool() {
		return listPool;
	}

	/**
	 * This is the only pool getter visible outside the package.
	 */
	public FormulaArrayPool.FormulaValueArrayPool getFormulaValueArrayPool() {
		return arrayPool;
	}

	FormulaArrayPool.FormulaValueReferenceArrayPool getBufferPool() {
		return bufferPool;
	}
}
