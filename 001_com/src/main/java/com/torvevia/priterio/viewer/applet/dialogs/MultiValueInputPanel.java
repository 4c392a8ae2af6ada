/*
 * Collects a list of parameter values for one parameter: in mode 1 the user moves discrete values
 * from a single-value editor into a "selected" list, otherwise the user builds ranges in a range
 * editor and appends them. Every path into the list goes through setParameterValue, which skips
 * duplicates by network form, keeps the values Vector and the list model in step, and selects the
 * affected row. The listeners route edits, button clicks, Enter and double-clicks to the add and
 * remove methods, and each of these ends in updateButtons and notifyChanged. The list is then read
 * back page by page through getPageCount and getParameterValue.
 */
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
 * Lets user input multiple values and/or value ranges.
 */

class MultiValueInputPanel extends ParameterPanelBase implements ValueInputPanel
{
	private int mode;                   // 1: discrete values; otherwise ranges (2 also offers "add to value").

	/**
	 * Exactly one of singlePanel and rangePanel is created, chosen by mode; the buttons indented
	 * under each exist only alongside that panel, which is why later code null-checks them.
	 */
	private TextInputPanel singlePanel; // Panel for editing single values.
		JButton addButton;
		JButton addAllButton;
	private SingleValueInputPanel rangePanel; // Panel for editing ranges.
	    JButton addRangeButton;
		JButton addToValueButton;

	private JList valueList;            // List of values.
	private JButton removeButton;
	private JButton removeAllButton;
	/**
	 * Parallel to listModel: index i of values holds the value whose output text is at index i of
	 * listModel, so every add and remove must touch both.
	 */
	private Vector values = new Vector(); // List of EMParameterValues.
	private DefaultListModel listModel = new DefaultListModel();

	private static final int DEFAULT_ROWS = 5;
	private static final int MAX_ROWS = 10;


	public MultiValueInputPanel(ViewerStrings viewerStrings, int type, boolean dateCalendar,
						 int mode, boolean useCombobox, boolean allowNull, EMParameterValue rangeLimits,
						 String defaultDateFormat, boolean allowsOmitted)
	{
		super(viewerStrings, type, allowsOmitted);
		this.mode = mode;
		this.allowsOmitted = allowsOmitted;
		this.setLayout(new GridBagLayout());

		// One constraints object is reused for every add; GridBagLayout keeps its own copy at each
		// add, so every field is reset before each component because earlier settings carry over
		// (e.g. gridheight 3 from the range panel is put back to 1 for the button column).
		GridBagConstraints c = new GridBagConstraints();

		// Mode 1 lays out three columns: the single-value editor, a narrow column of move buttons,
		// and the selected-values list, with their labels on row 0.
		if (this.mode == 1) {

			// Label for the value list.
			c.gridx = 0;
			c.gridy = 0;
			c.anchor = GridBagConstraints.LINE_START;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1;
			c.weighty = 0;
			c.insets = new Insets(0, 0, 10, 0);
			JLabel valuesLabel = new JLabel(viewerStrings.availableValues);
			this.add(valuesLabel, c);

			c.gridx = 2;
			c.gridy = 0;
			JLabel rangesLabel = new JLabel(viewerStrings.selectedValues);
			this.add(rangesLabel, c);

			// Add a panel for inputting a single value.
			singlePanel = new TextInputPanel(
				viewerStrings, type, dateCalendar, (type != 2), useCombobox, false, rangeLimits, defaultDateFormat, false);
			c.gridx = 0;
			c.gridy = 1;
			c.anchor = GridBagConstraints.CENTER;
			c.fill = GridBagConstraints.BOTH;
			c.weightx = 1;
			c.weighty = 1;
			c.insets = new Insets(0, 0, 0, 0);
			this.add(singlePanel, c);
			// Binds the label to the editor component, so label mnemonics and accessibility point
			// at the field the user types in.
			valuesLabel.setLabelFor(singlePanel.getEditorComponent());

			// Add, add all, remove, remove all buttons.
			JPanel buttonPanel = new JPanel();
			// Coordinates set from here to the next this.add are cells inside buttonPanel, not
			// inside this panel.
			buttonPanel.setLayout(new GridBagLayout());
			addButton = new JButton(">");
			c.gridx = 0;
			c.gridy = 0;
			c.anchor = GridBagConstraints.PAGE_START;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1;
			c.weighty = 0;
			c.insets = new Insets(0, 0, 5, 0);
			buttonPanel.add(addButton, c);

			addAllButton = new JButton(">>");
			c.gridx = 0;
			c.gridy = 1;
			// The larger bottom gap separates the two add buttons from the two remove buttons.
			c.insets = new Insets(0, 0, 20, 0);
			buttonPanel.add(addAllButton, c);

			removeButton = new JButton("<");
			c.gridx = 0;
			c.gridy = 2;
			c.insets = new Insets(0, 0, 5, 0);
			buttonPanel.add(removeButton, c);

			removeAllButton = new JButton("<<");
			c.gridx = 0;
			c.gridy = 3;
			c.insets = new Insets(0, 0, 0, 0);
			buttonPanel.add(removeAllButton, c);

			c.gridx = 1;
			c.gridy = 1;
			c.anchor = GridBagConstraints.PAGE_START;
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0;
			c.weighty = 0;
			c.insets = new Insets(0, 10, 0, 10);
			this.add(buttonPanel, c);

			// Selected values list.
			valueList = new JList(listModel);
			valueList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			JScrollPane scrollPane = new JScrollPane(valueList,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			c.gridx = 2;
			c.gridy = 1;
			c.anchor = GridBagConstraints.CENTER;
			c.fill = GridBagConstraints.BOTH;
			c.weightx = 1;
			c.weighty = 1;
			c.insets = new Insets(0, 0, 0, 0);
			this.add(scrollPane, c);
			rangesLabel.setLabelFor(valueList);

		} else {

			// Add a panel for editing ranges.
			rangePanel = new SingleValueInputPanel(
				viewerStrings, type, dateCalendar, useCombobox, allowNull, rangeLimits, defaultDateFormat, false);
			// Range mode: the range editor fills rows 0 to 2 of column 0, the buttons sit in
			// column 1, and the list with its Remove button takes row 3.
			c.gridx = 0;
			c.gridy = 0;
			c.gridheight = 3;
			c.anchor = GridBagConstraints.CENTER;
			c.fill = GridBagConstraints.BOTH;
			c.weightx = 1;
			c.weighty = 1;
			c.insets = new Insets(0, 0, 10, 0);
			this.add(rangePanel, c);

			// Add an "Add Range"/"Add To Value" button.
			c.gridx = 1;
			c.gridy = 0;
			c.gridheight = 1;
			c.anchor = GridBagConstraints.LINE_START;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 0;
			c.weighty = 0;
			c.insets = new Insets(0, 0, 10, 0);
			// Spacer that occupies row 0 of the button column, so Add Range starts level with row
			// 1 of the range editor.
			this.add(new JLabel(" "), c);

			addRangeButton = new JButton(viewerStrings.addRange);
			c.gridx = 1;
			c.gridy = 1;
			c.anchor = GridBagConstraints.PAGE_START;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 0;
			c.weighty = 0;
			c.insets = new Insets(0, 10, 0, 0);
			this.add(addRangeButton, c);

			if (mode == 2) {
				addToValueButton = new JButton(viewerStrings.addToValue);
				c.gridx = 1;
				c.gridy = 2;
				c.insets = new Insets(5, 10, 0, 0);
				this.add(addToValueButton, c);
			}

			// Selected ranges list.
			this.valueList = new JList(listModel);
			valueList.setVisibleRowCount(4);
			valueList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			JScrollPane scrollPane = new JScrollPane(this.valueList,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			c.gridx = 0;
			c.gridy = 3;
			c.anchor = GridBagConstraints.CENTER;
			c.fill = GridBagConstraints.BOTH;
			c.weightx = 1;
			c.weighty = 1;
			c.insets = new Insets(0, 0, 0, 0);
			this.add(scrollPane, c);

			// Remove button.
			this.removeButton = new JButton(viewerStrings.remove);
			c.gridx = 1;
			c.gridy = 3;
			c.anchor = GridBagConstraints.PAGE_START;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 0;
			c.weighty = 0;
			c.insets = new Insets(0, 10, 0, 0);
			this.add(this.removeButton, c);
		}

		// Listeners are attached first, then updateButtons sets the initial enabled states from
		// the empty list and the editor contents.
		this.addListeners();
		this.updateButtons();
	}


	private void addListeners()
	{
		if (this.singlePanel != null) {
			this.singlePanel.addListener(new ValueChangeListener() {
				public void onValidityChanged(ValueInputPanel source, boolean valid) {
					updateButtons();
				}
				// Committing a value in the single editor adds it at once, the same as the add
				// button.
				public void onValueCommitted(ValueInputPanel source) {
					addAllSingle();
				}
			});

			this.addButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
					addAllSingle();
				}
			});

			this.addAllButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
					addSelectedSingle();
				}
			});
		}

		if (this.rangePanel != null) {
			this.rangePanel.addListener(new ValueChangeListener() {
				public void onValidityChanged(ValueInputPanel source, boolean valid) {
					updateButtons();
				}
				public void onValueCommitted(ValueInputPanel source) {
					addFromRange();
				}
			});

			this.addRangeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
					addFromRange();
				}
			});

			if (this.addToValueButton != null) {
				this.addToValueButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent actionEvent) {
						addToValue();
					}
				});
			}
		}

		this.removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				removeSelected();
			}
		});

		if (this.removeAllButton != null) {
			this.removeAllButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					removeAllValues();
				}
			});
		}

		// Keeps the remove buttons in step with the list selection.
		this.valueList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent listSelectionEvent) {
				updateButtons();
			}
		});

		// Double-clicking or pressing Enter on the list takes the selected entries out, the
		// reverse of the add buttons.
		this.valueList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent mouseEvent) {
				if (mouseEvent.getClickCount() == 2) {
					removeSelected();
				}
			}
		});

		this.valueList.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent keyEvent) {
				if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
					removeSelected();
				}
			}
		});
	}


	/**
	 * Reads every page of the single editor (getPageCount of them) and passes them to addValues in
	 * page order.
	 */
	void addAllSingle()
	{
		// Add all single values.
		int count = this.singlePanel.getPageCount();
		EMParameterValue[] values = new EMParameterValue[count];
		for (int i = 0; i < count; i++) {
			values[i] = this.singlePanel.getParameterValue(i);
		}
		addValues(values);
	}


	/**
	 * Reads the editor's values by getValueCount and getValueAt rather than by page.
	 */
	void addSelectedSingle()
	{
		// Add selected single values.
		int count = this.singlePanel.getValueCount();
		EMParameterValue[] values = new EMParameterValue[count];
		for (int i = 0; i < count; i++) {
			values[i] = this.singlePanel.getValueAt(i);
		}
		addValues(values);
	}


	/**
	 * setParameterValue always leaves the new or already-present value selected, so reading
	 * getSelectedIndex after each call records its row; e.g. adding A (new, row 2) and B
	 * (duplicate at row 0) gives indices {2, 0}, and the last line selects both.
	 */
	void addValues(EMParameterValue[] values)
	{
		// Add values to list.
		int[] indices = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			this.setParameterValue(values[i]);
			indices[i] = this.valueList.getSelectedIndex();
		}
		this.valueList.setSelectedIndices(indices);

		this.notifyChanged();
	}


	/**
	 * Appends the whole of page 0 of the range editor, normally a range, as one entry.
	 */
	void addFromRange()
	{
		this.setParameterValue(this.rangePanel.getParameterValue(0));
		this.notifyChanged();
	}


	/**
	 * Appends only the range editor's upper bound as a value.
	 */
	void addToValue()
	{
		this.setParameterValue(this.rangePanel.getUpperBound());
		this.notifyChanged();
	}


	/**
	 * Rows are removed from the highest index down so earlier removals don't shift later ones;
	 * e.g. selection {1, 3} removes row 3 then row 1, whereas ascending order would remove row 1
	 * and then the old row 4.
	 */
	void removeSelected()
	{
		Vector removed = new Vector();
		int[] indices = this.valueList.getSelectedIndices();
		for (int i = indices.length-1; i >= 0; i--) {
			removed.addElement(this.values.elementAt(indices[i]));
			this.values.removeElementAt(indices[i]);
			this.listModel.remove(indices[i]);
		}
		// removed was built in descending index order; reversing restores list order before
		// handing the values back to the single editor.
		if (this.singlePanel != null) {
			Collections.reverse(removed);
			this.singlePanel.setSelectedValues(removed);
		}

		this.updateButtons();
		this.notifyChanged();
	}


	/**
	 * The remove-all button exists only in mode 1, so this path always has a singlePanel; values
	 * are handed back before the Vector is cleared.
	 */
	void removeAllValues()
	{
		this.singlePanel.setSelectedValues(this.values);
		this.values.clear();
		this.listModel.clear();

		this.updateButtons();
		this.notifyChanged();
	}


	/**
	 * Each add or remove button is enabled from the current state of the editor or list it acts
	 * on; a null button means the current mode has no such button.
	 */
	void updateButtons()
	{
		if (this.addButton != null) {
			this.addButton.setEnabled(this.singlePanel.isValueValid());
		}
		if (this.addAllButton != null) {
			this.addAllButton.setEnabled(this.singlePanel.getValueCount() > 0);
		}
		if (this.addRangeButton != null) {
			this.addRangeButton.setEnabled(this.rangePanel.isValueValid());
		}
		if (this.addToValueButton != null) {
			this.addToValueButton.setEnabled(this.rangePanel.isUpperBoundSet());
		}

		this.removeButton.setEnabled(this.valueList.getSelectedIndex() >= 0);

		if (this.removeAllButton != null) {
			this.removeAllButton.setEnabled(this.valueList.getModel().getSize() > 0);
		}
	}


	/**
	 * Enabling turns this panel on before its children; disabling turns the children off before
	 * this panel.
	 */
	public void setEnabled(boolean enabled)
	{
		if (enabled) {
			super.setEnabled(true);
			this.enableAll();

		} else {
			this.disableAll();
			super.setEnabled(false);
		}
	}


	/**
	 * Every control is disabled regardless of editor contents or selection.
	 */
	private void disableAll()
	{
		if (this.singlePanel != null) {
			this.singlePanel.setEnabled(false);
			this.addButton.setEnabled(false);
			this.addAllButton.setEnabled(false);
		}
		if (this.rangePanel != null) {
			this.rangePanel.setEnabled(false);
			this.addRangeButton.setEnabled(false);
			if (this.addToValueButton != null) {
				this.addToValueButton.setEnabled(false);
			}
		}

		this.valueList.setEnabled(false);
		this.removeButton.setEnabled(false);
		if (this.removeAllButton != null) {
			this.removeAllButton.setEnabled(false);
		}
	}


	/**
	 * updateButtons at the end recomputes all button states, including the remove buttons, from
	 * the current list selection and size.
	 */
	private void enableAll()
	{
		if (this.singlePanel != null) {
			this.singlePanel.setEnabled(true);
			this.addButton.setEnabled(this.singlePanel.isValueValid());
			this.addAllButton.setEnabled(this.singlePanel.getValueCount() > 0);
		}
		if (this.rangePanel != null) {
			this.rangePanel.setEnabled(true);
			this.addRangeButton.setEnabled(this.rangePanel.isValueValid());
			if (this.addToValueButton != null) {
				this.addToValueButton.setEnabled(this.rangePanel.isUpperBoundSet());
			}
		}

		this.valueList.setEnabled(true);
		updateButtons();
	}


	/**
	 * One page per listed value. An empty list counts as one page when the parameter may be
	 * omitted, which keeps isValueValid true; otherwise it is 0.
	 */
	public int getPageCount()
	{
		if (this.values.size() > 0) {
			return this.values.size();
		} else if (allowsOmitted) {
			return 1;
		} else {
			return 0;
		}
	}


	/**
	 * With an empty list and omission allowed, any page index yields an omitted value, matching
	 * the single page reported by getPageCount; otherwise pageIndex must be below the list size or
	 * elementAt throws.
	 */
	public EMParameterValue getParameterValue(int pageIndex)
	{
		if (this.values.size() == 0 && allowsOmitted) {
			return EMParameterValue.makeOmittedValue(this.strings.coreStrings, this.type);
		} else {
			return (EMParameterValue)this.values.elementAt(pageIndex);
		}
	}


	public void setParameterValue(EMParameterValue parameterValue)
	{
		// In mode 0 every entry must be a range, so a single value v is stored as the closed range
		// [v, v].
		if (this.singlePanel == null && this.rangePanel != null
			&& !parameterValue.isRangeValue() && this.mode == 0) {
			// Add a single value by making it into a range.
			parameterValue = new EMParameterValue(parameterValue, true, parameterValue, true);
		}

		// Duplicates are detected by network form: a value already listed is only selected and
		// scrolled into view, not added again.
		String networkForm = parameterValue.getNetworkForm();
		for (int i = 0; i < this.values.size(); i++) {
			EMParameterValue listValue = (EMParameterValue)this.values.elementAt(i);
			if (listValue.getNetworkForm().equals(networkForm)) {
				// Select the item already in the list.
				this.valueList.setSelectedIndex(i);
				this.valueList.ensureIndexIsVisible(i);
				this.updateButtons();
				return;
			}
		}

		// Add a new item.
		String outputForm = parameterValue.getOutputForm();
		// An empty output form is shown as a space so the list row still has text to display and
		// select.
		if(outputForm.length() == 0) {
			outputForm = " ";
		}
		this.values.addElement(parameterValue);
		this.listModel.addElement(outputForm);
		this.valueList.setSelectedIndex(this.values.size()-1);
		this.valueList.ensureIndexIsVisible(this.values.size()-1);
		this.updateButtons();
		this.notifyChanged(); // Append value.
	}


	/**
	 * e.g. an empty list is valid only when omission is allowed (one page); any listed value makes
	 * it valid.
	 */
	public boolean isValueValid()
	{
		return (this.getPageCount() > 0);
	}


	public void setDefaultValue(EMParameterValue value)
	{
		// Range values go only to the range editor, since the single editor takes discrete values.
		if (this.singlePanel != null && !value.isRangeValue()) {
			this.singlePanel.setDefaultValue(value);
		}
		if (this.rangePanel != null) {
			 this.rangePanel.setDefaultValue(value);
		}
	}


	/**
	 * Resets only the editor in use; the list of chosen values is left as it is.
	 */
	public void reset()
	{
		if (this.singlePanel == null) {
			this.rangePanel.reset();
		} else {
			this.singlePanel.reset();
		}
	}
}
