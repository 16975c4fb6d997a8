/*
 * Checks feed rules at and below the screens: Feed's paging, its image size limit and like
 * toggling, the liked state shown per user, and the save dialog's share checks. recorder turns
 * each Feed callback into a short string in events. run clears events, calls Feed, idles and
 * returns a copy, so each assert sees only that call's callbacks. setUp reuses FeedJobsTest's
 * reset of the database, the sign-in and the feed.
 */
package com.example.drawingmap;

import static com.example.drawingmap.FeedJobsTest.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {
    private final List<String> events = new ArrayList<>();
    /**
     * Page callbacks record post names, each followed by a space. Image callbacks record the post
     * id plus whether a bitmap came, and like callbacks record success, count and type.
     */
    private final Feed.MyCallback recorder = new Feed.MyCallback() {
        public void onPostsDataGot(List<DocumentSnapshot> docs) {
            String names = "";
            for (DocumentSnapshot d : docs) names += d.getString("name") + " ";
            events.add(names);
        }
        public void onPostImageGot(Bitmap image, String postId) {
            events.add(postId + (image != null));
        }
        public void onPostComplete(boolean success) {
            events.add("post " + success);
        }
        public void onLikeComplete(boolean success, String postId, int likesCount, int type) {
            events.add(success + " " + likesCount + " " + type);
        }
    };

    @Before
    public void setUp() throws Exception {
        new FeedJobsTest().setUp();
    }

    private List<String> run(Runnable r) {
        events.clear();
        r.run();
        TestUtil.idle();
        // A copy is returned because events is cleared by the next run.
        return new ArrayList<>(events);
    }

    /** Feed's paging cursor: pages of 10 newest first; an empty page keeps the cursor. */
    @Test
    public void pagingCursor() {
        signIn();
        for (int i = 0; i < 12; i++) post("p" + i, T + i, null, 0);
        Feed f = new Feed(recorder);
        assertEquals("p11 p10 p9 p8 p7 p6 p5 p4 p3 p2 ", run(f::getFeed).get(0));
        assertEquals("p1 p0 ", run(f::getFeed).get(0));
        // A third call finds no documents and reports no callback at all.
        assertEquals(0, run(f::getFeed).size());
        post("older", T - 1, null, 0);
        // A post dated T-1, older than p0, comes back as the next page, which shows the empty call
        // left the cursor after p0.
        assertEquals("older ", run(f::getFeed).get(0));
    }

    /** Images: one at the 2 MB limit downloads, a larger one or a missing one gives null. */
    @Test
    public void imageSizeLimit() {
        signIn();
        // 2*1024*1024 = 2097152 bytes passes and 2097153 fails. The dates put the posts in the
        // order at, over, none.
        String at = post("at", T + 2, null, 2 * 1024 * 1024);
        String over = post("over", T + 1, null, 2 * 1024 * 1024 + 1);
        String none = post("none", T, null, 0);
        List<String> e = run(new Feed(recorder)::getFeed);
        assertEquals("at over none ", e.get(0));
        // Image callbacks may arrive in any order, hence containsAll.
        assertTrue(e.containsAll(List.of(at + true, over + false, none + false)));
    }

    /** like toggles per user: count and lovers go up for a new lover and back for a repeat. */
    @Test
    public void likeToggle() {
        String a = signIn();
        String id = post("x", T, null, 0);
        Feed fa = new Feed(recorder);
        // type is 1 for a like and -1 for an unlike, and the count follows the stored likesCount.
        assertEquals(List.of("true 1 1"), run(() -> fa.like(id)));
        String b = signIn();
        assertEquals(List.of("true 2 1"), run(() -> new Feed(recorder).like(id)));
        assertEquals(List.of("true 1 -1"), run(() -> fa.like(id)));
        assertEquals(1L, doc(id).get("likesCount"));
        assertTrue(doc(id).getString("lovers").contains(b));
        assertFalse(doc(id).getString("lovers").contains(a));
        FirebaseAuth.getInstance().signOut();
        // When signed out, like reports no callback at all.
        assertEquals(0, run(() -> new Feed(recorder).like(id)).size());
        // An e-mail that ends another lover's e-mail is still a new lover.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("mira@feed.test", "secret1");
        String m = post("m", T, null, 0);
        run(() -> new Feed(recorder).like(m));
        // The second address is the tail of the first, yet it counts as a new lover (2, 1), and
        // its second tap removes only itself (1, -1).
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ira@feed.test", "secret1");
        Feed fi = new Feed(recorder);
        assertEquals(List.of("true 2 1"), run(() -> fi.like(m)));
        assertEquals(List.of("true 1 -1"), run(() -> fi.like(m)));
    }

    /** PostsFragment shows a post liked only when " " + the user's e-mail is among its lovers. */
    @Test
    public void likedCheck() {
        String a = signIn();
        post("mine", T + 2, " " + a, 0);
        // " x" + a contains a but not " " + a, so this post is not shown liked, and null lovers
        // means nobody liked it.
        post("other", T + 1, " x" + a, 0);
        post("nobody", T, null, 0);
        RecyclerView rv = openFeed();
        for (int i = 0; i < 3; i++) {
            scrollTo(rv, i);
            assertEquals(i == 0, item(rv, i).findViewById(R.id.post_like_btn).isSelected());
        }
        FirebaseAuth.getInstance().signOut();
        // After signing out, even the post liked by the earlier user is not shown liked.
        RecyclerView out = openFeed();
        assertFalse(item(out, 0).findViewById(R.id.post_like_btn).isSelected());
    }

    /** SaveDialogFragment: an empty name or a description over 180 characters warns, shares nothing. */
    @Test
    public void shareChecks() {
        signIn();
        View v = openSaveDialog();
        ((EditText) v.findViewById(R.id.edit_drawing_name)).setText("");
        v.findViewById(R.id.share_btn).performClick();
        assertEquals("Please enter a name for the drawing", ShadowToast.getTextOfLatestToast());
        ((EditText) v.findViewById(R.id.edit_drawing_name)).setText("n");
        ((EditText) v.findViewById(R.id.edit_drawing_description)).setText("x".repeat(181));
        v.findViewById(R.id.share_btn).performClick();
        assertEquals("The description must be at most 180 characters long", ShadowToast.getTextOfLatestToast());
        TestUtil.idle();
        // The progress bar never became visible, so no share was started.
        assertNotEquals(View.VISIBLE, v.findViewById(R.id.save_dialog_progress_bar).getVisibility());
        assertEquals(0, feed().size());
    }
}
