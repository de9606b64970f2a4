/*
 * Lists the kinds of target a link field handler writes queried values into.
 */
package com.minedex.mpaas.query.link;

public enum LinkDataType {
	BASIC, LIST, BEAN
}
