/*
 * Marker interface for provider-specific connection settings; it declares no methods.
 */
package com.eviware.loadui.util.cloud.common;

public interface CloudConnectionParams {
}
