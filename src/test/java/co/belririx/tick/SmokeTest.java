package co.belririx.tick;

import org.junit.Test;

public class SmokeTest extends AppTest {
    @Test
    public void startOpensLogin() {
        launch(Login.class);
    }

    @Test
    public void employeeLogsIn() {
        MainActivityEmployee main = logIn("9000000011", "field1", MainActivityEmployee.class);
        waitFor("punch in rows", () -> ((android.widget.ListView) main.findViewById(R.id.punchin_lv)).getAdapter().getCount() > 2);
    }
}
