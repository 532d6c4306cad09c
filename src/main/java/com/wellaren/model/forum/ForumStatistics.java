/*
 * Filled by SessionManager.getStatistics; the fields are boxed, so unboxing one that is null
 * throws NullPointerException.
 */
package com.wellaren.model.forum;

/**
 * A forum's counts; null where the server leaves one out.
 */
public class ForumStatistics {
    public Integer totalThreads;
    public Integer totalPosts;
    public Integer totalMembers;
    public Integer activeMembers;
    public Integer totalOnline;
    public Integer guestOnline;
}
