/*
 * Stand-in for the web service that lists an application's cluster controllers; it is not that
 * service. It reads the application name from the posted SOAP body and answers with one OBINode
 * element per controller (host:port) it was told at start for that application.
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class RdsWebService {

  private static final Pattern APPLICATION = Pattern.compile("<obis:application>(.*?)</obis:application>", Pattern.DOTALL);

  private final HttpServer server;
  private final Map<String, List<String>> controllers;

  public RdsWebService(int port, Map<String, List<String>> controllers) throws IOException {
    this.controllers = controllers;
    server = HttpServer.create(new InetSocketAddress(port), 0);
    server.createContext("/", this::answer);
  }

  public RdsWebService start() {
    server.start();
    return this;
  }

  public void stop() {
    server.stop(0);
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  private static String xml(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  private void answer(HttpExchange exchange) throws IOException {
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    Matcher matcher = APPLICATION.matcher(body);
    String application = matcher.find() ? matcher.group(1).replace("&lt;", "<").replace("&gt;", ">")
        .replace("&amp;", "&") : "";
    StringBuilder reply = new StringBuilder("<?xml version=\"1.0\"?>\n"
        + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
        + "<getAllCCSNodesElementResponse>");
    for (String controller : controllers.getOrDefault(application, List.of())) {
      int colon = controller.lastIndexOf(':');
      reply.append("<OBINode Name=\"").append(xml(controller.substring(0, colon)))
          .append("\" Port=\"").append(xml(controller.substring(colon + 1))).append("\"/>");
    }
    reply.append("</getAllCCSNodesElementResponse></soap:Body></soap:Envelope>\n");
    byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/xml");
    exchange.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  /** Arguments: port application=host:port[,host:port ...] ... */
  public static void main(String[] args) throws Exception {
    Map<String, List<String>> controllers = new HashMap<>();
    for (int i = 1; i < args.length; i++) {
      int equals = args[i].indexOf('=');
      controllers.put(args[i].substring(0, equals), List.of(args[i].substring(equals + 1).split(",")));
    }
    RdsWebService service = new RdsWebService(Integer.parseInt(args[0]), controllers).start();
    System.out.println("Web-service stand-in listening on port " + service.getPort() + " for " + controllers);
  }
}
