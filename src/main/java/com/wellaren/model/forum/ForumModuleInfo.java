package com.wellaren.model.forum;

/**
 * A configured forum module: where its forum is, and what has been loaded from it.
 */
public final class ForumModuleInfo {
    public final long id;
    public final String title;
    public String url;
    public ForumConfig forumConfig;
    public User user;
    public ForumInfo forumInfo;

    public ForumModuleInfo(long id, String title, String url) {
        this.id = id;
        this.title = title;
        this.url = url;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isGuestSearchEnabled() {
        return forumConfig != null && "1".equals(forumConfig.guestSearchEnabled);
    }

    public boolean isPeopleDisabled() {
        return forumConfig != null && "1".equals(forumConfig.peopleDisabled);
    }

    public boolean isMessageEnabled() {
        return forumConfig != null && "1".equals(forumConfig.messageEnabled);
    }

    public boolean isConversationEnabled() {
        return forumConfig != null && "1".equals(forumConfig.conversationEnabled);
    }

    /** The forum's flags as its server sends them, "1" or "0". */
    public static final class ForumConfig {
        public String guestMemberList;
        public String signUpEnabled;
        public String guestSearchEnabled;
        public String peopleDisabled;
        public String messageEnabled;
        public String conversationEnabled;
    }

    /** The signed-in user. */
    public static final class User {
        public long userId;
        public String userName;
        public String avatarUrl;
    }

    /** What the forum says of itself. */
    public static final class ForumInfo {
        public String name;
    }
}
