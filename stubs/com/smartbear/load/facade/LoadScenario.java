// Stand-in for the host load tool's scenario: only the members this library calls.
package com.smartbear.load.facade;

import com.eviware.loadui.api.model.SceneItem;

public interface LoadScenario {

	String getName();

	SceneItem getSceneItem();
}
