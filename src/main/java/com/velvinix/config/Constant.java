/*
 * Defines relative HTTP paths for account, device image, public-key, Wi-Fi device and group
 * requests; none carries a scheme or host, so a caller must prefix one.
 */
package com.velvinix.config;

public class Constant {
    public final static String HTTP_ACCOUNT_SIGNUP = "/api/account/signup"; //注册
    public final static String HTTP_ACCOUNT_PWD_FORGET = "/api/account/password/forget"; //忘记密码
    public final static String HTTP_ACCOUNT_PWD_CHANGE = "/api/account/password/change"; //修改(更改)密码
    public final static String HTTP_ACCOUNT_LOGIN = "/api/account/login"; //登陆
    /**
     * Unlike the /api paths, these two sit directly under the root.
     */
    public final static String HTTP_DEVICE_IMG_UPLOAD = "/device/image/upload";
    /**
     * Ends with a slash, unlike the others, so a file name can follow it directly.
     */
    public final static String HTTP_DEVICE_IMG_GET = "/UploadedFile/";
    public final static String HTTP_RSA_KEY = "/api/key/publickey";

    //wifi设备相关接口
    public final static String HTTP_DEVICE_WIFI_LIST = "/api/device/wifi/list"; //获取wifi设备列表
    public final static String HTTP_DEVICE_WIFI_DEL = "/api/device/wifi/delete"; //删除wifi设备
    public final static String HTTP_DEVICE_WIFI_FMVERSION = "/api/device/wifi/fmversion";  //获取设备固件最新版本号
    public final static String HTTP_DEVICE_WIFI_APPVERSION = "/api/device/wifi/appversion";  //获取设备app最新版本号
    public final static String HTTP_DEVICE_WIFI_EDIT = "/api/device/wifi/edit";  //编辑wifi设备

    /**
     * Despite the WIFI in their names, these paths sit under /api/group rather than
     * /api/device/wifi.
     */
    public final static String HTTP_DEVICE_WIFI_GROUP_GET = "/api/group/queryall";  //获取群组列表
    public final static String HTTP_DEVICE_WIFI_GROUP_DEL = "/api/group/delete";  //删除群组
    public final static String HTTP_DEVICE_WIFI_GROUP_EDIT = "/api/group/editdevices";  //编辑群组


}
