/*
 * Builds a search form whose button fetches trips for the typed destination over RPC and appends
 * them to the page. A click points a new TripService proxy at the module's tripService URL; on
 * success each Trip becomes a TripPanel inside a ListDragPanel, wrapped in a scroll panel under a
 * heading, then hidden and handed to a dojo effect. Enter in the text box goes through the same
 * click path. A global event preview blocks the browser's default handling of mouse down, up and
 * move outside the button and text box.
 */
package com.acme.client;

import com.acme.client.dnd.ListDragPanel;
import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.DeferredCommand;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.EventPreview;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.ServiceDefTarget;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.KeyboardListenerAdapter;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

/*
 * tripsapp entry point class
 * 
 */
public class YahooTripsApplication implements EntryPoint {
	
	public void onModuleLoad() {
		final TextBox textBox = new TextBox();
		final Button button = new Button("Search");
		textBox.setVisibleLength(20);  // may as well make the text box shorter
		textBox.setMaxLength(100); // arbitrary
		
		// make enter work in the text box
		textBox.addKeyboardListener(new KeyboardListenerAdapter() {
			public void onKeyPress(Widget sender, char keyCode, int mods) {
				// KEY_ENTER is inherited from KeyboardListener; simulating a click keeps a single
				// search path.
				if (keyCode == KEY_ENTER) {
					button.click();
				}
			}
		});

		// set focus initially on the text box
		DeferredCommand.add(new Command() {
			// Deferred so it runs after onModuleLoad has attached the text box to the page.
			public void execute() {
				textBox.setFocus(true);
			}
		});

		// set up the Web Service call
		button.addClickListener(new ClickListener() {
			public void onClick(Widget sender) {
				// A new proxy is created and pointed at the module base URL plus "tripService" on
				// every click.
				TripServiceAsync ws = (TripServiceAsync) GWT.create(TripService.class);
				ServiceDefTarget target = (ServiceDefTarget) ws;
				target.setServiceEntryPoint(GWT.getModuleBaseURL() + "tripService");
				ws.getTrips(textBox.getText(), new AsyncCallback() {
					public void onSuccess(Object result) {
						Trip[] trips = (Trip[]) result;
						ListDragPanel p = new ListDragPanel();
						p.addStyleName("tripsPanel");
						p.setWidth("800px");
						p.setHeight("800px");
						// An empty result still produces the heading and an empty scroll panel.
						for (int i = 0; i < trips.length; i++) {
							TripPanel tp = new TripPanel(trips[i]);
							tp.addStyleName("tripDetailsPanel");
							tp.setWidth("800px");
							p.add(tp); 
						}
						ScrollPanel sp = new ScrollPanel(p);
						sp.setWidth("800px");
						sp.setHeight("400px");
						VerticalPanel vp = new VerticalPanel(); // create a Vertical panel to hold the heading and ScrollPanel
						// Reads the text box again when the reply arrives, so text typed since the
						// click shows up here.
						Label heading = new Label("Trips to " + textBox.getText());
						vp.add(heading); // Add the "Trips to City" heading 
						vp.add(sp); // Add the scroll panel
						vp.addStyleName("tripPanel");
						// Results are appended, so each search adds another block below earlier
						// ones.
						RootPanel.get().add(vp);
						p.setVisible(false);
						applyEffect("Grow", p.getElement());
					}

					public void onFailure(Throwable t) {
						t.printStackTrace();
						showAlert("RPC call failed: " + t.getMessage() + 
								" stack trace: "+t.getStackTrace());
					}
				});
			}
		});
		
		// suppress default mouse handling outside the search widgets
		DOM.addEventPreview(new EventPreview() {
			// Returning true lets every event go on to its widgets; only the browser's default
			// action is suppressed.
			public boolean onEventPreview(Event event) {
				if (!isEventTarget(event, button) && 
					!isEventTarget(event, textBox)) 
				{
					switch (DOM.eventGetType(event)) {
					case Event.ONMOUSEDOWN:
					case Event.ONMOUSEUP:
					case Event.ONMOUSEMOVE:
						DOM.eventPreventDefault(event);
						break;
					default:
						break;
					}
				}
				return true;
			}
			
			private boolean isEventTarget(Event event, UIObject uio) {
				// Compares the exact target element, so only events aimed at the widget's own
				// element count.
				if (DOM.eventGetTarget(event) == uio.getElement()) {
					return true;
				}
				return false;
			}
		});
		
		// Add widgets to root panel
		HorizontalPanel hp = new HorizontalPanel();
		hp.add(new HTML("Search for trips to&nbsp;")); 
		hp.add(textBox);
		VerticalPanel vp = new VerticalPanel();
		vp.add(hp);
		vp.add(button);
		RootPanel.get().add(vp);
	}
	
	// JavaScript alert
	private native void showAlert(String message) /*-{
		try {
			$wnd.alert(message);
		}
		catch (e) {
		}
	}-*/;
	
	/**
	 * Relies on dojo on the host window: loads its event and animation modules, then builds the
	 * named dojo.fx effect on the element with .25 as the second argument.
	 */
	private native void applyEffect(String effectName, Element element) /*-{
		$wnd.dojo.require("dojo.event.*");
		$wnd.dojo.require("dojo.animation.*");
		new $wnd.dojo.fx[effectName](element, .25);
	}-*/;
}
