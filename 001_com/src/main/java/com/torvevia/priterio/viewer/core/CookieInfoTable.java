/*
 * Holds cookie entries in a Hashtable keyed by cookie name, so a later entry with the same name
 * replaces the earlier one. update adds, replaces or deletes an entry depending on its value and
 * on whether new names are allowed. toString joins the entries' name=value forms with '&'.
 */
package com.torvevia.priterio.viewer.core;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Convenience class for managing a collection of
 * @see com.torvevia.priterio.viewer.core.EMCookieInfo objects.
 */
public class CookieInfoTable implements ElementCollection {

    private Hashtable cookies = new Hashtable();

    public int size() {
        return cookies.size();
    }

    public Enumeration getElements() {
        return cookies.elements();
    }

    public boolean update(EMCookieInfo cookieInfo) {
        return update(cookieInfo, true);
    }

    public boolean update(EMCookieInfo cookieInfo, boolean canAdd) {
        String cookieName = cookieInfo.getCookieName();
        // With canAdd false, only names already present are touched; an unknown name returns false
        // and leaves the table unchanged.
        if (canAdd || cookies.containsKey(cookieName)) {
            String value = cookieInfo.getCookieValue();
            // An empty value deletes the cookie instead of storing it, e.g. an entry named "a"
            // with value "" removes "a".
            if (value.length() > 0)
                cookies.put(cookieName, cookieInfo);
            else
                cookies.remove(cookieName);
            return true;
        }
        return false;
    }

    public Object clone() {
        CookieInfoTable table = new CookieInfoTable();
        // Hashtable.clone copies the table but not its entries, so both tables share the same
        // EMCookieInfo objects while later adds and removes stay separate.
        table.cookies = (Hashtable)cookies.clone();
        return table;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        Enumeration e = cookies.elements();
        // Hashtable enumeration order is unspecified, so the joined order may differ from the
        // order in which cookies were added.
        while (e.hasMoreElements()) {
            EMCookieInfo cookie = (EMCookieInfo)e.nextElement();
            if (buffer.length() > 0)
                buffer.append('&');
            buffer.append(cookie.toString());
        }
        String result = buffer.toString();
        // An empty table gives null, not an empty string.
        return result.length() == 0 ? null : result;
    }
}
