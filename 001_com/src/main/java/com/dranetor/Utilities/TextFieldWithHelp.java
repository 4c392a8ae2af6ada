package com.dranetor.Utilities;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

/**
 * A text field with help
 **/

public class TextFieldWithHelp extends JTextField implements FocusListener {

   /**
    * Initialialize the control with the given default text.
    **/
	 public TextFieldWithHelp(String help) {
		initHelp(help);
	}

	/**
	 * Initialialize the control with the given default text and accessible name.
	 **/
	public TextFieldWithHelp(String help, String accessibleName) {
		// Delegating means the help is set before the accessible name.
		this(help);
		getAccessibleContext().setAccessibleName(accessibleName);
	}

	/**
	 * Initialialize the control with the given number of columns and default text.
	 **/
	public TextFieldWithHelp(int columns, String help) {
		super(columns);
		initHelp(help);
	}

	/**
	 * Initialialize the control with the given number of columns,
	 * default text and accessible name.
	 **/
	public TextFieldWithHelp(int columns, String help, String accessibleName) {
		this(columns, help);
		getAccessibleContext().setAccessibleName(accessibleName);
	}

   /**
    * Initialize the given component with the default text.
    **/
   private void initHelp(String help) {
      helpText = help;
      this.addFocusListener(this);
      showingHelp = true;
      // super is called directly so the overridden setText does not overwrite userText with the
      // help string.
      super.setText(helpText);
      super.setForeground(Color.gray);
   }

   /**
    * Get the text in this component.
    * If either userText or userColour are null, we are in an
    * uninitialized state: we have been called from within the
    * super constructor, so return the current super text.
    * Otherwise, if showing help, return the stored user text,
    * else delegate to super.
    **/

   public String getText() {
      // userText and userColour are field initialisers, so they are still null while the
      // JTextField constructor runs. This null check catches that case.
      if( userText != null && userColour != null 
      && showingHelp ) {
         return userText;
      } else {
         return super.getText();
      }
   }

   /**
    * Set the text in this component.
    * If either userText or userColour are null, we are in an
    * uninitialized state: we have been called from within the
    * super constructor, so just set the super text.
    * Update the user text and remove any help, if the given
    * text has a non-zero length.
    * Otherwise, if no text is passed and we do not have the focus,
    * show the help.
    * Otherwise, just set the text.
    **/
   public void setText( String t ) {
      
      if( userText == null || userColour == null ) {
         super.setText( t );
      } else {
         // Text stored while the help is showing is returned by getText, even when it is empty.
         userText = t;
      
         if ( showingHelp ) {
            if ( t.length() > 0 ) {
               showingHelp = false;
               super.setText( t );
               super.setForeground( userColour );
            }
         } else {
            // When the field does not have the focus and is cleared, the help comes back.
            if ( !isFocusOwner() && t.length() == 0 ) {
               showingHelp = true;
               super.setText( helpText );
               super.setForeground( Color.gray );
            } else {
               super.setText( t );
            }
         }
      }
   }
   
   /**
    * Set the foreground colour of this component.
    * If either userText or userColour are null, we are in an
    * uninitialized state: we have been called from within the
    * super constructor, so just set the super colour to the given.
    * Otherwise store the user colour, and update the super colour
    * if we are not showing the help.
    **/
   public void setForeground( Color c ) {
      if( userText == null || userColour == null )
         super.setForeground( c );
      else {
         // The colour is remembered for the user's text. While the help is showing, the field
         // stays gray.
         userColour = c;
         if ( !showingHelp )
            super.setForeground( c );
      }
   }
   
   
   /**
    * Catch gained focus events to remove any help, and restore the
    * current user text.
    **/
   public void focusGained( FocusEvent e ) {
      if ( showingHelp ) {
         showingHelp = false;
         // Restores the user's real text and colour in place of the gray help.
         super.setText( userText );
         super.setForeground( userColour );
      }
      selectAll();
   }
   
   /**
    * Catch lost focus events to store the user text, and restore
    * the help text, once the user leaves empty handed.
    **/
   public void focusLost( FocusEvent e ) {
      // Reads from super, because showingHelp is false when focus is held. This captures what the
      // user typed.
      userText = getText();
      userColour = getForeground();
		
      // guard against duplicate focus lost events
      if ( !showingHelp && userText.length() == 0 ) {
         showingHelp = true;
         super.setText( helpText );
         super.setForeground( Color.gray );
      }
   }
      
   // Fields
   
   private String helpText;
   private boolean showingHelp;
   
   /**
    * These are non-null defaults. They mark the end of construction for getText, setText and
    * setForeground.
    */
   private String userText = "";
   private Color userColour = Color.black;
   
}
