/*
 * Static HTTP helpers for an Android client: connectivity and version queries, a user-name check,
 * three login flows, a user-info refresh, and raw URL and image downloads. Each login builds
 * name/value parameters and sends them through HttpJson. When the reply's success flag is true, it
 * decodes jhmm, copies the granted settings into a User and persists it with UserConfig.saveUser,
 * and iniUserInfo relies on that saved user. The query helpers and iniUserInfo catch their
 * exceptions and return null, false or nothing. The logins and the image readers let network and
 * JSON errors reach the caller. fastNet is the only instance state, and in this class only its
 * getter and setter touch it.
 */
package com.lorvaro.net;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lorvaro.Util.UIUtil;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NetServices {
    /**
     * Instance state; none of the static methods here read it.
     */
    FastNetModel fastNet;

    /**
     * Reads the whole response body of urlstr into memory in 1 KB chunks and returns it as a
     * string. Any failure is logged and yields null, including a bad URL, a refused connection, or
     * a status of 400 or above that makes getInputStream throw.
     */
    public static String executeHttpGet(String urlstr) {

        String result = null;
        DataInputStream in = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlstr);
            // Logs the full URL, query string included, under the "login" tag.
            Log.d("login", "*****************************---" + urlstr);
            connection = (HttpURLConnection) url.openConnection();
            in = new DataInputStream(connection.getInputStream());

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int numread = 0;
            while ((numread = in.read(buf)) != -1) {
                bos.write(buf, 0, numread);
            }
            // Decodes the bytes with the platform default charset, because no encoding is passed.
            result = bos.toString();
            Log.d("login", "*****************************---" + result);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both cleanups are null-guarded, because the failure can occur before the connection
            // or the stream is assigned.
            if (connection != null) {
                connection.disconnect();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * @param action 网络匹配的方法
     */
    public static JSONObject checkNet(String url, String action) {
        // Sends an empty parameter list to the given url and action. Any exception is printed and
        // leaves the result null, so callers must check for null.
        JSONObject json = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            json = HttpJson.getJson(url, action, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * @param action 网络匹配的方法
     */
    public static JSONObject getVersion(String url, String action, String deviceModel) {
        // Same pattern as checkNet, but with deviceModel as the only parameter. The result is null
        // on any exception.
        JSONObject json = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("deviceModel", deviceModel));
            json = HttpJson.getJson(url, action, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 检测注册用户是否存在
     */
    public static boolean isUserNameExist(String userName) {
        // The result is the reply's "success" boolean. Any exception along the way leaves it
        // false, so a failed request looks the same to the caller as a false reply.
        boolean exists = false;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userName", userName));
            JSONObject json = HttpJson.getJson("checkIfExist", params);
            exists = json.getBoolean("success");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exists;
    }

    /**
     * Token-based login. The empty User is filled entirely from the reply, including userName and
     * password.
     */
    public static JSONObject login(Context context, String token)
            throws ClientProtocolException, IOException, JSONException {
        User user = new User();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("deviceMacAddr", UIUtil.getDeviceMacAddress(context)));
        params.add(new BasicNameValuePair("serverUrl", SystemConfig.WEB_SERVER_URL));
        params.add(new BasicNameValuePair("clientType", "FDW"));
        params.add(new BasicNameValuePair("type", "android"));
        // 设备id
        try {
            // If the lookup throws, for example for lack of permission or because a null id makes
            // toString fail, the deviceId parameter is left out and the login still proceeds.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tm.getDeviceId().toString();
            params.add(new BasicNameValuePair("deviceId", deviceId));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A blocking network call whose IO and JSON exceptions propagate, so it must not run on
        // the UI thread.
        JSONObject json = HttpJson.getJson(SystemConfig.login_server_url, "login", params);

        // On a false success nothing is stored, and the reply is still returned for the caller to
        // inspect.
        if (json.getBoolean("success")) {
            String jhmm = json.getString("jhmm");
            // 解码：每个字符减去其位置序号（从1开始）
            if (jhmm != null && jhmm.length() != 0) {
                StringBuffer jhpassword = new StringBuffer(jhmm);
                int g = 0;
                while (g < jhpassword.length()) {
                    // Each char is reduced by g + 1, so "bdf" becomes "abc". A code unit smaller
                    // than its position wraps around when cast back to char.
                    jhpassword.setCharAt(g, (char) (jhpassword.charAt(g) - (g + 1)));
                    g++;
                }
                jhmm = jhpassword.toString();
            }

            // A missing key makes getInt or getString throw JSONException before saveUser is
            // reached, so a partial reply saves nothing.
            user.setJhmm(jhmm);
            user.setUserName(json.getString("userName"));
            user.setPassword(json.getString("password"));
            user.setUser_type(json.getInt("user_type"));
            user.setCzjh(json.getInt("czjh"));
            user.setJh_edit(json.getInt("jh_edit"));
            user.setJh_function_graph(json.getInt("jh_function_graph"));
            user.setJh_mult_graph(json.getInt("jh_mult_graph"));
            user.setJh_search(json.getInt("jh_search"));
            user.setJh_example(json.getInt("jh_example"));
            user.setJh_toanswer(json.getInt("jh_toanswer"));
            user.setCzds(json.getInt("czds"));
            user.setDs_edit(json.getInt("ds_edit"));
            user.setDs_search(json.getInt("ds_search"));
            user.setDs_example(json.getInt("ds_example"));
            user.setDs_toanswer(json.getInt("ds_toanswer"));
            user.setBookbus(json.getInt("bookbus"));
            user.setExamcenter(json.getInt("examcenter"));
            user.setExperiment(json.getInt("experiment"));
            user.setPapercheck(json.getInt("papercheck"));
            user.setCamera(json.getInt("camera"));
            user.setEnddate(json.getString("endDate"));
            user.setOverdue(json.getBoolean("overdue"));
            user.setValidnum(json.getString("validnum"));
            user.setGrade(json.getString("grade"));
            user.setSxjc(json.getString("sxjc"));
            user.setWljc(json.getString("wljc"));
            user.setHxjc(json.getString("hxjc"));
            user.setPopedom(json.getInt("popedom"));
            user.setOcr(json.getInt("ocr"));
            user.setSound(json.getInt("sound"));
            UserConfig userConfig = new UserConfig(context);
            userConfig.saveUser(user);
        }
        // Returns the reply whether or not success was true.
        return json;
    }


    /**
     * 学习通登陆
     *
     * @param user_id：学习通的用户id
     */
    public static JSONObject GXXXT_login(Context context, String user_id)
            throws ClientProtocolException, IOException, JSONException {
        // xxt login against SystemConfig.gxxxt_LoginUrl. It sends only the xxt user id and the MAC
        // address, with no deviceId, serverUrl or clientType, and it never reads "integration".
        User user = new User();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("xxt_userid", user_id));
        params.add(new BasicNameValuePair("deviceMacAddr", UIUtil.getDeviceMacAddress(context)));

        JSONObject json = HttpJson.getJson(SystemConfig.gxxxt_LoginUrl, "login", params);

        if (json.getBoolean("success")) {
            String jhmm = json.getString("jhmm");
            // Repeats the jhmm decoding of the token login. The three login methods each carry
            // their own copy, so a change must be made in all of them.
            if (jhmm != null && jhmm.length() != 0) {
                StringBuffer jhpassword = new StringBuffer(jhmm);
                int g = 0;
                while (g < jhpassword.length()) {
                    jhpassword.setCharAt(g, (char) (jhpassword.charAt(g) - (g + 1)));
                    g++;
                }
                jhmm = jhpassword.toString();
            }

            user.setJhmm(jhmm);
            user.setUserName(json.getString("userName"));
            user.setPassword(json.getString("password"));
            user.setUser_type(json.getInt("user_type"));
            user.setCzjh(json.getInt("czjh"));
            user.setJh_edit(json.getInt("jh_edit"));
            user.setJh_function_graph(json.getInt("jh_function_graph"));
            user.setJh_mult_graph(json.getInt("jh_mult_graph"));
            user.setJh_search(json.getInt("jh_search"));
            user.setJh_example(json.getInt("jh_example"));
            user.setJh_toanswer(json.getInt("jh_toanswer"));
            user.setCzds(json.getInt("czds"));
            user.setDs_edit(json.getInt("ds_edit"));
            user.setDs_search(json.getInt("ds_search"));
            user.setDs_example(json.getInt("ds_example"));
            user.setDs_toanswer(json.getInt("ds_toanswer"));
            user.setBookbus(json.getInt("bookbus"));
            user.setExamcenter(json.getInt("examcenter"));
            user.setExperiment(json.getInt("experiment"));
            user.setPapercheck(json.getInt("papercheck"));
            user.setCamera(json.getInt("camera"));
            user.setEnddate(json.getString("endDate"));
            user.setOverdue(json.getBoolean("overdue"));
            user.setValidnum(json.getString("validnum"));
            user.setGrade(json.getString("grade"));
            user.setSxjc(json.getString("sxjc"));
            user.setWljc(json.getString("wljc"));
            user.setHxjc(json.getString("hxjc"));
            user.setPopedom(json.getInt("popedom"));
            user.setOcr(json.getInt("ocr"));
            user.setSound(json.getInt("sound"));
            UserConfig userConfig = new UserConfig(context);
            userConfig.saveUser(user);
        }
        return json;
    }

    /**
     * Credential login. SystemConfig.permission chooses both the password parameter name and the
     * endpoint.
     */
    public static JSONObject login(Context context, User user)
            throws ClientProtocolException, IOException, JSONException {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userName", user.getUserName()));
        // Permission 1 uses the lowercase "password" key, while permissions 0 and 3 use
        // "passWord".
        if (SystemConfig.permission == 1) {
            params.add(new BasicNameValuePair("password", user.getPassword()));
        }
        if (SystemConfig.permission == 0) {
            params.add(new BasicNameValuePair("passWord", user.getPassword()));
        }

        // Permission 3 also sends a fixed token parameter alongside the password.
        if (SystemConfig.permission == 3) {
            params.add(new BasicNameValuePair("passWord", user.getPassword()));
            params.add(new BasicNameValuePair("token", "YOUR_ECLOUD_TOKEN"));
        }

        params.add(new BasicNameValuePair("deviceMacAddr", UIUtil.getDeviceMacAddress(context)));
        params.add(new BasicNameValuePair("serverUrl", SystemConfig.WEB_SERVER_URL));
        params.add(new BasicNameValuePair("clientType", "FDW"));

        params.add(new BasicNameValuePair("type", "android"));

        // 设备id
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tm.getDeviceId().toString();

            params.add(new BasicNameValuePair("deviceId", deviceId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starts as an empty object. If permission is not 0, 1 or 3, no request is sent and
        // getBoolean("success") below throws JSONException.
        JSONObject json = new JSONObject();
        if (SystemConfig.permission == 1) {
            // Permission 1 goes through getJsons instead of getJson.
            json = HttpJson.getJsons("gseducalogin", params);
        }
        if (SystemConfig.permission == 0) {
            json = HttpJson.getJson("login", params);
        }

        if (SystemConfig.permission == 3) {
            json = HttpJson.getJson("ecloudLogin", params);
        }
        // On success the caller's own User object is updated and saved, so the caller sees the new
        // fields. Name and password stay as the caller supplied them.
        if (json.getBoolean("success")) {
            String jhmm = json.getString("jhmm");
            if (jhmm != null && jhmm.length() != 0) {
                StringBuffer jhpassword = new StringBuffer(jhmm);
                int g = 0;
                while (g < jhpassword.length()) {
                    jhpassword.setCharAt(g, (char) (jhpassword.charAt(g) - (g + 1)));
                    g++;
                }
                jhmm = jhpassword.toString();
            }
            user.setJhmm(jhmm);
            user.setUser_type(json.getInt("user_type"));
            user.setCzjh(json.getInt("czjh"));
            user.setJh_edit(json.getInt("jh_edit"));
            user.setJh_function_graph(json.getInt("jh_function_graph"));
            user.setJh_mult_graph(json.getInt("jh_mult_graph"));
            user.setJh_search(json.getInt("jh_search"));
            user.setJh_example(json.getInt("jh_example"));
            user.setJh_toanswer(json.getInt("jh_toanswer"));
            user.setCzds(json.getInt("czds"));
            user.setDs_edit(json.getInt("ds_edit"));
            user.setDs_search(json.getInt("ds_search"));
            user.setDs_example(json.getInt("ds_example"));
            user.setDs_toanswer(json.getInt("ds_toanswer"));
            user.setBookbus(json.getInt("bookbus"));
            user.setExamcenter(json.getInt("examcenter"));
            user.setExperiment(json.getInt("experiment"));
            user.setPapercheck(json.getInt("papercheck"));
            user.setCamera(json.getInt("camera"));
            user.setEnddate(json.getString("endDate"));
            user.setOverdue(json.getBoolean("overdue"));
            user.setValidnum(json.getString("validnum"));
            user.setGrade(json.getString("grade"));
            user.setSxjc(json.getString("sxjc"));
            user.setWljc(json.getString("wljc"));
            user.setHxjc(json.getString("hxjc"));
            user.setPopedom(json.getInt("popedom"));
            user.setOcr(json.getInt("ocr"));
            user.setSound(json.getInt("sound"));
            // Only this login reads "integration".
            user.setIntegration(json.getString("integration"));
            UserConfig userConfig = new UserConfig(context);
            userConfig.saveUser(user);
        }
        return json;
    }


    public FastNetModel getFastNet() {
        return fastNet;
    }

    public void setFastNet(FastNetModel fastNet) {
        this.fastNet = fastNet;
    }

    /**
     * Returns true for every context without sending any request.
     */
    public static boolean checkFastNet(Context context) {

        return true;
    }

    /**
     * Refreshes validnum and enddate of the saved user from getUserInfo and saves the user again.
     * Any failure inside the try, including a null current user, is only logged and leaves the
     * saved copy unchanged.
     */
    public static void iniUserInfo(Activity activity) {
        UserConfig userConfig = new UserConfig(activity);
        User loginUser = userConfig.getCurrentUser();
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userName", loginUser.getUserName()));
            params.add(new BasicNameValuePair("passWord", loginUser.getPassword()));
            JSONObject json = HttpJson.getJson("getUserInfo", params);
            // These values are read and discarded. Their only effect is that a missing key throws
            // and cancels the update before anything is saved.
            json.getString("email");
            json.getString("telephone");
            json.getString("registDate");
            String enddate = json.getString("canSendQuestionCount");
            String validnum = json.getString("validnum");
            loginUser.setValidnum(validnum);
            loginUser.setEnddate(enddate);
            // Runs only after both setters succeed, so the save writes both new values together.
            userConfig.saveUser(loginUser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads a resource into a byte array, with a 5-second connect timeout. Because
     * getInputStream is called before the status check, a status of 400 or above throws
     * IOException, and null is returned only for other non-200 codes.
     */
    public static byte[] getImage(String path) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        InputStream inStream = conn.getInputStream();
        if (conn.getResponseCode() == 200) {
            return readStream(inStream);
        }
        return null;
    }

    /**
     * Checks the status before opening the stream and returns the live stream for a 200, otherwise
     * null. The caller owns the stream and must close it.
     */
    public static InputStream getImageStream(String path) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        if (conn.getResponseCode() == 200) {
            return conn.getInputStream();
        }
        return null;
    }

    /**
     * Reads until end of stream and closes inStream itself, so the caller must not use that stream
     * afterwards.
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }
}
