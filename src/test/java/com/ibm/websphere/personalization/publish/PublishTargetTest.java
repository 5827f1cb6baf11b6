/*
 * Runs the target side of a publish against a live server. Each test opens a task with a start
 * command, then sends system-view XML chunks into the task workspace, which is named "publish_"
 * plus the task id. It then commits or rolls back and reads the "rules" workspace and the task
 * workspace through PublishServer. Calls for one task must go in order: start, then data, then
 * commit or rollback. The helpers build chunks as plain strings, with n for a node and p for a
 * property. They write each chunk to a temp file and hand it to the project's executors, so the
 * tests share only the running server and its repository.
 */
package com.ibm.websphere.personalization.publish;

import static com.ibm.websphere.personalization.publish.PublishServer.PASSWORD;
import static com.ibm.websphere.personalization.publish.PublishServer.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.icm.jcr.ValueImpl;
import com.ibm.websphere.personalization.publish.command.CommandResult;
import com.ibm.websphere.personalization.publish.command.commit.PublishCommitExecutor;
import com.ibm.websphere.personalization.publish.command.commit.PublishCommitParameters;
import com.ibm.websphere.personalization.publish.command.data.FileImportDataExecutor;
import com.ibm.websphere.personalization.publish.command.data.PublishDataParameters;
import com.ibm.websphere.personalization.publish.command.start.PublishStartExecutor;
import com.ibm.websphere.personalization.publish.command.start.PublishStartParameters;
import com.ibm.websphere.personalization.publish.request.IPublishRequestStatus;
import com.ibm.websphere.personalization.publish.request.PublishRequestInfoImpl;
import com.ibm.websphere.personalization.publish.request.PublishRequestState;
import com.ibm.websphere.personalization.publish.task.DeleteMode;
import com.ibm.websphere.personalization.publish.task.PublishManagerFactory;
import com.ibm.websphere.personalization.publish.task.PublishTaskInfoImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import javax.jcr.Node;
import javax.jcr.PathNotFoundException;
import javax.jcr.PropertyType;
import javax.jcr.RepositoryException;

import org.junit.Test;

/**
 * The target side of a publish: the publishStart, publishData and publishCommit commands of the
 * servlet, driven by the project's executors, and their effect on the repository.
 */
public class PublishTargetTest {

	/**
	 * Unique per test run because it holds the class-load time in milliseconds. Each test appends
	 * its own suffix, as in "PublishTargetTest-<millis>-start", so reruns against the same
	 * repository never reuse a task id.
	 */
	private static final String ID = "PublishTargetTest-" + System.currentTimeMillis() + "-";
	private static final String RULE = "ibmpersonalization:rule";
	/**
	 * A single start time shared by all tests. commitMergesIntoBase expects publishedOnDate to
	 * equal it to the millisecond, and the tests that publish twice stamp their first publish at
	 * NOW - 60000, one minute earlier.
	 */
	private static final long NOW = System.currentTimeMillis();

	/**
	 * Built fresh for each call; the start, data and commit executors all authenticate with the
	 * server's test user.
	 */
	private static PublishTaskInfoImpl auth() {
		PublishTaskInfoImpl info = new PublishTaskInfoImpl();
		info.setRemoteUser(USER);
		info.setRemotePassword(PASSWORD);
		return info;
	}

	/** @return whether the start was accepted; sttm may be null */
	private static boolean start(String id, String workspace, DeleteMode mode, Long sttm) throws Exception {
		// A null workspace leaves the target workspace unset; after such a publish the tests read
		// the result from "rules".
		PublishRequestInfoImpl info = new PublishRequestInfoImpl();
		info.setTaskId(id);
		info.setOwnerId(USER);
		info.setTargetWorkspace(workspace);
		info.setDeleteMode(mode);
		// The start time is sent only when one is given; acceptRules shows that SMART_DELETE
		// without it is refused.
		if (sttm != null) {
			Calendar start = Calendar.getInstance();
			start.setTimeInMillis(sttm);
			info.setPublishStartTime(start);
		}
		PublishStartExecutor executor = new PublishStartExecutor(PublishServer.url(), new PublishStartParameters(), info);
		executor.setAuthentication(auth());
		// isSuccessful is false when the servlet refuses the start, for example for a task id
		// already in use.
		executor.execute();
		return executor.isSuccessful();
	}

	/** Sends one chunk (its top sv:node gets the namespace) through a temp file. */
	private static CommandResult data(String id, String path, String constrained, String xml) throws Exception {
		// Each chunk gets its own temp file, removed when the JVM exits.
		File file = File.createTempFile("PublishTargetTest", ".xml");
		file.deleteOnExit();
		// replaceFirst touches only the first "<sv:node ", so the sv namespace is declared once,
		// on the top node, and the nested nodes built by n fall within its scope.
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ xml.replaceFirst("<sv:node ", "<sv:node xmlns:sv=\"http://www.jcp.org/jcr/sv/1.0\" ")).getBytes(StandardCharsets.UTF_8));
		PublishDataParameters parameters = new PublishDataParameters();
		parameters.setTaskId(id);
		parameters.setTargetPath(path);
		parameters.setTargetConstrainedPath(constrained);
		FileImportDataExecutor executor = new FileImportDataExecutor(PublishServer.url(), parameters, auth(), null,
			Calendar.getInstance(), new File[] {file});
		executor.setAuthentication(auth());
		executor.execute();
		// The result is returned rather than asserted, so callers can also check refusals such as
		// the unableToImport answer to a malformed chunk.
		return executor.getResult();
	}

	/** Commits (or rolls back) a task. @return whether the command succeeded */
	private static boolean end(String id, boolean commit) throws Exception {
		if (!commit) {
			// A rollback is posted as a raw servlet command and counts as successful when the
			// answer contains status="success"; a commit goes through PublishCommitExecutor
			// instead.
			return PublishServer.post("svCmd=publishCommit&cmtAct=rollback&taskId=" + id).contains("status=\"success\"");
		}
		PublishCommitParameters parameters = new PublishCommitParameters();
		parameters.setTaskId(id);
		parameters.setCommitAction();
		PublishCommitExecutor executor = new PublishCommitExecutor(PublishServer.url(), parameters);
		executor.setAuthentication(auth());
		executor.execute();
		return executor.isSuccessful();
	}

	/** A whole publish of one chunk into "rules". */
	private static void publish(String id, DeleteMode mode, Long sttm, String path, String constrained, String xml)
		throws Exception {
		// Each step is asserted, so a failing publish stops the test at the step that failed.
		assertTrue(start(id, null, mode, sttm));
		assertEquals(CommandResult.SUCCESS, data(id, path, constrained, xml));
		assertTrue(end(id, true));
	}

	/** An sv:node; uuid may be null. */
	private static String n(String name, String type, String uuid, String body) {
		// Builds the node with its optional jcr:uuid first, then jcr:nodeType, then the body. For
		// example, n("a", RULE, null, "") gives a node named "a" holding only its node type
		// property. Names and values go in without escaping, so they must be XML-safe text.
		return "<sv:node sv:name=\"" + name + "\">" + (uuid == null ? "" : p("jcr:uuid", "string", uuid))
			+ p("jcr:nodeType", "name", type) + body + "</sv:node>";
	}

	private static String p(String name, String type, String value) {
		// The type is given without its prefix: p("v", "string", "1") gives sv:type="pt:string"
		// with the value 1.
		return "<sv:property sv:name=\"" + name + "\" sv:type=\"pt:" + type + "\"><sv:value>" + value
			+ "</sv:value></sv:property>";
	}

	private static boolean has(String workspace, String path) throws Exception {
		// The path must start with "/": the slash is cut off because hasNode on the root node
		// takes a relative path, so "/x/y" becomes "x/y".
		return PublishServer.workspace(workspace).getRootNode().hasNode(path.substring(1));
	}

	/**
	 * A workspace counts as present when PublishServer.workspace returns without a
	 * RepositoryException; the tests use this to check that a task workspace is gone after a
	 * commit or rollback.
	 */
	private static boolean exists(String workspace) throws Exception {
		try {
			PublishServer.workspace(workspace);
			return true;
		} catch (RepositoryException ex) {
			return false;
		}
	}

	private static String value(String path, String property) throws Exception {
		// Always reads from "rules". A missing property surfaces as PathNotFoundException, which
		// deleteModes relies on.
		return PublishServer.node("rules", path).getProperty(property).getString();
	}

	@Test
	public void startCreatesTaskWorkspaceBelowTarget() throws Exception {
		String id = ID + "start";
		assertTrue(start(id, "staging", DeleteMode.NO_DELETE, NOW));
		// The task workspace must be based on the workspace the start named.
		assertEquals("staging",
			((com.ibm.icm.jcr.Workspace) PublishServer.workspace("publish_" + id)).getBaseWorkspaceName());
		// Rolled back so the task leaves nothing behind.
		assertTrue(end(id, false));
	}

	@Test
	public void dataImportsIntoTaskWorkspace() throws Exception {
		String id = ID + "data";
		assertTrue(start(id, null, DeleteMode.NO_DELETE, NOW));
		assertEquals(CommandResult.SUCCESS,
			data(id, "/", "/PublishTargetTest_data", n("PublishTargetTest_data", RULE, null, p("v", "string", "1"))));
		// Right after the import, the chunk is in the task workspace only; "rules" is not touched
		// until the commit.
		assertEquals("1", PublishServer.node("publish_" + id, "/PublishTargetTest_data").getProperty("v").getString());
		assertFalse(has("rules", "/PublishTargetTest_data"));
		assertTrue(end(id, false));
	}

	@Test
	public void commitMergesIntoBase() throws Exception {
		String id = ID + "commit";
		publish(id, DeleteMode.NO_DELETE, NOW, "/", "/PublishTargetTest_commit",
			n("PublishTargetTest_commit", RULE, null, p("v", "string", "1")));
		assertEquals("1", value("/PublishTargetTest_commit", "v"));
		// The commit stamps the node with the start time sent by publish, parsed back with
		// ValueImpl.parseDate.
		assertEquals(NOW, ValueImpl.parseDate(value("/PublishTargetTest_commit", "ibmpersonalization:publishedOnDate")).getTimeInMillis());
		// A commit also removes the task workspace.
		assertFalse(exists("publish_" + id));
	}

	@Test
	public void rollbackDropsTaskWorkspace() throws Exception {
		String id = ID + "rollback";
		assertTrue(start(id, null, DeleteMode.NO_DELETE, NOW));
		assertEquals(CommandResult.SUCCESS,
			data(id, "/", "/PublishTargetTest_rollback", n("PublishTargetTest_rollback", RULE, null, "")));
		assertTrue(end(id, false));
		assertFalse(exists("publish_" + id));
		assertFalse(has("rules", "/PublishTargetTest_rollback"));
	}

	@Test
	public void rollbackWaitsForTheImportOrCommitOfItsTask() throws Exception {
		String id = ID + "locked";
		assertTrue(start(id, null, DeleteMode.NO_DELETE, NOW));
		// The status object the server keeps for this task; the test holds its monitor to act like
		// an import or commit in progress.
		IPublishRequestStatus status = PublishManagerFactory.getPublishManager().getStatusOfPublishRequest(id);
		Thread rollback = new Thread(() -> {
			try {
				end(id, false);
			} catch (Exception ex) {
				// The Runnable cannot throw checked exceptions, so a failure ends the thread; the
				// final state assertion then fails instead.
				throw new IllegalStateException(ex);
			}
		});
		// an import or a commit of the task holds this lock while it runs
		synchronized (status) {
			rollback.start();
			// Waits at most 500 ms. The rollback must still be blocked, so the state stays
			// TARGET_ACCEPTED and the task workspace still exists.
			rollback.join(500);
			assertEquals(PublishRequestState.TARGET_ACCEPTED, status.getStatus());
			assertTrue(exists("publish_" + id));
		}
		// Once the monitor is released, the rollback finishes and moves the task to
		// TARGET_ROLLEDBACK.
		rollback.join();
		assertEquals(PublishRequestState.TARGET_ROLLEDBACK, status.getStatus());
	}

	@Test
	public void servletInfoAnswersSuccess() throws Exception {
		assertTrue(PublishServer.post("svCmd=servletInfo").contains("status=\"success\""));
	}

	@Test
	public void acceptRules() throws Exception {
		// the same task id is refused, and the first request goes on
		String id = ID + "accept";
		assertTrue(start(id, null, DeleteMode.NO_DELETE, NOW));
		// A second start with a task id already in use is refused, and the first request still
		// accepts the data below.
		assertFalse(start(id, null, DeleteMode.NO_DELETE, NOW));
		assertEquals(CommandResult.SUCCESS,
			data(id, "/", "/PublishTargetTest_bad", n("PublishTargetTest_bad", RULE, null, "")));
		// a chunk that is not well-formed rolls the request back
		assertEquals(new CommandResult(new PublishMessage("publish.error.unableToImport", null)),
			data(id, "/", "/PublishTargetTest_bad", "<sv:node sv:name=\"PublishTargetTest_bad\"><sv:property"));
		// The failed import rolls the task back, so its workspace is dropped at once.
		assertFalse(exists("publish_" + id));
		// The result is not checked, because the task has already been rolled back; the next line
		// shows the commit adds nothing.
		end(id, true);
		assertFalse(has("rules", "/PublishTargetTest_bad"));

		// tWrk names a workspace that does not exist; the answer must carry the noWorkspace_S
		// status and the name as its argument.
		String answer = PublishServer.post("svCmd=publishStart&oid=" + USER + "&taskId=" + ID
			+ "noWorkspace&sttm=" + NOW + "&tWrk=PublishTargetTest_none");
		assertTrue(answer, answer.contains("status=\"publish.error.noWorkspace_S\""));
		assertTrue(answer, answer.contains("<argument>PublishTargetTest_none</argument>"));
		// SMART_DELETE without sttm is refused with invalidArguments, both as a raw post and
		// through the executor.
		answer = PublishServer.post("svCmd=publishStart&oid=" + USER + "&taskId=" + ID + "noTime&smtDel=SMART_DELETE");
		assertTrue(answer, answer.contains("status=\"publish.error.invalidArguments\""));
		assertFalse(start(ID + "noTimeSent", null, DeleteMode.SMART_DELETE, null));

		// an unknown task id changes nothing
		String unknown = ID + "unknown";
		// Data and commit results for an unknown task id are ignored; only the absence of any
		// effect is asserted.
		data(unknown, "/", "/PublishTargetTest_unknown", n("PublishTargetTest_unknown", RULE, null, ""));
		end(unknown, true);
		assertFalse(exists("publish_" + unknown));
		assertFalse(has("rules", "/PublishTargetTest_unknown"));
	}

	@Test
	public void deleteModes() throws Exception {
		String top = "/PublishTargetTest_del";
		// Each subtree first holds two rule children, "kept" and "old", plus a non-rule node,
		// "plain", of type nt:unstructured.
		String olds = n("kept", RULE, null, "") + n("old", RULE, null, "");
		String plain = n("plain", "nt:unstructured", null, "");
		// The first publish is stamped a minute before NOW. Each later publish targets the top
		// node, is constrained to one subtree, and carries only "kept".
		publish(ID + "del0", DeleteMode.NO_DELETE, NOW - 60000L, "/", top, n(top.substring(1), RULE, null,
			n("s", RULE, null, olds + plain) + n("a", RULE, null, olds + plain)
			+ n("n", RULE, null, p("p1", "string", "old1") + olds)
			+ n("m", RULE, null, p("p1", "string", "old1") + p("p2", "string", "old2"))));

		String kept = n("kept", RULE, null, "");
		// Expected results: SMART_DELETE drops the rule "old" but spares "plain", DELETE_ALL drops
		// both, NO_DELETE keeps child nodes but not properties the chunk lacks, and
		// DELETE_EXISTING keeps p1 while overwriting p2.
		publish(ID + "delS", DeleteMode.SMART_DELETE, NOW, top, top + "/s", n("s", RULE, null, kept));
		publish(ID + "delA", DeleteMode.DELETE_ALL, NOW, top, top + "/a", n("a", RULE, null, kept));
		publish(ID + "delN", DeleteMode.NO_DELETE, NOW, top, top + "/n", n("n", RULE, null, kept));
		publish(ID + "delE", DeleteMode.DELETE_EXISTING, NOW, top, top + "/m",
			n("m", RULE, null, p("p2", "string", "new2")));

		assertFalse(has("rules", top + "/s/old"));
		assertTrue(has("rules", top + "/s/plain"));
		assertTrue(has("rules", top + "/s/kept"));
		assertFalse(has("rules", top + "/a/old"));
		assertFalse(has("rules", top + "/a/plain"));
		assertTrue(has("rules", top + "/a/kept"));
		assertTrue(has("rules", top + "/n/old"));
		// Under NO_DELETE, p1 must be gone, so reading it has to throw PathNotFoundException.
		try {
			value(top + "/n", "p1");
			fail("NO_DELETE kept a property the chunk did not carry");
		} catch (PathNotFoundException expected) {
		}
		assertEquals("old1", value(top + "/m", "p1"));
		assertEquals("new2", value(top + "/m", "p2"));
	}

	@Test
	public void importMatchesByUuid() throws Exception {
		String top = "/PublishTargetTest_uuid";
		// The uuids are this prefix plus a digit, for example u + 0 gives "PublishTargetTest-u0".
		String u = "PublishTargetTest-u";
		// The first publish creates "same" (u1, v=1), "from" (u2) and "repl" (u3) holding "kid"
		// (u4).
		publish(ID + "uuid0", DeleteMode.NO_DELETE, NOW - 60000L, "/", top, n(top.substring(1), RULE, u + 0,
			n("same", RULE, u + 1, p("v", "string", "1")) + n("from", RULE, u + 2, "")
			+ n("repl", RULE, u + 3, n("kid", RULE, u + 4, ""))));
		// The second publish sends "same" again with v=2, u2 under the new name "to", "repl" with
		// the new uuid u6 and no children, and "r" referencing "target" (u5), which comes later in
		// the same chunk.
		publish(ID + "uuid1", DeleteMode.NO_DELETE, NOW, "/", top, n(top.substring(1), RULE, u + 0,
			n("r", RULE, null, p("link", "reference", u + 5)) + n("same", RULE, u + 1, p("v", "string", "2"))
			+ n("to", RULE, u + 2, "") + n("repl", RULE, u + 6, "") + n("target", RULE, u + 5, "")));

		assertEquals(u + 1, PublishServer.node("rules", top + "/same").getUUID());
		assertEquals("2", value(top + "/same", "v"));
		// Matching by uuid moves u2 from "from" to "to" instead of keeping both.
		assertFalse(has("rules", top + "/from"));
		assertEquals(u + 2, PublishServer.node("rules", top + "/to").getUUID());
		assertEquals(u + 6, PublishServer.node("rules", top + "/repl").getUUID());
		// The new "repl" keeps the child of the node it replaced.
		assertEquals(u + 4, PublishServer.node("rules", top + "/repl/kid").getUUID());
		// No node named after the replaced uuid u3 is left behind.
		assertFalse(has("rules", top + "/" + u + 3));
		Node r = PublishServer.node("rules", top + "/r");
		assertEquals(u + 5, r.getProperty("link").getString());
		// The reference resolves, and keeps its REFERENCE type, even though its target is imported
		// after it.
		assertEquals(PropertyType.REFERENCE, r.getProperty("link").getType());
	}
}
