/*
 * An ordered list of IValue items that can also be cloned and serialized to XML.
 */
package com.renrotor.prompting.objectmodel.common;

import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;

import java.util.List;

public abstract interface IValues
  extends List<IValue>, IClone, IXMLSerializable
{}
