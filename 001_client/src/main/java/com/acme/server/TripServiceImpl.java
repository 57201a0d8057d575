package com.acme.server;

import com.acme.client.Trip;
import com.acme.client.TripService;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The trip service. It asks the trip search service, at the address that the system property
 * trips.search.url holds, for the trips to a destination, and turns the results of its XML
 * answer into trips.
 */
public class TripServiceImpl extends RemoteServiceServlet implements TripService {
	/**
	 * Read once, when the class loads; a later change to the property has no effect.
	 */
	private static final String SEARCH_URL =
			System.getProperty("trips.search.url", "http://localhost:8090/trips?query=");

	public Trip[] getTrips(String destination) {
		try {
			// The URL is fetched and parsed in one call; URLEncoder turns "new york" into
			// "new+york".
			NodeList results = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(SEARCH_URL + URLEncoder.encode(destination, "UTF-8"))
					.getElementsByTagName("Result");
			// No Result element gives an empty array, not an error.
			Trip[] trips = new Trip[results.getLength()];
			for (int i = 0; i < trips.length; i++) {
				Element result = (Element) results.item(i);
				// A missing field, or a Duration that is not a number, throws here and is wrapped
				// below.
				trips[i] = new Trip(text(result, "Image"), text(result, "YahooId"), text(result, "Summary"),
						Integer.parseInt(text(result, "Duration")), text(result, "Url"));
			}
			return trips;
		} catch (Exception e) {
			throw new RuntimeException("The trip search failed: " + e, e);
		}
	}

	private static String text(Element result, String field) {
		// The first matching descendant is used; later ones are ignored.
		return result.getElementsByTagName(field).item(0).getTextContent();
	}
}
