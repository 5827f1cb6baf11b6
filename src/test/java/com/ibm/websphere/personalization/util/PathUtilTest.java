package com.ibm.websphere.personalization.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * PathUtil on the paths that the publish code passes to it.
 */
public class PathUtilTest {

	@Test
	public void normalizesAndEncodesPaths() throws Exception {
		assertEquals("/", PathUtil.getAbsPath(null));
		assertEquals("/", PathUtil.getAbsPath(" "));
		assertEquals("/a/b", PathUtil.getAbsPath("a/b/"));
		assertEquals("/a", PathUtil.ensureLeadingSlash("a"));
		assertEquals("/a", PathUtil.ensureLeadingSlash("/a"));
		assertEquals("/a&apos;b&amp;c", PathUtil.xmlEncodePath("/a'b&c"));
		assertNull(PathUtil.convertEncoding(null, null, "UTF-8"));
		String utf8ReadAsLatin1 = new String("caf\u00e9".getBytes("UTF-8"), "ISO-8859-1");
		assertEquals("caf\u00e9", PathUtil.convertEncoding(utf8ReadAsLatin1, null, "UTF-8"));
		assertEquals("caf\u00e9", PathUtil.convertEncoding("caf\u00e9", "UTF-8", "UTF-8"));
	}
}
