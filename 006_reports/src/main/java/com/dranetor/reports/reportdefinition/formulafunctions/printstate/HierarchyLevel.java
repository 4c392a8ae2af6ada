package com.dranetor.reports.reportdefinition.formulafunctions.printstate;

import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumericValue;

/**
 * Operand holding a hierarchy level.
 */
public class HierarchyLevel implements com.dranetor.reports.formulas.OperandField
{

    /**
     * The hierarchy level.
     */
    private final int level;

    /**
     * Private; instances come from the shared constants or from fromValue.
     */
    private HierarchyLevel(int nLevel)
    {
        level = nLevel;
    }

    /**
     * Levels 0 to 4 are shared instances so that fromValue allocates nothing for them.
     */
    public static final HierarchyLevel levelZero = new HierarchyLevel(0);
    public static final HierarchyLevel levelOne = new HierarchyLevel(1);
    public static final HierarchyLevel levelTwo = new HierarchyLevel(2);
    public static final HierarchyLevel levelThree = new HierarchyLevel(3);
    public static final HierarchyLevel levelFour = new HierarchyLevel(4);

    /**
     * Return the integer level.
     *
     * @return the level.
     */
    public int getLevel()
    {
        // Instances are immutable, so the shared constants can be handed out freely.
        return level;
    }

    /**
     * Create an instance from a Value.
     *
     * @param aFormulaValueHolder a numeric value containing the hierarchy level value.
     * @return HierarchyLevel the hierarchy level for the supplied <code>aFormulaValueHolder</code>.
     */
    public static HierarchyLevel fromValue(Value aFormulaValueHolder)
    {
        // The holder must be a NumericValue; anything else throws ClassCastException.
        NumericValue numericValue = ((NumericValue)aFormulaValueHolder);
        // getInt decides how a fractional value becomes the level.
        int level = numericValue.getInt();

        // Identical levels from 0 to 4 resolve to the same object, so identity comparison holds
        // only within that range.
        switch (level)
        {
            case 0:
                return levelZero;
            case 1:
                return levelOne;
            case 2:
                return levelTwo;
            case 3:
                return levelThree;
            case 4:
                return levelFour;
        }
        // Other levels, including negative ones, get a new object each call, so compare them with
        // getLevel, not ==.
        return new HierarchyLevel(level);
    }


    /**
     * Returns the name of the hierarchy operand.
     */
    public String getFormulaForm()
    {
        // A fixed name; it does not vary with the level held.
        return "{HierarchyLevel}";
    }
    
    public FormulaValueType getFormulaValueType()
    {
        // Always a number type, whatever the level.
        return FormulaValueType.number;
    }

}
