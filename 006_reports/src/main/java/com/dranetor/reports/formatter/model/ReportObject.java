/*
 * Base for pooled content-model objects that read their state from a FormattedObject supplied by
 * the subclass through getBaseFormatter. Design-time properties come from the definition obtained
 * by casting the formatter's definition, while runtime state such as suppression and keep-together
 * comes from the formatter itself. Adornments and the minimum full size are computed on first
 * request and cached until reset or release. wrapFieldDefinition is the shared factory that picks
 * a pooled field wrapper for a definition by its class.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject;
import com.dranetor.reports.recordcontentmodel.IRCMAdornments;
import com.dranetor.reports.recordcontentmodel.IRCMContentObject;
import com.dranetor.reports.recordcontentmodel.IRCMReportObject;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.jalrolor.reports.reportdefinition.ReportObjectProperties;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinitionBase;
import com.jalrolor.reports.reportdefinition.FormatFormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.GroupNameFieldDefinition;
import com.jalrolor.reports.reportdefinition.SQLExpressionFieldDefinition;
import com.dranetor.reports.reportdefinition.SpecialVarField;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.TextObject;

import java.awt.Color;

/**
 * Base for pooled content-model objects that wrap a formatted report object
 * and expose its definition.
 */
abstract class ReportObject extends PooledObject implements IRCMReportObject {
  /**
   * Borrowed from adornmentPool on first request and handed back in release.
   */
  private Adornments adornments = null;
  private final Adornments.AdornmentPool adornmentPool;
  /**
   * Built once per binding from the definition's minimum width and height.
   */
  private TwipSize minimumFullSize = null;
  
  protected ReportObject() {
    this.adornmentPool = ModelFactory.instance().adornmentPool();
  }

  /**
   * Called when a subclass is rebound; it forgets the caches without releasing them.
   */
  protected ReportObject reset() {
    adornments = null;
    minimumFullSize = null;
    return this;
  }
  
  protected abstract FormattedObject getBaseFormatter();
  
  public boolean suppressedByDesign() {
    return getDefinition().getFormatOptions().isSuppressed();
  }
  
  public boolean suppressedByFormula() {
    ReportObjectProperties fo = getDefinition().getFormatOptions();
    return getDefinition().getFormatOptions().isSuppressed() && !fo.isSuppress();
  }
  
  /**
   * Unlike suppressedByDesign, this reads the formatter's runtime state rather than the
   * definition's format options.
   */
  public boolean suppressed() {
    return getBaseFormatter().isSuppressed();
  }
  
  public boolean keepTogether() {
    return getBaseFormatter().isKeepTogether();
  }
  
  public boolean canGrow() {
    return getDefinition().canGrow();
  }
  
  /**
   * Returns null when the formatter has no adornment properties, and since nothing is cached in
   * that case the next call checks again.
   */
  public IRCMAdornments getAdornments() {
    if (null == adornments) {
      AdornmentProperties ap = getBaseFormatter().getAdornmentProperties();
      if (null != ap) {
        adornments = adornmentPool.borrow().bind(ap);
      }
    }
    return adornments;
  }
  
  /**
   * Not cached: reads the formatter's adornment properties on every call and yields null when
   * there are none.
   */
  public Color getBackgroundColour() {
    AdornmentProperties ap = getBaseFormatter().getAdornmentProperties();
    return (ap == null ? null : ap.getBackgroundColour());
  }
  
  public TwipPoint getPosition() {
    return getDefinition().getPosition();
  }
  
  public TwipSize getMinimumContentSize() {
    return getDefinition().getMinimumContentSize();
  }
  
  /**
   * For example, a definition with minimum width 1440 and height 288 yields a TwipSize of 1440 by
   * 288, which later calls reuse.
   */
  public TwipSize getMinimumFullSize() {
    if (null == minimumFullSize) {
      com.jalrolor.reports.reportdefinition.ReportObject ct = getDefinition();
      minimumFullSize = new TwipSize(ct.getMinimumWidth(), ct.getMinimumHeight());
    }
    return minimumFullSize;
  }
  
  /**
   * Null when the format options carry no suppression attribute.
   */
  public String getSuppressionFormula() {
    FormatFormulaFieldDefinition fa = getDefinition().getFormatOptions().getSuppressionAttribute();
    return (null == fa ? null : fa.getFormulaText());
  }
  
  /**
   * The cast assumes the formatter holds a report-object definition; any other definition type
   * fails with ClassCastException.
   */
  protected com.jalrolor.reports.reportdefinition.ReportObject getDefinition() {
    return (com.jalrolor.reports.reportdefinition.ReportObject) getBaseFormatter().getDefinition();
  }

  /**
   * The first matching instanceof branch wins, so a definition matching more than one tested type
   * gets the wrapper of the earliest branch. A null definition matches nothing and returns null
   * without an assertion; a non-null one that matches nothing, or only SummaryFieldDefinitionBase,
   * is reported through CrystalAssert and yields null. The returned wrapper is borrowed from its
   * pool and owned by the caller, as TextObject2 shows by releasing it.
   */
  static FieldObject wrapFieldDefinition(FieldDefinition2 definition) {
    FieldObject modelType = null;
    
    if (definition instanceof DatabaseFieldDefinition) {
      modelType = ModelFactory.instance().databaseFieldPool().borrow().bind((DatabaseFieldDefinition) definition);
    } else if (definition instanceof FormulaFieldDefinitionBase) {
      modelType = ModelFactory.instance().format2Pool().borrow().bind((FormulaFieldDefinitionBase) definition);
    } else if (definition instanceof com.jalrolor.reports.reportdefinition.GridGroupingFieldDefinition) {
      modelType = ModelFactory.instance().formulaFieldProxyPool().borrow().bind((com.jalrolor.reports.reportdefinition.GridGroupingFieldDefinition) definition);
    } else if (definition instanceof GroupNameFieldDefinition) {
      modelType = ModelFactory.instance().groupElementPool().borrow().bind((GroupNameFieldDefinition) definition);
    } else if (definition instanceof com.jalrolor.reports.reportdefinition.ParameterFieldDefinition) {
      modelType = ModelFactory.instance().subreportLinkPool().borrow().bind((com.jalrolor.reports.reportdefinition.ParameterFieldDefinition) definition);
    } else if (definition instanceof SpecialVarField) {
      modelType = ModelFactory.instance().specialVarFieldPool().borrow().bind((SpecialVarField) definition);
    } else if (definition instanceof SQLExpressionFieldDefinition) {
      modelType = ModelFactory.instance().objectRefPool().borrow().bind((SQLExpressionFieldDefinition) definition);
    } else if (definition instanceof SummaryFieldDefinition) {
      modelType = ModelFactory.instance().summaryField2Pool().borrow().bind((SummaryFieldDefinition) definition);
    } else if (definition instanceof SummaryFieldDefinitionBase) {
      CrystalAssert.check(false, "What field uses SummaryFieldDefinitionBase?");
    } else if (definition instanceof TextObject) {
      modelType = ModelFactory.instance().textObjectPool().borrow().bind((TextObject) definition);
    } 
    
    if (null == modelType && null != definition) {
      CrystalAssert.check(false, "RCMAbstractObject.wrapFieldDefinition - unexpected FieldDefinition subclass: " + 
        definition.getClass().getName());
    }
    return modelType;
  }
  
  /**
   * Report objects have no contained or container-level children by default, so the counts are
   * zero and lookups return null.
   */
  public int getContainedObjectCount() throws CrystalException {
    return 0;
  }

  public IRCMContentObject getContainedObject(int index) throws CrystalException {
    return null;
  }

  public int getContainerLevelObjectCount() throws CrystalException {
    return 0;
  }

  public IRCMContentObject getContainerLevelObject(int index) throws CrystalException {
    return null;
  }

  /**
   * Returns only the adornments; recycling the object itself is left to the concrete subclasses,
   * whose release calls this before recycling.
   */
  protected void release() {
    this.minimumFullSize = null;
    if (this.adornments != null) {
      adornments.release();
      adornments = null;
    }
  }


  public String getObjectName() {
    return getDefinition().getName();
  }
}
