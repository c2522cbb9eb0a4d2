/*
 * Reads interface settings from JVM system properties on every call, so a property set at run time
 * takes effect on the next read. Each numeric getter falls back to its constant default only when
 * the property is absent. The class also keeps the last mouse time in a shared static field.
 */
package com.bririren.framework;

import java.util.Date;

/**
 * User interface settings. Each has a plain default that the system property of the same name
 * overrides.
 */
public class UISetting {

    public static final String SCREEN_WIDTH_RATIO = "screenWidthRatio";
    public static final String FORM_FIXED_SIZE_COMPONENT_WIDTH = "formFixedSizeComponentWidth";
    public static final String FINAL_UI_ALWAYS_ON_TOP = "finalUIAlwaysOnTop";
    public static final String EXPORT_EXCEL_ROWS_LIMIT = "exportExcelRowsLimit";

    private static final double DEFAULT_SCREEN_WIDTH_RATIO = 1.0;
    private static final int DEFAULT_FORM_FIXED_SIZE_COMPONENT_WIDTH = 140;
    // what one .xls sheet holds, less the log and header rows written above the data
    private static final int DEFAULT_EXPORT_EXCEL_ROWS_LIMIT = 65000;

    private static Date lastMouseTime = new Date();

    public static double getScreenWidthRatio() {
        final String value = System.getProperty(SCREEN_WIDTH_RATIO);
        // A present but malformed value makes parseDouble throw NumberFormatException instead of
        // using the default, and an empty string is not treated as absent.
        return value == null ? DEFAULT_SCREEN_WIDTH_RATIO : Double.parseDouble(value);
    }

    public static int getFormFixedSizeComponentWidth() {
        final String value = System.getProperty(FORM_FIXED_SIZE_COMPONENT_WIDTH);
        return value == null ? DEFAULT_FORM_FIXED_SIZE_COMPONENT_WIDTH : Integer.parseInt(value);
    }

    public static boolean boolFinalUIAlwaysOnTop() {
        // No constant default applies here: a missing property, or any text other than true in any
        // case, gives false.
        return Boolean.parseBoolean(System.getProperty(FINAL_UI_ALWAYS_ON_TOP));
    }

    public static int getExportExcelRowsLimit() {
        final String value = System.getProperty(EXPORT_EXCEL_ROWS_LIMIT);
        return value == null ? DEFAULT_EXPORT_EXCEL_ROWS_LIMIT : Integer.parseInt(value);
    }

    /**
     * Synchronized on the class, so concurrent writers of the shared field are serialized.
     */
    public static synchronized void setLastMouseTime(Date date) {
        lastMouseTime = date;
    }

    private UISetting() {
    }
}
