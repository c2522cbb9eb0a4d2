package com.bririren.framework;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;

/**
 * The formats of dates, times, timestamps and numbers. java.text formats are not safe for
 * concurrent use, so every call returns a new instance.
 */
public class Formatting {

    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String TIME_PATTERN = "HH:mm:ss";
    private static final String TIMESTAMP_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String INTEGER_PATTERN = "#,##0";
    private static final String DECIMAL_PATTERN = "#,##0.##########";

    /**
     * Always a SimpleDateFormat: callers read its pattern.
     */
    public static Format getDateFormatInstance() {
        return new SimpleDateFormat(DATE_PATTERN);
    }

    public static Format getTimeFormatInstance() {
        return new SimpleDateFormat(TIME_PATTERN);
    }

    public static Format getTimestampFormatInstance() {
        return new SimpleDateFormat(TIMESTAMP_PATTERN);
    }

    public static Format getIntegerFormatInstance() {
        return new DecimalFormat(INTEGER_PATTERN);
    }

    public static Format getDecimalFormatInstance() {
        return new DecimalFormat(DECIMAL_PATTERN);
    }

    private Formatting() {
    }
}
