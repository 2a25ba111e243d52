/*
 * Shows a CardDialog on a bare Robolectric activity and feeds onAddress the addresses its page
 * would load. An address without data3ds is left to the page, while the return address carrying it
 * is claimed every time it comes but reported only once.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The card verification page hands its outcome back once, for InputCCActivity to send as data3ds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CardDialogTest {

    @Test
    public void outcomeAddressAnswersOnce() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
        List<Object> answers = new ArrayList<>();
        // answers::add records every value the dialog hands back, so the last assertion can count
        // them.
        CardDialog dialog = new CardDialog(activity, "https://gateway.test/acs?id=1", answers::add);
        dialog.show();

        assertFalse(dialog.onAddress("https://gateway.test/acs/challenge"));
        assertTrue(dialog.onAddress("https://gateway.test/return?data3ds=3DS-OK-42"));
        // A repeat of the return address is still claimed but adds no second answer.
        assertTrue(dialog.onAddress("https://gateway.test/return?data3ds=3DS-OK-42"));
        // Only the data3ds query value reaches the callback, not the whole address.
        assertEquals(Collections.singletonList("3DS-OK-42"), answers);
    }
}
