/*
 * Turns a list-of-values filter tree into a formula expression tree and, on request, renders that
 * tree as selection formula text. Simple filters become a comparison between a field node and one
 * value or an array of values, with an optional null test joined on. Compound filters become And,
 * Or or Not nodes whose children are built by recursing back through the dispatcher. Field nodes
 * come from the client callback, which maps each LOV field to an operand field. For STARTSWITH and
 * LIKE on non-string fields, the field is wrapped in a private to-string function that is
 * registered with the formula service. Numeric values have their locale separators removed, so
 * both sides are compared as text.
 */
package com.torvevia.reports.crlov;

import com.torvevia.lov.ILOVContext;
import com.torvevia.lov.ILOVField;
import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.torvevia.prompting.objectmodel.common.PromptValueList;
import com.torvevia.prompting.objectmodel.common.PromptValueType;
import com.torvevia.reports.crprompting.CRPromptValue;
import com.torvevia.reports.crprompting.PromptingUtils;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.BinaryOperatorNode;
import com.dranetor.reports.formulas.ExpressionNode;
import com.dranetor.reports.formulas.ExpressionNodeType;
import com.dranetor.reports.formulas.FieldValueNode;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionSetupException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FunctionNode;
import com.dranetor.reports.formulas.MultiOperatorNode;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.OperatorNode;
import com.dranetor.reports.formulas.ParentNode;
import com.dranetor.reports.formulas.UnaryOperatorNode;
import com.dranetor.reports.formulas.ValueNode;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.NumericFieldProperties;
import com.dranetor.reports.reportdefinition.SystemFieldProperties;

import java.util.Iterator;
import java.util.Locale;

public final class SelectionFormulaBuilder
{
   /**
    * The client maps fields, the formula service receives the helper function registration, and
    * the locale selects the group and decimal symbols stripped from numeric match values.
    */
   public SelectionFormulaBuilder(SelectionFormulaBuilderClient client,
         FormulaService formulaService, Locale locale)
   {
      this.client = client;
      this.formulaService = formulaService;
      this.locale = locale;
   }

   public String getSelectionFormulaText(ILOVContext.ILOVFilterExpression expression,
         FormulaInfo.Syntax syntax)
   {
      // Builds the node tree first and then renders it; a filter of an unrecognized kind yields an
      // empty expression rather than an exception.
      ExpressionNode expressionNode = geExpressionNodeFromLOVFilterExpression(expression);
      return expressionNode.toFormulaText(syntax, 0);
   }

   public ExpressionNode geExpressionNodeFromLOVFilterExpression(
         ILOVContext.ILOVFilterExpression filter)
   {
      // Dispatches on the concrete filter kind; buildCompoundFilterNode calls back here for each
      // child, so nesting of any depth is handled by recursion.
      if (filter instanceof ILOVContext.ILOVFilter)
         return buildFilterNode((ILOVContext.ILOVFilter) filter);
      else if (filter instanceof ILOVContext.ILOVCompoundFilter)
         return buildCompoundFilterNode((ILOVContext.ILOVCompoundFilter) filter);
      else
         return ExpressionNode.makeEmptyExpression(ExpressionNode.makeUnknownNode());
   }

   private ExpressionNode buildCompoundFilterNode(ILOVContext.ILOVCompoundFilter filter)
   {
      ParentNode node = null;
      // Any compound type other than AND, OR or NOT is rejected with IllegalArgumentException
      // before any child is visited.
      if (filter.getCompoundFilterType() == ILOVContext.CompoundFilterType.AND)
         node = new MultiOperatorNode(ExpressionNodeType.And);
      else if (filter.getCompoundFilterType() == ILOVContext.CompoundFilterType.OR)
         node = new MultiOperatorNode(ExpressionNodeType.Or);
      else if (filter.getCompoundFilterType() == ILOVContext.CompoundFilterType.NOT)
         node = new UnaryOperatorNode(ExpressionNodeType.Not);
      else
         throw new IllegalArgumentException("Unsupported CompoundFilterType");

      for (Iterator iterator = filter.getFilterExpressions().iterator(); iterator.hasNext();)
      {
         ILOVContext.ILOVFilterExpression expression = (ILOVContext.ILOVFilterExpression) iterator
               .next();
         ExpressionNode childNode = geExpressionNodeFromLOVFilterExpression(expression);
         // Children are added in iteration order, so the rendered formula keeps the filter's
         // operand order.
         node.add(childNode);
      }

      return node;
   }

   private ExpressionNode buildFilterNode(ILOVContext.ILOVFilter filter)
   {
      ExpressionNode node = null;
      ILOVContext.FilterType filterType = filter.getFilterType();
      ILOVField filterField = filter.getFilterField();
      IPromptValue.IPromptValueList list = new PromptValueList();
      // Set when any filter value is null; null values are kept out of the list and become an
      // IsNull test instead.
      boolean nullCheck = false;

      // Add the values of the filter into the list.
      for (Iterator iterator = filter.getFilterValues().iterator(); iterator.hasNext();)
      {
         IPromptValue value = (IPromptValue) iterator.next();
         if (value.isNull())
         {
            assert filterType == ILOVContext.FilterType.EQUAL_TO
                  || filterType == ILOVContext.FilterType.NOT_EQUAL_TO : "FilterType incompatible with nulls";
            nullCheck = true;
         }
         else
            list.add(convertFilterValue(value, filterType, filterField.getValueType()));
      }

      assert !list.isEmpty() || nullCheck : "Invalid Filter Values";
      // Example: EQUAL_TO with values {null, 5} gives Equal(field, 5), which is then joined as
      // Or(IsNull(field), Equal(field, 5)), while {null} alone gives just IsNull(field). With no
      // values at all and assertions off, the method returns null.
      if (!list.isEmpty())
         node = new BinaryOperatorNode(toExpressionNodeType(filterType), buildFieldNode(
               filterField, filterType), buildValueNode(list));
      if (nullCheck)
         node = buildNullCheck(filterField,
               filterType == ILOVContext.FilterType.NOT_EQUAL_TO, node, client);

      return node;
   }

   private IPromptValue convertFilterValue(IPromptValue value,
         ILOVContext.FilterType filterType, PromptValueType fieldType)
   {
      // Numeric fields are matched as text here, so separators are stripped from the value.
      if (filterType == ILOVContext.FilterType.STARTSWITH
            || filterType == ILOVContext.FilterType.LIKE)
         if (fieldType == PromptValueType.currency || fieldType == PromptValueType.number)
         {
            // Values that are not strings are returned unchanged, so non-string values never reach
            // the string replacement below.
            if (!(value instanceof IPromptValue.IString))
            {
               assert false : "Invalid value - should have been detected by ValidateContext ()";
               return value;
            }
            String stringValue = ((IPromptValue.IString) value).getStringValue();
            // Example: with a group symbol of "," and a decimal symbol of ".", the value "1,234.5"
            // becomes "12345".
            stringValue = stringValue.replace(getGroupSeparator(fieldType), "").replace(
                  getDecimalSeparator(fieldType), "");
            return CRPromptValue.fromFormulaValue(StringValue.fromString(stringValue));
         }
      return value;
   }

   private String getGroupSeparator(PromptValueType fieldType)
   {
      return getNumericProperties(fieldType).getThousandSymbol();
   }

   private String getDecimalSeparator(PromptValueType fieldType)
   {
      return getNumericProperties(fieldType).getDecimalSymbol();
   }

   /**
    * Builds default field properties for the builder's locale: number uses the numeric properties
    * and currency uses the currency properties. With assertions off, any other type is treated as
    * currency.
    */
   private NumericFieldProperties getNumericProperties(PromptValueType fieldType)
   {
      if (fieldType == PromptValueType.number)
         return SystemFieldProperties.forImport(locale, ValueType.number, new FieldProperties(
               false)).getNumericProperties();
      assert fieldType == PromptValueType.currency : "PromptValueType must be number of currency";
      return SystemFieldProperties.forImport(locale, ValueType.currency, new FieldProperties(false))
            .getCurrencyFieldProperties();
   }

   /**
    * Static, so the client is passed in explicitly. Example: NOT_EQUAL_TO with {null, 3} gives
    * And(Not(IsNull(f)), NotEqual(f, 3)), while EQUAL_TO with {null, 3} gives Or(IsNull(f),
    * Equal(f, 3)). The null test is always the first child.
    */
   private static ExpressionNode buildNullCheck(ILOVField filterField,
         boolean notEqualTo, ExpressionNode currentNode,
         SelectionFormulaBuilderClient client)
   {
      OperandField operandField = client.getOperandFieldFromLOVField(filterField);
      OperatorNode nullCheck = new UnaryOperatorNode(ExpressionNodeType.IsNull,
            new FieldValueNode(operandField));
      if (notEqualTo)
         nullCheck = new UnaryOperatorNode(ExpressionNodeType.Not, nullCheck);
      if (currentNode == null)
      {
         return nullCheck;
      }
      else
      {
         ExpressionNode childNodes[] =
         {nullCheck, currentNode};
         ExpressionNodeType nodeType;
         if (notEqualTo)
            nodeType = ExpressionNodeType.And;
         else
            nodeType = ExpressionNodeType.Or;
         return new MultiOperatorNode(nodeType, childNodes);
      }
   }

   private ExpressionNode buildFieldNode(ILOVField filterField,
         ILOVContext.FilterType filterType)
   {
      ExpressionNode node = new FieldValueNode(client
            .getOperandFieldFromLOVField(filterField));
      // Text-matching operators get a string operand, so non-string fields are converted. String
      // fields are used directly, which also keeps the assertion in wrapInToString true.
      if (filterType == ILOVContext.FilterType.STARTSWITH
            || filterType == ILOVContext.FilterType.LIKE)
         if (filterField.getValueType() != PromptValueType.string)
            node = wrapInToString(node);
      return node;
   }

   private ExpressionNode wrapInToString(ExpressionNode node)
   {
      assert node.getFormulaValueType() != FormulaValueType.string : "This method should not be called with string expressions";
      try
      {
         // The same singleton is registered on every wrap. A setup failure only trips an
         // assertion, and the function node is still built.
         formulaService.getFunctionManager().addFunction(ToStringFunction.instance);
      }
      catch (FormulaFunctionSetupException e)
      {
         assert false : "Error occured setting up the ToStringFunction.instance";
      }
      return new FunctionNode(ToStringFunction.instance, FormulaValueType.string,
            new ExpressionNode[]
            {node});
   }

   /**
    * BIGGER_AND_EQUAL_TO maps to NotLessThan and LESS_AND_EQUAL_TO maps to NotGreaterThan. Any
    * unlisted type fails the assertion and, with assertions off, falls back to Equal.
    */
   private static ExpressionNodeType toExpressionNodeType(
         ILOVContext.FilterType filterType)
   {
      switch (filterType)
      {
         case EQUAL_TO:
            return ExpressionNodeType.Equal;
         case BIGGER_THAN:
            return ExpressionNodeType.GreaterThan;
         case BIGGER_AND_EQUAL_TO:
            return ExpressionNodeType.NotLessThan;
         case LESS_THAN:
            return ExpressionNodeType.LessThan;
         case LESS_AND_EQUAL_TO:
            return ExpressionNodeType.NotGreaterThan;
         case NOT_EQUAL_TO:
            return ExpressionNodeType.NotEqual;
         case STARTSWITH:
            return ExpressionNodeType.StartsWith;
         case LIKE:
            return ExpressionNodeType.Like;
      }
      assert false : "Unexpected FilterType";
      return ExpressionNodeType.Equal;
   }

   /**
    * A single value gives a plain ValueNode. Two or more give an Array node whose type is taken
    * from the first value's prompt type only. An empty list would give an empty array of unknown
    * type, though buildFilterNode only calls this with a non-empty list.
    */
   private static ExpressionNode buildValueNode(IPromptValue.IPromptValueList list)
   {
      ExpressionNode valueNode;
      if (list.size() == 1)
      {
         valueNode = new ValueNode(CRPromptValue.getFormulaValue(list.get(0)));
      }
      else
      {
         FormulaValueType type;
         if (list.size() == 0)
            type = FormulaValueType.unknown;
         else
            type = PromptingUtils.getCRValueType(
                  list.get(0).getPromptValueType())
                  .convertToFormulaValueType();
         valueNode = new ParentNode(ExpressionNodeType.Array, type);
         for (Iterator iterator = list.iterator(); iterator.hasNext();)
         {
            IPromptValue value = (IPromptValue) iterator.next();
            ((ParentNode) valueNode).add(new ValueNode(CRPromptValue
                  .getFormulaValue(value)));
         }

      }
      return valueNode;
   }

   private final FormulaService formulaService;
   private final SelectionFormulaBuilderClient client;
   private final Locale locale;

   /**
    * The callback that maps LOV fields onto report operand fields; it is used for both comparison
    * and null-check field nodes.
    */
   public static interface SelectionFormulaBuilderClient
   {
      public abstract OperandField getOperandFieldFromLOVField(ILOVField field);
   }

   /**
    * A formula function with one argument of any type, whose validated result type is always
    * string; evaluate formats the argument with the locale of the formula context through
    * LocalLOV.
    */
   private static final class ToStringFunction extends FormulaFunctionBase
   {

      public FormulaValueType validate(FormulaValueReference args[], FormulaEnvironment env)
            throws FormulaFunctionCallException
      {
         return FormulaValueType.string;
      }

      public FormulaValue evaluate(FormulaValueReference args[], FormulaEnvironment env)
            throws FormulaFunctionCallException
      {
         return StringValue.fromString(LocalLOV.getFormattedFormulaValue(args[0]
               .getFormulaValue(), env.getFormulaContext().getLocale(), true));
      }

      private static final String displayName = "ToStringFunctionUsedByTheSelectionFormulaBuilder";
      /**
       * The lookup name is the display name in lower case, computed at class initialization.
       */
      private static final String lookupName = "ToStringFunctionUsedByTheSelectionFormulaBuilder".toLowerCase();
      private static final FormulaFunctionArgumentDefinition argumentDefinitions[] =
      {CommonArguments.anyValue};
      private static final boolean supportsNullValues = true;
      /**
       * Declared after the other static fields because the constructor reads displayName,
       * lookupName and argumentDefinitions, and static fields are initialized in declaration
       * order.
       */
      private static final ToStringFunction instance = new ToStringFunction();

      private ToStringFunction()
      {
         super(displayName, lookupName, argumentDefinitions, true);
      }
   }
}
