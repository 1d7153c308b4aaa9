/*
 * Callback pair for being told when something is shown and hidden.
 */
package app.aftercall;

public interface VisibilityListener {

    void onShow();

    void onHide();

}
