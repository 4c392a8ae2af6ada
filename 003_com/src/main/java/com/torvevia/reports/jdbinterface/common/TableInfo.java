package com.torvevia.reports.jdbinterface.common;

import com.dranetor.reports.common.value.CrystalValue;

import java.util.Map;

/**
 * This class contains information about a table.
 * 
 */
public class TableInfo implements Cloneable
{
	//
	// Data members
	//

	/// Alias of the table.
	/** This member variable contains the alias of the table.  This is the name of the
	 * table as well as the unique way to identify the table within a query.
	 * 
	 */
    public String m_Alias = null;

	/// Name of the table.
	/** This member variable contains the name of the table.
	 */
    public String m_Name = null;

    /**
     * qualifiers of table
     */
    public String[] m_Qualifiers = null;

    /**
     * The name built from the qualifiers alone (eg, SERVER.DT.DB.USER)
     */
    public String m_QualifiedName = null;

    /**
     * The name built from the qualifiers alone, with overridden qualifiers. Ex: SERVER.USER
     */
    public String m_OverriddenQualifiedName = null;

	/// Description of the table.
	/** This member variable contains the information describing what the table
	 * represents.
	 */
	public String m_Description = null;

	/// Type of the table.
	/** This member variable contains the type of the table.  It is represented by an
	 * TableType enumerated type.
	 * @see TableType
	 */
	public TableType m_Type = TableType.baseTable;

    /**
     * Properties of the table
     */
    public Map<String, CrystalValue> m_Properties = null;

	/// Indicates if the table represents constants expressions.
	/** If this member variable is true, the table must be considered as representing
	 * constants expressions.
	 */
	public boolean m_IsConstant = false;

    /**
     * Indicates if the table can be linked.
     */
    public boolean m_IsLinkable = false;

    public TableInfo()
    {
    }


    @Override
    public TableInfo clone()
    {
        try
        {
            // Object.clone copies fields one by one, so the copy shares the m_Qualifiers array and
            // the m_Properties map with the original.
            return (TableInfo)super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // This class implements Cloneable, so this exception is not expected here. The catch
            // only turns the checked exception into an unchecked one.
            throw new UnsupportedOperationException(e);
        }
    }
}

//
// end of TableInfo
//
