package call.recorder.callrecorder.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.entity.ExcludedContact;
import call.recorder.callrecorder.dao.entity.SpecialContact;
import call.recorder.callrecorder.dao.song.RecordDao;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    /** The record source setting: all but excluded, only contacts, only non-contacts, only the special list. */
    @Test
    public void sourceFilterDecidesWhichCallsAreKept() {
        AppStart.freshProcess();
        Application app = AppStart.app();
        ExcludedContact excluded = new ExcludedContact();
        excluded.contactPhone = "5550700";
        RecordDao.insertRecord(app, excluded);
        SpecialContact special = new SpecialContact();
        special.contactPhone = "15550701";
        RecordDao.insertRecord(app, special);
        // number, contact name; then the answer for modes 0 (all), 1 (contacts), 2 (non-contacts), 3 (special)
        Object[][] calls = {
                {"5550702", "Dan", "TTFF"}, {"5550703", null, "TFTF"}, {"5550700", "Eve", "FFFF"},
                {"+1 555-0701", null, "TFTT"}, {"", null, "TTTT"}};
        for (int mode = 0; mode < 4; mode++) {
            PreferenceStore.putValue(app, "callnumber_source", mode);
            for (Object[] call : calls) {
                boolean expected = ((String) call[2]).charAt(mode) == 'T';
                assertEquals(call[0] + " in mode " + mode, expected,
                        CommonUtils.shouldRecordCall(app, (String) call[0], (String) call[1]));
            }
        }
    }
}
