/*
 * Holds one order status choice for the widget settings. The id and name are fixed once it is
 * built, while setChecked can change the checked flag later.
 */
package com.ixvizo.newdesignassistant.app_widget;

/**
 * One order status row of OrdersStatuses: its id, its name and whether it is checked.
 */
class OrderStatus {
	private final String id;
	private final String name;
	private boolean checked;

	OrderStatus(OrdersStatuses owner, String id, String name, boolean checked) {
		this.id = id;
		this.name = name;
		this.checked = checked;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
