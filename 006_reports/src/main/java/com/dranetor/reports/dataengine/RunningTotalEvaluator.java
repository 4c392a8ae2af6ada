/*
 * Keeps one running-total summary per source, at the same index in the sources and results lists.
 * evaluate walks every source for the current row and asks matchesCondition whether the reset
 * condition and the evaluation condition hold. It then resets and accumulates the summary and
 * stores any new summary object back. getValue finds a result by matching a field definition
 * against each source's field. restoreResults fills the results from stored summaries; evaluate
 * and getValue index results by source position, so there must be one result per source first.
 */
package com.dranetor.reports.dataengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.formulas.FormulaException;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.ChangeException;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.ReportFlag;
import com.dranetor.reports.reportdefinition.RunningTotalCondition;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.summaries.Summary;
import com.jalrolor.reports.totaller.summaries.SummaryInfo;

import java.util.ArrayList;
import java.util.List;

final class RunningTotalEvaluator
{
  /**
   * Current summary for each running total, at the same index as its SummaryInfo in sources.
   */
  private ArrayList results;
  private List sources;

  public RunningTotalEvaluator(List sources)
  {
    results = new ArrayList();
    this.sources = new ArrayList();

    // Keeps the caller's list itself, so later changes to that list are seen here.
    this.sources = sources;
  }

  public Value getValue(FieldDefinition2 def)
  {
    return findResult(def).getValue();
  }

  /**
   * Matches by reference identity, not equals, against each source's field and returns the result
   * at the same index; when nothing matches it raises an assertion failure and returns null.
   */
  private Summary findResult(FieldDefinition2 fd)
  {
    TextObject fd2;
    int count = this.sources.size();
    for (int i = 0; i < count; ++i)
    {
      fd2 = (TextObject) ((SummaryInfo) this.sources.get(i)).getField();
      if (fd2 == fd)
      {
        return (Summary) this.results.get(i);
      }
    }
    CrystalAssert.check(false);
    return null;
  }

  public void evaluate(PageFormulaContext fc) throws DataEngineException
  {
    Summary summary;
    SummaryInfo context;
    TextObject runningTotal;
    int count = this.sources.size();
    for (int i = 0; i < count; ++i)
    {
      summary = (Summary) this.results.get(i);
      context = (SummaryInfo) this.sources.get(i);
      runningTotal = (TextObject) context.getField();
      FieldDefinition2 summarized = context.getSummarizedField();
      FieldDefinition2 secondField = context.getSecondaryField();
      Value value1 = null;
      Value value2 = null;
      boolean conf = false;
      boolean move = false;

      try
      {
        // OFF asks for the reset condition and ON for the evaluation condition of this running
        // total, both tested against the same row.
        conf = matchesCondition(runningTotal, fc, ReportFlag.OFF);
        move = matchesCondition(runningTotal, fc, ReportFlag.ON);
      }
      catch (ChangeException ce)
      {
        throw new DataEngineException(ce);
      }
      // Reset runs before accumulation, so a row that both starts a new total and is evaluated
      // counts toward the fresh total.
      Summary r1 = summary;
      if (conf)
      {
        r1 = summary.reset();
      }
      if (move)
      {
        try
        {
          // The secondary value stays null when the summary has no secondary field.
          value1 = fc.getCurrentValue(summarized);
          if (secondField != null)
          {
            value2 = fc.getCurrentValue(secondField);
          }
          r1 = r1.accumulate(context, value1, value2);
        }
        catch (ChangeException ce)
        {
          throw new DataEngineException(ce);
        }
        catch (TotallerException te)
        {
          throw new DataEngineException(te);
        }
      }
      // reset and accumulate may return a different Summary object; only then is the slot
      // replaced.
      if (r1 != summary)
      {
        this.results.set(i, r1);
      }
    }
  }

  /**
   * Returns whether the reset condition (OFF) or the evaluation condition (ON) holds for the
   * current row, using the condition's type to decide how.
   */
  private boolean matchesCondition(TextObject rt, PageFormulaContext fc2, ReportFlag condition)
    throws ChangeException
  {
    boolean valid = false;
    RunningTotalCondition c = null;
    if (condition == ReportFlag.OFF)
    {
      c = rt.getResetCondition();
    }
    else if (condition == ReportFlag.ON)
    {
      c = rt.getEvalCondition();
    }
    switch (c.getConditionType().getValue())
    {
    case 0: // always
      // An always condition fires only for evaluation, never for reset.
      valid = condition == ReportFlag.ON;
      break;
    case 1: // on change of a field value
      {
        // compare the previous and current values
        FieldDefinition2 rf = null;
        if (condition == ReportFlag.OFF)
        {
          rf = rt.getResetCondition().getField();
        }
        else if (condition == ReportFlag.ON)
        {
          rf = rt.getEvalCondition().getField();
        }
        Value o = fc2.getPreviousValue(rf);
        Value n = fc2.getCurrentValue(rf);
        // Fires when the value changed, including a change to or from null; two nulls count as
        // unchanged. Example: previous 5 and current 7 fires, previous null and current null does
        // not.
        if (
          (o == null && n != null) ||
            (o != null && n != null && !o.equals(n)) ||
            (o != null && n == null))
        {
          valid = true;
        }
        break;
      }
    case 2: // on change of group
      {
        int gl = -1;
        if (condition == ReportFlag.OFF)
        {
          gl = rt.getResetCondition().getGroupField().getLevel();
        }
        else if (condition == ReportFlag.ON)
        {
          gl = rt.getEvalCondition().getGroupField().getLevel();
        }
        CrystalAssert.check(gl >= 0);
        // Fires only on a new group whose current depth is at most the condition's group level;
        // with level 1, a current size of 0 or 1 fires and 2 does not.
        if (fc2.isNewGroup() && fc2.getCurrentSize() <= gl)
        {
          valid = true;
        }

        break;
      }
    case 3: // formula
      {
        FormulaFieldDefinition f;
        if (condition == ReportFlag.OFF)
        {
          f = rt.getResetCondition().getFormula();
        }
        else
        {
          f = rt.getEvalCondition().getFormula();
        }

        // Formulas that need evaluation are run now, while others use the value the context
        // already holds; only a result equal to BooleanValue.TRUE fires, and null does not.
        if (f.needsEvaluation())
        {
          Value result;
          try
          {
            result = f.evaluateFormula(fc2);
          }
          catch (FormulaException ce)
          {
            // Wrapped so callers see only ChangeException, which evaluate turns into
            // DataEngineException.
            throw new ChangeException(ce);
          }
          if (result != null && ((BooleanValue) result).equals(BooleanValue.TRUE))
          {
            valid = true;
          }
        }
        else
        {
          Value boolValue = fc2.getCurrentValue(f);
          if (boolValue != null && ((BooleanValue) boolValue).equals(BooleanValue.TRUE))
          {
            valid = true;
          }
        }
      }
      break;
    // Unknown condition types never fire.
    default:
      return valid;
    }
    return valid;
  }

  /**
   *  getResults
   * @return ArrayList of Accumulator objects
   */
  public ArrayList getResults()
  {
    return this.results;
  }

  /**
   *  restoreResults
   * @param m ArrayList of source Accumulators that were stored in the result
   *
   * This  replaces the current set of accumulator results with fresh accumulators
   * merged from the ones passed in.
   */
  public void restoreResults(ArrayList m)
    throws TotallerException
  {
    // One stored summary is required per source so that indices stay aligned.
    CrystalAssert.check(m.size() == this.sources.size());
    this.results.clear();
    int count = m.size();
    for (int kz = 0; kz < count; ++kz)
    {
      Summary srcacc = (Summary) m.get(kz);
      // Each slot gets a newly resolved and prepared summary into which the stored one is merged,
      // rather than the stored object itself.
      Summary ner = Summary.resolve(srcacc, false);
      ner.prepare();
      Summary ner2 = ner.merge(srcacc);
      this.results.add(ner2);
    }
  }
}
