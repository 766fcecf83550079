/*
 * Lists the entries of the WhatsApp status folder on external storage in a RecyclerView and lets
 * the user save or share the JPEG ones. onCreateView inflates the layout and calls setData, which
 * checks the storage permissions, scans the folder into a list of names and hands that list to the
 * inner adapter. The adapter binds each row: a name whose part after the first dot is "jpg" gets
 * its picture loaded with Glide and working download and share actions. Downloads run
 * downloadImage, then copyFile, then showDialog; shares send a file URI through the system
 * chooser. setData sets mpath, which binding and downloading both read.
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
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;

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

public class OneFragment extends Fragment {

    View mRootview;
    /**
     * Holds the raw result of the last folder listing, with every entry and no filtering; it is
     * left unchanged when the folder is missing or storage is not mounted.
     */
    File[] mFileArray;
    private File mFile;
    /**
     * Status folder path with no trailing slash, so every user adds "/" before a file name.
     */
    String mpath;
    /**
     * Set to the folder URI by setData, then overwritten with a single file's URI on each share
     * click.
     */
    Uri mUri;
    /**
     * Passed to requestPermissions, so the host activity's onRequestPermissionsResult receives the
     * answer under this code.
     */
    public static final int RequestPermissionCode = 7;
    private RecyclerView recyclerView;
    /**
     * Replaced by a new adapter on every setData call.
     */
    private MoviesAdapter mAdapter;

    private int cachedHeight;
    private boolean isFullscreen;
    private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";
    private int mSeekPosition;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mRootview must be set before setData runs, because setData looks up the RecyclerView
        // inside it.
        mRootview = inflater.inflate(R.layout.imagestab, container, false);
        setData();
        return mRootview;
    }

    /**
     * Both branches build the same list. The second one first asks for storage access and then
     * scans anyway, so it shows whatever listing is readable at that moment; MainActivity calls
     * it again once permission is granted.
     */
    public void setData() {
        if (CheckingPermissionIsEnabledOrNot()) {
            Log.e("-->", "@@-->?");
            mpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses";
            mFile = new File(mpath);
            // getTotalSpace reports the size of the partition holding the path, not of the folder,
            // and gives 0 when the path does not exist.
            Log.e("-->",""+mFile.getTotalSpace());
            mUri = Uri.fromFile(mFile);
            String state = Environment.getExternalStorageState();
            final List<String> lfiles = new ArrayList<>();
            // When storage is not mounted, or the folder is missing or unreadable, lfiles stays
            // empty and the list shows no rows.
            if (Environment.MEDIA_MOUNTED.equals(state)) {

                    if (mFile.isDirectory()) {
                    // listFiles gives no fixed order, so rows follow the file system's order;
                    // directories and non-JPEG files are included and left for the adapter to
                    // filter.
                    mFileArray = mFile.listFiles();
                    if (mFileArray != null) {
                        for (File file : mFileArray) {
                            Log.e("--=>", file.getName());
                            lfiles.add(file.getName());
                        }
                    }
                }
            }
            recyclerView = mRootview.findViewById(R.id.rv);
            // The adapter keeps a reference to lfiles and reads names from it by position.
            mAdapter = new MoviesAdapter(lfiles);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
        }else {
            // The request is asynchronous and returns at once, so the scan below runs before the
            // user has answered.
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
                            lfiles.add(file.getName());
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

        // Both permissions must be granted; if either is missing, setData takes the request
        // branch.
        int FirstPermissionResult = ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int SecondPermissionResult = ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return FirstPermissionResult == PackageManager.PERMISSION_GRANTED &&
                SecondPermissionResult == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * An inner class rather than a static one, so its rows can read mpath and call downloadImage
     * and shareImage on the fragment.
     */
    public class MoviesAdapter extends RecyclerView.Adapter<MoviesAdapter.MyViewHolder> {
        /**
         * Bare file names, not paths; each is joined to mpath when it is used.
         */
        private List<String> moviesList;


        public class MyViewHolder extends RecyclerView.ViewHolder {
            public VideoView mVideoView;
            public ImageView photo, mStop, mPlay;
            MediaController mMediaController;
            public TextView mDownload;
            public TextView mShare;
            public VideoView myVideoView;

            public MyViewHolder(View view) {
                super(view);
                photo = view.findViewById(R.id.person_photo);
                myVideoView = view.findViewById(R.id.videoview);
                mDownload = view.findViewById(R.id.downloadtextview);
                mShare = view.findViewById(R.id.sharetextview);
                mMediaController = new MediaController(getContext());
                mPlay = view.findViewById(R.id.play);
                mStop = view.findViewById(R.id.stop);
            }
        }


        public MoviesAdapter(List<String> moviesList) {
            this.moviesList = moviesList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent is passed only for layout parameters; the RecyclerView attaches the row
            // itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rowimageivew, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // Rows are recycled, so the play and stop controls, the picture and the actions are
            // reset on every bind.
            holder.mPlay.setVisibility(View.GONE);
            holder.mStop.setVisibility(View.GONE);
            // Cancels any Glide load still pending for this recycled view, so an earlier row's
            // picture cannot appear in this one.
            Glide.clear(holder.photo);
            holder.mDownload.setOnClickListener(null);
            holder.mShare.setOnClickListener(null);

            // The text between the first and second dot is taken as the extension. "a.jpg" gives
            // "jpg", but "a.b.jpg" gives "b", so that row is not treated as an image, and neither
            // is a name with no dot. Such a row shows no picture and its actions do nothing.
            if (moviesList.get(position).split("\\.").length > 1 && moviesList.get(position).split("\\.")[1].equalsIgnoreCase("jpg")) {
                holder.mPlay.setVisibility(View.GONE);
                holder.mStop.setVisibility(View.GONE);
                // Picture rows hide the video view and show only the image.
                holder.myVideoView.setVisibility(View.GONE);
                // The full path is mpath plus "/" plus the name, so this depends on setData having
                // set mpath.
                Glide.with(getContext())
                        .load(mpath + "/" + moviesList.get(position))
                        .into(holder.photo);
                holder.mDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The IOException is only printed, so a failed copy shows the user
                            // nothing.
                            downloadImage(moviesList.get(position));

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });


                holder.mShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Builds the same path as mpath plus "/" plus the name, starting again
                            // from the storage root.
                            String sharePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses/" + moviesList.get(position);
                            final File shareFile = new File(sharePath);
                            Log.e("-->",""+shareFile.getTotalSpace());
                            // Writes the fragment-wide mUri, replacing the folder URI that setData
                            // stored there.
                            mUri = Uri.fromFile(shareFile);
                            shareImage(mUri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

            }
            }

            @Override
            public int getItemCount () {
                // The count includes non-JPEG entries, which are bound as blank rows.
                return moviesList.size();
            }

    }

    private void shareImage(Uri imageUri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The MIME type is always "image/jpg", since only JPEG rows get this action.
        shareIntent.setType("image/jpg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // The chooser lets the user pick the target app on each share.
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    /**
     * Copies one status file into the root of external storage. The new name is the current time
     * to the second, for example "yyyy-MM-dd HH-mm-ss.jpg", with no colons, which FAT storage
     * refuses. Two downloads within the same second target the same name, and the second copy
     * replaces the first. The extension is always ".jpg".
     */
    public void downloadImage(String mFileNameWithExtension) throws IOException {
        String mStringArrays[] = mFileNameWithExtension.split("\\.");
        // Index 1 exists here, because only names that split into at least two parts reach this
        // call.
        Log.e("-->>", mStringArrays[1]);
        File fromFile = new File(mpath + "/" + mFileNameWithExtension);
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        String mDate = sdf.format(Calendar.getInstance().getTime());
        // The copy goes to the root of external storage, outside the status folder.
        File toFile = new File(Environment.getExternalStorageDirectory() + "/" + mDate + ".jpg");
        copyFile(fromFile, toFile);
        // The broadcast lets the media scanner index the new file; it is sent even when copyFile
        // skipped a missing source.
        getActivity().sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(toFile)));
    }

    private void copyFile(File fromFile, File toFile) throws IOException {
        // A missing source is skipped with no copy, no dialog and no exception.
        if (fromFile.exists()) {
            FileInputStream fis = new FileInputStream(fromFile);
            // Opening the output stream creates the target or empties an existing file of the same
            // name.
            FileOutputStream fos = new FileOutputStream(toFile);
            FileChannel fromChannel = fis.getChannel();
            FileChannel toChannel = fos.getChannel();
            if (fromChannel != null && toChannel != null) {
                // Copies from position 0 for the source's full size, taken at this moment, in one
                // transferFrom call.
                toChannel.transferFrom(fromChannel, 0, fromChannel.size());
            }
            if (fromChannel != null) {
                fromChannel.close();
            }
            if (toChannel != null) {
                toChannel.close();
            }
            // The dialog appears only after the channels are closed and the copy has finished.
            showDialog("Download", "Your Image Download successfully");
        }
    }

    public void showDialog(String mTitle, String mDescription) {
        // The OK button's listener is empty; pressing the button dismisses the dialog.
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
