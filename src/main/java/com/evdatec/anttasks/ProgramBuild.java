/*
 * Build callback that ProgramMain.executeBuild runs with its initialized Ant project.
 */
package com.evdatec.anttasks;

import org.apache.tools.ant.Project;

public interface ProgramBuild
{
	void execute(Project project);
}
