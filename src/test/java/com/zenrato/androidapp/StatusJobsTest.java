/*
 * Checks the status screens end to end under Robolectric. Before each test, writeStatuses() puts
 * one JPEG and one MP4 into the statuses folder. Each test then starts a screen through launch(),
 * reaches its rows through row() or tab(), and checks what they show and do with
 * assertShowsPicture(), assertSaves() and assertShares(). The folder's listing order is not fixed,
 * so tests work out each row's position from folder.list(), reversed for Activity_recentstories.
 * Any step that posts to the main thread is followed by idling the main looper before its effect
 * is read.
 */
package com.zenrato.androidapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of ../shared/JOBS.md, run through the screens as the manifest starts them. */
@RunWith(RobolectricTestRunner.class)
public class StatusJobsTest {
    /**
     * The order matters: the refusal test compares this array element by element with what the
     * screen requested.
     */
    private static final String[] STORAGE = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
    private File folder;
    private File picture;
    private File video;

    @Before
    public void writeStatuses() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // This is the folder the screens list; each test starts with these two files in it and
        // nothing else.
        folder = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        folder.mkdirs();
        picture = new File(folder, "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 16 by 16 JPEG, so Glide has something it can decode into a drawable.
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        video = new File(folder, "clip.mp4");
        // Only a few bytes; tests compare saved copies with this file byte for byte and never
        // depend on it playing.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});
    }

    /**
     * When granted is true, access is given before the activity is built, so its permission check
     * passes at creation; when false, the screen asks for access instead.
     */
    private static <T extends Activity> ActivityController<T> launch(Class<T> type, boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), type);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Lets the work posted during create and resume run, so lists are filled before the caller
        // reads them.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static int rows(Activity activity) {
        return rows((RecyclerView) activity.findViewById(R.id.rv));
    }

    private static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /**
     * Scrolling and then idling makes the list lay out a holder for the position; without that the
     * holder lookup gives null and this throws.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Glide decodes on its own threads and posts the picture to the main looper. */
    private static void assertShowsPicture(View row) throws InterruptedException {
        ImageView photo = row.findViewById(R.id.person_photo);
        // Up to 250 rounds of 20 ms, about five seconds, before the assertion below fails.
        for (int i = 0; i < 250 && photo.getDrawable() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(photo.getDrawable());
    }

    /**
     * The index is the order in which the fragment manager added the fragments, which these tests
     * take as the pager's order: 0 is images, 1 is videos.
     */
    private static RecyclerView tab(AppCompatActivity activity, int index) {
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(index);
        return fragment.getView().findViewById(R.id.rv);
    }

    private void assertSaves(View row, File source, String ending, String message) throws IOException {
        File root = Environment.getExternalStorageDirectory();
        row.findViewById(R.id.downloadtextview).performClick();
        // Copies go to the storage root under a name of the form yyyy-MM-dd HH-mm-ss followed by
        // the ending, so only files of that shape are counted.
        File[] copies = root.listFiles((dir, name) -> name.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d\\." + ending));
        assertEquals(1, copies.length);
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(copies[0].toPath()));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the latest broadcast is checked, and it must ask the media scanner to scan the new
        // copy.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(copies[0]), scan.getData());
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Download", dialog.getTitle());
        assertEquals(message, dialog.getMessage());
        // Deleting the copy keeps the count at exactly one for a later assertSaves in the same
        // test.
        copies[0].delete();
    }

    private static void assertShares(Activity activity, View row, File file, String type) {
        row.findViewById(R.id.sharetextview).performClick();
        // getNextStartedActivity removes the intent it returns, so each share is read exactly
        // once.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void recentStoriesListsFolderReversedOnEveryResume() throws Exception {
        ActivityController<Activity_recentstories> controller = launch(Activity_recentstories.class, true);
        RecyclerView list = controller.get().findViewById(R.id.rv);
        String[] names = folder.list();
        assertEquals(2, rows(list));
        // The screen lists the folder in reverse order. Example: if folder.list() gives
        // picture.jpg then clip.mp4, the rows are clip.mp4 then picture.jpg, so the picture is row
        // 1.
        View pictureRow = row(list, names[0].equals("picture.jpg") ? 1 : 0);
        View videoRow = row(list, names[0].equals("clip.mp4") ? 1 : 0);
        assertShowsPicture(pictureRow);
        assertEquals(View.GONE, pictureRow.findViewById(R.id.videoview).getVisibility());
        assertEquals(View.GONE, pictureRow.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, pictureRow.findViewById(R.id.stop).getVisibility());

        View play = videoRow.findViewById(R.id.play);
        ShadowVideoView player = shadowOf((VideoView) videoRow.findViewById(R.id.videoview));
        // A video row starts with stop visible and the player pointed at the file's path as a URI
        // string; playback begins only on a click of play.
        assertEquals(View.VISIBLE, videoRow.findViewById(R.id.stop).getVisibility());
        assertEquals(video.getPath(), player.getVideoURIString());
        play.performClick();
        assertEquals(View.GONE, play.getVisibility());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // A file added while the screen is open appears after pause and resume, giving 3 rows,
        // which shows the list is rebuilt on each resume.
        new File(folder, "new.jpg").createNewFile();
        controller.pause().resume();
        assertEquals(3, rows(controller.get()));
        // Unmounted storage empties the list instead of keeping the old rows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        controller.pause().resume();
        assertEquals(0, rows(controller.get()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A folder that no longer exists also lists as empty without failing.
        for (File file : folder.listFiles()) {
            file.delete();
        }
        folder.delete();
        controller.pause().resume();
        assertEquals(0, rows(controller.get()));
    }

    @Test
    public void refusedStorageStartsTheScreenAgainUnlessNeverAskedAgainAndGrantLetsResumeList() {
        Activity_recentstories refused = launch(Activity_recentstories.class, false).get();
        ShadowActivity.PermissionsRequest request = shadowOf(refused).getLastRequestedPermission();
        assertEquals(Activity_recentstories.RequestPermissionCode, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // After "don't ask again" the system refuses at once, so a restart would never end.
        shadowOf(refused).clearNextStartedActivities();
        // With no rationale to show (the default here), a refusal leaves the screen open and
        // starts nothing.
        refused.onRequestPermissionsResult(request.requestCode, STORAGE, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertFalse(refused.isFinishing());
        assertNull(shadowOf(refused).getNextStartedActivity());
        // Once a rationale is due, the same refusal finishes the screen and starts it again.
        shadowOf(refused.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        refused.onRequestPermissionsResult(request.requestCode, STORAGE, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertTrue(refused.isFinishing());

        Intent again = shadowOf(refused).getNextStartedActivity();
        assertEquals(Activity_recentstories.class.getName(), again.getComponent().getClassName());
        ActivityController<Activity_recentstories> controller =
                Robolectric.buildActivity(Activity_recentstories.class, again).setup();
        // The restarted screen asks again; after a grant, the list fills at the next resume.
        assertNotNull(shadowOf(controller.get()).getLastRequestedPermission());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        controller.get().onRequestPermissionsResult(Activity_recentstories.RequestPermissionCode, STORAGE, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        controller.pause().resume();
        assertEquals(2, rows(controller.get()));
    }

    @Test
    public void recentStoriesSavesAndSharesBothKinds() throws IOException {
        Activity_recentstories activity = launch(Activity_recentstories.class, true).get();
        RecyclerView list = activity.findViewById(R.id.rv);
        // Because the list is reversed, the picture is row 0 exactly when clip.mp4 is listed
        // first.
        boolean pictureFirst = folder.list()[0].equals("clip.mp4");
        View pictureRow = row(list, pictureFirst ? 0 : 1);
        assertSaves(pictureRow, picture, "jpg", "Your Image Download successfully");
        View videoRow = row(list, pictureFirst ? 1 : 0);
        assertSaves(videoRow, video, "mp4", "Your Video Status Download successfully");
        assertShares(activity, row(list, pictureFirst ? 0 : 1), picture, "image/jpg");
        assertShares(activity, videoRow, video, "video/mp4");
    }

    @Test
    public void downloadOfAFileThatIsGoneCopiesNothingAndSaysNothing() {
        Activity_recentstories activity = launch(Activity_recentstories.class, true).get();
        View pictureRow = row(activity.findViewById(R.id.rv), folder.list()[0].equals("clip.mp4") ? 0 : 1);
        // The file is deleted after its row was bound, so the click acts on a path that no longer
        // exists.
        picture.delete();
        pictureRow.findViewById(R.id.downloadtextview).performClick();
        // The storage root's only entry is the WhatsApp folder, so a count of one means no copy
        // was written.
        assertEquals(1, Environment.getExternalStorageDirectory().list().length);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void mainScreenHoldsImagesAndVideosTabsThatAskForStorageAndListOnceGranted() {
        File unreadable = new File(folder.getParentFile(), "unreadable");
        // Moving the folder makes the tabs find nothing, so a list filled later can only come from
        // the grant below.
        assertTrue(folder.renameTo(unreadable)); // as without storage access: the tabs list nothing
        MainActivity activity = launch(MainActivity.class, false).get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals("Images", pager.getAdapter().getPageTitle(0));
        assertEquals("Videos", pager.getAdapter().getPageTitle(1));
        List<Fragment> tabs = activity.getSupportFragmentManager().getFragments();
        assertTrue(tabs.get(0) instanceof OneFragment);
        assertTrue(tabs.get(1) instanceof TwoFragment);
        // The main screen's request carries OneFragment's code, and the images tab stays empty
        // until the answer arrives.
        assertEquals(OneFragment.RequestPermissionCode, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, rows(tab(activity, 0)));
        assertTrue(unreadable.renameTo(folder));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The activity passes the grant on to both tabs. The images tab then lists both files and
        // the videos tab only the clip.
        activity.onRequestPermissionsResult(OneFragment.RequestPermissionCode, STORAGE, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertEquals(2, rows(tab(activity, 0)));
        assertEquals(1, rows(tab(activity, 1)));
    }

    /** A name with no dot lists without failing; a row reused for another file keeps nothing of the last. */
    @Test
    public void namesWithoutADotAndReusedRowsShowAndActOnlyOnTheirOwnFile() throws Exception {
        new File(folder, "notes").createNewFile();
        List<String> names = Arrays.asList(folder.list());
        MainActivity main = launch(MainActivity.class, true).get();
        // The videos tab leaves out both notes and picture.jpg, keeping only the clip.
        assertEquals(1, rows(tab(main, 1)));
        RecyclerView images = tab(main, 0);
        // The tabs list in folder.list() order, not reversed, so indexOf gives the row position
        // directly.
        row(images, names.indexOf("notes"));
        View pictureRow = row(images, names.indexOf("picture.jpg"));
        assertShowsPicture(pictureRow);
        // RecyclerView binds a row's holder again when it reuses it for another position.
        images.getAdapter().bindViewHolder(images.getChildViewHolder(pictureRow), names.indexOf("clip.mp4"));
        // Rebinding to the clip's position must clear the picture left by the earlier binding.
        assertNull(((ImageView) pictureRow.findViewById(R.id.person_photo)).getDrawable());
        pictureRow.findViewById(R.id.downloadtextview).performClick();
        // A download from the rebound row writes no copy to the root.
        assertEquals(1, Environment.getExternalStorageDirectory().list().length);

        Activity_recentstories recent = launch(Activity_recentstories.class, true).get();
        RecyclerView list = recent.findViewById(R.id.rv);
        // The recent screen lists in reverse, so the names are reversed to find its positions.
        Collections.reverse(names);
        row(list, names.indexOf("notes"));
        View reused = row(list, names.indexOf("picture.jpg"));
        list.getAdapter().bindViewHolder(list.getChildViewHolder(reused), names.indexOf("clip.mp4"));
        assertEquals(View.VISIBLE, reused.findViewById(R.id.videoview).getVisibility());
        list.getAdapter().bindViewHolder(list.getChildViewHolder(reused), names.indexOf("notes"));
        reused.findViewById(R.id.sharetextview).performClick();
        // A row bound to a name with no dot starts no share.
        assertNull(shadowOf(recent).getNextStartedActivity());
    }

    @Test
    public void imagesTabShowsSavesAndSharesPictures() throws Exception {
        MainActivity activity = launch(MainActivity.class, true).get();
        RecyclerView list = tab(activity, 0);
        assertEquals(2, rows(list));
        // The images tab keeps folder.list() order, so the picture is row 0 when it is listed
        // first.
        View pictureRow = row(list, folder.list()[0].equals("picture.jpg") ? 0 : 1);
        assertShowsPicture(pictureRow);
        assertSaves(pictureRow, picture, "jpg", "Your Image Download successfully");
        assertShares(activity, pictureRow, picture, "image/jpg");
    }

    @Test
    public void videosTabListsOnlyVideosSizedSixteenByNine() throws IOException {
        MainActivity activity = launch(MainActivity.class, true).get();
        RecyclerView list = tab(activity, 1);
        // Only clip.mp4 passes, since the tab lists videos only.
        assertEquals(1, rows(list));
        View videoRow = row(list, 0);
        View area = videoRow.findViewById(R.id.video_layout);
        assertTrue(area.getWidth() > 0);
        // The video area's height is its width times 405/720, cut to an int. Example: a width of
        // 1080 gives 607.5, stored as 607.
        assertEquals((int) (area.getWidth() * 405f / 720f), area.getLayoutParams().height);
        VideoView player = videoRow.findViewById(R.id.videoView);
        assertEquals(video.getPath(), shadowOf(player).getVideoPath());
        // The tab has already moved the player to position 2 before any playback.
        assertEquals(2, player.getCurrentPosition());
        assertSaves(videoRow, video, "mp4", "Your Video Status Download successfully");
        assertShares(activity, videoRow, video, "video/mp4");
    }
}
