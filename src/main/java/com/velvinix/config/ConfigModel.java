/*
 * Holds the user's login state, account and current server as a plain bean that Gson turns into
 * JSON for the cache. Gson works from the field names, so renaming a field changes its JSON key,
 * and a value cached under the old name is not read back.
 */
package com.velvinix.config;

/**
 * 用户配置，以 Gson 转成 JSON 缓存在 CONFIG_MODEL_CACHE_KEY 下
 */
public class ConfigModel {
    /**
     * Set true by LAN login and false by cloud login.
     */
    private boolean LANLogin;
    private boolean logined;
    /**
     * Set true only after a cloud login succeeds.
     */
    private boolean httpLogined;
    private String username;
    /**
     * LoginActivity stores the trimmed password exactly as typed here, and uses it to prefill the
     * form.
     */
    private String password;
    private boolean isAutoLogin;
    private ServerModel currentServer;

    public boolean isLANLogin() {
        return LANLogin;
    }

    public void setLANLogin(boolean LANLogin) {
        this.LANLogin = LANLogin;
    }

    public boolean isLogined() {
        return logined;
    }

    public void setLogined(boolean logined) {
        this.logined = logined;
    }

    public boolean isHttpLogined() {
        return httpLogined;
    }

    public void setHttpLogined(boolean httpLogined) {
        this.httpLogined = httpLogined;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isAutoLogin() {
        return isAutoLogin;
    }

    public void setIsAutoLogin(boolean isAutoLogin) {
        this.isAutoLogin = isAutoLogin;
    }

    public ServerModel getCurrentServer() {
        return currentServer;
    }

    public void setCurrentServer(ServerModel currentServer) {
        this.currentServer = currentServer;
    }
}
