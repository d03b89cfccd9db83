/*
 * Holds server addresses as constants. HOST_PORT is read once from the cmoapi.host system property
 * when the class loads, and falls back to a local default when the property is unset. Each
 * endpoint pairs a path starting with "/" with a query template, so a request URL is HOST_PORT +
 * path + String.format(template, args). The arguments must follow the order of the template's %s
 * placeholders. String.format inserts the values as given and adds no escaping.
 */
package cn.com.torvivex.conghuamobileoffcing.api;

/**
 * 服务器接口地址及参数格式
 */
public class Cmoapi {

    /**
     * 服务器地址(协议://主机:端口,末尾无斜杠),由系统属性cmoapi.host设置
     */
    public static final String HOST_PORT = System.getProperty("cmoapi.host", "http://127.0.0.1:8080");

    /**
     * 登录,参数:登录名、密码
     */
    public static final String USER_LOGIN_PARAMS = "?loginID=%s&password=%s";

    /**
     * 首页提醒数量,参数:菜单编码、用户ID
     */
    public static final String REMIND_COUNT = "/Api/System/GetRemindCount";
    /**
     * Example: String.format(REMIND_COUNT_PARAMS, "m1", "u1") gives "?menuCode=m1&userID=u1".
     */
    public static final String REMIND_COUNT_PARAMS = "?menuCode=%s&userID=%s";

    /**
     * 登记用户列表,参数:用户ID、关键字、页码
     */
    public static final String REGISTER_USER_LIST = "/Api/User/OrgGetAppUserList";
    /**
     * Three arguments, in this order: user ID, keyword, page index.
     */
    public static final String REGISTER_USER_LIST_PARAMS = "?userID=%s&keyword=%s&currentPageIndex=%s";

    /**
     * 登记用户统计,参数:用户ID、部门ID
     */
    public static final String REGIST_STATISTICS = "/Api/User/AppUserStatistics";
    public static final String REGIST_STATISTICS_PARAMS = "?userID=%s&searchDeptID=%s";

    /**
     * 我要说话列表,参数:用户ID、部门ID、页码、关键字
     */
    public static final String APPEAL_LIST = "/Api/OrgAppUser/GetAppealInfoList";
    /**
     * Four arguments; the page index comes before the keyword.
     */
    public static final String APPEAL_LIST_PARAMS = "?userID=%s&searchDeptID=%s&currentPageIndex=%s&keyword=%s";

    /**
     * 我要办事列表,参数:用户ID、部门ID、页码、关键字
     */
    public static final String DOWORK_LIST = "/Api/OrgAppUser/GetDoWorkList";
    /**
     * Same argument order as the appeal list: user, department, page, keyword.
     */
    public static final String DOWORK_LIST_PARAMS = "?userID=%s&searchDeptID=%s&currentPageIndex=%s&keyword=%s";

    /**
     * 投票列表,参数:用户ID、部门ID、关键字、页码
     */
    public static final String VOTE_LIST = "/Api/OrgAppUser/GetVoteList";
    /**
     * Here the keyword comes before the page index, unlike the appeal and do-work lists, so
     * callers must swap those two arguments.
     */
    public static final String VOTE_LIST_PARAMS = "?userID=%s&searchDeptID=%s&keyword=%s&currentPageIndex=%s";

    /**
     * 投票结果,参数:投票ID
     */
    public static final String VOTE_DETAIL = "/Api/OrgAppUser/GetVoteResult";
    /**
     * Takes a single argument, the vote ID.
     */
    public static final String VOTE_DETAIL_PARAMS = "?id=%s";

    /**
     * 投票统计,参数:用户ID、开始日期、结束日期、部门ID
     */
    public static final String VOTE_STATISTICS = "/Api/OrgAppUser/VoteStatistics";
    /**
     * The date range comes before the department ID.
     */
    public static final String VOTE_STATISTICS_PARAMS = "?userID=%s&beginDate=%s&endDate=%s&searchDeptID=%s";

    /**
     * 我要知道列表,参数:用户ID、信息类型、部门ID、标题、页码
     */
    public static final String INFO_PUBLIC_LIST = "/Api/OrgAppUser/GetInfoPublicList";
    /**
     * Five arguments. The info type sits between the user ID and the department ID, and the page
     * index comes last.
     */
    public static final String INFO_PUBLIC_LIST_PARAMS = "?userID=%s&infoType=%s&searchDeptID=%s&infoTitle=%s&currentPageIndex=%s";

    /**
     * 我要知道详情,参数:信息ID、用户ID、是否已读
     */
    public static final String INFO_PUBLIC_DETAIL = "/Api/OrgAppUser/GetInfoPublicDetail";
    /**
     * Takes three arguments: the info ID, the user ID and the read flag, in that order.
     */
    public static final String INFO_PUBLIC_DETAIL_PARAMS = "?id=%s&appUserID=%s&isRead=%s";

    /**
     * 我要知道统计,参数:用户ID、开始日期、结束日期、部门ID
     */
    public static final String INFO_PUBLIC_STATISTICS = "/Api/OrgAppUser/InfoPublicStatistics";
    /**
     * Same argument order as the vote statistics template.
     */
    public static final String INFO_PUBLIC_STATISTICS_PARAMS = "?userID=%s&beginDate=%s&endDate=%s&searchDeptID=%s";

    /**
     * 律师信息,参数:用户ID
     */
    public static final String GET_LAWYER_INFO = "/Api/LegalServices/GetLawyerInfo";
    /**
     * Takes a single argument, the user ID.
     */
    public static final String GET_LAWYER_INFO_PARAMS = "?userID=%s";

    /**
     * 法律咨询列表,参数:页码、律师ID
     */
    public static final String GET_LEGAL_QUESTION_LIST = "/Api/LegalServices/GetLegalQuestionList";
    /**
     * pageSize is fixed at 10 in the template, so only two arguments are passed: the page index,
     * then the lawyer ID.
     */
    public static final String GET_LEGAL_QUESTION_LIST_PARAMS = "?currentPageIndex=%s&pageSize=10&lawyerID=%s";

    /**
     * 法律咨询是否公开,参数:咨询ID、是否公开
     */
    public static final String PUBLIC_LEGAL_ADVICE = "/Api/LegalServices/PublicLegalAdvice";
    /**
     * Takes two arguments: the consultation ID, then the public flag.
     */
    public static final String PUBLIC_LEGAL_ADVICE_PARAMS = "?id=%s&isPublic=%s";

    /**
     * 导办审核,参数:导办ID、用户ID、审核类型(1通过,2不通过,3办结)、审核意见
     */
    public static final String WORK_GUIDE_APPROVE = "/Api/OrgAppUser/ApproveWorkGuide";
    /**
     * Takes four arguments. The approve type goes third and the opinion text last.
     */
    public static final String WORK_GUIDE_APPROVE_PARAMS = "?id=%s&userID=%s&approveType=%s&content=%s";
}
