/*
 * Lists the MP4 files in the WhatsApp status folder on external storage in a RecyclerView, with a
 * video player in each row and actions to save or share. setData checks the permissions, scans the
 * folder and keeps only names whose part after the first dot is "mp4". On each bind, playVideo has
 * setVideoAreaSize post work to the row: after layout, it sizes the player box to a 16:9 height
 * and loads the file. Downloads run downloadVideo, then copyVideoFile, then showVideoDialog;
 * shares go through shareVideo. setData sets mpath, which playVideo and downloadVideo read.
 */
package com.zenrato.androidapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TwoFragment extends Fragment {
    View mRootview;
    File[] mFileArray;
    private File mFile;
    String mpath;
    Uri mUri;
    /**
     * The same value as in OneFragment, so the request code by itself does not show which fragment
     * made the request.
     */
    public static final int RequestPermissionCode = 7;
    private RecyclerView recyclerView;
    private MoviesAdapter mAdapter;
    /**
     * Written by every posted resize run and read straight away within that run, so each row gets
     * the height computed from its own width.
     */
    private int cachedHeight;
    private boolean isFullscreen;
    private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";
    private int mSeekPosition;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mRootview must exist before setData, which finds the RecyclerView inside it.
        mRootview = inflater.inflate(R.layout.vediotab, container, false);
        setData();
        return mRootview;
    }

    public void setData() {
        if (CheckingPermissionIsEnabledOrNot()) {
            Log.e("-->", "@@-->?");
            mpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses";
            mFile = new File(mpath);
            // Logs the size of the partition, or 0 if the path does not exist.
            Log.e("-->",""+mFile.getTotalSpace());
            mUri = Uri.fromFile(mFile);
            String state = Environment.getExternalStorageState();
            final List<String> lfiles = new ArrayList<>();
            if (Environment.MEDIA_MOUNTED.equals(state)) {

                if (mFile.isDirectory()) {
                    // Entry order comes from the file system and is not sorted.
                    mFileArray = mFile.listFiles();
                    if (mFileArray != null) {
                        for (File file : mFileArray) {
                            Log.e("--=>", file.getName());
                            // Names are kept only when the text after the first dot is "mp4",
                            // ignoring case. A name with no dot is skipped, as it has no index 1.
                            if (file.getName().split("\\.").length > 1 && file.getName().split("\\.")[1].equalsIgnoreCase("mp4")) {
                                Log.e("aaaa",""+file.getTotalSpace());
                                lfiles.add(file.getName());
                            }
                        }
                    }
                }
            }
            // The adapter keeps a reference to lfiles, which holds only MP4 names.
            recyclerView = mRootview.findViewById(R.id.rv);
            mAdapter = new MoviesAdapter(lfiles);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
        } else {
            // The request returns at once, so the scan below runs before the user answers and may
            // find nothing readable.
            RequestMultiplePermission();
            mpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses";
            mFile = new File(mpath);
            Log.e("-->",""+mFile.getTotalSpace());
            mUri = Uri.fromFile(mFile);
            String state = Environment.getExternalStorageState();
            final List<String> lfiles = new ArrayList<>();
            if (Environment.MEDIA_MOUNTED.equals(state)) {

                if (mFile.isDirectory()) {
                    mFileArray = mFile.listFiles();
                    if (mFileArray != null) {
                        for (File file : mFileArray) {
                            Log.e("--=>", file.getName());
                            if (file.getName().split("\\.").length > 1 && file.getName().split("\\.")[1].equalsIgnoreCase("mp4")) {
                                Log.e("aaaa",""+file.getTotalSpace());
                                lfiles.add(file.getName());
                            }
                        }
                    }
                }
            }
            recyclerView = mRootview.findViewById(R.id.rv);
            mAdapter = new MoviesAdapter(lfiles);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
        }
    }

    private void RequestMultiplePermission() {

        // Creating String Array with Permissions.
        ActivityCompat.requestPermissions(getActivity(), new String[]
                {
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE

                }, RequestPermissionCode);

    }

    public boolean CheckingPermissionIsEnabledOrNot() {

        // Both permissions must be granted for the first branch of setData.
        int FirstPermissionResult = ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int SecondPermissionResult = ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return FirstPermissionResult == PackageManager.PERMISSION_GRANTED &&
                SecondPermissionResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * An inner class, so rows can reach mpath, playVideo, downloadVideo and shareVideo on the
     * fragment.
     */
    public class MoviesAdapter extends RecyclerView.Adapter<MoviesAdapter.MyViewHolder> {
        private List<String> moviesList;


        public class MyViewHolder extends RecyclerView.ViewHolder {
            View mVideoLayout;
            UniversalVideoView mVideoView;
            UniversalMediaController mMediaController;
            public ImageView photo;
            public TextView mDownload;
            public TextView mShare;


            public MyViewHolder(View view) {
                super(view);

                // These lookups run once per holder, so recycled rows keep their player and
                // controller.
                mVideoLayout = view.findViewById(R.id.video_layout);
                mVideoView = view.findViewById(R.id.videoView);
                mMediaController = view.findViewById(R.id.media_controller);
                // The controller is attached once here, not on every bind.
                mVideoView.setMediaController(mMediaController);

                mDownload = view.findViewById(R.id.downloadtextview);
                mShare = view.findViewById(R.id.sharetextview);
            }
        }


        public MoviesAdapter(List<String> moviesList) {
            this.moviesList = moviesList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.secondrow, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // No length check is needed: setData adds only names with an "mp4" part at index 1, so
            // this test holds for every row.
            if (moviesList.get(position).split("\\.")[1].equalsIgnoreCase("mp4")) {
                holder.mVideoView.seekTo(2);
                Log.e("--<>", "000--");
                // playVideo does not start playback; it only sizes the player and loads the file.
                playVideo(moviesList.get(position), holder);

                // Listeners are set again on every bind, so a recycled row acts on the name at its
                // current position.
                holder.mDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // A failed copy is only printed; the user sees no message.
                            downloadVideo(moviesList.get(position));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                holder.mShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Produces the same path as mpath plus "/" plus the name.
                            String sharePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses/" + moviesList.get(position);
                            final File shareFile = new File(sharePath);
                            Log.e("-->",""+shareFile.getTotalSpace());
                            // Overwrites the fragment-wide mUri with this file's URI.
                            mUri = Uri.fromFile(shareFile);
                            shareVideo(mUri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

            }

        }

        @Override
        public int getItemCount() {

            return moviesList.size();
        }

    }

    public void playVideo(String path, MoviesAdapter.MyViewHolder holder) {

        Log.e("--------------------->>", mpath + "/" + path);
        // The path is built here from mpath, so setData must have run first.
        setVideoAreaSize(holder, mpath + "/" + path);
    }

    private void setVideoAreaSize(MoviesAdapter.MyViewHolder holder, String videoPath) {
        // Posting waits for the row to be laid out; running at once could read a width of 0 and
        // set the height to 0.
        holder.mVideoLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = holder.mVideoLayout.getWidth();
                // The ratio is 16:9; for example a width of 1080 gives 1080 * 405 / 720 = 607.5,
                // which the cast cuts to 607.
                cachedHeight = (int) (width * 405f / 720f);
                ViewGroup.LayoutParams videoLayoutParams = holder.mVideoLayout.getLayoutParams();
                // The width stays tied to the parent, and only the height is fixed.
                videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoLayoutParams.height = cachedHeight;
                holder.mVideoLayout.setLayoutParams(videoLayoutParams);
                // The path is set after the resize, in the same posted run, so the video is loaded
                // into the box at its final size.
                holder.mVideoView.setVideoPath(videoPath);
                holder.mVideoView.requestFocus();
                // seekTo takes milliseconds, so this moves to 2 ms into the file just loaded.
                holder.mVideoView.seekTo(2);
            }
        });
    }

    /**
     * Sends the file URI to a chooser with the type "video/mp4".
     */
    private void shareVideo(Uri mUri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // Always "video/mp4", since the list holds only MP4 names.
        shareIntent.setType("video/mp4");
        shareIntent.putExtra(Intent.EXTRA_STREAM, mUri);
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    public void downloadVideo(String mFileNameWithExtension) throws IOException {
        String mStringArrays[] = mFileNameWithExtension.split("\\.");
        // Index 1 exists, because every listed name passed the "mp4" filter.
        Log.e("-->>", mStringArrays[1]);
        File fromFile = new File(mpath + "/" + mFileNameWithExtension);
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        String mDate = sdf.format(Calendar.getInstance().getTime());
        // The name is the current time to the second with an ".mp4" extension; two downloads in
        // the same second target one file, and the later copy replaces the earlier.
        File toFile = new File(Environment.getExternalStorageDirectory() + "/" + mDate + ".mp4");
        copyVideoFile(fromFile, toFile);
        // The media scanner indexes the new file; this is sent even when a missing source meant
        // nothing was copied.
        getActivity().sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(toFile)));
    }

    private void copyVideoFile(File fromFile, File toFile) throws IOException {
        // A missing source is skipped with no copy, no dialog and no exception.
        if (fromFile.exists()) {
            FileInputStream fis = new FileInputStream(fromFile);
            // Creates the target, or empties an existing file of the same name.
            FileOutputStream fos = new FileOutputStream(toFile);
            FileChannel fromChannel = fis.getChannel();

            FileChannel toChannel = fos.getChannel();
            if (fromChannel != null && toChannel != null) {
                // Copies the whole source in one call, from position 0 for its current size.
                toChannel.transferFrom(fromChannel, 0, fromChannel.size());
            }
            if (fromChannel != null) {
                fromChannel.close();
            }
            if (toChannel != null) {
                toChannel.close();
            }
            // Shown only after both channels are closed.
            showVideoDialog("Download", "Your Video Status Download successfully");
        }
    }

    public void showVideoDialog(String mTitle, String mDescription) {
        // Pressing OK runs an empty listener and dismisses the dialog.
        AlertDialog mAlertDialog = new AlertDialog.Builder(getContext()).create();
        mAlertDialog.setTitle(mTitle);
        mAlertDialog.setMessage(mDescription);
        mAlertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        mAlertDialog.show();

    }
}
