/*
 * Carries one search string, which its only constructor sets and which stays publicly mutable.
 */
package cn.com.torvivex.conghuamobileoffcing.eventbus;

public class SearchLawyerOnlineEvent {
    public String searchContent;

    public SearchLawyerOnlineEvent(String searchContent) {
        this.searchContent = searchContent;
    }
}
