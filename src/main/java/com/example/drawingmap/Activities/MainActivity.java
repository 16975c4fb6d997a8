/*
 * Hosts the main screens as fragments in one container and switches between them from a bottom
 * navigation bar. The id of the selected item is kept in itemId, saved with the instance state and
 * passed back to chooseFragment on restore. chooseFragment compares the tag of the fragment now in
 * the container with the requested one, and replaces it only when they differ. On first creation,
 * the activity also asks for the storage write permission and shows the home fragment.
 */
package com.example.drawingmap.Activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.drawingmap.Fragments.HomeFragment;
import com.example.drawingmap.Fragments.PaintingFragment;
import com.example.drawingmap.Fragments.PostsFragment;
import com.example.drawingmap.MyPermissions;
import com.example.drawingmap.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainActivity extends AppCompatActivity {

    private FragmentManager fragmentManager;
    private final int CONTAINER_ID = R.id.main_menu_content_frame;

    /**
     * Home and posts instances are reused for each switch, while a new PaintingFragment is created
     * on every switch to paints.
     */
    private HomeFragment homeFragment;
    private PostsFragment postsFragment;

    /**
     * The last navigation item chosen; it stays 0 until the user selects an item, and a 0 matches
     * no case in chooseFragment.
     */
    private int itemId;


    private static final String HOME_TAG = "HOME";
    private static final String PAINTS_TAG = "PAINTS";
    private static final String POSTS_TAG = "POSTS";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        fragmentManager = getSupportFragmentManager();
        BottomNavigationView navigationView = findViewById(R.id.menu_bottom_navigation);
        navigationView.setOnNavigationItemSelectedListener(navigationItemListener);

        // New instances are made on every onCreate, including recreation, so a fragment restored
        // by the FragmentManager is not the same object as these fields.
        postsFragment = new PostsFragment();
        homeFragment = new HomeFragment();

        // On recreation, the FragmentManager restores the previous container content itself, so
        // the permission request and the initial transaction run only on first creation.
        if(savedInstanceState == null){
            Log.i("CREATE","FIRST CREATE");

            MyPermissions myPermissions = new MyPermissions(this, this);
            if (!myPermissions.haveWritePerm()) {
                myPermissions.getWriteStoragePermissions();
            }

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The first home fragment is added without a tag, so its tag is null. This is why the
            // home case in chooseFragment checks for null.
            transaction.replace(CONTAINER_ID, homeFragment);
            transaction.commit();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        itemId = savedInstanceState.getInt("itemId");
        // Called before super, with the restored item id; when the restored fragment already
        // carries the matching tag, nothing is replaced.
        chooseFragment(itemId);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("itemId",itemId);
        super.onSaveInstanceState(outState);
    }

    private boolean chooseFragment(int itemId){
        boolean flag = false; // true marks the item as selected in the navigation view

        // An id that matches no case, such as the initial 0, loads nothing and returns false.
        switch (itemId) {
            case R.id.action_home:
                // The container must already hold a fragment. If the untagged first home is
                // showing, its null tag skips the reload. Example: home shown with tag null, user
                // taps home, so no transaction runs. Posts shown with tag "POSTS", user taps home,
                // so the home fragment is loaded with tag "HOME".
                if(!HOME_TAG.equals(fragmentManager.findFragmentById(CONTAINER_ID).getTag())
                                && fragmentManager.findFragmentById(CONTAINER_ID).getTag() != null)
                    LoadFragment(homeFragment,HOME_TAG);
                flag = true;
                break;

            case R.id.action_paints:
                if(!PAINTS_TAG.equals(fragmentManager.findFragmentById(CONTAINER_ID).getTag()))
                    LoadFragment(new PaintingFragment(), PAINTS_TAG);
                flag = true;
                break;

            case R.id.action_posts:
                if(!POSTS_TAG.equals(fragmentManager.findFragmentById(CONTAINER_ID).getTag()))
                    LoadFragment(postsFragment, POSTS_TAG);
                flag = true;
                break;
        }
        return flag;
    }

    BottomNavigationView.OnNavigationItemSelectedListener navigationItemListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Stored before switching, so onSaveInstanceState records the latest choice.
            itemId = item.getItemId();
            return chooseFragment(itemId);
        }
    };

    private void LoadFragment(Fragment fragment, String TAG) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The tag is what chooseFragment later reads to tell which screen is showing.
        transaction.replace(CONTAINER_ID,fragment,TAG);
        transaction.commit();
        Log.i("Navigation","Selected");
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only the storage request code. If the first permission is denied, the storage
        // permission is requested again, unless the user chose not to be asked again.
        if(requestCode == MyPermissions.WRITE_STORAGE_REQUEST_CODE){
            // An empty result array means the request was interrupted, so nothing is done.
            if(grantResults.length > 0){
                if(grantResults[0] == PackageManager.PERMISSION_DENIED
                        && shouldShowRequestPermissionRationale(permissions[0])){
                    new MyPermissions(this, this).getWriteStoragePermissions();
                }
            }
        }
    }

}
