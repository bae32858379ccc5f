/*
 * Runs the expansion-file download. On create it repeats StartupActivity's delivery check and goes
 * straight to the game if the check passes. Otherwise it shows the downloader layout, creates the
 * client stub and asks the library to start the download service if one is needed. The stub is
 * connected in onStart and disconnected in onStop, so state and progress callbacks reach this
 * activity only while it is started. onServiceConnected builds the proxy that the resume button
 * uses. A completed state leads to the game only once the file check passes again.
 */
package com.briverio.game.downloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briverio.game.GameActivity;
import com.briverio.game.StartupActivity;
import com.dratalor.sgasfree.R;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

/**
 * Downloads the main expansion file when StartupActivity did not find it, shows what the download
 * reports and starts the game once the file is in place.
 */
public class SampleDownloaderActivity extends Activity implements IDownloaderClient {
    /**
     * Created only on the download path, so it stays null when onCreate started the game at once;
     * that is why onStart and onStop test it.
     */
    private IStub mDownloaderClientStub = null;
    /**
     * Null until onServiceConnected, so a click on the button before the service connects does
     * nothing.
     */
    private IDownloaderService mRemoteService = null;
    private TextView mStatusText = null;
    private TextView mProgressText = null;
    private ProgressBar mProgressBar = null;
    private Button mResumeButton = null;

    /**
     * finish() closes the downloader, so back from the game does not return to it.
     */
    void startGame() {
        startActivity(new Intent(this, GameActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView, so a file already in place skips the download screen, and
        // the early return leaves the stub null.
        if (StartupActivity.expansionFilesDelivered(this)) {
            startGame();
            return;
        }
        setContentView(R.layout.downloader);
        mStatusText = (TextView) findViewById(R.id.downloader_status);
        mProgressText = (TextView) findViewById(R.id.downloader_progress_text);
        mProgressBar = (ProgressBar) findViewById(R.id.downloader_progress_bar);
        mResumeButton = (Button) findViewById(R.id.downloader_resume);
        mResumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRemoteService != null) {
                    // The same request serves both the resume and the retry label that
                    // onDownloadStateChanged puts on this button.
                    mRemoteService.requestContinueDownload();
                }
            }
        });

        // The stub must exist before onStart, which connects it.
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this);
        DownloaderClientMarshaller.startDownloadServiceIfRequired(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mDownloaderClientStub != null) {
            mDownloaderClientStub.connect(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mDownloaderClientStub != null) {
            mDownloaderClientStub.disconnect(this);
        }
    }

    @Override
    public void onServiceConnected(Messenger m) {
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        // Handing the service the stub's messenger is what lets it send state and progress updates
        // back to this activity.
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    /**
     * A completion without the file in place is shown as a failure, so that it can be retried.
     */
    @Override
    public void onDownloadStateChanged(int newState) {
        boolean completed = newState == STATE_COMPLETED;
        if (completed && StartupActivity.expansionFilesDelivered(this)) {
            startGame();
            return;
        }
        // failed covers every state from STATE_FAILED_UNLICENSED up, plus a completion whose file
        // check failed. paused covers states from STATE_PAUSED_NETWORK_UNAVAILABLE up that are not
        // failures, so paused states are the ones numbered between these two constants. For
        // example, STATE_COMPLETED with the file missing gives failed true and paused false, which
        // leads to the failed text and a visible retry button.
        boolean failed = completed || newState >= STATE_FAILED_UNLICENSED;
        boolean paused = !failed && newState >= STATE_PAUSED_NETWORK_UNAVAILABLE;
        // Any state not matched below keeps the connecting text.
        int text = R.string.downloader_state_connecting;
        if (newState == STATE_DOWNLOADING) {
            text = R.string.downloader_state_downloading;
        } else if (newState == STATE_FAILED_UNLICENSED) {
            text = R.string.downloader_state_failed_unlicensed;
        } else if (paused) {
            text = R.string.downloader_state_paused;
        } else if (failed) {
            text = R.string.downloader_state_failed;
        }
        mStatusText.setText(text);
        // Only paused states offer resume and failures offer retry; any other state hides the
        // button, and its label is left as retry.
        mResumeButton.setText(paused ? R.string.downloader_resume : R.string.downloader_retry);
        mResumeButton.setVisibility(paused || failed ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The bar counts in 256-byte steps, so that files past 2 GB fit in its int range.
     */
    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Both values are shifted by the same 8 bits, so the bar's ratio is unchanged. For
        // example, a 3,221,225,472-byte total becomes 12,582,912, which an int holds, whereas the
        // unshifted cast would not.
        mProgressBar.setMax((int) (progress.mOverallTotal >> 8));
        mProgressBar.setProgress((int) (progress.mOverallProgress >> 8));
        // The text shows full byte counts, formatted for the locale, rather than the shifted bar
        // values.
        mProgressText.setText(getString(R.string.downloader_progress,
                Formatter.formatFileSize(this, progress.mOverallProgress),
                Formatter.formatFileSize(this, progress.mOverallTotal)));
    }
}
