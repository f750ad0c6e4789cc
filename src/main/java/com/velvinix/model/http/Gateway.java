/*
 * Carries a gateway's serial, name, MAC, state, data payload, timestamp and product id for HTTP
 * exchange. The Gson in HTTPUtils handles only the @Expose fields; because it is an HttpModel it
 * can be sent through postJson, where its fields become form parameters.
 */
package com.velvinix.model.http;

import com.google.gson.annotations.Expose;

public class Gateway extends HttpModel {
    @Expose
    private String gwsn;
    @Expose
    private String gwname;
    @Expose
    private String gwmac;
    /**
     * This is an Integer rather than an int, so an absent value stays null, and Gson's default
     * toJson leaves null fields out of the request.
     */
    @Expose
    private Integer gwstate;
    @Expose
    private String data;
    @Expose
    private String timestamp;

    public String getGwsn() {
        return gwsn;
    }

    public void setGwsn(String gwsn) {
        this.gwsn = gwsn;
    }

    public String getGwname() {
        return gwname;
    }

    public void setGwname(String gwname) {
        this.gwname = gwname;
    }

    public String getGwmac() {
        return gwmac;
    }

    public void setGwmac(String gwmac) {
        this.gwmac = gwmac;
    }

    public Integer getGwstate() {
        return gwstate;
    }

    public void setGwstate(Integer gwstate) {
        this.gwstate = gwstate;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Expose
    private Integer productid;

    public Integer getProductid() {
        return productid;
    }

    public void setProductid(Integer productid) {
        this.productid = productid;
    }
}
