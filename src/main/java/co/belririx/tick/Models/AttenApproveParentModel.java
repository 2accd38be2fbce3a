/*
 * Holds one employee-day awaiting approval: position, employee id and name, location, date and the
 * beat actually worked, all as text.
 */
package co.belririx.tick.Models;

/**
 * One employee-day awaiting approval.
 */
public class AttenApproveParentModel {

    /**
     * The index is text, so sorting by it compares characters: "10" sorts before "9".
     */
    private String index;
    private String id;
    private String name;
    private String location;
    private String locationId;
    /**
     * The date is kept in the form the caller supplies, without parsing.
     */
    private String pDate;
    private String actualBeat;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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


    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getpDate() {
        return pDate;
    }

    public void setpDate(String pDate) {
        this.pDate = pDate;
    }

    public String getActualBeat() {
        return actualBeat;
    }

    public void setActualBeat(String actualBeat) {
        this.actualBeat = actualBeat;
    }
}
