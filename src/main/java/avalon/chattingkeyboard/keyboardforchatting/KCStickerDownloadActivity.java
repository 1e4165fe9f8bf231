/*
 * Lists the sticker packs the server names under "StickerThumb" that are not yet in the local
 * category folder, and downloads the one the user taps. onCreate reads the stored package name,
 * lists the stored files and starts the fetch task, whose listener fills the stickers list behind
 * the adapter. A tap goes through startDownload, which checks the network and whether a download
 * is running, then downloadSticker runs a StickerDownloadTask whose listener updates the row and
 * the list. The visibility of downloadingLayout is the shared "busy" state that startDownload, the
 * download listener and onBackPressed all read or set.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import avalon.chattingkeyboard.a.FileFetchTask;
import avalon.chattingkeyboard.a.StickerDownloadTask;
import avalon.chattingkeyboard.adapter.StickerPackAdapter;
import avalon.chattingkeyboard.adapter.StickerItem;
import avalon.chattingkeyboard.network.NetworkChecker;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Sticker pack download screen, the twin of KCGifDownloadActivity: lists the packs on the server
 * (StickerThumb) that are not stored yet and downloads the one tapped (Sticker).
 */
public class KCStickerDownloadActivity extends Activity {

    ListView stickerListView;
    TextView totalItemsText;
    TextView loadingText;
    View downloadingLayout;
    /**
     * Rows behind the adapter; the index passed to startDownload and downloadSticker is a position
     * in this list.
     */
    ArrayList<StickerItem> stickers = new ArrayList<StickerItem>();
    StickerPackAdapter adapter;
    public static KCStickerDownloadActivity instance;

    // starts downloading the selected pack when online and no other download is running
    public void startDownload(final int index) {
        if (NetworkChecker.getInstance(getApplicationContext()).isConnected(getApplicationContext())) {
            // Only a GONE overlay lets a download start, so at most one runs at a time; the
            // overlay is hidden again by the listener's onSuccess or onFailure.
            if (downloadingLayout.getVisibility() == View.GONE) {
                final StickerItem s = stickers.get(index);
                // Type 2 is what onCreate gives every pack fetched from the server; a finished
                // download sets it to 1, so such a row only gets the hint toast.
                if (s.type == 2) {
                    downloadingLayout.setVisibility(View.VISIBLE);
                    s.downloading = true;
                    adapter.notifyDataSetChanged();
                    downloadSticker(index);
                } else {
                    Toast.makeText(getApplicationContext(), "Use Sticker from your keyboard", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Please Wait...", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please Connect to Internet!", Toast.LENGTH_LONG).show();
        }
    }

    public void updateProgress(String perc) {
        // For perc "42" the overlay shows "42% Download".
        totalItemsText.setText(perc + "% Download");
    }

    // downloads the pack at index and removes it from the list when done
    public void downloadSticker(final int index) {
        final StickerItem sticker = stickers.get(index);
        StickerDownloadTask downloadTask = new StickerDownloadTask(getApplicationContext(), sticker.name, new StickerDownloadTask.DownloadListener() {
            @Override
            public void onSuccess() {
                downloadingLayout.setVisibility(View.GONE);
                // Resets the overlay text so the next download does not start with the last
                // percentage.
                totalItemsText.setText("Downloading...");
                sticker.downloading = false;
                sticker.downloaded = true;
                sticker.type = 1;
                // The pack is stored now and the list shows only packs not yet stored, so its row
                // is dropped by the position captured when the download began.
                stickers.remove(index);
                adapter.notifyDataSetChanged();
                Toast.makeText(KCStickerDownloadActivity.this, "Sticker Download Successfully!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure() {
                downloadingLayout.setVisibility(View.GONE);
                sticker.downloading = false;
                adapter.notifyDataSetChanged();
            }
        });
        // On Honeycomb and later the task goes to the thread pool so it does not wait behind other
        // AsyncTasks on the serial executor.
        if (AppConfig.useParallelExecutor) {
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            downloadTask.execute();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the overlay is visible, so the screen cannot be left
        // mid-download; otherwise it opens KCStartActivity and then finishes.
        if (downloadingLayout.getVisibility() != View.VISIBLE) {
            startActivity(new Intent(getApplicationContext(), KCStartActivity.class));
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake during long downloads; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.kcactivity_sticker_download);
        instance = this;
        findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        try {
            ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
        }
        stickerListView = (ListView) findViewById(R.id.stickerList);
        downloadingLayout = findViewById(R.id.flDownloading);
        totalItemsText = (TextView) downloadingLayout.findViewById(R.id.tvTotalItems);
        loadingText = (TextView) findViewById(R.id.tvLoading);

        // An empty stored package name, or any exception while reading it or refreshing the
        // settings, sends the user back.
        SharedPreferences prefs = getSharedPreferences(AppConfig.prefsName, Context.MODE_MULTI_PROCESS);
        try {
            avalon.chattingkeyboard.online.AppConfig.packageName = prefs.getString("getPackagenamee", "");
            AppConfig.refreshAppData();
            if ("".equals(avalon.chattingkeyboard.online.AppConfig.packageName))
                onBackPressed();
        } catch (Exception e) {
            onBackPressed();
        }

        // Stored packs live here as <name>.png. The folder is created first so that list() reads
        // an existing folder.
        File categoryDir = new File(AppConfig.storagePath + "/category");
        if (!categoryDir.exists()) {
            categoryDir.mkdirs();
        }
        final String[] fileNames = categoryDir.list();

        adapter = new StickerPackAdapter(getApplicationContext(), stickers, 0);
        stickerListView.setAdapter(adapter);

        FileFetchTask fetchTask = new FileFetchTask(getApplicationContext(), getApplicationContext().getPackageName(), "StickerThumb", new FileFetchTask.FetchListener() {
            @Override
            public void onSuccess(String[] data) {
                try {
                    ArrayList<String> stored = new ArrayList<String>(Arrays.asList(fileNames));
                    // each record is <name>_<width>_<height>.png
                    for (String record : data) {
                        // For "hearts_120_80.png": name "hearts", width "120", height "80" (the
                        // text before the last dot). The pack is skipped when hearts.png is
                        // already stored. A record with fewer than three parts throws and ends in
                        // the catch below.
                        String[] parts = record.split("_");
                        String name = parts[0].trim();
                        String height = parts[2].trim();
                        if (!stored.contains(name + ".png"))
                            stickers.add(new StickerItem(name, false, 2, parts[1].trim(), height.substring(0, height.lastIndexOf("."))));
                    }
                    adapter.notifyDataSetChanged();
                    // An empty result, such as when every listed pack is already stored, shows "No
                    // Sticker Available!" instead of the list.
                    if (stickers.size() >= 1) {
                        loadingText.setVisibility(View.GONE);
                    } else {
                        loadingText.setText("No Sticker Available!");
                        loadingText.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    loadingText.setText("Sorry! No Data Found");
                }
            }

            @Override
            public void onFailure() {
                // A fetch failure hides the list and shows the error text in its place.
                loadingText.setVisibility(View.VISIBLE);
                loadingText.setText("Connection error...");
                stickerListView.setVisibility(View.GONE);
            }
        }, "Name", FontPathConfig.defaultPath);

        // Offline, nothing is fetched and the list stays empty.
        if (NetworkChecker.getInstance(getApplicationContext()).isConnected(getApplicationContext())) {
            if (AppConfig.useParallelExecutor)
                fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                fetchTask.execute();
        } else {
            Toast.makeText(getApplicationContext(), "Please Connect to Internet!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }
}
