/*
 * Holds the beats that one employee-day, identified by child index, employee code and punch date,
 * can be changed to.
 */
package co.belririx.tick.Models;

import java.util.ArrayList;

/**
 * The beats that an employee-day can be edited to.
 */
public class AttenApproveChildModel {

    private String childIndex;
    private String empCode;
    private String punchDate;
    /**
     * Names and ids are two separate lists. Nothing here keeps their lengths equal, so pairing a
     * name with an id by index relies on the caller filling both in the same order.
     */
    private ArrayList<String> beatNameList;
    private ArrayList<String> beatIdList;

    public String getChildIndex() {
        return childIndex;
    }

    public void setChildIndex(String childIndex) {
        this.childIndex = childIndex;
    }

    public String getEmpCode() {
        return empCode;
    }

    public void setEmpCode(String empCode) {
        this.empCode = empCode;
    }

    public String getPunchDate() {
        return punchDate;
    }

    public void setPunchDate(String punchDate) {
        this.punchDate = punchDate;
    }

    /**
     * The stored list itself is returned, so edits through it change this model.
     */
    public ArrayList<String> getBeatNameList() {
        return beatNameList;
    }

    public void setBeatNameList(ArrayList<String> beatNameList) {
        this.beatNameList = beatNameList;
    }

    public ArrayList<String> getBeatIdList() {
        return beatIdList;
    }

    public void setBeatIdList(ArrayList<String> beatIdList) {
        this.beatIdList = beatIdList;
    }
}
