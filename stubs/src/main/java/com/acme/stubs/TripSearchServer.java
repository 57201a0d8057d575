/*
 * Stand-in for the trip search web service that the trip page's TripServiceImpl asks. It searches
 * its own small data file, trips.xml, for the trips whose destination is the query, ignoring case,
 * and answers with those results as XML (an empty result set where none matches). It also serves
 * the blank placeholder image that the trips' image addresses point at. The port is the first
 * argument, 8090 by default.
 */
package com.acme.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TripSearchServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(args.length > 0 ? Integer.parseInt(args[0]) : 8090), 0);
        server.createContext("/trips", TripSearchServer::search);
        server.createContext("/blank.gif", exchange -> send(exchange, "image/gif",
                TripSearchServer.class.getResourceAsStream("/blank.gif").readAllBytes()));
        server.start();
        System.out.println("Trip search listening on port " + server.getAddress().getPort());
    }

    /**
     * Answers /trips?query=DESTINATION with the results of trips.xml for that destination.
     */
    private static void search(HttpExchange exchange) throws IOException {
        String query = URLDecoder.decode(exchange.getRequestURI().getRawQuery().replaceFirst("^query=", ""), "UTF-8");
        try {
            Document trips = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(TripSearchServer.class.getResourceAsStream("/trips.xml"));
            NodeList results = trips.getElementsByTagName("Result");
            for (int i = results.getLength() - 1; i >= 0; i--) {
                Element result = (Element) results.item(i);
                if (!result.getAttribute("destination").equalsIgnoreCase(query.trim())) {
                    result.getParentNode().removeChild(result);
                }
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(trips), new StreamResult(answer));
            send(exchange, "text/xml; charset=UTF-8", answer.toByteArray());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
