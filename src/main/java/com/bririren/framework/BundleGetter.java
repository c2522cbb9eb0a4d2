/*
 * Static lookup of the "framework" resource bundle for the default locale; the private constructor
 * stops any instances.
 */
package com.bririren.framework;

import java.util.ResourceBundle;

/**
 * Gives the "framework" resource bundle.
 */
public class BundleGetter {

    private static final String BUNDLE_NAME = "framework";

    public static ResourceBundle getBundle() {
        return ResourceBundle.getBundle(BUNDLE_NAME);
    }

    private BundleGetter() {
    }
}
