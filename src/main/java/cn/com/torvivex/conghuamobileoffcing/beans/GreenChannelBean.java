/*
 * Holds one green-channel notice: title, type, publish date, validity start and end, body URL,
 * cover photo, preface, source, read state and read count, plus int codes for review status,
 * submission and project participation. Fields are private with getter and setter pairs and a
 * fifteen-argument constructor. Nothing is parsed or validated, so dates stay strings and codes
 * stay raw ints.
 */
package cn.com.torvivex.conghuamobileoffcing.beans;

public class GreenChannelBean {
    /**
     * 标题
     */
    private String Title;

    /**
     * 信息类别
     */
    private String InfoType;

    /**
     * 发布时间
     */
    private String PublishDate;

    /**
     * 记录id
     */
    private String ID;

    /**
     * 有效期起始日
     */
    private String EffectiveBeginTime;

    /**
     * 有效期结束日
     */
    private String EffectiveEndTime;

    /**
     * 审核状态
     */
    private int Status;

    /**
     * 是否已反馈
     */
    private int HasSubmit;

    /**
     * 公告正文链接
     */
    private String URL;

    /**
     * 阅读状态
     */
    private String IsRead;

    /**
     * 封面图片地址
     */
    private String CoverPhotoUrl;

    /**
     * 前言
     */
    private String PreContent;

    /**
     * 数据来源
     */
    private String DataSource;

    /**
     * 是否参加项目
     */
    private int IsProject;

    /**
     * 阅读量
     */
    private int ReadRecordCount;

    /**
     * Leaves every String null and every int 0.
     */
    public GreenChannelBean() {
    }

    /**
     * Takes the fifteen values in field declaration order. With runs of adjacent String
     * parameters, swapping two compiles silently and misplaces the values.
     */
    public GreenChannelBean(String title, String infoType, String publishDate, String ID, String effectiveBeginTime, String effectiveEndTime, int status, int hasSubmit, String URL, String isRead, String coverPhotoUrl, String preContent, String dataSource, int isProject, int readRecordCount) {
        Title = title;
        InfoType = infoType;
        PublishDate = publishDate;
        this.ID = ID;
        EffectiveBeginTime = effectiveBeginTime;
        EffectiveEndTime = effectiveEndTime;
        Status = status;
        HasSubmit = hasSubmit;
        this.URL = URL;
        IsRead = isRead;
        CoverPhotoUrl = coverPhotoUrl;
        PreContent = preContent;
        DataSource = dataSource;
        IsProject = isProject;
        ReadRecordCount = readRecordCount;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getInfoType() {
        return InfoType;
    }

    public void setInfoType(String infoType) {
        InfoType = infoType;
    }

    public String getPublishDate() {
        return PublishDate;
    }

    public void setPublishDate(String publishDate) {
        PublishDate = publishDate;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    /**
     * Returned as raw text, since this class parses no dates.
     */
    public String getEffectiveBeginTime() {
        return EffectiveBeginTime;
    }

    public void setEffectiveBeginTime(String effectiveBeginTime) {
        EffectiveBeginTime = effectiveBeginTime;
    }

    /**
     * No check here keeps the end date after the begin date.
     */
    public String getEffectiveEndTime() {
        return EffectiveEndTime;
    }

    public void setEffectiveEndTime(String effectiveEndTime) {
        EffectiveEndTime = effectiveEndTime;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    /**
     * Stored as an int code rather than a boolean, so whatever number is set comes back unchanged.
     */
    public int getHasSubmit() {
        return HasSubmit;
    }

    public void setHasSubmit(int hasSubmit) {
        HasSubmit = hasSubmit;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    /**
     * Read state is a String, unlike the int flags HasSubmit and IsProject, so its values are
     * text.
     */
    public String getIsRead() {
        return IsRead;
    }

    public void setIsRead(String isRead) {
        IsRead = isRead;
    }

    public String getCoverPhotoUrl() {
        return CoverPhotoUrl;
    }

    public void setCoverPhotoUrl(String coverPhotoUrl) {
        CoverPhotoUrl = coverPhotoUrl;
    }

    public String getPreContent() {
        return PreContent;
    }

    public void setPreContent(String preContent) {
        PreContent = preContent;
    }

    public String getDataSource() {
        return DataSource;
    }

    public void setDataSource(String dataSource) {
        DataSource = dataSource;
    }

    /**
     * Int code returned unchanged; 0 when never set.
     */
    public int getIsProject() {
        return IsProject;
    }

    public void setIsProject(int isProject) {
        IsProject = isProject;
    }

    /**
     * Reads 0 both when unset and when the count really is zero.
     */
    public int getReadRecordCount() {
        return ReadRecordCount;
    }

    public void setReadRecordCount(int readRecordCount) {
        ReadRecordCount = readRecordCount;
    }
}
