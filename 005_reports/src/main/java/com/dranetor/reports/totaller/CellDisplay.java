/*
 * Works out what one cross-tab cell shows: a list of values with one slot per placement, a text
 * line and an optional color. load fills them in order: values first, then text, then color. Each
 * step reads from the CellSource and resolves report fields through the FieldKey's lookup. The
 * value list is null until load has run, so getValue and getValueCount need a prior load.
 */
package com.dranetor.reports.totaller;

import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.ColorRule;
import com.dranetor.reports.reportdefinition.ColorRules;
import com.dranetor.reports.reportdefinition.ContainerPlacement;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.FormatContext;
import com.dranetor.reports.reportdefinition.FormatException;
import com.dranetor.reports.reportdefinition.FormattedField;
import com.dranetor.reports.reportdefinition.PlacementList;
import com.dranetor.reports.reportdefinition.ReportElement;
import com.dranetor.reports.reportdefinition.ValueFormatter;
import com.dranetor.reports.totaller.context.CellSource;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CellDisplay {
   private String text = "";
   private ArrayList values = null;
   /**
    * Only overwritten when a color rule resolves a color, so a color from an earlier load survives
    * a later load that finds none.
    */
   private Color color = null;

   public String getText() {
      return this.text;
   }

   /**
    * An index past the end gives null, the same as a placement slot left empty; a negative index
    * is passed to the list and throws.
    */
   public Value getValue(int index) {
      if (index < this.values.size()) {
         return (Value)this.values.get(index);
      } else {
         return null;
      }
   }

   public int getValueCount() {
      return this.values.size();
   }

   public Color getColor() {
      return this.color;
   }

   /**
    * The index only serves as fallback text. A FormatException from one step skips the later steps
    * and leaves the earlier steps' results in place.
    */
   public void load(CellSource source, FormatContext context, Locale locale, FieldKey key, int index) throws FormatException {
      this.loadValues(source, key, index);
      this.loadText(source, context, locale, key, index);
      this.loadColor(source, key, index);
   }

   private void loadValues(CellSource source, FieldKey key, int index) throws FormatException {
      PlacementList placements = source.getPlacements();
      int count = placements.getCount();
      // A new list each call, so slot i always matches placement i of the current source.
      this.values = new ArrayList(count);

      for(int position = 0; position < count; ++position) {
         ContainerPlacement placement = placements.getPlacement(position);
         if (placement != null) {
            Value value = key.lookup(placement.getCellValue());
            this.values.add(position, value);
         } else {
            // keeps later values at the index of their placement
            this.values.add(position, null);
         }
      }

   }

   /**
    * With no cell value on the placements, the text is the index itself, e.g. index 3 gives "3".
    * Otherwise the text is reset to empty and stays empty when the lookup yields null. STRING
    * fields show their raw string; any other type goes through ValueFormatter with the key's
    * format and the locale, and its affixed text is used.
    */
   void loadText(CellSource source, FormatContext context, Locale locale, FieldKey key, int index) throws FormatException {
      CellValue field = source.getPlacements().getCellValue();
      Object unused = null;
      if (field == null) {
         this.text = String.valueOf(index);
      } else {
         ValueType type = null;
         unused = null;
         this.text = "";
         Value value = key.lookup(field);
         if (value != null) {
            type = field.getValueType();
            if (type == ValueType.STRING) {
               this.text = ((StringValue)value).getString();
            } else {
               this.text = ValueFormatter.forValue(value, type, context.getFormatFor(key), locale, true).getAffixedText();
            }
         }

      }
   }

   /**
    * Only a FormattedField with color rules gets a color. Rules are tried in list order, each
    * against the value of its own field, and a rule whose field has no value is skipped.
    */
   private void loadColor(CellSource source, FieldKey key, int index) throws FormatException {
      ReportElement element = source.getElement();
      FormattedField field = null;
      if (element instanceof FormattedField) {
         field = (FormattedField)element;
      }

      if (field != null) {
         ColorRules colorRules = field.getColorRules();
         List rules = null;
         if (colorRules != null) {
            rules = colorRules.getRules();
         }

         if (rules != null) {
            Color resolved = null;
            int count = rules.size();

            // the first rule that yields a color wins
            for(int position = 0; position < count; ++position) {
               ColorRule rule = (ColorRule)rules.get(position);
               CellValue ruleField = rule.getCellValue();
               Value value = key.lookup(ruleField);
               if (value != null) {
                  resolved = rule.resolveColor(ruleField, value);
                  if (resolved != null) {
                     break;
                  }
               }
            }

            if (resolved != null) {
               this.color = resolved;
            }

         }
      }
   }
}
