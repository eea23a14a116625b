package com.fenvolio.propsbs.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.HexFormat;

/** Utilerias de fechas, flujos y huellas de archivos. */
public final class DateUtil {

    private DateUtil() {
    }

    /** El momento actual. */
    public static Date now() {
        return new Date();
    }

    /** Hoy a las 00:00. */
    public static Date today() {
        // Midnight is taken in the JVM's default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** Deja la fecha (la misma instancia) a las 00:00 de su dia. */
    public static void clearTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The given object is changed in place, and every holder of this Date sees the change.
        date.setTime(calendar.getTimeInMillis());
    }

    /** Alias de {@link #clearTime(Date)}. */
    public static void truncateTime(Date date) {
        clearTime(date);
    }

    /** El corte de un saldo inicial: una copia de la fecha a las 00:00 (lo anterior a ese dia). */
    public static Date toCutoffDate(Date date) {
        // The work is done on a copy, so the argument is left untouched.
        Date cutoff = new Date(date.getTime());
        clearTime(cutoff);
        return cutoff;
    }

    /** Alias de {@link #toCutoffDate(Date)}: una copia de la fecha a las 00:00. */
    public static Date startOfDay(Date date) {
        return toCutoffDate(date);
    }

    /** Limite de una condicion "fecha &lt; valor" que abarca todo el dia de la fecha: las 00:00 del dia siguiente. */
    public static Date toFilterValue(Date date) {
        // Any time on a day gives the start of the next day, so "date < value" includes the whole
        // of that day.
        Calendar calendar = toCalendar(startOfDay(date));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /** Deja listo el documento XML de un reporte (texto normalizado). */
    public static void prepare(org.w3c.dom.Document document) {
        document.normalizeDocument();
    }

    /** La fecha como calendario. */
    public static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /** La hora del calendario como hh:mm:ss. */
    public static String formatTime(Calendar calendar) {
        return new java.text.SimpleDateFormat("HH:mm:ss").format(calendar.getTime());
    }

    /** Alias de {@link #toCutoffDate(Date)}. */
    public static Date truncate(Date date) {
        return toCutoffDate(date);
    }

    /** La fecha una unidad del campo de Calendar (MONTH, DAY_OF_MONTH...) antes. */
    public static Date shift(int field, Date date) {
        Calendar calendar = toCalendar(date);
        // Calendar pins the day to the shorter month, so one month before the 31st ends on that
        // month's last day.
        calendar.add(field, -1);
        return calendar.getTime();
    }

    /** Copia el flujo completo; regresa los bytes copiados. */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int read;
        // The output is neither flushed nor closed here.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            total += read;
        }
        return total;
    }

    /** La huella SHA-256 (hexadecimal) del contenido del archivo. */
    public static String fileStamp(File file) throws IOException {
        // Reading through the digest stream updates the hash; the bytes themselves are discarded.
        try (InputStream in = new DigestInputStream(new FileInputStream(file), MessageDigest.getInstance("SHA-256"))) {
            copy(in, OutputStream.nullOutputStream());
            return HexFormat.of().formatHex(((DigestInputStream) in).getMessageDigest().digest());
        } catch (NoSuchAlgorithmException ex) {
            throw new IOException(ex);
        }
    }
}
