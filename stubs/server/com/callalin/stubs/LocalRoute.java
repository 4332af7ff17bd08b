package com.callalin.stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Stand-in for the network between the SDK and the product's servers: once installed, every
 * http/https URL whose host is not this machine opens http://&lt;loopback&gt;:&lt;port&gt;/&lt;host&gt;&lt;path&gt;?&lt;query&gt;,
 * the local {@link StubServer}, so no host in the code is edited.
 */
public final class LocalRoute {
    /** The JVM takes one URL handler factory, while Robolectric may load this class more than once. */
    private static final String INSTALLED_PROPERTY = "com.callalin.stubs.LocalRoute.installed";
    /** Read on every open, so a restarted server takes over. */
    private static final String PORT_PROPERTY = "com.callalin.stubs.LocalRoute.port";

    private LocalRoute() {
    }

    public static synchronized void install(int port) {
        System.setProperty(PORT_PROPERTY, Integer.toString(port));
        if (System.getProperty(INSTALLED_PROPERTY) != null) {
            return;
        }
        // Made before the factory exists, so they hold the JDK's own handlers; new URL(probe, target)
        // reuses the probe's handler for a target of the same protocol.
        final String loopback = InetAddress.getLoopbackAddress().getHostAddress();
        final URL http;
        final URL https;
        try {
            http = new URL("http://localhost/");
            https = new URL("https://localhost/");
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
        URL.setURLStreamHandlerFactory(protocol -> !"http".equals(protocol) && !"https".equals(protocol) ? null
                : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL url) throws IOException {
                        String host = url.getHost();
                        if (loopback.equals(host) || "localhost".equals(host)) {
                            return new URL("https".equals(url.getProtocol()) ? https : http, url.toString()).openConnection();
                        }
                        String query = url.getQuery() == null ? "" : "?" + url.getQuery();
                        // A remote https URL is opened here as plain http on the loopback port, so
                        // there is no TLS handshake or certificate check, and the connection is
                        // not an HttpsURLConnection as it would be for a real https URL.
                        return new URL(http, "http://" + loopback + ":" + System.getProperty(PORT_PROPERTY) + "/" + host
                                + url.getPath() + query).openConnection();
                    }
                });
        System.setProperty(INSTALLED_PROPERTY, "true");
    }
}
