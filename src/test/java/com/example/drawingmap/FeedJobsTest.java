/*
 * Exercises the shared feed backed by Firestore and Firebase Storage: sharing a drawing from the
 * save dialog, paging through posts and liking one. setUp signs out and deletes every document in
 * the feed collection. signIn makes a new account, post writes a document with an optional image,
 * and openFeed and openSaveDialog build the screens. FeedRulesTest and DrawingsJobsTest reuse
 * these static helpers, which read Task results with getResult without waiting.
 */
package com.example.drawingmap;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.*;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.drawingmap.Activities.MainActivity;
import com.example.drawingmap.Activities.MapsActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.*;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {
    /**
     * This is the base for post dates in seconds. Adding i makes a higher i the newer post.
     */
    static final long T = 4_000_000_000L;
    /**
     * The counter is static, so each signIn gets an e-mail no earlier call in this process used.
     */
    private static int users;

    /** Fresh database, nobody signed in, an empty feed. */
    @Before
    public void setUp() throws Exception {
        TestUtil.resetDatabase();
        FirebaseAuth.getInstance().signOut();
        // Each delete removes one document found by the read just above, and none is awaited.
        for (DocumentSnapshot d : feed()) feedRef().document(d.getId()).delete();
    }

    static CollectionReference feedRef() {
        return FirebaseFirestore.getInstance().collection("feed");
    }

    static List<DocumentSnapshot> feed() {
        // getResult throws IllegalStateException on a Task that has not completed.
        return feedRef().get().getResult().getDocuments();
    }

    static DocumentSnapshot doc(String id) {
        return feedRef().document(id).get().getResult();
    }

    static String signIn() {
        String email = "feed" + (++users) + "@test.com";
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        return email;
    }

    /** A feed document dated at the given second, with a JPEG padded to imageBytes (0: none). */
    static String post(String name, long seconds, String lovers, int imageBytes) {
        Map<String, Object> m = new HashMap<>();
        m.put("authorUsername", "au" + name);
        m.put("name", name);
        m.put("date", new Timestamp(seconds, 0));
        m.put("description", "d" + name);
        m.put("likesCount", 0);
        if (lovers != null) m.put("lovers", lovers);
        String id = feedRef().add(m).getResult().getId();
        if (imageBytes > 0) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            FirebaseStorage.getInstance().getReference("feed").child(id + ".jpg")
                    .putBytes(Arrays.copyOf(out.toByteArray(), Math.max(imageBytes, out.size())));
        }
        return id;
    }

    static RecyclerView openFeed() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestUtil.idle();
        ((BottomNavigationView) a.findViewById(R.id.menu_bottom_navigation)).setSelectedItemId(R.id.action_posts);
        TestUtil.idle();
        RecyclerView rv = a.findViewById(R.id.posts_view);
        // The first post's view holder exists only after the first page is loaded and laid out.
        TestUtil.idleUntil(() -> item(rv, 0) != null);
        return rv;
    }

    static View item(RecyclerView rv, int position) {
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        // This is null until the position is bound and laid out, which scrollTo waits for.
        return h == null ? null : h.itemView;
    }

    static String text(RecyclerView rv, int position, int id) {
        return ((TextView) item(rv, position).findViewById(id)).getText().toString();
    }

    static Bitmap image(RecyclerView rv, int position) {
        return ((BitmapDrawable) ((ImageView) item(rv, position).findViewById(R.id.post_image)).getDrawable()).getBitmap();
    }

    static void scrollTo(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        TestUtil.idleUntil(() -> item(rv, position) != null);
    }

    static View openSaveDialog() {
        MapsActivity a = Robolectric.buildActivity(MapsActivity.class, new Intent().putExtra("drawing_id", -1L)).setup().get();
        TestUtil.idle();
        a.findViewById(R.id.save_map_btn).performClick();
        a.findViewById(R.id.save_map_btn).performClick();
        TestUtil.idle();
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("save_dialog")).requireView();
    }

    /** Share a drawing from the save dialog to the feed. */
    @Test
    public void share() {
        signIn();
        RuntimeEnvironment.getApplication().getSharedPreferences("userData", Context.MODE_PRIVATE)
                .edit().putString("username", "walker").commit();
        View v = openSaveDialog();
        ((EditText) v.findViewById(R.id.edit_drawing_name)).setText("Loop");
        ((EditText) v.findViewById(R.id.edit_drawing_description)).setText("x".repeat(180));
        v.findViewById(R.id.share_btn).performClick();
        View progress = v.findViewById(R.id.save_dialog_progress_bar);
        // The progress bar shows as soon as share is tapped and goes away when sharing ends.
        assertEquals(View.VISIBLE, progress.getVisibility());
        TestUtil.idleUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals("Shared to the feed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, feed().size());
        DocumentSnapshot p = feed().get(0);
        assertEquals("walker", p.getString("authorUsername"));
        assertEquals("Loop", p.getString("name"));
        assertEquals("x".repeat(180), p.getString("description"));
        // Firestore returns stored integers as Long, hence 0L.
        assertEquals(0L, p.get("likesCount"));
        assertNotNull(p.getTimestamp("date"));
        assertTrue(FirebaseStorage.getInstance().getReference("feed/" + p.getId() + ".jpg")
                .getBytes(Long.MAX_VALUE).getResult().length > 0);
    }

    /** The feed shows the newest 10 posts, then the next 10 at the end, then nothing more. */
    @Test
    public void browse() {
        signIn();
        // Post i is dated T+i, so p11 is newest, and only p2 (i == 2) is posted without an image.
        for (int i = 0; i < 12; i++) post("p" + i, T + i, null, i == 2 ? 0 : 1);
        RecyclerView rv = openFeed();
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals("p11", text(rv, 0, R.id.post_name));
        assertEquals("aup11", text(rv, 0, R.id.post_author));
        assertEquals(new Timestamp(T + 11, 0).toDate().toString(), text(rv, 0, R.id.post_date));
        assertEquals("dp11", text(rv, 0, R.id.post_description));
        assertEquals("0", text(rv, 0, R.id.post_likes_count));
        TestUtil.idleUntil(() -> image(rv, 0) != null);
        scrollTo(rv, 9);
        // Position 9 is the tenth newest, p2, so its image view holds no bitmap.
        assertEquals("p2", text(rv, 9, R.id.post_name));
        assertNull(image(rv, 9));
        // Reaching the end of the first page loads the next, which brings the count to 12.
        TestUtil.idleUntil(() -> rv.getAdapter().getItemCount() == 12);
        scrollTo(rv, 10);
        assertEquals("p1", text(rv, 10, R.id.post_name));
        scrollTo(rv, 11);
        assertEquals("p0", text(rv, 11, R.id.post_name));
        // Reaching the last item again loads nothing more, so the count stays 12.
        TestUtil.idle();
        assertEquals(12, rv.getAdapter().getItemCount());
    }

    /** The like button likes a post, a second tap unlikes it. */
    @Test
    public void likeAndUnlike() {
        String email = signIn();
        String id = post("liked", T, null, 1);
        RecyclerView rv = openFeed();
        // The first tap likes the post (count 1, e-mail in lovers) and the second unlikes it
        // (count 0, e-mail gone).
        for (int likes : new int[]{1, 0}) {
            item(rv, 0).findViewById(R.id.post_like_btn).performClick();
            TestUtil.idleUntil(() -> text(rv, 0, R.id.post_likes_count).equals("" + likes));
            assertEquals(likes == 1, item(rv, 0).findViewById(R.id.post_like_btn).isSelected());
            assertEquals((long) likes, doc(id).get("likesCount"));
            assertEquals(likes == 1, doc(id).getString("lovers").contains(email));
        }
    }
}
