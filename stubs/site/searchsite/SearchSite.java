/*
 * Stand-in for the book search site that BookDetailActivity reads, which can't be had.
 * It is not part of the app: tests start it on a free local port, and it can be run by
 * hand from the project root with
 *     java stubs/site/searchsite/SearchSite.java [port]
 * It searches catalogue.txt beside it (name, ISBN and text of each book, tab-separated)
 * for books whose name holds the query or whose ISBN is the query, and serves the three
 * pages that the app reads, with links back at the host and port it was asked on:
 *     /cse/search?...&p=PAGE&q=QUERY/  the results, RESULTS_PER_PAGE a page, in UTF-8,
 *                                      between the "center" and "extra" divs; no match, no center div
 *     /book/N                          the page of book N, in GBK, with its download link
 *     /down/N                          the text of book N, in UTF-8
 */
package searchsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class SearchSite implements HttpHandler {
    public static final String CATALOGUE = "stubs/site/searchsite/catalogue.txt";
    private static final int RESULTS_PER_PAGE = 2;
    private final List<String[]> books = new ArrayList<>();
    private final HttpServer server;

    private SearchSite(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get(CATALOGUE), StandardCharsets.UTF_8)) {
            if (!line.isEmpty()) {
                books.add(line.split("\t", 3));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts the site on port, or on a free port when port is 0. */
    public static SearchSite start(int port) throws IOException {
        return new SearchSite(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String site = "http://" + exchange.getRequestHeaders().getFirst("Host");
        if (path.equals("/cse/search")) {
            reply(exchange, 200, "text/html; charset=UTF-8", results(site, exchange.getRequestURI().getRawQuery()), "UTF-8");
        } else if (path.matches("/(book|down)/\\d+") && Integer.parseInt(path.substring(6)) < books.size()) {
            String[] book = books.get(Integer.parseInt(path.substring(6)));
            if (path.startsWith("/book/")) {
                String html = "<html><head><meta charset=\"gbk\"><title>" + book[0] + "</title></head><body><h1>" + book[0]
                        + "</h1><ul><li class=\"bd\"><a href=\"" + site + "/down/" + path.substring(6) + "\">TXT</a></li></ul></body></html>";
                reply(exchange, 200, "text/html; charset=GBK", html, "GBK");
            } else {
                reply(exchange, 200, "text/plain; charset=UTF-8", book[2], "UTF-8");
            }
        } else {
            reply(exchange, 404, "text/plain; charset=UTF-8", "not found", "UTF-8");
        }
    }

    private String results(String site, String rawQuery) throws IOException {
        int page = 0;
        String query = "";
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
            if (kv[0].equals("p")) {
                page = Integer.parseInt(value);
            } else if (kv[0].equals("q")) {
                // the app ends every query with "/"
                query = value.endsWith("/") ? value.substring(0, value.length() - 1) : value;
            }
        }
        List<Integer> found = new ArrayList<>();
        for (int i = 0; i < books.size(); i++) {
            String[] book = books.get(i);
            if (!query.isEmpty() && (book[0].toLowerCase().contains(query.toLowerCase()) || book[1].equals(query))) {
                found.add(i);
            }
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        if (!found.isEmpty()) {
            html.append("<div id=\"center\" class=\"content\">");
            for (int i = page * RESULTS_PER_PAGE; i < Math.min(found.size(), (page + 1) * RESULTS_PER_PAGE); i++) {
                String[] book = books.get(found.get(i));
                html.append("<div class=\"result\"><h3><a href=\"").append(site).append("/book/").append(found.get(i))
                        .append("\">").append(book[0]).append("</a></h3><p>ISBN ").append(book[1]).append("</p></div>");
            }
            html.append("</div>");
        }
        return html.append("<div class=\"extra\"></div></body></html>").toString();
    }

    private static void reply(HttpExchange exchange, int status, String type, String body, String charset) throws IOException {
        byte[] bytes = body.getBytes(charset);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        SearchSite site = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Search site stand-in on http://127.0.0.1:" + site.getPort()
                + "/cse/search?s=YOUR_CSE_ID&p=0&q=NAME/");
    }
}
