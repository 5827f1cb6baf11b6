package com.ibm.websphere.personalization.publish.task.content;

import com.ibm.icm.ci.util.PathUtil;
import com.ibm.icm.jcr.NodeImpl;
import com.ibm.icm.jcr.i18n.I18NMessages;
import com.ibm.icm.jcr.nodetype.NodeTypeImpl;
import com.ibm.icm.jcr.nodetype.PropertyDefImpl;
import com.ibm.icm.jcr.serialization.SerializationException;
import com.ibm.icm.jcr.serialization.SerializationUtil;
import com.ibm.icm.jcr.serialization.bean.SVProperty;
import com.ibm.icm.jcr.serialization.event.ImportEventListener;
import com.ibm.icm.jcr.serialization.event.ImportEventResults;
import com.ibm.icm.jcr.serialization.event.ImportEventTypes;
import com.ibm.icm.jcr.serialization.handler.SysViewContentHandler;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.jcr.ItemExistsException;
import javax.jcr.ItemNotFoundException;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.PathNotFoundException;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Value;
import javax.jcr.Workspace;
import javax.jcr.access.AccessDeniedException;
import javax.jcr.nodetype.NoSuchNodeTypeException;
import javax.jcr.nodetype.PropertyDef;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This is a system-view import handler for publishing. Existing nodes are matched by path and
 * uuid, and are updated, replaced, moved or ignored. Reference properties are deferred to the end
 * of the document, and the children of replaced nodes are kept.
 */
public class CmExtendSysViewContentHandler extends SysViewContentHandler {

        private static final String COPYRIGHT = "Licensed Materials - Property of IBM, " +
        "5724-E76 and 5724-E77, " +
        "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " +
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
    
     private static final Logger log = LogFactory.getLog(CmExtendSysViewContentHandler.class);

     // flag that indicates if root node of serialized xml is being ignored
     private boolean _fIgnoringRootNode = false;
        
    // flag to allow import of "jcr:root" as serialized name of root node
     private boolean _fAllowRootImport = false;
        
     // flag to enable save on each complete node
     private boolean _fAllowSave = true;

     // flag to enable removal of first node on import
     private boolean _fRemoveFirstNode = true;
	 
     // flag to enable merging of properties of an existing node
     private boolean _fMergeProperties = false;
     
     // flag to preserve the children of replaced nodes
     private boolean _fPreserveChildren = true;
	 
    // collection of existing properties
     private Set _existingProperties = null;
    
     // the fully qualified path of the root node of the data
     private String _rootPath = null;
     
     /**
      * An existing node with a different uuid is replaced only if its path starts with this
      * prefix.
      */
     private String _targetPath = null;
     
     /**
      * This time is written as the published-on date of each completed personalization node.
      */
     private Calendar _startTime = null;
     
     /**
      * This maps a node uuid to the list of PropertyPair entries for the reference properties held
      * back until endDocument.
      */
     private HashMap valueRefs = null;
     
     /**
      * This maps an imported path to the uuid of the old node moved aside from it, whose children
      * are restored in endDocument.
      */
     private HashMap orphanList = null;
     
     // nodes to be ignored, keyed by node name
     private HashMap ignoreList = new HashMap();

        /**
         * Creates the content handler
         * @param node The Node below which the content handler should operate
         * @param targetPath The path below which existing nodes may be replaced
         * @param listener The event listener
         * @param now The time stamp set as published-on date
         */
        public CmExtendSysViewContentHandler(Node node, String targetPath, ImportEventListener listener, Calendar now) {
            super(node, listener, true);
            _startTime = now;
            _targetPath = targetPath;
            valueRefs = new HashMap();
            orphanList = new HashMap();
        }
        
        /**
         * Call this method to enable/disable the ability to have a root node element
         * of jcr:root, instead of the fully qualified path of the real node.
         * 
         * @param allow True to enable, false to disable
         */
        protected void setAllowRootNodeImport(boolean allow) {
            this._fAllowRootImport = allow;
        }
        
     /**
      * Returns whether this handler allows the import of the root node of the
      * serialized xml as jcr:root.
      * @return true if the root node can be imported as jcr:root, false if not
      */
        protected boolean allowRootNodeImport() {
        return _fAllowRootImport;
        }
        
        protected void setPreserveChildren(boolean preserve) {
         this._fPreserveChildren = preserve;
        }

     /**
      * Returns whether this handler preserves the children of replaced nodes.
      * @return true if the children are preserved, false if not
      */
        protected boolean preserveChildren() {
        return _fPreserveChildren;
        }

        /**
         * Call this method to enable/disable the removal of the first node
         * below the root node
         * 
         * @param remove True to enable, false to disable
         */
        protected void setRemoveFirstNode(boolean remove) {
            this._fRemoveFirstNode = remove;
        }
        
     /**
      * Returns whether this handler deletes the first child node from the serialized xml file
      * @return true if the first node is removed, false if not
      */
        protected boolean removeFirstNode() {
        return _fRemoveFirstNode;
        }
        
        /**
         * Call this method to enable/disable saving on completion of each node
         * 
         * @param allow True to enable, false to disable
         */
        protected void setSaveOnCompletion(boolean allow) {
            this._fAllowSave = allow;
        }
        
     /**
      * Returns whether this handler allows the saving on completion of each node
      * @return true if nodes are saved, false if not
      */
        protected boolean allowSaveOnCompletion() {
        return _fAllowSave;
        }

        /**
         * Call this method to enable/disable the merging of properties
         * @param merge True to enable, false to disable
         */
        protected void setMergeProperties(boolean merge) {
            this._fMergeProperties = merge;
        }
       
        /**
         * Returns whether this handler merges properties
         * @return true if the existing properties are merged
         */
        protected boolean mergeProperties() {
            return this._fMergeProperties;
        }
        
        /**
         * Returns whether an existing node with a different uuid is replaced
         * @return true if the node is replaced
         */
        protected boolean replaceDifferentUuid() {
        	// This always returns true here, so the listener-driven UUID_CONFLICT branch is
        	// reached only if a subclass overrides it.
        	return true;
        }
        
        /**
         * Returns whether an existing node with the same uuid is moved to the imported path
         * @return true if the node is moved
         */
        protected boolean moveExistingUuid (){
        	// This always returns true here, so a node found by uuid elsewhere is moved, unless a
        	// subclass overrides it.
        	return true;
        }

        /**
         * Creates the javax.jcr.Node object for the serialized node.
         * 
         * If the node already exists, and the uuids are the same, update the
         * properties as specified by the xml. If they are different, then
         * fire a ImportEventResults event for special handling.
         */
        protected void createNode(String nodeName) throws RepositoryException {
           	if (log.isEntryExitEnabled())
           		log.entering(CmExtendSysViewContentHandler.class.getName(), "createNode", new Object[] {nodeName});

            String existingNodeUuid = null;
            
            if (getParentNode() == null)
            // we are called to create the root node
            {
                setParentNode((NodeImpl) getRootNode());
            }
                
            String nodePath = PathUtil.getPath(this.getParentNode().getPath(), getCurrentNodeName());

            if (log.isDebugEnabled() )
                log.debug("createNode", "node will be created at", nodePath );

            // This is set once, from the first node created, and never changes afterwards.
            if (_rootPath == null )
            {
                _rootPath = nodePath;
            }
            
            // A jcr:root element maps onto the repository root node, and its properties are
            // discarded. Without allowRootNodeImport it is refused with an exception.
            if ("jcr:root".equals(getCurrentNodeName()))
            //the xml contains jcr:root at the root element
            {
                    if (allowRootNodeImport())
                    // import of root node is allowed
                    {
                        if (log.isDebugEnabled() )
                            log.debug("createNode", "root node, ignore");
                            
                        setCurrentNode ((NodeImpl) getRootNode());
                    
                        // While this flag is set, isSkipNode always answers true. startElement
                        // clears it at the next sv:node.
                        _fIgnoringRootNode = true;
                        setSkipNode(true);
                    
                        if (getPropertyMap() != null){
                            getPropertyMap().clear();
                        }
                    }
                    else
                    // import of root node is not allowed
                    {
                        throw new ItemExistsException (I18NMessages.formatMessage ("RT7028E", new String [] {nodePath}));
                    }
            }
            else if ((getParentNode().equals(getRootNode())) && removeFirstNode()){
                try
                {
                    if (log.isDebugEnabled() )
                                log.debug("createNode", "removing first node", getCurrentNodeName() );

                    // try to remove the current node..we want to add a node with the same
                    // name with different UUID.
                    getParentNode().remove(getCurrentNodeName());
                }
                catch (PathNotFoundException e)
                {
                   if (log.isDebugEnabled() )
                            log.debug("createNode", "attempted to remove the path, not there, proceeding");
                   
                }
            }
			if (!_fIgnoringRootNode) {
			try{
			    
            // The node is created only once its jcr:nodeType property has been read. The nodeName
            // argument is taken as the node type from here on.
            if (getCurrentPropName().equals("jcr:nodeType")){
            
                // set this from now on
                setCurrentNodeType(nodeName);

                // if there are attributes for the node construct the node with
                // explicit uuid as follows:
                // 1. get the jcr:uuid property
                // 2. does the current node in the repository has the same uuid?
                //      yes - then change it's properties as specified in the input xml
                //      no  - then delete the existing node and add it again to the same
                //            location, but making sure we use the uuid specified in the
                //            input xml
                if (getPropertyMap() != null){
                
                    SVProperty uuidProp = getProperty("jcr:uuid");
                    
                    // A uuid is used only when jcr:uuid has exactly one value. Otherwise the node
                    // is matched by path alone and, if new, gets a generated uuid.
                    if (uuidProp != null && uuidProp.getPropertyValues().size() == 1){
                        // we have uuid - get it
                        existingNodeUuid = (String) uuidProp.getPropertyValues().get(0);

                        if (log.isDebugEnabled() )
                            log.debug("createNode", "uuid", existingNodeUuid );
                    }
                }
                    
                boolean fCreateNode = true;
                
                try
                // check whether node with the same ancestral path already exists
                {
                    setCurrentNode((NodeImpl) getParentNode().getNode(getCurrentNodeName()));
                    
                    // we have a node at the same location
                    // what should be done with it?
                    if (getCurrentNode().isSaved() && !isReplaceOnSamePathAndUUID())
                    // until we know otherwise, reject the node
                    {
                        if (!getImportEventListener().importFailure(
                            existingNodeUuid,
                            nodePath,
                            ImportEventTypes.IMPORT_ADD,
                            ImportEventResults.ITEM_EXISTS_BY_PATH
                        ))
                        // we're being told to throw an error
                        {
                            throw new ItemExistsException (I18NMessages.formatMessage ("RT7028E", new String [] { getCurrentNode().getPath() }));
                        }
                        else
                        // we proceed with importing...
                        {
                            skipNode();
                        }
                    }
                    
                    if (!isSkipNode())
                    // we can process the current node
                    {
                        if (existingNodeUuid != null && !existingNodeUuid.equals(getCurrentNode().getUUID()))
                        // we have UUID and it's not the same as the one we're importing
                        {
                            if (log.isDebugEnabled() )
                                log.debug("createNode", "imported and existing nodes have different uuids", new Object[] {nodePath, existingNodeUuid,  getCurrentNode().getUUID() });
    
                            // if it is a pzn builtin node then skip it
                            if (existingNodeUuid.startsWith("com.ibm.wps.pzn.cr") || existingNodeUuid.equals("com.ibm.websphere.personalization.contentRoot")){
                                if (log.isDebugEnabled() )
                                    log.debug("createNode", "Skipping pzn builtin node", new Object[] { nodePath});

                                // import successful (we don't want to change pzn builtin nodes)
                                getImportEventListener().importSuccess(
                                    existingNodeUuid,
                                    nodePath,
                                    ImportEventTypes.IMPORT_ADD,
                                    ImportEventResults.SUCCESS
                                );
                                // add this node to list of nodes to be ignored
                                ignoreNode(getCurrentNode());
                            }
                            //check if the currentNode is in _targetPath, else ignore 
                            //this condition is the case where a parent of a content has same name as of current content node.
                            // that will fall into same path case.
                            else if(!getCurrentNode().getPath().startsWith(_targetPath)){
                                if (log.isDebugEnabled() )
                                    log.debug("createNode", "Not updating parent of published item", new Object[] { nodePath});

                                // parent is not in this package, so don't touch it
                                getImportEventListener().importSuccess(
                                    existingNodeUuid,
                                    nodePath,
                                    ImportEventTypes.IMPORT_ADD,
                                    ImportEventResults.SUCCESS
                                );
                                // add this node to list of nodes to be ignored
                                ignoreNode(getCurrentNode());
                            }
                            else if (replaceDifferentUuid()) {
                                
                                if (log.isDebugEnabled() )
                                    log.debug("createNode", "removing existing node", getCurrentNodeName() );

                                // try to remove the current node..we want to add a node with the same
                                // name with different UUID.
                                // When children are to be kept, the existing node is moved aside
                                // rather than removed, and its children are moved back under the
                                // new node in endDocument. Without children it is simply removed.
                                if (_fPreserveChildren && getCurrentNode().hasNodes()) {
                                	Workspace workspace = getParentNode().getWorkspace();
                                	// move the existing node aside so its children can be restored later
                                    String targetPath = nodePath;
                                    // Where the definition allows no same-name siblings, the
                                    // moved-aside node cannot stay at the same path, so it is
                                    // parked under the parent, named by its uuid. For example,
                                    // parent /a with uuid X gives /a/X, and a parent path ending
                                    // in "/" gives /X. Otherwise it stays at nodePath as a sibling
                                    // of the new node.
                                    if (!getCurrentNode().getDefinition().isMultiple())
                                    {
                                    	targetPath = (getParentNode().getPath().endsWith("/") ? "" : getParentNode().getPath()) + "/" + getCurrentNode().getUUID();
                                    }
                                    
                                    if (log.isDebugEnabled() )
                                        log.debug("createNode", "moving node " + getCurrentNodeName() + " from " + nodePath + " to " + targetPath + " multiple: " + getCurrentNode().getDefinition().isMultiple());
                                 	workspace.move(nodePath, targetPath);
	
	                                // add this node to list of strays whose children are moved back at the end of the document
	                                orphanList.put (nodePath, getCurrentNode().getUUID());
                                }
                                else {
                                	getParentNode().remove(getCurrentNodeName());
                                }
                                setCurrentNode ((NodeImpl) getParentNode().addNode(existingNodeUuid, getCurrentNodeName(), getCurrentNodeType()));
                            
                                // import successful
                                getImportEventListener().importSuccess(
                                    existingNodeUuid,
                                    nodePath,
                                    ImportEventTypes.IMPORT_ADD,
                                    ImportEventResults.SUCCESS
                                );
                            }
                            else
                            // we can't do anything about it
                            {
                                if (!getImportEventListener().importFailure(
                                    existingNodeUuid,
                                    nodePath,
                                    ImportEventTypes.IMPORT_REPLACE,
                                    ImportEventResults.UUID_CONFLICT
                                ))
                                // we're being told to throw an error
                                {
                                    throw new ItemExistsException (I18NMessages.formatMessage ("RT7028E", new String [] { getCurrentNode().getPath() }));
                                }
                                else 
                                // we proceed with importing...
                                {
                                    skipNode();
                                }
                            }
                        }
                        else
                        // the uuids are same
                        {
                            if (log.isDebugEnabled() )
                                log.debug("createNode", "remove existing properties of node");
                            
                            //create the set of track of what was ever there
                            Set esp = getExistingProperties();
                            //start with clean set
                            esp.clear();

                            PropertyIterator pi = getCurrentNode().getProperties();
                            
                            while(pi.hasNext())
                            {
                                Property p = pi.nextProperty();
                                // The jcr:uuid property is always kept. Other properties are
                                // touched only when removeProperty accepts them. In merge mode
                                // their names are only recorded, and they are removed later, only
                                // if the xml supplies them again.
                                if(!"jcr:uuid".equals(p.getName()) && removeProperty(p))
                                {
                                    if (mergeProperties()) {
                                        esp.add(p.getName());
                                    }
                                    else {
                                        if (log.isDebugEnabled() )
                                            log.debug("createNode", "removing property", p.getName());

                                        getCurrentNode().remove(p.getName());   
                                    }
                                }
                            }
                            // we are ready to update the properties
                        }
                    }
                }
                catch (PathNotFoundException e)
                // there's no node with the same ancestral path and name
                {
                    if (existingNodeUuid == null)
                    // we do not have it, so use new uuid!
                    {
 						if (log.isDebugEnabled() )
 						    log.debug("createNode", "uuid is null, adding new node with new uuid", getParentNode().getPath());
 						    
                        setCurrentNode ((NodeImpl) getParentNode().addNode(getCurrentNodeName(), getCurrentNodeType()));
                        
                        // import successful
                        getImportEventListener().importSuccess(
                            existingNodeUuid,
                            nodePath,
                            ImportEventTypes.IMPORT_ADD,
                            ImportEventResults.SUCCESS
                        );
                    }
                    else {
                    // we have uuid, use it
                        try
                        // see if theres a node with that uuid
                        {
                            Node existingNodeByUuid = getParentNode().getWorkspace().getNodeByUuid(existingNodeUuid);
                            
                            // we have a node in the repository with the same uuid

                            if (moveExistingUuid())
                            // move the existing node to the new location
                            {
                                if (log.isDebugEnabled() )
                                    log.debug("createNode", "moving existing node with same uuid to current path", existingNodeByUuid.getPath() );

                                // save before moving
                                existingNodeByUuid.getWorkspace().save();
                                // the moved node becomes the current node
                                existingNodeByUuid.getWorkspace().move(existingNodeByUuid.getPath(), nodePath);
                                setCurrentNode ((NodeImpl) existingNodeByUuid);
                                                            
                                // import successful
                                getImportEventListener().importSuccess(
                                    existingNodeUuid,
                                    nodePath,
                                    ImportEventTypes.IMPORT_REPLACE,
                                    ImportEventResults.SUCCESS
                                );
                            }
                            else
                            // we should let the user of the API fix the conflict
                            {
                                if (!getImportEventListener().importFailure(
                                    existingNodeUuid,
                                    nodePath,
                                    ImportEventTypes.IMPORT_ADD,
                                    ImportEventResults.ITEM_EXISTS_BY_UUID
                                ))
                                // we're being told to throw an error
                                {
                                    throw new ItemExistsException (I18NMessages.formatMessage ("RT7039E", new String [] { existingNodeUuid, existingNodeByUuid.getPath() }));
                                }
                                else 
                                // we proceed with importing...
                                {
                                    skipNode();
                                }
                            }
                        }
                        catch (ItemNotFoundException innfe)
                        // there's no node with such uuid
                        {
 						if (log.isDebugEnabled() )
                            log.debug("createNode", "adding node to path with existing uuid");
 						    
                        setCurrentNode ((NodeImpl) getParentNode().addNode(existingNodeUuid, getCurrentNodeName(), getCurrentNodeType()));
                        
                        // import successful
                        getImportEventListener().importSuccess(
                            existingNodeUuid,
                            nodePath,
                            ImportEventTypes.IMPORT_ADD,
                            ImportEventResults.SUCCESS
                        );
                            
                        }
                    }
                }
                
                // An existing or moved node whose type is not the imported type, or a subtype of
                // it, is reported as a type conflict.
                if (fCreateNode
                && !isSkipNode()
                && !((NodeTypeImpl)getCurrentNode().getNodeType()).instanceOfNodeType(getCurrentNodeType()))
                // there is a problem with the node type
                // specified in xml and existing node
                {
                    if (!getImportEventListener().importFailure(
                        existingNodeUuid,
                        getCurrentNode().getPath(),
                        ImportEventTypes.IMPORT_REPLACE,
                        ImportEventResults.NODE_TYPE_CONFLICT
                    ))
                    // we're being told to throw an error
                    {
                        throw new SerializationException (I18NMessages.formatMessage ("SER3002E", new Object [] { getCurrentNode().getPath(), getCurrentNode().getNodeType().getName(), getCurrentNodeType()} ));
                    }
                    else
                    // we proceed with importing...
                    {
                        skipNode();
                    }
                }
                
                if (fCreateNode
                && !isSkipNode()
                && getPropertyMap() != null)
                // what happens here for update: do not change jcr:uuid, but everything else is important
                {
                    Iterator propNames = getPropertyMap().values().iterator();
                    while (propNames.hasNext()){
                    
                        // to raw material
                        SVProperty prop = (SVProperty) propNames.next();

                        if(!"jcr:uuid".equals(prop.getPropertyName()))
                        // we must ignore the jcr:uuid property
                        {
                            if(log.isDebugEnabled())
                                log.debug("createNode", "adding property", new Object[]{prop.getPropertyName(), prop.getPropertyType()});
                            if(getExistingProperties().contains(prop.getPropertyName()) )
                            {
                                if(log.isDebugEnabled())
                                    log.debug("createNode", "remove property from node");
                                getCurrentNode().remove(prop.getPropertyName());
                                getExistingProperties().remove(prop.getPropertyName());
                            }
                            int propType = SerializationUtil.propertyTypeValueFromName(prop.getPropertyType());
                            
                            // figure out if the property is supposed to be multivalued
                            PropertyDef pDef = PropertyDefImpl.findRelevantPropertyDef(prop.getPropertyName(), propType, getCurrentNode().getNodeType());
                            List valueList = prop.getPropertyValues();
                            
                       
                            // A single-valued property is set only when the xml gives exactly one
                            // non-empty value. An empty string, or zero or several values, leaves
                            // it unset.
                            if (!pDef.isMultiple()){
                                if (valueList.size() == 1){
                                    // we have to set the property from a string
                                    String value = (String) valueList.get(0);
                                    if (value.length() > 0) {
                                        // we have single-valued property
                                        getCurrentNode().setProperty(prop.getPropertyName(), value, propType, true);
                                    }
                                }
                            }
                            else {
                                
                                // change empty values to null values
                                for (int i=0;i<valueList.size();i++){
                                    if (((String) valueList.get(i)).length() == 0){
                                        valueList.set(i, null);
                                    }
                                }

                                // we have to set the property from an array
                                getCurrentNode().setProperty(
                                                    prop.getPropertyName(),
                                                    (String[]) valueList.toArray(new String[valueList.size()]),
                                                    propType,
                                                    true
                                                 );                             
                            }
                        }                    
                    }
                    // Clearing the map keeps these properties from being applied again to the next
                    // node.
                    getPropertyMap().clear();
                }
            }
            }
            catch (NoSuchNodeTypeException e)
            {
                    // The listener's answer decides whether the failure is rethrown or the node is
                    // skipped. The same holds for the access-denied case below.
                    if (!getImportEventListener().importFailure(
                        existingNodeUuid,
                        nodePath,
                        ImportEventTypes.IMPORT_ADD,
                        ImportEventResults.NO_SUCH_NODE_TYPE
                    ))
                    // we're being told to throw an error
                    {
                        throw e;
                    }
                    else
                    // we proceed with importing...
                    {
                        skipNode();
                    }
            }
            catch (AccessDeniedException e)
            {
                    if (!getImportEventListener().importFailure(
                        existingNodeUuid,
                        nodePath,
                        ImportEventTypes.IMPORT_ADD,
                        ImportEventResults.ACCESS_DENIED
                    ))
                    // we're being told to throw an error
                    {
                        throw e;
                    }
                    else
                    // we proceed with importing...
                    {
                        skipNode();
                    }
            }
			}
            if (log.isEntryExitEnabled())
            	log.exiting(CmExtendSysViewContentHandler.class.getName(), "createNode");
        }
        
        /**
         * Returns true if the first node definition has been recognized as jcr:root
         * and allows the ability to reset the skipping
         */
          protected boolean isSkipNode ()
          {
            // The jcr:root flag overrides the base class state, so everything inside a jcr:root
            // element is skipped.
            boolean skipNode = _fIgnoringRootNode ? true : super.isSkipNode();
            if (log.isDebugEnabled() )
          	{
          		log.debug("isSkipNode", "", Boolean.valueOf(skipNode));
          	}
            return skipNode;
          }
          
        /**
         * Handler of XML start elements.
         * 
         * This implementation not only calls the base class method, but
         * also resets the jcr:root skipping flag - only one such node
         * is allowed as the very first node encountered in the XML stream.
         * 
         * @param  namespaceURI the URI of the namespace of this element (ignored)
         * @param  localName    the local name of this element
         * @param  qName        the qualified name (with prefix) of this
         *                      element
         * @param  atts         the attributes of this element (ignored)
         * @throws SAXException if an error occurs
         */
            public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
            throws SAXException{
                
                // Only the first sv:node after jcr:root ends the skipping. Existing-property
                // tracking restarts for it.
                if (_fIgnoringRootNode && "sv:node".equals(qName))
                // we've been ignoring nodes (jcr:root), so we can now stop skipping
                // this one is not jcr:root
                {
                _fIgnoringRootNode = false;
                setSkipNode(false);
                getExistingProperties().clear();
                }
            
                super.startElement(namespaceURI, localName, qName, atts);
            }
            
        /**
         * Handler of XML end elements.
		 * 
		 * This method also takes care of explicit saving on completion of each
		 * node (according to the setting of the _fAllowSave flag).
         *
         * @param  namespaceURI the URI of the namespace of this element (ignored)
         * @param  localName    the local name of this element
         * @param  qName        the qualified name (with prefix) of this
         *                      element
         * @throws SAXException if an error occurs 
         */
        public void endElement(String namespaceURI, String localName, String qName)
        throws SAXException{
        	HashSet pairs = new HashSet();
			boolean ignore = false;
			
            if ("sv:node".equals(qName))
            // we have the end element of a node
            {
            	try {
            	    // Nodes whose type name contains the personalization prefix get the import
            	    // start time as their published-on date before the save.
            	    if (getCurrentNode() != null && getCurrentNode().getNodeTypeName().indexOf("ibmpersonalization:") != -1)
					    getCurrentNode().setProperty("ibmpersonalization:publishedOnDate", _startTime);
            	}
            	catch( RepositoryException e)  {
                    log.throwing (CmExtendSysViewContentHandler.class.getName(), "endElement", e);
                    throw new SAXException(e);	            		
            	}
                
                // perform the actual save
                save();
            }
			else if (!isSkipNode() && "sv:value".equals(qName) && getCurrentNodeType() != null) {
                // The ignore list is keyed by node name only, so values of any current node with
                // an ignored name are dropped here, and super.endElement is not called for them.
                if (ignoreList.containsKey(getCurrentNode().getName())) {
                    ignore = true;
                }
                else if (getExistingProperties().contains(getCurrentPropName()) && getCurrentNode() != null )
				{
					try
					{
						if (log.isDebugEnabled() )
							log.debug("endElement", "remove the existing property", getCurrentPropName() );
						getCurrentNode().remove(getCurrentPropName());
						getExistingProperties().remove(getCurrentPropName());
					}
					catch(RepositoryException  e )
					{
	                    log.throwing (CmExtendSysViewContentHandler.class.getName(), "endElement", e);
	                    throw new SAXException(e);	            		
					}
				}
				
				// Reference properties are only collected here. After super.endElement has set
				// them, they are moved into valueRefs below.
				if (getCurrentPropType().equals("pt:reference")) {
					if (log.isDebugEnabled() )
						log.debug("endElement", "temporarily clearing " + getCurrentPropName() + " from node " + getCurrentNodeName() );
	
	    			pairs.add (getCurrentPropName());
				}
			}
			
			if (!ignore) {
			
	            super.endElement(namespaceURI, localName, qName);
	
				// remember reference properties and remove them until the end of the document
				Iterator it = pairs.iterator();
			
				while (it.hasNext()) {
					try {
						String propName = (String) it.next();	            		
	                    Property prop = getCurrentNode().getProperty(propName);
						Value[] values = prop.getValues();
						PropertyPair pair = new PropertyPair();
						pair.property = propName;
						pair.values = values;
	                    // For a multi-valued property the array is kept. An empty or null array
	                    // falls back to the single value, and endDocument restores whichever of
	                    // the two is set.
	                    if (values == null || values.length == 0) {
	                    	pair.value = prop.getValue();
	                    }
						// The property is removed only when a value was recorded for it, so
						// nothing is lost between now and endDocument.
						if (pair.value != null || pair.values != null) {
	                        ArrayList ref = (ArrayList) valueRefs.get(getCurrentNode().getUUID());
	                        if (ref == null) {
	                        	ref = new ArrayList();
	                            valueRefs.put (getCurrentNode().getUUID(), ref);
	                        }
	                        ref.add(pair);
							// Reference properties are taken off the node until the end of the
							// document and restored in endDocument. This keeps each per-node save
							// from depending on the target nodes, which may come later in the
							// stream.
							getCurrentNode().remove(propName);
						}
					}
					catch (Exception e) {
	                    throw new SAXException(e);
					}
				}
			}
		}

		class PropertyPair {
			String property;
			Value[] values =null;
			Value value = null;
		}
		

        /**
         * The order matters. Deferred references are restored first, by node uuid, so every
         * referring node must still exist. After that, the children of moved-aside nodes go back
         * under the nodes now at their old paths, the moved-aside nodes are deleted, and a final
         * save runs. Any failure aborts the rest as a SAXException.
         */
        public void endDocument ()
        throws SAXException{
       	if (log.isEntryExitEnabled())
       		log.entering(CmExtendSysViewContentHandler.class.getName(), "endDocument");
        // restore the reference properties that were cleared during the import
        if (valueRefs.size() > 0) {
		    Iterator iter = valueRefs.keySet().iterator();
		    while (iter.hasNext()) {
		    	try {
					Object uuid = iter.next();
			    	Node currentNode = getRootNode().getWorkspace().getNodeByUuid((String) uuid);
					ArrayList ref = (ArrayList) valueRefs.get(uuid);
					for (int pairIndex=0;pairIndex < ref.size();pairIndex++) {
				    	PropertyPair pair = (PropertyPair) ref.get(pairIndex);
				    	if (pair.value != null) {
				    		currentNode.setProperty(pair.property, pair.value);
				    	}
				    	else {
							currentNode.setProperty(pair.property, pair.values);
				    	}
					}
		    	}
		    	catch (Exception e) {
					throw new SAXException(e);
		    	}
		    }
        }
        
        // move the children of replaced nodes back to their new parents
        if (_fPreserveChildren && orphanList.size() > 0) {
	       	try {
	       	    Iterator it = orphanList.keySet().iterator();
	       	    Workspace workspace = getRootNode().getWorkspace();
	       		while (it.hasNext()) {
	       			String parentPath = (String) it.next();
	       			// The lookup is by uuid because the moved-aside node may share its path with
	       			// the new node.
	       			Node stray = workspace.getNodeByUuid ((String) orphanList.get(parentPath));
	       			NodeIterator nit = stray.getNodes();
	       			Node child = null;
	       			while (nit.hasNext()) {
	       			    child = nit.nextNode();
	       
	 	                if (log.isDebugEnabled() )
						    log.debug("endDocument", "moving nodes " + child.getPath() + " to " + parentPath + "/" + child.getName());

	 	        		// The child keeps its name and goes under the new node at the path that
	 	        		// was recorded, for example /a/b/c becoming a child of the new /a/b.
	 	        		workspace.move (child.getPath(), parentPath + "/" + child.getName());
	       			}     
	       			// The moved-aside node is removed only after all its children have left it.
	       			getRootNode().remove (stray.getPath());
	       		}
	       		getRootNode().save();
	       	}
	       	catch( Exception e)  {
	            	throw new SAXException(e);
	        }
       	}
       	
       	save();
        if(log.isEntryExitEnabled())
        	log.exiting(CmExtendSysViewContentHandler.class.getName(), "endDocument");
        }
        
        protected void ignoreNode(NodeImpl node) {
        	ignoreList.put(node.getName(), node);
        }
        
        /**
         * The save covers the whole session and runs only when save on completion is enabled. On
         * failure, each deferred reference target is looked up by uuid only to log the ones that
         * do not resolve. Then the original error is rethrown.
         */
        protected void save()
        throws SAXException{
            
            if (allowSaveOnCompletion()){
            // actually save
                if (log.isDebugEnabled() )
                        log.debug("save", "saving " + getCurrentNode() );

 				try {
 					getRootNode().save();
 				}
 				catch (RepositoryException e) {
					// saving the node failed, now see if any of the links do not exist
					if (valueRefs.size() > 0) {
					    Iterator iter = valueRefs.keySet().iterator();
					    while (iter.hasNext()) {
							Object uuid = iter.next();
					    	ArrayList ref = (ArrayList) valueRefs.get(uuid);
							for (int pairIndex=0;pairIndex < ref.size();pairIndex++) {
						    	PropertyPair pair = (PropertyPair) ref.get(pairIndex);
						    	try {
							    	if (pair.value != null) {
							    		getRootNode().getWorkspace().getNodeByUuid(pair.value.getString());
							    	}
							    	else {
							    		for (int i=0;i<pair.values.length;i++) {
											getRootNode().getWorkspace().getNodeByUuid(pair.values[i].getString());
							    		}
							    	}
						    	}
						    	catch (Exception e1) {
									if (log.isDebugEnabled() )
										log.debug ("save", "could not resolve property " + pair.property + " of " + uuid);
						    	}
							}
					    }
					}
					
					log.debug ("save", "can't save node", e);
					
					throw new SAXException(e);
 				}
            }
        }

        /**
         * The set is created lazily, so callers never see null.
         */
        protected Set getExistingProperties(){
    		if (_existingProperties == null)
    		{
    			_existingProperties = new HashSet();
    		}
    		return _existingProperties;
        }

        /**
         * This returns the path of the first node created, or null before any node has been
         * created.
         */
        public String getRootPath()
        {
        	return this._rootPath;
        }
    }
