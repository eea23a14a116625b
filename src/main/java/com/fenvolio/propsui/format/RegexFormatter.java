package com.fenvolio.propsui.format;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.DefaultFormatter;

/**
 * Formateador para {@code JFormattedTextField} que solo acepta el texto que cumple una expresion regular
 * completa (por ejemplo el RFC de un cliente). El texto vacio se acepta como valor nulo.
 */
public class RegexFormatter extends DefaultFormatter {

    private static final long serialVersionUID = 1L;

    private final Pattern pattern;

    public RegexFormatter(String regex) {
        this(Pattern.compile(regex));
    }

    public RegexFormatter(Pattern pattern) {
        this.pattern = pattern;
        setOverwriteMode(false);
        setCommitsOnValidEdit(false);
        // Any text may be typed. Nothing is checked per keystroke; the pattern is applied only
        // when the field commits and stringToValue runs.
        setAllowsInvalid(true);
    }

    public Pattern getPattern() {
        return pattern;
    }

    @Override
    public Object stringToValue(String text) throws ParseException {
        // Null or empty text commits as a null value without consulting the pattern, even if the
        // pattern rejects empty text.
        if (text == null || text.isEmpty()) {
            return null;
        }
        Matcher matcher = pattern.matcher(text);
        // matches() requires the whole text to match, not just a part of it.
        if (!matcher.matches()) {
            throw new ParseException("text does not match " + pattern.pattern(), 0);
        }
        return super.stringToValue(text);
    }
}
