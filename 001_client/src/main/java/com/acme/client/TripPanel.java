/*
 * Renders one Trip as a composite: its image beside an info panel with the author id, a shortened
 * summary, the duration in days and a read-more link. Text placed into HTML widgets is escaped,
 * and link targets other than relative, http or https URLs become "#".
 */
package com.acme.client;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * A view of a {@link Trip}.  
 *
 */
public class TripPanel extends Composite {
	
	public TripPanel(Trip trip) {
		HorizontalPanel hp = new HorizontalPanel();
		Widget infoPanel = createInfoPanel(trip);
		hp.add(new Image(trip.getImage()));    // display the trip image
		hp.add(infoPanel);

		initWidget(hp);
		
		// Runs after initWidget because the composite's own style name goes onto the wrapped
		// panel's element, which exists only once initWidget has been called.
		setStyles(hp, infoPanel);
	}
		
	/**
	 * create a panel containing the summary text, author's name, and trip length
	 * @param trip
	 * @return the new info panel
	 */
	private Widget createInfoPanel(Trip trip) {
		
		VerticalPanel panel = new VerticalPanel();
		panel.add(new HTML("<strong>By:</strong> " + escapeHtml(String.valueOf(trip.getYahooId()))));
		panel.add(new HTML(getSummary(trip)));
		panel.add(new Label(trip.getDuration() + " days")); 
		panel.add(new HTML("<a href='" + linkTarget(trip.getUrl()) + "'>read more...</a>"));

		panel.setStyleName("tripSummary");
		return panel;
	}
	
	private String getSummary(Trip trip) {
		String summary = trip.getSummary();
		// Summaries over 100 characters are cut: a 150-character summary becomes its first 99
		// characters followed by "...".
		if (summary.length() > 100) {
			summary = summary.substring(0, 99) + "...";			
		}
		return "<strong>Summary:</strong> " + escapeHtml(summary);
	}
	
	private static String escapeHtml(String text) {
		// Ampersands are replaced first so the entities inserted by the later replacements are not
		// escaped a second time.
		return text.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;")
				.replaceAll("\"", "&quot;").replaceAll("'", "&#39;");
	}
	
	private static String linkTarget(String url) {
		if (url == null) {
			return "#";
		}
		String trimmed = url.trim();
		String lower = trimmed.toLowerCase();
		int colon = lower.indexOf(':');
		// Text before the first colon that contains '/', '?' or '#' is a path, not a scheme:
		// "/trips?x=a:b" counts as relative, while "mailto:x" falls through to "#".
		boolean relative = colon < 0 || lower.substring(0, colon).matches(".*[/?#].*");
		if (relative || lower.startsWith("http://") || lower.startsWith("https://")) {
			return escapeHtml(trimmed);
		}
		return "#";
	}
	
	private void setStyles(Widget horizontalPanel, Widget infoPanel) {
		addStyleName("tripPanel");
		horizontalPanel.addStyleName("tripPanelRoot");
		infoPanel.addStyleName("tripPanelInfo");
	}
}
