// Stand-in for Meta Audience Network (com.facebook.ads), which no registry here serves. It loads no ad;
// only the error type its listeners receive is here.
package com.facebook.ads;

public class AdError {
}
