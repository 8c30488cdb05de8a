/*
 * Holds four string settings (app id, secret, company, locale) as a mutable value filled through
 * the nested Builder. Each with-method sets one builder field and returns the same builder for
 * chaining; build() hands the builder to the constructor, which copies the four values through
 * Builder's static getters. Values never set stay null in both. SessionManager.loadAppInfo reads
 * all four back out.
 */
package app.session;

public class SessionInfo {
    public String appId;
    public String appSecret;
    public String company;
    public String locale;

    /**
     * Copies from the builder only once, so later builder changes never reach this instance; a
     * null builder throws NullPointerException in the first getter.
     */
    public SessionInfo(Builder builder) {
        appId = Builder.getAppId(builder);
        appSecret = Builder.getAppSecret(builder);
        company = Builder.getCompany(builder);
        locale = Builder.getLocale(builder);
    }

    public String getCompany() {
        return company;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getLocale() {
        return locale;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public static class Builder {
        public String appId;
        public String appSecret;
        public String company;
        public String locale;

        public static String getAppId(Builder builder) {
            return builder.appId;
        }

        public static String getAppSecret(Builder builder) {
            return builder.appSecret;
        }

        public static String getCompany(Builder builder) {
            return builder.company;
        }

        public static String getLocale(Builder builder) {
            return builder.locale;
        }

        /**
         * The only setter that does not chain; it writes the same field as withCompany.
         */
        public void setCompany(String company) {
            this.company = company;
        }

        public Builder withCompany(String company) {
            this.company = company;
            return this;
        }

        public Builder withAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder withAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        /**
         * Each call snapshots the current builder state into a new instance, so one builder can
         * yield several.
         */
        public SessionInfo build() {
            return new SessionInfo(this);
        }

        public Builder withLocale(String locale) {
            this.locale=locale;
            return this;
        }
    }
}
