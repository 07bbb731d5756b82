/*
 * Holds one wish as a message with its ID, its author's ID and a like count. All four are set only
 * in the constructor and read through the getters.
 */
package com.galveto.birthdaycalendar.utils;

public class OnlineWish {
    private String ID;
    private String Message;
    private String authorID;
    /**
     * Kept as a long, so the like count is not limited to the int range.
     */
    private long LikeCount;

    public OnlineWish(String ID, String Message, String authorID, long LikeCount) {
        this.ID = ID;
        this.Message = Message;
        this.authorID = authorID;
        this.LikeCount = LikeCount;
    }

    public String getID() {
        return ID;
    }

    public String getMessage() {
        return Message;
    }

    public String getAuthorId() {
        return authorID;
    }

    public long getLikeCount() {
        return LikeCount;
    }
}
