package xh.basic;

/**
 * 基础库配置
 */
public class BasicConf {
    /** 调试模式：打印日志，"更多"页显示"更新数据" */
    public static boolean isDebug = false;
}
