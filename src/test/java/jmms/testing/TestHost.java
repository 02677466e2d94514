/*
 * Lazily starts one host for the whole test JVM and hands out its bean factory, its app folder and
 * HTTP requests to it. Any first call copies the example folder and starts the host, and later
 * calls reuse it. app and request both call factory first, so they never see an unstarted host.
 * Tests that change files under app() change the temporary copy, not example itself.
 */
package jmms.testing;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import jmms.engine.Config;
import jmms.engine.Host;

import leap.core.BeanFactory;
import leap.lang.http.client.HttpRequest;
import leap.lang.http.client.JdkHttpClient;

/**
 * Starts the host once, on a free port, with a copy of example/ as the app folder.
 */
public final class TestHost {

    private static String      url;
    private static BeanFactory factory;
    private static File        app;

    /**
     * The method is synchronized so that concurrent callers start the host only once. The factory
     * field doubles as the started flag and is set only after Host.start returns.
     */
    public static synchronized BeanFactory factory() throws Exception {
        if (null == factory) {
            Path example = Paths.get("example");
            app = Files.createTempDirectory("app").toFile();
            try (Stream<Path> files = Files.walk(example)) {
                // Files.walk yields the root first and each directory before its contents, so
                // every folder is copied before its files. The existence check skips the temporary
                // root, which already exists.
                for (Path p : (Iterable<Path>) files::iterator) {
                    Path to = app.toPath().resolve(example.relativize(p).toString());
                    if (!Files.exists(to)) {
                        Files.copy(p, to);
                    }
                }
            }
            System.setProperty(Config.APP_DIRECTORY, app.getPath());

            int port;
            // The socket only serves to learn a free port number and is closed before the host is
            // started on that port.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            factory = Host.start("127.0.0.1", port);
            url = "http://127.0.0.1:" + port;
        }
        return factory;
    }

    public static File app() throws Exception {
        factory();
        return app;
    }

    public static HttpRequest request(String path) throws Exception {
        factory();
        return new JdkHttpClient().request(url + path);
    }
}
