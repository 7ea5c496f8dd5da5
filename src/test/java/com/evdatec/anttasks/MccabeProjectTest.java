/*
 * Tests the mccabe task by writing sources and a one-target build file into a temporary folder,
 * running that target through Ant, and then reading the PCF and mcerror.log the task leaves under
 * proj. run() attaches a listener that fills the shared log and errors fields. Neither field is
 * reset between runs, so a test that runs the task more than once sees every message from all of
 * its runs unless it clears them itself. Two tests drive a MccabeProject object directly instead,
 * one to keep a relative project folder and one to check where log() writes.
 */
package com.evdatec.anttasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.apache.tools.ant.types.FileSet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the mccabe task through Ant on build files written into a temporary folder.
 */
public class MccabeProjectTest
{
	/**
	 * Resolved against the working directory, so the tests must run from the project's folder. It
	 * is made absolute so that the temporary basedir does not change it.
	 */
	static final String TEMPLATE = new File("example/template.pcf").getAbsolutePath();
	/**
	 * The trailing space lets a test append more attributes. The tests expect the PCF to be named
	 * My_Prog for programName 'My Prog', and the relative projectDir resolves under the temporary
	 * folder.
	 */
	static final String TASK = "pcfTemplate='" + TEMPLATE + "' programName='My Prog' projectDir='proj' ";
	static final String FILESET = "<fileset dir='src'/>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Messages the build logged, a line each, and those logged as errors. */
	final StringBuilder log = new StringBuilder();
	/**
	 * Holds only messages logged at MSG_ERR priority, in the order they were logged.
	 */
	final List<String> errors = new ArrayList<String>();

	/**
	 * Creates any missing parent folders and overwrites an existing file, so a test can rewrite an
	 * input between runs.
	 */
	File file(String path, String text) throws IOException
	{
		File file = new File(folder.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	String read(String path) throws IOException
	{
		return new String(Files.readAllBytes(new File(folder.getRoot(), path).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Runs a build file whose one target runs the mccabe task with the given attributes and
	 * nested elements.
	 */
	void run(String attributes, String nested) throws IOException
	{
		// Attributes and nested text go in unescaped, which is why the callers quote values with
		// single quotes.
		File build = file("build.xml", "<project default='t'>"
			+ "<taskdef name='mccabe' classname='com.evdatec.anttasks.MccabeProject'/>"
			+ "<target name='t'><mccabe " + attributes + ">" + nested + "</mccabe></target></project>");
		Project project = new Project();
		// The overridden messageLogged collects each message instead of printing it.
		project.addBuildListener(new DefaultLogger()
		{
			public void messageLogged(BuildEvent event)
			{
				log.append(event.getMessage()).append('\n');
				if (event.getPriority() == Project.MSG_ERR)
				{
					errors.add(event.getMessage());
				}
			}
		});
		// init() loads Ant's default tasks and types, such as fileset, before the build file is
		// parsed.
		project.init();
		// Surefire's basedir property would otherwise take the place of the build file's folder.
		project.setBasedir(folder.getRoot().getPath());
		ProjectHelper.configureProject(project, build);
		// A failing task surfaces here as a BuildException, which the refusal tests catch.
		project.executeTarget("t");
	}

	@Test
	public void writesStaticPcfFromTemplate() throws IOException
	{
		file("src/a/A.java", "class A {}");
		file("src/a/B.java", "class B {}");
		// The test expects the jre value 'JDK1.5' to appear lowercased as jdk1.5, and a separate
		// cw_Java line for each source, named by its path relative to the fileset dir.
		run(TASK + "jre='JDK1.5' jreHome='/jre' classPath='lib.jar'", FILESET);

		String pcf = read("proj/My_Prog.pcf");
		assertTrue(pcf, pcf.startsWith("PROGRAM My_Prog\nSOURCEDIR " + new File(folder.getRoot(), "src")
			+ "\nNO_COVERAGE_SERVER\n"));
		assertTrue(pcf, pcf.contains("\ncw_Java -JRE jdk1.5    a/A.java -JREHOME /jre -CLASSPATH lib.jar \n"));
		assertTrue(pcf, pcf.contains("\ncw_Java -JRE jdk1.5    a/B.java -JREHOME /jre -CLASSPATH lib.jar \n"));
		assertFalse(pcf, pcf.contains("INST") || pcf.contains("COMDIR") || pcf.contains("_inst"));
	}

	@Test
	public void instrumentedPcfNamesInstDirAndTraceFile() throws IOException
	{
		file("src/A.java", "class A {}");
		String root = folder.getRoot() + File.separator;
		String inst = root + "proj" + File.separator + "inst";
		// With no instDir, the expected INSTDIR is proj/inst, INSTOUT is inst.out inside it, and
		// COMDIR equals INSTDIR.
		run(TASK + "instrument='true' jre='jdk1.4'", FILESET);
		assertTrue(read("proj/My_Prog.pcf").startsWith("PROGRAM My_Prog\nSOURCEDIR " + root + "src\nINSTDIR " + inst
			+ "\nINSTOUT " + inst + File.separator + "inst.out\nCOMDIR " + inst
			+ "\nNO_COVERAGE_SERVER\ncw_Java_inst -JRE jdk1.4 -PATHVEC -EVENTMAP -BRANCHONLY A.java\n"));

		// Reruns in the same folder and overwrites the PCF. The relative instDir, instFile and
		// comDir are expected to resolve against the temporary folder, not proj.
		run(TASK + "instrument='true' instDir='i' instFile='t/out.trc' comDir='c'", FILESET);
		assertTrue(read("proj/My_Prog.pcf").contains("\nINSTDIR " + root + "i\nINSTOUT " + root + "t"
			+ File.separator + "out.trc\nCOMDIR " + root + "c\n"));
	}

	@Test
	public void coverageServerFromHostOrHostsFile() throws IOException
	{
		file("src/A.java", "class A {}");
		run(TASK + "coverageServerHost='localhost' coverageServerPort='6000' coverageServerTraceDir='/trace'", FILESET);
		assertTrue(read("proj/My_Prog.pcf").contains("\nSPECIFIED_COVERAGE_SERVER_ONLY\nCS_HOST_NAME localhost"
			+ "\nCS_PORT 6000\nCS_INSTOUT \"/trace\"\n"));

		// No port is given here, so the expected CS_PORT 5150 comes from the task.
		run(TASK + "coverageServerUseHostFile='true' coverageServerTraceDir='/trace'", FILESET);
		assertTrue(read("proj/My_Prog.pcf").contains("\nCHECK_HOSTS_FILE\nCS_PORT 5150\nCS_INSTOUT \"/trace\"\n"));
	}

	@Test
	public void refusesInvalidInput() throws IOException
	{
		file("src/A.java", "class A {}");
		// Each row holds attributes, nested elements, and the start of the expected message. For
		// example, jre='1.5' is refused, while 'jdk1.4' and 'JDK1.5' are accepted elsewhere.
		String[][] cases = {
			{ "pcfTemplate='missing.pcf' programName='P'", FILESET,
				"The pcfTemplate attribute must be set to a valid file" },
			{ "pcfTemplate='" + TEMPLATE + "'", FILESET, "The programName attribute must be set." },
			{ TASK + "jre='1.5'", FILESET, "The Java JRE version must be set to" },
			{ TASK + "coverageServerHost='localhost' coverageServerUseHostFile='true' coverageServerTraceDir='t'", FILESET,
				"The coverage server host name cannot be used with the Use Host Files option" },
			{ TASK + "coverageServerUseHostFile='true'", FILESET,
				"The coverage server trace directory must be set inorder to use the coverage server." },
			{ TASK, FILESET + FILESET, "Only one <fileset> tag may be used with this task." },
			{ TASK, "<fileset dir='src' includes='none'/>",
				"At least one file must be added to the project for instrumentation" } };
		for (String[] refused : cases)
		{
			try
			{
				run(refused[0], refused[1]);
				// fail() throws an AssertionError, which is not a BuildException, so a build that
				// wrongly succeeds escapes the catch and fails the test.
				fail(refused[2]);
			}
			catch (BuildException e)
			{
				assertTrue(e.getMessage(), e.getMessage().startsWith(refused[2]));
			}
		}
	}

	@Test
	public void refusesSourcesInProjectFolder() throws IOException
	{
		// The task compares the project folder as given with the paths inside the fileset.
		file("src/target/inside/A.java", "class A {}");
		// Configuring the task directly keeps projectDir as the relative File "target/inside". The
		// source's fileset-relative path, target/inside/A.java, begins with that folder.
		Project project = new Project();
		project.init();
		MccabeProject task = new MccabeProject();
		task.setProject(project);
		task.setPcfTemplate(new File(TEMPLATE));
		task.setProgramName("P");
		task.setProjectDir(new File("target/inside"));
		FileSet fileSet = new FileSet();
		fileSet.setDir(new File(folder.getRoot(), "src"));
		task.addFileset(fileSet);
		try
		{
			task.execute();
			fail();
		}
		catch (BuildException e)
		{
			assertEquals("Can not parse files in the project directory target/inside.  Original source files should be used.",
				e.getMessage());
		}
	}

	@Test
	public void cleanDeletesOldProject() throws IOException
	{
		file("src/A.java", "class A {}");
		// The stale file sits in a subfolder of proj, so clean must remove whole directories as
		// well as files.
		File old = file("proj/old/old.pcf", "");
		run(TASK + "clean='true'", FILESET);
		assertFalse(old.exists());
		assertTrue(new File(folder.getRoot(), "proj/My_Prog.pcf").exists());
	}

	@Test
	public void failOnErrorFalseLogsErrorAndGoesOn() throws IOException
	{
		// With programName missing and failOnError false, no exception reaches the test, and
		// exactly one error is logged.
		run("pcfTemplate='" + TEMPLATE + "' failOnError='false'", FILESET);
		assertEquals(Arrays.asList("The programName attribute must be set."), errors);
	}

	/**
	 * The timeout ends the test if the task blocks on cli output it never reads.
	 */
	@Test(timeout = 60000)
	public void parseRunsCliAndReportsMcErrorLog() throws IOException
	{
		file("src/a/Full.java", "class Full {}");
		// The empty source is expected to yield two error lines: "In" padded with spaces before
		// the path, then a WARN line.
		file("src/a/Empty.java", "");
		run(TASK + "parse='true'", FILESET);
		assertTrue(log.indexOf("Parsing Project\n") >= 0);
		assertTrue(read("proj/mcerror.log").startsWith("cli: parse -pcf My_Prog.pcf\n"));
		assertEquals(2, errors.size());
		assertTrue(errors.get(0), errors.get(0).matches("In +a/Empty\\.java"));
		assertEquals("WARN: a/Empty.java is empty", errors.get(1));

		errors.clear();
		// The relative pcfTemplate resolves against the temporary folder. This template names no
		// source, so parse reports a CRIT line.
		file("bare.pcf", "PROGRAM %programname%\n");
		run("pcfTemplate='bare.pcf' programName='My Prog' projectDir='proj' parse='true'", FILESET);
		assertEquals(Arrays.asList("CRIT: My_Prog.pcf names no source file"), errors);

		// cli prints a line for each file, more than a pipe holds before the task reads it.
		for (int i = 0; i < 2000; i++)
		{
			file("big/a/b/SourceFileNumber" + i + ".java", "class C {}");
		}
		run(TASK + "parse='true'", "<fileset dir='big'/>");
		// By name, SourceFileNumber999 sorts last among 0 to 1999, so the test expects the log to
		// end with it, which shows the whole run was read.
		assertTrue(read("proj/mcerror.log").endsWith("cli: Processing a/b/SourceFileNumber999.java\n"));
	}

	@Test
	public void exportInstrumentsAndRunsOnlyCliExport() throws IOException
	{
		file("src/A.java", "class A {}");
		// With export set, the test expects the task to run cli export instead of parse and to
		// write an instrumented PCF even though instrument is not set.
		run(TASK + "parse='true' export='true'", FILESET);
		assertTrue(log.indexOf("Parsing and Exporting Instrumented Code\n") >= 0);
		assertTrue(log.indexOf("Parsing Project\n") < 0);
		assertTrue(read("proj/mcerror.log").startsWith("cli: export -pcf My_Prog.pcf\n"));
		String pcf = read("proj/My_Prog.pcf");
		assertTrue(pcf, pcf.contains("\nINSTDIR ") && pcf.contains("\ncw_Java_inst -JRE"));
	}

	@Test
	public void logGoesToBuildLogElseStandardError()
	{
		final List<String> lines = new ArrayList<String>();
		// The three levels map to printError, printWarning and println, and log() without a level
		// counts as a plain message.
		MccabeProject task = new MccabeProject();
		task.setBuildLog(new IBuildLog()
		{
			public void println(String message) { lines.add("println " + message); }
			public void printError(String message) { lines.add("printError " + message); }
			public void printWarning(String message) { lines.add("printWarning " + message); }
		});
		task.log("e", Project.MSG_ERR);
		task.log("w", Project.MSG_WARN);
		task.log("i");
		assertEquals(Arrays.asList("printError e", "printWarning w", "println i"), lines);

		// A task with no build log and no project writes to System.err, with ERROR: or WARNING:
		// prefixes.
		MccabeProject bare = new MccabeProject();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream oldErr = System.err;
		System.setErr(new PrintStream(err, true));
		try
		{
			bare.log("e", Project.MSG_ERR);
			bare.log("w", Project.MSG_WARN);
			bare.log("i");
		}
		finally
		{
			// Restoring System.err in finally keeps a failed assertion from leaving later output
			// captured.
			System.setErr(oldErr);
		}
		String n = System.lineSeparator();
		assertEquals("ERROR: e" + n + "WARNING: w" + n + "i" + n, err.toString());
	}
}
