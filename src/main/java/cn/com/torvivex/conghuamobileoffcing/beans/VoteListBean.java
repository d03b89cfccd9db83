/*
 * One vote list row with ID, title, time range, answer count, status flag and data source.
 */
package cn.com.torvivex.conghuamobileoffcing.beans;

/**
 * 投票列表项
 */
public class VoteListBean {

    /**
     * Held as a string and passed on as given, for example to VOTE_DETAIL_PARAMS.
     */
    private String ID;

    /**
     * 标题
     */
    private String Title;

    /**
     * 开始时间
     */
    private String BeginTime;

    /**
     * 结束时间
     */
    private String EndTime;

    /**
     * 投票人数
     */
    private int AnswerCount;

    /**
     * 状态,1进行中,0已结束
     */
    private int EffectStatus;

    /**
     * 数据来源
     */
    private String DataSource;

    public VoteListBean() {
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

    public String getBeginTime() {
        return BeginTime;
    }

    public void setBeginTime(String beginTime) {
        BeginTime = beginTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    /**
     * 0 until set.
     */
    public int getAnswerCount() {
        return AnswerCount;
    }

    public void setAnswerCount(int answerCount) {
        AnswerCount = answerCount;
    }

    /**
     * Only 1 and 0 are described. Other ints pass through unchanged.
     */
    public int getEffectStatus() {
        return EffectStatus;
    }

    public void setEffectStatus(int effectStatus) {
        EffectStatus = effectStatus;
    }

    public String getDataSource() {
        return DataSource;
    }

    public void setDataSource(String dataSource) {
        DataSource = dataSource;
    }
}
