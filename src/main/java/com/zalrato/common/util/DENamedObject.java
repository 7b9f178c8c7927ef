package com.zalrato.common.util;

/**
 * An item that selection lists (DEPopupSelect) show by its name.
 */
public interface DENamedObject {
	String getName();
}
