/*
 * Turns an OkHttp authentication challenge into a retried request that carries Basic credentials,
 * which it gets from the JVM-wide java.net.Authenticator. authenticate walks the response's
 * challenges in order and uses resolveAddress for the address it reports. It returns on the first
 * Basic challenge that yields credentials, and returns null otherwise.
 */
package com.welnetra.base.okhttp3;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.util.List;

import okhttp3.Authenticator;
import okhttp3.Challenge;
import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.internal.annotations.EverythingIsNonNull;

/**
 * Answers Basic challenges from servers (401) and proxies (407) with credentials
 * obtained from {@link java.net.Authenticator}.
 */
@EverythingIsNonNull
public final class ProxyAuthenticator implements Authenticator {
    /**
     * A proxied route reports the proxy socket's IP, and the cast assumes an InetSocketAddress. A
     * DIRECT route resolves the URL host through DNS, which can throw UnknownHostException, an
     * IOException.
     */
    private InetAddress resolveAddress(Proxy proxy, HttpUrl url) throws IOException {
        return proxy.type() != Proxy.Type.DIRECT
                ? ((InetSocketAddress) proxy.address()).getAddress()
                : InetAddress.getByName(url.host());
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        List<Challenge> challenges = response.challenges();
        Request request = response.request();
        HttpUrl url = request.url();
        // Only 407 counts as a proxy challenge; any other code, normally 401, is answered as
        // server authentication.
        boolean proxyAuthorization = response.code() == 407;
        Proxy proxy = route.proxy();
        for (int i = 0, size = challenges.size(); i < size; i++) {
            Challenge challenge = challenges.get(i);
            // Credentials.basic can only build a Basic header, so schemes such as Digest are
            // passed over.
            if (!"Basic".equalsIgnoreCase(challenge.scheme())) continue;
            PasswordAuthentication auth;
            if (proxyAuthorization) {
                InetSocketAddress proxyAddress = (InetSocketAddress) proxy.address();
                // The proxy's host and port, with type PROXY, let the installed Authenticator tell
                // proxy prompts apart from prompts for the target server.
                auth = java.net.Authenticator.requestPasswordAuthentication(proxyAddress.getHostName(),
                        resolveAddress(proxy, url), proxyAddress.getPort(), url.scheme(), challenge.realm(),
                        challenge.scheme(), url.url(), java.net.Authenticator.RequestorType.PROXY);
            } else {
                auth = java.net.Authenticator.requestPasswordAuthentication(url.host(),
                        resolveAddress(proxy, url), url.port(), url.scheme(), challenge.realm(),
                        challenge.scheme(), url.url(), java.net.Authenticator.RequestorType.SERVER);
            }
            // A null result means no credentials for this challenge, so the next one is tried.
            if (auth != null) {
                String credential = Credentials.basic(
                        auth.getUserName(),
                        new String(auth.getPassword()),
                        challenge.charset()
                );
                // header() replaces any earlier value, so repeated retries don't stack
                // credentials.
                return request.newBuilder()
                        .header(proxyAuthorization ? "Proxy-Authorization" : "Authorization", credential)
                        .build();
            }
        }
        // Null tells OkHttp not to retry and to hand the challenge response to the caller.
        return null;
    }
}
