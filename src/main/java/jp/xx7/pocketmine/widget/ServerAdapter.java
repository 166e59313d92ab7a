/*
 * Renders each row of the main server list. A row shows a check glyph when notifications are on,
 * the server name cut to a fixed display width, and a status text coloured by the status code.
 * Online and event statuses show player counts instead of a status word.
 */
package jp.xx7.pocketmine.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.xx7.pocketmine.R;
import jp.xx7.pocketmine.util.Fontawesome;
import jp.xx7.pocketmine.util.ServerInfo;

public class ServerAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<ServerInfo> serverInfoArrayList;

    public ServerAdapter(Context context, ArrayList<ServerInfo> serverInfoArrayList) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.serverInfoArrayList = serverInfoArrayList;
    }

    @Override
    public int getCount() {
        return serverInfoArrayList.size();
    }

    @Override
    public ServerInfo getItem(int position) {
        return serverInfoArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every field below is set on each bind, including the empty check
        // text.
        if (convertView == null) convertView = layoutInflater.inflate(R.layout.listview_main, null);
        ServerInfo serverInfo = getItem(position);
        TextView checkView = (TextView)convertView.findViewById(R.id.textView_check);
        TextView nameView = (TextView)convertView.findViewById(R.id.textView_name);
        TextView statusView = (TextView)convertView.findViewById(R.id.textView_status);
        if (serverInfo.notify) {
            checkView.setText(Fontawesome.getIcon(context, 0xF00C));
        } else {
            checkView.setText("");
        }
        String status = "";
        int color = 0;
        // Statuses 3 and 4 show now/max player counts. Any code outside 1 to 4 leaves the text
        // empty and color 0.
        switch (serverInfo.status) {
            case 1:
                status = "Offline";
                color = Color.rgb(231, 76, 60);
                break;
            case 2:
                status = "Timeout";
                color = Color.rgb(241, 196, 15);
                break;
            case 3:
                status = serverInfo.now + "/" + serverInfo.max;
                color = Color.rgb(46, 204, 113);
                break;
            case 4:
                status = "<event> " + serverInfo.now + "/" + serverInfo.max;
                color = Color.rgb(230, 126, 34);
                break;
        }
        // 23 width units, where wide characters count as 2 units; see subStringWidth.
        nameView.setText(subStringWidth(23, serverInfo.name));
        statusView.setText(status);
        statusView.setTextColor(color);
        return convertView;
    }

    /**
     * Each character counts 1 unit if it encodes to a single byte in the default charset, and 2
     * units otherwise. When the running total reaches width, that character is dropped and "..."
     * is added. For example, with width 23, 22 ASCII characters are kept and the 23rd becomes
     * "...". Eleven wide characters total 22 units, so the twelfth reaches 24 and is cut. A string
     * that never reaches width is returned whole.
     */
    private String subStringWidth(int width, String string) {
        int totalWidth = 0;
        String totalString = "";
        for (int i = 0; i < string.length(); i++) {
            String cha = string.substring(i, i+1);
            totalWidth += cha.getBytes().length == 1 ? 1 : 2;
            if (totalWidth >= width) {
                totalString += "...";
                break;
            }
            totalString += cha;
        }
        return totalString;
    }

}
