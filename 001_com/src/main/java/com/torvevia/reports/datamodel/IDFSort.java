/*
 * One sort key, a field and its direction; IDFRuntime.createQuery takes a list of them.
 */
package com.torvevia.reports.datamodel;

import com.torvevia.reports.datainterface.fields.IField;

public interface IDFSort {
    IField getField();

    boolean isAscending();
}
