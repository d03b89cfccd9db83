/*
 * Carries one legal question as a user submitted it: who asked, what was asked, where, how to
 * reach them, and its status and visibility codes. Each value is a plain field with a getter and
 * setter, and nothing is validated. Two time values sit side by side: CreateTime as a ready-made
 * string and QuestionTime as a long. Nothing in the class keeps the two consistent.
 */
package cn.com.torvivex.conghuamobileoffcing.beans;

public class LegalQuestionInfoBean {

    /**
     * ID : string,主键
     * CreateTime : string,提交时间
     * UserName : string,用户名称
     * HeadImg : string,用户头像的地址
     * Question : string,提问内容
     * Address : string,提问地址
     * Telephone : string,联系方式
     * QuestionTime : number,提问时间
     * Status : number,提问状态(待回答:1,已回答:2,结束:3)
     * IsPublic : number,公开状态(公开:1,仅内网:2)
     */

    private String ID;
    private String CreateTime;
    private String UserName;
    private String HeadImg;
    private String Question;
    private String Address;
    private String Telephone;
    /**
     * A long, so values above the int maximum of 2,147,483,647 fit without overflow. Its unit is
     * not fixed by this class.
     */
    private long QuestionTime;
    /**
     * Defaults to 0, which matches none of the three listed states, so a question whose status was
     * never set falls outside every listed case.
     */
    private int Status;
    /**
     * Also defaults to 0, which is neither the public nor the intranet-only code.
     */
    private int IsPublic;

    public LegalQuestionInfoBean() {
    }

    /**
     * The last two parameters, status and isPublic, are both ints, so passing them in swapped
     * order compiles without complaint but mixes up the two codes.
     */
    public LegalQuestionInfoBean(String ID, String createTime, String userName, String headImg, String question, String address, String telephone, long questionTime, int status, int isPublic) {
        this.ID = ID;
        CreateTime = createTime;
        UserName = userName;
        HeadImg = headImg;
        Question = question;
        Address = address;
        Telephone = telephone;
        QuestionTime = questionTime;
        Status = status;
        IsPublic = isPublic;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getHeadImg() {
        return HeadImg;
    }

    public void setHeadImg(String headImg) {
        HeadImg = headImg;
    }

    public String getQuestion() {
        return Question;
    }

    public void setQuestion(String question) {
        Question = question;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getTelephone() {
        return Telephone;
    }

    public void setTelephone(String telephone) {
        Telephone = telephone;
    }

    public long getQuestionTime() {
        return QuestionTime;
    }

    public void setQuestionTime(long questionTime) {
        QuestionTime = questionTime;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public int getIsPublic() {
        return IsPublic;
    }

    public void setIsPublic(int isPublic) {
        IsPublic = isPublic;
    }
}
