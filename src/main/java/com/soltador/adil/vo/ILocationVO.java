/*
 * Common base for location entries that supply display text through getText.
 */
package com.soltador.adil.vo;

public abstract class ILocationVO {

	public abstract String getText();

}
