/*
 * Uploads one file with text fields in the background and reports the server's answer through
 * UploadCallBack. The caller must call setParams first, since it builds the multipart body that
 * doInBackground sends, and then execute the task with the target URL as the first argument.
 * onPreExecute shows the optional dialog and doInBackground posts through HttpUtil.upload.
 * onPostExecute then closes the dialog and, on the UI thread, parses the JSON reply into a success
 * or fail call.
 */
package com.galtatix.yidaobus.net;

import android.app.Dialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.galtatix.yidaobus.UserManger;
import com.galtatix.yidaobus.model.User;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UploadFileAsyncTask extends AsyncTask<String, String, String> {
    private static final String TAG = UploadFileAsyncTask.class.getSimpleName();

    private MultipartEntity mMultipartEntity;
    private Dialog mLoadingDialog;
    private UploadCallBack callBack;

    public UploadFileAsyncTask(UploadCallBack callBack, Dialog dialog) {
        super();
        this.callBack = callBack;
        this.mLoadingDialog = dialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * The file goes under the part name fileName, and each text value goes in as a UTF-8 part.
     * access_token is added only when a user is present with a non-empty token. All text parts are
     * built inside one try, so an exception on one part skips it and every part after it.
     */
    public void setParams(String userId, String pos, String comment, File file) {
        MultipartEntity multipartEntity = new MultipartEntity();
        FileBody fileBody = new FileBody(file);
        multipartEntity.addPart("fileName", fileBody);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("place", pos));
        params.add(new BasicNameValuePair("content", comment));
        User mUser = UserManger.getInstance().getUser();
        if(mUser != null){
            String token = mUser.getAccessToken();
            if(!TextUtils.isEmpty(token)){
                params.add(new BasicNameValuePair("access_token",token));
            }
        }
        try{
            for(NameValuePair np : params){
                StringBody stringBody = new StringBody(np.getValue(), Charset.forName("UTF-8"));
                FormBodyPart fbp = new FormBodyPart(np.getName(),stringBody);
                multipartEntity.addPart(fbp);
            }
        }catch (Exception ex){
            ex.getStackTrace();
        }
        mMultipartEntity = multipartEntity;

    }

    public interface UploadCallBack {
        public void success(String picid);

        public void fail(String msg, Exception ex);
    }

    /**
     * params[0] is the URL; mMultipartEntity is still null here if setParams was never called.
     */
    @Override
    protected String doInBackground(String... params) {
        return HttpUtil.upload(params[0], mMultipartEntity);
    }

    /**
     * callBack must be non-null, since every branch calls it. A missing ret_code becomes -1 and a
     * missing ret_msg becomes "none". For example, {"ret_code":200,"result":{"picture_id":"p1"}}
     * gives success("p1"), {"ret_code":200} gives success(""), and
     * {"ret_code":400,"ret_msg":"busy"} gives fail("busy", null).
     */
    @Override
    protected void onPostExecute(String result) {
        JSONObject resJson = null;
        super.onPostExecute(result);
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        if (!TextUtils.isEmpty(result)) {
            String retMsg = null;
            // If parsing throws, for example on a body that is not JSON, fail gets the exception
            // and whatever retMsg held by then, which is null when the body could not be parsed at
            // all.
            try {
                JSONObject jsonObject = new JSONObject(result);

                int retCode;
                if (jsonObject.isNull("ret_code")) {
                    retCode = -1;
                } else {
                    retCode = jsonObject.getInt("ret_code");
                }

                if (jsonObject.isNull("ret_msg")) {
                    retMsg = "none";
                } else {
                    retMsg = jsonObject.getString("ret_msg");
                }

                if (retCode == 200) {
                    if (!jsonObject.isNull("result")) {
                        resJson = jsonObject.getJSONObject("result");
                    }
                    String picId = "";
                    if(resJson != null){
                        if(resJson.isNull("picture_id")){
                            picId = "";
                        }else{
                            picId = resJson.getString("picture_id");
                        }
                    }
                    callBack.success(picId);
                }else{
                    callBack.fail(retMsg, null);
                }
            } catch (Exception ex) {
                callBack.fail(retMsg, ex);
            }
        } else {
            // No answer (a non-200 HTTP status) is a failed upload too.
            callBack.fail(null, null);
        }
    }
}
