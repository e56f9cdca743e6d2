// Stand-in for the analytics service's ingestion endpoint (POST /track, Mixpanel's event API), which can't
// be reached here. Runs on 127.0.0.1; the app reaches it through the system property analytics.endpoint.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/** Takes posted batches of events, keeps each accepted event and the size of each batch. */
public final class AnalyticsServer implements AutoCloseable {
  public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());
  public final List<Integer> batches = Collections.synchronizedList(new ArrayList<>());
  private final HttpServer server;

  public AnalyticsServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/track", this::track);
    server.start();
  }

  /** The address to give the app as analytics.endpoint. */
  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/track";
  }

  // A JSON array of events, each with a name and a token, gets 200 "1"; anything else 400 "0", nothing kept.
  private void track(HttpExchange exchange) throws IOException {
    boolean ok = false;
    if ("POST".equals(exchange.getRequestMethod())) {
      try {
        JSONArray batch = new JSONArray(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        List<JSONObject> accepted = new ArrayList<>();
        for (int i = 0; i < batch.length(); i++) {
          JSONObject event = batch.getJSONObject(i);
          event.getString("event");
          event.getJSONObject("properties").getString("token");
          accepted.add(event);
        }
        events.addAll(accepted);
        batches.add(accepted.size());
        ok = true;
      } catch (Exception malformed) {
        ok = false;
      }
    }
    byte[] answer = (ok ? "1" : "0").getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(ok ? 200 : 400, answer.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(answer);
    }
  }

  @Override
  public void close() {
    server.stop(0);
  }
}
