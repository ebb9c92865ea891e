/*
 * Stand-in for the outside platform: the comment service (stores comments and replies, finds them by id).
 */
package com.ralnoro.svcs.comments.client;

public interface CommentServiceInterface
{
    long create(Comment comment);

    long addReply(long parentId, Comment reply);

    Comment getById(long id);
}
