package com.ibm.websphere.personalization;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The configuration of the publish service, read once from the resource
 * <code>pznpublish.properties</code> on the class path.
 */
public class PersConfig {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

	private static final Logger log = LogFactory.getLog(PersConfig.class);

	/** the name of the configuration resource */
	private static final String CONFIG_RESOURCE = "/pznpublish.properties";

	/** the configured values */
	private static Properties s_properties = null;

	static {
		s_properties = new Properties();
		InputStream in = PersConfig.class.getResourceAsStream(CONFIG_RESOURCE);
		if (in == null) {
			log.error(PersConfig.class.getName(), "<static init>", "configuration not found: " + CONFIG_RESOURCE, null);
		} else {
			try {
				s_properties.load(in);
			} catch (IOException ex) {
				log.error(PersConfig.class.getName(), "<static init>", "cannot read the configuration", ex);
			} finally {
				try {
					in.close();
				} catch (IOException ex) {
					log.debug("<static init>", "cannot close the configuration", ex);
				}
			}
		}
	}

	/**
	 * Gets a configured value.
	 * @param key the name of the value
	 * @return the value, or <code>null</code> if it is not configured
	 */
	public static String getString(final String key) {
		return s_properties.getProperty(key);
	}
}
