/*
 * Holds the result of an update check: a download address, a version string, the package size in
 * kilobytes and a success flag. The values pass through getters and setters unchanged. VersionNum
 * is a String, so comparing two versions is up to the caller.
 */
package cn.com.torvivex.conghuamobileoffcing.beans;

public class UpDataBean {

    /**
     * DownLoadUrl : string,下载地址
     * VersionNum : string,版本号
     * AppSize : number,容量;单位：KB
     * IsSuccess : bool,是否操作成功
     */
    private String DownLoadUrl;
    private String VersionNum;
    /**
     * Given in kilobytes, so dividing by 1024 gives megabytes; for example, 2048 is 2 MB. It is a
     * long, so sizes beyond the int range fit.
     */
    private long AppSize;
    private boolean IsSuccess;

    public UpDataBean() {

    }

    /**
     * Takes the two Strings first; swapping downLoadUrl and versionNum compiles but stores the
     * address as the version.
     */
    public UpDataBean(String downLoadUrl, String versionNum, long appSize, boolean isSuccess) {
        DownLoadUrl = downLoadUrl;
        VersionNum = versionNum;
        AppSize = appSize;
        IsSuccess = isSuccess;
    }

    public String getDownLoadUrl() {
        return DownLoadUrl;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        DownLoadUrl = downLoadUrl;
    }

    public String getVersionNum() {
        return VersionNum;
    }

    public void setVersionNum(String versionNum) {
        VersionNum = versionNum;
    }

    public long getAppSize() {
        return AppSize;
    }

    public void setAppSize(long appSize) {
        AppSize = appSize;
    }

    public boolean isSuccess() {
        return IsSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        IsSuccess = isSuccess;
    }

    @Override
    public String toString() {
        // Quotes the two String fields but prints AppSize and IsSuccess bare, for example
        // AppSize=2048, IsSuccess=false.
        return "UpDataBean{" +
                "DownLoadUrl='" + DownLoadUrl + '\'' +
                ", VersionNum='" + VersionNum + '\'' +
                ", AppSize=" + AppSize +
                ", IsSuccess=" + IsSuccess +
                '}';
    }
}
