/*
 * Posts a notification setting and reduces the JSON reply to a Result. The first two arguments are
 * sent as register and server; four arguments add device and notify, three add userID. A server
 * status of 0 or 1 counts as success. Any other status carries the server's msg, and local
 * failures are reported as 501 or 502.
 */
package jp.xx7.pocketmine.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class NotifyTask extends AsyncTask<String, Void, NotifyTask.Result> {

    @Override
    protected Result doInBackground(String... strings) {

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost("https://api.serverlist.example/notify");
        List<NameValuePair> postParams = new ArrayList<NameValuePair>();

        // At least two arguments are required; fewer throws before any try block is entered.
        postParams.add(new BasicNameValuePair("register", strings[0]));
        postParams.add(new BasicNameValuePair("server", strings[1]));

        if(strings.length == 4) {
            postParams.add(new BasicNameValuePair("device", strings[2]));
            postParams.add(new BasicNameValuePair("notify", strings[3]));
        } else if(strings.length == 3) {
            postParams.add(new BasicNameValuePair("userID", strings[2]));
        }

        postParams.add(new BasicNameValuePair("app", "2"));

        try {
            httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        //リクエスト処理実行
        try {
            HttpResponse httpResponse = httpClient.execute(httpPost);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            try {
                httpResponse.getEntity().writeTo(outputStream);
                String source = outputStream.toString("utf-8");

                JSONObject json = new JSONObject(source);
                int status = json.getInt("status");

                // OR-ing with 1 yields 1 only for 0 and 1; status 2 gives 3 and goes to the error
                // branch.
                if((status | 1) == 1) {
                    return new Result(status);
                } else {
                    return new Result(json.getString("msg"), status);
                }

            } catch (Exception e) {
                // 501 covers a body that cannot be read or parsed, including a non-success reply
                // without a msg key.
                return new Result(e.toString(), 501);
            } finally {
                outputStream.flush();
                outputStream.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // 502 covers failures of the request itself.
            return new Result(e.toString(), 502);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }


    public class Result {

        private boolean status;
        private String msg;
        private int errorCode;

        /**
         * getStatus is true only for server status 1, so status 0 is a successful reply that
         * reports false.
         */
        public Result(int status) {
            msg = "ok";
            this.status = (status == 1);
        }

        public Result(String msg, int code) {
            this.msg = msg;
            errorCode = code;
        }

        public boolean isSuccess() {return "ok".equals(msg);}
        public boolean getStatus() {return status;}
        public int getErrorCode() {return errorCode;}
        public String getError() {return msg;}

    }
}
