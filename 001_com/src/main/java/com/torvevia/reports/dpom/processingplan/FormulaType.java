/*
 * Maps the integer formula-kind ids read from and written to saved reports onto a fixed set of
 * shared FormulaType instances, each holding its id and the name that toString returns. The int
 * constants serve as case labels in fromId, which returns the matching shared instance. A known id
 * therefore always yields the same object, and since the class defines no equals or hashCode,
 * kinds are compared by identity with these constants. A second group of instances with negative
 * ids exists only as in-memory markers. An id with no case trips an assertion and yields a new
 * instance named Unknown.
 */
package com.torvevia.reports.dpom.processingplan;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * The class is final and its constructor private, so the only instances are the constants below
 * and the fallback objects built in fromId's default branch.
 */
public final class FormulaType {
  /**
   * These ids are compile-time constants so that fromId can use them as case labels. A new kind
   * needs a constant, an instance and a case in fromId; without the case, its id falls into the
   * default branch.
   */
  public static final int reportFormulaId                 = 0;
  public static final int recordSelectionFormulaId        = 1;
  public static final int groupSelectionFormulaId         = 2;
  public static final int recordSearchFormulaId           = 3;
  public static final int groupSearchFormulaId            = 4;
  public static final int groupOrderFormulaId             = 5;
  public static final int formatFormulaId                 = 6;
  public static final int dictViewRestrictionFormulaId    = 7;
  public static final int runningTotalConditionFormulaId  = 8;
  public static final int groupNameFormulaId              = 9;
  public static final int viewTimeRecordSelectionFormulaId= 10;
  public static final int customFunctionFormulaId         = 11;
  public static final int alertConditionFormulaId         = 12;
  public static final int alertMessageFormulaId           = 13;
  // Id 14 is not used.
  public static final int topNValueFormulaId              = 15;
  public static final int groupSortOrderFormulaId         = 16;
  public static final int gridPlaceholderFormulaId        = 17;
  public static final int valueGridFormulaId              = 18;
  public static final int leftMarginFormulaId             = 19;
  public static final int topMarginFormulaId              = 20;
  public static final int rightMarginFormulaId            = 21;
  public static final int bottomMarginFormulaId           = 22;
  public static final int savedDataSelectionFormulaId     = 23;
  public static final int crosstabEmbeddedSummaryFormulaId  = 24;
  public static final int datasourceParameterFormulaId      = 25;

  /**
   * For every instance in this block, fromId(x.getId()) returns x itself. That holds because each
   * of the ids 0 to 13 and 15 to 25 has its own case.
   */
  public static final FormulaType reportFormula                 = new FormulaType( reportFormulaId,                 "ReportFormula");
  public static final FormulaType recordSelectionFormula        = new FormulaType( recordSelectionFormulaId,        "RecordSelectionFormula");
  public static final FormulaType groupSelectionFormula         = new FormulaType( groupSelectionFormulaId,         "GroupSelectionFormula" );
  public static final FormulaType recordSearchFormula           = new FormulaType( recordSearchFormulaId,           "RecordSearchFormula" );
  public static final FormulaType groupSearchFormula            = new FormulaType( groupSearchFormulaId,            "GroupSearchFormula" );
  public static final FormulaType groupOrderFormula             = new FormulaType( groupOrderFormulaId,             "GroupOrderFormula" );
  public static final FormulaType formatFormula                 = new FormulaType( formatFormulaId,                 "FormatFormula" );
  public static final FormulaType dictViewRestrictionFormula    = new FormulaType( dictViewRestrictionFormulaId,    "DictViewRestrictionFormula" );
  public static final FormulaType runningTotalConditionFormula  = new FormulaType( runningTotalConditionFormulaId,  "RunningTotalConditionFormula" );
  public static final FormulaType groupNameFormula              = new FormulaType( groupNameFormulaId,              "GroupNameFormula" );
  public static final FormulaType viewTimeRecordSelectionFormula= new FormulaType( viewTimeRecordSelectionFormulaId,"ViewTimeRecordSelectionFormula" );
  public static final FormulaType customFunctionFormula         = new FormulaType( customFunctionFormulaId,         "CustomFunctionFormula" );
  public static final FormulaType alertConditionFormula         = new FormulaType( alertConditionFormulaId,         "AlertConditionFormula" );
  public static final FormulaType alertMessageFormula           = new FormulaType( alertMessageFormulaId,           "AlertMessageFormula" );

  public static final FormulaType topNValueFormula              = new FormulaType( topNValueFormulaId,              "TopNValueFormula");
  public static final FormulaType groupSortOrderFormula         = new FormulaType( groupSortOrderFormulaId,         "GroupSortOrderFormula");

  public static final FormulaType gridPlaceholderFormula        = new FormulaType( gridPlaceholderFormulaId,        "GridPlaceholderFormula" );
  public static final FormulaType savedDataSelectionFormula     = new FormulaType( savedDataSelectionFormulaId,     "SavedDataSelectionFormula" );
  public static final FormulaType datasourceParameterFormula    = new FormulaType (datasourceParameterFormulaId,    "DatasourceParameterFormula");

  public static final FormulaType valueGridFormula              = new FormulaType( valueGridFormulaId,              "ValueGridFormula" );
  public static final FormulaType crosstabEmbeddedSummaryFormula= new FormulaType( crosstabEmbeddedSummaryFormulaId,"CrosstabEmbeddedSummaryFormula" );
  // Margin formula types
  public static final FormulaType leftMarginFormula            = new FormulaType( leftMarginFormulaId,            "LeftMarginFormula" );
  public static final FormulaType topMarginFormula             = new FormulaType( topMarginFormulaId,             "TopMarginFormula" );
  public static final FormulaType rightMarginFormula            = new FormulaType( rightMarginFormulaId,           "RightMarginFormula" );
  public static final FormulaType bottomMarginFormula           = new FormulaType( bottomMarginFormulaId,          "BottomMarginFormula" );

  /**
   * Kinds the report definition's formula fields test for that no saved formula carries: they have
   * no id of the file format (fromId never yields them), so every loaded formula tests false for
   * them.
   */
  public static final FormulaType summary         = new FormulaType(-2, "Summary");
  /**
   * The ids -2 to -10 match no case label. For example, fromId(-3) reaches the default branch and
   * returns a new Unknown instance, not caseFormula, so these objects exist only as the constants
   * themselves.
   */
  public static final FormulaType caseFormula     = new FormulaType(-3, "CaseFormula");
  public static final FormulaType voidFormula     = new FormulaType(-4, "VoidFormula");
  public static final FormulaType refreshOnChange = new FormulaType(-5, "RefreshOnChange");
  public static final FormulaType specialValue    = new FormulaType(-6, "SpecialValue");
  public static final FormulaType specialSeries   = new FormulaType(-7, "SpecialSeries");
  public static final FormulaType specialRange    = new FormulaType(-8, "SpecialRange");
  public static final FormulaType specialLabel    = new FormulaType(-9, "SpecialLabel");
  public static final FormulaType Local           = new FormulaType(-10, "Local");

  /**
   * Non-negative for kinds fromId can produce and negative for the marker kinds. getId exposes it.
   */
  private final int id;
  /**
   * Reached only through toString. For every fallback instance it is "Unknown" whatever the id, so
   * two different unknown ids print the same.
   */
  private final String description;

  /**
   * Takes the id and name as given, with no range or null check.
   */
  private FormulaType(int id, String description) {
    this.id = id;
    this.description = description;
  }

  @Override
  public String toString() {
    return description;
  }

  /**
   * Resolves an id to its shared instance through a switch over the int constants. The returned
   * object can then be compared with == against any constant above.
   */
  public static FormulaType fromId(int id) {
    // The null start value is always replaced, because every case and the default branch assign a
    // value, so the method never returns null.
    FormulaType formulaType = null;
    switch (id) {
      case reportFormulaId:                   formulaType = reportFormula;                  break;
      case recordSelectionFormulaId:          formulaType = recordSelectionFormula;         break;
      case groupSelectionFormulaId:           formulaType = groupSelectionFormula;          break;
      case recordSearchFormulaId:             formulaType = recordSearchFormula;            break;
      case groupSearchFormulaId:              formulaType = groupSearchFormula;             break;
      case groupOrderFormulaId:               formulaType = groupOrderFormula;              break;
      case formatFormulaId:                   formulaType = formatFormula;                  break;
      case dictViewRestrictionFormulaId:      formulaType = dictViewRestrictionFormula;     break;
      case runningTotalConditionFormulaId:    formulaType = runningTotalConditionFormula;   break;
      case groupNameFormulaId:                formulaType = groupNameFormula;               break;
      case viewTimeRecordSelectionFormulaId:  formulaType = viewTimeRecordSelectionFormula; break;
      case customFunctionFormulaId:           formulaType = customFunctionFormula;          break;
      // The qualified form names the same static constant as the unqualified form used in the
      // other cases.
      case alertConditionFormulaId:           formulaType = FormulaType.alertConditionFormula;         break;
      case alertMessageFormulaId:             formulaType = FormulaType.alertMessageFormula;         break;

      case topNValueFormulaId:                formulaType = topNValueFormula;                 break;
      case groupSortOrderFormulaId:           formulaType = groupSortOrderFormula;            break;
      case gridPlaceholderFormulaId:          formulaType = gridPlaceholderFormula;           break;
      case savedDataSelectionFormulaId:       formulaType = savedDataSelectionFormula;        break;

      case datasourceParameterFormulaId:      formulaType = datasourceParameterFormula;       break;

      case valueGridFormulaId:                formulaType = valueGridFormula;               break;
      case crosstabEmbeddedSummaryFormulaId:  formulaType = crosstabEmbeddedSummaryFormula; break;

      // Margin formula types
      case leftMarginFormulaId:			formulaType = leftMarginFormula; break;
      case topMarginFormulaId:			formulaType = topMarginFormula; break;
      case rightMarginFormulaId:		formulaType = rightMarginFormula; break;
      case bottomMarginFormulaId:		formulaType = bottomMarginFormula; break;

      // Reached for 14, for anything above 25 and for every negative id, including those of the
      // marker instances.
      default:
        // If the assertion call returns, the method goes on to produce a usable object instead of
        // failing.
        CrystalAssert.ASSERT(false);
        // A fresh object is built on every call, so fromId(14) == fromId(14) is false, and the
        // result never equals any constant.
        formulaType = new FormulaType(id, "Unknown");
    }
    return formulaType;
  }

  /**
   * Returns the value given to the constructor, so for shared instances it matches the case label
   * that fromId maps back to them.
   */
  public int getId() {
    return id;
  }
}
