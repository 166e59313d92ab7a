package jp.xx7.pocketmine.util;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class AddLocal extends AsyncTask<ServerInfo, Void, Void> {

    @Override
    protected Void doInBackground(ServerInfo... serverInfos) {

        ServerInfo serverInfo = serverInfos[0];

        String SD = Environment.getExternalStorageDirectory().getPath();
        File file = new File(SD + "/games/com.mojang/minecraftpe/external_servers.txt");

        // The file is opened in append mode, so existing entries are kept.
        try (FileWriter filewriter = new FileWriter(file, true)) {

            // A colon or line break in the name would split the entry, so each becomes a space.
            filewriter.write(serverInfo.multiNo + ":@" + serverInfo.name.replaceAll("[:\r\n]", " ") + ":" + serverInfo.ip + ":" + serverInfo.port + "\n");

        } catch (IOException e){}

        return null;
    }

}
