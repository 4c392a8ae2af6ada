/*
 * Declares a cloneable List that converts from and to a string, converts to an int array, and
 * looks up qualifier and value items by index.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.IClone;

import java.util.List;

public interface IGroupPath extends List, IClone {

    void fromString(String s);

    Object getQualifierItem(int n);

    Object getValueItem(int n);

    int[] toIntArray();

    String toString();

}
