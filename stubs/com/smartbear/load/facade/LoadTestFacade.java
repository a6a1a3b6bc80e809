// Stand-in for the host load tool's facade: only the members this library calls.
package com.smartbear.load.facade;

import com.eviware.loadui.api.model.ProjectItem;

import java.util.Collection;

public interface LoadTestFacade {

	Collection<LoadScenario> getScenarios();

	ProjectItem getProjectItem();
}
