/*
 * Exposes the execution mode, LOCAL or REMOTE, that a project runs in.
 */
package com.eviware.loadui.api.model;

public interface ProjectItem {

	SceneItem.RemoteMode getExecutionMode();
}
