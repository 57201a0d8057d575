package com.acme.client.dnd;

import com.allen_sauer.gwt.dnd.client.PickupDragController;
import com.allen_sauer.gwt.dnd.client.drop.VerticalPanelDropController;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * A vertical list whose items the user reorders by dragging them.
 */
public class ListDragPanel extends AbsolutePanel {
	private final VerticalPanel list = new VerticalPanel();
	/**
	 * The list is the only drop target registered, and the false argument keeps items from being
	 * dropped loose on this panel.
	 */
	private final PickupDragController dragController = new PickupDragController(this, false);

	public ListDragPanel() {
		// super.add, because this class's add would wrap the list in a handle and make it
		// draggable.
		super.add(list);
		dragController.registerDropController(new VerticalPanelDropController(list));
	}

	/**
	 * Adds an item at the end of the list, wrapped in a panel that takes the mouse for dragging.
	 */
	public void add(Widget item) {
		// The handle, not the item, is what the list holds and what gets dragged.
		FocusPanel handle = new FocusPanel(item);
		list.add(handle);
		dragController.makeDraggable(handle);
	}
}
