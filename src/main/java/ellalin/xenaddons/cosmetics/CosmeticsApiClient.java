/*
 * Fetches the cosmetics JSON with an HTTP GET and hands the body to the snapshot parser. The
 * endpoint is fixed at construction. The public constructor takes it from a system property and
 * uses the built-in default when the property is unset, blank or not a valid URI. The
 * package-private constructor takes a client and an endpoint directly.
 */
package ellalin.xenaddons.cosmetics;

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

@Environment(EnvType.CLIENT)
public final class CosmeticsApiClient {
    public static final String DEFAULT_PUBLIC_COSMETICS_URL = "https://api.cosmetics.example/public/cosmetics";
    public static final String API_URL_PROPERTY = "xenaddons.cosmetics.api.url";

    /**
     * Serves as both the client's connect timeout and each request's timeout, so a server that
     * does not answer fails a fetch after five seconds.
     */
    private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(5);

    private final HttpClient httpClient;
    private final URI endpoint;

    public CosmeticsApiClient() {
        this(HttpClient.newBuilder()
                .connectTimeout(REQUEST_TIMEOUT)
                .build(), resolveConfiguredEndpoint());
    }

    CosmeticsApiClient(HttpClient httpClient, URI endpoint) {
        this.httpClient = httpClient;
        this.endpoint = endpoint;
    }

    public String endpoint() {
        return endpoint.toString();
    }

    public CosmeticsSnapshot fetchSnapshot() throws IOException, InterruptedException {
        HttpRequest request = HttpRequest.newBuilder(endpoint)
                .timeout(REQUEST_TIMEOUT)
                .header("Accept", "application/json")
                .GET()
                .build();

        HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        // Only 200 is accepted. Any other code, including other 2xx codes, becomes an IOException,
        // which the repository treats as a failed load.
        if (response.statusCode() != 200) {
            throw new IOException("Unexpected HTTP status " + response.statusCode() + " for " + endpoint);
        }

        // Malformed JSON surfaces as a Gson runtime exception here, not as an IOException.
        return CosmeticsSnapshotParser.parseString(response.body());
    }

    private static URI resolveConfiguredEndpoint() {
        String configured = System.getProperty(API_URL_PROPERTY);
        if (configured == null || configured.isBlank()) {
            return URI.create(DEFAULT_PUBLIC_COSMETICS_URL);
        }

        // URI.create throws IllegalArgumentException on malformed text, and the catch turns that
        // into a logged fallback to the default.
        try {
            return URI.create(configured);
        } catch (Exception e) {
            XenAddons.LOGGER.warn("Invalid cosmetics API URL in system property {}: {}. Falling back to {}",
                    API_URL_PROPERTY, configured, DEFAULT_PUBLIC_COSMETICS_URL);
            return URI.create(DEFAULT_PUBLIC_COSMETICS_URL);
        }
    }
}
