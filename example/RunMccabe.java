import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;

import com.evdatec.anttasks.MccabeProject;
import com.evdatec.anttasks.ProgramBuild;
import com.evdatec.anttasks.ProgramMain;

/**
 * Runs the mccabe task outside the Ant launcher: ProgramMain runs a ProgramBuild that writes an
 * instrumented project for example/src and exports it. Run from the project's folder.
 */
public class RunMccabe
{
	public static void main(String[] args) throws Throwable
	{
		// The relative path resolves against the working folder, so this only finds the template
		// when run from the project's folder.
		final InputStream template = new FileInputStream("example/template.pcf");
		ProgramMain programMain = new ProgramMain(new ProgramBuild()
		{
			public void execute(Project project)
			{
				MccabeProject task = new MccabeProject();
				task.setProject(project);
				task.setTaskName("mccabe");
				task.setPcfTemplate(template);
				task.setProgramName("Hello Export");
				FileSet fileSet = new FileSet();
				fileSet.setDir(new File("example/src"));
				task.addFileset(fileSet);
				task.setInstrument(true);
				// Export also instruments and runs only cli export, as
				// exportInstrumentsAndRunsOnlyCliExport checks, so parse need not be set.
				task.setExport(true);
				task.execute();
				// System.out is sent into the build log while the build runs.
				System.out.println("Exported " + new File("mccabe_Hello_Export").getAbsolutePath());
			}
		});
		// Build failures are logged and then rethrown, so they leave main as its declared
		// Throwable.
		programMain.executeBuild();
	}
}
