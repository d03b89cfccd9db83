/*
 * Carries a work plan summary as public fields that callers read and write directly. The
 * no-argument constructor leaves the strings null and Status 0.
 */
package cn.com.torvivex.conghuamobileoffcing.beans;

public class WorkPlanInfo {
    public String ID;
    public String PlanWorkTime;
    public String WorkPlace;
    public String WorkContent;
    public int Status;

    public WorkPlanInfo(String ID, String planWorkTime, String workPlace, String workContent, int status) {
        this.ID = ID;
        PlanWorkTime = planWorkTime;
        WorkPlace = workPlace;
        WorkContent = workContent;
        Status = status;
    }
    public WorkPlanInfo() {
        super();
    }
}
