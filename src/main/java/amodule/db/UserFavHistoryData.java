/*
 * Plain holder for one favourite or history record, with every field stored as a string. The
 * favourite state is kept as text in dsFav, and getDsIsFav and setDsIsFav convert it to and from a
 * boolean.
 */
package amodule.db;

/**
 * 收藏/浏览记录的一条数据，fav为"2"表示已收藏，"1"表示未收藏
 */
public class UserFavHistoryData {
	private String dsId;
	private String dsCode;
	private String dsName;
	private String dsImg;
	/**
	 * "2" means favourited and "1" means not; any other value, null included, reads as not
	 * favourited through getDsIsFav.
	 */
	private String dsFav;

	public String getDsId() {
		return dsId;
	}

	public void setDsId(String dsId) {
		this.dsId = dsId;
	}

	public String getDsCode() {
		return dsCode;
	}

	public void setDsCode(String dsCode) {
		this.dsCode = dsCode;
	}

	public String getDsName() {
		return dsName;
	}

	public void setDsName(String dsName) {
		this.dsName = dsName;
	}

	public String getDsImg() {
		return dsImg;
	}

	public void setDsImg(String dsImg) {
		this.dsImg = dsImg;
	}

	public String getDsFav() {
		return dsFav;
	}

	public void setDsFav(String dsFav) {
		this.dsFav = dsFav;
	}

	public boolean getDsIsFav() {
		// Comparing from the constant is null-safe: a null dsFav gives false.
		return "2".equals(dsFav);
	}

	public void setDsIsFav(boolean isFav) {
		dsFav = isFav ? "2" : "1";
	}
}
