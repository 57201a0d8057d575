/*
 * Drives the address book page through creating, editing and deleting one contact. A timer polls
 * every 100 ms and acts only when the first row of the contact grid matches SHOWN for the current
 * step, so each step waits for the service reply that the step before caused. The helpers find
 * widgets by their fixed position in the page and popup layout.
 */
package com.acme.client;

import com.google.gwt.dom.client.Document;
import com.google.gwt.junit.client.GWTTestCase;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * The address book page with the real AddressBookServiceImpl behind it.
 */
public class GwtTestAddressBookApplication extends GWTTestCase {
	/** What the first row of the list shows before each step; null where a step waits for nothing. */
	private static final String[] SHOWN = {"No contacts in the database", null, "Alice alice@example.com", null,
			"Alice alice@example.org", "No contacts in the database"};

	public String getModuleName() {
		return "com.acme.AddressBook";
	}

	private VerticalPanel page() {
		return (VerticalPanel) ((HorizontalPanel) RootPanel.get().getWidget(0)).getWidget(1);
	}

	private String firstRow() {
		Grid grid = (Grid) page().getWidget(0);
		if (grid.getRowCount() == 0) {
			return null;
		}
		if (grid.getColumnCount() == 1) {
			return grid.getText(0, 0);
		}
		return ((Hyperlink) grid.getWidget(0, 0)).getText() + " " + grid.getText(0, 1);
	}

	/** @return the fields, heading and button of the open popup */
	private VerticalPanel popup() {
		return (VerticalPanel) ((PopupPanel) RootPanel.get().getWidget(1)).getWidget();
	}

	private TextBox field(int row) {
		return (TextBox) ((Grid) popup().getWidget(1)).getWidget(row, 1);
	}

	public void testContactIsCreatedEditedAndDeleted() {
		new AddressBookApplication().onModuleLoad();
		delayTestFinish(30000);
		new Timer() {
			int step = 0;

			public void run() {
				// A row that does not match means the reply has not arrived yet; step is not
				// advanced, so the same check runs again 100 ms later.
				if (SHOWN[step] != null && !SHOWN[step].equals(firstRow())) {
					return;
				}
				Grid grid = (Grid) page().getWidget(0);
				switch (step++) {
				case 0:
					((Button) page().getWidget(1)).click();
					break;
				case 1:
					field(0).setText("Alice");
					field(1).setText("alice@example.com");
					((Button) popup().getWidget(2)).click();
					break;
				case 2:
					assertEquals(1, grid.getRowCount());
					// Sends a native click to the element inside the hyperlink widget; step 3 then
					// expects the popup to open in edit mode.
					grid.getWidget(0, 0).getElement().getFirstChildElement().dispatchEvent(
							Document.get().createClickEvent(1, 0, 0, 0, 0, false, false, false, false));
					break;
				case 3:
					assertEquals("Edit Contact", ((Label) popup().getWidget(0)).getText());
					assertEquals("Alice", field(0).getText());
					field(1).setText("alice@example.org");
					((Button) popup().getWidget(2)).click();
					break;
				case 4:
					((Button) grid.getWidget(0, 2)).click();
					break;
				default:
					cancel();
					finishTest();
				}
			}
		}.scheduleRepeating(100);
	}
}
