/*
 * Holds one laid-out line of plain text: applyLayout copies a layout unit's bounds and user data
 * and keeps the unit's text for getPlainText.
 */
package com.dranetor.reports.formatter.formatter.linemodel.txt;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formattedlinemodel.ILMPlainTextObject;
import com.dranetor.reports.formatter.formatter.linemodel.AbstractLMObject;
import com.dranetor.reports.formatter.formatter.linemodel.LMUserData;
import com.dranetor.reports.formatter.formatter.linemodel.algorithms.LayoutUnit;

public class LMPlainTextObject extends AbstractLMObject implements ILMPlainTextObject {
   private String plainText = null;

   @Override
   public final String getPlainText() {
      // applyLayout must first have run with user data; until then plainText is null and toString
      // throws NullPointerException.
      return this.plainText.toString();
   }

   @Override
   public final void applyLayout(LayoutUnit unit) {
      this.setLayoutBounds(unit);
      LMUserData userData = unit.getUserData();
      if (null != userData) {
         this.copyUserData(userData);
         this.plainText = userData.text;
      } else {
         CrystalAssert.ASSERT(false);
      }

   }
}
