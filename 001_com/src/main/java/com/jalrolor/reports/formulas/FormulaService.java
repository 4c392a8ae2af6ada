package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.StringComparisonMethod;
import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.ibm.icu.text.Collator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Formula entry point. Each instance owns one function manager and its own node and
 * array pools, so nothing here is shared between services.
 */
public final class FormulaService
{
   private FormulaClient client;
   private FunctionManager functionManager;
   static final String RESERVED_LANGUAGE_NAME_PREFIX = "_";

   /**
    * @param languageName A formula language name. (For example, function names.)
    * @return <code>true</code> if the given formula language name is valid.
    */
   public static boolean isValidFormulaLanguageName(String languageName)
   {
      if (languageName == null)
         return false;
      // Rules: the first character is a letter or '_', and the rest are letters, digits or '_'. A
      // lone "_" is rejected. Example: "_x1" passes; "1x", "a-b" and "" fail.
      int size = languageName.length();
      if (size == 0)
         // The length must be longer than zero.
         return false;
      if (Character.isLetter(languageName.charAt(0)) == false
         && languageName.charAt(0) != '_')
         // The first character must be a character letter or an under score.
         return false;
      if (languageName.equals(RESERVED_LANGUAGE_NAME_PREFIX))
         // "_" is not allowed.
         return false;
      // Starts at 1 because the first character was already checked by the stricter rule above.
      for (int i = 1; i < size; i++)
      {
         char currentChar = languageName.charAt(i);
         if (Character.isLetter(currentChar))
            continue;

         if (Character.isDigit(currentChar))
            continue;

         if (currentChar != '_')
            return false;
      }
      return true;
   }

   /**
    * @param languageName a formula language name. (For example, function names.)
    * @param syntax the syntax.
    * @return <code>true</code> if the given formula language name is a reserved word
    * in the specified syntax.
    */
   public static boolean isReservedName(String languageName, FormulaInfo.Syntax syntax)
   {
      return ReservedWords.isReservedWord(languageName, syntax);
   }

   /**
    * @param languageName a formula language name. (For example, function names.)
    * @return <code>true</code> if the given formula language name is already defined
    * in formula language.
    */
   public boolean isDefinedFormulaLanguageName(String languageName)
   {
      // Lowercased with the fixed case-conversion locale, so the lookups below ignore case and
      // don't depend on the default locale.
      String lowerLanguageName = languageName.toLowerCase(FormulaConstants.LOCALE);

      if (FormulaService.isReservedName(lowerLanguageName, null))
         // A reserved name can't be a new function name.
         return true;

      // Both syntaxes are checked, so a name taken in either one counts as defined.
      if (getFunctionManager().lookupFunctionGroup(lowerLanguageName,
         FormulaInfo.Syntax.crystalSyntax) != null)
         // A built-in function name can't be a new function name.
         return true;

      if (getFunctionManager().lookupFunctionGroup(lowerLanguageName,
         FormulaInfo.Syntax.basicSyntax) != null)
         // A built-in function name can't be a new function name.
         return true;

      return false;
   }

   public FormulaService(FormulaClient iface)
   {
      if (iface == null)
         throw new NullPointerException("A formula client interface must be given.");

      client = iface;
      functionManager = new FunctionManager();
   }

   public Comparator getStringComparator()
   {
      return getStringComparatorForMethod(client.getStringComparisonMethod());
   }

   /**
    * Every call returns a new ICU collator for the default locale, so a comparator obtained
    * earlier keeps its strength.
    */
   public Comparator getStringComparatorForMethod(StringComparisonMethod method)
   {
      Collator collator = Collator.getInstance();
      switch (method.value())
      {
         // Value 0 uses tertiary strength, so case differences count. Value 1 uses secondary
         // strength, which ignores case but keeps accents. Any other value asserts and then falls
         // back to secondary.
         case 0:
            collator.setStrength(Collator.TERTIARY);
            break;
         case 1:
            collator.setStrength(Collator.SECONDARY);
            break;
         default:
            CrystalAssert.assertTrue(false);
            collator.setStrength(Collator.SECONDARY);
            break;
      }
      return collator;
   }

   public FormulaClient getClient()
   {
      return client;
   }

   public FunctionManager getFunctionManager()
   {
      return functionManager;
   }

   /**
    * @param formula The formula to be parsed.
    * @return The parse tree root node. <code>null</code> will be returned if the
    * formula text is empty.
    * @throws com.jalrolor.reports.formulas.FormulaException
    */
   public ExpressionNode parse(FormulaDefinitionBase formula) throws FormulaException
   {
      return parse(formula, true);
   }

   /**
    * @param formula The formula to be parsed.
    * @return The parse tree root node. <code>null</code> will be returned if the
    * formula text is empty.
    * @throws com.jalrolor.reports.formulas.FormulaException
    */
   public ExpressionNode parse(FormulaDefinitionBase formula, boolean isToBeSavedInCache)
      throws FormulaException
   {
      if (formula == null)
         throw new NullPointerException("A formula must be given.");

      return formula.getFormulaInfo().parseExpression(isToBeSavedInCache);
   }

   /**
    * Simplifies the specified expression.
    * @param expression the expression to be simplified
    * @param owner Owner formula. Must not be <code>null</code>.
    */
   public ExpressionNode simplify(ExpressionNode expression, FormulaDefinitionBase owner) 
      throws FormulaException
   {
      if (owner == null)
         throw new NullPointerException("A formula must be given.");

      return owner.getFormulaInfo().simplify(expression, NullFormulaContext.instance);
   }

   /**
    * @param tree The parse tree root node.
    * @param formulaSyntax The target syntax. (For example, Basic Syntax, Crystal Syntax)
    * @return The formula text in <code>formulaSyntax</code>.
    * @throws com.jalrolor.reports.formulas.FormulaException
    */
   public String toFormulaText(ExpressionNode tree, FormulaInfo.Syntax formulaSyntax)
      throws FormulaException
   {
      if (tree == null)
         throw new NullPointerException("A parse tree must be given.");

      if (formulaSyntax == null)
         throw new NullPointerException("A syntax must be given.");

      // Only Crystal syntax is supported so far.
      if (formulaSyntax != FormulaInfo.Syntax.crystalSyntax)
         throw new UnsupportedOperationException("Only Crystal syntax is supported so far.");

      try
      {
         // Printing recurses once per tree level. A very deep tree can exhaust the stack, so the
         // error is turned into a FormulaException with the "StackOverflow" key.
         return tree.toFormulaText(formulaSyntax, 0);
      }
      catch (StackOverflowError e)
      {
         throw new FormulaException(FormulaResources.getInstance(),
            "StackOverflow", null);
      }
   }

   /**
    * Compiles the given formula.
    * @throws com.jalrolor.reports.formulas.FormulaException
    */
   public void compile(FormulaDefinitionBase formula,
                       FormulaContext formulaContext)
      throws FormulaException
   {
      if (formula == null)
         throw new NullPointerException("A formula must be given.");

      formula.getFormulaInfo().compile(formulaContext);
   }

   /**
    * Converts the stored text in place. An empty formula still has its syntax switched, to
    * targetSyntax with empty text. toFormulaText accepts only Crystal syntax, so any other target
    * throws UnsupportedOperationException, which is not caught here.
    */
   public void convertFormula(FormulaDefinitionBase formula,
                              FormulaInfo.Syntax targetSyntax)
      throws FormulaException
   {
      FormulaInfo info = formula.getFormulaInfo();

      // When there is no need to convert
      if (info.getSyntax() == targetSyntax)
         return;

      // parse returns null when the formula text is empty; the else branch handles that case.
      ExpressionNode tree = parse(formula);
      if (tree != null)
      {
         try
         {
            // Only Basic-syntax sources whose root is a MultiOperatorNode are rewritten before
            // printing.
            if (info.getSyntax() == FormulaInfo.Syntax.basicSyntax)
            {
               if (tree instanceof MultiOperatorNode)
               {
                  tree = rewriteIfSequence((MultiOperatorNode)tree);
               }
            }

            info.setText(toFormulaText(tree, targetSyntax), targetSyntax);
         }
         catch (StackOverflowError e)
         {
            throw new FormulaException(FormulaResources.getInstance(),
               "StackOverflow", info);
         }
      }
      else
      {
         formula.getFormulaInfo().setText("", targetSyntax);
      }
   }

   /**
    * Copies the tree and, where possible, removes the assignments and references
    * of temporary variables from the copy.
    */
   private ExpressionNode rewriteIfSequence(MultiOperatorNode tree)
   {
      if (tree == null)
         return null;

      // mapping tree to copy
      NodeCollector root = buildNodeTree(tree);

      // Temporaries are removed only when the whole tree reads exactly two temporary variable
      // values, and the second-to-last statement qualifies (see NodeCollector.isConvertible).
      if (root.isConvertible())
         removeUnusedAssignments(root.getNode());

      return root.getNode();
   }

   /**
    * Helper to create a copy of tree from the root to all sub nodes.
    * Also determines whether the copy can be simplified.
    */
   private NodeCollector buildNodeTree(ParentNode parent)
   {
      NodeCollector root = new NodeCollector(parent);

      for (int i=0; i < parent.size(); i++)
      {
         ExpressionNode node = parent.get(i);

         if (node != null && node.size() != 0)
         { 
            root.addSub(buildNodeTree((ParentNode)node));
         }else
         {
            // leaves are added directly, the collector class does the counting
            root.addNode(node);
         }
      }

      // every statement of the if sequence has to end with a bool constant
      // preceded by a value of the same type in every conditional.
      if (parent.getNodeType() == ExpressionNodeType.IfSequence)
      {
         FormulaValueType valueType = null;
         ParentNode con = root.getNode();

         // all conditionals in the sequence
         for (int i=0; i < parent.size(); i++)
         {
            ExpressionNode statement = 
               ((ConditionalNode)con.get(i)).getStatement();

            // the statement needs at least two nodes
            if (statement instanceof ParentNode && statement.size() >= 2)
            {
               // last node in statement has to be a bool constant
               ExpressionNode node = ((ParentNode)statement).get(statement.size() - 1);
               if (node == null ||
                  (node.getNodeType() != ExpressionNodeType.Value) ||
                  node.getFormulaValueType() != FormulaValueType.bool)
                  return root;

               node = 
                  ((ParentNode)statement).get(statement.size() - 2);
               if (node == null ||
                   (valueType != null && valueType != node.getFormulaValueType()) )
                  return root;

               if (valueType == null)
                  valueType = node.getFormulaValueType();
            }else
            {
               return root;
            }
         }

         // clean up the statement-list, remove bool constant and set the value type
         for (int i=0; i < root.getNode().size(); i++)
         {
            ConditionalNode conditional =
               (ConditionalNode)root.getNode().get(i);
            ParentNode statement =
               (ParentNode)conditional.getStatement();
            statement.remove(statement.size() - 1);
            statement.valueType = valueType;
            conditional.valueType = valueType;
         }
         root.getNode().valueType = valueType;
      }

      return root;
   }

   /**
    * Goes through the tree and removes all uneeded assignments and variable
    * references to an unused variable
    */
   private void removeUnusedAssignments(ParentNode parent)
   {
      ExpressionNode node;

      for (int i=0; i < parent.size(); i++)
      {
         node = parent.get(i);
         if (node != null)
         {
            if (isUnusedAssignment(node))
            {
               node = ((BinaryOperatorNode)node)
                  .getRightOperand();
               parent.set(i, node);
            }

            if (node.size() == 0)
            {
               // remove variable reference node
               if (node.getNodeType() == ExpressionNodeType.VariableValue && 
                  ((VariableNode)node).isTemporary())
               {
                  parent.remove(i);
                  // Steps back so the sibling that shifted into slot i after the removal is not
                  // skipped.
                  i--;
               }
            }else
            {
               removeUnusedAssignments((ParentNode)node);
            }
         }
      }
   }

   /**
    * True only for an Assign whose left operand is a VariableReference to a temporary.
    */
   private boolean isUnusedAssignment(ExpressionNode node)
   {
      if (node == null)
         return false;

      // assignment to a temporary variable
      if (node.getNodeType() != ExpressionNodeType.Assign)
         return false;

      ExpressionNode lop = ((BinaryOperatorNode)node).getLeftOperand();
      return (lop.getNodeType() == ExpressionNodeType.VariableReference 
                  && ((VariableNode)lop).isTemporary());
   }

   /**
    * Recursive. Each conditional's statement must be a ParentNode that ends in an unused
    * assignment or in a nested if sequence that passes the same test.
    */
   private boolean isConvertibleSequence(ParentNode parent)
   {
      ExpressionNode node;
      for (int i=0; i < parent.size(); i++)
      {
         node = ((ConditionalNode)parent.get(i)).getStatement();
         if (node instanceof ParentNode)
         {
            node = ((ParentNode)node).get(node.size() - 1);
         }else
         {
            return false;
         }

         if (node == null)
            return false;

         if (isUnusedAssignment(node)){
            // still ok
         }else if (node.getNodeType() != ExpressionNodeType.IfSequence){
            // last statement has to be an assignment or an if sequence
            return false;
         }else if (!isConvertibleSequence((ParentNode)node))
         {
            // sequence is not convertable
            return false;
         }
      }
      return true;
   }

   /**
    * Helper class for copying the tree and counting the temporary
    * variable references in it.
    */
   private final class NodeCollector {
      private int variableCount = 0;
      private ParentNode parentNode;

      public NodeCollector(ParentNode parentNode)
      {
         if (parentNode != null)
         {
            // The copy starts with no children. addSub and addNode append them in the original
            // order, so indices match the source node.
            this.parentNode = parentNode.shallowCopy();
         }else
         {
            this.parentNode = null;
         }
      }

      public ParentNode getNode()
      { 
         return parentNode; 
      }

      public boolean isConvertible()
      {
         // Exactly two temporary reads are required; any other count leaves the tree unchanged.
         if (variableCount != 2)
            return false;

         // The statement before the last one has to be an unused assignment or
         // a convertible if sequence
         ExpressionNode lastStat
                  = parentNode.get(parentNode.size() - 2);

         if (isUnusedAssignment(lastStat) ||
            (lastStat.getNodeType() == ExpressionNodeType.IfSequence &&
                    isConvertibleSequence((ParentNode)lastStat)))
            return true;

         return false;
      }

      public void addSub(NodeCollector n)
      {
         this.parentNode.add(n.parentNode);
         variableCount += n.variableCount;
      }

      public void addNode(ExpressionNode node)
      {
         if (node != null && 
            node.getNodeType() == ExpressionNodeType.VariableValue && 
            ((VariableNode)node).isTemporary())
         {
            variableCount++;
         }

         parentNode.add(node);
      }
      
   }

   /**
    * @param formula The formula to be compiled.
    * @return <code>true</code> if the given <code>FormulaDefinition</code> was already
    * compiled or, if not, if we can compile it successfully.
    */
   public static boolean isSuccessfullyCompiled(FormulaDefinitionBase formula,
                                                FormulaContext formulaContext)
   {
      // Already-compiled formulas skip compilation. A compile failure is reported as false and its
      // exception is discarded. On success the formula stays compiled as a side effect.
      FormulaInfo info = formula.getFormulaInfo();

      if (info.hasValidCode() == true)
         return true;

      try
      {
         formula.compile(formulaContext);
         return true;
      }
      catch (FormulaException e)
      {
         return false;
      }
   }

   /**
    * Returns the FieldExpression object for the given formula.
    * @param formula Needed for getting the formula's scope, etc.
    * @param formulaContext The formula context.
    * @param isFastEvaluationQuery Is the expected use of the <code>FieldExpression</code>
    * something that we can get a fast answer for?
    * @param options Formula Language options to be applied.
    */
   public FieldExpression getFieldExpression(FormulaDefinition formula,
                                             FormulaContext formulaContext,
                                             boolean isFastEvaluationQuery,
                                             FieldExpression.Options options)
   {
      if (formula == null)
         throw new NullPointerException("A formula must be given.");

      return formula.getFormulaInfo().createFieldExpression(formulaContext, isFastEvaluationQuery, options);
   }

   /**
    * Evaluates a formula and returns the result.
    * @param formula The formula to be evaluated.
    * @param formulaContext The formula context.
    * @return The formula value.
    * @throws FormulaException
    */
   public FormulaValue evaluate(FormulaDefinition formula,
                                FormulaContext formulaContext)
      throws FormulaException
   {
      if (formula == null)
         throw new NullPointerException("A formula must be given.");

      return formula.getFormulaInfo().getFormulaValue(formulaContext);
   }

   /**
    *
    * @param customFunction The custom function being published.
    * @param newFields Some new fields that the custom function may refer to.
    */
   public void publish(CustomFunctionDefinition customFunction, String[] newFields)
   {
      if (customFunction == null)
         throw new NullPointerException("A custom function must be given.");

      customFunction.getFormulaInfo().registerFunctionDirectory(newFields);
   }

   /**
    *
    * @param customFunction The custom function being unpublished.
    */
   public void unpublish(CustomFunctionDefinition customFunction)
   {
      if (customFunction == null)
         throw new NullPointerException("A custom function must be given.");

      customFunction.getFormulaInfo().unregisterFunction();
   }

   /**
    * @return A list of supported syntaxes.
    */
   public FormulaLanguageObject[] getSyntaxes()
   {
      return FormulaLanguageMetadataContainer.SYNTAX_OBJECTS;
   }

   /**
    * @return All the value types that can be designated to functions and other
    * Formula Language components.
    */
   public FormulaLanguageObject[] getFormulaValueTypes()
   {
      return FormulaLanguageMetadataContainer.VALUE_TYPE_OBJECTS;
   }

   /**
    * @return Types that categorize functions/Formula Language components.
    */
   public FormulaLanguageObject[] getFunctionTypes()
   {
      return FormulaLanguageMetadataContainer.FUNCTION_TYPE_OBJECTS;
   }

   /**
    * @param syntax The syntax in question.
    * @return Reserved keywords.
    */
   public FormulaLanguageObject[] getKeywords(FormulaInfo.Syntax syntax)
   {
      return ExpressionParser.getLanguageObjects(syntax);
   }

   /**
    * @param filter Can be null.
    * @return An array of Formula Language function objects which match the given filter.
    */
   public FormulaLanguageFunctionObject[] getFunctions(FormulaLanguageFunctionFilter filter)
   {
      // If filter is null then just use all default values.
      if (filter == null)
         filter = new FormulaLanguageFunctionFilter();

      List filteredFunctions = new ArrayList();
      List functions = functionManager
         .getAllFunctionsForSyntax(filter.syntax);

      for (int i = 0; i < functions.size(); i++)
      {
         FormulaFunctionDefinition function = (FormulaFunctionDefinition)functions.get(i);

         FormulaLanguageFunctionObject functionObject =
            FormulaLanguageFunctionObjectWrapper.wrap(function);

         if (matchesFilter(functionObject, filter))
            filteredFunctions.add(functionObject);
      }

      FormulaLanguageFunctionObject[] result
         = new FormulaLanguageFunctionObject[filteredFunctions.size()];
      // Order of the result follows the function manager's list.
      for (int i = 0; i < filteredFunctions.size(); i++)
         result[i] = (FormulaLanguageFunctionObject)filteredFunctions.get(i);
      return result;
   }

   /**
    * A null criterion matches everything, and every non-null criterion must match. The name is
    * compared ignoring case with the fixed locale. The syntax criteria match when the value
    * appears in the object's syntax arrays.
    */
   private boolean matchesFilter(FormulaLanguageFunctionObject o, FormulaLanguageFunctionFilter filter)
   {
      if (filter.name != null)
      {
         if (StringUtil.equalsIgnoreCase(filter.name, o
            .getName(), FormulaConstants.LOCALE) == false)
            return false;
      }

      if (filter.syntax != null)
      {
         boolean matchesSyntax = false;
         FormulaInfo.Syntax[] supportedSyntaxes = o.getSyntaxes();
         for (int i = 0; i < supportedSyntaxes.length; i++)
         {
            if (filter.syntax == supportedSyntaxes[i])
            {
               matchesSyntax = true;
               break;
            }
         }
         if (matchesSyntax == false)
            return false;
      }

      if (filter.visibleSyntax != null)
      {
         boolean matchesVisibleSyntax = false;
         FormulaInfo.Syntax[] visibleSyntaxes = o.getVisibleSyntaxes();
         for (int i = 0; i < visibleSyntaxes.length; i++)
         {
            if (filter.visibleSyntax == visibleSyntaxes[i])
            {
               matchesVisibleSyntax = true;
               break;
            }
         }
         if (matchesVisibleSyntax == false)
            return false;
      }
      return true;
   }

   /**
    * Gets the list of fields which will no longer be in use if all foo(ops) will
    * be removed from <code>formula</code> where ops is one or more operands of <code>function</code>.
    * @param formula Must not be null.
    * @param function Must not be null.
    * @return <code>null</code> if the formula cannot be parsed.
    */
   public List getOperandsToBeRemoved(FormulaDefinitionBase formula,
                                      FormulaFunction function)
   {
      // Result = fields passed directly as field operands to calls of function, minus fields used
      // anywhere else. Example with function f: "f({a}) + f({b}) + {b}" gives [{a}]. Order is the
      // HashSet's, so it is unspecified.
      List result = null;
      ExpressionNode expr = null;
      Set functionNodeDBFields = null;
      Set nonFunctionNodeDBFields = null;

      try
      {
         ExpressionNode result1 = formula.getFormulaInfo().getParsedExpression();
         expr = formula.getFormulaInfo().bindExpression(result1);
      }
      catch (FormulaException e)
      {
         // A parse failure asserts and yields null, as documented.
         CrystalAssert.assertTrue(false);
         return null;
      }

      functionNodeDBFields = new HashSet();
      nonFunctionNodeDBFields = new HashSet();
      collectOperandFields(expr, function, functionNodeDBFields, nonFunctionNodeDBFields);
      result = new ArrayList();
      Iterator it = functionNodeDBFields.iterator();
      while (it.hasNext())
      {
         Object field = it.next();
         if (nonFunctionNodeDBFields.contains(field) == false)
            result.add(field);
      }
      return result;
   }

   private void collectOperandFields(ExpressionNode expr,
                                     FormulaFunction function,
                                     Set functionNodeDBFields,
                                     Set nonFunctionNodeDBFields)
   {
      if (expr == null)
         return;
      // Field identity is decided by the sets' equals/hashCode.
      if (expr instanceof FieldNode)
      {
         // expr \in non-functionnode-db-fields
         nonFunctionNodeDBFields.add(((FieldNode)expr).getField());
      }
      else if (expr instanceof FunctionNode)
      {
         FunctionNode currentFunctionNode = (FunctionNode)expr;

         // Matching is by object identity. Only operands that are themselves FieldNodes are
         // collected; other operands of a matching call are not descended into.
         if (currentFunctionNode.function == function)
         {
            for (int i = 0; i < currentFunctionNode.size(); i++)
            {
               ExpressionNode op = currentFunctionNode.get(i);
               if (op instanceof FieldNode)
               {
                  // op \in functionnode-db-fields
                  functionNodeDBFields.add(((FieldNode)op).getField());
               }
            }
         }
         else
         {
            // Calls to other functions are searched recursively, so matching calls nested inside
            // them are still found.
            for (int i = 0; i < currentFunctionNode.size(); i++)
            {
               collectOperandFields(currentFunctionNode.get(i), function,
                  functionNodeDBFields, nonFunctionNodeDBFields);
            }
         }
      }
      else if (expr instanceof ParentNode)
      {
         ParentNode parentNode = (ParentNode)expr;
         for (int i = 0; i < parentNode.size(); i++)
         {
            collectOperandFields(parentNode.get(i), function,
               functionNodeDBFields, nonFunctionNodeDBFields);
         }
      }
   }

   // package-private accessors for the node and array pools

   final ValueNode.ValueNodePool getValueNodePool()
   {
      return valueNodePool;
   }
   
   final ArrayPool.ExpressionNodePool getParentArrayPool()
   {
      return parentArrayPool;
   }
   
   public final ArrayPool.FormulaValues getFormulaValueArrayPool()
   {
      return formulaValuePool;
   }
   
   final ArrayPool.FormulaValueReferencePool getExpressionArrayPool()
   {
      return expressionArrayPool;
   }
   
   // instance attributes
   
   private ValueNode.ValueNodePool valueNodePool = 
      new ValueNode.ValueNodePool();
   private ArrayPool.ExpressionNodePool parentArrayPool =
      new ArrayPool.ExpressionNodePool();
   private ArrayPool.FormulaValues formulaValuePool = 
      new ArrayPool.FormulaValues();
   private ArrayPool.FormulaValueReferencePool expressionArrayPool =
      new ArrayPool.FormulaValueReferencePool();

}
