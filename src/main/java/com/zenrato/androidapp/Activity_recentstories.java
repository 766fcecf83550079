/*
 * Lists the files in a fixed hidden statuses folder on external storage and shows one scrolling
 * row per file, with images loaded by Glide and mp4 files prepared in a per-row VideoView.
 * onCreate checks the two storage permissions and either builds the list or asks for them, while
 * onResume always rebuilds it from a fresh directory listing in reversed order. Row buttons either
 * copy a file to the storage root under a timestamp name and ask the media scanner to index it, or
 * hand the file's Uri to a share chooser. The folder path in mpath is shared by every step, and
 * the share buttons overwrite it with a single file's path.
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
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class Activity_recentstories extends AppCompatActivity {


    /**
     * Folder that row file names are appended to. onCreate and onResume set it to the folder, and
     * the share listeners replace it with one file's full path, so its value depends on the last
     * action taken.
     */
    String mpath;
    /**
     * Uri of the folder or file last built from mpath; the share listeners pass it to the chooser.
     */
    Uri mUri;
    /**
     * Result of the latest listFiles call; null when the folder could not be listed.
     */
    File[] mFileArray;
    /**
     * Starts as the folder, then after each listing loop holds the last entry that was visited.
     */
    private File mFile;
    /**
     * Request code that links the permission prompt to the case handled in
     * onRequestPermissionsResult.
     */
    public static final int RequestPermissionCode = 7;
    private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";
    /**
     * Replaced by a new adapter on every rebuild in onCreate and onResume.
     */
    private MoviesAdapter mAdapter;
    private RecyclerView recyclerView;
    private int cachedHeight;
    private boolean isFullscreen;
    private int mSeekPosition;

    /**
     * Builds the list only when both storage permissions are already held; otherwise it just
     * starts the request. onResume runs after this either way and builds the list with no
     * permission check of its own.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        if (CheckingPermissionIsEnabledOrNot()) {
            Log.e("-->", "@@-->?");
            mpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses";
            mFile = new File(mpath);
            Log.e("-->", mFile.getTotalSpace() + "");
            mUri = Uri.fromFile(mFile);
            String externalStorageState = Environment.getExternalStorageState();
            List<String> lfiles = new ArrayList<>();
            // Both checks are needed: an unmounted card or a missing folder leaves the list empty
            // instead of failing.
            if (Environment.MEDIA_MOUNTED.equals(externalStorageState) && mFile.isDirectory()) {
                mFileArray = mFile.listFiles();
                // listFiles returns null on an I/O error or when the path is not a directory, so
                // the loop is skipped and the list stays empty.
                if (mFileArray != null) {
                    for (File file : mFileArray) {
                        mFile = file;
                        Log.e("--=>",mFile.getName());
                        // Only bare names are kept; rows rebuild the full path from mpath when
                        // they are bound.
                        lfiles.add(mFile.getName());
                    }
                }
            }
            recyclerView = findViewById(R.id.rv);
            // This order is not reversed, unlike in onResume, so it is replaced as soon as
            // onResume runs.
            mAdapter = new MoviesAdapter(lfiles);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
        } else {
            RequestMultiplePermission();

        }

    }


    /**
     * Asks for read and write storage in one prompt; the answer comes back to
     * onRequestPermissionsResult tagged with RequestPermissionCode.
     */
    private void RequestMultiplePermission() {

        // Creating String Array with Permissions.
        ActivityCompat.requestPermissions(Activity_recentstories.this, new String[]{

                READ_EXTERNAL_STORAGE,
                WRITE_EXTERNAL_STORAGE
        }, RequestPermissionCode);

    }

    /**
     * grantResults follows the order of the request, so index 0 is read storage and index 1 is
     * write storage.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        switch (requestCode) {

            case RequestPermissionCode:

                // An empty result array means the prompt was cancelled, and nothing is done.
                if (grantResults.length > 0) {
                    boolean ReadStoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean WriteStoragePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    // When both are granted nothing happens here; the list is built by onResume.
                    if (ReadStoragePermission && WriteStoragePermission) {

                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, READ_EXTERNAL_STORAGE)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {

                        // Restart the activity so the permissions are requested again, but only
                        // while the system may still show the prompt; after "don't ask again" it
                        // would answer at once and the restarts would never end.
                        Intent mintent = new Intent(Activity_recentstories.this, Activity_recentstories.class);
                        startActivity(mintent);
                        // finish after startActivity removes this instance, so only the restarted
                        // one stays on the back stack.
                        finish();

                    }
                }

                break;


        }
    }

    /**
     * True only when both read and write storage are granted; if either is missing it returns
     * false.
     */
    public boolean CheckingPermissionIsEnabledOrNot() {
        int FirstPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), READ_EXTERNAL_STORAGE);
        int SecondPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        return FirstPermissionResult == PackageManager.PERMISSION_GRANTED && SecondPermissionResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runs after onCreate and on every return to this screen, so the list is always rebuilt from
     * what is on disk at that moment.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Resets mpath to the folder, undoing any file path that a share button left in it.
        mpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses";
        mFile = new File(mpath);
        Log.e("-->", mFile.getTotalSpace() + "");
        mUri = Uri.fromFile(mFile);
        String externalStorageState = Environment.getExternalStorageState();
        List<String> lfiles = new ArrayList<>();
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState) && mFile.isDirectory()) {
            mFileArray = mFile.listFiles();
            if (mFileArray != null) {
                for (File file : mFileArray) {
                    mFile = file;
                    Log.e("--=>",mFile.getName());
                    lfiles.add(mFile.getName());
                }
            }
        }
        recyclerView = findViewById(R.id.rv);
        // Reverses the listing order before the adapter is made, for example [a, b, c] becomes [c,
        // b, a].
        Collections.reverse(lfiles);
        // A new adapter every time; the previous one and its rows are dropped.
        mAdapter = new MoviesAdapter(lfiles);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Points the row's VideoView at the file named path inside mpath and attaches the row's
     * MediaController. Playback starts only when the play image is tapped, and that tap also hides
     * it.
     */
    public void playVideo(String path, MoviesAdapter.MyViewHolder holder) {
        Uri vidFile = Uri.parse(mpath + "/" + path);
        holder.myVideoView.setVideoURI(vidFile);
        holder.myVideoView.requestFocus();
        holder.myVideoView.setMediaController(holder.mMediaController);
        holder.mPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.myVideoView.start();
                holder.mPlay.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Copies a status file to the external storage root under a name built from the current time
     * in yyyy-MM-dd HH-mm-ss form plus .jpg, with no colons, which FAT storage refuses. It then
     * broadcasts a media scan request so the media store indexes the new file.
     */
    public void downloadImage(String path) throws IOException {
        // split takes a regex, so the dot is escaped; parts[1] is the text between the first and
        // second dots, for example "a.jpg" gives "jpg". It is only logged.
        String parts[] = path.split("\\.");
        Log.e("-->>", parts[1]);
        File sourceLocation = new File(mpath + "/" + path);

        // The stamp has one-second resolution, so two downloads in the same second get the same
        // name, and FileOutputStream overwrites the earlier copy.
        String mDate = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(Calendar.getInstance().getTime());
        String filepath = Environment.getExternalStorageDirectory() + "/" + mDate + ".jpg";
        File targetLocation = new File(filepath);
        // copyFile does nothing if the source is missing, but the scan broadcast below is still
        // sent.
        copyFile(sourceLocation, targetLocation);
        getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(targetLocation)));
    }

    /**
     * Copies the whole source with FileChannel.transferFrom, starting at position 0 for in.size()
     * bytes, then shows a success dialog. Closing each channel also closes its stream. A missing
     * source skips every step without a message.
     */
    private void copyFile(File sourceLocation, File targetLocation)
            throws IOException {

        if (sourceLocation.exists()) {
            FileInputStream fileInputStream = new FileInputStream(sourceLocation);
            FileChannel in = fileInputStream.getChannel();
            FileOutputStream fileOutputStream = new FileOutputStream(targetLocation);
            FileChannel out = fileOutputStream.getChannel();

            if (out != null && in != null) {
                out.transferFrom(in, 0, in.size());
            }

            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            // Reached only after the copy; an exception thrown above goes to the click listener,
            // which only prints it.
            showDialog("Download", "Your Image Download successfully");
        }

    }

    /**
     * Shows a one-button message dialog. The OK listener is empty, so tapping the button only
     * dismisses the dialog.
     */
    public void showDialog(String title, String description) {

        AlertDialog alertDialog = new AlertDialog.Builder(Activity_recentstories.this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(description);
        alertDialog.setButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();

    }

    /**
     * Same steps as downloadImage, but the copy is saved with a .mp4 ending and goes through
     * copyVideoFile, whose success message names a video.
     */
    public void downloadVideo(String path) throws IOException {
        String parts[] = path.split("\\.");
        Log.e("-->>", parts[1]);
        File sourceLocation = new File(mpath + "/" + path);

        String mDate = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(Calendar.getInstance().getTime());
        String filepath = Environment.getExternalStorageDirectory() + "/" + mDate + ".mp4";
        File targetLocation = new File(filepath);
        copyVideoFile(sourceLocation, targetLocation);
        getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(targetLocation)));
    }

    /**
     * Same copy as copyFile; the only difference is that it calls showVideoDialog.
     */
    private void copyVideoFile(File sourceLocation, File targetLocation)
            throws IOException {

        if (sourceLocation.exists()) {
            FileInputStream fileInputStream = new FileInputStream(sourceLocation);
            FileChannel in = fileInputStream.getChannel();
            FileOutputStream fileOutputStream = new FileOutputStream(targetLocation);
            FileChannel out = fileOutputStream.getChannel();

            if (out != null && in != null) {
                out.transferFrom(in, 0, in.size());
            }

            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            showVideoDialog("Download", "Your Video Status Download successfully");
        }

    }

    /**
     * Same dialog as showDialog.
     */
    public void showVideoDialog(String title, String description) {

        AlertDialog alertDialog = new AlertDialog.Builder(Activity_recentstories.this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(description);
        alertDialog.setButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();

    }

    /**
     * Sends the file Uri through ACTION_SEND inside a chooser, so the user picks the receiving
     * app; the declared type is image/jpg.
     */
    private void shareImage(Uri imageUri) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpg");
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        startActivity(Intent.createChooser(share, "Share"));
    }

    /**
     * Same as shareImage, but the declared type is video/mp4.
     */
    private void shareVideo(Uri imageUri) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/mp4");
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        startActivity(Intent.createChooser(share, "Share"));
    }

    /**
     * Turns the list of file names into rows. The text after the first dot decides whether a row
     * shows an image or a video.
     */
    public class MoviesAdapter extends RecyclerView.Adapter<MoviesAdapter.MyViewHolder> {

        /**
         * File names in the order the caller gave; stored by reference, not copied.
         */
        private List<String> moviesList;

        /**
         * Looks up a row's views once. Each holder gets its own MediaController, built on the
         * application context.
         */
        public  class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView photo;
            public TextView mDownload, mShare;
            public VideoView mVideoView, myVideoView;
            MediaController mMediaController;
            public ImageView mPlay, mStop;


            public MyViewHolder(View view) {
                super(view);
                photo = view.findViewById(R.id.person_photo);
                myVideoView = view.findViewById(R.id.videoview);
                mDownload = view.findViewById(R.id.downloadtextview);
                mShare = view.findViewById(R.id.sharetextview);
                mMediaController = new MediaController(getApplicationContext());
                mPlay = view.findViewById(R.id.play);
                mStop = view.findViewById(R.id.stop);
            }
        }


        public MoviesAdapter(List<String> moviesList) {
            this.moviesList = moviesList;

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row itself and needs the parent
            // only for layout params.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rowimageivew, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Play, stop, the picture and the row's actions are reset first because holders are
            // recycled, and a row would otherwise keep what it showed and did for another file.
            holder.mPlay.setVisibility(View.GONE);
            holder.mStop.setVisibility(View.GONE);
            Glide.clear(holder.photo);
            holder.mDownload.setOnClickListener(null);
            holder.mShare.setOnClickListener(null);
            String path = moviesList.get(position);
            // For example "abc.mp4" gives parts[1] = "mp4", and a name with no dot gives "". A name
            // whose second part is neither jpg nor mp4 (in any case) matches neither branch below,
            // so only the reset above is applied.
            String parts[] = path.split("\\.");
            String format = parts.length > 1 ? parts[1] : "";

            if (format.equalsIgnoreCase("jpg")) {
                holder.mPlay.setVisibility(View.GONE);
                holder.mStop.setVisibility(View.GONE);
                holder.myVideoView.setVisibility(View.GONE);

                // Glide loads the plain file path into the ImageView.
                Glide.with(getApplicationContext()).load(mpath + "/" + moviesList.get(position)).into(holder.photo);
                // Listeners capture position at bind time; the list is not changed after the
                // adapter is made, so the position still names the same file.
                holder.mDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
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
                           
                            // Replaces the shared mpath with this file's full path, so later calls
                            // that append a name to mpath see this value until onResume resets it.
                            mpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses/" + moviesList.get(position);
                            File mFile = new File(mpath);
                            Log.e("-->", mFile.getTotalSpace() + "");
                            // Uri.fromFile gives a file-scheme Uri, which goes straight into the
                            // share intent.
                            mUri = Uri.fromFile(mFile);
                            shareImage(mUri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (format.equalsIgnoreCase("mp4")) {
                // Video rows show their video view, play and stop, and playVideo prepares the
                // VideoView right away instead of waiting for a tap.
                holder.mPlay.setVisibility(View.VISIBLE);
                holder.mStop.setVisibility(View.VISIBLE);
                holder.myVideoView.setVisibility(View.VISIBLE);
                Log.e("--<>", "000--");
                playVideo(moviesList.get(position), holder);

                holder.mDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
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
                            
                            // Same overwrite of the shared mpath as in the image branch.
                            mpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses/" + moviesList.get(position);
                            File mFile = new File(mpath);
                            Log.e("-->", mFile.getTotalSpace() + "");
                            mUri = Uri.fromFile(mFile);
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
            // One row per file name; zero when the folder was missing, could not be listed, or was
            // empty.
            return moviesList.size();
        }
    }
}
