/*
 * Holds two distinct int constants, width as 0 and height as 1.
 */
package net.zallanor.ui.floatwindow;

public class Screen {
    public static final int width = 0;
    public static final int height = 1;
}
