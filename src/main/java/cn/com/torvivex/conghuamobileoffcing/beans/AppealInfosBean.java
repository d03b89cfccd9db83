/*
 * Holds one appeal summary row: ID, title, creation time, data source, and the two int codes
 * Status and ReplyStatus, whose meanings the field comments list. Accessors are plain and
 * unchecked, so any int is accepted and returned unchanged.
 */
package cn.com.torvivex.conghuamobileoffcing.beans;

public class AppealInfosBean {
    //任务ID
    private String ID;
    //标题
    private String Title;

    /*
     * 任务状态
     * -2提交中，0办理中，1结束，
     * **2核实数，3限时办理数，
     * 4新增任务；
     * 7超时未接收，8催办，10投诉，11退回，12修改，
     * -4催办服务异常；
     * 13电话评价，14投诉不通过，15本单位未受理，16申请延期，17同意、未同意回复延期操作，18漏传，19板核实，20板整改，
     * 21申请提前结束，22同意、未同意提前结束的操作，23区、市领导信息交办任务,24保存回复（既可以点击待办查看，也可以有处置反馈入口）
     */
    private int Status;

    /*
     * 答复状态
     * 1未答复，2已答复，3代表已评价，4查看评价
     */
    private int ReplyStatus;

    //创建时间
    private String DefCreateTime;

    //数据来源
    private String DataSource;

    public AppealInfosBean() {
    }

    /**
     * Stores every argument as given; an unlisted code such as 99 is kept as is.
     */
    public AppealInfosBean(String ID, String title, int status, int replyStatus, String defCreateTime, String dataSource) {
        this.ID = ID;
        Title = title;
        Status = status;
        ReplyStatus = replyStatus;
        DefCreateTime = defCreateTime;
        DataSource = dataSource;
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

    /**
     * An unset Status reads as 0, which the listed codes treat as in progress, so a missing value
     * looks like a real state.
     */
    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    /**
     * An unset ReplyStatus reads as 0, which is not among the listed reply codes.
     */
    public int getReplyStatus() {
        return ReplyStatus;
    }

    public void setReplyStatus(int replyStatus) {
        ReplyStatus = replyStatus;
    }

    public String getDefCreateTime() {
        return DefCreateTime;
    }

    public void setDefCreateTime(String defCreateTime) {
        DefCreateTime = defCreateTime;
    }

    public String getDataSource() {
        return DataSource;
    }

    public void setDataSource(String dataSource) {
        DataSource = dataSource;
    }
}
