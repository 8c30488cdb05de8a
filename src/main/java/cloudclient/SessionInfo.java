/*
 * Carries seven values describing one session item, built in two steps: callers fill a
 * SessionInfoBuilder through its public fields or setters, then call build(), which passes the
 * builder to the constructor. Both classes expose every field publicly and perform no checks, so
 * any string may stay null and id may stay 0.
 */
package cloudclient;

import java.util.HashMap;
import java.util.Map;

public class SessionInfo {
    public String tag;
    public String label;
    public String extra;
    public long id;
    public String name;
    public String value;
    public String type;
    public String getTag() {
        return tag;

    }
    public void setTag(String tag) {
        this.tag = tag;
    }
    public String getLabel() {
        return label;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public String getExtra() {
        return extra;
    }
    public void setExtra(String extra) {
        this.extra = extra;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getValue() {
        return value;

    }
    public void setValue(String value) {
        this.value = value;
    }
    public String getType() {
        return type;

    }
    public void setType(String type) {
        this.type = type;
    }
    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    /**
     * Copies each builder field once; later changes to the builder do not reach an object already
     * built, and one builder can produce several independent objects.
     */
    public SessionInfo(SessionInfoBuilder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.type = builder.type;
        this.value = builder.value;
        this.tag = builder.tag;
        this.label = builder.label;
        this.extra = builder.extra;
        return;
    }
    /**
     * Holds the same seven fields as SessionInfo with the same defaults: null for the strings and
     * 0 for id.
     */
    public static class SessionInfoBuilder {
        public long id;
        public String name;
        public String type;
        public String value;
        public String tag;
        public String label;
        public String extra;
        public String getTag() {
            return tag;

        }
        public void setTag(String tag) {
            this.tag = tag;
        }
        public String getLabel() {
            return label;
        }
        public void setLabel(String label) {
            this.label = label;
        }
        public String getExtra() {
            return extra;
        }
        public void setExtra(String extra) {
            this.extra = extra;
        }
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public SessionInfoBuilder() {
        }
        /**
         * Each call creates a new SessionInfo from the builder's current values.
         */
        public SessionInfo build() {
            return new SessionInfo(this);
        }
    }

    /**
     * Returns a new, empty HashMap on each call; callers may fill it without affecting later
     * calls.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> Headers = new HashMap<String,String>();

        System.currentTimeMillis();

        return Headers;
    }
}
