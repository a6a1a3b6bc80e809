/*
 * Gives a scene's components; RemoteMode lists the two execution modes.
 */
package com.eviware.loadui.api.model;

import java.util.Collection;

public interface SceneItem {

	Collection<ComponentItem> getComponents();

	enum RemoteMode {
		LOCAL, REMOTE
	}
}
