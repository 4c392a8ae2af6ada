/*
 * Changeable join: narrows getFieldLinks to changeable links, creates, finds and removes them, and
 * sets both tables and both types. findFieldLink takes the right field before the left, the
 * reverse of createFieldLink.
 */
package com.torvevia.reports.datamodel;

import java.util.List;

public interface IDFMTableJoin extends IDFTableJoin {
    @Override
    List<IDFMFieldLink> getFieldLinks();

    IDFFieldLink createFieldLink(IDFField leftField, IDFField rightField, IDFFieldLink.LinkType linkType);

    void removeFieldLink(IDFFieldLink fieldLink);

    /**
     * The link between the two fields, or null when there is none.
     */
    IDFMFieldLink findFieldLink(IDFField rightField, IDFField leftField);

    void setEnforceType(EnforceType enforceType);

    void setJoinType(JoinType joinType);

    void setRightTable(IDFTable table);

    void setLeftTable(IDFTable table);
}
