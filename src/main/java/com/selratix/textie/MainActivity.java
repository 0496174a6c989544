package com.selratix.textie;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.selratix.textie.utils.Utils;
import com.selratix.textie.utils.adapter.ItemTouchHelperCallback;
import com.selratix.textie.utils.adapter.MainAdapter;
import com.selratix.textie.utils.database.Database;
import com.selratix.textie.utils.item.ArticleItem;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * The list of stored articles, with a menu to write a new one or open a text file.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Request code for the file picker; onActivityResult drops any result carrying another code.
     */
    private static final int OPEN_FILE = 1;

    /**
     * Static and set to monospace in onCreate, so it stays null until a MainActivity has been
     * created.
     */
    public static Typeface toolbarTypeFace;
    public FloatingActionsMenu fab;
    private Database mDatabase;
    private ArrayList<ArticleItem> mData;
    private MainAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme has to be set before setContentView, as in Editor.
        if (preferences.getBoolean("isDarkMode", false)) {
            setTheme(R.style.AppThemeDark);
        }
        setContentView(R.layout.activity_main);
        toolbarTypeFace = Typeface.MONOSPACE;

        mDatabase = new Database(this);
        // This list object is handed to the adapter, so onResume refills it in place rather than
        // replacing it, and the adapter keeps showing its contents.
        mData = mDatabase.getAllArticles();
        RecyclerView list = findViewById(R.id.article_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MainAdapter(this, mDatabase, mData, findViewById(R.id.direction));
        list.setAdapter(mAdapter);
        // Drags and swipes reach the adapter through this callback; the adapter, not this
        // activity, applies them to the database.
        new ItemTouchHelper(new ItemTouchHelperCallback(mAdapter)).attachToRecyclerView(list);

        fab = findViewById(R.id.fab);
        findViewById(R.id.new_article).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapse first so the menu is closed when the user comes back from the editor.
                fab.collapse();
                startActivity(new Intent(MainActivity.this, Editor.class));
            }
        });
        findViewById(R.id.open_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fab.collapse();
                // Text types only; CATEGORY_OPENABLE asks for items that can be opened as a
                // stream.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("text/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, OPEN_FILE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The editor may have saved or removed articles meanwhile.
        mData.clear();
        mData.addAll(mDatabase.getAllArticles());
        mAdapter.notifyDataChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request or a result without data opens nothing.
        if (requestCode != OPEN_FILE || resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            // No file path for the picked uri gives null, which is treated like unreadable content
            // below.
            String path = Utils.getPath(this, data.getData());
            String content = (path == null) ? null : Utils.readFile(new File(path));
            // A file that cannot be read gives no content, and the editor needs some to start.
            if (content != null) {
                File file = new File(path);
                Intent intent = new Intent(this, Editor.class);
                // NEW_ARTICLE_WITH_FILE tells the editor to take title and content from these
                // extras; the file name keeps its extension, so "notes.md" becomes the title
                // "notes.md".
                intent.putExtra(Editor.PUSH_ID, Editor.NEW_ARTICLE_WITH_FILE);
                intent.putExtra(Editor.NEW_TITLE, file.getName());
                intent.putExtra(Editor.NEW_CONTENT, content);
                startActivity(intent);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter holds this same database, so nothing may touch it after this point.
        mDatabase.close();
    }
}
