/*
 * Basic properties shared by documents: name, remote ID, option bits, timestamp and a UID property
 * bag, each readable and settable, plus cloning through IClone.
 */
package com.jalrolor.sdk.occa.report.document;

import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;

import java.util.Date;

public interface IDocument extends IClone {
   String getName();

   int getOptions();

   String getRemoteID();

   Date getTimestamp();

   PropertyBag getUID();

   void setName(String name);

   void setOptions(int options);

   void setRemoteID(String remoteID);

   void setTimestamp(Date timestamp);

   void setUID(PropertyBag uid);
}
