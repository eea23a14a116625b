/*
 * Checks how DateField parses text: the default day/month/year pattern with optional leading
 * zeros, spaces around the date and two-digit years, a pattern with a time that is read back
 * through commitEdit and getValue, blank text as no date, and bad text that is refused while the
 * earlier date stays. Each test makes its own field, so no state is shared between them.
 */
package com.fenvolio.propsui.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * The date field's reading of the typed text, as its callers use it: {@code getDate()}, or
 * {@code commitEdit()} (its ParseException ignored) followed by {@code (Date) getValue()}.
 */
class DateFieldTest {

    /**
     * Sets the text and then reads it, so each call parses exactly the string given even though
     * one field is reused across calls.
     */
    private static LocalDate read(DateField field, String text) {
        field.setText(text);
        return field.getDate();
    }

    @Test
    void goodDatesAreReadWithTheFieldsPatternAndTwoDigitYearsAreThisCentury() throws Exception {
        DateField field = new DateField();
        assertEquals(LocalDate.of(2024, 2, 29), read(field, "29/02/2024"));
        assertEquals(LocalDate.of(2024, 3, 5), read(field, " 5/3/2024 "));
        // The year "24" must come back as 2024, not 0024 or 1924.
        assertEquals(LocalDate.of(2024, 3, 5), read(field, "05/03/24"));

        // Once the pattern has a time part, getValue gives a Date holding that time.
        field.setPattern("dd/MM/yyyy HH:mm");
        field.setText("01/04/2024 13:30");
        field.commitEdit();
        // A Date is an instant, so it is turned back into local time in the system zone before it
        // is compared with 13:30.
        assertEquals(LocalDateTime.of(2024, 4, 1, 13, 30),
                LocalDateTime.ofInstant(((Date) field.getValue()).toInstant(), ZoneId.systemDefault()));
    }

    @Test
    void emptyTextIsNoDate() throws Exception {
        DateField field = new DateField();
        // Text of only spaces gives null, and commitEdit on it neither throws nor leaves a value.
        assertNull(read(field, "  "));
        field.commitEdit();
        assertNull(field.getValue());
    }

    @Test
    void badTextIsRefusedAndTheLastAcceptedDateStays() {
        DateField field = new DateField();
        field.setDate(LocalDate.of(2024, 1, 15));
        // The cases are a day that does not exist in that month, letters, month 13, trailing text,
        // a three-digit year and a missing year; each must fail isEditValid, make commitEdit
        // throw, and leave the 15 January date that was set before.
        for (String bad : new String[] {"31/02/2024", "abc", "15/13/2024", "05/03/2024x", "05/03/202", "5/3"}) {
            field.setText(bad);
            assertFalse(field.isEditValid(), bad);
            assertThrows(ParseException.class, field::commitEdit, bad);
            assertEquals(LocalDate.of(2024, 1, 15), field.getDate(), bad);
        }
    }
}
