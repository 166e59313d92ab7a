/*
 * Static helpers for push registration. They check that Google Play services are usable and store
 * the registration ID in private shared preferences together with the app version code current at
 * storing time. They also ask the push server to register or drop an ID. A stored ID is only
 * handed back while its version equals the current one, so after an app update callers get an
 * empty string instead.
 */
package jp.xx7.pocketmine.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.xx7.pocketmine.MainActivity;
import jp.xx7.pocketmine.R;

public final class GCM {

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = R.string.app_name;

    public static final String SENDER_ID = "YOUR_SENDER_ID";
    public static final String SERVER_URL = "https://push.serverlist.example/push/";
    public static final String DEVICE_TYPE = "android_push_token";
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";


    /**
     * Google Play Services が使えるかどうかを確認
     *
     * @return 使える場合は true
     */
    public static boolean checkPlayServices(Activity activity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        // On a recoverable error the user only sees a message and the activity stays open; an
        // unsupported device also finishes the activity. Both cases return false.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Toast.makeText(activity, GooglePlayServicesUtil.getErrorString(resultCode), Toast.LENGTH_SHORT).show();
            } else {
                Log.v("Playサービスがサポートされていない端末です");
                Toast.makeText(activity, "Playサービスがサポートされていない端末です", Toast.LENGTH_SHORT).show();
                activity.finish();
            }
            return false;
        }
        return true;
    }

    /**
     * 端末から登録ID（重複しない端末の番号）を取得
     *
     * <p>
     *
     * 登録ID（端末番号）があればそれを返し、なければ空文字を返す
     *
     * </p>
     *
     * @param context コンテキスト
     * @return 登録ID
     */

    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        // An empty string stands for no stored ID, the same value returned after a version change.
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");

        // Integer.MIN_VALUE as the default makes a missing stored version count as a version
        // change.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);

        //アプリケーションのバージョンが変更された

        if (registeredVersion != currentVersion) {
            Log.v("アプリケーションバージョンが変更されています");
            return "";
        }

        //分岐を抜けた=登録ID取得完了
        return registrationId;

    }

    /**
     * アプリケーションのバージョンコードを取得
     *
     * @param context コンテキスト
     *
     * @return アプリケーションのバージョンコード
     */

    public static int getAppVersion(Context context) {

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The checked lookup failure is rethrown unchecked, so callers never receive a
            // placeholder version code.
            throw new RuntimeException("パッケージ名が見つかりません : " + e);
        }
    }

    /**
     * 端末の共有設定情報を取得
     *
     * @param context コンテキスト
     *
     * @return 共有設定情報
     */

    public static SharedPreferences getGCMPreferences(Context context) {
        // The ID and its version share one private preferences file named after MainActivity's
        // simple class name.
        return context.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * サーバーの登録IDと照らし合わせる処理用に取得した登録IDを端末へ登録
     *
     * @param context コンテキスト
     * @param regId 登録ID
     */

    public static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);

        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        // The version is stored beside the ID so getRegistrationId can reject the ID after an
        // update; apply() writes to disk asynchronously.
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();
    }

    //サーバーにて登録IDの登録
    public static boolean register(final String regId) {
        final String serverUrl = SERVER_URL + "register.php";

        // サーバーに登録
        Map<String, String> params = new HashMap<String, String>();
        // Register and unregister both send the ID as device and DEVICE_TYPE as type; they differ
        // only in the script name.
        params.put("device", regId);
        params.put("type", DEVICE_TYPE);

        // True means only that Https.post returned without an IOException; the response content is
        // not inspected here.
        boolean success = false;
        try {
            Https.post(serverUrl, params);
            success = true;
        } catch (IOException e) {
            // エラーがおきた場合のための記述
            e.printStackTrace();
        }
        return success;
    }

    //サーバーにて登録IDの削除
    public static void unregister(final String regId) {
        final String serverUrl = SERVER_URL + "unregister.php";

        // サーバーから削除
        Map<String, String> params = new HashMap<String, String>();
        params.put("device", regId);
        params.put("type", DEVICE_TYPE);
        try {
            // Failures are printed and swallowed, so callers get no signal whether the server
            // dropped the ID.
            Https.post(serverUrl, params);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
