/*
 * Pairs a non-null section with a list of formulas and a processed flag. The list is copied at
 * construction and again on each getFormulas call. Changing a list passed in or handed out
 * therefore leaves the held list's contents unchanged.
 */
package com.jalrolor.reports.saveddata.offsetmanager;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.reportdefinition.Section;

import java.util.ArrayList;
import java.util.List;

public class SectionFormulasItem
{
  private Section section = null;
  private List formulas = new ArrayList();
  private boolean processed = false;

  public SectionFormulasItem(Section section, List formulas)
  {
    CrystalAssert.a(section != null, "Section argument is null.");
    this.section = section;
    this.formulas.addAll(formulas);
  }

  public Section getSection()
  {
    return this.section;
  }

  public List getFormulas()
  {
    return new ArrayList(this.formulas);
  }

  public boolean isProcessed()
  {
    return this.processed;
  }

  void setProcessed(boolean processed)
  {
    this.processed = processed;
  }
}
