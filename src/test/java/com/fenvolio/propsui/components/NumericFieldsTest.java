/*
 * Checks how the number fields read typed text into values and write values back as text.
 * NumericField takes amounts with grouping commas, a currency sign, spaces or a percent sign, and
 * shows at least two decimals. DecimalField shows a quantity without trailing zeros. IntegerField
 * gives null for decimals, text and values out of int range. Every read sets the text and then
 * calls the getter, so each result depends only on the string just set.
 */
package com.fenvolio.propsui.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

/**
 * The number fields' reading of what the user typed: the screens take {@code getNumber()/getDecimal()/
 * getInteger()} as the value, and null as "empty or not a number" (they then refuse to save).
 */
class NumericFieldsTest {

    /**
     * Overloaded with the IntegerField helper below; the type of the field chooses which getter
     * parses the text.
     */
    private static BigDecimal read(NumericField field, String text) {
        field.setText(text);
        return field.getNumber();
    }

    private static Integer read(IntegerField field, String text) {
        field.setText(text);
        return field.getInteger();
    }

    @Test
    void amountsAreReadWithTheirThousandsSeparatorsCurrencySignAndSpaces() {
        NumericField field = new NumericField();
        // BigDecimal equality includes the scale, so "1,234.50" must keep two decimals (1234.50),
        // while "$1,234.5" below keeps one.
        assertEquals(new BigDecimal("1234.50"), read(field, "1,234.50"));
        assertEquals(new BigDecimal("1234.5"), read(field, "$1,234.5"));
        // Spaces work as grouping separators here: "$ 1 000" reads as 1000.
        assertEquals(new BigDecimal("1000"), read(field, "$ 1 000"));
        assertEquals(new BigDecimal("-7.25"), read(field, "  -7.25 "));
        // The percent sign is dropped and the number is not divided: "16%" reads as 16, not 0.16.
        assertEquals(new BigDecimal("16"), read(field, "16%"));
        assertEquals(new BigDecimal("0.5"), read(field, ".5"));
    }

    @Test
    void emptyAndBadAmountsReadAsNull() {
        NumericField field = new NumericField();
        // A sign, point or currency sign on its own, trailing letters, two points, negatives in
        // parentheses, exponents and hex all give null.
        for (String bad : new String[] {"", "   ", "-", ".", "$", "abc", "12abc", "1.2.3", "(5)", "1e3", "0x10"}) {
            assertNull(read(field, bad), bad);
        }
        // The field still holds "0x10", so isEmptyValue also reports true for text that is not a
        // number, not only for blank text.
        assertEquals(true, field.isEmptyValue());
    }

    @Test
    void amountsAreShownWithAtLeastTwoDecimalsAndQuantitiesAsTheyAre() {
        NumericField amount = new NumericField();
        // At least two decimals are shown: 100 gives "100.00", 2.500 is cut to "2.50", and 0.125
        // keeps all three.
        amount.setNumber(100);
        assertEquals("100.00", amount.getText());
        amount.setNumber(new BigDecimal("2.500"));
        assertEquals("2.50", amount.getText());
        amount.setNumber(new BigDecimal("0.125"));
        assertEquals("0.125", amount.getText());
        amount.setNumber(null);
        assertEquals("", amount.getText());
        // lo tecleado con formato se vuelve a mostrar limpio (al perder el foco)
        amount.setText("$1,234.5");
        // applyFormat rewrites text that parses, dropping the sign and the grouping: "$1,234.5"
        // becomes "1234.50".
        amount.applyFormat();
        assertEquals("1234.50", amount.getText());
        amount.selectAll();
        // replaceSelection is used because setText blanks text that is not a number; applyFormat
        // then leaves the unparsable "abc" as it is.
        amount.replaceSelection("abc"); // typed: setText blanks a text that is not a number
        amount.applyFormat();
        assertEquals("abc", amount.getText());

        // A DecimalField strips trailing zeros: 100 is shown as "100", and 2.50 is shown and
        // returned as 2.5, with scale 1.
        DecimalField quantity = new DecimalField();
        quantity.setNumber(100);
        assertEquals("100", quantity.getText());
        quantity.setNumber(new BigDecimal("2.50"));
        assertEquals("2.5", quantity.getText());
        assertEquals(new BigDecimal("2.5"), quantity.getDecimal());
    }

    @Test
    void integersAcceptThousandsSeparatorsAndRejectDecimalsTextAndOverflow() {
        IntegerField field = new IntegerField();
        assertEquals(Integer.valueOf(1234), read(field, "1,234"));
        assertEquals(Integer.valueOf(-3), read(field, " -3 "));
        // "12.0" is refused even though its value is whole, and 99999999999 is above
        // Integer.MAX_VALUE (2147483647), so it gives null.
        for (String bad : new String[] {"", "  ", "12.0", "12.5", "abc", "$5", "99999999999"}) {
            assertNull(read(field, bad), bad);
        }
    }
}
