package com.dranetor.ReportViewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyEditorSupport;

/**
 * This is a simple property editor for String properties.
 */
public class StringPropertyEditor extends PropertyEditorSupport {
	private String value = "";

	public Object getValue() {
		return value;
	}

	public void setValue(Object v) {
		// A non-String argument throws ClassCastException.
		value = (String)v;
	}

	public boolean isPaintable() {
		return true;
	}

	public void paintValue(Graphics gr, Rectangle box) {
		// Draw the string in the standard text color (black).
		FontMetrics fm = gr.getFontMetrics();
		// Centers the text vertically in the box. For example, with box height 20, ascent 12 and
		// descent 3, the baseline is box.y + 14. The x offset of 2 is relative to box.x.
		int y = box.y + ((box.height + fm.getAscent() - fm.getDescent()) / 2);
		gr.setColor(Color.black);
		gr.drawString(value, box.x + 2, y);
	}

	public String getAsText() {
		return value;
	}

	public boolean supportsCustomEditor() {
		return true;
	}

	public Component getCustomEditor() {
		return new StringEditorPanel(this);
	}

	/**
	 * Get a Java expression that can be used to recreate the value of the
	 * property being edited.
	 */
	public String getJavaInitializationString() {
		// The value is wrapped in quotes; embedded quotes and backslashes are escaped.
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
