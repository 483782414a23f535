// Stand-in for the phone's legacy Apache HTTP client class, which android-all lacks:
// Volley names it only for Android versions before 2.3, so it is never made here.
package android.net.http;

import org.apache.http.client.HttpClient;

public abstract class AndroidHttpClient implements HttpClient {
    public static AndroidHttpClient newInstance(String userAgent) {
        throw new UnsupportedOperationException("AndroidHttpClient is not available");
    }
}
