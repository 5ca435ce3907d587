/*
 * An autocomplete suggestion whose displayed text is its description field.
 */
package com.soltador.adil.vo;

public class AutoCompleteVO extends ILocationVO {

	public String id;
	public String description;
	public String reference;

	@Override
	public String getText() {
		return description;
	}
}
