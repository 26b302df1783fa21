package com.dorritix.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsDashboard() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.rv_home_latest) != null
                && ((androidx.recyclerview.widget.RecyclerView) activity.findViewById(R.id.rv_home_latest)).getAdapter() != null);
        assertEquals("Home", activity.getSupportActionBar().getTitle().toString());
    }
}
