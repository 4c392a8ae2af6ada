/*
 * Declares nothing of its own; it is the common cloneable base type for IControllable and
 * IClonableList.
 */
package com.dranetor.sdk.occa.report.lib;

import com.dranetor.xml.serialization.IXMLClonable;

public interface IClone extends IXMLClonable {
}
