package plug.basic;

/**
 * 应用层配置
 */
public class XHConf {
    /** 日志标签 */
    public static final String logTag = "baotang";
    /** 请求字符集 */
    public static final String charset = "utf-8";
}
