/*
 * Checks that two updates posted from a worker thread, before the main looper runs, both reach the
 * LiveData.
 */
package ru.torlerel.app.viewmodels.livedata;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.MutableLiveData;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateLiveDataTest {

    @Test
    public void twoUpdatesPostedBeforeTheMainThreadRunsBothApply() throws Exception {
        MutableLiveData<Integer> count = new MutableLiveData<>();
        count.setValue(0);
        Thread worker = new Thread(() -> {
            UpdateLiveDataKt.postUpdate(count, v -> v + 1);
            UpdateLiveDataKt.postUpdate(count, v -> v + 1);
        });
        worker.start();
        worker.join();
        // Both posts are queued while the main looper is paused, so each update must build on the
        // one before it. Applied to the same stale 0, they would give 1 instead of the asserted 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(2), count.getValue());
    }
}
