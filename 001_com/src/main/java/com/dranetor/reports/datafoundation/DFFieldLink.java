/*
 * Holds a mutable link from a source field to a target field with a link type. The source is
 * reported as the left field and the target as the right, and each setter replaces one part on its
 * own. The protected constructor limits creation to subclasses and same-package code.
 */
package com.dranetor.reports.datafoundation;

import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.datamodel.IDFFieldLink;
import com.torvevia.reports.datamodel.IDFMFieldLink;

public class DFFieldLink implements IDFMFieldLink
{
    private IDFField target;
    private IDFField source;
    private IDFFieldLink.LinkType linkType;

    protected DFFieldLink( IDFField source,
                           IDFField target,
                           IDFFieldLink.LinkType linkType )
    {
        // This compares references, so it only rejects linking a field object to itself, and only
        // when assertions are enabled; the setters do not repeat the check.
        assert source != target;
        this.source = source;
        this.target = target;
        this.linkType = linkType;
    }

    @Override
    public IDFField getLeftField()
    {
        return this.source;
    }

    @Override
    public IDFFieldLink.LinkType getLinkType()
    {
        return this.linkType;
    }

    @Override
    public IDFField getRightField()
    {
        return this.target;
    }

    @Override
    public String toString()
    {
        return source + "->" + target;
    }

    @Override
    public void setLeftField( IDFField newSource )
    {
        this.source = newSource;
    }

    @Override
    public void setLinkType( IDFFieldLink.LinkType type )
    {
        this.linkType = type;
    }

    @Override
    public void setRightField( IDFField newTarget )
    {
        this.target = newTarget;
    }
}
