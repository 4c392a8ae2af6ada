/*
 * Declares the settings for rendering prompts as HTML: format names and version numbers, form and
 * field identifiers, URLs, and submit and cancel methods. It also covers per-button display and
 * text, layout, and a batch size whose default constant is 200. Two nested types, ButtonID and
 * Layout, act as closed enumerations. Each has a private constructor and a fixed set of shared
 * instances, and converts to and from its int value and its display name.
 */
package com.dranetor.sdk.prompting;

public interface IPromptingHTMLRenderOption extends IPromptingRenderOption {
   
    public static final String FORMAT_NAME_V1 = "html";
    public static final String FORMAT_NAME_V2 = "html_2";

    public static final int FORMAT_VERSION_1 = 1;
    public static final int FORMAT_VERSION_2 = 2;
    /**
     * Set to FORMAT_VERSION_2, so it evaluates to 2.
     */
    public static final int CURRENT_FORMAT_VERSION = FORMAT_VERSION_2;
    
    public static final int DEFAULT_LOV_BATCH_SIZE = 200;

    int getVersion ();

    void setVersion (int value);

    String getFormID ();

    void setFormID (String value);

    String getPostbackURL ();

    void setPostbackURL (String value);

    String getResourceURL ();

    void setResourceURL (String url);

    String getValueID ();

    void setValueID (String value);

    String getContextHandleID ();

    void setContextHandleID (String value);

    String getContextID ();

    void setContextID (String value);

    String getUserDataID ();

    void setUserDataID (String value);

    boolean getWriteFormTag ();

    void setWriteFormTag (boolean value);

    String getSubmitMethod ();

    void setSubmitMethod (String value);

    String getCancelMethod ();

    void setCancelMethod (String value);

    String getUserAgent ();

    void setUserAgent (String value);

    String getStyleSheetURL ();

    void setStyleSheetURL (String value);

    String getTitle ();

    void setTitle (String value);

    /**
     * Button settings are keyed by a ButtonID instance rather than an int; ButtonID.fromInt or
     * fromString supplies one.
     */
    boolean getWriteButton (ButtonID ID);

    void setWriteButton (ButtonID ID, boolean value);

    String getCustomButtonText (ButtonID ID);

    void setCustomButtonText (ButtonID ID, String value);

    ButtonID getDefaultButton ();

    void setDefaultButton (ButtonID value);

    Layout getLayout ();

    void setLayout (Layout value);

    boolean getHideRClick ();

    void setHideRClick (boolean value);

    boolean getHideUnitTitle ();

    void setHideUnitTitle (boolean value);

    int getLOVBatchSize ();

    void setLOVBatchSize (int value);

     /**
      * Nested in an interface, this class is implicitly public and static. Because the constructor
      * is private, the four constants are the only instances, so they can be compared with ==.
      */
     final class ButtonID
    {
        private ButtonID (int enumValue)
        {
            m_enumValue = enumValue;
        }

        public final static int _none = 0;

        public final static int _ok = 1;

        public final static int _cancel = 2;

        public final static int _reset = 3;

        public final static ButtonID none = new ButtonID(_none);

        public final static ButtonID ok = new ButtonID(_ok);

        public final static ButtonID cancel = new ButtonID(_cancel);

        public final static ButtonID reset = new ButtonID(_reset);

        /**
         * Maps 0 to 3 onto the shared instances; any other number, such as 4 or -1, throws
         * IndexOutOfBoundsException.
         */
        public static ButtonID fromInt (int anInt)
                throws IndexOutOfBoundsException
        {
            switch (anInt)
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
         * Matching is exact and case-sensitive: "OK" returns ok, but "ok" throws
         * IndexOutOfBoundsException, and a null string throws NullPointerException.
         */
        public final static ButtonID fromString (String aString)
                throws IndexOutOfBoundsException
        {
            if (aString.equals("None"))
                return none;
            if (aString.equals("OK"))
                return ok;
            if (aString.equals("Cancel"))
                return cancel;
            if (aString.equals("Reset"))
                return reset;
            else
                throw new IndexOutOfBoundsException();
        }

        public int value ()
        {
            return m_enumValue;
        }

        /**
         * Returns the same names that fromString accepts, so fromString(b.toString()) gives back b
         * for each of the four instances.
         */
        public String toString ()
        {
            switch (m_enumValue)
            {
                case _none:
                    return "None";
                case _ok:
                    return "OK";
                case _cancel:
                    return "Cancel";
                case _reset:
                    return "Reset";
            }
            return null;
        }

        private int m_enumValue = 0;
    }

     /**
      * Works like ButtonID with two instances, Default for 0 and Tree for 1; the private
      * constructor keeps them the only ones.
      */
     final class Layout
    {
        private Layout (int enumValue)
        {
            m_enumValue = enumValue;
        }

        public final static int _default = 0;

        public final static int _tree = 1;

        public final static Layout Default = new Layout(_default);

        public final static Layout Tree = new Layout(_tree);

        public static Layout fromInt (int anInt)
                throws IndexOutOfBoundsException
        {
            switch (anInt)
            {
                case 0:
                    return Default;
                case 1:
                    return Tree;
            }
            throw new IndexOutOfBoundsException();
        }

        /**
         * Only the exact strings "Default" and "Tree" are accepted; others throw
         * IndexOutOfBoundsException, and null throws NullPointerException.
         */
        public final static Layout fromString (String aString)
                throws IndexOutOfBoundsException
        {
            if (aString.equals("Default"))
                return Default;
            if (aString.equals("Tree"))
                return Tree;
            else
                throw new IndexOutOfBoundsException();
        }

        public int value ()
        {
            return m_enumValue;
        }

        /**
         * Gives the names fromString accepts, so each instance survives a string round trip.
         */
        public String toString ()
        {
            switch (m_enumValue)
            {
                case _default:
                    return "Default";
                case _tree:
                    return "Tree";
            }
            return null;
        }

        private int m_enumValue = 0;

    } 
}
