/*
 * Page orientations coded 0 to 2: landscape at 0, portrait at 1 and reverseLandscape at 2. fromInt
 * maps a code back via EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum PageOrientationType implements EnumValueProvider {
	landscape(0),
	portrait(1),
	reverseLandscape(2);

	  private final int value;

	  private PageOrientationType(int value) {
	    this.value = value;
	  }

	  public int intValue() {
	    return this.value;
	  }

	  public static PageOrientationType fromInt(int intValue) {
	    return EnumHelper.getValue(PageOrientationType.class, intValue);
	  }
}
