package com.torvevia.priterio.viewer.applet.dialogs;

import com.torvevia.priterio.viewer.applet.ViewerStrings;
import com.torvevia.priterio.viewer.core.EMParameterValue;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * <p>Displays a value range for a parameter, with a lower bound and
 * an upper bound. Each bound has a text entry panel, an "include value"
 * check box and a "no bound" check box.
 */

class SingleValueInputPanel 	extends ParameterPanelBase
								implements ValueInputPanel {
	private TextInputPanel	lowerBoundPanel;
	private TextInputPanel	upperBoundPanel;
	private JCheckBox		includeLowerCheck;
	private JCheckBox		includeUpperCheck;
	private JCheckBox		noLowerBoundCheck;
	private JCheckBox		noUpperBoundCheck;
	private boolean		hasLowerBound;
	private boolean		hasUpperBound;
	private boolean		lowerBoundOmitted;
	private boolean		upperBoundOmitted;
	private static final int 	KEY_ENTER 	= 10;
	
	
	/**
	 * Creates a new SingleValueInputPanel instance.
	 * @param strings The ViewerStrings instance that will be used by this object
	 * as well as any other view objects it may create.
	 * @param type The type of value this panel should support. Must be one
	 * of the integer constants defined by EMParameterValue.
	 * @param allowsEmpty If true, the user may specify no value.
	 * @param hasEditor If true, the panel will provide text entry area for a single 
	 * value.
	 * @param singleValue Unused.
	 * @param value A default parameter value.
	 * @param pattern String mask to use for formatting value input.
	 * @param allowsOmitted If true, the user will be able to choose a special 
	 * range that signifies an omitted value.
	 */
	public SingleValueInputPanel (	ViewerStrings	strings, 
									int 				type, 
									boolean			allowsEmpty,
									boolean			hasEditor,
									boolean 			singleValue,
									EMParameterValue	value, 
									String 			pattern,
									boolean 			allowsOmitted) {
		// allowsOmitted is also passed to each bound panel below, so either bound can be set to
		// the omitted value on its own.
		super (strings, type, allowsOmitted);
		
		setLayout (new BoxLayout (this, BoxLayout.X_AXIS));
		Box			box;
		Box			nestedBox;
		JLabel		label;
		JLabel		upperLabel;
		
		box = Box.createVerticalBox ();
		add (box);
			nestedBox = Box.createHorizontalBox ();
			box.add (nestedBox);
				label = new JLabel (strings.from);
				nestedBox.add (label);
				nestedBox.add (Box.createHorizontalGlue ());
		box.add (Box.createVerticalStrut (10));
		// Each bound allows single selection only, with the non-compact editor.
		lowerBoundPanel = new TextInputPanel (strings, type, allowsEmpty, 
										false, hasEditor, false,
										value, pattern, allowsOmitted);
		box.add (lowerBoundPanel);
			nestedBox = Box.createHorizontalBox ();
			box.add (nestedBox);
				includeLowerCheck = new JCheckBox (strings.includeValue);
				nestedBox.add (includeLowerCheck);
				nestedBox.add (Box.createHorizontalGlue ());
			nestedBox = Box.createHorizontalBox ();
			box.add (nestedBox);
				noLowerBoundCheck = new JCheckBox (strings.noLowerBound);
				nestedBox.add (noLowerBoundCheck);
				nestedBox.add (Box.createHorizontalGlue ());
		add (Box.createHorizontalStrut (10));
		
		box = Box.createVerticalBox ();
		add (box);
			nestedBox = Box.createHorizontalBox ();
			box.add (nestedBox);
				upperLabel = new JLabel (strings.to);
				nestedBox.add (upperLabel);
				nestedBox.add (Box.createHorizontalGlue ());
		box.add (Box.createVerticalStrut (10));
		upperBoundPanel = new TextInputPanel (	strings, type, allowsEmpty, 
											false, hasEditor, false,
											value, pattern, allowsOmitted);
		box.add (upperBoundPanel);
			nestedBox = Box.createHorizontalBox ();
			box.add (nestedBox);
				includeUpperCheck = new JCheckBox (strings.includeValue);
				nestedBox.add (includeUpperCheck);
				nestedBox.add (Box.createHorizontalGlue ());
			nestedBox = Box.createHorizontalBox ();
			box.add (nestedBox);
				noUpperBoundCheck = new JCheckBox (strings.noUpperBound);
				nestedBox.add (noUpperBoundCheck);
				nestedBox.add (Box.createHorizontalGlue ());
				
		label.setLabelFor (lowerBoundPanel.getEditorComponent ());
		upperLabel.setLabelFor (upperBoundPanel.getEditorComponent ());
		// Both ends start included, giving a closed range.
		includeLowerCheck.setSelected (true);
		includeUpperCheck.setSelected (true);
		addListeners ();
	}
	
	
	/**
	 * Adds listeners to the text areas.
	 */
	private void addListeners () {
		lowerBoundPanel.addListener (new ValueChangeListener () {
				@Override
				public void onValidityChanged (ValueInputPanel source, boolean isValid) {
					// An omitted value in one bound counts as no bound there: hasLowerBound is
					// cleared, so isLowerBoundSet() is false. Only when both bounds are omitted
					// does the whole range become the omitted value.
					hasLowerBound = isValid;
					lowerBoundOmitted = false;
					if (hasLowerBound && allowsOmitted) {
						// getParameterValue(0) is only read here once the bound panel reports
						// valid, which for TextInputPanel means it has at least one page.
						lowerBoundOmitted = (lowerBoundPanel.getParameterValue (0).isOmittedValue ());
						if (lowerBoundOmitted)
							hasLowerBound = false;
					}
					updateEnabledState ();
					notifyChanged ();
				}
				@Override
				public void onValueCommitted (ValueInputPanel source) {
					notifyReady ();
				}
			});
		upperBoundPanel.addListener (new ValueChangeListener () {
				@Override
				public void onValidityChanged (ValueInputPanel source, boolean isValid) {
					hasUpperBound = isValid;
					upperBoundOmitted = false;
					if (hasUpperBound && allowsOmitted) {
						upperBoundOmitted = (upperBoundPanel.getParameterValue (0).isOmittedValue ());
						if (upperBoundOmitted)
							hasUpperBound = false;
					}
					updateEnabledState ();
					notifyChanged ();
				}
				@Override
				public void onValueCommitted (ValueInputPanel source) {
					notifyReady ();
				}
			});
		noLowerBoundCheck.addItemListener (new ItemListener () {
				@Override
				public void itemStateChanged (ItemEvent event) {
					onNoLowerBoundToggled ();
				}
			});
		noUpperBoundCheck.addItemListener (new ItemListener () {
				@Override
				public void itemStateChanged (ItemEvent event) {
					onNoUpperBoundToggled ();
				}
			});
	}
	
	
	/**
	 * Sets enabled/disabled state of "include" check buttons.
	 */
	private void updateEnabledState () {
		boolean			lowerBoundEnabled 	= !noLowerBoundCheck.isSelected ();
		boolean			upperBoundEnabled 	= !noUpperBoundCheck.isSelected ();
		// Both include boxes are forced on and locked when the bounds are equal by input form. For
		// example, a range of 5 to 5 that excluded either end would hold no value. They are also
		// locked when both bounds are omitted.
		boolean			disableIncludeBoxes	= (lowerBoundOmitted && upperBoundOmitted) ||
												(hasLowerBound &&  
												hasUpperBound  &&
												lowerBoundEnabled &&
												upperBoundEnabled &&
												lowerBoundPanel.getParameterValue (0).getInputForm1 ().equals 
												(upperBoundPanel.getParameterValue (0).getInputForm1 ()));
		
		if (disableIncludeBoxes) {
			includeLowerCheck.setSelected (true);
			includeUpperCheck.setSelected (true);
		}
		includeLowerCheck.setEnabled (!disableIncludeBoxes && lowerBoundEnabled);
		includeUpperCheck.setEnabled (!disableIncludeBoxes && upperBoundEnabled);
	}
	
	
	/**
	 * Called when the "no lower bound" check box is toggled.
	 */
	private void onNoLowerBoundToggled () {
		boolean 	lowerBoundEnabled = !noLowerBoundCheck.isSelected ();
		boolean	upperBoundEnabled = !noUpperBoundCheck.isSelected ();
		
		setLowerBoundEnabled (lowerBoundEnabled);
		// At least one bound always stays enabled. Checking "no lower" while "no upper" is already
		// checked re-enables the upper bound and unchecks its box. That setSelected fires the
		// upper item listener once more, and the repeated call finds the state already settled.
		if (!lowerBoundEnabled && !upperBoundEnabled)
			setUpperBoundEnabled (true);
		updateEnabledState ();
		notifyChanged ();
	}
	
	
	
	/**
	 * Called when the "no upper bound" check box is toggled.
	 */
	private void onNoUpperBoundToggled () {
		boolean	upperBoundEnabled = !noUpperBoundCheck.isSelected ();
		boolean 	lowerBoundEnabled = !noLowerBoundCheck.isSelected ();
		
		setUpperBoundEnabled (upperBoundEnabled);
		// This is the mirror of the lower-bound rule: both "no bound" boxes are never left checked
		// together.
		if (!upperBoundEnabled && !lowerBoundEnabled)
			setLowerBoundEnabled (true);
		updateEnabledState ();
		notifyChanged ();
	}
	
	
	/**
	 * Enables or disables the lower bound.
	 * @param enableState True if the lower bound should be enabled.
	 */
	private void setLowerBoundEnabled (boolean enableState) {
		lowerBoundPanel.setEnabled (enableState);
		
		// On re-enable, the include box is reselected only if it had been locked. A user's earlier
		// choice on an enabled box is kept. A disabled bound always reports "not included".
		if (enableState) {
			if (!includeLowerCheck.isEnabled ())
				includeLowerCheck.setSelected (true);
		}
		else
			includeLowerCheck.setSelected (false);
		includeLowerCheck.setEnabled (enableState);
		// This fires the "no bound" item listener when the state actually changes, which calls
		// back into the toggle handler.
		noLowerBoundCheck.setSelected (!enableState);
	}
	
	
	/**
	 * Enables or disables the upper bound.
	 * @param enableState True if the upper bound should be enabled.
	 */
	private void setUpperBoundEnabled (boolean enableState) {
		upperBoundPanel.setEnabled (enableState);
		
		if (enableState) {
			if (!includeUpperCheck.isEnabled ())
				includeUpperCheck.setSelected (true);
		}
		else
			includeUpperCheck.setSelected (false);
		includeUpperCheck.setEnabled (enableState);
		noUpperBoundCheck.setSelected (!enableState);
	}
	
	
	/**
	 * Enables or disables all components on the view. This method overrides
	 * JPanel.setEnabled ().
	 * @param state True to enable the view's components, false otherwise.
	 */
	@Override
	public void setEnabled (boolean state) {
		// enableAll restores each bound from its "no bound" box rather than enabling everything. A
		// bound switched off stays off after the panel is re-enabled.
		if (state) {
			super.setEnabled (true);
			enableAll ();
		}
		else {
			disableAll ();
			super.setEnabled (false);
		}
	}
	
	
	/**
	 * Disables all components on this view.
	 */
	public void disableAll () {
		lowerBoundPanel.setEnabled (false);
		upperBoundPanel.setEnabled (false);
		includeLowerCheck.setEnabled (false);
		includeUpperCheck.setEnabled (false);
		noLowerBoundCheck.setEnabled (false);
		noUpperBoundCheck.setEnabled (false);
	}
	
	
	/**
	 * Enables all components on this view.
	 */
	private void enableAll () {
		noLowerBoundCheck.setEnabled (true);
		noUpperBoundCheck.setEnabled (true);
		
		boolean enabled = !noLowerBoundCheck.isSelected ();
		lowerBoundPanel.setEnabled (enabled);
		includeLowerCheck.setEnabled (enabled);
		
		enabled = !noUpperBoundCheck.isSelected ();
		upperBoundPanel.setEnabled (enabled);
		includeUpperCheck.setEnabled (enabled);
		
		updateEnabledState ();
	}
	
	
	/**
	 * @return True if this panel is configured to provide a lower
	 * bound for a value range.
	 */
	public boolean isLowerBoundSet () {
		// A bound counts as set only when its "no bound" box is clear and its panel holds a valid,
		// non-omitted value.
		return !noLowerBoundCheck.isSelected () && hasLowerBound;
	}
	
	
	/**
	 * @return The lower bound of the range, or null if no lower
	 * bound has been specified.
	 */
	public EMParameterValue getLowerBound () {
		if (isLowerBoundSet ())
			return lowerBoundPanel.getParameterValue (0);
		else
			return null;
	}
	
	
	/**
	 * @return True if this panel is configured to provide an upper
	 * bound for a value range.
	 */
	public boolean isUpperBoundSet () {
		return !noUpperBoundCheck.isSelected () && hasUpperBound;
	}
	
	
	/**
	 * @return The upper bound of the range, or null if no upper
	 * bound has been specified.
	 */
	public EMParameterValue getUpperBound () {
		if (isUpperBoundSet ())
			return upperBoundPanel.getParameterValue (0);
		else
			return null;
	}
	
	
/* (non JavaDoc)
 * @see ValueInputPanel interface.
 **/
	
	
	@Override
	public int getPageCount () {
		// The whole range is a single value, so there is always exactly one page.
		return 1;
	}
	
	
	@Override
	public EMParameterValue getParameterValue (int page) {
		// This reads each enabled bound without consulting hasLowerBound or hasUpperBound. The
		// result mirrors what was typed, and isValueValid() says whether it is usable.
		if (lowerBoundOmitted && upperBoundOmitted)
			return EMParameterValue.makeOmittedValue (strings.coreStrings, type);
		else {
			EMParameterValue 	lowerBound 				= null;
			boolean 				includeLowerBound 	= false;
			boolean				isLowerBoundSet		= !noLowerBoundCheck.isSelected ();												
			
			if (isLowerBoundSet) {
				lowerBound 				= lowerBoundPanel.getParameterValue (0);
				includeLowerBound 	= includeLowerCheck.isSelected ();
			}
			
			EMParameterValue 	upperBound 				= null;
			boolean 				includeUpperBound 	= false;
			boolean				isUpperBoundSet		= !noUpperBoundCheck.isSelected ();
			
			if (isUpperBoundSet) {
				upperBound 				= upperBoundPanel.getParameterValue (0);
				includeUpperBound 	= includeUpperCheck.isSelected ();
			}
			
			return new EMParameterValue (	
							lowerBound, 
							includeLowerBound,
							upperBound,
							includeUpperBound);
		}
	}
	
	
	@Override
	public void setParameterValue (EMParameterValue value) {
		// Each bound's value and include flag are set before setLowerBoundEnabled. That call may
		// then clear or reselect the include box, and it toggles the "no bound" box, which
		// notifies listeners.
		lowerBoundPanel.setParameterValue (value.getLowerBound ());
		includeLowerCheck.setSelected 	 (value.rangeIncludesLowerBound ());
		setLowerBoundEnabled (value.rangeHasLowerBound ());
		upperBoundPanel.setParameterValue (value.getUpperBound ());
		includeUpperCheck.setSelected 	 (value.rangeIncludesUpperBound ());
		setUpperBoundEnabled (value.rangeHasUpperBound ());
	}
	
	
	@Override
	public boolean isValueValid () {
		boolean lowerBoundEnabled = !noLowerBoundCheck.isSelected ();
		boolean upperBoundEnabled = !noUpperBoundCheck.isSelected ();
		
		// The range is valid when both bounds are omitted, or when each enabled bound holds a
		// valid non-omitted value. For example, lower omitted and upper 10 is invalid unless "no
		// lower bound" is checked.
		return  (lowerBoundOmitted && upperBoundOmitted) ||
		        ((!lowerBoundEnabled || hasLowerBound) &&
		        (!upperBoundEnabled || hasUpperBound));
	}
				
	
	@Override
	public void setDefaultValue (EMParameterValue value) {
		lowerBoundPanel.setDefaultValue (value.getLowerBound ());
		upperBoundPanel.setDefaultValue (value.getUpperBound ());
	}
	
	
	@Override
	public void reset () {
		lowerBoundPanel.reset ();
	}
}
