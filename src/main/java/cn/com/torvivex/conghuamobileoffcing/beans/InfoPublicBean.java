/*
 * Holds one public-information item: ID, title, type, publish date, body URL, read state and read
 * count, data source, an int green-channel flag, and the request's success flag, message and
 * return data. InfoPublicListBean wraps a list of these with a total count. Accessors are plain
 * and unvalidated, so values come back exactly as stored.
 */
package cn.com.torvivex.conghuamobileoffcing.beans;

public class InfoPublicBean {

    private String ID;

    /**
     * 标题
     */
    private String Title;

    /**
     * 所属信息类别
     */
    private String InfoType;

    /**
     * 发布时间
     */
    private String PublishDate;

    /**
     * 是否绿色通道
     */
    private int IsGreenChannel;

    /**
     * 正文链接
     */
    private String URL;

    /**
     * 是否已读
     */
    private String IsRead;

    /**
     * 是否成功
     */
    private boolean IsSuccess;

    /**
     * 阅读量
     */
    private int ReadRecordCount;

    /**
     * 数据源
     */
    private String DataSource;

    /**
     * 错误信息
     */
    private String Message;

    /**
     * 数据内容
     */
    private String ReturnData;

    /**
     * Every String starts null, the two ints 0, and IsSuccess false.
     */
    public InfoPublicBean() {
    }

    /**
     * Twelve arguments in field order. The int isGreenChannel sits between publishDate and URL,
     * and the int readRecordCount sits between the boolean isSuccess and dataSource.
     */
    public InfoPublicBean(String ID, String title, String infoType, String publishDate, int isGreenChannel, String URL,
                          String isRead, boolean isSuccess, int readRecordCount, String dataSource, String message, String returnData) {
        this.ID = ID;
        Title = title;
        InfoType = infoType;
        PublishDate = publishDate;
        IsGreenChannel = isGreenChannel;
        this.URL = URL;
        IsRead = isRead;
        IsSuccess = isSuccess;
        ReadRecordCount = readRecordCount;
        DataSource = dataSource;
        Message = message;
        ReturnData = returnData;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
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

    /**
     * Raw int, so a never-set flag reads 0 and cannot be told apart from a stored 0.
     */
    public int getIsGreenChannel() {
        return IsGreenChannel;
    }

    public void setIsGreenChannel(int isGreenChannel) {
        IsGreenChannel = isGreenChannel;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    /**
     * Read state is text, not a boolean, and is returned as given.
     */
    public String getIsRead() {
        return IsRead;
    }

    public void setIsRead(String isRead) {
        IsRead = isRead;
    }

    /**
     * A per-item success flag, separate from the list-level IsSuccess in InfoPublicListBean.
     */
    public boolean isSuccess() {
        return IsSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        IsSuccess = isSuccess;
    }

    public int getReadRecordCount() {
        return ReadRecordCount;
    }

    public void setReadRecordCount(int readRecordCount) {
        ReadRecordCount = readRecordCount;
    }

    public String getDataSource() {
        return DataSource;
    }

    public void setDataSource(String dataSource) {
        DataSource = dataSource;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getReturnData() {
        return ReturnData;
    }

    public void setReturnData(String returnData) {
        ReturnData = returnData;
    }

    @Override
    public String toString() {
        // Prints every field. Strings are quoted, while the ints and boolean are bare, as in
        // IsGreenChannel=1.
        return "InfoPublicBean{" +
                "ID='" + ID + '\'' +
                ", Title='" + Title + '\'' +
                ", InfoType='" + InfoType + '\'' +
                ", PublishDate='" + PublishDate + '\'' +
                ", IsGreenChannel=" + IsGreenChannel +
                ", URL='" + URL + '\'' +
                ", IsRead='" + IsRead + '\'' +
                ", IsSuccess=" + IsSuccess +
                ", ReadRecordCount=" + ReadRecordCount +
                ", DataSource='" + DataSource + '\'' +
                ", Message='" + Message + '\'' +
                ", ReturnData='" + ReturnData + '\'' +
                '}';
    }
}
