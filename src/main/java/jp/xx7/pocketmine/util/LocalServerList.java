/*
 * Reads the external_servers.txt file on external storage and parses each long enough line into a
 * ServerInfo. It returns either the list or the text of the exception that stopped it.
 */
package jp.xx7.pocketmine.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class LocalServerList extends AsyncTask<Void, Void, LocalServerList.Result> {

    @Override
    protected Result doInBackground(Void... voids) {

        String SD = Environment.getExternalStorageDirectory().getPath();
        File file = new File(SD + "/games/com.mojang/minecraftpe/external_servers.txt");
        ArrayList<ServerInfo> serverInfos = new ArrayList<>();

        try (FileInputStream in = new FileInputStream(file)) {
            // available() sizes the buffer, one read fills it, and the bytes are decoded with the
            // platform default charset.
            byte[] bytedata = new byte[in.available()];
            in.read(bytedata);
            String[] s = new String(bytedata).split("\n");

            for (int i = 0; i < s.length; i++) {

                // Longer lines must be number:name:ip:port. For example, 105:@Foo:host:19132 gives
                // multiNo 105, name @Foo, ip host and port 19132.
                if (s[i].length() > 10) {
                    ServerInfo mData = new ServerInfo();

                    mData.multiNo = Integer.parseInt(s[i].split(":")[0]);
                    mData.name = s[i].split(":")[1];
                    mData.ip = s[i].split(":")[2];
                    mData.port = s[i].split(":")[3];
                    serverInfos.add(mData);
                }

            }

        } catch (Exception e) {
            // A missing file, a non-numeric first field or fewer than four fields end here, and
            // entries parsed before the failure are dropped.
            return new Result(e.toString());
        }

        return new Result(serverInfos);

    }

    public class Result {

        private ArrayList<ServerInfo> serverInfos;
        private String error;

        public Result(ArrayList<ServerInfo> s) {serverInfos = s;}
        public Result(String err) {error = err;}

        public ArrayList<ServerInfo> getServerInfos() {return serverInfos;}
        public String getError(){return error;}
    }

}
