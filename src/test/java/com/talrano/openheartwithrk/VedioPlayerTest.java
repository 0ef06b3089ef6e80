package com.talrano.openheartwithrk;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VedioPlayerTest {

    private String cued(String from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VedioPlayer.class).putExtra("from", from);
        VedioPlayer player = Robolectric.buildActivity(VedioPlayer.class, intent).setup().get();
        return ((TextView) player.findViewById(R.id.youtube_view)).getText().toString();
    }

    @Test
    public void cuesTheVideoOfTheListNamedByFrom() {
        This_mnth.path = "thisId";
        Last_mnth.path = "lastId";
        Heroes.path = "heroId";
        Politicians.path = "polId";
        assertEquals("thisId", cued("this"));
        assertEquals("lastId", cued("last"));
        assertEquals("heroId", cued("heroes"));
        assertEquals("polId", cued("pol"));
    }
}
