package com.cydera.ui.compat;

/**
 * The same helper under the package some callers import.
 */
public class BackgroundHelper extends com.cydera.ui.util.BackgroundHelper {
}
