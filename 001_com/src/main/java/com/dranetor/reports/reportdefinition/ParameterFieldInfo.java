/*
 * Holds the prompting attributes of one report parameter: nullability, multi-value, editability,
 * range, default, viewer-panel placement, value limits, filter info and a list of prompt values.
 * Four static factories supply fixed combinations to the private constructor, and createWithLimit
 * is the only one that can switch a limit on. getValueType derives the parameter's value type from
 * the filter info's base type plus the range and multiValue flags. The value list is the only
 * non-final field; it is stored and handed out through clone(true) in both directions.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.torvevia.prompting.objectmodel.common.PromptValueList;
import com.dranetor.reports.common.value.ValueType;

class ParameterFieldInfo {
   private static final boolean defaultFlag = false;
   private static final int noLimit = -1;
   private final boolean nullable;
   private final boolean multiValue;
   private final boolean editable;
   private final boolean range;
   private final boolean allowMore;
   private final ParameterFieldDefinition.ShowOnViewerPanelType viewerPanelType;
   private final boolean hasLimit;
   private final int maxValues;
   private final boolean hasDefault;
   private final ParameterValueFilterInfo filterInfo;
   private IPromptValue.IPromptValueList values;

   /**
    * Limit fields only count when hasLimit is true; otherwise maxValues becomes -1 and allowMore
    * false. For example, createSimple passes 0 and true but ends up with getMaxValues() -1 and
    * allowsMore() false.
    */
   private ParameterFieldInfo(boolean nullable, boolean multiValue, boolean editable, boolean range, boolean hasDefault, ParameterFieldDefinition.ShowOnViewerPanelType viewerPanelType, boolean hasLimit, int maxValues, boolean hasManyRange, ParameterValueFilterInfo filterInfo, IPromptValue.IPromptValueList values) {
      this.nullable = nullable;
      this.multiValue = multiValue;
      this.editable = editable;
      this.range = range;
      this.hasDefault = hasDefault;
      this.viewerPanelType = viewerPanelType;
      this.hasLimit = hasLimit;
      this.maxValues = hasLimit ? maxValues : -1;
      this.allowMore = hasLimit ? hasManyRange : false;
      this.filterInfo = filterInfo;
      // A null list is replaced by an empty PromptValueList, so the values field is never null
      // after construction.
      this.values = values != null ? (IPromptValue.IPromptValueList)values.clone(true) : new PromptValueList();
   }

   /**
    * Fixes nullable, multiValue and range to false and editable to true. The limit and allowMore
    * arguments are discarded unless hasLimit is true.
    */
   static ParameterFieldInfo createWithLimit(boolean hasDefault, ParameterFieldDefinition.ShowOnViewerPanelType viewerPanelType, boolean hasLimit, int limit, boolean allowMore, ParameterValueFilterInfo filterInfo, IPromptValue.IPromptValueList values) {
      return new ParameterFieldInfo(false, false, true, false, hasDefault, viewerPanelType, hasLimit, limit, allowMore, filterInfo, values);
   }

   /**
    * Starts from an empty value list. Since hasLimit is false, the result always has maxValues -1
    * and allowsMore false.
    */
   static ParameterFieldInfo createSimple(boolean nullable, boolean multiValue, boolean editable, boolean range, boolean hasDefault, ParameterFieldDefinition.ShowOnViewerPanelType viewerPanelType, ParameterValueFilterInfo filterInfo) {
      return new ParameterFieldInfo(nullable, multiValue, editable, range, hasDefault, viewerPanelType, false, 0, true, filterInfo, new PromptValueList());
   }

   /**
    * Same as createSimple, but starts from the given values, or from an empty list if they are
    * null.
    */
   static ParameterFieldInfo createWithValues(boolean nullable, boolean multiValue, boolean editable, boolean range, boolean hasDefault, ParameterFieldDefinition.ShowOnViewerPanelType viewerPanelType, ParameterValueFilterInfo filterInfo, IPromptValue.IPromptValueList values) {
      return new ParameterFieldInfo(nullable, multiValue, editable, range, hasDefault, viewerPanelType, false, 0, true, filterInfo, values);
   }

   /**
    * Gives a single, editable, non-range value with no default that is not shown on the viewer
    * panel.
    */
   static ParameterFieldInfo createDefault(ParameterValueFilterInfo filterInfo) {
      return new ParameterFieldInfo(false, false, true, false, false, ParameterFieldDefinition.ShowOnViewerPanelType.DO_NOT_SHOW, false, 0, true, filterInfo, new PromptValueList());
   }

   boolean isNullable() {
      return this.nullable;
   }

   boolean isMultiValue() {
      return this.multiValue;
   }

   boolean isEditable() {
      return this.editable;
   }

   boolean isRange() {
      return this.range;
   }

   boolean hasDefault() {
      return this.hasDefault;
   }

   boolean hasLimit() {
      return this.hasLimit;
   }

   int getMaxValues() {
      return this.maxValues;
   }

   ParameterFieldDefinition.ShowOnViewerPanelType getViewerPanelType() {
      return this.viewerPanelType;
   }

   boolean allowsMore() {
      return this.allowMore;
   }

   ParameterValueFilterInfo getFilterInfo() {
      return this.filterInfo;
   }

   /**
    * filterInfo must be non-null here. Example: with range and multiValue both true, the result is
    * the range-array type; with only multiValue, the array type; with neither, the base type
    * unchanged.
    */
   ValueType getValueType() {
      ValueType type = this.filterInfo.getValueType();
      if (this.range) {
         return this.multiValue ? type.getRangeArrayValueType() : type.getRangeValueType();
      } else {
         return this.multiValue ? type.getArrayValueType() : type;
      }
   }

   /**
    * Returns a clone(true) of the stored list, not the field itself.
    */
   IPromptValue.IPromptValueList cloneValues() {
      return (IPromptValue.IPromptValueList)this.values.clone(true);
   }

   /**
    * Unlike the constructor, this does not substitute an empty list, so a null argument fails on
    * the clone call.
    */
   void setValues(IPromptValue.IPromptValueList values) {
      this.values = (IPromptValue.IPromptValueList)values.clone(true);
   }
}
