/*
 * Builds the stream URL by creating the client API's getContent call for the full size and reading
 * its request URL without sending it. It then gives that URL, along with the same headers set by
 * hand, to a VideoView with a MediaController. The player does not go through the API's HTTP
 * client, so the header names and values here must stay in step with that client.
 */
package com.elmera.app.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.elmera.app.R;
import com.elmera.app.api.models.client.ContentSize;
import com.elmera.app.api.retrofit.MonumentClientApiProvider;
import com.elmera.app.utils.MonumentStatics;

import java.util.HashMap;
import java.util.Map;

/**
 * Streams the full-size file of the content given by the "contentId" extra from the device, with
 * the headers the client API's interceptor adds to every request.
 */
public class VideoPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        // Unlike ContentInformationActivity, the id comes as a string extra; a missing or
        // non-numeric one throws NumberFormatException.
        long contentId = Long.parseLong(getIntent().getStringExtra("contentId"));
        MonumentClientApiProvider provider = new MonumentClientApiProvider(this);
        // request() only builds the request; nothing is sent.
        Uri uri = Uri.parse(provider.getApiService().getContent(contentId, ContentSize.FS).request().url().toString());

        Map<String, String> headers = new HashMap<>();
        headers.put("mduid", provider.MDUID);
        headers.put("clid", MonumentStatics.getClientID(this));
        headers.put("Authorization", provider.getAuthorizationToken());

        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(uri, headers);
        // VideoView begins playback once the media is prepared.
        videoView.start();
    }
}
