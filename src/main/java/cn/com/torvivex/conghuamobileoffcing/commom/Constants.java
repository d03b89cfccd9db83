/*
 * Collects shared keys and codes: string keys for Intent extras, list-position flags, int
 * identifiers for statistics and detail screens, refresh-event codes and a single-image size
 * value.
 */
package cn.com.torvivex.conghuamobileoffcing.commom;

/**
 * Every member is static final and the class holds no state, so values are read as Constants.NAME.
 * The int codes fall in two ranges, 1001 to 1005 and 6101 to 6103, and no two share a value.
 */
public class Constants {

	/**
	 * 用于传递字符串Intent的TAG
	 */
	public static final String INTENT_TYPE = "intent_type";
	/**
	 * Sender and receiver of an extra must use the same key. Changing a value here reaches both
	 * sides only when both refer to the constant rather than a literal.
	 */
	public static final String INTENT_TITLE = "intent_title";
	public static final String INTENT_CONTENT = "intent_content";
	/**
	 * These three depart from the intent_ prefix of the others. Their values are imgPaths,
	 * imgPosition and imgType, and a receiver must use those exact spellings.
	 */
	public static final String INTENT_IMGS_PATH = "imgPaths";
	public static final String INTENT_IMGS_POSITION = "imgPosition";
	public static final String INTENT_IMGS_TYPE = "imgType";
	public static final String INTENT_TAG = "intent_tag";
	public static final String INTENT_ID = "intent_id";
	public static final String INTENT_URL = "intent_url";

	/**
	 * 投诉建议list位置标识
	 */
	public static final String APPEAL_TYPE_FLAG = "appeal_type";

	/**
	 * 投诉建议统计
	 */
	public static final int APPEAL_STATISTICS = 1001;

	/**
	 * 社区邻里list位置标识
	 */
	public static final String DOWORK_TYPE_FLAG = "dowork_type";

	/**
	 * 社区邻里统计
	 */
	public static final int DOWORK_STATISTICS = 1002;

	/**
	 * 投票统计
	 */
	public static final int VOTE_STATISTICS = 1003;

	/**
	 * 信息公示明细索引
	 */
	public static final int INFO_PUBLIC_DETAIL = 1004;

	/**
	 * 信息公示统计
	 */
	public static final int INFO_PUBLIC_STATISTICS = 1005;

	/**
	 * 巡查计划刷新事件
	 * */
	public static final int PLAN_LIST_REFRESH_EVENT = 6101;

	/**
	 * 巡查记录刷新事件
	 * */
	public static final int RECORD_LIST_REFRESH_EVENT = 6102;

	/**
	 * 问题反馈刷新事件
	 * */
	public static final int QUESTION_LIST_REFRESH_EVENT = 6103;

	/**
	 *  单个图片大小
	 */
	public static final int IMG_SIZE = 550000;
}
