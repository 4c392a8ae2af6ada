/*
 * Edits a language-code string as a bean property and shows it by display name, treating
 * LocalizedStrings' languageCodes and languageNames as parallel arrays matched by index. getAsText
 * maps the code to a name, and setAsText maps a name back to a code. Unknown input is reported on
 * stderr and falls back to English or "en". Both setValue and setAsText fire a property change so
 * listeners see every update.
 */
package com.dranetor.ReportViewer;

import com.torvevia.priterio.viewer.core.LocalizedStrings;

import java.beans.PropertyEditorSupport;

public class LanguageEditor extends PropertyEditorSupport {
	private String languageCode = "";

	public Object getValue() {
		return languageCode;
	}

	public void setValue(Object value) {
		languageCode = (String)value;
		firePropertyChange();
	}

	public String[] getTags() {
		return LocalizedStrings.languageNames;
	}

	public String getAsText() {
		String name = findLanguageName(languageCode);
		if(name == null) {
			System.err.println("Unknown language code: " + languageCode);
			return "English";
		}
		else {
			return name;
		}
	}

	private String findLanguageName(String code) {
		if(code == null) {
			return null;
		}
		for(int i = 0; i < LocalizedStrings.languageCodes.length; i++)  {
			// A null code, for example after setValue(null), matches nothing and returns null above.
			if(code.equals(LocalizedStrings.languageCodes[i])) {
				return LocalizedStrings.languageNames[i];
			}
		}
		// With no exact match, the part after the last underscore is dropped and the lookup is
		// retried, so "de_AT_x" tries "de_AT" and then "de" before giving up.
		int x = code.lastIndexOf('_');
		if(x >= 0) {
			return findLanguageName(code.substring(0, x));
		}
		return null;
	}

	public void setAsText(String text) {
		// Cleared first so that staying null after the loop means no name matched.
		languageCode = null;
		for(int i = 0; i < LocalizedStrings.languageNames.length; i++)  {
			if(text.equals(LocalizedStrings.languageNames[i])) {
				languageCode = LocalizedStrings.languageCodes[i];
				break;
			}
		}
		if(languageCode == null) {
			System.err.println("Unknown language: " + text);
			languageCode = "en";
		}
		firePropertyChange();
	}

	public String getJavaInitializationString() {
		// Emits the code as a Java string literal, such as "en", for generated initializer code.
		return '"' + languageCode + '"';
	}
}
