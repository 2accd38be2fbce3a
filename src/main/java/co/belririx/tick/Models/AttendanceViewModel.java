/*
 * Holds one attendance entry for display: name, location and date, all as text.
 */
package co.belririx.tick.Models;

/**
 * One punch of the attendance view: employee, area and date (yyyy-MM-dd).
 */
public class AttendanceViewModel {

    private String name;
    private String location;
    /**
     * With zero-padded yyyy-MM-dd, plain string order is date order: "2020-01-31" sorts before
     * "2020-02-01".
     */
    private String date;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
