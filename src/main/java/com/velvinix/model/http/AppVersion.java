/*
 * Carries an app name and separate iOS and Android version strings for HTTP exchange; the Gson in
 * HTTPUtils reads and writes only these @Expose fields, and because it is an HttpModel it can be
 * passed to postJson.
 */
package com.velvinix.model.http;

import com.google.gson.annotations.Expose;

public class AppVersion extends HttpModel {
    @Expose
    private String appname;
    @Expose
    private String iosver;
    @Expose
    private String androidver;

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getIosver() {
        return iosver;
    }

    public void setIosver(String iosver) {
        this.iosver = iosver;
    }

    public String getAndroidver() {
        return androidver;
    }

    public void setAndroidver(String androidver) {
        this.androidver = androidver;
    }
}
