package com.torvevia.priterio.viewer.core;

import java.text.ParseException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Prompt values in insertion order, with a committed copy that revert() can restore.
 */
public class PromptInfoTable implements ElementCollection
{
  private CoreStrings coreStrings;
  private Vector     prompts = new Vector();
  private Vector     committedPrompts = new Vector();

  public PromptInfoTable(CoreStrings coreStrings)
  {
    this.coreStrings = coreStrings;
  }
  
  @Override
  public int size()
  {
    return prompts.size();
  }
  @Override
  public Enumeration getElements()
  {
    return prompts.elements();
  }

  /**
   * Only the working list is cleared; the committed copy remains for revert().
   */
  public void resetAll()
  {
    prompts.removeAllElements ();
  }

  /**
   * Returns false and stores nothing when the prompt needs no information.
   */
  public boolean update (EMPromptInfo new_elem)
  {
    if (!new_elem.needsInfo ())
      return false;

    storePrompt (new_elem);

    // everything OK
    return true;
  }
  
  /**
   * An unparsable value is ignored and the table stays unchanged.
   */
  public void update (String name, String value)
  {
    try
    {
      storePrompt(new EMPromptInfo(coreStrings, name, value));
    }
    catch (ParseException e)
    {
      // pretend not to have heard
    }
  }
  
  /**
   * Matching is tried in this order: same name and subreport ignoring case (a null subreport
   * matches only null), then the same index for indexed entries, then append.
   */
  private void storePrompt (EMPromptInfo new_elem)
  {
    // first, look for a parameter with the _same_ name
    int i;
    for (i=0; i<prompts.size (); ++i)
    {
      String prm_name = ((EMPromptInfo) prompts.elementAt (i)).getParameterName ();
      String prm_subrep = ((EMPromptInfo) prompts.elementAt (i)).getSubreportName ();
      if (prm_name.equalsIgnoreCase (new_elem.getParameterName ())
      &&  (prm_subrep == null ? new_elem.getSubreportName () == null : prm_subrep.equalsIgnoreCase (new_elem.getSubreportName ())))
      {
        // we already have this element - update it!
        prompts.setElementAt (new_elem, i);
        return;
      }
    }

    // second, look for an index that is the _same_
    for (i=0; i<prompts.size (); ++i)
    {
      EMPromptInfo test = (EMPromptInfo) prompts.elementAt (i);
      if (test.isIndexedParameter () && test.getIndex () == new_elem.getIndex ())
      {
        // An indexed entry with a different name but the same index:
        // replace that element.
        prompts.setElementAt (new_elem, i);
        return;
      }
    }

    // third, simply add a new one
    prompts.addElement (new_elem);
  }
  
  @Override
  public String toString ()
  {
    StringBuffer buffer = new StringBuffer ();
    for (int i=0; i<prompts.size (); ++i)
    {
      EMPromptInfo elem = (EMPromptInfo) prompts.elementAt (i);
      if (!elem.needsInfo ())
      {
        if (buffer.length () > 0)
          buffer.append ('&');
        buffer.append (elem.toString ());
      }
    }
    String result = buffer.toString ();
    if (result.length () == 0)
      result = null;
    return result;
  }

  /**
   * These are shallow copies: revert restores membership and order, but the element objects are
   * shared.
   */
  public void commit()
  {
    committedPrompts = (Vector)prompts.clone();
  }

  public void revert()
  {
    prompts = (Vector)committedPrompts.clone();
  }
}
