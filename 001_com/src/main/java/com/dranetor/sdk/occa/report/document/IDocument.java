/*
 * Common document properties with getters and setters: name, remote ID, integer options, timestamp
 * and a property-bag UID, plus cloning from IClone.
 */
package com.dranetor.sdk.occa.report.document;

import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

import java.util.Date;

public interface IDocument extends IClone
{

    String getName();

    int getOptions();

    String getRemoteID();

    Date getTimestamp();

    PropertyBag getUID();

    void setName(String s);

    void setOptions(int i);

    void setRemoteID(String s);

    void setTimestamp(Date date);

    void setUID(PropertyBag aid);
}
