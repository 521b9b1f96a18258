/*
 * Callbacks FloatLifecycleNew fires to show, hide, or react to going home.
 */
package net.zallanor.ui.floatwindow;

interface LifecycleListener {

    void onShow();

    void onHide();

    void onBackToDesktop();

}
