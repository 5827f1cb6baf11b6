package com.ibm.websphere.personalization.publish;

import com.ibm.icm.jcr.Repository;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.jcr.Node;
import javax.jcr.SimpleCredentials;
import javax.jcr.Workspace;
import javax.naming.InitialContext;

import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Runs the web application of src/main/webapp (its web.xml, its jetty-env.xml binding the
 * repository) in one embedded Jetty on a free loopback port, shared by all tests, with the
 * users of stubs/users.properties.
 */
public final class PublishServer {

	public static final String USER = "pznadmin";
	public static final String PASSWORD = "pznadmin";

	private static URL s_url = null;

	private PublishServer() {
	}

	/** @return the URL of the publish servlet, starting the server on first use */
	public static synchronized URL url() throws Exception {
		if (s_url == null) {
			Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
			WebAppContext webapp = new WebAppContext("src/main/webapp", "/wps/pznpublish");
			webapp.setParentLoaderPriority(true);
			webapp.addConfiguration(new EnvConfiguration(), new PlusConfiguration());
			server.addBean(new HashLoginService("pznpublish", "stubs/users.properties"));
			server.setHandler(webapp);
			server.start();
			int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			s_url = new URL("http://127.0.0.1:" + port + "/wps/pznpublish/pznpublishtarget");
		}
		return s_url;
	}

	/** @return a workspace of the repository that the server works on */
	public static Workspace workspace(String name) throws Exception {
		url();
		Repository repository = (Repository) new InitialContext().lookup("jcr/pzn");
		return repository.login(new SimpleCredentials(USER, new char[0])).getWorkspace(name);
	}

	/** @return the node at an absolute path of a workspace */
	public static Node node(String workspace, String path) throws Exception {
		return workspace(workspace).getRootNode().getNode(path.substring(1));
	}

	/**
	 * Posts a form to the servlet as the test user.
	 * @param form the URL-encoded form body
	 * @return the answer's body
	 */
	public static String post(String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) url().openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Authorization", "Basic "
			+ Base64.getEncoder().encodeToString((USER + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8)));
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			in.transferTo(body);
		}
		return body.toString("UTF-8");
	}
}
