/*
 * Holds one mutable public flag, enabled, which starts out false.
 */
package com.dranetor.reports.queryengine;

public class MatchLogonInfoOptions {
	public boolean enabled = false;
}
