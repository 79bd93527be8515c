package slidingtab.youtube.extractor;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import slidingtab.loader.LoaderConfig;
import slidingtab.loader.memory.UrlParams;

/**
 * Fetches a page as text with the config's headers. One client is shared by all extractors.
 */
class HttpFetcher {

    private static final OkHttpClient client = new OkHttpClient();

    private HttpFetcher() {
    }

    /**
     * Returns the body of a 2xx answer, or null for any other answer or a failed request.
     */
    static String fetch(LoaderConfig config, String url) {
        Request request = UrlParams.createHeaders(config).url(url).build();
        Response response = null;

        try {
            response = client.newCall(request).execute();
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return response.body().string();
        } catch (IOException e) {
            return null;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

}
