/*
 * Drives a publish end to end through the embedded server. A rule node is loaded into the staging
 * workspace from a system-view XML file. A requestPublish form then sends it to the rules
 * workspace of the same servlet, and queryPublish is polled to read and clear the task. The first
 * test to run does this once and caches the answer and the finished task for the others. The rules
 * test adds a malformed target, a missing source path and a target that never answers.
 */
package com.ibm.websphere.personalization.publish;

import static com.ibm.websphere.personalization.publish.PublishServer.PASSWORD;
import static com.ibm.websphere.personalization.publish.PublishServer.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.websphere.personalization.publish.cli.ArgumentParser;
import com.ibm.websphere.personalization.publish.cli.PrintWriterPublishTaskStatus;
import com.ibm.websphere.personalization.publish.cli.PublishSettings;
import com.ibm.websphere.personalization.publish.task.LoadFromFileSystemTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The source side of a publish: requestPublish starts a task that sends content of a source
 * workspace to a target servlet, queryPublish reports and clears the tasks.
 */
public class PublishSourceTest {

	/**
	 * The node sits under the root: its leading slash is dropped for the sv:name of the imported
	 * node and kept as the source path.
	 */
	private static final String NODE = "/PublishSourceTest_rule";

	/** the answer of the request and the task as queried when finished */
	private static Element[] s_published = null;

	/**
	 * Requests, once, a publish of NODE from "staging" to "rules" of the same server and waits
	 * for its end. @return the answer of the request and the finished task
	 */
	private static synchronized Element[] published() throws Exception {
		// The method is synchronized and caches its result, so tests in any order share one
		// publish and one task id.
		if (s_published == null) {
			File file = File.createTempFile("PublishSourceTest", ".xml");
			file.deleteOnExit();
			Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<sv:node xmlns:sv=\"http://www.jcp.org/jcr/sv/1.0\" sv:name=\"" + NODE.substring(1) + "\">"
				+ "<sv:property sv:name=\"jcr:nodeType\" sv:type=\"pt:string\"><sv:value>ibmpersonalization:rule</sv:value></sv:property>"
				+ "<sv:property sv:name=\"color\" sv:type=\"pt:string\"><sv:value>blue</sv:value></sv:property>"
				+ "</sv:node>\n").getBytes(StandardCharsets.UTF_8));
			// The load writes to staging, which is the source workspace of the publish request
			// below.
			PublishSettings settings = new ArgumentParser(new String[] {"--username", USER, "--password", PASSWORD,
				"--serverurl", PublishServer.url().toString(), "--targetworkspace", "staging", file.getPath()}).resolveSettings();
			PrintWriterPublishTaskStatus status = new PrintWriterPublishTaskStatus(settings.generateTaskId(),
				settings.getPublishTaskInfo(), settings.getUserInfo(), new PrintStream(new ByteArrayOutputStream()), Locale.getDefault());
			// run() is called on this thread, so the node is in staging before the publish is
			// requested.
			new LoadFromFileSystemTask(status, settings).run();
			assertTrue(status.getStartTime().getTime() > 0 && !status.getFinishTime().before(status.getStartTime()));
			assertEquals("blue", PublishServer.node("staging", NODE).getProperty("color").getString());
			Element answer = root(PublishServer.post(request(PublishServer.url().toString(), NODE)));
			// Waits until the task leaves the not-started and running states, so the cached
			// element holds its final state.
			s_published = new Element[] {answer, finished(answer.getAttribute("taskId"))};
		}
		return s_published;
	}

	private static String request(String targetUrl, String path) throws Exception {
		// sPth is left out for a null path, which the rules test uses to get the invalid-arguments
		// status; rUsr and rPwd carry the test user and password.
		return "svCmd=requestPublish&tUrl=" + URLEncoder.encode(targetUrl, "UTF-8") + "&sWrk=staging&tWrk=rules"
			+ (path == null ? "" : "&sPth=" + URLEncoder.encode(path, "UTF-8")) + "&rUsr=" + USER + "&rPwd=" + PASSWORD;
	}

	private static Element root(String answer) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	/** @return the task element of that id in a queryPublish answer, or null */
	private static Element task(String answer, String id) throws Exception {
		NodeList tasks = root(answer).getElementsByTagName("task");
		for (int i = 0; i < tasks.getLength(); i++) {
			// Matches on the id attribute; null means no task element carries it, which callers
			// read as a cleared or unknown task.
			if (id.equals(((Element) tasks.item(i)).getAttribute("id"))) {
				return (Element) tasks.item(i);
			}
		}
		return null;
	}

	/** Queries the task until it has left the given states, at most 10 s; @return its last element */
	private static Element await(String id, String states) throws Exception {
		Element task = null;
		long end = System.currentTimeMillis() + 10000;
		do {
			task = task(PublishServer.post("svCmd=queryPublish&taskId=" + id), id);
			// states is a space-separated list searched with indexOf, so a state counts if it is
			// any substring of it; a missing task also ends the wait.
			if (task == null || states.indexOf(task.getAttribute("state")) < 0) {
				return task;
			}
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		// On timeout the last element is returned, possibly still in a listed state, and the
		// caller's state assertion reports it.
		return task;
	}

	private static Element finished(String id) throws Exception {
		return await(id, "SOURCE_NOT_STARTED SOURCE_RUNNING");
	}

	@Test
	public void requestPublishesSourceContentToTheTarget() throws Exception {
		Element answer = published()[0];
		assertEquals("success", answer.getAttribute("status"));
		assertTrue(answer.getAttribute("taskId").length() > 0);
		assertEquals("SOURCE_COMPLETED", published()[1].getAttribute("state"));
		assertEquals("blue", PublishServer.node("rules", NODE).getProperty("color").getString());
	}

	@Test
	public void queryShowsListsAndClearsAFinishedTask() throws Exception {
		String id = published()[0].getAttribute("taskId");
		Element task = published()[1];
		assertEquals("SOURCE_COMPLETED", task.getAttribute("state"));
		long start = Long.parseLong(task.getAttribute("start"));
		assertTrue(start > 0 && start <= Long.parseLong(task.getAttribute("finish")));
		assertEquals(new PublishMessages(Locale.getDefault()).getString(PublishMessages.PUBLISH_SUCCEEDED),
			task.getAttribute("message"));
		// A query by taskId names that task in the root's activeTask attribute.
		assertEquals(id, root(PublishServer.post("svCmd=queryPublish&taskId=" + id)).getAttribute("activeTask"));

		assertNotNull(task(PublishServer.post("svCmd=queryPublish&showAll=true"), id));
		// With clrTaskId the finished task is already gone from the same answer's list, and the
		// query by id below finds nothing either.
		assertNull(task(PublishServer.post("svCmd=queryPublish&showAll=true&clrTaskId=" + id), id));
		assertNull(task(PublishServer.post("svCmd=queryPublish&taskId=" + id), id));
	}

	@Test
	public void requestRules() throws Exception {
		PublishMessages messages = new PublishMessages(Locale.getDefault());

		// a malformed target URL: the task fails, as it cannot find its target
		Element answer = root(PublishServer.post(request("not a url", NODE + "_bad")));
		// The request itself succeeds; the bad URL only shows up as the task's failure message.
		assertEquals("success", answer.getAttribute("status"));
		Element task = finished(answer.getAttribute("taskId"));
		assertEquals("SOURCE_FAILED", task.getAttribute("state"));
		assertTrue(task.getAttribute("message"),
			task.getAttribute("message").contains(messages.getString(PublishMessages.CANNOT_FIND_PUBLISH_TARGET)));

		// no source path
		assertEquals(PublishMessages.INVALID_PUBLISH_ARGUMENTS,
			root(PublishServer.post(request(PublishServer.url().toString(), null))).getAttribute("status"));

		// a target that accepts the connection and never answers keeps the task running
		ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		String id = null;
		try {
			String form = request("http://127.0.0.1:" + silent.getLocalPort() + "/wps/pznpublish/pznpublishtarget", NODE);
			answer = root(PublishServer.post(form));
			assertEquals("success", answer.getAttribute("status"));
			id = answer.getAttribute("taskId");
			// The wait only skips SOURCE_NOT_STARTED, so the task should be caught in
			// SOURCE_RUNNING.
			assertEquals("SOURCE_RUNNING", await(id, "SOURCE_NOT_STARTED").getAttribute("state"));
			// Posting the same form while that task runs is refused as a duplicate.
			assertEquals(PublishMessages.DUPLICATE_TASK, root(PublishServer.post(form)).getAttribute("status"));
			// Unlike a finished task, a running one is still listed after clrTaskId.
			assertNotNull(task(PublishServer.post("svCmd=queryPublish&showAll=true&clrTaskId=" + id), id));
		} finally {
			silent.close();
			if (id != null) {
				// Waits up to 10 s for the task to leave its running states after the socket is
				// closed.
				finished(id);
			}
		}
	}
}
