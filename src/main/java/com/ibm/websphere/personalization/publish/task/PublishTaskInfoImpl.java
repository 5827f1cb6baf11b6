package com.ibm.websphere.personalization.publish.task;

import com.ibm.websphere.personalization.servlet.command.InvalidArgumentException;
import com.ibm.websphere.personalization.util.PathUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Publish task settings. They are read from the servlet parameters sPth (one or more source
 * paths), sRep, sWrk, tUrl, tWrk, tRep, tgtPth, smtDel, rUsr and rPwd; the owner is the remote
 * user of the request. A blank value counts as absent.
 */
public class PublishTaskInfoImpl implements IPublishTaskInfo {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

    private String[]   _sourcePaths             = null;
    private String     _sourceRepository        = null;
    private String     _sourceWorkspace         = null;
    private String     _publishTargetUrl        = null;
    private String     _publishTargetWorkspace  = null;
    private String     _publishTargetRepository = null;
    private String     _publishTargetPath       = null;
    private DeleteMode _deleteMode              = DeleteMode.NO_DELETE;
    private String     _ownerId                 = null;
    private String     _remoteUser              = null;
    private transient String _remotePassword    = null;

    /**
     * Leaves every value unset. Callers fill in what they need through the setters.
     */
    public PublishTaskInfoImpl() {
    }

    /**
     * Reads the task settings from the servlet request.
     *
     * @param request the servlet request
     * @throws InvalidArgumentException if no source path is given
     */
    public PublishTaskInfoImpl(HttpServletRequest request)
            throws InvalidArgumentException {
        _sourcePaths             = findSourcePaths(request);
        _sourceRepository        = findSourceRepository(request);
        _sourceWorkspace         = findSourceWorkspace(request);
        _publishTargetUrl        = findPublishTargetUrl(request);
        _publishTargetWorkspace  = findPublishTargetWorkspace(request);
        _publishTargetRepository = findPublishTargetRepository(request);
        _publishTargetPath       = findPublishTargetPath(request);
        _deleteMode              = findDeleteMode(request);
        _ownerId                 = findOwnerId(request);
        _remoteUser              = findRemoteUser(request);
        _remotePassword          = findRemotePassword(request);
    }

    protected String[] findSourcePaths(HttpServletRequest request)
            throws InvalidArgumentException {
        String[] values = request.getParameterValues("sPth");
        List     paths  = new ArrayList();

        // Blank values are skipped; the others keep their order.
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] != null && values[i].trim().length() != 0) {
                    paths.add(PathUtil.convertEncoding(values[i],
                            request.getCharacterEncoding(),
                            "UTF-8"));
                }
            }
        }

        // At least one source path is needed, otherwise there is nothing to publish.
        if (paths.size() == 0) {
            throw new InvalidArgumentException(
                    "At least one source path is required to request a publish",
                    new Object[] {"sPth"});
        }

        return (String[]) paths.toArray(new String[paths.size()]);
    }

    protected String findSourceRepository(HttpServletRequest request) {
        return findText(request, "sRep");
    }

    protected String findSourceWorkspace(HttpServletRequest request) {
        return findText(request, "sWrk");
    }

    protected String findPublishTargetUrl(HttpServletRequest request) {
        // A missing URL is not rejected here. The task fails when it cannot find its target.
        return findText(request, "tUrl");
    }

    protected String findPublishTargetWorkspace(HttpServletRequest request) {
        return findText(request, "tWrk");
    }

    protected String findPublishTargetRepository(HttpServletRequest request) {
        return findText(request, "tRep");
    }

    protected String findPublishTargetPath(HttpServletRequest request) {
        String targetPath = findText(request, "tgtPth");

        // A missing or blank target path means the root node.
        if (targetPath == null) {
            return "/";
        }

        return PathUtil.ensureLeadingSlash(targetPath);
    }

    protected DeleteMode findDeleteMode(HttpServletRequest request) {
        // A missing or unknown mode falls back to NO_DELETE.
        DeleteMode deleteCode =
            DeleteMode.valueOf(request.getParameter("smtDel"));

        return (deleteCode != null) ? deleteCode : DeleteMode.NO_DELETE;
    }

    protected String findOwnerId(HttpServletRequest request) {
        // The owner is the authenticated user who asks for the publish, not a parameter.
        return request.getRemoteUser();
    }

    protected String findRemoteUser(HttpServletRequest request) {
        return findText(request, "rUsr");
    }

    protected String findRemotePassword(HttpServletRequest request) {
        return findText(request, "rPwd");
    }

    /**
     * Reads a text parameter. A blank value is treated as absent. The value is converted from
     * the request's character encoding to UTF-8.
     */
    private String findText(HttpServletRequest request, String name) {
        String value = request.getParameter(name);

        if (value != null && value.trim().length() == 0) {
            value = null;
        }

        return PathUtil.convertEncoding(value,
                request.getCharacterEncoding(),
                "UTF-8");
    }

    public String[] getSourcePaths() {
        return _sourcePaths;
    }

    public void setSourcePaths(String[] sourcePaths) {
        _sourcePaths = sourcePaths;
    }

    public String getSourceRepository() {
        return _sourceRepository;
    }

    public void setSourceRepository(String sourceRepository) {
        _sourceRepository = sourceRepository;
    }

    public String getSourceWorkspace() {
        return _sourceWorkspace;
    }


    public String getPublishTargetUrl() {
        return _publishTargetUrl;
    }


    public String getPublishTargetWorkspace() {
        return _publishTargetWorkspace;
    }


    public String getPublishTargetRepository() {
        return _publishTargetRepository;
    }


    public String getPublishTargetPath() {
        return _publishTargetPath;
    }

    public void setPublishTargetPath(String publishTargetPath) {
        _publishTargetPath = publishTargetPath;
    }

    public DeleteMode getDeleteMode() {
        return (_deleteMode != null) ? _deleteMode : DeleteMode.NO_DELETE;
    }


    public String getOwnerId() {
        return _ownerId;
    }

    public void setOwnerId(String ownerId) {
        _ownerId = ownerId;
    }

    public String getRemoteUser() {
        return _remoteUser;
    }

    public void setRemoteUser(String remoteUser) {
        _remoteUser = remoteUser;
    }

    public String getRemotePassword() {
        return _remotePassword;
    }

    public void setRemotePassword(String remotePassword) {
        _remotePassword = remotePassword;
    }

    /**
     * Two tasks are equal when they publish the same source content to the same target. The
     * delete mode, the owner and the remote user do not count. The source paths must be the
     * same and in the same order.
     *
     * @see com.ibm.websphere.personalization.publish.task.IPublishTaskInfo#isEqual(IPublishTaskInfo)
     */
    public boolean isEqual(IPublishTaskInfo other) {
        if (other == null) {
            return false;
        }

        return
            isEqual(_sourceRepository, other.getSourceRepository()) &&
            isEqual(_sourceWorkspace, other.getSourceWorkspace()) &&
            isEqual(_sourcePaths, other.getSourcePaths()) &&
            isEqual(_publishTargetUrl, other.getPublishTargetUrl()) &&
            isEqual(_publishTargetRepository, other.getPublishTargetRepository()) &&
            isEqual(_publishTargetWorkspace, other.getPublishTargetWorkspace()) &&
            isEqual(_publishTargetPath, other.getPublishTargetPath());
    }

    /** Compares two values, either of which may be null. */
    private static boolean isEqual(String a, String b) {
        return (a == null) ? (b == null) : a.equals(b);
    }

    /** Compares two path arrays element by element, either of which may be null. */
    private static boolean isEqual(String[] a, String[] b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (!isEqual(a[i], b[i])) {
                return false;
            }
        }
        return true;
    }

    public String toString() {
        StringBuffer b = new StringBuffer();

        b.append("[PublishTaskInfoImpl");
        b.append(" sourcePaths=");
        if (_sourcePaths != null) {
            b.append("{");
            for (int i = 0; i < _sourcePaths.length; i++) {
                if (i > 0) b.append(",");
                b.append(_sourcePaths[i]);
            }
            b.append("}");
        } else {
            b.append("null");
        }
        b.append(" sourceRepository="); b.append(_sourceRepository);
        b.append(" sourceWorkspace="); b.append(_sourceWorkspace);
        b.append(" targetUrl="); b.append(_publishTargetUrl);
        b.append(" targetWorkspace="); b.append(_publishTargetWorkspace);
        b.append(" targetRepository="); b.append(_publishTargetRepository);
        b.append(" targetPath="); b.append(_publishTargetPath);
        b.append(" deleteMode="); b.append(_deleteMode);
        b.append(" ownerId="); b.append(_ownerId);
        b.append(" remoteUser="); b.append(_remoteUser);
        // Only the presence of a password is shown, never its value.
        b.append(" remotePassword="); b.append(_remotePassword != null ? "*****" : "null");
        b.append("]");

        return b.toString();
    }
}
