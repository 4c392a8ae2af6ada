/*
 * Keeps a list of EMLogonInfo entries that the two update methods replace, merge into or append to
 * by matching names or index. toString joins the entries that are complete and carry a user id
 * into one '&'-separated string, or gives null when there are none.
 */
package com.torvevia.priterio.viewer.core;

import java.util.Enumeration;
import java.util.Vector;

public class LogonInfoTable implements ElementCollection
{
  private Vector entries = new Vector();

  @Override
  public int size()
  {
    return entries.size();
  }
  @Override
  public Enumeration getElements()
  {
    return entries.elements();
  }
  
  /**
   * Entries that still need info are ignored. A stored entry matches if it has empty server and
   * database names and the same index, other than -1, or equal server, database and subreport
   * names ignoring case; it is then replaced whole, and anything else is appended. Returns true in
   * every case.
   */
  public boolean update(EMLogonInfo new_elem)
  {
    if (!new_elem.needsInfo())
      return true;
    for (int i=0; i<entries.size(); ++i)
    {
      EMLogonInfo elem = (EMLogonInfo) entries.elementAt(i);
      if ((elem.getServerName().length() == 0 && elem.getDatabaseName().length() == 0 && elem.getIndex() != -1 && elem.getIndex() == new_elem.getIndex())
      ||  elem.getServerName().equalsIgnoreCase(new_elem.getServerName())
         && elem.getDatabaseName().equalsIgnoreCase(new_elem.getDatabaseName())
         && elem.getSubreportName().equalsIgnoreCase(new_elem.getSubreportName()))
      {
        // we already have this element -- update it
        try
        {
          entries.setElementAt(new_elem, i);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
        }
        return true;
      }
    }
    entries.addElement(new_elem);
    return true;
  }
  
  // creates a new entry and adds it, or copies its non-empty user id and
  // password into an existing entry that matches it
  public void update(String server_name, String database_name)
  {
    EMLogonInfo new_elem = new EMLogonInfo(server_name, database_name);
    for (int i=0; i<entries.size(); ++i)
    {
      EMLogonInfo elem = (EMLogonInfo) entries.elementAt(i);
      // With an index other than -1 entries match on index and subreport name, with -1 on server,
      // database and subreport names; only a non-empty user id or password is copied, so stored
      // values are never blanked.
      if (new_elem.getIndex() != -1 && elem.getIndex() == new_elem.getIndex() && elem.getSubreportName().equalsIgnoreCase(new_elem.getSubreportName())
      ||  new_elem.getIndex() == -1 && elem.getServerName().equalsIgnoreCase(new_elem.getServerName())
         && elem.getDatabaseName().equalsIgnoreCase(new_elem.getDatabaseName())
         && elem.getSubreportName().equalsIgnoreCase(new_elem.getSubreportName()))
      {
        // we already have this element -- update it
        if (new_elem.getUserID().length() > 0)
          ((EMLogonInfo)entries.elementAt(i)).setUserID(new_elem.getUserID());
        if (new_elem.getPassword().length() > 0)
          ((EMLogonInfo)entries.elementAt(i)).setPassword(new_elem.getPassword());
        return;
      }
    }
    entries.addElement(new_elem);
  }

  @Override
  public String toString()
  {
    return toString(null);
  }
  /**
   * Yields null, not an empty string, when no entry is complete with a user id; toString() passes
   * a null key.
   */
  public String toString(EMPublicKey key)
  {
    StringBuffer buffer = new StringBuffer();
    for (int i=0, size=entries.size(); i<size; ++i)
    {
      EMLogonInfo elem = (EMLogonInfo) entries.elementAt(i);
      if (!elem.needsInfo() && elem.getUserID().length() > 0)
      {
        if (buffer.length() > 0)
          buffer.append('&');
        buffer.append(elem.toString(key));
      }
    }
    String result = buffer.toString();
    if (result.length() == 0)
      result = null;
    return result;
  }
}
