/*
 * Adds setters to IDFFieldLink so a link's fields and type change in place.
 */
package com.torvevia.reports.datamodel;

public interface IDFMFieldLink extends IDFFieldLink {
    void setRightField(IDFField field);

    void setLeftField(IDFField field);

    void setLinkType(LinkType linkType);
}
