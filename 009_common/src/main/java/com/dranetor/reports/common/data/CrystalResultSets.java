package com.dranetor.reports.common.data;

import java.sql.ResultSet;

/**
 * Tells result sets apart from other data sources and brings them to a {@link CrystalResultSet}:
 * a JDBC ResultSet and a CrystalResultSet both count as result sets.
 */
public final class CrystalResultSets
{
    private CrystalResultSets()
    {
    }

    /**
     * Whether values of the given class are result sets (a JDBC ResultSet or a CrystalResultSet).
     */
    public static boolean isResultSetClass(Class<?> c)
    {
        return c != null && (CrystalResultSet.class.isAssignableFrom(c) || ResultSet.class.isAssignableFrom(c));
    }

    /**
     * Whether the object is a result set; null is not.
     */
    public static boolean isResultSet(Object o)
    {
        return o instanceof CrystalResultSet || o instanceof ResultSet;
    }

    /**
     * The object as a CrystalResultSet: a CrystalResultSet as it is, a JDBC ResultSet wrapped in a
     * {@link JdbcCrystalResultSet}, null as null.
     * 
     * @throws IllegalArgumentException when the object is no result set
     */
    public static CrystalResultSet toCrystalResultSet(Object o)
    {
        if (o == null || o instanceof CrystalResultSet)
        {
            return (CrystalResultSet) o;
        }
        if (o instanceof ResultSet)
        {
            return new JdbcCrystalResultSet((ResultSet) o);
        }
        throw new IllegalArgumentException("not a result set: " + o.getClass().getName());
    }
}
