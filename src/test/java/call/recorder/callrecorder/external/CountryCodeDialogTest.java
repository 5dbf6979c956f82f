package call.recorder.callrecorder.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.modules.event.ChooseAreaEvent;

@RunWith(RobolectricTestRunner.class)
public class CountryCodeDialogTest {

    private ChooseAreaEvent chosen;

    @Subscribe
    public void onChooseAreaEvent(ChooseAreaEvent event) {
        chosen = event;
    }

    /** Tapping a country saves its name and calling code, tells the caller by ChooseAreaEvent and closes. */
    @Test
    public void aChosenCountryIsSavedAndAnnounced() {
        AppStart.freshProcess();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CountryCodeDialog dialog = new CountryCodeDialog(host);
        dialog.show();
        AppStart.idle();
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        String[] countries = host.getResources().getStringArray(R.array.country_codes_array);
        String[] afghanistan = countries[4].split("#");
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(4);
        assertNotNull(row);
        assertEquals(afghanistan[2], ((TextView) row.itemView.findViewById(R.id.tv_country)).getText().toString());

        EventBus.getDefault().register(this);
        row.itemView.performClick();
        EventBus.getDefault().unregister(this);
        assertNotNull(chosen);
        assertEquals(afghanistan[2], MmkvPrefs.get("preferences_search_country", ""));
        assertEquals(afghanistan[3], MmkvPrefs.get("preferences_country_area", ""));
        assertFalse(dialog.isShowing());
    }
}
