/*
 * Shows the device's newest videos as one horizontal row of square thumbnails with durations, and
 * keeps a multi-selection of them for the host. onCreateView either asks for storage permission or
 * calls loadVideos directly. loadVideos queries MediaStore off the main thread and swaps the
 * result into videos, which VideosAdapter reads. A tap goes through onVideoClick, which toggles
 * the video in selectedVideos, redraws the row and reports the count through VideoFragmentActions.
 * The host reads the selection with getSelectedVideos, empties it with clearSelectedVideos and
 * sizes thumbnails with setHeightOfImage.
 */
package com.draronia.zipt.fragments.typeChat;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.draronia.zipt.R;
import com.draronia.zipt.extendables.BaseFragment;
import com.draronia.zipt.models.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Action panel with the device's latest videos in one row, with their length. Tapping a video
 * selects or deselects it; the host shows a "send" action while something is selected.
 */
public class VideosFragment extends BaseFragment {

    /**
     * Cap on the number of videos kept, counted after skipping missing files.
     */
    private static final int MAX_VIDEOS = 50;

    private static final int REQUEST_STORAGE = 1;

    private RecyclerView recyclerView;
    private VideosAdapter adapter;
    /**
     * Replaced as a whole when loading finishes; the adapter reads it on each bind.
     */
    private List<Video> videos = new ArrayList<>();
    /**
     * contains and remove use equals, so Video's equals decides what counts as the same video.
     */
    private List<Video> selectedVideos = new ArrayList<>();
    /**
     * 0 means the host hasn't set a size yet.
     */
    private int heightOfImage = 0;

    private VideoFragmentActions mListener;

    public static VideosFragment newInstance() {
        return new VideosFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement VideoFragmentActions; otherwise attaching fails with a
            // ClassCastException naming the context.
            mListener = (VideoFragmentActions) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement VideoFragmentActions");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_videos, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_media);
        // Horizontal, so the items form one scrollable row.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new VideosAdapter();
        recyclerView.setAdapter(adapter);

        // Asked through the fragment, so the answer comes back to onRequestPermissionsResult here.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        } else {
            loadVideos();
        }
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Loads only when permission is granted and the fragment is still attached, since
        // loadVideos calls getActivity. On denial the row stays empty.
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && isAdded()) {
            loadVideos();
        }
    }

    private void loadVideos() {
        // The background query uses the application context, so it doesn't depend on this fragment
        // staying attached.
        final Context appContext = getActivity().getApplicationContext();
        new AsyncTask<Void, Void, List<Video>>() {
            @Override
            protected List<Video> doInBackground(Void... params) {
                List<Video> result = new ArrayList<>();
                Cursor cursor = null;
                try {
                    // Only path and duration are read, newest first by date added.
                    cursor = appContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION}, null, null,
                            MediaStore.Video.Media.DATE_ADDED + " DESC");
                    if (cursor != null) {
                        // Rows with no path, or whose file is no longer on disk, are skipped and
                        // don't count toward the cap. The loop stops at 50 kept videos or after
                        // the last row.
                        while (cursor.moveToNext() && result.size() < MAX_VIDEOS) {
                            String path = cursor.getString(0);
                            if (path != null && new File(path).exists()) {
                                result.add(new Video(path, cursor.getLong(1)));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any error ends the scan, but the videos gathered so far are still returned.
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(List<Video> result) {
                // This runs on the main thread, so swapping the list here is ordered with the
                // adapter's reads.
                videos = result;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    /**
     * Returns the live list, not a copy, so later taps change what the caller holds until
     * clearSelectedVideos replaces it.
     */
    public List<Video> getSelectedVideos() {
        return selectedVideos;
    }

    /**
     * Also tells the host to drop its "send" action.
     */
    public void clearSelectedVideos() {
        // A new list rather than clear(), so a list handed out earlier keeps its items.
        selectedVideos = new ArrayList<>();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (mListener != null) {
            mListener.showSendMessagesVideoAction(false, 0);
        }
    }

    /**
     * Thumbnails are squares as high as the panel.
     */
    public void setHeightOfImage(int height) {
        heightOfImage = height;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A second tap on the same video removes it. Example: tapping A then B reports (true, 2);
     * tapping A and B again then reports (false, 0).
     */
    private void onVideoClick(Video video) {
        if (selectedVideos.contains(video)) {
            selectedVideos.remove(video);
        } else {
            selectedVideos.add(video);
        }
        // The whole list is redrawn so that every selection mark is rebound.
        adapter.notifyDataSetChanged();
        if (mListener != null) {
            mListener.showSendMessagesVideoAction(!selectedVideos.isEmpty(), selectedVideos.size());
        }
    }

    private class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_media, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Video video = videos.get(position);
            // Before the host has given a height, the list's own height is used.
            int size = heightOfImage > 0 ? heightOfImage : recyclerView.getHeight();
            // When neither size is known yet, as before the first layout, the item keeps the size
            // from its layout file.
            if (size > 0) {
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                params.width = size;
                params.height = size;
                holder.itemView.setLayoutParams(params);
            }
            // Glide takes a frame of a local video file as its thumbnail.
            Glide.with(VideosFragment.this).load(new File(video.getAbsolutePath())).centerCrop().into(holder.ivMedia);
            // Duration is in milliseconds, truncated to whole seconds: 125,900 ms gives 125 s,
            // shown as 2:05.
            long seconds = video.getDuration() / 1000;
            holder.tvDuration.setText(String.format(Locale.ENGLISH, "%d:%02d", seconds / 60, seconds % 60));
            holder.tvDuration.setVisibility(View.VISIBLE);
            // Set on every bind, since recycled holders still carry the previous item's mark.
            holder.ivSelected.setVisibility(selectedVideos.contains(video) ? View.VISIBLE : View.GONE);
            // The listener captures the video bound at this position, replacing the one from an
            // earlier bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onVideoClick(video);
                }
            });
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView ivMedia;
            ImageView ivSelected;
            TextView tvDuration;

            ViewHolder(View view) {
                super(view);
                ivMedia = (ImageView) view.findViewById(R.id.iv_media);
                ivSelected = (ImageView) view.findViewById(R.id.iv_selected);
                tvDuration = (TextView) view.findViewById(R.id.tv_duration);
            }
        }
    }

    /**
     * The host shows or hides its send action; noOfVideos is the current selection size, 0 when
     * hidden.
     */
    public interface VideoFragmentActions {
        void showSendMessagesVideoAction(boolean isShow, int noOfVideos);
    }
}
