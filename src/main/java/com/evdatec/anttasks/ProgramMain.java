package com.evdatec.anttasks;

import java.io.PrintStream;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.BuildLogger;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.DemuxOutputStream;
import org.apache.tools.ant.Project;

/**
 * Runs a ProgramBuild outside the Ant launcher, with a DefaultLogger attached and System output
 * sent into the project log.
 */
public class ProgramMain
{
	private Project project;
	private BuildLogger buildLogger;
	private PrintStream outputPrintStream = System.out;
	private PrintStream errorPrintStream = System.err;
    private boolean emacsMode = false;
	private int msgOutputLevel = Project.MSG_INFO;
    private ProgramBuild programBuild;

    public ProgramMain(ProgramBuild programBuild)
    {
        project = new Project();
        project.init();
        this.programBuild = programBuild;
        // The logger must exist before the setters below, which forward every value to it.
        buildLogger = new DefaultLogger();
        setMessageOutputLevel(Project.MSG_INFO);
        setOutputPrintStream(System.out);
        setErrorPrintStream(System.err);
        setEmacsMode(false);
        addBuildListener(buildLogger);
    }

    public ProgramMain()
    {
        // Without a ProgramBuild, executeBuild fails until setProgramBuild is called.
        this(null);
    }

	/**
	 * Add a build listener to the project.
	 * @param buildListener BuildListener instance to be added to the project.
	 */
	public void addBuildListener(BuildListener buildListener)
	{
		project.addBuildListener(buildListener);
	}
	
	/**
	 * Remove a build listener from the project.
	 * @param buildListener Previously added BuildListener to be removed from the project.
	 */	
	public void removeBuildListener(BuildListener buildListener)
	{
		project.removeBuildListener(buildListener);
	}
	
	/**
	 * Returns the list of all added build listeners.
	 * @return Vector of BuildListener instances that have been added to the project.
	 */
	public Vector getBuildListeners()
	{
		return project.getBuildListeners();
	}
	
	/**
	 * Set the build logger output print stream to the passed argument.
	 * @param outputPrintStream PrintStream to be set as the build's logger print stream
	 */
	public void setOutputPrintStream(PrintStream outputPrintStream)
	{
		this.outputPrintStream = outputPrintStream;
		buildLogger.setOutputPrintStream(outputPrintStream);
	}
	
	/**
	 * Returns the current ouput print stream.
	 * @return The build's logger output print stream
	 */
	public PrintStream getOutputPrintStream()
	{
		return outputPrintStream;
	}
	
	/**
	 * Set the build logger error print stream to the passed argument.
	 * @param errorPrintStream PrintStream to be set as the build's logger error print stream
	 */
	public void setErrorPrintStream(PrintStream errorPrintStream)
	{
		this.errorPrintStream = errorPrintStream;
		buildLogger.setErrorPrintStream(errorPrintStream);
	}
	
	/**
	 * Returns the current error print stream.
	 * @return The build's logger error print stream
	 */
	public PrintStream getErrorPrintStream()
	{
		return errorPrintStream;
	}
	
	/**
	 * Set emacs mode to true or false. Emacs mode generates logs in a format that is consistent
     * with Emacs error parsing, ie <file>:<line>: <error>
	 * @param emacsMode true = emacs mode, false = default mode
	 */
	public void setEmacsMode(boolean emacsMode)
	{
		this.emacsMode = emacsMode;
		buildLogger.setEmacsMode(emacsMode);
	}
	
	/**
	 * Checks whether emacs mode is on.
     * @return true = emacs mode, false = default mode
	 */
	public boolean isEmacsMode()
	{
		return emacsMode;
	}
	
	/**
	 * Set the message output level. 
	 * @param msgOutputLevel Integer value higher means more output. 
	 */
	public void setMessageOutputLevel(int msgOutputLevel)
	{
		this.msgOutputLevel = msgOutputLevel;
		buildLogger.setMessageOutputLevel(msgOutputLevel);
	}
	
	/**
	 * Returns the message output level. 
	 * @return Integer value higher means more output. 
	 */
	public int getMessageOutputLevel()
	{
		return msgOutputLevel;
	}

    /**
     * Sets the ProgramBuild object to be executed by the executeBuild() method.
     * @param programBuild
     */
    public void setProgramBuild(ProgramBuild programBuild)
    {
        this.programBuild = programBuild;
    }

    /**
     * Returns the programBuild object previously passed in
     * @return ProgramBuild The object that was previously passed in via the
     *                      setProgramBuild() method.
     */
    public ProgramBuild getProgramBuild()
    {
        return programBuild;
    }

    /**
     * Executes the build.
     * @throws BuildException The build threw a build exception
     * @throws Throwable The build threw some other throwable. Subclasses should override
     *                   this method to respond to exceptional events in their own desired manner.
     */
    public void executeBuild() throws BuildException, Throwable
    {
        // The streams are saved before they are replaced, so the finally block can restore them
        // even if the build throws.
        PrintStream oldOutputStream = System.out;
        PrintStream oldErrorStream = System.err;

        if (programBuild == null)
        {
            String message = "No ProgramBuild object specified. Build terminated";
            project.log(message);

            throw new BuildException(message);
        }

        try
        {
            //Demux System.out and System.err so messages get logged via the BuildListener interface
            System.setOut(new PrintStream(new DemuxOutputStream(project, false)));
            System.setErr(new PrintStream(new DemuxOutputStream(project, true)));

            programBuild.execute(project);
        }
        catch (BuildException buildException)
        {
            // Logged while the streams are still redirected, so the exception appears in the build
            // log before it is rethrown.
            project.log(buildException.toString()); //dump exception to the build log
            throw buildException;
        }
        catch (Throwable throwable)
        {
            project.log(throwable.toString()); //dump exception to the build log
            throw throwable;
        }
        finally
        {
            //restore System streams
            System.setOut(oldOutputStream);
            System.setErr(oldErrorStream);
        }
    }
}
