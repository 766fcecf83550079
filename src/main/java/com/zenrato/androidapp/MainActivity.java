/*
 * Main screen: the images tab (OneFragment) and the videos tab (TwoFragment) in a ViewPager whose
 * PagerTabStrip shows the titles Images and Videos.
 */
package com.zenrato.androidapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new OneFragment() : new TwoFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.images : R.string.videos);
            }
        });
    }

    /**
     * The tabs ask for storage on this activity and list the folder before the answer comes, so
     * once it is granted each tab lists it again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment tab : getSupportFragmentManager().getFragments()) {
            if (tab instanceof OneFragment && ((OneFragment) tab).CheckingPermissionIsEnabledOrNot()) {
                ((OneFragment) tab).setData();
            } else if (tab instanceof TwoFragment && ((TwoFragment) tab).CheckingPermissionIsEnabledOrNot()) {
                ((TwoFragment) tab).setData();
            }
        }
    }
}
