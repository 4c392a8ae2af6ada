/*
 * Defines fixed groups of ExpressionNodeType values as static sets, built once during class
 * initialization, so other code can ask whether a node's type belongs to a family such as
 * comparison, additive or unary operators. Each set wraps a HashSet, and the composite
 * expressionOps and statementOps are filled by copying the simpler groups. Membership is the only
 * query offered, through containsType for one type and containsAll for a whole set.
 */
package com.dranetor.reports.formulas;

import java.util.HashSet;
import java.util.Set;

class ExpressionNodeTypeSet
{
    static final ExpressionNodeTypeSet implicationOps;
    static final ExpressionNodeTypeSet equivalenceOps;
    static final ExpressionNodeTypeSet exclusiveOrOps;
    static final ExpressionNodeTypeSet orOps;
    static final ExpressionNodeTypeSet andOps;
    static final ExpressionNodeTypeSet equalityOps;
    static final ExpressionNodeTypeSet comparisonOps;
    static final ExpressionNodeTypeSet concatOps;
    static final ExpressionNodeTypeSet rangeOps;
    static final ExpressionNodeTypeSet additiveOps;
    static final ExpressionNodeTypeSet modOps;
    static final ExpressionNodeTypeSet integerDivideOps;
    static final ExpressionNodeTypeSet multiplicativeOps;
    static final ExpressionNodeTypeSet powerOps;

    static final ExpressionNodeTypeSet commaOps;
    static final ExpressionNodeTypeSet semicolonOps;
    static final ExpressionNodeTypeSet subscriptOps;
    static final ExpressionNodeTypeSet unaryOps;
    static final ExpressionNodeTypeSet expressionOps;
    static final ExpressionNodeTypeSet statementOps;

    static
    {
        implicationOps = new ExpressionNodeTypeSet();
        implicationOps.addType(ExpressionNodeType.Imp);

        equivalenceOps = new ExpressionNodeTypeSet();
        equivalenceOps.addType(ExpressionNodeType.Eqv);

        exclusiveOrOps = new ExpressionNodeTypeSet();
        exclusiveOrOps.addType(ExpressionNodeType.Xor);

        orOps = new ExpressionNodeTypeSet();
        orOps.addType(ExpressionNodeType.Or);

        andOps = new ExpressionNodeTypeSet();
        andOps.addType(ExpressionNodeType.And);

        equalityOps = new ExpressionNodeTypeSet();
        equalityOps.addType(ExpressionNodeType.Equal);
        equalityOps.addType(ExpressionNodeType.NotEqual);
        equalityOps.addType(ExpressionNodeType.StartsWith);
        equalityOps.addType(ExpressionNodeType.Like);
        equalityOps.addType(ExpressionNodeType.In);

        comparisonOps = new ExpressionNodeTypeSet();
        comparisonOps.addType(ExpressionNodeType.LessThan);
        comparisonOps.addType(ExpressionNodeType.GreaterThan);
        comparisonOps.addType(ExpressionNodeType.NotLessThan);
        comparisonOps.addType(ExpressionNodeType.NotGreaterThan);

        concatOps = new ExpressionNodeTypeSet();
        concatOps.addType(ExpressionNodeType.Ampersand);

        rangeOps = new ExpressionNodeTypeSet();
        rangeOps.addType(ExpressionNodeType.RangeTo);
        rangeOps.addType(ExpressionNodeType.Range_To);
        rangeOps.addType(ExpressionNodeType.RangeTo_);
        rangeOps.addType(ExpressionNodeType.Range_To_);

        additiveOps = new ExpressionNodeTypeSet();
        additiveOps.addType(ExpressionNodeType.Add);
        additiveOps.addType(ExpressionNodeType.Subtract);

        modOps = new ExpressionNodeTypeSet();
        modOps.addType(ExpressionNodeType.Mod);

        integerDivideOps = new ExpressionNodeTypeSet();
        integerDivideOps.addType(ExpressionNodeType.IntegerDivide);

        multiplicativeOps = new ExpressionNodeTypeSet();
        multiplicativeOps.addType(ExpressionNodeType.Multiply);
        multiplicativeOps.addType(ExpressionNodeType.Divide);
        multiplicativeOps.addType(ExpressionNodeType.PerCent);

        powerOps = new ExpressionNodeTypeSet();
        powerOps.addType(ExpressionNodeType.Power);

        commaOps = new ExpressionNodeTypeSet();
        commaOps.addType(ExpressionNodeType.Comma);

        semicolonOps = new ExpressionNodeTypeSet();
        semicolonOps.addType(ExpressionNodeType.Semicolon);

        subscriptOps = new ExpressionNodeTypeSet();
        subscriptOps.addType(ExpressionNodeType.Subscript);
        subscriptOps.addType(ExpressionNodeType.SubscriptVariableValue);
        subscriptOps.addType(ExpressionNodeType.SubscriptVariableReference);

        // Add and Subtract appear here and in additiveOps, so containsType on either set is true
        // for them; unaryOps itself is merged into neither composite set below.
        unaryOps = new ExpressionNodeTypeSet();
        unaryOps.addType(ExpressionNodeType.Add);
        unaryOps.addType(ExpressionNodeType.Subtract);
        unaryOps.addType(ExpressionNodeType.ToCurrency);
        unaryOps.addType(ExpressionNodeType.Not);
        unaryOps.addType(ExpressionNodeType.RangeUpTo);
        unaryOps.addType(ExpressionNodeType.RangeUpTo_);
        unaryOps.addType(ExpressionNodeType.RangeUpFrom);
        unaryOps.addType(ExpressionNodeType.RangeUpFrom_);
        unaryOps.addType(ExpressionNodeType.Is);
        unaryOps.addType(ExpressionNodeType.Identity);
        unaryOps.addType(ExpressionNodeType.Negate);
        unaryOps.addType(ExpressionNodeType.IsNull);
        unaryOps.addType(ExpressionNodeType.ToDateTime);
        unaryOps.addType(ExpressionNodeType.ToEndOfDayDateTime);
        unaryOps.addType(ExpressionNodeType.ToRange);
        unaryOps.addType(ExpressionNodeType.ToArray);
        unaryOps.addType(ExpressionNodeType.Normalize);

        // binary operators other than And, Or, comma and semicolon, joined with the
        // assignment operator
        expressionOps = new ExpressionNodeTypeSet();
        // addAllFrom copies the current members, so every component set must be complete before
        // this point; adding to one of them later would not change expressionOps.
        expressionOps.addAllFrom(implicationOps);
        expressionOps.addAllFrom(equivalenceOps);
        expressionOps.addAllFrom(exclusiveOrOps);
        expressionOps.addAllFrom(equalityOps);
        expressionOps.addAllFrom(comparisonOps);
        expressionOps.addAllFrom(concatOps);
        expressionOps.addAllFrom(rangeOps);
        expressionOps.addAllFrom(additiveOps);
        expressionOps.addAllFrom(modOps);
        expressionOps.addAllFrom(integerDivideOps);
        expressionOps.addAllFrom(multiplicativeOps);
        expressionOps.addAllFrom(powerOps);
        expressionOps.addAllFrom(subscriptOps);
        // Assign has no group of its own and is added directly.
        expressionOps.addType(ExpressionNodeType.Assign);

        statementOps = new ExpressionNodeTypeSet(); // AND OR , ;
        // statementOps holds And, Or, Comma and Semicolon, none of which is in expressionOps, so
        // the two composite sets do not overlap.
        statementOps.addAllFrom(andOps);
        statementOps.addAllFrom(orOps);
        statementOps.addAllFrom(commaOps);
        statementOps.addAllFrom(semicolonOps);
    }

    /**
     * Instance field; its initializer runs for each constructed set, including those created
     * inside the static block above it.
     */
    private final Set types = new HashSet();

    ExpressionNodeTypeSet()
    {
    }

    /**
     * Returns false when the type was already present, leaving the set unchanged.
     */
    boolean addType(ExpressionNodeType type)
    {
        return types.add(type);
    }

    boolean addAllFrom(ExpressionNodeTypeSet anotherSet)
    {
        // Returns true only if at least one new type was added; anotherSet is left as it is.
        return types.addAll(anotherSet.types);
    }

    boolean containsType(ExpressionNodeType type)
    {
        return types.contains(type);
    }

    /**
     * True when every type of otherSet is present, e.g. expressionOps.containsAll(powerOps) is
     * true and statementOps.containsAll(powerOps) is false; an empty otherSet always gives true.
     */
    boolean containsAll(ExpressionNodeTypeSet otherSet)
    {
        return types.containsAll(otherSet.types);
    }
}
