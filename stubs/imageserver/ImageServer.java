// Stand-in for the image host (CDN) that the widget's image URLs point at: serves the files of one
// folder over HTTP on loopback (127.0.0.1), 404 for a path that names no file in it.
package imageserver;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;

public final class ImageServer implements AutoCloseable {
  private final HttpServer server;

  /** Starts serving {@code root} on the given port (0: any free port). */
  public ImageServer(File root, int port) throws IOException {
    String base = root.getCanonicalPath() + File.separator;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", exchange -> {
      File file = new File(root, exchange.getRequestURI().getPath());
      if (!file.isFile() || !file.getCanonicalPath().startsWith(base)) {
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
        return;
      }
      byte[] body = Files.readAllBytes(file.toPath());
      String type = URLConnection.guessContentTypeFromName(file.getName());
      exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
  }

  /** The address of the file {@code name} in the served folder. */
  public String url(String name) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
  }

  @Override
  public void close() {
    server.stop(0);
  }
}
