/*
 * Holds one notification's title, message and posted date as plain text for NotificationAdapter.
 */
package co.belririx.tick.Models;

/**
 * One notification: title, message and posted date.
 */
public class NotificationModel {

    private String title;
    private String msg;
    /**
     * The date is shown unchanged in the row, so its format is whatever the source supplied.
     */
    private String date;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
