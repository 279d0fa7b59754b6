// Stand-in for Umeng's online config SDK (com.umeng.onlineconfig.OnlineConfigAgent): the parameters
// come from a JSON file instead of Umeng's server. The file is system property "onlineconfig.file",
// default "stubs/online-config.json" relative to the working directory; it is read on every call.
package com.umeng.onlineconfig;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class OnlineConfigAgent {
    private static OnlineConfigAgent instance;

    public static synchronized OnlineConfigAgent getInstance() {
        if (instance == null) {
            instance = new OnlineConfigAgent();
        }
        return instance;
    }

    /** 在线参数，文件不存在或无法解析时返回 null */
    public JSONObject getConfigParamsJson(Context context) {
        File file = new File(System.getProperty("onlineconfig.file", "stubs/online-config.json"));
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }
}
