package com.dranetor.reports.formulas;

import java.util.Locale;

/**
 * Wraps a plain string as a FormulaLanguageObject so fixed name lists can be exposed through that
 * interface.
 */
public class FormulaLanguageObjectStringWrapper implements FormulaLanguageObject {


	  /**
	   * The value of the '{@link #getName() <em>Name</em>}' attribute.
	   *
	   * @see #getName()
	   */
	  private final String name;


	  public FormulaLanguageObjectStringWrapper(String name)
	  {
	    // The name is stored as given, with no null or empty check, so getName may return null.
	    this.name = name;
	  }
	  
	  /**
	   * Returns the value of the '<em><b>Name</b></em>' attribute.
	   * <p>
	   * The name attribute is the name of the specific object in the FormulaLanguage.
	   * <p>
	   *
	   * @return the value of the '<em>Name</em>' attribute.
	   *
	   */
	  @Override
	  public String getName()
	  {
	    return name;
	  }

	  /**
	   * Returns the localized name for the given locale; always an empty string.
	   *
	   * @param reportLocale 
	   * @return an empty string
	   *
	   */
	  public String getLocalizedName(Locale reportLocale)
	  {
	    // The locale is ignored and no lookup is made, so callers get no localized text from this
	    // wrapper.
	    return "";
	  }
	  
}
