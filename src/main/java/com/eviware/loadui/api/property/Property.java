/*
 * Typed read access to one property value through getValue.
 */
package com.eviware.loadui.api.property;

public interface Property<T> {

	T getValue();
}
