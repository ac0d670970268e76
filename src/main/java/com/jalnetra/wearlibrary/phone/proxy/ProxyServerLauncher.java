/*
 * Starts an HTTP proxy server in the process on the given port, once per process. For each request
 * it checks the JVM proxy system properties and routes the request through an upstream proxy or
 * connects directly. HTTPS URIs prefer the https proxy settings; anything else falls back to the
 * http settings and then to a direct connection.
 */
package com.jalnetra.wearlibrary.phone.proxy;

import android.content.Context;

import io.netty.handler.codec.http.HttpRequest;

import java.net.InetSocketAddress;
import java.util.Locale;
import java.util.Queue;

import org.littleshoot.proxy.ChainedProxy;
import org.littleshoot.proxy.ChainedProxyAdapter;
import org.littleshoot.proxy.ChainedProxyManager;
import org.littleshoot.proxy.HttpProxyServerBootstrap;
import org.littleshoot.proxy.impl.DefaultHttpProxyServer;

public class ProxyServerLauncher {

    /**
     * Set before the server is built, so every later start call does nothing, even one with a
     * different port.
     */
    private static boolean launched;
    private static int port;

    public static void start(Context context, int port) {
        if(!launched) {
            launched = true;
            ProxyServerLauncher.port = port;
            HttpProxyServerBootstrap bootstrap = DefaultHttpProxyServer.bootstrap().withPort(port);
            bootstrap.withChainProxyManager(new ChainedProxyManager() {
                @Override
                public void lookupChainedProxies(HttpRequest httpRequest, Queue<ChainedProxy> queue) {
                    // The properties are read on every request, so changing them after start
                    // affects later requests without a restart.
                    String httpProxyHost = System.getProperty("http.proxyHost");
                    String httpsProxyHost = System.getProperty("https.proxyHost");
                    if(httpsProxyHost != null && !"".equals(httpsProxyHost.trim()) && httpRequest.getUri().trim().toLowerCase(Locale.US).startsWith("https:")) {
                        String httpsProxyPort = System.getProperty("https.proxyPort");
                        queue.add(getChainedProxy(httpsProxyHost, httpsProxyPort, 443));
                        return;
                    }
                    // Also reached by https requests when no https proxy host is set, so those go
                    // through the plain http proxy.
                    if(httpProxyHost != null && !"".equals(httpProxyHost.trim())) {
                        String httpProxyPort = System.getProperty("http.proxyPort");
                        queue.add(getChainedProxy(httpProxyHost, httpProxyPort, 80));
                        return;
                    }

                    // Queued only when neither proxy host is set, so the request connects
                    // directly.
                    queue.add(ChainedProxyAdapter.FALLBACK_TO_DIRECT_CONNECTION);
                }
            }).start();
        }
    }

    /**
     * The port string is parsed each time the address is requested; null or non-numeric input such
     * as "abc" gives the default, for example 443 for HTTPS.
     */
    private static ChainedProxyAdapter getChainedProxy(final String proxyHostProperty, final String proxyPortProperty, final int proxyPortDefault) {
        return new ChainedProxyAdapter() {
            @Override
            public InetSocketAddress getChainedProxyAddress() {
                int proxyPort = proxyPortDefault;
                if (proxyPortProperty != null) {
                    try {
                        proxyPort = Integer.parseInt(proxyPortProperty);
                    } catch (NumberFormatException ignored) {
                    }
                }
                // Building the InetSocketAddress from a host name tries to resolve that name here.
                return new InetSocketAddress(proxyHostProperty, proxyPort);
            }
        };
    }
}
