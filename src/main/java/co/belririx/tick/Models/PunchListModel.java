package co.belririx.tick.Models;

/**
 * One punch of the punch list: date, area and the drawable of its approval state.
 */
public class PunchListModel {

    private String date;
    private String area;
    private int status;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
