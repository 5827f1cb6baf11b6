package com.ibm.websphere.personalization;

/**
 * The context of a request, handed to {@link com.ibm.websphere.personalization.utils.CmUtility}
 * to choose the repository and workspace. The publish service passes <code>null</code>.
 */
public interface RequestContext {
}
