/*
 * Tests ProgramMain as an outside caller uses it: an anonymous ProgramBuild configures and runs a
 * mccabe task, and the build's output goes to a byte buffer through setOutputPrintStream. The
 * tests check that System.out and System.err are restored afterwards, that the task's messages and
 * the build's own prints reach the buffer, and that a failure is logged and then rethrown.
 */
package com.evdatec.anttasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs builds through ProgramMain as a caller outside the Ant launcher does.
 */
public class ProgramMainTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Captured when the test object is created so the tests can check that executeBuild puts both
	 * streams back.
	 */
	final PrintStream out = System.out;
	final PrintStream err = System.err;
	final ByteArrayOutputStream output = new ByteArrayOutputStream();

	/**
	 * Runs a build with a mccabe task given the template, and prints a line after it.
	 */
	void executeBuild(final InputStream template) throws Throwable
	{
		ProgramMain programMain = new ProgramMain(new ProgramBuild()
		{
			public void execute(Project project)
			{
				MccabeProject task = new MccabeProject();
				task.setProject(project);
				task.setPcfTemplate(template);
				task.setProgramName("P");
				task.setProjectDir(folder.getRoot());
				task.execute();
				// This line is printed only when the task succeeds, so the failure test can check
				// it is missing.
				System.out.println("printed by the build");
			}
		});
		programMain.setOutputPrintStream(new PrintStream(output, true));
		programMain.executeBuild();
	}

	@Test
	public void executeBuildLogsSystemOutput() throws Throwable
	{
		executeBuild(new ByteArrayInputStream("PROGRAM %programname%\n".getBytes(StandardCharsets.UTF_8)));
		assertSame(out, System.out);
		assertSame(err, System.err);
		assertTrue(output.toString(), output.toString().contains("Creating McCabe Project PCF "));
		assertTrue(output.toString(), output.toString().contains("printed by the build"));
	}

	@Test
	public void executeBuildLogsAndRethrowsFailure() throws Throwable
	{
		try
		{
			// A null template makes the task fail before the build's println runs.
			executeBuild(null);
			fail();
		}
		catch (BuildException e)
		{
			assertSame(out, System.out);
			assertSame(err, System.err);
			assertTrue(output.toString(), output.toString().contains(e.getMessage()));
			assertTrue(output.toString(), !output.toString().contains("printed by the build"));
		}
	}

	@Test
	public void executeBuildWithoutProgramBuildFails() throws Throwable
	{
		try
		{
			// With no ProgramBuild given, executeBuild throws instead of running an empty build.
			new ProgramMain().executeBuild();
			fail();
		}
		catch (BuildException e)
		{
			assertEquals("No ProgramBuild object specified. Build terminated", e.getMessage());
		}
	}
}
