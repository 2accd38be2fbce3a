package co.belririx.tick.Models;

import java.util.ArrayList;

/**
 * One date of the beat plan with the beats to choose from.
 */
public class BeatAssignModel {

    private String date;
    private ArrayList<String> beat_list;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<String> getBeat_list() {
        return beat_list;
    }

    public void setBeat_list(ArrayList<String> beat_list) {
        this.beat_list = beat_list;
    }
}
