package com.velvinix.model.http;

import com.google.gson.annotations.Expose;

/**
 * Base of the HTTP models. HTTPUtils sends the non-null @Expose fields as form params; success
 * and msg come from the reply and are never sent.
 */
public class HttpModel {
    @Expose
    private String username;
    @Expose
    private String password;
    @Expose
    private String old_password;
    @Expose
    private String new_password;
    @Expose
    private String companyCode;

    private boolean success;
    private int msg;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setOld_password(String old_password) {
        this.old_password = old_password;
    }

    public void setNew_password(String new_password) {
        this.new_password = new_password;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getMsg() {
        return msg;
    }

    public void setMsg(int msg) {
        this.msg = msg;
    }
}
