package acore.tools;

/**
 * 五星好评引导
 */
public class GoodCommentManager {
    /** 去市场好评后至少离开的秒数，返回后才解锁收藏 */
    public static int unlockWaitSeconds = 5;
}
