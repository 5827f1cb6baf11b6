package com.ibm.websphere.personalization.publish;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.publish.cli.ArgumentParser;
import com.ibm.websphere.personalization.publish.cli.PrintWriterPublishTaskStatus;
import com.ibm.websphere.personalization.publish.cli.PublishSettings;
import com.ibm.websphere.personalization.publish.cli.UsageException;
import com.ibm.websphere.personalization.publish.task.LoadFromFileSystemTask;

import java.util.Locale;

/**
 * Imports information into the PZN publish repositories.
 * <p>
 * This parses the command line into publish settings, prints the task,
 * and runs a load from the file system, reporting status to standard output.
 * If the arguments are not valid, the usage is printed instead.
 */
public class PznLoad {

	/** the class used to perform logging */
	private static final Logger log = LogFactory.getLog(PznLoad.class);

	/**
	 * Performs the load as a standalone command line application.
	 * @param args the arguments specified on the command line
	 */
	public static void main(final String[] args) {
		
		if (log.isEntryExitEnabled())
			log.entering(PznLoad.class.getName(), "main", new Object[] { args });
		
		ArgumentParser argParser = new ArgumentParser(args);
		PublishSettings settings = null;
		try {
			// Invalid or incomplete arguments surface as UsageException.
			settings = argParser.resolveSettings();
		} catch (UsageException x) {
			// On bad arguments only the usage is printed, and no task is created or run.
			x.printUsage(System.out);
			return;
		}

		// The task description is printed before any work starts, so it appears even if the load
		// fails.
		settings.printTask(System.out);

		// Status goes to standard output in the JVM default locale, under a newly generated task
		// ID.
		PrintWriterPublishTaskStatus status =
			new PrintWriterPublishTaskStatus(settings.generateTaskId(), settings.getPublishTaskInfo(), settings.getUserInfo(), System.out, Locale.getDefault());
		
		LoadFromFileSystemTask loadTask = new LoadFromFileSystemTask(status, settings);
		// run() is called directly, so the load executes on the main thread and main returns only
		// after it ends.
		loadTask.run();
		
		loadTask.getStatus();

		if (log.isEntryExitEnabled())
			log.exiting(PznLoad.class.getName(), "main");
	}
}
