/*
 * States a stored report's eventStatus can take; new reports start as AVAILABLE.
 */
package app.aftercall;

public enum EventStatus {
    AVAILABLE, IN_DISPATCH, DISPATCHED
}
