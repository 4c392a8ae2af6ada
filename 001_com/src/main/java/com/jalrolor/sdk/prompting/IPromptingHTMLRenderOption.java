/*
 * Gathers the settings for rendering prompts as HTML. These are the form, value, context-handle,
 * context and user-data IDs, the postback, resource and stylesheet URLs, submit and cancel method
 * names, user agent and title, plus flags for writing the form tag and for HideRClick. Buttons are
 * addressed by the nested ButtonID, each with its own write flag and custom text, and one button
 * can be the default; the page layout is a nested Layout. Both nested classes are closed sets of
 * shared instances made by private constructors, so they compare by identity and convert to and
 * from ints and fixed strings.
 */
package com.jalrolor.sdk.prompting;

public abstract interface IPromptingHTMLRenderOption extends IPromptingRenderOption
{
  public abstract String getFormID();
 
  public abstract void setFormID(String formID);
 
  public abstract String getPostbackURL();
 
  public abstract void setPostbackURL(String postbackURL);
 
  public abstract String getResourceURL();
 
  public abstract void setResourceURL(String resourceURL);
 
  public abstract String getValueID();
 
  public abstract void setValueID(String valueID);
 
  public abstract String getContextHandleID();
 
  public abstract void setContextHandleID(String contextHandleID);
 
  public abstract String getContextID();
 
  public abstract void setContextID(String contextID);
 
  public abstract String getUserDataID();
 
  public abstract void setUserDataID(String userDataID);
 
  public abstract boolean getWriteFormTag();
 
  public abstract void setWriteFormTag(boolean writeFormTag);
 
  public abstract String getSubmitMethod();
 
  public abstract void setSubmitMethod(String submitMethod);
 
  public abstract String getCancelMethod();
 
  public abstract void setCancelMethod(String cancelMethod);
 
  public abstract String getUserAgent();
 
  public abstract void setUserAgent(String userAgent);
 
  public abstract String getStyleSheetURL();
 
  public abstract void setStyleSheetURL(String styleSheetURL);
 
  public abstract String getTitle();
 
  public abstract void setTitle(String title);
 
  public abstract boolean getWriteButton(IPromptingHTMLRenderOption.ButtonID button);
 
  public abstract void setWriteButton(IPromptingHTMLRenderOption.ButtonID button, boolean write);
 
  public abstract String getCustomButtonText(IPromptingHTMLRenderOption.ButtonID button);
 
  public abstract void setCustomButtonText(IPromptingHTMLRenderOption.ButtonID button, String text);
 
  public abstract IPromptingHTMLRenderOption.ButtonID getDefaultButton();
 
  public abstract void setDefaultButton(IPromptingHTMLRenderOption.ButtonID button);
 
  public abstract IPromptingHTMLRenderOption.Layout getLayout();
 
  public abstract void setLayout(IPromptingHTMLRenderOption.Layout layout);
 
  public abstract boolean getHideRClick();
 
  public abstract void setHideRClick(boolean hideRClick);

  /**
   * Layout has exactly two instances, Default with code 0 and Tree with code 1; the _default and
   * _tree ints hold the same codes as plain numbers.
   */
  public static final class Layout
  {
    public static final int _default = 0;
    public static final IPromptingHTMLRenderOption.Layout Default = new IPromptingHTMLRenderOption.Layout(0);
    public static final int _tree = 1;
    public static final IPromptingHTMLRenderOption.Layout Tree = new IPromptingHTMLRenderOption.Layout(1);
    private int code = 0;
 
    private Layout(int value)
    {
      this.code = value;
    }
 
    public int value()
    {
      return this.code;
    }
 
    /**
     * Maps 0 to Default and 1 to Tree; any other int, for example 2, throws
     * IndexOutOfBoundsException.
     */
    public static IPromptingHTMLRenderOption.Layout fromInt(int value)
      throws IndexOutOfBoundsException
    {
      switch (value)
      {
      case 0:
        return Default;
      case 1:
        return Tree;
      }
      throw new IndexOutOfBoundsException();
    }
 
    /**
     * Matching is exact and case-sensitive, so "tree" throws IndexOutOfBoundsException, and a null
     * argument throws NullPointerException from the equals call.
     */
    public static final IPromptingHTMLRenderOption.Layout fromString(String value)
      throws IndexOutOfBoundsException
    {
      if (value.equals("Default"))
        return Default;
      if (value.equals("Tree"))
        return Tree;
      throw new IndexOutOfBoundsException();
    }
 
    /**
     * Returns the same names that fromString accepts, so the two round-trip; the null fallback is
     * never reached, because the constructor is private and only codes 0 and 1 are built.
     */
    public String toString()
    {
      switch (this.code)
      {
      case 0:
        return "Default";
      case 1:
        return "Tree";
      }
      return null;
    }
  }

  /**
   * ButtonID has four instances with codes 0 to 3, namely none, ok, cancel and reset, and the
   * _none through _reset ints hold the same codes.
   */
  public static final class ButtonID
  {
    public static final int _none = 0;
    public static final IPromptingHTMLRenderOption.ButtonID none = new IPromptingHTMLRenderOption.ButtonID(0);
    public static final int _ok = 1;
    public static final IPromptingHTMLRenderOption.ButtonID ok = new IPromptingHTMLRenderOption.ButtonID(1);
    public static final int _cancel = 2;
    public static final IPromptingHTMLRenderOption.ButtonID cancel = new IPromptingHTMLRenderOption.ButtonID(2);
    public static final int _reset = 3;
    public static final IPromptingHTMLRenderOption.ButtonID reset = new IPromptingHTMLRenderOption.ButtonID(3);
    private int code = 0;
 
    private ButtonID(int value)
    {
      this.code = value;
    }
 
    public int value()
    {
      return this.code;
    }
 
    /**
     * Converts codes 0 to 3 back to the shared instances; any other int throws
     * IndexOutOfBoundsException.
     */
    public static IPromptingHTMLRenderOption.ButtonID fromInt(int value)
      throws IndexOutOfBoundsException
    {
      switch (value)
      {
      case 0:
        return none;
      case 1:
        return ok;
      case 2:
        return cancel;
      case 3:
        return reset;
      }
      throw new IndexOutOfBoundsException();
    }
 
    /**
     * Accepts only "None", "OK", "Cancel" and "Reset" exactly; the capitalisation differs from the
     * field names, so "ok" throws IndexOutOfBoundsException.
     */
    public static final IPromptingHTMLRenderOption.ButtonID fromString(String value)
      throws IndexOutOfBoundsException
    {
      if (value.equals("None"))
        return none;
      if (value.equals("OK"))
        return ok;
      if (value.equals("Cancel"))
        return cancel;
      if (value.equals("Reset"))
        return reset;
      throw new IndexOutOfBoundsException();
    }
 
    /**
     * Produces the strings that fromString accepts, so a ButtonID survives a round trip through
     * text.
     */
    public String toString()
    {
      switch (this.code)
      {
      case 0:
        return "None";
      case 1:
        return "OK";
      case 2:
        return "Cancel";
      case 3:
        return "Reset";
      }
      return null;
    }
  }
}
