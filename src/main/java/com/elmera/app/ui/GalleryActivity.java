/*
 * Shows a swipeable full-screen pager of content items and lets the user fave, delete, share,
 * save, show them on a TV and play them as a slideshow. The item list comes either from a Realm
 * query of type-1 content filtered by user ids saved in preferences, or from an id array in the
 * launching intent. PAGER_POSITION is the shared current index: the page listener updates it, and
 * the popup menu and slideshow read it. Any page change made while content is on the TV, including
 * slideshow advances, sends a new display request with the neighbouring ids. Ending TV display
 * also ends the slideshow, and delete and fave calls go to the remote API before a background
 * transaction fetch.
 */
package com.elmera.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elmera.app.CoreServicesManager;
import com.elmera.app.R;
import com.elmera.app.api.models.client.DisplayOnTVRequest;
import com.elmera.app.api.retrofit.MonumentClientApiProvider;
import com.elmera.app.realm.models.Content;
import com.elmera.app.realm.models.LocalContent;
import com.elmera.app.services.BackgroundWorker;
import com.elmera.app.ui.SwipeBack.SwipeBackActivity;
import com.elmera.app.ui.SwipeBack.SwipeBackLayout;
import com.elmera.app.utils.Helper;
import com.elmera.app.utils.PhotoLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class GalleryActivity extends SwipeBackActivity {
    private BackgroundWorker worker;
    private HackyViewPager pager;
    private ContentPagerAdapter adapter;
    private ProgressBar favReqProgressBar;
    private ProgressBar slideShowProgressBar;
    private LinearLayout slideShowLayout;
    private ImageButton faveButton;
    /**
     * Index of the last selected page. onPageSelected compares the new position against it before
     * overwriting it, so the TV transition direction depends on this still holding the old value
     * at that point.
     */
    private int PAGER_POSITION = 0;
    /**
     * Milliseconds per slide, split into 100 progress ticks, so each tick is 3000 / 100 = 30 ms.
     */
    private int SLIDE_SHOW_DURATION = 3000;
    /**
     * Slideshow progress from 0 to 100. It is not reset on pause, so resuming continues the
     * current slide from where it stopped.
     */
    private int SLIDE_SHOW_PROGRESS = 0;
    private Handler slideShowHandler;
    private Runnable slideShowRunnable;

    private List<LocalContent> localContents;
    /**
     * Set by setDisplayStatus: true after a display request gets any response other than 503, and
     * false after the exit call answers.
     */
    private boolean isMonumentDisplaying = false;
    /**
     * slideShowMode means the slideshow controls are showing. slideShowPlaying only tracks whether
     * ticks should be scheduled, and togglePlayPause flips it without leaving the mode.
     */
    private boolean slideShowMode = false;
    private boolean slideShowPlaying = false;

    private boolean areBarsVisible = true;

    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            LocalContent lc = localContents.get(position);

            faveButton.setImageResource(lc.isFaved() ? R.drawable.yellow_star : R.drawable.star);

            // TV requests are sent only while content is already displayed, so plain swiping never
            // starts a TV display.
            if (isMonumentDisplaying) {
                DisplayOnTVRequest.Appear appear = DisplayOnTVRequest.Appear.FROM_LEFT;
                // Moving to a higher index makes the new item appear from the right; for example,
                // going from page 3 to 4 gives FROM_RIGHT, and going from 4 to 3 keeps FROM_LEFT.
                if (position > PAGER_POSITION)
                    appear = DisplayOnTVRequest.Appear.FROM_RIGHT;

                makeDisplayRequestForPosition(position, appear);
            }

            PAGER_POSITION = position;
        }

        @Override public void onPageScrollStateChanged(int state) {}
    };

    PopupMenu.OnMenuItemClickListener popupMenuClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()){
                case R.id.item_exit_display_tv:
                    exitDisplayingContent();
                    break;
                case R.id.item_show_information:
                    Intent intent = new Intent(getApplicationContext(), ContentInformationActivity.class);
                    // PAGER_POSITION is used rather than querying the pager; the page listener
                    // keeps the two in step.
                    intent.putExtra("contentId", localContents.get(PAGER_POSITION).getId());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                    break;
                case R.id.item_display_tv:
                    // Starts TV display for the current page; later page changes then follow it
                    // through the page listener.
                    makeDisplayRequestForPosition(PAGER_POSITION, DisplayOnTVRequest.Appear.FADE_IN);
                    break;
                case R.id.item_start_slide_show:
                    setSlideShowMode(true);
                    break;
                case R.id.item_save_content:
                    saveContentToMediaStore();
                    break;
            }
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_pager);
        setDragEdge(SwipeBackLayout.DragEdge.BOTTOM);

        worker = CoreServicesManager.getBackgroundWorker();

        pager = (HackyViewPager) findViewById(R.id.view_pager);
        pager.setPageMargin(30);
        faveButton = (ImageButton) findViewById(R.id.faveButton);
        favReqProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        slideShowProgressBar = (ProgressBar) findViewById(R.id.slideShowProgressBar);
        slideShowLayout = (LinearLayout) findViewById(R.id.slideShowLayout);

        if (slideShowHandler == null)
            slideShowHandler = new Handler();

        // The index must be valid for the list built next, because localContents.get below throws
        // IndexOutOfBoundsException for an out-of-range index or an empty list.
        PAGER_POSITION = getIntent().getIntExtra("index", 0);

        createLocalContentsData();

        if (localContents.get(PAGER_POSITION).isFaved())
            faveButton.setImageResource(R.drawable.yellow_star);

        adapter = new ContentPagerAdapter();
        pager.setAdapter(adapter);
        pager.setCurrentItem(PAGER_POSITION);
        // The listener is attached after setCurrentItem, so the initial positioning does not send
        // a TV request.
        pager.addOnPageChangeListener(pageListener);

        // Display status is restored before slideshow mode, while slideShowMode is still false, so
        // a restored false status cannot switch off the slideshow that is restored next. Restoring
        // slideshow mode sends a fresh FADE_IN display request.
        if (savedInstanceState != null){
            setBarsVisibility(savedInstanceState.getBoolean("areBarsVisible"));
            setDisplayStatus(savedInstanceState.getBoolean("isMonumentDisplaying"));
            setSlideShowMode(savedInstanceState.getBoolean("slideShowMode"));
        }

    }

    /**
     * The intent must carry listName. Only "photos" builds the list from Realm; every other name
     * reads the ids from the "cids" long array.
     */
    private void createLocalContentsData() {
        String listName = getIntent().getStringExtra("listName");
        localContents = new ArrayList<>();

        if (listName.equals("photos")){
            Realm realm = Realm.getDefaultInstance();
            RealmQuery<Content> contentRealmQuery = realm.where(Content.class)
                    .equalTo("type", 1);


            String userIdsStr = Helper.readString(getApplicationContext(), "PHOTOS_SELECTED_USER_IDS");
            // The preference holds a JSON array of integer user ids, such as [5,7].
            List<Integer> userIds = new Gson().fromJson(userIdsStr, new TypeToken<List<Integer>>(){}.getType());

            // User ids are joined by or(), each branch repeating the type. With one id a single
            // equality is used, and with none the query keeps every type-1 item.
            if (userIds.size() > 1){
                for (int i = 0; i < userIds.size(); i++) {
                    contentRealmQuery.equalTo("user_id", userIds.get(i)).equalTo("type", 1);
                    if (i < userIds.size() - 1) contentRealmQuery.or();
                }
            }
            else if (userIds.size() == 1){
                contentRealmQuery.equalTo("user_id", userIds.get(0));
            }

            // Results are ordered newest taken_at first. Only ids are copied into LocalContent, so
            // nothing here holds Realm objects after the realm is closed below.
            RealmResults<Content> contents = contentRealmQuery.findAllSorted("taken_at", Sort.DESCENDING);

            for (Content c : contents){
                localContents.add(new LocalContent(c.realmGet$id()));
            }

            realm.close();
        }
        else{
            long[] cids = getIntent().getLongArrayExtra("cids");
            for (long cid : cids){
                localContents.add(new LocalContent(cid));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isMonumentDisplaying", isMonumentDisplaying);
        outState.putBoolean("areBarsVisible", areBarsVisible);
        outState.putBoolean("slideShowMode", slideShowMode);
        // slideShowPlaying is written but onCreate does not read it back, so a restored slideshow
        // always starts playing.
        outState.putBoolean("slideShowPlaying", slideShowPlaying);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the slideshow removes the pending tick runnable, so it cannot fire on a
        // destroyed activity.
        if (slideShowMode)
            setSlideShowMode(false);

        // TV display is ended only on a real finish. On a configuration change it stays on and is
        // restored from the saved state.
        if (isFinishing())
            if (isMonumentDisplaying)
                exitDisplayingContent();
    }

    //region private Methods

    private void makeDisplayRequestForPosition(int position, DisplayOnTVRequest.Appear appear) {
        // Neighbour ids stay null at the ends of the list. For example, with 3 items at position
        // 2, nextId is null and prevId is the id of item 1.
        Long nextId = null, prevId = null;

        if (position + 1 < localContents.size())
            nextId = localContents.get(position + 1).getId();

        if (position - 1 >= 0)
            prevId = localContents.get(position - 1).getId();

        Long currentId = localContents.get(position).getId();
        displayContentOnTV(currentId, prevId, nextId, appear);
    }

    //endregion

    //region UI Events

    public void onCloseClick(View v){
        this.finish();
    }

    public void onDeleteClick(View v){
        // Deletion happens only after the user confirms; the negative button just closes the
        // dialog.
        new AlertDialog.Builder(v.getContext())
                .setTitle("Delete Content")
                .setMessage("Are you sure you want to delete this content?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {
                        adapter.deleteCurrentItem(pager);
                    }

                })
                .setNegativeButton(android.R.string.no, null)
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
    }

    public void onFavClick(View v){
        // The fave state is read from the item itself, so the same button either adds or removes
        // the fave.
        LocalContent lc = localContents.get(pager.getCurrentItem());
        List<Long> cids = new ArrayList<>();
        cids.add(lc.getId());

        // The progress bar is hidden again in the fave response callbacks in the adapter.
        favReqProgressBar.setVisibility(View.VISIBLE);
        if (lc.isFaved()) adapter.removeFave(cids);
        else adapter.addFave(cids);
    }

    public void onShareClick(View v){
        LocalContent content = localContents.get(pager.getCurrentItem());

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");

        File f = new File(content.getDataPath());

        // Only downloaded items are shared, through a FileProvider content URI. The authority
        // string must match a provider declared by the app, and nothing happens for items that are
        // not downloaded.
        if (content.isDownloaded()){
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.elmera.app.imagepicker.provider", f);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, "How do you want to share?"));
        }

    }

    public void showPopupMenu(View v){
        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.setOnMenuItemClickListener(popupMenuClickListener);
        popupMenu.inflate(R.menu.gallery_popup_menu);
        // Exactly one of the display and exit items is visible, chosen by the current TV status.
        popupMenu.getMenu().findItem(R.id.item_exit_display_tv).setVisible(isMonumentDisplaying);
        popupMenu.getMenu().findItem(R.id.item_display_tv).setVisible(!isMonumentDisplaying);
        popupMenu.show();
    }

    public void displayingOnTVClick(View v){
        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.setOnMenuItemClickListener(popupMenuClickListener);
        popupMenu.inflate(R.menu.displaying_on_tv_popup);
        popupMenu.show();
    }

    //endregion

    //region Monument Client Service Methods

    private void displayContentOnTV(Long contentId, Long prevId, Long nextId, DisplayOnTVRequest.Appear appear){
        MonumentClientApiProvider provider = new MonumentClientApiProvider(getBaseContext());
        DisplayOnTVRequest reqBody = new DisplayOnTVRequest();
        reqBody.appear = appear;
        reqBody.contentId = contentId;
        reqBody.previousContentId = prevId;
        reqBody.nextContentId = nextId;

        Call<ResponseBody> displayCall = provider.getApiService().displayContentOnTV(reqBody);

        displayCall.enqueue(new Callback<ResponseBody>(){
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A 503 reply is treated as the TV not being connected. Every other response code,
                // error codes included, marks the content as displaying.
                if (response.code() == 503){
                    onTvNotConnected();
                }
                else{
                    setDisplayStatus(true);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    private void exitDisplayingContent() {
        MonumentClientApiProvider provider = new MonumentClientApiProvider(getBaseContext());
        Call<ResponseBody> closeDisplayCall = provider.getApiService().exitDisplayingContent();
        closeDisplayCall.enqueue(new Callback<ResponseBody>(){
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any response clears the display status, which also ends a running slideshow
                // through setDisplayStatus.
                setDisplayStatus(false);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    //endregion

    private void saveContentToMediaStore() {
        // Only downloaded items are inserted, with an empty title and description. A missing file
        // is caught, the stack trace is printed and no toast is shown.
        try{
            LocalContent content = localContents.get(pager.getCurrentItem());

            if (content.isDownloaded()){
                MediaStore.Images.Media.insertImage(getContentResolver(), content.getDataPath(), "", "");
                Toast.makeText(getBaseContext(), getResources().getText(R.string.toast_content_saved),
                    Toast.LENGTH_SHORT).show();
            }
        }catch (FileNotFoundException e){
            e.printStackTrace();
        }
    }

    public void onSlideShowDoneClick(View v){
        setSlideShowMode(false);
    }

    private void setSlideShowMode(boolean enabled){
        // Enabling the slideshow also sets it playing, and disabling clears both flags together.
        slideShowPlaying = enabled;
        slideShowMode = enabled;
        slideShowLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
        findViewById(R.id.closeButton).setVisibility(enabled ? View.GONE : View.VISIBLE);
        findViewById(R.id.doneTextButton).setVisibility(enabled ? View.VISIBLE : View.GONE);

        if (enabled){
            Toast.makeText(getBaseContext(), "Tap on the photo to stop the slideshow", Toast.LENGTH_SHORT).show();
            // Starting a slideshow also starts TV display of the current page, so each slide
            // advance is mirrored on the TV through the page listener.
            makeDisplayRequestForPosition(PAGER_POSITION, DisplayOnTVRequest.Appear.FADE_IN);
            nextSlide();
        }
        else{
            // Resets the progress bar and counter, then removes the pending tick so the slideshow
            // stops immediately.
            slideShowProgressBar.setProgress(SLIDE_SHOW_PROGRESS = 0);
            slideShowHandler.removeCallbacks(slideShowRunnable);
        }
    }

    public void togglePlayPause(View v){
        // Only the playing flag changes here; slideShowMode and the slideshow controls stay as
        // they are.
        slideShowPlaying = !slideShowPlaying;
        ImageButton playImage = (ImageButton) findViewById(R.id.playPauseImage);
        playImage.setImageResource(slideShowPlaying ? R.drawable.icn_pause : R.drawable.icn_play);

        // nextSlide does nothing unless slideShowMode is set, so toggling outside a slideshow only
        // flips the flag and icon.
        if (slideShowPlaying) nextSlide();
        else slideShowHandler.removeCallbacks(slideShowRunnable);
    }

    private void nextSlide(){
        // A new runnable is stored in slideShowRunnable each time, so removeCallbacks always
        // targets the one currently scheduled.
        if (slideShowMode){
            slideShowRunnable = new Runnable() {
                @Override
                public void run() {

                    // Each tick adds one percent; at 30 ms per tick a slide lasts about 3 seconds.
                    slideShowProgressBar.setProgress(++SLIDE_SHOW_PROGRESS);

                    if (SLIDE_SHOW_PROGRESS == 100){
                        SLIDE_SHOW_PROGRESS = 0;

                        int i = 0;
                        // The slideshow wraps to the start: with 5 items at position 4, i stays 0.
                        if (PAGER_POSITION + 1 < localContents.size())
                            i = PAGER_POSITION + 1;

                        // setCurrentItem fires onPageSelected, which updates PAGER_POSITION and
                        // sends the TV request for the new slide.
                        pager.setCurrentItem(i, true);
                        nextSlide();
                    }
                    else{
                        // Posting this same runnable keeps ticking; it is the object held in
                        // slideShowRunnable, so pausing can remove it.
                        slideShowHandler.postDelayed(this, SLIDE_SHOW_DURATION / 100);
                    }

                }
            };

            slideShowHandler.postDelayed(slideShowRunnable, 0);
        }
    }

    private void setDisplayStatus(boolean isDisplaying){
        isMonumentDisplaying = isDisplaying;
        RelativeLayout displayingOnTV = (RelativeLayout) findViewById(R.id.displayingOnTvLayout);
        displayingOnTV.setVisibility(isDisplaying ? View.VISIBLE : View.GONE);

        // Losing TV display also ends the slideshow, because the slideshow drives the TV.
        if (!isDisplaying)
            if (slideShowMode)
                setSlideShowMode(false);
    }

    private void setBarsVisibility(boolean visibility){
        // The flag is saved in onSaveInstanceState, and photo taps toggle it.
        areBarsVisible = visibility;
        RelativeLayout headbarLayout = (RelativeLayout) findViewById(R.id.headbarLayout);
        LinearLayout toolbarLayout = (LinearLayout) findViewById(R.id.toolbarLayout);
        int barsVisibility = areBarsVisible ? View.VISIBLE : View.GONE;
        headbarLayout.setVisibility(barsVisibility);
        toolbarLayout.setVisibility(barsVisibility);
    }

    private void onTvNotConnected() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.tv_not_connected_title)
                .setMessage(R.string.tv_not_connected_message)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
    }

    /**
     * The adapter reads localContents directly, so the list must be changed before
     * notifyDataSetChanged is called.
     */
    private class ContentPagerAdapter extends PagerAdapter{
        @Override
        public int getCount() {
            return localContents.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            LocalContent lc = localContents.get(position);

            final PhotoView photoView = new PhotoView(container.getContext());
            // A tap stops a running slideshow; otherwise it shows or hides the header and tool
            // bars.
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    if (slideShowMode)
                        setSlideShowMode(false);
                    else
                        setBarsVisibility(!areBarsVisible);
                }

                public void onOutsidePhotoTap() {}
            });


            // Downloaded items load their full file. Other items show the thumbnail first, and
            // then a PhotoLoader task is started for the item.
            if (lc.isDownloaded())
                photoView.setImageURI(Uri.parse(lc.getDataPath()));
            else{
                photoView.setImageURI(Uri.parse(lc.getThumbPath()));
                new PhotoLoader(photoView).execute(lc);
            }

            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);


            return photoView;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so views bound to old
            // indexes are dropped after a delete.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            PhotoView photoView = (PhotoView) object;

            // The drawable is assumed to be a BitmapDrawable. Its bitmap is recycled and then
            // cleared from the view, so the view never draws a recycled bitmap.
            BitmapDrawable bd = (BitmapDrawable) photoView.getDrawable();
            if (bd != null){
                bd.getBitmap().recycle();
                photoView.setImageBitmap(null);
            }

            container.removeView(photoView);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        void deleteCurrentItem(ViewPager pager) {
            // The index is captured before the pager moves back one page; for index 0, ViewPager
            // clamps -1 to page 0.
            final int i = pager.getCurrentItem();
            pager.setCurrentItem(i - 1);

            List<Long> cidList = new ArrayList<>();
            cidList.add(localContents.get(i).getId());

            MonumentClientApiProvider provider = new MonumentClientApiProvider(getBaseContext());
            Call<ResponseBody> removeContentReq = provider.getApiService().removeContents(cidList);
            removeContentReq.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // A refused delete leaves the item in place, as a failed request does.
                    if (!response.isSuccessful()) {
                        return;
                    }
                    // The item is removed by the index captured when the delete started, and the
                    // transaction fetch runs after the list is updated.
                    localContents.remove(i);
                    notifyDataSetChanged();
                    worker.fetchTransactions(getApplicationContext(), false);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        }

        void addFave(List<Long> cids){
            MonumentClientApiProvider provider = new MonumentClientApiProvider(getBaseContext());
            Call<ResponseBody> addFaveReq = provider.getApiService().addFaves(cids);
            addFaveReq.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Transactions are fetched and the progress bar hidden whatever the response
                    // code; only a successful reply turns the star yellow.
                    worker.fetchTransactions(getApplicationContext(), false);
                    favReqProgressBar.setVisibility(View.GONE);
                    if (response.isSuccessful()) {
                        faveButton.setImageResource(R.drawable.yellow_star);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });

        }

        void removeFave(List<Long> cids){
            MonumentClientApiProvider provider = new MonumentClientApiProvider(getBaseContext());
            Call<ResponseBody> removeFaveReq = provider.getApiService().removeFaves(cids);

            removeFaveReq.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Mirrors addFave: on success the star returns to the plain icon, and the
                    // fetch and progress-bar hiding happen either way.
                    worker.fetchTransactions(getApplicationContext(), false);
                    favReqProgressBar.setVisibility(View.GONE);
                    if (response.isSuccessful()) {
                        faveButton.setImageResource(R.drawable.star);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });

        }
    }
}
