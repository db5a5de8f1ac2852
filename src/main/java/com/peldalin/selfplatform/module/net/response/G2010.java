/*
 * Adds one item quantity, kept as a string, to the fields of Body.
 */
package com.peldalin.selfplatform.module.net.response;

public class G2010 extends Body {
	private String ItemQuantity;

	public String getItemQuantity() {
		return ItemQuantity;
	}

	public void setItemQuantity(String itemQuantity) {
		ItemQuantity = itemQuantity;
	}

}
