/*
 * Inserts a summary into a cross-tab document. The static factories check their arguments with
 * assertions and capture the summary target, the options and the insertion index. execute later
 * looks the summary up on the context's host, or creates one from the target's type, field, format
 * and options. It then inserts the summary into the document and commits.
 */
package com.jalrolor.reports.crosstab;

public class CrossTabSummaryInsertCommand extends Command
{
  private SummaryTarget target;
  private SummaryOptions crossTab;
  private int index;
  
  /**
   * Passes -1 as the index; what -1 means is left to the document's insertSummary.
   */
  public static CrossTabSummaryInsertCommand create(CrossTabDocument paramCrossTabDocument, SummaryReference paramSummaryReference, SummaryOptions paramSummaryOptions, boolean paramBoolean)
  {
    return createAt(paramCrossTabDocument, paramSummaryReference, paramSummaryOptions, -1, paramBoolean);
  }
  
  public static CrossTabSummaryInsertCommand createAt(CrossTabDocument paramCrossTabDocument, SummaryReference paramSummaryReference, SummaryOptions paramSummaryOptions, int paramInt, boolean paramBoolean)
  {
    assert ((paramCrossTabDocument != null) && (paramSummaryReference != null) && (paramSummaryOptions != null));
    assert (paramSummaryOptions.isValid());
    return new CrossTabSummaryInsertCommand(paramCrossTabDocument, paramSummaryReference, paramSummaryOptions, paramInt, paramBoolean);
  }
  
  private CrossTabSummaryInsertCommand(CrossTabDocument paramCrossTabDocument, SummaryReference paramSummaryReference, SummaryOptions paramSummaryOptions, int paramInt, boolean paramBoolean)
  {
    super(paramCrossTabDocument.getDataSource(), "InsertCrossTabSummaryCommand", paramCrossTabDocument, paramBoolean);
    // The reference's target is cast to SummaryTarget here, so a reference with another target
    // type fails with a ClassCastException at construction, not in execute.
    this.target = ((SummaryTarget)paramSummaryReference.getTarget());
    this.crossTab = paramSummaryOptions;
    this.index = paramInt;
  }
  
  @Override
  public void execute()
  {
    CrossTabDocument localCrossTabDocument = (CrossTabDocument)getDocument();
    CrossTabHost localCrossTabHost = (CrossTabHost)getContext().getHost();
    SummaryValue localSummaryValue = localCrossTabHost.findSummary(this.target);
    // An existing summary for the same target is reused; only when the host finds none is a new
    // one built, with null as the fourth argument.
    if (localSummaryValue == null) {
      localSummaryValue = localCrossTabHost.createSummary(localCrossTabDocument, this.crossTab, this.target.getSummaryType(), null, this.target.getSummaryField(), this.target.getSummaryFormat(), this.target.getSummaryOptions());
    }
    // A dirty document is moved back to position 0 before the insert, and commit runs only after
    // the summary is in place.
    if (localCrossTabDocument.isDirty()) {
      localCrossTabDocument.setPosition(0);
    }
    localCrossTabDocument.insertSummary(localSummaryValue, this.index);
    localCrossTabDocument.commit();
  }
}
