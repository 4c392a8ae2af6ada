package com.torvevia.reports.dpom.processingplan.changes;

import java.util.Collections;
import java.util.List;

public final class BDPStateChange
{
  private final boolean enabled;
  private final List<ContextStateChange> contextChanges;

  /**
   * The list is kept, not copied, so changes to the caller's list remain visible here.
   */
  public BDPStateChange(boolean databaseFieldsChanged, List<ContextStateChange> contextChanges)
  {
    this.enabled = databaseFieldsChanged;
    this.contextChanges = contextChanges;
  }

  public boolean isEnabled()
  {
    return enabled;
  }

  public List<ContextStateChange> getContextChanges()
  {
    return Collections.unmodifiableList(contextChanges);
  }

  /**
   * Returns the first change whose state id matches, or null if none does.
   */
  public ContextStateChange getContextChange(int contextId)
  {
    for (ContextStateChange contextChange : contextChanges)
    {
      if (contextChange.getStateId() == contextId)
      {
        return contextChange;
      }
    }
    return null;
  }

  public void addContextChange(ContextStateChange contextStateChange)
  {
    // contextChanges is the caller's list, so the added change is visible there as well.
    contextChanges.add(contextStateChange);
  }

  public boolean isActive()
  {
    return enabled;
  }

  /**
   * True when the database fields of the plan changed; the flag the constructor is given.
   */
  public boolean isDatabaseFieldsChanged()
  {
    return enabled;
  }
}
