package com.dranetor.ReportViewer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This is a GUI panel that lets you edit a string value.
 */
class StringEditorPanel
	extends JPanel
	implements ActionListener, FocusListener {

	private JTextField textField = new JTextField();
	private StringPropertyEditor editor;

	public StringEditorPanel(StringPropertyEditor editor) {
		this.editor = editor;

		// Replaces the field created at declaration. The field is fixed at 350 pixels wide, and
		// its minimum size equals its preferred size, so a layout cannot shrink it.
		textField = new JTextField() {
			public Dimension getPreferredSize() {
				Dimension superPreferredSize = super.getPreferredSize();
				return new Dimension(350, superPreferredSize.height);
			}

			public Dimension getMinimumSize() {
				return getPreferredSize();
			}
		};

		add(textField, BorderLayout.CENTER);
		// The editor's value must already be a String here.
		textField.setText((String)this.editor.getValue());

		// Register listeners so that we can track when the user changes the value.
		textField.addActionListener(this);
		textField.addFocusListener(this);
	}

	/**
	 * Called on both Return and focus loss, so leaving the field commits the text even without
	 * Return. A property change fires even when the text is unchanged.
	 */
	private void commitValue() {
		editor.setValue(textField.getText());
		editor.firePropertyChange();
	}

	// ActionListener methods
	public void actionPerformed(ActionEvent event) {
		commitValue();
	}

	// FocusListener methods
	public void focusGained(FocusEvent event) {
		// nothing to do
	}

	public void focusLost(FocusEvent event) {
		commitValue();
	}
}
