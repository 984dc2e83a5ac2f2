package ellalin.xenaddons.utils;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import ellalin.xenaddons.XenAddons;

// Plain-text GET of an endpoint set by a system property, read the same way as CosmeticsApiClient's
@Environment(EnvType.CLIENT)
final class HttpText {
    /**
     * Holds static helpers only and is never instantiated.
     */
    private HttpText() {
    }

    static URI endpoint(String property, String defaultUrl) {
        String configured = System.getProperty(property);
        // An unset or blank property uses the default URL.
        if (configured == null || configured.isBlank()) {
            return URI.create(defaultUrl);
        }

        try {
            // URI.create throws IllegalArgumentException on bad syntax, which is caught here; the
            // default URL on both paths is not guarded.
            return URI.create(configured);
        } catch (Exception e) {
            XenAddons.LOGGER.warn("Invalid URL in system property {}: {}. Falling back to {}", property, configured, defaultUrl);
            return URI.create(defaultUrl);
        }
    }

    static String get(URI endpoint, Duration timeout) throws IOException, InterruptedException {
        // A new client is built per call. The same timeout bounds the connect, and through the
        // request it bounds the wait for the response.
        HttpClient client = HttpClient.newBuilder().connectTimeout(timeout).build();
        HttpRequest request = HttpRequest.newBuilder(endpoint).timeout(timeout).GET().build();
        // The body is decoded as UTF-8 whatever charset the response declares.
        HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        // Only 200 passes; other 2xx codes such as 204 also throw.
        if (response.statusCode() != 200) {
            throw new IOException("Unexpected HTTP status " + response.statusCode() + " for " + endpoint);
        }
        return response.body();
    }
}
