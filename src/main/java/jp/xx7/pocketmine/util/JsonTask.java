/*
 * Fetches the server list with a form-encoded POST and turns the JSON reply into a Result. Two
 * arguments send id and notify, one sends userID, and any other count sends only app=2. Transport
 * failures map to codes 301 to 304 and bad JSON to 400. A server status of 100 or more carries the
 * server's msg. Below 100, each server entry becomes a ServerInfo with its sites, plus categories
 * from version 3 on.
 */
package jp.xx7.pocketmine.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonTask extends AsyncTask<String, Void, JsonTask.Result> {

    @Override
    protected Result doInBackground(String... strings) {

        // A new client per call; its connection manager is shut down in the finally block on every
        // exit path.
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost("https://api.serverlist.example/list");
        List<NameValuePair> post_params = new ArrayList<NameValuePair>();

        if(strings.length == 2) {
            post_params.add(new BasicNameValuePair("id", strings[0]));
            post_params.add(new BasicNameValuePair("notify", strings[1]));
        } else if(strings.length == 1) {
            post_params.add(new BasicNameValuePair("userID", strings[0]));
        }

        post_params.add(new BasicNameValuePair("app", "2"));

        try {
            httpPost.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String souce;
        //リクエスト処理実行
        try {
            HttpResponse httpResponse = httpClient.execute(httpPost);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            // Failures while reading the body give 303; the outer handlers cover failures of
            // execute itself.
            try {
                httpResponse.getEntity().writeTo(outputStream);
                souce = outputStream.toString("utf-8");
            } catch (Exception e) {
                return new Result(303, "通信が切断されました");
            } finally {
                outputStream.flush();
                outputStream.close();
            }

        } catch (NoHttpResponseException e) {
            return new Result(301, "サーバーからの応答がありません");

        } catch (ConnectTimeoutException e) {
            return new Result(302, "接続がタイムアウトしました");

        } catch (Exception e) {
            e.printStackTrace();
            return new Result(304, "接続に失敗しました");
        } finally {
            // Runs after the body has been copied into souce, so the parsing below needs no open
            // connection.
            httpClient.getConnectionManager().shutdown();
        }

        Result result;
        try {

            // Any missing key or wrong type from here on raises JSONException, which replaces the
            // whole partial result with code 400.
            JSONObject json = new JSONObject(souce);

            final int status = json.getInt("status");

            result = new Result(status);

            // Codes below 100 mean success; any other code is kept as the Result code, with msg as
            // the error text.
            if (status < 100) {

                result.setUserID(json.getInt("userID"));
                JSONArray serversArray = json.getJSONArray("servers");

                for (int i = 0; i < serversArray.length(); i++) {
                    ServerInfo serverInfo = new ServerInfo();

                    JSONObject server = serversArray.getJSONObject(i);

                    serverInfo.ver = server.getInt("ver");
                    serverInfo.no = server.getInt("no");
                    // The entry number is offset by 100, so entry 5 becomes 105; this is the
                    // number written as the first field of external_servers.txt lines.
                    serverInfo.multiNo = server.getInt("no") + 100;
                    serverInfo.notify = (server.getInt("notify") == 1);
                    serverInfo.name = server.getString("name");
                    serverInfo.status = server.getInt("status");
                    // Player counts are read only for status 3 or higher; otherwise max and now
                    // stay 0.
                    if (server.getInt("status") >= 3) {
                        serverInfo.max = server.getInt("playerMax");
                        serverInfo.now = server.getInt("playerNow");
                    }

                    // ip and port are optional as a pair: when ip is present, port must be present
                    // too.
                    if (server.has("ip")) {
                        serverInfo.ip = server.getString("ip");
                        serverInfo.port = server.getString("port");
                    }
                    // The regex matches a backslash followed by n, so that two-character sequence
                    // in the text becomes a real line break.
                    serverInfo.description = server.getString("description").replaceAll("\\\\n", "\n");
                    JSONArray sites = server.getJSONArray("sites");

                    for (int j = 0; j < sites.length(); j++) {

                        ServerInfo.Site site = new ServerInfo.Site();
                        JSONObject object = sites.getJSONObject(j);

                        site.title = object.getString("title");
                        site.url = object.getString("url");
                        site.icon = object.getInt("icon");

                        if (object.has("color")) {
                            // Without a color key, iconColor keeps its default of -1.
                            site.iconColor = object.getInt("color");
                        }

                        JSONArray schemes = object.getJSONArray("schemes");

                        // Each scheme with allowAndroid true overwrites the previous one, so the
                        // last allowed scheme wins; with none allowed, scheme stays null.
                        for (int k = 0; k < schemes.length(); k++) {
                            if (schemes.getJSONObject(k).getBoolean("allowAndroid")) {
                                site.scheme = schemes.getJSONObject(k).getString("scheme");
                            }
                        }

                        serverInfo.sites.add(site);
                    }

                    // Owner, images and categories are required only from version 3; older entries
                    // leave them null or empty.
                    if (serverInfo.ver >= 3) {
                        serverInfo.owner = server.getString("owner");
                        serverInfo.topImg = server.getString("topImg");
                        serverInfo.icon = server.getString("icon");
                        JSONArray categories = server.getJSONArray("categories");

                        for (int j = 0; j < categories.length(); j++) {

                            JSONObject category = categories.getJSONObject(j);

                            ServerInfo.Category cat = new ServerInfo.Category();
                            cat.color = category.getInt("color");
                            cat.mark = category.getInt("mark");
                            cat.text = category.getString("text");
                            serverInfo.categories.add(cat);
                        }
                    }
                    result.addServer(serverInfo);
                }
            } else {
                result.setErrorMessage(json.getString("msg"));
            }

        } catch (JSONException e) {
            Log.v(e);
            result = new Result(400, "データが破損しています");
        }

        return result;
    }

    /**
     * Holds a status code with the parsed list, or an error code with its message. userID stays 0
     * and the list empty unless a successful reply filled them.
     */
    public class Result {

        private int code;
        private String error;
        private int userID = 0;
        private ArrayList<ServerInfo> servers = new ArrayList<>();

        public Result(int status) {code = status;}
        public Result(int status, String msg) {code = status;error = msg;}

        public void setUserID(int uid){userID = uid;}
        public int getUserID(){return userID;}

        public void addServer(ServerInfo s) {
            servers.add(s);
        }

        public ArrayList<ServerInfo> getServers(){return servers;}
        public int getCode(){return code;}

        public void setErrorMessage(String msg) {error = msg;}
        public String getErrorMessage(){return error;}
    }
}
