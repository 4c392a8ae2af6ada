/*
 * Declares one node of a field tree. It wraps an IField with a name, a description and an int sort
 * order, and links to a sibling on the same level and to a child one level down.
 */
package com.renrotor.reports.xicrlov;

import com.renrotor.prompting.internal.IClone;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.xml.serialization.IXMLSerializable;

public abstract interface IXILOVField extends IXMLSerializable, IClone
{
   public abstract String getName();
   public abstract void putName(String name);

   public abstract String getDescription();
   public abstract void putDescription(String description);

   public abstract IField getField();
   public abstract void putField(IField field);

   public abstract IXILOVField getSibling();
   public abstract void putSibling(IXILOVField sibling);

   public abstract IXILOVField getChild();
   public abstract void putChild(IXILOVField child);

   public abstract int getSortOrder();
   public abstract void putSortOrder(int sortOrder);
}
