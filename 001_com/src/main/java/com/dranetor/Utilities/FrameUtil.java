package com.dranetor.Utilities;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JOptionPane;

/**
 * Finds the frame a component stands in, to own the dialogs it opens.
 */
public class FrameUtil {
	private FrameUtil() {}

	/**
	 * @return the frame holding the component, or a shared hidden frame when it stands in none
	 */
	public static Frame getFrame(Component component) {
		return JOptionPane.getFrameForComponent(component);
	}
}
