package co.belririx.tick.Models;

/**
 * An employee offered by the name search: code and name.
 */
public class ACTVModel {

    private String eId;
    private String eName;

    public String geteId() {
        return eId;
    }

    public void seteId(String eId) {
        this.eId = eId;
    }

    public String geteName() {
        return eName;
    }

    public void seteName(String eName) {
        this.eName = eName;
    }
}
