// Stand-in for Google Mobile Ads (no registry serves it): every load answers "no fill".
package com.google.android.gms.ads;

public final class AdRequest {
}
