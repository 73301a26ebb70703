/*
 * Answers HTTP 401 and 407 responses for OkHttp by asking the JVM-wide java.net.Authenticator for
 * Basic credentials. Challenges are tried in order and non-Basic schemes are skipped. The first
 * Basic challenge that yields credentials produces a copy of the request with an Authorization
 * header, or Proxy-Authorization when the response was 407. Returning null tells OkHttp not to
 * retry.
 */
package proxyauth;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.util.List;

import okhttp3.Challenge;
import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.internal.annotations.EverythingIsNonNull;

@EverythingIsNonNull
public final class BasicAuthenticator implements okhttp3.Authenticator {
    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        List<Challenge> challenges = response.challenges();
        Request request = response.request();
        HttpUrl url = request.url();
        // A 407 means the proxy asked, so the prompt names the proxy host and port with the PROXY
        // requestor type; any other code prompts for the origin server.
        boolean proxyAuthorization = response.code() == HttpURLConnection.HTTP_PROXY_AUTH;
        Proxy proxy = route.proxy();

        for (int i = 0, size = challenges.size(); i < size; i++) {
            Challenge challenge = challenges.get(i);
            if (!"Basic".equalsIgnoreCase(challenge.scheme())) {
                continue;
            }

            PasswordAuthentication auth;
            if (proxyAuthorization) {
                InetSocketAddress proxyAddress = (InetSocketAddress) proxy.address();
                auth = java.net.Authenticator.requestPasswordAuthentication(
                        proxyAddress.getHostName(), resolveAddress(proxy, url),
                        proxyAddress.getPort(), url.scheme(),
                        challenge.realm(), challenge.scheme(), url.url(),
                        java.net.Authenticator.RequestorType.PROXY);
            } else {
                auth = java.net.Authenticator.requestPasswordAuthentication(
                        url.host(), resolveAddress(proxy, url), url.port(),
                        url.scheme(), challenge.realm(), challenge.scheme(),
                        url.url(), java.net.Authenticator.RequestorType.SERVER);
            }

            // requestPasswordAuthentication returns null when no default Authenticator is
            // installed or it declines, so the loop moves on to the next challenge.
            if (auth != null) {
                // challenge.charset() picks the encoding of the user:password string before it is
                // Base64 encoded.
                String credential = Credentials.basic(
                        auth.getUserName(),
                        new String(auth.getPassword()),
                        challenge.charset());
                return request.newBuilder()
                        .header(proxyAuthorization ? "Proxy-Authorization" : "Authorization",
                                credential)
                        .build();
            }
        }

        return null;
    }

    /**
     * For a direct route the host is resolved through DNS; otherwise the proxy's own socket
     * address is used, whose address is null if it was never resolved.
     */
    public final InetAddress resolveAddress(Proxy proxy, HttpUrl url) throws IOException {
        return proxy.type() == Proxy.Type.DIRECT
                ? InetAddress.getByName(url.host())
                : ((InetSocketAddress) proxy.address()).getAddress();
    }
}
