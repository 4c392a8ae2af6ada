package com.torvevia.priterio.viewer.applet.dialogs;

import com.torvevia.priterio.viewer.core.EMParameterValue;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BoxLayout;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

class MaskedTextInputPanel extends ParameterTextPanel implements ParameterTextSource
{
    JTextField textField;
    boolean hasLimits;
    private boolean hasMinLength;
    private boolean hasMaxLength;
    private int minLength;
    private int maxLength;
    private static final int FLAG_LITERAL = 1;
    private static final int FLAG_OPTIONAL = 2;
    private static final int FLAG_LOWER = 4;
    private static final int FLAG_UPPER = 8;
    private static final int FLAG_DIGIT = 16;
    private static final int FLAG_SIGN = 32;
    private static final int FLAG_SPACE = 64;
    private static final int FLAG_OTHER = 128;
    private String pattern;

    public MaskedTextInputPanel(final boolean b, final EMParameterValue rangeLimits, final String s, final boolean b2) {
        super(b2);
        this.hasLimits = (rangeLimits != null);
        if (this.hasLimits) {
            final String inputForm1 = rangeLimits.getInputForm1();
            if (inputForm1.length() > 0) {
                try {
                    this.minLength = Integer.parseInt(inputForm1);
                    this.hasMinLength = true;
                }
                catch (NumberFormatException ex) {}
            }
            final String inputForm2 = rangeLimits.getInputForm2();
            if (inputForm2.length() > 0) {
                try {
                    this.maxLength = Integer.parseInt(inputForm2);
                    this.hasMaxLength = true;
                }
                catch (NumberFormatException ex2) {}
            }
            if (!this.hasMinLength && !this.hasMaxLength) {
                this.hasLimits = false;
            }
        }
        if (s != null) {
            this.pattern = this.compileMask(s);
        }
        this.setLayout(new BoxLayout(this, 0));
        this.add(this.textField = (b ? new JPasswordField() : new JTextField()));
        this.addListeners();
    }

    private void addListeners() {
        this.textField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(final KeyEvent keyEvent) {
                MaskedTextInputPanel.this.notifyTextChanged();
            }
        });
        this.textField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                MaskedTextInputPanel.this.notifyTextCommitted();
            }
        });
    }

    @Override
    public void setEnabled(final boolean b) {
        if (b) {
            super.setEnabled(true);
            this.textField.setEnabled(true);
        }
        else {
            this.textField.setEnabled(false);
            super.setEnabled(false);
        }
    }

    /**
     * Turns an edit mask into a string of per-position flag characters;
     * literal characters are stored as a \u0001 marker followed by the character.
     */
    private String compileMask(final String s) {
        int n = 0;
        int n2 = 12;
        final StringBuffer sb = new StringBuffer();
        for (int length = s.length(), i = 0; i < length; ++i) {
            char char1 = s.charAt(i);
            if (n != 0) {
                n = 0;
                sb.append('\u0001');
            }
            else {
                switch (char1) {
                    case '&': {
                        char1 = (char)(n2 + 16 + 32 + 64 + 128);
                        break;
                    }
                    case '0': {
                        char1 = '\u0010';
                        break;
                    }
                    case '9': {
                        char1 = '\u0012';
                        break;
                    }
                    case 'a': {
                        char1 = (char)(n2 + 16 + 2);
                        break;
                    }
                    case 'A': {
                        char1 = (char)(n2 + 16);
                        break;
                    }
                    case 'C': {
                        char1 = (char)(n2 + 16 + 32 + 64 + 128 + 2);
                        break;
                    }
                    case '<': {
                        n2 = 4;
                        continue;
                    }
                    case '>': {
                        n2 = 8;
                        continue;
                    }
                    case '?': {
                        char1 = (char)(n2 + 2);
                        break;
                    }
                    case 'L': {
                        char1 = (char)n2;
                        break;
                    }
                    case '#': {
                        char1 = 'r';
                        break;
                    }
                    case '\\': {
                        n = 1;
                        continue;
                    }
                    default: {
                        sb.append('\u0001');
                        break;
                    }
                }
            }
            sb.append(char1);
        }
        return sb.toString();
    }

    private String applyMask(final String s) {
        final StringBuffer sb = new StringBuffer();
        int n = 0;
        final int length = s.length();
        for (int length2 = this.pattern.length(), i = 0; i < length2; ++i) {
            final int char1 = this.pattern.charAt(i);
            char char2 = '\0';
            if (n < length) {
                char2 = s.charAt(n++);
            }
            if (char1 == 1) {
                if (char2 != this.pattern.charAt(++i)) {
                    return null;
                }
            }
            else if (char2 == '\0') {
                if ((char1 & 0x2) == 0x0) {
                    return null;
                }
                continue;
            }
            else if (Character.isLowerCase(char2)) {
                if ((char1 & 0x4) == 0x0) {
                    if ((char1 & 0x8) == 0x0) {
                        return null;
                    }
                    char2 = Character.toUpperCase(char2);
                }
            }
            else if (Character.isUpperCase(char2)) {
                if ((char1 & 0x8) == 0x0) {
                    if ((char1 & 0x4) == 0x0) {
                        return null;
                    }
                    char2 = Character.toLowerCase(char2);
                }
            }
            else if (Character.isLetter(char2)) {
                if ((char1 & 0xC) == 0x0) {
                    return null;
                }
            }
            else if (Character.isDigit(char2)) {
                if ((char1 & 0x10) == 0x0) {
                    return null;
                }
            }
            else if (char2 == '+' || char2 == '-') {
                if ((char1 & 0x20) == 0x0) {
                    return null;
                }
            }
            else if (char2 == ' ') {
                if ((char1 & 0x40) == 0x0) {
                    return null;
                }
            }
            else if ((char1 & 0x80) == 0x0) {
                return null;
            }
            sb.append(char2);
        }
        if (n < length) {
            return null;
        }
        return sb.toString();
    }

    @Override
    public String getValue() {
        final String text = this.textField.getText();
        final int length = text.length();
        if (this.allowNull && length == 0) {
            return "";
        }
        if (this.hasLimits && ((this.hasMinLength && length < this.minLength) || (this.hasMaxLength && length > this.maxLength))) {
            return null;
        }
        if (this.pattern == null) {
            return text;
        }
        return this.applyMask(text);
    }

    @Override
    public void setValue(final String s) {
        this.textField.setText(s);
    }

    @Override
    public void focus() {
        this.textField.selectAll();
        this.textField.requestFocus();
    }

    @Override
    public Component getComponent() {
        return this.textField;
    }
}
