package com.dranetor.reports.formulas;

import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.StringValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Contains methods to rewrite formula text. The formula text is read and <code>"RewritableFunction"</code>s or
 * <code>"CustomFunctionDefinition"</code>s identified in the text are replaced with the <code>"name"</code> of an alternate function.
 */
public abstract class FormulaRewriter {

	
	/**
	 * Replaces calls to a UDF with another function <code>"name"</code>.
	 *  
	 * <p>
	 * 
	 * Note that this copies and arranges the formula list so that <code>"CustomFunction"</code> is last
	 * in the list.
	 *  
	 * @param formulas The formulas.
	 * @param customFunction The <code>"CustomFunction"</code>
	 * @param name The name to replace <code>"customFunction"</code> with.
	 * @param formulaContext The <code>"FormulaContext"</code> to use.
	 */
	public static void rewriteCustomFunctionCalls(List formulas, 
												  CustomFunctionDefinition customFunction,
												  String name,
												  FormulaContext formulaContext)
	{
		// Work on a copy so the caller's list keeps its order. remove drops only the first
		// occurrence and add appends, so the custom function ends up last even if it was not in
		// the list before.
		List formulasCopy = new ArrayList(formulas);
		formulasCopy.remove(customFunction);
		// The custom function is the last formula definition to be rewritten.
		formulasCopy.add(customFunction);

		rewriteFormulas(formulasCopy, new CustomFunctionRewriter(customFunction, name), formulaContext);
	}

	/**
	 * Replaces string arguments equal to <code>"name"</code> in calls to one or more Crystal
	 * <code>"functions"</code> with the quoted <code>"replacement"</code>.
	 * 
	 * @param formulas The formulas.
	 * @param name The argument value to look for.
	 * @param replacement The text to replace <code>"name"</code> with.
	 * @param context The <code>"RewriteContext"</code> to use.
	 * @param functionGroups The groups of builtin <code>"functions"</code>.
	 * @param formulaContext The <code>"FormulaContext"</code> to use.
	 * 
	 */
	public static void rewriteFunctionCalls(List formulas, 
											String name,
											String replacement,
											RewriteContext context,
											FunctionGroup[] functionGroups,
											FormulaContext formulaContext) 	
	{
		// Flatten every group into one array. With no groups, matches() is always false and no
		// formula changes.
		List builtinList = new ArrayList();
		for (int i=0; i < functionGroups.length; i++) {
			RewritableFunction [] functions = functionGroups[i].getFunctions();
			for (int j = 0; j < functions.length; j++) {
				builtinList.add(functions[j]);
			}
		}
		FunctionRewriter rewriter = new FunctionRewriter(name, replacement, context, (RewritableFunction[])builtinList.toArray(new RewritableFunction[builtinList.size()]));
		rewriteFormulas(formulas, rewriter, formulaContext);	
	}
	
	/**
	 * Invokes <code>rewrite</code> for each formula definition in <code>formulas</code>.
	 */
	private static void rewriteFormulas(List formulas, Rewriter rewriter, FormulaContext formulaContext) {
		Iterator it = formulas.iterator();
		while (it.hasNext()) {
			FormulaDefinitionBase formula = (FormulaDefinitionBase)it.next();
			rewriteFormula(formula, rewriter, formulaContext);
		}
	}
	
	/**
	 * Rewrites a formula definition. 
	 */
	private static void rewriteFormula(FormulaDefinitionBase formula, Rewriter rewriter, FormulaContext formulaContext) {
		FormulaInfo info = formula.getFormulaInfo();
		FormulaService service = info.getFormulaService();
		String text = info.getText();
		// only rewrite formulas that have text and compiled successfully
		if (text == null || text.length() == 0 || !service.isSuccessfullyCompiled(formula, formulaContext)) {
			return;
		}
		// Cheap filter before parsing. A formula that fails it is never parsed.
		if (!rewriter.matches(formula)) {
			return;
		}			

		ExpressionNode parsedText = null;
		try {
			parsedText = service.parse(formula, false);
		} catch (FormulaException e) {
			// should not happen because the formula compiled successfully
			Assertions.check(false);
			// When the assertion does not stop execution, the formula keeps its old text.
			return;
		}

		String replacementText = rewriteNodeText(parsedText, formula, rewriter);
		
		// The text is replaced, and the compiled state dropped, only when a match changed
		// something. The syntax is kept as it was.
		if (!text.equals(replacementText)) {
			info.setText(replacementText, info.getSyntax());
			info.invalidate();		 
		}
	}

	/**
	 * Rewrites the text that was parsed in to <code>node</code>. Matching values are replaced
	 * with the rewriter's replacement and all other text is left untouched.
	 */
	private static String rewriteNodeText(ExpressionNode node, FormulaDefinitionBase owner, Rewriter rewriter) {
		// Match offsets index into this text, so the tree must come from parsing exactly this
		// text.
		TextRewriter textRewriter = new TextRewriter(owner.getFormulaInfo().getText());
		rewriteNode(node, owner, rewriter, textRewriter);
		return textRewriter.getResult();
	}

	/**
	 * Rewrites the text of the matches found in <code>node</code> and its descendants.
	 */
	private static void rewriteNode(ExpressionNode node, FormulaDefinitionBase owner, Rewriter rewriter, TextRewriter textRewriter) {
		if (node == null) {
			return;
		}

		// A node's matches are interleaved with its children by start offset. replaceMatch needs
		// them in ascending start order, so this walk relies on node starts following a pre-order,
		// left-to-right visit. A matched call is still descended, so calls nested in its arguments
		// are rewritten too.
		List replacements = rewriter.collect(owner, node);
		int next = 0;
		if (node instanceof ParentNode) {
			ParentNode parent = (ParentNode)node;
			int size = parent.size();
			for (int i=0; i < size; i++) {
				ExpressionNode child = parent.get(i);
				while (child != null && replacements != null && next < replacements.size()
						&& ((MatchedNode)replacements.get(next)).getNode().start <= child.start) {
					textRewriter.replaceMatch((MatchedNode)replacements.get(next++), rewriter.getLowerName(), rewriter.getReplacement());
				}
				rewriteNode(child, owner, rewriter, textRewriter);
			}
		}
		if (replacements != null) {
			for (; next < replacements.size(); next++) {
				textRewriter.replaceMatch((MatchedNode)replacements.get(next), rewriter.getLowerName(), rewriter.getReplacement());
			}
		}
	}

	/**
	 * Abstract class that encapsulates the rewrite (search/replace) rule.
	 */
	private abstract static class Rewriter {

		private final String lowerName;
		private final String replacement;

		Rewriter(String functionName, String replacement) {
			// lowercase the function name using the US Locale
			this.lowerName = functionName.toLowerCase(FormulaParserBase.US_LOCALE);
			this.replacement = replacement;
		}

		final String getLowerName() {
			return lowerName;
		}
		
		final String getReplacement() {
			return replacement;
		}
		
		/**
		 * Returns true if the formula could contain <code>"name"</code>.
		 */
		abstract boolean matches(FormulaDefinitionBase formula);

		/**
		 * Returns the matches in <code>node</code> that need rewriting, possibly none.
		 */
		abstract List/* MatchedNode */ collect(FormulaDefinitionBase owner, ExpressionNode node);


	}
	
	/**
	 * Used to rewrite UDF references when the User-Defined Function is renamed.
	 */
	private static class CustomFunctionRewriter extends Rewriter {

		private CustomFunctionDefinition customFunction;
		
		CustomFunctionRewriter(CustomFunctionDefinition function, String replacement) {
			super(function.getFormulaForm(), replacement);
			this.customFunction = function;
		}

		/**
		 * Returns true if <code>formula</code> is the <code>CustomFunction</code> being renamed in Basic Syntax or if
		 * <code>formula</code> references the <code>CustomFunction</code>.
		 */
		boolean matches(FormulaDefinitionBase formula) {
			// The comparison is by identity. In any syntax other than Basic, the custom function's
			// own text is never rewritten.
			if (formula == customFunction) {
				// this is the custom function - it can access itself if it's in basic syntax
				return customFunction.getFormulaInfo().getSyntax() == FormulaInfo.Syntax.basicSyntax;
			} else {				
				// this isn't the custom function - search its operands now
				for (Object field : formula.getFormulaInfo().getOperandFields()) {
					if (field == customFunction) {
						return true;
					}
				}
				return false;
			}
		}

		/**
		 * Returns the node that refers to the custom function: a reference from within its own
		 * definition, the definition itself, or a call to it. In every case
		 * <code>isReplaceWhole()</code> is <code>false</code>.
		 */
		List collect(FormulaDefinitionBase owner, ExpressionNode node) {
			List replacements = new ArrayList();
			if (owner == customFunction) {
				// Only reached after matches() returned true for the custom function itself, which
				// requires Basic syntax.
				Assertions.check(customFunction.getFormulaInfo().getSyntax() == FormulaInfo.Syntax.basicSyntax);
				if (node instanceof VariableNode) {
					VariableNode variable = (VariableNode)node;
					if (StringUtil.equalsIgnoreCase(variable.getName(), getLowerName(), FormulaParserBase.US_LOCALE)) {
						// node is a reference to the function from within its definition
						replacements.add(new MatchedNode(node, false));
						return replacements;
					}
				} else if (node instanceof CustomFunctionDefinitionNode) {
					// The definition node is not replaced whole. Only the first occurrence of the
					// name inside its text is replaced.
					replacements.add(new MatchedNode(node, false));
					return replacements;
				}
				
			}
			if (node instanceof FunctionNode) {
				// Outside its own definition, only calls by name are matched, ignoring case. The
				// arguments keep their text.
				if (((FunctionNode)node).getName().equalsIgnoreCase(customFunction.getFormulaForm())) {
					replacements.add(new MatchedNode(node, false));
					return replacements;	
				}
			}
			return replacements;
		}

	}


	/**
	 * Implements search/replace of string arguments passed to builtin functions.
	 */
	static class FunctionRewriter extends Rewriter {
		RewritableFunction [] functions;
		RewriteContext context;

		/**
		 * Creates a rewriter that operates on <code>functions</code> with <code>context</code>.
		 */
		FunctionRewriter(String functionName, String replacement, RewriteContext context, RewritableFunction[] functions) {
			// the replacement is inserted as a quoted string literal
			super(functionName, quote(replacement));
			this.functions = functions;
			this.context = context;
		}

		/**
		 * Escapes <code>"name"</code>. Quotes the name and doubles any internally quoted double quotes.
		 * 
		 * @param name the input <code>"name"</code> string
		 * @return the output <code>"String"</code>,escaped.
		 */
		private static String quote(String name) {
			final String q = "\"";
			// Example: He said "hi" becomes "He said ""hi""", outer quotes included.
			return new StringBuffer().append(q).append(
				name.replaceAll(q, q+q)
			).append(q).toString();
		}
		
		/**
		 * Returns true if any of the builtin functions applies to <code>owner</code> in the context.
		 */
		boolean matches(FormulaDefinitionBase owner) {
			for (int i=0; i<functions.length; i++) {
				if (functions[i].appliesTo(owner, context)) {
					return true;
				}
			}
			return false;
		}
		
		
		/**
		 * Returns the string arguments of <code>node</code> equal to this rewriter's name, wrapped in
		 * <code>MatchedNode</code>s, if <code>node</code> calls one of the builtin functions with
		 * a matching name and argument count.
		 */
		List collect(FormulaDefinitionBase formula, ExpressionNode node) {
			List replacements = new ArrayList();
			if (node instanceof FunctionNode) {
				FunctionNode functionNode = (FunctionNode)node;
				for (int i=0; i<functions.length; i++) {
					// The first function with the same name (ignoring case) and the same argument
					// count decides. Later functions with that name and count are never consulted,
					// even when this one yields no matches.
					if (functionNode.getName().equalsIgnoreCase(functions[i].getIdentifier())) {
						if (functionNode.size() == functions[i].getArguments().length) {
							ExpressionNodeList args = functions[i].collectArguments(functionNode, context);
							for (int j=0; j < args.size(); j++) {
								if (FunctionRewriter.isStringValue(args.get(j), getLowerName())) {
									// The whole literal, quotes included, is replaced. Example:
									// with name sales and replacement North, the argument "SALES"
									// becomes "North".
									replacements.add(new MatchedNode(args.get(j), true));
								}
							}
							return replacements;
						}
					}
				}
			}
			return replacements;
		}

		/**
		 * Returns true if <code>node</code> is an instance of a <code>StringValue</code> with value equal
		 * to <code>name</code>.
		 */
		static boolean isStringValue(ExpressionNode node, String name) {
			// Only literal string values match. A string produced by an expression never does.
			if (node instanceof ValueNode && ((ValueNode)node).getValue() instanceof StringValue &&
				StringUtil.equalsIgnoreCase(((StringValue)((ValueNode)node).getValue()).getString(), name, FormulaParserBase.US_LOCALE) ) {
					return true;
			}
			return false;
		}		

	}
	
	/**
	 * A group of <code>RewritableFunction</code>s.
	 */
	public static interface FunctionGroup {
		/**
		 * Returns the functions in this group.
		 *
		 * @return the functions in this group.
		 */
		RewritableFunction [] getFunctions();
	}

	/**
	 * A builtin function whose arguments can be rewritten.
	 */
	public static interface RewritableFunction extends FormulaFunctionDefinition {
	
		/**
		 * Returns <code>true</code> if the function applies to the context, <code>false</code> otherwise.
		 * 
		 * @param formula		the formula of interest
		 * @param rewriteContext	the rewriteContext of interest
		 * @return true if the function applies to the context, false otherwise
		 */
		public boolean appliesTo(FormulaDefinitionBase formula, RewriteContext rewriteContext);
	
		/**
		 * Returns the list of the arguments of interest in the given function node
		 * 
		 * @param functionNode	the function node
		 * @param rewriteContext		the <code>"RewriteContext"</code> of interest
		 * @return list of the arguments of interest in the given function node
		 */
		public ExpressionNodeList collectArguments(FunctionNode functionNode, RewriteContext rewriteContext);

}

	/**
	 * Object that provides access to context information needed by <code>"RewritableFunction"</code>s.
	 */
	public static abstract class RewriteContext {
		
	}

	/**
	 * Wrapper for a node known to need literal replacement.
	 */
	private static final class MatchedNode {
		
		/**
		 * <code>"Node"</code> that needs replacement.
		 */
		private final ExpressionNode node;

		/**
		 * <code>true</code> if the entire node is to be replaced, <code>false</code> otherwise.
		 */
		private final boolean replaceWhole;

		/**
		 * Creates a <code>"MatchedNode"</code>
		 * 
		 * @param node		node to be replaced
		 * @param replaceW	<code>true</code> if the entire node is to be replaced, <code>false</code> otherwise.
		 */
		MatchedNode(ExpressionNode node, boolean replaceW) {
			this.node = node;
			this.replaceWhole = replaceW;
		}	
				
		/**
		 * Gets the node.
		 */
		final ExpressionNode getNode() {
			return node;
		}

		/**
		 * Returns true if the entire text of <code>"node"</code> needs to be replaced.
		 */
		final boolean isReplaceWhole() {
			return replaceWhole;
		}
	}

	/**
	 * Builds the rewritten text of a formula.
	 */
	private static class TextRewriter {
		final String original;
		StringBuffer output;
		int position;

		/**
		 * Creates a <code>"TextRewriter"</code>
		 * 
		 * @param original	the original <code>"String"</code> to rewrite
		 */
		TextRewriter(String original) {
			this.original = original;
			this.output = new StringBuffer();
			this.position = 0;
		}
		
		/**
		 * Replaces the text of one matched node, either as a whole or only the function name within it.
		 * 
		 * @param match				the matched node
		 * @param functionName		the name of the function to look for
		 * @param replacementText	the text to replace the <code>"functionName"</code> string with
		 */
		void replaceMatch(MatchedNode match, String functionName, String replacementText) {
			ExpressionNode node = match.getNode();

			// A zero-length node has no text to replace.
			if (node.start == node.end) {
				return; // zero length match
			}
			// Matches must arrive in ascending start order and must not overlap an earlier
			// replacement. Otherwise this one is skipped.
			if (this.position > node.start) {
				Assertions.check(false);
				return;
			}
			
			int replacementStart;
			int replacementLength;
			if (match.isReplaceWhole()) {
				replacementStart = node.start;
				replacementLength = node.end - node.start;
			} else {
				// locate the function name within the text of the node
 				replacementLength = functionName.length();
				// Example: original x := MYFN(1), node 5..12, name myfn. orig is myfn(1) and
				// indexOf gives 0, so characters 5..8 are replaced and position becomes 9.
				String orig = original.substring(node.start, node.end).toLowerCase(FormulaParserBase.US_LOCALE);
				replacementStart = node.start + orig.indexOf(functionName);
				// indexOf returned -1, meaning the name is not in the node's text.
				if (replacementStart < node.start) {
					Assertions.check(false);
					return;
				}

			}
			// Copy the unchanged text since the previous match.
			output.append(original.substring(this.position, replacementStart));
			output.append(replacementText);
			this.position = replacementStart + replacementLength;
		}
		
		/**
		 * Returns the rewritten text.
		 */
		public String getResult() {
		  // Append everything after the last match. With no matches, the result equals the
		  // original.
		  output.append(original.substring(position));
		  return output.toString();
		}
	}
}
