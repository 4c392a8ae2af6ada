/*
 * Holds a single numeric goal as graph data info tagged with the goal type code. The value is the
 * only state beyond the inherited title, client info, visibility and dependent containers. It is
 * read after the inherited fields when deserializing, and written into the XML goal before the
 * inherited fields when serializing.
 */
package com.torvevia.visualization.dataexchange.definition;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.definition.generated.XMLGoal;

/**
 * Graph data info describing a goal value.
 */
public class Goal
        extends GraphDataInfo
{

    private static final ILogger LOGGER = LoggerManager
            .getLogger((Goal.goalClass == null
                    ? (goalClass = loadClass("com.torvevia.visualization.dataexchange.definition.Goal"))
                    : Goal.goalClass).getName());

    private static final long serialVersionUID = -4452132559034767727L;

    private double value;

    /**
     * Instantiates a new Goal.
     * 
     * @param thresholdName the name
     * @param clientInfo the client info holder
     * @param value the goal value
     */
    public Goal(
            String thresholdName,
            com.torvevia.visualization.dataexchange.definition.ClientInfoHolder clientInfo,
            double value)
    {
        super();
        title = thresholdName;
        clientInfoHolder = clientInfo;
        this.value = value;
        type = GraphDataInfo.GOAL_TYPE;
    }

    /**
     * Only for serialization purpose !!!!!!
     */
    protected Goal(XMLGoal m_goal, SerializationHelper sh)
    {
        super();
        super.fromXMLDelegate(m_goal, sh);
        // The XML goal supplies both the shared fields and the value, and a goal rebuilt this way
        // takes its type code from the XML instead of GOAL_TYPE.
        value = m_goal.m_a_value;
    }

    /**
     * getValue
     * 
     * @return double
     */
    public double getValue()
    {
        return value;
    }

    /**
     * setValue
     * 
     * @param value the value
     */
    public void setValue(double value)
    {
        // The value takes part in equals but not in the inherited hashCode, so changing it alters
        // which goals compare equal without changing the hash.
        this.value = value;
    }

    /**
     * @see com.torvevia.visualization.common.internal.IXMLDelegator#getXMLDelegate()
     */
    public Object getXMLDelegate()
    {
        XMLGoal xmlGoal = new XMLGoal();
        xmlGoal.m_a_value = value;
        super.toXMLDelegate(xmlGoal);
        return xmlGoal;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object oThat)
    {
        if (this == oThat)
        {
            return true;
        }

        if (!(oThat instanceof Goal))
        {
            return false;
        }

        Goal that = (Goal) oThat;

        if (!super.equals(that))
        {
            return false;
        }

        // Doubles are compared with ==, so a NaN value never equals another goal's NaN value,
        // while 0.0 and -0.0 compare equal.
        return (value == that.value);
    }

    static Class goalClass;

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
