package com.torvevia.reports.datamodel;

import java.util.List;

/**
 * Changeable join. Each field link it creates joins one field from each table.
 */
public interface IDFMTableJoin extends IDFTableJoin {
    @Override
    List<IDFMFieldLink> getFieldLinks();

    IDFFieldLink createFieldLink(IDFField leftField, IDFField rightField, IDFFieldLink.LinkType linkType);

    void removeFieldLink(IDFFieldLink fieldLink);

    /**
     * This overload takes no link type, so the operator is left to the implementation.
     */
    IDFFieldLink createFieldLink(IDFField leftField, IDFField rightField);

    void setEnforceType(EnforceType enforceType);

    void setJoinType(JoinType joinType);

    void setRightTable(IDFTable table);

    void setLeftTable(IDFTable table);
}
