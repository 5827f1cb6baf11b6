package com.ibm.websphere.personalization.publish.command;

import com.ibm.websphere.personalization.servlet.command.AbstractServletCommand;

/**
 * The shared base of the commands that a publish target servlet executes (start, data and
 * commit of a publish).
 */
public abstract class AbstractPublishCommand extends AbstractServletCommand {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

    /**
     * Creates the command.
     */
    public AbstractPublishCommand() {
        super();
    }
}
