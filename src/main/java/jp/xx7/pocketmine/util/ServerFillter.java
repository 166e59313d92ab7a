/*
 * Filters a fixed server list by substring match on names. The query and each name are folded the
 * same way: lowercased, full-width lowercase Latin turned to ASCII, then hiragana turned to
 * katakana.
 */
package jp.xx7.pocketmine.util;

import java.util.ArrayList;

public class ServerFillter {

    private ArrayList<ServerInfo> serverInfos;

    public ServerFillter(ArrayList<ServerInfo> list) {
        serverInfos = list;
    }

    public ArrayList<ServerInfo> filtering(String s) {

        // A null list yields null, while an empty query matches every server.
        if (serverInfos == null) {
            return null;
        }

        s = toHalf(s.toLowerCase());
        s = hiraTokata(s);

        ArrayList<ServerInfo> filteredList = new ArrayList<ServerInfo>();
        String name;

        for (ServerInfo serverInfo : serverInfos) {
            name = hiraTokata(toHalf(serverInfo.name.toLowerCase()));

            if (name.contains(s)) {
                filteredList.add(serverInfo);
            }
        }

        return filteredList;
    }

    //フィルタ用メソッド
    public String hiraTokata(String value) {
        StringBuffer sb = new StringBuffer(value);
        int c;
        for(int i=0; i<sb.length(); i++){
            c = sb.charAt(i);
            //ひらがなを見つけたらカタカナにする
            if((c >= 0x3041) && (c <= 0x3093)){
                // Shifts by 0x60 between the kana blocks, so あ (0x3042) becomes ア (0x30A2).
                sb.setCharAt(i,(char)(c - 0x3041 + 0x30A1));
            }
        }
        return sb.toString();
    }

    //フィルタ用メソッド
    String toHalf(String S) {
        StringBuffer SB= new StringBuffer();
        for(int i=0;i < S.length(); i++) SB.append(Half(S.charAt(i)));
        return SB.toString();
    }

    //フィルタ用メソッド（全角英小文字を半角にする）
    char Half(int a) {
        // Subtracting 0xFEE0 maps ａ (0xFF41) to a (0x61); toLowerCase already lowered full-width
        // capitals, so ＡＢ ends as ab.
        if(a>= 0xff41 && a<= 0xff5a) {
            a -= 0xfee0 ;
        }
        return (char) a;
    }

}
