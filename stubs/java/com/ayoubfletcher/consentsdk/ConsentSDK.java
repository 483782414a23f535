// Stand-in for the ConsentSDK consent service (no registry serves it): it asks
// users in the EEA, by their device's country, for consent in a plain dialog.
package com.ayoubfletcher.consentsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import java.util.Arrays;
import java.util.List;

public class ConsentSDK {
    private static final List<String> EEA_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY",
            "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IS", "IE", "IT", "LV", "LI", "LT", "LU",
            "MT", "NL", "NO", "PL", "PT", "RO", "SK", "SI", "ES", "SE");

    private final Activity activity;
    private final String privacyPolicy;

    private ConsentSDK(Activity activity, String privacyPolicy) {
        this.activity = activity;
        this.privacyPolicy = privacyPolicy;
    }

    public interface ConsentCallback {
        void onResult(boolean isRequestLocationInEeaOrUnknown);
    }

    public static boolean isUserLocationWithinEea(Context context) {
        String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        return EEA_COUNTRIES.contains(country);
    }

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest();
    }

    public void checkConsent(ConsentCallback callback) {
        Builder.dialog = new AlertDialog.Builder(activity)
                .setTitle("Your data")
                .setMessage("We show ads that may use your data. Privacy policy: " + privacyPolicy)
                .setCancelable(false)
                .setPositiveButton("Agree", (dialog, which) -> callback.onResult(true))
                .setNegativeButton("Disagree", (dialog, which) -> callback.onResult(true))
                .show();
    }

    public static class Builder {
        public static AlertDialog dialog;
        private final Activity activity;
        private String privacyPolicy;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder addCustomLogTag(String tag) {
            return this;
        }

        public Builder addPrivacyPolicy(String url) {
            privacyPolicy = url;
            return this;
        }

        public Builder addPublisherId(String publisherId) {
            return this;
        }

        public ConsentSDK build() {
            return new ConsentSDK(activity, privacyPolicy);
        }
    }
}
