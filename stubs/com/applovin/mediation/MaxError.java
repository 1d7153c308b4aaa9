// Stand-in for the AppLovin MAX SDK (com.applovin), which no registry here serves. It loads no ad:
// errors are what its loaders report.
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();
}
