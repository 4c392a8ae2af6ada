/*
 * Lets the user build one range value from two side-by-side value pickers, a "from" side and a
 * "to" side. Each side has a ValueListPanel plus two checkboxes, one marking the bound as included
 * and one marking it as absent. Changes made in the two pickers reach the panel through
 * ParameterValueObserver callbacks. Those callbacks record whether each side is active or omitted,
 * re-apply the checkbox rules in updateEnabledState, and then pass the change on with
 * notifyObservers. getValue later combines both sides and their flags into a single
 * EMParameterValue range.
 */
package com.torvevia.priterio.viewer.applet.dialogs;

import com.torvevia.priterio.viewer.applet.ViewerStrings;
import com.torvevia.priterio.viewer.core.EMParameterValue;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

class RangeParameterPanel extends ParameterPanelBase
    implements ParameterValueComponent
{
    /**
     * Both editors are built the same way from the same currentValue. The range only ever reads
     * item 0 of each editor, through getValue(0).
     */
    private ValueListPanel lowerBoundEditor;
    private ValueListPanel upperBoundEditor;

    /**
     * Both checkboxes start selected. updateEnabledState forces them on and locks them when the
     * two ends hold the same value or are both omitted.
     */
    private JCheckBox includeLowerCheckBox;
    private JCheckBox includeUpperCheckBox;

    /**
     * When selected, that side has no bound: getValue passes null for it. The toggle handlers keep
     * at least one of the two boxes unselected.
     */
    private JCheckBox noLowerBoundCheckBox;
    private JCheckBox noUpperBoundCheckBox;

    /**
     * Written only by the editor observers. Each flag is true when its editor last reported a
     * valid value that is not the omitted value. isLowerBoundActive, isUpperBoundActive,
     * hasValidValue and updateEnabledState read them.
     */
    private boolean lowerBoundActive;
    private boolean upperBoundActive;

    /**
     * Each flag is true only when omitted values are allowed and that editor's first value is the
     * omitted value. When both are true, getValue returns the omitted value and hasValidValue
     * accepts it.
     */
    private boolean lowerBoundOmitted;
    private boolean upperBoundOmitted;

    private static final int KEY_ENTER = 10;

    //==========================================================================
    public RangeParameterPanel(ViewerStrings strings,
                               int valueType,
                               boolean allowMultipleSelections,
                               boolean editable,
                               boolean customInput,
                               EMParameterValue currentValue,
                               String dateFormat,
                               boolean allowOmittedValues)
    {
        // allowOmitted, strings and valueType are not declared here, so they come from
        // ParameterPanelBase. This call is what supplies them.
        super(strings, valueType, allowOmittedValues);

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        // create the lower limit panel

        Box lowerBox = Box.createVerticalBox();
        add(lowerBox);

        Box labelBox = Box.createHorizontalBox();
        lowerBox.add(labelBox);

        JLabel lowerLabel = new JLabel(strings.from);
        labelBox.add(lowerLabel);
        labelBox.add(Box.createHorizontalGlue());

        lowerBox.add(Box.createVerticalStrut(10));

        // The fourth and sixth arguments go to ValueListPanel's required and allowCustomPrompt
        // parameters, so both are false for each side.
        lowerBoundEditor = new ValueListPanel(strings,
                                              valueType,
                                              allowMultipleSelections,
                                              false,
                                              editable,
                                              false,
                                              currentValue,
                                              dateFormat,
                                              allowOmittedValues);

        lowerBox.add(lowerBoundEditor);

        // create a checkbox to indicate whether the lower bound is included in the range

        Box includeLowerBox = Box.createHorizontalBox();
        lowerBox.add(includeLowerBox);
        includeLowerCheckBox = new JCheckBox(strings.includeValue);
        includeLowerBox.add(includeLowerCheckBox);
        includeLowerBox.add(Box.createHorizontalGlue());

        // create a checkbox to indicate that there is no lower bound

        Box noLowerBox = Box.createHorizontalBox();
        lowerBox.add(noLowerBox);
        noLowerBoundCheckBox = new JCheckBox(strings.noLowerBound);
        noLowerBox.add(noLowerBoundCheckBox);
        noLowerBox.add(Box.createHorizontalGlue());

        // spacing between the lower and upper panels

        add(Box.createHorizontalStrut(10));

        // create the upper limit panel

        Box upperBox = Box.createVerticalBox();
        add(upperBox);

        labelBox = Box.createHorizontalBox();
        upperBox.add(labelBox);

        JLabel upperLabel = new JLabel(strings.to);
        labelBox.add(upperLabel);
        labelBox.add(Box.createHorizontalGlue());

        upperBox.add(Box.createVerticalStrut(10));

        upperBoundEditor = new ValueListPanel(strings,
                                              valueType,
                                              allowMultipleSelections,
                                              false,
                                              editable,
                                              false,
                                              currentValue,
                                              dateFormat,
                                              allowOmittedValues);

        upperBox.add(upperBoundEditor);

        // create a checkbox to indicate whether the upper bound is included in the range

        Box includeUpperBox = Box.createHorizontalBox();
        upperBox.add(includeUpperBox);
        includeUpperCheckBox = new JCheckBox(strings.includeValue);
        includeUpperBox.add(includeUpperCheckBox);
        includeUpperBox.add(Box.createHorizontalGlue());

        // create a checkbox to indicate that there is no upper bound

        Box noUpperBox = Box.createHorizontalBox();
        upperBox.add(noUpperBox);
        noUpperBoundCheckBox = new JCheckBox(strings.noUpperBound);
        noUpperBox.add(noUpperBoundCheckBox);
        noUpperBox.add(Box.createHorizontalGlue());

        // Each label is tied to its editor's focus component: the text editor if there is one,
        // otherwise the list.
        lowerLabel.setLabelFor(lowerBoundEditor.getFocusComponent());
        upperLabel.setLabelFor(upperBoundEditor.getFocusComponent());

        // A new range therefore includes both of its ends until the user or setValue changes that.
        includeLowerCheckBox.setSelected(true);
        includeUpperCheckBox.setSelected(true);

        // register UI listeners and observers

        registerObservers();
    }

    //==========================================================================
    //    Register UI listeners and observers

    private void registerObservers()
    {
        // Each callback recomputes the side's state from scratch. A valid value makes the side
        // active, unless omitted values are allowed and item 0 is the omitted value; then the side
        // counts as omitted and inactive. The include checkboxes are updated before observers are
        // told, so any observer reading this panel sees the new state.
        lowerBoundEditor.addObserver(new ParameterValueObserver()
        {
            public void valueChanged(ParameterValueComponent component, boolean valid)
            {
                lowerBoundActive = valid;
                lowerBoundOmitted = false;

                // Example: with allowOmitted true, choosing the omitted entry reports valid=true.
                // isOmittedValue then returns true, so lowerBoundOmitted becomes true and
                // lowerBoundActive becomes false.
                if(lowerBoundActive && allowOmitted)
                {
                    lowerBoundOmitted = lowerBoundEditor.getValue(0).isOmittedValue();
                    if(lowerBoundOmitted)
                        lowerBoundActive = false;
                }

                updateEnabledState();

                notifyObservers();
            }

            // Forwards the editor's own notifyValueOmitted event, which ValueListPanel raises on a
            // double-click, on key code 10, or when its editor is activated.
            public void valueOmitted(ParameterValueComponent component)
            {
                notifyValueOmitted();
            }
        });

        upperBoundEditor.addObserver(new ParameterValueObserver()
        {
            public void valueChanged(ParameterValueComponent component, boolean valid)
            {
                upperBoundActive = valid;
                upperBoundOmitted = false;

                if(upperBoundActive && allowOmitted)
                {
                    upperBoundOmitted = upperBoundEditor.getValue(0).isOmittedValue();
                    if(upperBoundOmitted)
                        upperBoundActive = false;
                }

                updateEnabledState();

                notifyObservers();
            }

            public void valueOmitted(ParameterValueComponent component)
            {
                notifyValueOmitted();
            }
        });

        // Item events fire on both select and deselect, including changes made in code by
        // setLowerBoundEnabled and setUpperBoundEnabled.
        noLowerBoundCheckBox.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                onNoLowerBoundToggled();
            }
        });

        noUpperBoundCheckBox.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                onNoUpperBoundToggled();
            }
        });
    }

    //==========================================================================
    //    Change the enabled state of the 'include bound' checkboxes

    private void updateEnabledState()
    {
        // The include boxes can only be edited for a side whose no-bound box is clear. Both are
        // also locked when the ends are both omitted or hold equal input forms.
        boolean lowerEnabled = !noLowerBoundCheckBox.isSelected();
        boolean upperEnabled = !noUpperBoundCheckBox.isSelected();
        boolean valuesIdenticalNotOmitted = false;

        // Example: lower "5" and upper "5", both active and enabled, make the ends identical. Both
        // include boxes are then selected and disabled, so the range from 5 to 5 keeps both ends.
        // The comparison runs only when both sides are active, so getValue(0) is read from editors
        // that reported a valid value.
        if((lowerBoundOmitted && upperBoundOmitted) ||
           (lowerBoundActive && upperBoundActive && lowerEnabled && upperEnabled &&
            lowerBoundEditor.getValue(0).getInputForm1().equals(upperBoundEditor.getValue(0).getInputForm1())))
            valuesIdenticalNotOmitted = true;

        if(valuesIdenticalNotOmitted == true)
        {
            includeLowerCheckBox.setSelected(true);
            includeUpperCheckBox.setSelected(true);
        }

        // When the ends differ, each include box follows only its own no-bound box.
        includeLowerCheckBox.setEnabled(!valuesIdenticalNotOmitted && lowerEnabled);
        includeUpperCheckBox.setEnabled(!valuesIdenticalNotOmitted && upperEnabled);
    }

    //==========================================================================
    //    Do not allow 'no lower bound' and 'no upper bound' to both be ON

    private void onNoLowerBoundToggled()
    {
        // The states are read before any change, so the check below can see that both boxes are
        // now selected.
        boolean enableLower = !noLowerBoundCheckBox.isSelected();
        boolean upperEnabled = !noUpperBoundCheckBox.isSelected();

        setLowerBoundEnabled(enableLower);

        // Example: upper is already off and the user turns lower off. setUpperBoundEnabled(true)
        // then clears the upper box, which fires its item listener and runs onNoUpperBoundToggled
        // as well. The end state is lower off and upper on.
        if(!enableLower && !upperEnabled)
            setUpperBoundEnabled(true);

        updateEnabledState();
        notifyObservers();
    }

    private void onNoUpperBoundToggled()
    {
        boolean enableUpper = !noUpperBoundCheckBox.isSelected();
        boolean lowerEnabled = !noLowerBoundCheckBox.isSelected();

        setUpperBoundEnabled(enableUpper);

        // This is the same guard as in onNoLowerBoundToggled, with the two sides swapped.
        if(!enableUpper && !lowerEnabled)
            setLowerBoundEnabled(true);

        updateEnabledState();
        notifyObservers();
    }

    /**
     * Applies one side's on/off state to its editor and its two checkboxes. Turning a side off
     * clears its include box. Turning it on selects the include box only if that box was disabled,
     * so an include choice the user could edit is kept.
     */
    private void setLowerBoundEnabled(boolean lowerEnabled)
    {
        lowerBoundEditor.setEnabled(lowerEnabled);

        if(lowerEnabled)
        {
            if(!includeLowerCheckBox.isEnabled())
                includeLowerCheckBox.setSelected(true);
        }
        else
        {
            includeLowerCheckBox.setSelected(false);
        }

        includeLowerCheckBox.setEnabled(lowerEnabled);
        // This keeps the no-bound box in step when setValue calls in. If the box already has this
        // state, no item event fires.
        noLowerBoundCheckBox.setSelected(!lowerEnabled);
    }

    private void setUpperBoundEnabled(boolean upperEnabled)
    {
        upperBoundEditor.setEnabled(upperEnabled);

        if(upperEnabled)
        {
            if(!includeUpperCheckBox.isEnabled())
                includeUpperCheckBox.setSelected(true);
        }
        else
        {
            includeUpperCheckBox.setSelected(false);
        }

        includeUpperCheckBox.setEnabled(upperEnabled);
        noUpperBoundCheckBox.setSelected(!upperEnabled);
    }

    //==========================================================================
    //    Enable or disable this component

    public void setEnabled(boolean enabled)
    {
        // When enabling, the panel itself is enabled before its controls. When disabling, the
        // order is reversed.
        if(enabled)
        {
            super.setEnabled(true);
            enableControls();
        }
        else
        {
            disableControls();
            super.setEnabled(false);
        }
    }

    //==========================================================================
    //    Prepare the component for disable, ie. inactive state.


    public void disableControls()
    {
        // Turns off every child control, whatever the current bound states are.
        lowerBoundEditor.setEnabled(false);
        upperBoundEditor.setEnabled(false);

        includeLowerCheckBox.setEnabled(false);
        includeUpperCheckBox.setEnabled(false);

        noLowerBoundCheckBox.setEnabled(false);
        noUpperBoundCheckBox.setEnabled(false);
    }

    //==========================================================================
    //    Prepare the component for enable

    private void enableControls()
    {
        // Re-enables the controls according to the no-bound boxes, which keep their selection
        // while disabled. updateEnabledState then re-applies the identical-ends lock.
        noLowerBoundCheckBox.setEnabled(true);
        noUpperBoundCheckBox.setEnabled(true);

        boolean lowerEnabled = !noLowerBoundCheckBox.isSelected();
        lowerBoundEditor.setEnabled(lowerEnabled);
        includeLowerCheckBox.setEnabled(lowerEnabled);

        boolean upperEnabled = !noUpperBoundCheckBox.isSelected();
        upperBoundEditor.setEnabled(upperEnabled);
        includeUpperCheckBox.setEnabled(upperEnabled);

        updateEnabledState();
    }

    //==========================================================================
    //    Returns whether the range has a lower bound.

    public boolean isLowerBoundActive()
    {
        // A side counts only if its no-bound box is clear and its editor last reported a valid,
        // non-omitted value.
        return !noLowerBoundCheckBox.isSelected() && lowerBoundActive;
    }

    //==========================================================================
    //    Returns the range's lower bound.

    public EMParameterValue getLowerBound()
    {
      // Returns null when isLowerBoundActive is false, so callers must handle a missing bound.
      if(isLowerBoundActive() == true)
        return lowerBoundEditor.getValue(0);
      else
        return null;
    }

    //==========================================================================
    //    Returns whether the range has a upper bound.

    public boolean isUpperBoundActive()
    {
        return !noUpperBoundCheckBox.isSelected() && upperBoundActive;
    }

    //==========================================================================
    //    Returns the range's upper bound.

    public EMParameterValue getUpperBound()
    {
      // Returns null when isUpperBoundActive is false, so callers must handle a missing bound.
      if(isUpperBoundActive() == true)
        return upperBoundEditor.getValue(0);
      else
        return null;
    }

    //==========================================================================
    //    Returns the number of values, which is always one for a range.


    public int getValueCount()
    {
        // The whole range is one value, whatever each side's editor holds.
        return 1;
    }

    //==========================================================================
    //    Returns the value for this range.

    public EMParameterValue getValue(int index)
    {
        // if both bounds are omitted, default to the omitted value

        if(lowerBoundOmitted && upperBoundOmitted)
            return EMParameterValue.makeOmittedValue(strings.coreStrings, valueType);

        // get lower bound and its flags

        EMParameterValue lowerBound = null;
        boolean includeLowerBound = false;

        // Only the checkbox is checked here, not lowerBoundActive. A side whose editor is invalid
        // or omitted still contributes that editor's item 0.
        if(!noLowerBoundCheckBox.isSelected())
        {
            lowerBound = lowerBoundEditor.getValue(0);
            includeLowerBound = includeLowerCheckBox.isSelected();
        }

        // get upper bound and its flags

        EMParameterValue upperBound = null;
        boolean includeUpperBound = false;

        if(!noUpperBoundCheckBox.isSelected())
        {
            upperBound = upperBoundEditor.getValue(0);
            includeUpperBound = includeUpperCheckBox.isSelected();
        }

        // Example: no-lower selected, upper "100" with include selected. The result is a range
        // with a null lower bound, lower excluded, and an inclusive upper bound of 100.
        return new EMParameterValue(lowerBound, includeLowerBound, upperBound, includeUpperBound);
    }

    //==========================================================================
    //    Set the value initially by selecting items from the list and setting the include bound checkboxes.

    public void setValue(EMParameterValue value)
    {
        // Each side stores its bound and include flag first. setLowerBoundEnabled then applies the
        // has-bound state: it clears the include flag for an absent bound, and it forces the flag
        // on if the include box was disabled.
        lowerBoundEditor.setValue(value.getLowerBound());
        includeLowerCheckBox.setSelected(value.rangeIncludesLowerBound());
        setLowerBoundEnabled(value.rangeHasLowerBound());

        // The upper side follows the same steps as the lower side.
        upperBoundEditor.setValue(value.getUpperBound());
        includeUpperCheckBox.setSelected(value.rangeIncludesUpperBound());
        setUpperBoundEnabled(value.rangeHasUpperBound());
    }

    //==========================================================================
    //    Return whether this range has a valid value


    public boolean hasValidValue()
    {
        // Despite their names, these two flags are true when the matching no-bound box is clear.
        boolean lowerBoundDisabledLet = !noLowerBoundCheckBox.isSelected();
        boolean upperBoundDisabledLet = !noUpperBoundCheckBox.isSelected();

        // Example: no-lower selected and upper active gives true. Both boxes clear with only the
        // lower side active gives false. Both sides omitted gives true.
        return ((lowerBoundOmitted && upperBoundOmitted) ||
                ((!lowerBoundDisabledLet || lowerBoundActive) &&
                 (!upperBoundDisabledLet || upperBoundActive)));
    }

    //==========================================================================
    //    Add the value to the draw-from list.

	public void addAvailableValue(EMParameterValue value)
	{
        // The range's lower part is offered to the "from" list and its upper part to the "to"
        // list.
        lowerBoundEditor.addAvailableValue(value.getLowerBound());
		upperBoundEditor.addAvailableValue(value.getUpperBound());
	}

    //load focus into this pane

    public void focusEditor()
    {
        // Focus always goes to the "from" side.
        lowerBoundEditor.focusEditor();
    }

    //==========================================================================
}
