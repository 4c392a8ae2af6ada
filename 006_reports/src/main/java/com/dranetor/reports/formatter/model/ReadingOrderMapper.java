/*
 * Maps a ReadingOrderType value to the record content model's reading order: 0 gives left-to-right
 * and 1 gives right-to-left.
 */
package com.dranetor.reports.formatter.model;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.ReadingOrderType;
import com.dranetor.reports.recordcontentmodel.IRCMReadingOrderType;

class ReadingOrderMapper extends IRCMReadingOrderType {
  private ReadingOrderMapper() {
    super(0);
  }

  static IRCMReadingOrderType mapReadingOrder(ReadingOrderType value) {
    switch (value.value()) {
      case 0:
        return leftToRightOrder;

      case 1:
        return rightToLeftOrder;

      // Any other value is reported through CrystalAssert and then rejected with
      // IndexOutOfBoundsException.
      default:
        CrystalAssert.check(false, "unknown ReadingOrderType: " + value.toString());
        throw new IndexOutOfBoundsException();
    }
  }
}
