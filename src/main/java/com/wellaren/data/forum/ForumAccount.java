/*
 * Holds what the screens ask about one forum module: whether someone is signed in, and which forum
 * features the server turns on. SessionManager fills forumConfig and user in place. Each check
 * reads them at call time and answers false while forumConfig is still null.
 */
package com.wellaren.data.forum;

/**
 * One forum module's account: the forum's config as its server sends it ("1" meaning on) and the
 * signed-in user, null while signed out.
 */
public class ForumAccount {
    public final long moduleId;
    public ForumConfig forumConfig;
    public ForumUser user;

    public ForumAccount(long moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isPeopleRestricted() {
        // Only the exact string "1" counts; "0", "true" or a missing value give false.
        return forumConfig != null && "1".equals(forumConfig.peopleRestricted);
    }

    public boolean isMessageEnabled() {
        return forumConfig != null && "1".equals(forumConfig.messageEnabled);
    }

    public boolean isConversationEnabled() {
        return forumConfig != null && "1".equals(forumConfig.conversationEnabled);
    }

    public boolean canGuestSearch() {
        return forumConfig != null && "1".equals(forumConfig.guestSearchEnabled);
    }

    public static class ForumConfig {
        public String signUpEnabled;
        public String peopleEnabled;
        public String peopleRestricted;
        public String messageEnabled;
        public String conversationEnabled;
        public String guestSearchEnabled;
    }

    public static class ForumUser {
        public String userId;
        public String userName;
        public String avatarUrl;
    }
}
