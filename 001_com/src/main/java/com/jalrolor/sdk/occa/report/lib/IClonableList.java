package com.jalrolor.sdk.occa.report.lib;

import java.util.List;

/**
 * Clonable list that can also find the index of an object.
 */
public interface IClonableList<E> extends List<E>, IClone
{
    int findIndexOf(Object obj);
}
