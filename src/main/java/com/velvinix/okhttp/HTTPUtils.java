/*
 * Runs HTTP requests on a new thread per call and reports each outcome to a callback on the main
 * thread. postJson stamps a company code onto an HttpModel, sends its exposed fields as form
 * parameters, checks the reply's success flag, and deserializes either the whole body or one named
 * field. get returns the raw body. Network failures and reply parsing failures report -100.
 */
package com.velvinix.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.core.net.NetConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.velvinix.config.Config;
import com.velvinix.model.http.HttpModel;
import com.velvinix.util.DataUtil;

import java.io.IOException;
import java.util.Map;

public class HTTPUtils {

    private static Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public static void postJson(final String url, final Object data, final TypeToken responseType, final OnHttpUtilsCallBack onHttpUtilsCallBack) {
        postJson(url, data, responseType, null, onHttpUtilsCallBack);
    }

    public static void postJson(final String url, final Object data, final TypeToken responseType, final String jsonKey, final OnHttpUtilsCallBack onHttpUtilsCallBack) {
        // Bound to the main looper, so callbacks run on the UI thread whichever thread called
        // postJson.
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable thread = new Runnable() {
            @Override
            public void run() {


                ((HttpModel) data).setCompanyCode(DataUtil.toHexString(DataUtil.fromShort2(NetConfig.getServerIpConfig().factoryCode), ""));
                // Serialized only after the company code is set, so the code travels with the
                // request; data must be an HttpModel, or the cast above throws on the worker
                // thread before any callback runs.
                final String json = gson.toJson(data);
                System.out.println("发送 = " + json);
                // Flattens the JSON object into a string map used as form parameters, so the
                // model's exposed fields need to be scalars.
                Map<String, String> params = gson.fromJson(json, new TypeToken<Map<String, String>>() {
                }.getType());

                // The path is appended to the server host from Config, while the company code
                // above comes from NetConfig.
                String urlWithApi = Config.getServerIpConfig().serverHost + url;
                try {
                    // Blocks this worker thread for up to 30 seconds per read or write; an
                    // IOException reports -100.
                    String result = OkHttpUtils.post()
                            .params(params)
                            .url(urlWithApi)
                            .build()
                            .readTimeOut(30000)
                            .writeTimeOut(30000)
                            .execute().body().string();
                    System.out.println(result);

                    try {
                        System.out.println("得到数据 = " + result);
                        JsonElement jsonElement = new JsonParser().parse(result);
                        JsonObject jsonObject = jsonElement.getAsJsonObject();
                        HttpModel httpModel = new HttpModel();
                        // If the reply has no success field, get returns null, and the resulting
                        // exception reports -100.
                        httpModel.setSuccess(jsonObject.get("success").getAsBoolean());
                        System.out.println(httpModel.isSuccess());
                        if (!httpModel.isSuccess()) {
                            // On failure the server's msg field is read as an int and passed on as
                            // the error code.
                            httpModel.setMsg(jsonObject.get("msg").getAsInt());
                            postError(handler, httpModel.getMsg(), onHttpUtilsCallBack);
                            return;
                        }
                        // With no response type, the parsed JsonObject itself is delivered.
                        if (responseType == null) {
                            postSuccess(handler, jsonObject, httpModel, onHttpUtilsCallBack);
                            return;
                        }
                        if (jsonKey == null || "".equals(jsonKey)) {
                            Object obj = gson.fromJson(jsonElement, responseType.getType());
                            postSuccess(handler, obj, httpModel, onHttpUtilsCallBack);
                            return;
                        }
                        JsonElement keyElement = jsonObject.get(jsonKey);
                        // A missing named field reports -100, the same code as a network failure.
                        if (keyElement == null) {
                            postError(handler, -100, onHttpUtilsCallBack);
                            return;
                        }
                        Object obj = gson.fromJson(keyElement, responseType.getType());
                        postSuccess(handler, obj, httpModel, onHttpUtilsCallBack);
                    } catch (Exception e) {
                        postError(handler, -100, onHttpUtilsCallBack);
                    }
                } catch (IOException e) {
                    postError(handler, -100, onHttpUtilsCallBack);
                }
            }
        };
        new Thread(thread).start();
    }

    private static void postError(Handler handler, final int errCode, final OnHttpUtilsCallBack onHttpUtilsCallBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onHttpUtilsCallBack.error(errCode);
            }
        });
    }

    private static void postSuccess(Handler handler, final Object data, final HttpModel httpModel, final OnHttpUtilsCallBack onHttpUtilsCallBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onHttpUtilsCallBack.success(data, httpModel);
            }
        });
    }

    /**
     * Sends url unchanged, with no host prefix and no success check, and delivers the raw body
     * with a null HttpModel, so success handlers must allow null.
     */
    public static void get(final String url, final OnHttpUtilsCallBack onHttpUtilsCallBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable thread = new Runnable() {
            @Override
            public void run() {
                try {
                    String result = OkHttpUtils.get()
                            .url(url)
                            .build()
                            .readTimeOut(30000)
                            .writeTimeOut(30000)
                            .execute().body().string();
                    System.out.println(result);

                    postSuccess(handler, result, null, onHttpUtilsCallBack);
                } catch (IOException e) {
                    postError(handler, -100, onHttpUtilsCallBack);
                }
            }
        };
        new Thread(thread).start();
    }


    /**
     * At most one of these methods is called per request, always on the main thread.
     */
    public interface OnHttpUtilsCallBack {
        void error(int code);

        void success(Object data, HttpModel httpModel);
    }
}
