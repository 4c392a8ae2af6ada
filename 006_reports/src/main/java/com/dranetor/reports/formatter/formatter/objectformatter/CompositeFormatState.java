/*
 * A format state that also keeps child states keyed by arbitrary objects, which can be added,
 * looked up, removed or read back through a read-only view. Its resolution and description combine
 * these children with the inherited state.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CompositeFormatState extends FormatState
{
  private final Map states;

  public CompositeFormatState(final int level, final FormatState parent)
  {
    this(level, parent, null);
  }

  public CompositeFormatState(final int level, final FormatState parent, final Map states)
  {
    super(level, parent);
    // The given map's entries are copied, so later changes to it do not reach this state; null
    // means starting empty.
    this.states = new HashMap();
    if (null != states)
    {
      this.states.putAll(states);
    }
  }

  public void putState(final Object key, final FormatState fmt)
  {
    this.states.put(key, fmt);
  }

  public FormatState getState(final Object key)
  {
    return (FormatState) this.states.get(key);
  }

  void removeState(final Object key)
  {
    this.states.remove(key);
  }

  Map getStates()
  {
    return Collections.unmodifiableMap(this.states);
  }

  public boolean isResolved()
  {
    // With no children the inherited rule decides; otherwise one resolved child is enough, e.g.
    // three children with only one resolved still count as resolved.
    if (this.states.isEmpty())
    {
      return super.isResolved();
    }
    for (Iterator it = this.states.values().iterator(); it.hasNext();)
    {
      final FormatState state = (FormatState) it.next();
      if (state.isResolved())
      {
        return true;
      }
    }
    return false;
  }

  public String toString()
  {
    return this.describe("");
  }

  public String describe(final String margin)
  {
    StringBuffer sb = new StringBuffer();
    sb.append(super.describe(margin));
    sb.append(this.getSeparator(margin));
    sb.append(this.describeStates(margin));
    return sb.toString();
  }

  private String describeStates(final String margin)
  {
    StringBuffer stateDesc = new StringBuffer();
    String valueMargin = margin + "      ";
    // Each child is printed as its key and then its own description, indented six spaces past the
    // given margin; HashMap iteration order is unspecified.
    for (Iterator it = this.states.keySet().iterator(); it.hasNext();)
    {
      Object key = it.next();
      stateDesc.append(valueMargin + "key: " + key.toString() + "\n");
      FormatState state = this.getState(key);
      stateDesc.append(valueMargin + "state: " + "\n");
      stateDesc.append(state.describe(valueMargin));
    }
    return stateDesc.toString();
  }

  protected String getSeparator(final String margin)
  {
    return "\n";
  }

}
