/*
 * Lists GIF packs from a remote store that are not yet stored on the device, and downloads one
 * when it is tapped. onCreate reads packageName from preferences and lists the local gifcategory
 * folder. It then runs a FileFetchTask whose success callback parses each entry into an id, a
 * thumbnail URL and a file URL, and adds a StickerItem for every id that has no matching
 * "<id>.png" file. The visibility of the downloading overlay works as a single-download lock:
 * while it is shown, taps get a wait toast and the back key is ignored, until GifDownloadTask
 * reports success or failure and hides it. showProgress writes a percentage into the overlay's
 * counter text.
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

import avalon.chattingkeyboard.adapter.GifPackAdapter;
import avalon.chattingkeyboard.adapter.StickerItem;
import avalon.chattingkeyboard.network.NetworkChecker;
import avalon.chattingkeyboard.a.FileFetchTask;
import avalon.chattingkeyboard.a.GifDownloadTask;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Sticker Download UI
 *
 */
public class KCGifDownloadActivity extends Activity {

    ListView stickerListView;
    TextView totalItemsText;
    TextView loadingText;
    View downloadingLayout;
    /**
     * Backing list shared with the adapter. Rows are added by the fetch callback and removed after
     * a successful download, and each change is followed by notifyDataSetChanged.
     */
    ArrayList<StickerItem> stickers;
    GifPackAdapter adapter;
    /**
     * Assigned in onCreate to the activity being created; nothing in this class resets it.
     */
    public static KCGifDownloadActivity instance;

    /**
     * The adapter stays null until onCreate, so selectSticker and downloadSticker can only work
     * after onCreate has run.
     */
    public KCGifDownloadActivity() {
        stickers = new ArrayList<StickerItem>();
        adapter = null;
    }

    //starts downloading the selected item when online and no other download is running
    public void selectSticker(final int index) {
        // The network is checked first, so an offline tap only shows a toast and changes no row or
        // overlay state.
        if(NetworkChecker.getInstance(getApplicationContext()).isConnected(getApplicationContext())) {
            // GONE means no download is running. The overlay is made visible before the task
            // starts, so a second tap during a download lands in the "Please Wait..." branch.
            if (downloadingLayout.getVisibility() == View.GONE) {
                final StickerItem s = stickers.get(index);
                // Type 2 marks a pack that is not yet downloaded: the fetch callback creates every
                // row with 2, and a successful download sets 1. Rows of any other type only
                // produce the keyboard hint toast.
                if (s.type == 2) {
                    //show progress layout
                    downloadingLayout.setVisibility(View.VISIBLE);


                    // Flags the row so the adapter can draw it as in progress; the success and
                    // failure callbacks both clear the flag.
                    s.downloading = true;
                    adapter.notifyDataSetChanged();

                    downloadSticker(index);
                } else {
                    Toast.makeText(getApplicationContext(), "Use Sticker from your keyboard", Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Please Wait...", Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please Connect to Interner!", Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Example: "42" becomes "42% Download". The text goes into the overlay's counter view, which
     * onSuccess resets to "Downloading..." for the next run.
     */
    public void showProgress(String perc) {
        totalItemsText.setText(perc+"% Download");
    }

    //downloads the item at index and removes it from the list when done
    public void downloadSticker(final int index) {
        // The task gets sticker.name and a callback. The index is captured here and reused when
        // the download ends.
        StickerItem sticker = stickers.get(index);
        GifDownloadTask downloadTask = new GifDownloadTask(getApplicationContext(), sticker.name,  new GifDownloadTask.DownloadCallback() {
            @Override
            public void onSuccess() {
                // Hiding the overlay releases the lock that selectSticker checks and lets the back
                // key work again.
                downloadingLayout.setVisibility(View.GONE);
                totalItemsText.setText("Downloading...");
                sticker.downloading = false;
                sticker.downloaded = true;
                sticker.type = 1;
                // The row is removed by the index captured at tap time, because the list only
                // shows packs that are still to download.
                stickers.remove(index);
                adapter.notifyDataSetChanged();
                Toast.makeText(KCGifDownloadActivity.this, "GIF Download Successfully!", Toast.LENGTH_LONG)
                        .show();
            }
            @Override
            public void onFailure() {
                // The lock is freed and the row flag cleared; the item stays in the list with its
                // state unchanged, so it can be tapped again.
                downloadingLayout.setVisibility(View.GONE);
                sticker.downloading = false;
                adapter.notifyDataSetChanged();
            }
        });

        // With the parallel flag set, the task runs on the shared thread pool; otherwise execute()
        // uses AsyncTask's default executor.
        if(AppConfig.useParallelExecutor) {
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            downloadTask.execute();
        }

    }

    @Override
    public void onBackPressed() {
        // While the overlay is visible, back does nothing. Otherwise KCStartActivity is started
        // and this screen finishes.
        if(downloadingLayout.getVisibility() != View.VISIBLE) {
            Intent i = new Intent(getApplicationContext(), KCStartActivity.class);
            startActivity(i);
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake while downloads may be running; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AdView mAdView;
        setContentView(R.layout.kcactivity_sticker_download);
        instance = this;
        findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Any ad loading failure is swallowed, so the list still loads when no ad can be shown.
        try{
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView = (AdView) findViewById(R.id.adView);
            mAdView.loadAd(adRequest);
        }catch(Exception oo)
        {

        }
        downloadingLayout = findViewById(R.id.flDownloading);
        SharedPreferences prefs;
        // MODE_PRIVATE is 0 and MODE_MULTI_PROCESS is a single bit, so the sum acts like a bitwise
        // OR and asks for the file to be re-read across processes.
        prefs = getSharedPreferences(AppConfig.prefsName,Context.MODE_PRIVATE
                + Context.MODE_MULTI_PROCESS);
        try {
            // The value is the one KCMainActivity stores under "getPackagenamee". If it is empty
            // or an exception occurs, onBackPressed is called, but onCreate keeps running and
            // still builds the list.
            avalon.chattingkeyboard.online.AppConfig.packageName = prefs.getString("getPackagenamee","");
            AppConfig.refreshAppData();
            if("".equals(avalon.chattingkeyboard.online.AppConfig.packageName))
                onBackPressed();
        }catch(Exception uc)
        {
            onBackPressed();
        }
        stickerListView = (ListView) findViewById(R.id.stickerList);
        totalItemsText = (TextView) downloadingLayout.findViewById(R.id.tvTotalItems);
        loadingText = (TextView) findViewById(R.id.tvLoading);

        // The folder is created when absent so that list() has a directory to read. A downloaded
        // pack is recognised by a "<id>.png" file in it.
        File gifDir=new File(AppConfig.storagePath +"/gifcategory");
        if(!gifDir.exists()){
            gifDir.mkdirs();
        }
        final String[] fileNames=gifDir.list();

        // The adapter shares the stickers list, so later adds and removes only need
        // notifyDataSetChanged.
        adapter = new GifPackAdapter(getApplicationContext(), stickers, 0);
        stickerListView.setAdapter(adapter);

        // The fetch uses this app's package name, the key "GifThumb", "Name" and
        // FontPathConfig.defaultPath. Its callbacks either fill the list or replace it with an
        // error message.
        FileFetchTask fetchTask = new FileFetchTask(getApplicationContext(),getApplicationContext().getPackageName(),"GifThumb",new FileFetchTask.FetchListener() {
            @Override
            public void onSuccess(String[] data) {
                try {
                    // An empty response shows the store toast and then falls through to the
                    // empty-list message below.
                    if (data.length >= 1) {

                        ArrayList<String> tempList=new ArrayList<>(Arrays.asList(fileNames));

                        String[] id = new String[data.length];
                        String[] picUrl = new String[data.length];
                        String[] fileUrl = new String[data.length];

                        int iter = 0;
                        for (String string : data) {
                            // Each entry must look like "id_picUrl_fileUrl"; for example,
                            // "12_a.png_b.gif" gives id 12, picture a.png and file b.gif. Only
                            // parts 0 to 2 are read. An entry with fewer than three parts throws,
                            // and the catch below shows "Sorry! No Data Found".
                            String[] sticker = string.split("_");
                            id[iter] = sticker[0].trim();
                            picUrl[iter] = sticker[1].trim();
                            fileUrl[iter] = sticker[2].trim();
                            iter++;
                        }
                        iter = 0;
                        // iter walks the parallel arrays so each picUrl and fileUrl stays matched
                        // to its id. It advances even for ids that are skipped.
                        for (String category_id : id) {
                            // Skips ids that already have "<id>.png" in gifcategory. The last
                            // argument is the file URL cut at its last dot, so "b.gif" becomes
                            // "b"; a URL with no dot makes lastIndexOf return -1, and substring
                            // then throws into the catch.
                            if(!tempList.contains(category_id+".png"))
                                stickers.add(new StickerItem(
                                        category_id,
                                        false,
                                        2,
                                        picUrl[iter],
                                        fileUrl[iter].substring(0,fileUrl[iter].lastIndexOf("."))
                                ));
                            ++iter;
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "No Stickers Available On Store!", Toast.LENGTH_LONG)
                                .show();
                    }
                    adapter.notifyDataSetChanged();
                    // The loading text is hidden only when at least one pack is left to show;
                    // otherwise it switches to the empty message.
                    if (stickers.size() >= 1) {
                        loadingText.setVisibility(View.GONE);
                    } else {
                        loadingText.setText("No Gif Sticker Available!");
                        loadingText.setVisibility(View.VISIBLE);
                    }
                } catch(Exception e) {
                    loadingText.setText("Sorry! No Data Found");
                }
            }

            @Override
            public void onFailure() {
                // On fetch failure the list is hidden and the loading text reports the connection
                // error.
                loadingText.setVisibility(View.VISIBLE);
                loadingText.setText("Connection error...");
                stickerListView.setVisibility(View.GONE);
            }
        },"Name",FontPathConfig.defaultPath);

        // When offline at start, no fetch runs and the loading text keeps its layout value.
        if(NetworkChecker.getInstance(getApplicationContext()).isConnected(getApplicationContext())) {
            if (AppConfig.useParallelExecutor)
                fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                fetchTask.execute();
        } else {
            Toast.makeText(getApplicationContext(), "Please Connect to Internet!", Toast.LENGTH_LONG)
                    .show();
        }

    }

    @Override
    protected void onDestroy() {
        // Removes the flag that onCreate added.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }
}
