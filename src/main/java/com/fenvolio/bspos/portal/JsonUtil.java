/*
 * Converts between a flat Java map and JSON text for the portal classes. Encoding walks the map
 * once, writing keys and text values through one escaping routine so the output is pure ASCII.
 * Parsing builds a throwaway recursive-descent parser whose methods share one cursor into the
 * input. Any runtime failure while parsing, such as reading past the end, a bad escape or an
 * oversized number, is swallowed, and the caller receives an empty map.
 */
package com.fenvolio.bspos.portal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Minimal JSON support for the portal classes. It encodes a flat map whose
 * values are strings, numbers, booleans or null (any other value is written as
 * its string form); parsing understands objects, arrays, strings, numbers,
 * booleans and null.
 */
final class JsonUtil {

    /**
     * Only static helpers are offered, so no instances are made.
     */
    private JsonUtil() {
    }

    /**
     * Entries are written in the map's iteration order, with a comma before every entry but the
     * first. For example, entries x to "a", n to 3, ok to true and z to null encode as
     * {"x":"a","n":3,"ok":true,"z":null}.
     */
    static String encode(Map<String, Object> object) {
        StringBuilder builder = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, Object> entry : object.entrySet()) {
            if (!first) {
                builder.append(',');
            }
            first = false;
            writeString(builder, entry.getKey());
            builder.append(':');
            Object value = entry.getValue();
            if (value == null) {
                builder.append("null");
            } else if (value instanceof Number || value instanceof Boolean) {
                // Numbers and booleans are written through their string form, unquoted.
                builder.append(value);
            } else {
                // Any other object is quoted through its toString value.
                writeString(builder, value.toString());
            }
        }
        return builder.append('}').toString();
    }

    /**
     * Quotes, backslashes, newline, carriage return and tab get short escapes.
     */
    private static void writeString(StringBuilder builder, String value) {
        builder.append('"');
        for (int i = 0; i < value.length(); i++) {
            char character = value.charAt(i);
            switch (character) {
                case '"': builder.append("\\\""); break;
                case '\\': builder.append("\\\\"); break;
                case '\n': builder.append("\\n"); break;
                case '\r': builder.append("\\r"); break;
                case '\t': builder.append("\\t"); break;
                default:
                    if (character < 0x20 || character > 0x7e) {
                        builder.append(String.format("\\u%04x", (int) character));
                    } else {
                        builder.append(character);
                    }
            }
        }
        builder.append('"');
    }

    /**
     * Parses a JSON document into generic structures (maps, lists, strings,
     * numbers, booleans and null). An empty or unreadable document yields an
     * empty map.
     */
    static Map<String, Object> parse(String body) {
        // Returns a new mutable map rather than failing, so callers can read keys without a null
        // check.
        if (body == null || body.isBlank()) {
            return new LinkedHashMap<>();
        }
        try {
            Object root = new JsonParser(body).parseValue();
            // A valid document whose root is an array, string or number also ends with the empty
            // map below.
            if (root instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) root;
                return map;
            }
        } catch (RuntimeException ignored) {
            // Unreadable responses are treated as an empty document.
        }
        return new LinkedHashMap<>();
    }

    /**
     * Single-use parser. Each parse method starts with position on its first character and leaves
     * it just past what it consumed.
     */
    private static final class JsonParser {

        private final String input;
        private int position;

        JsonParser(String input) {
            this.input = input;
        }

        /**
         * The first character after whitespace picks the kind of value. The literals true, false
         * and null are matched by prefix.
         */
        Object parseValue() {
            skipWhitespace();
            char character = input.charAt(position);
            if (character == '{') {
                return parseObject();
            }
            if (character == '[') {
                return parseArray();
            }
            if (character == '"') {
                return parseString();
            }
            if (input.startsWith("true", position)) {
                position += 4;
                return Boolean.TRUE;
            }
            if (input.startsWith("false", position)) {
                position += 5;
                return Boolean.FALSE;
            }
            if (input.startsWith("null", position)) {
                position += 4;
                return null;
            }
            // Anything else is read as the longest run of number characters.
            int start = position;
            while (position < input.length()
                    && "+-0123456789.eE".indexOf(input.charAt(position)) >= 0) {
                position++;
            }
            String number = input.substring(start, position);
            // No number characters means an unexpected character, for example a stray '}'.
            if (number.isEmpty()) {
                throw new IllegalArgumentException("Not JSON");
            }
            // A decimal point or exponent gives a Double: "-3.5" becomes -3.5 and "2E3" becomes
            // 2000.0. Plain digits such as "12" give Long 12, and a value beyond the long range
            // throws NumberFormatException.
            if (number.contains(".") || number.contains("e") || number.contains("E")) {
                return Double.valueOf(number);
            }
            return Long.valueOf(number);
        }

        /**
         * A repeated key overwrites the earlier value but keeps that key's first position in the
         * LinkedHashMap.
         */
        private Map<String, Object> parseObject() {
            Map<String, Object> object = new LinkedHashMap<>();
            position++;
            skipWhitespace();
            if (input.charAt(position) == '}') {
                position++;
                return object;
            }
            while (true) {
                skipWhitespace();
                String key = parseString();
                skipWhitespace();
                expect(':');
                object.put(key, parseValue());
                skipWhitespace();
                if (input.charAt(position) == ',') {
                    position++;
                    continue;
                }
                expect('}');
                return object;
            }
        }

        /**
         * Elements keep their order. After each element a comma continues the loop and anything
         * else must be ']'.
         */
        private List<Object> parseArray() {
            List<Object> array = new ArrayList<>();
            position++;
            skipWhitespace();
            if (input.charAt(position) == ']') {
                position++;
                return array;
            }
            while (true) {
                array.add(parseValue());
                skipWhitespace();
                if (input.charAt(position) == ',') {
                    position++;
                    continue;
                }
                expect(']');
                return array;
            }
        }

        /**
         * An unterminated string runs past the end, and the charAt call then throws
         * StringIndexOutOfBoundsException.
         */
        private String parseString() {
            expect('"');
            StringBuilder builder = new StringBuilder();
            while (true) {
                char character = input.charAt(position++);
                if (character == '"') {
                    return builder.toString();
                }
                if (character == '\\') {
                    char escaped = input.charAt(position++);
                    switch (escaped) {
                        case 'n': builder.append('\n'); break;
                        case 'r': builder.append('\r'); break;
                        case 't': builder.append('\t'); break;
                        case 'b': builder.append('\b'); break;
                        case 'f': builder.append('\f'); break;
                        case 'u':
                            builder.append((char) Integer.parseInt(
                                    input.substring(position, position + 4), 16));
                            position += 4;
                            break;
                        // Escapes such as \" \\ and \/ fall here and add the escaped character
                        // itself.
                        default: builder.append(escaped);
                    }
                } else {
                    builder.append(character);
                }
            }
        }

        /**
         * Consumes the expected character or throws, leaving position unchanged on failure.
         */
        private void expect(char character) {
            if (input.charAt(position) != character) {
                throw new IllegalArgumentException("Expected " + character);
            }
            position++;
        }

        private void skipWhitespace() {
            // Character.isWhitespace accepts more than space, tab and line breaks.
            while (position < input.length()
                    && Character.isWhitespace(input.charAt(position))) {
                position++;
            }
        }
    }
}
