/*
 * Holds one beat of a day: id, display name and check state.
 */
package co.belririx.tick.Models;

/**
 * One beat (area) of a day, with its check state.
 */
public class BeatModel {

    private String beatId;
    private String beatName;
    /**
     * The check state is text rather than a boolean, so callers compare string values.
     */
    private String checkStatus;

    public String getBeatId() {
        return beatId;
    }

    public void setBeatId(String beatId) {
        this.beatId = beatId;
    }

    public String getBeatName() {
        return beatName;
    }

    public void setBeatName(String beatName) {
        this.beatName = beatName;
    }


    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }
}
