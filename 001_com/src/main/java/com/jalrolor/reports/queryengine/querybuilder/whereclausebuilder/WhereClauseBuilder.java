/*
 * Turns the range-criteria tree of an IQueryInfo into SQL text and ANDs it onto the query's
 * existing WHERE clause. build wraps any existing text, then appendRangeNode walks the tree
 * recursively, writing parenthesized AND, OR and NOT groups and handing each leaf to
 * appendCriteria. appendCriteria dispatches on whether the value is null, an array, a range or a
 * single value. Column names come from the INameBuilder and literals from the IValueBuilder. All
 * operator text comes from protected fields set by initOperators, which subclasses may replace
 * through initDialect or adjust per criterion through checkRangeValue.
 */
package com.jalrolor.reports.queryengine.querybuilder.whereclausebuilder;

import com.jalrolor.reports.common.value.ArrayValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.RangeValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.FieldValue;
import com.jalrolor.reports.queryengine.IField;
import com.jalrolor.reports.queryengine.IParameter;
import com.jalrolor.reports.queryengine.IQueryInfo;
import com.jalrolor.reports.queryengine.IRangeInfoNode;
import com.jalrolor.reports.queryengine.ParameterInfoValue;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.QueryEngineResources;
import com.jalrolor.reports.queryengine.RangeOperator;
import com.jalrolor.reports.queryengine.querybuilder.ExtendableOptions;
import com.jalrolor.reports.queryengine.querybuilder.Query;
import com.jalrolor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.jalrolor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

import java.util.Iterator;

public class WhereClauseBuilder implements IWhereClauseBuilder {
   protected INameBuilder nameBuilder;
   protected IValueBuilder valueBuilder;
   /**
    * Operator and keyword text written into the clause. These fields are filled by initOperators
    * in the base constructor, so a subclass constructor that changes them afterwards, as the
    * Sybase one can by calling initDialect, sees its own values win.
    */
   protected String openParen;
   protected String closeParen;
   protected String andOperator;
   protected String orOperator;
   protected String notOperator;
   protected String equalsOperator;
   protected String notEqualsOperator;
   protected String lessThanOperator;
   protected String lessOrEqualOperator;
   protected String greaterThanOperator;
   protected String greaterOrEqualOperator;
   protected String plusOperator;
   protected String minusOperator;
   protected String timesOperator;
   protected String divideOperator;
   protected String dotOperator;
   protected String quoteText;
   protected String hexPrefix;
   protected String crystalLikeKeyword;
   protected String startWithKeyword;
   protected String likeKeyword;
   protected String startsWithKeyword;
   protected String nullKeyword;
   protected String isKeyword;

   public WhereClauseBuilder(INameBuilder nameBuilder, IValueBuilder valueBuilder) {
      this.nameBuilder = nameBuilder;
      this.valueBuilder = valueBuilder;
      this.initOperators();
   }

   @Override
   public void build(IQueryInfo queryInfo, ExtendableOptions options, Query query) throws IllegalArgumentException, QueryEngineException {
      StringBuilder whereTextBuilder = new StringBuilder();
      if (queryInfo.getRangeNode() == null) {
         return;
      }

      if (this.nameBuilder != null && this.valueBuilder != null) {
         query.getWhere(whereTextBuilder);
         // Any existing WHERE text is kept and ANDed with the new criteria. For example, "a=1"
         // becomes "(a=1) AND (...)".
         if (whereTextBuilder.length() > 0) {
            whereTextBuilder.insert(0, this.openParen);
            whereTextBuilder.append(this.closeParen);
            whereTextBuilder.append(this.andOperator);
         }

         // The whole new tree is appended after the optional prefix, and the result then replaces
         // the query's WHERE text in a single setWhere call.
         this.appendRangeNode(queryInfo.getRangeNode(), options, whereTextBuilder);
         query.setWhere(whereTextBuilder.toString());
      } else {
         throw new QueryEngineException(QueryEngineResources.getFactory(), "UnknownQueryTarget");
      }
   }

   /**
    * Defaults for the operator fields; the keywords carry their own surrounding spaces, so callers
    * append them directly between operands without adding blanks.
    */
   protected void initOperators() {
      this.openParen = "(";
      this.closeParen = ")";
      this.andOperator = " AND ";
      this.orOperator = " OR ";
      this.notOperator = " NOT ";
      this.equalsOperator = "=";
      this.notEqualsOperator = "<>";
      this.lessThanOperator = "<";
      this.lessOrEqualOperator = "<=";
      this.greaterThanOperator = ">";
      this.greaterOrEqualOperator = ">=";
      this.plusOperator = "+";
      this.minusOperator = "-";
      this.timesOperator = "*";
      this.divideOperator = "/";
      this.dotOperator = ".";
      this.quoteText = "'";
      this.hexPrefix = "0x";
      this.crystalLikeKeyword = " CRYSTAL_LIKE ";
      this.startWithKeyword = " CRYSTAL_STARTWITH ";
      this.likeKeyword = " LIKE ";
      this.startsWithKeyword = " START WITH ";
      this.nullKeyword = " NULL ";
      this.isKeyword = " IS ";
   }

   // Hook for subclasses that need dialect-specific setup.
   protected void initDialect() {
   }

   /**
    * Node codes 1 and 2 join every child with AND or OR inside one pair of parentheses, so a
    * childless node produces an empty pair. Code 3 writes NOT before its first child only and
    * throws when there is none. Code 4 is a leaf written by appendCriteria, and any other code
    * throws. For example, an OR node over the leaves a=1 and b=2 yields (a=1 OR b=2).
    */
   protected void appendRangeNode(IRangeInfoNode rootNode, ExtendableOptions options, StringBuilder whereClause) throws QueryEngineException {
      switch (rootNode.getNodeType().getCode()) {
         case 1: {
            whereClause.append(this.openParen);
            Iterator iter = rootNode.getChildren().iterator();

            for(int nodeIndex = 0; iter.hasNext(); ++nodeIndex) {
               if (nodeIndex > 0) {
                  whereClause.append(this.andOperator);
               }

               IRangeInfoNode nd = (IRangeInfoNode)iter.next();
               this.appendRangeNode(nd, options, whereClause);
            }

            whereClause.append(this.closeParen);
            break;
         }
         case 2: {
            whereClause.append(this.openParen);
            Iterator iter = rootNode.getChildren().iterator();

            for(int i = 0; iter.hasNext(); ++i) {
               if (i > 0) {
                  whereClause.append(this.orOperator);
               }

               IRangeInfoNode nd = (IRangeInfoNode)iter.next();
               this.appendRangeNode(nd, options, whereClause);
            }

            whereClause.append(this.closeParen);
            break;
         }
         case 3: {
            Iterator iter = rootNode.getChildren().iterator();
            if (!iter.hasNext()) {
               throw new QueryEngineException(QueryEngineResources.getFactory(), "InvalidRangeInfoCriteria");
            }

            whereClause.append(this.openParen);
            whereClause.append(this.notOperator);
            IRangeInfoNode nd = (IRangeInfoNode)iter.next();
            this.appendRangeNode(nd, options, whereClause);
            whereClause.append(this.closeParen);
            break;
         }
         case 4:
            this.appendCriteria(rootNode.getField(), rootNode.getOperator(), rootNode.getValue(), options, whereClause);
            break;
         default:
            throw new QueryEngineException(QueryEngineResources.getFactory(), "InvalidRangeInfoCriteria");
      }

   }

   /**
    * Writes one leaf criterion. A null value allows only codes 11 and 12, giving IS NULL or IS NOT
    * NULL. Arrays and ranges are expanded by calling this method again for each element or
    * endpoint, and any other value is written as column, operator and right-hand side.
    */
   protected void appendCriteria(IField field, RangeOperator op, CrystalValue endValue, ExtendableOptions options, StringBuilder whereClause) throws QueryEngineException {
      if (endValue == null) {
         StringBuilder columnNameBuilder = new StringBuilder();
         this.nameBuilder.appendField(field, options, columnNameBuilder);
         whereClause.append(columnNameBuilder);
         switch (op.getCode()) {
            case 11:
               whereClause.append(this.isKeyword);
               break;
            case 12:
               whereClause.append(this.isKeyword);
               whereClause.append(this.notOperator);
               break;
            default:
               throw new QueryEngineException(QueryEngineResources.getFactory(), "InvalidRangeInfoCriteria");
         }

         whereClause.append(this.nullKeyword);
      } else if (endValue instanceof ArrayValue) {
         // Array values accept only codes 1, 2 and 7 to 10; any other code throws before anything
         // is written.
         if (op.getCode() != 1 && op.getCode() != 2 && op.getCode() != 7 && op.getCode() != 8 && op.getCode() != 9 && op.getCode() != 10) {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "InvalidRangeInfoCriteria");
         }

         RangeOperator tempOp = op;
         if (op.getCode() == 2) {
            tempOp = RangeOperator.EQUAL;
         } else if (op.getCode() == 8) {
            tempOp = RangeOperator.IS_NULL;
         } else if (op.getCode() == 10) {
            tempOp = RangeOperator.LIKE;
         }

         // For codes 2, 8 and 10, each element is written with the swapped operator chosen above,
         // and a single NOT placed before the group carries the negation. For example, code 2 with
         // values 1 and 2 yields NOT (a=1 OR a=2).
         if (op.getCode() == 2 || op.getCode() == 8 || op.getCode() == 10) {
            whereClause.append(this.notOperator);
         }

         whereClause.append(this.openParen);
         ArrayValue arrayValue = (ArrayValue)endValue;

         // An empty array leaves only the parentheses, with nothing between them.
         for(int arrayindex = 0; arrayindex < arrayValue.getLength(); ++arrayindex) {
            this.appendCriteria(field, tempOp, arrayValue.get(arrayindex), options, whereClause);
            if (arrayindex < arrayValue.getLength() - 1) {
               whereClause.append(this.orOperator);
            }
         }

         whereClause.append(this.closeParen);
      } else if (endValue instanceof RangeValue) {
         // Ranges take only codes 1 and 2, need at least one endpoint, and each endpoint must
         // itself be a single value; every other shape throws.
         if (op.getCode() != 1 && op.getCode() != 2) {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "InvalidRangeInfoCriteria");
         }

         RangeValue rValue = (RangeValue)endValue;
         if (rValue.getStartValue() == null && rValue.getEndValue() == null) {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "InvalidRangeInfoCriteria");
         }

         if (rValue.getStartValue() != null && (rValue.getStartValue() instanceof RangeValue || rValue.getStartValue() instanceof ArrayValue)) {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "InvalidRangeInfoCriteria");
         }

         if (rValue.getEndValue() != null && (rValue.getEndValue() instanceof RangeValue || rValue.getEndValue() instanceof ArrayValue)) {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "InvalidRangeInfoCriteria");
         }

         if (op.getCode() == 2) {
            whereClause.append(this.notOperator);
         }

         // Parentheses are added only when both endpoints exist. For example, start 1 included and
         // end 5 excluded yields (a>=1 AND a<5), while an end of 5 alone yields a<5.
         if (rValue.getStartValue() != null && rValue.getEndValue() != null) {
            whereClause.append(this.openParen);
         }

         if (rValue.getStartValue() != null) {
            RangeOperator tempOp = rValue.getIncludeStart() ? RangeOperator.GREATER_EQUAL : RangeOperator.GREATER;
            this.appendCriteria(field, tempOp, rValue.getStartValue(), options, whereClause);
         }

         if (rValue.getStartValue() != null && rValue.getEndValue() != null) {
            whereClause.append(this.andOperator);
         }

         if (rValue.getEndValue() != null) {
            RangeOperator tempOp = rValue.getIncludeEnd() ? RangeOperator.LESS_EQUAL : RangeOperator.LESS;
            this.appendCriteria(field, tempOp, rValue.getEndValue(), options, whereClause);
         }

         if (rValue.getStartValue() != null && rValue.getEndValue() != null) {
            whereClause.append(this.closeParen);
         }
      } else {
         StringBuilder columnNameBuilder = new StringBuilder();
         this.nameBuilder.appendField(field, options, columnNameBuilder);
         whereClause.append(columnNameBuilder);
         boolean isLikeOption = false;
         // Called after the column name is written but before the operator, so an override can
         // change only which operator is chosen, not the column text.
         op = this.checkRangeValue(field, op, endValue);
         switch (op.getCode()) {
            case 1:
               whereClause.append(this.equalsOperator);
               break;
            case 2:
               whereClause.append(this.notEqualsOperator);
               break;
            case 3:
               whereClause.append(this.lessThanOperator);
               break;
            // Codes 3 to 6 map to <, >=, > and <= in that order, which is not the order of the
            // symbols.
            case 4:
               whereClause.append(this.greaterOrEqualOperator);
               break;
            case 5:
               whereClause.append(this.greaterThanOperator);
               break;
            case 6:
               whereClause.append(this.lessOrEqualOperator);
               break;
            // Codes 7 and 8 set the isLikeOption argument, while codes 9 and 10 instead pass true
            // in the argument before it. Both pairs write LIKE, with NOT added for codes 8 and 10.
            case 7:
               whereClause.append(this.likeKeyword);
               isLikeOption = true;
               break;
            case 8:
               whereClause.append(this.notOperator);
               whereClause.append(this.likeKeyword);
               isLikeOption = true;
               break;
            case 9:
               whereClause.append(this.likeKeyword);
               break;
            case 10:
               whereClause.append(this.notOperator);
               whereClause.append(this.likeKeyword);
               break;
            default:
               throw new QueryEngineException(QueryEngineResources.getFactory(), "InvalidRangeInfoCriteria");
         }

         ValueType type;
         // The right-hand side is another column for a FieldValue, a parameter placeholder for a
         // ParameterInfoValue, and otherwise a literal built by the value builder.
         // columnNameBuilder is cleared and reused for the first two cases.
         if (endValue instanceof FieldValue) {
            FieldValue fieldValue = (FieldValue)endValue;
            columnNameBuilder.delete(0, columnNameBuilder.length());
            this.nameBuilder.appendField(fieldValue.getField(), options, columnNameBuilder);
            whereClause.append(columnNameBuilder);
         } else if (endValue instanceof ParameterInfoValue) {
            ParameterInfoValue pValue = (ParameterInfoValue)endValue;
            columnNameBuilder.delete(0, columnNameBuilder.length());
            this.appendParameter(pValue.getParameter(), (IField)null, (ExtendableOptions)null, columnNameBuilder);
            whereClause.append(columnNameBuilder);
         } else {
            StringBuilder valueTextBuilder = new StringBuilder();
            type = endValue.getValueType();
            // A date-time value is rendered using the field's value type instead of its own.
            if (type == ValueType.dateTimeType) {
               type = field.getValueType();
            }

            this.valueBuilder.appendValue(type, field.getAttributes(), endValue, op.getCode() == 9 || op.getCode() == 10, isLikeOption, true, options, valueTextBuilder);
            whereClause.append(valueTextBuilder.toString());
         }
      }

   }

   /**
    * Replaces the builder's whole content with the parameter reference {?name}, so callers must
    * pass a scratch builder rather than the clause being built. A null parameter leaves the
    * builder empty, and the field argument is not read.
    */
   protected void appendParameter(IParameter parameter, IField field, ExtendableOptions options, StringBuilder whereClause) {
      whereClause.delete(0, whereClause.length());
      if (parameter != null) {
         boolean needCastNullToType = false;
         ValueType type = parameter.getValueType();
         switch (type.getCode()) {
            case 11:
            case 13:
               // Type codes 11 and 13 have no break and fall through into the default branch. For
               // a required parameter without a default, they route the placeholder through the
               // value builder as a string value instead of appending it as it is.
               if (!parameter.isOptional() && !parameter.hasDefaultValue()) {
                  needCastNullToType = true;
               }
            default:
               String parameterName = "{?" + parameter.getName() + "}";
               if (needCastNullToType) {
                  this.valueBuilder.appendValue(ValueType.stringType, parameter.getAttributes(), StringValue.fromString(parameterName), false, false, true, options, whereClause);
               } else {
                  whereClause.append(parameterName);
               }
         }
      }

   }

   // Hook for subclasses to inspect a single criterion before its operator is written; returns
   // the operator to write.
   protected RangeOperator checkRangeValue(IField field, RangeOperator op, CrystalValue value) {
      return op;
   }
}
