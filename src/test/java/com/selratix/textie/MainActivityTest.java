package com.selratix.textie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.selratix.textie.utils.Utils;
import com.selratix.textie.utils.database.Database;
import com.selratix.textie.utils.item.ArticleItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity the way the launcher does and checks the list against the database.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Database db;

    @Before
    public void openDatabase() {
        db = new Database(RuntimeEnvironment.getApplication());
    }

    @After
    public void closeDatabase() {
        db.close();
    }

    /** Starts the activity that the manifest's launcher intent names, as the app starts. */
    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity> launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Uses the manifest's launcher intent; if it named another activity, the first use as a
        // MainActivity would fail.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<MainActivity> start = (Class<MainActivity>) Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(start, intent).setup();
        list(controller.get());
        return controller;
    }

    /** The article list, laid out so that its rows exist. */
    static RecyclerView list(MainActivity activity) {
        // Runs posted work, then measures at a fixed 480x800 so the rows exist as children.
        shadowOf(getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.article_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** The ItemTouchHelper callback that MainActivity attached, which the gestures reach. */
    private static ItemTouchHelper.Callback gestures(RecyclerView list) throws Exception {
        // Reaches ItemTouchHelper's private mCallback field, so this depends on that field's name.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        // attachToRecyclerView adds the helper as an item decoration, and it is the only one, so
        // index 0 is the helper.
        return (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0));
    }

    private static ArrayList<String> titles(Database db) {
        ArrayList<String> titles = new ArrayList<>();
        for (ArticleItem item : db.getAllArticles()) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void launcherIntentShowsStoredArticles() throws Exception {
        db.add(new ArticleItem("First", "one"));
        db.add(new ArticleItem("Second", "two"));

        MainActivity activity = launch().get();
        RecyclerView list = list(activity);

        assertEquals(2, list.getAdapter().getItemCount());
        // Newest first: "Second" was added last.
        assertEquals("Second", text(list, 0, R.id.title));
        assertEquals("First", text(list, 1, R.id.title));
        // The direction hint is hidden while there are articles.
        assertEquals(View.GONE, activity.findViewById(R.id.direction).getVisibility());
    }

    @Test
    public void rowsCutLongContentAndHideAnEmptyTitle() throws Exception {
        // Worked example: 150 characters are cut to the first 100 plus "...", 103 in all.
        String content = new String(new char[150]).replace('\0', 'x');
        db.add(new ArticleItem("Short", "body"));
        db.add(new ArticleItem("", content));

        RecyclerView list = list(launch().get());

        // Row 0 is the newest article, the one with the empty title.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.title).getVisibility());
        assertEquals(content.substring(0, 100) + "...", text(list, 0, R.id.content));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.title).getVisibility());
        assertEquals("body", text(list, 1, R.id.content));
    }

    @Test
    public void comingBackRefreshesTheList() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        // With no articles the direction hint shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.direction).getVisibility());

        // Pausing and resuming reaches onResume, which reloads from the database.
        controller.pause();
        db.add(new ArticleItem("Saved meanwhile", "text"));
        controller.resume();
        RecyclerView list = list(activity);

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Saved meanwhile", text(list, 0, R.id.title));
        assertEquals(View.GONE, activity.findViewById(R.id.direction).getVisibility());
    }

    @Test
    public void tappingARowOpensItsArticleUnlessTheMenuIsOpen() throws Exception {
        db.add(new ArticleItem("Only", "text"));
        int id = db.getAllArticles().get(0).getId();
        MainActivity activity = launch().get();
        RecyclerView list = list(activity);
        ShadowActivity shadow = shadowOf(activity);

        // With the menu open, a tap only collapses it and opens nothing.
        activity.fab.expand();
        list.getChildAt(0).performClick();
        assertFalse(activity.fab.isExpanded());
        assertNull(shadow.getNextStartedActivity());

        list.getChildAt(0).performClick();
        Intent started = shadow.getNextStartedActivity();
        assertEquals(Editor.class.getName(), started.getComponent().getClassName());
        // PUSH_ID carries the article's database id.
        assertEquals(id, started.getIntExtra(Editor.PUSH_ID, 0));
    }

    @Test
    public void newArticleActionOpensAnEmptyEditor() throws Exception {
        MainActivity activity = launch().get();
        activity.findViewById(R.id.new_article).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Editor.class.getName(), started.getComponent().getClassName());
        // No PUSH_ID means a new, empty article.
        assertFalse(started.hasExtra(Editor.PUSH_ID));
    }

    @Test
    public void openFileActionOpensThePickedFileInTheEditor() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.md");
        Utils.writeStringToFile("# Notes\nline", file);
        MainActivity activity = launch().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.open_file).performClick();
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A cancelled pick opens nothing.
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());

        activity.findViewById(R.id.open_file).performClick();
        pick = shadow.getNextStartedActivity();
        // A file that does not exist opens nothing.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(file.getParent(), "gone.md"))));
        assertNull(shadow.getNextStartedActivity());

        activity.findViewById(R.id.open_file).performClick();
        pick = shadow.getNextStartedActivity();
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent started = shadow.getNextStartedActivity();
        assertEquals(Editor.class.getName(), started.getComponent().getClassName());
        assertEquals(Editor.NEW_ARTICLE_WITH_FILE, started.getIntExtra(Editor.PUSH_ID, 0));
        assertEquals("notes.md", started.getStringExtra(Editor.NEW_TITLE));
        // The content read back ends with a newline that the written text lacked.
        assertEquals("# Notes\nline\n", started.getStringExtra(Editor.NEW_CONTENT));
    }

    @Test
    public void draggingARowOntoAnotherSwapsThemForGood() throws Exception {
        db.add(new ArticleItem("A", "a"));
        db.add(new ArticleItem("B", "b"));
        db.add(new ArticleItem("C", "c"));
        ActivityController<MainActivity> controller = launch();
        RecyclerView list = list(controller.get());

        // Rows are C, B, A, newest first; moving B at 1 onto A at 2 gives C, A, B.
        gestures(list).onMove(list, list.findViewHolderForAdapterPosition(1),
                list.findViewHolderForAdapterPosition(2));
        list = list(controller.get());
        assertEquals("A", text(list, 1, R.id.title));
        assertEquals("B", text(list, 2, R.id.title));
        controller.pause().stop().destroy();

        list = list(launch().get());
        // After destroying the activity and relaunching, the order still holds, so the move
        // reached the database.
        assertEquals("C", text(list, 0, R.id.title));
        assertEquals("A", text(list, 1, R.id.title));
        assertEquals("B", text(list, 2, R.id.title));
    }

    @Test
    public void swipingRemovesARowWithUndo() throws Exception {
        db.add(new ArticleItem("Kept", "k"));
        db.add(new ArticleItem("Gone", "g"));
        MainActivity activity = launch().get();
        RecyclerView list = list(activity);

        // Rows are "Gone" then "Kept", so row 1 is "Kept".
        gestures(list).onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.END);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Kept have been removed",
                ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        activity.findViewById(R.id.snackbar_action).performClick();
        // Runs the clock past the snackbar's time, so any removal waiting on it has finished
        // before the database is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, db.getAllArticles().size());

        list = list(activity);
        // This swipe is not undone, so "Gone" is removed from the database for good.
        gestures(list).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.START);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("[Kept]", titles(db).toString());
    }

    @Test
    public void darkModeAppliesTheDarkTheme() throws Exception {
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("isDarkMode", true).commit();
        TypedValue light = new TypedValue();
        launch().get().getTheme().resolveAttribute(R.attr.isLightTheme, light, true);
        // isLightTheme 0 means the dark theme was applied before the views were built.
        assertEquals(0, light.data);
    }
}
