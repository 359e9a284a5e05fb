package com.jaldetor.app.rfid.corner.logis;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Classifying: a type's list imported, goods shown by their tags and completed on the server. */
@RunWith(RobolectricTestRunner.class)
public class ClassifiedTest {
    @Rule
    public RunningApp app = new RunningApp();

    /** Reads the tags in the field, trigger pressed to start and again to stop. */
    private void read() {
        app.trigger();
        app.waitFor("the inventory", () -> app.activity.findViewById(R.id.layout_action_wait).getVisibility() == View.VISIBLE);
        app.trigger();
    }

    @Test
    public void completedGoodsIsDoneOnServerAndNoLongerMatches() throws Exception {
        // Each round the module reports goods 1005's tag before 1006's; both are on the ctn_agree list.
        app.start(List.of("E2000017220A01230005AAAA", "E2000017220A01230006BBBB"));
        app.click(R.id.menu_classified);
        // The first type is "none" and asks to choose one.
        app.click(R.id.action_load);
        app.waitForTexts(app.string(R.string.msg_select_classifiy_type));
        app.answer(true);
        app.activity.<Spinner>findViewById(R.id.classify_type).setSelection(1);
        app.click(R.id.action_load);
        app.waitFor("the list", () -> app.activity.findViewById(R.id.action_reload).getVisibility() == View.VISIBLE);

        // The first matching tag shows its goods; Cancel clears it and a new read shows it again.
        read();
        app.waitForTexts("CM1005");
        app.click(R.id.action_cancel);
        assertFalse(app.texts().contains("CM1005"));
        read();
        app.waitForTexts("CM1005");

        // Complete: done on the server and locally, so the next read matches goods 1006.
        app.click(R.id.action_complete);
        app.waitFor("the cleared goods", () -> !app.texts().contains("CM1005"));
        assertTrue(app.server.entry("classified", "goodsno", 1005).getBoolean("done"));
        read();
        app.waitForTexts("CM1006");
        assertFalse(app.server.entry("classified", "goodsno", 1006).getBoolean("done"));

        // Reload asks, then empties the list.
        app.click(R.id.action_reload);
        app.waitForTexts(app.string(R.string.msg_question_delete_classified_list));
        app.answer(true);
        app.waitFor("the emptied list", () -> app.activity.findViewById(R.id.layout_content).getVisibility() == View.INVISIBLE);
    }
}
