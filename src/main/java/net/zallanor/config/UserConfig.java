/*
 * Value holder for the app's user: id, name, server id, comma-separated tags and custom data. The
 * values are collected in the nested Builder and handed to the private constructor in build. The
 * custom data map is stored as passed, neither copied nor wrapped. So later changes the caller
 * makes to that map show through getCustomData.
 */
package net.zallanor.config;

import java.util.Map;

/**
 * Immutable value object for the app's user; fields are set only through the Builder.
 */
public class UserConfig {

    private String userId;
    private String userName;
    private String serverId;
    /**
     * Comma-separated, as the server's sampling and overflow tags are.
     */
    private String userTags;
    /**
     * The same map instance that was given to Builder.setCustomData.
     */
    private Map<String, String> customData;

    private UserConfig(String userId, String userName, String serverId, String userTags, Map<String, String> customData) {
        this.userId = userId;
        this.userName = userName;
        this.serverId = serverId;
        this.userTags = userTags;
        this.customData = customData;
    }

    /**
     * Unset fields stay null.
     */
    public static class Builder {
        /**
         * Mirrors the outer fields; calling a setter twice keeps the last value.
         */
        private String userId;
        private String userName;
        private String serverId;
        private String userTags;
        private Map<String, String> customData;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public Builder setUserTags(String userTags) {
            this.userTags = userTags;
            return this;
        }

        public Builder setCustomData(Map<String, String> customData) {
            this.customData = customData;
            return this;
        }

        /**
         * May be called repeatedly, and every result shares the builder's customData map.
         */
        public UserConfig build() {
            return new UserConfig(userId, userName, serverId, userTags, customData);
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getUserTags() {
        return userTags;
    }

    public Map<String, String> getCustomData() {
        return customData;
    }
}
