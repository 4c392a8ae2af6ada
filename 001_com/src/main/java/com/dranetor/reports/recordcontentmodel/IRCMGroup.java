package com.dranetor.reports.recordcontentmodel;

import com.dranetor.reports.common.CrystalException;

public interface IRCMGroup {
	/**
	 * Header and footer areas are fetched per group level, and fetching may throw
	 * CrystalException.
	 */
	IRCMAreaObject getHeaderArea(int groupLevel) throws CrystalException;

	IRCMAreaObject getFooterArea(int groupLevel) throws CrystalException;

	/**
	 * how many levels open at this point
	 */
	int getOpenLevelCount();

	/**
	 * which levels open at this point
	 */
	int getOpeningLevelCount();

	/**
	 * which levels have closed at this point
	 */
	int getClosingLevelCount();

}
