/*
 * Runs the pznload command line in-process through PznLoad.main against the PublishServer servlet.
 * pznload swaps System.out to capture what it prints. The tests check that output against messages
 * looked up with PublishMessages in the default locale, and check the repository afterwards.
 * ruleFile writes each input as a single-node system-view document in a temp file.
 */
package com.ibm.websphere.personalization.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;

/**
 * pznload as a user runs it: PznLoad.main against the publish servlet.
 */
public class PznLoadTest {

	/**
	 * Messages are resolved for the default locale, so the assertions compare against printed text
	 * rather than message keys.
	 */
	private static final PublishMessages MESSAGES = new PublishMessages(Locale.getDefault());

	/** @return a system-view file holding one rule node, optionally referencing another node */
	static File ruleFile(String name, String uuid, String text, String referenceUuid) throws Exception {
		// Declares the sv namespace on the node itself and has no XML declaration. Values are
		// inserted without escaping, and the campaign reference property is added only when a uuid
		// is given for it.
		String xml = "<sv:node xmlns:sv=\"http://www.jcp.org/jcr/sv/1.0\" sv:name=\"" + name + "\">"
			+ "<sv:property sv:name=\"jcr:uuid\" sv:type=\"pt:string\"><sv:value>" + uuid + "</sv:value></sv:property>"
			+ "<sv:property sv:name=\"jcr:nodeType\" sv:type=\"pt:name\"><sv:value>ibmpersonalization:rule</sv:value></sv:property>"
			+ "<sv:property sv:name=\"ibmpersonalization:ruleText\" sv:type=\"pt:string\"><sv:value>" + text + "</sv:value></sv:property>"
			+ (referenceUuid == null ? "" : "<sv:property sv:name=\"ibmpersonalization:campaign\" sv:type=\"pt:reference\"><sv:value>"
				+ referenceUuid + "</sv:value></sv:property>")
			+ "</sv:node>";
		// createTempFile needs a prefix of at least three characters, which the names "old" and
		// "new" just meet.
		File file = File.createTempFile(name, ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** Runs pznload and returns what it prints. */
	static String pznload(String... args) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream systemOut = System.out;
		// Prints are decoded as UTF-8. The finally block restores System.out even when main
		// throws, so later tests print normally.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			PznLoad.main(args);
		} finally {
			System.setOut(systemOut);
		}
		return out.toString("UTF-8");
	}

	@Test
	public void loadsTwoFilesIntoTheTargetWorkspace() throws Exception {
		// The rule references the campaign by uuid PznLoadTest-2, and both files go in one run, so
		// the reference is resolved within the same publish.
		File rule = ruleFile("PznLoadTest-rule", "PznLoadTest-1", "new visitor", "PznLoadTest-2");
		File campaign = ruleFile("PznLoadTest-campaign", "PznLoadTest-2", "spring", null);

		// --targetworkspace staging puts both nodes in "staging", which is where the assertions
		// read them.
		String output = pznload("--username", PublishServer.USER, "--password", PublishServer.PASSWORD,
			"--serverurl", PublishServer.url().toString(), "--targetworkspace", "staging",
			rule.getPath(), campaign.getPath());

		assertTrue(output, output.contains(rule.getAbsolutePath()));
		assertTrue(output, output.contains(MESSAGES.getString("publish.message.requestAccepted")));
		assertTrue(output, output.contains(MESSAGES.getString("publish.message.commitPublish")));
		assertTrue(output, output.contains(MESSAGES.getString("publish.message.succeeded")));
		assertEquals("new visitor", PublishServer.node("staging", "/PznLoadTest-rule").getProperty("ibmpersonalization:ruleText").getString());
		assertEquals("PznLoadTest-2", PublishServer.node("staging", "/PznLoadTest-rule").getProperty("ibmpersonalization:campaign").getString());
		assertEquals("PznLoadTest-2", PublishServer.node("staging", "/PznLoadTest-campaign").getUUID());
	}

	@Test
	public void deleteAllBelowTheTargetPathRemovesWhatTheFilesDoNotHold() throws Exception {
		File folder = ruleFile("PznLoadTest-folder", "PznLoadTest-3", "folder", null);
		String[] login = {"--username", PublishServer.USER, "--password", PublishServer.PASSWORD,
			"--serverurl", PublishServer.url().toString()};
		// With no --targetpath, the folder node lands at the root of "rules"; the second run
		// places "old" under it.
		pznload(concat(login, folder.getPath()));
		pznload(concat(login, "--targetpath", "PznLoadTest-folder", ruleFile("old", "PznLoadTest-4", "old", null).getPath()));
		assertTrue(PublishServer.workspace("rules").getRootNode().getNode("PznLoadTest-folder").hasNode("old"));
		// the smart delete spares what was stamped in the last second before the publish
		Thread.sleep(1100);

		// --deleteall selects DELETE_ALL, so after this run "new" is present below the target path
		// and "old" is removed.
		String output = pznload(concat(login, "--targetpath", "PznLoadTest-folder", "--deleteall",
			ruleFile("new", "PznLoadTest-5", "new", null).getPath()));

		assertTrue(output, output.contains(MESSAGES.getString("publish.message.succeeded")));
		assertTrue(PublishServer.node("rules", "/PznLoadTest-folder").hasNode("new"));
		assertFalse(PublishServer.node("rules", "/PznLoadTest-folder").hasNode("old"));
	}

	@Test
	public void reportsATargetThatRefusesTheUserOrDoesNotAnswer() throws Exception {
		File file = ruleFile("PznLoadTest-refused", "PznLoadTest-6", "refused", null);

		String wrongPassword = pznload("--username", PublishServer.USER, "--password", "wrong",
			"--serverurl", PublishServer.url().toString(), file.getPath());
		// A wrong password must be reported as cannotAuthenticate.
		assertTrue(wrongPassword, wrongPassword.contains(MESSAGES.getString("publish.error.cannotAuthenticate")));

		int port;
		// The port comes from a socket that is closed at once, so most likely nothing listens
		// there and pznload reports cannotConnect.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		String noServer = pznload("--username", PublishServer.USER, "--password", PublishServer.PASSWORD,
			"--serverurl", "http://127.0.0.1:" + port + "/wps/pznpublish/pznpublishtarget", file.getPath());
		assertTrue(noServer, noServer.contains(MESSAGES.getString("publish.error.cannotConnect")));
		// Neither failed run may create the node.
		assertFalse(PublishServer.workspace("rules").getRootNode().hasNode("PznLoadTest-refused"));
	}

	private static String[] concat(String[] first, String... rest) {
		// Copies first and then rest into a new array; for example, 6 login entries plus 1 file
		// path give 7 arguments.
		String[] all = new String[first.length + rest.length];
		System.arraycopy(first, 0, all, 0, first.length);
		System.arraycopy(rest, 0, all, first.length, rest.length);
		return all;
	}
}
