// Stand-in for the image host (CDN) that push payloads name by URL, which can't be reached here.
// Runs on 127.0.0.1; payloads name its url() as their images' address.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Serves the files of one folder by name over HTTP GET, and keeps the path of each request. */
public final class ImageServer implements AutoCloseable {
  public final List<String> requests = new CopyOnWriteArrayList<>();
  private final File folder;
  private final HttpServer server;

  public ImageServer(File folder) throws IOException {
    this.folder = folder;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", this::serve);
    server.start();
  }

  /** The base address; a file is at url() + "/" + its name. */
  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  private void serve(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    requests.add(path);
    File file = new File(folder, path.substring(1));
    boolean found = "GET".equals(exchange.getRequestMethod()) && file.isFile()
        && file.getParentFile().getCanonicalPath().equals(folder.getCanonicalPath());
    byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
    if (found) exchange.getResponseHeaders().set("Content-Type", URLConnection.guessContentTypeFromName(file.getName()));
    exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  @Override
  public void close() {
    server.stop(0);
  }
}
