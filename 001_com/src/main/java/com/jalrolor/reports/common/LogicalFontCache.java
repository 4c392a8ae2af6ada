/*
 * Holds the fonts that share one name, family and pitch, and hands out one LogicalFont per
 * combination of size, style flags and options. getOrCreateFont searches the list and creates and
 * appends a font only on a miss, so repeated requests with the same arguments return the same
 * object.
 */
package com.jalrolor.reports.common;

import java.util.ArrayList;

/**
 * This is a cache for fonts with the same Logical font name, family and pitch, but with varying
 * size, boldness, etc.
 */
final class LogicalFontCache {
	private String name;
	private LogicalFont.Family family;
	private LogicalFont.Pitch pitch;
	private ArrayList fonts = new ArrayList();

	LogicalFontCache(String name, LogicalFont.Family family, LogicalFont.Pitch pitch) {
		this.name = name;
		this.family = family;
		this.pitch = pitch;
	}

	String getName() {
		return this.name;
	}

	LogicalFont.Family getFamily() {
		return this.family;
	}

	LogicalFont.Pitch getPitch() {
		return this.pitch;
	}

	boolean matchesName(String otherName) {
		// Names match ignoring case, so "Serif" and "SERIF" select the same cache.
		return this.name.equalsIgnoreCase(otherName);
	}

	LogicalFont getOrCreateFont(int size, boolean bold, boolean italic, boolean underline, int options) {
		LogicalFont font = this.findFont(size, bold, italic, underline, options);
		if (font == null) {
			font = this.createFont(size, bold, italic, underline, options);
		}

		return font;
	}

	private LogicalFont findFont(int size, boolean bold, boolean italic, boolean underline, int options) {
		// A linear scan in insertion order, and the first match is returned.
		for (int index = 0; index < this.fonts.size(); ++index) {
			LogicalFont font = (LogicalFont)this.fonts.get(index);
			if (font.matches(size, bold, italic, underline, options)) {
				return font;
			}
		}

		return null;
	}

	private LogicalFont createFont(int size, boolean bold, boolean italic, boolean underline, int options) {
		// Each new font keeps a reference back to this cache.
		LogicalFont font = new LogicalFont(this, size, bold, italic, underline, options);
		if (font != null) {
			this.fonts.add(font);
		}

		return font;
	}
}
