/*
 * Callback pair for being told when something starts and stops.
 */
package app.aftercall;

public interface Listener {

    void onStart();

    void onStop();

}
