package com.ibm.websphere.personalization.publish.task.content;

import com.ibm.icm.jcr.serialization.event.ImportEventListener;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.servlet.xml.XmlObjectFactory;
import com.ibm.websphere.personalization.util.PathUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Workspace;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Imports one chunk of published system-view data into a workspace of the target system. The
 * data is parsed with a {@link CmExtendSysViewContentHandler} below the target node, and this
 * object listens to its import events: successes are only traced, and any failure stops the
 * import.
 */
public class CmImportContentHandler implements ImportEventListener {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

    private static final Logger log = LogFactory.getLog(CmImportContentHandler.class);

    /** creates the parsers */
    private XmlObjectFactory _factory = null;

    /** the start time of the publish, set as published-on date of the imported nodes */
    private Calendar _startTime = null;

    /** whether the properties of existing nodes are merged */
    private boolean _fMergeProperties = false;

    /** whether the children of replaced nodes are kept */
    private boolean _fPreserveChildren = true;

    /**
     * Creates the import handler.
     *
     * @param factory the factory of the SAX parser
     * @param startTime the start time of the publish
     */
    public CmImportContentHandler(XmlObjectFactory factory, Calendar startTime) {
        _factory = factory;
        _startTime = startTime;
    }

    /**
     * @param merge true to merge the properties of existing nodes with the imported ones
     */
    public void setMergeProperties(boolean merge) {
        _fMergeProperties = merge;
    }

    /**
     * @param preserve true to keep the children of nodes that the import replaces
     */
    public void setPreserveChildren(boolean preserve) {
        _fPreserveChildren = preserve;
    }

    /**
     * Imports the system-view data below the target node and saves it.
     *
     * @param in the system-view XML data
     * @param targetPath the path of the node below which the data is imported; null or "/" is
     *        the root node
     * @param constrainedPath the path below which existing nodes may be replaced
     * @param ws the workspace to import into
     * @throws javax.jcr.PathNotFoundException if there is no node at the target path
     * @throws SAXException if the data cannot be parsed or a node cannot be imported
     */
    public void parse(InputStream in, String targetPath, String constrainedPath, Workspace ws)
            throws ParserConfigurationException, SAXException, IOException, RepositoryException {
        if (log.isEntryExitEnabled()) {
            log.entering(CmImportContentHandler.class.getName(), "parse",
                new Object[] {targetPath, constrainedPath, ws});
        }

        String absPath = PathUtil.getAbsPath(targetPath);
        Node node = null;

        // The target node must exist already. A missing one raises PathNotFoundException to the
        // caller, which fails the import.
        if ("/".equals(absPath)) {
            node = ws.getRootNode();
        } else {
            node = ws.getRootNode().getNode(absPath.substring(1));
        }

        if (log.isDebugEnabled()) {
            log.debug("parse", "importing below", absPath);
        }

        CmExtendSysViewContentHandler handler =
            new CmExtendSysViewContentHandler(node, constrainedPath, this, _startTime);

        // A republish updates the existing top nodes, matched by uuid, instead of dropping their
        // subtrees first. Deleting content is left to the delete modes.
        handler.setRemoveFirstNode(false);
        // A chunk exported from the root node arrives with jcr:root as its top element.
        handler.setAllowRootNodeImport(true);
        handler.setMergeProperties(_fMergeProperties);
        handler.setPreserveChildren(_fPreserveChildren);

        _factory.newSAXParser().parse(in, handler);

        if (log.isEntryExitEnabled()) {
            log.exiting(CmImportContentHandler.class.getName(), "parse");
        }
    }

    /**
     * A node or property was imported. This is only traced.
     *
     * @see com.ibm.icm.jcr.serialization.event.ImportEventListener#importSuccess(String, String, int, int)
     */
    public void importSuccess(String uuid, String path, int eventType, int result) {
        if (log.isDebugEnabled()) {
            log.debug("importSuccess", "imported",
                new Object[] {uuid, path, Integer.valueOf(eventType), Integer.valueOf(result)});
        }
    }

    /**
     * A node or property could not be imported. The failure is logged, and false is answered so
     * that the content handler throws and the whole import fails; the publish request is then
     * rolled back instead of committing partial data.
     *
     * @see com.ibm.icm.jcr.serialization.event.ImportEventListener#importFailure(String, String, int, int)
     */
    public boolean importFailure(String uuid, String path, int eventType, int result) {
        log.error(CmImportContentHandler.class.getName(), "importFailure",
            "import failed: uuid=" + uuid + " path=" + path +
            " eventType=" + eventType + " result=" + result, null);

        return false;
    }
}
