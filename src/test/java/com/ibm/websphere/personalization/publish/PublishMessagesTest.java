/*
 * Checks message lookup in English: a known key gives its text, a missing key comes back as itself
 * after an exclamation mark, arguments fill placeholders, and a message passed as an argument is
 * formatted in the same locale before it is inserted.
 */
package com.ibm.websphere.personalization.publish;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

/**
 * How messages are found and formatted.
 */
public class PublishMessagesTest {

	@Test
	public void findsFormatsAndMarksMessages() {
		PublishMessages messages = new PublishMessages(Locale.ENGLISH);
		// only the nested constants bundle holds this key
		assertEquals("pznload", messages.getString("publish.pznload.usage.command"));
		assertEquals("!publish.no.such.key", messages.getString("publish.no.such.key"));
		// Arguments given for a missing key are ignored; the result is the same marked key.
		assertEquals("!publish.no.such.key", messages.getString("publish.no.such.key", new Object[] {"x"}));
		assertEquals("The workspace ws1 cannot be found.", messages.getString("publish.error.noWorkspace_S", new Object[] {"ws1"}));

		PublishMessage nested = new PublishMessage("publish.error.task.invalidTask_S",
			new Object[] {new PublishMessage("publish.error.cannotFindPublishTarget", null)});
		assertEquals("The publish task is not valid: " + messages.getString("publish.error.cannotFindPublishTarget"),
			nested.getMessage(Locale.ENGLISH));
	}
}
