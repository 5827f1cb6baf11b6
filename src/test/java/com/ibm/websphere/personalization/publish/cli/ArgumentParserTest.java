/*
 * Checks how ArgumentParser turns pznload switches into settings. usageError runs resolveSettings
 * and expects a UsageException, checks that the printed usage lists --targetrepository, and
 * returns the exception's error key. settingsReachTheRequest follows resolved values into the
 * request info, the task info and the servlet URL.
 */
package com.ibm.websphere.personalization.publish.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.websphere.personalization.publish.PublishMessages;
import com.ibm.websphere.personalization.publish.request.PublishRequestInfoImpl;
import com.ibm.websphere.personalization.publish.task.DeleteMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

/**
 * The switch rules of pznload.
 */
public class ArgumentParserTest {

	private static String usageError(String... args) throws Exception {
		try {
			new ArgumentParser(args).resolveSettings();
		} catch (UsageException ex) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ex.printUsage(new PrintStream(out, true, "UTF-8"));
			String printed = out.toString("UTF-8");
			assertTrue(printed, printed.contains("--targetrepository"));
			// --help gives a usage exception whose error key is null.
			return ex.getErrorKey();
		}
		// fail throws, so the return below is never reached; it only satisfies the compiler.
		fail("no usage error for " + String.join(" ", args));
		return null;
	}

	@Test
	public void badSwitchesPrintTheirMessageAndTheUsage() throws Exception {
		// The temp file exists, so the check for missing input files passes; only its path is
		// used.
		String file = File.createTempFile("ArgumentParserTest", ".xml").getPath();
		assertNull(usageError("--help", "--username", "u", file));
		assertEquals("publish.pznload.error.noUser", usageError("--password", "p", file));
		assertEquals("publish.pznload.error.noPassword", usageError("--username", "u", file));
		assertEquals("publish.pznload.error.unrecognizedArgument_S", usageError("--user", "u", file));
		// Switches after the file list are refused with argListNotAtEnd.
		assertEquals("publish.pznload.error.argListNotAtEnd", usageError("--username", "u", file, "--password", "p"));
		// "--UserName" counts as a second "--username", so switch names are compared without
		// regard to case.
		assertEquals("publish.pznload.error.duplicateArgument_S", usageError("--username", "u", "--UserName", "v", file));
		assertEquals("publish.pznload.error.noInputFiles", usageError("--username", "u", "--password", "p"));
		assertEquals("publish.pznload.error.inputFileNotFound", usageError("--username", "u", "--password", "p", file + ".missing"));
		// "nowhere" is refused as a server URL.
		assertEquals("publish.pznload.error.invalidUrl", usageError("--username", "u", "--password", "p", "--serverurl", "nowhere", file));

		// The key must resolve to real text with its argument filled in, not to text starting with
		// "!".
		String message = new PublishMessages(Locale.getDefault()).getString("publish.pznload.error.unrecognizedArgument_S", new Object[] {"user"});
		assertTrue(message, message.contains("user") && !message.startsWith("!"));
	}

	@Test
	public void settingsReachTheRequest() throws Exception {
		String file = File.createTempFile("ArgumentParserTest", ".xml").getPath();
		// An empty password is accepted.
		PublishSettings settings = new ArgumentParser(new String[] {"--username", "u", "--password", "",
			"--targetworkspace", "staging", "--targetrepository", "jcr/other", "--targetpath", "a/b", "--deleteall", file}).resolveSettings();

		PublishRequestInfoImpl request = settings.getPublishRequestInfo("t", Calendar.getInstance());
		assertEquals("staging", request.getTargetWorkspace());
		assertEquals("jcr/other", request.getTargetRepository());
		assertEquals(DeleteMode.DELETE_ALL, request.getDeleteMode());
		assertEquals("u", request.getOwnerId());
		// A relative target path gains a leading slash: "a/b" becomes "/a/b".
		assertEquals("/a/b", settings.getPublishTaskInfo().getPublishTargetPath());
		// With no --serverurl, the default servlet URL is used.
		assertEquals("http://localhost:10040/wps/pznpublish/pznpublishtarget", settings.getTargetPublishServletUrl().toString());

		// With no delete or path switches, the mode is NO_DELETE and the target path is "/".
		settings = new ArgumentParser(new String[] {"--username", "u", "--password", "p", file}).resolveSettings();
		assertEquals(DeleteMode.NO_DELETE, settings.getPublishRequestInfo("t", Calendar.getInstance()).getDeleteMode());
		assertEquals("/", settings.getPublishTaskInfo().getPublishTargetPath());
	}
}
