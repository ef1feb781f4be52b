/*
 * Holds version, forceUpgrade, content and url as strings with getters only; forceUpgrade is text,
 * not a boolean, so callers compare its value as a string.
 */
package cn.mivorio.house.service.bean;

/**
 * The newest app version that the server offers.
 */
public class VersionInfo {
    private String version;
    private String forceUpgrade;
    private String content;
    private String url;

    public String getVersion() {
        return version;
    }

    public String getForceUpgrade() {
        return forceUpgrade;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
