// Stand-in for Google Mobile Ads (no registry serves it): every load answers "no fill".
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import java.util.function.Consumer;

public class LoadAdError extends AdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /** Reports a "no fill" load failure to the listener on the main looper. */
    public static void noFill(Consumer<LoadAdError> listener) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.accept(new LoadAdError(ERROR_CODE_NO_FILL, "No fill.")));
    }
}
