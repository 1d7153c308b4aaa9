// Stand-in for Meta Audience Network (com.facebook.ads), which no registry here serves. It loads no ad;
// the data-processing options are only kept.
package com.facebook.ads;

public class AdSettings {
    private static String[] dataProcessingOptions = new String[0];

    public static void setDataProcessingOptions(String[] options) {
        dataProcessingOptions = options.clone();
    }
}
