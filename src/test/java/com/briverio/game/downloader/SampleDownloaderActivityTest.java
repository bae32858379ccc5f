/*
 * Exercises the expansion-file downloader screen, which under Robolectric ends up in an unlicensed
 * failure. A completed state must start GameActivity and finish, but only when the version-26 file
 * exists. Without that file the screen shows a failure, and Retry brings back the unlicensed
 * state. A network pause shows a visible Resume button. text reads the shown text of a TextView by
 * id.
 */
package com.briverio.game.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briverio.game.GameActivity;
import com.dratalor.sgasfree.R;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SampleDownloaderActivityTest {
    private static String text(SampleDownloaderActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsUnlicensedFailureThenStartsGameWhenCompletedFileIsThere() throws Exception {
        SampleDownloaderActivity a = Robolectric.setupActivity(SampleDownloaderActivity.class);
        assertEquals(a.getString(R.string.downloader_state_failed_unlicensed), text(a, R.id.downloader_status));
        // The failure turns the button into Retry.
        assertEquals("Retry", text(a, R.id.downloader_resume));

        File obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/com.dratalor.sgasfree/main.26.com.dratalor.sgasfree.obb");
        obb.getParentFile().mkdirs();
        // An empty file at the version-26 name is enough for completion to start the game.
        new FileOutputStream(obb).close();
        a.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        assertEquals(GameActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void completionWithoutFileIsRetriedAndFailsUnlicensedAgain() {
        SampleDownloaderActivity a = Robolectric.setupActivity(SampleDownloaderActivity.class);
        // Completion without the file starts no activity and shows Download failed.
        a.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("Download failed", text(a, R.id.downloader_status));

        a.findViewById(R.id.downloader_resume).performClick();
        // Idled so that whatever the click posts to the main looper has run before the status is
        // read.
        shadowOf(a.getMainLooper()).idle();
        assertEquals(a.getString(R.string.downloader_state_failed_unlicensed), text(a, R.id.downloader_status));
    }

    @Test
    public void pausedDownloadOffersResume() {
        SampleDownloaderActivity a = Robolectric.setupActivity(SampleDownloaderActivity.class);
        // A pause for want of network turns the button into a visible Resume.
        a.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE);
        Button b = a.findViewById(R.id.downloader_resume);
        assertEquals("Resume", b.getText().toString());
        assertEquals(View.VISIBLE, b.getVisibility());
    }
}
