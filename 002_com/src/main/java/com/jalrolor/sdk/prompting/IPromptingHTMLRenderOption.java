package com.jalrolor.sdk.prompting;

/**
 * HTML related options for rendering the parameter pages of a report source.
 */
public interface IPromptingHTMLRenderOption extends IPromptingRenderOption {
    /**
     * Specify the string to be associated with the FORMID value their HTML.
     */
    String getFormID();

    void setFormID(String sz);

    /**
     * Specify the URL for the postback.
     */
    String getPostbackURL();

    void setPostbackURL(String sz);

    /**
     * Specify the URL for the resources.
     */
    String getResourceURL();

    void setResourceURL(String sz);

    /**
     * Specify the string to be associated with the VALUEID parameter value in the HTML.
     */
    String getValueID();

    void setValueID(String sz);

    /**
     * Specify the string to be associated with the CONTEXTHANDLE parameter in the HTML.
     */
    String getContextHandleID();

    void setContextHandleID(String sz);

    /**
     * Specify the string to be associated with the CONTEXT parameter in the HTML.
     */
    String getContextID();

    void setContextID(String sz);

    /**
     * Specify the string to be associated with the USERDATA parameter in the HTML.
     */
    String getUserDataID();

    void setUserDataID(String sz);

    /**
     * Gather a specific flag that determines is a Form tag should be written out.
     */
    boolean getWriteFormTag();

    void setWriteFormTag(boolean fValue);

    /**
     * Gather the method to be used for submitting forms.
     */
    String getSubmitMethod();

    void setSubmitMethod(String sz);

    /**
     * Get the method to be associated with cancelling.
     */
    String getCancelMethod();

    void setCancelMethod(String sz);

    /**
     * Retrieve the user agent. This parameters allows you to adapt the HTML to the user agent.
     */
    String getUserAgent();

    void setUserAgent(String sz);

    /**
     * The URL of a stylesheet to be embedded as a LINK in the html.
     */
    String getStyleSheetURL();

    void setStyleSheetURL(String sz);

    /**
     * The title of the parameter form HTML page
     */
    String getTitle();

    void setTitle(String sz);

    /**
     * Type-safe enum. The private constructor means only Default and Tree exist, so comparing with
     * == is reliable.
     */
    final class Layout {
        private int m_IntVal = 0;

        public final static int _default = 0;

        public final static int _tree = 1;

        private Layout(int val)
        {
            m_IntVal = val;
        }
        public final static Layout Default = new Layout(_default);

        public final static Layout Tree = new Layout(_tree);

        /**
         * Accepts only 0 and 1, which match value(); any other number throws
         * IndexOutOfBoundsException.
         */
        public static Layout fromInt(int iVal) {
            switch (iVal) {
            case _default:
                return Default;

            case _tree:
                return Tree;
            }

            throw new java.lang.IndexOutOfBoundsException();
        }

        public int value() { return this.m_IntVal; }

        public static final Layout fromString(String sVal) {
            // Matching is exact and case-sensitive, and the accepted names equal toString output.
            // A null argument throws NullPointerException.
            if (sVal.equals("Default")) return Default;

            if (sVal.equals("Tree")) return Tree;

            throw new java.lang.IndexOutOfBoundsException();
        }

        public String toString() {
            switch (m_IntVal) {
            case _default:
                return "Default";

            case _tree:
                return "Tree";
            }

            // This is reached only for a value other than 0 or 1, which the private constructor
            // never produces.
            return null;
        }
    }

    /**
     * The layout of the parameter form HTML page
     */
    Layout getLayout();

    void setLayout(Layout layout);

    /**
     * Same pattern as Layout, with four instances whose value() is 0 to 3.
     */
    final class ButtonID {
        private int m_IntVal = 0;

        public final static int _none = 0;

        public final static int _ok = 1;

        public final static int _cancel = 2;

        public final static int _reset = 3;

        private ButtonID(int val) {
            m_IntVal = val;
        }
        public final static ButtonID none = new ButtonID(_none);

        public final static ButtonID ok = new ButtonID(_ok);

        public final static ButtonID cancel = new ButtonID(_cancel);

        public final static ButtonID reset = new ButtonID(_reset);

        public static ButtonID fromInt(int iVal) {
            switch (iVal) {
            case _none:
                return none;

            case _ok:
                return ok;

            case _cancel:
                return cancel;

            case _reset:
                return reset;
            }

            throw new java.lang.IndexOutOfBoundsException();
        }

        public static final ButtonID fromString(String sVal) {
            // Case matters: "OK" is all capitals, while the other names are capitalised words.
            // These are the same strings toString returns.
            if (sVal.equals("None")) return none;

            if (sVal.equals("OK")) return ok;

            if (sVal.equals("Cancel")) return cancel;

            if (sVal.equals("Reset")) return reset;

            throw new java.lang.IndexOutOfBoundsException();
        }

        public int value() { return m_IntVal; }

        public String toString() {
            switch (m_IntVal) {
            case _none:
                return "None";

            case _ok:
                return "OK";

            case _cancel:
                return "Cancel";

            case _reset:
                return "Reset";
            }

            // This is reached only for a value outside 0 to 3, which no instance holds.
            return null;
        }
    }

    /**
     * Returns true if the button identified by <code>id</code> will be displayed on the prompt
     * pages.
     */
    boolean getWriteButton(ButtonID id);

    /**
     * The flag is kept per button; the ButtonID instances are the only valid keys.
     */
    void setWriteButton(ButtonID id, boolean fEnabled);

    /**
     * If desired, you can specify custom button labels that will override the default loacle
     * specific text.
     */
    String getCustomButtonText(ButtonID id);

    void setCustomButtonText(ButtonID id, String sz);

    /**
     * get the id of the default button to display on the prompt pages.
     */
    ButtonID getDefaultButton();

    void setDefaultButton(ButtonID id);

    /**
     * Get if the right click context menu should be activated.
     * @return Flag indicating if the context menu should be hidden/disabled.
     */
    boolean getHideRClick();

    /**
     * Set if the right click context menu should be activated.
     * @param f Flag indicating if the context menu should be hidden/disabled.
     */
    void setHideRClick(boolean f);
}
