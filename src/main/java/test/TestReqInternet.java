/*
 * Holds a single lazily built UtilInternet instance using a Context saved by init.
 */
package test;

import android.content.Context;

import xh.basic.internet.UtilInternet;

public class TestReqInternet extends UtilInternet{
	private static TestReqInternet instance = null;
	private static Context context = null;
	private TestReqInternet(Context context) {
		super(context);
	}
	/**需要先调用init传入context，否则调用in时会以空context创建实例；*/
	public static TestReqInternet init(Context context){
		TestReqInternet.context = context;
		return TestReqInternet.in();
	}
	public static TestReqInternet in() {
		// Only the first call creates the instance, so a later init with another Context does not
		// replace it.
		if(instance == null)
			instance = new TestReqInternet(context);
        return instance;
    }

}
