package com.dranetor.Utilities;

import java.awt.Frame;

/**
 * A modal message with one or two buttons. getResult gives {@link HelpDialog#yes} when the first
 * button was pressed, {@link HelpDialog#no} for the second and {@link HelpDialog#cancel} when the
 * box was closed otherwise. Each line of the message is a line of the box.
 */
public class MessageBox extends HelpDialog {

	public MessageBox(Frame frame, String title, String message, String yesLabel) {
		this(frame, title, message, yesLabel, null);
	}

	public MessageBox(Frame frame, String title, String message, String yesLabel, String noLabel) {
		super(frame, title, toLines(message), yesLabel, noLabel, null, false);
	}

	private static String[] toLines(String message) {
		return (message == null) ? new String[0] : message.split("\r?\n", -1);
	}
}
