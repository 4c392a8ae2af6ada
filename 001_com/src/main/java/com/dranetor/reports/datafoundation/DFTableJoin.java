package com.dranetor.reports.datafoundation;

import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.datamodel.IDFFieldLink;
import com.torvevia.reports.datamodel.IDFMFieldLink;
import com.torvevia.reports.datamodel.IDFMTableJoin;
import com.torvevia.reports.datamodel.IDFTable;
import com.torvevia.reports.datamodel.IDFTableJoin;
import com.dranetor.reports.common.EqualsUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Contains all of the information regarding the join of two tables
 */

public class DFTableJoin implements IDFMTableJoin
{

    /**
     * @param leftTable IDFTable.
     * @param rightTable IDFTable.
     * */
    protected DFTableJoin( IDFTable leftTable, IDFTable rightTable, IDFTableJoin.EnforceType enforceJoinType, IDFTableJoin.JoinType joinType)
    {
        // Both tables are required. The join and enforce types are stored as given, even null;
        // only the setters assert non-null.
        if (leftTable == null || rightTable == null)
            throw new IllegalArgumentException();
        m_leftTable = leftTable;
        m_rightTable = rightTable;
        m_enforceType = enforceJoinType;
        m_joinType = joinType;
    }


    /**
     * get the enforce type of the join
     * @return EnforceType
     */
    @Override
    public IDFTableJoin.EnforceType getEnforceType()
    {
        return m_enforceType;
    }


    /**
     * @return List of IDFMFieldLink objects
     */
    @Override
    public List<IDFMFieldLink> getFieldLinks()
    {
        // Returns the live internal list, so adding or removing through it changes this join
        // directly.
        return m_fieldLinks;
    }


    /**
     * returns the type of join with a table
     * @return JoinType enum
     */
    @Override
    public IDFTableJoin.JoinType getJoinType()
    {
        return m_joinType;
    }


    /**
     * @return IDFTable
     */
    @Override
    public IDFTable getLeftTable()
    {
        return m_leftTable;
    }



    /**
     * @return IDFTable
     */
    @Override
    public IDFTable getRightTable()
    {
        return m_rightTable;
    }


    @Override
    public String toString() {
        // Prints as "left->right: [links]", using each table's and link's own toString.
        return this.m_leftTable + "" + "->" + m_rightTable + ": " + m_fieldLinks;
    }


    /**
     * Creates an IDFMFieldLink based on left and right fields
     * @param rightField IDFField.
     * @param leftField IDFField.
     * @param operator LinkType enum.
     * @return IDFFieldLink.
     * */
    @Override
    public IDFFieldLink createFieldLink(IDFField rightField, IDFField leftField, IDFFieldLink.LinkType operator)
    {
        // An existing link between the same pair of fields is removed first, so this call replaces
        // it rather than adding a second one. The new operator is the one used.
        IDFMFieldLink fieldLink = findFieldLink(rightField, leftField);
        if (fieldLink != null)
        {
            removeFieldLink(fieldLink);
        }
        DFFieldLink fl = new DFFieldLink(rightField, leftField, operator);
        // The new link is appended, so a replaced link moves to the end of the list.
        m_fieldLinks.add(fl);
        return (IDFFieldLink) fl;
    }


    /**
     * add a DFFieldLink to the m_fieldLinks collection
     * @param fl DFFieldLink
     * @return IDFFieldLink
     */
    protected IDFFieldLink addFieldLink(DFFieldLink fl)
    {
        // Unlike createFieldLink, no existing link between the same fields is looked up or removed
        // here.
        assert fl != null;
        m_fieldLinks.add(fl);
        return (IDFFieldLink) fl;
    }

    /**
     * remove the IDFFieldLink from the m_fieldLinks
     * @param fl IDFFieldLink
     */
    @Override
    public void removeFieldLink(IDFFieldLink fl)
    {
        // Removes the first equal entry only. A link that is not in the list is ignored.
        m_fieldLinks.remove(fl);
    }


    /**
     * Returns the FieldLink between the two fields.  null if it doesn't exist
     * @param leftField IDFField
     * @param rightField IDFField
     * @return IDFMFieldLink
     */
    @Override
    public IDFMFieldLink findFieldLink(IDFField leftField, IDFField rightField)
    {
        // Matches by each field's full name (table alias and name), not by object identity. Right and left are compared
        // separately, so a link with the two fields swapped does not match. The first match in
        // list order wins.
        Iterator fieldLinksIter = m_fieldLinks.iterator();
        while (fieldLinksIter.hasNext())
        {
            IDFMFieldLink fl = (IDFMFieldLink) fieldLinksIter.next();
            if (EqualsUtil.areEqual(rightField.GetFullName(), fl.getRightField().GetFullName()) && EqualsUtil.areEqual(leftField.GetFullName(), fl.getLeftField().GetFullName()))
                return fl;
        }
        return null;
    }


    /**
     * @param enforce EnforceType enum
     */
    @Override
    public void setEnforceType(IDFTableJoin.EnforceType enforce)
    {
        assert enforce != null;
        m_enforceType = enforce;
    }


    /**
     * @param jt JoinType enum
     */
    @Override
    public void setJoinType(IDFTableJoin.JoinType jt)
    {
        assert jt != null;
        m_joinType = jt;
    }


    /**
     * Set the right table of the join
     * @param rightTable IDFTable
     */
    @Override
    public void setRightTable(IDFTable rightTable)
    {

        m_rightTable = rightTable;
    }


    /**
     * Set the left table of the join
     * @param leftTable IDFTable
     */
    @Override
    public void setLeftTable(IDFTable leftTable)
    {

        m_leftTable = leftTable;
    }
    /**
     * the field links list
     */
    private List<IDFMFieldLink> m_fieldLinks = new ArrayList<IDFMFieldLink>();
    /**
     * type of join
     */
    private IDFTableJoin.JoinType m_joinType;
    /**
     * how the join is enforced
     */
    private IDFTableJoin.EnforceType m_enforceType;

    /**
     * The left table of the join.
     */
    private IDFTable m_leftTable;

    /**
     * The right table of the join.
     */
    private IDFTable m_rightTable;

}
