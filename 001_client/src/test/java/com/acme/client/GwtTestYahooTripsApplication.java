/*
 * Tests the trip page end to end and TripPanel's output rules. The search test injects the Dojo
 * script into the top window first, then loads the page, types a destination, clicks search and
 * polls until the results are fully shown. The other tests build TripPanels directly and check
 * their rendered text and links.
 */
package com.acme.client;

import com.google.gwt.core.client.Callback;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.ScriptInjector;
import com.google.gwt.junit.client.GWTTestCase;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * The trip search page with the real TripServiceImpl, which asks the trip search stand-in that
 * the build starts, and TripPanel's rules.
 */
public class GwtTestYahooTripsApplication extends GWTTestCase {

	public String getModuleName() {
		return "com.acme.Trips";
	}

	public void testSearchShowsTheTripsToTheDestination() {
		delayTestFinish(30000);
		// the page's host page loads the Dojo stand-in; the test's own does not
		ScriptInjector.fromUrl(GWT.getModuleBaseURL() + "dojo.js").setWindow(ScriptInjector.TOP_WINDOW)
				.setCallback(new Callback() {
					public void onSuccess(Object result) {
						search("rome");
					}

					public void onFailure(Object reason) {
						fail("the Dojo stand-in did not load");
					}
				}).inject();
	}

	private void search(final String destination) {
		new YahooTripsApplication().onModuleLoad();
		VerticalPanel form = (VerticalPanel) RootPanel.get().getWidget(0);
		((TextBox) ((HorizontalPanel) form.getWidget(0)).getWidget(1)).setText(destination);
		((Button) form.getWidget(1)).click();
		new Timer() {
			public void run() {
				// The results panel is the second root widget, so fewer than two means the reply
				// has not come yet.
				if (RootPanel.get().getWidgetCount() < 2) {
					return;
				}
				VerticalPanel result = (VerticalPanel) RootPanel.get().getWidget(1);
				Widget list = ((ScrollPanel) result.getWidget(1)).getWidget();
				// Both conditions must hold before the assertions run; until then the timer simply
				// tries again.
				if (!list.isVisible() || !"800px".equals(list.getElement().getStyle().getHeight())) {
					return;
				}
				assertEquals("Trips to " + destination, ((Label) result.getWidget(0)).getText());
				// The search for rome is expected to give two entries, counted by their style
				// class in the list's DOM.
				assertEquals(2, count(list.getElement(), "tripDetailsPanel"));
				assertTrue(list.getElement().getInnerText().contains("By: luca_r"));
				cancel();
				finishTest();
			}
		}.scheduleRepeating(100);
	}

	/**
	 * JSNI: counts the descendants that match the class selector, using the browser's
	 * querySelectorAll.
	 */
	private static native int count(com.google.gwt.dom.client.Element element, String styleName) /*-{
		return element.querySelectorAll("." + styleName).length;
	}-*/;

	private static TripPanel panel(String yahooId, String summary, String url) {
		return new TripPanel(new Trip("trip.gif", yahooId, summary, 3, url));
	}

	/**
	 * The string is exactly 100 characters long and must appear in full. With a 101st character it
	 * is cut to its first 99 followed by "...", so the full hundred no longer appears.
	 */
	public void testSummaryOver100CharactersIsCut() {
		String hundred = "0123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789";
		assertTrue(panel("id", hundred, "/").getElement().getInnerText().contains("Summary: " + hundred));
		String text = panel("id", hundred + "X", "/").getElement().getInnerText();
		assertTrue(text.contains("Summary: " + hundred.substring(0, 99) + "...") && !text.contains(hundred));
	}

	public void testHtmlInTheFieldsIsEscaped() {
		// innerText gives the characters as displayed, so finding the tags literally shows they
		// were escaped rather than rendered as markup.
		String text = panel("<b>id</b>", "<i>\"a\" & 'b'</i>", "/").getElement().getInnerText();
		assertTrue(text.contains("By: <b>id</b>"));
		assertTrue(text.contains("Summary: <i>\"a\" & 'b'</i>"));
	}

	/**
	 * Pairs of input and expected href: javascript links in any case become "#", while http, https
	 * and relative paths pass unchanged, including a relative path with a colon after a slash.
	 */
	public void testOnlyHttpHttpsAndRelativeLinksPass() {
		String[] links = {"javascript:alert(1)", "#", "JavaScript:x", "#", "http://a.example/t?1", "http://a.example/t?1",
				"https://a.example/", "https://a.example/", "trips/1", "trips/1", "a/b:c", "a/b:c"};
		for (int i = 0; i < links.length; i += 2) {
			assertEquals(links[i + 1], panel("id", "s", links[i]).getElement().getElementsByTagName("a").getItem(0)
					.getAttribute("href"));
		}
	}
}
