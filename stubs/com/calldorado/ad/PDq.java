package com.calldorado.ad;

/**
 * Stand-in for the Calldorado caller-ID SDK's ad provider base (the SDK is not served here): a
 * provider tells whether it holds a loaded ad (nD) and destroys it (gKg).
 */
public abstract class PDq {

    /** True while the provider holds a loaded ad. */
    public abstract boolean nD();

    /** Destroys the loaded ad. */
    public abstract void gKg();
}
