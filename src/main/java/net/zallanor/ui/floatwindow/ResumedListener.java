/*
 * Package-private single callback with one no-argument method, onResumed.
 */
package net.zallanor.ui.floatwindow;

interface ResumedListener {

    void onResumed();
}
