/*
 * Stand-in for the outside platform: the comment manager over the comment service, for the user of the current
 * request: in a Flex call (the request in FlexContext, where the dashboard also puts a web service call's request)
 * the user of the request's platform session (WebappServicesFacade: the session kept in the HTTP session, else the
 * saspfs_sessionid parameter), else the user of the current thread's security context
 * (com.ralnoro.svcs.authentication.client.SecurityContextHolder). Comments are grouped
 * into trees per object: one thread per top-level comment, holding it and all its replies. A user in the role
 * named by comments.adminRole in the settings file is a comment administrator and may delete any comment;
 * others may delete their own.
 */
package com.ralnoro.svcs.comments.manager;

import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionService;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.standins.StandInSettings;
import com.ralnoro.svcs.authentication.client.SecurityContext;
import com.ralnoro.svcs.authentication.client.SecurityContextHolder;
import com.ralnoro.svcs.comments.client.Comment;
import com.ralnoro.svcs.comments.client.CommentService;
import com.ralnoro.svcs.comments.manager.model.CommentNode;
import com.ralnoro.svcs.comments.manager.model.CommentTree;
import com.ralnoro.svcs.webapp.servlet.WebappServicesFacade;

import flex.messaging.FlexContext;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class CommentServiceFacade
{
    private final CommentService service = new CommentService();

    public CommentTree addComment(Comment comment) throws CommentManagerException
    {
        if (comment.getAuthor() == null) {
            comment.setAuthor(userName());
        }
        try {
            if (comment.getParentId() <= 0) {
                service.create(comment);
            } else {
                service.addReply(comment.getParentId(), comment);
            }
        } catch (RuntimeException e) {
            throw new CommentManagerException(e);
        }
        return getCommentTree(comment.getObjectType(), comment.getObjectId());
    }

    public CommentTree updateComment(Comment comment) throws CommentManagerException
    {
        Comment stored = stored(comment.getId());
        stored.setSubject(comment.getSubject());
        stored.setText(comment.getText());
        stored.setPriority(comment.getPriority());
        return getCommentTree(stored.getObjectType(), stored.getObjectId());
    }

    public CommentTree deleteComment(Comment comment) throws CommentManagerException
    {
        Comment stored = stored(comment.getId());
        if (!isDeletable(stored)) {
            throw new CommentManagerException("user " + userName() + " may not delete comment " + stored.getId());
        }
        CommentService.delete(stored.getId());
        return getCommentTree(stored.getObjectType(), stored.getObjectId());
    }

    public Comment getCommentById(long id)
    {
        return service.getById(id);
    }

    public CommentTree getCommentTree(long objectType, String objectId)
    {
        return find(objectType, objectId, null);
    }

    /** The tree of the object's threads whose subject is like subjectLike (% any text, _ one character). */
    public CommentTree find(long objectType, String objectId, String subjectLike)
    {
        Pattern like = null;
        if (subjectLike != null && subjectLike.length() > 0) {
            StringBuilder re = new StringBuilder();
            for (char c : subjectLike.toCharArray()) {
                re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
            }
            like = Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        }
        List<Comment> all = CommentService.all();
        CommentNode root = new CommentNode(CommentNode.ROOT, null, false);
        for (Comment c : all) {
            if (c.getParentId() <= 0 && c.getObjectType() == objectType && c.getObjectId() != null
                && c.getObjectId().equals(objectId)
                && (like == null || (c.getSubject() != null && like.matcher(c.getSubject()).matches()))) {
                CommentNode topic = new CommentNode(CommentNode.TOPIC, c, isDeletable(c));
                List<Long> ids = new ArrayList<Long>();
                ids.add(c.getId());
                for (Comment r : all) {
                    if (r.getId() == c.getId() || ids.contains(r.getParentId())) {
                        ids.add(r.getId());
                        topic.getChildren().add(new CommentNode(CommentNode.COMMENT, r, isDeletable(r)));
                    }
                }
                root.getChildren().add(topic);
            }
        }
        return new CommentTree(root, userName(), isUserAdmin(), null);
    }

    public boolean isUserAdmin()
    {
        UserContextInterface user = user();
        String role = StandInSettings.get("comments.adminRole");
        try {
            return user != null && role != null && user.isInRole(role);
        } catch (java.rmi.RemoteException e) {
            return false;
        }
    }

    private boolean isDeletable(Comment c)
    {
        String name = userName();
        return isUserAdmin() || (name != null && name.equals(c.getAuthor()));
    }

    private Comment stored(long id) throws CommentManagerException
    {
        Comment stored = service.getById(id);
        if (stored == null) {
            throw new CommentManagerException("no comment " + id);
        }
        return stored;
    }

    private String userName()
    {
        UserContextInterface user = user();
        try {
            return user == null ? null : user.getName();
        } catch (java.rmi.RemoteException e) {
            return null;
        }
    }

    private static UserContextInterface user()
    {
        String key;
        if (FlexContext.getHttpRequest() != null) {
            key = new WebappServicesFacade().getSessionEntityKey(FlexContext.getHttpRequest());
        } else {
            SecurityContext sc = SecurityContextHolder.getSecurityContext();
            if (sc == null) {
                return null;
            }
            key = sc.getSessionEntityKey();
        }
        try {
            SessionContextInterface session = key == null ? null : new SessionService().getSessionContext(key);
            return session == null ? null : session.getUserContext();
        } catch (java.rmi.RemoteException e) {
            return null;
        }
    }
}
