// Stand-in for the AppLovin MAX SDK (com.applovin), which no registry here serves. It loads no ad:
// only the formats callers name.
package com.applovin.mediation;

public final class MaxAdFormat {
    public static final MaxAdFormat MREC = new MaxAdFormat("MREC");

    private final String label;

    private MaxAdFormat(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
