/*
 * Uploads files and five text fields as one multipart POST to a fixed endpoint, and reports the
 * outcome to the Handler given to the constructor. uploadFileToServer starts a worker thread,
 * which calls uploadFiles. The upload counts as a success only if the HTTP status is 200 and the
 * JSON body has status 1. Every other outcome, including any thrown exception, sends UPLOAD_FAIL.
 */
package com.ixbero.xiuyixiu.tools;

import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadService {
    /**
     * Used as the msg.what of an empty message, so the handler tells success from failure by
     * comparing what with these two codes.
     */
    public static final int UPLOAD_SUCCESS = 0x123;
    public static final int UPLOAD_FAIL = 0x124;
    private static String url = "http://backend.example/index.php?s=/home/share/add";
    /**
     * Messages go to this handler from the worker thread, so they are handled on the thread of the
     * handler's Looper.
     */
    private Handler handler;

    public UploadService(Handler handler) {
        super();
        this.handler = handler;
    }

    /**
     * 上传图片的方法，成功/失败都会通知handler.
     * 在handler的handleMessage方法中处理上传成功/失败.
     * @param params
     * @param files
     */
    public void uploadFileToServer(final Map<String, String> params,final ArrayList<File> files) {

         // Each call starts its own thread and offers no way to cancel it, so overlapping calls
         // upload independently and each sends its own message.
         new Thread(new Runnable() {
             @Override
             public void run() {
                  try {
                       if(uploadFiles(url, params, files))
                           handler.sendEmptyMessage(UPLOAD_SUCCESS);
                       else
                           handler.sendEmptyMessage(UPLOAD_FAIL);


                  } catch (Exception e) {

                       e.printStackTrace();
                       // Catches network errors and runtime errors alike, so the caller always
                       // gets exactly one message per call.
                       handler.sendEmptyMessage(UPLOAD_FAIL);
                  }
              }
          }).start();

    }

    /**
     * 以multipart形式post上传文件与参数
     * @param url
     * @param params
     * @param files
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     */
       private boolean uploadFiles(String url, Map<String, String> params,
                                   ArrayList<File> files) throws ClientProtocolException, IOException {

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            int count = 0;
            // File parts are named sunimg0, sunimg1 and so on, in list order. An empty list sends
            // no file parts.
            for (File file : files) {
            	FileBody fileBody = new FileBody(file);
            	builder.addPart("sunimg" + count, fileBody);
                count++;
          }
			// Text parts are declared text/plain in UTF-8, so non-ASCII titles and content are
			// encoded that way.
			ContentType contentType = ContentType
					.create("text/plain", "UTF-8");
			// Only the keys uid, aid, qs, suntitle and suncontent are read from params. Any other
			// entries are ignored.
			StringBody uid = new StringBody(params.get("uid"), contentType);
			builder.addPart("uid", uid);
			StringBody aid = new StringBody(params.get("aid"), contentType);
			builder.addPart("aid", aid);
			StringBody qs = new StringBody(params.get("qs"), contentType);
			builder.addPart("qs", qs);
			StringBody suntitle = new StringBody(params.get("suntitle"), contentType);
			builder.addPart("suntitle", suntitle);
			StringBody suncontent = new StringBody(params.get("suncontent"), contentType);
			builder.addPart("suncontent", suncontent);

			HttpEntity entity = builder.build();
            httpPost.setEntity(entity);
            HttpResponse response = httpClient.execute(httpPost);
            // Any status other than 200 returns false without reading the body.
            if (response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
                try{
                    JSONObject object = new JSONObject(EntityUtils.toString(response.getEntity()));
                    // status must equal exactly 1. A body that is not JSON, or that lacks
                    // "status", raises JSONException, which is caught and falls through to false.
                    return object.getInt("status")==1?true:false;
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;

        }
}
