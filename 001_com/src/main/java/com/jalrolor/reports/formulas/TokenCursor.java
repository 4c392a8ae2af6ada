/*
 * Groups expression node types into named sets that the formula parser consults to classify
 * operator tokens. Each static instance is filled in its own static initializer, and the union
 * sets are built later from earlier sets. Java runs static initializers in textual order, so a
 * union must stay below every set it copies, or it would copy an empty set. Instances wrap a plain
 * HashSet and are not immutable: any add on a shared static set changes it for every caller.
 */
package com.jalrolor.reports.formulas;

import java.util.HashSet;
import java.util.Set;

class TokenCursor
{
	// SETS OF EXPRESSION NODE TYPES

	static final TokenCursor implicationOperators = new TokenCursor();
	/**
	 * Each set here gets its members in the static block that follows its declaration.
	 */
	static
	{
		implicationOperators.add(ExpressionNodeType.Imp);
	}

	static final TokenCursor equivalenceOperators = new TokenCursor();
	static
	{
		equivalenceOperators.add(ExpressionNodeType.Eqv);
	}

	static final TokenCursor xorOperators = new TokenCursor();
	static
	{
		xorOperators.add(ExpressionNodeType.Xor);
	}

	static final TokenCursor orOperators = new TokenCursor();
	static
	{
		orOperators.add(ExpressionNodeType.Or);
	}

	static final TokenCursor andOperators = new TokenCursor();
	static
	{
		andOperators.add(ExpressionNodeType.And);
	}

	static final TokenCursor equalityOperators = new TokenCursor();
	static
	{
		// Besides = and <>, the equality set also holds the StartsWith, Like and In tests.
		equalityOperators.add(ExpressionNodeType.Equal);
		equalityOperators.add(ExpressionNodeType.NotEqual);
		equalityOperators.add(ExpressionNodeType.StartsWith);
		equalityOperators.add(ExpressionNodeType.Like);
		equalityOperators.add(ExpressionNodeType.In);
	}

	static final TokenCursor comparisonOperators = new TokenCursor();
	static
	{
		// Only the four ordering comparisons belong here; equality tests are kept in their own
		// set.
		comparisonOperators.add(ExpressionNodeType.LessThan);
		comparisonOperators.add(ExpressionNodeType.GreaterThan);
		comparisonOperators.add(ExpressionNodeType.NotLessThan);
		comparisonOperators.add(ExpressionNodeType.NotGreaterThan);
	}

	static final TokenCursor concatenationOperators = new TokenCursor();
	static
	{
		concatenationOperators.add(ExpressionNodeType.Ampersand);
	}

	static final TokenCursor rangeOperators = new TokenCursor();
	static
	{
		// Four range variants are kept together, so a contains test on this set covers each of
		// them.
		rangeOperators.add(ExpressionNodeType.RangeTo);
		rangeOperators.add(ExpressionNodeType.Range_To);
		rangeOperators.add(ExpressionNodeType.RangeTo_);
		rangeOperators.add(ExpressionNodeType.Range_To_);
	}

	static final TokenCursor additiveOperators = new TokenCursor();
	static
	{
		additiveOperators.add(ExpressionNodeType.Add);
		additiveOperators.add(ExpressionNodeType.Subtract);
	}

	static final TokenCursor modOperators = new TokenCursor();
	static
	{
		modOperators.add(ExpressionNodeType.Mod);
	}

	static final TokenCursor integerDivideOperators = new TokenCursor();
	static
	{
		integerDivideOperators.add(ExpressionNodeType.IntegerDivide);
	}

	static final TokenCursor multiplicativeOperators = new TokenCursor();
	static
	{
		multiplicativeOperators.add(ExpressionNodeType.Multiply);
		multiplicativeOperators.add(ExpressionNodeType.Divide);
		multiplicativeOperators.add(ExpressionNodeType.PerCent);
	}

	static final TokenCursor powerOperators = new TokenCursor();
	static
	{
		powerOperators.add(ExpressionNodeType.Power);
	}

	static final TokenCursor commaOperators = new TokenCursor();
	static
	{
		commaOperators.add(ExpressionNodeType.Comma);
	}

	static final TokenCursor semicolonOperators = new TokenCursor();
	static
	{
		semicolonOperators.add(ExpressionNodeType.Semicolon);
	}

	static final TokenCursor subscriptOperators = new TokenCursor();
	static
	{
		subscriptOperators.add(ExpressionNodeType.Subscript);
		subscriptOperators.add(ExpressionNodeType.SubscriptVariableValue);
		subscriptOperators.add(ExpressionNodeType.SubscriptVariableReference);
	}

	static final TokenCursor unaryOperators = new TokenCursor();
	static
	{
		// Add and Subtract are also in the additive set, so one node type may belong to several
		// sets and each set answers contains only for itself.
		unaryOperators.add(ExpressionNodeType.Add);
		unaryOperators.add(ExpressionNodeType.Subtract);
		unaryOperators.add(ExpressionNodeType.ToCurrency);
		unaryOperators.add(ExpressionNodeType.Not);
		unaryOperators.add(ExpressionNodeType.RangeUpTo);
		unaryOperators.add(ExpressionNodeType.RangeUpTo_);
		unaryOperators.add(ExpressionNodeType.RangeUpFrom);
		unaryOperators.add(ExpressionNodeType.RangeUpFrom_);
		unaryOperators.add(ExpressionNodeType.Is);
		unaryOperators.add(ExpressionNodeType.Identity);
		unaryOperators.add(ExpressionNodeType.Negate);
		unaryOperators.add(ExpressionNodeType.IsNull);
		unaryOperators.add(ExpressionNodeType.ToDateTime);
		unaryOperators.add(ExpressionNodeType.ToEndOfDayDateTime);
		unaryOperators.add(ExpressionNodeType.ToRange);
		unaryOperators.add(ExpressionNodeType.ToArray);
		unaryOperators.add(ExpressionNodeType.Normalize);
	}

	// UNION OF BINARY OPERATORS
	static final TokenCursor binaryOperators;
	static
	{
		// Copies the earlier sets, so it depends on their blocks having already run.
		binaryOperators = new TokenCursor();
		binaryOperators.addAll(implicationOperators);
		binaryOperators.addAll(equivalenceOperators);
		binaryOperators.addAll(xorOperators);
		binaryOperators.addAll(equalityOperators);
		binaryOperators.addAll(comparisonOperators);
		binaryOperators.addAll(concatenationOperators);
		binaryOperators.addAll(rangeOperators);
		binaryOperators.addAll(additiveOperators);
		binaryOperators.addAll(modOperators);
		binaryOperators.addAll(integerDivideOperators);
		binaryOperators.addAll(multiplicativeOperators);
		binaryOperators.addAll(powerOperators);
		// commaOperators and semicolonOperators are not included
		binaryOperators.addAll(subscriptOperators);
		// Assign belongs to no smaller set and is added to the union directly.
		binaryOperators.add(ExpressionNodeType.Assign);
	}
	
	// UNION OF SEPARATOR OPERATORS
	static final TokenCursor separatorOperators;
	static
	{
		// And and Or are grouped with comma and semicolon here and are absent from the binary
		// union.
		separatorOperators = new TokenCursor();
		separatorOperators.addAll(andOperators);
		separatorOperators.addAll(orOperators);
		separatorOperators.addAll(commaOperators);
		separatorOperators.addAll(semicolonOperators);
	}

	// INSTANCE
	private final Set nodeTypes = new HashSet();

	/**
	 * Returns true only when the type was not already present; a duplicate leaves the set
	 * unchanged and returns false.
	 */
	boolean add(final ExpressionNodeType type)
	{
		return nodeTypes.add(type);
	}

	/**
	 * Returns true if at least one type from the other set was new.
	 */
	boolean addAll(final TokenCursor types)
	{
		return nodeTypes.addAll(types.nodeTypes);
	}

	boolean contains(final ExpressionNodeType type)
	{
		return nodeTypes.contains(type);
	}

	/**
	 * True when every type of the argument set is present here; an empty argument gives true.
	 */
	boolean containsAll(final TokenCursor types)
	{
		return nodeTypes.containsAll(types.nodeTypes);
	}
}
