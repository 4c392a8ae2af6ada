package com.torvevia.priterio.viewer.applet.dialogs;

import com.torvevia.priterio.viewer.applet.ViewerStrings;
import com.torvevia.priterio.viewer.core.EMParameterValue;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A panel for selecting values to add to the selected values of a parameter.
 */
class ValueSelectionPanel extends ParameterPanelBase
        implements ParameterValueComponent
{
    /** The layout mode: 0 (range editor), 1 (available and selected lists) or 2 (range editor with "add to value") */
    private int            layoutMode;
    /** The editor for single values and for selecting values */
    private ValueListPanel multiEditor;
    /** The editor for entering new inclusive ranges, or null if not showing an inclusive range editor */
    private RangeParameterPanel rangeEditor;
    /** The button for adding single values; present if multiEditor != null. */
    JButton                addButton;
    /** The button for adding all values; present if multiEditor != null. */
    JButton                addAllButton;
    /**
     * The button for adding a new inclusive range to the list; present if rangeEditor != null. */
    JButton                addRangeButton;
    /** The "add to value" button; present if rangeEditor != null and layoutMode == 2. */
    JButton                addToValueButton;
    /** The list of selected values */
    private JList          valueList;
    /** The parameter values displayed in the list */
    private Vector         values = new Vector();
    /** The underlying model for the value list */
    private DefaultListModel listModel = new DefaultListModel();
    /** The button for removing values from the list */
    private JButton        removeButton;
    /** The button for removing all values from the list */
    private JButton        removeAllButton;
    
    /** The small gap between adjacent buttons */
    private static final int BUTTON_GAP = 5;

    /** The VK_ENTER key code */
    private static final int KEY_ENTER = 10;

    /**
     * Make a new ValueSelectionPanel.
     *
     * @param  strings An object containing localizable strings.
     * @param  valueType see {@link EMParameterValue}
     * @param  required  true if a parameter value is required to run a report
     * @param  layoutMode the layout for the editor: 1 shows lists of available
     *         and selected values, any other value shows a range editor, and 2
     *         adds an "add to value" button to it.
     * @param  tabular   passed on to the value editor
     * @param  expand    passed on to the range editor
     * @param  initial   the initial value
     * @param  initialText the contents of the initial value editor
     * @param  allowOmitted    if true, then the parameter may have its value omitted.
     */
    public ValueSelectionPanel(ViewerStrings strings, int valueType, boolean required,
                               int layoutMode, boolean tabular,
                               boolean expand, EMParameterValue initial,
                               String initialText, boolean allowOmitted)
    {
        super(strings, valueType, allowOmitted);

        this.layoutMode = layoutMode;
        this. allowOmitted = allowOmitted;

        // Lay out the panel

        setLayout(new GridBagLayout());

        // This one constraints object is reused for every component. add() takes a copy, but
        // fields set for an earlier component carry over, so each block resets everything it
        // depends on.
        GridBagConstraints gbc = new GridBagConstraints();

        // Mode 1 builds the two-list layout. Every other mode builds the range layout, and only
        // mode 2 adds the "add to value" button there.
        if (this.layoutMode == 1)
        {
            // Available values label

            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.fill   = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1;
            gbc.weighty = 0;
            gbc.insets = new Insets(0, 0, 10, 0);
            JLabel availableLabel = new JLabel(this.strings.availableValues);
            add(availableLabel, gbc);

            // Selected values label

            gbc.gridx = 2;
            gbc.gridy = 0;
            JLabel selectedLabel = new JLabel (this.strings.selectedValues);
            add(selectedLabel, gbc);

            // Multiple-value selection and editing panel

            boolean canExclude = (this.valueType != 2);
            multiEditor = new ValueListPanel(this.strings,
                              this.valueType, required, canExclude, tabular, false,
                              initial, initialText, false);
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1;
            gbc.weighty = 1;
            gbc.insets = new Insets(0, 0, 0, 0);
            add(multiEditor, gbc);

            // The label points at the editor's focus component, so the label's mnemonic and
            // accessible name reach the editable part.
            availableLabel.setLabelFor(multiEditor.getFocusComponent());

            // Add and Remove buttons

            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new GridBagLayout());

            // Single-value add button

            addButton = new JButton(">");
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.anchor = GridBagConstraints.PAGE_START;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1;
            gbc.weighty = 0;
            gbc.insets = new Insets(0, 0, 5, 0);
            buttonPanel.add(addButton, gbc);

            // (">>") button for adding all values

            addAllButton = new JButton(">>");
            gbc.gridx = 0;
            gbc.gridy = 1;
            // The larger gap below ">>" separates the add pair from the remove pair.
            gbc.insets = new Insets(0, 0, 20, 0);
            buttonPanel.add(addAllButton, gbc);


            // Remove button

            removeButton = new JButton("<");
            gbc.gridx = 0;
            gbc.gridy = 2;
            gbc.insets = new Insets(0, 0, 5, 0);
            buttonPanel.add(removeButton, gbc);

            // Clear selected values button

            removeAllButton = new JButton("<<");
            gbc.gridx = 0;
            gbc.gridy = 3;
            gbc.insets = new Insets(0, 0, 0, 0);
            buttonPanel.add(removeAllButton, gbc);

            // The button column sits between the two lists at its preferred size: no fill and no
            // weight.
            gbc.gridx = 1;
            gbc.gridy = 1;
            gbc.anchor = GridBagConstraints.PAGE_START;
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0;
            gbc.weighty = 0;
            gbc.insets = new Insets(0, 10, 0, 10);
            add(buttonPanel, gbc);

            // Selected-values list

            valueList = new JList(listModel);
            // Multiple-interval selection is allowed because removeSelected handles any set of
            // selected rows.
            valueList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

            JScrollPane listPane = new JScrollPane(valueList,
                         JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                         JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            gbc.gridx = 2;
            gbc.gridy = 1;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1;
            gbc.weighty = 1;
            gbc.insets = new Insets(0, 0, 0, 0);
            add(listPane, gbc);

            selectedLabel.setLabelFor(valueList);
        }
        else
        {
            // Range editor
            rangeEditor = new RangeParameterPanel(this.strings, this.valueType, required,
                                       tabular, expand, initial, initialText, false);
            gbc.gridx = 0;
            gbc.gridy = 0;
            // The editor spans rows 0 to 2 so the button column beside it (blank row, add range,
            // add to value) lines up against it.
            gbc.gridheight = 3;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1;
            gbc.weighty = 1;
            gbc.insets = new Insets(0, 0, 10, 0);
            add(rangeEditor, gbc);

            // Blank line at top
            gbc.gridx = 1;
            gbc.gridy = 0;
            // Reset from the range editor's three-row span. Otherwise every later component would
            // also span three rows.
            gbc.gridheight = 1;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.fill   = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 0;
            gbc.weighty = 0;
            gbc.insets = new Insets(0, 0, 10, 0);
            // This blank label fills row 0 so the add range button starts one row down.
            add(new JLabel(" "), gbc);

            // Add/AddRange button
            addRangeButton = new JButton(this.strings.addRange);
            gbc.gridx = 1;
            gbc.gridy = 1;
            gbc.anchor = GridBagConstraints.PAGE_START;
            gbc.fill   = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 0;
            gbc.weighty = 0;
            gbc.insets = new Insets(0, 10, 0, 0);
            add(addRangeButton, gbc);

            if (this.layoutMode == 2)
            {
                // "Add to value" button
                addToValueButton = new JButton(this.strings.addToValue);
                gbc.gridx = 1;
                gbc.gridy = 2;
                gbc.insets = new Insets(5, 10, 0, 0);
                add(addToValueButton, gbc);
            }

            // List of selected values
            valueList = new JList(listModel);
            valueList.setVisibleRowCount(4);
            valueList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            JScrollPane listPane = new JScrollPane(valueList,
                         JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                         JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            gbc.gridx = 0;
            gbc.gridy = 3;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1;
            gbc.weighty = 1;
            gbc.insets = new Insets(0, 0, 0, 0);
            add(listPane, gbc);

            // "Remove" button
            removeButton = new JButton(this.strings.remove);
            gbc.gridx = 1;
            gbc.gridy = 3;
            gbc.anchor = GridBagConstraints.PAGE_START;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 0;
            gbc.weighty = 0;
            gbc.insets = new Insets(0, 10, 0, 0);
            add(removeButton, gbc);
        }

        // All buttons for the chosen layout exist by now. Both calls depend on that, and the
        // button states must be set before first display.
        addListeners();
        updateButtonStates();
    }
    /**
     * Add listeners for buttons and for the value list.
     */
    private void addListeners()
    {
        // Listeners are attached only to the components built for the current layout.
        if (multiEditor != null)
        {
            // Respond to changes in the multiple-parameter values editor

            multiEditor.addObserver (new ParameterValueObserver()
                {
                    public void stateChanged (ParameterValueComponent source, boolean state)
                    {
                        updateButtonStates();
                    }

                    public void valueCommitted (ParameterValueComponent source)
                    {
                        // Add possible value on click or enter keypress.
                        addFromEditor();
                    }
                }
            );

            // Add button adds one of the possible values

            addButton.addActionListener (new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        addFromEditor();
                    }
                }
            );

            // AddAll button adds all of the possible values

            addAllButton.addActionListener (new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        addAllFromEditor();
                    }
                }
            );
        }

        if (rangeEditor != null)
        {
            // Respond to changes in the ranged parameter values editor

            rangeEditor.addObserver (new ParameterValueObserver()
                {
                    public void stateChanged (ParameterValueComponent source, boolean state)
                    {
                        updateButtonStates();
                    }

                    public void valueCommitted (ParameterValueComponent source)
                    {
                        // Add possible value on click or enter keypress.
                        addFromRangeEditor();
                    }
                }
            );

            // Add Range button adds the range

            addRangeButton.addActionListener (new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        addFromRangeEditor();
                    }
                }
            );

            // Add to Value button

            if (addToValueButton != null)
            {
                addToValueButton.addActionListener (new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            addToValueFromRange();
                        }
                    }
                );
            }
        }

        // Remove button removes selected values in the value list

        removeButton.addActionListener (new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    removeSelected();
                }
            }
        );

        // RemoveAll button removes all values in the value list

        if (removeAllButton != null)
        {
            removeAllButton.addActionListener (new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        removeAllValues();
                    }
                }
            );
        }

        // Respond to changes in the selected values list

        valueList.addListSelectionListener(new ListSelectionListener()
            { public void valueChanged(ListSelectionEvent e) { updateButtonStates(); } });

        // Respond to double-click in the value list by removing the item

        valueList.addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    if (e.getClickCount() == 2) removeSelected();
                }
            }
        );

        valueList.addKeyListener(new KeyAdapter()
            {
                public void keyPressed(KeyEvent ev)
                {
                    // KEY_ENTER has the same value (10) as KeyEvent.VK_ENTER. Enter, like a
                    // double-click, removes the selected rows.
                    if (ev.getKeyCode() == KEY_ENTER) removeSelected();
                }
            }
        );
    }


    // Button implementations

    /**
     * Add the current values of the multiple parameter editor.  This method
     * is called when the add button is pressed or when a value is committed
     * in the multiple parameter editor.
     */
    void addFromEditor()
    {
        // A count of zero gives an empty array, which clears the selection and still notifies
        // observers.
        int           count = multiEditor.getValueCount();
        EMParameterValue [] newValue = new EMParameterValue[count];

        for (int i = 0; i < count; ++i)
            newValue[i] = multiEditor.getValue(i);
        addValues(newValue);
    }

    /**
     * Add all available values from the multiple parameter editor.
     * This method is called when the add-all button is pressed.
     */
    void addAllFromEditor()
    {
        int availableValueCount = multiEditor.getAvailableValueCount();
        EMParameterValue [] newValue = new EMParameterValue[availableValueCount];

        for (int i = 0; i < availableValueCount; ++i)
            newValue[i] = multiEditor.getAvailableValue(i);
        addValues(newValue);
    }

    /**
     * Add the given values to the selected values, and select these newly
     * selected values.
     *
     * @param newValue The array of values to add. Cannot be null.
     */
    void addValues(EMParameterValue [] newValue)
    {
        int [] indices = new int[newValue.length];

        // Add or select selected values
        for (int i = 0; i < newValue.length; ++i)
        {
            addValue(newValue[i]);
            // After addValue, the list holds a single selection, either on the new row or on the
            // existing duplicate. Recording it lets the whole batch end up selected together.
            indices[i] = valueList.getSelectedIndex();
        }

        // An empty array leaves nothing selected. A duplicate within the batch only repeats an
        // index.
        valueList.setSelectedIndices(indices);
        notifyObservers();
    }

    /**
     * Add the contents of rangeEditor as a new or changed value.  This method
     * is called when the corresponding button is pressed or when a value is
     * committed in the range edit panel.
     */
    void addFromRangeEditor()
    {
        // Add or select the value

        EMParameterValue newValue = rangeEditor.getValue(0);
        addValue (newValue);
        notifyObservers();
    }

    /**
     * Add the range editor's upper-bound value to the list.  This method is
     * called when the "add to value" button is pressed.
     */
    void addToValueFromRange()
    {
        // Add new range and select it

        EMParameterValue newValue = rangeEditor.getUpperBound();
        addValue(newValue);
        notifyObservers();
    }

    /**
     * Remove the selected values from the list.
     */
    void removeSelected()
    {
        Vector valuesToSelect = new Vector();

        // Remove old values
        // Remove from highest index down

        int [] indices = valueList.getSelectedIndices();

        // Walk from the highest selected index down, so each removal leaves the lower indices
        // still pointing at the same rows. With selected indices [1, 3], row 3 goes first and then
        // row 1.
        for (int i = indices.length - 1; i >= 0; --i)
        {
            valuesToSelect.addElement (values.elementAt(indices[i]));
            values.removeElementAt(indices[i]);
            listModel.remove(indices[i]);
        }

        // Only the two-list layout hands removed values back to the available-values editor.
        if (multiEditor != null)
        {   // Reverse the value list
            // Removal ran from the bottom up, so reversing puts the values back in list order. For
            // example, [v3, v1] becomes [v1, v3].
            Collections.reverse(valuesToSelect);

            // Switch the selection to the multi-value editor
            multiEditor.selectValues(valuesToSelect);
        }

        updateButtonStates();
        notifyObservers();
    }

    /**
     * Remove all values.
     */
    void removeAllValues()
    {
        // Move all values back to the multi-editor and clear them

        multiEditor.selectValues(values);
        // The editor is handed the values before the list is cleared. Swapping these steps would
        // pass it an empty vector.
        values.clear();
        listModel.clear();

        updateButtonStates();
        notifyObservers();
    }


    /**
     * Enable or disable buttons according to the current selection's status.
     */
    void updateButtonStates()
    {
        // Each button exists only in some layouts, hence the null checks. A non-null addButton or
        // addAllButton implies multiEditor is set, and a non-null addRangeButton or
        // addToValueButton implies rangeEditor is set.
        if (addButton != null)
            addButton.setEnabled(multiEditor.hasValues());

        if (addAllButton != null)
            addAllButton.setEnabled(multiEditor.getAvailableValueCount() > 0);

        if (addRangeButton != null)
            addRangeButton.setEnabled(rangeEditor.hasValues());

        if (addToValueButton != null)
            addToValueButton.setEnabled (rangeEditor.isUpperBoundActive());

        // Remove is enabled whenever at least one row is selected.
        removeButton.setEnabled(valueList.getSelectedIndex() >= 0);

        if (removeAllButton != null)
            removeAllButton.setEnabled(valueList.getModel().getSize() > 0);
    }


    // Overriding ParameterPanelBase methods

    /**
     * Enable or disable the panel
     * @param flag true to enable; false to disable
     */
    public void setEnabled (boolean flag)
    {
        // Children are enabled after the panel and disabled before it.
        if (flag)
        {
            super.setEnabled (true);
            enableAll();
        }
        else 
        {
            disableAll(); 
            super.setEnabled(false);
        }
    }

    /**
     * Disable all components in the panel.
     */
    private void disableAll()
    {
        if (multiEditor != null)
        {
            multiEditor.setEnabled(false);
            addButton.setEnabled(false);
            addAllButton.setEnabled(false);
        }

        if (rangeEditor != null)
        {
            rangeEditor.setEnabled(false);
            addRangeButton.setEnabled(false);
            
            if (addToValueButton != null)
                addToValueButton.setEnabled(false);
        }

        valueList.setEnabled(false);
        removeButton.setEnabled(false);
        if (removeAllButton != null)
            removeAllButton.setEnabled(false);
    }

    /**
     * Enable all components in the panel.
     */
    private void enableAll()
    {
        if (multiEditor != null)
        {
            multiEditor.setEnabled(true);
            addButton.setEnabled(multiEditor.hasValues());
            addAllButton.setEnabled(multiEditor.getAvailableValueCount() > 0);
        }

        if (rangeEditor != null)
        {
            rangeEditor.setEnabled(true);
            addRangeButton.setEnabled(rangeEditor.hasValues());

            if (addToValueButton != null)
                addToValueButton.setEnabled(rangeEditor.isUpperBoundActive());
        }

        valueList.setEnabled(true);

        updateButtonStates();
    }

    // ParameterValueComponent implementation

    /**
     * Return the value count
     */
    public int getValueCount()
    {
        // When allowing null values, return 1 if no actual values

        if (values.size() > 0) return values.size();
        else if (allowOmitted) return 1;
        else return 0;
    }

    /**
     * Return the selected value (zero-based)
     */
    public EMParameterValue getValue(int index)
    {
        // Return a null value when allowing null and no actual values

        if ((values.size() == 0) && allowOmitted)
            return EMParameterValue.makeOmittedValue (strings.coreStrings, valueType);

        // An index outside the list makes Vector.elementAt throw ArrayIndexOutOfBoundsException.
        return (EMParameterValue)values.elementAt(index);
    }

    /**
     * Add a new value to the current list, unless it is already on the list;
     * in that case, select the existing equivalent value.  Updates the
     * selected state of the value list, and thus the state of the buttons.
     */
    public void addValue (EMParameterValue newValue)
    {
        // In the plain range layout, a single value is turned into a range
        // with two identical inclusive bounds.
        if (multiEditor == null && rangeEditor != null
                && !newValue.isRangeValue() && layoutMode == 0)
        {
           // Only the plain range layout (mode 0) does this: a single value v becomes the
           // inclusive range [v, v]. Range values pass through unchanged.
           newValue = new EMParameterValue(newValue, true, newValue, true);
        }

        // Search for the new value

        String newNetworkForm = newValue.getNetworkForm();

        // Duplicates are detected by comparing network forms, not by object equality, so two
        // separately built but equivalent values count as one.
        for (int i = 0; i < values.size(); ++i)
        {
            EMParameterValue currValue = (EMParameterValue)values.elementAt(i);

            if (currValue.getNetworkForm().equals(newNetworkForm))
            {
                // Found equivalent value, so just select it

                valueList.setSelectedIndex(i);
                valueList.ensureIndexIsVisible(i);
                updateButtonStates();
                return;
            }
        }

        // Add the new value to the list, but substitute a single space
        // for empty values

        String outputForm = newValue.getOutputForm();

        // Only the displayed text changes; values keeps the original value.
        if (outputForm.length() == 0) outputForm = " ";
        // values and listModel stay index-aligned: every add and remove touches both at the same
        // position, because removeSelected and getValue index values by list row.
        values.addElement (newValue);
        listModel.addElement (outputForm);
        valueList.setSelectedIndex(values.size() - 1);
        valueList.ensureIndexIsVisible(values.size() - 1);

        updateButtonStates();
        notifyObservers();
    }

    /**
     * Determine if this panel has any values or not, counting an omitted
     * value where omission is allowed.
     */
    public boolean hasValues()
    {
        return getValueCount() > 0;
    }

    /**
     * Pass the given value on to the editors: single values go to the
     * multi-value editor, any value goes to the range editor.
     */
    public void updateValue (EMParameterValue value)
    {
        // Range values are never passed to the multi-value editor. The range editor receives every
        // value.
        if (multiEditor != null && !value.isRangeValue())
        {
            multiEditor.updateValue(value);
        }

        if (rangeEditor != null)
        {
            rangeEditor.updateValue(value);
        }
    }

    /**
     * Pass the request on to whichever editor this panel shows.
     */
    public void focusEditor()
    {
        // Exactly one editor exists for a given layout, so this branch never dereferences null.
        if (multiEditor == null)
            rangeEditor.focusEditor();
        else
            multiEditor.focusEditor();
    }
}
