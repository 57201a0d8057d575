package com.acme.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.DeferredCommand;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.ServiceDefTarget;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.KeyboardListenerAdapter;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.Iterator;
import java.util.List;

/**
 * Addressbook UI
 */
public class AddressBookApplication implements EntryPoint {	
	/**
	 * GWT.create builds the client proxy; the cast to ServiceDefTarget below only holds because
	 * that proxy implements both interfaces.
	 */
	private final AddressBookServiceAsync ws = (AddressBookServiceAsync) GWT.create(AddressBookService.class);
	private final ServiceDefTarget target = (ServiceDefTarget) ws;
	private final Grid grid = new Grid();
	
	/** 
	 * onModuleLoad: this is the entry point method.
	 */
	public void onModuleLoad() {
		// set up the Web Service call
		target.setServiceEntryPoint(GWT.getModuleBaseURL() + "addressBookService");
		// The fetch is asynchronous, so the UI below is built before any contacts arrive; the
		// shared grid is filled in later by the callback.
		loadAddressBook();
		createUI();
	}
	
	
	/******************************************************************
	 * @name 			loadAddressBook
	 * @description 	When the program loads, calls the Web Service and populates the grid
	 *                  with the contacts of the Address Book. This method is called after
	 * 					any changes to the address book table to make sure the UI is rendered 
	 * 					with the most current information.
	 *****************************************************************/
	private void loadAddressBook() {
		ws.getContacts(new AsyncCallback() {
			public void onSuccess(Object result) {
				// Clearing first drops the widgets and listeners of the previous load before the
				// grid is resized and refilled.
				grid.clear();
				List contacts = (List) result;
				resizeGrid(contacts);		
				repopulateGrid(contacts);
			}

			public void onFailure(Throwable t) {
				showAlert("Remote procedure call failed: " + t.getMessage());
			}
			
			private void resizeGrid(List contacts) {
				// An empty list gets a 1x1 grid holding a message, so repopulateGrid then loops
				// zero times and leaves that text in place.
				if (contacts.size() == 0) {
					grid.resize(1, 1);
					grid.setText(0, 0, "No contacts in the database");
					return;
				}
				
				// One row per contact and three columns: name link, email text, delete button.
				grid.resize(contacts.size(), 3);	
			}
			
			private void repopulateGrid(List contacts) {
				int row = 0;
				for (Iterator it = contacts.iterator(); it.hasNext(); row++) {
					// Declared final so the click listeners below capture this row's contact
					// rather than a shared variable.
					final Contact contact = (Contact) it.next();
					Button button = new Button("delete");
					// The name doubles as the history token, so two contacts with the same name
					// produce the same token.
					Hyperlink link = new Hyperlink(contact.getName(), contact.getName());
					
					grid.setWidget(row, 0, link);
					grid.setText(row, 1, contact.getEmail());
					grid.setWidget(row, 2, button);
					link.addClickListener(new ClickListener() {
						public void onClick(Widget sender) {
							editContact(sender, contact);
						}
					});
					button.addClickListener(new ClickListener() {
						public void onClick(Widget sender) {
							deleteContact(contact);
						}
					});
				}
			}
		});		
	}
	
	/******************************************************************
	 * @name 			createUI
	 * @description 	Renders the UI label and the grid. It also
	 *                  includes a 'New contact...' button which opens its
	 *                  own panel to input information for a new contact.
	 *****************************************************************/
	private void createUI() {
		// button used to create new contacts.
		Button newContactButton = new Button("New contact...");
		newContactButton.addClickListener(new ClickListener() {
		
			public void onClick(Widget sender) {
				createContact(sender);
			} 
		});	
		
		VerticalPanel vp = new VerticalPanel();
		vp.add(grid);
		vp.add(newContactButton);
		grid.addStyleName("contactsTable");
		
		// create a Horizontal panel to hold the grid and Label
		HorizontalPanel hp = new HorizontalPanel();
		Label headingLabel = new Label("Your contacts:");
		hp.add(headingLabel);
		hp.add(vp);
		
		// clear the Root Panel and add the newly updated grid
		RootPanel.get().clear();
		RootPanel.get().add(hp);	
	}
	
	
	/******************************************************************
	 * @name 			asyncCallback
	 * @description 	Callback object passed to AddressBookService
	 * 					whenever a Contact is saved, edited or deleted
	 *****************************************************************/
	private final AsyncCallback asyncCallback = new AsyncCallback() {
		public void onSuccess(Object result) {
			// Every successful save, update or delete reloads the whole list from the service
			// instead of patching the grid.
			loadAddressBook();
		}

		// On failure the grid is left as it was, so it may no longer match the server.
		public void onFailure(Throwable t) {
			showAlert("RPC call failed: " + t.getMessage());
		}
	};
	
	private void deleteContact(Contact contact) {
		ws.deleteContact(contact, asyncCallback);
	}
	
	private void updateContact(Contact contact) {
		ws.updateContact(contact, asyncCallback);
	}
	
	private void saveContact(Contact contact) {
		ws.saveContact(contact, asyncCallback);
	}
	
	/******************************************************************
	 * @name 			createContact
	 * @description 	Pops up a Panel to create a new contact.
	 *                  This panel includes labels, text fields and the
	 *                  'Create a contact' button. All on their own vertical panel.
	 *****************************************************************/	
	private void createContact(Widget sender) {
		// Passing true makes the popup auto-hide when the user clicks outside it, discarding the
		// input.
		PopupPanel popup = new PopupPanel(true);
		popup.addStyleName("createContactPopup");
		// Opens 10 pixels right of and below the clicked widget, e.g. a button at (200, 50) puts
		// the popup at (210, 60).
		popup.setPopupPosition(sender.getAbsoluteLeft() + 10, sender.getAbsoluteTop() + 10);
		popup.add(createContactPanel(popup, null, "Create a contact"));
		popup.show();
		
	}
	
	private void editContact(Widget sender, Contact contact) {
		PopupPanel popup = new PopupPanel(true);
		// the name link sets a history token as it opens the popup, which must not close it
		popup.setAutoHideOnHistoryEventsEnabled(false);
		popup.addStyleName("createContactPopup");
		popup.setPopupPosition(sender.getAbsoluteLeft() + 10, sender.getAbsoluteTop() + 10);
		Panel p = createContactPanel(popup, contact, "Edit Contact");
		popup.add(p);
		popup.show();
	}
	
	
	/**
	 * Create a Panel that contains the fields to create/edit a Contact.
	 * 
	 * @param popup The PopupPanel containing the contact panel
	 * @param contact If contact is not null, the panel is in Edit mode for a Contact
	 *                otherwise, the panel is in Create mode.
	 * @param buttonText The Text that appears on the button and heading label
	 * @return a Panel containing the Contact fields
	 */
	private Panel createContactPanel(final PopupPanel popup, final Contact contact, String buttonText) {
		// Five rows are allocated but only rows 0 and 1 are filled; the heading and button sit
		// outside the grid.
		Grid grid = new Grid(5, 2);
		Label heading = new Label(buttonText);
		heading.addStyleName("heading");
		Label namePrompt = new Label("Name: ");
		final TextBox nameTextBox = new TextBox();
		Label emailPrompt = new Label("Email: ");
		final TextBox emailTextBox = new TextBox();
		final Button button = new Button(buttonText);
		
		if (contact != null) {
			nameTextBox.setText(contact.getName());
			emailTextBox.setText(contact.getEmail());
		}	
		KeyboardListener fieldListener = new KeyboardListenerAdapter() {
			public void onKeyPress(Widget sender, char keycode, int modifiers) {
				// Tab toggles focus between just the two fields, so focus never leaves the popup
				// by keyboard.
				if (keycode == '\t') {
					// tab from email -> name, or from name -> email
					if (sender == nameTextBox) { 
						emailTextBox.setFocus(true);
					}
					else {
						nameTextBox.setFocus(true);
					}
				}					
				else if (keycode == '\r') {
					// Enter submits by going through the same click listener as the button.
					button.click();
				}
			}
		};		
		nameTextBox.addKeyboardListener(fieldListener);
		emailTextBox.addKeyboardListener(fieldListener);
		
		// update the edited contact, or save a new one, then close the popup
		button.addClickListener(new ClickListener() {
			public void onClick(Widget sender) {
				String name = nameTextBox.getText();
				String email = emailTextBox.getText();
				// In edit mode the contact object shown in the table is changed in place before
				// the update call returns.
				if (contact != null) {
					contact.setName(name);
					contact.setEmail(email);
					updateContact(contact);
				}
				else {
					// A new contact is sent with a null first argument, leaving that value to the
					// service.
					saveContact(new Contact(null, name, email));
				}
				// The popup closes at once, without waiting for the service call to succeed.
				popup.hide();
			}
		});
		// Focus is deferred until after the popup is attached and shown; setting it now would
		// target a detached element.
		DeferredCommand.add(new Command() {
			public void execute() {
				nameTextBox.setFocus(true);
			}
		});	
		
		// set all widgets into the grid
		grid.setWidget(0, 0, namePrompt);
		grid.setWidget(0, 1, nameTextBox);
		
		grid.setWidget(1, 0, emailPrompt);
		grid.setWidget(1, 1, emailTextBox);
		
		VerticalPanel vp = new VerticalPanel();
		vp.add(heading);
		vp.add(grid);
		vp.add(button);
		return vp;

	}
	
	// JavaScript alert
	private native void showAlert(String message) /*-{
		try {
			$wnd.alert(message);
		}
		catch (e) {
		}
	}-*/;

}
