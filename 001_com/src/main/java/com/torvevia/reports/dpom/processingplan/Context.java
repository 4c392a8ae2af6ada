package com.torvevia.reports.dpom.processingplan;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.value.CrystalValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

/**
 * A context element.  Identifies the level and context of part of a row table.
 */
public final class Context
	{

	/**
	 * Creates a new context for a site, with the specified levels.
	 * 
	 * @param definition The definition of this Context
	 * @param startLevel The start level for this new Context
	 * @param endLevel The end level for this new Context
	 * @return The created Context
	 */
	static Context newAtLevels(ContextDefinition definition, int startLevel, int endLevel)
	{
		// Level -1 means no single level is set.
		return newWithLevels(definition, startLevel, endLevel, -1);
	}

	static Context newWithLevels(ContextDefinition definition, int startLevel, int endLevel, int level)
	{
		Context context = new Context(definition);
		context.startLevel = startLevel;
		context.endLevel = endLevel;
		context.level = level;
		context.groupPath = null;
		return context;
	}

	/**
	 * Creates a new context for a site, using the specified GroupPath.
	 * 
	 * @param definition The definition for the new Context
	 * @param groupPath The GroupPath used to create the new Context
	 * @return The created Context
	 */
	static Context newForGroupPath(ContextDefinition definition, GroupPath groupPath)
	{
		Context context = new Context(definition);
		context.groupPath = groupPath;
		// Group-path contexts have no end level. The start level stays -1.
		context.endLevel = -1;
		return context;
	}

    /**
     * Returns this Context if it is already terminal, otherwise a copy
     * forced to be terminal.
     * 
     * @return The terminal Context.
     */
    public Context copyForced()
	{
        // Returns the same instance, not a copy, when it is already terminal.
        if (isTerminal())
        {
            return this;
        }
        Context ctx = copy();
        ctx.forced = true;
		return ctx;        
	}

	/**
	 * Copies the Context.
	 * 
	 * @return The new Context.
	 */
	public Context copy()
	{
        Context child = new Context(definition);

        child.groupPath = this.groupPath;
        child.startLevel = this.startLevel;
        child.endLevel = this.endLevel;
        child.level = this.level;
        child.forced = this.forced;
        child.recordNumber = this.recordNumber;
        child.groupInstance = this.groupInstance;
        // Conditions are rebuilt through resetCondition and setCondition, so the copy gets its own
        // ContextCondition objects. Rebuilding them also clears the copied group path, so a copy
        // that has conditions never keeps a group path.
        if(this.conditions != null)
        {
            for (ContextCondition cond : this.conditions)
            {
                if (cond.isUnset())
                {
                    child.resetCondition(cond.getGroup());
                }
                else
                {
                    child.setCondition(cond.getGroup(), cond.getValue());
                }
            }
        }
        return child;
	}

	/**
	 * Returns the level count for the site.
	 * 
	 * @return The level count.
	 */
	public int getLevelCount()
		{
		// The context level of its definition: the id the data source's case id and the saved data's
		// views are keyed by.
		return definition.getContextLevel();
		}

	/**
	 * Returns the group path.
	 * 
	 * @return The group path.
	 */
	public GroupPath getGroupPath()
		{
		return groupPath;
		}

	/**
	 * Returns the conditions.
	 * @return The list of conditions. 
	 */
	public List<ContextCondition> getConditions()
	{
		// A read-only view. It is empty when no condition has been set.
		return (conditions == null? Collections.emptyList(): Collections.unmodifiableList(conditions));
	}
	/**
	 * Determines if the context is finished.
	 * 
	 * @return True if the context is terminal.
	 */
	public boolean isTerminal() 
	{
		// Terminal when forced, when it has no path, no conditions and no start level, or when the
		// path level or start level equals the group count. With 3 groups, a path at level 3 or a
		// start level of 3 is terminal.
		int groupCount = definition.getGroups().size();

		return  forced
		|| (groupPath == null && (conditions == null || conditions.isEmpty()) && startLevel < 0)
		|| (groupPath != null && groupPath.getGroupLevel() == groupCount)
		|| (startLevel >= 0 && startLevel == groupCount);
	}

	/**
	 * Resets a context condition.
	 * 
	 * @param group The group used to find the condition.
	 */
	public void resetCondition(Group group) 
	{
		ContextCondition condition = getOrCreateCondition(group);
		condition.reset();
	}

	/**
	 * Sets a context condition.
	 * 
	 * @param group The condition being set.
	 * @param value The context condition value.
	 */
	public void setCondition(Group group, CrystalValue value)
	{
		ContextCondition condition = getOrCreateCondition(group);
		condition.setValue(value);
	}

	// Creates unset conditions for all missing levels up to the group's level.
	private ContextCondition getOrCreateCondition(Group group)
	{
		// A group path and conditions are exclusive: touching a condition drops the path.
		if (groupPath != null)
		{
			groupPath = null;
		}

		int level = group.getLevel();
		int size = (conditions == null? 0: conditions.size());
		
		// Fills gaps so that index i-1 always holds the condition for level i. With only level 1
		// present and a group at level 3, unset conditions for levels 2 and 3 are added at indexes
		// 1 and 2.
		if (level > size)
		{
			for (int i = 1; i <= level; i++)
			{
				Group thisGroup = definition.getGroup(i);
				boolean match = false;
				if (conditions != null)
				{
					for (ListIterator conditionIterator = conditions.listIterator(); conditionIterator.hasNext();)
					{
						ContextCondition condition = (ContextCondition) conditionIterator.next();
						if (condition.getGroup().getLevel() == i)
						{
							match = true;
							break;
						}
					}
				}

				if (!match)
				{
					ContextCondition condition = new ContextCondition(thisGroup);
					if (conditions == null)
					{
						conditions = new ArrayList<ContextCondition>();
					}
					conditions.add(i - 1, condition);
				}
			}
		}

		assert conditions != null;
		// Levels are 1-based, so level 1 is at index 0.
		return conditions.get(level - 1);
	}

	/**
	 * Returns the depth.
	 * 
	 * @return The depth.
	 */
	public int getDepth() 
	{
		// Depth comes from the group path first, then the start level, then the level of the last
		// condition.
		if (groupPath != null)
		{
			return groupPath.getGroupLevel();
		}
		else if (conditions == null || conditions.isEmpty())
		{
			return startLevel;
		}
		else
		{
			ContextCondition lastCondition = conditions.get(conditions.size() - 1);
			return lastCondition.getGroup().getLevel();
		}
	}

	/**
	 * Returns the end Level.
	 * 
	 * @return The end level.
	 */
	/**
	 * The root context of this context's definition (no group path below the report), forced
	 * terminal: its rows are all the records, as the data source's base context is read.
	 */
	public Context getRootContext()
	{
		return definition.getRootContext().copyForced();
	}

	public int getEndLevel()
	{
		return endLevel;
	}

	/**
	 * Returns the group level.
	 * 
	 * @return The group level.
	 */
	public int getLevel()
	{
		return level;
	}

	/**
	 * The print-time record number that selects this context's node when it has no conditions;
	 * -1 when not set.
	 */
	public int getRecordNumber()
	{
		return recordNumber;
	}

	public void setRecordNumber(int recordNumber)
	{
		this.recordNumber = recordNumber;
	}

	/**
	 * The instance number of the group that the record number selects; -1 when not set.
	 */
	public int getGroupInstance()
	{
		return groupInstance;
	}

	public void setGroupInstance(int groupInstance)
	{
		this.groupInstance = groupInstance;
	}

	private Context(ContextDefinition definition)
	{
		this.definition = definition;
	}

	/**
	 * equals for a Context
	 *  @see Object#equals(Object)
	 * @param obj Object instance to compare to this Object.
	 * @return true if obj equals this Object, false otherwise
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		if (obj instanceof Context)
		{
			Context other = (Context) obj;
			// A null condition list and an empty one are not equal here.
			if ((this.conditions == null && other.conditions != null)
				|| (this.conditions != null && !this.conditions.equals(other.conditions)))
			{
				return false;
			}

			return
				   this.forced == other.forced
				&& this.startLevel == other.startLevel
				&& this.level == other.level
				&& this.endLevel == other.endLevel
				&& Objects.equals(this.groupPath, other.groupPath)
				&& this.definition.equals(other.definition);
		}

		return super.equals(obj);
	}

	/**
	 * hashCode for a Context
	 * 
	 * @return hash code
	 */
	@Override
	public int hashCode()
	{
	    int result = 17;

	    result = 37 * result + (this.forced ? 1 : 0);
	    result = 37 * result + (startLevel);
	    result = 37 * result + (level);
	    result = 37 * result + (endLevel);
	    result = 37 * result + (Objects.hashCode(groupPath));
	    result = 37 * result + (definition.hashCode());
	    if (conditions != null)
        {
            result = 37 * result + (conditions.hashCode());
        }
	    return result;
	}

	//------------------------------
	// Private members
	//------------------------------

	/** Group path. */
	private GroupPath groupPath = null;

	/** The definition. */
	private final ContextDefinition definition;

	/** The list of context conditions. */
	private List<ContextCondition> conditions;


	/** Forced to be terminal. */
	private boolean forced = false;

	/** The end level. */
	private int endLevel = -1;

	/** The start level. */
	private int startLevel = -1;

	/** The level. */
	private int level = -1;

	private int recordNumber = -1;

	private int groupInstance = -1;
	
}
