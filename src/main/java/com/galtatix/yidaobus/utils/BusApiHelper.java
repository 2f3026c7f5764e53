/*
 * Sends each bus-service API call as a Volley StringRequest on the application's shared request
 * queue and passes the raw response text straight to the caller's listeners. GET calls send no
 * body. POST calls build their form fields in an overridden getParams, which Volley calls when it
 * encodes the body, so captured arguments are read at send time rather than at enqueue time. Every
 * POST call adds client_id and client_secret from BusConfig, and nothing here parses the replies.
 */
package com.galtatix.yidaobus.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.galtatix.yidaobus.BusApplication;
import com.galtatix.yidaobus.config.BusConfig;
import com.galtatix.yidaobus.model.WaittingBusInfo;

import java.util.HashMap;
import java.util.Map;

public class BusApiHelper {

    /**
     * @param urlString 下载路径
     * @param successListener
     * @param errlistener
     */
    public static void getDownLoadUrl(String urlString , final Response.Listener<String> successListener, final Response.ErrorListener errlistener) {
        // The queue is fetched from the application on each call; add only enqueues, so the method
        // returns before the request runs.
        RequestQueue mQueue = BusApplication.getInstance().getVolleyIntanceTool().getRequestQueue();
        StringRequest myReq = new StringRequest(Request.Method.GET, urlString,
                successListener, errlistener);

        mQueue.add(myReq);
    }

    /**
     * Posts the qq and content fields together with the client credentials.
     */
    public static void feedBack(final String qq , final String content ,  final Response.Listener<String> successListener, final Response.ErrorListener errlistener) {
        RequestQueue mQueue = BusApplication.getInstance().getVolleyIntanceTool().getRequestQueue();
        StringRequest myReq = new StringRequest(Request.Method.POST, BusConfig.URL_FEED_BACK,
                successListener, errlistener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("qq", qq);
                map.put("content", content);
                map.put("client_id", BusConfig.CLENT_ID);
                map.put("client_secret", BusConfig.CLENT_SECRET);
                // The source field is always the literal "1".
                map.put("source" , "1");

                return map;
            }

        };

        mQueue.add(myReq);
    }

    /**
     * 删除图片
     * @param user_id
     * @param token
     * @param picture_id
     * @param successListener
     * @param errlistener
     */
    public static void delPicture(final String user_id ,final String token , final String picture_id ,final Response.Listener<String> successListener,final Response.ErrorListener errlistener) {
        RequestQueue mQueue = BusApplication.getInstance().getVolleyIntanceTool().getRequestQueue();
        StringRequest myReq = new StringRequest(Request.Method.POST, BusConfig.URL_DELETING_PICTURE_URL,
                successListener, errlistener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_id", user_id);
                map.put("picture_id", picture_id);
                map.put("client_id", BusConfig.CLENT_ID);
                map.put("client_secret", BusConfig.CLENT_SECRET);
                map.put("access_token", token);

                return map;
            }

        };

        mQueue.add(myReq);
    }

    /**
     * 获取图片列表
     * @param user_id
     * @param successListener
     * @param errlistener
     */
    public static void pictureListList(final String user_id ,final int page_size , final int page_index ,final Response.Listener<String> successListener,final Response.ErrorListener errlistener) {
        RequestQueue mQueue = BusApplication.getInstance().getVolleyIntanceTool().getRequestQueue();
        StringRequest myReq = new StringRequest(Request.Method.POST, BusConfig.URL_USER_PICTURE_LIST_URL,
                successListener, errlistener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_id", user_id);
                map.put("page_size", String.valueOf(page_size));
                map.put("page_index" , String.valueOf(page_index));
                map.put("client_id", BusConfig.CLENT_ID);
                map.put("client_secret", BusConfig.CLENT_SECRET);

                return map;
            }

        };

        mQueue.add(myReq);
    }

    public static void login(final String weibo_id ,final String weibo_name ,final String face_url ,
                             final Response.Listener<String> successListener,final Response.ErrorListener errlistener) {
        RequestQueue mQueue = BusApplication.getInstance().getVolleyIntanceTool().getRequestQueue();
        StringRequest myReq = new StringRequest(Request.Method.POST, BusConfig.URL_LOGIN_URL,
                successListener, errlistener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("weibo_id", weibo_id);
                map.put("weibo_name", weibo_name);
                map.put("face_url" , face_url);
                // device_number is read from the application when the body is built, not passed in
                // by the caller.
                map.put("device_number" , BusApplication.getInstance().getDeviceId_2());
                map.put("client_id", BusConfig.CLENT_ID);
                map.put("client_secret", BusConfig.CLENT_SECRET);

                return map;
            }

        };

        mQueue.add(myReq);
    }

    /**
     * 获得幻灯片图片
     * @param successListener
     * @param errlistener
     */
    public static void getSlidePic(final Response.Listener<String> successListener, final Response.ErrorListener errlistener) {
        RequestQueue mQueue = BusApplication.getInstance().getVolleyIntanceTool().getRequestQueue();
        StringRequest myReq = new StringRequest(Request.Method.GET, BusConfig.URL_SLIDE_PIC,
                successListener, errlistener);

        mQueue.add(myReq);
    }

    /**
     * 取消等车
     * @param waitingBusId
     * @param successListener
     * @param errlistener
     */
    public static void cancleWaittingBus(final Integer waitingBusId , final Response.Listener<String> successListener,final Response.ErrorListener errlistener) {
        RequestQueue mQueue = BusApplication.getInstance().getVolleyIntanceTool().getRequestQueue();

        StringRequest myReq = new StringRequest(Request.Method.POST, BusConfig.URL_CANCEL_WATING_BUS,
                successListener, errlistener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("waiting_bus_id", String.valueOf(waitingBusId));
                map.put("client_id", BusConfig.CLENT_ID);
                map.put("client_secret", BusConfig.CLENT_SECRET);

                return map;
            }

        };

        mQueue.add(myReq);
    }

    /**
     * 车来到
     * @param info
     * @param successListener
     * @param errlistener
     */
    public static void ArrivingWaitingBus(final WaittingBusInfo info , final Response.Listener<String> successListener,final Response.ErrorListener errlistener) {
        RequestQueue mQueue = BusApplication.getInstance().getVolleyIntanceTool().getRequestQueue();

        StringRequest myReq = new StringRequest(Request.Method.POST, BusConfig.URL_BUS_COMING,
                successListener, errlistener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // The info getters run when Volley builds the body on its worker thread, so they
                // read info as it is at send time.
                map.put("waiting_bus_id", String.valueOf(info.getWaitingBusId()));
                map.put("bus_stop_name" , info.getStationName());
                map.put("bus_stop_id" , info.getStationId());
                map.put("bus_line_name" , info.getBusName());
                map.put("bus_line_id" , info.getBusId());
                // Coordinates use Java's double-to-text form, for example 116.4 becomes "116.4".
                map.put("longitude" , String.valueOf(info.getLongitude()));
                map.put("latitude" , String.valueOf(info.getLatitude()));
                map.put("client_id", BusConfig.CLENT_ID);
                map.put("client_secret", BusConfig.CLENT_SECRET);

                return map;
            }

        };

        mQueue.add(myReq);
    }

    /**
     * 此接口用于进行等车提交
     * @param info
     * @param successListener
     * @param errlistener
     */
    public static void waitingBus(final WaittingBusInfo info , final Response.Listener<String> successListener,final Response.ErrorListener errlistener) {
        RequestQueue mQueue = BusApplication.getInstance().getVolleyIntanceTool().getRequestQueue();

        StringRequest myReq = new StringRequest(Request.Method.POST, BusConfig.URL_WAITING_BUS,
                successListener, errlistener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("bus_stop_name" , info.getStationName());
                map.put("bus_stop_id" , info.getStationId());
                map.put("bus_line_name" , info.getBusName());
                map.put("bus_line_id" , info.getBusId());
                map.put("longitude" , String.valueOf(info.getLongitude()));
                map.put("latitude" , String.valueOf(info.getLatitude()));
                map.put("device_number" , BusApplication.getInstance().getDeviceId_2());
                map.put("device_type" , "1");
                map.put("client_id", BusConfig.CLENT_ID);
                map.put("client_secret", BusConfig.CLENT_SECRET);

                return map;
            }

        };

        mQueue.add(myReq);
    }

    /**
     * 检测版本
     *
     * @param successListener
     * @param errorListener
     */
    public static void checkVersion(Response.Listener<String> successListener, Response.ErrorListener errorListener) {
        RequestQueue queue = BusApplication.getInstance().getVolleyIntanceTool().getRequestQueue();

        StringRequest request = new StringRequest(Request.Method.POST, BusConfig.URL_VERSION,
                successListener, errorListener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("client_id", BusConfig.CLENT_ID);
                map.put("client_secret", BusConfig.CLENT_SECRET);

                return map;
            }
        };

        queue.add(request);
        // Only this method calls start after add; the other methods only enqueue.
        queue.start();
    }
}
