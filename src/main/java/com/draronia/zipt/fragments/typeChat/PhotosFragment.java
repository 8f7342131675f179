/*
 * Lists up to MAX_PHOTOS of the newest images from MediaStore in a horizontal strip and keeps the
 * user's choice in selectedPhotos. Loading needs READ_EXTERNAL_STORAGE: onCreateView loads at once
 * when it is granted, otherwise it asks, and onRequestPermissionsResult loads after a grant. The
 * query runs on an AsyncTask, and the list is swapped on the main thread in onPostExecute. Each
 * change of selection goes to the host through PhotoFragmentActions, and the host reads the choice
 * back with getSelectedPhotos.
 */
package com.draronia.zipt.fragments.typeChat;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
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

import com.bumptech.glide.Glide;
import com.draronia.zipt.ChatActivity;
import com.draronia.zipt.R;
import com.draronia.zipt.extendables.BaseFragment;
import com.draronia.zipt.models.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Action panel with the device's latest photos in one row. Tapping a photo selects or deselects
 * it; the host shows a "send" action while something is selected. The gallery button opens the
 * system picker, whose result ChatActivity handles.
 */
public class PhotosFragment extends BaseFragment {

    /**
     * Newest photos first; older ones are reached through the gallery button.
     */
    private static final int MAX_PHOTOS = 100;

    /**
     * Request code that onRequestPermissionsResult matches against.
     */
    private static final int REQUEST_STORAGE = 1;

    private RecyclerView recyclerView;
    private PhotosAdapter adapter;
    private List<Photo> photos = new ArrayList<>();
    /**
     * Membership is tested with contains and remove, so it depends on how Photo compares.
     */
    private List<Photo> selectedPhotos = new ArrayList<>();
    /**
     * 0 until the host gives a height; binding then falls back to the list's own height.
     */
    private int heightOfImage = 0;

    private PhotoFragmentActions mListener;

    public static PhotosFragment newInstance() {
        return new PhotosFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement PhotoFragmentActions; any other context fails at once with a
            // clearer message.
            mListener = (PhotoFragmentActions) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement PhotoFragmentActions");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_photos, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_media);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new PhotosAdapter();
        recyclerView.setAdapter(adapter);

        rootView.findViewById(R.id.btn_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Images and videos; ChatActivity sends mp4 as a video and anything else as an image.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // The wildcard type combined with EXTRA_MIME_TYPES lets the picker offer both
                // images and videos.
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Started from the activity, not the fragment, so the result arrives in the
                // activity's onActivityResult under GALLERY_RESULT.
                getActivity().startActivityForResult(intent, ChatActivity.GALLERY_RESULT);
            }
        });

        // Asked through the fragment, so the answer comes back to onRequestPermissionsResult here.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // If the user denies, nothing is loaded and the strip stays empty.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        } else {
            loadPhotos();
        }
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request gives empty results; isAdded stops loading once the fragment is
        // detached, because loadPhotos needs getActivity.
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && isAdded()) {
            loadPhotos();
        }
    }

    private void loadPhotos() {
        // The application context keeps the background task from holding the activity.
        final Context appContext = getActivity().getApplicationContext();
        new AsyncTask<Void, Void, List<Photo>>() {
            @Override
            protected List<Photo> doInBackground(Void... params) {
                List<Photo> result = new ArrayList<>();
                Cursor cursor = null;
                try {
                    // Only the file path column, sorted by DATE_ADDED with the newest first.
                    cursor = appContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media.DATA}, null, null,
                            MediaStore.Images.Media.DATE_ADDED + " DESC");
                    if (cursor != null) {
                        // Stops after 100 kept photos; rows with no path or a missing file are
                        // skipped and do not count.
                        while (cursor.moveToNext() && result.size() < MAX_PHOTOS) {
                            String path = cursor.getString(0);
                            if (path != null && new File(path).exists()) {
                                result.add(new Photo(path));
                            }
                        }
                    }
                } catch (Exception e) {
                    // On failure the photos gathered so far, possibly none, are still returned.
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(List<Photo> result) {
                photos = result;
                // The adapter is null only before onCreateView.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    public List<Photo> getSelectedPhotos() {
        // Returns the live list; clearSelectedPhotos replaces it with a new one, so a reference
        // taken earlier keeps the old entries.
        return selectedPhotos;
    }

    /**
     * Also tells the host to drop its "send" action.
     */
    public void clearSelectedPhotos() {
        selectedPhotos = new ArrayList<>();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (mListener != null) {
            mListener.showSendMessagesPhotoAction(false, 0);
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

    private void onPhotoClick(Photo photo) {
        // Toggle example: tapping A gives [A] and reports (true, 1), tapping B gives [A, B] and
        // (true, 2), and tapping A, then B, gives [] and (false, 0).
        if (selectedPhotos.contains(photo)) {
            selectedPhotos.remove(photo);
        } else {
            selectedPhotos.add(photo);
        }
        // Every row is rebound so each selection mark is current.
        adapter.notifyDataSetChanged();
        if (mListener != null) {
            mListener.showSendMessagesPhotoAction(!selectedPhotos.isEmpty(), selectedPhotos.size());
        }
    }

    private class PhotosAdapter extends RecyclerView.Adapter<PhotosAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_media, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Photo photo = photos.get(position);
            // Before the host has given a height, the list's own height is used.
            int size = heightOfImage > 0 ? heightOfImage : recyclerView.getHeight();
            // Size 0, before the list is laid out, keeps the item's size from the layout.
            if (size > 0) {
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                params.width = size;
                params.height = size;
                holder.itemView.setLayoutParams(params);
            }
            // Center-cropped so every thumbnail fills its square.
            Glide.with(PhotosFragment.this).load(new File(photo.getAbsolutePath())).centerCrop().into(holder.ivMedia);
            // The mark follows selectedPhotos on each bind, so recycled views show the right
            // state.
            holder.ivSelected.setVisibility(selectedPhotos.contains(photo) ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPhotoClick(photo);
                }
            });
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView ivMedia;
            ImageView ivSelected;

            ViewHolder(View view) {
                super(view);
                ivMedia = (ImageView) view.findViewById(R.id.iv_media);
                ivSelected = (ImageView) view.findViewById(R.id.iv_selected);
            }
        }
    }

    /**
     * Implemented by the hosting activity; called with whether any photo is selected and how many.
     */
    public interface PhotoFragmentActions {
        void showSendMessagesPhotoAction(boolean isShow, int noOfSelectedPhotos);
    }
}
