/*
 * Adapts a generic HTTP callback to the app's API. For each outgoing request, getReqHeader builds
 * a Cookie header from device, app, token and timestamp fields plus an MD5-based signature from
 * signRequest, and adds encrypted parameters on v2 URLs. Responses from the API domain are parsed
 * as a JSON envelope and reported through loaded(): 50 with the data field on success, 40 with the
 * server message, 39 on parse failures. Other URLs pass their raw body through as success. Network
 * error flags 10, 20 and 30 get user-facing messages before being handed to the parent.
 */
package plug.basic;

import acore.Logic.load.LoadManager;
import acore.tools.ApiDomainHelper;
import acore.tools.FileManager;
import acore.tools.LogManager;
import acore.tools.StringManager;
import acore.tools.ToolsDevice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import config.Config;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import xh.basic.internet.InterCallback;

public abstract class InternetCallback extends InterCallback {
	//加密参数
	private String encryptParams = null;

	public InternetCallback(Context context) {
		super(context);
	}

    /**加密参数
     * @param encryptParams*/
    public InternetCallback(Context context, String encryptParams) {
        super(context);
        // The stored value is sent later as the cp-param header, only for URLs containing "v2";
        // null or empty means no header is added.
        this.encryptParams=encryptParams;
    }

    /**
     * 设置加密参数
     */
    public void setEncryptparams(String params){
        // Can be changed after construction and takes effect on the next getReqHeader call.
        this.encryptParams = params;
    }

    @Override
    public void backResIS(String url, InputStream is) {
        super.backResIS(url, is);
    }
    @Override
    public void backResStr(String url, String o, String flag, String clickType, String clickTypeValue) {
        LogManager.print(XHConf.logTag, "d","------------------返回字符串------------------\n" + url + "\n" + o);
        Log.i("http","------------------返回字符串------------------\n" + url + "\n" + o);
        // Only URLs containing the API base URL, or the configured server address when it is
        // non-empty, are read as a {code, data, msg} envelope; any other body goes to loaded
        // unchanged as success.
        if(url.contains(StringManager.apiUrl) || (!TextUtils.isEmpty(ApiDomainHelper.apiServerAddress) && url.contains(ApiDomainHelper.apiServerAddress))) {
            ArrayList<Map<String, String>> results = StringManager.getListMapByJson(o);
            // An empty list means the body held no parseable object, so state 39 reports a parse
            // error.
            if (results.size() <= 0) {
                loaded(39, url, "解析错误，请重试或反馈给我们");
            } else {
                try {
                    Map<String, String> result = results.get(0);
                    String code = result.get("code");
                    String data = result.get("data");
                    String msg = result.get("msg");
                    // A missing code, or a missing msg when code isn't "0", throws a
                    // NullPointerException that the catch turns into state 39. Example:
                    // {"code":"0","data":"x"} gives loaded(50, url, "x"), while
                    // {"code":"1","msg":"y"} gives loaded(40, url, "y").
                    if (code.equals("0"))
                        loaded(50, url, data);
                    else if (msg.equals("网络不稳定"))
                        loaded(40, url, "网络不稳定，请重试");
                    else
                        loaded(40, url, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    loaded(39, url, "数据展示异常，请反馈给我们");
                }
            }
        }else{
            loaded(50, url, o);
        }
        // Runs after every branch, including the catch path, because the exception is handled
        // above.
        finish();
    }

    @Override
    public void backResError(int flag, final String url, Object o, String msg, String flag1, String clickType, String clickTypeValue) {
        // Flags other than 10, 20 and 30 keep the caller's msg unchanged.
        switch (flag) {
            case 10:
                msg = "网络错误，请检查网络或重试";
                break;
            case 20://连接异常
                msg = "连接异常，请检查网络或重试";
                break;
            case 30:
                // o is dereferenced here, so it must be non-null for flag 30; its text is embedded
                // in the message.
                msg = "状态错误" + o.toString() + "，请重试";
                break;
        }
        super.backResError(flag, url, o, msg, flag1, clickType, clickTypeValue);
    }

    @Override
    public void saveCookie(Map<String, String> reqHeader, String url, String cookie) {
    }

    @Override
    public Map<String, String> getReqHeader(Map<String, String> header, String url, Map<String, String> reqParams) {
        String headerCookie = "";
        // An existing Cookie value is extended, not replaced; each field is appended as
        // name=value;.
        if (header.containsKey("Cookie"))
            headerCookie = header.get("Cookie");
        // Whole seconds. The same string is both signed and sent as the t cookie, so the two
        // always match.
        String nowTime = (System.currentTimeMillis() / 1000) + "";
        headerCookie += "device=" + ToolsDevice.getDevice(context) + ToolsDevice.getNetWorkType(context) + "#" + ToolsDevice.getAvailMemory(context) + "#" + context.getPackageName() + "#" + Config.getConfig().appId + ";";
        headerCookie += "appid=" + Config.getConfig().appId + ";";
        headerCookie += "User-Agent=xhapp#and#" + ToolsDevice.getVerName(context) + ";";
        headerCookie += "token=" + LoadManager.token + ";";
        String hmac = signRequest(nowTime,url,reqParams);
        // signRequest returns a single space when there is no token, so this check filters that
        // placeholder and no hmac field is sent.
        if (!TextUtils.isEmpty(hmac) && !hmac.equals(" ")){
            headerCookie += "hmac=" + hmac + ";";
        }
        headerCookie += "pregInfo=" + FileManager.readFile(FileManager.getDataDir()+"pregInfo").trim() + ";";
        headerCookie += "t=" + nowTime + ";";
        //添加头部
        headerCookie += "cpcode=" + ToolsDevice.getXhIMEI(context) + ";";
        header.put("Cookie", headerCookie);
        //v2接口添加加密参数
        if(url.contains("v2") && !TextUtils.isEmpty(encryptParams)){
            // The stored field itself is overwritten, so later calls also see the stripped value.
            encryptParams = encryptParams.replaceAll("\\n","");
            header.put("cp-param",encryptParams);
        }
        if(!header.containsKey("Host")){
            String apiDomain = TextUtils.isEmpty(ApiDomainHelper.apiServerAddress)?StringManager.apiUrl:ApiDomainHelper.apiServerAddress;
            String host = apiDomain.replace("http://", "").replace("https://", "");
            if(host.endsWith("/")){
                host = host.substring(0, host.lastIndexOf("/"));
            }
            header.put("Host", host);
        }
        if(!header.containsKey("Connection")){
            header.put("Connection", "keep-alive");
        }
        if(!header.containsKey("Charset")){
            header.put("Charset", XHConf.charset);
        }
        // The filled map is passed on, and the parent's return value is returned.
        return super.getReqHeader(header, url, reqParams);
    }

    /**
     * 请求加密
     * timestamp 时间戳，精确到秒
     * url 请求地址，去掉参数并把接口域名替换为"/"
     * parms 请求参数，按key=value&key=value...排序拼接后再URL编码，无参数时为空串
     *
     * mac 加密方式为如下：
     *  1.md5(param + token)  数据正常转小写
     *  2.md5(第1步结果 + requestURI + timestamp + 设备IMEI)  数据正常转小写
     */
    private String signRequest(String timestamp, String url, Map<String, String> parms) {
        //默认请求头不要空，故在采集成功前默认填充空格
        String hmac= " ";
        // Without a token, no signature is computed and hmac stays " ".
        if (!TextUtils.isEmpty(LoadManager.token)){
            String param = "";
            String param_copy = "";
            if (parms!=null && parms.size()>0){
                String[] arrArray=new String[parms.size()];
                int i = 0;
                for (Map.Entry<String,String> e:parms.entrySet()){
                    // Null or blank values, and keys containing "imgs[", become empty slots
                    // instead of being dropped, so the array length stays equal to the map size;
                    // the join below skips them.
                    if(e.getValue()!=null && e.getValue().trim().length()>0 && e.getKey().indexOf("imgs[")<0){
                        arrArray[i]=e.getKey()+"="+e.getValue();
                    }else{
                        arrArray[i]="";
                    }
                    i++;
                }
                Collator instance = Collator.getInstance(Locale.ENGLISH);
                // Pairs are ordered by an English-locale Collator, not by plain code-point
                // comparison.
                Arrays.sort(arrArray, instance);
                param_copy = "";
                for (String text:arrArray){
                    if(text!=null && text.trim().length()>0) {
                        param_copy += text + "&";
                    }
                }
                // Trims the trailing '&'. Example: {b=2, a=1} joins to "a=1&b=2".
                if(param_copy.length()>0&&param_copy.lastIndexOf("&")==param_copy.length()-1) {
                    param_copy = param_copy.substring(0,param_copy.length()-1);
                }
            }
            try {
                param_copy = URLEncoder.encode(param_copy,XHConf.charset);
                // After URL-encoding, the encoder's "+" for spaces becomes "%20" and "*" becomes
                // "%2A". If encoding throws, the unencoded string is signed instead.
                param_copy = param_copy.replace("+","%20");
                param_copy = param_copy.replace("*","%2A");
            } catch (UnsupportedEncodingException e) {
                LogManager.reportError("URLEncoder异常",e);
            }
            // Step one is the lowercase MD5 of the encoded parameters plus the token; with no
            // parameters, the empty string is hashed with the token.
            param = StringManager.stringToMD5(param_copy + LoadManager.token).toLowerCase();
            // The query string is dropped, so only the path before '?' is signed.
            String nUrl = url.split("\\?",2)[0];
            // The API domain prefix, or the configured server address, becomes "/", so only the
            // request path is signed.
            nUrl = nUrl.replace(StringManager.apiUrl, "/");
            if(!TextUtils.isEmpty(ApiDomainHelper.apiServerAddress))
                nUrl = nUrl.replace(ApiDomainHelper.apiServerAddress, "/");
            // Step two hashes the step-one result, the path, the timestamp and the device
            // identifier, in that order.
            param = StringManager.stringToMD5(param + nUrl + timestamp + ToolsDevice.getXhIMEI(this.context)).toLowerCase();
            hmac=param;
        }
        return hmac;
    }

}
