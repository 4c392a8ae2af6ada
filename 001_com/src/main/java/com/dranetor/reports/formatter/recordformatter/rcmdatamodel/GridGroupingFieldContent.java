/*
 * Presents a grid grouping field definition to the record-content model and passes the subtotal,
 * grand-total and summary capability checks straight to the wrapped definition. The field it
 * groups on is converted through RCMFormattedBase.createFieldDefinition on first request, and the
 * result is kept for later calls.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.recordcontentmodel.IRCMFieldDefinition;
import com.dranetor.reports.recordcontentmodel.IRCMGridGroupingFieldDefinition;
import com.dranetor.reports.reportdefinition.GridGroupingFieldDefinition;

class GridGroupingFieldContent extends RCMFieldDefinition implements IRCMGridGroupingFieldDefinition {
   private RCMFieldDefinition gridGroupingField = null;

   GridGroupingFieldContent(GridGroupingFieldDefinition definition) {
      super(definition);
   }

   public boolean canBeSubtotalled() {
      return ((GridGroupingFieldDefinition)this.getDefinition()).canBeSubtotalled();
   }

   public boolean canBeGrandTotalled() {
      return ((GridGroupingFieldDefinition)this.getDefinition()).canBeGrandTotalled();
   }

   public boolean canBeSummarized() {
      return ((GridGroupingFieldDefinition)this.getDefinition()).canBeSummarized();
   }

   public IRCMFieldDefinition getGridGroupingField() {
      // If the conversion returns null, it is attempted again on the next call.
      if(this.gridGroupingField == null) {
         this.gridGroupingField = RCMFormattedBase.createFieldDefinition(((GridGroupingFieldDefinition)this.getDefinition()).getWrapped());
      }

      return this.gridGroupingField;
   }
}
