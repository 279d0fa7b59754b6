/*
 * Singleton that provides local config data. readData uses name.txt from the storage directory
 * when that file is non-empty, and the asset of the same name otherwise. The home data is a JSON
 * object whose hotCategory, hotSearch and dishRec values are parsed as lists of maps. Search
 * history is kept as a JSON array of objects with a name key in the data directory. The newest
 * entry comes first and there are at most historyMax entries.
 */
package config;

import acore.tools.FileManager;
import acore.tools.StringManager;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * 本地配置数据：home、dish_class、class_foot 三个数据文件，
 * 优先读"更多"页"更新数据"保存在存储目录下的 文件名.txt，没有时读 assets 中同名文件；
 * 以及搜索历史
 */
public class Config {
    private static Config config = null;
    /** 应用标识，随请求发送 */
    public String appId = "baotangshipu";

    private static final String homeFile = "home";
    private static final String dishClassFile = "dish_class";
    private static final String classFootFile = "class_foot";
    private static final String historyFile = "searchHistory";
    /** 搜索历史最多条数 */
    private static final int historyMax = 10;

    private Config() {
    }

    /**
     * Created on the first call; later calls return the same instance.
     */
    public static Config getConfig() {
        if (config == null)
            config = new Config();
        return config;
    }

    /** 读数据文件 */
    private String readData(Context context, String name) {
        String path = FileManager.getSDDir() + name + ".txt";
        // length() is 0 for a missing or empty file, so an empty downloaded file falls back to the
        // asset.
        if (new File(path).length() > 0)
            return FileManager.readFile(path);
        try {
            return FileManager.readStream(context.getAssets().open(name + ".txt"));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** home数据中的一个列表 */
    private ArrayList<Map<String, String>> getHomeList(Context context, String key) {
        // Parses the file text, takes its first map, and parses the value under key as a list.
        return StringManager.getListMapByJson(StringManager.getFirstMap(readData(context, homeFile)).get(key));
    }

    /** 首页热门分类：name、appurl */
    public ArrayList<Map<String, String>> getCategoryHot(Context context) {
        return getHomeList(context, "hotCategory");
    }

    /** 热门搜索词，最多count个：name */
    public ArrayList<Map<String, String>> getSeachData(Context context, int count) {
        ArrayList<Map<String, String>> list = getHomeList(context, "hotSearch");
        // The sublist is copied into a new list; for example, count 5 with 3 entries returns all
        // 3.
        return new ArrayList<>(list.subList(0, Math.min(count, list.size())));
    }

    /** 推荐菜谱，随机最多count个：code、name、img、info、favorites、all_click、appurl */
    public ArrayList<Map<String, String>> getDishRec(Context context, int count) {
        ArrayList<Map<String, String>> list = getHomeList(context, "dishRec");
        // Shuffled before cutting, so each call returns a random choice of up to count entries.
        Collections.shuffle(list);
        return new ArrayList<>(list.subList(0, Math.min(count, list.size())));
    }

    /** 分类页"分类"数据(json) */
    public String getClassData(Context context) {
        return readData(context, dishClassFile);
    }

    /** 分类页"食材"数据(json) */
    public String getClassFootData(Context context) {
        return readData(context, classFootFile);
    }

    /** 搜索历史，新的在前，最多count个：name */
    public ArrayList<Map<String, String>> getSeachHistoryData(Context context, int count) {
        ArrayList<Map<String, String>> list = StringManager.getListMapByJson(FileManager.readFile(FileManager.getDataDir() + historyFile));
        // The file is already in newest-first order, so this keeps the newest count entries.
        return new ArrayList<>(list.subList(0, Math.min(count, list.size())));
    }

    /** 记录一次搜索：放到最前，去掉相同的旧记录 */
    public void addSeachHistory(String word) {
        String path = FileManager.getDataDir() + historyFile;
        JSONArray array = new JSONArray();
        try {
            // The new word goes first, then the old entries in stored order with any equal to the
            // word skipped; history [a, b, c] plus word b becomes [b, a, c].
            array.put(new JSONObject().put("name", word));
            for (Map<String, String> item : StringManager.getListMapByJson(FileManager.readFile(path))) {
                // Checked before each add, so the array never grows past historyMax.
                if (array.length() >= historyMax)
                    break;
                if (!word.equals(item.get("name")))
                    array.put(new JSONObject().put("name", item.get("name")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after an exception, writing whatever entries had been added up to that point.
        FileManager.saveFileToCompletePath(path, array.toString(), false);
    }

    public void clearSeachHistoryData(Context context) {
        // If the file does not exist, delete just returns false.
        new File(FileManager.getDataDir() + historyFile).delete();
    }
}
