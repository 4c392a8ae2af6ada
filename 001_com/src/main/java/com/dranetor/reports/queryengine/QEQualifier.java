/*
 * Holds a qualifier's name and its parts for the IDFQualifier interface. The array is stored and
 * returned as given, without copying, so callers share it with this object.
 */
package com.dranetor.reports.queryengine;

import com.torvevia.reports.datamodel.IDFQualifier;

public class QEQualifier implements IDFQualifier {

    private String qualifierName = null;
    private String[] qualifierParts = null;

    protected QEQualifier(String qualifierName, String[] qualifierParts) {
        this.qualifierName = qualifierName;
        this.qualifierParts = qualifierParts;
    }

    public String getQualifierName() {
        return this.qualifierName;
    }

    public String[] getQualifierParts() {
        return this.qualifierParts;
    }
}
