/*
 * Runs the app to look at it rather than to check it: start() fills the statuses folder and walks
 * each launcher screen, and print() reads one list row by row. start() needs -Dstatuses to name a
 * readable directory. print() needs the list's adapter to keep its names in a List field called
 * moviesList, in row order. Both idle the main looper after each step that posts work, because
 * screens, rows and pictures only appear once that work runs.
 */
package com.zenrato.androidapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here (see README): copies the files of the folder
 * named by -Dstatuses into the statuses folder, grants storage access, starts each launcher
 * activity of the manifest and prints what each of its lists shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The screens list nothing while storage reads as unmounted, as the unmounted case in
        // StatusJobsTest shows, so the state is set to mounted before anything else.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        folder.mkdirs();
        // Only plain files are copied, not subfolders. Without -Dstatuses, or when it names no
        // directory, this line throws a NullPointerException before any screen starts.
        for (File file : new File(System.getProperty("statuses")).listFiles(File::isFile)) {
            // Files.copy without options throws if a file of that name is already in the folder.
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
        }
        Application application = RuntimeEnvironment.getApplication();
        // Access is granted before any activity is built, so each screen finds it when created and
        // lists the folder at once instead of asking.
        shadowOf(application).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(application.getPackageName());
        for (ResolveInfo info : application.getPackageManager().queryIntentActivities(launcher, 0)) {
            String name = info.activityInfo.name;
            // setup() takes the activity through create, start and resume, so each screen fills
            // its lists through its own lifecycle.
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
                    new Intent(launcher).setClassName(application, name)).setup().get();
            ShadowLooper.idleMainLooper();
            ViewPager pager = activity.findViewById(R.id.viewpager);
            // A screen with no ViewPager is taken to hold a single list with id rv.
            if (pager == null) {
                System.out.println(name + " lists:");
                print(activity.findViewById(R.id.rv));
                continue;
            }
            // Fragments are read in the order the manager added them, taken to match the pager's
            // positions, so tab i is tabs.get(i).
            List<Fragment> tabs = ((AppCompatActivity) activity).getSupportFragmentManager().getFragments();
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                System.out.println(name + ", tab " + pager.getAdapter().getPageTitle(i) + ", lists:");
                print(tabs.get(i).getView().findViewById(R.id.rv));
            }
        }
    }

    /** One line a row: the file name and whether the row shows a picture, a video or nothing. */
    private static void print(RecyclerView list) throws Exception {
        Field names = list.getAdapter().getClass().getDeclaredField("moviesList");
        names.setAccessible(true);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling and then idling makes the list lay out a holder for row i;
            // findViewHolderForAdapterPosition gives null for a row that is not laid out.
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            ImageView photo = row.findViewById(R.id.person_photo);
            // A video-tab row has no person_photo and names its player videoView, while other rows
            // use videoview, so the id is chosen by whether the photo view exists.
            VideoView video = row.findViewById(photo == null ? R.id.videoView : R.id.videoview);
            boolean picture = video.getVisibility() == View.GONE;
            // Only picture rows wait, for up to 250 rounds of 20 ms (about five seconds), for the
            // decoded picture to be posted to the main looper.
            for (int wait = 0; picture && wait < 250 && photo.getDrawable() == null; wait++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            boolean playing = shadowOf(video).getVideoPath() != null || shadowOf(video).getVideoURIString() != null;
            // Example: a picture row whose photo never loaded, and whose video view holds neither
            // a path nor a URI, prints nothing.
            String shows = picture && photo.getDrawable() != null ? "picture" : playing ? "video" : "nothing";
            System.out.println("  " + ((List<?>) names.get(list.getAdapter())).get(i) + ": " + shows);
        }
    }
}
