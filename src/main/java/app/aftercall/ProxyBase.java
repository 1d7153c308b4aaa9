/*
 * Concrete subclass of ProxySupport.Base with only a protected constructor.
 */
package app.aftercall;

final class ProxyBase extends ProxySupport.Base {
    protected ProxyBase() {
    }
}
