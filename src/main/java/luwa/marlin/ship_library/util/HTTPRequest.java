package luwa.marlin.ship_library.util;

import java.io.IOException;
import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/**
 * HTTP-Anfragen über den Standard-Proxy der JVM (-Dhttp.proxyHost, -Dhttp.proxyPort usw.).
 */
public final class HTTPRequest {

    private static final Duration timeout = Duration.ofSeconds(30);

    private HTTPRequest() {
    }

    /**
     * Holt die URL per GET und liefert den Rumpf der Antwort unverändert; ein Status außerhalb 2xx ergibt eine IOException.
     */
    public static byte[] getWithDefaultProxy(String url) throws IOException, InterruptedException {
        HttpClient client = HttpClient.newBuilder()
                .proxy(ProxySelector.getDefault())
                .connectTimeout(timeout)
                .build();
        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .timeout(timeout)
                .GET()
                .build();
        HttpResponse<byte[]> response = client.send(request, HttpResponse.BodyHandlers.ofByteArray());
        if (response.statusCode() < 200 || response.statusCode() >= 300) {
            throw new IOException("Anfrage an " + url + " fehlgeschlagen mit HTTP-Status " + response.statusCode() + ".");
        }
        return response.body();
    }
}
