package com.evdatec.anttasks;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;

/**
 * Ant task for generating McCabe Quality Reports from java programs.
 */
public class MccabeProject extends Task
{

	/**
	 * bool specifying that build should fail on any mccabe specific errors.
	 */
	protected boolean failOnError = true;
	/**
	 * Set of input files for the Ant task
	 */
	private FileSet fileSet;
	/**
	 * bool specifying whether multiple filesets are being added to this task.
	 */
	private boolean moreThanOneFileSet = false;
	/**
	 * BufferedReader for the input PCF file template.
	 */
	private BufferedReader pcfReader;
	/**
	 * The name of the program for iq to generate
	 */
	private String programName;
	/**
	 * The name of the IQ project directory, 
	 * e.g. /programs/Java/mccabe_file.java
	 */
	private File projectDir;
	/**
	 * directory to place instrumented classfiles into.
	 */
	private File instDir;
	/**
	 * directory to place Coverlet metric output files into.
	 */
	private File comDir;
	/**
	 * Host name of the qualification data coverage server
	 */
	private String coverageServerHost;
	/**
	 * Listen port on the coverage server for application trace connections
	 */
	private int coverageServerPort = 5150;
	/**
	 * Directory on the coverage server to place output
	 */
	private String coverageServerTraceDir;
	/**
	 * boolean indicating coverage server hosts files should be checked to determine coverage server locations
	 */
	private boolean coverageServerUseHostFile;
	/**
	 * Input value for the build log to print messages.
	 */
	private IBuildLog buildLog;
	/**
	 * Value determining whether or not to instrument the project in dynamic mode.
	 */
	protected boolean dynamicProject = false;
	/**
	 * Value determining whether or not the generated iq project should
	 * be parsed
	 */
	protected boolean doParse = false;
	/**
	 * Value determining whether or not the generated iq project should
	 * be parsed and exported.
	 */
	protected boolean doExport = false;
	/**
	 * Value determining whether or not the generated project
	 * directory is to be cleaned (where it is deleted and recreated.)
	 */
	protected boolean doClean = false;
	/**
	 * Value for the version of the java JRE that IQ will use to run against
	 */
	private String jre;
	/**
	 * File defining where to log instrumented tracefile entries
	 */
	private File traceFile;
        /**
         * JRE HOME
         */
        private String JreHome = null;
        /**
         * Runtime Classpath
         */
        private String ClassPath = null;
        
	/**
	 * Constructor.
	 */
	public MccabeProject()
	{
		super();
		// Set the JRE value based on the current JRE being used
		initializeJRE();
	}
	
	/**
	 * Initializes the jre value of the project.
	 */
	private void initializeJRE() {
		try {
			String version = System.getProperty ("java.version");
			if (version.startsWith ("1.1")) {
				jre = "jdk1.1";
				return;
			} else if (version.startsWith ("1.2")) {
				jre = "jdk1.2";
				return;
			} else if (version.startsWith ("1.3")) {
				jre = "jdk1.3";
				return;
			} else if (version.startsWith ("1.4")) {
				jre = "jdk1.4";
				return;
			} else if (version.startsWith ("1.5") || version.startsWith("5.0")) {
				jre = "jdk1.5";
				return;
			} else if (version.startsWith ("1.6")) {
				jre = "jdk1.6";
				return;
			} else if (version.startsWith ("1.7")) {
				jre = "jdk1.7";
				return;
			}
		} catch (RuntimeException re) {
			re.printStackTrace();
		}
		System.err.println("Warning: Unrecognized Java version in use. Setting IQ default mode to JDK1.3");
		jre = "jdk1.3";
		return;
	}
	
	/**
	 * Main method.
	 * No functionality.  
	 */
	public static void main(String[] args) {
		new MccabeProject();
	}
	
	/**
	 * Verifies that the ant task is being used properly.
	 * @throws BuildException if required project information is not specified.
	 */
	protected void validateInput() throws BuildException {
		if (pcfReader == null) {
			throw new BuildException ("The pcfTemplate attribute must be set to a valid file");
		}
		if (programName == null) {
			throw new BuildException ("The programName attribute must be set.");
		}
		// Accepts only values exactly six characters long starting with "jdk1.", so "jdk1.5"
		// passes but "jdk1.10" or "1.5" fails with the JRE error below.
		if (jre != null && jre.length ( ) == "jdk1.x".length ( ) && jre.startsWith ("jdk1.")) {
			if (projectDir == null) {
				// Defaults resolve in order because each builds on the last: projectDir from
				// programName, instDir under projectDir, comDir equal to instDir.
				projectDir = new File ("mccabe_" + programName);
			}
			if (instDir == null) {
				instDir = new File (projectDir.getAbsolutePath ( ) + "/inst");
			}
			if (comDir == null) {
				comDir = instDir;
			}
			// The directory is created here, during validation, so it exists even when no PCF is
			// generated later.
			if (!projectDir.isDirectory ( )) {
				boolean success = projectDir.mkdir ( );
				if (!success) {
					throw new BuildException ("The Project Directory, " +
								projectDir.getAbsolutePath() +
								"could not be created.");
				}
			}
			// A host name and the host-file option are mutually exclusive; the PCF can carry only
			// one of CHECK_HOSTS_FILE or SPECIFIED_COVERAGE_SERVER_ONLY.
			if ((coverageServerUseHostFile && coverageServerHost != null)) {
				throw new BuildException ("The coverage server host name cannot be used with the Use Host Files option");
			} 
			// The trace directory is required whenever a coverage server is used by either route;
			// with neither set, NO_COVERAGE_SERVER is written and no directory is needed.
			if (!((coverageServerUseHostFile == false && coverageServerHost == null)
				|| coverageServerTraceDir != null)) {
				throw new BuildException ("The coverage server trace directory must be set inorder to use the coverage server.");
			}
			if (moreThanOneFileSet) {
				throw new BuildException ("Only one <fileset> tag may be used with this task.");
			}
			// Export implies instrumentation and replaces a separate parse, so parse is switched
			// off to keep the CLI from running twice.
			if (doExport) {
				dynamicProject = true;
				doParse = false;
			}
		} else {
			throw new BuildException ("The Java JRE version must be set to" +
				"jdk1.1, jdk1.2, jdk1.3, jdk1.4, jdk1.5, or jdk1.6");
		}
	}
	
	/**
	 * Modifies the definition of the parse tag in the program.  Order 
	 * of operation:
	 * 1. Replace the %jre% placeholder for the actual JRE version.
	 * 2. If this is not a dynamic run (i.e. an instrumented project) then
	 * remove cw_Java_inst and replace with cw_Java and remove -PATHVEC, 
	 * -EVENTMAP and -BRANCHONLY if they exist.
	 * 
	 * @param parseTag	Parse tag for the program.
	 * @return Modified parse tag for the project.
	 */
	private StringBuffer modifyParseTag (String parseTag) {
		StringBuffer tmpBuffer = new StringBuffer(parseTag);
		int startIndex = 0;
		int endIndex = 0;
		// Only the last occurrence of each token is replaced or removed; a template with repeated
		// tokens keeps the earlier ones.
		if ( (startIndex = tmpBuffer.toString().lastIndexOf("%jre%")) >= 0) {
			endIndex = startIndex + "%jre%".length( );
			tmpBuffer.replace (startIndex, endIndex, jre);
		}
		// Non-instrumented runs switch to the plain parser name and drop the instrumentation-only
		// flags.
		if (dynamicProject == false) {
			int subStartIndex;
			// This runs before the flag deletions, which search for different text, so the order
			// of these steps does not change the result.
			if ( (subStartIndex = tmpBuffer.toString().lastIndexOf("cw_Java_inst")) > -1) {
				int subEndIndex = subStartIndex + "cw_Java_inst".length( );
				tmpBuffer.replace (subStartIndex, subEndIndex, "cw_Java");
			}
			if ( (subStartIndex = tmpBuffer.toString().lastIndexOf("-PATHVEC")) > -1) {
				int subEndIndex = subStartIndex + "-PATHVEC".length( );
				tmpBuffer.delete (subStartIndex, subEndIndex);
			}
			if ( (subStartIndex = tmpBuffer.toString().lastIndexOf("-EVENTMAP")) > -1) {
				int subEndIndex = subStartIndex + "-EVENTMAP".length( );
				tmpBuffer.delete (subStartIndex, subEndIndex);
			}
			if ( (subStartIndex = tmpBuffer.toString().lastIndexOf("-BRANCHONLY")) > -1) {
				int subEndIndex = subStartIndex + "-BRANCHONLY".length( );
				tmpBuffer.delete (subStartIndex, subEndIndex);
			}
		}
		return tmpBuffer;
	}
	
        /**
         * Sets the JRE home appended to each source file line of the PCF.
         */
        
        public void setJreHome(String jreHome)
        {
            JreHome = jreHome;
        }
        
         public void setClassPath(String classP)
        {
            ClassPath = classP;
        }
        
        
	/**
	 * Modifies the project PCF with information from the task attributes.
	 * @throws BuildException if Exceptions or RuntimeExceptions are thrown during
	 * processing.
	 */
	private void generateNewPCF() throws BuildException {
		// make sure the IQ project directory exists
		if (!projectDir.exists ( )) {
			boolean success = projectDir.mkdir ( ); 
			if (!success) {
				throw new BuildException ("Unable to create project directory: " +
					projectDir);
			}
		}
		
		BufferedWriter out = null;
		try {
			// The PCF is named after programName, and doParse and doExport pass that same name to
			// the CLI, so the names must stay in step.
			String newPCFName = 	projectDir.getAbsolutePath ( ) + 
									File.separator + programName + ".pcf";
			out = new BufferedWriter(new FileWriter(newPCFName));
			String line = pcfReader.readLine ( );
			while (line != null) {
				int startIndex;
				int endIndex;
				StringBuffer outBuffer = new StringBuffer (line);
				// Tokens are matched case-insensitively, but each line holds at most one token
				// because the branches are exclusive and checked in this order.
				String lineLowerCase = line.toLowerCase ( );
				
				// program name replacement
				if ((startIndex = lineLowerCase.lastIndexOf("%programname%")) >= 0) {
					endIndex = startIndex + "%programname%".length( );
					outBuffer.replace (startIndex, endIndex, programName);
				} else if ((startIndex = lineLowerCase.lastIndexOf("%instdir%")) >= 0) {
					//instrumentation dir replacement
					if (dynamicProject) {
						endIndex = startIndex + "%instdir%".length( );
						outBuffer.replace (startIndex, endIndex, instDir.toString ( ));
					} else {
						// skip line if not instrumenting project
						line = pcfReader.readLine ( );
						continue;
					}
				} else if ((startIndex = lineLowerCase.lastIndexOf("%instfile%")) >= 0) {
					// inst file
					if (dynamicProject) {
						endIndex = startIndex + "%instfile%".length( );
						if (traceFile == null) {
							String file = (instDir.toString ( ) + File.separator + "inst.out");
							outBuffer.replace (startIndex, endIndex, file);
						} else {
							outBuffer.replace (startIndex, endIndex, traceFile.getAbsolutePath());
						}
					} else {
						// skip line if not instrumenting project
						line = pcfReader.readLine ( );
						continue;
					}
				} else if ((startIndex = lineLowerCase.lastIndexOf("%comdir%")) >= 0) {
					//coverlet directory replacement
					if (dynamicProject) {
						endIndex = startIndex + "%comdir%".length( );
						outBuffer.replace (startIndex, endIndex, comDir.toString ( ));
					} else {
						// skip line if not instrumenting project
						line = pcfReader.readLine ( );
						continue;
					}
				} else if ((startIndex = lineLowerCase.lastIndexOf("%coverageserver%")) >= 0) {
					// coverage server replacement
					String replaceString = getCoverageServerString();
					endIndex = startIndex + "%coverageserver%".length( );
					outBuffer.replace (startIndex, endIndex, replaceString);
				} else if ((startIndex = lineLowerCase.lastIndexOf("%sourcedir%")) >= 0) {
					//source dir replacement
					endIndex = startIndex + "%sourcedir%".length( );
					// Requires a fileset; without one, fileSet is null and the resulting exception
					// becomes a BuildException.
					outBuffer.replace (startIndex, endIndex, 
						fileSet.getDir (getProject()).getAbsolutePath ( ));
				} else if ((startIndex = lineLowerCase.lastIndexOf("%sourcefile%")) >= 0) {
					DirectoryScanner ds;
					String[] files;
					// source file replacement
					outBuffer = new StringBuffer ( );
					// get modified parse tag, and write one line per source file
					String modifiedLine = new String (modifyParseTag (line));
					// get the files contained in the fileset
					ds = fileSet.getDirectoryScanner (getProject ( ));
					files = ds.getIncludedFiles ( );
					
					if (files.length > 0) {
						for (int i = 0; i < files.length; i ++) {
							StringBuffer tmpBuffer;
							// Rejects any included path that contains the project directory text,
							// so the generated project is never parsed as input.
							if (files[i].indexOf (projectDir.toString ( )) >= 0) {
								throw new BuildException ("Can not parse files in the project directory " + 
									projectDir.toString ( ) + ".  Original source files should be used.");
							}
							tmpBuffer = new StringBuffer (modifiedLine);
							startIndex = tmpBuffer.toString ( ).lastIndexOf ("%sourcefile%");
							endIndex = startIndex + "%sourcefile%".length();
							tmpBuffer.replace (startIndex, endIndex, 
								files[i]);
							outBuffer.append (tmpBuffer.toString ( ));
                                                        if (JreHome != null)
                                                        {
                                                            outBuffer.append(" -JREHOME " + JreHome);
                                                        }
                                                        if (ClassPath != null)
                                                        {
                                                            // The trailing space keeps the classpath apart from
                                                            // anything that follows on the line.
                                                            outBuffer.append(" -CLASSPATH " + ClassPath + " ");
                                                        }
							outBuffer.append('\n');
						}
					} else {
						// An empty fileset is an error rather than producing a PCF with no
						// sources.
						throw new BuildException ("At least one file must be added to the project for instrumentation");
					}
				}	
				// Source-file lines already end with a newline, so a blank line follows their
				// block.
				outBuffer.append ('\n');
				out.write (outBuffer.toString( ), 0, outBuffer.length ( ));
				line = pcfReader.readLine ( );
			}
			log ("Creating McCabe Project PCF " + newPCFName);
		} catch (RuntimeException re) {
			// Runtime errors, including the BuildExceptions thrown above, are rethrown with only
			// their message, which drops the original stack trace.
			throw new BuildException (re.getMessage ( ));
		} catch (Exception e) {
			e.printStackTrace ( );
			throw new BuildException (e.getMessage ( ));
		} finally {
			if (out != null) {
				try {
					out.close ( );
				} catch (IOException ioe) {
					ioe.printStackTrace ( );
					throw new BuildException (ioe.getMessage ( ));
				}
			}
			// The template reader is closed after one use, so a task instance can generate the PCF
			// only once without setting the template again.
			if (pcfReader != null) {
				try {
					pcfReader.close ( );
				} catch (IOException ioe) {
					ioe.printStackTrace ( );
					throw new BuildException (ioe.getMessage ( ));
				}
			}
		}
	}
	
	/**
	 * Modifies the %coverageserver% tag in the template PCF file.
	 * @return String containing the appropriate IDSS/iq parameters for
	 * the program coverage attribute.
	 */
	private String getCoverageServerString () {
            // Neither host nor host-file means coverage is off. For example, host "srv" and port
            // 5150 produce a four-line block ending in CS_INSTOUT with the quoted trace directory.
            if (! coverageServerUseHostFile && coverageServerHost == null) {
                return "NO_COVERAGE_SERVER";
            }
                
            StringBuffer rtnValue = new StringBuffer ( );
            if (coverageServerUseHostFile) { 
                rtnValue.append ("CHECK_HOSTS_FILE\n");
            } else { 
                rtnValue.append ("SPECIFIED_COVERAGE_SERVER_ONLY\n");
                rtnValue.append ("CS_HOST_NAME " + coverageServerHost + "\n");
            }
            rtnValue.append ("CS_PORT " + coverageServerPort + "\n");
            rtnValue.append ("CS_INSTOUT \"" + coverageServerTraceDir + "\"");
            return rtnValue.toString ( );
	}
        
        /**
         * 
         * Deletes a directory and all of its contents
         */
        
        private boolean deleteDir(File dir)
        {
            // Children are removed depth-first, and the first failure stops the walk, leaving the
            // tree partly deleted.
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i=0; i<children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                    	return false;
                    }
                }
            }
            // The directory is now empty so delete it
            return dir.delete();
        }
	
	/**
	 * Function to delete the old project if this run is to be 
	 * considered a clean run.
	 */
	private void doClean ( ) throws BuildException { 
		try {
			if (projectDir.exists ( ) ) {
				log ("Deleting existing project " + projectDir.toString ( ));	
				if (!deleteDir ( projectDir )) {
					throw new BuildException ("Unable to delete existing project folder");
				}
			}
		} catch (SecurityException se) {
			throw new BuildException (se.getMessage ( ));
		} 
	}
	
	/**
	 * Runs a specified command as a separate process and waits until
	 * the process has terminated.
	 * @param cmd				command to run and its arguments
	 * @param workingDir 	working dir for the command to execute
	 * @throws BuildException if the process has an IOException
	 * or is interupted while waiting.
	 */
	protected void runCommand (String[] cmd, File workingDir) throws BuildException {
		try {
			// This appended argument asks the CLI to write mcerror.log, which readMcErrorLog reads
			// after the run.
			cmd = Arrays.copyOf (cmd, cmd.length + 1);
			cmd[cmd.length - 1] = "MC_WRITE_LOG=1";
			Process child = new ProcessBuilder (cmd).directory (workingDir).redirectErrorStream (true).start ( );
			// The exit code is ignored and the output is read only so the CLI never blocks on a full
			// pipe; failures are reported only through mcerror.log.
			InputStream output = child.getInputStream ( );
			byte[] buffer = new byte[4096];
			while (output.read (buffer) != -1) {
			}
			output.close ( );
			child.waitFor ( );
		} catch (IOException ioe) {
			throw new BuildException ("Error running CLI: " + ioe.getMessage ( ));
		} catch (InterruptedException ie) {
			throw new BuildException ("Error running CLI: " + ie.getMessage ( ));
		}
	}
	
	/**
	 * Function that will print a message executes the CLI export command based on
	 * the current PCF. 
	 * @throws BuildException if Exceptions are thrown while running the CLI export command
	 */
	private void doExport ( ) throws BuildException {
		log ("Parsing and Exporting Instrumented Code"); 
		runCommand (new String[] {"cli", "export", "-pcf", programName + ".pcf"}, projectDir);
	}
	
	/**
	 * Function that will print a message and execute the CLI parse command based on
	 * the current PCF. 
	 * @throws BuildException if Exceptions are thrown while running the CLI parse command
	 */
	private void doParse ( ) throws BuildException {
		log ("Parsing Project"); 
		runCommand (new String[] {"cli", "parse", "-pcf", programName + ".pcf"}, projectDir);
	}
	
	/**
	 * Reads the mcerror.log file for the project and logs warning/error OUTPUT
	 */
	private void readMcErrorLog ( ) { 
		BufferedReader reader = null;
		File mcErrorLog = new File (projectDir, "mcerror.log");
		if (mcErrorLog.exists ( )) {
			try {
				reader = new BufferedReader (new FileReader (mcErrorLog));
				String line = reader.readLine ( );
				String[] includePatterns = {"WARN", "CRIT"};
				
				String fileProcessing = "";
				
				while (line != null) {
					// Remembers the current file so it is printed once, ahead of the first WARN or
					// CRIT line that follows it.
					if (line.startsWith ("cli: Processing")) {
						fileProcessing = "In " + line.substring ("cli: Processing".length());
					} else {
						for (int i = 0; i < includePatterns.length; i ++) {
							if (line.startsWith (includePatterns[i])) {
								if (!fileProcessing.equals ("")) {
									log (fileProcessing, Project.MSG_ERR);
								}
								log (line, Project.MSG_ERR);
								// Cleared so the file name is not repeated for later messages from
								// the same file.
								fileProcessing = "";
								break;
							}
						}
					}
					line = reader.readLine ( );
				}
			} catch (FileNotFoundException fnfe) {
				log (fnfe.getMessage ( ));
			} catch (IOException ioe) {
				log (ioe.getMessage ( ));
			} finally {
				try {
					reader.close ( );
				} catch (IOException ioe) {
					ioe.printStackTrace ( );
				} catch (NullPointerException npe) {
					// do nothing
				}
			}
		}
	} 
	
	/**
	 * Logging function to be used to print messages
	 * @param msg 		The message to print
	 * @param msgLevel	the level/type of message to log/print.
	 */
	public void log(String msg, int msgLevel){
		// Log routing priority: the IBuildLog, then the Ant project, then stderr when running
		// outside Ant.
		if (buildLog != null) {
			if (msgLevel == Project.MSG_ERR) {
				buildLog.printError (msg);
			} else if (msgLevel == Project.MSG_WARN) {
				buildLog.printWarning (msg);
			} else {
				buildLog.println (msg);
			}
		} else if (project != null) {
			super.log(msg, msgLevel);
		} else {
			if (msgLevel == Project.MSG_ERR) {
				System.err.println ("ERROR: " + msg);
			} else if (msgLevel == Project.MSG_WARN) {
				System.err.println ("WARNING: " + msg);
			} else {
				System.err.println (msg);
			}
		}
	}
	
	/**
	 * Executes the task.
	 * @throws BuildException on any exception triggered by the execute call.
	 */
	public void execute() throws BuildException {
		try {
			validateInput();
			// Validation runs first because it fills in the default directories that the later
			// steps use.
			log ("Starting McCabe Project task");
			// Clean runs after validation has created projectDir, so the directory is deleted and
			// then recreated by generateNewPCF.
			if (doClean) {
				doClean();
			}
			generateNewPCF();
			if (doParse) {
				doParse();
			}
			if (doExport) {
				doExport();
			}
			log ("Task successfully completed");
		} catch (BuildException e) {
			// When failOnError is false, errors are only logged and the build continues.
			if (failOnError) {
				throw e;
			} else {
				log (e.getMessage ( ), Project.MSG_ERR);
			}
		} finally {
			// The error log is read even after a failure, so CLI diagnostics are always reported.
			readMcErrorLog ( );
			cleanUp ( );
		}
	}
	
	/**
	 * Cleanup function.
	 */
	protected void cleanUp ( ) {
		// Closes the template reader when a failure came before generateNewPCF could close it.
		try {
			if (pcfReader != null) {
				pcfReader.close ( );
			}
		} catch (IOException ioe) {
			ioe.printStackTrace ( );
		}
	}
	
	/**
	 * Ant attribute to be used for adding files to the project.
	 * @param set	source fileset for the task.
	 */
	public void addFileset (FileSet set) {
		if (fileSet == null) {
			fileSet=set;
		} else {
			// Only the first fileset is kept; a second one is recorded so validateInput can reject
			// the task.
			moreThanOneFileSet = true;
		}
	}
	
	/**
	 * Ant attribute that sets a bool to determine whether or not to
	 * fail the build on errors.
	 * @param onError set to true if build should fail on errors.
	 */
	public void setFailOnError (boolean onError) {
		failOnError = onError;
	}
	
	/**
	 * Ant attribute that sets a bool to determine whether or not to instrument
	 * the project.
	 * @param instFlag	value for the setting, (default false)
	 */
	public void setInstrument (boolean instFlag) {
		dynamicProject = instFlag;
	}
	
	/**
	 * Ant attribute that sets a bool to determine whether or not to export project info
	 * as defined in the PCF.
	 * @param flag	value for export setting
	 */
	public void setExport (boolean flag) {
		doExport = flag;
	}
	
	/**
	 * Ant attribute that sets a bool to determine whether or not to delete the old project
	 * data from the project directory before generating any project data.
	 * @param flag	value for delete old project data flag
	 */
	public void setClean (boolean flag) {
		doClean = flag;
	}
	
	/**
	 * Ant attribute that sets a bool to determine whether or not to parse project info
	 * using the PCF and source files listed.
	 * @param flag	value for parse project flag
	 */
	public void setParse (boolean flag) {
		doParse = flag;
	}
	
	/**
	 * Ant attribute that sets the template PCF file to read.
	 * Ignored if the file is null or does not exist.
	 * @param pcf	template PCF file
	 */
	public void setPcfTemplate (File pcf) {
		if (pcf != null && pcf.exists()) {
			try {
				// A missing file leaves pcfReader unset, which validateInput then reports.
				pcfReader = new BufferedReader (new FileReader(pcf));
			} catch (FileNotFoundException fnfe) {
			}
		} 
	}
	
	/**
	 * Sets the stream to read the template PCF from.
	 * Ignored if the stream is null.
	 * @param stream	stream containing the template PCF
	 */
	public void setPcfTemplate (InputStream stream) {
		if (stream != null) {
			pcfReader = new BufferedReader (new InputStreamReader (stream));
		} 
	}
	
	/**
	 * @param dir 	directory for the project, i.e. where files will be copied to 
	 * and from to generate the project
	 */
	public void setProjectDir (File dir) {
		projectDir = dir;
	}
	
	/**
	 * @param name	name of the iq project
	 */
	public void setProgramName (String name) {
		// Spaces become underscores because the name is used in file and directory names and in
		// CLI arguments.
		programName = name.replace (' ', '_');
	}
	
	/**
	 * @param dir 	directory to place the instrumented files into
	 */
	public void setInstDir (File dir) {
		instDir = dir;
	}
	
	/**
	 * @param hostName 	hostname of the coverage server.  Leave 
	 * blank if host file check is desired.
	 */
	public void setCoverageServerHost (String hostName) {
		coverageServerHost = hostName;
	}
	
	/**
	 * @param portNumber 	port number of the coverage server.  
	 * (Default = 5150)
	 */
	public void setCoverageServerPort (int portNumber) {
		coverageServerPort = portNumber;
	}
	
	/**
	 * @param dir 		directory to dump qualification data 
	 * to on the coverage server filesystem.
	 */
	public void setCoverageServerTraceDir (String dir) {
		coverageServerTraceDir = dir;
	}
	
	/**
	* @param tFile		file to write out trace data to
	*/
	public void setInstFile (File tFile) {
		traceFile = tFile;
	}
	
	/**
	 * @param useHostFile		use host file when trying to find the coverage server
	 * IP for qualification data
	 */
	public void setCoverageServerUseHostFile (boolean useHostFile) {
		coverageServerUseHostFile = useHostFile;
	}
	
	/**
	 * @param dir		directoyr to save coverlet directory to
	 */
	public void setComDir (File dir) {
		comDir = dir;
	}
	
	/**
	 * @param log		buildLog object to use
	 */
	public void setBuildLog (IBuildLog log) {
		buildLog = log;
	}
	
	/**
	 * @param javaVersion		JRE version of the iq project (Defaults to matching 
	 * installed jdk).
	 */
	public void setJRE (String javaVersion) {
		// Lowercased so "JDK1.5" passes the "jdk1." check.
		jre = javaVersion.toLowerCase ( );
	}
}
