/*
 * Gathers one guided-service record: its key, title and reply setting, a list of
 * AppointmentDataBean entries, a long profile of the person involved, and the success flag,
 * message and return-data trio. Each value is a private field with one getter and one setter, and
 * nothing is computed, validated or copied, so the bean returns exactly the values and references
 * it was given. Only EnableReply, Sex, Status and Political are ints. Apart from the list and the
 * success flag, every other field is a String, including Age and yes/no-style fields such as
 * IsMarriage and IsHouseholder.
 */
package cn.com.torvivex.conghuamobileoffcing.beans;

import java.util.List;

public class WorkGuideDetailBean {

    /**
     * WorkPersonListID : string,主键
     * WorkGuideTitle : string,标题
     * EnableReply : number,评价提醒
     * Name : string,姓名
     * WorkGuideList : 导办数据
     * ID : string,ID
     * UserName : string,用户名
     * AppLoginID : string,用户ID
     * NickName : string,昵称
     * Birthday : string,生日
     * Age : string,年龄
     * Sex : number,性别
     * IDNum : string,身份证号码
     * TelPhone : string,手机号码
     * CommunityName : string,社区名称
     * RoomNum : string,门牌号
     * Status : number,状态
     * PersonalPhoto : string,个人照片
     * CardIamge : string,身份证图片
     * DeptName : string,部门名称
     * WorkName : string,工作名称
     * Address : string,住址
     * Work : string,工作
     * IsMarriage : string,婚配
     * Mate : string,配偶姓名
     * Guarder : string,父母姓名
     * Householder : string,户主姓名
     * IsHouseholder : string,是否为户主
     * Country : string,国籍
     * Hometown : string,籍贯
     * Political : number,政治面貌
     * Education : string,文化程度
     * PartyTime : string,入党时间
     * PartyStanding : string,党内职务
     * Introduction : string,个人简介
     * Remarks : string,个人说明
     * IsSuccess : bool,是否操作成功
     * Message : string,提示信息
     * ReturnData : string,返回数据
     */
    private String WorkPersonListID;
    private String WorkGuideTitle;
    /**
     * An int that reads 0 until it is set; nothing limits which values it may hold.
     */
    private int EnableReply;
    private String Name;
    /**
     * Null until assigned. The setter replaces the whole list reference, and the getter hands back
     * that same list, not a copy.
     */
    private List<AppointmentDataBean>  WorkGuideList;
    private String ID;
    private String UserName;
    private String AppLoginID;
    private String NickName;
    private String Birthday;
    /**
     * Stored as a String, so code needing a number must parse it. Integer.parseInt throws
     * NumberFormatException on text such as an empty string or one with units.
     */
    private String Age;
    /**
     * Sex, Status and Political are int codes that default to 0 and are never checked against any
     * set of allowed values.
     */
    private int Sex;
    private String IDNum;
    private String TelPhone;
    private String CommunityName;
    private String RoomNum;
    private int Status;
    private String PersonalPhoto;
    private String CardIamge;
    private String DeptName;
    private String WorkName;
    private String Address;
    private String Work;
    /**
     * IsMarriage and IsHouseholder are Strings, not booleans, so tests on them must compare
     * strings with equals rather than use them as conditions.
     */
    private String IsMarriage;
    private String Mate;
    private String Guarder;
    private String Householder;
    private String IsHouseholder;
    private String Country;
    private String Hometown;
    private int Political;
    private String Education;
    private String PartyTime;
    private String PartyStanding;
    private String Introduction;
    private String Remarks;
    /**
     * Defaults to false, so a bean built with the no-argument constructor reports failure until
     * setSuccess(true) is called.
     */
    private boolean IsSuccess;
    private String Message;
    private String ReturnData;

    public WorkGuideDetailBean() {
    }

    /**
     * Takes 39 arguments in field-declaration order, most of them Strings in long runs. Passing
     * two neighbouring Strings in swapped order, such as mate and guarder, compiles but files each
     * value under the other's field.
     */
    public WorkGuideDetailBean(String workPersonListID, String workGuideTitle, int enableReply, String name, List<AppointmentDataBean> workGuideList, String ID, String userName, String appLoginID, String nickName, String birthday, String age, int sex, String IDNum, String telPhone, String communityName, String roomNum, int status, String personalPhoto, String cardIamge, String deptName, String workName, String address, String work, String isMarriage, String mate, String guarder, String householder, String isHouseholder, String country, String hometown, int political, String education, String partyTime, String partyStanding, String introduction, String remarks, boolean isSuccess, String message, String returnData) {
        WorkPersonListID = workPersonListID;
        WorkGuideTitle = workGuideTitle;
        EnableReply = enableReply;
        Name = name;
        // Stores the caller's list itself, so later changes to that list show through
        // getWorkGuideList.
        WorkGuideList = workGuideList;
        // Uses this. because the parameter has the same name as the field; without it the
        // assignment would write the parameter to itself and leave the field null.
        this.ID = ID;
        UserName = userName;
        AppLoginID = appLoginID;
        NickName = nickName;
        Birthday = birthday;
        Age = age;
        Sex = sex;
        // Same case as ID: the parameter IDNum shadows the field, so this. is needed for the value
        // to reach the field.
        this.IDNum = IDNum;
        TelPhone = telPhone;
        CommunityName = communityName;
        RoomNum = roomNum;
        Status = status;
        PersonalPhoto = personalPhoto;
        CardIamge = cardIamge;
        DeptName = deptName;
        WorkName = workName;
        Address = address;
        Work = work;
        IsMarriage = isMarriage;
        Mate = mate;
        Guarder = guarder;
        Householder = householder;
        IsHouseholder = isHouseholder;
        Country = country;
        Hometown = hometown;
        Political = political;
        Education = education;
        PartyTime = partyTime;
        PartyStanding = partyStanding;
        Introduction = introduction;
        Remarks = remarks;
        IsSuccess = isSuccess;
        Message = message;
        ReturnData = returnData;
    }

    public String getWorkPersonListID() {
        return WorkPersonListID;
    }

    public void setWorkPersonListID(String workPersonListID) {
        WorkPersonListID = workPersonListID;
    }

    public String getWorkGuideTitle() {
        return WorkGuideTitle;
    }

    public void setWorkGuideTitle(String workGuideTitle) {
        WorkGuideTitle = workGuideTitle;
    }

    public int getEnableReply() {
        return EnableReply;
    }

    public void setEnableReply(int enableReply) {
        EnableReply = enableReply;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    /**
     * Returns the stored list itself, so adding or removing entries through it changes the bean's
     * contents; it may be null.
     */
    public List<AppointmentDataBean> getWorkGuideList() {
        return WorkGuideList;
    }

    /**
     * Replaces the list reference wholesale; passing null clears it, and later getWorkGuideList
     * calls return null.
     */
    public void setWorkGuideList(List<AppointmentDataBean> workGuideList) {
        WorkGuideList = workGuideList;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getAppLoginID() {
        return AppLoginID;
    }

    public void setAppLoginID(String appLoginID) {
        AppLoginID = appLoginID;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getBirthday() {
        return Birthday;
    }

    public void setBirthday(String birthday) {
        Birthday = birthday;
    }

    /**
     * Returns the raw string exactly as stored, with no parsing or range check.
     */
    public String getAge() {
        return Age;
    }

    public void setAge(String age) {
        Age = age;
    }

    public int getSex() {
        return Sex;
    }

    public void setSex(int sex) {
        Sex = sex;
    }

    public String getIDNum() {
        return IDNum;
    }

    public void setIDNum(String IDNum) {
        this.IDNum = IDNum;
    }

    public String getTelPhone() {
        return TelPhone;
    }

    public void setTelPhone(String telPhone) {
        TelPhone = telPhone;
    }

    public String getCommunityName() {
        return CommunityName;
    }

    public void setCommunityName(String communityName) {
        CommunityName = communityName;
    }

    public String getRoomNum() {
        return RoomNum;
    }

    public void setRoomNum(String roomNum) {
        RoomNum = roomNum;
    }

    /**
     * Returns the int status code as stored, 0 if it was never set.
     */
    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public String getPersonalPhoto() {
        return PersonalPhoto;
    }

    public void setPersonalPhoto(String personalPhoto) {
        PersonalPhoto = personalPhoto;
    }

    /**
     * Returns the stored String unchanged; nothing here checks what form the value takes.
     */
    public String getCardIamge() {
        return CardIamge;
    }

    public void setCardIamge(String cardIamge) {
        CardIamge = cardIamge;
    }

    public String getDeptName() {
        return DeptName;
    }

    public void setDeptName(String deptName) {
        DeptName = deptName;
    }

    public String getWorkName() {
        return WorkName;
    }

    public void setWorkName(String workName) {
        WorkName = workName;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getWork() {
        return Work;
    }

    public void setWork(String work) {
        Work = work;
    }

    public String getIsMarriage() {
        return IsMarriage;
    }

    public void setIsMarriage(String isMarriage) {
        IsMarriage = isMarriage;
    }

    public String getMate() {
        return Mate;
    }

    public void setMate(String mate) {
        Mate = mate;
    }

    public String getGuarder() {
        return Guarder;
    }

    public void setGuarder(String guarder) {
        Guarder = guarder;
    }

    public String getHouseholder() {
        return Householder;
    }

    public void setHouseholder(String householder) {
        Householder = householder;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getHometown() {
        return Hometown;
    }

    public void setHometown(String hometown) {
        Hometown = hometown;
    }

    /**
     * Returns the int code as stored; 0 means it was never set or was set to 0, and the bean
     * cannot tell these apart.
     */
    public int getPolitical() {
        return Political;
    }

    public void setPolitical(int political) {
        Political = political;
    }

    /**
     * Accessors for IsHouseholder sit after those for Political, out of field order. The order of
     * methods has no effect on behaviour.
     */
    public String getIsHouseholder() {
        return IsHouseholder;
    }

    public void setIsHouseholder(String isHouseholder) {
        IsHouseholder = isHouseholder;
    }

    public String getEducation() {
        return Education;
    }

    public void setEducation(String education) {
        Education = education;
    }

    public String getPartyTime() {
        return PartyTime;
    }

    public void setPartyTime(String partyTime) {
        PartyTime = partyTime;
    }

    public String getPartyStanding() {
        return PartyStanding;
    }

    public void setPartyStanding(String partyStanding) {
        PartyStanding = partyStanding;
    }

    public String getIntroduction() {
        return Introduction;
    }

    public void setIntroduction(String introduction) {
        Introduction = introduction;
    }

    public String getRemarks() {
        return Remarks;
    }

    public void setRemarks(String remarks) {
        Remarks = remarks;
    }

    public boolean isSuccess() {
        return IsSuccess;
    }

    /**
     * Writes IsSuccess under the name setSuccess, the counterpart of isSuccess.
     */
    public void setSuccess(boolean success) {
        IsSuccess = success;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    /**
     * Returns the return-data string exactly as stored; it may be null.
     */
    public String getReturnData() {
        return ReturnData;
    }

    public void setReturnData(String returnData) {
        ReturnData = returnData;
    }

}
