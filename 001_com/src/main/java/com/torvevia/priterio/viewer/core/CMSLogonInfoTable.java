/*
 * Keeps at most one CMS log-on entry, always at index 0 of a Vector. Both update methods either
 * create that slot or overwrite it, so the size is only ever 0 or 1. toString serializes the entry
 * only once it is complete, passing an optional public key to the entry's own encoding.
 */
package com.torvevia.priterio.viewer.core;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Convenience class for managing a collection of
 * @see com.torvevia.priterio.viewer.core.EMCMSLogonInfo objects.
 */
public class CMSLogonInfoTable implements ElementCollection {

    private Vector infos = new Vector();

    public int size() {
        return infos.size();
    }

    public Enumeration getElements() {
        return infos.elements();
    }

    public boolean update(EMCMSLogonInfo logonInfo) {
        // Replaces rather than appends, so a second call overwrites slot 0 and the size stays 1;
        // it always reports true.
        if (infos.size() == 0)
            infos.addElement(logonInfo);
        else
            infos.setElementAt(logonInfo, 0);
        return true;
    }

    public void update(String key, String value) {
        // Creates an empty entry on first use so that a single key, such as a user or password,
        // can be set before the others; setData ignores keys it does not recognize.
        if (infos.size() == 0)
            infos.addElement(new EMCMSLogonInfo());
        ((EMCMSLogonInfo)infos.elementAt(0)).setData(key, value);
    }

    public String toString() {
        return toString(null);
    }

    public String toString(EMPublicKey key) {
        if (infos.size() == 0)
            return null;
        StringBuffer buffer = new StringBuffer();
        EMCMSLogonInfo logonInfo = (EMCMSLogonInfo)infos.elementAt(0);
        // An entry still flagged as needing info, or one with an empty user name, yields null, so
        // callers get null both for an empty table and for an incomplete entry.
        if (!logonInfo.needsInfo())
            if(logonInfo.getUserName().length() > 0)
                buffer.append(logonInfo.toString(key));
        return buffer.length() == 0 ? null : buffer.toString();
    }
}
