package com.torvevia.priterio.viewer.applet.dialogs;

import com.torvevia.priterio.viewer.applet.ViewerStrings;
import com.torvevia.priterio.viewer.core.EMParameterValue;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <p>Selects parameter values by typing in a discrete value or by
 * choosing from a list. Controls and their purpose include:
 *
 * <ul>
 * <li>editor - text area for typing in a value. Some type adornments 
 * are supported, like date calendars and scrollable selector controls.
 * <li>valueList - a list of values that the user may browse through
 * and choose from.
 * <li>trueButton/falseButton - radio buttons used to select one of
 * two possible boolean values. Will be used only if this is a panel
 * for booleans.
 * </ul>
 */

class TextInputPanel		extends ParameterPanelBase
							implements ValueInputPanel {
	private boolean				allowsEmpty;
	private boolean				multipleSelection;
	private ParameterTextSource editor						= null;
	private JList				valueList;
	private DefaultListModel		listModel;
	private JRadioButton			trueButton;
	private JRadioButton			falseButton;
	private Vector				selectedValues				= new Vector ();
	private Vector				values						= new Vector ();
	
	
	/**
	 * Creates a new TextInputPanel instance.
	 * @param strings The ViewerStrings instance that will be used by this object
	 * as well as any other view objects it may create.
	 * @param type The type of value this panel should support. Must be one
	 * of the integer constants defined by EMParameterValue.
	 * @param allowsEmpty If true, the user may specify no value.
	 * @param multiSelect If true, several values of the list can be selected at a time.
	 * @param hasEditor If true, the panel will provide text entry area for a single 
	 * value.
	 * @param compact If true, the editor will use a compact representation.
	 * @param value A default parameter value.
	 * @param pattern String mask to use for formatting value input.
	 * @param allowsOmitted If true, the user will be able to choose a special 
	 * value that signifies an omitted value.
	 */
	public TextInputPanel (	ViewerStrings		strings,
							int 				type, 
							boolean				allowsEmpty, 
							boolean				multiSelect, 
							boolean				hasEditor,
							boolean				compact, 
							EMParameterValue	value, 
							String				pattern,
							boolean				allowsOmitted) {
		super (strings, type, allowsOmitted);
		
		this.allowsEmpty 	= allowsEmpty;
		multipleSelection 	= multiSelect;
		setLayout (new GridBagLayout ());
		GridBagConstraints constraints = new GridBagConstraints ();

		// Type 2 holds boolean values, shown as a pair of radio buttons.
		if (type == 2 && !allowsOmitted) {
			trueButton = new JRadioButton (strings.coreStrings.trueValue);
			constraints.gridx 		= 0;
			constraints.gridy 		= 0;
			constraints.anchor 		= GridBagConstraints.PAGE_START;
			constraints.fill 		= GridBagConstraints.HORIZONTAL;
			constraints.weightx		= 1.0;
			constraints.weighty		= 0.0;
			add (trueButton, constraints);
			
			falseButton = new JRadioButton (strings.coreStrings.falseValue);
			constraints.gridx 		= 0;
			constraints.gridy 		= 1;
			add (falseButton, constraints);
			ButtonGroup group = new ButtonGroup ();
			group.add (trueButton);
			group.add (falseButton);
			
			// The order matters: true must be index 0 and false index 1. addNotify,
			// selectRadioButton and onRadioSelected map index 0 to trueButton and anything else to
			// falseButton.
			setDefaultValue (new EMParameterValue (strings.coreStrings, true));
			setDefaultValue (new EMParameterValue (strings.coreStrings, false));			
		}
		else {
			if (hasEditor) {
				constraints.gridx 		= 0;
				constraints.gridy 		= 0;
				constraints.anchor 		= GridBagConstraints.LINE_START;
				constraints.fill 		= GridBagConstraints.HORIZONTAL;
				constraints.weightx		= 1.0;
				constraints.weighty		= 0.0;
				editor = createEditor (compact, value, pattern);
				
				// Sometimes we don't want the editor to stretch.
				switch (type) {
					// The date, date-time and time editors are pinned at their preferred size and
					// not stretched. This case falls through to the default break.
					case 3:
					case 5:
					case 6: {
						((Component) editor).setMinimumSize ((
							(Component) editor).getPreferredSize ());
						constraints.fill = GridBagConstraints.NONE;			
					}
					default:
						break;
				}
				// editor is null here for type 2, so only the list is added.
				if (editor != null)
					add ((Component) editor, constraints);
			}
			listModel = new DefaultListModel ();
			valueList = new JList (listModel);
			valueList.setVisibleRowCount (8);
			valueList.setSelectionMode (multipleSelection ?
				ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
			JScrollPane scrollPane = new JScrollPane (valueList, 
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			constraints.gridx 		= 0;
			constraints.gridy 		= hasEditor ? 1 : 0;
			constraints.anchor 		= GridBagConstraints.CENTER;
			constraints.fill 		= GridBagConstraints.BOTH;
			constraints.weightx		= 1.0;
			constraints.weighty		= 1.0;
			add (scrollPane, constraints);
		}
		addListeners ();
	}
	
	
	/**
	 * Creates a new ParameterTextSource object appropriate to
	 * the specified value type.
	 * @param compact Tells what style of editing control to use.
	 * @param value Object that will supply an initial value for
	 * the created ParameterTextSource object.
	 * @param pattern Pattern used in creating the parameter text source.
	 */
	private ParameterTextSource createEditor (boolean compact, EMParameterValue value, String pattern) {
		switch (type) {
			case 0:	
			case 1:	
				return new NumberInputPanel (value, allowsOmitted);
			case 2: 
				return null;
			case 3:
				return new DateInputPanel (strings, value, allowsOmitted);
			case 5:
				return new DateTimeInputPanel (strings, value, allowsOmitted);
			case 6:
				return new TimeInputPanel (strings, value, allowsOmitted);
			default:
				return new MaskedTextInputPanel (compact, value, pattern, allowsOmitted);
		}
	}
	
	
	/**
	 * Adds listeners to the text and list views.
	 */
	private void addListeners () {
		if (editor != null) {
			editor.addTextObserver (new ParameterTextObserver () {
				@Override
				public void onTextChanged (ParameterTextSource source) {
					onEditorChanged ();
				}
				@Override
				public void onTextCommitted (ParameterTextSource source) {
					notifyReady ();
				}
			});
		}
		if (valueList != null) {
			valueList.addListSelectionListener (new ListSelectionListener () {
				@Override
				public void valueChanged (ListSelectionEvent event) {
					onListSelectionChanged ();
				}
			});
			// Regaining focus re-reads the list selection. Typing may have cleared selectedValues,
			// and this restores them and refills the editor.
			valueList.addFocusListener (new FocusAdapter () {
				@Override
				public void focusGained (FocusEvent event) {
					onListSelectionChanged ();
				}
			});
			valueList.addMouseListener (new MouseAdapter () {
				@Override
				public void mouseClicked (MouseEvent event) {
					// A double click, or Enter below, commits. notifyReady ignores it unless the
					// value is valid.
					if (event.getClickCount () == 2)
						notifyReady ();
				}
			});
			valueList.addKeyListener (new KeyAdapter () {
				@Override
				public void keyPressed (KeyEvent event) {
					if (event.getKeyCode () == KeyEvent.VK_ENTER)
						notifyReady ();
				}
			});
		}
		if (trueButton != null && falseButton != null) {
			ActionListener actionListener = new ActionListener () {
												@Override
												public void actionPerformed (ActionEvent event) {
													onRadioSelected ();
												}
											};
			trueButton.addActionListener (actionListener);
			falseButton.addActionListener (actionListener);
			
			KeyAdapter keyListener = new KeyAdapter () {
				@Override
				public void keyPressed (KeyEvent event) {
					if (event.getKeyCode () == KeyEvent.VK_ENTER)
						notifyReady ();
				}
			};
			trueButton.addKeyListener (keyListener);
			falseButton.addKeyListener (keyListener);
			
			MouseAdapter mouseListener = new MouseAdapter () {
				@Override
				public void mouseClicked (MouseEvent event) {
					if (event.getClickCount () == 2)
						notifyReady ();
				}
			};
			trueButton.addMouseListener (mouseListener);
			falseButton.addMouseListener (mouseListener);
		}
	}
	
	
	/**
	 * Called when the view is added to a display component. This
	 * method overrides java.awt.component.addNotify. It fills the
	 * controls with the values, selects the first selected value and
	 * notifies the listeners of the current validity.
	 */
	@Override
	public synchronized void addNotify () {
		// The list model is filled from values only here. Values given to setDefaultValue must
		// therefore be added before the panel is displayed, and list row i then matches values
		// index i.
		for (int i = 0; i < values.size (); i++) {
			String valueString = ((EMParameterValue) values.elementAt (i)).getOutputForm1 ();
			if (valueList != null) {
				// An empty output form is shown as a single space, so the row still has text
				// height and can be picked.
				if (valueString.length () == 0)
					valueString = " ";
				listModel.addElement (valueString);
			}
			else
			if (trueButton != null && falseButton != null) {
				// With radio buttons, the first value labels trueButton and every later one labels
				// falseButton.
				if (i == 0)
					trueButton.setText (valueString);
				else
					falseButton.setText (valueString);
			}
		}
		// Whatever setParameterValue or setSelectedValues recorded before display is pushed into
		// the editor, list or buttons here.
		if (selectedValues.size () > 0) {
			// Select by input form.
			String valueString = 
				((EMParameterValue) selectedValues.firstElement ()).getInputForm1 ();
			if (editor != null) {
				editor.setValue (valueString);
			}
			if (valueList != null) {
				selectListItem (valueString);
			}
			if (trueButton != null && falseButton != null) {
				selectRadioButton (valueString);
			}
		}
		// Notify listeners of the current validity.
		notifyChanged ();
		super.addNotify ();
	}
	
	
	/**
	 * Selects a particular list item in the values list.
	 * @param valueString The input string that represents the
	 * value to select.
	 */
	private void selectListItem (String valueString) {
		if (valueString == null) {
			return;
		}
		selectedValues.clear ();
		for (int i = 0; i < values.size (); i++) {
			EMParameterValue value = (EMParameterValue) values.elementAt (i);
			// The first entry whose input form matches, ignoring case, is selected. For example,
			// typed "TRUE" matches a "true" entry.
			if (valueString.equalsIgnoreCase (value.getInputForm1 ())) {
				selectedValues.addElement (value);
				valueList.setSelectedIndex (i);
				valueList.ensureIndexIsVisible (i);
				return;
			}
		}
		// No match found, so select nothing.
		valueList.clearSelection ();
	}
	
	
	/**
	 * Selects a particular radio button in the values list.
	 * @param valueString The input string that represents the
	 * value to select.
	 */
	private void selectRadioButton (String valueString) {
		selectedValues.clear ();
		for (int i = 0; i < values.size (); i++) {
			EMParameterValue value = (EMParameterValue) values.elementAt (i);
			// If nothing matches, selectedValues stays empty and the buttons keep their previous
			// state.
			if (valueString.equalsIgnoreCase (value.getInputForm1 ())) {
				selectedValues.addElement (value);
				if (i == 0)
					trueButton.setSelected (true);
				else
					falseButton.setSelected (true);
				return;
			}
		}
	}
	
	
	/**
	 * Called when the contents of the text editing area change.
	 */
	void onEditorChanged () {
		// When selectListItem finds no match, or the editor returns null, selectedValues stays
		// empty and the value is rebuilt from the editor text.
		selectedValues.clear ();
		selectListItem (editor.getValue ());
		notifyChanged ();
	}
	
	
	/**
	 * Called when the selection(s) in the values list change.
	 */
	void onListSelectionChanged () {
		selectedValues.clear ();
		int[] 	selectedIndices = valueList.getSelectedIndices ();
		
		for (int i = 0; i < selectedIndices.length; i++) {
			// The selected list index is used directly as a values index. This relies on the list
			// having been filled in values order.
			selectedValues.addElement (values.elementAt (selectedIndices [i]));
			if (i == 0 && editor != null) {
				editor.setValue (((EMParameterValue) selectedValues.firstElement ()).getInputForm1 ());
			}
		}
		notifyChanged ();
	}
	
	
	/**
	 * Called when one of the true/false radio buttons is selected.
	 */
	void onRadioSelected () {
		selectedValues.clear ();
		// Index 0 holds true and index 1 holds false, as set up by the constructor.
		selectedValues.addElement (values.elementAt (trueButton.isSelected () ? 0 : 1));
		notifyChanged ();
	}
	
	
	/**
	 * Enables or disables all components on the view. This method overrides
	 * JPanel.setEnabled ().
	 * @param state True to enable the view's components, false otherwise.
	 */
	@Override
	public void setEnabled (boolean state) {
		if (state) {
			super.setEnabled (true);
			enableControls ();
		}
		else {
			disableControls ();
			super.setEnabled (false);
		}
	}
	
	
	/**
	 * Disable all the controls in the view.
	 */
	private void disableControls () {
		if (editor != null) {
			((Component) editor).setEnabled (false);
		}
		if (valueList != null) {
			valueList.setEnabled (false);
		}
		if (trueButton != null && falseButton != null) {
			trueButton.setEnabled (false);
			falseButton.setEnabled (false);
		}
	}
	
	
	/**
	 * Enable all the controls in the view.
	 */
	private void enableControls () {
		if (editor != null) {
			((Component) editor).setEnabled (true);
		}
		if (valueList != null) {
			valueList.setEnabled (true);
		}
		if (trueButton != null && falseButton != null) {
			trueButton.setEnabled (true);
			falseButton.setEnabled (true);
		}
	}
	
	
	/**
	 * @return The number of values that appear in the values list.
	 */
	public int getValueCount () {
		return values.size ();
	}
	
	
	/**
	 * @param index The index of the value to fetch.
	 * @return The value at that index.
	 */
	public EMParameterValue getValueAt (int index) {
		return (EMParameterValue) values.elementAt (index);
	}
	
	
	/**
	 * Selects the values in the values list that correspond
	 * to the vector of values passed into this method. The text entry
	 * field is set to the first of the given values.
	 * 
	 * <p>Values are matched by their input form, ignoring case, so
	 * a single value may select several identical list entries.
	 * 
	 * @param newValues The collection of values to select.
	 */
	public void setSelectedValues (Vector newValues) {
	
		valueList.clearSelection ();
		selectedValues.clear ();
		
		// Each selection added here makes the list's selection listener rebuild selectedValues in
		// list order. The loop walks backwards, so the editor ends up showing the first new value.
		for (int i = newValues.size () - 1; i >= 0; i--) {
			EMParameterValue newValue 		= (EMParameterValue) newValues.elementAt (i);
			String 			 newValueString = newValue.getInputForm1 ();
			
			for (int j = 0; j < values.size (); j++) {
				if (newValueString.equalsIgnoreCase (((EMParameterValue) values.elementAt (j)).getInputForm1 ())) {
					valueList.addSelectionInterval (j, j);
					valueList.ensureIndexIsVisible (j);
				}
			}
			if (i == 0 && editor != null) 
				editor.setValue (newValueString);		  
		}
	}
	
	
	/**
	 * Returns the component that receives input from this object.
	 * @return A java.awt.Component instance that receives input from 
	 * this object, or null if there is none.
	 */
	public java.awt.Component getEditorComponent () {
		if (editor != null) {
			// Use the editor if it is displayed.
			return editor.getComponent ();
		}
		else
		if (valueList != null) {
			// Use the value list if it is displayed. Otherwise, return null.
			return valueList;
		}
		else
			return null;
	}

	
//
// The following methods implement the ValueInputPanel API.
//

	
	@Override
	public int getPageCount () {
		// An editor with non-null text counts as one page even with nothing selected. isValueValid
		// depends only on this count.
		if (selectedValues.size () > 0)
			return selectedValues.size ();
		else
		if (editor != null && editor.getValue () != null)
			return 1;
		else
			return 0;
	}
	
	
	@Override
	public EMParameterValue getParameterValue (int page) {
		EMParameterValue value;
		
		// page indexes selectedValues. With no selection, the editor must exist, since list-only
		// panels then report zero pages.
		if (selectedValues.size () > 0)
			value = (EMParameterValue) selectedValues.elementAt (page);
		else {
			// Nothing is selected, so build the value from the editor text.
			String editorText 	= editor.getValue ();
			value 				= EMParameterValue.fromInputForm (strings.coreStrings, 
										editorText, type, allowsEmpty, allowsOmitted); 
		}
		return value;
	}
	
	
	@Override
	public void setParameterValue (EMParameterValue value) {
		// This only records the value. The editor, list or buttons show it when addNotify selects
		// it by input form.
		selectedValues.clear ();
		selectedValues.addElement (value);
	}
	
	
	@Override
	public boolean isValueValid () {
		return getPageCount () > 0;
	}
				
	
	@Override
	public void setDefaultValue (EMParameterValue value) {
		// The omitted entry is inserted before the first default, so it is always values index 0
		// and the first list row.
		if (allowsOmitted && values.size () == 0) 
			values.addElement (EMParameterValue.makeOmittedValue (strings.coreStrings, type));
		// For booleans, a new value replaces an existing one with the same input form in place
		// rather than being listed twice.
		if (type == 2) {
			String newValueString = value.getInputForm1 ();
			for (int i = 0; i < values.size (); i++) {
				String oldValueString = ((EMParameterValue) values.elementAt (i)).getInputForm1 ();				
				if (oldValueString.equalsIgnoreCase (newValueString)) {
					values.setElementAt (value, i);
					return;
				}
			}
		}
		values.addElement (value);
	}
	
	
	@Override
	public void reset () {
		// reset only moves focus to the first control present. The current value and selection are
		// left unchanged.
		if (editor != null) {
			editor.focus ();
		}
		else
		if (valueList != null) {
			valueList.requestFocus ();
		}
		else
		if (trueButton != null) {
			trueButton.requestFocus ();
		}
	}
}
