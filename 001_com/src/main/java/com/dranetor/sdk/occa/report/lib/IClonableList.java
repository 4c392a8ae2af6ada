/*
 * A List that is also IClone and can look up an element's index.
 */
package com.dranetor.sdk.occa.report.lib;

import java.util.List;

public interface IClonableList<E> extends List<E>, IClone {
   int findIndexOf(Object element);
}
