/*
 * Starts LocalServer once per JVM from the first JUnit run event; start is synchronized and
 * null-guarded, so later calls do nothing.
 */
package localserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Part of the local stand-in for the app's and the SDK's servers: starts one LocalServer per test
 * JVM before the first test (registered in the pom as surefire's listener). Surefire loads it with
 * the plain class loader, outside every Robolectric sandbox, so the server is one for the whole JVM
 * and its TLS set-up runs before Robolectric puts Conscrypt first. Its threads are daemons: it ends
 * with the JVM. -Dlocalserver.listener=false leaves it off (an outside process serves instead).
 */
public class LocalServerListener extends RunListener {
    private static LocalServer server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        start();
    }

    @Override
    public void testStarted(Description description) throws Exception {
        start(); // covers a runner that skips testRunStarted
    }

    private static synchronized void start() throws Exception {
        if (server == null && Boolean.parseBoolean(System.getProperty("localserver.listener", "true"))) {
            server = LocalServer.startDefault();
            System.out.println("[local server] https on 127.0.0.1:" + server.port()
                    + (server.port() != 443 ? " (443 taken: through the CONNECT proxy "
                    + System.getProperty("https.proxyPort") + ")" : ""));
        }
    }
}
