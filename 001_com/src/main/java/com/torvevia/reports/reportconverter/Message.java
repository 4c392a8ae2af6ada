package com.torvevia.reports.reportconverter;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.LocalizableMessage;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

/**
 * Represents a message produced by a report converter.
 */
public class Message {
    /**
     * Types of messages.
     */
    public enum Type {
        /**
         * Message indicating the action was successful.
         */
        SUCCESS,

        UNSUPPORTED,

        WARNING,

        /**
         * Message indicating the action was a failure.
         */
        ERROR;

        /**
         * Callers get their own array and can reorder or overwrite it without affecting other
         * callers.
         */
        public static Type[] copyValues() {
            return values().clone();
        }
    }

    private final Type type;
    private final LocalizableMessage localizable;
    private final Throwable cause;

    /**
     * A message built from a cause alone is always typed ERROR.
     */
    public Message(Throwable cause, CrystalResourcesFactory fac, String key, Object... args) {
        this(Type.ERROR, cause, new LocalizableMessage(fac, key, args));
    }

    /**
     * No cause is attached, so getCause returns null for this message.
     */
    public Message(Type type, CrystalResourcesFactory fac, String key, Object... args) {
        this(type, null, new LocalizableMessage(fac, key, args));
    }

    public Message(Throwable cause, LocalizableMessage localizable) {
        this(Type.ERROR, cause, localizable);
    }

    public Message(Type type, LocalizableMessage localizable) {
        this(type, null, localizable);
    }

    /**
     * All constructors end here. localizable must be non-null, because getText, getLocalizedText
     * and toString dereference it.
     */
    public Message(Type type, Throwable cause, LocalizableMessage localizable) {
        this.type = type;
        this.cause = cause;
        this.localizable = localizable;
    }

    /**
     * Indicates that a message represents an exceptional condition.
     *
     * @return
     *  The {@link Throwable} behind this message; or <code>null</code> if this
     *  message does not represent an exceptional condition.
     */
    public Throwable getCause() {
        return this.cause;
    }

    /**
     * Gets the text for this message in its unprocessed form.
     * @see #getText()
     */
    public LocalizableMessage getLocalizable() {
        return this.localizable;
    }

    /**
     * Gets the text for this message, localized for the given {@link java.util.Locale}.
     * <p>
     * Delegates to the message's
     * {@link LocalizableMessage#getLocalizedMessage(java.util.Locale)} with the
     * given {@link Locale}.
     * @see #getLocalizable()
     */
    public String getLocalizedText(final Locale locale) {
        return this.localizable.getLocalizedMessage(locale);
    }

    /**
     * Gets localized text for the default locale.
     */
    public String getText() {
        return this.localizable.getLocalizedMessage();
    }

    /**
     * Gets the type of the message.
     */
    public Type getType() {
        return this.type;
    }

    /**
     * Gets the type, the text and, if present, the stack trace of the cause
     * of the message.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The type name comes first, as in "WARNING: text".
        sb.append(this.type);

        /* Append the text description and the stack trace of the exceptional
         * condition, if present */
        final String text = this.getText();
        // If the localized text is null, only the type is printed, with no separator.
        if (text != null) {
            sb.append(": ");
            sb.append(text);
        }

        if (this.cause != null) {
            // The full stack trace of the cause follows on new lines, so the result can span many
            // lines.
            sb.append("\ncause:\n");
            final StringWriter sw = new StringWriter();
            this.cause.printStackTrace(new PrintWriter(sw));
            sb.append(sw.toString());
        }

        return sb.toString();
    }
}
